package com.soldanor.http;

/** The base of the handlers of the requests that an HTTP connection carries. */
public abstract class RequestHandler {
}
