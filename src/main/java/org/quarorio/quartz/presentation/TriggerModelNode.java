/*
 * Holds a TriggerModel as the node's user object and shows it three ways: toString gives the tree
 * label, getIcon the state icon, and getToolTipText an HTML table of the trigger's details built
 * with QuartzTree.buildRow. showFullName is fixed at construction; TriggerGroupModelNode and
 * TriggerTreeModel pass false.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.XTreeNode;

import javax.swing.Icon;

import org.quarorio.quartz.presentation.model.MisfireInstruction;
import org.quarorio.quartz.presentation.model.TriggerModel;

/**
 * Tree node for one trigger, labelled by its full name in the job tree and by its name under its
 * group in the trigger tree. Nodes order as their triggers do.
 */
public class TriggerModelNode extends XTreeNode implements ToolTipProvider, Comparable<TriggerModelNode> {
  private final boolean showFullName;

  public TriggerModelNode(TriggerModel triggerModel, boolean showFullName) {
    super(triggerModel);
    this.showFullName = showFullName;
  }

  public TriggerModel getTriggerModel() {
    return (TriggerModel) getUserObject();
  }

  public int compareTo(TriggerModelNode other) {
    return getTriggerModel().compareTo(other.getTriggerModel());
  }

  /**
   * A paused trigger shows RESUME_ICON, as a paused job does.
   */
  @Override
  public Icon getIcon() {
    // Because paused is checked first, a paused trigger keeps RESUME_ICON even while
    // TriggerTreeModel.animate has set TRIGGER_JOB_ICON on the node.
    return getTriggerModel().isPaused() ? QuartzPresentationUtils.RESUME_ICON : super.getIcon();
  }

  public String getToolTipText() {
    TriggerModel triggerModel = getTriggerModel();
    StringBuilder sb = new StringBuilder();

    // Rows always come in the same order. Only Description is skipped when it is null or empty;
    // any other null value becomes an empty cell through buildRow.
    sb.append("<html><body><table cellspacing=1 cellpadding=0>");
    QuartzTree.buildRow(sb, "Name", triggerModel.getName());
    QuartzTree.buildRow(sb, "Group", triggerModel.getGroup());
    QuartzTree.buildRow(sb, "Job", triggerModel.getJobFullName());

    String description = triggerModel.getDescription();
    if ((description != null) && (description.length() > 0)) {
      QuartzTree.buildRow(sb, "Description", description);
    }
    QuartzTree.buildRow(sb, "Paused", triggerModel.isPaused());
    // The stored misfire number is shown as the MisfireInstruction that fromInt gives for it.
    QuartzTree.buildRow(sb, "Misfire Instruction", MisfireInstruction.fromInt(triggerModel.getMisfireInstruction()));
    QuartzTree.buildRow(sb, "Priority", triggerModel.getPriority());
    QuartzTree.buildRow(sb, "Calendar", triggerModel.getCalendarName());
    // Times are appended as their own toString renders them, not in DATE_RENDERER's format.
    QuartzTree.buildRow(sb, "Start Time", triggerModel.getStartTime());
    QuartzTree.buildRow(sb, "End Time", triggerModel.getEndTime());
    QuartzTree.buildRow(sb, "Previous Fire", triggerModel.getPreviousFireTime());
    QuartzTree.buildRow(sb, "Next Fire", triggerModel.getNextFireTime());
    QuartzTree.buildRow(sb, "Final Fire", triggerModel.getFinalFireTime());
    sb.append("</table></html>");

    return sb.toString();
  }

  @Override
  public String toString() {
    TriggerModel triggerModel = getTriggerModel();
    // With showFullName the label is the full name; without it, only the trigger's name, as under
    // a group node that already shows the group.
    return showFullName ? triggerModel.getFullName() : triggerModel.getName();
  }
}
