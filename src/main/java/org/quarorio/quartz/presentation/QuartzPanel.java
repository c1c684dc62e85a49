/*
 * Builds a QuartzModel over the cluster model, registers as its listener and starts it, then turns
 * its scheduler added and removed callbacks into tab changes. Both callbacks post their work with
 * invokeLater, so the tabbed pane is only touched on the Swing event thread. tearDown removes the
 * listener and then tears the model down.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XContainer;
import com.tc.admin.model.IClusterModel;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.quarorio.quartz.presentation.model.QuartzModel;
import org.quarorio.quartz.presentation.model.QuartzModelListener;
import org.quarorio.quartz.presentation.model.SchedulerModel;

/**
 * The plug-in's entry, which the host creates and shows: one tab per scheduler found on the
 * cluster, each holding that scheduler's SchedulerDetailsPanel.
 */
public class QuartzPanel extends XContainer implements QuartzModelListener {
  private final ApplicationContext appContext;
  private final QuartzModel        quartzModel;
  private final JTabbedPane        tabbedPane;

  public QuartzPanel(ApplicationContext appContext, IClusterModel clusterModel) {
    super(new BorderLayout());

    this.appContext = appContext;
    add(tabbedPane = new JTabbedPane());

    // The listener is registered before startup, so any scheduler that startup reports reaches
    // this panel.
    quartzModel = new QuartzModel(clusterModel);
    quartzModel.addQuartzModelListener(this);
    quartzModel.startup();
  }

  public void schedulerModelAdded(final SchedulerModel schedulerModel) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The panel builds its content with setup before it is added, and the tab is titled with
        // the scheduler's name.
        SchedulerDetailsPanel panel = new SchedulerDetailsPanel(appContext, schedulerModel);
        panel.setup();
        tabbedPane.addTab(schedulerModel.getName(), panel);
      }
    });
  }

  public void schedulerModelRemoved(final SchedulerModel schedulerModel) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Tabs are matched to the removed model by identity, and only schedulerModelAdded adds
        // tabs, so each one holds a SchedulerDetailsPanel. The first match is removed and then
        // torn down; a model with no tab changes nothing.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
          SchedulerDetailsPanel panel = (SchedulerDetailsPanel) tabbedPane.getComponentAt(i);
          if (panel.getSchedulerModel() == schedulerModel) {
            tabbedPane.removeTabAt(i);
            panel.tearDown();
            return;
          }
        }
      }
    });
  }

  public void tearDown() {
    quartzModel.removeQuartzModelListener(this);
    quartzModel.tearDown();
  }
}
