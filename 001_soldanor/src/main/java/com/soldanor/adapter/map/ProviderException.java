package com.soldanor.adapter.map;

import com.soldanor.data.map.ItemException;

/** Thrown when the provider a message is forwarded to cannot take it. */
public class ProviderException extends ItemException {

    public ProviderException(String message) {
        super(message);
    }
}
