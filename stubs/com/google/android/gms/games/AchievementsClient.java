package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Games' achievements: the achievements screen, and the unlocked ids kept. */
public class AchievementsClient {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final List<String> unlocked = new ArrayList<>();

    public Task<Intent> getAchievementsIntent() {
        return Games.screen(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    public void unlock(String id) {
        unlocked.add(id);
    }
}
