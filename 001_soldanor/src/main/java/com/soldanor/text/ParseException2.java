package com.soldanor.text;

import com.soldanor.init.BaseException;

public class ParseException2 extends BaseException {

    /**
     * @param s the exception message.
     */
    public ParseException2(String s) {
        super(s);
    }
}
