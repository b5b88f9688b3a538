/*
 * Reports device connectivity: whether either of two ConnectivityManager network entries is
 * connected, the carrier name, and a coarse connection label ("Wifi", "2G", "3G", "4G" or
 * "Unknown"). Callers reach the methods through one lazily created shared instance that holds no
 * state, so each call queries the system services afresh.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.syvinor.nurseryrhymespro.application.AppController;

public class NetworkInfoHelper {

    private static NetworkInfoHelper mInstance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static NetworkInfoHelper getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkInfoHelper();
        }
        return mInstance;
    }

    public Boolean checkInternetConnection(Context context) {

        ConnectivityManager conMgr = null;

        // A null context falls back to AppController's application context, so callers without a
        // context can still run the check.
        if (context != null)
            conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        else
            conMgr = (ConnectivityManager) AppController.getInstance().getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Each entry is null-checked before its state is read, so a device lacking one of the two
        // entries is still checked on the other. Either one being CONNECTED is enough to return
        // true.
        if ((conMgr.getNetworkInfo(0) != null && conMgr.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED)
                || (conMgr.getNetworkInfo(1) != null && conMgr.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the carrier name from TelephonyManager, or an empty string when the telephony
     * service isn't available.
     */
    String getNetworkOperator(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null)
            return telManager.getNetworkOperatorName();

        return "";
    }

    /**
     * Wi-Fi takes priority: a connected active Wi-Fi network returns "Wifi" before the radio type
     * is read. Otherwise the telephony network type is mapped to a generation label even when no
     * mobile data connection is active. For example, NETWORK_TYPE_HSPAP gives "3G", and any type
     * not listed below gives "Unknown".
     */
    public String getNetworkType(Context context) {
        if (context != null && context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return "Wifi";

            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (teleMgr.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_EDGE:        //2G
                case TelephonyManager.NETWORK_TYPE_GPRS:        //2G
                case TelephonyManager.NETWORK_TYPE_1xRTT:       //2G
                case TelephonyManager.NETWORK_TYPE_IDEN:        //2G
                case TelephonyManager.NETWORK_TYPE_CDMA:        //2G
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EHRPD:       //3G
                case TelephonyManager.NETWORK_TYPE_EVDO_B:      //3G
                case TelephonyManager.NETWORK_TYPE_UMTS:        //3G
                case TelephonyManager.NETWORK_TYPE_EVDO_0:      //3G
                case TelephonyManager.NETWORK_TYPE_HSPAP:       //3G
                case TelephonyManager.NETWORK_TYPE_HSUPA:       //3G
                case TelephonyManager.NETWORK_TYPE_HSPA:        //3G
                case TelephonyManager.NETWORK_TYPE_HSDPA:       //3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A:      //3G
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:         //4G
                    return "4G";
                default:
                    return "Unknown";
            }
        }
        // Reached only when the context or its connectivity service is null.
        return "Unknown";
    }
}
