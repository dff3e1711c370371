package com.soldanor.protocol;

/** The connection filters of the protocol layer; its assertion status is the filters'. */
final class Filters {

    private Filters() {
    }
}
