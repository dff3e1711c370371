package com.soldanor.stream;

/** An event of a stream, as its handler receives it. */
public class StreamEvent {
}
