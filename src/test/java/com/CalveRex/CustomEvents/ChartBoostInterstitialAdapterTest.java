/*
 * Tests drive the Chartboost interstitial adapter the way the Mobile Ads SDK does. Each test loads
 * the adapter by class name and gives it a listener that writes every callback as a word into a
 * list. The assertions then compare those lists, so both the order and the count of callbacks are
 * checked. The cases cover these points: caching at the "Default" location, showing and closing an
 * ad, showing again once the ad is used, turning a failed load into an error code, a second
 * request taking over the callbacks, and a closed rewarded video caching the next one.
 */
package com.CalveRex.CustomEvents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.LegacyHttpTestRunner;

@RunWith(LegacyHttpTestRunner.class)
public class ChartBoostInterstitialAdapterTest {

    /** Creates the adapter by its class name and requests an ad, as the Mobile Ads SDK does. */
    private static CustomEventInterstitial request(final List<String> heard) throws Exception {
        // The adapter is created by reflection through its no-argument constructor, so that
        // constructor must stay accessible and the class must keep exactly this name. Otherwise
        // every test here fails with a reflection exception.
        CustomEventInterstitial adapter = (CustomEventInterstitial) Class
                .forName("com.CalveRex.CustomEvents.ChartBoostInterstitialAdapter").getDeclaredConstructor().newInstance();
        // Server parameters and the mediation ad request are passed as null and the extras as an
        // empty Bundle, so the adapter gets no settings from the request.
        adapter.requestInterstitialAd(RuntimeEnvironment.getApplication(), new CustomEventInterstitialListener() {
            public void onAdLoaded() {
                heard.add("loaded");
            }

            public void onAdOpened() {
                heard.add("opened");
            }

            public void onAdClosed() {
                heard.add("closed");
            }

            public void onAdFailedToLoad(int errorCode) {
                heard.add("failed " + errorCode);
            }
        }, null, null, new Bundle());
        return adapter;
    }

    @Test
    public void requestCachesAnAdAtDefaultAndReportsItLoaded() throws Exception {
        List<String> heard = new ArrayList<String>();
        request(heard);
        // Loading happens within the request call itself, so the cache and the single "loaded"
        // entry can be checked right after it returns.
        assertTrue(Chartboost.hasInterstitial("Default"));
        assertEquals(Arrays.asList("loaded"), heard);
    }

    @Test
    public void showOpensTheCachedAdAndNothingOnceItIsUsed() throws Exception {
        List<String> heard = new ArrayList<String>();
        CustomEventInterstitial adapter = request(heard);
        adapter.showInterstitial();
        assertEquals(Arrays.asList("loaded", "opened"), heard);
        // One close of the impression is expected to add "closed" twice, which brings the list to
        // four entries.
        Chartboost.closeImpression();
        assertEquals(Arrays.asList("loaded", "opened", "closed", "closed"), heard);

        // With the cached ad used up, a second show and close must add nothing, so the list stays
        // at four.
        adapter.showInterstitial();
        Chartboost.closeImpression();
        assertEquals(4, heard.size());
    }

    @Test
    public void failedLoadIsReportedAsNoFill() throws Exception {
        List<String> heard = new ArrayList<String>();
        ((ChartBoostInterstitialAdapter) request(heard)).chartboostDelegate
                .didFailToLoadInterstitial("Default", CBError.CBImpressionError.NO_AD_FOUND);
        // The request has already reported loaded, so the failure comes second; NO_AD_FOUND
        // reaches the listener as error code 3.
        assertEquals(Arrays.asList("loaded", "failed 3"), heard);
    }

    @Test
    public void callbacksReachTheLatestRequestsListener() throws Exception {
        List<String> first = new ArrayList<String>();
        List<String> second = new ArrayList<String>();
        // The first request's list keeps only its own "loaded". The show after the second request
        // is heard only by the second listener.
        request(first);
        request(second).showInterstitial();
        assertEquals(Arrays.asList("loaded"), first);
        assertEquals(Arrays.asList("loaded", "opened"), second);
    }

    @Test
    public void closedRewardedVideoCachesTheNextAtGameScreen() throws Exception {
        ChartBoostInterstitialAdapter adapter = (ChartBoostInterstitialAdapter) request(new ArrayList<String>());
        // The delegate callback is called directly, without any Chartboost event behind it.
        adapter.chartboostDelegate.didCloseRewardedVideo("Game Screen");
        assertTrue(Chartboost.hasRewardedVideo("Game Screen"));
    }
}
