package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the FairBid SDK's interstitial ads: keeps the loaded placements and counts requests. */
public class Interstitial {
    public static final Set<String> available = new HashSet<>();
    public static int requests = 0;
    private static InterstitialListener listener;

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void request(String placementId) {
        requests++;
        FullscreenAds.request(listener, available, placementId);
    }

    public static boolean isAvailable(String placementId) {
        return available.contains(placementId);
    }

    /**
     * Ignores the activity and displays nothing; FairBid shows the ad over that activity.
     */
    public static void show(String placementId, Activity activity) {
        FullscreenAds.show(listener, available, placementId, PlacementType.INTERSTITIAL);
    }
}
