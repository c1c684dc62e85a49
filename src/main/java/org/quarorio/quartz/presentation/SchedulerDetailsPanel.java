/*
 * Builds a Swing panel that shows one scheduler's jobs, triggers and recent job executions, and
 * sends pause, resume, schedule, delete and trigger commands back to the scheduler model. Two
 * trees sit side by side above an execution-history table: one lists jobs with their triggers, the
 * other lists triggers by group. A trigger selected in either tree is mirrored into the other when
 * it appears there. The toolbars and right-click menus share one set of actions, whose labels and
 * enabled states are refreshed on each selection. Scheduler events reach the inner listener, which
 * queues every tree, table and action change on the Swing event thread, and tearDown detaches the
 * listener that setup attached.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XContainer;
import com.tc.admin.common.XObjectTable;
import com.tc.admin.common.XScrollPane;
import com.tc.admin.common.XTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.quarorio.quartz.presentation.model.JobExecutionContextModel;
import org.quarorio.quartz.presentation.model.JobGroupModel;
import org.quarorio.quartz.presentation.model.JobModel;
import org.quarorio.quartz.presentation.model.SchedulerModel;
import org.quarorio.quartz.presentation.model.SchedulerModelAdapter;
import org.quarorio.quartz.presentation.model.TriggerGroupModel;
import org.quarorio.quartz.presentation.model.TriggerModel;

public class SchedulerDetailsPanel extends BaseClusterModelPanel {
  /**
   * Supplies the data shown and receives every command the actions issue; setup and tearDown add
   * and remove modelListener on it.
   */
  private final SchedulerModel                      schedulerModel;
  private final ModelListener                       modelListener;
  private XContainer                                jobDetailPanel;
  private JobDetailTree                             jobDetailTree;
  /**
   * Taken from the tree in setup, so it is null until setup has run; the listener's queued
   * runnables and orderJobTriggers read it.
   */
  private JobDetailTreeModel                        jobDetailTreeModel;
  /**
   * Kept in a field, like triggerSelectionListener, so orderJobTriggers can detach and reattach
   * the same instances around its own selection changes.
   */
  private JobDetailSelectionListener                jobDetailSelectionListener;
  private TriggerTree                               triggerTree;
  private TriggerTreeModel                          triggerTreeModel;
  private TriggerSelectionListener                  triggerSelectionListener;
  private XContainer                                triggerPanel;
  private final TreeMouseListener                   treeMouseListener;
  private XObjectTable                              instanceTable;
  /**
   * Rows are JobExecutionContextModel objects, each new one inserted at index 0; the listener
   * trims the model to SchedulerModel.MAX_JOB_EXECUTION_COUNT rows.
   */
  private JobExecutionContextTableModel             instanceTableModel;
  private QuartzToolBar                             jobDetailsToolBar;
  private QuartzToolBar                             triggersToolBar;

  /**
   * Each action object is shared by the toolbars and the popup menus, so enabling it or changing
   * its label in one place changes every button and menu item bound to it.
   */
  private final DeleteJobDetailAction               deleteJobDetailAction;
  private final ScheduleNewJobAction                scheduleNewJobAction;
  private final ScheduleJobAction                   scheduleJobAction;
  private final AddDurableJobAction                 addDurableJobAction;
  private final UnscheduleJobAction                 unscheduleJobAction;
  private final TriggerJobAction                    triggerJobAction;
  private final PauseJobAction                      pauseJobAction;
  private final PauseJobGroupAction                 pauseJobGroupAction;
  private final PauseTriggerAction                  pauseTriggerAction;
  private final PauseTriggerGroupAction             pauseTriggerGroupAction;
  private final PauseAllTriggersAction              pauseAllTriggersAction;
  private final ResumeAllTriggersAction             resumeAllTriggersAction;

  /**
   * Built once in the constructor; handlePopup picks one by the type of the node that was clicked.
   */
  public JPopupMenu                                 jobDetailPopup;
  public JPopupMenu                                 jobGroupPopup;
  public JPopupMenu                                 triggerPopup;
  public JPopupMenu                                 triggerGroupPopup;

  public SchedulerDetailsPanel(ApplicationContext appContext, SchedulerModel schedulerModel) {
    super(appContext, schedulerModel.getClusterModel());

    this.schedulerModel = schedulerModel;

    modelListener = new ModelListener();
    deleteJobDetailAction = new DeleteJobDetailAction();
    pauseTriggerAction = new PauseTriggerAction();
    pauseAllTriggersAction = new PauseAllTriggersAction();
    resumeAllTriggersAction = new ResumeAllTriggersAction();
    scheduleNewJobAction = new ScheduleNewJobAction();
    scheduleJobAction = new ScheduleJobAction();
    addDurableJobAction = new AddDurableJobAction();
    unscheduleJobAction = new UnscheduleJobAction();
    pauseTriggerGroupAction = new PauseTriggerGroupAction();
    pauseJobGroupAction = new PauseJobGroupAction();
    triggerJobAction = new TriggerJobAction();
    pauseJobAction = new PauseJobAction();

    // The menus are built only after all the actions above exist, since each menu item is bound to
    // the action object passed to add.
    jobDetailPopup = createJobDetailMenu();
    jobGroupPopup = createJobGroupMenu();
    triggerPopup = createTriggerMenu();
    triggerGroupPopup = createTriggerGroupMenu();
    // One mouse listener instance serves both trees; createMainPanel attaches it to each, and it
    // finds the clicked tree from the event source.
    treeMouseListener = new TreeMouseListener();
  }

  private JPopupMenu createJobDetailMenu() {
    JPopupMenu menu = new JPopupMenu();

    menu.add(triggerJobAction);
    menu.add(scheduleJobAction);
    menu.add(pauseJobAction);
    menu.add(deleteJobDetailAction);

    return menu;
  }

  private JPopupMenu createJobGroupMenu() {
    JPopupMenu menu = new JPopupMenu();

    menu.add(pauseJobGroupAction);

    return menu;
  }

  private JPopupMenu createTriggerMenu() {
    JPopupMenu menu = new JPopupMenu();

    menu.add(pauseTriggerAction);
    menu.add(pauseAllTriggersAction);
    menu.add(resumeAllTriggersAction);
    menu.add(unscheduleJobAction);

    return menu;
  }

  private JPopupMenu createTriggerGroupMenu() {
    JPopupMenu menu = new JPopupMenu();

    menu.add(pauseTriggerGroupAction);

    return menu;
  }

  /**
   * Chooses the popup by the node's class and refreshes the matching actions' labels and enabled
   * states before showing it at the click point. Any node that is not a trigger, trigger group or
   * job node is cast to a job group node.
   */
  private void handlePopup(JTree tree, DefaultMutableTreeNode node, int x, int y) {
    JPopupMenu popup;

    if (node instanceof TriggerModelNode) {
      popup = triggerPopup;
      updateTriggerModelActions(((TriggerModelNode) node).getTriggerModel());
    } else if (node instanceof TriggerGroupModelNode) {
      popup = triggerGroupPopup;
      updateTriggerGroupModelActions(((TriggerGroupModelNode) node).getTriggerGroupModel());
    } else if (node instanceof JobModelNode) {
      popup = jobDetailPopup;
      updateJobModelActions(((JobModelNode) node).getJobModel());
    } else {
      popup = jobGroupPopup;
      updateJobGroupModelActions(((JobGroupModelNode) node).getJobGroupModel());
    }

    popup.show(tree, x, y);
  }

  private class TreeMouseListener extends MouseAdapter {
    /**
     * Selects the row under the pointer first, which fires that tree's selection listener and
     * rebuilds its toolbar, then opens the popup for that node. A click on empty space, where
     * getPathForLocation returns null, does nothing.
     */
    private void myPopupEvent(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();
      JTree tree = (JTree) e.getSource();
      TreePath path = tree.getPathForLocation(x, y);

      if (path != null) {
        tree.setSelectionPath(path);
        handlePopup(tree, (DefaultMutableTreeNode) path.getLastPathComponent(), x, y);
      }
    }

    /**
     * Both press and release are checked because platforms differ on which of the two events
     * reports isPopupTrigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
        myPopupEvent(e);
      }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
        myPopupEvent(e);
      }
    }
  }

  /**
   * Fills both trees from the scheduler model and empties the history table. The trees and the
   * table model are created in createMainPanel, so that must have run before the calls after
   * super.setup. Each tree model is read back only after its tree's setup, and the listener's
   * queued runnables depend on both.
   */
  public void setup() {
    // Registering before the trees load lets events raised during loading also reach the handlers,
    // which queue their work with invokeLater.
    schedulerModel.addSchedulerModelListener(modelListener);
    super.setup();
    jobDetailTree.setup(schedulerModel);
    jobDetailTreeModel = (JobDetailTreeModel) jobDetailTree.getModel();
    triggerTree.setup(schedulerModel);
    triggerTreeModel = (TriggerTreeModel) triggerTree.getModel();
    instanceTableModel.clear();

    revalidate();
    repaint();
  }

  /**
   * Renders the JobRunTime cell: non-Long values as their text, null as blank, -1 as a disabled
   * centred "Running..." label, and any other Long through the base renderer.
   */
  private class RuntimeRenderer extends XTable.BaseRenderer {

    public RuntimeRenderer() {
      super();
    }

    @Override
    public void setValue(Object value) {
      if (!(value instanceof Long)) {
        setText(value != null ? value.toString() : "");
        return;
      }

      Long l = (Long) value;

      // a runtime of -1 marks a job that is still executing
      if (l.longValue() == -1) {
        label.setEnabled(false);
        label.setText("Running...");
        label.setHorizontalAlignment(SwingConstants.CENTER);
      } else {
        // A renderer is reused for every cell it paints, so the label is re-enabled here after an
        // earlier "Running..." cell disabled it.
        label.setEnabled(true);
        super.setValue(value);
      }
    }
  }

  /**
   * Each handler defers its work with SwingUtilities.invokeLater, so trees, table and actions are
   * changed only on the Swing event thread, whatever thread delivered the event.
   */
  private class ModelListener extends SchedulerModelAdapter {
    public void jobAdded(final JobModel jobModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JobModelNode node = jobDetailTreeModel.addJob(jobModel);
          // makeVisible expands the new node's ancestors so the added job shows without the user
          // opening its group.
          jobDetailTree.makeVisible(new TreePath(node.getPath()));
        }
      });
    }

    public void jobDeleted(final JobModel jobModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          jobDetailTreeModel.removeJob(jobModel);
        }
      });
    }

    public void jobScheduled(final TriggerModel triggerModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Triggers that are already complete are added to neither tree.
          if (triggerModel.isComplete()) {
            return;
          }

          TriggerModelNode triggerModelNode = triggerTreeModel.addTrigger(triggerModel);

          // When addTrigger returns null, the job tree is left untouched as well.
          if (triggerModelNode != null) {
            TreePath path = new TreePath(triggerModelNode.getPath());
            triggerTree.expandPath(path);
            triggerTree.makeVisible(path);
            // The trigger may already be in the job tree; it is added there only when the lookup
            // finds no node for it, and an error is shown if adding also yields null.
            triggerModelNode = jobDetailTreeModel.findTriggerModelNode(triggerModel);
            if (triggerModelNode == null) {
              triggerModelNode = jobDetailTreeModel.addTrigger(triggerModel);
            }
            if (triggerModelNode == null) {
              showError("Unable to add TriggerModelNode to JobDetailTreeModel during jobScheduled event for trigger '"
                        + triggerModel + "'");
            } else {
              path = new TreePath(triggerModelNode.getPath());
              jobDetailTree.expandPath(path);
              jobDetailTree.makeVisible(path);
            }
          }
        }
      });
    }

    public void jobToBeExecuted(final JobExecutionContextModel jecm) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // New executions go on top at row 0; the list is trimmed before the table hears about
          // the insert.
          instanceTableModel.add(0, jecm);
          testTrimRows();
          // With a sort column chosen, the table is re-sorted so the new row takes its sorted
          // place; with none, only the insert at row 0 is announced.
          if (instanceTable.getSortColumn() != -1) {
            instanceTable.sort();
          } else {
            instanceTableModel.fireTableRowsInserted(0, 0);
          }
          // Reorders the job's triggers in the job tree, then animates this execution's trigger in
          // the trigger tree if a node for that trigger name is found.
          orderJobTriggers(jecm.getJobName());

          TriggerModelNode triggerModelNode = triggerTreeModel.findTriggerModelNode(jecm.getTriggerName());
          if (triggerModelNode != null) {
            triggerTreeModel.animate(triggerModelNode);
          }
        }
      });
    }

    /**
     * Re-sorts the trigger children of the named job in the job tree. Both selection listeners are
     * detached meanwhile, so the clearSelection and setSelectionPath calls here neither rebuild
     * toolbars nor mirror selection into the other tree. They are reattached at the end on every
     * path.
     */
    private void orderJobTriggers(String jobFullName) {
      jobDetailTree.removeTreeSelectionListener(jobDetailSelectionListener);
      triggerTree.removeTreeSelectionListener(triggerSelectionListener);

      TreePath path = jobDetailTree.getSelectionPath();
      // Nothing is reordered when the job tree has no selection.
      if (path != null) {
        boolean triggerSelected = path.getLastPathComponent() instanceof TriggerModelNode;
        // A selected trigger row is cleared before reordering and the same path reselected
        // afterwards; if no node for the job is found, the selection stays cleared.
        if (triggerSelected) {
          jobDetailTree.clearSelection();
        }

        JobModelNode jobModelNode = jobDetailTreeModel.findJobModelNode(jobFullName);
        if (jobModelNode != null) {
          jobModelNode.orderTriggers();
          if (triggerSelected) {
            jobDetailTree.setSelectionPath(path);
          }
        }
      }

      jobDetailTree.addTreeSelectionListener(jobDetailSelectionListener);
      triggerTree.addTreeSelectionListener(triggerSelectionListener);
    }

    // keeps the execution history at no more than 100 rows
    private void testTrimRows() {
      // Rows are removed from the end of the model. With a limit of 100 and 102 rows, rows 101 and
      // 100 are removed, count ends at 100, and one event reports rows 100 to 101 deleted.
      int count = instanceTableModel.getRowCount();
      if (count > SchedulerModel.MAX_JOB_EXECUTION_COUNT) {
        int origCount = count;
        while (count > SchedulerModel.MAX_JOB_EXECUTION_COUNT) {
          instanceTableModel.remove(count - 1);
          --count;
        }
        instanceTableModel.fireTableRowsDeleted(count, origCount - 1);
      }
    }

    public void jobUnscheduled(final TriggerModel triggerModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // The trigger node is dropped from the job tree and the trigger tree alike.
          removeTrigger(triggerModel);
        }
      });
    }

    public void jobWasExecuted(final JobExecutionContextModel jecm) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // getObjectIndex returns -1 when the context is no longer in the table, for example
          // after Clear or trimming removed it, and it is then added back at the top. Otherwise
          // only that row is redrawn and the job's triggers are reordered.
          int index = instanceTableModel.getObjectIndex(jecm);
          if (index == -1) {
            instanceTableModel.add(0, jecm);
            testTrimRows();
            instanceTable.sort();
          } else {
            instanceTableModel.fireTableRowsUpdated(index, index);
            orderJobTriggers(jecm.getJobName());
          }
        }
      });
    }

    /**
     * Handled the same way as jobWasExecuted: re-add a missing row, or redraw the existing one.
     */
    public void jobExecutionVetoed(final JobExecutionContextModel jecm) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          int index = instanceTableModel.getObjectIndex(jecm);
          if (index == -1) {
            instanceTableModel.add(0, jecm);
            testTrimRows();
            instanceTable.sort();
          } else {
            instanceTableModel.fireTableRowsUpdated(index, index);
            orderJobTriggers(jecm.getJobName());
          }
        }
      });
    }

    public void triggerPaused(final TriggerModel triggerModel) {
      orderAndInvalidateTriggersLater(triggerModel);
    }

    public void triggerResumed(final TriggerModel triggerModel) {
      orderAndInvalidateTriggersLater(triggerModel);
    }

    /**
     * Shared by triggerPaused and triggerResumed: reorders the owning job's triggers, then
     * repaints the trigger's nodes in both trees and refreshes the pause or resume label.
     */
    private void orderAndInvalidateTriggersLater(final TriggerModel triggerModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          orderJobTriggers(triggerModel.getJobFullName());
          // invalidateTriggerNodes posts another invokeLater, so its node repaint runs after this
          // runnable finishes.
          invalidateTriggerNodes(triggerModel);
          updateTriggerModelActions(triggerModel);
        }
      });
    }

    public void triggerFinalized(final TriggerModel triggerModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // After the trigger leaves both trees, the trigger actions are refreshed so the
          // all-triggers entries follow the scheduler's remaining paused and scheduled triggers.
          removeTrigger(triggerModel);
          updateTriggerModelActions(triggerModel);
        }
      });
    }

    public void triggerGroupPaused(final TriggerGroupModel triggerGroupModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // nodeChanged redraws the group node; when the group has no node in the trigger tree,
          // neither the node nor the actions are updated.
          TriggerGroupModelNode node = triggerTree.findTriggerGroupModelNode(triggerGroupModel.getGroupName());
          if (node != null) {
            node.nodeChanged();
            updateTriggerGroupModelActions(triggerGroupModel);
          }
        }
      });
    }

    public void triggerGroupResumed(final TriggerGroupModel triggerGroupModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          TriggerGroupModelNode node = triggerTree.findTriggerGroupModelNode(triggerGroupModel.getGroupName());
          if (node != null) {
            node.nodeChanged();
            updateTriggerGroupModelActions(triggerGroupModel);
          }
        }
      });
    }

    public void jobPaused(final JobModel jobModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Same pattern for a single job: redraw its node and relabel the job pause action, or do
          // nothing when the job has no node.
          JobModelNode node = jobDetailTree.findJobModelNode(jobModel);
          if (node != null) {
            node.nodeChanged();
            updateJobModelActions(jobModel);
          }
        }
      });
    }

    public void jobResumed(final JobModel jobModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JobModelNode node = jobDetailTree.findJobModelNode(jobModel);
          if (node != null) {
            node.nodeChanged();
            updateJobModelActions(jobModel);
          }
        }
      });
    }

    public void jobGroupPaused(final JobGroupModel jobGroupModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Looks the group up by name in the job tree; the group pause action is relabelled only
          // when a node is found.
          JobGroupModelNode node = jobDetailTree.findJobGroupModelNode(jobGroupModel.getGroupName());
          if (node != null) {
            node.nodeChanged();
            updateJobGroupModelActions(jobGroupModel);
          }
        }
      });
    }

    public void jobGroupResumed(final JobGroupModel jobGroupModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JobGroupModelNode node = jobDetailTree.findJobGroupModelNode(jobGroupModel.getGroupName());
          if (node != null) {
            node.nodeChanged();
            updateJobGroupModelActions(jobGroupModel);
          }
        }
      });
    }

    /**
     * Redraws the trigger's node in each tree that holds one; the trigger may appear in the
     * trigger tree, the job tree, both or neither.
     */
    private void invalidateTriggerNodes(final TriggerModel triggerModel) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          TriggerModelNode triggerModelNode = triggerTree.findTriggerModelNode(triggerModel);
          if (triggerModelNode != null) {
            triggerModelNode.nodeChanged();
          }
          triggerModelNode = jobDetailTree.findTriggerModelNode(triggerModel);
          if (triggerModelNode != null) {
            triggerModelNode.nodeChanged();
          }
          updateTriggerModelActions(triggerModel);
        }
      });
    }
  }

  /**
   * Removes the trigger from the job tree first, then from the trigger tree; used by both the
   * unscheduled and the finalized events.
   */
  private void removeTrigger(TriggerModel triggerModel) {
    jobDetailTreeModel.removeTrigger(triggerModel);
    triggerTreeModel.removeTrigger(triggerModel);
  }

  public SchedulerModel getSchedulerModel() {
    return schedulerModel;
  }

  /**
   * Builds a horizontal split of the job tree and trigger tree above the execution-history table,
   * inside a vertical split. It creates the trees, the table, its model and both selection
   * listeners, and attaches the shared mouse listener, so setup and the model handlers rely on it
   * having run.
   */
  protected XContainer createMainPanel() {
    jobDetailPanel = new XContainer(new BorderLayout());
    jobDetailPanel.add(jobDetailsToolBar = new QuartzToolBar(), BorderLayout.NORTH);
    jobDetailsToolBar.setFloatable(false);
    jobDetailsToolBar.add(scheduleNewJobAction);
    jobDetailsToolBar.add(addDurableJobAction);
    jobDetailPanel.add(new JScrollPane(jobDetailTree = new JobDetailTree()));
    // The listener is stored as it is created so orderJobTriggers can later remove and re-add this
    // exact instance.
    jobDetailTree.addTreeSelectionListener(jobDetailSelectionListener = new JobDetailSelectionListener());
    jobDetailTree.addMouseListener(treeMouseListener);
    jobDetailPanel.setBorder(BorderFactory.createTitledBorder("Job Details"));

    triggerPanel = new XContainer(new BorderLayout());
    triggerPanel.add(triggersToolBar = new QuartzToolBar(), BorderLayout.NORTH);
    triggersToolBar.setFloatable(false);
    triggerPanel.add(new JScrollPane(triggerTree = new TriggerTree()));
    triggerTree.addTreeSelectionListener(triggerSelectionListener = new TriggerSelectionListener());
    triggerTree.addMouseListener(treeMouseListener);
    triggerPanel.setBorder(BorderFactory.createTitledBorder("Triggers"));

    JSplitPane topSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jobDetailPanel, triggerPanel);

    // A resize weight of 0.5 gives each side half of any width gained or lost when the split pane
    // is resized.
    topSplitter.setResizeWeight(0.5d);
    topSplitter.setDividerLocation(0.5d);

    JPanel bottomPanel = new XContainer(new BorderLayout());
    bottomPanel.add(new XScrollPane(instanceTable = new XObjectTable()));
    bottomPanel.setBorder(BorderFactory.createTitledBorder("Job Execution History"));

    // Sets the table's preferred visible area to 400 by 100 pixels.
    instanceTable.setPreferredScrollableViewportSize(new Dimension(400, 100));
    instanceTable.setComponentPopupMenu(createInstanceTableMenu());
    // The model is created here and kept in instanceTableModel for the listener; Date columns use
    // the inherited DATE_RENDERER.
    instanceTable.setModel(instanceTableModel = new JobExecutionContextTableModel());
    instanceTable.setDefaultRenderer(Date.class, DATE_RENDERER);
    // Column 9, JobRunTime, takes the renderer that shows "Running..." for executions still in
    // progress.
    instanceTable.getColumnModel().getColumn(9).setCellRenderer(new RuntimeRenderer());

    JSplitPane mainSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topSplitter, bottomPanel);

    mainSplitter.setResizeWeight(0.5d);
    mainSplitter.setDividerLocation(0.5d);

    XContainer result = new XContainer(new BorderLayout());
    result.add(mainSplitter);

    return result;
  }

  protected void init() {
  }

  private JPopupMenu createInstanceTableMenu() {
    JPopupMenu menu = new JPopupMenu();

    menu.add(new ClearJobInstancesAction());

    return menu;
  }

  private class ClearJobInstancesAction extends AbstractAction {
    ClearJobInstancesAction() {
      super("Clear");
    }

    /**
     * Empties the history and fires a full data change so the table drops every row at once.
     */
    public void actionPerformed(ActionEvent ae) {
      instanceTableModel.clear();
      instanceTableModel.fireTableDataChanged();
    }
  }

  /**
   * Labels the job pause action "Resume Job" with the resume icon when the job is paused, and
   * "Pause Job" with the pause icon otherwise. It then enables the six actions that apply when a
   * single job is chosen.
   */
  private void updateJobModelActions(JobModel jobModel) {
    pauseJobAction.setEnabled(true);
    updateAction(pauseJobAction, jobModel.isPaused() ? "Resume Job" : "Pause Job", jobModel.isPaused() ? RESUME_ICON
        : PAUSE_ICON);
    setActionsEnabled(new Action[] { scheduleNewJobAction, addDurableJobAction, scheduleJobAction,
        deleteJobDetailAction, pauseJobAction, triggerJobAction }, true);
  }

  /**
   * The group pause action toggles between pausing and resuming the whole group. The four actions
   * that need one selected job are disabled, as getSelectedJobModel yields null while a group is
   * selected.
   */
  private void updateJobGroupModelActions(JobGroupModel jobGroupModel) {
    pauseJobGroupAction.setEnabled(true);
    updateAction(pauseJobGroupAction, jobGroupModel.isPaused() ? "Resume Job Group" : "Pause Job Group",
                 jobGroupModel.isPaused() ? RESUME_ICON : PAUSE_ICON);
    setActionsEnabled(new Action[] { scheduleJobAction, deleteJobDetailAction, pauseJobAction, triggerJobAction }, false);
  }

  private class JobDetailSelectionListener implements TreeSelectionListener {
    /**
     * Rebuilds the job toolbar for the new selection. Job nodes get the schedule, delete, pause
     * and trigger actions, group nodes the group pause action, and trigger nodes the trigger pause
     * action.
     */
    public void valueChanged(TreeSelectionEvent e) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) jobDetailTree.getLastSelectedPathComponent();
      jobDetailsToolBar.removeAll();
      // Adding and scheduling a new job need no selection, so their buttons always stay.
      jobDetailsToolBar.add(scheduleNewJobAction);
      jobDetailsToolBar.add(addDurableJobAction);

      // With nothing selected, delete and trigger are disabled and the toolbar keeps only the two
      // buttons added above.
      if (node == null) {
        setActionsEnabled(new Action[] { deleteJobDetailAction, triggerJobAction }, false);
        return;
      }

      if (node instanceof JobModelNode) {
        jobDetailsToolBar.add(scheduleJobAction);
        jobDetailsToolBar.add(deleteJobDetailAction);
        jobDetailsToolBar.add(pauseJobAction);
        jobDetailsToolBar.add(triggerJobAction);

        updateJobModelActions(((JobModelNode) node).getJobModel());
      } else if (node instanceof JobGroupModelNode) {
        jobDetailsToolBar.add(pauseJobGroupAction);
        updateJobGroupModelActions(((JobGroupModelNode) node).getJobGroupModel());
      } else if (node instanceof TriggerModelNode) {
        TriggerModel triggerModel = ((TriggerModelNode) node).getTriggerModel();
        // Mirrors the selection into the trigger tree, because the trigger actions read their
        // target from that tree. The isPathSelected check keeps the two mirroring listeners from
        // re-selecting back and forth.
        TriggerModelNode tmn = triggerTreeModel.findTriggerModelNode(triggerModel);
        if (tmn != null) {
          TreePath path = new TreePath(tmn.getPath());
          if (!triggerTree.isPathSelected(path)) {
            triggerTree.setSelectionPath(path);
          }
        }
        jobDetailsToolBar.add(pauseTriggerAction);
        updateTriggerModelActions(triggerModel);
      }
      // Buttons were removed and added after the toolbar was shown, so it must be laid out and
      // painted again.
      jobDetailsToolBar.revalidate();
      jobDetailsToolBar.repaint();
    }
  }

  /**
   * Labels the trigger pause action by the trigger's paused flag and enables it along with trigger
   * and unschedule. The all-trigger actions follow the whole scheduler: resume all only when some
   * trigger is paused, pause all only when some trigger is scheduled.
   */
  private void updateTriggerModelActions(TriggerModel triggerModel) {
    updateAction(pauseTriggerAction, triggerModel.isPaused() ? "Resume Trigger" : "Pause Trigger",
                 triggerModel.isPaused() ? RESUME_ICON : PAUSE_ICON);
    setActionsEnabled(new Action[] { pauseTriggerAction, triggerJobAction, unscheduleJobAction }, true);
    setActionsEnabled(new Action[] { resumeAllTriggersAction }, schedulerModel.havePausedTriggers());
    setActionsEnabled(new Action[] { pauseAllTriggersAction }, schedulerModel.haveScheduledTriggers());
  }

  /**
   * The group counterpart of updateTriggerModelActions: only the group pause action is relabelled
   * and enabled, and the single-trigger actions keep their current state.
   */
  private void updateTriggerGroupModelActions(TriggerGroupModel triggerGroupModel) {
    pauseTriggerGroupAction.setEnabled(true);
    updateAction(pauseTriggerGroupAction, triggerGroupModel.isPaused() ? "Resume Trigger Group" : "Pause Trigger Group",
                 triggerGroupModel.isPaused() ? RESUME_ICON : PAUSE_ICON);
    setActionsEnabled(new Action[] { resumeAllTriggersAction }, schedulerModel.havePausedTriggers());
    setActionsEnabled(new Action[] { pauseAllTriggersAction }, schedulerModel.haveScheduledTriggers());
  }

  private class TriggerSelectionListener implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent e) {
      // Both flags are read before the toolbar is emptied; haveJobDetails sets the final state of
      // the trigger job action.
      boolean haveJobDetails = schedulerModel.haveJobs();
      boolean haveTriggers = schedulerModel.haveTriggers();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) triggerTree.getLastSelectedPathComponent();
      triggersToolBar.removeAll();

      // With nothing selected, all five trigger-related actions are disabled and the already
      // emptied toolbar stays empty.
      if (node == null) {
        setActionsEnabled(new Action[] { triggerJobAction, pauseTriggerAction, pauseAllTriggersAction,
            resumeAllTriggersAction, unscheduleJobAction }, false);
        return;
      }

      if (node instanceof TriggerModelNode) {
        TriggerModel triggerModel = ((TriggerModelNode) node).getTriggerModel();
        // The reverse of the mirror in JobDetailSelectionListener: the trigger is also selected in
        // the job tree, if a node for it is found there and is not already selected.
        TriggerModelNode tmn = jobDetailTreeModel.findTriggerModelNode(triggerModel);
        if (tmn != null) {
          TreePath path = new TreePath(tmn.getPath());
          if (!jobDetailTree.isPathSelected(path)) {
            jobDetailTree.setSelectionPath(path);
          }
        }
        triggersToolBar.add(pauseTriggerAction);
        triggersToolBar.add(pauseAllTriggersAction);
        triggersToolBar.add(resumeAllTriggersAction);
        updateTriggerModelActions(triggerModel);
      } else if (node instanceof TriggerGroupModelNode) {
        triggersToolBar.add(pauseTriggerGroupAction);
        // For a group, the all-triggers buttons are shown only when the scheduler has any trigger.
        if (haveTriggers) {
          triggersToolBar.add(pauseAllTriggersAction);
          triggersToolBar.add(resumeAllTriggersAction);
        }
        updateTriggerGroupModelActions(((TriggerGroupModelNode) node).getTriggerGroupModel());
      }

      // This overrides the enabling done by updateTriggerModelActions: for any selected node, the
      // trigger job action is enabled exactly when the scheduler has jobs.
      triggerJobAction.setEnabled(haveJobDetails);
    }
  }

  /**
   * Returns the job of the selected job tree node, or null when nothing, a group or a trigger is
   * selected.
   */
  private JobModel getSelectedJobModel() {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) jobDetailTree.getLastSelectedPathComponent();
    if (node instanceof JobModelNode) { return ((JobModelNode) node).getJobModel(); }
    return null;
  }

  /**
   * Reads the trigger tree, not the job tree. A trigger picked in the job tree is therefore acted
   * on only once the selection listener has mirrored it here.
   */
  private TriggerModel getSelectedTriggerModel() {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) triggerTree.getLastSelectedPathComponent();
    if (node instanceof TriggerModelNode) { return ((TriggerModelNode) node).getTriggerModel(); }
    return null;
  }

  private class DeleteJobDetailAction extends AbstractAction {
    DeleteJobDetailAction() {
      super("Delete Job", QuartzPresentationUtils.JOB_DELETE_ICON);
      putValue(SHORT_DESCRIPTION, "Delete Job");
      setEnabled(false);
    }

    /**
     * The job node is not removed here; the job tree changes only when the model listener receives
     * jobDeleted. A false result and a thrown exception each show an error.
     */
    public void actionPerformed(ActionEvent ae) {
      JobModel jobModel = getSelectedJobModel();

      try {
        if (!schedulerModel.deleteJob(jobModel.getJobName(), jobModel.getJobGroup())) {
          showError("Unable to delete job");
        }
      } catch (Exception se) {
        showError("Failed to delete job: ", se);
      }
    }
  }

  private class ScheduleNewJobAction extends AbstractAction {
    private ScheduleNewJobPanel scheduleNewJobPanel;

    private ScheduleNewJobAction() {
      super("Schedule New Job", QuartzPresentationUtils.CALENDAR_EDIT_ICON);
      putValue(SHORT_DESCRIPTION, "Schedule New Job");
    }

    /**
     * The panel is created on first use, and the same instance is shown in every later dialog.
     */
    private ScheduleNewJobPanel getMessage() {
      if (scheduleNewJobPanel == null) {
        scheduleNewJobPanel = new ScheduleNewJobPanel();
      }
      return scheduleNewJobPanel;
    }

    public void actionPerformed(ActionEvent ae) {
      // The loop shows the error and reopens the dialog after each failed attempt. It ends once
      // the dialog is cancelled or the scheduling call returns normally.
      while (true) {
        try {
          ScheduleNewJobPanel msg = getMessage();
          int result = JOptionPane.showConfirmDialog(SchedulerDetailsPanel.this, msg, "Schedule New Job",
                                                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
          if (result == JOptionPane.OK_OPTION) {
            msg.scheduleJob(schedulerModel);
          }
          return;
        } catch (Exception e) {
          showError("Failed to schedule job: ", e);
        }
      }
    }
  }

  private class ScheduleJobAction extends AbstractAction {
    private NewTriggerPanel newTriggerPanel;

    private ScheduleJobAction() {
      super("Schedule Job", QuartzPresentationUtils.CALENDAR_EDIT_ICON);
      putValue(SHORT_DESCRIPTION, "Schedule Job");
    }

    private NewTriggerPanel getMessage() {
      if (newTriggerPanel == null) {
        newTriggerPanel = new NewTriggerPanel();
      }
      return newTriggerPanel;
    }

    public void actionPerformed(ActionEvent ae) {
      // The job is read once before the dialog, so every retry schedules against the same
      // selection.
      JobModel jobModel = getSelectedJobModel();

      while (true) {
        try {
          NewTriggerPanel msg = getMessage();
          int result = JOptionPane.showConfirmDialog(SchedulerDetailsPanel.this, msg, "Schedule Job",
                                                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
          if (result == JOptionPane.OK_OPTION) {
            msg.scheduleJob(schedulerModel, jobModel);
          }
          return;
        } catch (Exception e) {
          showError("Failed to schedule job: ", e);
        }
      }
    }
  }

  private class AddDurableJobAction extends AbstractAction {
    private NewJobDetailPanel newJobDetailPanel;

    private AddDurableJobAction() {
      super("Add Durable Job", QuartzPresentationUtils.JOB_ADD_ICON);
      putValue(SHORT_DESCRIPTION, "Add Durable Job");
    }

    /**
     * The durability setting is applied once, when the panel is first built.
     */
    private NewJobDetailPanel getMessage() {
      if (newJobDetailPanel == null) {
        newJobDetailPanel = new NewJobDetailPanel();
        newJobDetailPanel.setDurability(false, true);
      }
      return newJobDetailPanel;
    }

    public void actionPerformed(ActionEvent ae) {
      while (true) {
        try {
          NewJobDetailPanel msg = getMessage();
          int result = JOptionPane.showConfirmDialog(SchedulerDetailsPanel.this, msg, "Add Durable Job",
                                                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
          if (result == JOptionPane.OK_OPTION) {
            msg.addDurableJob(schedulerModel);
          }
          return;
        } catch (Exception e) {
          showError("Failed to add durable job: ", e);
        }
      }
    }
  }

  private class UnscheduleJobAction extends AbstractAction {
    private UnscheduleJobAction() {
      super("Unschedule Job", QuartzPresentationUtils.CALENDAR_DELETE_ICON);
      putValue(SHORT_DESCRIPTION, "Unschedule Job");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
      // Nothing happens unless a trigger node is selected in the trigger tree. A false result from
      // unscheduleJob and an exception both show an error.
      TriggerModel triggerModel = getSelectedTriggerModel();
      if (triggerModel != null) {
        try {
          if (!schedulerModel.unscheduleJob(triggerModel.getName(), triggerModel.getGroup())) {
            showError("Failed to unschedule job");
          }
        } catch (Exception se) {
          showError("Failed to unschedule job:", se);
        }
      }
    }
  }

  private class PauseJobAction extends AbstractAction {
    PauseJobAction() {
      super("Pause Job", QuartzPresentationUtils.PAUSE_ICON);
      putValue(SHORT_DESCRIPTION, "Pause Job");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent ae) {
      JobModel jobModel = getSelectedJobModel();
      if (jobModel != null) {
        // msg starts as the status message and is replaced before each scheduler call, so the
        // error shown names the step that threw. State 1 pauses, state 2 resumes, and any other
        // state does nothing.
        String msg = "Failed to determine trigger status:";
        try {
          switch (jobModel.getState()) {
            case 1: {
              msg = "Failed to pause job [" + jobModel + "]";
              schedulerModel.pauseJob(jobModel.getJobName(), jobModel.getJobGroup());
              break;
            }
            case 2: {
              msg = "Failed to resume job [" + jobModel + "]";
              schedulerModel.resumeJob(jobModel.getJobName(), jobModel.getJobGroup());
              break;
            }
          }
        } catch (Exception e) {
          showError(msg, e);
        }
      }
    }
  }

  private class PauseJobGroupAction extends AbstractAction {
    PauseJobGroupAction() {
      super("Pause Job Group", QuartzPresentationUtils.PAUSE_ICON);
      putValue(SHORT_DESCRIPTION, "Pause Job Group");
      setEnabled(false);
    }

    /**
     * Returns the group of the selected job tree node, or null for any other selection.
     */
    private JobGroupModel getSelectedJobGroup() {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) jobDetailTree.getLastSelectedPathComponent();
      if (node instanceof JobGroupModelNode) { return ((JobGroupModelNode) node).getJobGroupModel(); }
      return null;
    }

    public void actionPerformed(ActionEvent ae) {
      JobGroupModel jobGroupModel = getSelectedJobGroup();
      if (jobGroupModel != null) {
        // Same state switch as PauseJobAction, applied to the whole job group through the group
        // model.
        String msg = "Failed to determine job group status:";
        try {
          switch (jobGroupModel.getState()) {
            case 1: {
              msg = "Failed to pause job group [" + jobGroupModel + "]";
              schedulerModel.pauseJobGroup(jobGroupModel);
              break;
            }
            case 2: {
              msg = "Failed to resume job group[" + jobGroupModel + "]";
              schedulerModel.resumeJobGroup(jobGroupModel);
              break;
            }
          }
        } catch (Exception e) {
          showError(msg, e);
        }
      }
    }
  }

  private class PauseTriggerAction extends AbstractAction {
    PauseTriggerAction() {
      super("Pause Trigger", QuartzPresentationUtils.PAUSE_ICON);
      putValue(SHORT_DESCRIPTION, "Pause Trigger");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent ae) {
      TriggerModel triggerModel = getSelectedTriggerModel();
      if (triggerModel != null) {
        String triggerName = triggerModel.getName();
        String triggerGroup = triggerModel.getGroup();
        String msg = "Failed to determine trigger status:";
        try {
          // State 1 pauses and state 2 resumes the trigger; any other state leaves it unchanged
          // and shows nothing.
          switch (triggerModel.getState()) {
            case 1: {
              msg = "Failed to pause trigger [" + triggerModel.getFullName() + "]";
              schedulerModel.pauseTrigger(triggerName, triggerGroup);
              break;
            }
            case 2: {
              msg = "Failed to resume trigger [" + triggerModel.getFullName() + "]";
              schedulerModel.resumeTrigger(triggerName, triggerGroup);
              break;
            }
          }
        } catch (Exception e) {
          showError(msg, e);
        }
      }
    }
  }

  private class PauseTriggerGroupAction extends AbstractAction {
    PauseTriggerGroupAction() {
      super("Pause Trigger Group", QuartzPresentationUtils.PAUSE_ICON);
      putValue(SHORT_DESCRIPTION, "Pause Trigger Group");
      setEnabled(false);
    }

    /**
     * Looks only in the trigger tree, and returns null unless a trigger group node is selected
     * there.
     */
    private TriggerGroupModel getSelectedTriggerGroup() {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) triggerTree.getLastSelectedPathComponent();
      if (node instanceof TriggerGroupModelNode) { return ((TriggerGroupModelNode) node).getTriggerGroupModel(); }
      return null;
    }

    public void actionPerformed(ActionEvent ae) {
      TriggerGroupModel triggerGroupModel = getSelectedTriggerGroup();
      if (triggerGroupModel != null) {
        String msg = "Failed to determine trigger status:";
        try {
          // Same switch as the single-trigger action, applied to the whole group.
          switch (triggerGroupModel.getState()) {
            case 1: {
              msg = "Failed to pause trigger group ["
                    + triggerGroupModel
                    + "]";
              schedulerModel.pauseTriggerGroup(triggerGroupModel);
              break;
            }
            case 2: {
              msg = "Failed to resume trigger group[" + triggerGroupModel + "]";
              schedulerModel.resumeTriggerGroup(triggerGroupModel);
              break;
            }
          }
        } catch (Exception e) {
          showError(msg, e);
        }
      }
    }
  }

  private class PauseAllTriggersAction extends AbstractAction {
    PauseAllTriggersAction() {
      super("Pause All Triggers", QuartzPresentationUtils.PAUSE_ICON);
      putValue(SHORT_DESCRIPTION, "Pause All Triggers");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent ae) {
      try {
        // Any exception from the scheduler model is shown as an error dialog rather than passed to
        // the event thread.
        schedulerModel.pauseAll();
      } catch (Exception e) {
        showError("Failed to pause all triggers:", e);
      }
    }
  }

  private class ResumeAllTriggersAction extends AbstractAction {
    ResumeAllTriggersAction() {
      super("Resume All Triggers", QuartzPresentationUtils.RESUME_ICON);
      putValue(SHORT_DESCRIPTION, "Resume All Paused Triggers");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent ae) {
      try {
        schedulerModel.resumeAll();
      } catch (Exception e) {
        showError("Failed to resume all triggers:", e);
      }
    }
  }

  private class TriggerJobAction extends AbstractAction {
    private TriggerJobAction() {
      super("Trigger Job", QuartzPresentationUtils.TRIGGER_JOB_ICON);
      putValue(SHORT_DESCRIPTION, "Trigger Job");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
      // Passes the selected job's name and group to schedulerModel.triggerJob; nothing happens
      // unless a job node is selected.
      JobModel jobModel = getSelectedJobModel();
      if (jobModel != null) {
        try {
          schedulerModel.triggerJob(jobModel.getJobName(), jobModel.getJobGroup());
        } catch (Exception se) {
          showError("Failed to trigger job:", se);
        }
      }
    }
  }

  /**
   * Applies one enabled flag to each action in the array; an empty array changes nothing.
   */
  static private void setActionsEnabled(Action[] actions, boolean enabled) {
    for (Action action : actions) {
      action.setEnabled(enabled);
    }
  }

  /**
   * Detaches the listener before the base tear-down, the reverse of setup, so later scheduler
   * events queue no work for this panel.
   */
  public void tearDown() {
    schedulerModel.removeSchedulerModelListener(modelListener);
    super.tearDown();
  }
}
