package com.quavatro.cyvozo.log.upload.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the log upload writes its temporary zip: the app's cache folder, outside every log folder.
 */
public class IKStorageUtils {

    private IKStorageUtils() {
    }

    public static String getRootPath(Context context) {
        File dir = context.getCacheDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
