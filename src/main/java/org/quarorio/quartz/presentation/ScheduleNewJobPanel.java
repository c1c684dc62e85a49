/*
 * Puts the new job's detail form on the left and the trigger pages on the right. scheduleJob reads
 * the job's attributes from the form and passes them, with the scheduler model, to the trigger
 * panel to schedule.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.XContainer;

import java.awt.BorderLayout;

import org.quarorio.quartz.presentation.model.SchedulerModel;

/**
 * A new job's details beside the trigger to schedule it with.
 */
public class ScheduleNewJobPanel extends XContainer {
  private final NewJobDetailPanel jobDetailPanel;
  private final NewTriggerPanel   triggerPanel;

  public ScheduleNewJobPanel() {
    super(new BorderLayout());

    add(jobDetailPanel = new NewJobDetailPanel(), BorderLayout.WEST);
    add(triggerPanel = new NewTriggerPanel(), BorderLayout.EAST);
  }

  /**
   * Any failure while reading the fields or scheduling is thrown to the caller.
   */
  public void scheduleJob(SchedulerModel schedulerModel) throws Exception {
    triggerPanel.scheduleJob(schedulerModel, jobDetailPanel.getNewJobDetailAttributes());
  }
}
