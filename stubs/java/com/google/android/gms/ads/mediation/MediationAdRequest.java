package com.google.android.gms.ads.mediation;

/** Stand-in for the Google Mobile Ads targeting of a mediated request (an ad service, not served here). */
public interface MediationAdRequest {
}
