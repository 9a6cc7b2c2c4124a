/*
 * Every listener callback and every step marker goes to standard output, so the console shows
 * which callbacks each step caused and in what order. The run then ends by printing whether an
 * interstitial is cached at "Default" and a rewarded video at "Game Screen".
 */
package examples;

import android.os.Bundle;

import com.CalveRex.CustomEvents.ChartBoostInterstitialAdapter;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testing.LegacyHttpTestRunner;

/**
 * Start of the ad adapter: this plays the Mobile Ads SDK's part, which creates the custom event by
 * the class name it was given and drives it with its listener; the user's close goes through the
 * Chartboost stand-in.
 */
@RunWith(LegacyHttpTestRunner.class)
public class AdapterExample {

    @Test
    public void mediate() throws Exception {
        // The adapter is created by reflection through its no-argument constructor, so this needs
        // that exact class name and an accessible constructor.
        CustomEventInterstitial adapter = (CustomEventInterstitial) Class
                .forName("com.CalveRex.CustomEvents.ChartBoostInterstitialAdapter").getDeclaredConstructor().newInstance();
        CustomEventInterstitialListener listener = new CustomEventInterstitialListener() {
            public void onAdLoaded() {
                System.out.println("listener: onAdLoaded");
            }

            public void onAdOpened() {
                System.out.println("listener: onAdOpened");
            }

            public void onAdClosed() {
                System.out.println("listener: onAdClosed");
            }

            public void onAdFailedToLoad(int errorCode) {
                System.out.println("listener: onAdFailedToLoad " + errorCode);
            }
        };
        System.out.println("-- request");
        // Server parameters and the mediation ad request are null, and the extras are an empty
        // Bundle.
        adapter.requestInterstitialAd(RuntimeEnvironment.getApplication(), listener, null, null, new Bundle());
        System.out.println("-- show");
        adapter.showInterstitial();
        System.out.println("-- the user closes the ad");
        Chartboost.closeImpression();
        System.out.println("-- show with nothing cached");
        // The cached ad has been used, so the adapter test expects no listener line after this
        // marker.
        adapter.showInterstitial();
        System.out.println("-- a rewarded video closes");
        ((ChartBoostInterstitialAdapter) adapter).chartboostDelegate.didCloseRewardedVideo("Game Screen");
        // Both checks read the Chartboost cache after the rewarded-video close above.
        System.out.println("interstitial cached at Default: " + Chartboost.hasInterstitial("Default"));
        System.out.println("rewarded video cached at Game Screen: " + Chartboost.hasRewardedVideo("Game Screen"));
    }
}
