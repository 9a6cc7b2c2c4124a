package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google's games sign-in helper activity (a sign-in service, not served here), with
 * the calls of the game's scripts that the game's activity overrides. The API client is built in
 * onCreate from the clients requested by then; a sign-in the user begins succeeds at once.
 */
public abstract class BaseGameActivity extends Activity {

    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_APPSTATE = 4;

    private int mRequestedClients = CLIENT_GAMES;
    private GoogleApiClient mClient;

    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = new GoogleApiClient(mRequestedClients);
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    /**
     * Calls onSignInSucceeded before returning, where the real helper reports the result later
     * through its listener.
     */
    public void beginUserInitiatedSignIn() {
        mClient.connect();
        onSignInSucceeded();
    }

    public void signOut() {
        mClient.disconnect();
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    public abstract void setShowAd(boolean f);

    public abstract void setShowAd2(boolean f);

    public abstract void setShowRewardAd(boolean f);

    public abstract void startFacebookSession();

    public abstract void analyticsEventName(String event);

    public abstract void analyticsScreenName(String screen);

    public abstract void showHighscoresGooglePlay();

    public abstract void submitScoreToGooglePlay(String pScorePass, String ScoreNumber);

    public abstract void submitAchievementToGooglePlay(String pAnswer);

    public abstract void showAchievementsGooglePlay();

    public abstract void showAchievementsNotifiactionGooglePlay();

    public abstract void publishFacebookScore(String pScorePass, String pAnswer);

    public abstract void publishTwitterScore(String pScorePass, String pAnswer);
}
