package com.soldanor.scheduling;

/**
 * The outbound status of a session's connection, as its session context keeps it and hands it out
 * ({@code SessionContext.getStatus()}).
 */
public class ThreadFlags {
}
