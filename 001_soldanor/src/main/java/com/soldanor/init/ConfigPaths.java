package com.soldanor.init;

import java.io.File;

/**
 * The adapters' configuration file that the loader reads, and the paths resolved against its
 * folder: a path is read from a setting (its key), or else taken from the caller's default.
 * (The server's own configuration file is {@link Strings#getConfigFile()}.)
 */
public final class ConfigPaths {
    private static volatile File configuration;

    private ConfigPaths() {
    }

    public static void setConfiguration(File file) {
        configuration = file;
    }

    public static File getConfiguration() {
        return configuration;
    }

    /** The folder of the configuration file (relative paths are resolved against it). */
    public static File getConfigurationDir() {
        File conf = configuration;
        File dir = conf == null ? null : conf.getAbsoluteFile().getParentFile();
        return dir == null ? new File(".").getAbsoluteFile() : dir;
    }

    /** The path under the setting key, else the default path; relative to the configuration's folder. */
    public static File resolvePath(String key, String defaultPath) {
        String value = Strings.lookup(key);
        if (value == null || value.isEmpty()) {
            value = defaultPath;
        }
        return resolve(value == null || value.isEmpty() ? null : new File(value));
    }

    /** The path under the setting key, else the default file, else the configuration's folder. */
    public static File resolveRoot(String key, File defaultFile) {
        String value = Strings.lookup(key);
        return resolve(value == null || value.isEmpty() ? defaultFile : new File(value));
    }

    private static File resolve(File file) {
        if (file == null) {
            return getConfigurationDir();
        }
        return file.isAbsolute() ? file : new File(getConfigurationDir(), file.getPath());
    }
}
