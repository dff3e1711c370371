/*
 * Holds a mutable int count; instances come only from the constructor taking an unused
 * IndexedTask.
 */
package com.soldanor.async2;

class CallCounter {

    public int count;

    private CallCounter() {
    }

    CallCounter(IndexedTask ignored) {
        this();
    }
}
