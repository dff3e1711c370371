package com.soldanor.a.cache;

import com.soldanor.init.Strings;
import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;

/** The file server's settings shared by all listeners. */
public class Settings extends SingletonHolder {

    /** Whether responses may be gzip-coded at all (system property http.compression, default true). */
    public final boolean compressionAllowed = Strings.getBoolean("http.compression", "", true);

    public Settings() throws Rethrowable {
        super(Settings.class.getName());
    }
}
