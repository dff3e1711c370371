/*
 * Plain mutable record of five integers (op, bits, value, extra, next) that describes one code
 * table entry and is filled by its constructor.
 */
package com.soldanor.zlib;

class CodeEntry {

	CodeEntry(int op, int bits, int value, int extra, int next) {
		this.op = op;
		this.bits = bits;
		this.value = value;
		this.extra = extra;
		this.next = next;
	}

	int op;
	int bits;
	int value;
	int extra;
	int next;
}
