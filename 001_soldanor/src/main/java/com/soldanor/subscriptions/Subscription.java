package com.soldanor.subscriptions;

import com.soldanor.init.Logger2;

/** A subscription of a session as its control commands name it: its id, its name and its logger. */
public class Subscription {

    public final Logger2 logger;

    private final Integer id;
    private final String name;

    public Subscription(Integer id, String name, Logger2 logger) {
        this.id = id;
        this.name = name;
        this.logger = logger;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
