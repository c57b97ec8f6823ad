/*
 * Logs under the fixed tag "IKTracker"; verbose and debug lines appear only when a tracker config
 * exists and is debuggable, while info, warning and error lines are always written.
 */
package com.quavatro.cyvozo.tracker.utils;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;

public class TrackerLogger {

	public static void v(String msg) {
		// The config is fetched on each call, not cached here.
		TrackerConfig config = Trackers.getInstance().getTrackerConfig();
		if (config != null && config.isDebuggable()) {
			IKLog.v("IKTracker", msg);
		}
	}

	public static void d(String msg) {
		TrackerConfig config = Trackers.getInstance().getTrackerConfig();
		if (config != null && config.isDebuggable()) {
			IKLog.d("IKTracker", msg);
		}
	}

	public static void i(String msg) {
		IKLog.i("IKTracker", msg);
	}

	public static void w(String msg) {
		IKLog.w("IKTracker", msg);
	}

	public static void e(String msg) {
		IKLog.e("IKTracker", msg);
	}

}
