package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

/**
 * Stand-in for the Google Play games API (a sign-in service, not served here): scores and unlocked
 * achievements are kept on the player's client, and the screens are intents for the activity to
 * start.
 */
public final class Games {

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static final class LeaderboardsApi {
        /**
         * Keeps every score, where a real leaderboard keeps only each player's best.
         */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            client.scores.computeIfAbsent(leaderboardId, id -> new ArrayList<Long>()).add(score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
    }

    public static final class AchievementsApi {
        public void unlock(GoogleApiClient client, String id) {
            client.achievements.add(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
