/*
 * Drives DeployMeService directly, without an OSGi framework: lookups before and after loading
 * topologies, rejection of bad XML, URLs, paths and null arguments, and deployment by machine, by
 * cluster and by server. Deployments are checked by reading back the jonas.properties written
 * under each server's base. The helpers topology and deployed are also used by the integration
 * test.
 */
package org.ow2.jasmine.deployme.osgi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.xml.bind.JAXBException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.ow2.jasmine.deployme.v2.DeploymeV2;

/**
 * Tests DeployMeService as iPOJO makes it.
 */
public class DeployMeServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built directly, so it starts with no deployment manager until initForTest or a deploy call.
     */
    private final DeployMeService service = new DeployMeService();

    /**
     * @return the test topology, with its bases in the temporary folder
     */
    static String topology(final File bases) throws Exception {
        // Every "target/bases" in the resource is replaced by the given folder, so deployments
        // write under the temporary folder rather than the working directory.
        final URL url = DeployMeServiceTest.class.getResource("/test-topology.xml");
        return new String(Files.readAllBytes(Paths.get(url.toURI())), StandardCharsets.UTF_8)
                .replace("target/bases", bases.getPath());
    }

    /**
     * @return the properties written for a server, or null if none were
     */
    static Properties deployed(final File base) throws IOException {
        final File file = new File(base, "conf/jonas.properties");
        // Returning null lets tests assert that a server was not deployed.
        if (!file.isFile()) {
            return null;
        }
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    public void loadsTopologyAndLooksUp() throws Exception {
        assertNull(service.getInstance());
        service.initForTest();
        assertTrue(service.getInstance() instanceof DeploymeV2);
        // With no topology loaded yet, lookups return null instead of throwing.
        assertNull(service.getServer("prod", "node1"));
        assertNull(service.getAgentJavaHome("agent1", "prod"));

        service.loadTopology(getClass().getResource("/test-topology.xml"));
        assertEquals("node1", service.getServer("prod", "node1").getName());
        assertEquals("/opt/jdk8", service.getAgentJavaHome("agent1", "prod"));
        assertNull(service.getServer("prod", "node9"));
        assertNull(service.getServer("test", "node1"));
        assertNull(service.getAgentJavaHome("agent9", "prod"));
        assertNull(service.getAgentJavaHome("agent1", "test"));

        // A second load replaces the first topology, so the prod lookup below finds nothing.
        service.loadTopology("<topology><domain name=\"test\"><server name=\"node1\"/></domain></topology>");
        assertEquals("node1", service.getServer("test", "node1").getName());
        assertNull(service.getServer("prod", "node1"));
    }

    @Test
    public void rejectsMalformedTopologyAndUnreachableUrl() {
        service.initForTest();
        assertThrows(JAXBException.class, () -> service.loadTopology("<topology><domain>"));
        // This XML is well formed, but its root element is not topology, so JAXB rejects it.
        assertThrows(JAXBException.class, () -> service.loadTopology("<servers/>"));
        assertThrows(IOException.class, () -> service.loadTopology(new URL("file:/no/such/topology.xml")));
    }

    @Test
    public void deploysMachineFromPath() throws Exception {
        final File file = tmp.newFile("topology.xml");
        Files.write(file.toPath(), topology(tmp.getRoot()).getBytes(StandardCharsets.UTF_8));
        service.deployMachine(file.getPath(), "host1");
        assertEquals("node1", deployed(new File(tmp.getRoot(), "node1")).getProperty("jonas.name"));
        assertEquals("prod", deployed(new File(tmp.getRoot(), "node1")).getProperty("domain.name"));
        assertEquals("node2", deployed(new File(tmp.getRoot(), "node2")).getProperty("jonas.name"));
        // node3 belongs to another machine, so nothing is written for it.
        assertNull(deployed(new File(tmp.getRoot(), "node3")));
        assertEquals("node1", service.getServer("prod", "node1").getName());
    }

    @Test
    public void deploysDomainClusterFromXml() throws Exception {
        service.deployDomainClusterXml(topology(tmp.getRoot()), "test", "web");
        // Domain test selects no server of cluster web, so not even a base folder is made.
        assertFalse(new File(tmp.getRoot(), "node1").exists());
        service.deployDomainClusterXml(topology(tmp.getRoot()), "prod", "web");
        assertEquals("node1", deployed(new File(tmp.getRoot(), "node1")).getProperty("jonas.name"));
        assertEquals("node2", deployed(new File(tmp.getRoot(), "node2")).getProperty("jonas.name"));
        assertNull(deployed(new File(tmp.getRoot(), "node3")));
    }

    @Test
    public void deploysDomainServerFromResource() throws Exception {
        // The bundled resource keeps its relative bases under target/bases in the working
        // directory, so a file left by an earlier run is removed first; otherwise the assertion
        // below could pass on stale output.
        new File("target/bases/node1/conf/jonas.properties").delete();
        // A bare resource name, not a file path, is expected to be found on the class path.
        service.deployDomainServer("test-topology.xml", "prod", "node1");
        assertEquals("node1", deployed(new File("target/bases/node1")).getProperty("jonas.name"));
        assertNull(deployed(new File("target/bases/node2")));
    }

    @Test
    public void rejectsNullArguments() throws Exception {
        final URL url = getClass().getResource("/test-topology.xml");
        // Each null argument is rejected with IllegalArgumentException, and its exact message is
        // checked.
        assertRejected("The topology url cannot be null.", () -> service.deployMachine((URL) null, "host1"));
        assertRejected("The machine name cannot be null.", () -> service.deployMachine(url, null));
        assertRejected("The xml file path cannot be null.", () -> service.deployDomainServer((String) null, "prod", "node1"));
        // Null XML content is rejected too, but with no message.
        assertRejected(null, () -> service.deployMachineXml(null, "host1"));
        assertRejected("The domain name cannot be null.", () -> service.deployDomainClusterXml("<topology/>", null, "web"));
        assertRejected("The cluster name cannot be null.", () -> service.deployDomainCluster(url, "prod", null));
        assertRejected("The server name cannot be null.", () -> service.deployDomainServerXml("<topology/>", "prod", null));
        // None of the rejected calls leaves a deployment manager behind.
        assertNull(service.getInstance());
    }

    @Test
    public void rejectsPathThatResolvesToNothing() {
        // A relative path that names neither a file nor a resource is expected to fail as a URL
        // with no protocol, with the message that java.net.URL gives.
        assertEquals("no protocol: no/such/topology.xml", assertThrows(MalformedURLException.class,
                () -> service.deployMachine("no/such/topology.xml", "host1")).getMessage());
    }

    private static void assertRejected(final String message, final ThrowingRunnable call) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, call).getMessage());
    }
}
