/*
 * Base for operations that start one asynchronous I/O call. run() wraps this task in a
 * ListenerAdapter and passes it to dispatch. fail reports an IOException through reportError.
 */
package com.soldanor.async2;

import com.soldanor.runtime.LogSession;
import java.nio.channels.CompletionHandler;

import java.io.IOException;

abstract class IoTask extends TrackedOperation1<IOException> {

    IoTask() {
        super();
    }

    IoTask(LogSession ctx, String name) {
        super(ctx, name);
    }

    /**
     * Starts the I/O with the given handler; run() discards the returned boolean.
     */
    abstract boolean dispatch(CompletionHandler<Object, Object> cpl);

    @Override
    public final void run() {
        dispatch(new ListenerAdapter(this));
    }

    static void fail(IoTask obj, IOException e) {
        obj.reportError(e);
    }

}
