/*
 * Mirrors a metadata provider's own signatures for the remote provider: item names only, raw Maps,
 * and the provider's checked exceptions such as CreditsException and NotificationException, with
 * no wrapper exceptions. The two asynchronous notifications take a CompletableFuture for their
 * outcome instead of a callback. Where a call has two shapes, they appear either as overloads, as
 * with notifyUser, or under a separate name, as with getItemsPlaceholder.
 */
package com.soldanor.metadata.remote;

import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.CustomizableItemEvent;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataControlListener;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.interfaces.metadata.MpnSubscriptionInfo;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.interfaces.metadata.TableInfo;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The provider's methods as the remote provider calls them, through an invocation chain: each is
 * matched by name and parameters to the provider's public method (the placeholder ones to the
 * form that {@link PlaceholderMethod} names); a provider without it gives a MethodAccessException.
 */
interface MetadataDelegate {
    /**
     * Takes the parameters as a raw Map and is the only method declaring
     * MetadataProviderException.
     */
    void init(Map params, File configDir) throws MetadataProviderException;

    /**
     * Called setControlListener on the abstract provider.
     */
    void setListener(MetadataControlListener listener);

    void customizeUpdate(String user, String item, CustomizableItemEvent event);

    boolean enableUpdateCustomization(String user, String item);

    int getAllowedBufferSize(String user, String item);

    double getAllowedMaxBandwidth(String user);

    double getAllowedMaxItemFrequency(String user, String item);

    int getDistinctSnapshotLength(String item);

    /**
     * Carries the data adapter that the three-argument getItems below lacks.
     */
    String[] getItemsPlaceholder(String user, String sessionID, String group, String dataAdapter) throws ItemsException;

    String[] getItems(String user, String sessionID, String group) throws ItemsException;

    double getMinSourceFrequency(String item);

    /**
     * Has no data adapter argument and no placeholder twin in this interface.
     */
    String[] getSchema(String user, String sessionID, String group, String schema) throws ItemsException, SchemaException;

    boolean isModeAllowed(String user, String item, Mode mode);

    boolean isSelectorAllowed(String user, String item, String selector);

    boolean isSelected(String user, String item, String selector, ItemEvent event);

    boolean modeMayBeAllowed(String item, Mode mode);

    void notifyNewSession(String user, String sessionID, Map clientContext) throws CreditsException, NotificationException;

    /**
     * Declares no checked exception, like every getter and check above it except
     * getItemsPlaceholder, getItems and getSchema.
     */
    int getSessionTimeToLive(String user, String sessionID);

    void notifyNewTables(String user, String sessionID, TableInfo[] tables) throws CreditsException, NotificationException;

    void notifySessionClose(String sessionID) throws NotificationException;

    void notifyTablesClose(String sessionID, TableInfo[] tables) throws NotificationException;

    void notifyUser(String user, String password, Map httpHeaders) throws AccessException, CreditsException;

    /**
     * Same name as the three-argument notifyUser; matching by parameters tells them apart by the
     * extra clientPrincipal.
     */
    void notifyUser(String user, String password, Map httpHeaders, String clientPrincipal)
            throws AccessException, CreditsException;

    void notifyUserMessage(String user, String sessionID, String message) throws CreditsException, NotificationException;

    boolean wantsTablesNotification(String user);

    void notifyMpnDeviceAccess(String user, String sessionID, MpnDeviceInfo device)
            throws CreditsException, NotificationException;

    void notifyMpnSubscriptionActivation(String user, String sessionID, TableInfo table, MpnSubscriptionInfo subscription)
            throws CreditsException, NotificationException;

    void notifyMpnDeviceTokenChange(String user, String sessionID, MpnDeviceInfo device, String newDeviceToken)
            throws CreditsException, NotificationException;

    /**
     * Takes the MPN arguments in the abstract provider's order, isSate included.
     */
    void notifyMpnTriggerFired(MpnDeviceInfo device, String adapter, String sessionID, List<String> subscriptionKeys,
            List<String> itemNames, String user, String itemName, boolean isSate) throws NotificationException;

    /**
     * Declares no exception: the outcome travels through result, a Void future.
     */
    void asyncNotifyUser(String user, String password, Map httpHeaders, String clientPrincipal,
            CompletableFuture<Void> result);

    /**
     * Same pattern as asyncNotifyUser, for a client's message.
     */
    void asyncNotifyUserMessage(String user, String sessionID, String message, CompletableFuture<Void> result);
}
