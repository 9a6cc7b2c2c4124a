/*
 * Tests TallanoAgent against a tracker server running in the test process, whose static installs
 * and reports lists capture each install path and report body received. Before each test, the
 * tracker's statics are reset by reflection to look like a new process, and AsyncTask background
 * work runs inline. The server lists are also cleared, and the database helper is fetched. The
 * main looper's clock is advanced with idle() to trigger the timed sends. The tests cover the
 * first-launch report, report contents and session times, sending on an interval or at once,
 * offline behaviour, interval clamping and the time-zone text.
 */
package com.tallano.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import testing.LegacyHttpTestRunner;
import trackerserver.TrackerServer;

@RunWith(LegacyHttpTestRunner.class)
public class TallanoAgentTest {

    private Application app;
    private TallanoSQLiteHelper db;

    @Before
    public void freshInstall() throws Exception {
        TrackerServer.start(); // once, inside Robolectric's environment as the examples start it
        newProcess();
        // background parts of AsyncTasks run at once, on this thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The server and its lists are static and outlive each test, so they are emptied here to
        // keep every index and size count starting from zero.
        TrackerServer.reports.clear();
        TrackerServer.installs.clear();
        app = RuntimeEnvironment.getApplication();
        // Fetched after the singleton was cleared, so this is the instance created for this test.
        db = TallanoSQLiteHelper.getInstance(app);
    }

    /** The tracker's statics as a new process of the app finds them. */
    private static void newProcess() throws Exception {
        // Nulling the singleton makes the next getInstance build a new helper, as it would at
        // process start.
        Field instance = TallanoSQLiteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing this flag matters because a first-launch send left running by an earlier agent
        // would otherwise still count as under way; the killed-start test relies on this reset.
        Field sending = ReportContainer.class.getDeclaredField("sendingFirstLaunchNow");
        sending.setAccessible(true);
        sending.set(null, false);
    }

    private static void idle(int seconds) {
        // idleFor moves the looper clock forward and runs everything posted within that span;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int logged(String msg) {
        int count = 0;
        // This counts exact matches logged under the TallanoAgent tag, so the same text under
        // another tag is ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TallanoAgent")) {
            if (item.msg.equals(msg))
                count++;
        }
        return count;
    }

    @Test
    public void firstStartStoresTheInstallationAndReportsTheFirstLaunch() throws Exception {
        // The extra true argument switches the helper into debugMode, as the next line checks.
        TallanoAgent agent = new TallanoAgent(app, "app1", 60, true);
        assertTrue(db.debugMode);
        // DeviceUuidFactory stores its UUID in preferences on first use, so this second factory
        // gives the same value the agent stored as user id.
        String uuid = new DeviceUuidFactory(app).getDeviceUuid().toString();
        assertEquals(uuid, db.getUserId());
        assertEquals("firstRun", db.buildEventReports().getJSONObject(0).getString("eventAction"));

        // the WebView's part: the fetched page loads, and its script hands the body to HTMLOUT
        idle(0);
        Field webViewField = ReportContainer.class.getDeclaredField("tallanoWebView");
        webViewField.setAccessible(true);
        WebView webView = (WebView) webViewField.get(agent.reportContainer);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        Object htmlOut = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        Method processHtml = htmlOut.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        // The +6 skips the six characters of "<body>", so processHTML gets only the body text, as
        // the page's script would pass it.
        processHtml.invoke(htmlOut, page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>")));

        SharedPreferences prefs = app.getSharedPreferences("TallanoTrackerPrefs", 0);
        // This polls for up to ten seconds (200 tries of 50 ms) for the first-run flag to turn
        // false, then asserts on it.
        for (int i = 0; i < 200 && prefs.getBoolean("TallanoTrackerFirstRun", true); i++) {
            Thread.sleep(50);
        }
        assertFalse(prefs.getBoolean("TallanoTrackerFirstRun", true));
        String install = TrackerServer.installs.get(0);
        // The expected path has the form /inst/<app id>?ref=tracker&token=…&uuid=<device uuid>;
        // the path itself is the failure message.
        assertTrue(install, install.startsWith("/inst/app1?ref=tracker&token=") && install.endsWith("&uuid=" + uuid));
    }

    @Test
    public void firstLaunchReportStartsAgainAfterAStartThatWasKilled() throws Exception {
        // The first agent's page is never processed, so the first launch never completes. After
        // the reset, the second agent starts it again, which makes two "First run" logs.
        new TallanoAgent(app, "app1", 60, true); // its page never loads: the process is killed
        newProcess();
        new TallanoAgent(app, "app1", 60, true);
        assertEquals(2, logged("First run"));
    }

    @Test
    public void recordsReportsWithTheSessionTimes() throws Exception {
        // Report times are in whole seconds, so the bounds are taken the same way.
        long before = System.currentTimeMillis() / 1000;
        TallanoAgent agent = new TallanoAgent(app, "app1", 60);
        long[] previous = new long[3];
        // Each report's previousTime must equal the session's current time read just before that
        // report was made, so the times are captured one by one.
        previous[0] = db.fetchSession().getCurrentTime();
        agent.reportPageView("menu");
        previous[1] = db.fetchSession().getCurrentTime();
        agent.reportEvent("game", "levelUp", "3");
        previous[2] = db.fetchSession().getCurrentTime();
        agent.reportTransaction("gems", "inapp", "0.99", "note", "data");
        long after = System.currentTimeMillis() / 1000;

        // Event index 1 is used because index 0 is the firstRun event.
        JSONObject[] reports = { db.buildPageViewReports().getJSONObject(0), db.buildEventReports().getJSONObject(1),
                db.buildTransactionReports().getJSONObject(0) };
        assertEquals("menu", reports[0].getString("pageViewName"));
        assertEquals("levelUp", reports[1].getString("eventAction"));
        // The third argument of reportTransaction comes back under price_locale.
        assertEquals("0.99", reports[2].getString("price_locale"));
        for (int i = 0; i < reports.length; i++) {
            long hitTime = reports[i].getLong("hitTime");
            assertTrue(reports[i].toString(), before <= hitTime && hitTime <= after);
            assertEquals(previous[i], reports[i].getLong("previousTime"));
        }
    }

    @Test
    public void sessionTimesStartTogetherAndMoveOnBySecondsAtLeast() {
        TallanoAgent agent = new TallanoAgent(app, "app1", 600); // its first report is the firstRun event
        TallanoSession first = db.fetchSession();
        // On a first run, all three session times hold the same second.
        assertEquals(first.getFirstRunTime(), first.getPreviousTime());
        assertEquals(first.getFirstRunTime(), first.getCurrentTime());

        long second;
        TallanoSession next, third;
        // The loop repeats until a whole pass stays within one wall-clock second. For a saved
        // current time S, one update gives previous S and current S+1, and a second update gives
        // S+2, so each update moves forward by at least a second even when the clock has not.
        do {
            second = System.currentTimeMillis() / 1000;
            db.saveSession(first.getFirstRunTime(), first.getFirstRunTime(), second);
            agent.reportContainer.loadSession();
            agent.reportContainer.updateSession();
            next = db.fetchSession();
            agent.reportContainer.updateSession(); // a third report in the same second
            third = db.fetchSession();
        } while (System.currentTimeMillis() / 1000 != second);
        assertEquals(second, next.getPreviousTime());
        assertEquals(second + 1, next.getCurrentTime());
        assertEquals(second + 2, third.getCurrentTime());
    }

    @Test
    public void sendsTheQueueOnTheIntervalUntilStopped() throws Exception {
        TallanoAgent agent = new TallanoAgent(app, "app1", 30);
        agent.reportEvent("game", "start", "1");
        // With a 30-second interval, nothing is sent at 29 seconds and exactly one report goes out
        // at 30.
        idle(29);
        assertTrue(TrackerServer.reports.isEmpty());
        idle(1);
        assertEquals(1, TrackerServer.reports.size());
        JSONObject report = new JSONObject(TrackerServer.reports.get(0));
        JSONArray events = report.getJSONArray("eventReports");
        // Index 1 is used because the firstRun event comes first in eventReports.
        assertEquals("start", events.getJSONObject(1).getString("eventAction"));
        assertEquals(db.getUserId(), report.getJSONObject("applicationReport").getString("userId"));
        // Bluetooth was not asked for, so the field reads "unknown".
        assertEquals("unknown", report.getJSONObject("phoneAndNetworkReport").getString("bluetooth_on"));
        // A successful send empties the queued events.
        assertEquals(0, db.fetchPlacesCountEvents());

        // A tick with an empty queue sends nothing. After stopAgent, a later page view stays
        // queued and no further report arrives.
        idle(30); // nothing queued, nothing sent
        agent.reportPageView("menu");
        agent.stopAgent();
        idle(60);
        assertEquals(1, TrackerServer.reports.size());
        assertEquals(1, db.fetchPlacesCountPageViews());
    }

    @Test
    public void sendingAtOnceKeepsOneChainOnTheInterval() {
        TallanoAgent agent = new TallanoAgent(app, "app1", 60, true);
        agent.sendReportsImmediately();
        idle(60);
        // One log comes from the immediate send and one from the single tick at 60 seconds; a
        // second repeating chain would log more.
        assertEquals(2, logged("Try send reports"));
    }

    @Test
    public void aReportRecordedWhileTheQueueIsSentStaysQueued() throws Exception {
        List<Runnable> background = new ArrayList<Runnable>();
        // Background parts are now collected instead of run, so the send can be held back while
        // another event is recorded.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        TallanoAgent agent = new TallanoAgent(app, "app1", 600);
        agent.sendReportsImmediately();
        idle(0);
        agent.reportEvent("game", "start", "1");
        background.get(background.size() - 1).run(); // the send
        assertEquals(1, TrackerServer.reports.size());
        // The event recorded during the send is not removed with the sent batch.
        assertEquals(1, db.fetchPlacesCountEvents());
    }

    @Test
    public void sendsAtOnceWithTheBluetoothStateWhenAsked() throws Exception {
        // Both the BLUETOOTH permission and setSendBluetoothStatus(true) are set before the field
        // is expected to differ from "unknown".
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        TallanoAgent agent = new TallanoAgent(app, "app1", 600);
        agent.setSendBluetoothStatus(true);
        agent.sendReportsImmediately();
        idle(0);
        JSONObject phone = new JSONObject(TrackerServer.reports.get(0)).getJSONObject("phoneAndNetworkReport");
        assertNotEquals("unknown", phone.getString("bluetooth_on"));
    }

    @Test
    public void queueStaysWhileOfflineAndGoesWithAnyTextOnline() throws Exception {
        TallanoAgent agent = new TallanoAgent(app, "app1", 600);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device count as offline, so the immediate send leaves
        // the queue untouched.
        shadowOf(cm).setActiveNetworkInfo(null);
        agent.sendReportsImmediately();
        idle(0);
        assertTrue(TrackerServer.reports.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        agent.reportEvent("game", "name", "\u017c\u00f3\u0142w"); // outside Latin-1
        agent.sendReportsImmediately();
        idle(0);
        // Characters outside Latin-1 must reach the server unchanged, and the queue is emptied
        // once they do.
        assertTrue(TrackerServer.reports.get(0).contains("\u017c\u00f3\u0142w"));
        assertEquals(0, db.fetchPlacesCountEvents());
    }

    @Test
    public void intervalIsClamped() {
        // As checked case by case: -5 and 0 give 60, 601 gives 600, and 30 is kept.
        assertEquals(60, new TallanoAgent(app, "app1", -5).getInterval());
        assertEquals(60, new TallanoAgent(app, "app1", 0).getInterval());
        assertEquals(600, new TallanoAgent(app, "app1", 601).getInterval());
        assertEquals(30, new TallanoAgent(app, "app1", 30).getInterval());
    }

    @Test
    public void timeZoneText() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // -(5·60+30)·60·1000 = -19,800,000 ms, which is five and a half hours west, shown as
            // "UTC-05:30"; UTC gives "UTC+00:00" with a sign and two-digit fields.
            TimeZone.setDefault(new SimpleTimeZone(-(5 * 60 + 30) * 60 * 1000, "minus 5:30"));
            assertEquals("UTC-05:30", TallanoSQLiteHelper.getCurrentTimezoneOffset());
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("UTC+00:00", TallanoSQLiteHelper.getCurrentTimezoneOffset());
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(saved);
        }
    }
}
