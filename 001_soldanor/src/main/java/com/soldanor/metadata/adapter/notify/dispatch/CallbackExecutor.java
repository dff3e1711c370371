package com.soldanor.metadata.adapter.notify.dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the callbacks of the metadata provider's asynchronous answers, away from the provider's
 * own threads.
 */
public final class CallbackExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "metadata callbacks");
        thread.setDaemon(true);
        return thread;
    });

    private CallbackExecutor() {
    }

    public static void submit(Runnable task) {
        executor.execute(task);
    }
}
