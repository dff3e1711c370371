package com.soldanor.protocol;

import com.soldanor.init.BaseException;

/** A session that could not be set up from its request. */
public class SessionException extends BaseException {
    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }

    /** The same failure thrown again for a later call. */
    public SessionException(SessionException failure) {
        super(failure.getMessage());
        initCause(failure);
    }
}
