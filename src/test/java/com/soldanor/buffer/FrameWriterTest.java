/*
 * Checks that FrameWriter turns text written through its encoder into frames on a Stream. A direct
 * source writes a two-byte header and then the UTF-8 payload. A buffered source counts the payload
 * bytes it writes and reports when nothing is left. decodeAndWrite passes length-prefixed frames
 * through unchanged. All output collects in wire, and the fixed clock makes the timestamp
 * predictable.
 */
package com.soldanor.buffer;

import static org.junit.Assert.*;

import com.soldanor.internal.EncodedWriter;
import com.soldanor.internal.http.RequestModel;
import com.soldanor.internal.session.SessionWriter;
import com.soldanor.net.listener.Stream;
import com.soldanor.protocol.SessionContext;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class FrameWriterTest {
    final ByteArrayOutputStream wire = new ByteArrayOutputStream();
    final Stream stream = new Stream() {
        public void write(byte[] data, int offset, int length) { wire.write(data, offset, length); }
        public String getEndpoint() { return "peer"; }
    };
    final SessionContext clock = new SessionContext() {
        // Fixed times, so the frame's timestamp can be checked against the millisecond value 7.
        public long nanoTime() { return 5; }
        public long currentTimeMillis() { return 7; }
    };
    final RequestModel utf8 = new RequestModel(StandardCharsets.UTF_8, StandardCharsets.UTF_8);

    private FrameWriter frameOf(String text) throws Exception {
        FrameWriter frame = new FrameWriter();
        EncodedWriter out = frame.createEncoder(clock, null, utf8);
        out.write(text);
        out.flush();
        return frame;
    }

    @Test
    public void writesALengthPrefixedFrameToTheStream() throws Exception {
        String text = "é".repeat(100); // 200 bytes: a two-byte length
        boolean[] finished = {false};
        // asyncFlush returns true and runs the callback once the frame has been written.
        assertTrue(frameOf(text).createSource(stream, clock, utf8, 0).asyncFlush(false, () -> finished[0] = true, null));
        byte[] bytes = wire.toByteArray();
        // "é" is two bytes in UTF-8, so the payload is 200 bytes; with the two header bytes the
        // total is 202.
        assertEquals(202, bytes.length);
        assertEquals((byte) 0x81, bytes[0]);
        assertEquals((byte) 0x48, bytes[1]);
        assertEquals(text, new String(Arrays.copyOfRange(bytes, 2, 202), StandardCharsets.UTF_8));
        assertTrue(finished[0]);
    }

    @Test
    public void bufferedSourceCountsTheBytesItWrites() throws Exception {
        FrameWriter frame = frameOf("hello");
        SessionWriter source = (SessionWriter) frame.createBufferedSource(stream, clock, utf8, 0);
        // The timestamp comes from the fixed clock's currentTimeMillis.
        assertEquals(7, frame.getTimestamp());
        assertTrue(source.asyncFlush(false, null, null));
        assertEquals(5, source.getBytesWritten());
        // Five payload bytes plus one header byte make six on the wire, while getBytesWritten
        // counts only the payload.
        assertEquals(6, wire.size());
        assertFalse(source.asyncFlush(false, null, null)); // nothing left
    }

    @Test
    public void writesEveryFrameOnceWhileTheByteViewFlagIsOn() {
        // Each frame is a length byte followed by that many bytes: "ab", "c", "de".
        byte[] frames = {2, 'a', 'b', 1, 'c', 2, 'd', 'e'};
        boolean was = ByteView.isEnabled();
        // The flag is global, so its earlier value is restored in finally.
        ByteView.setEnabled(true);
        try {
            assertTrue(new FrameWriter().decodeAndWrite(frames, 0, frames.length, new StreamChunkWriter(stream, 64), null, null));
        } finally {
            ByteView.setEnabled(was);
        }
        // Output equals input, so each frame was written exactly once, along with its length byte.
        assertArrayEquals(frames, wire.toByteArray());
    }
}
