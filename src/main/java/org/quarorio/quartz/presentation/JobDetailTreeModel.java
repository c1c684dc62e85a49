/*
 * Builds and keeps a Swing tree of job groups, their jobs and each job's triggers, seeded from a
 * SchedulerModel's job groups at construction. Lookups walk the tree by name: group nodes by group
 * name, job nodes through their group node, and trigger nodes through their job node. Changes go
 * through insertNodeInto and removeNodeFromParent so tree listeners hear about them. Adding or
 * removing a trigger also attaches the owning JobModelNode to that trigger model as a listener, or
 * detaches it.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.XRootNode;
import com.tc.admin.common.XTreeModel;

import org.quarorio.quartz.presentation.model.JobGroupModel;
import org.quarorio.quartz.presentation.model.JobModel;
import org.quarorio.quartz.presentation.model.SchedulerModel;
import org.quarorio.quartz.presentation.model.TriggerModel;

public class JobDetailTreeModel extends XTreeModel {
  public JobDetailTreeModel(SchedulerModel schedulerModel) {
    super();

    XRootNode rootNode = (XRootNode) getRoot();
    JobGroupModel[] groupModels = schedulerModel.getJobGroupModels();

    // A null group array leaves the root empty; groups are added straight to the root node here,
    // so no insert events are fired during construction.
    if(groupModels != null) {
      for(JobGroupModel groupModel : groupModels) {
        rootNode.add(new JobGroupModelNode(groupModel));
      }
    }
  }

  /**
   * Linear scan of the root's children comparing group names, returning null when none match; a
   * null groupName throws NullPointerException because equals is called on it.
   */
  public JobGroupModelNode findJobGroupModelNode(String groupName) {
    XRootNode rootNode = (XRootNode) getRoot();
    for (int i = 0; i < rootNode.getChildCount(); i++) {
      // The cast requires every root child to be a JobGroupModelNode, which holds as long as
      // children are added only by this class.
      JobGroupModelNode node = (JobGroupModelNode) rootNode.getChildAt(i);
      JobGroupModel groupModel = node.getJobGroupModel();

      if (groupName.equals(groupModel.getGroupName())) { return node; }
    }
    return null;
  }

  public JobModelNode findJobModelNode(String jobName, String jobGroup) {
    JobGroupModelNode groupNode = findJobGroupModelNode(jobGroup);
    if (groupNode != null) { return groupNode.getJobModelNode(jobName); }
    return null;
  }

  /**
   * Matches on the full name built as group + "." + jobName, e.g. group "reports" and job "daily"
   * match "reports.daily"; unlike the two-argument overload it scans every job of every group
   * instead of finding the group first.
   */
  public JobModelNode findJobModelNode(String jobFullName) {
    XRootNode rootNode = (XRootNode) getRoot();
    for (int i = 0; i < rootNode.getChildCount(); i++) {
      JobGroupModelNode node = (JobGroupModelNode) rootNode.getChildAt(i);
      JobGroupModel groupModel = node.getJobGroupModel();

      for (int j = 0; j < node.getChildCount(); j++) {
        JobModelNode jobModelNode = (JobModelNode) node.getChildAt(j);
        JobModel jobModel = jobModelNode.getJobModel();

        if (jobFullName.equals(groupModel.getGroupName() + "." + jobModel.getJobName())) { return jobModelNode; }
      }
    }
    return null;
  }

  public JobModelNode findJobModelNode(JobModel jobModel) {
    JobGroupModelNode groupNode = findJobGroupModelNode(jobModel.getJobGroup());
    if (groupNode != null) { return groupNode.getJobModelNode(jobModel.getJobName()); }
    return null;
  }

  public TriggerModelNode findTriggerModelNode(TriggerModel triggerModel) {
    JobModelNode jobModelNode = findJobModelNode(triggerModel.getJobName(), triggerModel.getJobGroup());
    if (jobModelNode != null) { return jobModelNode.getTriggerModelNode(triggerModel.getName(), triggerModel.getGroup()); }
    return null;
  }

  /**
   * When the job's group has no node yet, a new JobGroupModelNode is built from the group model
   * and appended last under the root, and the job node is then fetched from it, so the result is
   * null if that group node holds no child for this job name. Otherwise a new JobModelNode is
   * appended at the end of the existing group.
   */
  public JobModelNode addJob(JobModel jobModel) {
    XRootNode rootNode = (XRootNode) getRoot();
    JobGroupModel groupModel = jobModel.getJobGroupModel();
    JobGroupModelNode groupNode = findJobGroupModelNode(groupModel.getGroupName());
    JobModelNode result;

    if (groupNode == null) {
      groupNode = new JobGroupModelNode(groupModel);
      insertNodeInto(groupNode, rootNode, rootNode.getChildCount());
      result = groupNode.getJobModelNode(jobModel.getJobName());
    } else {
      result = new JobModelNode(jobModel);
      insertNodeInto(result, groupNode, groupNode.getChildCount());
    }
    return result;
  }

  /**
   * Returns null when the trigger's job is not in the tree, and returns the existing node when one
   * with the same group and name is already there, so repeated calls add neither a second node nor
   * a second listener registration.
   */
  public TriggerModelNode addTrigger(TriggerModel triggerModel) {
    JobModelNode jobModelNode = findJobModelNode(triggerModel.getJobName(), triggerModel.getJobGroup());
    TriggerModelNode result = null;

    if (jobModelNode != null) {
      TriggerModelNode tmn = jobModelNode.getTriggerModelNode(triggerModel);
      if (tmn != null) { return tmn; }

      result = new TriggerModelNode(triggerModel, true);
      insertNodeInto(result, jobModelNode, jobModelNode.getChildCount());
      // The job node listens to the trigger so that later trigger changes re-sort its children.
      triggerModel.addTriggerModelListener(jobModelNode);
    }
    return result;
  }

  public void removeTrigger(TriggerModel triggerModel) {
    JobModelNode jobModelNode = findJobModelNode(triggerModel.getJobName(), triggerModel.getJobGroup());

    if (jobModelNode != null) {
      TriggerModelNode triggerModelNode = jobModelNode.getTriggerModelNode(triggerModel);

      if (triggerModelNode != null) {
        removeNodeFromParent(triggerModelNode);
        triggerModel.removeTriggerModelListener(jobModelNode);
      }
    }
  }

  /**
   * Both arguments are full names in group.name form; because no trigger model is passed in, it is
   * read from the found node so the job node can stop listening to it.
   */
  public void removeTrigger(String jobFullName, String triggerFullName) {
    JobModelNode jobModelNode = findJobModelNode(jobFullName);

    if (jobModelNode != null) {
      TriggerModelNode triggerModelNode = jobModelNode.getTriggerModelNode(triggerFullName);

      if (triggerModelNode != null) {
        removeNodeFromParent(triggerModelNode);
        triggerModelNode.getTriggerModel().removeTriggerModelListener(jobModelNode);
      }
    }
  }

  /**
   * Removes the job's node and then, if the group is left with no children, the group node too;
   * the empty-group check runs even when no job node was found.
   */
  public void removeJob(JobModel jobModel) {
    JobGroupModel groupModel = jobModel.getJobGroupModel();
    JobGroupModelNode groupNode = findJobGroupModelNode(groupModel.getGroupName());

    if (groupNode != null) {
      JobModelNode jobNode = groupNode.getJobModelNode(jobModel.getJobName());

      if (jobNode != null) {
        removeNodeFromParent(jobNode);
      }

      if (groupNode.getChildCount() == 0) {
        removeNodeFromParent(groupNode);
      }
    }
  }
}
