/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class XTable extends JTable {
  /**
   * A cell renderer that is its own label.
   */
  public static class BaseRenderer extends DefaultTableCellRenderer {
    protected final JLabel label = this;
  }
}
