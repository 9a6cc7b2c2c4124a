package com.CalveRex.CustomEvents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Mediation custom event that serves Chartboost interstitials.
 */


public class ChartBoostInterstitialAdapter implements com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
{

    private ChartBoostInterstitialClass interstitial;
    public ChartboostDelegate chartboostDelegate;

    /**
     * Static, so every adapter instance shares one listener; each ad request overwrites it and the
     * delegate always reports to the most recent requester.
     */
    public static CustomEventInterstitialListener mListener;



    /**
     * Called by the Google Mobile Ads SDK when an interstitial ad is requested.
     *
     * @param context An Android context.
     * @param listener A listener object that allows for communication between the SDK and the
     *                 custom event.
     * @param serverParameter A string parameter sent from the server.
     * @param mediationAdRequest  An object that encapsulates targeting information.
     * @param customEventExtras A Bundle containing extra parameters.
     */
    @Override
    public void requestInterstitialAd(final Context context,final CustomEventInterstitialListener listener,
                                      String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras)
    {
        System.out.println("GOOGLE MEDIATION CALLING THIS!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        // A new wrapper is built on each request; it keeps only the context and fetches through
        // static Chartboost calls.
        interstitial = new ChartBoostInterstitialClass(context);

        // Must be assigned before the delegate is installed and the fetch starts, because the
        // cache callback reads it.
        mListener = listener;

        // The delegate is built and installed anew on every request, replacing whatever delegate
        // Chartboost held before.
        chartboostDelegate = new ChartboostDelegate()
        {
            /*
             * Chartboost delegate methods
             */

            /**
             * Called before requesting an interstitial.
             *
             * @param location The location for the Chartboost impression type.
             * @return boolean     Always true, so the interstitial is requested.
             */
            @Override
            public boolean shouldRequestInterstitial(String location)
            {
                return true;
            }

            /**
             * Called before an interstitial will be displayed on the screen.
             *
             * @param location The location for the Chartboost impression type.
             * @return boolean     Always true, so the interstitial is shown.
             */
            @Override
            public boolean shouldDisplayInterstitial(String location)
            {
                return true;
            }

			/* Cache Interstitial */

            /**
             * Called after an interstitial has been cached; reports the ad as loaded.
             *
             * @param location The location for the Chartboost impression type.
             */
            @Override
            public void didCacheInterstitial(String location)
            {
                System.out.println(" didCacheInterstitial");

                // This is the only load signal sent to mediation; caching for any location reports
                // a load.
                mListener.onAdLoaded();



            }

            /**
             * Called after an interstitial failed to load.
             *
             * @param location The location for the which the interstitial failed to load.
             * @param error    The reason for the error defined via a CBImpressionError.
             */
            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
            {
                // A load failure is logged and reported, so mediation moves on to its next network.
                String str = "didFailToLoadInterstitial : ";
                str += error.toString();
                System.out.println(str);
                mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }

			/* Show Interstitial */

            /**
             * Called after an interstitial has been dismissed.
             *
             * @param location The location for the Chartboost impression type.
             */
            @Override
            public void didDismissInterstitial(String location)
            {


                // Both dismiss and close call onAdClosed, so one interstitial that fires both
                // callbacks reports closed twice.
                mListener.onAdClosed();
            }

            /**
             * Called after an interstitial has been closed.
             *
             * @param location The location for the Chartboost impression type.
             */
            @Override
            public void didCloseInterstitial(String location)
            {
                mListener.onAdClosed();
            }

			/* Interstitial Click */

            /**
             * Called after an interstitial has been clicked by a user.
             *
             * @param location The location for the Chartboost impression type.
             */
            @Override
            public void didClickInterstitial(String location)
            {
            }

			/* Rewarded Video */

            /**
             * Called after a video has been closed; caches the next rewarded video.
             *
             * @param location The location for the Chartboost impression type.
             */
            @Override
            public void didCloseRewardedVideo(String location)
            {
                Log.d("Chartboost", "======== = = == didCloseRewardedVideo");
                // Re-caches a rewarded video under "Game Screen" after each close so the next one
                // is ready; this location differs from the interstitial's "Default".
                Chartboost.cacheRewardedVideo("Game Screen");
            }

            /**
             * Called after a video failed to load.
             *
             * @param location The location for the which the video failed to load.
             * @param error    The reason for the error defined via a CBImpressionError.
             */
            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
            {
                Log.d("Chartboost", "======== = = == didFailToLoadRewardedVideo"+error.toString());
            }

            /**
             * Called when a click could not be recorded.
             *
             * @param uriString The click URL string.
             * @param error     The error that prevented this action.
             */
            @Override
            public void didFailToRecordClick(String uriString, CBError.CBClickError error) {}
        };

        // Chartboost holds a single global delegate, so this replaces any delegate set elsewhere
        // in the app.
        Chartboost.setDelegate(chartboostDelegate);

        // Fetching starts only after the delegate is set, so the cache callback reaches this
        // delegate.
        interstitial.fetchAd();
    }

    /**
     * This method is called when the <code>CustomEvent</code> should present the interstitial
     * ad.
     */
    @Override
    public void showInterstitial()
    {

        Log.d("Chartboost", "======== = = == showing chartboost Interstitial");
        // The location must match the one cached in fetchAd ("Default"); if nothing is cached,
        // nothing is shown and the listener gets no callback.
        if (Chartboost.hasInterstitial("Default"))
        {


            Log.d("Chartboost", "======== = = == showing chartboost Interstitial 2");
            interstitial.show();

            // onAdOpened is reported right after the show call, not from a Chartboost display
            // callback.
            mListener.onAdOpened();

        }

    }

    /**
     * Called when the parent activity or fragment is paused.
     */
    @Override
    public void onPause()
    {

    }

    /**
     * Called when the parent activity or fragment is resumed.
     */
    @Override
    public void onResume()
    {


    }

    /**
     * Called when the parent activity or fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {


    }
}
