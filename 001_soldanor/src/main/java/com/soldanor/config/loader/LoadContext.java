package com.soldanor.config.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the adapters read from the configuration; resolve() loads and makes their classes,
 * in the order they were read, once the whole configuration has been read.
 */
public class LoadContext {

    interface Pending {
        void resolve() throws LoadContextException;
    }

    private final List<Pending> pending = new ArrayList<>();

    void add(Pending item) {
        pending.add(item);
    }

    public void resolve() throws LoadContextException {
        List<Pending> items = new ArrayList<>(pending);
        pending.clear();
        for (Pending item : items) {
            item.resolve();
        }
    }
}
