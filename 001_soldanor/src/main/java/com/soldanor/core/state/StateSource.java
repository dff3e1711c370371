package com.soldanor.core.state;

/** Something whose state others can follow. */
public interface StateSource {
}
