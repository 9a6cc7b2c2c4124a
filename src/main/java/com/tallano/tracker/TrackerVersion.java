/*
 * Holds the tracker's version string as a compile-time constant.
 */
package com.tallano.tracker;

/**
 * Tracker version
 */
public class TrackerVersion {
    public static final String VERSION = "1.1.2";
}
