/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;

/**
 * A table of an XObjectTableModel that sorts its rows by the column whose header was clicked last;
 * a second click on it reverses the order.
 */
public class XObjectTable extends XTable {
  private int     sortColumn = -1;
  private boolean ascending  = true;

  public XObjectTable() {
    getTableHeader().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int col = convertColumnIndexToModel(getTableHeader().columnAtPoint(e.getPoint()));
        if (col != -1) {
          ascending = col != sortColumn || !ascending;
          sortColumn = col;
          sort();
        }
      }
    });
  }

  public int getSortColumn() {
    return sortColumn;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void sort() {
    if (sortColumn == -1) return;
    final XObjectTableModel model = (XObjectTableModel) getModel();
    Comparator<Object> order = Comparator.comparing(row -> (Comparable) model.valueOf(row, sortColumn),
                                                    Comparator.nullsFirst(Comparator.naturalOrder()));
    model.rows.sort(ascending ? order : order.reversed());
    model.fireTableDataChanged();
  }
}
