package com.soldanor.buffer;

/** The buffer package's writers take their assertion status from this class. */
final class Buffers
{
    private Buffers()
    {
    }
}
