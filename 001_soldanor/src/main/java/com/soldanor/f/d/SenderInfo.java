package com.soldanor.f.d;

/** What is known of a sender when it asks for a log face. */
public interface SenderInfo {
}
