/*
 * Base tree for the scheduler views. The root is hidden and top-level nodes get expand handles. A
 * renderer lets a node's icon override the default one, tooltips come from the node under the
 * mouse, and buildRow supplies the HTML rows for those tooltips.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.XTreeModel;
import com.tc.admin.common.XTreeNode;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree that shows each XTreeNode's own icon, where it has one, and asks a ToolTipProvider node
 * for its tooltip.
 */
public class QuartzTree extends JTree {
  public QuartzTree() {
    super(new XTreeModel());

    setRootVisible(false);
    setShowsRootHandles(true);
    setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                    boolean leaf, int row, boolean hasFocus) {
        // The default renderer sets the text, colours and leaf or folder icon first; a non-null
        // node icon then replaces only the icon.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof XTreeNode && ((XTreeNode) value).getIcon() != null) {
          setIcon(((XTreeNode) value).getIcon());
        }
        return this;
      }
    });
    // A JTree shows tooltips only once it is registered with the shared ToolTipManager; without
    // this, getToolTipText is never called.
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  @Override
  public String getToolTipText(MouseEvent e) {
    // Away from any row the path is null; returning null shows no tooltip.
    TreePath path = getPathForLocation(e.getX(), e.getY());
    if (path != null && path.getLastPathComponent() instanceof ToolTipProvider) {
      return ((ToolTipProvider) path.getLastPathComponent()).getToolTipText();
    }
    return null;
  }

  /**
   * Appends one label and value row to a tooltip's table.
   */
  public static void buildRow(StringBuilder sb, String label, Object value) {
    // A null value gives an empty cell. Example: buildRow(sb, "Priority", 5) appends a row whose
    // bold label cell reads Priority: and whose value cell reads 5.
    sb.append("<tr><td style='white-space:nowrap'><b>").append(label).append(":</b></td><td>");
    sb.append(value != null ? value : "").append("</td></tr>");
  }
}
