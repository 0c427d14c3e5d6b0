package exchange;

import requests.Request;

/** One request/response exchange and its request. */
public final class ExchangeContext {
    public Request request;
}
