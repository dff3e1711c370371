package com.soldanor.h.subscription;

import com.soldanor.map.ClientSettings;

/**
 * The session side of a subscription request: the user of the session, what its metadata
 * provider says (the settings) and whether the request listed the fields itself.
 */
public class Notification {

    private final String user;
    private final ClientSettings settings;
    private final boolean fieldList;

    public Notification(String user, ClientSettings settings, boolean fieldList) {
        this.user = user;
        this.settings = settings;
        this.fieldList = fieldList;
    }

    private com.soldanor.data.map.Session session;

    public Notification(String user, ClientSettings settings, boolean fieldList, com.soldanor.data.map.Session session) {
        this(user, settings, fieldList);
        this.session = session;
    }

    /** The session that sent the request. */
    public com.soldanor.data.map.Session getSession() {
        return session;
    }

    private com.soldanor.adapter.map.ProviderClient client;

    public Notification(String user, ClientSettings settings, boolean fieldList, com.soldanor.adapter.map.ProviderClient client) {
        this(user, settings, fieldList);
        this.client = client;
    }

    /** The provider the messages of the session's user are forwarded to. */
    public com.soldanor.adapter.map.ProviderClient getClient() {
        return client;
    }

    /** The user the messages are forwarded for. */
    public String getChannel() {
        return user;
    }

    public ClientSettings getClientSettings() {
        return settings;
    }

    public String getUser() {
        return user;
    }

    public ClientSettings getSettings() {
        return settings;
    }

    /** Whether the request comes from the server itself, with no user. */
    public boolean isInternal() {
        return user == null;
    }

    public boolean hasFieldList() {
        return fieldList;
    }
}
