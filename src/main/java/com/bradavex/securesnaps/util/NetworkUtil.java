/*
 * Decides whether network work may start by reading the active network from ConnectivityManager
 * and then the user's mobile data preferences. The only side effect is the one-time mobile data
 * toast, tracked by a flag in UserMemoryCache. The checks run in a fixed order: no connection
 * refuses, a connection other than mobile allows without reading any preference, a mobile
 * connection under Wi-Fi only refuses, and anything else is allowed and may show the warning.
 */
package com.bradavex.securesnaps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

/**
 * Whether the app may use the network now: connected, and not on mobile data while the user
 * allows Wi-Fi only.
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The alert manager is not used: callers show their own message when this is false. When
     * mobile data is about to be used and the user asked to be warned, a short message says so,
     * once until the mobile data settings change.
     */
    public static boolean isNetworkOperationPermitted(Context context, AlertManager alertManager) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Asks for the active network a second time; Wi-Fi or any other type that is not mobile is
        // allowed here.
        if (!isConnectedMobile(context)) {
            return true;
        }
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(context);
        if (preferences.isWifiOnly()) {
            return false;
        }
        if (preferences.isMobileDataWarningActivated() && !UserMemoryCache.getInstance().isMobileDataWarningPresented()) {
            // The flag is set before the toast, so the message shows at most once while
            // UserMemoryCache keeps the flag true.
            UserMemoryCache.getInstance().setMobileDataWarningPresented(true);
            Toast.makeText(context, R.string.mobile_data_in_use, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
