package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/** Stand-in for the FairBid SDK: the banner callbacks. */
public interface BannerListener {
    void onRequestStart(String placementId, String requestId);

    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onError(String placementId, BannerError error);
}
