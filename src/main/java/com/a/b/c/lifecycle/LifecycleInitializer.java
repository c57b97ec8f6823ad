/*
 * Uses content-provider startup to initialize the IKLifecycleMonitor singleton with the
 * application context. Android calls a declared provider's onCreate during process start, before
 * Application.onCreate. All data operations are stubs that return null or 0.
 */
package com.a.b.c.lifecycle;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.inf.utils.iklifecycle.IKLifecycleMonitor;

public class LifecycleInitializer extends ContentProvider {

	@Override
	public boolean onCreate() {
		Context context = this.getContext();

		// Without a context, the cast below passes null to init.
		context = null != context ? context.getApplicationContext() : null;

		IKLifecycleMonitor.getInstance().init((Application) context);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
