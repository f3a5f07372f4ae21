package com.google.android.gms.games;

import android.app.Activity;

/** Stand-in for Play Games v2 (not served here): hands out its clients. */
public final class PlayGames {
    /**
     * Ignores the activity; Play Games v2 ties each client to it.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }
}
