package com.soldanor.data.report;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Where a subscription reports the problems of its updates; channel(..) gives a named one. */
public class Reporter {

    private final Logger logger;

    public Reporter(String name) {
        this.logger = Logger.getLogger(name);
    }

    public static ReportChannel channel(String name) {
        return new ReportChannel(name);
    }

    public void warn(String message) {
        logger.log(Level.WARNING, message);
    }

    public void error(String message, Throwable cause) {
        logger.log(Level.SEVERE, message, cause);
    }
}
