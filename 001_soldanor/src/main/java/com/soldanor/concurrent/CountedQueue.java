/*
 * Wraps a lock-free ConcurrentLinkedQueue with its own atomic counter, so count() reads the size
 * in constant time instead of walking the queue as size() would.
 */
package com.soldanor.concurrent;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

final class CountedQueue<Node>
{
  private ConcurrentLinkedQueue<Node> queue = new ConcurrentLinkedQueue<Node>();
  private final AtomicInteger counter = new AtomicInteger(0);

  CountedQueue()
  {
  }

  public void enqueue(Node node)
  {
    // The count rises before the add and falls only after a successful poll, so a concurrent
    // count() may briefly read higher than the queue's contents.
    counter.incrementAndGet();
    queue.add(node);
  }

  public Node peek()
  {
    return queue.peek();
  }

  public boolean isEmpty()
  {
    return queue.isEmpty();
  }

  public Node dequeue()
  {
    Node node = queue.poll();
    if (node != null)
    {
      counter.decrementAndGet();
    }
    return node;
  }

  public int count()
  {
    return counter.get();
  }
}
