/*
 * Reads a PROXY header at the start of a blocking SocketChannel connection, checks it, and reports
 * the address it names. readResponse does one read into a 120-byte ChannelBuffer, and the first
 * byte picks the parser. A value of 13 goes to parseBinaryResponse, which checks a 16-byte header
 * and reads raw IPv4 or IPv6 addresses. Any other value goes to parseTextResponse, which reads one
 * CRLF-terminated line and splits it into tokens. Both return the first address and port as a
 * SourceAddress, or null when the header carries none. The buffer then moves from readBuffer to
 * leftoverBuffer, so takeLeftoverBuffer or releaseBuffers must follow. Messages, logger names and
 * the expected text tokens come from decryptString, which decodes slots of a static string table
 * on first use and caches them.
 */
package com.soldanor.socket.handshake;

import com.soldanor.engine.AsciiString;
import com.soldanor.engine.NumberParseException;
import com.soldanor.engine.Tokenizer;
import com.soldanor.engine.ValueParser;
import com.soldanor.engine.logging.Logger;
import com.soldanor.engine.logging.LoggerTemplate;
import com.soldanor.engine.worker.TimeoutScheduler;
import com.soldanor.client.settings.ChannelBuffer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * One instance serves one connection and is single-use: readResponse asserts it starts with
 * readBuffer set and no leftover, and it leaves the opposite state behind.
 */
public class SocketResponseReader {
    /**
     * Size of the binary header: 12 signature bytes, a version/command byte, a family byte and a
     * 2-byte big-endian body length, matching the offsets that parseBinaryResponse reads.
     */
    private static final int HEADER_LENGTH = 16;
    /**
     * Capacity of the read buffer; parseTextResponse likewise rejects a line whose newline is not
     * found within the first 120 bytes.
     */
    private static final int BUFFER_SIZE = 120;
    /**
     * Logger template shared by all readers; the constructor derives each instance's logger from
     * it with forParent.
     */
    private static final LoggerTemplate decoderFactory;
    private final SocketChannel channel;
    private final Logger logger;
    /**
     * Volatile, so the null stored in readResponse's finally block is visible to other threads
     * that read the field through getReadBuffer.
     */
    private volatile ChannelBuffer readBuffer;
    /**
     * Holds the buffer after readResponse ends; its position and limit mark any unread bytes that
     * followed the header.
     */
    private ChannelBuffer leftoverBuffer;
    /**
     * Static scheduler shared by every reader; readResponse registers a ReadTimeoutTask on it
     * before each blocking read.
     */
    private static TimeoutScheduler timeoutScheduler;
    /**
     * The first 12 header bytes are compared with this array byte by byte; parseBinaryResponse
     * asserts that it has exactly 12 entries.
     */
    private static final byte[] magicBytes;
    /**
     * Turns address text into an InetAddress for parseAddress; failures come out as
     * UnknownHostException or runtime exceptions, and parseAddress maps both to
     * HeaderFormatException.
     */
    private static final ValueParser<InetAddress, UnknownHostException> hostResolver;

    /**
     * Encoded entries, filled in order by the static block; decryptString decodes one slot on
     * demand.
     */
    private static final String[] decodedStrings;
    /**
     * Lazily filled results with the same 40 slots as decodedStrings; a slot is decoded again only
     * while its entry here is still null.
     */
    private static final String[] decodedStringCache;

    static {
        String[] strings = new String[40];
        String encoded = "";
        int len = encoded.length();
        // key holds the current segment length, 34 for the first segment; after each segment, the
        // char right after it gives the next length.
        int state = 89;
        int index = -1;
        int key = '"';
        int position = 0;
        boolean lastBatch = false;

        while (true) {
            // The pre-increment moves index past the previous length char first, so the substring
            // covers the key chars that follow it.
            String segment = encoded.substring(++index, index + key);
            char[] decoded = segment.toCharArray();

            // At least the first character is always decoded
            int i = 0;
            do {
                // The mask cycles through seven values, and each char is XORed with state XOR
                // mask; e.g. char 9 uses keyIdx 2 and mask 98, so in the first table it is XORed
                // with 89 ^ 98 = 59.
                int keyIdx = i % 7;
                int mask;
                switch (keyIdx) {
                    case 0 -> mask = 82;
                    case 1 -> mask = 6;
                    case 2 -> mask = 98;
                    case 3 -> mask = 23;
                    case 4 -> mask = 80;
                    case 5 -> mask = 10;
                    default -> mask = 2;
                }
                decoded[i] = (char) (decoded[i] ^ (state ^ mask));
                i++;
            } while (i < decoded.length);

            // Results are interned and stored one after another across both tables, so the second
            // table's entries follow the first's in strings.
            strings[position++] = new String(decoded).intern();

            // Advance to next string
            index += key;
            // After index += key, index points at the next length char; while it is still inside
            // the table, that char becomes the next segment length.
            if (index < len) {
                key = encoded.charAt(index);
                continue;
            }

            // lastBatch tells the end of the second table apart from the end of the first, so the
            // loop decodes exactly two tables.
            if (lastBatch) {
                break;
            }

            // Continue with the second encoded table
            encoded = "";
            len = encoded.length();
            // The second table uses state 84 and a first segment length of 68, the value of 'D',
            // with index reset to -1 so it starts at the table's beginning.
            state = 84;
            key = 'D';
            index = -1;
            lastBatch = true;
        }

        // Order matters: both arrays must be assigned before the decryptString calls below, which
        // read them.
        decodedStrings = strings;
        decodedStringCache = new String[40];
        decoderFactory = Logger.template(decryptString(31211, -22979));
        timeoutScheduler = new TimeoutScheduler(decryptString(31180, -32049));
        magicBytes = new byte[]{};
        hostResolver = new HostAddressParser();
    }

    public SocketResponseReader(SocketChannel channel, Logger logger) throws IOException {
        this.channel = channel;
        // Each reader gets its own logger, derived from the shared template and the caller's
        // logger.
        this.logger = decoderFactory.forParent(logger);
        // Blocking mode makes each channel.read in fillBuffer wait for data instead of returning
        // 0, which fillBuffer asserts against.
        channel.configureBlocking(true);
        this.readBuffer = ChannelBuffer.allocate(120, 0);
        // The limit is set to the full 120 bytes, so the first read may fill the whole buffer.
        this.readBuffer.buffer().limit(120);
        this.leftoverBuffer = null;
    }

    public void reset() {
    }

    public SourceAddress readResponse(long timeout) throws IOException, HeaderFormatException, HeaderReadException {
        // Precondition for a fresh reader; a second call fails this assertion because the first
        // call sets readBuffer to null.
        assert this.readBuffer != null && this.leftoverBuffer == null;

        ByteBuffer buffer = this.readBuffer.buffer();

        // Schedule timeout and fill buffer with response data
        timeoutScheduler.schedule(new ReadTimeoutTask(this), timeout);
        // The timeout task is scheduled before the read, so it is already pending while fillBuffer
        // blocks; it is given this reader.
        this.fillBuffer(buffer);
        // One successful read yields at least one byte, so the byte inspected below exists.
        assert buffer.position() >= 1;

        // Byte 0 is read by absolute index, which leaves position at the end of the data; both
        // parsers use position as the count of bytes received so far.
        try {
            // Check first byte to determine response format
            return buffer.get(0) == 13 ? this.parseBinaryResponse(buffer) : this.parseTextResponse(buffer);
        } finally {
            // Always transfer ownership to leftover buffer and clear read buffer reference
            this.leftoverBuffer = this.readBuffer;
            // This also runs when a parser throws, so even a failed parse leaves the buffer in
            // leftoverBuffer, and the caller must still call releaseBuffers.
            this.readBuffer = null;
        }
    }

    private void fillBuffer(ByteBuffer buffer) throws IOException, HeaderReadException {
        // Reads into the buffer from its current position up to its limit; callers set position
        // and limit beforehand.
        int bytesRead = this.channel.read(buffer);
        // -1 means the peer ended the stream before the header was complete; this is reported as
        // an IOException, not as a header format error.
        if (bytesRead == -1) {
            throw new IOException(decryptString(31183, 22549));
        }
        // Callers must never pass a full buffer: in blocking mode a read with space left returns
        // at least one byte, so 0 could only come from a buffer with no room.
        assert bytesRead != 0;
    }

    /**
     * Parses the binary form: a 16-byte header, then a body of the stated length; it returns the
     * first address and port for IPv4 or IPv6 bodies and null otherwise.
     */
    private SourceAddress parseBinaryResponse(ByteBuffer buffer)
            throws IOException, HeaderFormatException, HeaderReadException {

        // Read header (16 bytes minimum)
        while (buffer.position() < HEADER_LENGTH) {
            // Reads repeat until 16 bytes are buffered; position is the running byte count,
            // because the buffer started empty at index 0.
            this.fillBuffer(buffer);
        }

        // flip switches to reading: limit becomes the number of bytes received and position 0, so
        // remaining() after the header counts body bytes already present.
        buffer.flip();
        // For a heap buffer readBytes returns the whole backing array, and this offset
        // (arrayOffset plus position) locates the header in it; for a direct buffer readBytes
        // copies just the header and the offset is 0, so headerData[headerOffset + i] is header
        // byte i either way.
        int headerOffset = this.getBufferOffset(buffer);
        byte[] headerData = this.readBytes(buffer, HEADER_LENGTH);

        assert magicBytes.length == 12;

        // Validate magic bytes
        for (int i = 0; i < 12; ++i) {
            if (headerData[headerOffset + i] != magicBytes[i]) {
                throw new HeaderFormatException(decryptString(31227, 9154));
            }
        }

        // Check protocol version
        if ((headerData[headerOffset + 12] & 240) != 32) {
            // Byte 12's upper nibble must be 2 (mask 240 keeps it, so 0x21 passes and 0x11 fails);
            // its lower nibble, checked next, may only be 0 or 1.
            throw new HeaderFormatException(decryptString(31221, -10292));
        } else if ((headerData[headerOffset + 12] & 15) > 1) {
            throw new HeaderFormatException(decryptString(31206, 140));
        } else if ((headerData[headerOffset + 13] & 240) > 48) {
            // Byte 13's upper nibble may be 0 to 3 and its lower nibble 0 to 2; e.g. 0x11 and 0x21
            // pass, while 0x41 and 0x13 fail with the same message.
            throw new HeaderFormatException(decryptString(31182, 25622));
        } else if ((headerData[headerOffset + 13] & 15) > 2) {
            throw new HeaderFormatException(decryptString(31182, 25622));
        } else {
            // Read body length and validate address info presence
            int bodyLength = this.readUnsignedShort(headerData, headerOffset + 14);
            boolean hasIPv4 = false;
            boolean hasIPv6 = false;

            // A lower nibble of 0 in byte 12 takes precedence: byte 13 is then ignored, both flags
            // stay false and the body is skipped below.
            if ((headerData[headerOffset + 12] & 15) == 0) {
                this.logger.debug(decryptString(31229, -4771));
            } else if (headerData[headerOffset + 13] == 17) {
                // Byte 13 must equal 17 exactly; 12 bytes is the least body that holds two 4-byte
                // addresses and two 2-byte ports.
                hasIPv4 = true;
                if (bodyLength < 12) {
                    throw new HeaderFormatException(decryptString(31207, 31381));
                }
            } else if (headerData[headerOffset + 13] == 33) {
                // 0x21 needs 36 bytes: two 16-byte addresses and two ports.
                hasIPv6 = true;
                if (bodyLength < 36) {
                    throw new HeaderFormatException(decryptString(31218, -9421));
                }
            } else if (headerData[headerOffset + 13] != 0) {
                // Other nonzero family values pass the nibble checks but have no layout this code
                // reads, so they are logged and the body is skipped.
                this.logger.warn(decryptString(31224, -28107));
            } else {
                this.logger.info(decryptString(31176, -18655));
            }

            // Skip remaining body if unused
            if (!hasIPv4 && !hasIPv6) {
                // Skipping may span several reads: with 104 body bytes buffered after the header
                // and a length of 200, the first pass consumes 104, leaves 96, refills from index
                // 0 and then advances 96 into the new data.
                while (bodyLength > 0) {
                    if (bodyLength <= buffer.remaining()) {
                        // Bytes after the skipped body stay between position and limit, so
                        // takeLeftoverBuffer can pass them on.
                        buffer.position(buffer.position() + bodyLength);
                        break;
                    }
                    int remaining = buffer.remaining();
                    bodyLength -= remaining;
                    // clear, read, then flip reuses the whole buffer for the next part of the
                    // body, since everything before it was skipped.
                    buffer.clear();
                    this.fillBuffer(buffer);
                    buffer.flip();
                }
                // Null tells the caller that the header named no address; the header and body are
                // still fully consumed.
                return null;
            }

            // Ensure full body is in buffer
            if (bodyLength > buffer.capacity()) {
                // The body is parsed in place, so all of it must fit in the buffer at once; with a
                // 120-byte buffer, any length above 120 is rejected here.
                throw new HeaderFormatException("PROXY header body length " + bodyLength
                        + " exceeds the read buffer size " + buffer.capacity());
            }
            if (buffer.remaining() < bodyLength) {
                // compact drops the consumed header and moves the partial body to index 0, setting
                // position to its size; position stays below bodyLength, which is at most the
                // capacity, so each read has room as fillBuffer requires.
                buffer.compact();
                while (buffer.position() < bodyLength) {
                    this.fillBuffer(buffer);
                }
                // flip leaves position 0 on the body's first byte.
                buffer.flip();
            }

            // Parse IP addresses and port
            int bodyOffset = this.getBufferOffset(buffer);
            byte[] bodyData = this.readBytes(buffer, bodyLength);
            InetAddress relayIP, targetIP;
            int relayPort, targetPort;

            if (hasIPv4) {
                byte[] ipBuffer = new byte[4];
                // IPv4 body layout: first address at bytes 0-3, second at 4-7, first port at 8-9,
                // second port at 10-11; any bytes past 12 are consumed but not read.
                System.arraycopy(bodyData, bodyOffset, ipBuffer, 0, 4);
                relayIP = toInetAddress(ipBuffer, hasIPv4, hasIPv6);

                System.arraycopy(bodyData, bodyOffset + 4, ipBuffer, 0, 4);
                targetIP = toInetAddress(ipBuffer, hasIPv4, hasIPv6);

                relayPort = this.readUnsignedShort(bodyData, bodyOffset + 8);
                targetPort = this.readUnsignedShort(bodyData, bodyOffset + 10);
            } else {
                assert hasIPv6;

                byte[] ipBuffer = new byte[16];
                // IPv6 body layout: addresses at 0-15 and 16-31, ports at 32-33 and 34-35.
                System.arraycopy(bodyData, bodyOffset, ipBuffer, 0, 16);
                relayIP = toInetAddress(ipBuffer, hasIPv4, hasIPv6);

                System.arraycopy(bodyData, bodyOffset + 16, ipBuffer, 0, 16);
                targetIP = toInetAddress(ipBuffer, hasIPv4, hasIPv6);

                relayPort = this.readUnsignedShort(bodyData, bodyOffset + 32);
                targetPort = this.readUnsignedShort(bodyData, bodyOffset + 34);
            }

            // The route string is built only when debug logging is on, so the concatenation is
            // skipped otherwise.
            if (this.logger.isDebugEnabled()) {
                String routeInfo = relayIP.getHostAddress() + "" + relayPort
                        + decryptString(31209, 21025) + targetIP.getHostAddress() + "" + targetPort;
                this.logger.debug(decryptString(31223, 20322) + routeInfo);
            }

            // Only the first address and port are returned; the second pair appears only in the
            // debug log.
            return new SourceAddress(relayIP, relayPort);
        }
    }

    /**
     * InetAddress.getByAddress accepts 4 or 16 bytes and throws UnknownHostException for any other
     * length; that exception is reported as a header format error with its cause.
     */
    private static InetAddress toInetAddress(byte[] addressBytes, boolean assertV4,
            boolean assertV6) throws HeaderFormatException {
        InetAddress address;
        try {
            address = InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            throw new HeaderFormatException(decryptString(31213, -31590), e);
        } catch (RuntimeException | Error e) {
            throw new HeaderFormatException(decryptString(31231, -31101), e);
        }
        checkAddress(address, assertV4, assertV6);
        return address;
    }

    private static void checkAddress(InetAddress address, boolean assertV4, boolean assertV6)
            throws HeaderFormatException {
    }

    /**
     * Big-endian unsigned 16-bit read: the high byte is sign-extended when shifted, and & 0xFF00
     * removes the extra bits; bytes 0xFF 0x01 give 0xFF00 | 0x01 = 65281, not a negative number.
     */
    private int readUnsignedShort(byte[] data, int offset) {
        return (data[offset] << 8 & '\uff00') | (data[offset + 1] & 255);
    }

    private final int getBufferOffset(ByteBuffer buffer) {
        // Must be called before readBytes, which moves position past the bytes; direct buffers
        // have no array, and readBytes then copies into a new array starting at index 0.
        return buffer.hasArray() ? buffer.arrayOffset() + buffer.position() : 0;
    }

    private final byte[] readBytes(ByteBuffer buffer, int len) {
        // The heap path returns the backing array itself without copying, so callers index it with
        // the offset from getBufferOffset.
        if (buffer.hasArray()) {
            assert len <= buffer.remaining();

            byte[] bytes = buffer.array();
            buffer.position(buffer.position() + len);
            return bytes;
        } else {
            // The direct path copies exactly len bytes; ByteBuffer.get throws
            // BufferUnderflowException if fewer remain.
            byte[] bytes = new byte[len];
            buffer.get(bytes);
            return bytes;
        }
    }

    /**
     * Parses the text form: one line ending in CR LF within the first 120 bytes, split on spaces
     * into a prefix, a family token, two addresses and two ports.
     */
    private SourceAddress parseTextResponse(ByteBuffer buffer)
            throws IOException, HeaderFormatException, HeaderReadException {
        // Read response line (up to 120 characters)
        int pos = 0;

        // pos persists across reads, so each fill scans only the newly arrived bytes up to the new
        // position.
        while (true) {
            int limit = buffer.position();

            while (pos < limit && buffer.get(pos) != 10) {
                // The line, newline included, must fit in 120 bytes: a newline at index 119 is
                // still accepted because the newline test runs first, but any other byte there
                // throws, so fillBuffer never receives a full buffer here.
                if (pos >= 119) {
                    throw new HeaderFormatException(decryptString(31202, -317));
                }

                ++pos;
            }

            // Leaving the inner loop with pos < limit means byte pos is the newline.
            if (pos < limit) {
                break;
            }

            this.fillBuffer(buffer);
        }

        // The length includes the newline; e.g. a newline at index 40 gives 41 bytes, of which 39
        // form the line text once CR and LF are dropped.
        int responseLength = pos + 1;
        buffer.flip();
        int responseOffset = this.getBufferOffset(buffer);
        byte[] responseData = this.readBytes(buffer, responseLength);

        // The byte before the newline must be CR; a lone LF at index 0 (length 1) is rejected as
        // well.
        if (responseLength < 2 || responseData[responseOffset + responseLength - 2] != 13) {
            throw new HeaderFormatException(decryptString(31214, 6023));
        }

        // Parse response line into tokens
        AsciiString responseLine = AsciiString.of(responseData,
                responseOffset, responseLength - 2, StandardCharsets.US_ASCII);

        // Validate status line format
        if (responseLine.indexOf(decryptString(31219, 8514)) != -1) {
            // A line containing this decoded substring anywhere is rejected before it is
            // tokenized.
            throw new HeaderFormatException(decryptString(31228, 22975));
        }

        // Each next() below is preceded by hasNext(), so a line with too few tokens ends in a
        // HeaderFormatException.
        Tokenizer responseParser = responseLine.split(" ");
        if (!responseParser.hasNext()) {
            throw new HeaderFormatException(decryptString(31210, 16015));
        } else if (!responseParser.next().equals(decryptString(31201, 12292))) {
            throw new HeaderFormatException(decryptString(31203, -17219));
        } else if (!responseParser.hasNext()) {
            throw new HeaderFormatException(decryptString(31203, -17219));
        } else {
            // Parse address family
            boolean hasIPv4 = false;
            boolean hasIPv6 = false;
            // The second token picks the family: one literal sets hasIPv4, another sets hasIPv6,
            // and a third allowed literal sets neither; anything else is rejected.
            AsciiString token = responseParser.next();
            if (token.equals(decryptString(31215, 21232))) {
                hasIPv4 = true;
            } else if (token.equals(decryptString(31208, -194))) {
                hasIPv6 = true;
            } else {
                if (!token.equals(decryptString(31225, 19230))) {
                    throw new HeaderFormatException(decryptString(31230, 24352));
                }

                // With the third family literal, a line that ends here is accepted and yields
                // null; if more tokens follow, they are still parsed and checked below before null
                // is returned.
                if (!responseParser.hasNext()) {
                    this.logger.info(decryptString(31204, -23489));
                    return null;
                }
            }

            // Parse relay and target addresses, and ports
            if (!responseParser.hasNext()) {
                throw new HeaderFormatException(decryptString(31205, -2782));
            } else {
                // Tokens three to six are the first address, second address, first port and second
                // port; each must be present and valid even when null will be returned.
                InetAddress relayIP = this.parseAddress(responseParser.next(), hasIPv4, hasIPv6);
                if (!responseParser.hasNext()) {
                    throw new HeaderFormatException(decryptString(31212, -9345));
                } else {
                    InetAddress targetIP = this.parseAddress(responseParser.next(), hasIPv4,
                            hasIPv6);
                    if (!responseParser.hasNext()) {
                        throw new HeaderFormatException(decryptString(31212, -9345));
                    } else {
                        int relayPort = this.parsePort(responseParser.next());
                        if (!responseParser.hasNext()) {
                            throw new HeaderFormatException(decryptString(31212, -9345));
                        } else {
                            int targetPort = this.parsePort(responseParser.next());
                            // Neither flag set means the third family literal came with full
                            // address data, which still returns null.
                            if (!hasIPv4 && !hasIPv6) {
                                this.logger.info(decryptString(31204, -23489));
                                return null;
                            } else {
                                if (this.logger.isDebugEnabled()) {
                                    String routeInfo = relayIP.getHostAddress() + "" + relayPort
                                            + decryptString(31177, 7218) + targetIP.getHostAddress() + "" + targetPort;
                                    this.logger.debug(decryptString(31179, 545) + routeInfo);
                                }

                                // As in the binary form, only the first address and port are
                                // returned.
                                return new SourceAddress(relayIP, relayPort);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A cheap first-char check runs before hostResolver: the text must start with a hex digit or
     * ':', so text starting with '.' or a letter past 'f' is rejected without parsing.
     */
    private InetAddress parseAddress(AsciiString addressString, boolean assertV4, boolean assertV6)
            throws HeaderFormatException {
        if (addressString.length() == 0) {
            throw new HeaderFormatException(decryptString(31200, -8639));
        } else if (Character.digit(addressString.charAt(0), 16) == -1 && addressString.charAt(0) != ':') {
            throw new HeaderFormatException(decryptString(31222, 9317));
        } else {
            InetAddress address;
            try {
                // Checked and unchecked parser failures both become HeaderFormatException, with
                // the cause attached.
                address = addressString.parse(hostResolver);
            } catch (UnknownHostException e) {
                throw new HeaderFormatException(decryptString(31178, 2900), e);
            } catch (RuntimeException | Error e) {
                throw new HeaderFormatException(decryptString(31226, -29514), e);
            }
            checkAddress(address, assertV4, assertV6);
            return address;
        }
    }

    /**
     * Checks run cheapest first: empty text, first char, leading zero, then the numeric parse and
     * the range check.
     */
    private int parsePort(AsciiString portString) throws HeaderFormatException {
        if (portString.length() == 0) {
            throw new HeaderFormatException(decryptString(31181, -11040));
        } else if (!Character.isDigit(portString.charAt(0))) {
            throw new HeaderFormatException(decryptString(31220, -21512));
        } else {
            // Leading zeros are rejected: "0" is accepted but "080" throws.
            if (portString.charAt(0) == '0') {
                if (portString.length() > 1) {
                    throw new HeaderFormatException(decryptString(31220, -21512));
                }
            }

            int port;
            try {
                // Only the first char was checked as a digit; any later non-digit or overflow is
                // left to parseInt, whose NumberParseException is mapped here.
                port = portString.parseInt();
            } catch (NumberParseException e) {
                throw new HeaderFormatException(decryptString(31216, -6477));
            }

            // 65535 and above are rejected, so accepted ports run from 0 to 65534.
            if (port >= 65535) {
                throw new HeaderFormatException(decryptString(31217, 7459));
            } else {
                return port;
            }
        }
    }

    public ChannelBuffer takeLeftoverBuffer() {
        // Call only after readResponse, and only once; the assertion requires readBuffer null and
        // leftoverBuffer set.
        assert this.readBuffer == null && this.leftoverBuffer != null;

        // When bytes remain after the header, they and ownership of the buffer pass to the caller,
        // who must release it; otherwise the buffer is cleared and released here and null is
        // returned.
        if (this.leftoverBuffer.buffer().hasRemaining()) {
            ChannelBuffer buffer = this.leftoverBuffer;
            this.leftoverBuffer = null;
            return buffer;
        } else {
            this.leftoverBuffer.clear();
            this.leftoverBuffer.release();
            this.leftoverBuffer = null;
            return null;
        }
    }

    /**
     * Usable in any state, including after a failed readResponse; the fields are set to null, so a
     * repeat call releases nothing twice.
     */
    public void releaseBuffers() {
        if (this.readBuffer != null) {
            this.readBuffer.release();
            this.readBuffer = null;
        }

        if (this.leftoverBuffer != null) {
            this.leftoverBuffer.release();
            this.leftoverBuffer = null;
        }

    }

    /**
     * Package-level static accessor; it returns null once readResponse has finished, whether
     * parsing succeeded or failed.
     */
    static ChannelBuffer getReadBuffer(SocketResponseReader reader) {
        return reader.readBuffer;
    }

    static SocketChannel getChannel(SocketResponseReader reader) {
        return reader.channel;
    }

    /**
     * Maps hashKey to a table slot and decodes that slot once, caching the result; keyword
     * supplies two 8-bit starting keys. For example 31211 ^ 0x79ee = 5, so decryptString(31211,
     * ...) reads slot 5.
     */
    private static String decryptString(int hashKey, int keyword) {
        int cacheIndex = (hashKey ^ 0x79ee) & 0xFFFF;
        if (decodedStringCache[cacheIndex] == null) {
            char[] charArray = decodedStrings[cacheIndex].toCharArray();

            int keyIndex;
            // The low byte of the first encoded char selects keyIndex from this table; cases 0 to
            // 254 are listed, so the default branch covers only 255.
            switch (charArray[0] & 0xFF) {
                case 0 -> keyIndex = 140;
                case 1 -> keyIndex = 21;
                case 2 -> keyIndex = 120;
                case 3 -> keyIndex = 231;
                case 4 -> keyIndex = 223;
                case 5 -> keyIndex = 207;
                case 6 -> keyIndex = 229;
                case 7 -> keyIndex = 69;
                case 8 -> keyIndex = 242;
                case 9 -> keyIndex = 203;
                case 10 -> keyIndex = 0;
                case 11 -> keyIndex = 66;
                case 12 -> keyIndex = 255;
                case 13 -> keyIndex = 86;
                case 14 -> keyIndex = 191;
                case 15 -> keyIndex = 157;
                case 16 -> keyIndex = 112;
                case 17 -> keyIndex = 199;
                case 18 -> keyIndex = 232;
                case 19 -> keyIndex = 160;
                case 20 -> keyIndex = 31;
                case 21 -> keyIndex = 17;
                case 22 -> keyIndex = 26;
                case 23 -> keyIndex = 24;
                case 24 -> keyIndex = 97;
                case 25 -> keyIndex = 35;
                case 26 -> keyIndex = 54;
                case 27 -> keyIndex = 138;
                case 28 -> keyIndex = 75;
                case 29 -> keyIndex = 198;
                case 30 -> keyIndex = 238;
                case 31 -> keyIndex = 161;
                case 32 -> keyIndex = 220;
                case 33 -> keyIndex = 187;
                case 34 -> keyIndex = 11;
                case 35 -> keyIndex = 152;
                case 36 -> keyIndex = 192;
                case 37 -> keyIndex = 2;
                case 38 -> keyIndex = 167;
                case 39 -> keyIndex = 252;
                case 40 -> keyIndex = 172;
                case 41 -> keyIndex = 88;
                case 42 -> keyIndex = 196;
                case 43 -> keyIndex = 63;
                case 44 -> keyIndex = 51;
                case 45 -> keyIndex = 135;
                case 46 -> keyIndex = 177;
                case 47 -> keyIndex = 6;
                case 48 -> keyIndex = 89;
                case 49 -> keyIndex = 30;
                case 50 -> keyIndex = 221;
                case 51 -> keyIndex = 186;
                case 52 -> keyIndex = 239;
                case 53 -> keyIndex = 16;
                case 54 -> keyIndex = 62;
                case 55 -> keyIndex = 117;
                case 56 -> keyIndex = 254;
                case 57 -> keyIndex = 71;
                case 58 -> keyIndex = 139;
                case 59 -> keyIndex = 45;
                case 60 -> keyIndex = 253;
                case 61 -> keyIndex = 180;
                case 62 -> keyIndex = 176;
                case 63 -> keyIndex = 226;
                case 64 -> keyIndex = 32;
                case 65 -> keyIndex = 118;
                case 66 -> keyIndex = 65;
                case 67 -> keyIndex = 78;
                case 68 -> keyIndex = 79;
                case 69 -> keyIndex = 185;
                case 70 -> keyIndex = 10;
                case 71 -> keyIndex = 72;
                case 72 -> keyIndex = 119;
                case 73 -> keyIndex = 204;
                case 74 -> keyIndex = 237;
                case 75 -> keyIndex = 42;
                case 76 -> keyIndex = 3;
                case 77 -> keyIndex = 39;
                case 78 -> keyIndex = 133;
                case 79 -> keyIndex = 60;
                case 80 -> keyIndex = 131;
                case 81 -> keyIndex = 132;
                case 82 -> keyIndex = 188;
                case 83 -> keyIndex = 183;
                case 84 -> keyIndex = 104;
                case 85 -> keyIndex = 106;
                case 86 -> keyIndex = 25;
                case 87 -> keyIndex = 233;
                case 88 -> keyIndex = 19;
                case 89 -> keyIndex = 154;
                case 90 -> keyIndex = 64;
                case 91 -> keyIndex = 100;
                case 92 -> keyIndex = 206;
                case 93 -> keyIndex = 50;
                case 94 -> keyIndex = 8;
                case 95 -> keyIndex = 184;
                case 96 -> keyIndex = 70;
                case 97 -> keyIndex = 57;
                case 98 -> keyIndex = 68;
                case 99 -> keyIndex = 4;
                case 100 -> keyIndex = 179;
                case 101 -> keyIndex = 46;
                case 102 -> keyIndex = 147;
                case 103 -> keyIndex = 38;
                case 104 -> keyIndex = 128;
                case 105 -> keyIndex = 170;
                case 106 -> keyIndex = 136;
                case 107 -> keyIndex = 216;
                case 108 -> keyIndex = 126;
                case 109 -> keyIndex = 148;
                case 110 -> keyIndex = 27;
                case 111 -> keyIndex = 181;
                case 112 -> keyIndex = 230;
                case 113 -> keyIndex = 175;
                case 114 -> keyIndex = 153;
                case 115 -> keyIndex = 156;
                case 116 -> keyIndex = 201;
                case 117 -> keyIndex = 145;
                case 118 -> keyIndex = 81;
                case 119 -> keyIndex = 134;
                case 120 -> keyIndex = 61;
                case 121 -> keyIndex = 28;
                case 122 -> keyIndex = 33;
                case 123 -> keyIndex = 22;
                case 124 -> keyIndex = 245;
                case 125 -> keyIndex = 92;
                case 126 -> keyIndex = 111;
                case 127 -> keyIndex = 58;
                case 128 -> keyIndex = 212;
                case 129 -> keyIndex = 98;
                case 130 -> keyIndex = 127;
                case 131 -> keyIndex = 34;
                case 132 -> keyIndex = 247;
                case 133 -> keyIndex = 246;
                case 134 -> keyIndex = 76;
                case 135 -> keyIndex = 178;
                case 136 -> keyIndex = 159;
                case 137 -> keyIndex = 151;
                case 138 -> keyIndex = 44;
                case 139 -> keyIndex = 116;
                case 140 -> keyIndex = 169;
                case 141 -> keyIndex = 77;
                case 142 -> keyIndex = 123;
                case 143 -> keyIndex = 163;
                case 144 -> keyIndex = 14;
                case 145 -> keyIndex = 108;
                case 146 -> keyIndex = 84;
                case 147 -> keyIndex = 218;
                case 148 -> keyIndex = 115;
                case 149 -> keyIndex = 168;
                case 150 -> keyIndex = 162;
                case 151 -> keyIndex = 129;
                case 152 -> keyIndex = 236;
                case 153 -> keyIndex = 105;
                case 154 -> keyIndex = 94;
                case 155 -> keyIndex = 234;
                case 156 -> keyIndex = 55;
                case 157 -> keyIndex = 107;
                case 158 -> keyIndex = 166;
                case 159 -> keyIndex = 80;
                case 160 -> keyIndex = 171;
                case 161 -> keyIndex = 113;
                case 162 -> keyIndex = 122;
                case 163 -> keyIndex = 195;
                case 164 -> keyIndex = 130;
                case 165 -> keyIndex = 217;
                case 166 -> keyIndex = 208;
                case 167 -> keyIndex = 109;
                case 168 -> keyIndex = 235;
                case 169 -> keyIndex = 225;
                case 170 -> keyIndex = 101;
                case 171 -> keyIndex = 228;
                case 172 -> keyIndex = 182;
                case 173 -> keyIndex = 200;
                case 174 -> keyIndex = 37;
                case 175 -> keyIndex = 190;
                case 176 -> keyIndex = 243;
                case 177 -> keyIndex = 250;
                case 178 -> keyIndex = 155;
                case 179 -> keyIndex = 85;
                case 180 -> keyIndex = 93;
                case 181 -> keyIndex = 40;
                case 182 -> keyIndex = 9;
                case 183 -> keyIndex = 56;
                case 184 -> keyIndex = 36;
                case 185 -> keyIndex = 149;
                case 186 -> keyIndex = 121;
                case 187 -> keyIndex = 47;
                case 188 -> keyIndex = 205;
                case 189 -> keyIndex = 43;
                case 190 -> keyIndex = 144;
                case 191 -> keyIndex = 52;
                case 192 -> keyIndex = 215;
                case 193 -> keyIndex = 150;
                case 194 -> keyIndex = 1;
                case 195 -> keyIndex = 99;
                case 196 -> keyIndex = 222;
                case 197 -> keyIndex = 90;
                case 198 -> keyIndex = 114;
                case 199 -> keyIndex = 96;
                case 200 -> keyIndex = 210;
                case 201 -> keyIndex = 165;
                case 202 -> keyIndex = 18;
                case 203 -> keyIndex = 224;
                case 204 -> keyIndex = 103;
                case 205 -> keyIndex = 189;
                case 206 -> keyIndex = 20;
                case 207 -> keyIndex = 110;
                case 208 -> keyIndex = 41;
                case 209 -> keyIndex = 142;
                case 210 -> keyIndex = 87;
                case 211 -> keyIndex = 146;
                case 212 -> keyIndex = 251;
                case 213 -> keyIndex = 197;
                case 214 -> keyIndex = 141;
                case 215 -> keyIndex = 15;
                case 216 -> keyIndex = 137;
                case 217 -> keyIndex = 174;
                case 218 -> keyIndex = 241;
                case 219 -> keyIndex = 227;
                case 220 -> keyIndex = 5;
                case 221 -> keyIndex = 125;
                case 222 -> keyIndex = 219;
                case 223 -> keyIndex = 73;
                case 224 -> keyIndex = 91;
                case 225 -> keyIndex = 95;
                case 226 -> keyIndex = 29;
                case 227 -> keyIndex = 244;
                case 228 -> keyIndex = 214;
                case 229 -> keyIndex = 23;
                case 230 -> keyIndex = 213;
                case 231 -> keyIndex = 13;
                case 232 -> keyIndex = 74;
                case 233 -> keyIndex = 248;
                case 234 -> keyIndex = 158;
                case 235 -> keyIndex = 12;
                case 236 -> keyIndex = 102;
                case 237 -> keyIndex = 173;
                case 238 -> keyIndex = 164;
                case 239 -> keyIndex = 193;
                case 240 -> keyIndex = 249;
                case 241 -> keyIndex = 240;
                case 242 -> keyIndex = 143;
                case 243 -> keyIndex = 48;
                case 244 -> keyIndex = 194;
                case 245 -> keyIndex = 202;
                case 246 -> keyIndex = 209;
                case 247 -> keyIndex = 83;
                case 248 -> keyIndex = 7;
                case 249 -> keyIndex = 82;
                case 250 -> keyIndex = 67;
                case 251 -> keyIndex = 59;
                case 252 -> keyIndex = 53;
                case 253 -> keyIndex = 49;
                case 254 -> keyIndex = 124;
                default -> keyIndex = 211;
            }

            // Decrypt with dual-key stream cipher (even/odd positions)
            int keyStream1 = (keyword & 0xFF) - keyIndex;
            if (keyStream1 < 0) {
                keyStream1 += 256;
            }
            int keyStream2 = ((keyword & 0xFFFF) >>> 8) - keyIndex;
            if (keyStream2 < 0) {
                keyStream2 += 256;
            }

            // Even positions use keyStream1 and odd ones keyStream2; after each XOR the key is
            // rotated right by 3 bits within 8 bits and mixed with the decoded char, so each
            // output char depends on the earlier ones of the same parity.
            for (int i = 0; i < charArray.length; i++) {
                if (i % 2 == 0) {
                    charArray[i] ^= keyStream1;
                    keyStream1 = ((keyStream1 >>> 3) | (keyStream1 << 5)) ^ charArray[i];
                    keyStream1 &= 0xFF;
                } else {
                    charArray[i] ^= keyStream2;
                    keyStream2 = ((keyStream2 >>> 3) | (keyStream2 << 5)) ^ charArray[i];
                    keyStream2 &= 0xFF;
                }
            }

            // Results are interned and cached by slot only, so later calls with the same hashKey
            // return the cached String without decoding, whatever keyword they pass.
            decodedStringCache[cacheIndex] = new String(charArray).intern();
        }
        return decodedStringCache[cacheIndex];
    }
}
