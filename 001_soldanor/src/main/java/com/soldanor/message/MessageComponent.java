package com.soldanor.message;

import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;

/** The message layer's entry in the registry of the server's singletons. */
public class MessageComponent extends SingletonHolder {
    public MessageComponent() throws Rethrowable {
        super(MessageComponent.class.getName());
    }
}
