package com.google.android.gms.ads.mediation.customevent;

/** Stand-in for the Google Mobile Ads listener that a custom event reports to (an ad service, not served here). */
public interface CustomEventInterstitialListener {

    void onAdLoaded();

    void onAdOpened();

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);
}
