/*
 * Bundles a byte array, a length and the ZStream it belongs to. The constructor sets all three
 * fields, and this class never changes them afterwards.
 */
package com.soldanor.zlib;

public class CompressedBlock {

	private static final long serialVersionUID = 1L;
	
	public final byte[] data;
	public final int length;
	final ZStream stream;
	
	public CompressedBlock(ZStream stream, byte[] data, int length) {
		
		this.stream = stream;
		this.data = data;
		this.length = length;
	}
}
