package com.soldanor.buffer;

/**
 * The variable-length numbers that prefix the frames: seven bits a byte, most significant group
 * first, the high bit set on every byte but the last.
 */
final class Varint
{
    private Varint()
    {
    }
    
    static int encodedLength(int value)
    {
        int length = 1;
        while ((value >>>= 7) != 0)
        {
            length++;
        }
        return length;
    }
    
    /**
     * Writes the value at the start of the target.
     *
     * @param bigEndian whether the most significant group comes first
     * @param markMore whether the high bit marks a byte that more bytes follow (else it marks the last byte)
     * @param strict whether a negative value is refused
     * @return the number of bytes written
     */
    static int encode(byte[] target, int value, boolean bigEndian, boolean markMore, boolean strict)
    {
        if (strict && value < 0)
        {
            throw new IllegalArgumentException("negative length " + value);
        }
        int length = encodedLength(value);
        for (int i = 0; i < length; i++)
        {
            int group = (value >>> (7 * i)) & 0x7f;
            boolean lastByte = bigEndian ? i == 0 : i == length - 1;
            int mark = (lastByte != markMore) ? 0x80 : 0;
            target[bigEndian ? length - 1 - i : i] = (byte) (group | mark);
        }
        return length;
    }
    
    /**
     * Reads a value written by encode(.., true, true, ..) at the given offset.
     *
     * @return the value, and in lengthOut[0] the number of bytes read; -1 if the bytes end first
     */
    static int decode(byte[] source, int offset, int end, int[] lengthOut)
    {
        int value = 0;
        for (int i = offset; i < end && i - offset < 5; i++)
        {
            value = (value << 7) | (source[i] & 0x7f);
            if ((source[i] & 0x80) == 0)
            {
                lengthOut[0] = i - offset + 1;
                return value;
            }
        }
        return -1;
    }
}
