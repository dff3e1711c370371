package com.soldanor.stream;

/** Where the events of a stream come from. */
public interface StreamSource {
}
