/*
 * Pairs a request with its response and parses the response into data once, at construction.
 * Notified, failed and closed states are all read from that data through RecordStatus, and the
 * record counts as ready when it is notified or failed. reset drops the request, response and
 * context but keeps data, so status queries still work afterwards.
 */
package com.soldanor.buffer;

import com.soldanor.common.Metadata;
import com.soldanor.common.MimeType;
import com.soldanor.protocol.RecordStatus;
import com.soldanor.text.Request;
import com.soldanor.text.Response;

public class ExchangeRecord extends CancellableTask
{
    static final boolean ASSERTIONS_DISABLED = !Base.class.desiredAssertionStatus();
    
    private Request request;
    private Response response;
    private RequestContext context;
    
    private final MimeType data;
    
    public ExchangeRecord(Request request, Response response)
    {
        this.request = request;
        this.response = response;
        
        this.data = RecordFactory.parse(response);
        
        // With assertions enabled, a response that parses to null aborts construction.
        if (!ASSERTIONS_DISABLED)
        {
            if (this.data == null)
            {
                throw new AssertionError();
            }
        }
    }
    
    public void setContext(RequestContext context)
    {
        this.context = context;
    }
    
    @Override
    public boolean isReady()
    {
        return this.isNotified() || this.isFailed();
    }
    
    public boolean isNotified()
    {
        return RecordStatus.isNotified(this.data);
    }
    
    public boolean isFailed()
    {
        return RecordStatus.isFailed(this.data);
    }
    
    public boolean isClosed()
    {
        return RecordStatus.isClosed(this.data);
    }
    
    public MimeType getData()
    {
        return this.data;
    }
    
    /**
     * getMetadata reads through request, so it needs a record that has not been reset.
     */
    public void reset()
    {
        // Release the references
        this.response = null;
        this.request = null;
        this.context = null;
    }
    
    public Metadata getMetadata()
    {
        return this.request.getMetadata();
    }
    
    public Response getResponse()
    {
        return this.response;
    }
    
    public RequestContext getContext()
    {
        return this.context;
    }
}
