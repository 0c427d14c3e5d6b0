package crashcore;

/** A breadcrumb event handed to the crash log's analytics handler. */
public final class AnalyticsEvent {
}
