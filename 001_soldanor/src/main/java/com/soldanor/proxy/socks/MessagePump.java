package com.soldanor.proxy.socks;

import com.soldanor.async.Executor;
import com.soldanor.core.Schedulers;
import com.soldanor.core.data.Chunk;
import com.soldanor.protocol.Monitor;
import com.soldanor.buffer.CancellableTask;
import com.soldanor.protocol.buffer.ExecutionContext;
import com.soldanor.protocol.buffer.FrameBuffer;
import com.soldanor.buffer.SessionHub;
import com.soldanor.session.ClientSession;
import com.soldanor.proxy.listener.StreamListener;
import com.soldanor.proxy.listener.errors.ClosedStreamException;

import java.io.IOException;

/** 
 * Receives incoming data, splits it into tasks through a {@link SessionHub} and dispatches
 * them for execution.
 */
public abstract class MessagePump extends StreamHandler implements StreamListener {

    /**
     * The name handed to the {@link TaskRunner} of each dispatched task.
     */
    private final String name;
    
    /**
     * The buffer which is used to split incoming data into tasks which are later processed by
     * {@link #handler}.
     */
    private final FrameBuffer buffer;
    
    /**
     * The handler which is used to undertake proper actions once a {@link CancellableTask} has
     * been received.
     */
    private final SessionHub handler;
    
    /**
     * The name passed to the superclass constructor.
     */
    private static final String label;
    
    /**
     * Build a new {@code MessagePump}.
     * 
     * @param file The acceptor passed to the superclass.
     * 
     * @param session The session given to the {@link SessionHub}.
     * 
     * @param name The name handed to the runners of dispatched tasks.
     * 
     * @param schedulers The schedulers passed to the superclass.
     */
    public MessagePump(Acceptor file, ClientSession session, String name, Schedulers schedulers) {
        super(file, schedulers, label);
        file.getClass();
        this.name = name;
        this.buffer = new FrameBuffer(getEndpoint().getBufferSize());
        this.handler = new PumpSessionHub(this, session);
    }

    @Override
    public boolean onData(Chunk buffer) {
        enter();
        try {
            this.buffer.append(buffer);
            while (this.buffer.hasFrame()) {
                CancellableTask task = handler.poll(this.buffer);
                if (task != null) {
                    dispatch(task);
                }
                if (handler.isClosed()) {
                    return true;
                }
                assert !this.buffer.isBusy();
                this.buffer.advance();
            }
            return false;
        } catch (Error | RuntimeException e) {
            /* Handler encountered an unexpected exception or error. */
            handler.abort(e);
            return true;
        } finally {
            exit();
        }
    }

    @Override
    public void onClose() {
        enter();
        Schedulers.shutdown.mark();
        Schedulers.shutdown.reset();
    }

    @Override
    public void onIOError(IOException exception) {
        enter();
        buffer.setIOError(exception);
        finish(!(exception instanceof ClosedStreamException));
    }

    @Override
    public void onError(Throwable error) {
        enter();
        buffer.setError(error);
        finish(true);
    }

    /**
     * Ends the stream after an input error or failure.
     * 
     * @param reconnect {@code false} if the stream ended with a {@link ClosedStreamException},
     * {@code true} otherwise.
     */
    private void finish(boolean reconnect) {
        try {
            /* When a failure is detected, the handler should have already removed
             * the remaining tasks from the buffer. */
            CancellableTask task = handler.poll(buffer);
            assert task == null;
            if (handler.isClosed()) {
                exit();
                onClose();
                return;
            }
            assert !buffer.isBusy();
            assert !reconnect;
            exit();
            complete();
        } catch (Error | RuntimeException e) {
            /* Handler encountered an unexpected exception or error. */
            handler.abort(e);
            exit();
            onClose();
        }
    }
    
    /**
     * Inform the handler of a task to be executed.
     * 
     * @param task The task about to be executed.
     */
    public void dispatch(CancellableTask task) {
        handler.register(task);
        Schedulers.tracker.begin(task);
        ExecutionContext executor = handler.getExecutionContext();
        Executor.execute(new TaskRunner(executor, task, name, handler));
        Schedulers.tracker.end();
    }
    
    
    /**
     * The shared monitor returned by {@link #getMonitor()}.
     */
    private static final Monitor monitor = new Monitor();

    /**
     * Return the shared monitor.
     * 
     * @return {@link #monitor}.
     */
    static Monitor getMonitor() {
        return monitor;
    }
    
    static {
        /* Decodes the label with a repeating seven-value key. */
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 122;
                    break;
                case 4:
                    key = 87;
                    break;
                case 5:
                    key = 57;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (14 ^ key));
        }
        label = new String(chars).intern();
    }
}
