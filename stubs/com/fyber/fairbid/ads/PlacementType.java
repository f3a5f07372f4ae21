package com.fyber.fairbid.ads;

/** Stand-in for the FairBid SDK: the kind of placement, with its internal code. */
public enum PlacementType {
    BANNER(0), INTERSTITIAL(1), REWARDED(2);

    private final int internalCode;

    PlacementType(int internalCode) {
        this.internalCode = internalCode;
    }

    public int getInternalCode() {
        return internalCode;
    }
}
