/*
 * Checks the failure codes that the file and log upload managers report, using a local
 * object-storage server and a token server that hands out access to it. fileFailure and logFailure
 * wrap one upload's listener so await can block until onSuccess reports 0 or onFailure reports its
 * code. The order of steps matters. The first file upload runs before init. Storage is stopped
 * while tokens still answer, and tokens are stopped last, so each later case fails one step
 * further back.
 */
package com.quavatro.cyvozo.file.upload;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quavatro.cyvozo.file.upload.manager.IKUploadManager;
import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.quavatro.cyvozo.file.upload.manager.UploadListener;
import com.quavatro.cyvozo.log.upload.manager.IKLogUploadManager;
import com.quavatro.cyvozo.log.upload.manager.LogUploadConfig;
import com.quavatro.cyvozo.log.upload.manager.LogUploadListener;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.servers.ObjectStorageServer;
import com.talrivan.servers.UploadTokenServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * The error codes of the file and log uploads: 1006 without a config, 1002 an empty path (logs:
 * no files), 1001 no file (logs: no paths), 1004 no token, 1005 the PUT failed.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadErrorCodesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileUploadErrorCodes() throws Exception {
        File file = new File(context.getFilesDir(), "photo.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // IKUploadManager has not been given a config yet in this test.
        assertEquals(1006, fileFailure(file.getPath()));

        ObjectStorageServer storage = new ObjectStorageServer();
        UploadTokenServer tokens = new UploadTokenServer(storage);
        IKUploadManager.getInstance().init(new UploadConfig() {
            @Override
            public String getBizName() {
                return "rolin";
            }

            @Override
            public String getTokenUrl() {
                return tokens.url();
            }

            @Override
            public String getUid() {
                return "42";
            }
        });
        assertEquals(1002, fileFailure(""));
        // The missing file is tried while both servers still run, so the code comes from the file
        // check, not the network.
        assertEquals(1001, fileFailure(new File(context.getFilesDir(), "none.jpg").getPath()));
        // With only storage down, the token step still succeeds and the failure comes from the
        // upload.
        storage.stop();
        assertEquals(1005, fileFailure(file.getPath()));
        // With the token server down too, the upload fails at the token step.
        tokens.stop();
        assertEquals(1004, fileFailure(file.getPath()));
    }

    @Test
    public void logUploadErrorCodes() throws Exception {
        ObjectStorageServer storage = new ObjectStorageServer();
        UploadTokenServer tokens = new UploadTokenServer(storage);
        IKLogUploadManager.getInstance().init(new LogUploadConfig() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getBizName() {
                return "rolin";
            }

            @Override
            public String getUid() {
                return "42";
            }

            @Override
            public String getTokenUrl() {
                return tokens.url();
            }

            @Override
            public String getResultUpdateUrl() {
                return "http://127.0.0.1:9/result";
            }

            @Override
            public String getStatusQueryUrl() {
                return "http://127.0.0.1:9/status";
            }
        });
        File logs = new File(context.getFilesDir(), "logs");
        logs.mkdirs();
        // An empty call gives an empty set of paths. The empty-directory case runs before a.log is
        // written into that directory.
        assertEquals(1001, logFailure());
        assertEquals(1002, logFailure(logs.getPath()));
        Files.write(new File(logs, "a.log").toPath(), "line\n".getBytes());
        // As with files, storage goes down before tokens, so the upload step fails first and the
        // token step after.
        storage.stop();
        assertEquals(1005, logFailure(logs.getPath()));
        tokens.stop();
        assertEquals(1004, logFailure(logs.getPath()));
    }

    private int fileFailure(String path) {
        return await(done -> IKUploadManager.getInstance().uploadResourceWithType("image", path, new UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long size, long process) {
            }

            @Override
            public void onSuccess(String url, String md5) {
                done.accept(0);
            }

            @Override
            public void onFailure(int code, String msg) {
                done.accept(code);
            }
        }));
    }

    private int logFailure(String... paths) {
        // The paths go to upload as a CopyOnWriteArraySet, so duplicate paths collapse into one.
        return await(done -> IKLogUploadManager.getInstance().upload(new CopyOnWriteArraySet<>(Arrays.asList(paths)), new LogUploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long total, long current) {
            }

            @Override
            public void onSuccess(String url) {
                done.accept(0);
            }

            @Override
            public void onFailure(int code, String msg) {
                done.accept(code);
            }
        }));
    }

    private static int await(Consumer<Consumer<Integer>> upload) {
        // -1 marks "no result yet". The callback stores the first code reported, and waitUntil
        // polls until it changes. Success reports 0 through both listeners.
        int[] code = {-1};
        upload.accept(c -> code[0] = c);
        DartCalls.waitUntil(() -> code[0] != -1, "the upload did not end");
        return code[0];
    }
}
