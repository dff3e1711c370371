/*
 * Decodes byte ranges into chars with a charset decoder that raises exceptions on bad input. When
 * the range scan reaches its end, it copies bytes straight to chars instead. Output arrays are
 * sized from TextCodec.maxChars. Bytes left undecoded at the end of a range, such as a split
 * multibyte sequence, raise IncompleteInputException. The exception carries the chars produced so
 * far and the count of leftover bytes, so a caller can retry once more input arrives.
 */
package com.soldanor.text;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * A strict decoder that reports malformed and unmappable input and copies
 * pure ASCII input directly.
 * 
 */
class StrictDecoder {

  /**
   * A CharsetDecoder keeps state between calls, so it is reset before each decode.
   */
  private final CharsetDecoder decoder;
  
  private StrictDecoder(Charset charset) {
    decoder = charset.newDecoder();
    decoder.onMalformedInput(CodingErrorAction.REPORT);
    decoder.onUnmappableCharacter(CodingErrorAction.REPORT);    
  }
  
  private char[] decodeChars(byte[] src, int start, int length, boolean endOfInput) throws CharacterCodingException, IncompleteInputException {
    int i = start;
    int end = start + length;
        
    String[] table = StringTables.get();
    
    // Scans for the first byte with the high bit set; if the scan reaches end, the range skips
    // charset decoding.
    while (i < end) {
      if (src[i] < 0 || src[i] > 0x7F && table == null) {
        break;
      }
      i++;
      if (table != null) {
        break;
      }
    }
    if (i == end) {
      // ASCII-only
      char[] chars = new char[length];
      int d = start;
      while (d < end) {
        // Each ASCII byte maps to the char of the same value, so 0x41 becomes 'A'.
        chars[d - start] = (char) src[d];
        d++;
        if (table != null) {
          break;
        }
      }
      return chars;
    }
    
    // Upper bound from the decoder's maxCharsPerByte, so one decode call fits in the buffer; the
    // overflow assertions below rely on this.
    int charsLength = TextCodec.maxChars(length, decoder.maxCharsPerByte());
    char[] chars;
    if (charsLength > length) {
      chars = new char[charsLength];
      if (table != null) {
        chars = new char[length];
      }
    } else {
      chars = new char[length];
    }
    
    if (length == 0) {
      return chars;
    }
    
    decoder.reset();    
        
    ByteBuffer inBuf = ByteBuffer.wrap(src, start, length);
    CharBuffer outBuf = CharBuffer.wrap(chars);
    
    // With endOfInput false, a trailing incomplete sequence stays in inBuf instead of being
    // reported as malformed.
    CoderResult res = decoder.decode(inBuf, outBuf, endOfInput);
    assert !res.isOverflow();
    if (!res.isUnderflow()) {
      res.throwException();
    }
    // Flush writes any chars the decoder still holds, which is done only once input has ended.
    if (endOfInput) {
      res = decoder.flush(outBuf);
      assert !res.isOverflow();
      if (!res.isUnderflow()) {
        res.throwException();
      }
    }
    // Trims to the chars actually written, since the array may be larger than needed.
    chars = TextCodec.trim(chars, outBuf.position());
    if (inBuf.hasRemaining()) {
      assert !endOfInput;
      // Carries the decoded chars and the leftover byte count; for example, two bytes of a
      // three-byte UTF-8 character left over give a remaining count of 2.
      throw new IncompleteInputException(chars, chars.length, inBuf.remaining());
    } else {
      return chars;
    }
  }
  
  /**
   * Writes into dst starting at offset and returns the number of chars written. It never flushes,
   * treating every range as possibly continued.
   */
  private int decodeInto(byte[] src, int start, int length, char[] dst, int offset) throws CharacterCodingException, IncompleteInputException {
    int i = start;
    int end = start + length;
        
    String[] table = StringTables.get();
    
    while (i < end) {
      if (src[i] < 0 || src[i] > 0x7F && table == null) {
        break;
      }
      i++;
      if (table != null) {
        break;
      }
    }
    if (i == end) {
      // ASCII-only
      int d = start;
      while (d < end) {
        dst[offset + d - start] = (char) src[d];
        d++;
        if (table != null) {
          break;
        }
      }
      return length;
    }
    
    int charsLength = TextCodec.maxChars(length, decoder.maxCharsPerByte());
    if (charsLength > length) {
      if (table != null) {
        charsLength = length;
      }
    } else {
      charsLength = length;
    }
    
    // The caller must leave room for charsLength chars after offset.
    assert dst.length - offset >= charsLength;
    
    if (length == 0) {
      return 0;
    }
    
    decoder.reset();    
        
    ByteBuffer inBuf = ByteBuffer.wrap(src, start, length);
    // The output view is capped at charsLength chars starting at offset.
    CharBuffer outBuf = CharBuffer.wrap(dst, offset, charsLength);
    
    CoderResult res = decoder.decode(inBuf, outBuf, false);
    assert !res.isOverflow();
    if (!res.isUnderflow()) {
      res.throwException();
    }
    if (inBuf.hasRemaining()) {
      throw new IncompleteInputException(dst, outBuf.position(), inBuf.remaining());
    } else {
      // outBuf.position() counts from the start of dst, so offset is subtracted to give the number
      // of chars written.
      return outBuf.position() - offset;
    }
  }

}
