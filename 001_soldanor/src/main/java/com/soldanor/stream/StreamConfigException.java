package com.soldanor.stream;

import com.soldanor.core.ConfigException;

/** A configuration refusal as a stream delivers it to its handler. */
public class StreamConfigException extends ConfigException {

    public StreamConfigException(String message, boolean fatal) {
        super(message, fatal);
    }
}
