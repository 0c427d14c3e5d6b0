package analyticsapi;

/** Gives the analytics connector. */
public interface AnalyticsProvider {
    Object get();
}
