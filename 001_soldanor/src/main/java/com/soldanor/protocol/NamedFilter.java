package com.soldanor.protocol;

/** The connection filter that stands under a name. */
record NamedFilter(String name) implements ConnectionFilter {
}
