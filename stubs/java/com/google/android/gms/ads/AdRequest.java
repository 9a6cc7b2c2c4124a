package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads request (an ad service, not served here): its error codes. */
public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;
}
