/*
 * Logs a message and a memory snapshot whenever Android reports memory pressure to this callback.
 * onTrimMemory maps each known trim level to its own descriptive text, and onLowMemory logs a
 * fixed text. Both send that text through the shared log helper, which also records the runtime's
 * heap figures. Configuration changes are ignored.
 */
package com.talrivan.cupid;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

public class RlMemoryObserver implements ComponentCallbacks2 {
    /**
     * Used as the recorder tag for every line this observer writes.
     */
    String tag = "MemoryObserver";

    @Override
    public void onTrimMemory(int i) {
        // Each case logs a description of that trim level and then appends the heap figures
        // through log().
        switch (i) {
            case TRIM_MEMORY_UI_HIDDEN:
                log(tag, "TRIM_MEMORY_UI_HIDDEN:即用户点击了Home键或者Back键导致应用的UI界面不可见");
                break;
            case TRIM_MEMORY_RUNNING_MODERATE:
                log(tag, "TRIM_MEMORY_RUNNING_MODERATE:应用在前台，系统已经处于低内存状态，并且开始杀死LRU缓存里的进程");
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                log(tag, "TRIM_MEMORY_RUNNING_LOW：应用正在运行，但系统处于内存更低的状态，已经影响到你的app体验");
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                log(tag, "TRIM_MEMORY_RUNNING_CRITICAL：应用还在运行,内存处于极低状态,高优先级保持的应用也存在被杀的风险");
                break;
            case TRIM_MEMORY_BACKGROUND:
                log(tag, "TRIM_MEMORY_BACKGROUND:内存不足，并且该进程是后台进程。");
                break;
            case TRIM_MEMORY_MODERATE:
                log(tag, "TRIM_MEMORY_MODERATE:内存不足，并且该进程在后台进程列表的中部");
                break;
            case TRIM_MEMORY_COMPLETE:
                log(tag, "TRIM_MEMORY_COMPLETE:内存不足，并且该进程在后台进程列表最后一个，马上就要被清理");
                break;
            // Trim levels not listed above are ignored and produce no log line.
            default:
        }
    }

    //当设备的总内存状态比较低时会被触发
    @Override
    public void onLowMemory() {
        log(tag, "onLowMemory: 应用处于后台，进程将要被杀死");
    }

    /**
     * The interface requires this callback; configuration changes need no handling here, so the
     * body is empty.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * 日志记录app的内存信息
     */
    private void log(final String tag, String info) {
        // Any Exception from the recorder or from formatting is printed and swallowed, so a memory
        // callback does not throw back into the framework.
        try {
            IKLogRecorder.i(tag, info);

            // Converts bytes to megabytes, e.g. 268435456 bytes / 1048576 = 256.0.
            float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024) );
            float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
            // Reports maxMemory, totalMemory and freeMemory, each in megabytes, as one line.
            String useMemoryStr = "App占用总内存：" + (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024)) + "，当前分配内存：" + totalMemory + "M, 剩余内存:" + freeMemory + "M";
            IKLogRecorder.i(tag, useMemoryStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
