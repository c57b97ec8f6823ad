/*
 * Each store keeps only its key and default, and every get and set goes to the shared default
 * SharedPreferences, so stores with the same key see each other's writes and the last set wins.
 */
package com.quavatro.cyvozo.base.utils.io;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

/**
 * Typed values kept under one key each in the app's default shared preferences. The preferences
 * are opened on first use, so stores may be created before the application context is set.
 */
public final class PreferenceStore {

    /**
     * Opened once, on the first get or set of any store, with GlobalContext's app context at that
     * moment, which must be set by then.
     */
    public static final Supplier<SharedPreferences> PREFERENCES_SUPPLIER = Suppliers.synchronizedSupplier(
            Suppliers.memoize(new Supplier<SharedPreferences>() {
                @Override
                public SharedPreferences get() {
                    return PreferenceManager.getDefaultSharedPreferences(GlobalContext.getAppContext());
                }
            }));

    private PreferenceStore() {
    }

    public static StringStore ofString(String key, String defaultValue) {
        return new StringStore(key, defaultValue);
    }

    public static BooleanStore ofBoolean(String key, boolean defaultValue) {
        return new BooleanStore(key, defaultValue);
    }

    public static LongStore ofLong(String key, long defaultValue) {
        return new LongStore(key, defaultValue);
    }

    private static SharedPreferences preferences() {
        return PREFERENCES_SUPPLIER.get();
    }

    public static class StringStore {
        private final String key;
        private final String defaultValue;

        StringStore(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String get() {
            // Returns the default whenever the key is absent, including after set(null), since
            // putting a null string removes the key.
            return preferences().getString(key, defaultValue);
        }

        public void set(String value) {
            // apply updates the in-memory preferences at once, so a following get sees the value,
            // and writes to disk in the background without reporting failure.
            preferences().edit().putString(key, value).apply();
        }
    }

    public static class BooleanStore {
        private final String key;
        private final boolean defaultValue;

        BooleanStore(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean get() {
            // The saved type must match: reading a key stored as another type through this store
            // throws ClassCastException.
            return preferences().getBoolean(key, defaultValue);
        }

        public void set(boolean value) {
            preferences().edit().putBoolean(key, value).apply();
        }
    }

    public static class LongStore {
        private final String key;
        private final long defaultValue;

        LongStore(String key, long defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public long get() {
            // The default applies only to an absent key; a saved value is returned even when it
            // equals the default.
            return preferences().getLong(key, defaultValue);
        }

        public void set(long value) {
            preferences().edit().putLong(key, value).apply();
        }
    }
}
