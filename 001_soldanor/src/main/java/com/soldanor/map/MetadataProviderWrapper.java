package com.soldanor.map;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.proxy.MetadataProviderProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The provider as MetadataMethodResolver found it: the methods of ProviderMethods are dispatched
 * to the provider's own implementation where it has one, else they give the answer of a provider
 * that expresses items and schemas only (any mode, no limits).
 */
class MetadataProviderWrapper extends MetadataProviderProxy {

    private static final Method CAN_SUBSCRIBE =
            local("canSubscribe", String.class, String.class, String.class, Mode.class);
    private static final Method GET_MAX_UPDATES =
            local("getMaxUpdates", String.class, String.class, String.class);
    private static final Method GET_MAX_FREQUENCY =
            local("getMaxFrequency", String.class, String.class, String.class);

    private final MetadataMethodResolver resolver;

    MetadataProviderWrapper(MetadataMethodResolver resolver, MetadataProviderProxy proxy) {
        super(proxy.getProvider());
        this.resolver = resolver;
    }

    public boolean canSubscribe(String user, String item, String dataAdapter, Mode mode) {
        Object r = dispatch(CAN_SUBSCRIBE, user, item, dataAdapter, mode);
        return r == null || (Boolean) r;
    }

    public int getMaxUpdates(String user, String item, String dataAdapter) {
        Object r = dispatch(GET_MAX_UPDATES, user, item, dataAdapter);
        return r == null ? 0 : (Integer) r;
    }

    public double getMaxFrequency(String user, String item, String dataAdapter) {
        Object r = dispatch(GET_MAX_FREQUENCY, user, item, dataAdapter);
        return r == null ? 0.0 : (Double) r;
    }

    private static Method local(String name, Class<?>... args) {
        try {
            return ProviderMethods.class.getDeclaredMethod(name, args);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The result of the provider's method mapped to the local one, or null if none is mapped. */
    private Object dispatch(Method local, Object... args) {
        Method impl = MetadataMethodResolver.resolveMethod(resolver, local);
        if (impl == null) {
            return null;
        }
        try {
            return impl.invoke(provider, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
