/*
 * Drives UtilActivity through one session of game calls while signed out at the start. It then
 * prints what the activity's GoogleApiClient recorded: scores per leaderboard, unlocked
 * achievements, cloud slot 0 and the client flags. It also drains and prints every screen started
 * for a result, the logs under tags beginning "Achiev", and the sign-in state after signing out.
 * Nothing is asserted; the printed output is the result.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.qualedex.utils.UtilActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import testing.LegacyHttpTestRunner;

/**
 * Start of the game: Android starts the launcher activity, and this plays the part of the game's
 * scripts, which call the activity's public methods; then it prints what the games service and the
 * started screens received.
 */
@RunWith(LegacyHttpTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // The full setup runs the activity's start-up, which configures NativeUtils and builds the
        // client read below.
        UtilActivity activity = Robolectric.buildActivity(UtilActivity.class).setup().get();
        GoogleApiClient games = activity.getCustomApiClient();

        activity.showHighscoresGooglePlay(); // signed out: this starts the sign-in
        System.out.println("signed in: " + activity.getSignedIn());
        // The second argument picks the board. In the activity test, 1 goes to best_score and 2 to
        // master_lee; the printed map shows where each score here landed.
        activity.submitScoreToGooglePlay("1200", "1");
        activity.submitScoreToGooglePlay("800", "2");
        activity.submitScoreToGooglePlay("950", "3");
        for (String number : new String[] { "1", "5", "33", "40" }) {
            activity.submitAchievementToGooglePlay(number);
        }
        // Now signed in, these calls start the leaderboard and achievements screens, which are
        // listed below.
        activity.showHighscoresGooglePlay();
        activity.showAchievementsGooglePlay();
        activity.requestGameAndCloudSave();
        // The text is stored as UTF-8 bytes in slot 0 and decoded the same way when printed.
        activity.inCloudSaveOrUpdate(0, "level=7;gold=350".getBytes(StandardCharsets.UTF_8));
        activity.inCloudLoad(0);
        activity.reset.execute();
        // get() waits for the reset task's background part, and idling the main looper then runs
        // what it posted back.
        activity.reset.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.signOutGooglePlay();

        System.out.println("scores per leaderboard: " + games.scores);
        System.out.println("achievements unlocked: " + games.achievements);
        System.out.println("cloud save 0: " + new String(games.appState.get(0), StandardCharsets.UTF_8)
                + " (client built with CLIENT_* flags " + games.clients + ")");
        IntentForResult screen;
        // Each call removes the next started activity in order, and null ends the loop, so every
        // screen is printed once.
        while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = screen.intent;
            System.out.println("screen started: " + intent.getAction() + " " + intent.getExtras() + " for request " + screen.requestCode);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The prefix catches the "Achievements" tag and any other tag starting with these
            // letters.
            if (item.tag.startsWith("Achiev")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        // This shows the effect of signOutGooglePlay above.
        System.out.println("signed in after sign-out: " + activity.getSignedIn());
    }
}
