package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.FullscreenListener;

/** Stand-in for the FairBid SDK: the interstitial callbacks. */
public interface InterstitialListener extends FullscreenListener {
}
