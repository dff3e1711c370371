package com.soldanor.tls;

import java.nio.ByteBuffer;

/**
 * Gives a {@link TlsChannel} its buffers: the network input and output and the decrypted input.
 * A resize returns the new buffer with the content of the old one, which is no longer used.
 */
public interface BufferManager {
    ByteBuffer allocateNetIn(int size);

    ByteBuffer allocateNetOut(int size);

    ByteBuffer allocateAppIn(int size);

    ByteBuffer resizeNetIn(ByteBuffer buffer, int size);

    ByteBuffer resizeNetOut(ByteBuffer buffer, int size);

    ByteBuffer resizeAppIn(ByteBuffer buffer, int size);
}
