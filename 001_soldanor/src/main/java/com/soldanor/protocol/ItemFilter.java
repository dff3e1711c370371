/*
 * A connection filter that first checks the connection according to its kind, then matches the
 * chosen field set against optional tag, value and prefix criteria. Kind 1 reads fields from a
 * TLCP handshake on the connection's session. Kind 2 compares the configured login with an
 * expected one and reads fields from the state's config. The static initializer builds the log
 * message, records the assertion status and then creates the two shared factories in that order.
 */
package com.soldanor.protocol;

import com.soldanor.data.store.FieldValue;
import com.soldanor.init.Logger;
import com.soldanor.registry.events.EventListener;
import com.soldanor.init.Counter;
import com.soldanor.session.listener.StateView;

class ItemFilter implements ConnectionFilter {

    private final String expectedLogin;

    private final String tag;
    private final String value;
    private final String prefix;
    /**
     * Selects the branch in matches. Only 1 and 2 can ever pass, and every other value returns
     * false.
     */
    private final int kind;

    public static FilterFactory firstFactory;

    public static FilterFactory secondFactory;

    static final boolean assertionsDisabled;

    private static final String key;

    private static FilterFactory createFactory(final int variant) {
        return new IndexedFilterFactory(variant);
    }

    /**
     * Leaves expectedLogin null. If this constructor is given variant 2, the login comparison can
     * never succeed.
     */
    public ItemFilter(int variant, String tag, String value, String prefix) {
        this.kind = variant;
        this.expectedLogin = null;
        this.tag = tag;
        this.value = value;
        this.prefix = prefix;
    }

    /**
     * Always builds a kind-2 filter that only passes when the state's login equals the given
     * login.
     */
    public ItemFilter(String login, String branch, String value, String name) {
        this.kind = 2;
        this.expectedLogin = login;
        this.tag = branch;
        this.value = value;
        this.prefix = name;
    }

    @Override
    public boolean matches(Connection connection, EventListener listener, CounterRegistry registry,
            StateView state, Logger logger) throws NullPointerException {
        Counter[] counters = CounterRegistry.counters();
        FieldValue fields;
        switch (this.kind) {
            case 1:
                if (connection.session() == null) {
                    logger.log(key);
                    return false;
                }

                // A missing session returns false before this point, so session() is dereferenced
                // only when it is non-null.
                Handshake handshake = connection.session().handshake();
                if (handshake == null) {
                    return false;
                }

                // Only TLCP handshakes continue. A handshake of any other protocol rejects the
                // connection.
                if (handshake.protocol != Protocol.TLCP) {
                    return false;
                }

                // This null check only runs when assertions are enabled for Filters. Otherwise it
                // is skipped.
                if (!assertionsDisabled && handshake.values == null) {
                    throw new AssertionError();
                }

                fields = handshake.values;
                // Without registered counters the filter never matches.
                if (counters == null) {
                    logger.log(key);
                    return false;
                }
                break;
            case 2:
                String login = state.getConfig().id;
                if (login == null) {
                    return false;
                }

                // The comparison is exact and case-sensitive, and a null configured login has
                // already been rejected above.
                if (!login.equals(this.expectedLogin)) {
                    return false;
                }

                fields = state.getConfig().getValue();
                // Without registered counters the filter never matches.
                if (counters == null) {
                    return false;
                }
                break;
            default:
                return false;
        }

        // A null criterion imposes no condition. All three checks must pass, so a filter with all
        // three null accepts any connection that reaches this point.
        if (this.tag != null && !fields.matchesTag(this.tag)) {
            return false;
        }

        if (this.value != null && !fields.matchesValue(this.value)) {
            return false;
        }

        if (this.prefix != null && !fields.matchesPrefix(this.prefix)) {
            return false;
        }

        return true;
    }

    static {
        // The log message is stored XOR-encoded with a rolling key.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 109;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 48;
            }
            chars[i] = (char) (chars[i] ^ (117 ^ mask));
        }
        key = new String(chars).intern();

        // Computed before the factories are created, so it is already set if factory construction
        // leads to matches running.
        assertionsDisabled = !Filters.class.desiredAssertionStatus();

        firstFactory = createFactory(1);
        // The two shared factories differ only in the variant they pass, 1 or 2.
        secondFactory = createFactory(2);
    }
}
