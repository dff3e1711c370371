/*
 * Callback contract for access errors, credits errors, item updates and an end signal.
 */
package com.soldanor.map;

import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;

public interface TableEventHandler {
    void onAccessError(AccessException accessException);

    void onCreditsError(CreditsException creditsException);

    void onEnd();

    void onItemUpdate(ItemUpdate itemUpdate);
}
