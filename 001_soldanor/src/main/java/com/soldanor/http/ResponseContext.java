package com.soldanor.http;

import java.util.ArrayList;
import java.util.List;

/** The steps that go with a response: run in the order added, once the response is written. */
public class ResponseContext {
    private final List<Runnable> steps = new ArrayList<>();

    public void add(Runnable step) {
        steps.add(step);
    }

    /** Runs the steps added so far, and forgets them. */
    public void complete() {
        List<Runnable> pending = new ArrayList<>(steps);
        steps.clear();
        for (Runnable step : pending) {
            step.run();
        }
    }
}
