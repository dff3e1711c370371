package com.soldanor.async2;

import com.soldanor.internal.session.SessionChannel;
import com.soldanor.runtime.LogSession;
import java.nio.channels.CompletionHandler;

/**
 * A task that hands a listener to a {@link SessionChannel} together with a flag.
 */
public class BooleanCallbackTask extends IoTask {

    private final SessionChannel source;

    /**
     * Passed unchanged as the first argument to SessionChannel.submit.
     */
    private final boolean retainOnError;

 /**
  * Constructor.
  *
  * @param source
  *          the source
  * @param retainOnError 
  *          the flag passed to the source
  */
    public BooleanCallbackTask(SessionChannel source, boolean retainOnError) {
        this.source = source;
        this.retainOnError = retainOnError;
    }

 /**
  * Constructor.
  *
  * @param source
  *          the source
  * @param retainOnError 
  *          the flag passed to the source
  * @param req
  *          the logging session
  * @param name
  *          the name of the task to log
  */
    public BooleanCallbackTask(SessionChannel source, boolean retainOnError,
        LogSession req, String name) {
        super(req, name);
        this.source = source;
        this.retainOnError = retainOnError;
    }

    @Override
    final boolean dispatch(CompletionHandler<Object, Object> l) {
        // The third argument is always null. IoTask.run discards the returned boolean; the
        // listener reports the outcome.
        return this.source.submit(retainOnError, l, null);
    }
}
