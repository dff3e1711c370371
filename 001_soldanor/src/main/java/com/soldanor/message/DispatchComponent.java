package com.soldanor.message;

import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;

/** The dispatch layer's entry in the registry of the server's singletons. */
public class DispatchComponent extends SingletonHolder {
    public DispatchComponent() throws Rethrowable {
        super(DispatchComponent.class.getName());
    }
}
