/*
 * Holds a fixed-size array of queued Runnables and a DispatchContext built from the Dealer, and
 * serves as the channel registry. find hands out ResultSlots bound to this queue, clear runs the
 * queued tasks in slot order, and isComplete reports whether the slots are filled. A static
 * session id, shared by every queue and read by StatusReporter, narrows clear and isComplete to
 * the first slot when it is set.
 */
package com.soldanor.dispatch;

import com.soldanor.message.Dealer;
import com.soldanor.session.listener.ChannelListener;
import com.soldanor.session.listener.ChannelRegistry;

public class TaskQueue implements ChannelRegistry {
    
    private final DispatchContext context;
    private static String currentSessionId;
    
    // queued tasks
    private Runnable[] tasks;
    
    public TaskQueue(Dealer gen, int size) {
        this.context = new DispatchContext(gen);
        this.tasks = new Runnable[size];
    }
    

    @Override
    public synchronized void clear() {
        String sessionId = getCurrentSessionId();
        // Empty slots are skipped. When a session id is set, the loop stops after index 0 whether
        // or not that slot held a task.
        for (int i = 0; i < this.tasks.length; i++) {
            if (this.tasks[i] != null)
                this.tasks[i].run();
            
            if (sessionId != null)
                break;
        }
    }
    
    @Override
    public ChannelListener find(int requestId) {
        return new ResultSlot(this, requestId);
    }
    
    @Override
    public synchronized boolean isComplete() {
        String sessionId = getCurrentSessionId();
        // With a session id set, only slot 0 decides the answer. A zero-size array returns true.
        for (int i = 0; i < this.tasks.length; i++) {
            if (this.tasks[i] == null) {
                return false;
            }
            
            if (sessionId != null)
                break;
        }
        
        return true;
    }
    
    static Runnable[] getTasks(TaskQueue queue) {
        return queue.tasks;
    }
    
    static DispatchContext getContext(TaskQueue queue) {
        return queue.context;
    }

    
    public static void setCurrentSessionId(String currentSessionId) {
        TaskQueue.currentSessionId = currentSessionId;
    }

    
    public static String getCurrentSessionId() {
        return currentSessionId;
    }    
    
    static {
        if (TaskQueue.getCurrentSessionId() != null) {
            TaskQueue.setCurrentSessionId("");
        }
    }
}
