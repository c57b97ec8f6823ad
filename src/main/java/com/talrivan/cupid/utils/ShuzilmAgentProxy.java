/*
 * Drives the class com.talrivan.cupid.shuzilm.ShuzilmAgent only through reflection, so this proxy
 * builds and runs whether or not that class is present. The class is looked up once in a static
 * block, and each constructor call gets its singleton through getInstance. initShzilm, fetchSmid
 * and fetchOaid then invoke the instance methods of the same names on it. When the class is absent
 * every method returns at once, and reflective failures are logged, not thrown.
 */
package com.talrivan.cupid.utils;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.quavatro.cyvozo.logger.IKLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

public class ShuzilmAgentProxy {
    private static final String TAG = "ShuzilmAgentProxy";

    /**
     * Stays null when the class is missing, and every public method checks it first.
     */
    private static Class<?> ShuzilmAgent;

    static {
        try {
            ShuzilmAgent = Class.forName("com.talrivan.cupid.shuzilm.ShuzilmAgent");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Instance returned by getInstance; null if that call failed.
     */
    private Object shuzilmAgent;

    public interface ShuzilmListener {
        void onChanged(String smid, String oaid);
    }

    public ShuzilmAgentProxy() {
        init();
    }

    private void init() {
        IKLog.i(TAG, "init: ");
        if (ShuzilmAgent == null) {
            return;
        }
        try {
            Method getInstance = ShuzilmAgent.getMethod("getInstance");
            // The agent class is package-private, so its public method must be made accessible.
            // If the lookup fails, shuzilmAgent stays null, and later invokes on instance methods
            // fail with an exception.
            getInstance.setAccessible(true);
            shuzilmAgent = getInstance.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void initShzilm(Context context, ShuzilmListener listener) {
        IKLog.i(TAG, "initShzilm: ");
        if (ShuzilmAgent == null) {
            return;
        }
        try {
            // getDeclaredMethod finds non-public methods declared on the class itself but not
            // inherited ones, and setAccessible is what lets them be invoked.
            Method init = ShuzilmAgent.getDeclaredMethod("init", Context.class);
            init.setAccessible(true);
            init.invoke(shuzilmAgent, context);
            if (listener != null) {
                ((Observable)shuzilmAgent).addObserver(new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        IKLog.i(TAG, "shuzilm update: " + arg);
                        // Only Pair notifications with both elements non-null reach the listener,
                        // as smid = first and oaid = second, each cast to String; other arguments
                        // are logged above and dropped.
                        if (arg instanceof Pair) {
                            Pair guid = (Pair) arg;
                            if (guid.first != null && guid.second != null) {
                                listener.onChanged((String) guid.first, (String) guid.second);
                            } else {
                                IKLog.e("ShuziLmPlugin", "update fail, pair element is null:" + guid);
                            }
                        }
                    }
                });
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void fetchSmid(Context context, String url) {
        IKLog.i(TAG, "fetchSmid: ");
        if (ShuzilmAgent == null) {
            return;
        }
        try {
            Method fetchSmid = ShuzilmAgent.getDeclaredMethod("fetchSmid", Context.class, String.class);
            fetchSmid.setAccessible(true);
            // Any value the invoked method returns is discarded.
            fetchSmid.invoke(shuzilmAgent, context, url);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void fetchOaid(Context context) {
        IKLog.i(TAG, "fetchOaid: ");
        if (ShuzilmAgent == null) {
            return;
        }
        try {
            Method fetchOaid = ShuzilmAgent.getDeclaredMethod("fetchOaid", Context.class);
            fetchOaid.setAccessible(true);
            fetchOaid.invoke(shuzilmAgent, context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
    }
}
