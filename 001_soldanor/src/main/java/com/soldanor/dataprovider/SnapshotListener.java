package com.soldanor.dataprovider;

/**
 * The listener of the client libraries item: told that the client libraries have changed, it sends
 * them again as an update of the item.
 */
public class SnapshotListener {
    private final InternalDataProvider provider;
    private final Object itemHandle;

    SnapshotListener(InternalDataProvider provider, Object itemHandle) {
        this.provider = provider;
        this.itemHandle = itemHandle;
    }

    public void onSnapshot() {
        ServerInfoProvider.sendClientLibs(InternalDataProvider.getListener(provider), itemHandle);
    }
}
