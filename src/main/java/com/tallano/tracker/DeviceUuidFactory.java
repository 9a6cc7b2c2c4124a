package com.tallano.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One UUID for this device: made from the Android id (random where there is none) on first use,
 * then kept in the preferences so that every call gives the same.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "TallanoDeviceId";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceUuidFactory(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS_FILE, 0);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The same Android id always gives the same name-based UUID; without one, a random
			// UUID is made and only the stored copy keeps it stable.
			id = (androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID()).toString();
			// commit writes at once, so the id is stored before the constructor returns.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
