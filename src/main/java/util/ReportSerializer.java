package util;

/** Serializes crash reports (type only). */
public interface ReportSerializer {
}
