package com.wellara.inke_data_analytics;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.inke.base.track.DataUploader;
import com.quavatro.inke.base.track.JsonStream;
import com.quavatro.inke.base.track.TrackData;
import com.wellara.core.network.IKNetworkManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The old tracker's uploader: POSTs a batch as a JSON stream (one event a line) to the collector
 * of the new tracker's config, with the query FlutterTracker keeps from Dart's latest event (its
 * values are already URL-encoded). A batch the collector took is recycled; any other goes back to
 * the queue.
 */
public class FlutterTrackUploader implements DataUploader {

    private static final MediaType TYPE_TEXT = MediaType.parse("text/plain; charset=utf-8");

    @Override
    public void upload(List<TrackData> data, final Runnable recycleAction, final Runnable nonRealTimeAction) {
        StringBuilder url = new StringBuilder(Trackers.getInstance().getTrackerConfig().getUploadUrl());
        for (Map.Entry<String, String> entry : new HashMap<>(FlutterTracker.getQueryParams()).entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        IKNetworkManager manager = IKNetworkManager.getInstance();
        if (manager.getClient() == null) {
            manager.init(GlobalContext.getAppContext());
        }
        Request request = new Request.Builder().url(url.toString())
                .post(RequestBody.create(JsonStream.toStreamJson(data), TYPE_TEXT))
                .build();
        manager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                nonRealTimeAction.run();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                (response.isSuccessful() ? recycleAction : nonRealTimeAction).run();
            }
        });
    }
}
