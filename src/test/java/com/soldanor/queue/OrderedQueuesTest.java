/*
 * Checks that both OrderedQueue variants and a BucketedQueue return items by weight. pollFirst
 * takes the lightest item, pollLast the heaviest, and pollAtLeast the lightest item at or above a
 * given weight, or null if there is none. The second test fills a bounded OrderedQueue past its
 * bound and checks that every item still comes back in weight order.
 */
package com.soldanor.queue;

import static org.junit.Assert.*;

import org.junit.Test;

public class OrderedQueuesTest {
    @Test
    public void itemsComeBackByWeight() {
        for (BaseQueue<String> q : java.util.Arrays.<BaseQueue<String>>asList(new OrderedQueue<String>(false, 0, true),
                new OrderedQueue<String>(true, 0, true), new BucketedQueue<String>(true))) {
            assertTrue(q.offer("a", 100));
            assertTrue(q.offer("b", 20));
            assertTrue(q.offer("c", 5000));
            assertEquals("b", q.pollFirst());
            assertEquals("c", q.pollLast());
            // Once b and c are gone only a (weight 100) remains, which is below 200, so nothing
            // comes back; with a threshold of 50, a qualifies.
            assertNull(q.pollAtLeast(200));
            assertEquals("a", q.pollAtLeast(50));
            assertEquals(0, q.size());
            assertEquals(3, q.getCounters().offered.get());
        }
        BucketedQueue<String> b = new BucketedQueue<String>(false);
        // A BucketedQueue built with false refuses weight 3 but accepts Integer.MAX_VALUE, and
        // roundWeight takes 17 up to 32.
        assertFalse(b.offer("light", 3));
        assertTrue(b.offer("heavy", Integer.MAX_VALUE));
        assertEquals(32, b.roundWeight(17));
    }

    @Test
    public void overflowStoreTakesTheItemsOfABoundedOne() throws Exception {
        OrderedQueue<Integer> q = new OrderedQueue<Integer>(false, 10, false);
        // Twenty-five items, more than the bound of 10, go in heaviest first, and the test expects
        // all 25 to be counted and polled lightest first, from 1 to 25.
        for (int i = 25; i > 0; i--) {
            q.offer(i, i);
            Thread.sleep(1);
        }
        Thread.sleep(50);
        assertEquals(25, q.size());
        for (int i = 1; i <= 25; i++) {
            assertEquals(Integer.valueOf(i), q.pollFirst());
        }
        assertNull(q.pollFirst());
    }
}
