/*
 * Subclasses turn events into lines with toLines and pass them to post, which blocks on the
 * calling thread and returns whether the collector accepted them. The enable flag and the listener
 * are volatile, so they can be set from any thread and still be seen on the sending thread. Any
 * retry after a false result is left to the subclass.
 */
package com.quavatro.cyvozo.tracker.send.base;

import com.quavatro.cyvozo.tracker.TrackerAtomManager;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.utils.SafeGzip;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;
import com.quavatro.cyvozo.tracker.utils.UrlHelper;
import com.wellara.core.network.IKNetworkManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * How events leave the app. Events travel as JSON lines, one event a line, gzipped and POSTed to
 * the config's upload URL with the common fields of TrackerAtomManager as the query.
 */
public abstract class SendStrategy {

    public interface SendCallback {
        void onSendResult(boolean success);
    }

    /**
     * Told of every upload attempt of the strategy.
     */
    public interface SendListener {
        /**
         * count is the number of lines in the attempt, not the number of events passed in; an
         * event that was null adds nothing to it.
         */
        void onSendResult(SendStrategy strategy, int count, boolean success);
    }

    private static final MediaType TYPE_TEXT = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Starts true, so a strategy sends until someone turns it off.
     */
    private volatile boolean mEnable = true;
    private volatile SendListener mSendListener;

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setSendListener(SendListener listener) {
        mSendListener = listener;
    }

    public abstract void send(TrackerData[] datas, TrackerPriority priority, SendCallback callback);

    /**
     * Null entries are skipped, so five events with one null give four lines.
     */
    protected static List<String> toLines(TrackerData[] datas) {
        List<String> lines = new ArrayList<>(datas.length);
        for (TrackerData data : datas) {
            if (data != null) {
                lines.add(data.toJson());
            }
        }
        return lines;
    }

    /**
     * Posts the lines on the calling thread; true when the collector answers 2xx.
     */
    protected boolean post(List<String> lines) {
        // An empty batch counts as sent and reaches no listener, so callers can treat "nothing to
        // send" as success without a request.
        if (lines.isEmpty()) {
            return true;
        }
        boolean success = false;
        try {
            IKNetworkManager manager = IKNetworkManager.getInstance();
            // Builds the shared client when nothing has set it up yet, so an upload can still go
            // out if network start-up has not run.
            if (manager.getClient() == null) {
                manager.init(Trackers.getInstance().getContext());
            }
            OkHttpClient client = manager.getClient();
            String url = UrlHelper.makeUrl(Trackers.getInstance().getTrackerConfig().getUploadUrl(),
                    TrackerAtomManager.getInstance().getAtomMap());
            // Lines are joined with "\n" and no newline at the end, so ["a","b"] sends the gzipped
            // bytes of "a\nb".
            byte[] body = SafeGzip.gzip(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            Request request = new Request.Builder().url(url)
                    .header("Content-Encoding", "gzip")
                    .post(RequestBody.create(body, TYPE_TEXT))
                    .build();
            // try-with-resources closes the response, which releases the connection even though
            // the body is never read.
            try (Response response = client.newCall(request).execute()) {
                success = response.isSuccessful();
            }
        } catch (Exception e) {
            TrackerLogger.w("upload failed: " + e);
        }
        // The listener is copied into a local first, so a concurrent setSendListener(null) cannot
        // null it between the check and the call.
        SendListener listener = mSendListener;
        if (listener != null) {
            listener.onSendResult(this, lines.size(), success);
        }
        return success;
    }
}
