/*
 * Immutable node in a tree of scopes, each with a name, a transport kind, and persistent and
 * durable flags. When assertions are on, the constructor checks that a non-persistent child has no
 * persistent parent and that a durable child has a durable parent. Factory methods build
 * FallbackNode instances for the four flag combinations. A shared sentinel table is created when
 * the class loads, unless one was already set.
 */
package com.soldanor.scheduler;

public abstract class ScopeNode {
   
   final static boolean assertionsDisabled = !ScopeNode.class.desiredAssertionStatus();
   protected final ScopeNode parent;
   
   public final String name;
   public final Transport kind;
   public final boolean persistent;
   public final boolean durable;

   protected ScopeNode(String name, Transport kind, boolean persistent, boolean durable, ScopeNode parent) {
      this.name = name;
      this.kind = kind;
      this.persistent = persistent;
      this.durable = durable;
      this.parent = parent;
      if (parent != null) {
         // A persistent parent may only have persistent children.
         if (!persistent && !assertionsDisabled) {
            if (parent.persistent)
               throw new AssertionError();
         }
         // A durable child requires a durable parent; a non-durable child may sit under either.
         if (durable && !assertionsDisabled) {
            if (!parent.durable)
               throw new AssertionError();
         }
      }
   }
 
   public final ScopeNode getParent() {
      return parent;
   }
   
   /**
    * Walks up recursively, so the cost grows with depth; true if this node or any ancestor uses
    * the transport.
    */
   public final boolean hasAncestorKind(Transport transport) {
      if (transport == kind)
         return true;
      if (parent != null)
         return parent.hasAncestorKind(transport);
      return false;
   }
   
   public abstract boolean isRoot();
   
   public abstract ConnectionHost getHost();
   
   /**
    * Durable but not persistent.
    */
   public static ScopeNode newDurableScope(String name, Transport transport, ScopeNode parentScope) {
      return new FallbackNode(name, transport, false, true, parentScope, null);
   }

   public static ScopeNode newTransientScope(String name, Transport transport, ScopeNode parentScope) {
      return new FallbackNode(name, transport, false, false, parentScope, null);
   }

   public static ScopeNode newPersistentScope(String name, Transport transport, ScopeNode parentScope) {
      return new FallbackNode(name, transport, true, false, parentScope, null);
   }

   public static ScopeNode newPersistentDurableScope(String name, Transport transport, ScopeNode parentScope) {
      return new FallbackNode(name, transport, true, true, parentScope, null);
   }
   /**
    * Shared by every caller of getSentinelTable; other classes return their chosen pool only while
    * this is non-null.
    */
   private static int[] sentinelTable;
   public static void setSentinelTable(int[] t) {
       sentinelTable = t;
   }
   public static int[] getSentinelTable() {
       return sentinelTable;
   }
   static{
       // Runs once at class load and keeps any table set before it.
       if(getSentinelTable() == null) {
           setSentinelTable(new int[2]);
       }
   }
}
