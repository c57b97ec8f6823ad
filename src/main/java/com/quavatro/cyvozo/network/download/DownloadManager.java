/*
 * Keeps one RspDownloadInfo per key in a concurrent map and moves it through the state constants.
 * addTask creates or reuses the entry, start marks it WAITING and queues download on the pool,
 * download streams the body into the file while updating lengths and progress, and halt sets a new
 * state and cancels a running call. download and halt lock on the manager, so a task cannot become
 * DOWNLOADING after it was halted. Callbacks run on the download thread, or on the caller's thread
 * when halt finds nothing running.
 */
package com.quavatro.cyvozo.network.download;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.network.http.request.GetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The download queue: tasks run on the download pool; a paused task resumes from the bytes it has
 * (a Range request), a restarted one starts again from zero.
 */
public class DownloadManager {

    /**
     * Entries stay here until removeTask, including finished ones.
     */
    private final Map<String, RspDownloadInfo> tasks = new ConcurrentHashMap<>();
    private final DownloadThreadPool threadPool = new DownloadThreadPool();

    /**
     * Builds the shared download pool ahead of the first task.
     */
    public void init() {
        threadPool.getExecutor();
    }

    /**
     * Adds the task, or gives an existing unfinished task of the same key the new listener, and
     * starts it.
     */
    RspDownloadInfo addTask(ReqDonwloadParam param, DownloadListener listener) {
        String key = TextUtils.isEmpty(param.key) ? param.url : param.key;
        RspDownloadInfo info = tasks.get(key);
        // A FINISH entry is replaced by a fresh info, so the file is fetched again. Any other
        // state, including ERROR, PAUSE or a running task, keeps its info and the bytes already on
        // disk.
        if (info == null || info.state == RspDownloadInfo.FINISH) {
            RspDownloadInfo old = info;
            info = new RspDownloadInfo();
            info.url = param.url;
            String name = param.fileName;
            if (TextUtils.isEmpty(name)) {
                HttpUrl httpUrl = HttpUrl.parse(param.url);
                List<String> segments = httpUrl == null ? new ArrayList<String>() : httpUrl.pathSegments();
                name = segments.isEmpty() || segments.get(segments.size() - 1).isEmpty() ? String.valueOf(key.hashCode()) : segments.get(segments.size() - 1);
            }
            info.filePath = new File(param.folder, name).getAbsolutePath();
            // Deleting the finished file keeps download from sending a Range for the old bytes.
            // Without this, it would not start from zero.
            if (old != null && info.filePath.equals(old.filePath)) new File(info.filePath).delete();
            tasks.put(key, info);
        }
        // The listener is replaced even on a running task, so later callbacks go only to the
        // newest caller.
        info.listener = listener;
        start(info);
        return info;
    }

    private void start(final RspDownloadInfo info) {
        // A queued or running task is not queued twice; it only picks up the new listener.
        if (info.state == RspDownloadInfo.WAITING || info.state == RspDownloadInfo.DOWNLOADING) return;
        info.state = RspDownloadInfo.WAITING;
        threadPool.getExecutor().execute(() -> download(info));
    }

    private void download(RspDownloadInfo info) {
        // The state may have become PAUSE or NONE while the job waited in the pool. In that case
        // nothing is fetched.
        if (info.state != RspDownloadInfo.WAITING) return;
        File file = new File(info.filePath);
        // The bytes already on disk set the resume point. With 1000 bytes, the request carries
        // 'Range: bytes=1000-'.
        long have = file.exists() ? file.length() : 0;
        GetRequest getRequest = new GetRequest(info.url);
        Request request = getRequest.generateRequest(null);
        if (have > 0) request = request.newBuilder().header("Range", "bytes=" + have + "-").build();
        Call call = OkHttpClientManager.getClient().newCall(request);
        // Checked again under the lock shared with halt. Either halt sees DOWNLOADING and cancels
        // this call, or this check sees the halted state and returns before executing.
        synchronized (this) {
            if (info.state != RspDownloadInfo.WAITING) return;
            info.call = call;
            info.state = RspDownloadInfo.DOWNLOADING;
        }
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // 206 means the server honoured the Range, so the file is appended to. Any other 2xx
            // sends the whole file, so it is overwritten and counting restarts at zero. With 1000
            // bytes kept and a 206 of 500 bytes, totalLength is 1500.
            boolean append = response.code() == 206;
            if (!append) have = 0;
            long length = response.body().contentLength();
            // -1 when the server gives no length; progress then stays 0 until the finish.
            info.totalLength = length < 0 ? -1 : have + length;
            info.downloadLength = have;
            try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    info.downloadLength += len;
                    info.progress = info.totalLength > 0 ? info.downloadLength * 1.0f / info.totalLength : 0;
                    // Called once per read chunk of up to 8192 bytes, on the download thread.
                    info.listener.onProgress(info);
                }
            }
            // The final total is what was actually written, which also covers an unknown length.
            info.totalLength = info.downloadLength;
            info.progress = 1;
            info.state = RspDownloadInfo.FINISH;
            info.listener.onFinish(info);
        } catch (Exception e) {
            // halt's cancel makes execute or read throw. Listeners are then told of the PAUSE or
            // NONE state that halt set, rather than of an error.
            if (call.isCanceled()) {
                info.listener.onProgress(info);
            } else {
                info.state = RspDownloadInfo.ERROR;
                info.listener.onError(info, e.getMessage(), e);
            }
        }
    }

    private synchronized void halt(RspDownloadInfo info, int state) {
        // Missing or finished tasks are left as they are.
        if (info == null || info.state == RspDownloadInfo.FINISH) return;
        // Only a DOWNLOADING task has a live call. Its download thread reports the new state once
        // the cancel lands. Any other state is reported here, and a queued job then returns at its
        // state check.
        boolean running = info.state == RspDownloadInfo.DOWNLOADING;
        info.state = state;
        Call call = info.call;
        if (running && call != null) {
            call.cancel();
        } else if (info.listener != null) {
            info.listener.onProgress(info);
        }
    }

    public void pauseTask(String key) {
        halt(tasks.get(key), RspDownloadInfo.PAUSE);
    }

    public void stopTask(String key) {
        halt(tasks.get(key), RspDownloadInfo.NONE);
    }

    public void pauseAllTask() {
        for (String key : tasks.keySet()) pauseTask(key);
    }

    public void stopAllTask() {
        for (String key : tasks.keySet()) stopTask(key);
    }

    /**
     * Starts every paused, stopped or failed task again where it stopped.
     */
    public void startAllTask() {
        for (RspDownloadInfo info : tasks.values()) {
            // Tasks without a listener are skipped, since download calls the listener without a
            // null check. start itself skips tasks already WAITING or DOWNLOADING.
            if (info.state != RspDownloadInfo.FINISH && info.listener != null) start(info);
        }
    }

    /**
     * Starts the task again from zero.
     */
    public void restartTask(String key) {
        RspDownloadInfo info = tasks.get(key);
        if (info == null || info.listener == null) return;
        // Stops any running call before deleting the partial file. Resetting the counts means the
        // new download sends no Range.
        stopTask(key);
        new File(info.filePath).delete();
        info.downloadLength = 0;
        info.progress = 0;
        info.state = RspDownloadInfo.NONE;
        start(info);
    }

    public void removeTask(String key, boolean isDeleteFile) {
        // Removed from the map before halting, so the key is free at once; the halted task still
        // reports through its listener.
        RspDownloadInfo info = tasks.remove(key);
        if (info == null) return;
        halt(info, RspDownloadInfo.NONE);
        if (isDeleteFile) new File(info.filePath).delete();
    }

    public void removeAllTask() {
        // Passes false, so every downloaded file stays on disk.
        for (String key : tasks.keySet()) removeTask(key, false);
    }

    public RspDownloadInfo getDownloadInfo(String key) {
        return tasks.get(key);
    }
}
