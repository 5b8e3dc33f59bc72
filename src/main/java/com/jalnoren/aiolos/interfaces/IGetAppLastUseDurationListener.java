/*
 * Tracker answers at once, on the caller's thread, with the saved duration.
 */
package com.jalnoren.aiolos.interfaces;

/**
 * Hears the duration of the app's last use, in ms.
 */
public interface IGetAppLastUseDurationListener {
    void onGetAppLastUseDuration(long duration);
}
