/*
 * Reads a proxy's reply to a connection request from a blocking socket channel and returns the
 * endpoint address and port it announces, or null when the reply carries none. readResponse arms a
 * read timeout, does one read and picks a parser by the first byte: a carriage return selects a
 * fixed 16-byte binary header followed by an address block, anything else a single CRLF-terminated
 * text line of space-separated tokens. Both parsers read only as far as they need in one shared
 * buffer, so bytes after the reply stay in it. After readResponse that buffer sits in
 * pendingBuffer until takePendingBuffer or releaseBuffers is called. Message and logger texts come
 * from a static table that decryptString decodes lazily.
 */
package com.soldanor.proxy.socks;

import com.soldanor.listener.ChannelBuffer;
import com.soldanor.core.Resolver;
import com.soldanor.util.MimeType;
import com.soldanor.util.NumberParseException;
import com.soldanor.util.Tokenizer;
import com.soldanor.util.logging.Logger2;
import com.soldanor.util.logging.LoggerFactory;
import com.soldanor.scheduler.AssertionCheck;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

public class ProxyReplyReader {
	/**
	 * Twelve bytes that every binary reply must start with; parseReply compares them byte by byte.
	 */
	private static final byte[] expectedPrefix;
	/**
	 * Shared by all readers and passed to MimeType.parse when a text reply's address token is
	 * turned into an InetAddress.
	 */
	private static final Resolver<InetAddress, UnknownHostException> resolver;

	/**
	 * The 12-byte prefix, two flag bytes and a 2-byte big-endian address block length; parseReply
	 * checks nothing until this many bytes have arrived.
	 */
	private static final int headerLength = 4 + 12; // length of the fixed binary header

	/**
	 * Also the limit set on the read buffer, so a text line, CRLF included, must end within these
	 * bytes.
	 */
	private static final int maxLineLength = 120; // maximum length of a text reply line

	// derives the logger of each reader from the session logger
	private static final LoggerFactory sessionFactory;

	/**
	 * Shared by all readers to schedule the per-call read timeout task.
	 */
	private static AssertionCheck timer;

	// encoded strings and their decoded forms, filled lazily by decryptString
	private static final String[] encodedStrings;
	/**
	 * Parallel to encodedStrings by index; a slot is filled on first request and reused after
	 * that.
	 */
	private static final String[] decodedStrings;

	static{
		// decode the table of encoded strings read by decryptString
		String[] table = new String[40];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk; later lengths are read from the data itself.
		int chunkLength = '\u0017';
		int key = 122;
		boolean secondPart = false;
		// Starting at -1 lets the pre-increment land on 0 for the first chunk and step over the
		// length character before each later chunk.
		int pos = -1;
		while (dataLength > 0) {
			pos++;
			table[count++] = decodeChunk(data.substring(pos, pos + chunkLength), key);
			// After the chunk, pos points at the character holding the next chunk's length.
			if ((pos += chunkLength) < dataLength) {
				// the character after each chunk gives the length of the next one
				chunkLength = data.charAt(pos);
			} else if (!secondPart) {
				// The second part brings its own data, first chunk length and key; secondPart
				// stops the loop after it instead of switching again.
				data = "";
				dataLength = data.length();
				chunkLength = '\u0015';
				key = 34;
				secondPart = true;
				pos = -1;
			} else {
				break;
			}
		}
		encodedStrings = table;
		decodedStrings = new String[40];

		sessionFactory = Logger2.getFactory(decryptString(-8622, 30788));

		timer = new AssertionCheck(decryptString(-8629, 8352));

		expectedPrefix = new byte[] {0x0D, 0x0A, 0x0D, 0x0A, 0x00, 0x0D, 0x0A, 0x51, 0x55, 0x49, 0x54, 0x0A};

		resolver = new HostResolver();
	}

	private final SocketChannel channel;
	private final Logger2 session;

	// input data buffer
	volatile private ChannelBuffer readBuffer;

	// the read buffer after a reply has been read, until takePendingBuffer is called
	private ChannelBuffer pendingBuffer;

	public ProxyReplyReader(SocketChannel channel, Logger2 proxySession)
			throws IOException {


		this.channel = channel;
		// Each reader logs through its own child of the caller's session logger.
		this.session = sessionFactory.create(proxySession);

		// Blocking mode lets fill treat a zero-byte read as impossible and lets the parsers loop
		// on fill until enough bytes arrive.
		channel.configureBlocking(true);

		readBuffer = ChannelBuffer.allocate(maxLineLength, 0);
		ByteBuffer bb = readBuffer.buffer();
		// Capping the limit bounds how many bytes one read can take.
		bb.limit(maxLineLength);

		// readResponse asserts this is null, so a reader handles one reply per buffer.
		pendingBuffer = null;
	}

	public void reset() {
	}

	/**
	 * The timeout goes to the shared timer along with a task holding this reader. Preconditions
	 * asserted below: readBuffer present, pendingBuffer empty.
	 */
	public ProxiedAddress readResponse(long timeout)
			throws IOException, ProxyProtocolException, ProxyReadException {


		assert readBuffer != null;
		assert pendingBuffer == null;

		// buf is in write mode: its position counts the bytes read so far, which both parsers rely
		// on.
		ByteBuffer buf = readBuffer.buffer();
		timer.schedule(
			new ReadTimeoutTask(this),
			timeout);

		// A blocking read that does not hit end of stream returns at least one byte, so get(0)
		// below is defined.
		fill(buf);
		assert buf.position() >= 1;
		try {
			// a binary header starts with CR, a text header does not
			if (buf.get(0)==0x0D) {
				return parseReply(buf);
			} else {
				return readLineReply(buf);
			}
		} finally {
			// keep the buffer for takePendingBuffer
			pendingBuffer = readBuffer;
			// Runs on success and on every exception, so the buffer always ends up in
			// pendingBuffer, and releaseBuffers never releases it twice through both fields.
			readBuffer = null;
		}
	}

	/**
	 * Appends at dst's position up to its limit; end of stream becomes an IOException so the
	 * callers' read loops cannot spin on -1.
	 */
	private void fill(ByteBuffer dst) throws IOException, ProxyReadException {
		int n;
		n = channel.read(dst);
		if (n == -1) {
			throw new IOException(decryptString(-8612, -28379));
		}
		assert n != 0; // should be impossible since the channel is always in blocking mode
	}

	/**
	 * Expects buf in write mode with a carriage return at index 0; returns null when the header
	 * announces no usable address.
	 */
	private ProxiedAddress parseReply(ByteBuffer buf)
			throws IOException, ProxyProtocolException, ProxyReadException {

		while (buf.position() < headerLength) {
			fill(buf);
		}
		// Switches to read mode: position 0, limit at the number of bytes read.
		buf.flip();

		// Taken before takeBytes moves the position, because pkt may be the whole backing array
		// and needs this start index.
		int offset= bufferOffset(buf);
		byte[] pkt= takeBytes(buf, headerLength);

		assert expectedPrefix.length == 12;
		for (int i = 0; i < 12; i++) {
			if (pkt[offset+i] != expectedPrefix[i]) {
				throw new ProxyProtocolException(decryptString(-8627, -23854));
			}
		}

		// High nibble must be 0x2 and low nibble 0 or 1: 0x20 and 0x21 pass, 0x22 and 0x31 fail.
		byte verAndAtyp = pkt[offset+12];
		if ((verAndAtyp&0xF0)!=0x20) {
			throw new ProxyProtocolException(decryptString(-8609, 29879));
		}
		if ((verAndAtyp&0x0F)>1) {
			throw new ProxyProtocolException(decryptString(-8597, 26822));
		}

		// High nibble at most 3 and low nibble at most 2; both failures raise the same message.
		byte netstat = pkt[offset+13];
		if ((netstat&0xF0)>0x30) {
			throw new ProxyProtocolException(decryptString(-8625, 31028));
		}
		if ((netstat&0x0F)>2) {
			throw new ProxyProtocolException(decryptString(-8625, 31028));
		}

		// Length of the address block after the header, e.g. bytes 0x00 0x0C give 12.
		int hostLen = readUnsignedShort(pkt, offset + 14);

		boolean ipv4 = false;
		boolean ipv6 = false;

		// A low nibble of 0 wins regardless of byte 13. Otherwise 0x11 needs two 4-byte addresses
		// and two 2-byte ports (12 bytes) and 0x21 two 16-byte addresses and two ports (36).
		// Longer blocks pass, and their extra bytes are consumed with the rest.
		if ((pkt[offset+12]&0x0F)==0) {
			session.debug(decryptString(-8611, 31128));
		} else
		if (pkt[offset+13]==0x11) {
			ipv4 = true;
			if (hostLen < 12) {
				throw new ProxyProtocolException(decryptString(-8639, -9260));
			}
		} else
		if (pkt[offset+13]==0x21) {
			ipv6 = true;
			if (hostLen < 36) {
				throw new ProxyProtocolException(decryptString(-8626, 6331));
			}
		} else
		if (pkt[offset+13]!=0) {
			session.warn(decryptString(-8632, -22881));
		} else {
			session.info(decryptString(-8621, -32304));
		}

		// Discards the block across as many reads as needed, e.g. hostLen 50 with 20 bytes
		// buffered: hostLen drops to 30, the buffer is refilled from the start, and once 30 bytes
		// are present the position moves past them, leaving later bytes in place.
		if (!ipv4 && !ipv6) {
			// skip the address block
			while (hostLen > 0) {
				if (hostLen > buf.remaining()) {
					hostLen -= buf.remaining();
					buf.clear();
					fill(buf);
					buf.flip();
					continue;
				}

				buf.position(buf.position() + hostLen);
				return null;
			}

			// Reached only when the block length is 0, so nothing needs skipping.
			return null;
		}

		if (buf.remaining() < hostLen) {
			// Moves the unread bytes to the start so the position counts only block bytes: with 4
			// of 12 present, reading continues until the position reaches at least 12.
			buf.compact();

			while (buf.position() < hostLen) {
				fill(buf);
			}
			buf.flip();
		}

		// Recomputed because compact and flip may have moved the data within the buffer.
		offset= bufferOffset(buf);

		pkt= takeBytes(buf, hostLen);

		InetAddress endpoint;
		InetAddress binding;
		int endPort;
		int bindingPort;

		// Block layout: endpoint address, binding address, endpoint port, binding port, each port
		// big-endian.
		if (ipv4) {
			byte[] addr= new byte[4];
			System.arraycopy(pkt, offset, addr, 0, 4);
			endpoint= toAddress(addr, ipv4, ipv6);

			System.arraycopy(pkt, offset+4, addr, 0, 4);
			binding= toAddress(addr, ipv4, ipv6);

			endPort= readUnsignedShort(pkt, offset + 8);
			bindingPort= readUnsignedShort(pkt, offset + 10);
		} else {
			assert ipv6;
			byte[] addr= new byte[16];
			System.arraycopy(pkt, offset, addr, 0, 16);
			endpoint= toAddress(addr, ipv4, ipv6);

			System.arraycopy(pkt, offset+16, addr, 0, 16);
			binding= toAddress(addr, ipv4, ipv6);

			endPort= readUnsignedShort(pkt, offset + 32);
			bindingPort= readUnsignedShort(pkt, offset + 34);
		}

		if (session.isDebugEnabled()) {
			String addrs= endpoint.getHostAddress() + "" + endPort + decryptString(-8617, -31704) + binding.getHostAddress() + "" + bindingPort;
			session.debug(decryptString(-8619, -21340) + addrs);
		}

		// Only the endpoint and its port are returned; the binding pair is only logged.
		return new ProxiedAddress(endpoint, endPort);
	}

	/**
	 * getByAddress does no lookup and takes 4- or 16-byte arrays; each failure becomes a
	 * ProxyProtocolException with the original exception as cause.
	 */
	private static InetAddress toAddress(byte[] addr, boolean ipv4, boolean ipv6)
			throws ProxyProtocolException {

		InetAddress ia;
		try {
			ia= InetAddress.getByAddress(addr);
		} catch (UnknownHostException ex) {
			throw new ProxyProtocolException(decryptString(-8614, 3898), ex);
		} catch (RuntimeException|Error ex) {
			throw new ProxyProtocolException(decryptString(-8598, -14823), ex);
		}
		checkAddress(ia, ipv4, ipv6);
		return ia;
	}

	private static void checkAddress(InetAddress ia, boolean ipv4, boolean ipv6)
			throws ProxyProtocolException {
	}

	/**
	 * Big-endian unsigned 16 bits; masking removes sign extension, e.g. 0x01, 0xBB gives 256 | 187
	 * = 443 instead of a negative value.
	 */
	private int readUnsignedShort(byte[] pkt, int offset) {
		return ((pkt[offset++] << 8) & 0xFF00) | (pkt[offset++] & 0xFF);
	}

	/**
	 * Matches takeBytes: an index into the backing array when there is one, otherwise 0 for the
	 * fresh copy.
	 */
	private final int bufferOffset(ByteBuffer buf) {
		return buf.hasArray() ? (buf.arrayOffset() + buf.position()) : 0;
	}

	/**
	 * Both branches advance the position by len. Callers must index the result from bufferOffset,
	 * since the array branch returns the whole backing array.
	 */
	private final byte[] takeBytes(ByteBuffer buf, int len) {
		if (buf.hasArray()) {
			assert len <= buf.remaining();

			// returns the backing array and advances the position
			byte[] ba = buf.array();
			buf.position(buf.position() + len);
			return ba;
		} else {
			// returns a copy of the bytes doing a get from the buffer
			byte[] ba = new byte[len];
			buf.get(ba);
			return ba;
		}
	}

	/**
	 * Expects buf in write mode. pos survives across fills, so bytes already scanned are not
	 * scanned again. A non-newline byte at index 119 fails, so the line, newline included, fits in
	 * 120 bytes.
	 */
	private ProxiedAddress readLineReply(ByteBuffer buf)
			throws IOException, ProxyProtocolException, ProxyReadException {


		boolean ipv4 = false, ipv6 = false;

		// look for the line terminator
		int pos = 0;
		boolean stop = false;
		do {
			int lim = buf.position();
			while (pos < lim && !stop) {
				if (buf.get(pos) == '\n') {
					stop = true;
				} else {
					if (pos >= maxLineLength - 1) {
						throw new ProxyProtocolException(decryptString(-8594, 22872));
					}
					++pos;
				}
			}

			if (stop) {
				break;
			}

			// read more data
			fill(buf);
		}
		while (true);

		// pos = the newline character position
		int len = pos + 1;
		// After the flip the line occupies indexes 0 to pos, i.e. len bytes; anything read after
		// it stays in the buffer.
		buf.flip();

		int offset= bufferOffset(buf);
		byte[] buffer= takeBytes(buf, len);

		// A carriage return must precede the newline; the shortest accepted line is CRLF alone,
		// with len 2.
		if (!(len>=2 && buffer[offset+len-2]=='\r')) {
			throw new ProxyProtocolException(decryptString(-8616, 28304));
		}
		// Text without the trailing CRLF.
		MimeType line = MimeType.fromBytes(buffer, offset, len-2, StandardCharsets.US_ASCII);
		if (line.indexOf(decryptString(-8620, -29220)) != -1) {
			throw new ProxyProtocolException(decryptString(-8634, -28364));
		}

		// split the line into space-separated tokens
		Tokenizer tln = line.split(" ");
		if (!tln.hasMoreTokens()) {
			throw new ProxyProtocolException(decryptString(-8637, -457));
		}

		// The first token must equal a fixed keyword.
		if (!tln.nextToken().contentEquals(decryptString(-8630, 9277))) {
			throw new ProxyProtocolException(decryptString(-8636, 14691));
		}

		if (!tln.hasMoreTokens()) {
			throw new ProxyProtocolException(decryptString(-8636, 14691));
		}
		// The second token picks the address family. A third accepted keyword returns null when
		// nothing follows it, but otherwise still needs the four tokens below.
		MimeType scode = tln.nextToken();
		if (scode.contentEquals(decryptString(-8613, -6038))) {
			ipv4 = true;
		} else
		if (scode.contentEquals(decryptString(-8624, -177))) {
			ipv6 = true;
		} else
		if (scode.contentEquals(decryptString(-8600, -24141))) {
			if (!tln.hasMoreTokens()) {
				session.info(decryptString(-8631, 21226));
				return null;
			}
		} else {
			throw new ProxyProtocolException(decryptString(-8640, 10805));
		}

		// Four more tokens in a fixed order: endpoint address, binding address, endpoint port,
		// binding port; any tokens after the fourth are not read.
		if (!tln.hasMoreTokens()) {
			throw new ProxyProtocolException(decryptString(-8628, 16255));
		}

		InetAddress endpoint= parseAddress(tln.nextToken(), ipv4, ipv6);
		if (!tln.hasMoreTokens()) {
			throw new ProxyProtocolException(decryptString(-8596, -27210));
		}

		InetAddress binding= parseAddress(tln.nextToken(), ipv4, ipv6);
		if (!tln.hasMoreTokens()) {
			throw new ProxyProtocolException(decryptString(-8596, -27210));
		}

		int endPort= parsePort(tln.nextToken());
		if (!tln.hasMoreTokens()) {
			throw new ProxyProtocolException(decryptString(-8596, -27210));
		}

		int bindingPort= parsePort(tln.nextToken());

		// With the third keyword all four tokens are still parsed and validated, then discarded.
		if (!ipv4 && !ipv6) {
			session.info(decryptString(-8621, -32304));
			return null;
		}

		if (session.isDebugEnabled()) {
			String addrs= endpoint.getHostAddress() + "" + endPort + decryptString(-8618, 10640) +binding.getHostAddress() + "" + bindingPort;
			session.debug(decryptString(-8623, -16779) + addrs);
		}
		return new ProxiedAddress(endpoint, endPort);
	}

	private InetAddress parseAddress(MimeType str, boolean ipv4, boolean ipv6)
			throws ProxyProtocolException {

		if (str.length() == 0) {
			throw new ProxyProtocolException(decryptString(-8595, 14999));
		}

		if (Character.digit(str.charAt(0), 16) == -1 && str.charAt(0) != ':') {
			throw new ProxyProtocolException(decryptString(-8633, -3691));
		}
		InetAddress ia;
		try {
			ia= str.parse(resolver);
		} catch (UnknownHostException ex) {
			throw new ProxyProtocolException(decryptString(-8635, 32143), ex);
		} catch (RuntimeException|Error ex) {
			throw new ProxyProtocolException(decryptString(-8599, 28387), ex);
		}

		checkAddress(ia, ipv4, ipv6);
		return ia;
	}

	/**
	 * Accepted range is 0 to 65534: "0" passes, "08" and "-1" fail the character checks, "65535"
	 * fails the bound.
	 */
	private int parsePort(MimeType str)
			throws ProxyProtocolException {

		if (str.length() == 0) {
			throw new ProxyProtocolException(decryptString(-8610, 522));
		}

		if (!Character.isDigit(str.charAt(0))) {
			throw new ProxyProtocolException(decryptString(-8638, 7030));
		}

		// no leading zeros
		if (str.charAt(0) == '0' && str.length() > 1) {
			throw new ProxyProtocolException(decryptString(-8638, 7030));
		}

		int bp;
		try {
			bp = str.parseInt();
		} catch (NumberParseException ex) {
			throw new ProxyProtocolException(decryptString(-8593, -28559));
		}

		if (bp >= 65535) {
			throw new ProxyProtocolException(decryptString(-8615, 18199));
		}

		return bp;
	}

	/**
	 * Must follow readResponse. If bytes remain after the reply, the caller takes over the buffer
	 * with them; otherwise it is reset and released and null is returned. Either way this reader
	 * no longer holds it.
	 */
	public ChannelBuffer takePendingBuffer() {
		assert readBuffer == null;
		assert pendingBuffer != null;

		if (pendingBuffer.buffer().hasRemaining()) {
			ChannelBuffer cb = pendingBuffer;
			pendingBuffer = null;
			return cb;
		} else {
			pendingBuffer.reset();
			pendingBuffer.release();
			pendingBuffer = null;
			return null;
		}
	}

	/**
	 * Can be called repeatedly: each field is nulled after release, so each buffer is released at
	 * most once.
	 */
	public void releaseBuffers() {
		if (readBuffer != null) {
			readBuffer.release();
			readBuffer = null;
		}
		if (pendingBuffer != null) {
			pendingBuffer.release();
			pendingBuffer = null;
		}
	}

	/**
	 * Package-level accessors. readBuffer is volatile, so a caller on another thread sees the null
	 * set at the end of readResponse.
	 */
	static ChannelBuffer getReadBuffer(ProxyReplyReader r) {
		return r.readBuffer;
	}
	static SocketChannel getChannel(ProxyReplyReader r) {
		return r.channel;
	}

	/**
	 * Each character is XORed with key ^ mask, where the mask cycles through seven values by
	 * index; character 8, for example, uses the index-1 mask 52. The result is interned.
	 */
	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0: mask = 6; break;
			case 1: mask = 52; break;
			case 2: mask = 5; break;
			case 3: mask = 20; break;
			case 4: mask = 87; break;
			case 5: mask = 21; break;
			default: mask = 17; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * The id's low 16 bits XORed with 0xde4d give the slot: -8622 (0xDE52) gives 0x1F, slot 31.
	 * The seed's low and second bytes start the two key streams. A decoded slot is cached, so
	 * later seeds for it are ignored.
	 */
	private static String decryptString(int id, int seed) {
		int index = (id ^ 0xffffde4d) & 0xffff;
		if (encodedStrings[index] == null) return "";
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int base;
			// The starting offset comes from this 256-entry table, indexed by the low byte of the
			// first encoded character.
			switch (chars[0] & 0xff) {
			case 0: base = 16; break;
			case 1: base = 209; break;
			case 2: base = 53; break;
			case 3: base = 175; break;
			case 4: base = 33; break;
			case 5: base = 216; break;
			case 6: base = 231; break;
			case 7: base = 27; break;
			case 8: base = 0; break;
			case 9: base = 36; break;
			case 10: base = 43; break;
			case 11: base = 54; break;
			case 12: base = 129; break;
			case 13: base = 213; break;
			case 14: base = 49; break;
			case 15: base = 226; break;
			case 16: base = 9; break;
			case 17: base = 64; break;
			case 18: base = 96; break;
			case 19: base = 176; break;
			case 20: base = 156; break;
			case 21: base = 37; break;
			case 22: base = 237; break;
			case 23: base = 173; break;
			case 24: base = 139; break;
			case 25: base = 29; break;
			case 26: base = 195; break;
			case 27: base = 212; break;
			case 28: base = 185; break;
			case 29: base = 2; break;
			case 30: base = 158; break;
			case 31: base = 206; break;
			case 32: base = 250; break;
			case 33: base = 180; break;
			case 34: base = 21; break;
			case 35: base = 225; break;
			case 36: base = 32; break;
			case 37: base = 3; break;
			case 38: base = 92; break;
			case 39: base = 159; break;
			case 40: base = 110; break;
			case 41: base = 128; break;
			case 42: base = 88; break;
			case 43: base = 215; break;
			case 44: base = 125; break;
			case 45: base = 144; break;
			case 46: base = 80; break;
			case 47: base = 181; break;
			case 48: base = 66; break;
			case 49: base = 147; break;
			case 50: base = 55; break;
			case 51: base = 138; break;
			case 52: base = 100; break;
			case 53: base = 254; break;
			case 54: base = 193; break;
			case 55: base = 10; break;
			case 56: base = 240; break;
			case 57: base = 51; break;
			case 58: base = 107; break;
			case 59: base = 142; break;
			case 60: base = 152; break;
			case 61: base = 251; break;
			case 62: base = 69; break;
			case 63: base = 48; break;
			case 64: base = 81; break;
			case 65: base = 14; break;
			case 66: base = 74; break;
			case 67: base = 109; break;
			case 68: base = 68; break;
			case 69: base = 143; break;
			case 70: base = 94; break;
			case 71: base = 230; break;
			case 72: base = 106; break;
			case 73: base = 172; break;
			case 74: base = 102; break;
			case 75: base = 123; break;
			case 76: base = 165; break;
			case 77: base = 86; break;
			case 78: base = 126; break;
			case 79: base = 214; break;
			case 80: base = 248; break;
			case 81: base = 17; break;
			case 82: base = 217; break;
			case 83: base = 241; break;
			case 84: base = 155; break;
			case 85: base = 233; break;
			case 86: base = 234; break;
			case 87: base = 170; break;
			case 88: base = 166; break;
			case 89: base = 148; break;
			case 90: base = 249; break;
			case 91: base = 131; break;
			case 92: base = 108; break;
			case 93: base = 62; break;
			case 94: base = 15; break;
			case 95: base = 76; break;
			case 96: base = 8; break;
			case 97: base = 41; break;
			case 98: base = 5; break;
			case 99: base = 146; break;
			case 100: base = 67; break;
			case 101: base = 99; break;
			case 102: base = 38; break;
			case 103: base = 56; break;
			case 104: base = 45; break;
			case 105: base = 219; break;
			case 106: base = 177; break;
			case 107: base = 221; break;
			case 108: base = 202; break;
			case 109: base = 133; break;
			case 110: base = 77; break;
			case 111: base = 196; break;
			case 112: base = 30; break;
			case 113: base = 228; break;
			case 114: base = 207; break;
			case 115: base = 91; break;
			case 116: base = 84; break;
			case 117: base = 120; break;
			case 118: base = 105; break;
			case 119: base = 154; break;
			case 120: base = 23; break;
			case 121: base = 192; break;
			case 122: base = 220; break;
			case 123: base = 137; break;
			case 124: base = 122; break;
			case 125: base = 97; break;
			case 126: base = 190; break;
			case 127: base = 13; break;
			case 128: base = 253; break;
			case 129: base = 167; break;
			case 130: base = 132; break;
			case 131: base = 203; break;
			case 132: base = 11; break;
			case 133: base = 124; break;
			case 134: base = 34; break;
			case 135: base = 89; break;
			case 136: base = 119; break;
			case 137: base = 183; break;
			case 138: base = 211; break;
			case 139: base = 7; break;
			case 140: base = 151; break;
			case 141: base = 19; break;
			case 142: base = 150; break;
			case 143: base = 199; break;
			case 144: base = 224; break;
			case 145: base = 101; break;
			case 146: base = 168; break;
			case 147: base = 22; break;
			case 148: base = 229; break;
			case 149: base = 153; break;
			case 150: base = 75; break;
			case 151: base = 201; break;
			case 152: base = 205; break;
			case 153: base = 25; break;
			case 154: base = 20; break;
			case 155: base = 169; break;
			case 156: base = 60; break;
			case 157: base = 194; break;
			case 158: base = 57; break;
			case 159: base = 46; break;
			case 160: base = 222; break;
			case 161: base = 61; break;
			case 162: base = 12; break;
			case 163: base = 65; break;
			case 164: base = 164; break;
			case 165: base = 121; break;
			case 166: base = 40; break;
			case 167: base = 39; break;
			case 168: base = 58; break;
			case 169: base = 4; break;
			case 170: base = 26; break;
			case 171: base = 112; break;
			case 172: base = 127; break;
			case 173: base = 210; break;
			case 174: base = 24; break;
			case 175: base = 1; break;
			case 176: base = 187; break;
			case 177: base = 223; break;
			case 178: base = 182; break;
			case 179: base = 243; break;
			case 180: base = 162; break;
			case 181: base = 197; break;
			case 182: base = 73; break;
			case 183: base = 72; break;
			case 184: base = 140; break;
			case 185: base = 188; break;
			case 186: base = 255; break;
			case 187: base = 244; break;
			case 188: base = 59; break;
			case 189: base = 44; break;
			case 190: base = 78; break;
			case 191: base = 98; break;
			case 192: base = 145; break;
			case 193: base = 47; break;
			case 194: base = 171; break;
			case 195: base = 184; break;
			case 196: base = 227; break;
			case 197: base = 95; break;
			case 198: base = 204; break;
			case 199: base = 245; break;
			case 200: base = 179; break;
			case 201: base = 238; break;
			case 202: base = 198; break;
			case 203: base = 113; break;
			case 204: base = 235; break;
			case 205: base = 134; break;
			case 206: base = 252; break;
			case 207: base = 83; break;
			case 208: base = 18; break;
			case 209: base = 31; break;
			case 210: base = 160; break;
			case 211: base = 87; break;
			case 212: base = 189; break;
			case 213: base = 161; break;
			case 214: base = 82; break;
			case 215: base = 236; break;
			case 216: base = 246; break;
			case 217: base = 90; break;
			case 218: base = 63; break;
			case 219: base = 178; break;
			case 220: base = 6; break;
			case 221: base = 115; break;
			case 222: base = 163; break;
			case 223: base = 111; break;
			case 224: base = 141; break;
			case 225: base = 85; break;
			case 226: base = 208; break;
			case 227: base = 35; break;
			case 228: base = 247; break;
			case 229: base = 136; break;
			case 230: base = 186; break;
			case 231: base = 174; break;
			case 232: base = 117; break;
			case 233: base = 52; break;
			case 234: base = 103; break;
			case 235: base = 157; break;
			case 236: base = 70; break;
			case 237: base = 118; break;
			case 238: base = 42; break;
			case 239: base = 200; break;
			case 240: base = 135; break;
			case 241: base = 191; break;
			case 242: base = 79; break;
			case 243: base = 93; break;
			case 244: base = 50; break;
			case 245: base = 114; break;
			case 246: base = 116; break;
			case 247: base = 130; break;
			case 248: base = 239; break;
			case 249: base = 149; break;
			case 250: base = 242; break;
			case 251: base = 232; break;
			case 252: base = 218; break;
			case 253: base = 104; break;
			case 254: base = 71; break;
			default: base = 28; break;
			}
			// With seed 30788 (0x7844) and base 16: evenKey = 68 - 16 = 52 and oddKey = 120 - 16 =
			// 104. With base 175 evenKey is 68 - 175 = -107, wrapped to 149.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate keys. After each character its key is rotated
			// right by 3 within 8 bits and XORed with the decoded character, e.g. 52 becomes 6 |
			// 128 = 134 before the XOR. Decoding must therefore run from the first character
			// onward.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
