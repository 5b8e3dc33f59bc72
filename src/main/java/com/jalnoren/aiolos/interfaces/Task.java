/*
 * ThreadUtil.postDelayed runs these; Tracker posts its uploads and server requests this way.
 */
package com.jalnoren.aiolos.interfaces;

/**
 * A task run on the SDK's worker thread.
 */
public interface Task {
    void run();
}
