package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Firebase Analytics (not served here): keeps and logs each event. */
public final class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        // Unlike Firebase, the event is only kept and logged here, never sent.
        events.add(Pair.create(name, params));
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
