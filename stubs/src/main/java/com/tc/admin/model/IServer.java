/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.model;

import java.util.Set;

import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * One server's MBeans, reached over JMX.
 */
public interface IServer {
  Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws Exception;

  void addNotificationListener(ObjectName on, NotificationListener listener) throws Exception;

  void removeNotificationListener(ObjectName on, NotificationListener listener) throws Exception;

  Object getAttribute(ObjectName on, String attribute) throws Exception;

  void setAttribute(ObjectName on, String attribute, Object value) throws Exception;

  Object invoke(ObjectName on, String operation, Object[] args, String[] signature) throws Exception;
}
