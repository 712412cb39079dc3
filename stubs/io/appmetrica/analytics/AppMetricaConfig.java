// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics), which no Maven registry
// here serves: only the members the game calls. The config only holds what it is given.
package io.appmetrica.analytics;

public final class AppMetricaConfig {

    public final String apiKey;
    public final int sessionTimeout;
    public final boolean crashReporting;
    public final boolean nativeCrashReporting;
    public final boolean locationTracking;
    public final boolean firstActivationAsUpdate;
    public final boolean dataSendingEnabled;

    private AppMetricaConfig(Builder builder) {
        this.apiKey = builder.apiKey;
        this.sessionTimeout = builder.sessionTimeout;
        this.crashReporting = builder.crashReporting;
        this.nativeCrashReporting = builder.nativeCrashReporting;
        this.locationTracking = builder.locationTracking;
        this.firstActivationAsUpdate = builder.firstActivationAsUpdate;
        this.dataSendingEnabled = builder.dataSendingEnabled;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    @Override
    public String toString() {
        return "AppMetricaConfig{sessionTimeout=" + sessionTimeout + ", crashReporting=" + crashReporting
                + ", nativeCrashReporting=" + nativeCrashReporting + ", locationTracking=" + locationTracking
                + ", firstActivationAsUpdate=" + firstActivationAsUpdate + ", dataSendingEnabled=" + dataSendingEnabled + "}";
    }

    public static final class Builder {
        private final String apiKey;
        /**
         * An option never set stays 0 or false in this stub (data sending true). The SDK's config
         * keeps unset options null so that its own defaults apply.
         */
        private int sessionTimeout;
        private boolean crashReporting;
        private boolean nativeCrashReporting;
        private boolean locationTracking;
        private boolean firstActivationAsUpdate;
        private boolean dataSendingEnabled = true;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withSessionTimeout(int seconds) {
            this.sessionTimeout = seconds;
            return this;
        }

        public Builder withCrashReporting(boolean enabled) {
            this.crashReporting = enabled;
            return this;
        }

        public Builder withNativeCrashReporting(boolean enabled) {
            this.nativeCrashReporting = enabled;
            return this;
        }

        public Builder withLocationTracking(boolean enabled) {
            this.locationTracking = enabled;
            return this;
        }

        public Builder handleFirstActivationAsUpdate(boolean value) {
            this.firstActivationAsUpdate = value;
            return this;
        }

        public Builder withDataSendingEnabled(boolean enabled) {
            this.dataSendingEnabled = enabled;
            return this;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(this);
        }
    }
}
