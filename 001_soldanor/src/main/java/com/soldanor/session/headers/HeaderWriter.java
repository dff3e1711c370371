/*
 * Writes session responses into a StreamBuffer. writeWrapped frames a buffer with the header's
 * label and tag, while the status and info writers build a command line from the session id, user,
 * separator and target. endCommand closes that line.
 */
package com.soldanor.session.headers;

import com.soldanor.transport.scheduling.TaskResult;
import com.soldanor.session.client.StatusFilters;
import com.soldanor.session.StreamBuffer;
import com.soldanor.session.cache.CommandFormat;
import com.soldanor.session.cache.ResponseWriter;
import com.soldanor.session.cache.WriterContext;
import com.soldanor.session.cache.WriterFactory;
import com.soldanor.subscriptions.EchoMessage;

public class HeaderWriter extends ResponseWriter {

    private final SessionHeader header;

    public HeaderWriter(StreamBuffer stream, WriterContext context, SessionHeader header) {
        super(stream, context);
        this.header = header;
    }

    @Override
    public void writeWrapped(String rawBuffer) {
        // Label, buffer and tag must be appended in this order, or the frame is broken.
        stream.append(header.label);
        stream.append(rawBuffer);
        stream.append(header.tag);
    }

    @Override
    public void writeStatus(boolean flag) {
        // The echo path runs only when flag is true and WriterFactory.echoSupported is set; any
        // other combination writes a command line.
        if (!flag || !WriterFactory.echoSupported) {
            stream.append(CommandBuilder.build(session.getId(), session.getUser()));
            stream.append(CommandBuilder.SEPARATOR);
            // With no target, only the id/user prefix and separator are written and the command is
            // never ended.
            if (session.getTarget() != null) {
                stream.append(CommandFormat.forId(session.getTarget()));
                stream.append(CommandFormat.terminator());
                stream.endCommand();
            }
        } else {
            EchoMessage echoMsg = EchoMessage.POOL.acquire();
            sendEcho(echoMsg, echoMsg.payload);
        }
    }

    @Override
    public void writeInfo(TaskResult infoMsg) {
        // As in writeStatus, the prefix and separator are written even when there is no target.
        stream.append(CommandBuilder.build(session.getId(), session.getUser()));
        String[] cachedHeaders = SessionHeader.getCachedValues();
        stream.append(CommandBuilder.SEPARATOR);

        if (session.getTarget() != null) {
            stream.append(CommandFormat.forId(session.getTarget()));
            // Matching messages are reduced to a bare command end when the options ask for it
            if (infoMsg.hasFlag(StatusFilters.SKIPPABLE)) {
                if (session.getOptions().omitStatus) {
                    stream.endCommand();
                    // When the session has cached header values, this does not return: the message
                    // is still appended and endCommand runs a second time.
                    if (cachedHeaders == null) {
                        return;
                    }
                }
            }
            stream.append(CommandFormat.forMessage(infoMsg));
            stream.endCommand();
        }
    }
}
