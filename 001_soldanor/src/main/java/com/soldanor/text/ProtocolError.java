/*
 * Client exception that carries a protocol error's name, numeric code and text, plus a flag saying
 * whether retrying may help. All fields are set once at construction.
 */
package com.soldanor.text;

import com.soldanor.init.ClientException;

public class ProtocolError extends ClientException {
  
  final int code;
  final String text;
  final String name;
  final boolean retryable;
  
  /**
   * This four-argument form always marks the error as not retryable.
   */
  public ProtocolError(String name, int code, String text, String message) {
    super(message);
    this.code = code;
    this.text = text;
    this.name = name;
    this.retryable = false;
  }

  
  public ProtocolError(String name, int code, String text, boolean retryable, String message) {
    super(message);
    this.code = code;
    this.text = text;
    this.name = name;
    this.retryable = retryable;
  }

  
  public int getCode() {
    return code;
  }
  
  public String getText() {
    return text;
  }
  
  public String getName() {
    return name;
  }
  
  public boolean isRetryable() {
    return retryable;
  }

}
