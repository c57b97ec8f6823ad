package com.bytedance.labcv.core;

import android.content.Context;

import java.io.File;

/**
 * Where the effect resources live on the device: the unzip root of the bundled effect resources.
 */
public final class Config {
    private static final String RESOURCE_DIR = "labcv";

    private Config() {
    }

    /**
     * Creates the resource root under the app's files dir if needed and returns its path.
     */
    public static String getResourcePath(Context context) {
        File root = new File(context.getFilesDir(), RESOURCE_DIR);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }
}
