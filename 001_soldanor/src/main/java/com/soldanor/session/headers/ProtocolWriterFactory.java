/*
 * Hands out writers, listeners and registries that all share this factory's writerContext and one
 * SessionHeader, chosen by two flags. The static primaryEnabled flag is set once at class load and
 * picks the primary or fallback header. The per-instance fallbackActive flag, set by useFallback,
 * forces the fallback header. In fallback mode, listeners and registries are shared no-op objects
 * instead of new ones.
 */
package com.soldanor.session.headers;

import com.soldanor.scheduling.ThreadFlags;
import com.soldanor.init.Strings;
import com.soldanor.session.StreamBuffer;
import com.soldanor.message.StreamSink;
import com.soldanor.session.cache.WriterFactory;
import com.soldanor.session.internal.InternalSession;
import com.soldanor.session.listener.ChannelListener;
import com.soldanor.session.listener.ChannelRegistry;
import com.soldanor.session.listener.RequestHandler;
import com.soldanor.session.listener.SessionContext;
import com.soldanor.subscriptions.ConnectionSettings;

public class ProtocolWriterFactory extends WriterFactory {

    /**
     * Starts false and is only ever set to true, so a factory cannot leave fallback mode once
     * useFallback is called.
     */
    private boolean fallbackActive = false;

    /**
     * Final and assigned only in the static block, so it is fixed for the life of the class.
     */
    private static final boolean primaryEnabled;
    private static SessionHeader primaryHeader;
    private static SessionHeader fallbackHeader;

    private static ChannelListener noOpWriter;
    private static ChannelRegistry noOpStream;

    private static SessionHeader currentHeader() {
        return primaryEnabled ? primaryHeader : fallbackHeader;
    }

    public void useFallback() {
        fallbackActive = true;
    }

    @Override
    public boolean isSpecialized() {
        return false;
    }

    @Override
    public SessionContext createContext(ConnectionSettings settings, boolean flag, InternalSession internalSession, ThreadFlags threadFlags) {
        if (!fallbackActive) {
            return new StreamRequest(settings, flag, internalSession, threadFlags,
                    writerContext, currentHeader());
        } else {
            return new StreamRequest(settings, flag, internalSession, threadFlags,
                    writerContext, fallbackHeader);
        }
    }

    @Override
    public RequestHandler createHandler(StreamSink sink) {
        // With assertions disabled, a sink of any other type fails at the cast with
        // ClassCastException instead.
        assert sink instanceof StreamBuffer;
        if (!fallbackActive) {
            return new HeaderWriter((StreamBuffer)sink, writerContext, currentHeader());
        } else {
            return new HeaderWriter((StreamBuffer)sink, writerContext, fallbackHeader);
        }
    }

    @Override
    public ChannelListener createListener(StreamSink sink) {
        // The type check sits inside this branch, so in fallback mode any sink is accepted and
        // ignored.
        if (!fallbackActive) {
            assert sink instanceof StreamBuffer;
            return new ForwardingWriter((StreamBuffer)sink, writerContext, currentHeader());
        } else {
            return noOpWriter;
        }
    }

    @Override
    public ChannelRegistry createRegistry(StreamSink sink, int currentEntriesCount) {
        if (!fallbackActive) {
            assert sink instanceof StreamBuffer;
            return new IndexedWriter((StreamBuffer)sink, writerContext, currentEntriesCount, currentHeader());
        } else {
            return noOpStream;
        }
    }

    /**
     * Package-level access to the single shared no-op listener built in the static block.
     */
    static ChannelListener getNoOpWriter() {
        return noOpWriter;
    }

    static {
        // Decodes the packed strings: each chunk is prefixed by its length and XOR-masked
        String[] strings = new String[3];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String packedString = "";
        int packedLength = packedString.length();
        // The first chunk has a fixed length of 16. Every later chunk's length is read from the
        // character just after the previous chunk.
        int nextEnd = 16;
        int current_i = -1;
        // Empty packed data skips the loop entirely, and the three entries keep their fill value.
        if (packedLength > 0)
        while (true) {
            // This increment makes the first chunk start at 0 and steps past each length
            // character. For example, the first chunk covers 0–15, its length character sits at
            // 16, and the second chunk starts at 17.
            current_i++;
            // Throws StringIndexOutOfBoundsException if a declared length runs past the end of the
            // packed data.
            char[] chars = packedString.substring(current_i, current_i + nextEnd).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                // Each character is XORed with 82 ^ mask, and the mask is picked by position
                // modulo 7, so the key pattern repeats every seven characters within a chunk.
                chars[pos] = (char) (chars[pos] ^ (82 ^ mask));
                pos++;
            } while (pos < chars.length);
            // The array holds three entries, so the packed data may carry at most three chunks
            // before this index overflows.
            strings[count++] = new String(chars).intern();
            if ((current_i += nextEnd) < packedLength) {
                nextEnd = packedString.charAt(current_i);
                continue;
            }
            break;
        }
        // The second and third decoded chunks become the primary label and tag, and the first
        // chunk feeds the flag below.
        ProtocolWriterFactory.primaryHeader = new SessionHeader(strings[1], strings[2], null);
        ProtocolWriterFactory.fallbackHeader = new SessionHeader("", "", null);
        primaryEnabled = Strings.readFlag(strings[0], "", true);
        ProtocolWriterFactory.noOpWriter = new NullChannelListener();
        ProtocolWriterFactory.noOpStream = new NullSubscription();
    }
}
