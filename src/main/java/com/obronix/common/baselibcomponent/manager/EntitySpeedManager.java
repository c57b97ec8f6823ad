/*
 * Delivers queued entities to a listener after delays, where each entity's delay is stamped
 * relative to the entity queued just before it. Callers add entities to a shared DelayQueue. The
 * first call also starts one background loop that takes each entity as it becomes due and hands
 * its data to the current listener. The queue, last entity, listener and interval are shared
 * between callers and that loop, and stopAndClear resets them.
 */
package com.obronix.common.baselibcomponent.manager;

import com.obronix.common.baselibcomponent.entity.DelayEntity;
import com.obronix.common.baselibcomponent.listener.DelayDataListener;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 可以对需要处理的实体进行加速，
 *
 */

public class EntitySpeedManager<T> {

    private static final long DEFAULT_DUR_DELAY_TIME = 160;

    private DelayQueue<DelayEntity> delayQueue;
    private DelayEntity<T> lastDelayEntity;
    private boolean isStarting;
    private DelayDataListener<T> mListener;
    private ExecutorService executor;
    private long mDelayDurTime;

    public EntitySpeedManager() {
        this.delayQueue = new DelayQueue<>();
        this.executor = Executors.newCachedThreadPool();
    }

    public void delaySpeedAndGetEntity(final DelayEntity<T> entity, final DelayDataListener<T> listener) {
        delaySpeedAndGetEntity(entity, listener, -1);
    }

    /**
     * 把实体加入队列进行延迟
     * 处理
     *
     * @param entity
     * @param listener
     * @param durTime 延迟间隔，-1 表示使用默认值
     */
    public void delaySpeedAndGetEntity(final DelayEntity<T> entity, final DelayDataListener<T> listener, final long durTime) {
        if (durTime == -1) {
            this.mDelayDurTime = DEFAULT_DUR_DELAY_TIME;
        } else {
            this.mDelayDurTime = durTime;
        }
        // Each call replaces the interval and the listener. The loop therefore hands every entity
        // still in the queue, older ones included, to the most recent listener.
        this.mListener = listener;

        if (lastDelayEntity == null) {
            entity.setDelayTime(this.mDelayDurTime);
        } else {
            // Example: with an interval of 160 and a previous entity whose getDurTime() is 100,
            // the delay becomes 260. If getDurTime() is negative, the chain restarts and the delay
            // is just 160.
            entity.setDelayTime(lastDelayEntity.getDurTime() + this.mDelayDurTime);
            if (lastDelayEntity.getDurTime() < 0) {
                lastDelayEntity = null;
                entity.setDelayTime(this.mDelayDurTime);
            }
        }
        delayQueue.add(entity);
        this.lastDelayEntity = entity;

        // While isStarting is true, later calls only enqueue and start no second consumer.
        if (!isStarting) {
            isStarting = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // take() blocks until the head entity's delay has expired, so
                            // listeners run on the executor thread rather than on the caller's
                            // thread.
                            DelayEntity<T> delayed = delayQueue.take();
                            if (mListener != null) {
                                mListener.onDelayedData(delayed.getRealData());
                            }
                        } catch (InterruptedException e) {
                            // After an interrupt the loop ends and the executor is shut down.
                            isStarting = false;
                            executor.shutdown();
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            });
        }
    }

    public void stopAndClear() {
        // shutdownNow() interrupts a thread blocked in take(), so the running loop ends.
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
        delayQueue.clear();
        mListener = null;
        lastDelayEntity = null;
    }

}
