package com.soldanor.buffer;

import com.soldanor.session.Connection;

// Context associated with a request: its connection and the handler of its response
public class RequestContext
{
    private final Connection connection;
    private volatile ResponseFuture handler;
    
    public RequestContext(Connection connection)
    {
        this.connection = connection;
    }
    
    public Connection getConnection()
    {
        return this.connection;
    }
    
    // To be used to receive a notification of the arrival of the response
    public ResponseFuture getHandler()
    {
        return this.handler;
    }
    
    public void setHandler(ResponseFuture handler)
    {
        this.handler = handler;
    }
}
