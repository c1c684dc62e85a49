/*
 * Checks that a QuartzPanel built on a connected ClusterModel gains a tab titled with a
 * scheduler's name, holding a SchedulerDetailsPanel for it, and loses that tab when the scheduler
 * shuts down.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.ApplicationContext;

import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Test;
import org.quartz.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.quarorio.quartz.TestSchedulers.*;

public class QuartzPanelTest {
  private QuartzPanel quartzPanel;

  @After
  public void tearDown() throws Exception {
    quartzPanel.tearDown();
    shutdownAll();
  }

  @Test
  public void addsATabPerSchedulerAndRemovesItWhenTheSchedulerShutsDown() throws Exception {
    quartzPanel = new QuartzPanel(new ApplicationContext(), cluster());
    JTabbedPane tabs = SchedulerDetailsPanelTest.find(quartzPanel, JTabbedPane.class).get(0);

    // Created but not started; its exported bean alone is enough for the tab to appear.
    Scheduler scheduler = start("tabbed", null, false);
    waitFor("the tab", () -> tabs.indexOfTab("tabbed") != -1);
    SchedulerDetailsPanel panel = (SchedulerDetailsPanel) tabs.getComponentAt(tabs.indexOfTab("tabbed"));
    assertEquals("tabbed", panel.getSchedulerModel().getName());

    scheduler.shutdown();
    waitFor("the tab to go", () -> tabs.indexOfTab("tabbed") == -1);
    // The removed panel has been emptied as well as taken out of the tabs.
    assertEquals(0, panel.getComponentCount());
  }
}
