package com.soldanor.server.adapters;

import com.soldanor.loading.ClassLoaders;

/** Helpers on the classes the configuration names. */
public final class AdapterUtils {

    private AdapterUtils() {
    }

    /**
     * Whether the server's own class loader finds the class: such a class is loaded in folders
     * hanging from the server's loader; any other must come from the folders of the remote root.
     */
    public static boolean isLocalClass(String className) {
        if (className == null) {
            return false;
        }
        try {
            Class.forName(className, false, ClassLoaders.getServerParent());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
