package org.ow2.jasmine.deployme.osgi.api;

import java.io.IOException;
import java.net.URL;

import javax.xml.bind.JAXBException;

import org.ow2.jasmine.deployme.api.IDeployme;
import org.ow2.jasmine.deployme.v2.util.Server;
import org.xml.sax.SAXException;

/**
 * DeployMe as an OSGi service: it prepares the servers that a JTP topology names for a machine,
 * a cluster of a domain or a server of a domain, from a URL, a path or the XML content.
 */
public interface IDeployMeService {

    /** Prepares the servers of a machine. */
    void deployMachine(URL urlXML, String machineName) throws SAXException, JAXBException, IOException;

    /** Prepares the servers of a machine. */
    void deployMachine(String xmlPath, String machineName) throws SAXException, JAXBException, IOException;

    /** Prepares the servers of a machine. */
    void deployMachineXml(String xmlTopology, String machineName) throws SAXException, JAXBException, IOException;

    /** Prepares the servers of a cluster of a domain. */
    void deployDomainCluster(URL urlXML, String domain, String generalNodeCluster)
            throws SAXException, JAXBException, IOException;

    /** Prepares the servers of a cluster of a domain. */
    void deployDomainCluster(String xmlPath, String domain, String generalNodeCluster)
            throws SAXException, JAXBException, IOException;

    /** Prepares the servers of a cluster of a domain. */
    void deployDomainClusterXml(String xmlTopology, String domain, String generalNodeCluster)
            throws SAXException, JAXBException, IOException;

    /** Prepares a server of a domain. */
    void deployDomainServer(URL urlXML, String domain, String generalNodeServer)
            throws SAXException, JAXBException, IOException;

    /** Prepares a server of a domain. */
    void deployDomainServer(String xmlPath, String domain, String generalNodeServer)
            throws SAXException, JAXBException, IOException;

    /** Prepares a server of a domain. */
    void deployDomainServerXml(String xmlTopology, String domain, String generalNodeServer)
            throws SAXException, JAXBException, IOException;

    /** Prepares a default deployment manager, for test purpose only. */
    void initForTest();

    /** Loads a topology into the deployment manager. */
    void loadTopology(URL urlTopology) throws SAXException, JAXBException, IOException;

    /** Loads a topology into the deployment manager. */
    void loadTopology(String xmlTopology) throws SAXException, JAXBException, IOException;

    /** @return the IDeployme instance of the deployment manager, or null if none was prepared. */
    IDeployme getInstance();

    /** @return the server of that name in that domain, or null. */
    Server getServer(String domainName, String serverName);

    /** @return the Java home of an agent of a domain, or null. */
    String getAgentJavaHome(String agentName, String domainName);
}
