/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import javax.swing.JLabel;

public class XLabel extends JLabel {
  public XLabel(String text) {
    super(text);
  }
}
