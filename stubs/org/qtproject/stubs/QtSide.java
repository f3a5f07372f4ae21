package org.qtproject.stubs;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Qt side (the C++ that is not here): keeps what reaches it through the native
 * methods, where a test can read and clear it, and logs each call.
 */
public final class QtSide {
    public static final String TAG = "QtSide";

    /** The last value of each app property. */
    public static final Map<String, Object> properties = new HashMap<>();
    /** Each OK dialog as its title, text and button. */
    public static final List<String[]> dialogs = new ArrayList<>();
    /** The last fetched data and the last push result of each save. */
    public static final Map<String, String> fetched = new HashMap<>();
    public static final Map<String, Boolean> pushed = new HashMap<>();
    /** Qt 5 key presses that went to Qt, and those that went past it. */
    public static final List<Integer> keysToQt = new ArrayList<>();
    public static final List<Integer> keysPastQt = new ArrayList<>();
    public static int rewardedCompletions = 0;
    public static int bannerClicks = 0;
    public static int splashHides = 0;

    public static void clear() {
        properties.clear();
        dialogs.clear();
        fetched.clear();
        pushed.clear();
        keysToQt.clear();
        keysPastQt.clear();
        rewardedCompletions = 0;
        bannerClicks = 0;
        splashHides = 0;
    }

    static void property(String name, Object value) {
        properties.put(name, value);
        Log.d(TAG, "setAppProperty " + name + " = " + value);
    }

    static void dialog(String title, String text, String button) {
        dialogs.add(new String[] {title, text, button});
        Log.d(TAG, "setShowOkDialogFor " + title + " | " + text + " | " + button);
    }

    static void rewardedCompleted() {
        rewardedCompletions++;
        Log.d(TAG, "setAdRewardedCompleted");
    }

    static void bannerClicked() {
        bannerClicks++;
        Log.d(TAG, "setAdBannerClicked");
    }

    static void fetchSaveReady(String key, String data) {
        fetched.put(key, data);
        Log.d(TAG, "setFetchSaveReady " + key + " = " + data);
    }

    static void pushSaveReady(String key, boolean success) {
        pushed.put(key, success);
        Log.d(TAG, "setPushSaveReady " + key + " = " + success);
    }
}
