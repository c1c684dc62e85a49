package org.quarorio.quartz.presentation;

import com.tc.admin.common.XRootNode;
import com.tc.admin.common.XTreeModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.tree.MutableTreeNode;

import org.quarorio.quartz.presentation.model.SchedulerModel;
import org.quarorio.quartz.presentation.model.TriggerGroupModel;
import org.quarorio.quartz.presentation.model.TriggerModel;

/**
 * Tree with trigger groups under the root and their triggers under each group. Every root child
 * is a TriggerGroupModelNode.
 */
public class TriggerTreeModel extends XTreeModel {
  /**
   * How long a firing trigger shows TRIGGER_JOB_ICON.
   */
  private static final int ANIMATION_MILLIS = 1000;

  public TriggerTreeModel(SchedulerModel schedulerModel) {
    super();

    XRootNode rootNode = (XRootNode) getRoot();
    // Group nodes follow the scheduler's group order, and each one already holds its triggers.
    for (TriggerGroupModel groupModel : schedulerModel.getTriggerGroupModels()) {
      rootNode.add(new TriggerGroupModelNode(groupModel));
    }
  }

  public TriggerGroupModelNode findTriggerGroupModelNode(String groupName) {
    XRootNode rootNode = (XRootNode) getRoot();
    for (int i = 0; i < rootNode.getChildCount(); i++) {
      TriggerGroupModelNode node = (TriggerGroupModelNode) rootNode.getChildAt(i);
      // The call is groupName.equals, so a null group name throws NullPointerException.
      if (groupName.equals(node.getTriggerGroupModel().getGroupName())) { return node; }
    }
    return null;
  }

  public TriggerModelNode findTriggerModelNode(TriggerModel triggerModel) {
    // The group is matched first and then the name, so a trigger of the same name in another group
    // is never returned.
    TriggerGroupModelNode groupNode = findTriggerGroupModelNode(triggerModel.getGroup());
    if (groupNode != null) { return groupNode.getTriggerModelNode(triggerModel.getName()); }
    return null;
  }

  /**
   * The first trigger of that name in any group.
   */
  public TriggerModelNode findTriggerModelNode(String triggerName) {
    XRootNode rootNode = (XRootNode) getRoot();
    for (int i = 0; i < rootNode.getChildCount(); i++) {
      // Groups are searched in child order.
      TriggerModelNode node = ((TriggerGroupModelNode) rootNode.getChildAt(i)).getTriggerModelNode(triggerName);
      if (node != null) { return node; }
    }
    return null;
  }

  /**
   * The trigger's node: the existing one, or a new one, under a new group node where needed.
   */
  public TriggerModelNode addTrigger(TriggerModel triggerModel) {
    TriggerModelNode result = findTriggerModelNode(triggerModel);
    // Adding the same trigger twice returns the existing node and inserts nothing.
    if (result != null) { return result; }

    XRootNode rootNode = (XRootNode) getRoot();
    TriggerGroupModelNode groupNode = findTriggerGroupModelNode(triggerModel.getGroup());
    if (groupNode == null) {
      // A new group node builds a node for each trigger its group holds, this one among them.
      groupNode = new TriggerGroupModelNode(triggerModel.getTriggerGroupModel());
      // insertNodeInto fires the insert event that makes the tree show the new group, which is
      // appended last.
      insertNodeInto(groupNode, rootNode, rootNode.getChildCount());
      result = groupNode.getTriggerModelNode(triggerModel.getName());
      // If the group's list did not yet include this trigger, control falls through and the
      // trigger is added below.
      if (result != null) { return result; }
    }
    result = new TriggerModelNode(triggerModel, false);
    // The node is appended at the end, not sorted in.
    insertNodeInto(result, groupNode, groupNode.getChildCount());
    return result;
  }

  /**
   * A group left with no triggers is removed too.
   */
  public void removeTrigger(TriggerModel triggerModel) {
    TriggerModelNode node = findTriggerModelNode(triggerModel);

    if (node != null) {
      // The parent is read before removal, because the node no longer has a parent once it is
      // removed.
      MutableTreeNode groupNode = (MutableTreeNode) node.getParent();
      removeNodeFromParent(node);
      // Only the group node is dropped. The root stays even when it is left empty.
      if (groupNode.getChildCount() == 0) {
        removeNodeFromParent(groupNode);
      }
    }
  }

  /**
   * Shows TRIGGER_JOB_ICON on a firing trigger for a moment.
   */
  public void animate(final TriggerModelNode triggerModelNode) {
    // This sets the node's own icon, so a paused trigger still shows RESUME_ICON.
    triggerModelNode.setIcon(QuartzPresentationUtils.TRIGGER_JOB_ICON);
    triggerModelNode.nodeChanged();

    // A Swing Timer fires on the event thread. Each call starts its own timer, so when firings
    // overlap, the earliest timer clears the icon.
    Timer timer = new Timer(ANIMATION_MILLIS, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Null returns the node to its default icon.
        triggerModelNode.setIcon(null);
        triggerModelNode.nodeChanged();
      }
    });
    timer.setRepeats(false);
    timer.start();
  }
}
