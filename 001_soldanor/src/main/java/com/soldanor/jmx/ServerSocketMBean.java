package com.soldanor.jmx;

/** A listening socket of the server. */
public interface ServerSocketMBean {
    String getServerName();

    Integer getLocalPort();

    String getLocalInterface();

    Boolean getIsSSL();
}
