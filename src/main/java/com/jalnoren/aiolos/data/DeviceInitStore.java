/*
 * Saves the device-init answer as raw text in the SDK's prefs file. init must run before either
 * accessor, and before Tracker.init, which reads the saved value.
 */
package com.jalnoren.aiolos.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.aiolos.Config;

/**
 * The server's answer to the device's init, kept across runs.
 */
public class DeviceInitStore {

    private static final DeviceInitStore INSTANCE = new DeviceInitStore();

    private SharedPreferences prefs;

    public static DeviceInitStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences(Config.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * "" before the device was initialised.
     */
    public String getDeviceInitInfo() {
        return prefs.getString("deviceInitInfo", "");
    }

    public void setDeviceInitInfo(String info) {
        // apply writes to disk in the background, but getDeviceInitInfo sees the new value at
        // once.
        prefs.edit().putString("deviceInitInfo", info).apply();
    }
}
