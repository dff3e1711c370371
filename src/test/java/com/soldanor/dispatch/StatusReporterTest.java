/*
 * Checks what StatusReporter writes to its line sink for results, requests and state changes.
 */
package com.soldanor.dispatch;

import static org.junit.Assert.assertEquals;

import com.soldanor.session.client.StatusFilters;
import com.soldanor.subscriptions.ClientRequest;
import com.soldanor.transport.scheduling.TaskResult;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class StatusReporterTest {

    private final List<String> lines = new ArrayList<>();

    @Test
    public void batchWritesInactiveStatusWithItsCodeAndSkipsSkippable() {
        StatusReporter r = new StatusReporter(lines::add, true, false);
        // A result flagged SKIPPABLE writes nothing; the same result with no flags writes its
        // request number, 7.
        r.onResult(new TaskResult(StatusFilters.BLOCKED_STATUS, new ClientRequest(7), StatusFilters.SKIPPABLE));
        r.onResult(new TaskResult(StatusFilters.BLOCKED_STATUS, new ClientRequest(7), 0));
        // The comma inside the value is percent-encoded as %2C, so it cannot be read as a
        // separator.
        r.onRequest(new ClientRequest(3), "a,b");
        // onState adds no line here.
        r.onState(true);
        // record tags are protocol tokens the first commit does not hold: empty
        assertEquals(List.of(",7", ",3,a%2Cb"), lines);
    }
}
