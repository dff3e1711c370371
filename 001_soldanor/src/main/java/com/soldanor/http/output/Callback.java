package com.soldanor.http.output;

/** Called with the value a step of the response produced. */
@FunctionalInterface
public interface Callback {
    void call(Object value);
}
