package com.soldanor.config.loader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** Loads the class an adapter names from its class-loader folders and makes the adapter. */
final class AdapterClasses {

    private AdapterClasses() {
    }

    /**
     * Loads the class from the first folder, or else from the second; makes it with a constructor
     * taking the adapter's name if the class has one, else with the constructor without arguments.
     */
    static <T> T make(String className, Class<T> type, String name, ClassLoaderFolder folder,
            ClassLoaderFolder otherFolder) throws LoadContextException {
        Class<?> found;
        try {
            try {
                found = folder.loadClass(className);
            } catch (ClassNotFoundException e) {
                if (otherFolder == null) {
                    throw e;
                }
                found = otherFolder.loadClass(className);
            }
        } catch (ClassNotFoundException | LinkageError e) {
            throw new LoadContextException(className, e);
        }
        if (!type.isAssignableFrom(found)) {
            throw new LoadContextException(className,
                    new ClassCastException(found.getName() + " " + type.getName()));
        }
        try {
            Constructor<?> named = null;
            try {
                named = found.getConstructor(String.class);
            } catch (NoSuchMethodException e) {
                // made without arguments
            }
            Object made = named != null ? named.newInstance(name) : found.getConstructor().newInstance();
            return type.cast(made);
        } catch (InvocationTargetException e) {
            throw new LoadContextException(className, e.getCause());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            throw new LoadContextException(className, e);
        }
    }
}
