package com.soldanor.server;

import com.soldanor.common.Token;

/**
 * A target completed with the token found for it; {@link #origin} is the target the token was
 * found for (none when no token was found).
 */
public class ResolvedTarget extends Target {
    public final Target origin;

    public ResolvedTarget(Target origin, Token token) {
        super(origin.name, token);
        this.origin = token != null ? origin : null;
    }
}
