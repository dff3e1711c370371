package com.soldanor.interfaces.data;

import java.io.File;
import java.util.Map;

/** A data provider: started with its configured parameters, it feeds its listener with item updates. */
public interface DataProvider {

    /** Starts the provider with its configured parameters and the folder of its configuration. */
    void init(Map params, File configDir) throws DataProviderException;

    /** The listener the provider sends its updates to. */
    void setListener(ItemEventListener listener);
}
