/*
 * Fetches a URL, streams a 2xx body into a temporary file, swaps that file into place, and reports
 * one outcome to the callback: the final path or an error text.
 */
package com.quavatro.cyvozo.base.utils.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on the calling thread, so callers run it off the main thread.
 */
public final class DownloadManager {

    public interface DownloadFileCallBack {
        void onFailure(String err);

        void onSuccess(String path);
    }

    private DownloadManager() {
    }

    /**
     * The body goes to a temporary file beside dest first, which replaces dest only when complete.
     */
    public static void download(String url, File dest, DownloadFileCallBack callBack) {
        File temp = new File(dest.getAbsolutePath() + ".tmp");
        String error = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Any status outside 200-299 fails without reading the body: 204 passes (204 / 100 is
            // 2), 404 does not.
            if (code / 100 != 2) {
                error = "HTTP " + code;
            } else {
                in = connection.getInputStream();
                out = new FileOutputStream(temp);
                Files.copyStream(in, out);
                out.close();
                // If an old file exists and cannot be deleted, the rename is not tried.
                if (dest.exists() && !dest.delete() || !temp.renameTo(dest)) {
                    error = "cannot write " + dest;
                }
            }
        } catch (Exception e) {
            error = String.valueOf(e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            // Runs on every path; after a successful rename the temporary file is gone, so this
            // removes only partial data.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The callback runs after cleanup and outside the try, so an exception it throws reaches
        // the caller.
        if (error != null) {
            callBack.onFailure(error);
        } else {
            callBack.onSuccess(dest.getAbsolutePath());
        }
    }
}
