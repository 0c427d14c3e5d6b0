package client;

import ui.HostDelegate;

/** A push session's connection: where it connects, with which options, and who hears failures. */
public final class PushContext {
    public Object options;
    public Object endpoint;
    public HostDelegate callbackDelegate;
    public boolean connected;

    /** (Re)connects to the endpoint with the options, keeping both. */
    public void connect(Object endpoint, Object options) {
        this.endpoint = endpoint;
        this.options = options;
        this.connected = true;
    }
}
