package org.quarorio.quartz.presentation;

import com.tc.admin.common.XTable;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;

/**
 * Editable key/value rows of a job data map; its popup menu adds and removes rows.
 */
public class JobDataMapTable extends XTable {
  /**
   * The table starts with zero rows.
   */
  private final DefaultTableModel tableModel = new DefaultTableModel(new Object[] { "Key", "Value" }, 0);

  public JobDataMapTable() {
    setModel(tableModel);
  }

  public JPopupMenu createPopupMenu() {
    JPopupMenu menu = new JPopupMenu();

    menu.add(new AbstractAction("Add") {
      public void actionPerformed(ActionEvent ae) {
        // A new row starts with an empty key and an empty value.
        tableModel.addRow(new Object[] { "", "" });
      }
    });
    menu.add(new AbstractAction("Remove") {
      public void actionPerformed(ActionEvent ae) {
        int row = getSelectedRow();
        if (row != -1) {
          // The edit is cancelled first, so the open editor does not write its value into the row
          // that shifts into this index.
          if (isEditing()) getCellEditor().cancelCellEditing();
          tableModel.removeRow(row);
        }
      }
    });

    return menu;
  }

  /**
   * A cell still being edited is committed first. With a duplicate key, the later row wins.
   */
  public Map<String, String> getJobDataMap() {
    if (isEditing()) getCellEditor().stopCellEditing();

    Map<String, String> result = new HashMap<String, String>();
    for (int row = 0; row < tableModel.getRowCount(); row++) {
      // Every row is read, including rows whose key is empty.
      result.put((String) tableModel.getValueAt(row, 0), (String) tableModel.getValueAt(row, 1));
    }
    return result;
  }
}
