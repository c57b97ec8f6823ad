/*
 * Wraps a value with an expiry time so a container of Delayed elements can order and release it.
 * setDelayTime fixes the start and the delay, getDelay reports the time left, and compareTo orders
 * entries by expiry.
 */
package com.obronix.common.baselibcomponent.entity;

import android.util.Log;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * 延时任务的实体类
 * 对象必须实现Delayed这个接口
 */

public class DelayEntity<T> implements Delayed {

    //延迟时长
    private long   delayTime;
    //数据源的真是信息
    private T      entity;
    //延迟数据的开始时间
    private long   startTime;
    private String name;

    //设置延迟时长，并确定延迟的初始时间
    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        // The clock starts here, so setDelayTime must be called before the entity is queued; for
        // example, a delay of 5000 set at time 1000 expires at 6000.
        this.startTime = System.currentTimeMillis();
    }

    public DelayEntity(T entity) {
        super();
        this.entity = entity;
    }

    public T getRealData() {
        Log.d("DelayEntity", "name = " + name);
        return entity;
    }

    @Override
    public int compareTo(Delayed delayed) {
        // Comparing with any other Delayed type fails with ClassCastException.
        DelayEntity delayEntity = (DelayEntity) delayed;
        if (this.getTargetTime() < delayEntity.getTargetTime()) {
            return -1;
        }
        if (this.getTargetTime() > delayEntity.getTargetTime()) {
            return 1;
        }
        return 0;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Remaining milliseconds, negative once expired; convert truncates, so 3500 ms reads as 3
        // in SECONDS.
        return unit.convert(getDurTime(), TimeUnit.MILLISECONDS);
    }

    //到期的目标时间
    private long getTargetTime() {
        return startTime + delayTime;
    }

    //当前还剩余的延时时间
    public long getDurTime() {
        return getTargetTime() - System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
