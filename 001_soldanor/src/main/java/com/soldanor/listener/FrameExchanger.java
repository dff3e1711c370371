/*
 * Moves response data between a socket connection and channel buffers for a session. It either
 * reads from the connection, through a polled read on a borrowed buffer or a waiting read on a
 * freshly allocated one, or feeds received byte arrays into the connection's decoder. Bytes that
 * cannot be decoded yet, or that arrive while the connection reports itself blocked, are kept in
 * pendingBytes and placed in front of the next input. combineBuffer saves two parts as
 * pendingWrite and acquires a buffer, restorePending copies them into it, and decodeResponse
 * decodes a buffer and decides whether to release it. Every method that reads or writes
 * pendingBytes or pendingWrite is synchronized on the instance, and a nested helper turns numeric
 * ids into log texts and logger names.
 */
package com.soldanor.listener;

import com.soldanor.init.LogLevel;
import com.soldanor.net.listener.result.DecodeResult;
import com.soldanor.net.listener.result.ReadResult;
import com.soldanor.net.listener.result.RequestResult;
import com.soldanor.net.listener.result.Results;
import com.soldanor.selector.TransferListener;
import com.soldanor.util.buffer.ByteChunk;
import com.soldanor.util.log.Logger;

import java.io.IOException;

public class FrameExchanger {

  /**
   * Fixed timeout passed to channel.request on every sendRequest call.
   */
  private static final int TIMEOUT_MILLIS = 1000;

  /**
   * Logger for the per-call trace messages; they are written only when this is enabled and the
   * connection itself reports tracing.
   */
  private static final Logger traceLog;
  /**
   * Captured once in the static block from traceLog.isDisabled(), so later changes to that
   * logger's state are not seen here.
   */
  private static final boolean traceEnabled;

  /**
   * General logger: warnings for failed quiet reads, debug messages about incoming data and trace
   * output for decode failures.
   */
  private static final Logger log;

  private final SocketConnection channel;
  /**
   * Used only in assertions that the session is not locked while reading.
   */
  private final Session session;

  /**
   * Bytes received but not yet decoded, or null when there are none. feedBytes and combineBuffer
   * put them in front of their new input, and decodeResponse loads them into the buffer after a
   * complete decode.
   */
  private ByteAccumulator pendingBytes = null;
  /**
   * Two parts saved by combineBuffer until restorePending copies them into the acquired buffer;
   * restorePending and discardPending reset it to null.
   */
  private PendingWrite pendingWrite = null;

  public FrameExchanger(SocketConnection channel, Session session) {
    this.channel = channel;
    this.session = session;
  }

  /**
   * Reads through readResponse without letting any exception escape. An IOException is logged as a
   * warning and answered with Results.readResult(true, false, null). A RuntimeException or Error
   * is logged at debug and answered with checkTruncation as that first flag. The finally clear
   * runs on every path, so the buffer always leaves with position 0 and limit at capacity,
   * whatever the read wrote into it.
   */
  private ReadResult receiveQuietly(ChannelBuffer channelBuffer, boolean checkTruncation) {
    // Precondition shared by all read paths; the assertion only runs when assertions are enabled
    // on the JVM.
    assert !this.session.isLocked();

    try {
      if (traceEnabled) {
        if (channel.isTracing()) {
          traceLog.trace(Strings.decodeString(5757, -4679));
        }
      }

      // No progress listener is passed on this quiet path.
      ReadResult wsResponse = readResponse(channelBuffer, checkTruncation, null);

      if (traceEnabled) {
        if (channel.isTracing()) {
          traceLog.trace(Strings.decodeString(5755, -8708) + wsResponse);
        }
      }

      return wsResponse;

    } catch (IOException e) {

      log.warn(Strings.decodeString(5746, 21179), e);
      return Results.readResult(true, false, null);

    } catch (RuntimeException | Error re) {

      Logger.log(log,
          LogLevel.DEBUG,
          Strings.decodeString(5752, -30902),
          channel.getDescription());

      // Unlike the IOException case, the first flag here mirrors the caller's checkTruncation.
      return Results.readResult(checkTruncation, false, null);

    } finally {
      channelBuffer.getBuffer().clear();
    }
  }

  /**
   * Clears the buffer, reads quietly, then flips it. Because receiveQuietly ends by clearing the
   * buffer, position is 0 when flip runs. The limit therefore becomes 0 and the buffer comes back
   * with nothing remaining, which is what pollResponse asserts afterwards.
   */
  public ReadResult receive(
      ChannelBuffer channelBuffer,
      boolean checkTruncation)

  {
    assert !this.session.isLocked();

    // Starts from an empty window over the full capacity so the read may use all of it.
    channelBuffer.getBuffer().clear();

    ReadResult wsResponse = receiveQuietly(channelBuffer, checkTruncation);

    channelBuffer.getBuffer().flip();

    return wsResponse;

  }

  /**
   * Reads once using a buffer borrowed from the connection. If acquiring it fails, the IOException
   * is dropped and a fallback result is returned whose first flag equals checkTruncation; for
   * example, checkTruncation false yields Results.readResult(false, false, null). When a buffer is
   * obtained, the finally block always hands it back.
   */
  public synchronized ReadResult pollResponse(boolean checkTruncation) {
    assert !this.session.isLocked();

    ChannelBuffer channelBuffer = null;

    try {

      // Requests a 100-byte buffer; if this throws, channelBuffer stays null and the else branches
      // below choose the result.
      channelBuffer = channel.acquireBuffer(100);

    } catch (IOException e) {
      // ignore
    }

    if (channelBuffer != null) {
      try {
        // A buffer from the connection must arrive with nothing remaining.
        assert !channelBuffer.getBuffer().hasRemaining();
        ReadResult wsResponse = receive(channelBuffer, checkTruncation);
        assert !channelBuffer.getBuffer().hasRemaining();
        return wsResponse;
      } finally {
        // Clear followed by flip leaves both position and limit at 0, so the buffer is released
        // empty even if receive threw.
        assert channelBuffer.isAcquired();
        channelBuffer.getBuffer().clear();
        channelBuffer.getBuffer().flip();
        channelBuffer.release(false);
      }

    } else if (checkTruncation) {
      return Results.readResult(true, false, null);
    } else {
      return Results.readResult(false, false, null);
    }
  }

  /**
   * Waiting read that owns its buffer: it allocates one, reads with the given progress listener
   * and lets IOExceptions reach the caller instead of mapping them to a result. dispose in the
   * finally block runs on every path. The reset and recycle calls happen only when the read
   * returned normally.
   */
  public ReadResult awaitResponse(boolean checkTruncation, TransferListener progressListener) throws IOException {
    assert !this.session.isLocked();

    // Allocated per call rather than borrowed from the connection; dispose below is its only
    // cleanup on the exception path.
    ChannelBuffer channelBuffer = ChannelBuffer.allocate(100, 4);

    ReadResult wsResponse = null;

    try {

      if (traceEnabled) {
        if (channel.isTracing()) {
          traceLog.trace(Strings.decodeString(5747, -2690));
        }
      }

      wsResponse = readResponse(channelBuffer, checkTruncation, progressListener);

      if (traceEnabled) {
        if (channel.isTracing()) {
          traceLog.trace(Strings.decodeString(5754, 27360) + wsResponse);
        }
      }

      // Empties the buffer, leaving position and limit at 0, before recycling it; this is reached
      // only when readResponse did not throw.
      channelBuffer.getBuffer().clear();
      channelBuffer.getBuffer().flip();
      channelBuffer.recycle();

    } finally {

      channelBuffer.dispose();

    }

    return wsResponse;

  }

  /**
   * Core read shared by receiveQuietly and awaitResponse. It delegates to channel.read and, when
   * debug logging is on, compares the connection's byte counter before and after the read so it
   * can log the first data seen on the connection. Data left in the buffer means the connection is
   * holding a partial frame, and the buffer is rewound so that data is visible from the start.
   */
  private ReadResult readResponse(
      ChannelBuffer channelBuffer,
      boolean checkTruncation,
      TransferListener progressListener)

      throws IOException {

    assert !this.session.isLocked();

    // Stays 0 when debug is off; the logging block below is then skipped, so the value is never
    // used.
    int bytesBefore = 0;

    if (log.isDebugEnabled()) {
      bytesBefore = channel.getBytesRead();
    }

    ReadResult wsResponse = channel.read(channelBuffer, checkTruncation, progressListener);

    if (!wsResponse.closed && log.isDebugEnabled()) {

      // Bytes this call added to the connection's counter; for example, 0 before and 12 after
      // gives 12.
      int bytesRead = channel.getBytesRead() - bytesBefore;

      if (bytesRead > 0 || channelBuffer.getBuffer().position() > 0) {
        // Logs only when the counter was at or below 0 before this read, that is, for the first
        // data on the connection; with 40 bytes counted earlier nothing is logged.
        if (bytesBefore <= 0) {
          Logger.log(
              log,
              LogLevel.DEBUG,
              Strings.decodeString(5750, 16213),
              channel.getDescription()
              );

        }
      }
    }

    // A non-zero position after the read means data was left in the buffer; the assertions require
    // the connection to be open and to report a partial frame in that case.
    if (channelBuffer.getBuffer().position() > 0) {
      assert !wsResponse.closed;
      assert channel.hasPartialFrame();
      // Moves position back to 0 while keeping the limit, so the held bytes can be read again from
      // the start.
      channelBuffer.getBuffer().rewind();
    }

    return wsResponse;

  }

  /**
   * Decodes bytes received from outside the read paths, joined with any pending bytes. While the
   * connection reports blocked, the bytes are only stored and null is returned. Otherwise they are
   * copied into a borrowed buffer and decoded, and bytes the decoder leaves unconsumed after an
   * incomplete result are saved in pendingBytes. An IOException while getting a buffer or decoding
   * also saves the whole input and returns null, so the next call retries with it.
   */
  public synchronized DecodeResult feedBytes(
      byte[] bytesRead,
      int bytesCount)

  {

    if (!channel.isBlocked()) {

      // Earlier bytes go first: with 3 pending bytes and 5 new ones, bytesRead becomes an 8-byte
      // array and bytesCount 8.
      if (pendingBytes != null) {

        pendingBytes.append(bytesRead, bytesCount);
        bytesRead = pendingBytes.toByteArray();
        bytesCount = bytesRead.length;
        pendingBytes = null;
      }

    } else {

      // Blocked: the bytes are queued behind any existing pending bytes and nothing is decoded.
      if (pendingBytes != null) {
        pendingBytes.append(bytesRead, bytesCount);
        return null;
      } else {
        pendingBytes = new ByteAccumulator(bytesRead, bytesCount);
        return null;
      }
    }

    ChannelBuffer channelBuffer;

    try {

      // The buffer is requested for exactly the bytes to decode, including any merged pending
      // bytes.
      channelBuffer = channel.acquireBuffer(bytesCount);

    } catch (IOException e) {

      // Keeps the whole input so no bytes are lost; the caller sees null.
      pendingBytes = new ByteAccumulator(bytesRead, bytesCount);
      return null;

    }

    DecodeResult result = null;

    boolean finished = false;

    try {

      assert !channelBuffer.getBuffer().hasRemaining();

      // Clear, put and flip leave position 0 and limit bytesCount, so the decoder sees exactly the
      // merged input.
      channelBuffer.getBuffer().clear();
      channelBuffer.getBuffer().put(bytesRead, 0, bytesCount);
      channelBuffer.getBuffer().flip();

      // No progress listener is used for fed bytes.
      result = channel.decode(channelBuffer.getBuffer(), null);
      finished = true;

    } catch (IOException e) {

      if (log.isTraceEnabled()) {
        log.trace(Strings.decodeString(5748, -14862) + e.toString());
      }

      // The IOException is only logged at trace level, and the input is kept for the next call.
      pendingBytes = new ByteAccumulator(bytesRead, bytesCount);
      return null;

    } finally {

      // Runs for an IOException and for any unchecked throwable from decode, returning both the
      // connection's buffer and the ChannelBuffer; on success the release happens further down
      // instead.
      if (!finished) {
        channel.releaseBuffer();
        channelBuffer.release(false);
      }

    }

    assert finished;

    // complete is false when the decoder stopped before the end, so whatever lies between position
    // and limit is carried over.
    if (!result.complete) {

      // keep the bytes the decoder did not consume for the next call
      int remaining = channelBuffer.getBuffer().remaining();
      // When nothing was pending, bytesRead is still the caller's array, so the leftover bytes are
      // written over its start before being stored.
      channelBuffer.getBuffer().get(bytesRead, 0, remaining);
      pendingBytes = new ByteAccumulator(bytesRead, remaining);

    }

    // Reached only on the normal path, where the finally block released nothing, so the buffer is
    // released once.
    channelBuffer.release(false);
    return result;
  }

  /**
   * Prepares a buffer for two parts. Pending bytes are merged in front of prevBuffer, the parts
   * are stored as pendingWrite, and a buffer sized for both is acquired from the connection for
   * restorePending to fill. With 4 pending bytes, prevBuffLen 10 and keyLen 2, prevBuffer becomes
   * 14 bytes and 16 bytes are requested.
   */
  public synchronized ChannelBuffer combineBuffer(
      byte[] prevBuffer,
      int prevBuffLen,
      byte[] key,
      int keyLen)

      throws IOException {

    // Pending bytes are consumed here, so after this call they live only inside pendingWrite.
    if (pendingBytes != null) {
      pendingBytes.append(prevBuffer, prevBuffLen);
      prevBuffer = pendingBytes.toByteArray();
      prevBuffLen = prevBuffer.length;
      pendingBytes = null;
    }

    // Stored before acquireBuffer runs; if that throws, pendingWrite stays set and pendingBytes is
    // already null.
    pendingWrite = new PendingWrite(prevBuffer, prevBuffLen, key, keyLen);

    ChannelBuffer buffer = channel.acquireBuffer(prevBuffLen + keyLen);

    // The acquired buffer must hold both saved parts; this is checked only when assertions are
    // enabled.
    assert buffer.getBuffer().capacity() >= pendingWrite.prefixLength + pendingWrite.dataLength;

    return buffer;
  }

  /**
   * Copies the parts saved by combineBuffer into the buffer and clears pendingWrite. It therefore
   * needs a combineBuffer call since the last restorePending or discardPending; otherwise
   * pendingWrite is null and the first access throws a NullPointerException. With prefixLength 2
   * and dataLength 14, the buffer ends with position 0 and limit 16.
   */
  public synchronized void restorePending(ChannelBuffer buffer) {

    assert buffer.getBuffer().capacity() >= pendingWrite.prefixLength + pendingWrite.dataLength;

    buffer.getBuffer().clear();
    // An empty prefix is skipped; the data part is always written.
    if (pendingWrite.prefixLength > 0) {
      buffer.getBuffer().put(pendingWrite.prefix, 0, pendingWrite.prefixLength);
    }
    buffer.getBuffer().put(pendingWrite.data, 0, pendingWrite.dataLength);
    buffer.getBuffer().flip();

    pendingWrite = null;
  }

  /**
   * Decodes the buffer with the given listener and then decides who keeps it. On an incomplete
   * result the buffer goes back to the caller unreleased. On a complete result the buffer is
   * released unless pendingBytes holds data. In that case the bytes are loaded into the same
   * buffer, and a new result is returned with false first and last flags, carrying the completed
   * status and payload. If decode throws, discardPending releases everything and the exception
   * propagates.
   */
  public synchronized DecodeResult decodeResponse(ChannelBuffer buffer, TransferListener progressListener)
      throws IOException

  {

    boolean finished = false;

    DecodeResult result = null;

    try {

      result = channel.decode(buffer.getBuffer(), progressListener);
      finished = true;

    } finally {

      if (!finished) {
        discardPending(buffer);
      }

    }

    assert finished;

    if (!result.complete) {

      return result;

    } else if (pendingBytes == null) {

      buffer.release(false);
      return result;

    } else {

      if (traceEnabled && channel.isTracing()) {
        traceLog.trace(Strings.decodeString(5751, -3213));
      }

      // Pending bytes are taken and cleared before being loaded, so they are delivered only once.
      byte[] bytesRead = pendingBytes.toByteArray();
      pendingBytes = null;

      if (bytesRead.length != 0) {

        // The decoder must have consumed the whole buffer before its contents are replaced.
        assert !buffer.getBuffer().hasRemaining();

        // The buffer is resized for the leftover bytes; clear, put and flip then leave position 0
        // and a limit equal to their count.
        buffer.resize(bytesRead.length, 1);
        buffer.getBuffer().clear();
        buffer.getBuffer().put(bytesRead);
        buffer.getBuffer().flip();

        return Results.decodeResult(false, result.getStatus(), result.getPayload(), false);

      } else {

        // An accumulator that yields no bytes is treated like having no pending data.
        buffer.release(false);
        return result;

      }
    }
  }

  /**
   * Abandons a prepared write: it drops pendingWrite and returns both the connection's buffer and
   * the ChannelBuffer. pendingBytes is left as it is.
   */
  public synchronized void discardPending(ChannelBuffer buffer) {
    pendingWrite = null;
    channel.releaseBuffer();
    buffer.release(false);
  }

  /**
   * Sends a request with the fixed TIMEOUT_MILLIS; it is not synchronized and touches no pending
   * state.
   */
  public RequestResult sendRequest(TransferListener progressListener) throws IOException {

    return channel.request(progressListener, TIMEOUT_MILLIS);

  }

  /**
   * Turns a buffer's remaining bytes into a ByteChunk and releases every non-null buffer. A null
   * buffer gives null, and so does a buffer with nothing remaining, which is still released.
   */
  public ByteChunk wrapBuffer(ChannelBuffer channelBuffer) {
    ByteChunk buffer = null;
    if (channelBuffer == null) {
      return buffer;
    }
    if (channelBuffer.getBuffer().hasRemaining()) {
      buffer = new ByteChunk(
          channelBuffer.getBuffer());
      // Building the ByteChunk is expected to consume every remaining byte of the buffer.
      assert !channelBuffer.getBuffer().hasRemaining();
    }
    channelBuffer.release(false);
    return buffer;
  }

  static {

    // Runs at class load: both loggers are built from names resolved through Strings, and
    // traceEnabled is fixed as soon as traceLog exists.
    traceLog = Logger.getLogger(Strings.decodeString(5749, -31876), Strings.decodeString(5753, 31823),
        Strings.decodeString(5756, -13496));
    traceEnabled = !traceLog.isDisabled();

    log = Logger.getLogger(Strings.decodeString(5758, 2022), Strings.decodeString(5759, 32649),
        Strings.decodeString(5744, 5600));
  }

  /**
   * Holds a fixed table of entries, built once at class load, and resolves them by id and seed on
   * demand. Once an index is decoded, the interned text is cached, and later calls for that index
   * return it whatever seed they pass.
   */
  private static class Strings {

    private static final String[] decodedStrings;
    private static final String[] decodeCache;

    static {
      // Room for 15 entries; count keeps advancing across both tables, so the second table's parts
      // follow the first's.
      String[] strings = new String[15];
      int count = 0;

      // first packed table, each part prefixed by its length
      String packed = "";
      int packedLength = ""
          .length();
      // Length of the first part; each later part's length is the character just before it, so a
      // table reads as part one, a length char, part two, and so on.
      int partLength = '\u0013';
      int offset = -1;
      // offset starts at -1 so the increment lands on 0 for the first part and afterwards steps
      // over each length char. With a first length L1, part one spans [0, L1), the char at L1
      // gives L2, and part two spans [L1 + 1, L1 + 1 + L2).
      while (packedLength > 0) {
        offset++;
        String part = packed.substring(offset, offset + partLength);
        // Each part goes through unmask with this table's seed before it is stored.
        strings[count++] = unmask(part, 124);
        // The loop ends once the offset reaches the end of the table.
        if ((offset += partLength) < packedLength) {
          partLength = packed.charAt(offset);
        } else {
          break;
        }
      }

      // second packed table
      packed = "";
      packedLength = ""
          .length();
      // Same layout and loop as the first table, with its own first length and seed.
      partLength = '5';
      offset = -1;
      while (packedLength > 0) {
        offset++;
        String part = packed.substring(offset, offset + partLength);
        strings[count++] = unmask(part, 87);
        if ((offset += partLength) < packedLength) {
          partLength = packed.charAt(offset);
        } else {
          break;
        }
      }

      decodedStrings = strings;
      // Filled lazily by decodeString, one slot per table entry.
      decodeCache = new String[15];
    }

    /**
     * XORs each character with seed XOR a mask picked by the character's position modulo 7, so the
     * mask pattern repeats every seven characters, and returns the interned result. The do-while
     * touches index 0 before testing the length, so part must hold at least one character.
     */
    private static String unmask(String part, int seed) {
      char[] chars = part.toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 26;
            break;
          case 1:
            mask = 59;
            break;
          case 2:
            mask = 127;
            break;
          case 3:
            mask = 37;
            break;
          case 4:
            mask = 84;
            break;
          case 5:
            mask = 4;
            break;
          default:
            mask = 91;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
        pos++;
      } while (pos < chars.length);
      return new String(chars).intern();
    }

    /**
     * Resolves an entry by id. The id is XORed with a fixed constant and masked to its low 16 bits
     * to give the index, which must fall in 0..14 or the array access throws. A null entry gives
     * an empty string. Otherwise the entry's first character picks a key, two starting keys are
     * derived from the seed, and the characters are decoded and cached.
     */
    public static String decodeString(int id, int seed) {
      int index = (id ^ 0x167e) & 0xFFFF;

      if (decodedStrings[index] == null) return "";
      if (decodeCache[index] == null) {
        char[] charArray = decodedStrings[index].toCharArray();

        int key;
        // Only the low 8 bits of the first character select the case; the default branch covers
        // the value 255.
        switch (charArray[0] & 0xff) {
          case 0:
            key = 134;
            break;
          case 1:
            key = 107;
            break;
          case 2:
            key = 54;
            break;
          case 3:
            key = 203;
            break;
          case 4:
            key = 76;
            break;
          case 5:
            key = 137;
            break;
          case 6:
            key = 208;
            break;
          case 7:
            key = 242;
            break;
          case 8:
            key = 186;
            break;
          case 9:
            key = 248;
            break;
          case 10:
            key = 52;
            break;
          case 11:
            key = 222;
            break;
          case 12:
            key = 185;
            break;
          case 13:
            key = 207;
            break;
          case 14:
            key = 202;
            break;
          case 15:
            key = 169;
            break;
          case 16:
            key = 4;
            break;
          case 17:
            key = 84;
            break;
          case 18:
            key = 163;
            break;
          case 19:
            key = 178;
            break;
          case 20:
            key = 181;
            break;
          case 21:
            key = 172;
            break;
          case 22:
            key = 35;
            break;
          case 23:
            key = 111;
            break;
          case 24:
            key = 2;
            break;
          case 25:
            key = 195;
            break;
          case 26:
            key = 6;
            break;
          case 27:
            key = 150;
            break;
          case 28:
            key = 112;
            break;
          case 29:
            key = 91;
            break;
          case 30:
            key = 215;
            break;
          case 31:
            key = 78;
            break;
          case 32:
            key = 34;
            break;
          case 33:
            key = 31;
            break;
          case 34:
            key = 225;
            break;
          case 35:
            key = 211;
            break;
          case 36:
            key = 18;
            break;
          case 37:
            key = 12;
            break;
          case 38:
            key = 166;
            break;
          case 39:
            key = 119;
            break;
          case 40:
            key = 209;
            break;
          case 41:
            key = 133;
            break;
          case 42:
            key = 59;
            break;
          case 43:
            key = 246;
            break;
          case 44:
            key = 198;
            break;
          case 45:
            key = 240;
            break;
          case 46:
            key = 45;
            break;
          case 47:
            key = 234;
            break;
          case 48:
            key = 7;
            break;
          case 49:
            key = 146;
            break;
          case 50:
            key = 243;
            break;
          case 51:
            key = 131;
            break;
          case 52:
            key = 132;
            break;
          case 53:
            key = 63;
            break;
          case 54:
            key = 44;
            break;
          case 55:
            key = 88;
            break;
          case 56:
            key = 109;
            break;
          case 57:
            key = 144;
            break;
          case 58:
            key = 126;
            break;
          case 59:
            key = 191;
            break;
          case 60:
            key = 220;
            break;
          case 61:
            key = 171;
            break;
          case 62:
            key = 155;
            break;
          case 63:
            key = 23;
            break;
          case 64:
            key = 118;
            break;
          case 65:
            key = 217;
            break;
          case 66:
            key = 94;
            break;
          case 67:
            key = 82;
            break;
          case 68:
            key = 201;
            break;
          case 69:
            key = 92;
            break;
          case 70:
            key = 81;
            break;
          case 71:
            key = 226;
            break;
          case 72:
            key = 167;
            break;
          case 73:
            key = 116;
            break;
          case 74:
            key = 251;
            break;
          case 75:
            key = 5;
            break;
          case 76:
            key = 125;
            break;
          case 77:
            key = 129;
            break;
          case 78:
            key = 37;
            break;
          case 79:
            key = 66;
            break;
          case 80:
            key = 110;
            break;
          case 81:
            key = 51;
            break;
          case 82:
            key = 170;
            break;
          case 83:
            key = 252;
            break;
          case 84:
            key = 89;
            break;
          case 85:
            key = 99;
            break;
          case 86:
            key = 75;
            break;
          case 87:
            key = 105;
            break;
          case 88:
            key = 86;
            break;
          case 89:
            key = 245;
            break;
          case 90:
            key = 124;
            break;
          case 91:
            key = 16;
            break;
          case 92:
            key = 244;
            break;
          case 93:
            key = 42;
            break;
          case 94:
            key = 90;
            break;
          case 95:
            key = 10;
            break;
          case 96:
            key = 157;
            break;
          case 97:
            key = 192;
            break;
          case 98:
            key = 218;
            break;
          case 99:
            key = 187;
            break;
          case 100:
            key = 143;
            break;
          case 101:
            key = 190;
            break;
          case 102:
            key = 8;
            break;
          case 103:
            key = 160;
            break;
          case 104:
            key = 79;
            break;
          case 105:
            key = 184;
            break;
          case 106:
            key = 151;
            break;
          case 107:
            key = 140;
            break;
          case 108:
            key = 108;
            break;
          case 109:
            key = 210;
            break;
          case 110:
            key = 200;
            break;
          case 111:
            key = 253;
            break;
          case 112:
            key = 38;
            break;
          case 113:
            key = 152;
            break;
          case 114:
            key = 250;
            break;
          case 115:
            key = 97;
            break;
          case 116:
            key = 164;
            break;
          case 117:
            key = 3;
            break;
          case 118:
            key = 148;
            break;
          case 119:
            key = 100;
            break;
          case 120:
            key = 72;
            break;
          case 121:
            key = 41;
            break;
          case 122:
            key = 249;
            break;
          case 123:
            key = 58;
            break;
          case 124:
            key = 73;
            break;
          case 125:
            key = 212;
            break;
          case 126:
            key = 228;
            break;
          case 127:
            key = 142;
            break;
          case 128:
            key = 70;
            break;
          case 129:
            key = 239;
            break;
          case 130:
            key = 162;
            break;
          case 131:
            key = 64;
            break;
          case 132:
            key = 156;
            break;
          case 133:
            key = 183;
            break;
          case 134:
            key = 165;
            break;
          case 135:
            key = 68;
            break;
          case 136:
            key = 193;
            break;
          case 137:
            key = 39;
            break;
          case 138:
            key = 204;
            break;
          case 139:
            key = 57;
            break;
          case 140:
            key = 153;
            break;
          case 141:
            key = 232;
            break;
          case 142:
            key = 141;
            break;
          case 143:
            key = 199;
            break;
          case 144:
            key = 40;
            break;
          case 145:
            key = 219;
            break;
          case 146:
            key = 55;
            break;
          case 147:
            key = 24;
            break;
          case 148:
            key = 206;
            break;
          case 149:
            key = 168;
            break;
          case 150:
            key = 149;
            break;
          case 151:
            key = 177;
            break;
          case 152:
            key = 235;
            break;
          case 153:
            key = 77;
            break;
          case 154:
            key = 96;
            break;
          case 155:
            key = 19;
            break;
          case 156:
            key = 221;
            break;
          case 157:
            key = 71;
            break;
          case 158:
            key = 229;
            break;
          case 159:
            key = 80;
            break;
          case 160:
            key = 194;
            break;
          case 161:
            key = 36;
            break;
          case 162:
            key = 49;
            break;
          case 163:
            key = 43;
            break;
          case 164:
            key = 139;
            break;
          case 165:
            key = 236;
            break;
          case 166:
            key = 102;
            break;
          case 167:
            key = 56;
            break;
          case 168:
            key = 95;
            break;
          case 169:
            key = 83;
            break;
          case 170:
            key = 180;
            break;
          case 171:
            key = 127;
            break;
          case 172:
            key = 254;
            break;
          case 173:
            key = 216;
            break;
          case 174:
            key = 241;
            break;
          case 175:
            key = 20;
            break;
          case 176:
            key = 205;
            break;
          case 177:
            key = 53;
            break;
          case 178:
            key = 48;
            break;
          case 179:
            key = 238;
            break;
          case 180:
            key = 145;
            break;
          case 181:
            key = 135;
            break;
          case 182:
            key = 93;
            break;
          case 183:
            key = 28;
            break;
          case 184:
            key = 173;
            break;
          case 185:
            key = 213;
            break;
          case 186:
            key = 101;
            break;
          case 187:
            key = 113;
            break;
          case 188:
            key = 147;
            break;
          case 189:
            key = 25;
            break;
          case 190:
            key = 47;
            break;
          case 191:
            key = 214;
            break;
          case 192:
            key = 0;
            break;
          case 193:
            key = 17;
            break;
          case 194:
            key = 174;
            break;
          case 195:
            key = 158;
            break;
          case 196:
            key = 74;
            break;
          case 197:
            key = 159;
            break;
          case 198:
            key = 30;
            break;
          case 199:
            key = 117;
            break;
          case 200:
            key = 175;
            break;
          case 201:
            key = 46;
            break;
          case 202:
            key = 114;
            break;
          case 203:
            key = 104;
            break;
          case 204:
            key = 32;
            break;
          case 205:
            key = 13;
            break;
          case 206:
            key = 98;
            break;
          case 207:
            key = 196;
            break;
          case 208:
            key = 60;
            break;
          case 209:
            key = 223;
            break;
          case 210:
            key = 22;
            break;
          case 211:
            key = 182;
            break;
          case 212:
            key = 11;
            break;
          case 213:
            key = 230;
            break;
          case 214:
            key = 179;
            break;
          case 215:
            key = 120;
            break;
          case 216:
            key = 161;
            break;
          case 217:
            key = 176;
            break;
          case 218:
            key = 128;
            break;
          case 219:
            key = 224;
            break;
          case 220:
            key = 67;
            break;
          case 221:
            key = 50;
            break;
          case 222:
            key = 154;
            break;
          case 223:
            key = 231;
            break;
          case 224:
            key = 237;
            break;
          case 225:
            key = 188;
            break;
          case 226:
            key = 115;
            break;
          case 227:
            key = 123;
            break;
          case 228:
            key = 15;
            break;
          case 229:
            key = 9;
            break;
          case 230:
            key = 121;
            break;
          case 231:
            key = 85;
            break;
          case 232:
            key = 227;
            break;
          case 233:
            key = 21;
            break;
          case 234:
            key = 255;
            break;
          case 235:
            key = 26;
            break;
          case 236:
            key = 136;
            break;
          case 237:
            key = 27;
            break;
          case 238:
            key = 189;
            break;
          case 239:
            key = 1;
            break;
          case 240:
            key = 14;
            break;
          case 241:
            key = 87;
            break;
          case 242:
            key = 233;
            break;
          case 243:
            key = 62;
            break;
          case 244:
            key = 247;
            break;
          case 245:
            key = 65;
            break;
          case 246:
            key = 197;
            break;
          case 247:
            key = 69;
            break;
          case 248:
            key = 130;
            break;
          case 249:
            key = 138;
            break;
          case 250:
            key = 103;
            break;
          case 251:
            key = 122;
            break;
          case 252:
            key = 33;
            break;
          case 253:
            key = 29;
            break;
          case 254:
            key = 61;
            break;
          default:
            key = 106;
            break;
        }

        // The seed's low byte minus the key, wrapped into 0..255: a low byte of 10 and a key of 30
        // give -20, then 236. A negative seed works too, because & 0xff takes its two's-complement
        // low byte; -1 gives 255.
        int low = (seed & 0xff) - key;
        if (low < 0) {
          low += 256;
        }
        // Same step for the seed's second byte: (seed & 0xffff) >>> 8 drops the low byte, so a
        // seed of 0x1234 gives 0x12.
        int high = ((seed & 0xffff) >>> 8) - key;
        if (high < 0) {
          high += 256;
        }

        // decrypt the array with two rolling keys, alternating on even and odd positions
        for (int i = 0; i < charArray.length; i++) {
          // After each character, its key is rotated right by 3 within 8 bits and XORed with the
          // decoded character, so each key depends on every earlier decoded character at the same
          // parity; for example, a key of 8 rotates to 1 before that XOR.
          if (i % 2 == 0) {
            charArray[i] = (char) (charArray[i] ^ low);
            low = ((low >>> 3 | low << 5) ^ charArray[i]) & 0xff;
          } else {
            charArray[i] = (char) (charArray[i] ^ high);
            high = ((high >>> 3 | high << 5) ^ charArray[i]) & 0xff;
          }
        }

        // intern the resulting string
        decodeCache[index] = new String(charArray).intern();
      }

      // Served from the cache, so repeated lookups of an index skip the decode.
      return decodeCache[index];
    }

  }

}
