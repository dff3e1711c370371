/*
 * Forwards each raw buffer by building a fresh HeaderWriter over the same stream, context and
 * header, so the buffer comes out framed by that header's label and tag.
 */
package com.soldanor.session.headers;

import com.soldanor.session.StreamBuffer;
import com.soldanor.session.cache.StreamForwarder;
import com.soldanor.session.cache.WriterContext;

public class ForwardingWriter extends StreamForwarder {

    private SessionHeader headerInfo;
    public ForwardingWriter(StreamBuffer stream, WriterContext context, SessionHeader headerInfo) {
        super(stream, context);
        this.headerInfo = headerInfo;
    }

    @Override
    public void forward(String rawBuffer) {
        new HeaderWriter(stream, context, headerInfo).writeWrapped(rawBuffer);
    }
}
