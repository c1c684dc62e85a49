package org.quarorio.quartz.presentation;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The console's icons. Their art is missing: each is a blank placeholder of the usual size.
 */
public class QuartzPresentationUtils {
  public static final Icon RESUME_ICON          = blankIcon();
  public static final Icon PAUSE_ICON           = blankIcon();
  public static final Icon JOB_DELETE_ICON      = blankIcon();
  public static final Icon JOB_ADD_ICON         = blankIcon();
  public static final Icon CALENDAR_EDIT_ICON   = blankIcon();
  public static final Icon CALENDAR_DELETE_ICON = blankIcon();
  public static final Icon TRIGGER_JOB_ICON     = blankIcon();

  private static Icon blankIcon() {
    // A new 16 by 16 ARGB image is fully transparent, so the icon keeps its size but draws
    // nothing. Each call returns a distinct instance.
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }
}
