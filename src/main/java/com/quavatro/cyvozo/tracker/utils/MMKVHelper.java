package com.quavatro.cyvozo.tracker.utils;

import android.content.Context;

import java.io.File;

/**
 * The tracker's storage start-up, in plain Java (MMKV itself is native): it fixes the root folder
 * &lt;filesDir&gt;/mmkv, where the tracker keeps its persisted events.
 */
public class MMKVHelper {

    private static volatile File sRootDir;

    private MMKVHelper() {
    }

    public static synchronized void initMMKVIfNeed(Context context) {
        if (sRootDir == null) {
            File dir = new File(context.getFilesDir(), "mmkv");
            dir.mkdirs();
            sRootDir = dir;
        }
    }

    public static File getRootDir() {
        return sRootDir;
    }
}
