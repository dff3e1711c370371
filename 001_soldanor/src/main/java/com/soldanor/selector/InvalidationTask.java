package com.soldanor.selector;

import java.nio.channels.Selector;
import java.util.TimerTask;

/**
 * Wakes a selector loop periodically, so that its check of invalid and timed-out keys runs
 * even when no event comes; it ends when the loop's selector is closed.
 */
class InvalidationTask extends TimerTask {
    private final SelectorLoop loop;

    InvalidationTask(SelectorLoop loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        Selector selector = SelectorLoop.selectorOf(loop);
        if (!selector.isOpen()) {
            cancel();
            return;
        }
        selector.wakeup();
    }
}
