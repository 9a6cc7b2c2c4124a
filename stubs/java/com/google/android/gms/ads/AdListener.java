package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads listener type (an ad service, not served here). */
public abstract class AdListener {
}
