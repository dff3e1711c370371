package com.soldanor.metadata.remote;

import com.soldanor.engine.session.CloseReason;
import com.soldanor.engine.session.SessionHooks;
import com.soldanor.engine.session.SessionRecord;
import com.soldanor.init.Logger2;
import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.server.adapters.AdapterSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Tells the metadata provider of a session's adapter set (the group its client asks for), through
 * a RemoteMetadataProvider, of the sessions that open and close: the user is checked first
 * (notifyUser), then the new session is told with its id (notifyNewSession), and its time to
 * live is the provider's. A refusal of the provider refuses the session.
 */
public class MetadataSessionHook implements SessionHooks.Hook {
    private static final Logger2 log = Logger2.getLogger(MetadataSessionHook.class.getName());

    private final Function<String, MetadataProvider> backends;
    private final Map<MetadataProvider, RemoteMetadataProvider> providers = new ConcurrentHashMap<>();

    /** @param backends the metadata provider of an adapter set by its name (null: none) */
    public MetadataSessionHook(Function<String, MetadataProvider> backends) {
        this.backends = backends;
    }

    /** Registers the hook over the adapter sets the start loaded. */
    public static MetadataSessionHook install(com.soldanor.dispatch.context.ServerContext adapters) {
        MetadataSessionHook hook = new MetadataSessionHook(group -> {
            AdapterSet set = group == null ? null : adapters.getAdapterSet(group);
            return set == null ? null : set.getMetadataProvider();
        });
        SessionHooks.register(hook);
        return hook;
    }

    /** The remote provider over the metadata provider of the adapter set, or null if it has none. */
    public RemoteMetadataProvider getProvider(String group) {
        MetadataProvider backend = backends.apply(group);
        if (backend == null) {
            return null;
        }
        return providers.computeIfAbsent(backend, b -> new RemoteMetadataProvider(b, group, true, true));
    }

    /** Checks the user of the session. */
    @Override
    public void onOpen(SessionRecord record, Map info) throws CreditsException, NotificationException {
        checkUser(getProvider(record.getClientRequest().getGroup()), record, info);
    }

    /** Checks the user of the session with the provider (null: none, nothing to check). */
    private static void checkUser(RemoteMetadataProvider provider, SessionRecord record, Map info)
            throws CreditsException, NotificationException {
        if (provider == null) {
            return;
        }
        try {
            provider.notifyUser(record.getClientRequest().getName(), null, info);
        } catch (AccessException e) {
            CreditsException refused = new CreditsException(0, e.getMessage());
            refused.initCause(e);
            throw refused;
        } catch (MetadataFailureException | UserNotificationException e) {
            throw failure(e);
        }
    }

    /** Checks the user, then tells the provider of the new session and takes its time to live. */
    @Override
    public void onOpen(SessionRecord record, String id, Map info) throws CreditsException, NotificationException {
        RemoteMetadataProvider provider = getProvider(record.getClientRequest().getGroup());
        checkUser(provider, record, info);
        if (provider == null) {
            return;
        }
        String user = record.getClientRequest().getName();
        try {
            provider.notifyNewSession(user, id, info);
        } catch (MetadataFailureException | SessionRequestException e) {
            throw failure(e);
        }
        record.setPolicy((group, sessionId) -> {
            try {
                return provider.getSessionTimeToLive(user, sessionId);
            } catch (MetadataFailureException | SessionCloseException e) {
                log.warn("no time to live for session " + sessionId + ": " + e.getMessage());
                return 0;
            }
        });
    }

    @Override
    public void onClose(SessionRecord record, CloseReason reason) {
        RemoteMetadataProvider provider = getProvider(record.getClientRequest().getGroup());
        if (provider == null || record.getId() == null) {
            return;
        }
        try {
            provider.notifySessionClose(record.getId());
        } catch (NotificationException | MetadataFailureException | SessionCloseException e) {
            log.warn("close of session " + record.getId() + " not told: " + e.getMessage());
        }
    }

    private static NotificationException failure(Exception e) {
        NotificationException failure = new NotificationException(e.getMessage());
        failure.initCause(e);
        return failure;
    }
}
