/*
 * A filter provider that can also resolve a filter directly from a name.
 */
package com.soldanor.protocol;

public interface SessionOpener extends FilterProvider {

    public ConnectionFilter resolve(String name);
}
