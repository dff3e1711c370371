package com.soldanor.protocol;

import com.soldanor.init.InitException;

/** Gives the connection filter that stands under a name. */
public interface FilterProvider {

    public ConnectionFilter openSession(String name) throws InitException;
}
