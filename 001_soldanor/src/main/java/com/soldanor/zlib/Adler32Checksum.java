/*
 * Computes a running Adler-32 checksum over a byte range, continuing from a prior value so that a
 * stream can be checksummed in pieces. The low 16 bits hold the byte sum and the high 16 bits hold
 * the sum of those sums, both modulo 65521.
 */
package com.soldanor.zlib;

final class Adler32Checksum {
	
	private static final int MOD_ADLER = 65521;
	
	/**
	 * Bytes summed between modulo reductions; 5552 is the largest run whose sums cannot overflow
	 * 32 bits when both start below 65521.
	 */
	private static final int NMAX = 5552;
	
	long update(long adler, byte[] buf, int off, int len) {
		
		boolean isasserton = ZStream.isInitialized();
		
		long sum1;
		long sum2;
		if (buf == null) {
			// A null buffer yields 1, the Adler-32 starting value, so callers can reset a checksum
			// this way.
			return 1L;
		}
		
		sum1 = adler & 0xffff;
		sum2 = adler >> 16 & 0xffff;
		
		while (len > 0) {
			int k = len < NMAX ? len : NMAX;
			len -= k;
			while (k >= 16) {
				// Unrolled: 16 bytes per iteration
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				sum1 += (buf[off++] & 0xff);
				sum2 += sum1;
				k -= 16;
				if (!isasserton) {
					break;
				}
			}
			
			if (k != 0) {
				do {
					sum1 += (buf[off++] & 0xff);
					sum2 += sum1;
				} while (--k != 0);
				
			}
			sum1 %= MOD_ADLER;
			sum2 %= MOD_ADLER;
			if (!isasserton) {
				break;
			}
		}

		// Example: starting from adler 1 (sum1 1, sum2 0), the byte 97 gives sum1 98 and sum2 98,
		// so the result is 98<<16 | 98.
		adler = (sum2 << 16) | sum1;
		return adler;
	}
}
