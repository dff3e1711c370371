package com.soldanor.core;

/**
 * The schedulers that the tasks of a listener are handed to.
 */
public final class Schedulers {
}
