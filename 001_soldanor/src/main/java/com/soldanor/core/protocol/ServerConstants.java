package com.soldanor.core.protocol;

/** Constants that the server reports about itself. */
public final class ServerConstants {
    private ServerConstants() {
    }

    /**
     * The program's name and version as its package declares them (its jar manifest); "null null"
     * when it runs from classes without a manifest.
     */
    public static final String INFO = ServerConstants.class.getPackage().getImplementationTitle() + " "
            + ServerConstants.class.getPackage().getImplementationVersion();
}
