package com.soldanor.session;

import com.soldanor.diagnostics.log.Logger2;

import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/** Names the subscriptions that a request does not name, and says which names may be created on demand. */
public class ItemFactory {

    private final String prefix;
    private final Pattern creatable;
    private final String base = Long.toString(System.currentTimeMillis(), 36);
    private final AtomicLong counter = new AtomicLong();

    public ItemFactory(String prefix, Pattern creatable) {
        this.prefix = prefix;
        this.creatable = creatable;
    }

    /** A name no other subscription of this server has. */
    public String newItemName() {
        return prefix + base + Long.toString(counter.incrementAndGet(), 36);
    }

    /** Whether a subscription of that name may be created on demand; a refusal is logged for the request. */
    public boolean canCreate(String itemName, Logger2 requestLogger) {
        boolean allowed = creatable != null && creatable.matcher(itemName).matches();
        if (!allowed && requestLogger != null && requestLogger.isDebugEnabled()) {
            requestLogger.debug(itemName);
        }
        return allowed;
    }
}
