package com.chartboost.sdk.Model;

/** Stand-in for Chartboost's error types (an ad service, not served here); the stand-in SDK never fails. */
public final class CBError {

    /**
     * The SDK's enum has many more values than this one.
     */
    public enum CBImpressionError {
        NO_AD_FOUND
    }

    public enum CBClickError {
    }
}
