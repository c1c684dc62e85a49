package org.quarorio.quartz.presentation.model;

import com.tc.admin.model.IClusterModel;
import com.tc.admin.model.IServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.swing.event.EventListenerList;

/**
 * Base for a model kept from a set of MBeans on the cluster's active coordinator. Subclasses fill
 * onSet in init and listen to the MBean server delegate to follow those beans.
 */
public abstract class BaseMBeanModel implements NotificationListener {
  protected final IClusterModel     clusterModel;
  protected final Set<ObjectName>   onSet;
  protected final EventListenerList listenerList;

  public BaseMBeanModel(IClusterModel clusterModel) {
    this.clusterModel = clusterModel;
    // This is a concurrent key set, so iterating it never throws ConcurrentModificationException
    // while the set changes.
    this.onSet        = ConcurrentHashMap.newKeySet();
    this.listenerList = new EventListenerList();
  }

  public IClusterModel getClusterModel() {
    return clusterModel;
  }

  public void startup() {
    // startup only runs init. Adding listeners is left to the subclass.
    init();
  }

  public abstract void init();

  public abstract void suspend();

  /**
   * Listens to the MBean server delegate, so the subclass sees beans register and unregister.
   */
  public void addListeners() {
    addNotificationListener(delegateName(), this);
  }

  public void removeListeners() {
    removeNotificationListener(delegateName(), this);
  }

  private static ObjectName delegateName() {
    try {
      // This is the standard name of the MBean server delegate, which sends an
      // MBeanServerNotification for every register and unregister.
      return new ObjectName("JMImplementation:type=MBeanServerDelegate");
    } catch (Exception e) {
      // This cannot happen for a constant name. Wrapping it unchecked spares callers a throws
      // clause.
      throw new RuntimeException(e);
    }
  }

  /**
   * Failures, and a missing coordinator, are swallowed.
   */
  public void addNotificationListener(ObjectName on, NotificationListener listener) {
    IServer activeCoord = clusterModel.getActiveCoordinator();
    if (activeCoord != null) {
      try {
        // Only the active coordinator is used, as for every call in this class.
        activeCoord.addNotificationListener(on, listener);
      } catch (Exception e) {
      }
    }
  }

  public void removeNotificationListener(ObjectName on, NotificationListener listener) {
    IServer activeCoord = clusterModel.getActiveCoordinator();
    if (activeCoord != null) {
      try {
        activeCoord.removeNotificationListener(on, listener);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Any one of this model's beans, or null when it has none.
   */
  public ObjectName getRandomBean() {
    // This returns whichever name the set's iteration gives first. Which one is not fixed.
    for (ObjectName on : onSet) {
      return on;
    }
    return null;
  }

  /**
   * Each attribute maps to its value, or to the Throwable that reading it raised. Null without a
   * bean or an active coordinator.
   */
  public Map<String, Object> getAttributes(ObjectName on, Set<String> attributes) {
    IServer activeCoord = clusterModel.getActiveCoordinator();
    if (on == null || activeCoord == null) return null;

    Map<String, Object> result = new HashMap<String, Object>();
    for (String attribute : attributes) {
      try {
        result.put(attribute, activeCoord.getAttribute(on, attribute));
      } catch (Throwable t) {
        result.put(attribute, t);
      }
    }
    return result;
  }

  public Object invokeOnce(String operation) {
    return invokeOnce(operation, new Object[0], new String[0]);
  }

  /**
   * Invokes on one of this model's beans. A failure is not thrown but handed back as the result.
   */
  public Object invokeOnce(String operation, Object[] args, String[] signature) {
    try {
      // A missing bean or coordinator comes back as an IllegalStateException result.
      return invoke(getRandomBean(), operation, args, signature);
    } catch (Exception e) {
      // Callers tell failure apart by checking the result with instanceof Exception.
      return e;
    }
  }

  public void invokeAll(String operation) throws Exception {
    // The loop runs over a copy, so changes to onSet do not affect it. The first failure stops the
    // remaining calls and is thrown.
    for (ObjectName on : onSet.toArray(new ObjectName[0])) {
      invoke(on, operation, new Object[0], new String[0]);
    }
  }

  private Object invoke(ObjectName on, String operation, Object[] args, String[] signature) throws Exception {
    IServer activeCoord = clusterModel.getActiveCoordinator();
    if (on == null || activeCoord == null) {
      throw new IllegalStateException("No scheduler bean to invoke " + operation + " on");
    }
    return activeCoord.invoke(on, operation, args, signature);
  }

  /**
   * Sets the attribute on every bean; failures are swallowed.
   */
  public void safeSetAttribute(String attribute, Object value) {
    IServer activeCoord = clusterModel.getActiveCoordinator();
    if (activeCoord == null) return;

    // The loop runs over a copy. A failure on one bean does not stop the others.
    for (ObjectName on : onSet.toArray(new ObjectName[0])) {
      try {
        activeCoord.setAttribute(on, attribute, value);
      } catch (Exception e) {
      }
    }
  }

  public void tearDown() {
    // The delegate listener is removed first, then each bean's listener is removed from a copy,
    // and only then is onSet cleared.
    removeListeners();
    for (ObjectName on : onSet.toArray(new ObjectName[0])) {
      removeNotificationListener(on, this);
    }
    onSet.clear();
  }
}
