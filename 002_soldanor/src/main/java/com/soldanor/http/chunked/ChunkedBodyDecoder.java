package com.soldanor.http.chunked;

import com.soldanor.http.client.HttpConnection;
import com.soldanor.util.HeaderValue;
import com.soldanor.util.ValueExtractor;
import com.soldanor.util.io.ExposedByteArrayOutputStream;
import com.soldanor.util.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * A parser for HTTP <cite>Transfer-Encoding: chunked</cite> data.
 */
public final class ChunkedBodyDecoder {

    private static final String[] STRINGS;
    private static final String[] STRING_CACHE;

    private final Headers   headers;
    private final Charset charset;
    private final String url;
    private final Logger log;

    private ExposedByteArrayOutputStream buffer;
    private StringBuilder body;
    private int maxLength, remaining, maxBytesPerChar;

    private static ValueExtractor<Charset> charsetHolder;

    /** buffer can hold incomplete sequence ending with: missing length or missing awaited CrLf */
    private byte[] pending;

    // builds the encrypted string table read by decryptString
    static {
        String[] strings = new String[33];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u001f';
        int pos = -1;
        int key = 84;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 30; break;
                    case 1: mask = 4; break;
                    case 2: mask = 68; break;
                    case 3: mask = 123; break;
                    case 4: mask = 99; break;
                    case 5: mask = 11; break;
                    default: mask = 124; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0003';
            pos = -1;
            key = 88;
            lastPart = true;
        }
        STRINGS = strings;
        STRING_CACHE = new String[33];
        charsetHolder = new CharsetExtractor();
    }

    public ChunkedBodyDecoder(HttpConnection conn, String url) throws HttpProtocolException, HttpStatusException {
        this.headers = conn.getHeaders();
        HeaderValue settings;
        try {
            settings = conn.loadSettings();
        } catch (HeaderException cause) {
            throw new HttpProtocolException(url, decryptString(29563, 18628) + cause.getMessage());
        }
        if (settings != null) {
            this.charset = settings.extract(charsetHolder);
            if (this.charset == null) {
                throw new HttpStatusException(url, 501, decryptString(29540, 23948),
                        decryptString(29557, -5832) + settings.abbreviate(100));
            }
        } else {
            this.charset = StandardCharsets.ISO_8859_1;
        }
        this.url = url;
        this.log = conn.logger;
    }

    public void startDecoding(StringBuilder body, long max, int maxLength) throws HttpStatusException {
        this.body = body;
        this.maxLength = maxLength;

        float maxBytesPerChar = this.charset.newEncoder().maxBytesPerChar();
        this.maxBytesPerChar = maxBytesPerChar > 1 ? (int) Math.ceil(maxBytesPerChar) : 1;

        if (max != -1) {
            this.checkLimit(max, this.headers != null);
        }
        this.remaining = (int) max;
    }

    public boolean isUnbounded() {
        return this.remaining == -1;
    }

    public byte[] getPending() {
        return this.pending;
    }

    private int skipLineBreak(byte[] buffer, int off, int len) {
        assert off < len;
        for (int at = off + 1; at < len; at++) {
            if (buffer[at - 1] == '\r' && buffer[at] == '\n') {
                return at + 1;
            }
        }
        return off;
    }

    private int parseChunkSize(byte[] buffer, int off, int len) throws HttpStatusException, HttpProtocolException {
        assert off <= len;
        String line = new String(buffer, off, len - off, StandardCharsets.US_ASCII);
        int semi = line.indexOf(';');
        if (semi != -1) {
            line = line.substring(0, semi);
        }
        long chunkLen;
        try {
            chunkLen = Long.parseLong(line, 16);
        } catch (NumberFormatException ex) {
            throw new HttpProtocolException(this.url, true, decryptString(29560, -19374) + ex.toString());
        }
        this.checkLimit(chunkLen, this.headers != null);
        return (int) chunkLen;
    }

    /**
     * Skips lines up to the first empty line. Returns the offset after that empty line,
     * or {@code off} if it is not complete yet.
     */
    private int skipBlankLines(byte[] buffer, int off, int len) {
        int next, pos = off;
        while ((next = skipLineBreak(buffer, pos, len)) != pos) {
            if (next == pos + 2) {
                // empty line found
                return next;
            }
            pos = next;
        }
        return off;
    }

    /**
     * Decodes a portion of a chunked transfer. Return the offset within the {@code buffer[]}
     * where decoding stopped.
     * 
     * @param buffer passed buffer with raw data
     * @param off starting buffer offset in buffer
     * @param len end offset (exclusive) of the data in buffer
     * @param streamClosed whether {@code buffer} may be kept as is as pending data
     * 
     * @return offset within the buffer where decoding stopped or -1 if more data is needed
     * 
     * @throws HttpStatusException decoding or limit error
     */
    public int decode(byte[] buffer, int off, int len, boolean streamClosed) throws HttpStatusException, HttpProtocolException {
        assert off < len;

        if (this.pending != null) {
            byte[] allBuffer = new byte[this.pending.length + (len - off)];
            System.arraycopy(this.pending, 0, allBuffer, 0, this.pending.length);
            System.arraycopy(buffer, off, allBuffer, this.pending.length, len - off);

            int pendingShift = this.pending.length - off;
            assert len + pendingShift == allBuffer.length;

            byte[] savePending = this.pending;
            boolean isPendingRestored = false;
            this.pending = null;
            try {
                int decodeOffset = this.decode(allBuffer, 0, allBuffer.length, true);
                isPendingRestored = true;
                if (decodeOffset == -1) {
                    return -1;
                }
                assert decodeOffset - pendingShift > off;
                return decodeOffset - pendingShift;
            } finally {
                if (!isPendingRestored) {
                    this.pending = savePending;
                }
            }
        }

        // try to identify starting chunk header line
        int chunkStart = this.skipLineBreak(buffer, off, len);

        // uncomplete chunk header line
        if (chunkStart == off) {
            if (streamClosed) {
                this.pending = buffer;
                return -1;
            }
            this.pending = new byte[len - off];
            System.arraycopy(buffer, off, this.pending, 0, len - off);
            return -1;
        } else {
            assert off + 2 <= chunkStart && chunkStart <= len;
        }

        int chunkSize = this.parseChunkSize(buffer, off, chunkStart - 2);
        // end chunk (length = 0)
        if (chunkSize == 0) {
            int endPos = this.skipBlankLines(buffer, chunkStart, len);
            if (endPos != chunkStart) {
                this.writeBody(buffer, chunkStart, 0, true);
                this.remaining = this.body.length();
                // last chunk and the lines following it are complete
                return endPos;
            }
            if (streamClosed) {
                this.pending = buffer;
                return -1;
            }
            this.pending = new byte[len - off];
            System.arraycopy(buffer, off, this.pending, 0, len - off);
            return -1;
        }

        if (chunkSize > len - (chunkStart + 2)) {
            if (streamClosed) {
                this.pending = buffer;
                return -1;
            }
            this.pending = new byte[len - off];
            System.arraycopy(buffer, off, this.pending, 0, len - off);
            return -1;
        }

        int newOffset = chunkStart + chunkSize + 2;
        int chunkEnd = this.skipLineBreak(buffer, chunkStart + chunkSize, len);
        if (chunkEnd != newOffset) {
            throw new HttpProtocolException(this.url, true, decryptString(29558, -29023));
        }
        this.writeBody(buffer, chunkStart, chunkSize, false);
        return newOffset;
    }

    /**
     * Append body fragment to global body
     */
    public void writeBody(byte[] buffer, int off, int len, boolean atEnd) throws HttpStatusException, HttpProtocolException {
        int bodyLen = this.body.length();
        if (this.maxBytesPerChar == 1 && this.headers == null) {
            // 1-byte charset: we can provide fast path and append data directly
            if (this.remaining != -1) {
                this.body.ensureCapacity(this.remaining);
            }
            if (this.remaining == -1) {
                int size = this.body.length() + len;
                this.checkLimit(size, this.headers != null);
            }
            if (len <= 0) {
                return;
            }
            if (this.log.isDebugEnabled()) {
                this.log.debug(decryptString(29550, -10708) + len);
            }
            this.appendText(buffer, off, len);
            return;
        }
        if (this.buffer == null && atEnd) {
            // whole body available at once: decode it directly
            if (this.headers != null) {
                if (this.log.isDebugEnabled()) {
                    this.log.debug(decryptString(29543, 21517) + len);
                }
                ByteSlice result = this.decodeContent(buffer, off, len, this.headers);
                this.appendText(ByteSlice.bytesOf(result), ByteSlice.offsetOf(result),
                        ByteSlice.lengthOf(result));
            } else {
                if (this.log.isDebugEnabled()) {
                    this.log.debug(decryptString(29553, -17775) + len);
                }
                this.appendText(buffer, off, len);
            }
        } else {
            // accumulate data and decode everything at once
            if (this.buffer == null) {
                if (this.remaining != -1) {
                    this.buffer = new ExposedByteArrayOutputStream(this.remaining);
                } else if (len * 2L > this.maxLength) {
                    this.buffer = new ExposedByteArrayOutputStream(this.maxLength);
                } else {
                    this.buffer = new ExposedByteArrayOutputStream(len * 2);
                }
            }
            if (this.remaining == -1) {
                int size = this.buffer.size() + len;
                this.checkLimit(size, this.headers != null);
            }
            this.buffer.write(buffer, off, len);

            if (this.headers != null) {
                if (this.log.isDebugEnabled()) {
                    this.log.debug(decryptString(29552, -11267) + len);
                }
            } else if (this.log.isDebugEnabled()) {
                this.log.debug(decryptString(29559, -6566) + len);
            }
            if (atEnd) {
                if (this.headers != null) {
                    ByteSlice result = this.decodeContent(this.buffer.getBuffer(), 0, this.buffer.size(),
                            this.headers);
                    this.appendText(ByteSlice.bytesOf(result), ByteSlice.offsetOf(result),
                            ByteSlice.lengthOf(result));
                } else {
                    this.appendText(this.buffer.getBuffer(), 0, this.buffer.size());
                }
            }
        }
        if (atEnd) {
            boolean checked = false;
            try {
                this.checkLimit(0, false);
                checked = true;
            } finally {
                if (!checked) {
                    this.body.setLength(bodyLen);
                }
            }
        }
    }

    private ByteSlice decodeContent(byte[] buffer, int off, int len, Headers headers) throws HttpStatusException, HttpProtocolException {
        if (headers != null && !headers.isEmpty() && !headers.contains(decryptString(29538, 8439))) {
            if (headers.contains(decryptString(29565, 6028))) {
                return this.decompress(buffer, off, len, true);
            }
            if (headers.contains(decryptString(29542, -18982))) {
                return this.decompress(buffer, off, len, true);
            }
            if (headers.contains(decryptString(29564, -2249))) {
                return this.decompress(buffer, off, len, false);
            }
            HeaderValue settings = headers.getHeaderValue();
            this.log.warn(decryptString(29549, -28911) + settings.abbreviate(100) + decryptString(29545, 2623));
            if (this.url == decryptString(29551, 26667)) {
                throw new HttpStatusException(this.url, 415, decryptString(29567, -23185),
                        decryptString(29539, 31110) + settings.abbreviate(100));
            } else {
                throw new HttpStatusException(this.url, 501, decryptString(29554, 31308),
                        decryptString(29547, 3274) + settings.abbreviate(100));
            }
        } else {
            return new ByteSlice(this, buffer, off, len, null);
        }
    }

    private ByteSlice decompress(byte[] buffer, int off, int len, boolean gzip) throws HttpStatusException, HttpProtocolException {
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer, off, len);
        byte[] tmpBuffer = new byte[len];

        ExposedByteArrayOutputStream out = new ExposedByteArrayOutputStream(len);

        try {
            try (InputStream is = gzip ? new GZIPInputStream(bais, len)
                    : new CheckedInflaterInputStream(this, bais, new Inflater(), len);) {
                while (true) {
                    int read = is.read(tmpBuffer, 0, len);
                    if (read == -1) {
                        break;
                    }
                    this.checkLimit(out.size() + read, false);
                    out.write(tmpBuffer, 0, read);
                }
            }
        } catch (IOException ex) {
            throw new HttpProtocolException(this.url, true, decryptString(29541, -22068) + ex.getMessage());
        }
        return new ByteSlice(this, out.getBuffer(), 0, out.size(), null);
    }

    private void appendText(byte[] buffer, int off, int len) {
        this.body.append(new String(buffer, off, len, this.charset));
    }

    private void checkLimit(long length, boolean unknownHeader) throws HttpStatusException {
        int bufferLength = this.body.length();

        long bufferAvailable = this.maxLength - bufferLength;
        if (bufferAvailable >= 0) {
            bufferAvailable *= this.maxBytesPerChar;
        } else {
            bufferAvailable = -1;
        }
        if (unknownHeader) {
            length -= 100;
        }
        if (length > bufferAvailable) {
            String unlimited;
            if (unknownHeader) {
                unlimited = decryptString(29520, 11973);
            } else {
                unlimited = decryptString(29556, -28919);
            }
            String lengthMsg;
            if (length <= 0) {
                lengthMsg = "" + bufferLength + "";
            } else {
                long maxLen = bufferLength + length / this.maxBytesPerChar;
                lengthMsg = "" + maxLen + decryptString(29566, -312);
            }
            this.log.warn(decryptString(29561, 12158) + lengthMsg + decryptString(29537, 6914)
                    + unlimited + decryptString(29546, -15728));
            if (this.url == decryptString(29544, -17030)) {
                throw new HttpStatusException(this.url, 413, decryptString(29536, -7476), true,
                        decryptString(29548, 4114));
            } else {
                throw new HttpStatusException(this.url, 500, decryptString(29562, 18685), true,
                        decryptString(29555, 23920));
            }
        }
    }

    private static String decryptString(int id, int seed) {
        int index = (id ^ 0x7370) & 0xffff;
        if (STRING_CACHE[index] == null) {
            char[] chars = STRINGS[index].toCharArray();
            int key;
            switch (chars[0] & 0xff) {
                case 0: key = 122; break;
                case 1: key = 75; break;
                case 2: key = 129; break;
                case 3: key = 8; break;
                case 4: key = 40; break;
                case 5: key = 174; break;
                case 6: key = 226; break;
                case 7: key = 81; break;
                case 8: key = 227; break;
                case 9: key = 140; break;
                case 10: key = 71; break;
                case 11: key = 169; break;
                case 12: key = 145; break;
                case 13: key = 172; break;
                case 14: key = 22; break;
                case 15: key = 123; break;
                case 16: key = 234; break;
                case 17: key = 18; break;
                case 18: key = 138; break;
                case 19: key = 225; break;
                case 20: key = 47; break;
                case 21: key = 37; break;
                case 22: key = 31; break;
                case 23: key = 78; break;
                case 24: key = 11; break;
                case 25: key = 126; break;
                case 26: key = 108; break;
                case 27: key = 1; break;
                case 28: key = 112; break;
                case 29: key = 221; break;
                case 30: key = 29; break;
                case 31: key = 96; break;
                case 32: key = 243; break;
                case 33: key = 52; break;
                case 34: key = 203; break;
                case 35: key = 135; break;
                case 36: key = 254; break;
                case 37: key = 141; break;
                case 38: key = 233; break;
                case 39: key = 93; break;
                case 40: key = 151; break;
                case 41: key = 240; break;
                case 42: key = 154; break;
                case 43: key = 232; break;
                case 44: key = 188; break;
                case 45: key = 142; break;
                case 46: key = 202; break;
                case 47: key = 80; break;
                case 48: key = 105; break;
                case 49: key = 182; break;
                case 50: key = 73; break;
                case 51: key = 153; break;
                case 52: key = 7; break;
                case 53: key = 237; break;
                case 54: key = 212; break;
                case 55: key = 44; break;
                case 56: key = 167; break;
                case 57: key = 231; break;
                case 58: key = 198; break;
                case 59: key = 63; break;
                case 60: key = 125; break;
                case 61: key = 110; break;
                case 62: key = 191; break;
                case 63: key = 46; break;
                case 64: key = 157; break;
                case 65: key = 20; break;
                case 66: key = 152; break;
                case 67: key = 23; break;
                case 68: key = 106; break;
                case 69: key = 131; break;
                case 70: key = 184; break;
                case 71: key = 199; break;
                case 72: key = 170; break;
                case 73: key = 210; break;
                case 74: key = 84; break;
                case 75: key = 241; break;
                case 76: key = 94; break;
                case 77: key = 58; break;
                case 78: key = 107; break;
                case 79: key = 146; break;
                case 80: key = 238; break;
                case 81: key = 120; break;
                case 82: key = 86; break;
                case 83: key = 197; break;
                case 84: key = 163; break;
                case 85: key = 61; break;
                case 86: key = 70; break;
                case 87: key = 127; break;
                case 88: key = 228; break;
                case 89: key = 185; break;
                case 90: key = 113; break;
                case 91: key = 104; break;
                case 92: key = 244; break;
                case 93: key = 82; break;
                case 94: key = 88; break;
                case 95: key = 130; break;
                case 96: key = 79; break;
                case 97: key = 216; break;
                case 98: key = 224; break;
                case 99: key = 134; break;
                case 100: key = 2; break;
                case 101: key = 136; break;
                case 102: key = 3; break;
                case 103: key = 32; break;
                case 104: key = 5; break;
                case 105: key = 236; break;
                case 106: key = 39; break;
                case 107: key = 116; break;
                case 108: key = 207; break;
                case 109: key = 252; break;
                case 110: key = 147; break;
                case 111: key = 34; break;
                case 112: key = 186; break;
                case 113: key = 68; break;
                case 114: key = 28; break;
                case 115: key = 10; break;
                case 116: key = 72; break;
                case 117: key = 19; break;
                case 118: key = 26; break;
                case 119: key = 177; break;
                case 120: key = 45; break;
                case 121: key = 205; break;
                case 122: key = 176; break;
                case 123: key = 117; break;
                case 124: key = 90; break;
                case 125: key = 76; break;
                case 126: key = 115; break;
                case 127: key = 156; break;
                case 128: key = 168; break;
                case 129: key = 0; break;
                case 130: key = 85; break;
                case 131: key = 60; break;
                case 132: key = 27; break;
                case 133: key = 193; break;
                case 134: key = 30; break;
                case 135: key = 121; break;
                case 136: key = 255; break;
                case 137: key = 69; break;
                case 138: key = 247; break;
                case 139: key = 21; break;
                case 140: key = 209; break;
                case 141: key = 206; break;
                case 142: key = 9; break;
                case 143: key = 164; break;
                case 144: key = 201; break;
                case 145: key = 128; break;
                case 146: key = 155; break;
                case 147: key = 83; break;
                case 148: key = 114; break;
                case 149: key = 245; break;
                case 150: key = 248; break;
                case 151: key = 24; break;
                case 152: key = 250; break;
                case 153: key = 41; break;
                case 154: key = 111; break;
                case 155: key = 208; break;
                case 156: key = 99; break;
                case 157: key = 161; break;
                case 158: key = 187; break;
                case 159: key = 132; break;
                case 160: key = 62; break;
                case 161: key = 100; break;
                case 162: key = 162; break;
                case 163: key = 194; break;
                case 164: key = 91; break;
                case 165: key = 66; break;
                case 166: key = 217; break;
                case 167: key = 192; break;
                case 168: key = 101; break;
                case 169: key = 43; break;
                case 170: key = 35; break;
                case 171: key = 77; break;
                case 172: key = 235; break;
                case 173: key = 242; break;
                case 174: key = 89; break;
                case 175: key = 175; break;
                case 176: key = 6; break;
                case 177: key = 178; break;
                case 178: key = 179; break;
                case 179: key = 119; break;
                case 180: key = 12; break;
                case 181: key = 36; break;
                case 182: key = 148; break;
                case 183: key = 14; break;
                case 184: key = 160; break;
                case 185: key = 195; break;
                case 186: key = 149; break;
                case 187: key = 48; break;
                case 188: key = 42; break;
                case 189: key = 50; break;
                case 190: key = 139; break;
                case 191: key = 55; break;
                case 192: key = 33; break;
                case 193: key = 118; break;
                case 194: key = 103; break;
                case 195: key = 25; break;
                case 196: key = 159; break;
                case 197: key = 251; break;
                case 198: key = 220; break;
                case 199: key = 166; break;
                case 200: key = 87; break;
                case 201: key = 180; break;
                case 202: key = 204; break;
                case 203: key = 215; break;
                case 204: key = 38; break;
                case 205: key = 17; break;
                case 206: key = 124; break;
                case 207: key = 109; break;
                case 208: key = 249; break;
                case 209: key = 246; break;
                case 210: key = 51; break;
                case 211: key = 230; break;
                case 212: key = 229; break;
                case 213: key = 165; break;
                case 214: key = 97; break;
                case 215: key = 200; break;
                case 216: key = 150; break;
                case 217: key = 171; break;
                case 218: key = 102; break;
                case 219: key = 59; break;
                case 220: key = 213; break;
                case 221: key = 223; break;
                case 222: key = 214; break;
                case 223: key = 218; break;
                case 224: key = 181; break;
                case 225: key = 54; break;
                case 226: key = 158; break;
                case 227: key = 253; break;
                case 228: key = 143; break;
                case 229: key = 56; break;
                case 230: key = 190; break;
                case 231: key = 95; break;
                case 232: key = 13; break;
                case 233: key = 92; break;
                case 234: key = 16; break;
                case 235: key = 211; break;
                case 236: key = 67; break;
                case 237: key = 196; break;
                case 238: key = 173; break;
                case 239: key = 239; break;
                case 240: key = 98; break;
                case 241: key = 133; break;
                case 242: key = 222; break;
                case 243: key = 64; break;
                case 244: key = 137; break;
                case 245: key = 49; break;
                case 246: key = 53; break;
                case 247: key = 57; break;
                case 248: key = 144; break;
                case 249: key = 74; break;
                case 250: key = 15; break;
                case 251: key = 65; break;
                case 252: key = 4; break;
                case 253: key = 189; break;
                case 254: key = 219; break;
                default: key = 183; break;
            }
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            STRING_CACHE[index] = new String(chars).intern();
        }
        return STRING_CACHE[index];
    }

}
