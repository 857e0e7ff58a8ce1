package org.ow2.jasmine.deployme.api;

import java.io.IOException;
import java.net.URL;

import javax.xml.bind.JAXBException;

/**
 * The engine for one version of the JTP topology.
 */
public interface IDeployme {

    /**
     * Reads a topology from a URL, in place of the one before.
     *
     * @param urlTopology the JTP topology file URL
     * @throws JAXBException if the topology is malformed
     * @throws IOException if the URL cannot be read
     */
    void loadTopology(URL urlTopology) throws JAXBException, IOException;

    /**
     * Reads a topology from its XML content, in place of the one before.
     *
     * @param xmlTopology the XML content of the JTP topology file
     * @throws JAXBException if the topology is malformed
     */
    void loadTopology(String xmlTopology) throws JAXBException;

    /**
     * Prepares the servers of a machine, else the server or the servers of a cluster of a domain.
     *
     * @param machineName the machine name, or null
     * @param domainName the domain name, when no machine is named
     * @param serverName the server name, or null
     * @param clusterName the cluster name, when no server is named
     * @throws IOException if a server cannot be written
     */
    void deploy(String machineName, String domainName, String serverName, String clusterName)
            throws IOException;
}
