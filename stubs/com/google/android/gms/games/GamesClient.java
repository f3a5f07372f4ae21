package com.google.android.gms.games;

import android.view.View;

/** Stand-in for Play Games v1's games client: keeps the view that its pop-ups show over. */
public class GamesClient {
    public static View viewForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
