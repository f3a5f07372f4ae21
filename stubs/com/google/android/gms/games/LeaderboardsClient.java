package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Games' leaderboards: their screens, and the submitted scores kept. */
public class LeaderboardsClient {
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String ACTION_VIEW_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    /** Each submission as "leaderboard id=score". */
    public static final List<String> submitted = new ArrayList<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Games.screen(new Intent(ACTION_VIEW_LEADERBOARD_SCORES).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.screen(new Intent(ACTION_VIEW_LEADERBOARDS));
    }

    /**
     * Only adds the submission to the list, whereas Play Games sends the score to the leaderboard
     * on Google's servers.
     */
    public void submitScore(String leaderboardId, long score) {
        submitted.add(leaderboardId + "=" + score);
    }
}
