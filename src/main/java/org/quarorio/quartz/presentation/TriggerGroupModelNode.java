/*
 * Holds a TriggerGroupModel as the node's user object and builds its child nodes once, at
 * construction. Those children show short names, since this node already stands for the group.
 * Name lookups walk the children in order.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.XTreeNode;

import javax.swing.Icon;

import org.quarorio.quartz.presentation.model.TriggerGroupModel;
import org.quarorio.quartz.presentation.model.TriggerModel;

/**
 * Tree node for one trigger group, with one TriggerModelNode child per trigger of the group.
 */
public class TriggerGroupModelNode extends XTreeNode {
  public TriggerGroupModelNode(TriggerGroupModel triggerGroupModel) {
    super(triggerGroupModel);

    for (TriggerModel triggerModel : triggerGroupModel.getTriggerModels()) {
      add(new TriggerModelNode(triggerModel, false));
    }
  }

  public TriggerGroupModel getTriggerGroupModel() {
    return (TriggerGroupModel) getUserObject();
  }

  /**
   * A linear search by exact name that returns null when there is no match. Every child must be a
   * TriggerModelNode for the cast to hold.
   */
  public TriggerModelNode getTriggerModelNode(String triggerName) {
    for (int i = 0; i < getChildCount(); i++) {
      TriggerModelNode childNode = (TriggerModelNode) getChildAt(i);
      if (childNode.getTriggerModel().getName().equals(triggerName)) { return childNode; }
    }
    return null;
  }

  @Override
  public Icon getIcon() {
    // A paused group shows RESUME_ICON. Otherwise it shows the node's own icon, and when that is
    // null the tree renderer keeps its default.
    return getTriggerGroupModel().isPaused() ? QuartzPresentationUtils.RESUME_ICON : super.getIcon();
  }
}
