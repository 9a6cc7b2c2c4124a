/*
 * Tells whether the device can reach a network by asking the connectivity service for its active
 * network; a null one, as when offline, gives false instead of failing.
 */
package com.tallano.tracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TallanoTools {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isDeviceOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
