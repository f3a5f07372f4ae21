package com.fyber;

import android.app.Activity;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;

/**
 * Stand-in for the FairBid SDK's entry point (the ad service is not rebuilt here). It keeps how it
 * was configured and how often it was started, and reports its one network to the listener.
 */
public class FairBid {
    public static String appId;
    public static boolean logsEnabled = false;
    public static boolean autoRequesting = true;
    public static int starts = 0;

    private MediationStartedListener mediationStartedListener;

    public static FairBid configureForAppId(String id) {
        appId = id;
        return new FairBid();
    }

    public FairBid enableLogs() {
        logsEnabled = true;
        return this;
    }

    public FairBid disableAutoRequesting() {
        autoRequesting = false;
        return this;
    }

    public FairBid withMediationStartedListener(MediationStartedListener listener) {
        mediationStartedListener = listener;
        return this;
    }

    public void start(Activity activity) {
        starts++;
        if (mediationStartedListener != null) {
            // This stub reports one fixed network; the SDK reports each mediated network started.
            mediationStartedListener.onNetworkStarted(new MediatedNetwork("stand-in network", "1.0"));
        }
    }

    /** Keeps the muted state. */
    public static class Settings {
        public static boolean muted = false;

        public static void setMuted(boolean isMuted) {
            muted = isMuted;
        }
    }
}
