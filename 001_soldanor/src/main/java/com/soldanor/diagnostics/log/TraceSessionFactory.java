package com.soldanor.diagnostics.log;

/** Opens the trace sessions of one category, logged by the category's logger by default. */
public class TraceSessionFactory {

    private final Logger2 logger;

    TraceSessionFactory(String category) {
        this.logger = Logger2.getDiagnosticLogger(category);
    }

    /** A trace session for a subject, logging to the request's logger if there is one. */
    public TraceSession open(String subject, Logger2 requestLogger) {
        return new TraceSession(subject, requestLogger, logger);
    }
}
