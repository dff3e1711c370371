/*
 * Wraps java.util.zip.CRC32 so that the CRC accumulates across update calls inside this object,
 * rather than being passed in as the Adler-32 value is.
 */
package com.soldanor.zlib;

import java.util.zip.CRC32;

final class Crc32Checksum {

	private final CRC32 crc = new CRC32();
	
	public Crc32Checksum() {
		crc.reset();
	}
	public long update(byte[] buf, int off, int len) {
		
		// A null buffer resets the running CRC and returns its empty value, 0.
		if (buf == null) {
			crc.reset();
			return crc.getValue();
		}
		crc.update(buf, off, len);
		return crc.getValue();
	}
}
