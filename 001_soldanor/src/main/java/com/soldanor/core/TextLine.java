package com.soldanor.core;

/** A batch of request lines, as a client sends them in one body. */
public class TextLine {
}
