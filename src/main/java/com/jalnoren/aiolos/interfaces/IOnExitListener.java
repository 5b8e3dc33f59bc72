/*
 * Tracker.onExit calls this on the worker thread after the upload attempt.
 */
package com.jalnoren.aiolos.interfaces;

/**
 * Called once the SDK has finished the app's exit.
 */
public interface IOnExitListener {
    void onExit();
}
