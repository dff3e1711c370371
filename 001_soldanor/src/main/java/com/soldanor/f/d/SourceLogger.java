package com.soldanor.f.d;

import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger2;

/** The logger that the senders of type T write through. */
public class SourceLogger<T extends LogSource> extends Logger2 {
    protected SourceLogger(java.util.logging.Logger logger) {
        super(logger);
    }

    public static <T extends LogSource> SourceLogger<T> of(Logger2 logger) {
        return new SourceLogger<>(java.util.logging.Logger.getLogger(logger.getName()));
    }

    /** The child logger of the given name. */
    public SourceLogger<T> child(String name) {
        return new SourceLogger<>(java.util.logging.Logger.getLogger(getName().isEmpty() ? name : getName() + "." + name));
    }

    public boolean isEnabledFor(LogLevel level) {
        return isEnabled(level);
    }
}
