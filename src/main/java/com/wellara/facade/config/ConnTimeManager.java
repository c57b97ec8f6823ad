/*
 * Keeps connection timing settings as integers in one private SharedPreferences file, with one key
 * per setting and a default for each. Every read and write goes through the same range check. The
 * static stores are built when the class is first loaded, so InKeConnFacade's context must be
 * ready by then. updateTimeout writes new values in bulk, and cleanCache resets them all.
 */
package com.wellara.facade.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.facade.InKeConnFacade;

import xin.banana.base.Predicate;

/**
 * @desc 连接时间管理
 */
public class ConnTimeManager {

    /**
     * Accepts 1 to 100 inclusive. Both set and get apply it, so a value such as 0 or 101 is never
     * stored through set or returned by get.
     */
    private static final Predicate<Integer> Validator = (integer -> integer > 0 && integer <= 100);

    public static final ConnectionTimeStore ConnectTimeout = new ConnectionTimeStore("connect", 10, Validator);
    public static final ConnectionTimeStore HandshakeTimeout = new ConnectionTimeStore("handshake", 10, Validator);
    public static final ConnectionTimeStore LoginTimeout = new ConnectionTimeStore("login", 10, Validator);
    public static final ConnectionTimeStore HeartbeatInterval = new ConnectionTimeStore("heartbeat-interval", 10, Validator);
    public static final ConnectionTimeStore SubscribeTimeout = new ConnectionTimeStore("subscribe", 10, Validator);


    public static final ConnectionTimeStore HttpBackConnTimeout = new ConnectionTimeStore("http_back_conn_timeout", 5, Validator);
    public static final ConnectionTimeStore HttpBackReadTimeout = new ConnectionTimeStore("http_back_read_timeout", 100, Validator);


    /**
     * 设置连接时间
     *
     * @param heartbeatInterval 心跳包发送间隔
     * @param connect           连接超时
     * @param handshake         握手超时
     * @param login             投递登录包超时
     * @param subscribe         订阅消息包超时
     */
    public static void updateTimeout(int heartbeatInterval, int connect, int handshake, int login, int subscribe,
                                     int httpBackConnTimeout, int httpBackReadTimeout) {
        // A non-positive argument means leave this setting unchanged. A value above 100 passes
        // this check but set drops it, so login 150 keeps the old login value.
        if (heartbeatInterval > 0 && HeartbeatInterval.get() != heartbeatInterval) {
            HeartbeatInterval.set(heartbeatInterval);
        }

        if (connect > 0 && ConnectTimeout.get() != connect) {
            ConnectTimeout.set(connect);
        }

        if (handshake > 0 && HandshakeTimeout.get() != handshake) {
            HandshakeTimeout.set(handshake);
        }

        if (login > 0 && LoginTimeout.get() != login) {
            LoginTimeout.set(login);
        }

        if (subscribe > 0 && SubscribeTimeout.get() != subscribe) {
            SubscribeTimeout.set(subscribe);
        }

        if (httpBackConnTimeout > 0 && HttpBackConnTimeout.get() != httpBackConnTimeout) {
            HttpBackConnTimeout.set(httpBackConnTimeout);
        }

        if (httpBackReadTimeout > 0 && HttpBackReadTimeout.get() != httpBackReadTimeout) {
            HttpBackReadTimeout.set(httpBackReadTimeout);
        }
    }


    /**
     * clearCache clears the entire shared file, not only the connect key, so every store in this
     * class reads its default afterwards.
     */
    public static void cleanCache() {
        ConnectTimeout.clearCache();
    }


    /**
     * One named integer setting backed by a key in the shared preferences file. All instances open
     * the same file, so their keys must differ.
     */
    public static class ConnectionTimeStore {
        private static final String DEFAULT_NAME = "Connection_Time";
        private final SharedPreferences pref;
        private final String key;
        private final int defaultValue;
        private final Predicate<Integer> validator;

        public ConnectionTimeStore(String key, int defaultValue, Predicate<Integer> validator) {
            this.pref = InKeConnFacade.getContext().getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
            this.key = key;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public void set(int value) {
            // Out-of-range values are dropped silently. apply writes asynchronously, while
            // clearCache uses commit and blocks until the file is written.
            if (!validator.test(value)) {
                return;
            }
            pref.edit().putInt(key, value).apply();
        }

        public int get() {
            // The stored value is checked again, so anything outside 1 to 100 still yields the
            // default: a stored 0 reads back as 10 for the connect store.
            int value = pref.getInt(key, defaultValue);
            if (!validator.test(value)) {
                return defaultValue;
            }

            return value;
        }

        public void clearCache() {
            pref.edit().clear().commit();
        }
    }
}
