/*
 * Creates a directory path one level at a time, from the top of the path down.
 */
package com.quavatro.cyvozo.network.download;

import android.text.TextUtils;

import java.io.File;

class DownloadUtils {
    private DownloadUtils() {
    }

    static void makeRootDirectory(String filePath) {
        String strs[] = filePath.split("/");
        String str = null;
        int i = 0;
        int length = strs.length;
        // For "/a/b", the split gives "", "a" and "b", so str becomes "", then "/a", then "/a/b";
        // the empty first prefix is skipped and each missing level is created.
        while (i < length) {
            if (str == null) {
                str = strs[i];
            } else {
                str = str + "/" + strs[i];
            }
            if (!TextUtils.isEmpty(str)) {
                File file = new File(str.trim());
                if (!file.exists() && !file.mkdir()) {
                    file.mkdirs();
                }
            }
            i++;
        }
    }
}
