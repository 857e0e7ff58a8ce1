package org.ow2.jasmine.deployme.v2.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.ow2.jasmine.deployme.v2.DeploymeV2;

/**
 * One server's entry in the topology, and its management.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Server {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String machine;
    @XmlAttribute
    private String cluster;
    /**
     * The server's base directory, taken from the working directory when relative.
     */
    @XmlAttribute
    private String base;
    /**
     * The name of the domain that holds this server.
     */
    private transient String domain;

    /**
     * Called by JAXB once this server is read, with the domain that holds it.
     *
     * @param unmarshaller the unmarshaller
     * @param parent the domain
     */
    void afterUnmarshal(final Unmarshaller unmarshaller, final Object parent) {
        domain = ((DeploymeV2.Domain) parent).getName();
    }

    /**
     * It prepares this server: its base directory and base/conf/jonas.properties.
     *
     * @throws IOException if the file cannot be written
     */
    public void deploy() throws IOException {
        final File conf = new File(base, "conf");
        conf.mkdirs();
        final Properties properties = new Properties();
        properties.setProperty("jonas.name", name);
        properties.setProperty("domain.name", domain);
        try (OutputStream out = new FileOutputStream(new File(conf, "jonas.properties"))) {
            properties.store(out, null);
        }
    }

    /**
     * @return the server name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the machine name
     */
    public String getMachine() {
        return machine;
    }

    /**
     * @return the cluster name
     */
    public String getCluster() {
        return cluster;
    }
}
