package com.soldanor.interfaces.data;

/**
 * A data provider that the server asks for the items the sessions subscribe: it starts feeding an
 * item on subscribe, with the handle its updates are to carry, and stops on unsubscribe.
 */
public interface SmartDataProvider extends DataProvider {

    void subscribe(String itemName, Object itemHandle, boolean needsIterator)
            throws SubscriptionException, FailureException;

    void unsubscribe(String itemName) throws SubscriptionException, FailureException;

    boolean isSnapshotAvailable(String itemName) throws SubscriptionException;
}
