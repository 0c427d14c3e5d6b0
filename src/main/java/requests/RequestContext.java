package requests;

/** The request a callback works for (type only). */
public final class RequestContext {
}
