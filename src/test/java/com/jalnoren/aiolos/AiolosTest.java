/*
 * Robolectric tests of the Aiolos facade used the way the app uses it. Each test restarts the SDK
 * through the Sdk helpers, drives public calls, then reads the rows stored in DataStore as JSON,
 * or checks what the headers and getters return. Time rules (timed events, module stay, session
 * renewal after 30 seconds) are checked by idling the main looper for a set time. Work the SDK
 * hands to its worker thread is awaited with awaitWorker before rows are read. The tests share a
 * process-wide singleton, so each one must begin with restartApp or restart.
 */
package com.jalnoren.aiolos;

import static com.jalnoren.aiolos.Sdk.SDK;
import static com.jalnoren.aiolos.Sdk.awaitWorker;
import static com.jalnoren.aiolos.Sdk.restart;
import static com.jalnoren.aiolos.Sdk.restartApp;
import static com.jalnoren.aiolos.Sdk.rows;
import static com.jalnoren.aiolos.Sdk.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalnoren.aiolos.data.DataStore;
import com.jalnoren.aiolos.interfaces.ICreateNewSessionIdCallback;
import com.jalnoren.aiolos.interfaces.IGetAppLastUseDurationListener;
import com.jalnoren.aiolos.interfaces.IOnExitListener;
import com.jalnoren.app.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AiolosTest {

    private static void advance(long millis) {
        // Runs the main-looper work that falls due within millis and moves Robolectric's clock by
        // that amount; the durations asserted below (250, 5000, 2000) equal the amounts advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** "act type eventId arg1 arg2 count" of each row. */
    private static List<String> describe(List<JSONObject> rows) {
        List<String> described = new ArrayList<>();
        for (JSONObject row : rows) {
            // Empty fields leave double spaces: a recordEvent("r1") row with no arg1 or arg2 and a
            // count of 1 gives "event 0 r1   1". A row that has a map prints it in the arg2 slot,
            // as the track rows do.
            described.add(row.optString("act") + " " + row.optString("type") + " " + row.optString("eventId") + " "
                    + row.optString("arg1") + " " + row.optString(row.has("map") ? "map" : "arg2") + " " + row.optInt("count"));
        }
        return described;
    }

    /** Whether onExit called its listener before returning. */
    private static boolean exitsAtOnce() {
        // A one-element array lets the anonymous listener set a flag that this method can read
        // afterwards. True shows that the SDK answered without queued work, as it does when
        // uninitialised or when its channel is filtered.
        final boolean[] exited = {false};
        SDK.onExit(new IOnExitListener() {
            @Override
            public void onExit() {
                exited[0] = true;
            }
        });
        return exited[0];
    }

    private static List<JSONObject> allRows() throws Exception {
        // Events come first, then tracks, so describe lists every event row before the track rows,
        // whatever order they were stored in.
        List<JSONObject> rows = rows("event");
        rows.addAll(rows("track"));
        return rows;
    }

    private static List<String> eventIds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (JSONObject row : rows("event")) {
            ids.add(row.getString("eventId"));
        }
        return ids;
    }

    @Test
    public void startupInitialisesOnceAndChecksTheNativeLibrariesLater() throws Exception {
        // The first run through App.onCreate yields a session id, a timestamp and, in the base
        // header, the app key from resources.
        restartApp();
        String session = SDK.getCurrentSessionId();
        assertFalse(session.isEmpty());
        assertTrue(SDK.getTimeStamp() > 0);
        assertEquals("jalnoren-app", SDK.getAiolosBaseHeader().get("appKey"));

        // A second startup with another key, made without a reset, is ignored: the session id and
        // the header keep the first run's values.
        SDK.startup(settings().setAppKey("other"));
        assertEquals(session, SDK.getCurrentSessionId());
        assertEquals("jalnoren-app", SDK.getAiolosBaseHeader().get("appKey"));

        // The library check runs on the worker later. The marker posted for 1100 ms runs after it,
        // so the check has finished. The library can't load on the test JVM, so the store reports
        // it unloaded and the link error is logged under the Aiolos tag.
        awaitWorker(1100);
        assertFalse(DataStore.getInstance().isLibraryLoaded());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Aiolos")) {
            logged |= item.msg.contains("UnsatisfiedLinkError") && item.msg.contains("sqlcipher");
        }
        assertTrue(logged);
    }

    @Test
    public void wrongSettingsOrAnotherProcessLeaveTheSdkUninitialised() throws Exception {
        // Each bad value alone makes startup leave the SDK uninitialised: no config, an empty key
        // or channel, platform 0, a non-numeric platform2, a negative product id, or a project id
        // above Integer.MAX_VALUE (2147483647).
        AiolosConfigBuild[] wrong = {null, settings().setAppKey(""), settings().setChannel(""), settings().setPlatform("0"),
                settings().setPlatform2("abc"), settings().setProductID("-3"), settings().setProjectID("99999999999")};
        for (AiolosConfigBuild configBuild : wrong) {
            restart(configBuild);
            assertEquals("", SDK.getCurrentSessionId());
        }
        // With valid settings, a process whose name is not the package name is not the main
        // process, so startup does nothing there.
        ShadowApplication.setProcessName(App.get().getPackageName() + ":push");
        restart(settings());
        assertEquals("", SDK.getCurrentSessionId());

        // The uninitialised SDK answers with defaults: 0, null, -1 and empty strings.
        // getABTestResult returns "" here, not its default argument.
        assertEquals(0, SDK.getTimeStamp());
        assertNull(SDK.getAiolosHeader());
        assertEquals(-1, SDK.getPushTokenPlatform());
        assertEquals("", SDK.getABTestResult("splash", "none"));
        assertEquals("", SDK.getDeviceid(App.get()));
        // Events are dropped, and onExit calls its listener before returning.
        SDK.recordEvent("ignored");
        assertTrue(rows("event").isEmpty());
        assertTrue(exitsAtOnce());
    }

    @Test
    public void filtersDropChannelsEventIdsAndTrackProperties() throws Exception {
        restartApp();
        // The event-id filter drops both recordEvent and calculateEvent for listed ids until
        // setEventidKeepCollectData lifts it, so only the later "hidden" count is stored, after
        // "shown".
        SDK.setEventidForNoCollectData(new String[]{"hidden"});
        SDK.recordEvent("hidden");
        SDK.calculateEvent("hidden");
        SDK.recordEvent("shown");
        SDK.setEventidKeepCollectData();
        SDK.calculateEvent("hidden");
        assertEquals(List.of("shown", "hidden"), eventIds());

        // While "secret" is filtered, the row keeps only page=home. Once the filter is lifted, the
        // TRACK_CS entry with that value is stored under the key tcs.
        SDK.setTrackPropertyForNoCollectData(new String[]{"secret"});
        Map<String, String> properties = new HashMap<>(Map.of(Aiolos.CS.TRACK_CS, "secret", "page", "home"));
        SDK.startTrack("filtered", properties);
        SDK.setTrackPropertyKeepCollectData();
        SDK.startTrack("kept", "step", Map.of(Aiolos.CS.TRACK_CS, "secret"));
        List<JSONObject> tracks = rows("track");
        assertEquals("{\"page\":\"home\"}", tracks.get(0).getString("map"));
        assertEquals("{\"tcs\":\"secret\"}", tracks.get(1).getString("map"));

        // As the assertions show, this filter entry matches the app's channel. Afterwards events
        // and setCS are dropped and onExit answers at once, as when uninitialised.
        SDK.setChannelsForNoCollectData(new String[]{" offi"});
        SDK.recordEvent("afterChannelFilter");
        SDK.setCS(Aiolos.CS.SEX, "1");
        assertEquals(List.of("shown", "hidden"), eventIds());
        assertEquals("{}", SDK.getAiolosHeader().get("cs"));
        assertTrue(exitsAtOnce());
    }

    @Test
    public void eventsStoreTheirArgumentsAsGiven() throws Exception {
        restartApp();
        // One call of each overload. Record rows have type 0 and count 1; calculate rows have type
        // 20 and count 0 unless one is given. A single extra string lands in arg2; two extra
        // strings fill arg1 and arg2.
        SDK.recordEvent("r1");
        SDK.recordEvent("r2", "step");
        SDK.recordEvent("r3", "step", "props");
        SDK.calculateEvent("c1");
        SDK.calculateEvent("c2", 5);
        SDK.calculateEvent("c3", "step");
        SDK.calculateEvent("c4", "step", 2);
        SDK.calculateEvent("c5", "step", "props");
        SDK.calculateEvent("c6", "step", "props", 3);
        SDK.startTrack("t1", "start", "step");
        SDK.startTrack("t2", "step");
        SDK.startTrack("t3", Map.of("k", "v"));
        SDK.startTrack("t4", "step", Map.of("k", "v"));
        assertEquals(List.of("event 0 r1   1", "event 0 r2  step 1", "event 0 r3 step props 1",
                "event 20 c1   0", "event 20 c2   5", "event 20 c3  step 0", "event 20 c4  step 2",
                "event 20 c5 step props 0", "event 20 c6 step props 3",
                "track 0 t1 start step 1", "track 0 t2  step 1", "track 0 t3  {\"k\":\"v\"} 1", "track 0 t4 step {\"k\":\"v\"} 1"),
                describe(allRows()));
        // Each row carries the session id that was current when it was stored.
        assertEquals(SDK.getCurrentSessionId(), rows("event").get(0).getString("sessionId"));
    }

    @Test
    public void timedEventsStoreTheirDurationAndNeedAStart() throws Exception {
        restartApp();
        // Ending an event that was never started stores nothing, and so does the second
        // endEvent("e1") below. A start is used up by its end, which leaves exactly six rows.
        SDK.endEventAction("neverStarted");
        SDK.startEvent("e1");
        SDK.startEvent("e2", false);
        SDK.startEvent("e3", "start3");
        SDK.startEvent("e4", "start4", false);
        SDK.startEvent("e5", "step5", "props5");
        // Only the last start passes true, and the latest toast shows that event's id.
        SDK.startEvent("e6", "step6", "props6", true);
        assertEquals("e6", ShadowToast.getTextOfLatestToast());
        // 250 ms pass between every start and its end, so each row's duration is 250. A start's
        // single string shows up in arg2, such as "start3".
        advance(250);
        SDK.endEvent("e1");
        SDK.endEvent("e2", "end2");
        SDK.endEvent("e3", "end3", "s3");
        SDK.endEventAction("e4");
        SDK.endEventAction("e5", "end5");
        SDK.endEventAction("e6", "end6", "s6");
        SDK.endEvent("e1");
        List<JSONObject> rows = rows("event");
        assertEquals(List.of("event 10 e1   1", "event 10 e2   1", "event 10 e3  start3 1", "event 10 e4  start4 1",
                "event 10 e5 step5 props5 1", "event 10 e6 step6 props6 1"), describe(rows));
        for (JSONObject row : rows) {
            assertEquals(250, row.getLong("duration"));
        }
        // End arguments don't appear in describe, but e6's end stores an endTime of end6 and a
        // step of s6.
        assertEquals("end6 s6", rows.get(5).getString("endTime") + " " + rows.get(5).getString("step"));
    }

    @Test
    public void modulesStoreTheirStayAndPagesTheirActivation() throws Exception {
        restartApp();
        // Only an entered module stores a row on exit, with its stay as the duration; exiting
        // "neverEntered" adds no row.
        SDK.enterModule("games");
        advance(5000);
        SDK.exitModule("games");
        SDK.exitModule("neverEntered");
        // A page without a type stores an empty pageType, hence the double space in "Home  Shop
        // ad".
        SDK.viewActivating("Home");
        SDK.viewActivating("Shop", "ad");
        List<JSONObject> modules = rows("module");
        assertEquals(1, modules.size());
        assertEquals(5000, modules.get(0).getLong("duration"));
        List<JSONObject> pages = rows("page");
        assertEquals("Home  Shop ad", pages.get(0).getString("page") + " " + pages.get(0).getString("pageType") + " "
                + pages.get(1).getString("page") + " " + pages.get(1).getString("pageType"));
    }

    @Test
    public void userDataIsKeptAcrossRestartsAndSentInTheHeader() throws Exception {
        restartApp();
        // These values are read back after a restart, so they are persisted; cleanCS removes phone
        // before that, leaving only sex in cs.
        SDK.setCS(Aiolos.CS.SEX, "1");
        SDK.setCS(Aiolos.CS.PHONE, "123");
        SDK.cleanCS(Aiolos.CS.PHONE);
        SDK.setUserTagParams("vip", "gold");
        SDK.setUserTagParams(Map.of("age", "3"));
        SDK.setTag("games", "on");
        SDK.setTofKey("exp1", "B");
        restartApp();
        Map<String, String> header = SDK.getAiolosHeader();
        assertEquals("{\"sex\":\"1\"}", header.get("cs"));
        // Both sides pass through JSONObject, so the check compares serialised objects rather than
        // the raw header string.
        assertEquals(new JSONObject("{\"vip\":\"gold\",\"age\":\"3\"}").toString(), new JSONObject(header.get("userTag")).toString());
        assertEquals("{\"games\":\"on\"}", header.get("tag"));
        assertEquals("{\"exp1\":\"B\"}", header.get("tofKey"));
        assertEquals(SDK.getCurrentSessionId(), header.get("sessionId"));

        // loginAction writes account fields into cs: uco is the id, uct is "4" for
        // AccountType.PHONE, and pat and ret take the last two longs (2000, 3000). It also stores
        // a login row.
        SDK.loginAction(1000L, "user1", Aiolos.AccountType.PHONE, 2000L, 3000L);
        // updateUserTag stores its map as the row's other field.
        SDK.updateUserTag(4000L, "vip", Map.of("level", "2"));
        JSONObject cs = new JSONObject(SDK.getAiolosHeader().get("cs"));
        assertEquals("user1 4 2000 3000", cs.getString("uco") + " " + cs.getString("uct") + " " + cs.getString("pat") + " " + cs.getString("ret"));
        assertEquals("user1", rows("login").get(0).getString("uco"));
        assertEquals("{\"level\":\"2\"}", rows("userTag").get(0).getString("other"));
    }

    @Test
    public void sessionRenewsAfterThirtySecondsInTheBackground() throws Exception {
        restartApp();
        final List<String> heard = new ArrayList<>();
        SDK.setICreateNewSessionIdCallback(new ICreateNewSessionIdCallback() {
            @Override
            public void onCreateNewSessionId(String sessionId) {
                heard.add(sessionId);
            }
        });
        // setup runs create, start and resume; in the default mode the SDK follows the activity
        // lifecycle by itself.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        String first = SDK.getCurrentSessionId();
        activity.pause().stop();
        // 29999 ms in the background is under the limit, so the session survives the resume.
        advance(29999);
        activity.restart().resume();
        assertEquals(first, SDK.getCurrentSessionId());
        activity.pause().stop();
        // 30000 ms reaches the limit: a new id is made and passed to the callback exactly once.
        advance(30000);
        activity.restart().resume();
        assertNotEquals(first, SDK.getCurrentSessionId());
        assertEquals(List.of(SDK.getCurrentSessionId()), heard);
        // The 43 characters cover the first seven lifecycle steps. restart() shows up as start,
        // and the later rows from the second cycle are cut off.
        assertEquals("create start resume pause stop start resume", steps().substring(0, 43));
    }

    @Test
    public void appDrivenLifecycleStoresRowsAndDrivesTheSession() throws Exception {
        // With lifeCycleFromApp set, the activity's own callbacks store nothing. Only the SDK
        // calls below make lifecycle rows, as the exact steps string shows.
        restart(settings().setLifeCycleFromApp(true));
        Robolectric.buildActivity(Activity.class).setup();
        String first = SDK.getCurrentSessionId();
        SDK.onCreate();
        SDK.onStart();
        SDK.onResume();
        SDK.onPause();
        SDK.onStop();
        // 30000 ms between onStop and onStart renews the session, just as with activities.
        advance(30000);
        SDK.onStart();
        // Both onDestory and onDestroy("extra") store a destroy step.
        SDK.onDestory();
        SDK.onDestroy("extra");
        assertEquals("create start resume pause stop start destroy destroy", steps());
        assertNotEquals(first, SDK.getCurrentSessionId());
    }

    private static String steps() throws Exception {
        StringBuilder steps = new StringBuilder();
        for (JSONObject row : rows("lifecycle")) {
            steps.append(steps.length() == 0 ? "" : " ").append(row.getString("step"));
        }
        return steps.toString();
    }

    @Test
    public void exitKeepsTheUseDurationForTheNextRun() throws Exception {
        restartApp();
        // The 2000 ms of use before exit becomes the exit row's duration.
        advance(2000);
        final List<String> order = new ArrayList<>();
        SDK.onExit(new IOnExitListener() {
            @Override
            public void onExit() {
                order.add("exited");
            }
        });
        // The listener is checked only after the worker has been drained.
        awaitWorker(0);
        assertEquals(List.of("exited"), order);
        assertEquals(2000, rows("exit").get(0).getLong("duration"));
        restartApp();
        final long[] lastUse = {-1};
        // The next run passes the stored duration to the listener during this call, with no
        // waiting.
        SDK.onGetAppLastUseDurationListener(new IGetAppLastUseDurationListener() {
            @Override
            public void onGetAppLastUseDuration(long duration) {
                lastUse[0] = duration;
            }
        });
        assertEquals(2000, lastUse[0]);
    }

    @Test
    public void settingsAndIdsReachTheBaseHeader() throws Exception {
        restartApp();
        // The debug flag is turned on and off again so that later calls log normally.
        SDK.setDebug(true);
        assertTrue(SDK.isDebug());
        SDK.setDebug(false);
        SDK.setAllowAdTracking(true);
        SDK.setPlatform("12");
        SDK.setGoogleAppInstanceId("gaid-1");
        SDK.setAppSetId("set-1");
        // Empty or null MSA values don't overwrite earlier ones, so vaid-1 and aaid-1 stay.
        // Likewise setOaid("") leaves oaid-2.
        SDK.setMsaData("oaid-1", "vaid-1", "aaid-1");
        SDK.setMsaData("", null, "");
        SDK.setOaid("oaid-2");
        SDK.setOaid("");
        Map<String, String> base = SDK.getAiolosBaseHeader();
        assertEquals("true 12 gaid-1 set-1 oaid-2 vaid-1 aaid-1", base.get("allowAdTracking") + " " + base.get("platform") + " "
                + base.get("googleAppInstanceId") + " " + base.get("appSetId") + " " + SDK.getOaid() + " " + SDK.getVaid() + " " + SDK.getAaid());
        // The device id matches the header and survives a restart.
        String deviceId = SDK.getDeviceid(App.get());
        assertEquals(deviceId, base.get("deviceId"));
        assertNotNull(SDK.getMac(App.get()));
        assertNotNull(SDK.getImei(App.get()));
        assertNotNull(SDK.getSerial(App.get()));
        assertNotNull(SDK.getAndroidid(App.get()));
        restartApp();
        assertEquals(deviceId, SDK.getDeviceid(App.get()));

        // With enableToInit false, the ids and OpenID read empty and both headers are null.
        restart(settings().setEnableToInit(false));
        assertEquals("", SDK.getDeviceid(App.get()) + SDK.getOaid() + SDK.getMac(App.get()) + SDK.getOpenID());
        assertNull(SDK.getAiolosBaseHeader());
        assertNull(SDK.getAiolosHeader());
    }

    @Test
    public void uncaughtExceptionIsStoredOnlyWhenHandled() throws Exception {
        restartApp();
        Thread unhandled = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("not handled");
            }
        });
        // join waits for the thread to die, so its uncaught-exception handling is finished before
        // the next step.
        unhandled.start();
        unhandled.join();
        // An uncaught exception is stored only while setHandleException(true) holds, so of the two
        // crashes only "handled" gets a row.
        SDK.setHandleException(true);
        Thread handled = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("handled");
            }
        });
        handled.start();
        handled.join();
        SDK.setHandleException(false);
        List<JSONObject> crashes = rows("crash");
        assertEquals(1, crashes.size());
        assertTrue(crashes.get(0).getString("stack").contains("IllegalStateException: handled"));
    }

    @Test
    public void pushTokenIsKeptAndMarksTheDevice() throws Exception {
        restartApp();
        // Not marked before a token exists. After submitPushToken and a restart, the token, the
        // platform and the mark are read back, and a push row exists.
        assertFalse(SDK.isMarked(App.get()));
        SDK.submitPushToken("token-1", 3);
        restartApp();
        assertEquals("token-1", SDK.getPushToken());
        assertEquals(3, SDK.getPushTokenPlatform());
        assertTrue(SDK.isMarked(App.get()));
        assertEquals("token-1", rows("push").get(0).getString("token"));
    }

    @Test
    public void outsideCrashesAndPromoteInfoStoreRows() throws Exception {
        restartApp();
        SDK.reportCrashFromOutside("a", "b", "c", "d");
        SDK.setHuaweiPromoteInfo("e", "f", "g");
        JSONObject crash = rows("crash").get(0);
        JSONObject promote = rows("promote").get(0);
        // The promote call passes three values, so its arg4 is empty and the expected string ends
        // in a space.
        assertEquals("a b c d e f g ", crash.getString("arg1") + " " + crash.getString("arg2") + " " + crash.getString("arg3") + " "
                + crash.getString("arg4") + " " + promote.getString("arg1") + " " + promote.getString("arg2") + " "
                + promote.getString("arg3") + " " + promote.getString("arg4"));
    }
}
