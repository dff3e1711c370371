package com.soldanor.concurrent;

/** Something given back, once its user is done with it. */
public interface Releasable {
    void release();
}
