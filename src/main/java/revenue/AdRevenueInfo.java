package revenue;

import ads.AdFormat;

/**
 * The revenue of one paid ad impression, as MainActivity.onAdRevenuePaid reports it: the revenue
 * in USD, the network that served the ad and the mediation it came through, the placement and ad
 * unit ids, and the ad format.
 */
public final class AdRevenueInfo {
    public final double revenue;
    public final String network;
    public final String mediatedNetwork;
    public final String placementId;
    public final String adUnitId;
    public final AdFormat format;

    public AdRevenueInfo(double revenue, String network, String mediatedNetwork, String placementId, String adUnitId, AdFormat format) {
        this.revenue = revenue;
        this.network = network;
        this.mediatedNetwork = mediatedNetwork;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.format = format;
    }
}
