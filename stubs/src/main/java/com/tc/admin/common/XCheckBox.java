/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import javax.swing.JCheckBox;

public class XCheckBox extends JCheckBox {
  public XCheckBox(String text) {
    super(text);
  }
}
