package com.soldanor.metadata.remote;

import com.soldanor.engine.InvocationChain;
import com.soldanor.engine.MethodAccessException;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;

/**
 * The link of the chain that finds the provider's methods: a delegate method that stands for a
 * placeholder goes to the provider's method of that form (found once); any other goes on, by its
 * own name and parameters.
 */
class MethodLookup extends InvocationChain.Link {
    private final Map<PlaceholderMethod, Method> found = new EnumMap<>(PlaceholderMethod.class);

    MethodLookup(InvocationChain base) {
        super(base);
        for (PlaceholderMethod m : PlaceholderMethod.values()) {
            try {
                found.put(m, getTarget().getClass().getMethod(m.name, m.parameterTypes));
            } catch (NoSuchMethodException e) {
                // the provider has not this form
            }
        }
    }

    /** The provider's method of the placeholder's form, or null if it has none. */
    Method find(PlaceholderMethod placeholder) {
        return found.get(placeholder);
    }

    @Override
    public Object invoke(Method method, Object[] args) throws Throwable {
        PlaceholderMethod placeholder = PlaceholderMethod.forDelegate(method.getName());
        if (placeholder == null) {
            return next.invoke(method, args);
        }
        Method impl = find(placeholder);
        if (impl == null) {
            throw new MethodAccessException(getTarget().getClass().getName() + " has no " + placeholder.name
                    + " of the form " + placeholder, null);
        }
        return InvocationChain.call(getTarget(), impl, args);
    }
}
