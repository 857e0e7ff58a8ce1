package org.ow2.jasmine.deployme.osgi.impl;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.JAXBException;

import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Provides;
import org.ow2.jasmine.deployme.DeployMeManager;
import org.ow2.jasmine.deployme.api.IDeployme;
import org.ow2.jasmine.deployme.osgi.api.IDeployMeService;
import org.ow2.jasmine.deployme.v2.DeploymeV2;
import org.ow2.jasmine.deployme.v2.util.Server;
import org.xml.sax.SAXException;

/**
 * DeployMe implementation as an OSGi service.
 */
@Component
@Instantiate
@Provides
public class DeployMeService implements IDeployMeService {

    /**
     * Error messages for invalid arguments.
     */
    private static final String ERROR_NO_MACHINE_NAME_SET = "The machine name cannot be null.";
    private static final String ERROR_NO_DOMAIN_NAME_SET = "The domain name cannot be null.";
    private static final String ERROR_NO_CLUSTER_NAME_SET = "The cluster name cannot be null.";
    private static final String ERROR_NO_SERVER_NAME_SET = "The server name cannot be null.";
    private static final String ERROR_TOPOLOGY_URL_NOT_SET = "The topology url cannot be null.";
    @SuppressWarnings("unused")
    private static final String ERROR_TOPOLOGY_XML_NOT_SET = "The topology XML cannot be empty.";
    private static final String ERROR_XML_PATH_NOT_SET = "The xml file path cannot be null.";

    /**
     * DeployMe Manager.
     */
    private DeployMeManager deployMeManager;

    /**
     * This method resolves the path to URL.
     * 
     * @param xmlPath
     *            the path to the XML topology
     * @return the URL info
     * @throws MalformedURLException if the path is neither a file, a resource nor a URL
     */
    private URL stringToUrl(final String xmlPath) throws MalformedURLException {
        URL urlXML = null;

        //1. try a local file.
        final File topologyFile = new File(xmlPath);
        // isFile() is false for directories and for paths that do not exist, so both of these go
        // on to the class loader lookup instead of becoming file URLs.
        if (topologyFile.isFile()) {
            try {
                urlXML = topologyFile.toURI().toURL();
            } catch (final MalformedURLException e) {
                // should never happen since we called File.isFile before!
                e.printStackTrace();
            }
        }
        //2. try to find a resource.
        else {
            // getResource returns null when nothing matches on the class path, which sends the
            // path on to step 3 below.
            urlXML = getClass().getClassLoader().getResource(xmlPath);
        }
        //3. finally just create an URL from a string.
        if (urlXML == null) {
            System.out.println("The " + xmlPath
                    + " is not a local file or resource.");
            System.out
                    .println("JASMINe Deploy ME will download it using Java URLConnections.");
            // A string with no protocol, such as a plain relative name like "topo.xml" that
            // was neither a file nor a resource, throws here, and the caller gets that cause.
            urlXML = new URL(xmlPath);
        }
        return urlXML;
    }

    /**
     * It prepares a machine with the information provided by an URL referencing a JTP topology file.
     *
     * @param urlXML the JTP topology file URL
     * @param machineName the machine name
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void deployMachine(final URL urlXML, final String machineName)
            throws SAXException, JAXBException, IOException {

        //check parameters
        if (urlXML == null) {
            throw new IllegalArgumentException(ERROR_TOPOLOGY_URL_NOT_SET);

        } else if (machineName == null) {
            // Checked only after the URL. In the path overloads this means path resolution, with
            // its console output, has already run before a null machine name is rejected.
            throw new IllegalArgumentException(ERROR_NO_MACHINE_NAME_SET);
        }

        //construct target
        deployMeManager = new DeployMeManager(urlXML, machineName, null, null,
                null);
    }

    /**
     * It prepares a machine with the information provided by a path referencing a JTP topology file.
     * 
     * 
     * @param xmlPath the JTP topology file local path
     * @param machineName the machine name
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void deployMachine(final String xmlPath,
            final String machineName) throws SAXException, JAXBException,
            IOException {
        //check parameters
        if (xmlPath == null) {
            // Only the path is checked here. The machine name is validated by the URL overload
            // after resolution.
            throw new IllegalArgumentException(ERROR_XML_PATH_NOT_SET);

        } 

        //build target
        deployMachine(stringToUrl(xmlPath), machineName);
    }
    
    /**
     * It prepares a machine with the information provided by the XML content of a JTP topology file.
     * 
     * @param xmlTopology the XML content of the JTP topology file
     * @param machineName the machine name
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void deployMachineXml(final String xmlTopology,
            final String machineName) throws SAXException, JAXBException,
            IOException {

        //check parameters
        if (xmlTopology == null) {
            // Unlike the other checks, this one carries no message.
            throw new IllegalArgumentException();

        } else if (machineName == null) {
            throw new IllegalArgumentException(ERROR_NO_MACHINE_NAME_SET);
        }

        //construct target
        deployMeManager = new DeployMeManager(xmlTopology, machineName, null,
                null, null);

    }
    
    /**
     * It is similar to deployMachine except it targets a cluster of a domain.
     *
     * @param urlXML the JTP topology file URL
     * @param domain the domain name targeted by the JTP file
     * @param generalNodeCluster the name of the node corresponding to the target cluster
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void deployDomainCluster(final URL urlXML, final String domain,
            final String generalNodeCluster) throws SAXException, JAXBException,
            IOException {

        //check parameters
        if (urlXML == null) {
            throw new IllegalArgumentException(ERROR_TOPOLOGY_URL_NOT_SET);

        } else if (domain == null) {
            throw new IllegalArgumentException(ERROR_NO_DOMAIN_NAME_SET);

        } else if (generalNodeCluster == null) {
            throw new IllegalArgumentException(ERROR_NO_CLUSTER_NAME_SET);
        }

        //construct target
        deployMeManager = new DeployMeManager(urlXML, null, domain, null,
                generalNodeCluster);

    }

    /**
     * It is similar to deployMachine except it targets a cluster of a domain.
     *
     * @param xmlPath the JTP topology file local path
     * @param domain the domain name targeted by the JTP file
     * @param generalNodeCluster the name of the node corresponding to the target cluster
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void deployDomainCluster(final String xmlPath,
            final String domain, final String generalNodeCluster)
            throws SAXException, JAXBException, IOException {
        //check parameters
        if (xmlPath == null) {
            // Domain and cluster are checked by the URL overload, after the path has been
            // resolved.
            throw new IllegalArgumentException(ERROR_XML_PATH_NOT_SET);

        }

        //build target
        deployDomainCluster(stringToUrl(xmlPath), domain, generalNodeCluster);

    }

    /**
     * It is similar to deployDomainCluster except it takes the XML content of the JTP topology file.
     * 
     * @param xmlTopology
     *            the XML content of the JTP topology file
     * @param domain
     *            the domain name targeted by the JTP file
     * @param generalNodeCluster
     *            the name of the node corresponding to the target cluster
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void deployDomainClusterXml(final String xmlTopology,
            final String domain, final String generalNodeCluster)
            throws SAXException, JAXBException, IOException {

        //check parameters
        if (xmlTopology == null) {
            // Thrown without a message, like the other XML content checks.
            throw new IllegalArgumentException();

        } else if (domain == null) {
            throw new IllegalArgumentException(ERROR_NO_DOMAIN_NAME_SET);

        } else if (generalNodeCluster == null) {
            throw new IllegalArgumentException(ERROR_NO_CLUSTER_NAME_SET);
        }

        //construct target
        deployMeManager = new DeployMeManager(xmlTopology, null, domain, null,
                generalNodeCluster);

    }

    /**
     * It is similar to deployMachine except it targets a server of a domain.
     *
     * @param urlXML the JTP topology file URL
     * @param domain the domain name targeted by the JTP file
     * @param generalNodeServer the name of the node corresponding to the target server
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void deployDomainServer(final URL urlXML, final String domain,
            final String generalNodeServer) throws SAXException, JAXBException,
            IOException {

        //check parameters
        if (urlXML == null) {
            throw new IllegalArgumentException(ERROR_TOPOLOGY_URL_NOT_SET);

        } else if (domain == null) {
            throw new IllegalArgumentException(ERROR_NO_DOMAIN_NAME_SET);

        } else if (generalNodeServer == null) {
            throw new IllegalArgumentException(ERROR_NO_SERVER_NAME_SET);
        }

        //construct target
        deployMeManager = new DeployMeManager(urlXML, null, domain,
                generalNodeServer, null);
    }

    /**
     * It is similar to deployMachine except it targets a server of a domain.
     *
     * @param xmlPath     the JTP topology file local path
     * @param domain the domain name targeted by the JTP file
     * @param generalNodeServer the name of the node corresponding to the target server
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void deployDomainServer(final String xmlPath,
            final String domain, final String generalNodeServer)
            throws SAXException, JAXBException, IOException {

        //check parameters
        if (xmlPath == null) {
            // Domain and server are checked by the URL overload, after the path has been resolved.
            throw new IllegalArgumentException(ERROR_XML_PATH_NOT_SET);

        }

        //build args
        deployDomainServer(stringToUrl(xmlPath), domain, generalNodeServer);

    }

    /**
     * It is similar to deployDomainServer except it takes the XML content of the JTP topology file.
     * 
     * @param xmlTopology
     *            the XML content of the JTP topology file
     * @param domain
     *            the domain name targeted by the JTP file
     * @param generalNodeServer
     *            the name of the node corresponding to the target server
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void deployDomainServerXml(final String xmlTopology,
            final String domain, final String generalNodeServer)
            throws SAXException, JAXBException, IOException {

        //check parameters
        if (xmlTopology == null) {
            // Thrown without a message, like the other XML content checks.
            throw new IllegalArgumentException();

        } else if (domain == null) {
            throw new IllegalArgumentException(ERROR_NO_DOMAIN_NAME_SET);

        } else if (generalNodeServer == null) {
            throw new IllegalArgumentException(ERROR_NO_SERVER_NAME_SET);
        }

        //construct target
        deployMeManager = new DeployMeManager(xmlTopology, null, domain,
                generalNodeServer, null);

    }

    /**
     * It prepares a default deployment manager.
     * It is targetted for test purpose only.
     */
    public final void initForTest() {

        //construct target
        deployMeManager = new DeployMeManager();
    }

    /**
     * It loads a topology file (JTP) from a URL into the deployment manager.
     *
     * @param urlTopology the JTP topology file URL
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void loadTopology(final URL urlTopology) throws SAXException,
            JAXBException, IOException {
        // Requires a prior deploy call or initForTest. Otherwise the manager is null and this
        // throws NullPointerException.
        deployMeManager.loadTopology(urlTopology);
    }

    /**
     * It loads a topology file (JTP) from a String content into the deployment manager.
     *
     *
     * @param xmlTopology the XML content of the JTP topology file
     * @throws SAXException
     * @throws JAXBException
     * @throws IOException
     */
    public final void loadTopology(final String xmlTopology)
            throws SAXException, JAXBException, IOException {
        // Same precondition as the URL variant: a manager must already have been prepared.
        deployMeManager.loadTopology(xmlTopology);
    }

    /**
     * @return the IDeployme instance of the deployment manager, or null if none was prepared.
     */
    public IDeployme getInstance() {
        // Stays null until one of the deploy methods or initForTest has run.
        if (deployMeManager != null) {
            return deployMeManager.getDeployme();
        }
        return null;
    }

    /**
     * Returns a server management interface.
     * 
     * @param domainName
     *            Domain's name
     * @param serverName
     *            Server's name
     * @return a Server object
     */
    public Server getServer(final String domainName, final String serverName) {
        IDeployme deployme = getInstance();

        // instanceof is false for null, so this one test covers both the missing manager and a
        // non-V2 instance.
        if (deployme instanceof DeploymeV2) {
            DeploymeV2 deploymeV2 = (DeploymeV2) deployme;

            return deploymeV2.getServer(domainName, serverName);
        }

        // Null both when no manager was prepared and when the instance is not a DeploymeV2.
        return null;
    }

    /**
     * Returns the Java home of an agent, or null if the instance is not a DeploymeV2.
     *
     * @param agentName
     *            Agent's name
     * @param domainName
     *            Domain's name
     * @return the agent's Java home
     */
    public String getAgentJavaHome(final String agentName,
            final String domainName) {
        IDeployme deployme = getInstance();

        // Same single test as in getServer, covering both the null case and the non-V2 case.
        if (deployme instanceof DeploymeV2) {
            DeploymeV2 deploymeV2 = (DeploymeV2) deployme;

            return deploymeV2.getAgentJavaHome(agentName, domainName);
        }

        return null;
    }

}
