/*
 * Keeps the latest push token and its platform number in the SDK's prefs file. The prefs are
 * reached through ContextUtil on every call, so this class needs no init. Tracker.submitPushToken
 * writes the values, and getTokenInfo returns a new snapshot each time.
 */
package com.jalnoren.aiolos.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.aiolos.Config;
import com.jalnoren.aiolos.util.ContextUtil;

/**
 * The last push token submitted, kept across runs.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ContextUtil.getApplication().getSharedPreferences(Config.PREFS, Context.MODE_PRIVATE);
    }

    public TokenInfo getTokenInfo() {
        // Returns "" and 0 until a token has been submitted.
        return new TokenInfo(prefs().getString("pushToken", ""), prefs().getInt("pushPlatform", 0));
    }

    public void setTokenInfo(String token, int platform) {
        // Both values are written in one edit, so they are applied together.
        prefs().edit().putString("pushToken", token).putInt("pushPlatform", platform).apply();
    }

    /**
     * An immutable snapshot of one token and its platform.
     */
    public static class TokenInfo {

        private final String token;
        private final int platform;

        TokenInfo(String token, int platform) {
            this.token = token;
            this.platform = platform;
        }

        public String getToken() {
            return token;
        }

        public int getPlatform() {
            return platform;
        }
    }
}
