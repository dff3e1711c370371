/*
 * Adapts a Listener to a buffered writer: each received value goes to the writer's internal flush,
 * always with false.
 */
package com.soldanor.buffer;

class ListenerAdapter implements Listener
{
    
    final AbstractBufferedWriter owner;
    
    ListenerAdapter(AbstractBufferedWriter owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onValue(int v)
    {
        AbstractBufferedWriter.invokeFlushInternal(this.owner, v, false);
    }
}
