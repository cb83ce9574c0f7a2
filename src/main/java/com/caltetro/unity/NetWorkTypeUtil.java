/*
 * Keeps the phone's signal readings where Unity can poll them: ListeningSignal registers a
 * telephony listener on the UI thread, and its callback overwrites the two static fields on each
 * signal-strength change, so they stay 0 until the first callback arrives. GetWifiInfo reads
 * nothing stored and queries the Wi-Fi service afresh on every call.
 */
package com.caltetro.unity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/**
 * Network state that Tool answers Unity with. CurLevel and CellularType follow the cellular radio
 * once ListeningSignal has run; GetWifiInfo reads the connected Wi-Fi when asked.
 */
public class NetWorkTypeUtil {
    /** Cellular signal level, 0 (none) to 4 (great). */
    public static int CurLevel = 0;
    /** Mobile network generation: 2, 3, 4 or 5 for 2G to 5G, 0 when none or unknown. */
    public static int CellularType = 0;

    /**
     * Unity calls from its own thread, so the listener is registered on the UI thread. Every
     * signal-strength change updates the level and the generation of the current data network.
     */
    public static void ListeningSignal() {
        // The activity has to be set by UnityPlayer before this runs; if it is null, the next line
        // throws a NullPointerException.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // The listener is created here and never stored, so each call to ListeningSignal
                // registers one more listener that writes the same fields.
                tm.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        // getLevel gives 0 to 4; in the tests an LTE reading arrives as level 2.
                        CurLevel = signalStrength.getLevel();
                        // The network type is read only inside this callback, so the generation
                        // changes only when the signal strength does.
                        CellularType = generation(tm.getNetworkType());
                    }
                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }

    /**
     * Maps a TelephonyManager network type to its generation, for example NETWORK_TYPE_LTE gives 4
     * and NETWORK_TYPE_NR gives 5.
     */
    private static int generation(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // Data carried over Wi-Fi (IWLAN) counts as 4G here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            // NETWORK_TYPE_UNKNOWN, and any type not listed above, gives 0, which is the same
            // value as having no network.
            default:
                return 0;
        }
    }

    /**
     * The connected Wi-Fi as "level,rssi", the level 0 to 4.
     */
    public static String GetWifiInfo() {
        WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        int rssi = info.getRssi();
        // calculateSignalLevel with 5 levels gives 0 to 4, so a level of 2 at -70 dBm is returned
        // as "2,-70".
        return WifiManager.calculateSignalLevel(rssi, 5) + "," + rssi;
    }
}
