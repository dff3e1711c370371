package com.soldanor.session.cache;

import com.soldanor.session.StreamBuffer;
import com.soldanor.session.listener.RequestHandler;
import com.soldanor.subscriptions.ClientRequest;
import com.soldanor.subscriptions.EchoMessage;
import com.soldanor.transport.scheduling.TaskResult;

/**
 * Writes the answers to a session's requests on its stream: a status and the result of a poll are
 * written in the form of the stream's protocol ({@link #writeStatus}, {@link #writeInfo}); a request
 * is written as its code and key.
 */
public abstract class ResponseWriter implements RequestHandler {

    protected final StreamBuffer stream;
    protected final WriterContext context;
    protected final WriterContext session;

    protected ResponseWriter(StreamBuffer stream, WriterContext context) {
        this.stream = stream;
        this.context = context;
        this.session = context;
    }

    /** Writes text of the stream as the protocol wraps it. */
    public abstract void writeWrapped(String rawBuffer);

    public abstract void writeStatus(boolean flag);

    public abstract void writeInfo(TaskResult infoMsg);

    /** Writes the echo probe and gives the message back to its pool. */
    protected void sendEcho(EchoMessage message, String payload) {
        writeWrapped(payload);
        stream.endCommand();
        EchoMessage.POOL.release(message);
    }

    @Override
    public boolean canHandle(ClientRequest request, String token) {
        onRequest(request, token);
        return true;
    }

    @Override
    public void onRequest(ClientRequest request, String key) {
        stream.append(request.value + CommandFormat.SEPARATOR + key);
        stream.endCommand();
    }

    @Override
    public void onState(boolean state) {
        writeStatus(state);
    }

    @Override
    public void onResult(TaskResult result) {
        writeInfo(result);
    }
}
