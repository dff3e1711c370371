package com.soldanor.util.buffer;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.data.protocol.Subscription;

import java.nio.BufferOverflowException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The bytes of a message being written: tokens, delimiters, values and other buffers appended in
 * order. A growable buffer takes any length; a fixed one refuses to pass its first capacity.
 * release() gives up the storage; the buffer is then empty. A buffer is also the written form
 * of a subscription request that a session sends.
 */
public class MessageBuffer implements Subscription {
    private byte[] data;
    private int length;
    private final boolean growable;

    public MessageBuffer(int capacity, boolean growable) {
        this.data = new byte[Math.max(capacity, 0)];
        this.growable = growable;
    }

    public MessageBuffer(int capacity) {
        this(capacity, true);
    }

    private void ensure(int more) {
        int need = length + more;
        if (need > data.length) {
            if (!growable) {
                throw new BufferOverflowException();
            }
            data = Arrays.copyOf(data, Math.max(need, data.length * 2));
        }
    }

    public void appendBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, length, bytes.length);
        length += bytes.length;
    }

    public void appendString(String s) {
        appendBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    public void appendToken(ItemGroup token) {
        appendString(token.toString());
    }

    public void append(ItemGroup token) {
        appendToken(token);
    }

    public void appendToken(Delimiter d) {
        appendDelimiter(d);
    }

    /** The name of a field, before its value. */
    public void appendName(String name) {
        appendString(name);
    }

    public void appendDescriptor(ValueItem value) {
        appendValue(value);
    }

    public void appendDelimiter(Delimiter d) {
        ensure(1);
        data[length++] = d.value;
    }

    public void appendValue(ValueItem value) {
        appendBytes(value.getBytes());
    }

    public void appendBuffer(MessageBuffer other) {
        ensure(other.length);
        System.arraycopy(other.data, 0, data, length, other.length);
        length += other.length;
    }

    public int length() {
        return length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public void reset() {
        length = 0;
    }

    public void release() {
        data = new byte[0];
        length = 0;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    @Override
    public String toString() {
        return new String(data, 0, length, StandardCharsets.UTF_8);
    }
}
