package com.soldanor.session.cache;

import com.soldanor.transport.scheduling.TaskResult;

/**
 * The parts of a command of a session's stream that follow its head: the target it addresses, the
 * code of the result it carries, and the end of a status command. The closing token of a status
 * command is a protocol token that the first commit does not hold; it stays empty.
 */
public final class CommandFormat {

    static final String SEPARATOR = ",";

    private static final String STATUS_END = "";

    private CommandFormat() {
    }

    public static String forId(String target) {
        return target;
    }

    public static String forMessage(TaskResult result) {
        return SEPARATOR + result.code.value;
    }

    public static String terminator() {
        return STATUS_END;
    }
}
