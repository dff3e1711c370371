package com.soldanor.http;

/** A response that a handler leaves to its caller to write; handlers that write their own give none. */
public interface Response {
}
