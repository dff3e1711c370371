package com.soldanor.f.d;

/** A sender that names itself and tells its own attributes. */
public interface w extends v {
    String c();

    ae d();
}
