package com.soldanor.message.session;

import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;

/** The session layer's entry in the registry of the server's singletons. */
public class SessionComponent extends SingletonHolder {
    public SessionComponent() throws Rethrowable {
        super(SessionComponent.class.getName());
    }
}
