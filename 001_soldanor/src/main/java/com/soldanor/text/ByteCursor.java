/*
 * Holds a byte array with a read window from position to limit, tied to a chunked body decoder.
 * The package reads these through static accessors rather than instance methods.
 */
package com.soldanor.text;

final class ByteCursor {
  
  private final byte[] data;
  final ChunkedBodyDecoder stream;
  private int position;
  private int limit;
  
  /**
   * Covers the whole array, so a 10-byte array gives the window from 0 up to 10.
   */
  private ByteCursor(ChunkedBodyDecoder stream, byte[] data) {
    this.stream = stream;
    this.data = data;
    this.position = 0;
    this.limit = data.length;
  }
  
  /**
   * Takes position and limit as given, without checking them against the array length.
   */
  ByteCursor(ChunkedBodyDecoder stream, byte[] data, int position, int limit) {
    this.stream = stream;
    this.data = data;
    this.position = position;
    this.limit = limit;
  }

  static byte[] dataOf(ByteCursor cursor) {
    return cursor.data;
  }

  static int positionOf(ByteCursor cursor) {
    return cursor.position;
  }

  static int limitOf(ByteCursor cursor) {
    return cursor.limit;
  }

}
