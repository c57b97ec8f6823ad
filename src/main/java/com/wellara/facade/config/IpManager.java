/*
 * Persists the user connection addresses in SharedPreferences as one ';'-joined string and keeps
 * the last parsed list in memory. updateUaRemoteHost saves a non-empty list. address returns the
 * in-memory list, or else parses the stored string. cleanCache wipes both copies. The store is
 * created when the class loads, using InKeConnFacade's context.
 */
package com.wellara.facade.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.facade.InKeConnFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 用户链接地址
 */
public class IpManager {
    private static final String TAG = "IpManager";
    private static final ConnAddressStore hostStore = new ConnAddressStore(InKeConnFacade.getContext(), "Connection");


    /**
     * 更新host 用户链接服务地址
     */
    public static void updateUaRemoteHost(List<ConnSocketAddress> adds) {
        // A null or empty list is ignored, so an empty update never erases the saved addresses.
        if (adds == null || adds.size() < 1) {
            return;
        }

        //存入本地
        ConnLog.i(TAG, "更新 host: " + adds.toString());
        hostStore.save(adds);
    }

    /**
     * 用户链接服务地址
     */
    public static List<ConnSocketAddress> address() {
        // This may be null when nothing is stored or nothing parses. The warning is only logged,
        // and callers still receive the null.
        List<ConnSocketAddress> hosts = hostStore.load();
        if (hosts == null || hosts.size() < 1) {
            ConnLog.w(TAG, "用户链接地址为空，重新请求地址");
        }

        return hosts;
    }

    public static void cleanCache() {
        hostStore.cleanCache();
    }


    public static class ConnAddressStore {
        private final SharedPreferences innerStore;

        //当前已解析的配置
        private List<ConnSocketAddress> addressList;

        //默认
        private static final String DEFAULT_NAME = "connection";
        private String key;

        ConnAddressStore(Context context, String key) {
            this.innerStore = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
            this.key = key;
        }

        /**
         * Each entry is written as its toString followed by ';', so two entries give something
         * like "a:80;b:443;". If the result equals the stored string, neither the preferences nor
         * the in-memory list change. Otherwise the caller's list object itself becomes the cached
         * list.
         */
        public void save(List<ConnSocketAddress> addressList) {
            StringBuilder sb = new StringBuilder();
            for (ConnSocketAddress item : addressList) {
                sb.append(item.toString()).append(";");
            }

            String addrStr = sb.toString();
            String cache = innerStore.getString(key, "");
            if (cache.equals(addrStr)) {
                //与缓存相同则不理会
                return;
            }

            innerStore.edit().putString(key, addrStr).apply();

            //如果配置变更则更新缓存
            synchronized (this) {
                this.addressList = addressList;
            }
        }

        /**
         * Once a list is cached in memory it is returned as it is. cleanCache resets it.
         */
        public List<ConnSocketAddress> load() {
            //如果配置不为空的话返回缓存
            synchronized (this) {
                if (this.addressList != null) {
                    return this.addressList;
                }
            }

            String addrStr = innerStore.getString(key, "");
            // String.split drops trailing empty strings, so the final ';' adds no element. Empty
            // entries between separators are skipped below.
            String[] addrArr = addrStr.split(";");

            List<ConnSocketAddress> rst = null;
            for (String address : addrArr) {
                if (TextUtils.isEmpty(address)) {
                    continue;
                }

                // Only entries with exactly one ':' are kept, such as "host:8080". A non-numeric
                // port makes parseInt throw NumberFormatException out of load.
                String[] hostAndPort = address.split(":");
                if (hostAndPort.length == 2) {
                    if (rst == null) {
                        rst = new ArrayList<>();
                    }
                    int port = Integer.parseInt(hostAndPort[1]);
                    rst.add(new ConnSocketAddress(hostAndPort[0], port));
                }
            }

            synchronized (this) {
                // A null or empty result is not cached, so later calls read the preferences again
                // until some list parses.
                if (rst != null && rst.size() > 0) {
                    this.addressList = rst;
                }
            }

            return rst;
        }

        /**
         * commit clears the whole "connection" file synchronously before the memory copy is
         * dropped, so the next load reads empty storage and returns null.
         */
        public void cleanCache() {
            innerStore.edit().clear().commit();
            synchronized (this) {
                this.addressList = null;
            }
        }
    }
}
