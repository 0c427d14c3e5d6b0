package requests;

/** A request of an exchange (type only). */
public final class Request {
}
