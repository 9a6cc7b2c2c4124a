package com.qualedex.utils;

import com.google.android.gms.games.Games;

/**
 * Google Play games calls for the game's scripts, made through the activity that configured them:
 * sign-in goes through the activity, scores and achievements go to the games service for its
 * signed-in client, and the leaderboard and achievements screens are started by the activity.
 */
public class NativeUtils {

    /**
     * Request codes that tell the two started screens apart when their results come back; the
     * tests check them on the started intents.
     */
    public static final int REQUEST_LEADERBOARD = 5001;
    public static final int REQUEST_ACHIEVEMENTS = 5002;

    /**
     * Set only by configure; every other method here reads it, so configure must run before any of
     * them or they throw NullPointerException.
     */
    private static UtilActivity activity;

    public static void configure(UtilActivity utilActivity) {
        activity = utilActivity;
    }

    /**
     * Does nothing when already signed in, so it can be called at any time.
     */
    public static void gameServicesSignIn() {
        if (!activity.getSignedIn()) {
            activity.signInGooglePlay();
        }
    }

    public static void showLeaderboard(String leaderboardId) {
        activity.startActivityForResult(
                Games.Leaderboards.getLeaderboardIntent(activity.getCustomApiClient(), leaderboardId), REQUEST_LEADERBOARD);
    }

    public static void submitScore(String leaderboardId, long score) {
        Games.Leaderboards.submitScore(activity.getCustomApiClient(), leaderboardId, score);
    }

    public static void unlockAchievement(String achievementId) {
        Games.Achievements.unlock(activity.getCustomApiClient(), achievementId);
    }

    public static void showAchievements() {
        activity.startActivityForResult(
                Games.Achievements.getAchievementsIntent(activity.getCustomApiClient()), REQUEST_ACHIEVEMENTS);
    }
}
