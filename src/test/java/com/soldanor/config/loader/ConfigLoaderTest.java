/*
 * Loads adapter configuration files through ServerContext.loadAdapters and checks three outcomes.
 * The shipped file yields set MAIN, with its metadata provider and two data providers, and becomes
 * the current context. An unknown class name fails with the class loader's exception as cause. A
 * missing file fails with FileNotFoundException. The JMS data provider built by the first test is
 * kept so it can be stopped afterwards.
 */
package com.soldanor.config.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldanor.adapters.metadata.LiteralBasedProvider;
import com.soldanor.dataprovider.InternalDataProvider;
import com.soldanor.dispatch.context.ServerContext;
import com.soldanor.init.Logger2;
import com.soldanor.jms_extender.JmsExtenderDataAdapter;
import com.soldanor.registry.ConnectionContext;
import com.soldanor.server.adapters.AdapterSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class ConfigLoaderTest {

    private JmsExtenderDataAdapter jms;

    @After
    public void stopJms() {
        if (jms != null) {
            jms.stop();
        }
    }

    /**
     * Each load uses a fresh ConnectionContext and a logger named test.
     */
    private static ServerContext load(File file) throws Exception {
        return ServerContext.loadAdapters(new ConnectionContext("test"), file, Logger2.getLogger("test"));
    }

    @Test
    public void loadsTheShippedAdapterSet() throws Exception {
        AdapterSet set = load(new File("conf/adapters.xml")).getAdapterSet("MAIN");
        assertTrue(set.getMetadataProvider() instanceof LiteralBasedProvider);
        assertTrue(set.getDataProvider("INTERNAL") instanceof InternalDataProvider);
        assertTrue(set.getDataProvider("JMS") instanceof JmsExtenderDataAdapter);
        jms = (JmsExtenderDataAdapter) set.getDataProvider("JMS");
        // The metadata provider splits the item list on runs of spaces and drops the outer ones: "
        // a  b " gives a and b.
        assertArrayEquals(new String[] {"a", "b"}, set.getMetadataProvider().getItems(null, null, " a  b "));
        // Loading also installs the result as the current ServerContext.
        assertEquals(set, ServerContext.getCurrent().getAdapterSet("MAIN"));
    }

    @Test
    public void refusesAClassThatDoesNotExist() throws Exception {
        File file = File.createTempFile("adapters", ".xml");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), "<a><S><m>com.soldanor.adapters.metadata.LiteralBasedProvider</m><D>no.such.Provider</D></S></a>".getBytes("UTF-8"));
        try {
            load(file);
            // Reaching this line means the unknown class was accepted.
            fail();
        } catch (AdapterLoadException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
            // The cause's message is the name of the class that could not be found.
            assertEquals("no.such.Provider", e.getCause().getMessage());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingConfigurationFails() throws Exception {
        load(new File("conf/no-such-adapters.xml"));
    }
}
