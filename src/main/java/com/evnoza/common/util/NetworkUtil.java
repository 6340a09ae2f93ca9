/*
 * Reports whether the active network is connected, asking ConnectivityManager and logging the
 * outcome under the "network" tag.
 */
package com.evnoza.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evnoza.common.constant.AppConstants;

public class NetworkUtil {

    private static final String TAG = "network";

    /**
     * True when the active network is connected.
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as not connected instead of
        // throwing.
        NetworkInfo networkInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d(TAG, AppConstants.STATUS_CONNECTED);
            return true;
        }
        Log.d(TAG, AppConstants.STATUS_NOT_CONNECTED);
        return false;
    }
}
