/*
 * Mutable holder of per-invoker data: the receiver classes, the two callees, the parameter types
 * and two lookup caches.
 */
package com.soldanor.async;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Support data for the Invoker object.
 *
 */
class InvokerSettings
{
  public Class<? extends Receiver> targetClass;
  public Callee beforeCallee;
  public Callee afterCallee;
  public Class<? extends Receiver> wrapperClass;
  public Class<?>[] parameterTypes;
  /**
   * Built once and never replaced, unlike assignableCache, which is volatile and starts out null.
   */
  public final Map<Class<?>, Constructor<? extends Receiver>> constructorCache = new ConcurrentHashMap<Class<?>, Constructor<? extends Receiver>>();
  public volatile Map<Class<?>, Boolean> assignableCache;
  public boolean strict;
}
