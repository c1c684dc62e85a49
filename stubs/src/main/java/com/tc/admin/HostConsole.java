/*
 * Stand-in for the host console that loads this plug-in: only the part that connects to a
 * cluster and shows the plug-in in a window.
 */
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.WindowHelper;
import com.tc.admin.model.ClusterModel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.management.remote.JMXServiceURL;
import javax.swing.JFrame;

import org.quarorio.quartz.presentation.QuartzPanel;

/**
 * Connects to the JMX service URL of the setting jmx.url and shows the plug-in until its window
 * closes.
 */
public class HostConsole {
  public static final String DEFAULT_JMX_URL = "service:jmx:rmi://localhost:9520/jndi/rmi://localhost:9520/jmxrmi";

  public static void main(String[] args) throws Exception {
    JMXServiceURL url = new JMXServiceURL(System.getProperty("jmx.url", DEFAULT_JMX_URL));
    ClusterModel clusterModel = new ClusterModel();
    final QuartzPanel quartzPanel = new QuartzPanel(new ApplicationContext(), clusterModel);

    JFrame frame = new JFrame("Quartz Schedulers - " + url);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        quartzPanel.tearDown();
        System.exit(0);
      }
    });
    frame.getContentPane().add(quartzPanel);
    frame.setSize(1100, 750);
    WindowHelper.center(frame);
    frame.setVisible(true);

    // The plug-in hears the cluster become ready.
    clusterModel.connect(url);
  }
}
