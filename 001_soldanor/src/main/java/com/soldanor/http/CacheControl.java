package com.soldanor.http;

import com.soldanor.a.cache.HttpFileServer;
import com.soldanor.common.logging.Logger2;
import com.soldanor.http.session.HttpResponse;
import com.soldanor.session.ClientSession;
import com.soldanor.util.listener.ListenerConfig;

/** The freshness lifetime of a served file, set on the response when caching is on. */
public final class CacheControl {
    private CacheControl() {
    }

    /**
     * Sets the response's max-age from the listener's configuration, when caching is enabled.
     *
     * @return the max-age in seconds (0 when the response is not to be cached).
     */
    public static int maxAge(ClientSession session, ListenerConfig config, HttpResponse response, Logger2 logger) {
        int maxAge = HttpFileServer.isCacheEnabled(config) ? config.getMaxAge() : 0;
        if (maxAge > 0) {
            response.getHeaders().setHeader("Cache-Control", "max-age=" + maxAge);
            if (logger.isDebugEnabled()) {
                logger.debug("max-age " + maxAge + " for " + session.getConnection().getPath());
            }
        }
        return maxAge;
    }
}
