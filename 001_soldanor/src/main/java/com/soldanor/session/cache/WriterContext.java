package com.soldanor.session.cache;

/**
 * The session as the writers of its stream see it: its id, its user, the target its commands
 * address (null for none) and the options of its stream.
 */
public class WriterContext {

    /** The options of a session's stream. */
    public static class Options {
        /** Whether a status that may be left out is reduced to a bare command end. */
        public final boolean omitStatus;

        public Options(boolean omitStatus) {
            this.omitStatus = omitStatus;
        }
    }

    private final String id;
    private final String user;
    private final String target;
    private final Options options;

    public WriterContext(String id, String user, String target, Options options) {
        this.id = id;
        this.user = user;
        this.target = target;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public String getTarget() {
        return target;
    }

    public Options getOptions() {
        return options;
    }
}
