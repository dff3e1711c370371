/*
 * Gives a view over a MessageSource in which each getter forwards to a static MessageSource
 * accessor, so results reflect the source at call time. The logger is read once, at construction,
 * and stays after clear.
 */
package com.soldanor.text;

import com.soldanor.text.Request;
import com.soldanor.init.ConfigException;
import com.soldanor.util.MimeType;
import com.soldanor.util.Value;
import com.soldanor.init.Logger2;

import java.io.IOException;

public class MessageView {

    private MessageSource source;
    
    public final Logger2 metadata;
  
    private MessageView(MessageSource source) {
        this.source = source;
        this.metadata = MessageSource.accessLogger(source);
    }
  
    public void clear() {
        // After clear, the source is null, so later calls pass null to the accessors and isClosed
        // throws NullPointerException.
        this.source = null;
    }
  
    public boolean hasData() {
        return MessageSource.accessHasData(source);
    }
  
    public boolean isClosed() {
        return source.isClosed();
    }

    public byte[] getPayload() {
        return MessageSource.accessPayload(source);
    }
  
    public MimeType[] getItems() {
        return MessageSource.accessItems(source);
    }

    public Request toRequest()
            throws IOException, ProtocolException2, ProtocolError,
            ConfigException {
        return MessageSource.accessRequest(source);
    }
  
    public String getName() {
        // getName and getValue each call accessLine again, and read from the object it returns.
        return MessageSource.accessLine(source).getName();
    }
  
    public Value getValue() {
        return MessageSource.accessLine(source).getValue();
    }

    MessageView(MessageSource source, Tag tag) {
        this(source);
    }
}
