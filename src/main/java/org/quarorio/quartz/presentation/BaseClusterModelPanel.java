package org.quarorio.quartz.presentation;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XContainer;
import com.tc.admin.common.XTable;
import com.tc.admin.model.IClusterModel;

import java.awt.BorderLayout;
import java.text.DateFormat;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellRenderer;

/**
 * Base of a panel over the cluster model. setup builds the main panel and then calls init; the
 * constructor does neither, so subclass fields are set before either runs.
 */
public abstract class BaseClusterModelPanel extends XContainer {
  protected static final Icon              RESUME_ICON   = QuartzPresentationUtils.RESUME_ICON;
  protected static final Icon              PAUSE_ICON    = QuartzPresentationUtils.PAUSE_ICON;
  /**
   * This is static, so every subclass table shares one instance. A null date renders as an empty
   * cell.
   */
  protected static final TableCellRenderer DATE_RENDERER = new XTable.BaseRenderer() {
    @Override
    protected void setValue(Object value) {
      // The format uses the default locale and time zone.
      setText(value != null ? DateFormat.getDateTimeInstance().format(value) : "");
    }
  };

  /**
   * appContext and clusterModel are not kept here. A subclass that needs them must store its own.
   */
  public BaseClusterModelPanel(ApplicationContext appContext, IClusterModel clusterModel) {
    super(new BorderLayout());
  }

  public void setup() {
    // Clearing first lets setup run again without stacking a second main panel.
    removeAll();
    add(createMainPanel());
    // init runs after the main panel is added, so it can reach the components that createMainPanel
    // built.
    init();
  }

  protected abstract XContainer createMainPanel();

  protected abstract void init();

  protected void showError(String msg) {
    JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
  }

  protected void showError(String msg, Exception e) {
    // The exception message goes on a second line. A null message shows as "null".
    showError(msg + "\n" + e.getMessage());
  }

  /**
   * Name and short description both take the label.
   */
  protected void updateAction(Action action, String label, Icon icon) {
    action.putValue(Action.NAME, label);
    action.putValue(Action.SHORT_DESCRIPTION, label);
    action.putValue(Action.SMALL_ICON, icon);
  }

  public void tearDown() {
    removeAll();
  }
}
