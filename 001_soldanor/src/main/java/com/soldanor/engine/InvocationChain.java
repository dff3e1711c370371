package com.soldanor.engine;

import com.soldanor.init.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A call to an object reached by reflection: the method of an interface is matched, by name and
 * parameter types, to the public method of the target; links of the chain add what surrounds the
 * call (class loader, logging, serialization). A target that lacks the method gives a
 * {@link MethodAccessException}; what the target's method throws comes out as it is.
 */
public abstract class InvocationChain {

    /** Calls, on the target, the method matching the given one. */
    public abstract Object invoke(Method method, Object[] args) throws Throwable;

    /** The object the chain calls at its end. */
    public abstract Object getTarget();

    /** The chain that calls the target's own public methods. */
    public static InvocationChain forTarget(Object target) {
        return new InvocationChain() {
            /** The target's method found for each method called (a method not found is looked up again). */
            private final Map<Method, Method> found = new ConcurrentHashMap<>();

            @Override
            public Object invoke(Method method, Object[] args) throws Throwable {
                Method impl = found.get(method);
                if (impl == null) {
                    try {
                        impl = target.getClass().getMethod(method.getName(), method.getParameterTypes());
                    } catch (NoSuchMethodException e) {
                        throw new MethodAccessException(target.getClass().getName() + " has no " + method.getName()
                                + Arrays.toString(method.getParameterTypes()), e);
                    }
                    found.put(method, impl);
                }
                return call(target, impl, args);
            }

            @Override
            public Object getTarget() {
                return target;
            }
        };
    }

    /** Calls the method on the target, giving out what the method throws. */
    public static Object call(Object target, Method impl, Object[] args) throws Throwable {
        try {
            return impl.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new MethodAccessException(impl.toString(), e);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Runs the calls with the given class loader (or else the target's) as the thread's context loader. */
    public static InvocationChain withClassLoader(InvocationChain next, ClassLoader loader) {
        return new Link(next) {
            @Override
            public Object invoke(Method method, Object[] args) throws Throwable {
                Thread thread = Thread.currentThread();
                ClassLoader previous = thread.getContextClassLoader();
                thread.setContextClassLoader(loader != null ? loader : getTarget().getClass().getClassLoader());
                try {
                    return next.invoke(method, args);
                } finally {
                    thread.setContextClassLoader(previous);
                }
            }
        };
    }

    /** Logs each call (at debug level) under the id of the target, with its arguments if asked. */
    public static InvocationChain withLogging(InvocationChain next, Logger2 logger, String id, boolean withArgs) {
        return new Link(next) {
            @Override
            public Object invoke(Method method, Object[] args) throws Throwable {
                if (!logger.isDebugEnabled()) {
                    return next.invoke(method, args);
                }
                String call = id + " " + method.getName() + (withArgs && args != null ? Arrays.deepToString(args) : "");
                logger.debug(call);
                try {
                    Object result = next.invoke(method, args);
                    logger.debug(call + " -> " + (result instanceof Object[] ? Arrays.deepToString((Object[]) result) : result));
                    return result;
                } catch (Throwable t) {
                    logger.debug(call + " failed: " + t);
                    throw t;
                }
            }
        };
    }

    /** Makes one call at a time, for a target that does not take concurrent calls. */
    public static InvocationChain serialized(InvocationChain next) {
        return new Link(next) {
            @Override
            public Object invoke(Method method, Object[] args) throws Throwable {
                synchronized (getTarget()) {
                    return next.invoke(method, args);
                }
            }
        };
    }

    /** An object of the interface whose every method goes through the chain. */
    public static <T> T createProxy(Class<T> type, InvocationChain chain) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return type.getSimpleName() + " of " + chain.getTarget();
                }
            }
            return chain.invoke(method, args);
        }));
    }

    /** A link of the chain, before the next one. */
    public abstract static class Link extends InvocationChain {
        protected final InvocationChain next;

        protected Link(InvocationChain next) {
            this.next = next;
        }

        @Override
        public Object getTarget() {
            return next.getTarget();
        }
    }
}
