package app.network;

/** Failure of a request reported by the realtime connection's error event. */
public class RequestHandler extends Exception {
    public RequestHandler(String message) {
        super(message);
    }
}
