package com.soldanor.proxy.socks;

import com.soldanor.core.Resolver;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves host names through {@link InetAddress}.
 */
final class HostResolver implements Resolver<InetAddress, UnknownHostException> {
        
    /**
     * Query the name server for the IP address of destination name specified
     * as {@code host}.
     * 
     * @param host A destination name.
     * 
     * @return The IP address queried to the name server.
     */
    @Override
    public InetAddress resolve(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }

}
