package transport;

/** The crash-report transport (type only: names the crash dependencies' logger). */
public final class TransportService {
}
