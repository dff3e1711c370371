/*
 * Checks QueueConfig's per-thread TaskHolders. Repeated current() calls on one thread give the
 * same holder, whose items array has the configured size of 4, while another thread gets its own
 * holder. Each holder adds a stats entry named after the config. A released holder has its items
 * cleared and is handed out again by take().
 */
package com.soldanor.queue;

import static org.junit.Assert.*;

import org.junit.Test;

public class ThreadHolderPoolTest {
    @Test
    public void eachThreadHasItsOwnHolderWithStatsAndAReleasedOneIsReused() throws Exception {
        QueueConfig<String> config = new QueueConfig<>("q", 4, String[]::new, true);
        TaskHolder<String> mine = config.current();
        assertSame(mine, config.current());
        assertEquals(4, mine.items.length);

        @SuppressWarnings("unchecked")
        TaskHolder<String>[] other = new TaskHolder[1];
        Thread t = new Thread(() -> other[0] = config.current());
        t.start();
        t.join();
        assertNotSame(mine, other[0]);
        assertEquals(2, QueueConfig.getStatsList(config).size());
        assertEquals("q", QueueConfig.getStatsList(config).get(1).name);

        other[0].items[0] = "x";
        other[0].release();
        assertNull(other[0].items[0]);
        assertSame(other[0], config.take());
    }
}
