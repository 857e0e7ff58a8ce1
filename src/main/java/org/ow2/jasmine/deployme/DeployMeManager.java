package org.ow2.jasmine.deployme;

import java.io.IOException;
import java.net.URL;

import javax.xml.bind.JAXBException;

import org.ow2.jasmine.deployme.api.IDeployme;
import org.ow2.jasmine.deployme.v2.DeploymeV2;

/**
 * Holds the engine that reads the topology and prepares its servers.
 */
public class DeployMeManager {

    /**
     * The engine.
     */
    private final IDeployme deployme = new DeploymeV2();

    /**
     * A manager with no topology yet.
     */
    public DeployMeManager() {
    }

    /**
     * Loads a topology from a URL and prepares a machine, else a server or a cluster of a domain.
     *
     * @param urlXML the JTP topology file URL
     * @param machineName the machine name, or null
     * @param domain the domain name, when no machine is named
     * @param serverName the server name, or null
     * @param clusterName the cluster name, when no server is named
     * @throws JAXBException if the topology is malformed
     * @throws IOException if the URL cannot be read or a server cannot be written
     */
    public DeployMeManager(final URL urlXML, final String machineName, final String domain,
            final String serverName, final String clusterName) throws JAXBException, IOException {
        loadTopology(urlXML);
        deployme.deploy(machineName, domain, serverName, clusterName);
    }

    /**
     * Loads a topology from its XML content and prepares a machine, else a server or a cluster of a domain.
     *
     * @param xmlTopology the XML content of the JTP topology file
     * @param machineName the machine name, or null
     * @param domain the domain name, when no machine is named
     * @param serverName the server name, or null
     * @param clusterName the cluster name, when no server is named
     * @throws JAXBException if the topology is malformed
     * @throws IOException if a server cannot be written
     */
    public DeployMeManager(final String xmlTopology, final String machineName, final String domain,
            final String serverName, final String clusterName) throws JAXBException, IOException {
        loadTopology(xmlTopology);
        deployme.deploy(machineName, domain, serverName, clusterName);
    }

    /**
     * @param urlTopology the JTP topology file URL
     * @throws JAXBException if the topology is malformed
     * @throws IOException if the URL cannot be read
     */
    public void loadTopology(final URL urlTopology) throws JAXBException, IOException {
        deployme.loadTopology(urlTopology);
    }

    /**
     * @param xmlTopology the XML content of the JTP topology file
     * @throws JAXBException if the topology is malformed
     */
    public void loadTopology(final String xmlTopology) throws JAXBException {
        deployme.loadTopology(xmlTopology);
    }

    /**
     * @return the engine
     */
    public IDeployme getDeployme() {
        return deployme;
    }
}
