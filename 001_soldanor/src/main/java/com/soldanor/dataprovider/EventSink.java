package com.soldanor.dataprovider;

/**
 * The sink of the edition item: told that the edition details have changed, it sends them again as
 * an update of the item.
 */
public class EventSink {
    private final InternalDataProvider provider;
    private final Object itemHandle;

    EventSink(InternalDataProvider provider, Object itemHandle) {
        this.provider = provider;
        this.itemHandle = itemHandle;
    }

    public void onEvent() {
        ServerInfoProvider.sendEditionDetails(InternalDataProvider.getListener(provider), itemHandle);
    }
}
