package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.FullscreenListener;

/** Stand-in for the FairBid SDK: the rewarded callbacks, with the reward on completion. */
public interface RewardedListener extends FullscreenListener {
    void onCompletion(String placementId, boolean userRewarded);
}
