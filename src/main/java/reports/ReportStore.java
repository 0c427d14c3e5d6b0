package reports;

/** The crash reporter's report store (type only). */
public interface ReportStore {
}
