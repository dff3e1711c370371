package com.soldanor.buffer;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The base of the buffer's tasks; it also stamps the header of the packets that a hub sends.
 */
public abstract class Base
{
    /**
     * Writes the header of a packet: the payload's length (4 bytes, big-endian), then a checksum
     * (CRC-32, 4 bytes) of the key followed by the first length bytes of the payload.
     */
    static void encode(String key, byte[] header, byte[] payload, int length)
    {
        CRC32 crc = new CRC32();
        crc.update(key.getBytes(StandardCharsets.UTF_8));
        crc.update(payload, 0, length);
        putInt(header, 0, length);
        putInt(header, 4, (int) crc.getValue());
    }
    
    private static void putInt(byte[] bytes, int offset, int value)
    {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }
}
