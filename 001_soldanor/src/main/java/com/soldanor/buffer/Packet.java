package com.soldanor.buffer;

/** A payload to send, with room for its header (see {@link Base#encode}). */
final class Packet
{
    static final int HEADER_LENGTH = 8;
    
    private final byte[] header = new byte[HEADER_LENGTH];
    private final byte[] payload;
    
    /**
     * @param shared whether the packet uses the given array itself (else it keeps a copy of it)
     */
    Packet(byte[] payload, boolean shared)
    {
        this.payload = shared ? payload : payload.clone();
    }
    
    byte[] getHeader()
    {
        return this.header;
    }
    
    byte[] getPayload()
    {
        return this.payload;
    }
}
