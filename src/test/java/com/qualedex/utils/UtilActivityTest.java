/*
 * Tests UtilActivity, the game's bridge to Google Play games. Before each test the activity is
 * built through Robolectric's full setup, and the test keeps the GoogleApiClient it exposes. That
 * client's scores, achievements and appState fields record what reached the games service. The
 * tests check that scores and achievements are dropped while signed out, and that the leaderboard
 * and achievements screens sign in first and open only on the next call. They also check how score
 * and achievement numbers map to resource ids, the cloud save round trip, and the logs from the
 * reset task.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import com.CalveRex.ColorHeroesSaga.R;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import testing.LegacyHttpTestRunner;

@RunWith(LegacyHttpTestRunner.class)
public class UtilActivityTest {

    private UtilActivity activity;
    private GoogleApiClient games;

    @Before
    public void openGame() {
        // setup() takes the activity through its start-up lifecycle, so the window flags and the
        // NativeUtils configuration are already in place; each test gets a fresh activity.
        activity = Robolectric.buildActivity(UtilActivity.class).setup().get();
        games = activity.getCustomApiClient();
    }

    @Test
    public void openingKeepsTheScreenOnAndHandsTheActivityToNativeUtils() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // NativeUtils holds the activity in a static field; without the configure call during
        // start-up this would throw a NullPointerException instead of signing in.
        NativeUtils.gameServicesSignIn();
        assertTrue(activity.getSignedIn());
    }

    @Test
    public void signsInAndOut() {
        assertFalse(activity.getSignedIn());
        activity.signInGooglePlay();
        assertTrue(activity.getSignedIn());
        activity.signOutGooglePlay();
        assertFalse(activity.getSignedIn());
    }

    @Test
    public void leaderboardSignsInFirstThenOpens() {
        // While signed out, the first call only signs in and starts no screen. The second call
        // opens the leaderboard screen with REQUEST_LEADERBOARD and the best-score board id in its
        // extra.
        activity.showHighscoresGooglePlay();
        assertTrue(activity.getSignedIn());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.showHighscoresGooglePlay();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NativeUtils.REQUEST_LEADERBOARD, started.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_best_score),
                started.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    @Test
    public void scoresGoToTheirBoardOnlyWhenSignedIn() {
        // The arguments are strings: first the score, then a board number. This one arrives while
        // signed out and is dropped.
        activity.submitScoreToGooglePlay("5", "1");
        assertTrue(games.scores.isEmpty());

        activity.signInGooglePlay();
        // Traced from the assertions: number 2 goes to the master_lee board, while 1 and 7 both go
        // to best_score, so that list holds 20 then 30 in the order sent.
        activity.submitScoreToGooglePlay("10", "2");
        activity.submitScoreToGooglePlay("20", "1");
        activity.submitScoreToGooglePlay("30", "7");
        Map<String, List<Long>> scores = games.scores;
        assertEquals(Arrays.asList(10L), scores.get(activity.getString(R.string.leaderboard_master_lee)));
        assertEquals(Arrays.asList(20L, 30L), scores.get(activity.getString(R.string.leaderboard_best_score)));
    }

    @Test
    public void achievementNumbersUnlockTheirOwnIdOnlyWhenSignedIn() {
        // Sent while signed out, so nothing is unlocked.
        activity.submitAchievementToGooglePlay("1");
        assertTrue(games.achievements.isEmpty());

        activity.signInGooglePlay();
        // The five numbers produce only three distinct ids in the set compared below, so at least
        // two of them unlock nothing new.
        for (String number : new String[] { "1", "16", "33", "0", "34" }) {
            activity.submitAchievementToGooglePlay(number);
        }
        assertEquals(new HashSet<String>(Arrays.asList(activity.getString(R.string.achievement_first_fight),
                activity.getString(R.string.achievement_match_apprentice),
                activity.getString(R.string.achievement_master_lee))), games.achievements);
    }

    @Test
    public void achievementsSignInFirstThenOpen() {
        // This follows the same sign-in-first pattern as the leaderboard, here checked by the
        // intent action rather than an extra.
        activity.showAchievementsGooglePlay();
        assertTrue(activity.getSignedIn());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.showAchievementsGooglePlay();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NativeUtils.REQUEST_ACHIEVEMENTS, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
    }

    @Test
    public void savesGameStateInTheCloud() {
        // Cloud save is requested before sign-in. The bytes are then written to slot 0 and loaded
        // back, and the slot must hold the same array.
        activity.requestGameAndCloudSave();
        activity.signInGooglePlay();
        byte[] state = { 3, 1, 4 };
        activity.inCloudSaveOrUpdate(0, state);
        activity.inCloudLoad(0);
        assertArrayEquals(state, games.appState.get(0));
    }

    @Test
    public void resetSendsTheRequestAndLogsItsFailureAndTheEnd() throws Exception {
        // execute() starts the task and get() waits for its background part. Idling the main
        // looper then runs whatever the task posted back, so its end message is logged before the
        // scan.
        activity.reset.execute();
        activity.reset.get();
        shadowOf(Looper.getMainLooper()).idle();

        String failure = null;
        boolean ended = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The prefix is matched exactly as the code logs it, spelling included; changing the
            // message breaks this test.
            if (item.msg.startsWith("resseting achievement: ")) {
                failure = item.msg;
            }
            ended |= item.tag.equals("Achievements") && item.msg.equals("achievements reset");
        }
        assertNotNull(failure);
        assertTrue(ended);
    }
}
