/*
 * Builds text lines for subscription events in two buffers. Each encode method resets the
 * auxiliary buffer and writes one or two lines into it. Each line is a leading token, field
 * separators, the data adapter name, the item table and event-specific fields, ending in LINE_END.
 * flushPending then copies the auxiliary lines into the main buffer, which also takes whole
 * outbound messages and other encoders' buffers and is what getBuffer and getSize report. start
 * must run first so that both buffers exist; close releases only the auxiliary buffer and resume
 * recreates it.
 */
package com.soldanor.encoding;

import com.soldanor.init.Counter;
import com.soldanor.engine.OutboundMessage;
import com.soldanor.engine.BaseEncoder;
import com.soldanor.engine.Encoder;
import com.soldanor.engine.Values;
import com.soldanor.h.subscription.SubscriptionContext;
import com.soldanor.util.NumericUtils;
import com.soldanor.util.buffer.Delimiter;
import com.soldanor.util.buffer.ValueItem;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.d.s.ItemGroup;
import com.soldanor.util.buffer.MessageBuffer;
import com.soldanor.dispatch.ProtocolTokens;
import com.soldanor.util.buffer.NamedDescriptor;

import java.util.ArrayList;

public class RequestEncoder extends BaseEncoder {
    
    public static final char ESCAPE_CHAR = '^';
    public static final char QUOTE_CHAR;
    private static final Delimiter FIELD_SEPARATOR;
    private static final Delimiter VALUE_SEPARATOR;
    private static final Delimiter ESCAPE_MARKER;
    private static final ItemGroup stopCommand;
    private static final ItemGroup resetCommand;
    private static final ItemGroup startCommand;
    
    private static final ItemGroup emptyToken;
    
    static {
        // unpacks the masked command strings: each chunk is preceded by its length, except the first one (2 chars)
        String[] commands = new String[3];
        // Slots are filled before the loop, so any slot the loop does not reach still holds a
        // non-null String for the ItemGroups built below.
        java.util.Arrays.fill(commands, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 2;
        // offset starts at -1 because each pass first increments it. After a chunk, offset lands
        // on the next length character, and the next pass's increment steps over it. Example: the
        // first chunk is 0..1, offset becomes 2, chunkLength is packed.charAt(2), and the next
        // chunk starts at 3.
        int offset = -1;
        do {
            offset++;
            // A packed string with no characters ends the loop before any substring is taken, so
            // no slot is written.
            if (packedLength == 0) break;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, and each
                // character is XORed with 65 XOR that mask.
                switch (k % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (65 ^ mask));
                k++;
            } while (k < chars.length);
            // Decoded chunks are interned and stored in order. commands has three slots, so at
            // most three chunks fit.
            commands[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
            }
        } while (offset < packedLength);
        
        // QUOTE_CHAR must be assigned before VALUE_SEPARATOR is built from it. Read earlier
        // through the class name, it would still hold the zero char.
        QUOTE_CHAR = Syntax.DEFAULT.quoteChar;
        FIELD_SEPARATOR = new Delimiter(',');
        VALUE_SEPARATOR = new Delimiter(RequestEncoder.QUOTE_CHAR);
        ESCAPE_MARKER = new Delimiter(RequestEncoder.ESCAPE_CHAR);
        // Slots map to commands out of order: slot 0 is the start command, slot 1 is stop and slot
        // 2 is reset.
        stopCommand = new ItemGroup(commands[1]);
        resetCommand = new ItemGroup(commands[2]);
        startCommand = new ItemGroup(commands[0]);
        emptyToken = new ItemGroup("");
    }
    
    // fields
    private MessageBuffer mainBuffer;
    private MessageBuffer auxBuffer;
    
    /**
     * start must run before reset, release or any encode call, because mainBuffer is used there
     * without a null check.
     */
    @Override
    public void start(long sessionMagicCookie, long tableMagicCookie) {
        
        super.start(sessionMagicCookie, tableMagicCookie);
        
        // we instantiate each buffer apart as they follow different
        // recycling policies
        this.mainBuffer = new MessageBuffer(NumericUtils.toInt(tableMagicCookie) +10 , true);
        // Aux gets the table cookie converted to int and the main buffer gets ten more, so a
        // cookie of 100 gives 110 for main and 100 for aux.
        this.auxBuffer = new MessageBuffer(NumericUtils.toInt(tableMagicCookie), true);
        
    }
    
    @Override
    public void resume(long sessionMagicCookie, long tableMagicCookie) {
        
        super.resume(sessionMagicCookie, tableMagicCookie);
        
        // Only aux is recreated, because close releases aux alone; mainBuffer keeps the instance
        // made by start.
        if (this.auxBuffer == null)
            this.auxBuffer = new MessageBuffer(NumericUtils.toInt(tableMagicCookie), true);
        
    }
    
    @Override
    public void close() {
        
        super.close();
        
        // close needs a live aux buffer, so it may not be called again until resume has recreated
        // one.
        this.auxBuffer.release();
        this.auxBuffer = null;
    }
    
    @Override
    public void reset() {
        
        super.reset();
        
        this.mainBuffer.reset();
        // Aux can be null between close and resume, hence the check; mainBuffer is assumed to
        // exist.
        if (this.auxBuffer != null)
            this.auxBuffer.reset();
        
    }
    
    @Override
    public void release() {
        
        super.release();
        
        this.mainBuffer.release();
        if (this.auxBuffer != null)
            this.auxBuffer.release();
        
    }
    
    @Override
    protected void encodeIndexedUpdate(SubscriptionContext context, ArrayList<ValueItem> itemDescriptors, boolean unused, int groupId) {
        
        assert !context.hasMode(Mode.RAW);
        // Resetting aux first means it holds only this event's lines until flushPending copies
        // them into main.
        this.auxBuffer.reset();
        
        // Indexed updates get a start line carrying the group id ahead of the item line, and both
        // lines go into aux.
        RequestEncoder.writeStartCommand(context, groupId, this.auxBuffer);
        
        RequestEncoder.writeItemsAndFields(context, itemDescriptors, this.auxBuffer);
    }
    
    @Override
    protected void encodeUpdate(SubscriptionContext context, ArrayList<ValueItem> itemDescriptors, boolean unused) {
        
        assert !context.hasMode(Mode.RAW);
        this.auxBuffer.reset();
        
        RequestEncoder.writeItemsAndFields(context, itemDescriptors, this.auxBuffer);
    }
    
    @Override
    protected void encodeEnd(SubscriptionContext context) {
        this.auxBuffer.reset();
        
        RequestEncoder.writeStopCommand(context, this.auxBuffer);
    }
    
    @Override
    protected void encodeSimple(SubscriptionContext context) {
        this.auxBuffer.reset();
        
        RequestEncoder.writeResetCommand(context, this.auxBuffer);
    }
    
    private static final void writeItemsAndFields(SubscriptionContext context, ArrayList<ValueItem> itemDescriptors, MessageBuffer buffer) {
        
        // Every writer asserts the context has no sub key, so only such contexts are encoded here.
        assert context.getSubKey() == null;
        
        // This line differs from the command lines only in its leading empty token and the
        // trailing field list.
        buffer.append(RequestEncoder.emptyToken);
        
        //add adapter
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.appendString(context.getItem().getDataAdapter().toString());
        
        //add Group
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getItemTable());
        
        //append field name list
        RequestEncoder.writeFieldNames(itemDescriptors, buffer);
        
        buffer.append(ProtocolTokens.LINE_END);
    }
    
    private static final void writeFieldNames(ArrayList<ValueItem> names, MessageBuffer buffer) {
        
        // The init flags choose between two layouts. When they are non-null, every field and
        // placeholder run is written. When they are null, the first value is preceded by both
        // separators and the list ends after its first placeholder run.
        Counter[] unlimitedFields = TaskBatch.getInitFlags();
        
        int size = names.size();
        // An empty list writes nothing, not even the field separator.
        if (size == 0)
            return;
        
        boolean firstField = true;
        
        // idx points at the next element to read, since element 0 is taken up front. Reaching size
        // sets name to null, which ends the loop, so the list may hold no null entries. With three
        // names the reads are get(0), get(1), get(2), then null.
        int idx = 1;
        ValueItem name = names.get(0);
        
        while (name != null) {
            
            if (name != Values.UNCHANGED) {
                
                if (firstField) {
                    firstField = false;
                    
                    buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
                    if (unlimitedFields == null)
                        buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                    
                } else
                    buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                
                
                if (name instanceof NamedDescriptor) {
                    
                    String fieldName = ((NamedDescriptor)name).getName();
                    
                    // A name may not begin with a digit, which keeps the marker-plus-name form
                    // apart from the marker-plus-count form written for placeholder runs.
                    assert !Character.isDigit(fieldName.charAt(0));
                    
                    buffer.appendToken(RequestEncoder.ESCAPE_MARKER);
                    buffer.appendName(fieldName);
                }
                
                // The descriptor is written after the separator, whether or not a name prefix was
                // added.
                buffer.appendDescriptor(name);
                
                if (idx != size) {
                    name = names.get(idx++);
                    
                    assert name != null;
                } else
                    name = null;
                
            } else {
                // a run of placeholders is written as empty values, or as a count when it is long
                
                int count = 0;
                
                while (name == Values.UNCHANGED) {
                    
                    count = count + 1;
                    
                    if (idx != size) {
                        name = names.get(idx++);
                        
                        assert name != null;
                    } else
                        name = null;
                    
                }
                
                // With non-null flags, runs of one to three placeholders become that many empty
                // values; for example, two placeholders add two value separators. Four or more
                // become one separator, the escape marker and the count, so six gives a separator,
                // the marker and 6.
                if (count < 4) {
                    for (int i = 0; i < count; i = i + 1) {
                        if (firstField) {
                            firstField = false;
                            
                            buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
                            
                            if (unlimitedFields == null)
                                buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                            
                        } else
                            buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                        
                        // With null flags, only one separator is written here, before the count
                        // form below.
                        if (unlimitedFields == null)
                            break;
                    }}
                // Null flags force the count form even for short runs, so a run of two still
                // writes the marker and 2.
                if (count >= 4 || unlimitedFields == null) {
                        if (firstField) {
                            firstField = false;
                            
                            buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
                            
                            if (unlimitedFields == null)
                                buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                            
                        } else
                            buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                        
                        buffer.appendToken(RequestEncoder.ESCAPE_MARKER);
                        buffer.append(new ItemGroup(count));
                    }
                
                // Null flags end the field list after its first placeholder run.
                if (unlimitedFields == null)
                    return;
            }
            
        }
        
    }
    
    private static final void writeStartCommand(SubscriptionContext context, int groupId, MessageBuffer buffer) {
        
        assert context.getSubKey() == null;
        
        buffer.append(RequestEncoder.startCommand);
        
        //add adapter
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.appendString(context.getItem().getDataAdapter().toString());
        
        //add Group
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getItemTable());
        
        //add groupId
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        
        // The group id follows a third separator, so start lines carry one field more than stop
        // and reset lines.
        final ItemGroup grpID = new ItemGroup(groupId);
        buffer.append(grpID);
        
        buffer.append(ProtocolTokens.LINE_END);
    }
    
    private static final void writeStopCommand(SubscriptionContext context, MessageBuffer buffer) {
        
        assert context.getSubKey() == null;
        
        buffer.append(RequestEncoder.stopCommand);
        
        //add adapter
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.appendString(context.getItem().getDataAdapter().toString());
        
        //add Group
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getItemTable());
        
        buffer.append(ProtocolTokens.LINE_END);
    }
    
    private static final void writeResetCommand(SubscriptionContext context, MessageBuffer buffer) {
        
        assert context.getSubKey() == null;
        
        buffer.append(RequestEncoder.resetCommand);
        
        //add adapter
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.appendString(context.getItem().getDataAdapter().toString());
        
        //add Group
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getItemTable());
        
        buffer.append(ProtocolTokens.LINE_END);
    }
    
    
    @Override
    protected boolean hasRoom() {
        // Compares the combined length of both buffers strictly with the capacity. Against a
        // capacity of 100, main 80 plus aux 15 leaves room, while main 90 plus aux 15 does not.
        return this.mainBuffer.length() + this.auxBuffer.length() < NumericUtils.toInt(getCapacity());
    }
    
    @Override
    protected int flushPending() {
        // Aux is copied, not cleared; the next encode call resets it. The return value is the
        // number of characters just moved.
        this.mainBuffer.appendBuffer(this.auxBuffer);
        
        return this.auxBuffer.length();
    }
    
    @Override
    protected void appendMessage(OutboundMessage e) {
        this.mainBuffer.appendBuffer(e.getContent());
        // Outbound messages get a line end here, while appendEncoder adds another encoder's buffer
        // with no terminator.
        this.mainBuffer.append(ProtocolTokens.LINE_END);
    }
    
    @Override
    protected void appendEncoder(Encoder res) {
        MessageBuffer unknownMsg = res.getBuffer();
        this.mainBuffer.appendBuffer(unknownMsg);
    }
    
    @Override
    public MessageBuffer getBuffer() {
        return this.mainBuffer;
    }
    
    @Override
    public long getSize() {
        return NumericUtils.toLong(this.mainBuffer.length());
    }
    
    @Override
    public boolean isEmpty() {
        
        // Only mainBuffer counts, so lines still waiting in aux before flushPending do not make
        // the encoder non-empty. The assertion ties this to the base class's own notion of
        // emptiness.
        assert super.isEmpty() == (this.mainBuffer.length() == 0);
        
        return this.mainBuffer.length() == 0;
    }
    
    
}
