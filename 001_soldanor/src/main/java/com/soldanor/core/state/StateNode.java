package com.soldanor.core.state;

/** A single state that can be linked to a graph of states. */
public interface StateNode {
}
