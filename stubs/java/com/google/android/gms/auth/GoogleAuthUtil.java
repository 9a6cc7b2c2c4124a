package com.google.android.gms.auth;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for Google's OAuth token service (a sign-in service, not served here): one token per account and scope. */
public final class GoogleAuthUtil {

    /**
     * Never throws, unlike the real call, and equal inputs give equal tokens.
     */
    public static String getToken(Context context, String accountName, String scope) {
        return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
