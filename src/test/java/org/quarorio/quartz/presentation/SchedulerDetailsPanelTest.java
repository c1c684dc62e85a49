/*
 * Builds a SchedulerDetailsPanel on the Swing thread for a scheduler holding one job, report in
 * group jobs, with a cron trigger nightly and a simple trigger hourly in group triggers. It then
 * finds the job tree, the trigger tree and the history table by walking the component hierarchy.
 * Checks read the scheduler's own state and the trees as text from describe. Each action is
 * followed by flushEdt or waitFor so that queued Swing updates have run first.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XObjectTable;
import com.tc.admin.common.XTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;
import org.quarorio.quartz.presentation.model.JobModel;
import org.quarorio.quartz.presentation.model.QuartzModel;
import org.quarorio.quartz.presentation.model.SchedulerModel;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;
import org.quartz.jobs.NoOpJob;

import static org.junit.Assert.*;
import static org.quarorio.quartz.TestSchedulers.*;
import static org.quartz.CronScheduleBuilder.cronSchedule;
import static org.quartz.JobBuilder.newJob;
import static org.quartz.SimpleScheduleBuilder.simpleSchedule;
import static org.quartz.TriggerBuilder.newTrigger;

/**
 * The panel on a real scheduler, driven as a user drives it: trees selected, actions taken from
 * the panel's menus, and the dialogs' panels filled in (a dialog cannot open headless).
 */
public class SchedulerDetailsPanelTest {
  private QuartzModel           quartzModel;
  private Scheduler             scheduler;
  private SchedulerModel        model;
  private SchedulerDetailsPanel panel;
  private JobDetailTree         jobTree;
  private TriggerTree           triggerTree;
  private XObjectTable          table;

  @After
  public void tearDown() throws Exception {
    // The panel is torn down on the Swing thread before the model, and the schedulers stop last.
    if (panel != null) SwingUtilities.invokeAndWait(() -> panel.tearDown());
    if (quartzModel != null) quartzModel.tearDown();
    shutdownAll();
  }

  private void open(String name, boolean run) throws Exception {
    scheduler = start(name, null, run);
    // Stored before the model starts, so the model loads these jobs and triggers instead of
    // learning of them by notification.
    scheduler.addJob(newJob(NoOpJob.class).withIdentity("report", "jobs").storeDurably().build(), false);
    scheduler.scheduleJob(newTrigger().withIdentity("nightly", "triggers").forJob("report", "jobs")
        .withSchedule(cronSchedule("0 0 2 * * ?")).build());
    // hourly begins an hour ahead so it never fires during a test and adds no history rows.
    scheduler.scheduleJob(newTrigger().withIdentity("hourly", "triggers").forJob("report", "jobs")
        .startAt(new Date(System.currentTimeMillis() + 3600000)).withSchedule(simpleSchedule().withIntervalInHours(1)
        .repeatForever()).build());
    quartzModel = new QuartzModel(cluster());
    quartzModel.startup();
    model = quartzModel.getSchedulerModel(name);
    // The panel is built and set up on the Swing thread; the fields below are read only after
    // invokeAndWait returns.
    SwingUtilities.invokeAndWait(() -> {
      panel = new SchedulerDetailsPanel(new ApplicationContext(), model);
      panel.setup();
    });
    jobTree = find(panel, JobDetailTree.class).get(0);
    triggerTree = find(panel, TriggerTree.class).get(0);
    table = find(panel, XObjectTable.class).get(0);
  }

  /**
   * Depth-first, each component before its children, and matches inside a match are still
   * collected, so get(0) is the first match in that order.
   */
  static <T> List<T> find(Container container, Class<T> type) {
    List<T> result = new ArrayList<T>();
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) result.add(type.cast(c));
      if (c instanceof Container) result.addAll(find((Container) c, type));
    }
    return result;
  }

  /**
   * The tree below its root, each node followed by its children in brackets.
   */
  static String describe(JTree tree) {
    return describe((TreeNode) tree.getModel().getRoot());
  }

  private static String describe(TreeNode node) {
    List<String> children = new ArrayList<String>();
    for (int i = 0; i < node.getChildCount(); i++) {
      children.add(describe(node.getChildAt(i)));
    }
    // Children are sorted so the text does not depend on tree order. For example, a root with
    // jobs, then report, then its two triggers gives [jobs[report[triggers.hourly,
    // triggers.nightly]]], since the expected strings show the root's label as empty.
    java.util.Collections.sort(children);
    return node + (children.isEmpty() ? "" : children.toString());
  }

  /**
   * Descends one label per level. When several children share a label the last one wins, and a
   * missing label fails with that label as the message.
   */
  private static DefaultMutableTreeNode node(JTree tree, String... labels) {
    TreeNode node = (TreeNode) tree.getModel().getRoot();
    for (String label : labels) {
      TreeNode parent = node;
      node = null;
      for (int i = 0; i < parent.getChildCount(); i++) {
        if (parent.getChildAt(i).toString().equals(label)) node = parent.getChildAt(i);
      }
      assertNotNull(label, node);
    }
    return (DefaultMutableTreeNode) node;
  }

  private static void select(JTree tree, DefaultMutableTreeNode node) throws Exception {
    // Sets the selection on the Swing thread so the tree's selection listeners run as they would
    // for a click.
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(node.getPath())));
  }

  private static Action action(JPopupMenu menu, int index) {
    // The index counts every component of the popup, so it must land on a menu item.
    return ((JMenuItem) menu.getComponent(index)).getAction();
  }

  private void act(JPopupMenu menu, int index) throws Exception {
    // The action runs on the Swing thread with the panel as the event source, and the flush lets
    // the updates it queues finish.
    SwingUtilities.invokeAndWait(() -> action(menu, index).actionPerformed(new ActionEvent(panel, 0, null)));
    flushEdt();
  }

  private static String label(JPopupMenu menu, int index) {
    return (String) action(menu, index).getValue(Action.NAME);
  }

  private static String toolTip(JTree tree, DefaultMutableTreeNode node) throws Exception {
    String[] tip = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      TreePath path = new TreePath(node.getPath());
      // makeVisible expands the parents so getPathBounds returns the row's bounds; a mouse-move
      // one pixel inside that row asks the tree for its tip.
      tree.makeVisible(path);
      Rectangle r = tree.getPathBounds(path);
      tip[0] = tree.getToolTipText(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 1, r.y + 1, 0, false));
    });
    return tip[0];
  }

  private TriggerState state(String trigger) throws Exception {
    // Always looks in group triggers, where both test triggers live.
    return scheduler.getTriggerState(new TriggerKey(trigger, "triggers"));
  }

  @Test
  public void showsJobsTriggersAndTheirToolTips() throws Exception {
    // Not started, so nothing fires while the trees and tips are read.
    open("trees", false);

    assertEquals("[jobs[report[triggers.hourly, triggers.nightly]]]", describe(jobTree));
    assertEquals("[triggers[hourly, nightly]]", describe(triggerTree));
    String jobTip = toolTip(jobTree, node(jobTree, "jobs", "report"));
    assertTrue(jobTip, jobTip.contains("report") && jobTip.contains(NoOpJob.class.getName()));
    String triggerTip = toolTip(triggerTree, node(triggerTree, "triggers", "nightly"));
    // The trigger tip names its job by full name and shows the default misfire instruction by
    // name.
    assertTrue(triggerTip, triggerTip.contains("jobs.report") && triggerTip.contains("SMART_POLICY"));
  }

  @Test
  public void fillsTheHistoryShowsRunningJobsAndKeepsAHundredRows() throws Exception {
    // busy holds one of the two threads, so the report runs take the other.
    open("history", true);
    scheduler.addJob(newJob(BlockingJob.class).withIdentity("busy", "jobs").storeDurably().build(), false);
    List<int[]> deleted = new ArrayList<int[]>();
    table.getModel().addTableModelListener(e -> {
      if (e.getType() == TableModelEvent.DELETE) deleted.add(new int[] { e.getFirstRow(), e.getLastRow() });
    });

    model.triggerJob("busy", "jobs");
    waitFor("the busy row", () -> table.getRowCount() == 1);
    String[] runtime = new String[1];
    // Column 9 is rendered on the Swing thread; it reads Running... while busy is still held.
    SwingUtilities.invokeAndWait(() -> runtime[0] = ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 9), 0, 9))
        .getText());
    assertEquals("Running...", runtime[0]);

    for (int i = 0; i < 100; i++) {
      model.triggerJob("report", "jobs");
    }
    // 1 busy row plus 100 report rows makes 101, one more than the table keeps, so one row must be
    // deleted.
    waitFor("a hundred more rows", () -> !deleted.isEmpty() && table.getRowCount() == 100);
    // The first deletion is index 100, the bottom row, so new rows enter at the top and busy, the
    // oldest, leaves first; row 99 is then a report run.
    assertArrayEquals(new int[] { 100, 100 }, deleted.get(0));
    assertEquals("report", table.getValueAt(99, 0));

    // Item 0 of the table's popup clears the history.
    act((JPopupMenu) table.getComponentPopupMenu(), 0);
    assertEquals(0, table.getRowCount());
  }

  @Test
  public void addsADurableJobAndReportsAFailure() throws Exception {
    open("adding", false);
    NewJobDetailPanel jobPanel = new NewJobDetailPanel();

    // With the panel's default fields the job class cannot be loaded, and the failure's message
    // says so.
    Exception failure = assertThrows(Exception.class, () -> jobPanel.addDurableJob(model));
    assertTrue(failure.getMessage(), failure.getMessage().contains("ClassNotFoundException"));

    // The fourth text field holds the job class. The default names MyJob and MyJobGroup are kept.
    find(jobPanel, XTextField.class).get(3).setText(NoOpJob.class.getName());
    jobPanel.addDurableJob(model);
    flushEdt();
    assertTrue(scheduler.getJobDetail(new JobKey("MyJob", "MyJobGroup")).isDurable());
    // The full text is [MyJobGroup[MyJob], jobs[report[...]]]. Upper-case M sorts before j, so the
    // first piece after the split, less its leading bracket, is MyJobGroup[MyJob].
    assertEquals("MyJobGroup[MyJob]", describe(jobTree).split(", ")[0].substring(1));
  }

  @Test
  public void schedulesNewJobsWithCronAndSimpleTriggers() throws Exception {
    open("scheduling", false);
    ScheduleNewJobPanel newJobPanel = new ScheduleNewJobPanel();
    // Fields are found once and then used by position; find also returns fields of the trigger
    // form that is not showing, and the same objects stay valid after the switch to Simple.
    List<XTextField> fields = find(newJobPanel, XTextField.class);
    fields.get(3).setText(NoOpJob.class.getName());

    fields.get(0).setText("CronJob");
    newJobPanel.scheduleJob(model);
    flushEdt();

    SwingUtilities.invokeAndWait(() -> find(newJobPanel, AbstractButton.class).stream()
        .filter(b -> "Simple".equals(b.getName())).findFirst().get().doClick());
    fields.get(0).setText("SimpleJob");
    fields.get(7).setText("SimpleTrigger");
    // Field 9 sets a repeat count of 3. The interval is not set, so the 10000 ms checked below is
    // the panel's default.
    fields.get(9).setText("3");
    newJobPanel.scheduleJob(model);
    flushEdt();

    assertTrue(describe(jobTree).contains("MyJobGroup[CronJob[MyTriggerGroup.MyTrigger], SimpleJob[MyTriggerGroup.SimpleTrigger]]"));
    assertTrue(describe(triggerTree).contains("MyTriggerGroup[MyTrigger, SimpleTrigger]"));
    SimpleTrigger simple = (SimpleTrigger) scheduler.getTrigger(new TriggerKey("SimpleTrigger", "MyTriggerGroup"));
    assertEquals(3, simple.getRepeatCount());
    assertEquals(10000, simple.getRepeatInterval());
  }

  @Test
  public void schedulesASelectedJobWithCronAndSimpleTriggers() throws Exception {
    open("rescheduling", false);
    select(jobTree, node(jobTree, "jobs", "report"));
    JobModel jobModel = model.getJobModel("report", "jobs");
    NewTriggerPanel triggerPanel = new NewTriggerPanel();

    // The first call schedules report with the default MyTrigger. The identical second call fails
    // because that trigger name is already taken.
    triggerPanel.scheduleJob(model, jobModel);
    Exception taken = assertThrows(Exception.class, () -> triggerPanel.scheduleJob(model, jobModel));
    assertTrue(taken.getMessage(), taken.getMessage().contains("MyTrigger"));
    // The second button switches to a simple trigger, and field 3 renames it so it no longer
    // clashes with MyTrigger.
    SwingUtilities.invokeAndWait(() -> find(triggerPanel, AbstractButton.class).get(1).doClick());
    find(triggerPanel, XTextField.class).get(3).setText("Repeating");
    triggerPanel.scheduleJob(model, jobModel);
    flushEdt();

    assertEquals("[jobs[report[MyTriggerGroup.MyTrigger, MyTriggerGroup.Repeating, triggers.hourly, triggers.nightly]]]",
                 describe(jobTree));
    assertTrue(scheduler.getTrigger(new TriggerKey("Repeating", "MyTriggerGroup")) instanceof SimpleTrigger);
  }

  @Test
  public void jobActionsReachTheSchedulerAndTheTreesFollow() throws Exception {
    // Started, so the triggered run executes at once and shows in the history.
    open("jobs", true);
    DefaultMutableTreeNode report = node(jobTree, "jobs", "report");
    select(jobTree, report);
    JPopupMenu menu = panel.jobDetailPopup;

    act(menu, 0);
    waitFor("the triggered run", () -> table.getRowCount() == 1);

    // Item 2 pauses or resumes the job according to its state: pausing report pauses its trigger
    // hourly, and the label and the node's icon switch to the resume form.
    act(menu, 2);
    assertEquals(TriggerState.PAUSED, state("hourly"));
    assertEquals("Resume Job", label(menu, 2));
    assertSame(QuartzPresentationUtils.RESUME_ICON, ((JobModelNode) report).getIcon());
    act(menu, 2);
    assertEquals(TriggerState.NORMAL, state("hourly"));
    assertEquals("Pause Job", label(menu, 2));

    DefaultMutableTreeNode group = node(jobTree, "jobs");
    select(jobTree, group);
    // With the group node selected, item 0 of the group popup toggles the whole group, seen here
    // through nightly.
    act(panel.jobGroupPopup, 0);
    assertEquals(TriggerState.PAUSED, state("nightly"));
    assertEquals("Resume Job Group", label(panel.jobGroupPopup, 0));
    assertSame(QuartzPresentationUtils.RESUME_ICON, ((JobGroupModelNode) group).getIcon());
    act(panel.jobGroupPopup, 0);
    assertEquals(TriggerState.NORMAL, state("nightly"));
    assertEquals("Pause Job Group", label(panel.jobGroupPopup, 0));

    select(jobTree, report);
    // Item 3 deletes report. Its two triggers were the only ones in group triggers, so that group
    // leaves the trigger tree too.
    act(menu, 3);
    assertFalse(scheduler.checkExists(new JobKey("report", "jobs")));
    assertEquals("", describe(jobTree));
    assertFalse(describe(triggerTree).contains("triggers"));
  }

  @Test
  public void triggerActionsReachTheSchedulerAndBothTreesFollow() throws Exception {
    open("triggers", true);
    DefaultMutableTreeNode hourly = node(triggerTree, "triggers", "hourly");
    select(triggerTree, hourly);
    // Selecting a trigger also selects it under its job in the job tree, where the node's label is
    // the full name.
    assertEquals("triggers.hourly", jobTree.getLastSelectedPathComponent().toString());
    JPopupMenu menu = panel.triggerPopup;

    act(menu, 0);
    assertEquals(TriggerState.PAUSED, state("hourly"));
    assertEquals("Resume Trigger", label(menu, 0));
    // Once a trigger is paused, item 2 of the trigger popup is enabled.
    assertTrue(action(menu, 2).isEnabled());
    assertSame(QuartzPresentationUtils.RESUME_ICON, ((TriggerModelNode) hourly).getIcon());
    act(menu, 0);
    assertEquals(TriggerState.NORMAL, state("hourly"));

    select(triggerTree, node(triggerTree, "triggers"));
    act(panel.triggerGroupPopup, 0);
    assertEquals(TriggerState.PAUSED, state("nightly"));
    assertEquals("Resume Trigger Group", label(panel.triggerGroupPopup, 0));
    act(panel.triggerGroupPopup, 0);
    assertEquals(TriggerState.NORMAL, state("nightly"));

    // With the group node still selected, items 1 and 2 of the trigger popup pause and then resume
    // nightly.
    act(menu, 1);
    assertEquals(TriggerState.PAUSED, state("nightly"));
    act(menu, 2);
    assertEquals(TriggerState.NORMAL, state("nightly"));

    select(triggerTree, hourly);
    // Item 3 unschedules hourly; report remains in the job tree because it still has nightly.
    act(menu, 3);
    assertFalse(scheduler.checkExists(new TriggerKey("hourly", "triggers")));
    assertEquals("[jobs[report[triggers.nightly]]][triggers[nightly]]", describe(jobTree) + describe(triggerTree));

    // Fired a moment later: a trigger that fires at once can finish before the scheduler sends jobScheduled.
    scheduler.scheduleJob(newTrigger().withIdentity("once", "triggers").forJob("report", "jobs")
        .startAt(new Date(System.currentTimeMillis() + 500)).build());
    // Waits both for the run's history row and for the model to drop the finished trigger; the
    // trees then read as before it was added.
    waitFor("the trigger to finish", () -> table.getRowCount() == 1 && model.getTriggerModel("once", "triggers") == null);
    assertEquals("[jobs[report[triggers.nightly]]][triggers[nightly]]", describe(jobTree) + describe(triggerTree));
  }
}
