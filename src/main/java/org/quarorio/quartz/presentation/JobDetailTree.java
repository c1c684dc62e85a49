/*
 * Installs a JobDetailTreeModel built from a scheduler model and passes node lookups on to it.
 * setup must run before any find method, since each of them casts the tree's current model to
 * JobDetailTreeModel.
 */
package org.quarorio.quartz.presentation;

import org.quarorio.quartz.presentation.model.JobModel;
import org.quarorio.quartz.presentation.model.SchedulerModel;
import org.quarorio.quartz.presentation.model.TriggerModel;

/**
 * The job tree: job groups, their jobs and each job's triggers.
 */
public class JobDetailTree extends QuartzTree {
  /**
   * The new model replaces the whole tree, so calling setup again rebuilds every node from the
   * scheduler model's current state.
   */
  public void setup(SchedulerModel schedulerModel) {
    setModel(new JobDetailTreeModel(schedulerModel));
  }

  public JobModelNode findJobModelNode(JobModel jobModel) {
    return ((JobDetailTreeModel) getModel()).findJobModelNode(jobModel);
  }

  public JobGroupModelNode findJobGroupModelNode(String groupName) {
    return ((JobDetailTreeModel) getModel()).findJobGroupModelNode(groupName);
  }

  public TriggerModelNode findTriggerModelNode(TriggerModel triggerModel) {
    return ((JobDetailTreeModel) getModel()).findTriggerModelNode(triggerModel);
  }
}
