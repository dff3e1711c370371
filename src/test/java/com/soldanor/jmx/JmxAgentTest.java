/*
 * Starts a ServerCore and a JmxAgent and checks the beans the agent puts on the platform MBean
 * server: the server bean's attributes and block operation, a thread pool bean for a
 * ConnectionHost, and the Load bean listing pools. A second test shows that reduced mode registers
 * the server bean and nothing under type=Load. The @After hook stops the agent and then the host,
 * each only when it was created.
 */
package com.soldanor.jmx;

import static org.junit.Assert.*;

import com.soldanor.init.Logger2;
import com.soldanor.registry.ServerCore;
import com.soldanor.scheduler.BaseTask;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.ScopeNode;
import com.soldanor.scheduler.Transport;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.junit.After;
import org.junit.Test;

public class JmxAgentTest {
    private final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    private ConnectionHost host;
    private JmxAgent agent;

    @After
    public void stop() {
        if (agent != null) agent.stop();
        if (host != null) host.stop();
    }

    @Test
    public void jmxClientReadsServerAndPoolsAndBlocksTheServer() throws Exception {
        ServerCore core = new ServerCore("1.0", 100);
        core.start();
        // true selects full JMX; 50 is the period the 200 ms sleep below counts as a few sampling
        // periods.
        agent = JmxAgent.start(core, true, 50);
        // The pool is named "jmxpool", and its 4 and 2 come back as MaxThreads 4 and at least 2
        // current threads.
        host = ConnectionHost.create(ScopeNode.newTransientScope("jmxpool", Transport.OTHER, null), 4, 2, 1000L,
                Logger2.getLogger("jmxpool"));
        // Ten tasks are run and awaited so the pool has done work and emptied its queue before its
        // attributes are read, which is why Queue is expected to be 0.
        CountDownLatch done = new CountDownLatch(10);
        for (int i = 0; i < 10; i++) {
            host.runTask(new BaseTask() {
                public void execute() {
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));

        ObjectName server = JmxAgent.serverName();
        assertEquals(Boolean.TRUE, mbs.getAttribute(server, "IsFullJMXEnabled"));
        assertEquals("RUNNING", mbs.getAttribute(server, "Status"));
        assertEquals("1.0", mbs.getAttribute(server, "LSVersion"));
        assertEquals(100, mbs.getAttribute(server, "MaxSessions"));
        // MaxSessions is writable over JMX and the new value lands in the core itself.
        mbs.setAttribute(server, new Attribute("MaxSessions", 5));
        assertEquals(5, core.getMaxSessions());

        ObjectName pool = JmxAgent.threadPoolName("jmxpool");
        assertEquals(4, mbs.getAttribute(pool, "MaxThreads"));
        assertTrue((Integer) mbs.getAttribute(pool, "CurrentThreads") >= 2);
        assertEquals(0, mbs.getAttribute(pool, "Queue"));
        long before = System.currentTimeMillis();
        Thread.sleep(200); // a few sampling periods
        // A LastRefreshTime at or after the time taken before the sleep shows a refresh ran during
        // it.
        assertTrue(((java.util.Date) mbs.getAttribute(server, "LastRefreshTime")).getTime() >= before);
        assertNotNull(mbs.getAttribute(pool, "Throughput"));
        List<?> pools = (List<?>) mbs.getAttribute(new ObjectName("com.soldanor:type=Load"), "ThreadPools");
        assertTrue(pools.contains("jmxpool"));

        // block(true) returns TRUE, and while blocked the status reads BLOCKED and the core
        // refuses a session; block(false) brings back RUNNING.
        assertEquals(Boolean.TRUE, mbs.invoke(server, "block", new Object[] {true}, new String[] {"java.lang.Boolean"}));
        assertTrue(core.isBlocked());
        assertEquals("BLOCKED", mbs.getAttribute(server, "Status"));
        assertFalse(core.acceptsSession(0));
        mbs.invoke(server, "block", new Object[] {false}, new String[] {"java.lang.Boolean"});
        assertEquals("RUNNING", mbs.getAttribute(server, "Status"));
    }

    @Test
    public void reducedModeRegistersOnlyTheMinimalBean() throws Exception {
        // false selects reduced mode, with a max session count of 0.
        agent = JmxAgent.start(new ServerCore("1.0", 0), false, 50);
        assertEquals(Boolean.FALSE, mbs.getAttribute(JmxAgent.serverName(), "IsFullJMXEnabled"));
        assertTrue(mbs.queryNames(new ObjectName("com.soldanor:type=Load,*"), null).isEmpty());
    }
}
