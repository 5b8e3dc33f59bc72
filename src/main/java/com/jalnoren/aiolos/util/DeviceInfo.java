/*
 * Static helpers that read hardware and system ids from Android services. They turn null into "",
 * so the results can go straight into maps or strings.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device ids as Android gives them; "" where it refuses or has none.
 */
public class DeviceInfo {

    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSerial(Context context) {
        try {
            // The context parameter is not used; the serial comes from Build.
            return orEmpty(Build.getSerial());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // Not wrapped in try. A null from Settings.Secure.getString becomes "".
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
