package com.fyber.fairbid.ads;

import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.Set;

/**
 * Stand-in for the FairBid SDK: how interstitial and rewarded ads load and show. A request is
 * answered later on the main looper, filled unless a test turned fill off; a shown ad is used up.
 */
public class FullscreenAds {
    public static boolean fill = true;
    private static int requestCount = 0;

    static void request(FullscreenListener listener, Set<String> available, String placementId) {
        final String requestId = "request-" + (++requestCount);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRequestStart(placementId, requestId);
            if (fill) {
                available.add(placementId);
                listener.onAvailable(placementId);
            } else {
                available.remove(placementId);
                listener.onUnavailable(placementId);
            }
        });
    }

    static void show(FullscreenListener listener, Set<String> available, String placementId, PlacementType type) {
        ImpressionData impressionData = new ImpressionData(type);
        if (!available.remove(placementId)) {
            listener.onShowFailure(placementId, impressionData);
            return;
        }
        // Show, completion and hide come at once; the SDK waits until the ad closes.
        listener.onShow(placementId, impressionData);
        if (listener instanceof RewardedListener) {
            ((RewardedListener) listener).onCompletion(placementId, true);
        }
        listener.onHide(placementId);
    }
}
