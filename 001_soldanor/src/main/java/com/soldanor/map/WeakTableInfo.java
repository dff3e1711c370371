/*
 * Table metadata that holds its subscription listener only weakly, along with the host that runs
 * its tasks. Forcing unsubscription queues an unsubscribe task on that host while the listener is
 * still reachable. It returns a future, and whether that future is already complete depends on
 * whether client counters exist.
 */
package com.soldanor.map;

import com.soldanor.init.Counter;
import com.soldanor.scheduler.future.ContextAwareFuture;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SubscriptionStatistics;
import com.soldanor.interfaces.metadata.TableInfo;

import java.lang.ref.WeakReference;
import java.util.concurrent.CompletionStage;

public class WeakTableInfo extends TableInfo {
    /**
     * Held weakly so this metadata never keeps the listener alive; it is null when no listener was
     * given.
     */
    private final WeakReference<SubscriptionRequest> listenerRef;
    private final ConnectionHost session;

    public WeakTableInfo(int subId, Mode mode, String dataAdapter, String group, String schema, int pos1, int pos2, String filter, String[] items, SubscriptionStatistics[] filters, SubscriptionRequest listener, ConnectionHost controller) {
        super(subId, mode, dataAdapter, group, schema, pos1, pos2, filter, items, filters);
        this.listenerRef = listener != null ? new WeakReference<>(listener) : null;
        this.session = controller;
    }

    @Override
    public CompletionStage<Void> forceUnsubscription() {
        Counter[] counters = ClientSettings.getCounters();
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        ContextAwareFuture<Void> future = new ContextAwareFuture<>(this.session, contextClassLoader);
        if (this.listenerRef != null) {
            SubscriptionRequest listener = this.listenerRef.get();
            if (listener != null) {
                dispatchUnsubscribe(listener, future);
                // When counters are present the future completes now, without waiting for the
                // queued task.
                if (counters != null) {
                    future.resolve(null);
                }
            } else {
                // listener already collected: nothing left to unsubscribe
                future.resolve(null);
            }
            // If there are no counters and a listener was given, the future is returned as it
            // stands: still pending if a task was queued.
            if (counters == null) {
                return future;
            }
        }
        // Reached when no listener was given or when counters exist.
        future.resolve(null);
        return future;
    }

    private void dispatchUnsubscribe(SubscriptionRequest listener, ContextAwareFuture<Void> future) {
        UnsubscribeTask task = new UnsubscribeTask(this, listener, future);
        this.session.runTask(task);
    }
}
