package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/** Stand-in for Chartboost's delegate (an ad service, not served here): each callback does nothing unless overridden. */
public abstract class ChartboostDelegate {

    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didCloseRewardedVideo(String location) {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }

    public void didFailToRecordClick(String uriString, CBError.CBClickError error) {
    }
}
