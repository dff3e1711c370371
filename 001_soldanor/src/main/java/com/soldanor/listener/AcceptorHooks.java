package com.soldanor.listener;

import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;

/** The listeners' entry in the registry of the server's singletons. */
public class AcceptorHooks extends SingletonHolder {
    public AcceptorHooks() throws Rethrowable {
        super(AcceptorHooks.class.getName());
    }
}
