/*
 * Copies an asset dir into Config's resource root on a new thread, and reports back on the main
 * looper. copy walks the asset tree recursively, unzip unpacks each .zip it meets, and write
 * streams single files. onStartTask runs on the caller's thread before the copy starts; onEndTask
 * runs after it, with an IOException passed through as the error.
 */
package com.bytedance.labcv.core.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.labcv.core.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copies an asset dir of effect resources into Config's root on a background thread, unpacking each
 * .zip in it into a dir of the same name. An existing copy is kept unless forced. The callback's
 * onEndTask runs on the main thread.
 */
public class UnzipTask {

    public interface IUnzipViewCallback {
        void onStartTask();

        void onEndTask(boolean isSuccess, Exception e);
    }

    public void execute(Context context, String assetDir, boolean force, IUnzipViewCallback callback) {
        callback.onStartTask();
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Exception error = null;
            try {
                // A dst that already exists is left untouched unless force is set, and the task
                // then reports success.
                File dst = new File(Config.getResourcePath(app), assetDir);
                if (force || !dst.exists()) {
                    String[] children = app.getAssets().list(assetDir);
                    // An asset path with no children is treated as missing here, so a plain file
                    // given as assetDir fails.
                    if (children == null || children.length == 0) {
                        throw new FileNotFoundException("asset " + assetDir);
                    }
                    copy(app.getAssets(), assetDir, dst);
                }
            } catch (IOException e) {
                error = e;
            }
            // The error is copied to a local that is never reassigned, so the posted lambda can
            // capture it.
            Exception e = error;
            main.post(() -> callback.onEndTask(e == null, e));
        }, "UnzipTask").start();
    }

    private static void copy(AssetManager assets, String path, File dst) throws IOException {
        // A path that lists children is a dir, so it is recreated and each child is copied in
        // turn.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            dst.mkdirs();
            for (String child : children) {
                copy(assets, path + "/" + child, new File(dst, child));
            }
        } else if (dst.getName().endsWith(".zip")) {
            try (InputStream in = assets.open(path)) {
                // The four characters of ".zip" are cut off, so "a.zip" unpacks into a sibling dir
                // "a" and is not kept as a file.
                unzip(in, new File(dst.getParent(), dst.getName().substring(0, dst.getName().length() - 4)));
            }
        } else {
            try (InputStream in = assets.open(path)) {
                write(in, dst);
            }
        }
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        // The trailing separator keeps a sibling such as "dirB" from passing as inside "dir".
        // Entries whose canonical path falls outside dir are skipped.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    write(zis, file);
                }
            }
        }
    }

    private static void write(InputStream in, File file) throws IOException {
        // Creates parent dirs first, since zip entries may come before their dir entries.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
