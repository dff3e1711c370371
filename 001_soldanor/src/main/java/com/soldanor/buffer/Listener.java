package com.soldanor.buffer;

/** Told of each value (a count of bytes written) as a write goes on. */
interface Listener
{
    void onValue(int v);
}
