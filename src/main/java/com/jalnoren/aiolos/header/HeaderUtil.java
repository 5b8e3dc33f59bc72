/*
 * Builds request headers from Config, the config builder and IDS. getBaseHeader also serves as the
 * body of the device-init request. getHeader adds the session id and the user data groups, read
 * from the same prefs file that Tracker.keep writes. Each call builds a new HashMap, so callers
 * may change it freely.
 */
package com.jalnoren.aiolos.header;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalnoren.aiolos.AiolosConfigBuild;
import com.jalnoren.aiolos.Config;
import com.jalnoren.aiolos.Tracker;
import com.jalnoren.aiolos.util.ContextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The headers sent with every request to the analytics server.
 */
public class HeaderUtil {

    /**
     * Sent to the server as the sdkVersion header.
     */
    public static final String SDK_VERSION = "11.0.3.33";

    /**
     * Further ids the app hands over (Google app instance id, app set id).
     */
    public static final Map<String, String> IDS = new ConcurrentHashMap<>();

    /**
     * The app and the device.
     */
    public static Map<String, String> getBaseHeader() {
        AiolosConfigBuild configBuild = Config.getConfigBuild();
        // IDS is copied first, so a fixed key put below wins over an app-given id with the same
        // name.
        Map<String, String> header = new HashMap<>(IDS);
        header.put("appKey", Config.appKey);
        header.put("channel", Config.channel);
        header.put("platform", Config.platform);
        // Read on every call; a builder value that was never set goes into the map as null.
        header.put("platform2", configBuild.getPlatform2());
        header.put("productId", configBuild.getProductID());
        header.put("projectId", configBuild.getProjectID());
        header.put("deviceId", Config.deviceId);
        header.put("sdkVersion", SDK_VERSION);
        header.put("os", "Android " + Build.VERSION.RELEASE);
        header.put("model", Build.MODEL);
        header.put("allowAdTracking", String.valueOf(Config.allowAdTracking));
        header.put("oaid", Config.oaid);
        header.put("vaid", Config.vaid);
        header.put("aaid", Config.aaid);
        header.put("openId", Config.openId);
        return header;
    }

    /**
     * The base header, the session id and the user data (each group as a JSON object).
     */
    public static Map<String, String> getHeader() {
        Map<String, String> header = getBaseHeader();
        header.put("sessionId", Tracker.getInstance().getCurrentSessionId());
        // Reaches the prefs through ContextUtil rather than through Tracker's context.
        SharedPreferences prefs = ContextUtil.getApplication().getSharedPreferences(Config.PREFS, Context.MODE_PRIVATE);
        for (String group : Tracker.USER_DATA) {
            // A group that was never set is sent as "{}".
            header.put(group, prefs.getString(group, "{}"));
        }
        return header;
    }
}
