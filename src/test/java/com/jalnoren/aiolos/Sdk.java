/*
 * Static helpers shared by the test classes: two restart paths (through App or with a given
 * config), a worker barrier, and a reader that filters stored rows by their act field. The reset
 * changes private Aiolos fields by reflection, so renaming one of those fields breaks every test
 * at its first restart.
 */
package com.jalnoren.aiolos;

import com.jalnoren.aiolos.data.DataStore;
import com.jalnoren.aiolos.interfaces.Task;
import com.jalnoren.aiolos.util.ThreadUtil;
import com.jalnoren.app.App;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper. Aiolos is a process-wide singleton while each Robolectric test has a new App: a
 * restart lets the worker finish and clears the facade's state as a new process would have it, then
 * starts the SDK again.
 */
final class Sdk {

    static final Aiolos SDK = Aiolos.getInstance();

    /** Restarts the SDK the way the app starts it: through App.onCreate. */
    static void restartApp() throws Exception {
        clear();
        // Runs the real App startup, so the settings come from the app's string resources.
        App.get().onCreate();
    }

    static void restart(AiolosConfigBuild configBuild) throws Exception {
        clear();
        SDK.startup(configBuild);
    }

    private static void clear() throws Exception {
        // The worker is drained first so that tasks queued by the last run don't act on state that
        // is being cleared.
        awaitWorker(0);
        // Resetting isInited lets startup run again. The context and the three no-collect filters
        // are cleared so that nothing carries into the next run.
        for (String name : new String[]{"isInited", "context", "channelsForNoCollect", "eventIdsForNoCollect", "propertiesForNoCollect"}) {
            Field field = Aiolos.class.getDeclaredField(name);
            field.setAccessible(true);
            // A primitive boolean can't take null, so it gets false; every other field gets null.
            field.set(SDK, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
    }

    /** Settings like the app's, without a reachable server. */
    static AiolosConfigBuild settings() {
        // Numeric strings that pass startup's checks. The tests change one value at a time to make
        // a bad setting.
        return new AiolosConfigBuild().setAppKey("key").setChannel("official").setPlatform("11")
                .setPlatform2("2").setProductID("1").setProjectID("1");
    }

    /** Waits until the SDK's worker has run what was posted to it before now. */
    static void awaitWorker(long delayMillis) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // On the single worker thread this task runs after every task that fell due before it, so
        // its countdown marks them all done.
        ThreadUtil.postDelayed(new Task() {
            @Override
            public void run() {
                done.countDown();
            }
        }, delayMillis);
        // Waits at most ten seconds and carries on either way.
        done.await(10, TimeUnit.SECONDS);
    }

    /** The stored rows of one kind ("event", "track", "module"...). */
    static List<JSONObject> rows(String act) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        // load() maps keys to row JSON; rows with any other act are skipped.
        for (String row : DataStore.getInstance().load().values()) {
            JSONObject json = new JSONObject(row);
            if (json.getString("act").equals(act)) {
                rows.add(json);
            }
        }
        return rows;
    }

    private Sdk() {
    }
}
