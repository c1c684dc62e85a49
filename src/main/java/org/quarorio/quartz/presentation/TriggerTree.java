/*
 * Installs a TriggerTreeModel built from the scheduler's trigger groups and passes lookups on to
 * it, so setup must run before either find method.
 */
package org.quarorio.quartz.presentation;

import org.quarorio.quartz.presentation.model.SchedulerModel;
import org.quarorio.quartz.presentation.model.TriggerModel;

/**
 * The trigger tree: trigger groups and their triggers.
 */
public class TriggerTree extends QuartzTree {
  public void setup(SchedulerModel schedulerModel) {
    setModel(new TriggerTreeModel(schedulerModel));
  }

  /**
   * Finds the group node first and then the trigger by name; null if either is missing.
   */
  public TriggerModelNode findTriggerModelNode(TriggerModel triggerModel) {
    return ((TriggerTreeModel) getModel()).findTriggerModelNode(triggerModel);
  }

  public TriggerGroupModelNode findTriggerGroupModelNode(String groupName) {
    return ((TriggerTreeModel) getModel()).findTriggerGroupModelNode(groupName);
  }
}
