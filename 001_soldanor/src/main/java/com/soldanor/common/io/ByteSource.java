package com.soldanor.common.io;

/** Something whose content can be had as bytes. */
public interface ByteSource {

    byte[] getBytes();
}
