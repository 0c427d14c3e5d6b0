package analyticsapi;

/** Told when the analytics connector becomes available. */
public interface AnalyticsListener {
    void onAnalyticsAvailable(AnalyticsProvider provider);
}
