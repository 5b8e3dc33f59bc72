/*
 * Stand-in for the maker's base library (outside code, not available here): runs a task on a
 * background thread.
 */
package com.sinyee.jalnoren.base.proxy;

public class ThreadManager {

    public static void run(Runnable task) {
        new Thread(task, "ThreadManager").start();
    }
}
