/*
 * Stand-in for the maker's base-service library (outside code, not available here): records which
 * start-up steps were started and done, in order ("start <step>", "done <step>").
 */
package com.sinyee.jalnoren.baseservice.manager;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StartProcessManager {

    private static final StartProcessManager INSTANCE = new StartProcessManager();

    private final List<String> records = new CopyOnWriteArrayList<>();

    public static StartProcessManager getInstance() {
        return INSTANCE;
    }

    public void markStart(String step) {
        records.add("start " + step);
    }

    public void markDone(String step, Activity activity, Bundle extras) {
        records.add("done " + step);
    }

    public List<String> getRecords() {
        return records;
    }
}
