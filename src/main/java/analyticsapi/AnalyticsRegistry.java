package analyticsapi;

/** Where listeners wait for the analytics connector. */
public interface AnalyticsRegistry {
}
