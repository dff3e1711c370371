package com.soldanor.common;

/** The kind of output a step of a response belongs to. */
public enum OutputKind {
    STANDARD
}
