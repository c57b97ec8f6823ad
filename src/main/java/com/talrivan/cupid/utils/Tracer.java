package com.talrivan.cupid.utils;

import android.util.ArrayMap;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * A class manager tracing event, including measure performance for Android Application.
 */
public class Tracer {
    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "Tracer";

    /**
     * Open events, innermost last; methodOut() always pops from this end.
     */
    private static final Deque<Map<String, Object>> sMethodStack = new ArrayDeque<>();
    private static final List<Map<String, Object>> sTraceEventList = new ArrayList<>();
    /**
     * Nesting depth, not a unique id. methodIn() raises it before use and methodOut() passes the
     * current value before lowering it, so calls A then B get ids 1 and 2, and the two methodOut()
     * calls compare against 2 then 1.
     */
    private static int sMethodInId = 0;
    /**
     * Only ever increases, so "id" records the order in which events began and is the key the list
     * is sorted by.
     */
    private static int sEventId = 0;

    /**
     * Zero means no startup measurement is running; total_duration then falls back to the event's
     * own duration.
     */
    private static long sFirstEventBeginTime;

    /**
     * Starts a TraceEvent and pushes it onto the method stack.
     *
     * @param methodId TraceEvent unique identification.
     * @param label    TraceEvent description.
     * @param extra    TraceEvent extra message.
     */
    private static void methodInWithId(int methodId, String label, Map<String, Object> extra) {
        if (TracerConfiguration.isDisable()) {
            return;
        }
        Map<String, Object> event = new ArrayMap<>(8);
        event.put("method_id", methodId);
        // The event id is taken here, when the event begins, so sorting by id orders events by
        // start, not finish.
        traceMethodInEvent(event, ++sEventId, label);
        // Extra entries are added after the built-in keys, so an extra key such as "label" or
        // "begin" replaces the recorded value.
        if (extra != null && !extra.isEmpty()) {
            event.putAll(extra);
        }
        sMethodStack.addLast(event);
    }

    /**
     * Finishes the TraceEvent on top of the method stack if its id matches.
     *
     * @param methodId TraceEvent unique identification.
     */
    private static void methodOutWithId(int methodId) {
        if (TracerConfiguration.isDisable()) {
            return;
        }
        if (sMethodStack.size() > 0) {
            // The event is popped whether or not it matches, so an unmatched event is dropped, not
            // put back.
            Map<String, Object> tempEvent = sMethodStack.removeLast();
            // Removing "method_id" keeps the internal matching key out of the recorded event.
            if (((int) tempEvent.remove("method_id")) == methodId) {
                traceMethodOutEvent(tempEvent);
                sTraceEventList.add(tempEvent);
            } else {
                Log.e(TAG, String.format("TraceEvent :%s fail, there's no matching methodOut()", tempEvent));
            }
        }
    }

    /**
     * Trace methodIn event.
     *
     * @param event   TraceEvent destination.
     * @param eventId record eventId
     * @param label   description for TraceEvent.
     */
    private static void traceMethodInEvent(Map<String, Object> event, int eventId, String label) {
        event.put("id", eventId);
        event.put("label", label);
        event.put("begin", System.currentTimeMillis());
    }

    /**
     * Trace methodOut event.
     *
     * @param event TraceEvent destination.
     */
    private static void traceMethodOutEvent(Map<String, Object> event) {
        long currentTimeMillis = System.currentTimeMillis();
        long selfDuration = currentTimeMillis - (long) event.get("begin");
        // Measured from the startup origin when one is set: origin 1000 and now 1500 give 500;
        // otherwise this equals selfDuration.
        long totalDuration = sFirstEventBeginTime != 0 ? currentTimeMillis - sFirstEventBeginTime : selfDuration;
        event.put("end", currentTimeMillis);
        event.put("self_duration", selfDuration);
        event.put("total_duration", totalDuration);
        handleTraceEvent(event);
    }

    /**
     * Publishes the app-create duration to TracerStatus so a later enableStartup() can move its
     * origin back by it.
     */
    private static void handleTraceEvent(Map<String, Object> event) {
        String label = (String) event.get("label");
        // The label is dereferenced, so a traced event must have a non-null label.
        if (label.equals("CupidLauncher:onAppCreate")) {
            TracerStatus.setAppSelfDuration((Long) event.get("total_duration"));
        }
    }

    /**
     * Starts tracing a method call.
     *
     * @param label label TraceEvent description.
     */
    public static void methodIn(String label) {
        methodIn(label, null);
    }

    /**
     * Starts tracing a method call with extra data.
     */
    public static void methodIn(String label, Map<String, Object> extra) {
        methodInWithId(++sMethodInId, label, extra);
    }

    /**
     * Finishes tracing the latest method call.
     */
    public static void methodOut() {
        methodOutWithId(sMethodInId--);
    }

    /**
     * Measure performance for Android application startup.
     */
    public static void enableStartup() {
        if (TracerConfiguration.isDisable()) {
            return;
        }
        // Startup time is measured from the innermost open event if one exists, else from now.
        Map<String, Object> peek = sMethodStack.peekLast();
        if (peek != null) {
            sFirstEventBeginTime = (long) peek.get("begin");
        } else {
            sFirstEventBeginTime = System.currentTimeMillis();
        }
        long appSelfDuration = TracerStatus.getAppSelfDuration();
        // On a cold start, the origin moves back by the app-create time: origin 5000 with 800
        // recorded gives 4200. A hot start leaves the origin unchanged.
        if (appSelfDuration > 0 && !TracerStatus.isHotStart()) {
            sFirstEventBeginTime = sFirstEventBeginTime - appSelfDuration;
        }
    }

    /**
     * Hands the startup origin to TracerStatus, then clears it so later events report only their
     * own duration.
     */
    public static void disableStartup() {
        TracerStatus.setFirstEventBeginTime(sFirstEventBeginTime);
        sFirstEventBeginTime = 0;
    }

    /**
     * Get the recorded trace events, sorted by event id.
     *
     * @return A list of event.
     */
    public static List<Map<String, Object>> getTraceEventList() {
        if (!sTraceEventList.isEmpty()) {
            sortEventList();
        }
        // A copy is returned, so callers cannot change the recorded list and a later reset does
        // not empty what they hold.
        return new ArrayList<>(sTraceEventList);
    }

    /**
     * Logs and returns the recorded trace events, then clears them.
     */
    public static List<Map<String, Object>> dumpTraceEvent() {
        List<Map<String, Object>> tempList = getTraceEventList();
        Log.i(TAG, "dumpTraceEvent: " + Arrays.toString(tempList.toArray()));
        // Events are logged and returned before they are cleared, so each event is dumped once.
        resetEventList();
        return tempList;
    }

    private static void resetEventList() {
        if (!sTraceEventList.isEmpty()) {
            sTraceEventList.clear();
        }
    }

    private static void sortEventList() {
        Collections.sort(sTraceEventList, (Map<String, Object> p1, Map<String, Object> p2) ->
                (Integer) p1.get("id") - (Integer) p2.get("id"));
    }

    /**
     * Startup state kept across enableStartup() and disableStartup() calls.
     */
    public static class TracerStatus {
        private static int sMainShowCount;
        private static long sAppSelfDuration;
        private static long sFirstEventBeginTime;

        public static int getMainShowCount() {
            return sMainShowCount;
        }

        public static void updateMainShowCount() {
            sMainShowCount++;
        }

        /**
         * The first main showing counts as a cold start; any later one counts as hot.
         */
        public static boolean isHotStart() {
            return getMainShowCount() > 1;
        }

        public static long getAppSelfDuration() {
            return sAppSelfDuration;
        }

        public static void setAppSelfDuration(long mAppDuration) {
            sAppSelfDuration = mAppDuration;
        }

        public static void setFirstEventBeginTime(long mFirstEventBeginTime) {
            sFirstEventBeginTime = mFirstEventBeginTime;
        }

        /**
         * Read-once: the stored origin is reset to zero after it is returned.
         */
        public static long dumpFirstEventBeginTime() {
            long tempTime = sFirstEventBeginTime;
            sFirstEventBeginTime = 0;
            return tempTime;
        }
    }

    public static class TracerConfiguration {
        static boolean isDisable;

        public static boolean isDisable() {
            return isDisable;
        }

        public static void setDisable(boolean isDisable) {
            TracerConfiguration.isDisable = isDisable;
        }
    }
}
