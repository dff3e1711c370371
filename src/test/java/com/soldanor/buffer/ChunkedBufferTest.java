/*
 * Checks ChunkedBuffer against a ByteArrayOutputStream fed the same bytes, covering appending,
 * reading without draining, splitting, skipping and draining. It also covers writing to a sink
 * that accepts only part of the data.
 */
package com.soldanor.buffer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class ChunkedBufferTest {

    private static byte[] bytes(int from, int n) {
        byte[] b = new byte[n];
        // Bytes cycle through a to z from the given offset, so bytes(25, 2) is "za" and any slice
        // can be matched by position.
        for (int i = 0; i < n; i++) b[i] = (byte) ('a' + (from + i) % 26);
        return b;
    }

    @Test
    public void appendsCompactsSplitsAndDrains() {
        ChunkedBuffer buf = new ChunkedBuffer();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < 12; i++) { // big chunks are linked, the 11th append compacts them
            byte[] b = bytes(i * 30, 30);
            all.write(b, 0, b.length);
            buf.append(new EmptyByteView(b));
        }
        buf.append(new EmptyByteView(bytes(360, 5))); // small one is copied into a pooled chunk
        all.write(bytes(360, 5), 0, 5);
        byte[] expected = all.toByteArray();
        // 12 chunks of 30 plus 5 give 365 bytes.
        assertEquals(expected.length, buf.length());
        assertArrayEquals(expected, buf.copyBytes());
        // The length is unchanged after copyBytes, so copying does not consume.
        assertEquals(expected.length, buf.length());
        Buffer head = buf.splitOff(40);
        assertEquals(40, head.length());
        // 40 bytes split off plus 10 skipped leaves 315 bytes, starting at offset 50 of the
        // expected data.
        buf.skip(10);
        assertTrue(buf.contiguous(20).length() >= 20);
        byte[] rest = buf.toByteArray();
        assertEquals(expected.length - 50, rest.length);
        assertEquals(expected[50], rest[0]);
        assertEquals(expected[expected.length - 1], rest[rest.length - 1]);
        // toByteArray drained the buffer.
        assertTrue(buf.isEmpty());
    }

    @Test
    public void writeToKeepsWhatTheSinkRefuses() throws Exception {
        ChunkedBuffer buf = new ChunkedBuffer();
        buf.append(new EmptyByteView(bytes(0, 60)));
        buf.append(new EmptyByteView(bytes(60, 60)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // a sink that, when not strict, leaves the last 3 bytes (an incomplete character)
        buf.writeTo((data, off, len, strict) -> {
            int n = strict ? len : Math.max(0, len - 3);
            out.write(data, off, n);
            return n;
        }, false);
        // Of 120 bytes, the sink took 117, and the 3 it refused stay buffered in their original
        // order.
        assertEquals(3, buf.length());
        assertArrayEquals(bytes(0, 117), out.toByteArray());
        assertArrayEquals(bytes(117, 3), buf.toByteArray());
    }
}
