/*
 * Tracker calls this on the thread that starts each new session.
 */
package com.jalnoren.aiolos.interfaces;

/**
 * Hears each new session id.
 */
public interface ICreateNewSessionIdCallback {
    void onCreateNewSessionId(String sessionId);
}
