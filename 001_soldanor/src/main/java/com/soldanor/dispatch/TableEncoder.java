/*
 * Encodes subscription updates into a text line format and gathers them into one outgoing buffer.
 * Three MessageBuffers work together: primary accumulates everything to send and is what getBuffer
 * exposes; current is a scratch buffer that each encode method resets and refills; secondary is
 * created on first need for schemas with binary fields. flushPending moves secondary and then
 * current into primary, while appendMessage and appendEncoder copy other content straight into
 * primary. start must run before anything else, since reset, release, hasRoom and flushPending use
 * primary without a null check, and after close a resume is needed to rebuild current.
 */
package com.soldanor.dispatch;

import com.soldanor.engine.Encoder;
import com.soldanor.engine.OutboundMessage;
import com.soldanor.engine.Values;
import com.soldanor.h.subscription.SubscriptionContext;
import com.soldanor.util.NumericUtils;
import com.soldanor.util.buffer.CompoundValue;
import com.soldanor.util.buffer.Delimiter;
import com.soldanor.d.s.ItemGroup;
import com.soldanor.util.buffer.MessageBuffer;
import com.soldanor.util.buffer.ValueItem;

import java.util.ArrayList;

public class TableEncoder extends com.soldanor.engine.BaseEncoder {

    /**
     * Single-character markers of the record grammar: ',' separates the keys of a line, '|' opens
     * each value and separates a length from its data, ':' introduces the byte count of values
     * written to the other buffer, and N, 0 and S flag null, empty and length-prefixed text
     * values.
     */
    private static final Delimiter fieldSep = new Delimiter(',');
    
    private static final Delimiter pairSep = new Delimiter('|');
    
    private static final Delimiter keyValSep = new Delimiter(':');
    
    private static final Delimiter newSymbol = new Delimiter('N');

    private static final Delimiter zeroSymbol = new Delimiter('0');
    
    private static final Delimiter sSymbol = new Delimiter('S');
    
    /**
     * Suffix tokens written after the keys: tagA closes an end line, tagB closes a simple line,
     * and tagC marks a header line, where it is followed by the recon index.
     */
    private static final ItemGroup tagA, tagB, tagC;
        
    static {
        final String[] tags = unpack("");
        
        tagA = new ItemGroup(tags[0]);
        tagB = new ItemGroup(tags[1]);
        tagC = new ItemGroup(tags[2]);
    }

    /**
     * primary holds output ready to send; secondary stays null until an update for a schema with
     * binary fields arrives, and again after close.
     */
    private MessageBuffer primary, secondary;
    
    /**
     * Scratch buffer for a single encode call; it is null between close and the next resume.
     */
    private MessageBuffer current;
    
    @Override
    public void start(long seqNum, long timestamp) {
        super.start(seqNum, timestamp);
        this.primary = new MessageBuffer(NumericUtils.toInt(timestamp) + 10, true);
        this.secondary = null;
        this.current = new MessageBuffer(NumericUtils.toInt(timestamp), true);
    }

    @Override
    public void resume(long seqNum, long timestamp) {
        super.resume(seqNum, timestamp);

        // Only current is rebuilt, because close released it while leaving primary in place for
        // the caller.
        if (this.current == null)
            this.current = new MessageBuffer(NumericUtils.toInt(timestamp), true);
    }
    
    @Override
    public void close() {
        super.close();

        if (this.secondary != null) {
            this.secondary.release();
            this.secondary = null;
        }
        
        // current is released without a null check, so close must not run twice without a resume
        // between the two calls.
        this.current.release();
        this.current = null;
    }
    
    @Override
    public void reset() {
        super.reset();
        this.primary.reset();
        if (this.secondary != null)
            this.secondary.reset();
        if (this.current != null)
            this.current.reset();        
    }
    
    @Override
    public void release() {
        super.release();
        this.primary.release();
        if (this.secondary != null)
            this.secondary.release();
        if (this.current != null)
            this.current.release();        
    }
        
    @Override
    protected void encodeIndexedUpdate(
            SubscriptionContext sub, ArrayList<ValueItem> itemList,
            boolean lastMode, int reconIdx) {

        // The session id is read once here and steers every branch below; with binary fields and a
        // null id, only the binary form is produced.
        String current = TaskQueue.getCurrentSessionId();

        // current must start empty because writeValues appends into it and writeRecord then writes
        // its length into the key line; stale bytes would inflate that count.
        this.current.reset();

        do {
            if (sub.getFieldSchema().hasBinaryFields()) {
                if (this.secondary == null) {
                    this.secondary = new MessageBuffer(50, true);

                    if (current != null)
                        this.secondary.reset();
                } else {
                    this.secondary.reset();
                }
                
                writeHeader(sub, reconIdx, this.secondary);
                // For binary schemas, secondary receives the header and the key line, closed by
                // ':' and the byte count of current, while current receives the values themselves.
                writeRecord(sub, itemList, true, this.secondary, this.current);

                if (current == null)
                    break;
            }

            writeHeader(sub, reconIdx, this.current);
            writeRecord(sub, itemList, false, this.current, null);
        } while (false);
    }
    
    @Override
    protected void encodeUpdate(
            SubscriptionContext sub, ArrayList<ValueItem> itemList,
            boolean lastMode) {

        String current = TaskQueue.getCurrentSessionId();

        this.current.reset();

        do {
            if (sub.getFieldSchema().hasBinaryFields()) {
                if (this.secondary == null) {
                    this.secondary = new MessageBuffer(50, true);

                    if (current != null)
                        this.secondary.reset();
                } else {
                    this.secondary.reset();
                }
            
                // Same split as encodeIndexedUpdate but without a header line, so secondary starts
                // directly with the keys.
                writeRecord(sub, itemList, true, this.secondary, this.current);

                if (current == null)
                    break;
            }
            
            writeRecord(sub, itemList, false, this.current, null);
        } while (false);        
    }
    
    @Override
    protected void encodeEnd(SubscriptionContext sub) {
        this.current.reset();
        writeEnd(sub, this.current);
    }

    @Override
    protected void encodeSimple(SubscriptionContext sub) {
        this.current.reset();
        writeOnly(sub, this.current);
    }

    private static final void writeRecord(
            SubscriptionContext sub, ArrayList<ValueItem> itemList,
            boolean diffMode, final MessageBuffer target, final MessageBuffer diffTarget) {
        
        String current = TaskQueue.getCurrentSessionId();
        
        target.appendToken(sub.getTableKey());

        ItemGroup irec = sub.getSubKey();
        do {
            if (irec != null) {
                target.appendDelimiter(fieldSep);
                target.appendToken(irec);
            }
        } while (false);

        target.appendDelimiter(fieldSep);
        target.appendToken(sub.getItemKey());

        do {
            if (diffMode) {
                writeValues(sub, itemList, diffTarget);

                target.appendDelimiter(keyValSep);
                // The length is taken before the line end is appended to diffTarget, so it counts
                // only the value bytes; for example, '|4|' plus four data bytes gives 7.
                target.appendToken(new ItemGroup(diffTarget.length()));

                diffTarget.appendToken(ProtocolTokens.LINE_END);
                
                // For a null session id the key line is left without its own line end, and no
                // plain items follow.
                if (current == null)
                    return;
            }
            
            writeItems(sub, itemList, target);
        } while (false);
        
        target.appendToken(ProtocolTokens.LINE_END);
    }

    private static final void writeItems(
            SubscriptionContext sub, ArrayList<ValueItem> itemList,
            final MessageBuffer target) {
        
        String current = TaskQueue.getCurrentSessionId();
        
        int idx = 0;
        do {
            if (idx >= itemList.size())
                break;
            
            // Each value is preceded by '|'; with a null session id the loop walks the whole list,
            // so items a, b and c give |a|b|c.
            target.appendDelimiter(pairSep);
            
            ValueItem item = itemList.get(idx);

            assert !(item instanceof CompoundValue);        

            target.appendValue(item);
        } while (++idx != 0 && current == null);
    }
    
    private static final void writeValues(
            SubscriptionContext sub, ArrayList<ValueItem> itemList,
            final MessageBuffer target) {
        
        String current = TaskQueue.getCurrentSessionId();
        
        int idx = 0;
        do {
        	if (idx >= itemList.size())
        		break;
        	
        	target.appendDelimiter(pairSep);
        	
            ValueItem item = itemList.get(idx);

            assert !(item instanceof CompoundValue);
            
            do {
                // A field the schema does not mark as binary is written as S, its length, '|',
                // then the value, so text abc gives |S3|abc; with a null id the binary encoding
                // below is skipped.
                if (!sub.getFieldSchema().isBinaryField(idx)) {
                    target.appendDelimiter(sSymbol);

                    target.appendToken(new ItemGroup(item.getLength()));

                    target.appendDelimiter(pairSep);
                
                    target.appendValue(item);
                    
                    if (current == null)
                        break;
                }
                
                do {
                    // For binary fields an unchanged value writes nothing after its '|', a null
                    // writes N and an empty value writes 0|; any other value is written as its
                    // byte count, '|', then the raw bytes, so four bytes wxyz give |4|wxyz.
                    if (item == Values.UNCHANGED)
                        break;
                    
                    if (item == Values.NULL_VALUE) {
                        target.appendDelimiter(newSymbol);

                        if (current == null)
                            break;
                    }
                    
                    if (item == Values.EMPTY_VALUE) {
                        target.appendDelimiter(zeroSymbol);    // Zero marker
                        target.appendDelimiter(pairSep);

                        if (current == null)
                            break;
                    }

                    byte[] data = item.getBytes();
                    
                    target.appendToken(new ItemGroup(data.length));
                    target.appendDelimiter(pairSep);
                    
                    target.appendBytes(data);                                
                } while (false);
            } while (false);
        } while (++idx != 0 && current == null);
    }
    
    private static final void writeHeader(
            SubscriptionContext sub, int reconIdx,
            final MessageBuffer target) {
        
        target.appendToken(sub.getTableKey());

        ItemGroup irec = sub.getSubKey();
        do {
            if (irec != null) {
                target.appendDelimiter(fieldSep);
                target.appendToken(irec);
            }
        } while (false);

        target.appendDelimiter(fieldSep);
        target.appendToken(sub.getItemKey());
        
        target.appendDelimiter(fieldSep);
        target.appendToken(tagC);

        // The recon index follows the tag token directly, with no separator before the line end.
        target.appendToken(new ItemGroup(reconIdx));
        target.appendToken(ProtocolTokens.LINE_END);
    }
    
    private static final void writeEnd(
            SubscriptionContext sub, final MessageBuffer target) {
        
        target.appendToken(sub.getTableKey());

        ItemGroup irec = sub.getSubKey();
        do {
            if (irec != null) {
                target.appendDelimiter(fieldSep);
                target.appendToken(irec);
            }
        } while (false);

        target.appendDelimiter(fieldSep);
        target.appendToken(sub.getItemKey());
        
        target.appendDelimiter(fieldSep);
        target.appendToken(tagA);

        target.appendToken(ProtocolTokens.LINE_END);
    }
    
    private static final void writeOnly(
            SubscriptionContext sub, final MessageBuffer target) {
        
        target.appendToken(sub.getTableKey());

        // Simple lines never carry a sub key, so the ',subKey' part used by the other writers is
        // absent here.
        assert sub.getSubKey() == null;

        target.appendDelimiter(fieldSep);
        target.appendToken(sub.getItemKey());
        
        target.appendDelimiter(fieldSep);
        target.appendToken(tagB);

        target.appendToken(ProtocolTokens.LINE_END);
    }
    
    @Override
    protected boolean hasRoom() {
        // The check is strict: with a capacity of 1000, buffers of 900, 80 and 20 total 1000 and
        // report no room.
        int delta = primary.length() + this.current.length();
        
        if (this.secondary != null)
            delta += this.secondary.length();
        
        return delta < NumericUtils.toInt(getCapacity());
    }

    @Override
    protected int flushPending() {
        // secondary is moved only if it exists and holds data, and it goes ahead of current, so a
        // binary key line precedes the values whose length it states.
        boolean unfinished = ((this.secondary == null) || this.secondary.isEmpty()) ? false : true;
        
        int accum = 0;
        do {
            if (!unfinished)
                break;
            
            this.primary.appendBuffer(this.secondary);
            
            accum += this.secondary.length();
        } while (false);
        
        this.primary.appendBuffer(this.current);
        
        // The returned count is the number of bytes added to primary, for example 20 from
        // secondary plus 30 from current gives 50; neither source is cleared here, and current is
        // reset by the next encode call.
        accum += this.current.length();
        
        return accum;
    }
    
    @Override
    protected void appendMessage(OutboundMessage sub) {
        this.primary.appendBuffer(sub.getContent());
        this.primary.appendToken(ProtocolTokens.LINE_END);
    }
        
    @Override
    protected void appendEncoder(Encoder flush) {
        MessageBuffer flushOut = flush.getBuffer();
        this.primary.appendBuffer(flushOut);
    }
    
    @Override
    public MessageBuffer getBuffer() {
        return this.primary;
    }
    
    @Override
    public long getSize() {
        return NumericUtils.toLong(this.primary.length());
    }
    
    @Override
    public boolean isEmpty() {
        // The assertion keeps the base class's idea of emptiness in step with primary's length.
        assert super.isEmpty() == (this.primary.length() == 0);

        return this.primary.length() == 0;
    }

    // Splits the packed, XOR-masked tag table; each segment after the first is preceded by its length
    private static String[] unpack(String packed) {
        String[] result = new String[3];
        int count = 0;
        int length = packed.length();
        // Reading starts with a fixed three-character segment; each later segment is preceded by
        // one character whose numeric value is its length, and pos++ steps over that character.
        // For example, a packed string of 3 chars, a char of value 2, 2 chars, a char of value 1
        // and 1 char (length 8) yields segments from [0,3), [4,6) and [7,8), returning when pos
        // reaches 8.
        int segmentLength = 3;
        int pos = -1;
        // An empty argument returns three empty strings without reading any segment.
        if (length == 0) { java.util.Arrays.fill(result, ""); return result; }
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int key;
                switch (idx % 7) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 4;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 17;
                        break;
                    case 4:
                        key = 116;
                        break;
                    case 5:
                        key = 26;
                        break;
                    default:
                        key = 64;
                        break;
                }
                // Each character is XORed with 51 XOR a key chosen by its index modulo 7, and the
                // index restarts at 0 for every segment.
                chars[idx] = (char) (chars[idx] ^ (51 ^ key));
            }
            result[count++] = new String(chars).intern();
            if ((pos += segmentLength) < length) {
                segmentLength = packed.charAt(pos);
            } else {
                return result;
            }
        }
    }
}
