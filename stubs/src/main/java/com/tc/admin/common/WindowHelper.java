/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import java.awt.Window;

public class WindowHelper {
  public static void center(Window window) {
    window.setLocationRelativeTo(null);
  }
}
