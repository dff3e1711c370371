package com.soldanor.listener;

/** The bytes to put back in a buffer: the earlier bytes (prefix) and then the new ones (data). */
class PendingWrite {
    final byte[] prefix;
    final int prefixLength;
    final byte[] data;
    final int dataLength;

    PendingWrite(byte[] prefix, int prefixLength, byte[] data, int dataLength) {
        this.prefix = prefix;
        this.prefixLength = prefixLength;
        this.data = data;
        this.dataLength = dataLength;
    }
}
