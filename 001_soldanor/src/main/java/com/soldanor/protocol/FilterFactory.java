package com.soldanor.protocol;

/** A factory of the connection filters of one kind. */
public interface FilterFactory {
}
