package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play's cloud save service (not served here): the bytes per key, kept on the client. */
public final class AppStateManager {

    public static void update(GoogleApiClient client, int stateKey, byte[] data) {
        client.appState.put(stateKey, data.clone());
    }

    /**
     * Returns the bytes directly, where the real API gives a PendingResult.
     */
    public static byte[] load(GoogleApiClient client, int stateKey) {
        return client.appState.get(stateKey);
    }
}
