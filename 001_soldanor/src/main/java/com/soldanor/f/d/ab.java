package com.soldanor.f.d;

import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger2;

/** The logger that the senders of type T write through. */
public class ab<T extends ag> extends Logger2 {
    protected ab(java.util.logging.Logger logger) {
        super(logger);
    }

    public static <T extends ag> ab<T> a(Logger2 logger) {
        return new ab<>(java.util.logging.Logger.getLogger(logger.getName()));
    }

    /** The child logger of the given name. */
    public ab<T> k(String name) {
        return new ab<>(java.util.logging.Logger.getLogger(getName().isEmpty() ? name : getName() + "." + name));
    }

    public boolean a(LogLevel level) {
        return isEnabled(level);
    }
}
