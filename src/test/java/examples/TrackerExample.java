/*
 * Runs TallanoAgent end to end against the tracker server started in this process. It first
 * completes the first launch by handing the loaded page's body to the WebView's HTMLOUT interface,
 * then waits for the install request. Next it records a page view, an event and a transaction,
 * sends them at once, and waits for the report before stopping the agent. Finally it prints the
 * agent's logs, what the server received and how much is still queued.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.tallano.tracker.ReportContainer;
import com.tallano.tracker.TallanoAgent;
import com.tallano.tracker.TallanoSQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import testing.LegacyHttpTestRunner;
import trackerserver.TrackerServer;

/**
 * Start of the tracker: an app's use of TallanoAgent against the stand-in tracker server, which
 * starts in this process. Where a WebView would run the fetched script, this plays its part.
 */
@RunWith(LegacyHttpTestRunner.class)
public class TrackerExample {

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 50 ms make the ten-second limit. If the condition never holds, the loop
        // just returns, and the caller reads whatever state exists.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void track() throws Exception {
        // The server must be running before the agent is created, because the first launch
        // contacts it.
        TrackerServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The true argument turns on debug mode.
        TallanoAgent agent = new TallanoAgent(app, "demo-app", 60, true);

        Field webViewField = ReportContainer.class.getDeclaredField("tallanoWebView");
        webViewField.setAccessible(true);
        // Both fields are private, so reflection reaches the agent's container and then the
        // container's WebView.
        Field containerField = TallanoAgent.class.getDeclaredField("reportContainer");
        containerField.setAccessible(true);
        ShadowWebView webView = shadowOf((WebView) webViewField.get(containerField.get(agent)));
        waitFor(() -> webView.getLastLoadDataWithBaseURL() != null);
        String page = webView.getLastLoadDataWithBaseURL().data;
        Object htmlOut = webView.getJavascriptInterface("HTMLOUT");
        Method processHtml = htmlOut.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        // The +6 skips "<body>", so only the body text is passed, as the page's script would pass
        // it.
        processHtml.invoke(htmlOut, page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>")));
        // The install request is sent once the body is processed, so this waits until the server
        // has recorded it.
        waitFor(() -> !TrackerServer.installs.isEmpty());

        agent.reportPageView("Main menu");
        agent.reportEvent("Game", "levelComplete", "level 3");
        agent.reportTransaction("gem_pack", "inapp", "0.99 USD", "100 gems", "first purchase");
        // Sending at once avoids waiting out the 60-second interval given above.
        agent.sendReportsImmediately();
        waitFor(() -> !TrackerServer.reports.isEmpty());
        // Stopping after the report arrives keeps later ticks from sending again.
        agent.stopAgent();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TallanoAgent")) {
            System.out.println("log: " + item.msg);
        }
        System.out.println("server, installs: " + TrackerServer.installs);
        System.out.println("server, reports: " + TrackerServer.reports);
        // A successful send leaves these counts at zero, so any nonzero count shows what did not
        // go out.
        TallanoSQLiteHelper db = TallanoSQLiteHelper.getInstance(app);
        System.out.println("left queued: " + db.fetchPlacesCountPageViews() + " page views, " + db.fetchPlacesCountEvents()
                + " events, " + db.fetchPlacesCountTransactions() + " transactions");
    }
}
