package com.bytedance.labcv.core.util.timer_record;

import com.bytedance.labcv.core.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times a named step: RECORD starts it, STOP logs how long it took.
 */
public final class LogTimerRecord {
    private static final Map<String, Long> sStarts = new ConcurrentHashMap<>();

    private LogTimerRecord() {
    }

    public static void RECORD(String key) {
        sStarts.put(key, System.nanoTime());
    }

    public static void STOP(String key) {
        Long start = sStarts.remove(key);
        if (start != null) {
            LogUtils.d(key + " cost " + (System.nanoTime() - start) / 1000 + " us");
        }
    }
}
