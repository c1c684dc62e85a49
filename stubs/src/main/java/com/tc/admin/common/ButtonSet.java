/*
 * Stand-in for the host console's API (com.tc.admin), written from this project's callers: the
 * host that loads the plug-in provides the real one.
 */
package com.tc.admin.common;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

/**
 * A row of toggle buttons of which one is selected, each known by its name.
 */
public class ButtonSet extends XContainer {
  private final ButtonGroup group = new ButtonGroup();

  public ButtonSet() {
    super(new FlowLayout(FlowLayout.LEFT));
  }

  public void add(JToggleButton button) {
    group.add(button);
    super.add(button);
  }

  public void setSelected(String name) {
    for (AbstractButton button : Collections.list(group.getElements())) {
      if (button.getName().equals(name)) {
        button.setSelected(true);
      }
    }
  }

  public String getSelected() {
    for (AbstractButton button : Collections.list(group.getElements())) {
      if (button.isSelected()) return button.getName();
    }
    return null;
  }

  public void addActionListener(ActionListener listener) {
    for (AbstractButton button : Collections.list(group.getElements())) {
      button.addActionListener(listener);
    }
  }
}
