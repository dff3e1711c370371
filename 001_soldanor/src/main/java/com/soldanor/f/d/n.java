package com.soldanor.f.d;

/** A sender that has attributes to show in its entries. */
public interface n extends m {
    /** Adds the sender's attributes to the given collection. */
    void a(ae attributes);
}
