package com.soldanor.common.record;

/** The record of a session's activity that its receivers and subscriptions write to. */
public interface Record {

    void record(String event);
}
