package com.soldanor.encoding;

import com.soldanor.init.Counter;
import com.soldanor.protocol.Message;
import com.soldanor.protocol.RequestWriter;
import com.soldanor.protocol.Response;
import com.soldanor.protocol.SpecialDescriptors;
import com.soldanor.h.subscription.SubscriptionContext;
import com.soldanor.util.Sizes;
import com.soldanor.util.buffer.CharToken;
import com.soldanor.util.buffer.Descriptor;
import com.soldanor.d.s.ItemGroup;
import com.soldanor.util.buffer.MessageBuffer;
import com.soldanor.util.buffer.NamedDescriptor;

import java.util.ArrayList;

public class RequestEncoder extends RequestWriter {
    
    public static final char ESCAPE_CHAR = '^';
    public static final char QUOTE_CHAR;
    private static final CharToken FIELD_SEPARATOR;
    private static final CharToken VALUE_SEPARATOR;
    private static final CharToken ESCAPE_MARKER;
    private static final ItemGroup stopCommand;
    private static final ItemGroup resetCommand;
    private static final ItemGroup startCommand;
    
    private static final ItemGroup emptyToken;
    
    static {
        // unpacks the masked command strings: each chunk is preceded by its length, except the first one (2 chars)
        String[] commands = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 2;
        int offset = -1;
        do {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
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
            commands[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
            }
        } while (offset < packedLength);
        
        QUOTE_CHAR = Syntax.DEFAULT.quoteChar;
        FIELD_SEPARATOR = new CharToken(',');
        VALUE_SEPARATOR = new CharToken(RequestEncoder.QUOTE_CHAR);
        ESCAPE_MARKER = new CharToken('^');
        stopCommand = new ItemGroup(commands[1]);
        resetCommand = new ItemGroup(commands[2]);
        startCommand = new ItemGroup(commands[0]);
        emptyToken = new ItemGroup("");
    }
    
    // fields
    private MessageBuffer mainBuffer;
    private MessageBuffer auxBuffer;
    
    @Override
    public void init(long sessionMagicCookie, long tableMagicCookie) {
        
        super.init(sessionMagicCookie, tableMagicCookie);
        
        // we instantiate each buffer apart as they follow different
        // recycling policies
        this.mainBuffer = new MessageBuffer(Sizes.toInt(tableMagicCookie) +10 , true);
        this.auxBuffer = new MessageBuffer(Sizes.toInt(tableMagicCookie), true);
        
    }
    
    @Override
    public void attach(long sessionMagicCookie, long tableMagicCookie) {
        
        super.attach(sessionMagicCookie, tableMagicCookie);
        
        if (this.auxBuffer == null)
            this.auxBuffer = new MessageBuffer(Sizes.toInt(tableMagicCookie), true);
        
    }
    
    @Override
    public void detach() {
        
        super.detach();
        
        this.auxBuffer.release();
        this.auxBuffer = null;
    }
    
    @Override
    public void reset() {
        
        super.reset();
        
        this.mainBuffer.reset();
        if (this.auxBuffer != null)
            this.auxBuffer.reset();
        
    }
    
    @Override
    public void dispose() {
        
        super.dispose();
        
        this.mainBuffer.release();
        if (this.auxBuffer != null)
            this.auxBuffer.release();
        
    }
    
    @Override
    protected void encodeOpen(SubscriptionContext context, ArrayList<Descriptor> itemDescriptors, boolean unused, int groupId) {
        
        assert !context.getMode().isRaw();
        this.auxBuffer.reset();
        
        RequestEncoder.writeStartCommand(context, groupId, this.auxBuffer);
        
        RequestEncoder.writeItemsAndFields(context, itemDescriptors, this.auxBuffer);
    }
    
    @Override
    protected void encodeFields(SubscriptionContext context, ArrayList<Descriptor> itemDescriptors, boolean unused) {
        
        assert !context.getMode().isRaw();
        this.auxBuffer.reset();
        
        RequestEncoder.writeItemsAndFields(context, itemDescriptors, this.auxBuffer);
    }
    
    @Override
    protected void encodeClose(SubscriptionContext context) {
        this.auxBuffer.reset();
        
        RequestEncoder.writeStopCommand(context, this.auxBuffer);
    }
    
    @Override
    protected void encodeReset(SubscriptionContext context) {
        this.auxBuffer.reset();
        
        RequestEncoder.writeResetCommand(context, this.auxBuffer);
    }
    
    private static final void writeItemsAndFields(SubscriptionContext context, ArrayList<Descriptor> itemDescriptors, MessageBuffer buffer) {
        
        assert context.getOwner() == null;
        
        buffer.append(RequestEncoder.emptyToken);
        
        //add adapter
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getAdapter());
        
        //add Group
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getGroup());
        
        //append field name list
        RequestEncoder.writeFieldNames(itemDescriptors, buffer);
        
        buffer.append(LineTokens.END);
    }
    
    private static final void writeFieldNames(ArrayList<Descriptor> names, MessageBuffer buffer) {
        
        Counter[] unlimitedFields = TaskBatch.getInitFlags();
        
        int size = names.size();
        if (size == 0)
            return;
        
        boolean firstField = true;
        
        int idx = 1;
        Descriptor name = names.get(0);
        
        while (name != null) {
            
            if (name != SpecialDescriptors.PLACEHOLDER) {
                
                if (firstField) {
                    firstField = false;
                    
                    buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
                    if (unlimitedFields == null)
                        buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                    
                } else
                    buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                
                
                if (name instanceof NamedDescriptor) {
                    
                    String fieldName = ((NamedDescriptor)name).getName();
                    
                    assert !Character.isDigit(fieldName.charAt(0));
                    
                    buffer.appendToken(RequestEncoder.ESCAPE_MARKER);
                    buffer.appendName(fieldName);
                }
                
                buffer.appendDescriptor(name);
                
                if (idx != size) {
                    name = names.get(idx++);
                    
                    assert name != null;
                } else
                    name = null;
                
            } else {
                // a run of placeholders is written as empty values, or as a count when it is long
                
                int count = 0;
                
                while (name == SpecialDescriptors.PLACEHOLDER) {
                    
                    count = count + 1;
                    
                    if (idx != size) {
                        name = names.get(idx++);
                        
                        assert name != null;
                    } else
                        name = null;
                    
                }
                
                if (count < 4) {
                    for (int i = 0; i < count; i = i + 1) {
                        if (firstField) {
                            firstField = false;
                            
                            buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
                            
                            if (unlimitedFields == null)
                                buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                            
                        } else
                            buffer.appendToken(RequestEncoder.VALUE_SEPARATOR);
                        
                        if (unlimitedFields == null)
                            break;
                    }}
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
                
                if (unlimitedFields == null)
                    return;
            }
            
        }
        
    }
    
    private static final void writeStartCommand(SubscriptionContext context, int groupId, MessageBuffer buffer) {
        
        assert context.getOwner() == null;
        
        buffer.append(RequestEncoder.startCommand);
        
        //add adapter
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getAdapter());
        
        //add Group
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getGroup());
        
        //add groupId
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        
        final ItemGroup grpID = new ItemGroup(groupId);
        buffer.append(grpID);
        
        buffer.append(LineTokens.END);
    }
    
    private static final void writeStopCommand(SubscriptionContext context, MessageBuffer buffer) {
        
        assert context.getOwner() == null;
        
        buffer.append(RequestEncoder.stopCommand);
        
        //add adapter
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getAdapter());
        
        //add Group
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getGroup());
        
        buffer.append(LineTokens.END);
    }
    
    private static final void writeResetCommand(SubscriptionContext context, MessageBuffer buffer) {
        
        assert context.getOwner() == null;
        
        buffer.append(RequestEncoder.resetCommand);
        
        //add adapter
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getAdapter());
        
        //add Group
        buffer.appendToken(RequestEncoder.FIELD_SEPARATOR);
        buffer.append(context.getGroup());
        
        buffer.append(LineTokens.END);
    }
    
    
    @Override
    protected boolean hasRoom() {
        return this.mainBuffer.length() + this.auxBuffer.length() < Sizes.toInt(getMaxSize());
    }
    
    @Override
    protected int commitAuxBuffer() {
        this.mainBuffer.appendBuffer(this.auxBuffer);
        
        return this.auxBuffer.length();
    }
    
    @Override
    protected void appendMessage(Message e) {
        this.mainBuffer.appendBuffer(e.getPayload());
        this.mainBuffer.append(LineTokens.END);
    }
    
    @Override
    protected void appendResponse(Response res) {
        MessageBuffer unknownMsg = res.getContent();
        this.mainBuffer.appendBuffer(unknownMsg);
    }
    
    @Override
    public MessageBuffer getBuffer() {
        return this.mainBuffer;
    }
    
    @Override
    public long getByteCount() {
        return Sizes.toLong(this.mainBuffer.length());
    }
    
    @Override
    public boolean isEmpty() {
        
        assert super.isEmpty() == (this.mainBuffer.length() == 0);
        
        return this.mainBuffer.length() == 0;
    }
    
    
}
