/*
 * Base node for a singly linked chain; next is volatile, so threads see updated links.
 */
package com.soldanor.concurrent;

class LinkNode
{
  public volatile LinkNode next;

  LinkNode()
  {
  }
}
