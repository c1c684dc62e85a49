/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one. This one reaches a single JVM over JMX.
 */
package com.tc.admin.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A cluster of one JVM: its MBean server is the active coordinator, and the JVM itself is the one
 * client, known by the host:port it was reached at.
 */
public class ClusterModel implements IClusterModel {
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  private volatile IServer            server;
  private volatile IClient            client;

  /**
   * Connects to a JMX service URL that names its host and port, such as
   * service:jmx:rmi://localhost:9520/jndi/rmi://localhost:9520/jmxrmi.
   */
  public void connect(JMXServiceURL url) throws IOException {
    connect(JMXConnectorFactory.connect(url).getMBeanServerConnection(), url.getHost() + ":" + url.getPort());
  }

  public void connect(MBeanServerConnection connection, String remoteAddress) {
    server = new Server(connection);
    client = () -> remoteAddress;
    changeSupport.firePropertyChange("ready", false, true);
  }

  public boolean isReady() {
    return server != null;
  }

  public IServer getActiveCoordinator() {
    return server;
  }

  public IClient[] getClients() {
    return client != null ? new IClient[] { client } : new IClient[0];
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  private static class Server implements IServer {
    private final MBeanServerConnection connection;

    Server(MBeanServerConnection connection) {
      this.connection = connection;
    }

    public Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws Exception {
      return connection.queryNames(name, query);
    }

    public void addNotificationListener(ObjectName on, NotificationListener listener) throws Exception {
      connection.addNotificationListener(on, listener, null, null);
    }

    public void removeNotificationListener(ObjectName on, NotificationListener listener) throws Exception {
      connection.removeNotificationListener(on, listener);
    }

    public Object getAttribute(ObjectName on, String attribute) throws Exception {
      return connection.getAttribute(on, attribute);
    }

    public void setAttribute(ObjectName on, String attribute, Object value) throws Exception {
      connection.setAttribute(on, new Attribute(attribute, value));
    }

    public Object invoke(ObjectName on, String operation, Object[] args, String[] signature) throws Exception {
      return connection.invoke(on, operation, args, signature);
    }
  }
}
