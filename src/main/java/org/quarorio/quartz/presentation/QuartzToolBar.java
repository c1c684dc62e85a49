package org.quarorio.quartz.presentation;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The toolbar above each tree; the panel fills it with the actions for the selected node. Its
 * buttons show their action's name beside the icon.
 */
public class QuartzToolBar extends JToolBar {
  @Override
  protected JButton createActionComponent(Action action) {
    JButton button = super.createActionComponent(action);
    // JToolBar hides action text on its buttons by default. This turns the text back on.
    button.setHideActionText(false);
    return button;
  }
}
