package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (an ad service, not served here). An ad cached for a location
 * is kept until shown; a shown interstitial stays on screen until closeImpression, the user's part.
 */
public final class Chartboost {

    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();
    private static String shown;

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * Caches at once and calls back before returning, where the real SDK loads over the network.
     */
    public static void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location)) {
            interstitials.add(location);
            delegate.didCacheInterstitial(location);
        }
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        if (interstitials.contains(location) && delegate.shouldDisplayInterstitial(location)) {
            interstitials.remove(location);
            shown = location;
        }
    }

    /** The user closes the interstitial on screen. */
    public static void closeImpression() {
        if (shown != null) {
            String location = shown;
            shown = null;
            delegate.didDismissInterstitial(location);
            delegate.didCloseInterstitial(location);
        }
    }

    public static void cacheRewardedVideo(String location) {
        rewardedVideos.add(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }
}
