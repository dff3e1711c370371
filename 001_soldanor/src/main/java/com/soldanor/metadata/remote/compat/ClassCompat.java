package com.soldanor.metadata.remote.compat;

import java.lang.reflect.Modifier;

/** Whether the methods of a provider's class can be looked up and called by reflection. */
public final class ClassCompat {

    private ClassCompat() {
    }

    /** A public class, whose public methods can be called from outside its package. */
    public static boolean isCompatible(Class<?> providerClass) {
        return Modifier.isPublic(providerClass.getModifiers());
    }
}
