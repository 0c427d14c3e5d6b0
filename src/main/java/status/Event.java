package status;

/** A push-session status event; status 0 means the session finished normally. */
public final class Event {
    public int statusCode;
}
