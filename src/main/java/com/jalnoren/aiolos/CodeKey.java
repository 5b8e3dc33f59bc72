/*
 * Tries to load the native library and catches Throwable, so an UnsatisfiedLinkError, which is an
 * Error, is logged instead of thrown.
 */
package com.jalnoren.aiolos;

import com.jalnoren.aiolos.util.LogUtil2;

/**
 * Loads the SDK's native library; where it is absent the failure is logged and the SDK goes on.
 */
public class CodeKey {

    public static void init() {
        loadLibrary();
    }

    public static void loadLibrary() {
        try {
            System.loadLibrary("aiolos-native-lib");
        } catch (Throwable e) {
            LogUtil2.warn("aiolos-native-lib not loaded: " + e);
        }
    }
}
