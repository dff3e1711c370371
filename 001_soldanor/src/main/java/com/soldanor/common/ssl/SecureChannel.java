package com.soldanor.common.ssl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

/** The TLS engine of a connection, as configured before its handshake. */
public class SecureChannel {
    private final SSLEngine engine;

    public SecureChannel(SSLEngine engine) {
        this.engine = engine;
    }

    public void setProtocols(String[] protocols) {
        engine.setEnabledProtocols(protocols);
    }

    public void setCipherSuites(String[] cipherSuites) {
        engine.setEnabledCipherSuites(cipherSuites);
    }

    /**
     * Sets engine options, each by the name of its {@link SSLParameters} property (e.g.
     * "UseCipherSuitesOrder"). An option that the parameters lack, or cannot take, gives a
     * NoSuchMethodException whose cause tells why.
     */
    public void setOptions(Map<String, Object> options) throws NoSuchMethodException {
        SSLParameters params = engine.getSSLParameters();
        for (Map.Entry<String, Object> option : options.entrySet()) {
            String setter = "set" + option.getKey();
            Method method = null;
            for (Method m : SSLParameters.class.getMethods()) {
                if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                    method = m;
                }
            }
            try {
                if (method == null) {
                    throw new IllegalArgumentException(option.getKey());
                }
                method.invoke(params, option.getValue());
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                NoSuchMethodException nsme = new NoSuchMethodException(setter);
                nsme.initCause(e);
                throw nsme;
            }
        }
        engine.setSSLParameters(params);
    }
}
