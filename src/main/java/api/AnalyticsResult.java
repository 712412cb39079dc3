package api;

/**
 * The outcome of handing an event to the analytics.
 */
public enum AnalyticsResult {
    SUCCESS
}
