package com.soldanor.transport.scheduling;

/** The result of a poll of a session, as its request handler receives it. */
public class TaskResult {
}
