package com.soldanor.server.scheduling;

import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;

/** The scheduling layer's entry in the registry of the server's singletons. */
public class SchedulingComponent extends SingletonHolder {
    public SchedulingComponent() throws Rethrowable {
        super(SchedulingComponent.class.getName());
    }
}
