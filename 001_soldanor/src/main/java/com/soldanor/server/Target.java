package com.soldanor.server;

import com.soldanor.common.Token;

/** What a session request is made for: the name of the user and the token (password) that goes with it. */
public class Target {
    public final String name;
    public final Token token;

    public Target(String name, Token token) {
        this.name = name;
        this.token = token;
    }

    /** The name, when it stands alone without a token. */
    public String getAlias() {
        return token == null ? name : null;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
