/*
 * Holds a JMS user and password; only the NONE instance itself makes ConnectionProvider skip
 * credentials.
 */
package com.soldanor.jms_extender.connection;

class Credentials {

    static final Credentials NONE = new Credentials(null, null);
    final String user;
    final String password;

    
    Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

}
