/*
 * Stand-in for VasDolly's channel reader (com.leon.channel.helper.ChannelReaderUtil), which no
 * registry serves: reads the install channel written into the installed APK, here the APK's zip
 * comment. Null when the APK carries none or cannot be read.
 */
package com.leon.channel.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(apk)) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
