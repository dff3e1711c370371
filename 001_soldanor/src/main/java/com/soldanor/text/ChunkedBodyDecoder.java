/*
 * Turns an HTTP chunked response body into text appended to a caller-supplied StringBuilder,
 * enforcing a size limit throughout. The constructor fixes the charset from the session's content
 * type, start() binds the output buffer and limit, and decodeChunk() is then called repeatedly on
 * arriving bytes. Each call parses one chunk-size line and hands the chunk data to writeData().
 * Bytes of an incomplete chunk are kept in pending and merged into the next call. When headers is
 * null and the charset is single-byte, chunks become text at once; otherwise they collect in spill
 * and are decoded, after undoing any content encoding, when the zero-size chunk arrives.
 */
package com.soldanor.text;

import com.soldanor.session.ClientSession;
import com.soldanor.util.MimeType;
import com.soldanor.util.Supplier2;
import com.soldanor.d.s.ByteBuffer2;
import com.soldanor.init.Logger2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * Incrementally decodes an HTTP chunked body stream, assembling the textual result into a
 * caller-supplied {@link StringBuilder}.
 */
public final class ChunkedBodyDecoder {

    /**
     * Request URL, passed into every exception thrown by this decoder.
     */
    private final String url;
    private final Logger2 logger;
    /**
     * Content-encoding values from the session; null selects the direct single-byte path in
     * writeData and turns off the 100-byte margin in checkLimit.
     */
    private final ItemArray headers;
    /**
     * Fixed once in the constructor; every byte-to-text conversion in appendText uses it.
     */
    private final Charset charset;
    // Upper bound on the number of bytes per character of the charset
    private int bytesPerChar;

    /**
     * Maximum number of characters the output buffer may hold; set by start() and read by
     * checkLimit.
     */
    private int limit;
    /**
     * Announced body length, or -1 when unknown; once the final chunk is handled it is overwritten
     * with the decoded text length.
     */
    private int remaining;
    /**
     * Caller's output buffer; writeData truncates it back to its earlier length when the final
     * limit check fails.
     */
    private StringBuilder buffer;
    /**
     * Collects chunk data until the last chunk when it cannot be turned into text chunk by chunk;
     * created lazily on the first such chunk.
     */
    private ByteBuffer2 spill;
    /**
     * Bytes of a chunk that has not fully arrived, including its size line; they are placed in
     * front of the next call's data.
     */
    private byte[] pending;

    /**
     * Passed to MimeType.charsetFrom to resolve content types the constructor does not match
     * directly.
     */
    private static Supplier2<Charset> charsetSupplier;

    /**
     * Table filled by the static initializer and read by decodeString, which uses the low 16 bits
     * of its prefix argument to pick a slot.
     */
    private static final String[] strings;

    /**
     * One slot per entry of strings; each slot is filled the first time decodeString asks for it
     * and is reused afterward.
     */
    private static final String[] stringCache;

    static {
        // Two passes fill consecutive slots of decoded. Each pass walks a packed string, splitting
        // it into segments and turning each one into an entry through decryptPart with that pass's
        // key.
        String[] decoded = new String[33];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment has a fixed length. The length of each later segment is read from the
        // char that follows the previous segment.
        int partLength = 28;
        int pos = -1;
        while (dataLength > 0) {
            // Starting at -1 and incrementing before each substring steps over the length char
            // that sits between segments.
            pos++;
            String part = decryptPart(data.substring(pos, pos + partLength), 64);
            decoded[count++] = part;
            if ((pos += partLength) >= dataLength) {
                break;
            }
            partLength = data.charAt(pos);
        }
        data = "";
        dataLength = data.length();
        partLength = 30;
        pos = -1;
        while (dataLength > 0) {
            pos++;
            String part = decryptPart(data.substring(pos, pos + partLength), 65);
            decoded[count++] = part;
            if ((pos += partLength) >= dataLength) {
                break;
            }
            partLength = data.charAt(pos);
        }
        strings = decoded;
        stringCache = new String[33];
        charsetSupplier = new CharsetLookup();
    }

    /**
     * Needs the session's logger, encoding list and content type. Throws ProtocolException2 when
     * the type cannot be parsed and ProtocolError 501 when no charset can be found for it.
     */
    public ChunkedBodyDecoder(ClientSession session, String url) throws ProtocolException2, ProtocolError {
        this.url = url;
        this.logger = session.logger;
        this.headers = session.getPendingList();
        MimeType contentType;
        try {
            contentType = session.fetchValue();
        } catch (ParseException2 e) {
            throw new ProtocolException2(url, decodeString(-720, 26775) + e.getMessage());
        }
        assert contentType != null;
        // The three common types are compared by identity with the session's constants, so no
        // charset lookup is made for them.
        if (contentType == ClientSession.LATIN1) {
            charset = StandardCharsets.ISO_8859_1;
        } else if (contentType == ClientSession.ASCII) {
            charset = StandardCharsets.US_ASCII;
        } else if (contentType == ClientSession.UTF8) {
            charset = StandardCharsets.UTF_8;
        } else {
            // Any other type goes through charsetSupplier; a null result means the charset is
            // unsupported and the constructor fails.
            charset = contentType.charsetFrom(charsetSupplier);
            if (charset == null) {
                throw new ProtocolError(url, 501, decodeString(-730, -26280),
                        decodeString(-733, 19421) + contentType.preview(100));
            }
        }
    }

    /**
     * Prepares the decoder for processing a single HTTP chunked body.
     *
     * @param result
     *            the output buffer to which decoded chunk data is appended
     * @param contentLength
     *            the announced length, or {@code -1} if not available
     * @param maxLen
     *            the maximum number of characters allowed in the body
     * @throws ProtocolError
     *             if the announced length exceeds the limit
     */
    public void start(StringBuilder result, long contentLength, int maxLen)
            throws ProtocolError {
        // Must be called before decodeChunk or writeData, because checkLimit and appendText read
        // buffer, limit and bytesPerChar.
        buffer = result;
        limit = maxLen;
        final float BPC = charset.newEncoder().maxBytesPerChar();
        // Rounds the encoder's maximum bytes per char up to a whole number, at least 1. For
        // example 3.0 gives 3 and 1.0 gives 1, and only the value 1 enables the direct path in
        // writeData.
        bytesPerChar = BPC > 1f ? (int) Math.ceil(BPC) : 1;
        if (contentLength != -1) {
            // Check the announced length against the limit
            checkLimit(contentLength, headers != null);
        }
        // The cast keeps -1 as the unknown marker. Lengths below 2^31 pass through unchanged.
        remaining = (int) contentLength;
    }

    /**
     * Returns {@code true} when the length of the body is not known.
     */
    public boolean isUnknownLength() {
        return remaining == -1;
    }

    /**
     * Returns the bytes kept until more data is available, or {@code null} if there are none.
     */
    public byte[] getPending() {
        return pending;
    }

    /**
     * Scans {@code data} from {@code from} and returns the index one past the first
     * {@code "\r\n"} sequence before {@code to}, or {@code from} if there is none.
     */
    private int findLineEnd(byte[] data, int from, int to) {
        // Example: data "A\r\n" with from 0 and to 3 finds '\r' at index 1 and '\n' at index 2, so
        // it returns 3. Returning from itself is the "not found" signal, which callers test with j
        // != from.
        assert from < to;
        for (int i = from + 1; i < to; ++i) {
            if (data[i - 1] == '\r' && data[i] == '\n') return i + 1;
        }
        return from;
    }

    /**
     * Parses the chunk size from {@code data[from..to)}.
     */
    private int parseChunkSize(byte[] data, int from, int to)
            throws ProtocolError, ProtocolException2 {
        assert from <= to;
        // The size line is read as ASCII, and any chunk extension after ';' is dropped. For
        // example "1a;name=v" leaves "1a", which parses as 26.
        String chunkSize = new String(data, from, to - from, StandardCharsets.US_ASCII);
        int semIdx = chunkSize.indexOf(';');
        if (semIdx != -1) {
            chunkSize = chunkSize.substring(0, semIdx);
        }
        long len;
        try {
            // Long.parseLong accepts a leading sign but not surrounding whitespace. A space before
            // the CRLF therefore ends in the exception below.
            len = Long.parseLong(chunkSize, 16);
        } catch (NumberFormatException e) {
            throw new ProtocolException2(url, true, decodeString(-713, -22400) + e.toString());
        }
        // Negative sizes and sizes that cannot fit in an int are refused here, so the int cast on
        // return cannot wrap.
        if (len < 0 || len > Integer.MAX_VALUE) {
            throw new ProtocolException2(url, true, decodeString(-713, -22400) + chunkSize);
        }
        // Each chunk size is checked on its own against the remaining room before its data is
        // needed.
        checkLimit(len, headers != null);
        return (int) len;
    }

    /**
     * Skips the lines from {@code from} up to and including the first empty line.
     * Returns the position after that empty line, or {@code from}
     * if no complete empty line is present.
     */
    private int skipBlankLines(byte[] data, int from, int limit) {
        // Example: data "X: y\r\n\r\n" from 0 first finds the end of "X: y\r\n", which is longer
        // than 2 bytes, so scanning goes on. The next line is just CRLF (op == j + 2), so the
        // index after it is returned.
        int j = from;
        for (;;) {
            int op = findLineEnd(data, j, limit);
            // If the input ends before an empty line, nothing is skipped and from comes back, so
            // the caller treats the chunk as incomplete.
            if (op == j) return from;
            if (op == j + 2) return op;
            j = op;
        }
    }

    /**
     * Decode a single chunk. Does not decode Http trailers.
     *
     * @return the index one past the {@code "\r\n"} that closes the chunk data (the index from which
     *         decoding continues),
     *         or -1 when the chunk is not yet complete (data is buffered for the next call),
     *         or the index one past the empty line that closes the chunked body when the
     *         chunk size is 0.
     */
    public int decodeChunk(byte[] data, int from, int to, boolean eof)
            throws ProtocolError, ProtocolException2 {
        assert from < to;
        // The saved bytes are prepended so the chunk can be parsed whole. Indices in merged then
        // differ from indices in data by shift.
        if (pending != null) {
            byte[] merged = new byte[pending.length + to - from];
            System.arraycopy(pending, 0, merged, 0, pending.length);
            System.arraycopy(data, from, merged, pending.length, to - from);
            // Example: pending holds 5 bytes and the call has from 10 and to 20. merged is 15 long
            // and shift is -5, so merged index 12 maps back to data index 17.
            int shift = pending.length - from;
            assert to + shift == merged.length;
            boolean decoded = false;
            byte[] pb = pending;
            try {
                pending = null;
                // eof true makes an incomplete merged array be stored as pending as-is, without a
                // second copy.
                int ec = decodeChunk(merged, 0, merged.length, true);
                decoded = true;
                if (ec != -1) {
                    assert ec - shift > from;
                    return ec - shift;
                } else {
                    return -1;
                }
            } finally {
                // If the recursive call throws, the old pending bytes are restored so the decoder
                // state is as it was before the call.
                if (!decoded) {
                    pending = pb;
                }
            }
        }
        // The chunk-size line must end with CRLF inside [from, to). Without it the whole range is
        // kept for later.
        int j = findLineEnd(data, from, to);
        if (j != from) {
            assert from + 2 <= j && j <= to;
            // j - 2 excludes the CRLF, so only the size and any extension are parsed.
            int dataLen = parseChunkSize(data, from, j - 2);
            if (dataLen == 0) {
                // Final zero-length chunk: skip the trailer lines up to the closing empty line.
                int i = skipBlankLines(data, j, to);
                // i equal to j means the closing empty line has not arrived, and control falls
                // through to buffer the bytes.
                if (i != j) {
                    // A zero-length final write flushes whatever spill has collected, runs the
                    // final limit check, and marks the end of the body.
                    writeData(data, j, 0, true);
                    // After the body ends, remaining holds the decoded length, so
                    // isUnknownLength() reports false from here on.
                    remaining = buffer.length();
                    return i;
                }
            } else if (dataLen <= to - (j + 2)) {
                int chunkEnd = j + dataLen + 2;
                // findLineEnd returns chunkEnd only when '\r' '\n' follows the data directly. A
                // CRLF found later, or none at all, means the size did not match the data.
                if (findLineEnd(data, j + dataLen, to) != chunkEnd) {
                    throw new ProtocolException2(url, true, decodeString(-715, -23025));
                }
                // last is false here; only the zero-size chunk ends the body.
                writeData(data, j, dataLen, false);
                return chunkEnd;
            }
        }
        // Incomplete chunk: keep the data for the next call
        if (eof) {
            // With eof set, the array is kept as it is instead of copying from..to. The merge path
            // relies on this, since it passes the merged array with from at 0 and to at its end.
            pending = data;
        } else {
            pending = new byte[to - from];
            System.arraycopy(data, from, pending, 0, to - from);
        }
        return -1;
    }

    /**
     * Appends {@code len} bytes from {@code data[off..)} as chunked data, subject to
     * {@code limit}. Unless they can be decoded right away, the bytes are collected
     * and decoded when {@code last} is {@code true}.
     *
     * @throws ProtocolError
     *             if the body exceeds {@code limit}
     */
    public void writeData(byte[] data, int off, int len, boolean last)
            throws ProtocolError, ProtocolException2 {
        // Length before this call, restored if the final limit check fails.
        int size = buffer.length();

        // Single-byte charsets without content encoding are appended chunk by chunk
        if (bytesPerChar == 1 && headers == null) {
            // Both this block and the check below depend only on whether the length was announced.
            // An announced length was already checked in start().
            if (remaining != -1) {
                // Preallocate for the announced length
                buffer.ensureCapacity(remaining);
            }
            if (remaining == -1) {
                // With an unknown length, the running total is checked chunk by chunk before the
                // bytes are appended.
                checkLimit(buffer.length() + len, headers != null);
            }
            if (len > 0) {
                if (logger.isEnabled()) {
                    logger.debug(decodeString(-714, -26090) + len);
                }
                // This path returns before the final check at the end of the method, so limit
                // enforcement relies on the per-chunk check above.
                appendText(data, off, len);
            }
            return;
        }

        // A body with nothing collected in spill (for example when only one data chunk ever
        // reached this point) is decoded straight from the caller's array, with no copy into
        // spill.
        if (spill == null && last) {
            // Nothing collected before the last chunk: decode it directly
            if (headers != null) {
                if (logger.isEnabled()) {
                    logger.debug(decodeString(-734, 7054) + len);
                }
                // With content encodings present, createBody first returns the decoded bytes as a
                // ByteCursor, whose data, position and limit are then turned into text.
                ByteCursor doc = createBody(data, off, len, headers);
                appendText(ByteCursor.dataOf(doc), ByteCursor.positionOf(doc),
                        ByteCursor.limitOf(doc));
            } else {
                if (logger.isEnabled()) {
                    logger.debug(decodeString(-721, -32678) + len);
                }
                appendText(data, off, len);
            }
        } else {
            if (spill == null) {
                // Size for the announced length, otherwise for twice the chunk, capped at the limit
                int req;
                if (remaining != -1) {
                    req = remaining;
                } else {
                    if (len * 2L > limit) {
                        req = limit;
                    } else {
                        req = len * 2;
                    }
                }
                spill = new ByteBuffer2(req);
            }

            // With an unknown length, the collected size plus this chunk is checked before
            // copying. An announced length was already checked in start().
            if (remaining == -1) {
                checkLimit(spill.size() + len, headers != null);
            }
            spill.write(data, off, len);
            if (headers != null) {
                if (logger.isEnabled()) {
                    logger.debug(decodeString(-708, 5902) + len);
                }
            } else {
                if (logger.isEnabled()) {
                    logger.debug(decodeString(-710, -13203) + len);
                }
            }
            // Only the last call turns the collected bytes into text. Earlier calls just add to
            // spill.
            if (last) {
                if (headers != null) {
                    // Undo the content encoding before decoding the text
                    ByteCursor doc = createBody(spill.array(), 0, spill.size(), headers);
                    appendText(ByteCursor.dataOf(doc), ByteCursor.positionOf(doc),
                            ByteCursor.limitOf(doc));
                } else {
                    appendText(spill.array(), 0, spill.size());
                }
            }
        }

        // checkLimit(0, false) fails only when the buffer already holds more than limit
        // characters, because available is then -1. For example, limit 100 and a buffer length of
        // 120 throws, and the finally block cuts the buffer back to size.
        if (last) {
            // Check the decoded text against the limit, dropping it when it does not fit
            boolean checked = false;
            try {
                checkLimit(0, false);
                checked = true;
            } finally {
                if (!checked) {
                    buffer.setLength(size);
                }
            }
        }
    }

    /**
     * Undoes the content encodings listed in {@code headers} on {@code doc[off..off+len)}
     * and wraps the result in a {@link ByteCursor} (identity, gzip, or deflate).
     */
    private ByteCursor createBody(byte[] doc, int off, int len, ItemArray headers)
            throws ProtocolError, ProtocolException2 {
        // No encoding, or a single value matching the one compared here, means the bytes are
        // wrapped unchanged.
        if (headers == null || headers.isEmpty()
                || headers.matchesSingle(decodeString(-718, -25826))) {
            return new ByteCursor(this, doc, off, len);
        }
        // Either of these two single values selects GZIPInputStream; the next one selects
        // InflaterStream with a new Inflater.
        if (headers.matchesSingle(decodeString(-707, 15220))
                || headers.matchesSingle(decodeString(-728, -9309))) {
            return decompress(doc, off, len, true);
        }
        if (headers.matchesSingle(decodeString(-736, 24590))) {
            return decompress(doc, off, len, false);
        }
        // Any other combination, including several encodings at once, is logged with a preview of
        // the joined values and then refused with a ProtocolError whose status is 415 or 501.
        MimeType contentType = headers.join();
        logger.warn(decodeString(-735, -20538) + contentType.preview(100)
                + decodeString(-732, -19029));
        if (this.url == decodeString(-726, 26476)) {
            throw new ProtocolError(url, 415, decodeString(-731, -24888),
                    decodeString(-727, -25657) + contentType.preview(100));
        } else {
            throw new ProtocolError(url, 501, decodeString(-705, 31703),
                    decodeString(-722, 5610) + contentType.preview(100));
        }
    }

    private ByteCursor decompress(byte[] doc, int off, int len, boolean gzip)
            throws ProtocolError, ProtocolException2 {
        // Reads the stream in blocks of len bytes into b and copies each block into putback, which
        // starts with room for len bytes.
        final InputStream input = new ByteArrayInputStream(doc, off, len);
        final byte[] b = new byte[len];
        final ByteBuffer2 putback = new ByteBuffer2(len);
        // Exceptions thrown while opening the stream, such as a bad gzip header, are caught by the
        // catch below along with read failures.
        try (InputStream in = gzip
                ? new GZIPInputStream(input, len)
                : new InflaterStream(this, input, new Inflater(), len)) {
            for (;;) {
                int d = in.read(b, 0, len);
                if (d == -1) break; // EOF
                // The decompressed total is checked before each block is kept, with no margin, so
                // an oversized expansion stops early.
                checkLimit(putback.size() + d, false);
                putback.write(b, 0, d);
            }
        } catch (IOException e) {
            // Any IOException from the decompressor, including corrupt data, becomes a
            // ProtocolException2 that carries the message.
            throw new ProtocolException2(url, true, decodeString(-706, -3699) + e.getMessage());
        }
        return new ByteCursor(this, putback.array(), 0, putback.size());
    }

    /**
     * Appends the decoded text of {@code bytes[off..off+len)} to {@code buffer}.
     */
    private void appendText(byte[] bytes, int off, int len) {
        // The bytes are decoded as a whole. A multi-byte character split across two calls would be
        // decoded as two broken halves, which is why multi-byte charsets collect in spill.
        buffer.append(new String(bytes, off, len, charset));
    }

    /**
     * length is in bytes, compared with the room left in the buffer times bytesPerChar, the most
     * bytes that room could need. margin allows 100 extra bytes.
     */
    private void checkLimit(long length, boolean margin) throws ProtocolError {
        long available;
        // left turns negative once the buffer has grown past limit; available -1 then makes even a
        // zero length fail.
        int left = limit - buffer.length();

        if (left < 0) {
            available = -1;
        } else {
            // Example: limit 1000, a buffer holding 400 characters and bytesPerChar 3 give 1800
            // bytes available. A length of 1850 passes with margin (1750) and fails without it.
            available = (long) left * bytesPerChar;
        }
        if (margin) {
            // Allow a margin of 100 bytes
            length -= 100L;
        }
        if (length > available) {
            String added = margin ? decodeString(-716, -16664) : decodeString(-709, 24139);
            String detail;
            // The log detail estimates the resulting character count as the current length plus
            // length / bytesPerChar. Here length has the margin already subtracted.
            if (length > 0) {
                detail = buffer.length() + length / bytesPerChar + decodeString(-723, -27594);
            } else {
                detail = "" + buffer.length();
            }

            logger.warn(decodeString(-719, -16087) + detail + decodeString(-717, 31896) + added
                    + decodeString(-712, -12270));

            // Both branches throw, so this method returns normally only when the length fits. The
            // status is either 413 or 500.
            if (url == decodeString(-711, -9808)) {
                throw new ProtocolError(url, 413, decodeString(-751, 9717), true,
                        decodeString(-725, -5920));
            } else {
                throw new ProtocolError(url, 500, decodeString(-729, 11684), true,
                        decodeString(-724, -17719));
            }
        }
    }

    /**
     * Each char is XORed with key ^ mask, where mask depends on the char's position modulo 7, so
     * the pattern repeats every 7 chars. The result is interned.
     */
    private static String decryptPart(String part, int key) {
        char[] chars = part.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0: mask = 102; break;
                case 1: mask = 82; break;
                case 2: mask = 93; break;
                case 3: mask = 78; break;
                case 4: mask = 14; break;
                case 5: mask = 70; break;
                default: mask = 27; break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private static String decodeString(int prefix, int suffix) {
        // Only the low 16 bits of prefix, after the XOR, pick the slot. A slot left null by the
        // static initializer yields "".
        int idx = (prefix ^ 0xFFFFFD31) & 0xFFFF;
        if (strings[idx] == null) return "";
        // A slot is decoded once, and later calls return the cached result whatever suffix they
        // pass. The first suffix used for a slot decides its text.
        if (stringCache[idx] == null) {
            char[] str = strings[idx].toCharArray();
            int mod;
            // The low byte of the first char picks mod from a table of 256 entries, one for each
            // byte value.
            switch (str[0] & 0xFF) {
                case 0: mod = 74; break;
                case 1: mod = 51; break;
                case 2: mod = 151; break;
                case 3: mod = 48; break;
                case 4: mod = 19; break;
                case 5: mod = 159; break;
                case 6: mod = 32; break;
                case 7: mod = 239; break;
                case 8: mod = 136; break;
                case 9: mod = 230; break;
                case 10: mod = 78; break;
                case 11: mod = 92; break;
                case 12: mod = 177; break;
                case 13: mod = 112; break;
                case 14: mod = 156; break;
                case 15: mod = 196; break;
                case 16: mod = 221; break;
                case 17: mod = 31; break;
                case 18: mod = 14; break;
                case 19: mod = 73; break;
                case 20: mod = 153; break;
                case 21: mod = 66; break;
                case 22: mod = 162; break;
                case 23: mod = 129; break;
                case 24: mod = 191; break;
                case 25: mod = 222; break;
                case 26: mod = 101; break;
                case 27: mod = 250; break;
                case 28: mod = 71; break;
                case 29: mod = 132; break;
                case 30: mod = 94; break;
                case 31: mod = 45; break;
                case 32: mod = 65; break;
                case 33: mod = 34; break;
                case 34: mod = 169; break;
                case 35: mod = 199; break;
                case 36: mod = 68; break;
                case 37: mod = 15; break;
                case 38: mod = 158; break;
                case 39: mod = 79; break;
                case 40: mod = 200; break;
                case 41: mod = 240; break;
                case 42: mod = 72; break;
                case 43: mod = 103; break;
                case 44: mod = 47; break;
                case 45: mod = 30; break;
                case 46: mod = 77; break;
                case 47: mod = 247; break;
                case 48: mod = 138; break;
                case 49: mod = 251; break;
                case 50: mod = 42; break;
                case 51: mod = 211; break;
                case 52: mod = 9; break;
                case 53: mod = 246; break;
                case 54: mod = 163; break;
                case 55: mod = 141; break;
                case 56: mod = 205; break;
                case 57: mod = 117; break;
                case 58: mod = 219; break;
                case 59: mod = 81; break;
                case 60: mod = 210; break;
                case 61: mod = 143; break;
                case 62: mod = 115; break;
                case 63: mod = 23; break;
                case 64: mod = 83; break;
                case 65: mod = 61; break;
                case 66: mod = 212; break;
                case 67: mod = 18; break;
                case 68: mod = 52; break;
                case 69: mod = 119; break;
                case 70: mod = 179; break;
                case 71: mod = 144; break;
                case 72: mod = 75; break;
                case 73: mod = 228; break;
                case 74: mod = 110; break;
                case 75: mod = 29; break;
                case 76: mod = 118; break;
                case 77: mod = 175; break;
                case 78: mod = 139; break;
                case 79: mod = 233; break;
                case 80: mod = 203; break;
                case 81: mod = 56; break;
                case 82: mod = 54; break;
                case 83: mod = 235; break;
                case 84: mod = 8; break;
                case 85: mod = 102; break;
                case 86: mod = 128; break;
                case 87: mod = 43; break;
                case 88: mod = 168; break;
                case 89: mod = 214; break;
                case 90: mod = 193; break;
                case 91: mod = 38; break;
                case 92: mod = 161; break;
                case 93: mod = 242; break;
                case 94: mod = 97; break;
                case 95: mod = 147; break;
                case 96: mod = 226; break;
                case 97: mod = 24; break;
                case 98: mod = 249; break;
                case 99: mod = 4; break;
                case 100: mod = 69; break;
                case 101: mod = 25; break;
                case 102: mod = 167; break;
                case 103: mod = 184; break;
                case 104: mod = 227; break;
                case 105: mod = 82; break;
                case 106: mod = 76; break;
                case 107: mod = 104; break;
                case 108: mod = 183; break;
                case 109: mod = 96; break;
                case 110: mod = 127; break;
                case 111: mod = 122; break;
                case 112: mod = 171; break;
                case 113: mod = 100; break;
                case 114: mod = 201; break;
                case 115: mod = 145; break;
                case 116: mod = 192; break;
                case 117: mod = 130; break;
                case 118: mod = 216; break;
                case 119: mod = 0; break;
                case 120: mod = 85; break;
                case 121: mod = 181; break;
                case 122: mod = 36; break;
                case 123: mod = 16; break;
                case 124: mod = 70; break;
                case 125: mod = 5; break;
                case 126: mod = 86; break;
                case 127: mod = 40; break;
                case 128: mod = 50; break;
                case 129: mod = 176; break;
                case 130: mod = 41; break;
                case 131: mod = 223; break;
                case 132: mod = 146; break;
                case 133: mod = 252; break;
                case 134: mod = 7; break;
                case 135: mod = 225; break;
                case 136: mod = 28; break;
                case 137: mod = 125; break;
                case 138: mod = 189; break;
                case 139: mod = 90; break;
                case 140: mod = 57; break;
                case 141: mod = 174; break;
                case 142: mod = 22; break;
                case 143: mod = 126; break;
                case 144: mod = 88; break;
                case 145: mod = 64; break;
                case 146: mod = 17; break;
                case 147: mod = 33; break;
                case 148: mod = 37; break;
                case 149: mod = 207; break;
                case 150: mod = 105; break;
                case 151: mod = 190; break;
                case 152: mod = 111; break;
                case 153: mod = 236; break;
                case 154: mod = 213; break;
                case 155: mod = 59; break;
                case 156: mod = 149; break;
                case 157: mod = 108; break;
                case 158: mod = 215; break;
                case 159: mod = 172; break;
                case 160: mod = 243; break;
                case 161: mod = 21; break;
                case 162: mod = 120; break;
                case 163: mod = 154; break;
                case 164: mod = 131; break;
                case 165: mod = 20; break;
                case 166: mod = 197; break;
                case 167: mod = 116; break;
                case 168: mod = 188; break;
                case 169: mod = 123; break;
                case 170: mod = 3; break;
                case 171: mod = 26; break;
                case 172: mod = 180; break;
                case 173: mod = 208; break;
                case 174: mod = 6; break;
                case 175: mod = 95; break;
                case 176: mod = 134; break;
                case 177: mod = 165; break;
                case 178: mod = 202; break;
                case 179: mod = 58; break;
                case 180: mod = 99; break;
                case 181: mod = 187; break;
                case 182: mod = 157; break;
                case 183: mod = 133; break;
                case 184: mod = 182; break;
                case 185: mod = 35; break;
                case 186: mod = 148; break;
                case 187: mod = 142; break;
                case 188: mod = 204; break;
                case 189: mod = 244; break;
                case 190: mod = 231; break;
                case 191: mod = 255; break;
                case 192: mod = 121; break;
                case 193: mod = 155; break;
                case 194: mod = 218; break;
                case 195: mod = 114; break;
                case 196: mod = 173; break;
                case 197: mod = 170; break;
                case 198: mod = 109; break;
                case 199: mod = 87; break;
                case 200: mod = 198; break;
                case 201: mod = 113; break;
                case 202: mod = 13; break;
                case 203: mod = 10; break;
                case 204: mod = 186; break;
                case 205: mod = 2; break;
                case 206: mod = 93; break;
                case 207: mod = 209; break;
                case 208: mod = 80; break;
                case 209: mod = 11; break;
                case 210: mod = 150; break;
                case 211: mod = 254; break;
                case 212: mod = 91; break;
                case 213: mod = 62; break;
                case 214: mod = 84; break;
                case 215: mod = 137; break;
                case 216: mod = 106; break;
                case 217: mod = 152; break;
                case 218: mod = 49; break;
                case 219: mod = 178; break;
                case 220: mod = 248; break;
                case 221: mod = 63; break;
                case 222: mod = 12; break;
                case 223: mod = 164; break;
                case 224: mod = 220; break;
                case 225: mod = 46; break;
                case 226: mod = 60; break;
                case 227: mod = 140; break;
                case 228: mod = 39; break;
                case 229: mod = 166; break;
                case 230: mod = 229; break;
                case 231: mod = 206; break;
                case 232: mod = 237; break;
                case 233: mod = 232; break;
                case 234: mod = 27; break;
                case 235: mod = 67; break;
                case 236: mod = 107; break;
                case 237: mod = 195; break;
                case 238: mod = 245; break;
                case 239: mod = 253; break;
                case 240: mod = 234; break;
                case 241: mod = 217; break;
                case 242: mod = 124; break;
                case 243: mod = 194; break;
                case 244: mod = 160; break;
                case 245: mod = 185; break;
                case 246: mod = 89; break;
                case 247: mod = 98; break;
                case 248: mod = 53; break;
                case 249: mod = 1; break;
                case 250: mod = 241; break;
                case 251: mod = 55; break;
                case 252: mod = 44; break;
                case 253: mod = 238; break;
                case 254: mod = 224; break;
                default: mod = 135; break;
            }
            // The low byte and the second byte of suffix, each minus mod and wrapped into 0..255,
            // seed the keys for even and odd positions. For example 10 - 30 = -20 becomes 236.
            int even = (suffix & 0xFF) - mod;
            if (even < 0) {
                even += 256;
            }
            int odd = ((suffix & 0xFFFF) >>> 8) - mod;
            if (odd < 0) {
                odd += 256;
            }
            for (int i = 0; i < str.length; i++) {
                if (i % 2 == 0) {
                    str[i] = (char) (str[i] ^ even);
                    // After each char is decoded, its key is rotated right by 3 within 8 bits and
                    // XORed with the decoded char. Each char therefore depends on all earlier
                    // chars at the same parity.
                    even = ((even >>> 3 | even << 5) ^ str[i]) & 0xFF;
                } else {
                    str[i] = (char) (str[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ str[i]) & 0xFF;
                }
            }
            // Interning lets equal results share one String instance.
            stringCache[idx] = new String(str).intern();
        }
        return stringCache[idx];
    }

}
