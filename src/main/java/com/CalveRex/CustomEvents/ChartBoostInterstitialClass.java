/*
 * Wraps Chartboost's static interstitial calls behind the CustomEventInterstitial contract, always
 * using the "Default" location: fetchAd caches an interstitial there and show displays it. The
 * setters and destroy only defer to the base class, and the context is just stored.
 */
package com.CalveRex.CustomEvents;

import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;

public class ChartBoostInterstitialClass extends CustomEventInterstitial
{

    private String adUnit;

    private SampleAdListener listener;

    private Context context;

    public ChartBoostInterstitialClass(final Context context)
    {
        this.context = context;
    }

    @Override
    public void fetchAd() {
    	// Caching is asynchronous; the result arrives through whichever Chartboost delegate is
    	// currently set, and showing should wait until that location is cached.
    	Chartboost.cacheInterstitial("Default");
    }

    @Override
    public void show() {
		Chartboost.showInterstitial("Default");
    }

    @Override
    public void setAdUnit(String sampleAdUnit)
    {
        super.setAdUnit(sampleAdUnit);
    }

    @Override
    public void setAdListener(AdListener listener)
    {
        super.setAdListener(listener);
    }

    @Override
    public void destroy()
    {
        super.destroy();
    }
    
   
}
