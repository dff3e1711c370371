package com.soldanor.stream;

import com.soldanor.text.ProtocolException;

/** Receives what a stream delivers: events, failures, updates, data, text and its end. */
public interface StreamHandler {

    void onEvent(StreamSource source, StreamEvent event);

    void onFailure(StreamSource source, ProtocolException failure);

    void onStreamUpdate(StreamSource source, StreamKeyFieldException update);

    void onStreamData(StreamSource source, StreamConfigException data);

    void onText(StreamSource source, String text);

    void onException(StreamSource source, Throwable e);

    void onClosed(StreamSource source);
}
