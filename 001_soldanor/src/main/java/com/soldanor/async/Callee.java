package com.soldanor.async;

/**
 * Generic callback called by the interceptors that need to invoke the
 * target method.
 */
public interface Callee
{
  /**
   * Invokes the method represented by this object, in the manner of
   * {@link java.lang.reflect.Method#invoke(Object, Object[])}.
   * 
   * @param target the target object that must declare this method
   * @param args the method's arguments
   * @return the result of the invocation
   * @throws Throwable if errors occur
   */
  Object invoke(Object target, Object[] args) throws Throwable;
}
