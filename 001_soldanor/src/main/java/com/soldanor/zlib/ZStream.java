/*
 * Caller-facing stream that holds the input and output buffers with their positions and counters,
 * and drives a DeflateState or InflateState that does the coding. A caller fills nextIn/availIn
 * and nextOut/availOut, calls an init method, calls deflate or inflate repeatedly, and finally
 * calls the matching end method. Calls made before init or after end return RESULT_STREAM_ERROR.
 * The deflate side reads input through readInput, which advances nextInIndex and updates adler,
 * and emits output through flushPendingOutput, which advances nextOutIndex; totalIn and totalOut
 * grow across calls.
 */
package com.soldanor.zlib;

public final class ZStream {
	
	public byte[] nextIn;
	
	public int nextInIndex;
	/**
	 * availIn counts the unread bytes starting at nextInIndex; totalIn counts every byte consumed
	 * since the stream began.
	 */
	public int availIn;
	public long totalIn;
	public byte[] nextOut;
	public int nextOutIndex;
	
	/**
	 * availOut is the free space starting at nextOutIndex and shrinks as output is copied in.
	 */
	public int availOut;
	public long totalOut;
	public String msg;
	
	
	// State auxilary
	DeflateState deflateState;
	InflateState inflateState;
	int lastStatus;
	/**
	 * Running checksum of consumed input, either Adler-32 or CRC-32 depending on
	 * deflateState.checksumType.
	 */
	public long adler;
	Adler32Checksum adler32 = new Adler32Checksum();
	Crc32Checksum crc32 = new Crc32Checksum();

	/**
	 * The flag is static, so one value is shared by every ZStream and by Adler32Checksum; the
	 * static block sets it to true when the class loads.
	 */
	private static boolean initialized = false;
	
	private static final int MAX_WBITS = 15;
	private static final int MAX_MEM_LEVEL = 15;
	
	static {

		if (!ZStream.isInitialized()) {
			ZStream.setInitialized(true);
		}
	}
	
	// Inflate functions
	//-----------------------------------------------------------------------------------
	
	public int inflateInit() {
		
		return inflateInitWindowBits(MAX_WBITS);
	}

	public int inflateInitNoWrap(boolean nowrap) {
		
		return initInflateInternal(MAX_WBITS, nowrap);
	}
	
	public int inflateInitWindowBits(int windowBits) {
		return initInflateInternal(windowBits, false);
	}
	
	public int initInflateInternal(int windowBits, boolean nowrap) {
		
		inflateState = new InflateState();
		// The nowrap flag travels into InflateState.init as the sign of windowBits, so 15 becomes
		// -15.
		int windowsBitsTemp = nowrap ? -windowBits : windowBits;
		return inflateState.init (this, windowsBitsTemp);
	}
	
 	public int inflate(int flush) {
		
 		if (inflateState == null) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
 		 
		return inflateState.inflate (this, flush);
	}

	public int inflateEnd() {
		
		if (inflateState == null) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		
		// Clearing the state afterwards makes any later inflate, sync or dictionary call fail with
		// RESULT_STREAM_ERROR until inflate is initialised again.
		int temp = inflateState.end (this);
		inflateState = null;
		return temp;
	}
	
 	public int inflateSync() {
		
 		if (inflateState == null) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
 		
 		return inflateState.sync (this);
	}
	
	public int setDictionary(byte dictionary[], int dictLength) {
		
		if (inflateState == null) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		
		return inflateState.setDictionary (this, dictionary, dictLength);
	}
	
	
	
	// Deflate functions
	//-----------------------------------------------------------------------------------
	public int deflateInit(int level) {
		return deflateInitLevel(level, MAX_WBITS);
	}
	
	public int deflateInitNoWrap(int level, boolean noHeader) {
		return initDeflateInternal(level, MAX_WBITS, noHeader);
	}
	
	public int deflateInitLevel(int level, int windowBits) {
		return initDeflateInternal(level, windowBits, false);
	}
	
	public int initDeflateInternal(int level, int windowBits, boolean withoutHeader) {
		
		deflateState = new DeflateState();
		int temp = withoutHeader ? -windowBits : windowBits;
		return deflateState.init(this, level, temp);
	}
		
	public int deflate(int flushMode) {
		if (deflateState == null) {
			return ZConstants.RESULT_STREAM_ERROR;
		}

		return deflateState.deflate(this, flushMode);
	}
	
	public int deflateEnd() {
		if (deflateState == null) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		
		// As with inflateEnd, clearing the state makes later deflate calls return
		// RESULT_STREAM_ERROR.
		int status = deflateState.end();
		deflateState = null;
		return status;
	}
	
	public int deflateParams(int level, int strategy) {
		if (deflateState == null) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		return deflateState.params(this, level, strategy);
	}
	
	public int setDeflateDictionary(byte[] dictionary, int dictLength) {
		if (deflateState == null) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		return deflateState.setDictionary(this, dictionary, dictLength);
	}
	
	// Copies as much pending deflate output as fits into nextOut
	void flushPendingOutput() {
	
		// Example: with 10 bytes pending and availOut 4, four bytes are copied, pending drops to 6
		// and pendingOffset moves up by 4. Once pending reaches 0, the offset returns to the start
		// of pendingBuffer.
		int len = deflateState.pending;
		if (len > availOut) {
			len = availOut;
		}
		if (len == 0) {
			return;
		}
		
		System.arraycopy(deflateState.pendingBuffer, deflateState.pendingOffset, nextOut, nextOutIndex, len);
		nextOutIndex += len;
		deflateState.pendingOffset += len;
		totalOut += len;
		availOut -= len;
		deflateState.pending -= len;
		if (deflateState.pending == 0) {
			deflateState.pendingOffset = 0;
		}
	}
	
	// Copies up to length bytes of input into buffer, updating the checksum
	int readInput(byte[] buffer, int offset, int length) {
		
		boolean isassertoon = isInitialized();
		
		// The amount copied is the smaller of availIn and length; when that is 0, the method
		// returns 0 without touching any counter.
		int len = availIn;
		if (len > length) {
			len = length;
		}
		
		if (len == 0) {
			return 0;
		}
		availIn -= len;
		// Type 1 chains the Adler-32 from the current adler value; type 2 lets Crc32Checksum carry
		// its own state and stores its result in adler.
		if (deflateState.checksumType == 1) {
			adler = adler32.update(adler, nextIn, nextInIndex, len);
			if (isassertoon) { 
				System.arraycopy(nextIn, nextInIndex, buffer, offset, len);
				nextInIndex += len;
				totalIn += len;
				return len;
			}
		}
		
		if (deflateState.checksumType == 2) {
			adler = crc32.update(nextIn, nextInIndex, len);
		}
		
		System.arraycopy(nextIn, nextInIndex, buffer, offset, len);
		nextInIndex += len;
		totalIn += len;
		return len;
	}
	
	/**
	 * Drops references to the caller's buffers, the message and the Adler-32 helper; the coding
	 * states are left as they are.
	 */
	public void release() {
		nextIn = null;
		nextOut = null;
		msg = null;
		adler32 = null;
	}
	
	
	/**
	 * Changes the flag for every instance at once.
	 */
	public static void setInitialized(boolean newInitialized) {
		ZStream.initialized = newInitialized;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isUninitialized() {
		if (!ZStream.isInitialized()) {
			return true;
		}
		return false;
	}
}
