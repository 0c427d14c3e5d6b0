package network;

/**
 * Options of one blocking API call: its connect timeout in ms (-1 for the default) and how many
 * times it may be tried.
 */
public final class RequestOptions {
    public final int timeoutMs;
    public final int maxTries;

    public RequestOptions(int timeoutMs, int maxTries) {
        this.timeoutMs = timeoutMs;
        this.maxTries = maxTries;
    }
}
