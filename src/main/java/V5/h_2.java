package V5;

import java.util.logging.Logger;

import okhttp3.WebSocket;

/**
 * A realtime transport over an OkHttp web socket: x is the open socket, y the transport's logger.
 */
public final class h_2 {
    public static final Logger y = Logger.getLogger(h_2.class.getName());
    public WebSocket x;

    public h_2(WebSocket webSocket) {
        this.x = webSocket;
    }
}
