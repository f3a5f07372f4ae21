package com.google.android.gms.games;

/** Stand-in for Play Games v1's players client, of which nothing is called. */
public class PlayersClient {
}
