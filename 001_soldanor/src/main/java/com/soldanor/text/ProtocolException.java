package com.soldanor.text;

import com.soldanor.init.BaseException;

public class ProtocolException extends BaseException {

    /**
     * @param s the exception message.
     */
    public ProtocolException(String s) {
        super(s);
    }
}
