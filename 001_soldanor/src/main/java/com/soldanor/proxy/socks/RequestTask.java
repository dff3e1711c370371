package com.soldanor.proxy.socks;

import com.soldanor.core.NamedTask;
import com.soldanor.core.Schedulers;
import com.soldanor.core.ServiceException;
import com.soldanor.core.util.Logger2;
import com.soldanor.proxy.listener.ProxyRequest;

/**
 * {@code RequestTask} objects attach the connection of a request to its target, or reject
 * the request when that is not possible.
 */
final class RequestTask extends NamedTask {

    /**
     * The request processed by this task.
     */
    final ProxyRequest request;
    
    /** 
     * The listener passed along with {@link #request}.
     */
    final RequestListener listener;
    
    /**
     * The target to which the connection of {@link #request} is attached.
     */
    final Logger2 target;
    
    /**
     * Builds a new {@code RequestTask}.
     * 
     * @param schedulers The schedulers passed to {@code super()}.
     * 
     * @param name The task name passed to {@code super()}.
     * 
     * @param request The request processed by this task.
     * 
     * @param listener The listener passed along with the request.
     * 
     * @param target The target to which the request's connection is attached.
     */
    RequestTask(Schedulers schedulers, String name, ProxyRequest request, RequestListener listener, Logger2 target) {
        super(schedulers, name);
        this.request = request;
        this.listener = listener;
        this.target = target;
    }
    
    @Override
    public void execute() {
        boolean attached = false;
        try {
            attached = Acceptor.canAttach(request.getQuery(), listener, request.getConnection(), target);
        } catch (ServiceException e) {
            /* A failed check leaves the request unattached, so it is rejected below. */
        }
        if (attached) {
            Acceptor.attach(request.getConnection(), target);
            request.accept();
        } else {
            request.reject();
        }
    }
}
