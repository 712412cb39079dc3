// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics), which no Maven registry
// here serves: only the members the game calls. The revenue record only holds what it is given.
package io.appmetrica.analytics;

import java.util.Currency;
import java.util.Map;

public final class AdRevenue {

    public final double adRevenue;
    public final Currency currency;
    public final String adNetwork;
    public final String adPlacementId;
    public final AdType adType;
    public final String adUnitId;
    public final Map<String, String> payload;

    private AdRevenue(Builder builder) {
        this.adRevenue = builder.adRevenue;
        this.currency = builder.currency;
        this.adNetwork = builder.adNetwork;
        this.adPlacementId = builder.adPlacementId;
        this.adType = builder.adType;
        this.adUnitId = builder.adUnitId;
        this.payload = builder.payload;
    }

    public static Builder newBuilder(double adRevenue, Currency currency) {
        return new Builder(adRevenue, currency);
    }

    @Override
    public String toString() {
        return "AdRevenue{" + adRevenue + " " + currency + ", network=" + adNetwork + ", placement=" + adPlacementId
                + ", type=" + adType + ", unit=" + adUnitId + ", payload=" + payload + "}";
    }

    /**
     * AppMetrica's builder also has setters for the ad unit name, placement name and precision;
     * this stub keeps only these five.
     */
    public static final class Builder {
        private final double adRevenue;
        private final Currency currency;
        private String adNetwork;
        private String adPlacementId;
        private AdType adType;
        private String adUnitId;
        private Map<String, String> payload;

        private Builder(double adRevenue, Currency currency) {
            this.adRevenue = adRevenue;
            this.currency = currency;
        }

        public Builder withAdNetwork(String adNetwork) {
            this.adNetwork = adNetwork;
            return this;
        }

        public Builder withAdPlacementId(String adPlacementId) {
            this.adPlacementId = adPlacementId;
            return this;
        }

        public Builder withAdType(AdType adType) {
            this.adType = adType;
            return this;
        }

        public Builder withAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder withPayload(Map<String, String> payload) {
            this.payload = payload;
            return this;
        }

        public AdRevenue build() {
            return new AdRevenue(this);
        }
    }
}
