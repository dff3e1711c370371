package com.soldanor.http.output;

import com.soldanor.common.OutputKind;
import com.soldanor.common.resolve.Resolution;

/** A step of a response that reports a resolution: the failure callback is called if it did not resolve. */
public class ResolveTask implements Runnable {
    private final Resolution resolution;
    private final Callback onFailure;
    private final OutputKind kind;
    private final String name;

    public ResolveTask(Resolution resolution, Callback onFailure, OutputKind kind, String name) {
        this.resolution = resolution;
        this.onFailure = onFailure;
        this.kind = kind;
        this.name = name;
    }

    @Override
    public void run() {
        if (!resolution.resolved && onFailure != null) {
            onFailure.call(resolution);
        }
    }
}
