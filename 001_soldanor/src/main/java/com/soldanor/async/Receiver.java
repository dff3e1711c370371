package com.soldanor.async;

/**
 * The target object of an intercepted call.
 */
public interface Receiver
{
}
