// Stand-in for libpag's PAGImage (the native PAG renderer is not rebuilt): a decoded replacement
// image; null when the asset or file can't be decoded.
package org.libpag;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class PAGImage {
    private final Bitmap bitmap;

    private PAGImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static PAGImage FromAssets(AssetManager manager, String path) {
        try (InputStream in = manager.open(path)) {
            return from(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }

    public static PAGImage FromPath(String path) {
        return from(BitmapFactory.decodeFile(path));
    }

    private static PAGImage from(Bitmap bitmap) {
        return bitmap == null ? null : new PAGImage(bitmap);
    }
}
