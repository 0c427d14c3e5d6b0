package content;

/** Lock object taken before system services are looked up for older platform versions. */
public final class LegacyHolder {
    public static final Object value = new Object();

    private LegacyHolder() {
    }
}
