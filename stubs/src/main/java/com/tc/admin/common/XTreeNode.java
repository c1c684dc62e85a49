/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree node with an icon of its own, that finds its tree model through its root.
 */
public class XTreeNode extends DefaultMutableTreeNode {
  private Icon icon;

  public XTreeNode() {
    super();
  }

  public XTreeNode(Object userObject) {
    super(userObject);
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public Icon getIcon() {
    return icon;
  }

  /**
   * Null while the node is in no XTreeModel.
   */
  public DefaultTreeModel getModel() {
    TreeNode root = getRoot();
    return root instanceof XRootNode ? ((XRootNode) root).treeModel : null;
  }

  public void nodeChanged() {
    DefaultTreeModel model = getModel();
    if (model != null) {
      model.nodeChanged(this);
    }
  }

  public void tearDown() {
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i) instanceof XTreeNode) {
        ((XTreeNode) getChildAt(i)).tearDown();
      }
    }
  }
}
