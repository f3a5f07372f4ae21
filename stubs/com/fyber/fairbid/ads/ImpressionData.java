package com.fyber.fairbid.ads;

import java.util.Locale;

/** Stand-in for the FairBid SDK: what the stand-in ad network says of the ad it showed. */
public class ImpressionData {
    private final PlacementType placementType;

    public ImpressionData(PlacementType placementType) {
        this.placementType = placementType;
    }

    public String getDemandSource() {
        return "stand-in network";
    }

    public PlacementType getPlacementType() {
        return placementType;
    }

    public String getNetworkInstanceId() {
        return "stand-in-" + placementType.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Fixed per type: 0.001 × (internal code + 1), so 0.002 for an interstitial; FairBid reports
     * the impression's real payout.
     */
    public double getNetPayout() {
        return 0.001 * (placementType.getInternalCode() + 1);
    }

    public String getCurrency() {
        return "USD";
    }

    public String getRenderingSdk() {
        return "stand-in SDK";
    }

    public String getJsonString() {
        return String.format(Locale.ROOT, "{\"demand_source\":\"%s\",\"placement_type\":\"%s\",\"network_instance_id\":\"%s\",\"net_payout\":%s,\"currency\":\"%s\",\"rendering_sdk\":\"%s\"}",
                getDemandSource(), placementType, getNetworkInstanceId(), getNetPayout(), getCurrency(), getRenderingSdk());
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
