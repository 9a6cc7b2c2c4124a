/*
 * Base for interstitial wrappers: subclasses supply fetchAd and show, while the ad unit and
 * listener are held here.
 */
package com.CalveRex.CustomEvents;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public abstract class CustomEventInterstitial
{

    private String adUnit;

    private AdListener listener;

    private Context context;

    public abstract void fetchAd();

    public abstract void show();
    

    public void setAdUnit(String sampleAdUnit)
    {
        this.adUnit = sampleAdUnit;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void destroy()
    {
        // Only the listener is cleared; the ad unit stays set.
        listener = null;
    }
}
