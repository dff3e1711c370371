package com.soldanor.core.state;

/** A graph of linked states: other graphs and single states can be connected to it, and single states disconnected. */
public interface StateGraph extends StateSource {
    void connect(StateGraph other);

    void connect(StateNode node);

    void disconnect(StateNode node);
}
