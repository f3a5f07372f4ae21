package com.fyber.fairbid.ads.banner;

/** Stand-in for the FairBid SDK: why a banner failed. */
public class BannerError {
    private final String errorMessage;

    public BannerError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
