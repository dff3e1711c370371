package com.soldanor.internal.http;

import java.nio.charset.Charset;

/** The charsets of a request: the one its body came in and the one its answer is written in. */
public class RequestModel {
    private final Charset inputCharset;
    private final Charset outputCharset;

    public RequestModel(Charset inputCharset, Charset outputCharset) {
        this.inputCharset = inputCharset;
        this.outputCharset = outputCharset;
    }

    public Charset getInputCharset() {
        return inputCharset;
    }

    public Charset getOutputCharset() {
        return outputCharset;
    }
}
