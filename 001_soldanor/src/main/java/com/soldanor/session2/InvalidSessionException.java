package com.soldanor.session2;

/**
 * Thrown when a request reaches a session that is closed: it carries the code of the session's
 * status, the session's name and the address of the server that held it.
 */
public class InvalidSessionException extends Exception {

    private final int code;
    private final String sessionName;
    private final String serverAddress;

    public InvalidSessionException(int code, String message, String sessionName, String serverAddress) {
        super(message);
        this.code = code;
        this.sessionName = sessionName;
        this.serverAddress = serverAddress;
    }

    public int getCode() {
        return code;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getServerAddress() {
        return serverAddress;
    }
}
