/*
 * Tests RemoteMetadataProvider and the MetadataSessionHook that tells a metadata backend about new
 * sessions. A hook registered in the static initialiser routes group "r002b-set" to the shared
 * Checking backend. That backend records each new session as user/id and refuses user mallory.
 * Adding a SessionRecord to a SessionTable therefore either notifies the backend or fails with
 * CreditsException and leaves the table empty. The other tests build providers directly over
 * LiteralBasedProvider backends to check item and schema splitting and the detection of async
 * notify methods.
 */
package com.soldanor.metadata.remote;

import com.soldanor.adapters.metadata.LiteralBasedProvider;
import com.soldanor.engine.request.ClientRequest;
import com.soldanor.engine.session.Reasons;
import com.soldanor.engine.session.SessionHooks;
import com.soldanor.engine.session.SessionRecord;
import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.m.request.SessionTable;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.*;

public class RemoteMetadataProviderTest {

    public static class Checking extends LiteralBasedProvider {
        /**
         * Holds the last user/id pair passed to notifyNewSession, and is read by the tests after a
         * session is added.
         */
        public volatile String seen;

        @Override
        public void notifyUser(String user, String password, Map headers) throws AccessException {
            // Only mallory is refused, and the message "no access for mallory" is what the tests
            // that use this backend check.
            if (user.equals("mallory")) {
                throw new AccessException("no access for " + user);
            }
        }

        @Override
        public void notifyNewSession(String user, String sessionID, Map context) {
            seen = user + "/" + sessionID;
        }
    }

    private static final Checking backend = new Checking();

    static {
        // The hook is registered once, when the class loads, so every test here sees it; any group
        // other than "r002b-set" gets null.
        SessionHooks.register(new MetadataSessionHook(group -> "r002b-set".equals(group) ? backend : null));
    }

    @Test
    public void newSessionIsToldWithUserAndId() throws Exception {
        SessionRecord record = new SessionRecord(new ClientRequest("alice", "r002b-set"), null, null);
        SessionTable table = new SessionTable();
        // Adding the record is what triggers notifyNewSession, using the id the record has been
        // given by then.
        table.add(record, null, new HashMap<>(), null);
        assertEquals("alice/" + record.getId(), backend.seen);
        table.close(record.getId(), Reasons.GENERIC.toReason());
    }

    @Test
    public void refusedUserRefusesTheSession() throws Exception {
        SessionRecord record = new SessionRecord(new ClientRequest("mallory", "r002b-set"), null, null);
        SessionTable table = new SessionTable();
        try {
            // The AccessException from notifyUser arrives wrapped as the cause of a
            // CreditsException.
            table.add(record, null, new HashMap<>(), null);
            fail();
        } catch (CreditsException e) {
            assertEquals("no access for mallory", e.getCause().getMessage());
        }
        // A refused record is given no id and is not kept in the table.
        assertNull(record.getId());
        assertEquals(0, table.count());
    }

    @Test
    public void itemsAndSchemaOfTheDefaultProvider() throws Exception {
        RemoteMetadataProvider provider = new RemoteMetadataProvider(new LiteralBasedProvider(), "DEFAULT", false, true);
        // The leading space in " item1 item2" yields no empty item, and the list splits into
        // exactly two names.
        assertArrayEquals(new String[] {"item1", "item2"}, provider.getItems("u", "s1", " item1 item2", null));
        assertArrayEquals(new String[] {"last", "time"}, provider.getSchema("u", "s1", "item1", null, "last time"));
    }

    /**
     * Declares the notifyUser and notifyUserMessage overloads that take a CompletableFuture, which
     * the provider is expected to detect and report as async-enabled.
     */
    public static class AsyncNotifying extends LiteralBasedProvider {
        public void notifyUser(String user, String password, Map headers, String principal, CompletableFuture<Void> result) {
            result.complete(null);
        }

        public void notifyUserMessage(String user, String sessionID, String message, CompletableFuture<Void> result) {
            result.complete(null);
        }
    }

    @Test
    public void asyncNotificationsOfABackendThatHasThem() throws Exception {
        RemoteMetadataProvider provider = new RemoteMetadataProvider(new AsyncNotifying(), "ASYNC", false, true);
        assertTrue(provider.isAsyncNotifyUserEnabled());
        assertTrue(provider.isAsyncNotifyUserMessageEnabled());
    }
}
