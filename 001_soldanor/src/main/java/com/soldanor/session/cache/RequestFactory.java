package com.soldanor.session.cache;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.data.protocol.Subscription;
import com.soldanor.util.buffer.Delimiter;
import com.soldanor.util.buffer.MessageBuffer;

/**
 * Writes the subscription request of a page: its command token, the group of items, the table,
 * then its four numbers, in order, separated by commas.
 */
final class RequestFactory {

    private static final Delimiter separator = new Delimiter(',');

    private RequestFactory() {
    }

    static Subscription create(ItemGroup command, ItemGroup group, ItemGroup table, int first, int second, int third,
            int fourth) {
        MessageBuffer b = new MessageBuffer(32, true);
        b.appendToken(command);
        b.appendDelimiter(separator);
        b.append(group);
        b.appendDelimiter(separator);
        b.append(table);
        for (int value : new int[] { first, second, third, fourth }) {
            b.appendDelimiter(separator);
            b.appendString(Integer.toString(value));
        }
        return b;
    }
}
