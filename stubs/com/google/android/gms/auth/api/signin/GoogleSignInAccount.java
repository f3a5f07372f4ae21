package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In (not served here): the signed-in player's account. */
public class GoogleSignInAccount {
}
