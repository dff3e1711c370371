package com.soldanor.loading;

/**
 * The parents of the class-loader folders the adapters are loaded from: the server's own loader,
 * and the loader the folders of classes outside the server (the "remote" ones) hang from.
 */
public final class ClassLoaders {
    private static volatile ClassLoader remoteParent;

    private ClassLoaders() {
    }

    /** The loader of the server's own classes (the adapter interfaces among them). */
    public static ClassLoader getServerParent() {
        return ClassLoaders.class.getClassLoader();
    }

    /** The parent of the remote folders: the common folder once set, else the server's loader. */
    public static ClassLoader getRemoteParent() {
        ClassLoader parent = remoteParent;
        return parent != null ? parent : getServerParent();
    }

    public static void setRemoteParent(ClassLoader parent) {
        remoteParent = parent;
    }
}
