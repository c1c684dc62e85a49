/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import javax.swing.JTextField;

public class XTextField extends JTextField {
  public XTextField() {
    super();
  }

  public XTextField(String text) {
    super(text);
  }
}
