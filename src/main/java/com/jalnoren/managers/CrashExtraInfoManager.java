/*
 * Holds crash-report extras in one enum-singleton map that any thread may update.
 */
package com.jalnoren.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extra key/value information attached to crash reports.
 */
public enum CrashExtraInfoManager {
    INSTANCE;

    private final Map<String, String> extraInfo = new ConcurrentHashMap<>();

    public void setExtraInfo(String key, String value) {
        extraInfo.put(key, value);
    }

    public Map<String, String> getExtraInfo() {
        // Returns the live map, not a copy. ConcurrentHashMap also rejects null keys and values,
        // so put throws a NullPointerException for them.
        return extraInfo;
    }
}
