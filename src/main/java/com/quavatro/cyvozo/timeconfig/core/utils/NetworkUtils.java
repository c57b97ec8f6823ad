/*
 * Decides whether the device has a network that can reach the internet, and falls back to a
 * caller-supplied value when it cannot check. Without the network-state permission or a
 * connectivity service, the second argument comes back unchanged; otherwise the platform's answer
 * replaces it.
 */
package com.quavatro.cyvozo.timeconfig.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class NetworkUtils {

    /**
     * On API 23 and up, the result is true only when there is an active network whose capabilities
     * include internet, and a missing network or missing capabilities gives false. Older releases
     * instead require the legacy active network info to be both connected and available.
     */
    public static boolean isConnectingInternet(Context context, boolean isConnecting) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return isConnecting;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return isConnecting;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connMgr.getActiveNetwork();
            NetworkCapabilities networkCapabilities = null;
            if (network != null) {
                networkCapabilities = connMgr.getNetworkCapabilities(network);
            }

            isConnecting = networkCapabilities != null &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            return isConnecting;
        } else {
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            return activeNetwork != null &&
                    activeNetwork.isConnected() &&
                    activeNetwork.isAvailable();
        }
    }
}
