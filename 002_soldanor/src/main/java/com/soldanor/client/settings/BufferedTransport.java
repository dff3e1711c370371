/*
 * Wraps a SocketTransport with buffer handling. sendMessage, poll and execute push a ChannelBuffer
 * through exchange, which runs one transport.process step, logs certain changes in the transport's
 * ready count and rewinds a partly consumed buffer. handleIncoming, prepareWrite and readResponse
 * share pendingInput, which carries bytes the transport has not yet consumed from one call to the
 * next. prepareWrite records a PendingWrite that restorePending later copies into the buffer it
 * allocated, so restorePending must follow prepareWrite. Every method that touches pendingInput or
 * pendingWrite is synchronized on the instance, and log and trace text comes from a string table
 * filled one index at a time on first use.
 */
package com.soldanor.client.settings;

import com.soldanor.client.settings.nio.ReadListener;
import com.soldanor.client.settings.results.ReadOutcome;
import com.soldanor.client.settings.results.ReadResult;
import com.soldanor.client.settings.results.TransportResult;
import com.soldanor.client.settings.results.TransportResults;
import com.soldanor.init.LogLevel;
import com.soldanor.util.logging.Logger;
import com.soldanor.util.text.TextBuffer;

import java.io.IOException;

public class BufferedTransport {
	
	private final SocketTransport transport;
	private final ConnectionOptions config;
	
	/**
	 * Bytes received or left unread by an earlier call. handleIncoming sets it when the transport
	 * is busy, when allocation or the read fails, or when a read is incomplete; the next
	 * handleIncoming, prepareWrite or readResponse consumes it and sets it back to null.
	 */
	private ReadChunk pendingInput = null;
	/**
	 * Head and payload saved by prepareWrite until restorePending copies them into the buffer;
	 * releaseBuffer discards it.
	 */
	private PendingWrite pendingWrite = null;
	
	/**
	 * Fixed value passed as the timeout argument of transport.request in requestWithTimeout.
	 */
	private static final int timeoutMillis = 1000;

	
	public BufferedTransport(SocketTransport transport, ConnectionOptions config) {
		this.transport = transport;
		this.config = config;
	}
	
	/**
	 * Runs one transport.process step on the buffer. When debug logging is on, the ready count is
	 * sampled before and after the step so that an unfinished step can be logged with the
	 * transport state.
	 */
	private TransportResult exchange(ChannelBuffer buffer, boolean useTLS, ReadListener listener) throws IOException {
		// Checked only when assertions are enabled for this class, because checksDisabled is true
		// otherwise; it requires a non-strict configuration, like the same assert in the other
		// methods.
		assert (checksDisabled || !config.isStrict());
		int readyCountBefore = 0;
		
		if ( logger.isDebugEnabled() )
			readyCountBefore= transport.readyCount();

		TransportResult res = transport.process( buffer, useTLS, listener);
		if ( !res.finished && logger.isDebugEnabled() )
		{
			int readyCountAfter= transport.readyCount();
			int fdFreed = readyCountAfter - readyCountBefore;
			// Logs only if the step freed entries or left bytes in the buffer, and the count
			// started at zero or below; for example a count going from 0 to 2 gives fdFreed 2 and
			// logs, while 1 to 3 does not.
			if ( (fdFreed > 0 || buffer.byteBuffer().position() > 0) && readyCountBefore <= 0)
			{
				Logger.log(logger, LogLevel.DEBUG, decodeString(8091, -20336), transport.describeState());
			}
		}
				
		// A nonzero position means the step stopped partway. With assertions on, the result must
		// then be unfinished and the transport must report partial data. The rewind sets position
		// back to 0 so the caller sees the buffer from its start.
		if ( buffer.byteBuffer().position() > 0 ) {
			assert (checksDisabled || !res.finished);

			if ( !checksDisabled && !transport.hasPartialData() ) {
				assert false;
			}

			buffer.byteBuffer().rewind();
		}

		return res;		
	}

	// Processes the buffer without a listener; failures are turned into results
	private TransportResult transmitBuffer(ChannelBuffer buffer, boolean useTLS) {

		assert (checksDisabled || !config.isStrict());

		try {
			if ( traceEnabled && transport.isTracing() )
				traceLogger.trace(decodeString(8087, -13707));
			
			TransportResult res = exchange( buffer, useTLS, null);
			
			if ( traceEnabled && transport.isTracing() )
				traceLogger.trace(decodeString(8088, -4150) + res);
			
			return res;
		}
		catch (IOException e) {
			logger.warn(decodeString(8080, 27082), e);
			
			return TransportResults.result(true, false, null);
		}
		catch (RuntimeException | Error e) {
			Logger.log(logger, LogLevel.DEBUG, decodeString(8081, 32279), transport
					.describeState());
			
			if (useTLS) {
				return TransportResults.result(true, false, null);
			}
			else {
				return TransportResults.result(false, false, null);
			}
		}
		finally {
			// Always clear the buffer
			buffer.byteBuffer().clear();
		}
	}

	/**
	 * Clears the buffer before the exchange and flips it afterwards. Because transmitBuffer also
	 * clears it in its finally block, the flip leaves position and limit both at 0, which is an
	 * empty buffer.
	 */
	public TransportResult sendMessage( ChannelBuffer buffer, boolean useTLS ) {
		assert (checksDisabled || !config.isStrict());

		buffer.byteBuffer().clear();

		TransportResult res = transmitBuffer( buffer, useTLS);

		buffer.byteBuffer().flip();
		
		return res;
	}

	/** Processes a freshly allocated buffer; when no buffer can be allocated,
	 * returns a default result whose first flag is limitIdle */
	public synchronized TransportResult poll(boolean limitIdle) {

		String exMsg = StatusException.lastStatus();
		TransportResult res = null;

		assert (checksDisabled || !config.isStrict());
		
		// Size requested from transport.allocate; the asserts expect the buffer to come back with
		// no remaining bytes and to still have none after sendMessage.
		int chunkSize= 100;

		try
		{
			// allocate may return null or throw IOException; both cases fall through to the
			// default result built from limitIdle.
			ChannelBuffer buffer= transport.allocate(chunkSize);
			if ( buffer != null) {
				try {
					assert (checksDisabled || !buffer.byteBuffer().hasRemaining());

					res = sendMessage( buffer, false);

					assert (checksDisabled || !buffer.byteBuffer().hasRemaining());
				}			
				finally {
					// Runs even if sendMessage throws. Clear followed by flip leaves the buffer
					// empty, and setInUse(false) marks it no longer in use.
					assert (checksDisabled || buffer.isInUse());

					// Always clear the buffer
					buffer.byteBuffer().clear();
					buffer.byteBuffer().flip();
					buffer.setInUse(false);
				}
				// The exchange's own result is returned only when StatusException.lastStatus()
				// gave a non-null value on entry; otherwise it is replaced by the default result
				// below.
				if ( exMsg != null)
					return res;
			}
		}
		catch (IOException e)
		{   /* No buffer could be allocated */ }
				
		if ( limitIdle )
			res = TransportResults.result(true, false, null);
		else
			res = TransportResults.result(false, false, null);
		
		return res;
	}

	// Processes a single temporary buffer with the given listener
	public TransportResult execute( boolean useTLS, ReadListener listener)
			throws IOException {
		
		assert (checksDisabled || !config.isStrict());
		
		final int initialBufferSize = 100;

		// The buffer is created here rather than taken from the transport. release in the finally
		// block runs even when exchange throws, while the empty-and-recycle steps below run only
		// when exchange returns.
		ChannelBuffer readBuffer = ChannelBuffer.create( initialBufferSize, 4);		
		try {			

			if (traceEnabled && transport.isTracing()) {
				traceLogger.trace(decodeString(8084, -17320));
			}

			TransportResult res = exchange( readBuffer, useTLS, listener);

			if (traceEnabled && transport.isTracing()) {
				traceLogger.trace(decodeString(8086, 15810) + res);
			}
			
			readBuffer.byteBuffer().clear();
			readBuffer.byteBuffer().flip();
			readBuffer.recycle();
		
			return res;
		}
		finally {
			readBuffer.release();
		}
	}
	
	// Reads a chunk of incoming bytes together with any bytes left over from
	// the previous call, keeping the unread bytes for the next call
	public synchronized ReadResult handleIncoming(byte[] bytes, int newBytes) {
		
		String exMsg = StatusException.lastStatus();
		
		// While the transport is busy the bytes are only queued
		if (this.transport.isBusy()) {
			if ( pendingInput != null)
			{
				pendingInput.append( bytes, newBytes);
				if ( exMsg != null)
					return null;
			}
			pendingInput = new ReadChunk( bytes, newBytes);
			return null;
		}
		
		// Concatenate existing and new bytes
		if ( pendingInput != null)
		{
			// newBytes becomes the length of the array returned by getBytes, so the buffer
			// allocated below is sized for the saved bytes and the new bytes together.
			pendingInput.append( bytes, newBytes);
			bytes= pendingInput.getBytes();
			newBytes= bytes.length;
			pendingInput= null;
		}

		ReadResult res = null;
		ChannelBuffer readBuffer= null;
		try {
			readBuffer= transport.allocate(newBytes);	
		}
		catch (IOException ie) {
			// Queue the data to try again later
			pendingInput = new ReadChunk( bytes, newBytes);
			return null;
		}
		
		boolean successOnRead = false;
		try {
			// The allocated buffer must arrive empty. Clear, put and flip load the bytes and leave
			// position 0 and limit newBytes for the transport to read.
			assert (checksDisabled || !readBuffer.byteBuffer().hasRemaining());

			readBuffer.byteBuffer().clear();
			readBuffer.byteBuffer().put( bytes, 0, newBytes);
			readBuffer.byteBuffer().flip();

			res = transport.read( readBuffer.byteBuffer(), null);
			successOnRead = true;
		}
		catch (IOException e) {
			if ( logger.isTraceEnabled() )
				logger.trace(decodeString(8095, -6438) + e.toString());
			// Try to process the chunk later
			pendingInput= new ReadChunk( bytes, newBytes);
			return null;
		}
		finally {
			// successOnRead is set only after read returns, so this block runs on an IOException
			// and also on any unchecked exception, which still propagates after the reset.
			if ( !successOnRead )
			{
				// Reset the transport and release the buffer
				transport.reset();
				readBuffer.setInUse( false);
			}
		}

		assert (checksDisabled || successOnRead);

		// On an incomplete read, the bytes between position and limit were not consumed. They are
		// copied to the start of the bytes array (the caller's array or the combined one), which
		// is always large enough, and then saved. For example, with 16 bytes loaded and 10
		// consumed, filled is 6.
		if ( !res.complete ) {
			// Keep the unread bytes for the next call
			int filled = readBuffer.byteBuffer().remaining();
			readBuffer.byteBuffer().get( bytes, 0, filled);

			pendingInput = new ReadChunk( bytes, filled);
		}
		
		// At this point we don't need the target buffer anymore
		readBuffer.setInUse( false);

		return res;
	}

	/**
	 * Merges any saved input with the new head bytes, records head and payload in pendingWrite,
	 * and asks the transport for one buffer large enough for both. For example, 4 saved plus 6 new
	 * head bytes plus 20 payload bytes gives 30. The returned buffer does not yet hold the data;
	 * restorePending copies it in.
	 */
	public synchronized ChannelBuffer prepareWrite( byte[] newBytes,
				int newBytesCount, byte[] newPayloadBytes,
				int newPayloadBytesCount) throws IOException {

		byte[] concatBytes = newBytes;
		int concatBytesCount = newBytesCount;
		
		if ( pendingInput != null)
		{
			pendingInput.append( newBytes, newBytesCount);
			concatBytes= pendingInput.getBytes();
			concatBytesCount= concatBytes.length;
			pendingInput= null;
		}

		// pendingWrite is set before allocate, so if allocate throws, pendingWrite stays set and
		// pendingInput has already been cleared.
		pendingWrite = new PendingWrite( concatBytes, concatBytesCount,
						  newPayloadBytes, newPayloadBytesCount);
		ChannelBuffer buf= transport.allocate( concatBytesCount +
									 newPayloadBytesCount);
		
		assert (checksDisabled || buf.byteBuffer().capacity() >= pendingWrite.headCount
				+ pendingWrite.payloadCount);

		return buf;
	}

	/**
	 * Refills buf from pendingWrite: clear, then the head bytes if there are any, then the
	 * payload, then flip, giving position 0 and limit headCount plus payloadCount. It must follow
	 * prepareWrite, because it reads pendingWrite and sets it to null at the end.
	 */
	public synchronized void restorePending( ChannelBuffer buf) {
		assert (checksDisabled || buf.byteBuffer().capacity() >= pendingWrite.headCount
				+ pendingWrite.payloadCount);

		try {
			buf.byteBuffer().clear();

			if ( pendingWrite.headCount > 0)
				buf.byteBuffer().put( pendingWrite.headBytes, 0, pendingWrite.headCount);
		}
		catch ( RuntimeException ex) {
			throw ex;
		}

		buf.byteBuffer().put( pendingWrite.payloadBytes, 0, pendingWrite.payloadCount);
		buf.byteBuffer().flip();

		pendingWrite = null;
	}

	/**
	 * If the read throws, releaseBuffer resets the transport and frees buf before the exception
	 * propagates, so success is only true on a normal return.
	 */
	public synchronized ReadResult readResponse( ChannelBuffer buf, ReadListener listener)
			throws IOException {
		boolean success = false;
		
		ReadResult res= null;
		try {
			res= this.transport.read( buf.byteBuffer(), listener);
			success = true;
		}
		finally {
			if ( !success )
				// Release the buffer when the read failed
				releaseBuffer( buf);
		}
		
		assert (checksDisabled || success);

		// An incomplete result is returned at once, with buf still marked in use.
		if ( !res.complete )
			return res;

		if ( pendingInput == null )
		{
			buf.setInUse( false);
			return res;
		}
		
		if ( traceEnabled && transport.isTracing() )
			traceLogger.trace(decodeString(8082, 20481));
		
		// Left-over bytes are put back into the buffer
		byte[] oldBytes= pendingInput.getBytes();
		pendingInput= null;
		// Non-empty saved bytes are loaded into buf, after growing it if needed, and a new result
		// is built from the read's data and meta with false flags. buf stays in use so the saved
		// bytes can be read next. An empty saved array frees buf instead.
		if ( oldBytes.length != 0 )
		{
			assert (checksDisabled || !buf.byteBuffer().hasRemaining());
			buf.ensureCapacity( oldBytes.length, 1);
			buf.byteBuffer().clear();
			buf.byteBuffer().put( oldBytes);
			buf.byteBuffer().flip();
			return TransportResults.resultWithData( false, res.data(), res.meta(), false);
		}
		
		buf.setInUse( false);
		return res;
	}

	/**
	 * Abandons a read or a write: drops any pendingWrite, resets the transport and marks buf not
	 * in use. pendingInput is left as it is.
	 */
	public synchronized void releaseBuffer( ChannelBuffer buf) {
		pendingWrite = null;

		transport.reset();
		buf.setInUse( false);
	}
	
	public ReadOutcome requestWithTimeout( ReadListener listener) throws IOException {
		return transport.request( listener, timeoutMillis);
	}

	/**
	 * Returns null for a null buffer, and also for a buffer with nothing between position and
	 * limit, which is then marked not in use. Otherwise it wraps the ByteBuffer in a TextBuffer,
	 * and the assert expects the wrap to leave no remaining bytes. Every non-null buf ends marked
	 * not in use.
	 */
	public TextBuffer wrapBuffer( ChannelBuffer buf) {
		if ( buf == null )
			return null;
		
		if ( ! buf.byteBuffer().hasRemaining())
		{
			buf.setInUse( false);
			return null;
		}

		TextBuffer bb = null;
		if ( buf.byteBuffer().hasRemaining())
			bb = new TextBuffer( buf.byteBuffer());

		assert (checksDisabled || !buf.byteBuffer().hasRemaining());

		buf.setInUse( false);
		return bb;
	}

	
	// Packed string table, decoded lazily by decodeString()
	private static final String[] encodedStrings = unpackStrings();
	/**
	 * One slot per table entry, filled by decodeString the first time that index is requested; a
	 * null slot has not been produced yet.
	 */
	private static final String[] decodedStrings = new String[15];

	/**
	 * Static initializers run in textual order, so encodedStrings and decodedStrings must stay
	 * declared above these loggers, whose names come from decodeString.
	 */
	private static final Logger traceLogger= Logger.getLogger(decodeString(8092, 18980), decodeString(8094, -4362), decodeString(8089, 20259));
    /**
     * Computed once at class load, so later changes to the trace logger's state do not affect the
     * trace checks.
     */
    private static final boolean traceEnabled = !traceLogger.isDisabled();
    private static final Logger logger= Logger.getLogger(decodeString(8085, 17355), decodeString(8090, 19503), decodeString(8093, -26208));
	/**
	 * True when assertions are disabled for this class. It also guards the plain if in exchange,
	 * which reaches assert false only when assertions are on.
	 */
	static final boolean checksDisabled= ! BufferedTransport.class.desiredAssertionStatus();
    
	// Splits both packed blobs into the string table
	private static String[] unpackStrings() {
		String[] table = new String[15];
		// The count returned for the first blob is the start index for the second, so the two
		// blobs fill the table in consecutive slots.
		int count = unpackBlob("", 19, 59, table, 0);
		unpackBlob("", '$', 69, table, count);
		return table;
	}

	// Each chunk is preceded by its length, except the first one
	private static int unpackBlob(String blob, int firstLength, int key, String[] table, int count) {
		int length = blob.length();
		int chunkLength = firstLength;
		// pos starts at -1 and is incremented at the top of each loop, so the first chunk begins
		// at 0 and each later chunk begins one past its length character.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				// Each character is XORed with key ^ chunkMask(index % 7), so the mask pattern
				// repeats every seven characters; for example index 8 uses slot 1.
				chars[index] = (char) (chars[index] ^ (key ^ chunkMask(index % 7)));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length)
				return count;
			// The character after a chunk holds the next chunk's length; the loop ends once pos
			// reaches the blob's length.
			chunkLength = blob.charAt(pos);
		}
	}

	/**
	 * Only slots 0 to 6 reach here, because callers pass index % 7; slot 6 takes the default.
	 */
	private static int chunkMask(int slot) {
		switch (slot) {
			case 0: return 92;
			case 1: return 78;
			case 2: return 73;
			case 3: return 122;
			case 4: return 90;
			case 5: return 69;
			default: return 33;
		}
	}

	private static String decodeString(int id, int seed) {
		// The table index is id XOR 0x1f9c, limited to 16 bits. For example, id 8091 is 0x1F9B,
		// and 0x1F9B ^ 0x1F9C gives index 7. The ids in this file all map into 0 to 14.
		int index = (id ^ 0x1f9c) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			// The first character's low byte selects a base. The seed's low byte minus the base is
			// the key for even positions, and its second byte minus the base is the key for odd
			// positions, each wrapped into 0 to 255. For example, seed 0x1234 with base 0x40 gives
			// an even key of 244 and an odd key of 210.
			int base = seedOffset(chars[0] & 0xff);
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0)
				evenKey += 256;
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0)
				oddKey += 256;
			// After each character is transformed, its key is rotated right by three bits within 8
			// bits and XORed with the new character, so each output character depends on those
			// before it at the same parity.
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// The interned result is cached in its slot, and later calls with the same index
			// return it without recomputing.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

	/**
	 * Callers pass a value from 0 to 255, so only 255 reaches the default branch.
	 */
	private static int seedOffset(int first) {
		switch (first) {
			case 0: return 136; case 1: return 29; case 2: return 191; case 3: return 244;
			case 4: return 53; case 5: return 65; case 6: return 220; case 7: return 218;
			case 8: return 169; case 9: return 127; case 10: return 60; case 11: return 101;
			case 12: return 172; case 13: return 155; case 14: return 146; case 15: return 201;
			case 16: return 125; case 17: return 77; case 18: return 247; case 19: return 167;
			case 20: return 104; case 21: return 145; case 22: return 107; case 23: return 50;
			case 24: return 204; case 25: return 24; case 26: return 195; case 27: return 254;
			case 28: return 193; case 29: return 162; case 30: return 206; case 31: return 215;
			case 32: return 240; case 33: return 251; case 34: return 161; case 35: return 174;
			case 36: return 168; case 37: return 23; case 38: return 15; case 39: return 236;
			case 40: return 45; case 41: return 245; case 42: return 158; case 43: return 111;
			case 44: return 226; case 45: return 32; case 46: return 44; case 47: return 43;
			case 48: return 181; case 49: return 213; case 50: return 84; case 51: return 124;
			case 52: return 179; case 53: return 134; case 54: return 194; case 55: return 217;
			case 56: return 246; case 57: return 239; case 58: return 148; case 59: return 165;
			case 60: return 189; case 61: return 182; case 62: return 143; case 63: return 10;
			case 64: return 241; case 65: return 205; case 66: return 90; case 67: return 235;
			case 68: return 139; case 69: return 131; case 70: return 63; case 71: return 123;
			case 72: return 196; case 73: return 38; case 74: return 188; case 75: return 164;
			case 76: return 128; case 77: return 69; case 78: return 105; case 79: return 0;
			case 80: return 71; case 81: return 232; case 82: return 249; case 83: return 170;
			case 84: return 8; case 85: return 250; case 86: return 163; case 87: return 186;
			case 88: return 83; case 89: return 185; case 90: return 197; case 91: return 98;
			case 92: return 27; case 93: return 130; case 94: return 110; case 95: return 86;
			case 96: return 159; case 97: return 224; case 98: return 192; case 99: return 209;
			case 100: return 190; case 101: return 40; case 102: return 184; case 103: return 61;
			case 104: return 21; case 105: return 80; case 106: return 140; case 107: return 156;
			case 108: return 79; case 109: return 208; case 110: return 49; case 111: return 137;
			case 112: return 118; case 113: return 248; case 114: return 119; case 115: return 17;
			case 116: return 153; case 117: return 11; case 118: return 237; case 119: return 142;
			case 120: return 12; case 121: return 230; case 122: return 108; case 123: return 211;
			case 124: return 39; case 125: return 51; case 126: return 229; case 127: return 200;
			case 128: return 52; case 129: return 126; case 130: return 234; case 131: return 253;
			case 132: return 5; case 133: return 20; case 134: return 113; case 135: return 95;
			case 136: return 58; case 137: return 64; case 138: return 243; case 139: return 41;
			case 140: return 16; case 141: return 219; case 142: return 22; case 143: return 221;
			case 144: return 223; case 145: return 96; case 146: return 112; case 147: return 57;
			case 148: return 207; case 149: return 144; case 150: return 97; case 151: return 103;
			case 152: return 59; case 153: return 106; case 154: return 36; case 155: return 212;
			case 156: return 42; case 157: return 227; case 158: return 120; case 159: return 173;
			case 160: return 62; case 161: return 171; case 162: return 117; case 163: return 233;
			case 164: return 74; case 165: return 203; case 166: return 70; case 167: return 132;
			case 168: return 94; case 169: return 92; case 170: return 31; case 171: return 122;
			case 172: return 198; case 173: return 222; case 174: return 176; case 175: return 30;
			case 176: return 54; case 177: return 26; case 178: return 231; case 179: return 91;
			case 180: return 75; case 181: return 160; case 182: return 228; case 183: return 89;
			case 184: return 166; case 185: return 28; case 186: return 9; case 187: return 154;
			case 188: return 66; case 189: return 73; case 190: return 13; case 191: return 141;
			case 192: return 67; case 193: return 48; case 194: return 93; case 195: return 177;
			case 196: return 199; case 197: return 157; case 198: return 115; case 199: return 114;
			case 200: return 216; case 201: return 4; case 202: return 238; case 203: return 183;
			case 204: return 242; case 205: return 175; case 206: return 147; case 207: return 72;
			case 208: return 210; case 209: return 255; case 210: return 150; case 211: return 138;
			case 212: return 46; case 213: return 152; case 214: return 78; case 215: return 19;
			case 216: return 56; case 217: return 34; case 218: return 6; case 219: return 187;
			case 220: return 68; case 221: return 87; case 222: return 33; case 223: return 99;
			case 224: return 7; case 225: return 102; case 226: return 149; case 227: return 202;
			case 228: return 214; case 229: return 35; case 230: return 3; case 231: return 121;
			case 232: return 18; case 233: return 100; case 234: return 25; case 235: return 151;
			case 236: return 76; case 237: return 133; case 238: return 14; case 239: return 1;
			case 240: return 55; case 241: return 2; case 242: return 135; case 243: return 85;
			case 244: return 252; case 245: return 47; case 246: return 88; case 247: return 225;
			case 248: return 82; case 249: return 81; case 250: return 109; case 251: return 37;
			case 252: return 180; case 253: return 116; case 254: return 178;
			default: return 129;
		}
	}

}
