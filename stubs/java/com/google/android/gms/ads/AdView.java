package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads banner view (an ad service, not served here); it shows nothing. */
public class AdView {

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
