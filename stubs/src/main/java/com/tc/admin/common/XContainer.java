/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class XContainer extends JPanel {
  public XContainer(LayoutManager layout) {
    super(layout);
  }
}
