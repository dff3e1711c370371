package com.soldanor.mpn;

/** Stand-in for outside code: an answer of the mobile push notification (MPN) service to a request. */
public class Response {
}
