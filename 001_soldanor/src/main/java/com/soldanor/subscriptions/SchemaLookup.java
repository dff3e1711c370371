package com.soldanor.subscriptions;

import com.soldanor.data.map.Session;
import com.soldanor.map.ClientContext;
import com.soldanor.map.ProviderRegistry;

import java.util.function.Function;

/** Finds the data adapter that a request names, for the tables a builder makes for a session. */
class SchemaLookup implements Function<String, ClientContext> {

    final SubscriptionBuilder builder;
    final Session client;

    SchemaLookup(SubscriptionBuilder builder, Session client) {
        this.builder = builder;
        this.client = client;
    }

    @Override
    public ClientContext apply(String name) {
        return ProviderRegistry.getInstance().getContext(client, name);
    }
}
