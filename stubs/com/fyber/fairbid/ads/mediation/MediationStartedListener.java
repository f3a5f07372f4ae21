package com.fyber.fairbid.ads.mediation;

/** Stand-in for the FairBid SDK: told of each network's start. */
public interface MediationStartedListener {
    void onNetworkStarted(MediatedNetwork network);

    void onNetworkFailedToStart(MediatedNetwork network, String message);
}
