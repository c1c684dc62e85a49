/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin;

import com.tc.admin.model.IClusterModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listens to a cluster model and calls handleReady when the cluster becomes ready.
 */
public abstract class AbstractClusterListener implements PropertyChangeListener {
  protected final IClusterModel clusterModel;

  protected AbstractClusterListener(IClusterModel clusterModel) {
    this.clusterModel = clusterModel;
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if ("ready".equals(evt.getPropertyName())) {
      handleReady();
    }
  }

  protected abstract void handleReady();

  public void tearDown() {
    clusterModel.removePropertyChangeListener(this);
  }
}
