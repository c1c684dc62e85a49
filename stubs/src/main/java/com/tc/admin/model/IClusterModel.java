/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.model;

import java.beans.PropertyChangeListener;

public interface IClusterModel {
  boolean isReady();

  IServer getActiveCoordinator();

  IClient[] getClients();

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);
}
