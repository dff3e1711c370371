package com.soldanor.async2;

import com.soldanor.init.ServiceException;

/**
 * The error raised on firing timeout.
 *
 */
public class TimeoutError extends ServiceException {

    private long timeout;

    /**
     * The task name becomes the exception message.
     */
    TimeoutError(String name, long timeout) {
        super(name);
        // Milliseconds as passed by onTimeout, which receives the scheduler's configured delay.
        this.timeout = timeout;
    }

 /**
  * Retrieves the timeout that fired.
  *
  * @return timeout
  */

    public long getTimeout() {
        return timeout;
    }

}
