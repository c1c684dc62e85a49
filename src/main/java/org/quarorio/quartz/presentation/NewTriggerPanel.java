/*
 * Trigger section of a form that switches between a cron trigger editor and a simple trigger
 * editor. A ButtonSet of two radio buttons drives a PagedView holding a CronTriggerPanel and a
 * SimpleTriggerPanel. actionPerformed turns the page to match the selected button. Both
 * scheduleJob overloads hand the work to the panel for the current selection. A main method shows
 * the panel alone in a frame.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.ButtonSet;
import com.tc.admin.common.PagedView;
import com.tc.admin.common.WindowHelper;
import com.tc.admin.common.XContainer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import org.quarorio.quartz.presentation.model.JobModel;
import org.quarorio.quartz.presentation.model.SchedulerModel;

public class NewTriggerPanel extends XContainer implements ActionListener {
  private ButtonSet     triggerTypeChooser;
  private PagedView     triggerPagedView;

  public NewTriggerPanel() {
    super(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    // setSelected("Cron") runs inside createTriggerTypeChooser before this listener is added, so
    // that first selection causes no actionPerformed call.
    add(triggerTypeChooser = createTriggerTypeChooser(), gbc);
    triggerTypeChooser.addActionListener(this);
    gbc.gridy++;

    add(triggerPagedView = createTriggerPagedView(), gbc);

    setBorder(BorderFactory.createTitledBorder("Trigger"));
  }

  private ButtonSet createTriggerTypeChooser() {
    ButtonSet result = new ButtonSet();

    result.add(newRadioButton("Cron"));
    result.add(newRadioButton("Simple"));
    result.setSelected("Cron");

    return result;
  }

  /**
   * Each button's component name is set to its label, "Cron" or "Simple".
   */
  private JToggleButton newRadioButton(String name) {
    JRadioButton btn = new JRadioButton(name);
    btn.setName(name);
    return btn;
  }

  private PagedView createTriggerPagedView() {
    PagedView result = new PagedView();

    result.add(new CronTriggerPanel());
    result.add(new SimpleTriggerPanel());

    return result;
  }

  /**
   * The selected button's string goes straight to setPage, so each selection value must match a
   * page key in triggerPagedView.
   */
  public void actionPerformed(ActionEvent e) {
    triggerPagedView.setPage(triggerTypeChooser.getSelected());
  }

  /**
   * Casts the current page to BaseTriggerPanel and delegates; the two overloads differ only in
   * passing a job detail map or an existing JobModel.
   */
  public void scheduleJob(SchedulerModel schedulerModel, Map<String, Object> jobDetailMap) throws Exception {
    String triggerType = triggerTypeChooser.getSelected();
    BaseTriggerPanel triggerPanel = (BaseTriggerPanel) triggerPagedView.getPage(triggerType);
    triggerPanel.scheduleJob(schedulerModel, jobDetailMap);
  }

  public void scheduleJob(SchedulerModel schedulerModel, JobModel jobModel) throws Exception {
    String triggerType = triggerTypeChooser.getSelected();
    BaseTriggerPanel triggerPanel = (BaseTriggerPanel) triggerPagedView.getPage(triggerType);
    triggerPanel.scheduleJob(schedulerModel, jobModel);
  }

  public static void main(String[] args) throws Exception {
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    JFrame frame = new JFrame("NewTriggerPanel");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(new NewTriggerPanel());
    frame.pack();
    WindowHelper.center(frame);
    frame.setVisible(true);
  }
}
