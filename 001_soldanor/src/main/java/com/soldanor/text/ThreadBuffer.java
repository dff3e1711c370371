/*
 * Gives each thread its own 100-byte ByteBuffer, allocated on first get.
 */
package com.soldanor.text;

import java.nio.ByteBuffer;

final class ThreadBuffer extends ThreadLocal<ByteBuffer> {

    @Override
    protected ByteBuffer initialValue() {
        return ByteBuffer.allocate(100);
    }
}
