package org.quarorio.quartz.presentation;

import com.tc.admin.common.XTreeNode;

import javax.swing.Icon;

import org.quarorio.quartz.presentation.model.JobGroupModel;
import org.quarorio.quartz.presentation.model.JobModel;

/**
 * Tree node for one job group, with one JobModelNode child per job of the group.
 */
public class JobGroupModelNode extends XTreeNode {
  public JobGroupModelNode(JobGroupModel jobGroupModel) {
    super(jobGroupModel);

    // Children are built once, from the jobs the group holds at construction.
    for (JobModel jobModel : jobGroupModel.getJobModels()) {
      add(new JobModelNode(jobModel));
    }
  }

  public JobGroupModel getJobGroupModel() {
    return (JobGroupModel) getUserObject();
  }

  public JobModelNode getJobModelNode(String jobName) {
    for (int i = 0; i < getChildCount(); i++) {
      JobModelNode childNode = (JobModelNode) getChildAt(i);
      // This is a linear search by job name. It returns null when no child matches.
      if (childNode.getJobModel().getJobName().equals(jobName)) { return childNode; }
    }
    return null;
  }

  /**
   * A paused group shows RESUME_ICON, as a paused job does.
   */
  @Override
  public Icon getIcon() {
    return getJobGroupModel().isPaused() ? QuartzPresentationUtils.RESUME_ICON : super.getIcon();
  }
}
