package com.soldanor.zlib;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.Deflater;
import org.junit.Test;

public class ZStreamTest {

	// Runs the stream over all of in, 100 bytes out per call so that output is drained in steps.
	private static byte[] run(ZStream z, byte[] in, boolean deflate, int outSize) {
		byte[] out = new byte[outSize];
		z.nextIn = in;
		z.availIn = in.length;
		z.nextOut = out;
		int rc;
		do {
			// Relies on nextOutIndex moving forward as output is written; with outSize 250 and
			// every window filled, the windows are 100, 100 and 50.
			z.availOut = Math.min(100, out.length - z.nextOutIndex);
			rc = deflate ? z.deflate(ZConstants.FLUSH_MODE_FINISH) : z.inflate(ZConstants.NO_FLUSH);
			assertTrue("rc " + rc, rc == ZConstants.RESULT_OK || rc == ZConstants.RESULT_STREAM_END);
		} while (rc != ZConstants.RESULT_STREAM_END);
		// totalOut is the length actually produced; the rest of out is unused room.
		return Arrays.copyOf(out, (int) z.totalOut);
	}

	private static byte[] inflate(byte[] in, boolean nowrap, int size) {
		ZStream z = new ZStream();
		assertEquals(ZConstants.RESULT_OK, z.inflateInitNoWrap(nowrap));
		// One byte of room beyond the expected size is granted.
		byte[] out = run(z, in, false, size + 1);
		assertEquals(ZConstants.RESULT_OK, z.inflateEnd());
		return out;
	}

	@Test
	public void roundTripsWithAdler() {
		byte[] random = new byte[70000];
		new Random(7).nextBytes(random);
		byte[] text = "Lorem ipsum dolor sit amet, lorem ipsum again. ".repeat(900).getBytes();
		for (byte[] data : new byte[][] { new byte[0], Arrays.copyOf(text, 10), text, random }) {
			Adler32 expected = new Adler32();
			expected.update(data);
			for (boolean nowrap : new boolean[] { false, true }) {
				ZStream z = new ZStream();
				assertEquals(ZConstants.RESULT_OK, z.deflateInitNoWrap(6, nowrap));
				// data.length + 200 leaves room for data that does not shrink, such as the random
				// bytes.
				byte[] packed = run(z, data, true, data.length + 200);
				// adler is checked only with the zlib wrapper; for empty input the expected
				// Adler32 value is 1.
				if (!nowrap) {
					assertEquals(expected.getValue(), z.adler);
				}
				assertEquals(ZConstants.RESULT_OK, z.deflateEnd());
				assertArrayEquals(data, inflate(packed, nowrap, data.length));
			}
		}
	}

	@Test
	public void inflatesJdkDeflaterOutputAndRejectsCorruptInput() {
		byte[] data = "abcabcabc hello zlib hello zlib ".repeat(200).getBytes();
		Deflater d = new Deflater();
		d.setInput(data);
		d.finish();
		byte[] packed = new byte[data.length];
		// The test relies on the compressed output fitting in one call, since the repeated text
		// shrinks below data.length; n is its length.
		int n = d.deflate(packed);
		d.end();
		assertArrayEquals(data, inflate(Arrays.copyOf(packed, n), false, data.length));

		// Flipping bits in two middle bytes must be reported as RESULT_DATA_ERROR within a single
		// inflate call.
		packed[n / 2] ^= 0x55;
		packed[n / 2 + 1] ^= 0x55;
		ZStream z = new ZStream();
		z.inflateInit();
		z.nextIn = packed;
		z.availIn = n;
		z.nextOut = new byte[data.length * 2];
		z.availOut = z.nextOut.length;
		assertEquals(ZConstants.RESULT_DATA_ERROR, z.inflate(ZConstants.NO_FLUSH));
	}

	@Test
	public void callsOutsideInitAnswerStreamError() {
		ZStream z = new ZStream();
		// A fresh stream has had no init, and the last deflateEnd follows an earlier end, so all
		// three calls must answer RESULT_STREAM_ERROR.
		assertEquals(ZConstants.RESULT_STREAM_ERROR, z.inflate(ZConstants.NO_FLUSH));
		assertEquals(ZConstants.RESULT_STREAM_ERROR, z.deflate(ZConstants.FLUSH_MODE_FINISH));
		z.deflateInit(6);
		z.deflateEnd();
		assertEquals(ZConstants.RESULT_STREAM_ERROR, z.deflateEnd());
	}
}
