package com.lanralin.snapmobileandroid.objects;

import requests.Request;

/** Attaches a request to the exchange it belongs to and gives that exchange back. */
public interface RequestHandler {
    Object attach(Request request);
}
