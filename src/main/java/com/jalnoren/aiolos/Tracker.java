/*
 * Turns the facade's calls into JSON rows in DataStore and uploads them on the worker thread.
 * Before init runs, Config.configBuild must be set and DataStore and DeviceInitStore must be
 * initialised. A session is a random id: init creates one, and so does a return to the foreground
 * after SESSION_TIMEOUT. onStart and onStop count activities to find foreground spans, which add
 * up in useDuration until onExit saves the total. User data groups are written to
 * SharedPreferences, and HeaderUtil reads them back into every request's headers.
 */
package com.jalnoren.aiolos;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalnoren.aiolos.data.DataStore;
import com.jalnoren.aiolos.data.DeviceInitStore;
import com.jalnoren.aiolos.header.HeaderUtil;
import com.jalnoren.aiolos.interfaces.ICreateNewSessionIdCallback;
import com.jalnoren.aiolos.interfaces.IGetAppLastUseDurationListener;
import com.jalnoren.aiolos.interfaces.IOnExitListener;
import com.jalnoren.aiolos.interfaces.Task;
import com.jalnoren.aiolos.push.MarkManager;
import com.jalnoren.aiolos.push.PushManager;
import com.jalnoren.aiolos.util.LogUtil2;
import com.jalnoren.aiolos.util.ThreadUtil;
import com.jalnoren.aiolos.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Stores what the facade records as rows in DataStore, follows sessions and the app's lifecycle,
 * keeps the user data, and talks to the analytics server.
 */
public class Tracker {

    /**
     * The user data groups, kept across runs; each goes into the header as a JSON object.
     */
    public static final String[] USER_DATA = {"cs", "userTag", "tag", "tofKey"};

    /**
     * A return to the foreground after this long in the background starts a new session.
     */
    private static final long SESSION_TIMEOUT = 30000L;

    /**
     * Created eagerly; every public method works on this one instance's state.
     */
    private static final Tracker INSTANCE = new Tracker();
    /**
     * Static, so the process-wide default handler is wrapped only once, even when init runs again.
     */
    private static boolean crashHandlerSet;

    /**
     * Stays null until init; store tests it to decide whether init has run.
     */
    private Application context;
    private SharedPreferences prefs;
    private volatile String sessionId = "";
    private ICreateNewSessionIdCallback sessionIdCallback;
    /**
     * The previous run's total foreground time, read from prefs in init. It is not updated during
     * this run.
     */
    private long lastUseDuration;
    /**
     * Foreground milliseconds summed since init or the last onExit.
     */
    private long useDuration;
    /**
     * elapsedRealtime stamps. A value of 0 means the app is not in that state now; onStart, onStop
     * and onExit test for this.
     */
    private long foregroundAt;
    private long backgroundAt;
    /**
     * Activities started but not yet stopped. A change from 0 to 1 marks entering the foreground,
     * and a change from 1 to 0 marks leaving it.
     */
    private int startedActivities;
    /**
     * Maps eventId to {step, properties, start time}. A second startEvent with the same id
     * replaces the first entry.
     */
    private final Map<String, Object[]> startedEvents = Collections.synchronizedMap(new HashMap<String, Object[]>());
    private final Map<String, Long> enteredModules = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Forwards each activity callback to the lifecycle method of the same name, with the
     * activity's class name as extra.
     */
    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            onCreate(activity.getClass().getName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            onStart(activity.getClass().getName(), "");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            onResume(activity.getClass().getName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            onPause(activity.getClass().getName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            onStop(activity.getClass().getName(), "");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            onDestroy(activity.getClass().getName());
        }
    };

    public static Tracker getInstance() {
        return INSTANCE;
    }

    /**
     * Reads or creates the persistent deviceId and restores openId and the last use duration. It
     * then resets the foreground counters, opens the first session and uploads the rows pending
     * from earlier runs.
     */
    public synchronized void init(Context context) {
        this.context = (Application) context.getApplicationContext();
        prefs = context.getSharedPreferences(Config.PREFS, Context.MODE_PRIVATE);
        Config.platform = Config.getConfigBuild().getPlatform();
        Config.deviceId = prefs.getString("deviceId", "");
        // On the first run a random UUID becomes deviceId and is saved, so every later run reuses
        // it.
        if (Config.deviceId.isEmpty()) {
            Config.deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", Config.deviceId).apply();
        }
        // Until the device is initialised the stored info is "". json turns that into an empty
        // object, so openId becomes "".
        Config.openId = json(DeviceInitStore.getInstance().getDeviceInitInfo()).optString("openId");
        lastUseDuration = prefs.getLong("lastUseDuration", 0);
        useDuration = 0;
        startedActivities = 0;
        backgroundAt = 0;
        // The app counts as being in the foreground from init onward, so the time up to the first
        // onStop goes into useDuration.
        foregroundAt = SystemClock.elapsedRealtime();
        newSession();
        // Unregistering first keeps a repeated init from registering the callbacks twice.
        this.context.unregisterActivityLifecycleCallbacks(activityCallbacks);
        if (!Config.getConfigBuild().isLifeCycleFromApp()) {
            this.context.registerActivityLifecycleCallbacks(activityCallbacks);
        }
        if (!crashHandlerSet) {
            crashHandlerSet = true;
            // The earlier handler runs after the crash row is stored, so the process still ends
            // the way it otherwise would.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    if (Config.handleException) {
                        store("crash", "thread", thread.getName(), "stack", Log.getStackTraceString(e));
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
        }
        upload();
    }

    // ---- sessions and lifecycle

    private void newSession() {
        // Rows stored after this point carry the new id. The callback, if one is set, hears it on
        // the calling thread.
        sessionId = UUID.randomUUID().toString();
        if (sessionIdCallback != null) {
            sessionIdCallback.onCreateNewSessionId(sessionId);
        }
    }

    public String getCurrentSessionId() {
        return sessionId;
    }

    public void setCreateNewSessionIdCallback(ICreateNewSessionIdCallback callback) {
        // The callback only hears sessions created after it is set; the id that init made earlier
        // is not reported.
        sessionIdCallback = callback;
    }

    public void onCreate(String extra) {
        store("lifecycle", "step", "create", "extra", extra);
    }

    public synchronized void onStart(String extra, String arg) {
        store("lifecycle", "step", "start", "extra", extra);
        // The background period ends only at the first start after the app went to the background
        // (backgroundAt > 0). Right after init backgroundAt is 0, so the first start only counts.
        // Example: stopped at 100000 ms and started at 125000 ms gives 25000 < 30000, so the
        // session stays; a start at 131000 ms begins a new one.
        if (startedActivities++ == 0 && backgroundAt > 0) {
            long now = SystemClock.elapsedRealtime();
            if (now - backgroundAt >= SESSION_TIMEOUT) {
                newSession();
            }
            foregroundAt = now;
            backgroundAt = 0;
        }
    }

    public void onResume(String extra) {
        store("lifecycle", "step", "resume", "extra", extra);
    }

    public void onPause(String extra) {
        store("lifecycle", "step", "pause", "extra", extra);
    }

    public synchronized void onStop(String extra, String arg) {
        store("lifecycle", "step", "stop", "extra", extra);
        // The guard keeps an unmatched stop from pushing the count below zero. At the last stop,
        // foregroundAt 10000 and a stop at 70000 add 60000 ms to useDuration.
        if (startedActivities > 0 && --startedActivities == 0) {
            backgroundAt = SystemClock.elapsedRealtime();
            useDuration += backgroundAt - foregroundAt;
            foregroundAt = 0;
            // Every move to the background triggers an upload.
            upload();
        }
    }

    public void onDestroy(String extra) {
        store("lifecycle", "step", "destroy", "extra", extra);
    }

    /**
     * Ends the current use and keeps its duration, uploads, then calls the listener (on the
     * SDK's worker thread).
     */
    public synchronized void onExit(final IOnExitListener listener) {
        if (foregroundAt > 0) {
            long now = SystemClock.elapsedRealtime();
            // Moving foregroundAt to now keeps a later onStop from counting the same span a second
            // time.
            useDuration += now - foregroundAt;
            foregroundAt = now;
        }
        // Saved for the next run, whose init restores it as lastUseDuration.
        prefs.edit().putLong("lastUseDuration", useDuration).apply();
        store("exit", "duration", useDuration);
        // Reset so that a second onExit does not report the same time again.
        useDuration = 0;
        // send and the listener run one after the other on the worker, so the listener fires after
        // the upload attempt whether or not it succeeded.
        ThreadUtil.postDelayed(new Task() {
            @Override
            public void run() {
                send();
                listener.onExit();
            }
        }, 0);
    }

    /**
     * Answers at once with the duration of the previous run's use.
     */
    public void setAppLastUseDurationListener(IGetAppLastUseDurationListener listener) {
        // Runs on the caller's thread. Before init has run, the value passed is 0.
        listener.onGetAppLastUseDuration(lastUseDuration);
    }

    // ---- events

    public void recordEvent(String eventId) {
        recordEvent(eventId, "", "");
    }

    public void recordEvent(String eventId, String arg1, String arg2) {
        // Stored as a COUNT row with count 1. calculateEvent stores CALCULATION rows with the
        // caller's num instead.
        store("event", "type", Aiolos.EventType.COUNT, "eventId", eventId, "arg1", arg1, "arg2", arg2, "count", 1);
    }

    public void calculateEvent(String eventId, int num) {
        calculateEvent(eventId, "", "", num);
    }

    public void calculateEvent(String eventId, String arg1, String arg2, int num) {
        store("event", "type", Aiolos.EventType.CALCULATION, "eventId", eventId, "arg1", arg1, "arg2", arg2, "count", num);
    }

    public void startTrack(String eventId, String arg1, String arg2) {
        store("track", "type", Aiolos.EventType.COUNT, "eventId", eventId, "arg1", arg1, "arg2", arg2, "count", 1);
    }

    public void startTrack(String eventId, String step, Map<String, String> properties) {
        // The step goes into arg1, and the properties map becomes a JSON object under "map".
        store("track", "type", Aiolos.EventType.COUNT, "eventId", eventId, "arg1", step, "map", new JSONObject(properties), "count", 1);
    }

    public void startEvent(String eventId, boolean showToast) {
        startEvent(eventId, "", "", showToast);
    }

    public void startEvent(String eventId, String step, String properties, boolean showToast) {
        // Taking the start time from elapsedRealtime keeps durations unaffected by wall-clock
        // changes.
        startedEvents.put(eventId, new Object[]{step, properties, SystemClock.elapsedRealtime()});
        if (showToast) {
            Toast.makeText(context, eventId, Toast.LENGTH_SHORT).show();
        }
    }

    public void endEvent(String eventId) {
        endEventAction(eventId, "", "");
    }

    public void endEvent(String eventId, String endTime) {
        endEventAction(eventId, endTime, "");
    }

    public void endEvent(String eventId, String endTime, String step) {
        endEventAction(eventId, endTime, step);
    }

    public void endEventAction(String eventId) {
        endEventAction(eventId, "", "");
    }

    public void endEventAction(String eventId, String endTime) {
        endEventAction(eventId, endTime, "");
    }

    /**
     * Stores one timing row with the time since startEvent; without a start, nothing.
     */
    public void endEventAction(String eventId, String endTime, String step) {
        // remove makes each start usable only once: a second end for the same id stores nothing.
        // Example: a start at 5000 ms and an end at 8200 ms store duration 3200.
        Object[] start = startedEvents.remove(eventId);
        if (start != null) {
            store("event", "type", Aiolos.EventType.TIMING, "eventId", eventId, "arg1", start[0], "arg2", start[1],
                    "endTime", endTime, "step", step, "count", 1, "duration", SystemClock.elapsedRealtime() - (Long) start[2]);
        }
    }

    public void enterModule(String module) {
        enteredModules.put(module, SystemClock.elapsedRealtime());
    }

    public void exitModule(String module) {
        // Works the same way as the event timings: an exit without a matching enter stores
        // nothing. Each enter is consumed by one exit.
        Long enteredAt = enteredModules.remove(module);
        if (enteredAt != null) {
            store("module", "module", module, "duration", SystemClock.elapsedRealtime() - enteredAt);
        }
    }

    public void viewActivating(String targetPic, String type) {
        store("page", "page", targetPic, "pageType", type);
    }

    public void reportCrashFromOutside(String arg1, String arg2, String arg3, String arg4) {
        store("crash", "arg1", arg1, "arg2", arg2, "arg3", arg3, "arg4", arg4);
    }

    public void setHuaweiPromoteInfo(String arg1, String arg2, String arg3, String arg4) {
        store("promote", "arg1", arg1, "arg2", arg2, "arg3", arg3, "arg4", arg4);
    }

    /**
     * Stores one row: what was done, the session, the time, then the given name/value pairs. Rows
     * that arrive before init are dropped.
     */
    private void store(String act, Object... pairs) {
        if (context == null) {
            return;
        }
        try {
            // For example, store("module", "module", "home", "duration", 3200) gives
            // {"act":"module","sessionId":…,"time":…,"module":"home","duration":3200}.
            JSONObject row = new JSONObject().put("act", act).put("sessionId", sessionId).put("time", TimeUtil.getTimeStamp());
            // pairs must have an even length and a String at every even index. An odd length
            // throws ArrayIndexOutOfBoundsException, which is not caught here.
            for (int i = 0; i < pairs.length; i += 2) {
                // A null value makes JSONObject.put remove the key, so the name is missing from
                // the row. A pair that reuses act, sessionId or time overwrites that field.
                row.put((String) pairs[i], pairs[i + 1]);
            }
            DataStore.getInstance().add(row.toString());
        } catch (JSONException e) {
            LogUtil2.warn("row not stored: " + e);
        }
    }

    // ---- user data

    public void setCS(String key, String value) {
        keep("cs", key, value);
    }

    public void cleanCS(String key) {
        // A null value makes keep remove the key from the cs group.
        keep("cs", key, null);
    }

    public void setUserTagParams(String tagKey, String tagValue) {
        keep("userTag", tagKey, tagValue);
    }

    public void setUserTagParams(Map<String, String> userTagMap) {
        // Each entry is a separate read-modify-write of the userTag group.
        for (Map.Entry<String, String> tag : userTagMap.entrySet()) {
            keep("userTag", tag.getKey(), tag.getValue());
        }
    }

    public void setTag(String tagKey, String tagValue) {
        keep("tag", tagKey, tagValue);
    }

    public void setTofKey(String expId, String branchName) {
        keep("tofKey", expId, branchName);
    }

    /**
     * Sets (or, for null, removes) one value of a user data group.
     */
    private synchronized void keep(String group, String key, String value) {
        // Synchronized, so two updates to the same group cannot overwrite each other's key. Stored
        // text that won't parse starts over from {}. Example: {"a":"1"} with key b and value "2"
        // becomes {"a":"1","b":"2"}.
        try {
            JSONObject values = json(prefs.getString(group, "{}")).put(key, value);
            prefs.edit().putString(group, values.toString()).apply();
        } catch (JSONException e) {
            LogUtil2.warn("user data not kept: " + e);
        }
    }

    public void loginAction(long timeStamp, String uco, int uct, long pat, long ret) {
        // The account values are written into the cs group as strings (uct 2 becomes "2"). The
        // login row then keeps the raw numbers.
        setCS(Aiolos.CS.ACCOUNT, uco);
        setCS(Aiolos.CS.ACCOUNT_TYPE, String.valueOf(uct));
        setCS(Aiolos.CS.PAY_TIME, String.valueOf(pat));
        setCS(Aiolos.CS.REGIST_TIME, String.valueOf(ret));
        store("login", "loginTime", timeStamp, "uco", uco, "uct", uct, "pat", pat, "ret", ret);
    }

    public void updateUserTag(long timeStamp, String uct, Map<String, String> other) {
        // When other is null, the key is left out of the row because put removes it.
        store("userTag", "updateTime", timeStamp, "uct", uct, "other", other == null ? null : new JSONObject(other));
    }

    // ---- ids

    public void setMsaData(String oaid, String vaid, String aaid) {
        // A null or empty id leaves the previous value in place, so these ids cannot be reset to
        // "".
        if (!TextUtils.isEmpty(oaid)) {
            Config.oaid = oaid;
        }
        if (!TextUtils.isEmpty(vaid)) {
            Config.vaid = vaid;
        }
        if (!TextUtils.isEmpty(aaid)) {
            Config.aaid = aaid;
        }
    }

    public void setGoogleAppInstanceId(String googleAppInstanceId) {
        if (googleAppInstanceId != null) {
            HeaderUtil.IDS.put("googleAppInstanceId", googleAppInstanceId);
        }
    }

    public void setAppSetId(String appSetId) {
        // IDS is a ConcurrentHashMap, which rejects null values, so appSetId must not be null.
        HeaderUtil.IDS.put("appSetId", appSetId);
    }

    public void submitPushToken(String token, int platform) {
        PushManager.getInstance().setTokenInfo(token, platform);
        MarkManager.getInstance().mark(context);
        store("push", "token", token, "pushPlatform", platform);
    }

    // ---- the analytics server

    private void upload() {
        // Posted to the worker thread with no delay, so the caller never performs network I/O
        // itself.
        ThreadUtil.postDelayed(new Task() {
            @Override
            public void run() {
                send();
            }
        }, 0);
    }

    /**
     * On the worker: sends the pending rows; those the server accepted are deleted.
     */
    private void send() {
        Map<Long, String> rows = DataStore.getInstance().load();
        if (rows.isEmpty()) {
            return;
        }
        StringBuilder body = new StringBuilder();
        long lastId = 0;
        for (Map.Entry<Long, String> row : rows.entrySet()) {
            // Joins the rows into one JSON array. For example, rows 3→{a} and 4→{b} give
            // "[{a},{b}]" with lastId 4.
            body.append(body.length() == 0 ? '[' : ',').append(row.getValue());
            lastId = row.getKey();
        }
        // Any 200 answer, even an empty one, counts as accepted. Deleting up to the highest id
        // that was sent keeps rows added during the request, since they get higher ids.
        if (request("/upload", body.append(']').toString()) != null) {
            DataStore.getInstance().delete(lastId);
        }
    }

    /**
     * Asks the server for the device's branch of experiment key and keeps it.
     */
    public void requestABTest(final String key, final String value, final boolean isNew) {
        ThreadUtil.postDelayed(new Task() {
            @Override
            public void run() {
                // The key is URL-encoded into the query and the body is empty.
                String answer = request("/abtest?key=" + Uri.encode(key), "");
                String branch = answer == null ? "" : json(answer).optString("branch");
                // A failed request, or an answer without a branch, leaves any previously stored
                // branch untouched.
                if (!branch.isEmpty()) {
                    prefs.edit().putString(abTestKey(key, isNew), branch).apply();
                }
            }
        }, 0);
    }

    public String getABTestResult(String key, String value, boolean isNew) {
        // The caller's value is returned when no branch has been stored for the key.
        return prefs.getString(abTestKey(key, isNew), value);
    }

    public boolean isABTestNeedReport(String key, String value, boolean isNew) {
        // True once a branch for the key has been stored.
        return prefs.contains(abTestKey(key, isNew));
    }

    private static String abTestKey(String key, boolean isNew) {
        // Keeps the two namespaces apart: key "btn" gives "abTestNew.btn" when isNew is true and
        // "abTest.btn" when it is false.
        return (isNew ? "abTestNew." : "abTest.") + key;
    }

    /**
     * Posts the device's info; the server's answer is kept, with its openId.
     */
    public void initDevice() {
        ThreadUtil.postDelayed(new Task() {
            @Override
            public void run() {
                // The base header is sent as the JSON body. request also sends the full header set
                // as HTTP headers.
                String answer = request("/device", new JSONObject(HeaderUtil.getBaseHeader()).toString());
                if (answer != null) {
                    // The whole answer is saved, and openId in Config is updated so later headers
                    // carry it.
                    DeviceInitStore.getInstance().setDeviceInitInfo(answer);
                    Config.openId = json(answer).optString("openId");
                }
            }
        }, 0);
    }

    /**
     * POSTs body with the SDK's headers (URL-encoded values); the answer, or null when the server
     * can't be reached or refuses.
     */
    private String request(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Config.getConfigBuild().getServerUrl() + path).openConnection();
            // Five-second connect and read timeouts keep a slow server from holding the worker for
            // long.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : HeaderUtil.getHeader().entrySet()) {
                // Values are percent-encoded, so the braces and quotes in the user data JSON
                // groups reach the server encoded.
                connection.setRequestProperty(header.getKey(), Uri.encode(header.getValue()));
            }
            // try-with-resources closes the body stream before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, returns null, so callers keep
            // their data.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The "\\A" delimiter makes the whole body one token; an empty body gives "".
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            LogUtil2.warn("server " + path + ": " + e);
            return null;
        }
    }

    /**
     * Text that won't parse, including "", gives an empty object, so optString on the result
     * returns "" instead of throwing.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
