/*
 * Each test starts an AnalyticsServer that knows one experiment, splash, with branches A, B and C,
 * then restarts the SDK so it talks to that server. The tests check what the server received, what
 * the SDK kept in DataStore, and what the A/B and device-init getters return. The last test stops
 * the server to show that rows survive a failed upload and go out on a later start.
 */
package com.jalnoren.aiolos;

import static com.jalnoren.aiolos.Sdk.SDK;
import static com.jalnoren.aiolos.Sdk.awaitWorker;
import static com.jalnoren.aiolos.Sdk.restartApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnoren.aiolos.data.DataStore;
import com.jalnoren.aiolos.interfaces.IOnExitListener;
import com.jalnoren.app.App;
import com.jalnoren.plugin.videoview.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import analytics.AnalyticsServer;

/** Runs the SDK against the analytics stand-in, started in-process where the app's setting points. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private static final List<String> BRANCHES = List.of("A", "B", "C");

    private AnalyticsServer server;

    private static int port() {
        // The server listens on the port of the app's own server URL, so the SDK reaches it
        // without any change to its settings.
        return URI.create(App.get().getString(R.string.aiolos_server_url)).getPort();
    }

    @Before
    public void startServer() throws Exception {
        // Started before restartApp so that anything sent at startup reaches it.
        server = new AnalyticsServer(port(), Map.of("splash", BRANCHES.toArray(new String[0])));
        restartApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The eventIds of all uploads, in upload order, joined with no separator. Rows without an
     * eventId add nothing, so two events give "beforeRestartbeforeBackground".
     */
    private String uploaded() throws Exception {
        StringBuilder events = new StringBuilder();
        for (AnalyticsServer.Upload upload : server.getUploads()) {
            JSONArray rows = new JSONArray(upload.body);
            for (int i = 0; i < rows.length(); i++) {
                events.append(rows.getJSONObject(i).optString("eventId"));
            }
        }
        return events.toString();
    }

    private static void exit() throws Exception {
        SDK.onExit(new IOnExitListener() {
            @Override
            public void onExit() {
            }
        });
        // Waiting for the worker lets the exit work, upload included, finish before the test reads
        // the results.
        awaitWorker(0);
    }

    @Test
    public void rowsGoUpOnStartBackgroundAndExitWithTheHeaders() throws Exception {
        // The row stored in the previous run is sent when the SDK starts again.
        SDK.recordEvent("beforeRestart");
        restartApp();
        awaitWorker(0);
        assertEquals("beforeRestart", uploaded());

        SDK.recordEvent("beforeBackground");
        // Going to the background sends the pending rows.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        awaitWorker(0);
        assertEquals("beforeRestartbeforeBackground", uploaded());

        SDK.recordEvent("beforeExit");
        final int[] uploadsAtExit = {0};
        // The exit listener runs after the exit upload, so three uploads exist by then, one per
        // trigger. That count also shows that the startup in @Before, with an empty store, sent
        // nothing.
        SDK.onExit(new IOnExitListener() {
            @Override
            public void onExit() {
                uploadsAtExit[0] = server.getUploads().size();
            }
        });
        awaitWorker(0);
        assertEquals(3, uploadsAtExit[0]);
        assertTrue(uploaded().endsWith("beforeExit"));
        // Rows are removed from the store once their upload succeeds.
        assertTrue(DataStore.getInstance().load().isEmpty());
        // Every SDK header arrives with the exit upload. Received names are looked up in lower
        // case, and the header name serves as the assertion message.
        Map<String, String> received = server.getUploads().get(2).headers;
        for (Map.Entry<String, String> header : SDK.getAiolosHeader().entrySet()) {
            assertEquals(header.getKey(), header.getValue(), received.get(header.getKey().toLowerCase()));
        }
    }

    @Test
    public void abTestBranchComesFromTheServerAndStaysTheSame() throws Exception {
        // Both request APIs ask about splash. An experiment the server doesn't know gets the
        // default value and needs no report.
        SDK.requestABTest("splash", "none");
        SDK.requestABTestNew("splash", "none");
        SDK.requestABTestNew("unknown", "none");
        awaitWorker(0);
        String branch = SDK.getABTestResult("splash", "none");
        assertTrue(BRANCHES.contains(branch));
        assertEquals(branch, SDK.getABTestResultNew("splash", "none"));
        assertTrue(SDK.isABTestNeedReportNew("splash", "none"));
        assertEquals("none", SDK.getABTestResultNew("unknown", "none"));
        assertFalse(SDK.isABTestNeedReportNew("unknown", "none"));
    }

    @Test
    public void deviceInitKeepsTheServersAnswerAndOpenId() throws Exception {
        // Empty before any device init.
        assertEquals("", SDK.getDeviceInitInfo());
        SDK.initDevice();
        awaitWorker(0);
        // This server answers with an openId made as a name-based UUID from the device id. The SDK
        // keeps it, and after a restart the stored init info is the server's JSON answer.
        String openId = UUID.nameUUIDFromBytes(SDK.getDeviceid(App.get()).getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(openId, SDK.getOpenID());
        restartApp();
        assertEquals("{\"openId\":\"" + openId + "\"}", SDK.getDeviceInitInfo());
        assertEquals(openId, SDK.getOpenID());
    }

    @Test
    public void serverDownKeepsRowsAndAnswersNothing() throws Exception {
        // With the server stopped, uploads fail and rows stay: the event plus the exit row make
        // two.
        server.stop();
        SDK.recordEvent("kept");
        exit();
        SDK.requestABTestNew("splash", "none");
        SDK.initDevice();
        awaitWorker(0);
        assertEquals(2, DataStore.getInstance().load().size());
        // Failed requests leave defaults: no branch, no report, and empty device info and OpenID.
        assertEquals("none", SDK.getABTestResultNew("splash", "none"));
        assertFalse(SDK.isABTestNeedReportNew("splash", "none"));
        assertEquals("", SDK.getDeviceInitInfo() + SDK.getOpenID());

        // A new server with no experiments. The restart sends the kept rows; only the event has an
        // eventId, so uploaded() reads "kept".
        server = new AnalyticsServer(port(), Map.of());
        restartApp();
        awaitWorker(0);
        assertEquals("kept", uploaded());
        assertTrue(DataStore.getInstance().load().isEmpty());
    }
}
