/*
 * Activity that loads the native game library, keeps the screen on, and connects game code to
 * Google Play game services through BaseGameActivity. It exposes sign-in, cloud save and load,
 * leaderboard scores and achievement unlocks. Score and achievement requests arrive as strings,
 * are parsed to ints and mapped to IDs held in string resources, then handed to NativeUtils, but
 * only while signed in. An optional banner AdView follows the activity's pause, resume and
 * destroy, and an achievement reset runs on a background AsyncTask that fetches an OAuth token and
 * posts to the Games management API.
 */
package com.qualedex.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.CalveRex.ColorHeroesSaga.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UtilActivity extends BaseGameActivity


{
    public static final String TAG = "UtilActivity";

    /**
     * Every ad method checks adView for null but toggles adViewLayout, so the two must be set
     * together or showAd and hideAd will fail.
     */
    private AdView adView = null;
    private FrameLayout adViewLayout = null;


    static {
        // Runs once when the class is first loaded, so the native library is in place before any
        // instance reaches onCreate.
        System.loadLibrary("cocos2djs");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs after super.onCreate, so the game helper and window already exist when NativeUtils
        // is configured with this activity.
        _init();
    }

    private void _init(){

        NativeUtils.configure(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        super.onKeyDown(keyCode, event);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onSignInFailed() {

    }
    @Override
    public void onSignInSucceeded() {

    }



    /**
     * Public wrappers so code holding this activity can query sign-in state and reach the
     * connected GoogleApiClient.
     */
    public boolean getSignedIn(){return isSignedIn();}
    public GoogleApiClient getCustomApiClient(){return getApiClient();}

    public void signInGooglePlay(){beginUserInitiatedSignIn();}
    public void signOutGooglePlay(){signOut();}
    /**
     * Both cloud calls need a connected client with the app state service requested; the key
     * selects the cloud slot.
     */
    public void inCloudSaveOrUpdate(int key,byte[] app_state){ AppStateManager.update(getCustomApiClient(),key,app_state); }
    public void inCloudLoad(int key){ AppStateManager.load(getCustomApiClient(), key); }

    /**
     * ORs the two client flags so that both the games and the app state (cloud save) services are
     * requested.
     */
    public void requestGameAndCloudSave(){ setRequestedClients(BaseGameActivity.CLIENT_APPSTATE|BaseGameActivity.CLIENT_GAMES); }

    @Override
    public void setShowAd(boolean f) {

    }

    @Override
    public void setShowAd2(boolean f) {

    }

    public void showAd(){

        if(adView!=null) {
            
            // View.VISIBLE shows the banner container again after hideAd.
            adViewLayout.setVisibility(View.VISIBLE);}
    }

    public void hideAd(){

        if(adView!=null){

            // GONE rather than INVISIBLE, so the hidden banner also gives up its layout space.
            adViewLayout.setVisibility(View.GONE);

        }

    }

    @Override
    public void setShowRewardAd(boolean f){

    }



    @Override
    protected void onPause() {

        // The ad is paused before super.onPause and resumed after super.onResume, mirroring the
        // activity's own lifecycle order.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad is released before the activity tears down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void startFacebookSession() {

    }




    @Override
    public void analyticsEventName(String event) {



    }

    @Override
    public void analyticsScreenName(String screen) {

    }

    @Override
    public void showHighscoresGooglePlay()
    {
        // When signed out, this only starts sign-in; onSignInSucceeded does nothing, so the user
        // must ask again to see the leaderboard.
        if (!this.isSignedIn()) {
            NativeUtils.gameServicesSignIn();
        }
        else
        {
            NativeUtils.showLeaderboard(UtilActivity.this.getResources().getString(R.string.leaderboard_best_score));
        }
    }

    @Override
    public void submitScoreToGooglePlay(String pScorePass, String ScoreNumber)
    {

        Log.d("Submiting score", "submitting high score: " + pScorePass);
        // Scores sent while signed out are dropped without any message.
        if (this.isSignedIn()) {


            // Selector "2" picks the master_lee leaderboard, and "1" or any other value picks
            // best_score; for example ("1500", "2") submits 1500 to master_lee. A null selector
            // throws, and a non-numeric score throws NumberFormatException.
            if(ScoreNumber.equals("1")) {
                NativeUtils.submitScore(UtilActivity.this.getResources().getString(R.string.leaderboard_best_score), Integer.parseInt(pScorePass));
            }
            else if (ScoreNumber.equals("2")) {
                NativeUtils.submitScore(UtilActivity.this.getResources().getString(R.string.leaderboard_master_lee), Integer.parseInt(pScorePass));

            }
            else
            {
                NativeUtils.submitScore(UtilActivity.this.getResources().getString(R.string.leaderboard_best_score), Integer.parseInt(pScorePass));

            }

        }
    }

    /**
     * doInBackground keeps the blocking reset off the main thread, and onPostExecute then logs on
     * the main thread even if the reset failed, because errors are swallowed inside
     * resetAllAchievements. An AsyncTask instance runs only once, so a second execute on this same
     * field throws IllegalStateException.
     */
    public AsyncTask<Void, Void, String> reset = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... arg0) {
            resetAllAchievements();
            return null;
        }

        @Override
        protected void onPostExecute(String accessToken) {

            Log.d("Achievements", "achievements reset");
        }
    };
    public void resetAllAchievements(){

        Log.d("Achievements","Resetting all achievements ");
        try{

            String accesstoken=null;

            // GoogleAuthUtil.getToken blocks and throws if called on the main thread, so this
            // method must run off it, as the reset task does; the token is scoped to games.
            accesstoken= GoogleAuthUtil.getToken(this,"player@example.com","oauth2:https://www.googleapis.com/auth/games");


            HttpClient client= new DefaultHttpClient();

            // The token is sent in the query string of a POST to the Games management reset
            // endpoint, and the response is not read.
            HttpPost post = new HttpPost("https://www.googleapis.com/games/v1management/achievements/reset?access_token=" + accesstoken);

            client.execute(post);
            client.getConnectionManager().shutdown();

             }
        catch (Exception e) {
            // Any failure in token fetch or request lands here and is only logged, so callers get
            // no signal.
            Log.d("Achievemetns", "resseting achievement: " + e.toString());
        }

    }

    @Override
    public void submitAchievementToGooglePlay(String pAnswer)
    {

        // Unlocks requested while signed out are ignored.
        if (this.isSignedIn()) {

            Log.i("Color heroes Saga ACHIEVEMENT", "ACHIEVEMENT NUMBER: " + pAnswer);
            // A non-numeric string throws NumberFormatException here, before the switch is
            // reached.
            int an = Integer.parseInt(pAnswer);

            // Each number from 1 to 33 maps to one achievement ID in string resources; for example
            // "7" unlocks local_bar_courageous. Numbers outside that range match no case and do
            // nothing.
            switch(an)
            {
                case 1:
                    //1-FIRST FIGHT
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_first_fight));
                    break;
                case 2:
                    //  2-NOT TOO SHABBY ,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_not_too_shabby));

                    break;
                case 3:
                    ///  3-EINSTEIN YOU'RE NOT,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_einstein_youre_not));

                    break;
                case 4:
                    //  4- BLINFOLDED,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_blindfolded));

                    break;
                case 5:
                    //  5-VETERAN,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_veteran));

                    break;
                case 6:
                    //   6-APPRENTICE
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_apprentice));

                    break;
                case 7:
                    //   7- LOCAL BAR COURAGEOUS,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_local_bar_courageous));

                    break;
                case 8:
                    //   8-WARRIOR ,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_warrior));


                    break;
                case 9:
                    //   9-CENTURION,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_centurion));

                    break;
                case 10:
                    //   10-MASTER,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_master));

                    break;
                case 11:
                    //   11-TRIBE CHIEF,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_tribe_chief));

                    break;
                case 12:
                    //   12-SHOGUN,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_shogun));


                    break;
                case 13:
                    //   13-LEGEND,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_legend));

                    break;
                case 14:
                    //   14-COLOR HERO,
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_color_hero));


                    break;
                case 15:
                    //   15-GLORIOUS LOOSER
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_glorious_looser));

                    break;
                case 16:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_match_apprentice));
                    break;

                case 17:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_match_adept));
                    break;


                case 18:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_match_master));
                    break;


                case 19:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_match_genius));
                    break;

                case 20:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_viking));
                    break;

                case 21:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_amazon));
                    break;

                case 22:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_apache));
                    break;
                case 23:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_gladiator));
                    break;
                case 24:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_ninja));
                    break;
                case 25:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_wrestler));
                    break;
                case 26:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_great_discoverer));
                    break;
                case 27:

                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_fortune_man));
                    break;
                case 28:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_welcome_back));
                    break;
                case 29:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_social_hero));
                    break;
                case 30:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_samurai));
                    break;
                case 31:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_zorro));
                    break;
                case 32:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_lara));
                    break;
                case 33:
                    NativeUtils.unlockAchievement(UtilActivity.this.getResources().getString(R.string.achievement_master_lee));
                    break;

            }
        }

    }
    @Override
    public void showAchievementsGooglePlay()
    {
        // Same pattern as the leaderboard: when signed out, this starts sign-in and the
        // achievements screen is not opened.
        if (!this.isSignedIn()) {
            NativeUtils.gameServicesSignIn();
        }
        else
        {
            NativeUtils.showAchievements();



        }
    }

    @Override
    public void showAchievementsNotifiactionGooglePlay() {

    }
    @Override
    public void publishFacebookScore(String pScorePass, String pAnswer)
    {

    }

    @Override
    public void publishTwitterScore(String pScorePass, String pAnswer)
    {

    }

}
