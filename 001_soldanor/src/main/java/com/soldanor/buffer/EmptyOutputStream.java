package com.soldanor.buffer;

import java.io.ByteArrayOutputStream;

/** An output stream that keeps nothing: what a finished frame gives to late writers. */
final class EmptyOutputStream extends ByteArrayOutputStream
{
    EmptyOutputStream()
    {
        super(0);
    }
    
    @Override
    public synchronized void write(int b)
    {
    }
    
    @Override
    public synchronized void write(byte[] b, int off, int len)
    {
    }
}
