/*
 * A ChannelFactory subclass built only through its package constructor, which ignores the view
 * argument.
 */
package com.soldanor.scheduler;

public class RootStats extends ChannelFactory {
   private RootStats(boolean equals) {
      super(equals, null);
   }

   private RootStats() {
      super(null);
   }

   RootStats(boolean equals, DetachedStateView marker) {
      this(equals);
   }
}
