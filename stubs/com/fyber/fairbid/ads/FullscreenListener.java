package com.fyber.fairbid.ads;

/** Stand-in for the FairBid SDK: the callbacks that interstitial and rewarded ads share. */
public interface FullscreenListener {
    void onRequestStart(String placementId, String requestId);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);
}
