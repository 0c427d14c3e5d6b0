package app.rollout;

/** The operating system of a crash report: platform code, version, build and whether rooted. */
public final class PlatformInfoImpl implements PlatformInfo {
    public final int platform;
    public final String version;
    public final String buildVersion;
    public final boolean jailbroken;

    public PlatformInfoImpl(int platform, String version, String buildVersion, boolean jailbroken) {
        this.platform = platform;
        this.version = version;
        this.buildVersion = buildVersion;
        this.jailbroken = jailbroken;
    }
}
