/*
 * Tree node for one job, whose children are TriggerModelNodes built from the job's triggers at
 * construction. It listens to its JobModel to update its paused icon and to each TriggerModel to
 * re-sort its children. Both kinds of update are queued onto the Swing event thread with
 * invokeLater. Trigger lookups match on group.name full names. tearDown unregisters from the job
 * and from the job's current triggers.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.XTreeNode;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.quarorio.quartz.presentation.model.JobModel;
import org.quarorio.quartz.presentation.model.JobModelListener;
import org.quarorio.quartz.presentation.model.TriggerModel;
import org.quarorio.quartz.presentation.model.TriggerModelListener;

public class JobModelNode extends XTreeNode implements ToolTipProvider, JobModelListener, TriggerModelListener {
  public JobModelNode(JobModel jobModel) {
    super(jobModel);

    for(TriggerModel trigger : jobModel.getTriggers()) {
      add(new TriggerModelNode(trigger, true));
      trigger.addTriggerModelListener(this);
    }

    jobModel.addJobModelListener(this);
  }

  public JobModel getJobModel() {
    return (JobModel) getUserObject();
  }

  /**
   * Builds the group-first full name, e.g. name "t1" in group "g" becomes "g.t1", which is
   * compared against TriggerModel.getFullName.
   */
  public TriggerModelNode getTriggerModelNode(String triggerName, String triggerGroup) {
    return getTriggerModelNode(triggerGroup + "." + triggerName);
  }

  /**
   * Returns the first child whose full name equals the argument, or null; the cast requires every
   * child to be a TriggerModelNode.
   */
  public TriggerModelNode getTriggerModelNode(String triggerFullName) {
    for (int i = 0; i < getChildCount(); i++) {
      TriggerModelNode childNode = (TriggerModelNode) getChildAt(i);
      TriggerModel triggerModel = childNode.getTriggerModel();

      if (triggerModel.getFullName().equals(triggerFullName)) { return childNode; }
    }
    return null;
  }

  public TriggerModelNode getTriggerModelNode(TriggerModel triggerModel) {
    return getTriggerModelNode(triggerModel.getName(), triggerModel.getGroup());
  }

  /**
   * With zero or one child nothing happens. Otherwise the children are sorted by
   * TriggerModelNode's natural order (Arrays.sort needs them Comparable) and the child list is
   * refilled in place. Every index is then reported as changed, e.g. three triggers give {0, 1,
   * 2}, so views redraw all rows.
   */
  public void orderTriggers() {
    int triggerCount = getChildCount();

    if (triggerCount > 1) {
      TriggerModelNode[] nodes = children.toArray(new TriggerModelNode[triggerCount]);
      Arrays.sort(nodes);
      children.setSize(0);
      children.addAll(Arrays.asList(nodes));
      int[] indices = new int[triggerCount];
      for (int i = 0; i < triggerCount; i++) {
        indices[i] = i;
      }
      getModel().nodesChanged(this, indices);
    }
  }

  /**
   * The re-sort runs on the Swing event thread via invokeLater, whichever thread delivered the
   * change.
   */
  public void triggerModelChanged(TriggerModel triggerModel) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        orderTriggers();
      }
    });
  }

  public void triggerModelPaused(TriggerModel triggerModel) {
    // no-op
  }

  /**
   * Builds an HTML table: the description row appears only when non-empty, and the Triggers row,
   * left out when the job has none, lists each trigger's full name, a red paused marker if paused,
   * and its next fire time on an indented line.
   */
  public String getToolTipText() {
    JobModel jobModel = getJobModel();
    StringBuilder sb = new StringBuilder();

    sb.append("<html><body><table cellspacing=1 cellpadding=0>");
    QuartzTree.buildRow(sb, "Name", jobModel.getJobName());
    QuartzTree.buildRow(sb, "Group", jobModel.getJobGroup());

    String description = jobModel.getDescription();
    if ((description != null) && (description.length() > 0)) {
      QuartzTree.buildRow(sb, "Description", description);
    }
    QuartzTree.buildRow(sb, "Job Class", jobModel.getJobClassName());
    QuartzTree.buildRow(sb, "Durable", jobModel.isDurable());
    QuartzTree.buildRow(sb, "Recoverable", jobModel.isRecoverable());

    TriggerModel[] triggerModels = jobModel.getTriggers();
    if (triggerModels.length > 0) {
      StringBuilder tmp = new StringBuilder();
      for (TriggerModel triggerModel : triggerModels) {
        tmp.append(triggerModel.getFullName());

        if (triggerModel.isPaused()) {
          tmp.append(" [<span style='color: red'>paused</span>]");
        }
        tmp.append("<br><p style='text-indent:7px; white-space:nowrap'> at ");
        tmp.append(triggerModel.getNextFireTime());
        tmp.append("</p>");
      }
      QuartzTree.buildRow(sb, "Triggers", tmp.toString());
    }

    sb.append("</table></html>");

    return sb.toString();
  }

  public void jobModelChanged(JobModel jobModel) {
    handleJobModelChange(jobModel);
  }

  public void jobModelPaused(JobModel jobModel) {
    handleJobModelChange(jobModel);
  }

  /**
   * Shows RESUME_ICON while the job is paused and clears the icon otherwise, then calls
   * nodeChanged so the tree repaints; the change is read when the queued task runs, not when the
   * event arrives.
   */
  private void handleJobModelChange(final JobModel jobModel) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        setIcon(jobModel.isPaused() ? QuartzPresentationUtils.RESUME_ICON : null);
        nodeChanged();
      }
    });
  }

  @Override
  public void tearDown() {
    JobModel jobModel = getJobModel();

    jobModel.removeJobModelListener(this);
    for (TriggerModel triggerModel : jobModel.getTriggers()) {
      triggerModel.removeTriggerModelListener(this);
    }
    super.tearDown();
  }
}
