package com.soldanor.f.d;

/** A sender that has attributes to show in its entries. */
public interface AttributedSender extends SenderInfo {
    /** Adds the sender's attributes to the given collection. */
    void addAttributes(SenderAttributes attributes);
}
