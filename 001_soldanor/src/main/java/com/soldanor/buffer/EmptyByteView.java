/*
 * Byte view over a whole array, with a shared instance over a zero-length array.
 */
package com.soldanor.buffer;

import com.soldanor.common.io.ByteSource;

public final class EmptyByteView extends ByteView implements Buffer
{
    
    public static final EmptyByteView EMPTY = new EmptyByteView(new byte[0]);
    
    EmptyByteView(byte[] buf)
    {
        super(buf, 0, buf.length, null);
    }
    
    private EmptyByteView(byte[] buf, int begin, int end)
    {
        super(buf, begin, end, null);
    }
    
    // Wraps the bytes of the given source
    public EmptyByteView(ByteSource in)
    {
        this(in.getBytes());
    }
    
    @Override
    public byte[] toByteArray()
    {
        // When the view spans the entire backing array, it is consumed by moving the position to
        // the end, and the backing array itself is returned; any narrower range goes to the
        // superclass.
        if (ByteView.getBegin(this) == 0 && ByteView.getEnd(this) == ByteView.getBuffer(this).length)
        {
            ByteView.setPosition(this, ByteView.getEnd(this));
            return ByteView.getBuffer(this);
        }
        else
            return super.toByteArray();
        
    }
    
    @Override
    public ByteView slice(int length)
    {
        // Returns this same view whatever length is asked for.
        return this;
    }
    
    /**
     * Token-taking constructors ignore the token and delegate.
     */
    EmptyByteView(byte[] buf, int begin, int end, ViewToken token)
    {
        this(buf, begin, end);
    }
    
    EmptyByteView(byte[] buf, ViewToken token)
    {
        this(buf);
    }
    
}
