/*
 * Stand-in for a scheduler that the console watches: a real scheduler of the scheduler library,
 * from stubs/src/main/resources/quartz.properties, served over JMX on localhost. It holds no jobs
 * of its own.
 */
package org.quarorio.quartz.standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Serves the platform MBean server on localhost at the port of the setting jmx.port, through an
 * RMI registry and connector that share that port. The scheduler's bean carries the node key of
 * that address, node=localhost/port, as a cluster server names the beans of its clients.
 */
public class SchedulerServer {
  public static void main(String[] args) throws Exception {
    int port = Integer.getInteger("jmx.port", 9520);
    System.setProperty("java.rmi.server.hostname", "localhost");

    Properties properties = new Properties();
    try (InputStream in = SchedulerServer.class.getResourceAsStream("/quartz.properties")) {
      properties.load(in);
    }
    properties.setProperty("org.quartz.scheduler.jmx.objectName", "quartz:type=QuartzScheduler,name="
        + properties.getProperty("org.quartz.scheduler.instanceName") + ",node=localhost/" + port);

    RMIServerSocketFactory loopbackOnly = new RMIServerSocketFactory() {
      public ServerSocket createServerSocket(int p) throws IOException {
        return new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
      }
    };
    LocateRegistry.createRegistry(port, null, loopbackOnly);
    Map<String, Object> env = new HashMap<String, Object>();
    env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopbackOnly);
    JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://localhost:" + port + "/jndi/rmi://localhost:" + port
                                          + "/jmxrmi");
    JMXConnectorServerFactory.newJMXConnectorServer(url, env, ManagementFactory.getPlatformMBeanServer()).start();

    Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
    scheduler.start();
    System.out.println("Scheduler " + scheduler.getSchedulerName() + " started, JMX at " + url);
  }
}
