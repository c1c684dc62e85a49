/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * One object a row; column i is read through the getter of attribute i, getX() or isX(). Changes
 * fire no event: the caller fires the one it needs.
 */
public class XObjectTableModel extends AbstractTableModel {
  private final Method[]     getters;
  private final String[]     headers;
  final List<Object>         rows = new ArrayList<Object>();

  public XObjectTableModel(Class<?> type, String[] attributes, String[] headers) {
    this.headers = headers;
    this.getters = new Method[attributes.length];
    for (int i = 0; i < attributes.length; i++) {
      try {
        getters[i] = type.getMethod("get" + attributes[i]);
      } catch (NoSuchMethodException e) {
        try {
          getters[i] = type.getMethod("is" + attributes[i]);
        } catch (NoSuchMethodException e2) {
          throw new IllegalArgumentException("No getter for " + attributes[i], e2);
        }
      }
    }
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return getters.length;
  }

  @Override
  public String getColumnName(int col) {
    return headers[col];
  }

  @Override
  public Class<?> getColumnClass(int col) {
    return MethodType.methodType(getters[col].getReturnType()).wrap().returnType();
  }

  public Object getValueAt(int row, int col) {
    return valueOf(rows.get(row), col);
  }

  Object valueOf(Object object, int col) {
    try {
      return getters[col].invoke(object);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public void add(int index, Object object) {
    rows.add(index, object);
  }

  public void remove(int index) {
    rows.remove(index);
  }

  public void clear() {
    rows.clear();
  }

  public int getObjectIndex(Object object) {
    return rows.indexOf(object);
  }
}
