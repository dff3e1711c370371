package com.soldanor.protocol;

import com.soldanor.util.MimeType;
import com.soldanor.init.Logger2;

import java.util.Map;

/**
 * The parameters of a control request (name to value, as the client sent them), whether it names
 * its items by position only (default items), and the logger of the session that sent it.
 */
public class RequestData {

    private final Map<String, String> parameters;
    private final boolean defaultItems;
    private final Logger2 logger;

    public RequestData(Map<String, String> parameters, boolean defaultItems, Logger2 logger) {
        this.parameters = parameters;
        this.defaultItems = defaultItems;
        this.logger = logger;
    }

    /** The value of the parameter, or null if the request has none. */
    public MimeType getParameter(String name) {
        return MimeType.parse(parameters.get(name));
    }

    /** The value of a flag parameter, or null if the request has none or an empty one. */
    public MimeType getFlagParameter(String name) {
        String value = parameters.get(name);
        return value == null || value.isEmpty() ? null : MimeType.parse(value);
    }

    public boolean hasDefaultItems() {
        return defaultItems;
    }

    public Logger2 getLogger() {
        return logger;
    }
}
