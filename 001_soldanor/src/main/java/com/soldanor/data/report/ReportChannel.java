package com.soldanor.data.report;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A named channel where problems found while delivering are written, by level. */
public class ReportChannel {

    /** Writes one line at the level it was taken for. */
    public interface Printer {
        void print(String message);
    }

    private final Logger logger;

    ReportChannel(String name) {
        this.logger = Logger.getLogger(name);
    }

    public Printer warning() {
        return message -> logger.log(Level.WARNING, message);
    }

    public Printer error() {
        return message -> logger.log(Level.SEVERE, message);
    }
}
