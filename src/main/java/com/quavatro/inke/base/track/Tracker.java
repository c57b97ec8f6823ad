/*
 * Collects TrackData records in one lock-guarded queue and hands the whole batch to a
 * DataUploader. init must run once before getInstance returns anything. The constructor schedules
 * the first upload on a background Handler, and each upload schedules the next. A send uploads at
 * once when the record asks for real-time delivery or the tracker is still in its start-up window.
 * The uploader then runs one of two callbacks: one notifies RecycleCallbacks and returns the
 * records to the factory, the other puts the batch back at the head of the queue.
 */
package com.quavatro.inke.base.track;

import android.content.Context;
import android.os.Handler;

import com.google.gson.internal.$Gson$Preconditions;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 埋点处理的主入口。
 *
 */
public class Tracker {
    private static Tracker INSTANCE;
    /**
     * 某些应用场景，需要在启动后一段时间内实时发送数据
     */
    public volatile static long REAL_TIME_SEND_SPAN_AFTER_START_IN_MILLS = TimeUnit.SECONDS.toMillis(15);

    /**
     * 队列最长保持的数据个数， 避免一直传送不出去，队列太长，造成oom
     */
    public volatile static int MAX_COUNT_RETAIN_IN_QUEUE = 5000;

    private final DataUploader dataUploader;
    private final TrackDataFactory trackDataFactory;
    private final long uploadSpanInMills;
    /**
     * Guards trackDataList; every read or change of the queue happens inside synchronized(lock).
     */
    private final Object lock = new Object();
    private final List<TrackData> trackDataList = new ArrayList<>(200);
    private static Context sContext;
    private static final Set<RecycleCallback> recycleCallbacks = Collections.synchronizedSet(new LinkedHashSet<RecycleCallback>());

    private final Handler uploadHandler;
    private final long startTimestamp;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }


    private final Runnable uploadAction = new Runnable() {
        @Override
        public void run() {
            upload();
        }
    };

    private Tracker(DataUploader dataUploader, TrackDataFactory trackDataFactory, long uploadSpanInMills) {
        this.dataUploader = dataUploader;
        this.trackDataFactory = trackDataFactory;
        this.uploadSpanInMills = uploadSpanInMills;
        this.startTimestamp = System.currentTimeMillis();
        uploadHandler = new Handler(ThreadPools.LIGHT_WORK_BG_THREAD.get().getLooper());

        uploadHandler.postDelayed(uploadAction, uploadSpanInMills);

    }

    /**
     * 初始化
     *
     * @param uploadSpanInMills 数据上传检查周期
     * @see com.quavatro.inke.base.track.DataUploader
     * @see com.quavatro.inke.base.track.TrackDataFactory
     */
    public static void init(DataUploader dataUploader, TrackDataFactory trackDataFactory, long uploadSpanInMills) {
        // A second init throws instead of replacing the instance, so the first tracker's timer and
        // queue remain the only ones.
        if (INSTANCE != null) {
            throw new IllegalStateException("Tracker已经初始化！");
        }

        INSTANCE = new Tracker(dataUploader, trackDataFactory, uploadSpanInMills);
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }


    public long getUploadSpanInMills() {
        return uploadSpanInMills;
    }

    public DataUploader getDataUploader() {
        return dataUploader;
    }

    public TrackDataFactory getTrackDataFactory() {
        return trackDataFactory;
    }

    private void upload() {
        // Removing any pending run first means an upload started by sendTrackData restarts the
        // period instead of leaving an extra scheduled upload.
        uploadHandler.removeCallbacks(uploadAction);
        // The queue is emptied before the uploader is called, so records sent during an upload go
        // into the next batch.
        final List<TrackData> trackDataList = stealTrackData();
        if (!trackDataList.isEmpty()) {
            dataUploader.upload(trackDataList, new Runnable() {
                @Override
                public void run() {
                    recycleTrackData(trackDataList);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    resendAsNonRealTime(trackDataList);
                }
            });
        }

        // Rescheduled even when nothing was sent, so the periodic check keeps running.
        uploadHandler.postDelayed(uploadAction, uploadSpanInMills);
    }

    private void recycleTrackData(List<TrackData> trackDataList) {
        for (TrackData data : trackDataList) {
            // Callbacks receive the info object before the factory recycles its record.
            recycleCustomTrackData(data.info);
            trackDataFactory.recycleTrackData(data);
        }
    }

    private void recycleCustomTrackData(Object object) {
        if (object == null) {
            return;
        }

        // Iterating over a copy lets a callback register or remove callbacks while notification is
        // running.
        for (RecycleCallback recycleCallback : recycleCallbacks.toArray(new RecycleCallback[0])) {
            recycleCallback.onRecycle(object);
        }
    }

    /**
     * 添加需要传送的对象
     *
     * @throws NullPointerException 如果<code>track</code>为<code>null</code>
     */
    public void sendTrackData(Object track) {
        $Gson$Preconditions.checkNotNull(track);
        sendTrackData(trackDataFactory.createTrackData(track), needRealTimeSend(track));
    }

    public void sendTrackData(TrackData trackData, boolean isNeedRealTimeData) {
        $Gson$Preconditions.checkNotNull(trackData);
        final List<TrackData> trackDataList = this.trackDataList;
        synchronized (lock) {
            trackDataList.add(trackData);
            checkOverflow(trackDataList);
        }

        if (isNeedRealTimeData || isInStartRealTimeProtectedPeriod()) {
            upload();
        }
    }

    private boolean needRealTimeSend(Object track) {
        return Util.isNeedRealTimeSend(track);
    }

    private boolean isInStartRealTimeProtectedPeriod() {
        // Example: with the 15 000 ms default, a send 14 000 ms after construction uploads at
        // once, while a send at 16 000 ms waits for the timer.
        return (System.currentTimeMillis() - startTimestamp) <= REAL_TIME_SEND_SPAN_AFTER_START_IN_MILLS;
    }

    private void resendAsNonRealTime(Collection<TrackData> delayToSends) {
        final List<TrackData> trackDataList = this.trackDataList;
        synchronized (lock) {
            // Putting the returned batch ahead of newer records makes it first in the next upload;
            // if this pushes the size past the limit, checkOverflow removes from the head, so
            // records of this batch are dropped first.
            trackDataList.addAll(0, $Gson$Preconditions.checkNotNull(delayToSends)); // 添加到队首，优先发送
            checkOverflow(trackDataList);
        }
    }

    private void checkOverflow(List<TrackData> trackDataList) {
        // Example: with a limit of 5000 and 5003 records queued, the first three are removed.
        while (trackDataList.size() > MAX_COUNT_RETAIN_IN_QUEUE) {
            trackDataList.remove(0);
        }
    }



    private List<TrackData> stealTrackData() {
        final List<TrackData> trackDataList = this.trackDataList;
        synchronized (lock) {
            if (trackDataList.isEmpty()) {
                return Collections.emptyList();
            } else {
                // A copy is handed out so the uploader owns its batch while the queue is cleared
                // for new records.
                final ArrayList<TrackData> result = new ArrayList<>(trackDataList);
                trackDataList.clear();
                return result;
            }
        }
    }

    /**
     * 注册{@link com.quavatro.inke.base.track.Tracker.RecycleCallback}
     */
    public boolean registerRecycleCallback(RecycleCallback callback) {
        // Returns false when the callback is already registered; the set keeps registration order.
        return recycleCallbacks.add(callback);
    }


    public void removeRecycleCallback(RecycleCallback callback) {
        recycleCallbacks.remove(callback);
    }

    public interface RecycleCallback {
        /**
         * 对象数据上传完成
         * 对象仅限被{@link com.quavatro.inke.base.track.Track}标注
         */
        void onRecycle(Object object);
    }
}
