package com.fyber.fairbid.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the FairBid SDK's banners. The first show of a placement puts a plain 320x50 px ad
 * view into the options' container and later answers onLoad, then onShow; a later show only makes
 * it visible again. The ad views are kept by placement.
 */
public class Banner {
    public static final Map<String, View> adViews = new HashMap<>();
    private static BannerListener listener;

    public static void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void show(String placementId, BannerOptions options, Activity activity) {
        View adView = adViews.get(placementId);
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            return;
        }
        adView = new View(activity);
        adView.setBackgroundColor(Color.rgb(255, 193, 7));
        options.container.addView(adView, new ViewGroup.LayoutParams(320, 50));
        adViews.put(placementId, adView);
        // Unlike the SDK, which can report onError, this stub always loads and shows a plain view.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onLoad(placementId);
            listener.onShow(placementId, new ImpressionData(PlacementType.BANNER));
        });
    }

    public static void hide(String placementId) {
        View adView = adViews.get(placementId);
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
    }

    public static void destroy(String placementId) {
        View adView = adViews.remove(placementId);
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
