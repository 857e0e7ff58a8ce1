/*
 * Boots an embedded Felix framework with its cache in a temporary folder, then installs and starts
 * the iPOJO bundle and the DeployMe bundle. It waits for IDeployMeService to be registered and
 * calls deployMachine on it by reflection. The test passes when the server on machine host2 gets
 * its jonas.properties under the temporary folder.
 */
package org.ow2.jasmine.deployme.osgi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.apache.felix.ipojo.ComponentFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Starts Felix with iPOJO and the packaged bundle, and deploys a machine through the service.
 */
public class DeployMeServiceIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deploysMachineThroughRegisteredService() throws Exception {
        final Map<String, String> config = new HashMap<>();
        config.put("org.osgi.framework.storage", tmp.newFolder("cache").getPath());
        // The system bundle exports the JAXB packages so the DeployMe bundle can import them; the
        // version attribute applies to both packages of the clause.
        config.put("org.osgi.framework.system.packages.extra", "javax.xml.bind;javax.xml.bind.annotation;version=2.3.3");
        final Framework felix = new FrameworkFactory().newFramework(config);
        felix.start();
        try {
            final BundleContext context = felix.getBundleContext();
            for (Class<?> bundled : new Class<?>[] {ComponentFactory.class, DeployMeService.class}) {
                context.installBundle(bundled.getProtectionDomain().getCodeSource().getLocation().toString()).start();
            }
            // The service is tracked by class name and called only by reflection because its
            // object comes from the bundle's class loader, not the test's; the true passed to open
            // tracks it even so.
            final ServiceTracker<Object, Object> tracker =
                    new ServiceTracker<>(context, "org.ow2.jasmine.deployme.osgi.api.IDeployMeService", null);
            tracker.open(true);
            final Object service = tracker.waitForService(10000);
            assertNotNull(service);

            final File file = tmp.newFile("topology.xml");
            Files.write(file.toPath(), DeployMeServiceTest.topology(tmp.getRoot()).getBytes(StandardCharsets.UTF_8));
            service.getClass().getMethod("deployMachine", String.class, String.class)
                    .invoke(service, file.getPath(), "host2");
            // host2 selects node3, whose base the rewritten topology puts under the temporary
            // folder.
            assertEquals("node3", DeployMeServiceTest.deployed(new File(tmp.getRoot(), "node3")).getProperty("jonas.name"));
        } finally {
            // Waiting for the stop lets the framework close its cache before the temporary folder
            // is deleted.
            felix.stop();
            felix.waitForStop(10000);
        }
    }
}
