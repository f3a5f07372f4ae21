package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the FairBid SDK's rewarded ads: keeps the loaded placements and counts requests. */
public class Rewarded {
    public static final Set<String> available = new HashSet<>();
    public static int requests = 0;
    private static RewardedListener listener;

    public static void setRewardedListener(RewardedListener rewardedListener) {
        listener = rewardedListener;
    }

    public static void request(String placementId) {
        requests++;
        FullscreenAds.request(listener, available, placementId);
    }

    public static boolean isAvailable(String placementId) {
        return available.contains(placementId);
    }

    /**
     * Ignores the activity, displays nothing and rewards at once; FairBid shows the ad over that
     * activity.
     */
    public static void show(String placementId, Activity activity) {
        FullscreenAds.show(listener, available, placementId, PlacementType.REWARDED);
    }
}
