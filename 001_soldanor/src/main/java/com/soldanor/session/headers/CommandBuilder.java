package com.soldanor.session.headers;

/** The head of a command of a session's stream: the session's id and its user, and the separator of the fields. */
final class CommandBuilder {

    static final String SEPARATOR = ",";

    private CommandBuilder() {
    }

    static String build(String id, String user) {
        return id + SEPARATOR + (user == null ? "" : user);
    }
}
