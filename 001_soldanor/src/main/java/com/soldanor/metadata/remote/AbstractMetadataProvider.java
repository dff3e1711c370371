/*
 * Declares, as abstract methods, the calls the server makes on an adapter set's metadata provider,
 * and holds the settings that decide how the backend is called. Besides getBackend,
 * buildInvocationChain is the only concrete method: it wraps the lookup link so that calls run one
 * at a time when the backend takes no concurrent ones. All abstract methods but init and the three
 * is...Enabled flags throw MetadataFailureException. Their other wrapper exception names the stage
 * of the request, for example ItemRequestException for item and table checks and
 * SessionCloseException for the close calls.
 */
package com.soldanor.metadata.remote;

import com.soldanor.engine.InvocationChain;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.CustomizableItemEvent;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataControlListener;
import com.soldanor.interfaces.metadata.MetadataProvider;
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

/**
 * The metadata provider of an adapter set as the server asks it: what sessions, subscriptions and
 * updates need of the provider (the backend) that the set configures.
 */
public abstract class AbstractMetadataProvider {

    /** The adapter set's own provider. */
    protected final MetadataProvider backend;
    /** The name the provider is known by (its adapter set). */
    protected final String id;
    /** Whether the backend takes concurrent calls; if not, they are made one at a time. */
    protected final boolean concurrentBackendCalls;
    /** Whether the backend's methods are called as its public API only (the JDK 9 module rules). */
    protected final boolean jdk9Mode;

    /**
     * Only stores its arguments, all in final fields, so the call mode and the backend are fixed
     * for the object's life.
     */
    protected AbstractMetadataProvider(MetadataProvider backend, String id, boolean concurrentBackendCalls,
            boolean jdk9Mode) {
        this.backend = backend;
        this.id = id;
        this.concurrentBackendCalls = concurrentBackendCalls;
        this.jdk9Mode = jdk9Mode;
    }

    /** The chain of the backend's calls, over the link that finds its methods. */
    protected InvocationChain buildInvocationChain(InvocationChain lookup) {
        // When concurrentBackendCalls is false, the lookup link is wrapped by
        // InvocationChain.serialized; when it is true, the link is returned as given and nothing
        // here orders the calls.
        return concurrentBackendCalls ? lookup : InvocationChain.serialized(lookup);
    }

    public MetadataProvider getBackend() {
        return backend;
    }

    /**
     * The only abstract method declaring the provider's MetadataProviderException and not
     * MetadataFailureException; it shares ProviderSetupException only with setControlListener.
     */
    public abstract void init(Map<String, String> params, File configDir)
            throws MetadataProviderException, ProviderSetupException;

    /**
     * Named setListener on the delegate side.
     */
    public abstract void setControlListener(MetadataControlListener listener)
            throws MetadataFailureException, ProviderSetupException;

    /**
     * Gets both the item and itemName, where the delegate's customizeUpdate gets only the item;
     * its failures count as update processing, as with isSelected and notifyMpnTriggerFired.
     */
    public abstract void customizeUpdate(String user, String item, String itemName, CustomizableItemEvent event)
            throws MetadataFailureException, UpdateProcessingException;

    /**
     * One of the item-level checks that take itemName beside the item and fail as
     * ItemRequestException; the delegate's form takes the item only.
     */
    public abstract boolean enableUpdateCustomization(String user, String item, String itemName)
            throws MetadataFailureException, ItemRequestException;

    public abstract int getAllowedBufferSize(String user, String item, String itemName)
            throws MetadataFailureException, ItemRequestException;

    /**
     * A per-user limit, so unlike the item limits around it, it fails as SessionRequestException,
     * as notifyNewSession and wantsTablesNotification do.
     */
    public abstract double getAllowedMaxBandwidth(String user) throws MetadataFailureException, SessionRequestException;

    public abstract double getAllowedMaxItemFrequency(String user, String item, String itemName)
            throws MetadataFailureException, ItemRequestException;

    /**
     * Takes no user, as getMinSourceFrequency and modeMayBeAllowed do.
     */
    public abstract int getDistinctSnapshotLength(String item, String itemName)
            throws MetadataFailureException, ItemRequestException;

    /** The item names of a group: (user, session id, group, data adapter). */
    public abstract String[] getItems(String user, String sessionId, String group, String dataAdapter)
            throws ItemsException, MetadataFailureException, ItemRequestException;

    public abstract double getMinSourceFrequency(String item, String itemName)
            throws MetadataFailureException, ItemRequestException;

    /** The field names of a schema: (user, session id, group, data adapter, schema). */
    public abstract String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema)
            throws ItemsException, SchemaException, MetadataFailureException, ItemRequestException;

    public abstract boolean isModeAllowed(String user, String item, String itemName, Mode mode)
            throws MetadataFailureException, ItemRequestException;

    /**
     * Gets a data adapter name beside the item and selector, which the delegate's
     * isSelectorAllowed lacks.
     */
    public abstract boolean isSelectorAllowed(String user, String item, String selector, String dataAdapterName)
            throws MetadataFailureException, ItemRequestException;

    public abstract boolean isSelected(String user, String item, String itemName, String selector, ItemEvent event)
            throws MetadataFailureException, UpdateProcessingException;

    public abstract boolean modeMayBeAllowed(String item, String itemName, Mode mode)
            throws MetadataFailureException, ItemRequestException;

    public abstract void notifyNewSession(String user, String sessionId, Map params)
            throws CreditsException, NotificationException, MetadataFailureException, SessionRequestException;

    /**
     * Fails with SessionCloseException, the same category as the close notifications below.
     */
    public abstract int getSessionTimeToLive(String user, String sessionId)
            throws MetadataFailureException, SessionCloseException;

    /**
     * Opening tables fails as an item request, while notifyTablesClose fails as a session close.
     */
    public abstract void notifyNewTables(String user, String sessionId, TableInfo[] tables)
            throws CreditsException, NotificationException, MetadataFailureException, ItemRequestException;

    public abstract void notifySessionClose(String sessionId)
            throws NotificationException, MetadataFailureException, SessionCloseException;

    public abstract void notifyTablesClose(String sessionId, TableInfo[] tables)
            throws NotificationException, MetadataFailureException, SessionCloseException;

    /**
     * Declares AccessException and CreditsException as the delegate's notifyUser does, plus the
     * two wrapper exceptions.
     */
    public abstract void notifyUser(String user, String password, Map httpHeaders)
            throws AccessException, CreditsException, MetadataFailureException, UserNotificationException;

    /**
     * notifyUser with the client principal added; the delegate has both forms under the single
     * name notifyUser, told apart by argument count.
     */
    public abstract void notifyUserFallback(String user, String password, Map httpHeaders, String clientPrincipal)
            throws AccessException, CreditsException, MetadataFailureException, UserNotificationException;

    /**
     * The only method failing as MessageNotificationException.
     */
    public abstract void notifyUserMessage(String user, String sessionId, String message)
            throws CreditsException, NotificationException, MetadataFailureException, MessageNotificationException;

    public abstract boolean wantsTablesNotification(String user) throws MetadataFailureException, SessionRequestException;

    /**
     * The three MPN device and subscription notifications fail as item requests, like
     * notifyNewTables.
     */
    public abstract void notifyMpnDeviceAccess(String user, String sessionId, MpnDeviceInfo device)
            throws CreditsException, NotificationException, MetadataFailureException, ItemRequestException;

    public abstract void notifyMpnSubscriptionActivation(String user, String sessionId, TableInfo table,
            MpnSubscriptionInfo subscription)
            throws CreditsException, NotificationException, MetadataFailureException, ItemRequestException;

    public abstract void notifyMpnDeviceTokenChange(String user, String sessionId, MpnDeviceInfo device,
            String newDeviceToken)
            throws CreditsException, NotificationException, MetadataFailureException, ItemRequestException;

    public abstract boolean isMpnTriggerEnabled();

    /**
     * Has the delegate's parameter list in the same order, isSate included; its failures count as
     * update processing.
     */
    public abstract void notifyMpnTriggerFired(MpnDeviceInfo device, String adapter, String sessionId,
            List<String> subscriptionKeys, List<String> itemNames, String user, String itemName, boolean isSate)
            throws NotificationException, MetadataFailureException, UpdateProcessingException;

    public abstract boolean isAsyncNotifyUserEnabled();

    /**
     * Unlike the delegate's form, which completes a CompletableFuture, this one reports through a
     * UserNotificationCallback; AsyncNotificationException means the notification could not be
     * started.
     */
    public abstract void asyncNotifyUser(String user, String password, Map httpHeaders, String clientPrincipal,
            UserNotificationCallback callback) throws MetadataFailureException, AsyncNotificationException;

    public abstract boolean isAsyncNotifyUserMessageEnabled();

    /**
     * Same shape as asyncNotifyUser: the delegate takes a CompletableFuture in place of the
     * callback.
     */
    public abstract void asyncNotifyUserMessage(String user, String sessionId, String message,
            MessageNotificationCallback callback) throws MetadataFailureException, AsyncNotificationException;
}
