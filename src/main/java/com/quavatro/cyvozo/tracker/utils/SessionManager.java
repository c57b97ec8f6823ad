/*
 * Keeps a persisted session id and replaces it when an activity resumes after at least a minute
 * with none showing. setSessionGenerator must come first to supply the Context and generator;
 * initializeIfNot then stores an id if none exists and routes activity resume and pause to
 * onPageShow and onPageHide. Showing pages are kept in memory, while the id and last hide time
 * persist in preferences.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SessionManager {

	public interface SessionGenerator {
		String newSession();
	}

	// 1分钟的阈值
	private static final long THRESHOLD_FOR_CHANGE_SESSION_FROM_BG_2_FG = TimeUnit.MINUTES.toMillis(1);

	/**
	 * Empty string marks "no session yet" for initializeIfNot.
	 */
	private static final PreferenceStore.StringStore sessionIdStore = PreferenceStore.ofString("track.session.manager.SESSION_ID", "");
	private static final PreferenceStore.LongStore lastHideTimestamp = PreferenceStore.ofLong("track.session.manager.LAST_HIDE_TIMESTAMP", 0);

	/**
	 * compareAndSet lets only the first caller run setup; later calls return at once.
	 */
	private static final AtomicBoolean hasInitialize = new AtomicBoolean(false);

	private static final List<String> showingPages = new ArrayList<>();

	private static volatile SessionGenerator sessionGenerator = null;

	private static Context sContext;

	public static void initializeIfNot() {
		if (hasInitialize.compareAndSet(false, true)) {

			if (TextUtils.isEmpty(sessionIdStore.get())) {
				sessionIdStore.set(genSession());
			}

			// Without a prior setSessionGenerator call this is null, so no callbacks are
			// registered.
			if (sContext != null) {
				Application app = (Application) sContext;
				app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

					@Override
					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					}

					@Override
					public void onActivityStarted(Activity activity) {
					}

					@Override
					public void onActivityResumed(Activity activity) {
						SessionManager.onPageShow(activity);
					}

					@Override
					public void onActivityPaused(Activity activity) {
						SessionManager.onPageHide(activity);
					}

					@Override
					public void onActivityStopped(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
					}
				});
			}
		}
	}

	static void onPageHide(Object activity) {
		showingPages.remove(getPageKey(activity));
		long now = System.currentTimeMillis();
		lastHideTimestamp.set(now);
	}

	/**
	 * Example: last pause at t, next resume at t+90 s with nothing showing, so 90 s ≥ 60 s and a
	 * new id is stored; resuming at t+30 s, or with lastHide still 0, keeps the old id.
	 */
	static void onPageShow(Object activity) {
		boolean wasInBg = showingPages.isEmpty();
		showingPages.add(getPageKey(activity));

		long lastHide = lastHideTimestamp.get();
		if (wasInBg && lastHide > 0 && System.currentTimeMillis() - lastHide >= THRESHOLD_FOR_CHANGE_SESSION_FROM_BG_2_FG) {
			String sessionId = genSession();
			sessionIdStore.set(sessionId);
		}
	}

	/**
	 * The identity hash keeps two live instances of one activity class apart.
	 */
	private static String getPageKey(Object activity) {
		return activity.getClass().getCanonicalName() + "@" + System.identityHashCode(activity);
	}

	public static String getSessionId() {
		initializeIfNot();
		return sessionIdStore.get();
	}

	/**
	 * Precondition: a generator was set through setSessionGenerator, otherwise
	 * IllegalStateException.
	 */
	private static String genSession() {
		if (sessionGenerator == null) throw new IllegalStateException("没有sessionGenerator");
		return sessionGenerator.newSession();
	}

	public static void setSessionGenerator(Context appContext, SessionGenerator generator) {
		sContext = appContext.getApplicationContext();
		sessionGenerator = generator;
	}
}
