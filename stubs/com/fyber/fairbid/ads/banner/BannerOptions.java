package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

/** Stand-in for the FairBid SDK: where a banner goes, and whether it is adaptive. */
public class BannerOptions {
    public ViewGroup container;
    public boolean adaptive;

    public BannerOptions placeInContainer(ViewGroup viewGroup) {
        container = viewGroup;
        return this;
    }

    public BannerOptions setAdaptive(boolean isAdaptive) {
        adaptive = isAdaptive;
        return this;
    }
}
