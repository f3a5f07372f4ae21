package com.google.android.gms.games;

/** Stand-in for Play Games v2 (not served here): whether the player is authenticated. */
public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
