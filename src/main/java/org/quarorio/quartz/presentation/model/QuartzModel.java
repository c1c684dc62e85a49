/*
 * Tracks the Quartz scheduler MBeans on the cluster's active coordinator and keeps one
 * SchedulerModel per scheduler name. startup registers a cluster listener. Once the cluster is
 * ready, init subscribes to MBean registration notifications and adds models for the schedulers
 * already present. After that, handleNotification adds or removes models as scheduler MBeans
 * appear and disappear, and QuartzModelListeners are told of each change. tearDown detaches both
 * listeners and tears down every scheduler model.
 */
package org.quarorio.quartz.presentation.model;

import com.tc.admin.AbstractClusterListener;
import com.tc.admin.model.IClusterModel;
import com.tc.admin.model.IServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.swing.event.EventListenerList;

import org.quarorio.quartz.jmx.QuartzJmxUtils;

public class QuartzModel implements NotificationListener {
  private final IClusterModel                          clusterModel;
  private final ClusterListener                        clusterListener;
  /**
   * Keyed by the "name" key property of each scheduler's ObjectName.
   */
  private final ConcurrentMap<String, SchedulerModel>  schedulerMap;
  private final EventListenerList                      listenerList;

  public QuartzModel(IClusterModel clusterModel) {
    this.clusterModel    = clusterModel;
    this.clusterListener = new ClusterListener(clusterModel);
    this.schedulerMap    = new ConcurrentHashMap<String, SchedulerModel>();
    this.listenerList    = new EventListenerList();
  }

  /**
   * The listener is added first so that a later ready transition runs init. If the cluster is
   * ready already, init runs right away.
   */
  public void startup() {
    clusterModel.addPropertyChangeListener(clusterListener);

    if (clusterModel.isReady()) {
      init();
    }
  }

  public String[] getSchedulerNames() {
    // Returns a sorted copy. For example, a map holding "b" and "a" yields ["a", "b"].
    String[] result = this.schedulerMap.keySet().toArray(new String[this.schedulerMap.size()]);
    Arrays.sort(result);   
    return result;
  }
  
  public IClusterModel getClusterModel() {
    return clusterModel;
  }

  private class ClusterListener extends AbstractClusterListener {
    private ClusterListener(IClusterModel clusterModel) {
      super(clusterModel);
    }

    protected void handleReady() {
      if (clusterModel.isReady()) {
        QuartzModel.this.init();
      }
    }
  }

  private void init() {
    // Subscribes before querying, so a scheduler registered between the query and the subscription
    // is still caught by a notification. testAddSchedulerModel ignores names that are already
    // known.
    addMBeanServerDelegateListener();

    Set<ObjectName> onSet = getActiveSchedulerBeans();

    for (Iterator<ObjectName> onIter = onSet.iterator(); onIter.hasNext();) {
      ObjectName schedulerBean = onIter.next();
      testAddSchedulerModel(schedulerBean);
    }
  }

  private Set<ObjectName> getActiveSchedulerBeans() {
    return getActiveSchedulerBeans(null);
  }

  /**
   * For name "s1", the pattern is "quartz:type=QuartzScheduler,name=" plus the escaped name,
   * followed by ",*". A null name matches every scheduler. With no active coordinator the result
   * is an empty set. Query errors are rethrown as RuntimeException.
   */
  private Set<ObjectName> getActiveSchedulerBeans(String name) {
    IServer activeCoord = clusterModel.getActiveCoordinator();
    if (activeCoord != null) {
      try {
        StringBuilder sb = new StringBuilder("quartz:type=QuartzScheduler");
        if(name != null) {
          sb.append(",name="+QuartzJmxUtils.mbeanSafe(name));
        }
        sb.append(",*");

        return activeCoord.queryNames(new ObjectName(sb.toString()),null);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return Collections.emptySet();
  }

  private boolean haveActiveSchedulerBean(String name) {
    Set<ObjectName> onSet = getActiveSchedulerBeans(name);
    return (!onSet.isEmpty());
  }

  /**
   * Failures are swallowed. Without an active coordinator nothing is registered, so no scheduler
   * notifications arrive.
   */
  private void addMBeanServerDelegateListener() {
    IServer activeCoord = clusterModel.getActiveCoordinator();
    if (activeCoord != null) {
      try {
        ObjectName on = new ObjectName("JMImplementation:type=MBeanServerDelegate");
        activeCoord.addNotificationListener(on, this);
      } catch (Exception e) {
      }
    }
  }

  private void removeMBeanServerDelegateListener() {
    IServer activeCoord = clusterModel.getActiveCoordinator();
    if (activeCoord != null) {
      try {
        ObjectName on = new ObjectName("JMImplementation:type=MBeanServerDelegate");
        activeCoord.removeNotificationListener(on, this);
      } catch (Exception e) {
      }
    }
  }

  public SchedulerModel getSchedulerModel(String schedulerName) {
    return schedulerMap.get(schedulerName);
  }

  public SchedulerModel removeSchedulerModel(String schedulerName) {
    return schedulerMap.remove(schedulerName);
  }

  /**
   * The containsKey check skips building a model for a known name. putIfAbsent decides any race,
   * so only the winning model is started and announced, and the loser is dropped without startup.
   */
  private boolean testAddSchedulerModel(ObjectName on) {
    String name = on.getKeyProperty("name");
    if (!schedulerMap.containsKey(name)) {
      SchedulerModel schedulerModel = new SchedulerModel(this, name);
      if (schedulerMap.putIfAbsent(name, schedulerModel) == null) {
        schedulerModel.startup();
        fireSchedulerAdded(schedulerModel);
        return true;
      }
    }
    return false;
  }

  /**
   * Removes the model only when no matching MBean remains on the coordinator. remove(name, model)
   * succeeds only if that same model is still mapped. Listeners hear of the removal before the
   * model is torn down.
   */
  private boolean testRemoveSchedulerModel(ObjectName on) {
    String name = on.getKeyProperty("name");

    SchedulerModel schedulerModel;
    if ((schedulerModel = getSchedulerModel(name)) != null && 
        !haveActiveSchedulerBean(name) && 
        schedulerMap.remove(name, schedulerModel)){
      fireSchedulerRemoved(schedulerModel);
      schedulerModel.tearDown();
      return true;
    }
    return false;
  }

  @Override
  public void handleNotification(Notification notif, Object data) {
    String type = notif.getType();
    // Only MBean server notifications whose ObjectName has type "QuartzScheduler" are acted on.
    // Any other notification is ignored.
    if (notif instanceof MBeanServerNotification) {
      MBeanServerNotification mbsn = (MBeanServerNotification)notif;
      ObjectName on = mbsn.getMBeanName();

      if (type.equals(MBeanServerNotification.REGISTRATION_NOTIFICATION)) {
        if ("QuartzScheduler".equals(on.getKeyProperty("type"))) {
          testAddSchedulerModel(on);
        }
      } else if (type.equals(MBeanServerNotification.UNREGISTRATION_NOTIFICATION)) {
        if ("QuartzScheduler".equals(on.getKeyProperty("type"))) {
          testRemoveSchedulerModel(on);
        }
      }
    }
  }

  public void addQuartzModelListener(QuartzModelListener listener) {
    listenerList.add(QuartzModelListener.class, listener);
  }

  public void removeQuartzModelListener(QuartzModelListener listener) {
    listenerList.remove(QuartzModelListener.class, listener);
  }

  protected void fireSchedulerAdded(SchedulerModel schedulerModel) {
    Object[] listeners = listenerList.getListenerList();

    // Visits the class and listener pairs from the end, newest listener first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == QuartzModelListener.class) {
        ((QuartzModelListener) listeners[i + 1])
            .schedulerModelAdded(schedulerModel);
      }
    }
  }

  protected void fireSchedulerRemoved(SchedulerModel schedulerModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == QuartzModelListener.class) {
        ((QuartzModelListener) listeners[i + 1])
            .schedulerModelRemoved(schedulerModel);
      }
    }
  }

  /**
   * Both listeners are detached before the models are torn down.
   */
  public void tearDown() {
    removeMBeanServerDelegateListener();
    clusterModel.removePropertyChangeListener(clusterListener);
    clusterListener.tearDown();

    // The map is copied and cleared first, so getSchedulerModel already returns null while each
    // model's tearDown runs.
    HashMap<String, SchedulerModel> tmpMap = new HashMap<String, SchedulerModel>(schedulerMap);
    schedulerMap.clear();
    Iterator<SchedulerModel> iter = tmpMap.values().iterator();
    while (iter.hasNext()) {
      SchedulerModel schedulerModel = iter.next();
      if (schedulerModel != null)
        schedulerModel.tearDown();
    }
    tmpMap.clear();
  }
}
