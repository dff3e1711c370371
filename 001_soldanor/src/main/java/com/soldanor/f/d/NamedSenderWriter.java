package com.soldanor.f.d;

/** A sender that names itself and tells its own attributes. */
public interface NamedSenderWriter extends SenderWriter {
    String senderName();

    SenderAttributes attributes();
}
