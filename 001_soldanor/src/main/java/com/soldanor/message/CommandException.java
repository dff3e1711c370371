package com.soldanor.message;

/** A control request of a session that could not be carried out; the cause says why. */
public class CommandException extends Exception {
  private static final long serialVersionUID = 1L;

  public CommandException(String message) {
    super(message);
  }

  public CommandException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
