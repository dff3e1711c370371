package com.soldanor.client.net;

import com.soldanor.common.resolve.Resolution;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Resolves the host of an endpoint to an address. */
public class Resolver {
    private static final Resolver INSTANCE = new Resolver();

    public static Resolver getInstance() {
        return INSTANCE;
    }

    /** No endpoint resolves trivially (there is nothing to reach). */
    public Resolution resolve(Endpoint endpoint) {
        if (endpoint == null) {
            return new Resolution(null, true);
        }
        try {
            InetAddress.getByName(endpoint.host);
            return new Resolution(endpoint.toString(), true);
        } catch (UnknownHostException e) {
            return new Resolution(endpoint.toString(), false);
        }
    }
}
