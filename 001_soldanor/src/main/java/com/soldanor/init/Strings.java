package com.soldanor.init;

/**
 * Readers of the server's settings: a key is looked up in the configuration file the server was
 * started with, else among the system properties; an empty or absent key, or a value that does
 * not parse, gives the caller's default.
 */
public final class Strings {
    private static volatile java.io.File configFile;
    private static volatile java.util.Properties config = new java.util.Properties();

    private Strings() {
    }

    /** Sets the configuration file the server was started with, and its settings. */
    public static void setConfiguration(java.io.File file, java.util.Properties settings) {
        configFile = file;
        config = settings;
    }

    public static String lookup(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        String value = config.getProperty(key);
        return value != null ? value : System.getProperty(key);
    }

    /** A name as the configuration gives it, without surrounding blanks. */
    public static String normalize(String name) {
        return name.trim();
    }

    public static int parseInt(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        return parseInt(lookup(key), def);
    }

    public static long getLong(String key, long def) {
        String value = lookup(key);
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double getDouble(String key, double def) {
        String value = lookup(key);
        if (value == null) {
            return def;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Reads a file path under its key; an absent key gives the default. */
    public static java.io.File getFile(String key, java.io.File def) {
        String value = lookup(key);
        return value == null || value.trim().isEmpty() ? def : new java.io.File(value.trim());
    }

    /** Reads a flag under its key, or else under its second (older) key. */
    public static boolean getBoolean(String key, String otherKey, boolean def) {
        String value = lookup(key);
        if (value == null) {
            value = lookup(otherKey);
        }
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    public static boolean getFlag(String key, String otherKey, boolean def) {
        return getBoolean(key, otherKey, def);
    }

    public static boolean readFlag(String key, String otherKey, boolean def) {
        return getBoolean(key, otherKey, def);
    }

    private static volatile EditionConfig editionConfig = new EditionConfig(java.util.Collections.emptyMap());

    /** The path of the configuration file the server was started with, or null. */
    public static String getConfigFile() {
        java.io.File file = configFile;
        return file == null ? null : file.getAbsolutePath();
    }

    /** The edition configuration in use (empty if none was given). */
    public static EditionConfig getEditionConfig() {
        return editionConfig;
    }

    public static void setEditionConfig(EditionConfig config) {
        editionConfig = config;
    }

    /** The settings of the configuration file whose keys start with the given prefix (all of them for a null prefix). */
    public static java.util.Map<String, String> getConfigAsProperties(String prefix) {
        java.util.Map<String, String> result = new java.util.TreeMap<>();
        java.util.Properties props = config;
        for (String key : props.stringPropertyNames()) {
            if (prefix == null || key.startsWith(prefix)) {
                result.put(key, props.getProperty(key));
            }
        }
        return result;
    }
}
