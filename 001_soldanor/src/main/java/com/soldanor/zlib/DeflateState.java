package com.soldanor.zlib;

import java.util.zip.Deflater;

/**
 * Deflate engine behind ZStream; the compression itself is done by java.util.zip.Deflater.
 * Input is taken through ZStream.readInput (which keeps the checksum and totals) and output is
 * handed out through ZStream.flushPendingOutput.
 */
final class DeflateState {

	private static final int BUFFER_SIZE = 8192;

	/** Compressed bytes not yet copied to nextOut, starting at pendingOffset. */
	byte[] pendingBuffer = new byte[BUFFER_SIZE];
	int pendingOffset;
	int pending;

	/** 0 = raw deflate (no checksum), 1 = zlib wrapper with Adler-32, 2 = gzip with CRC-32. */
	int checksumType;

	private final byte[] inputBuffer = new byte[BUFFER_SIZE];
	private Deflater deflater;
	private boolean started;
	private boolean finishing;

	// A negative window size means no zlib header and trailer.
	int init(ZStream z, int level, int bits) {
		try {
			deflater = new Deflater(level, bits < 0);
		} catch (IllegalArgumentException e) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		checksumType = bits < 0 ? 0 : 1;
		z.totalIn = z.totalOut = 0;
		z.msg = null;
		z.adler = 1L;
		return ZConstants.RESULT_OK;
	}

	int deflate(ZStream z, int flush) {
		if (z.nextOut == null || (z.nextIn == null && z.availIn != 0)
				|| (finishing && flush != ZConstants.FLUSH_MODE_FINISH)) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		if (z.availOut == 0) {
			return ZConstants.RESULT_BUF_ERROR;
		}
		if (!started) {
			// The dictionary id reported by setDictionary gives way to the data's checksum.
			started = true;
			if (checksumType == 1) {
				z.adler = 1L;
			}
		}
		finishing = flush == ZConstants.FLUSH_MODE_FINISH;
		int mode = flush == ZConstants.FLUSH_MODE_FULL ? Deflater.FULL_FLUSH
				: flush == ZConstants.PARTIAL_FLUSH || flush == 2 ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH;
		long inBefore = z.totalIn;
		long outBefore = z.totalOut;
		while (true) {
			z.flushPendingOutput();
			if (pending != 0) {
				return ZConstants.RESULT_OK;
			}
			if (deflater.finished()) {
				return ZConstants.RESULT_STREAM_END;
			}
			if (deflater.needsInput() && z.availIn > 0) {
				deflater.setInput(inputBuffer, 0, z.readInput(inputBuffer, 0, inputBuffer.length));
			}
			if (finishing && z.availIn == 0) {
				deflater.finish();
			}
			pending = deflater.deflate(pendingBuffer, 0, pendingBuffer.length, z.availIn == 0 ? mode : Deflater.NO_FLUSH);
			pendingOffset = 0;
			if (pending == 0 && !finishing && z.availIn == 0 && deflater.needsInput()) {
				break;
			}
		}
		return z.totalIn != inBefore || z.totalOut != outBefore ? ZConstants.RESULT_OK : ZConstants.RESULT_BUF_ERROR;
	}

	int end() {
		deflater.end();
		pending = 0;
		return ZConstants.RESULT_OK;
	}

	int params(ZStream z, int level, int strategy) {
		try {
			deflater.setLevel(level);
			deflater.setStrategy(strategy);
		} catch (IllegalArgumentException e) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		return ZConstants.RESULT_OK;
	}

	int setDictionary(ZStream z, byte[] dictionary, int dictLength) {
		if (dictionary == null || (started && checksumType == 1)) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		deflater.setDictionary(dictionary, 0, dictLength);
		if (checksumType == 1) {
			// Reports the dictionary id, as zlib does, until deflating starts.
			z.adler = z.adler32.update(1L, dictionary, 0, dictLength);
		}
		return ZConstants.RESULT_OK;
	}
}
