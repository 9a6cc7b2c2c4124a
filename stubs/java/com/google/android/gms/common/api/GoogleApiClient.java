package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' API client (a sign-in service, not served here). It connects
 * at once, and keeps in memory what the games and app-state stand-ins are given for its player.
 */
public class GoogleApiClient {

    /** The CLIENT_* flags it was built with. */
    public final int clients;
    public final Map<String, List<Long>> scores = new LinkedHashMap<String, List<Long>>();
    public final Set<String> achievements = new LinkedHashSet<String>();
    public final Map<Integer, byte[]> appState = new HashMap<Integer, byte[]>();
    private boolean connected;

    public GoogleApiClient(int clients) {
        this.clients = clients;
    }

    /**
     * Connects at once, unlike the real connect, which is asynchronous.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
