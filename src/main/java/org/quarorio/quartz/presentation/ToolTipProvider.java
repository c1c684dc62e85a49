package org.quarorio.quartz.presentation;

/**
 * A tree node that gives its own tooltip.
 */
public interface ToolTipProvider {
  /**
   * QuartzTree returns this as it is. A null value shows no tooltip.
   */
  String getToolTipText();
}
