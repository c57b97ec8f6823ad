package com.talrivan.cupid.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Notification icons. Callers run on the platform thread, so only local images are read: an
 * http(s) address gives no icon.
 */
public class RlBitmapUtil {

    public static Bitmap getLargeIcon(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A plain path such as /sdcard/a.png parses with no scheme, so it is decoded as a file
        // directly. BitmapFactory returns null if the file is missing.
        if (scheme == null) {
            return BitmapFactory.decodeFile(url);
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
