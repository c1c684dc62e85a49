/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import java.awt.Component;

import javax.swing.JScrollPane;

public class XScrollPane extends JScrollPane {
  public XScrollPane(Component view) {
    super(view);
  }
}
