package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for Play Games v2 (not served here): counts its initializations. */
public final class PlayGamesSdk {
    public static int initializations = 0;

    public static void initialize(Context context) {
        initializations++;
    }
}
