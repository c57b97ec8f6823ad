/*
 * Keeps the list of HTTP backup URIs in a private SharedPreferences file and hands out one at
 * random per request. update writes through HttpBackStore, which saves a comma-joined string and
 * also keeps the array in memory. get reads the memory copy first and falls back to splitting the
 * saved string, so the list survives a process restart. cleanCache wipes both copies.
 */
package com.wellara.conn.subscribe.httpback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellara.conn.core.util.ConnLog;
import com.wellara.facade.InKeConnFacade;

import java.util.Arrays;
import java.util.Random;

public class HttpBackManager {
    private static final String TAG = "HttpBackManager";

    /**
     * The facade context is read once, when this class is first used, and the store then lasts for
     * the rest of the process.
     */
    private static final HttpBackStore STORE =
            new HttpBackStore(InKeConnFacade.getContext(), "httpBack", "single_backup_uri");
    private static final Random NEXT = new Random();

    public static void update(String[] uris) {
        // A null or empty array leaves the stored list untouched.
        if (uris != null && uris.length >= 1) {
            ConnLog.d(TAG, "HttpBackManager set -> " + Arrays.toString(uris));
            STORE.set(uris);
        }
    }

    public static String get() {
        String[] uris = STORE.get();
        if (uris != null && uris.length >= 1) {
            // Picks uniformly among the entries; with three URIs, nextInt(3) gives an index from 0
            // to 2.
            String target = uris[NEXT.nextInt(uris.length)];
            ConnLog.d(TAG, "HttpBackManager get -> " + target);
            return target;
        } else {
            return null;
        }
    }

    public static void cleanCache() {
        STORE.cleanCache();
    }

    private static class HttpBackStore {
        private SharedPreferences httpBackStore;
        private String key;
        /**
         * Filled by set or by the first get that finds it empty, and read under the lock on this
         * store.
         */
        private volatile String[] backUrls;

        public HttpBackStore(Context context, String name, String key) {
            this.httpBackStore = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            this.key = key;
        }

        public void set(String[] backUrls) {
            // Blank entries are skipped and each kept URI gets a trailing comma, so {"a", "", "b"}
            // becomes "a,b,".
            StringBuilder str = new StringBuilder();
            for (String url : backUrls) {
                if (!TextUtils.isEmpty(url)) {
                    str.append(url).append(",");
                }
            }
            String backup = str.toString();
            if (TextUtils.isEmpty(backup)) {
                return;
            }

            // 如果要缓存的数据和已缓存数据相同则不处理
            if (httpBackStore.getString(key, "").equals(backup)) {
                return;
            }
            httpBackStore.edit().putString(key, backup).apply();

            synchronized (this) {
                this.backUrls = backUrls;
            }
        }

        public String[] get() {
            synchronized (this) {
                if (backUrls != null) {
                    return backUrls;
                }
            }

            String cache = httpBackStore.getString(key, null);
            if (TextUtils.isEmpty(cache)) {
                return null;
            }
            // split drops the trailing empty piece, so "a,b," gives {"a", "b"}.
            String[] singleBackupUri = cache.split(",");
            synchronized (this) {
                this.backUrls = singleBackupUri;
            }
            return singleBackupUri;
        }

        public void cleanCache() {
            // The stored string and the array held in memory are both cleared.
            httpBackStore.edit().clear().commit();
            synchronized (this) {
                this.backUrls = null;
            }
        }
    }
}
