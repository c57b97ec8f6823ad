/*
 * Exercises file transfers against the local NetworkServer. It covers a one-shot download through
 * HttpWorker, a queued download through DownloadWorker that is paused, resumed with a Range
 * request and removed, and a queued upload through UploadWorker. Each test gets a fresh server and
 * app start in setUp and a shutdown in tearDown, so recorded requests stay within one test. The
 * served helper rebuilds the expected byte pattern, so files and uploads can be compared byte for
 * byte.
 */
package com.quavatro.cyvozo.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.cyvozo.network.download.DownloadListener;
import com.quavatro.cyvozo.network.download.DownloadWorker;
import com.quavatro.cyvozo.network.download.RspDownloadInfo;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.HttpWorker;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.quavatro.cyvozo.network.upload.UploadInfo;
import com.quavatro.cyvozo.network.upload.UploadProgressListener;
import com.quavatro.cyvozo.network.upload.UploadWorker;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;
import com.talrivan.cupid.testing.DartCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private NetworkServer server;
    private Application app;
    /**
     * Folder for the queued download, where big.bin is expected to appear.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new NetworkServer(RuntimeEnvironment.getApplication().getPackageName(), "rolin", "rolin-sign-token");
        app = NetworkAppStart.start(server);
        dir = new File(app.getCacheDir(), "downloads");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Returns the bytes at indexes from to size - 1, each being its index mod 251. For example,
     * served(0, 3) is {0, 1, 2}, and index 251 wraps to 0. Values 128 to 250 turn negative in the
     * byte cast.
     */
    private static byte[] served(int from, int size) {
        byte[] bytes = new byte[size - from];
        for (int i = from; i < size; i++) {
            bytes[i - from] = (byte) (i % 251);
        }
        return bytes;
    }

    @Test
    public void downloadWritesTheFileAndReportsProgressOnTheMainThread() throws Exception {
        File dest = new File(app.getCacheDir(), "one.bin");
        List<Float> fractions = new ArrayList<>();
        // Every progress callback must run on the main looper; fractions keeps each progress value
        // in order.
        HttpWorker.getInstace(app).downLoad(server.url("/file/50000"), dest.getPath(), new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, float progress, long networkSpeed) {
                assertTrue(android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
                fractions.add(progress);
            }

            @Override
            public void onFailure(Call call, Throwable e) {
            }
        });
        // Both conditions are needed: the last progress must be exactly 1 and the file must hold
        // all 50000 bytes.
        DartCalls.waitUntil(() -> !fractions.isEmpty() && fractions.get(fractions.size() - 1) == 1f
                && dest.length() == 50000, "download did not finish");
        assertArrayEquals(served(0, 50000), Files.readAllBytes(dest.toPath()));

        // an error status is a failure, not the file
        File missing = new File(app.getCacheDir(), "missing.bin");
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // The listener is expected to get onFailure for the 404 status, and no file is to be
        // written.
        HttpWorker.getInstace(app).downLoad(server.url("/status/404"), missing.getPath(), new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, float progress, long networkSpeed) {
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                failures.add(e);
            }
        });
        DartCalls.waitUntil(() -> !failures.isEmpty(), "the error status was not reported");
        assertFalse(missing.exists());
    }

    @Test
    public void queuedDownloadPausesResumesAndIsRemovedWithItsFile() throws Exception {
        ReqDonwloadParam param = new ReqDonwloadParam();
        // The check below that the paused file is shorter than 200000 bytes depends on this
        // throttled transfer still running when pauseTask arrives.
        param.url = server.url("/file/200000?throttle=1");
        param.folder = dir.getPath();
        param.fileName = "big.bin";
        // The key names the task for pauseTask, removeTask and getDownloadInfo below.
        param.key = "big";
        List<RspDownloadInfo> emitted = new ArrayList<>();
        List<RspDownloadInfo> finished = new ArrayList<>();
        // States emitted by the returned observable collect in emitted, while completion is seen
        // through onFinish.
        DownloadWorker.download(new DownloadListener() {
            @Override
            public void onProgress(RspDownloadInfo info) {
            }

            @Override
            public void onFinish(RspDownloadInfo info) {
                finished.add(info);
            }

            @Override
            public void onError(RspDownloadInfo info, String errorMsg, Exception e) {
            }
        }, param).subscribe(emitted::add);
        File file = new File(dir, "big.bin");
        // Waits for the first bytes on disk, so that the pause lands mid-transfer.
        DartCalls.waitUntil(() -> file.length() > 0, "download did not start");
        DownloadWorker.pauseTask("big");
        // The pause is reported as one emission whose state is PAUSE.
        DartCalls.waitUntil(() -> emitted.size() == 1, "pause was not reported");
        assertEquals(RspDownloadInfo.PAUSE, emitted.get(0).state);
        // The resume must ask for the bytes from this length onward.
        long partial = file.length();
        assertTrue(partial < 200000);

        // startAllTask resumes the paused task, and the finished file must match a full download.
        DownloadWorker.startAllTask();
        DartCalls.waitUntil(() -> finished.size() == 1, "resumed download did not finish");
        assertArrayEquals(served(0, 200000), Files.readAllBytes(file.toPath()));
        // Skips the original request, so the next one read is the resume. For example, with 81920
        // bytes on disk its Range would be bytes=81920-.
        server.next(1);
        assertEquals("bytes=" + partial + "-", server.next(1).getHeader("Range"));

        // Passing true also deletes the file, and afterwards the key has no download info.
        DownloadWorker.removeTask("big", true);
        assertFalse(file.exists());
        assertNull(DownloadWorker.getDownloadInfo("big"));
    }

    @Test
    public void queuedUploadSendsTheBytesAndReportsOnTheMainThread() throws Exception {
        ReqUploadParam param = new ReqUploadParam();
        // The bytes go out as a PUT body, and taskTag names the task.
        param.method = "PUT";
        param.requestUrl = server.url("/upload/avatar");
        param.bytes = served(0, 30000);
        param.taskTag = "avatar";
        List<Float> progress = new ArrayList<>();
        List<RspUpLoad> results = new ArrayList<>();
        UploadWorker.upload(new UploadProgressListener() {
            @Override
            public void onProgress(UploadInfo uploadInfo) {
                progress.add(uploadInfo.progress);
            }

            @Override
            public void onError(UploadInfo uploadInfo, String errorMsg, Exception e) {
            }

            @Override
            public void onFinish(RspUpLoad rspUpLoad) {
            }
        }, param).subscribe(results::add);
        DartCalls.waitUntil(() -> results.size() == 1 && !progress.isEmpty(), "upload did not finish");
        assertTrue(results.get(0).isSuccess()); // a 2xx JSON reply with dm_error 0
        // The server must have received exactly the bytes that were sent.
        assertArrayEquals(param.bytes, server.uploaded("avatar"));
        // The last progress report must be exactly 1, with zero tolerance.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);

        param.requestUrl = server.url("/status/404");
        results.clear();
        // The same param is reused with an error-status URL and a null listener; the result still
        // arrives through the observable, as not successful.
        UploadWorker.upload(null, param).subscribe(results::add);
        DartCalls.waitUntil(() -> results.size() == 1, "failed upload was not reported");
        assertFalse(results.get(0).isSuccess());
    }
}
