package com.soldanor.zlib;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflate engine behind ZStream; the decompression itself is done by java.util.zip.Inflater,
 * reading straight from nextIn and writing straight to nextOut.
 */
final class InflateState {

	private static final byte[] EMPTY = new byte[0];

	private Inflater inflater;
	private boolean wrap;
	/** Bytes of the 00 00 FF FF flush marker matched so far by sync. */
	private int syncMatched;

	// A negative window size means no zlib header and trailer.
	int init(ZStream z, int bits) {
		wrap = bits >= 0;
		inflater = new Inflater(!wrap);
		z.totalIn = z.totalOut = 0;
		z.msg = null;
		z.adler = 1L;
		return ZConstants.RESULT_OK;
	}

	int inflate(ZStream z, int flush) {
		if (z.nextOut == null || (z.nextIn == null && z.availIn != 0)) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		if (inflater.finished()) {
			return ZConstants.RESULT_STREAM_END;
		}
		if (z.availIn > 0) {
			inflater.setInput(z.nextIn, z.nextInIndex, z.availIn);
		} else {
			inflater.setInput(EMPTY);
		}
		int n;
		long inBefore = z.totalIn;
		try {
			n = inflater.inflate(z.nextOut, z.nextOutIndex, z.availOut);
		} catch (DataFormatException e) {
			z.msg = e.getMessage();
			return ZConstants.RESULT_DATA_ERROR;
		} finally {
			int used = z.availIn - inflater.getRemaining();
			z.nextInIndex += used;
			z.availIn -= used;
			z.totalIn += used;
		}
		if (wrap && n > 0) {
			z.adler = z.adler32.update(z.adler, z.nextOut, z.nextOutIndex, n);
		}
		z.nextOutIndex += n;
		z.availOut -= n;
		z.totalOut += n;
		if (inflater.finished()) {
			return ZConstants.RESULT_STREAM_END;
		}
		if (inflater.needsDictionary()) {
			// The dictionary id from the header, as zlib reports it.
			z.adler = inflater.getAdler();
			return ZConstants.RESULT_NEED_DICT;
		}
		return n > 0 || z.totalIn != inBefore ? ZConstants.RESULT_OK : ZConstants.RESULT_BUF_ERROR;
	}

	int end(ZStream z) {
		inflater.end();
		return ZConstants.RESULT_OK;
	}

	// Skips input up to and including the next full-flush marker, then inflates raw from there.
	int sync(ZStream z) {
		if (z.availIn == 0) {
			return ZConstants.RESULT_BUF_ERROR;
		}
		while (z.availIn > 0 && syncMatched < 4) {
			int b = z.nextIn[z.nextInIndex] & 0xff;
			if (b == (syncMatched < 2 ? 0 : 0xff)) {
				syncMatched++;
			} else if (b != 0) {
				syncMatched = 0;
			} else {
				syncMatched = 4 - syncMatched;
			}
			z.nextInIndex++;
			z.availIn--;
			z.totalIn++;
		}
		if (syncMatched < 4) {
			return ZConstants.RESULT_DATA_ERROR;
		}
		syncMatched = 0;
		inflater.end();
		inflater = new Inflater(true);
		return ZConstants.RESULT_OK;
	}

	int setDictionary(ZStream z, byte[] dictionary, int dictLength) {
		if (dictionary == null || (wrap && !inflater.needsDictionary())) {
			return ZConstants.RESULT_STREAM_ERROR;
		}
		try {
			inflater.setDictionary(dictionary, 0, dictLength);
		} catch (IllegalArgumentException e) {
			return ZConstants.RESULT_DATA_ERROR;
		}
		if (wrap) {
			z.adler = 1L;
		}
		return ZConstants.RESULT_OK;
	}
}
