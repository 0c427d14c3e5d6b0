package request;

/** The source part of a settings record (type only). */
public final class RequestOptions {
}
