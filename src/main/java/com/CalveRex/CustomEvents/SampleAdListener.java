/*
 * Empty ad-event callbacks, so a subclass overrides only the ones it needs.
 */
package com.CalveRex.CustomEvents;

import android.net.sip.SipErrorCode;

public abstract class SampleAdListener
{
    public void onAdFetchSucceeded()
    {
    }

    public void onAdFetchFailed(SipErrorCode reason)
    {
    }

    public void onAdFullScreen()
    {
    }

    public void onAdClosed()
    {
    }
}
