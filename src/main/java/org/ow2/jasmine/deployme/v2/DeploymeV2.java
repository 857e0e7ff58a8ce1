package org.ow2.jasmine.deployme.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.ow2.jasmine.deployme.api.IDeployme;
import org.ow2.jasmine.deployme.v2.util.Server;

/**
 * Reads a topology of domains, with their agents and servers, and prepares its servers.
 */
public class DeploymeV2 implements IDeployme {

    /**
     * The topology read last, or null.
     */
    private Topology topology;

    public void loadTopology(final URL urlTopology) throws JAXBException, IOException {
        try (InputStream in = urlTopology.openStream()) {
            topology = read(new StreamSource(in));
        }
    }

    public void loadTopology(final String xmlTopology) throws JAXBException {
        topology = read(new StreamSource(new StringReader(xmlTopology)));
    }

    /**
     * @param source the XML of the topology
     * @return the topology
     * @throws JAXBException if the topology is malformed
     */
    private static Topology read(final Source source) throws JAXBException {
        return (Topology) JAXBContext.newInstance(Topology.class).createUnmarshaller().unmarshal(source);
    }

    public void deploy(final String machineName, final String domainName, final String serverName,
            final String clusterName) throws IOException {
        for (Domain domain : topology.domains) {
            for (Server server : domain.servers) {
                if (machineName != null ? machineName.equals(server.getMachine())
                        : domainName.equals(domain.name) && (serverName != null
                                ? serverName.equals(server.getName()) : clusterName.equals(server.getCluster()))) {
                    server.deploy();
                }
            }
        }
    }

    /**
     * @param domainName Domain's name
     * @param serverName Server's name
     * @return the server of that name in that domain, or null
     */
    public Server getServer(final String domainName, final String serverName) {
        final Domain domain = getDomain(domainName);
        if (domain != null) {
            for (Server server : domain.servers) {
                if (Objects.equals(serverName, server.getName())) {
                    return server;
                }
            }
        }
        return null;
    }

    /**
     * @param agentName Agent's name
     * @param domainName Domain's name
     * @return the Java home of that agent in that domain, or null
     */
    public String getAgentJavaHome(final String agentName, final String domainName) {
        final Domain domain = getDomain(domainName);
        if (domain != null) {
            for (Agent agent : domain.agents) {
                if (Objects.equals(agentName, agent.name)) {
                    return agent.javaHome;
                }
            }
        }
        return null;
    }

    /**
     * @param domainName Domain's name
     * @return the domain of that name, or null, also while no topology is loaded
     */
    private Domain getDomain(final String domainName) {
        if (topology != null) {
            for (Domain domain : topology.domains) {
                if (Objects.equals(domainName, domain.name)) {
                    return domain;
                }
            }
        }
        return null;
    }

    /**
     * The root element: the domains.
     */
    @XmlRootElement(name = "topology")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Topology {
        @XmlElement(name = "domain")
        private List<Domain> domains = new ArrayList<>();
    }

    /**
     * A domain, with its agents and servers.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Domain {
        @XmlAttribute
        private String name;
        @XmlElement(name = "agent")
        private List<Agent> agents = new ArrayList<>();
        @XmlElement(name = "server")
        private List<Server> servers = new ArrayList<>();

        /**
         * @return the domain name
         */
        public String getName() {
            return name;
        }
    }

    /**
     * An agent and its Java home.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Agent {
        @XmlAttribute
        private String name;
        @XmlAttribute
        private String javaHome;
    }
}
