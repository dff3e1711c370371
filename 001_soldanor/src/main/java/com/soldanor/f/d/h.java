package com.soldanor.f.d;

/** Base of {@link i} and {@link j}; they use no member of it. */
public interface h {
}
