package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

/**
 * Stand-in for the Google Mobile Ads custom event interface (an ad service, not served here): the
 * SDK creates the adapter by its class name and calls it through these members.
 */
public interface CustomEventInterstitial {

    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
            MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();

    void onPause();

    void onResume();

    void onDestroy();
}
