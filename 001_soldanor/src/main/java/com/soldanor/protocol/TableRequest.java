package com.soldanor.protocol;

/** A request of tables, in COMMAND mode (the items keyed by a command field) or not. */
public class TableRequest {

    private final boolean commandMode;

    public TableRequest(boolean commandMode) {
        this.commandMode = commandMode;
    }

    public boolean isCommandMode() {
        return commandMode;
    }
}
