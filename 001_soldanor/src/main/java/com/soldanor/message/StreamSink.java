/*
 * Contract for a target that can be flushed and closed.
 */
package com.soldanor.message;

public interface StreamSink {
  void flush();
  void close();
}
