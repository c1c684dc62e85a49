/*
 * Gives each SchedulerModelListener callback an empty body, so a listener can extend this class
 * and override only the events it needs. No callback here does anything or keeps state.
 */
package org.quarorio.quartz.presentation.model;

public class SchedulerModelAdapter implements SchedulerModelListener {
  /**
   * Job add, delete, pause and resume events pass the JobModel they concern.
   */
  @Override
  public void jobAdded(JobModel jobModel) {
  }

  @Override
  public void jobDeleted(JobModel jobModel) {}

  @Override
  public void jobPaused(JobModel jobModel) {}

  @Override
  public void jobResumed(JobModel jobModel) {}
  
  /**
   * The whole-scheduler pause and resume events carry no argument.
   */
  @Override
  public void allJobsPaused() {}

  @Override
  public void allJobsResumed() {}

  @Override
  public void jobGroupPaused(JobGroupModel jobGroupModel) {}

  @Override
  public void jobGroupResumed(JobGroupModel jobGroupModel) {}

  /**
   * The execution events receive a JobExecutionContextModel that describes the run.
   */
  @Override
  public void jobToBeExecuted(
                             JobExecutionContextModel jobExecutionContextModel) {}

  @Override
  public void jobWasExecuted(JobExecutionContextModel jobExecutionContextModel) {}

  @Override
  public void jobExecutionVetoed(
                                 JobExecutionContextModel jobExecutionContextModel) {}

  @Override
  public void jobScheduled(TriggerModel triggerModel) {}

  @Override
  public void jobUnscheduled(TriggerModel triggerModel) {}
  
  /**
   * Scheduler lifecycle events pass the SchedulerModel they concern.
   */
  @Override
  public void schedulerPaused(SchedulerModel schedulerModel) {}

  @Override
  public void schedulerShutdown(SchedulerModel schedulerModel) {}
  
  @Override
  public void schedulerStarted(SchedulerModel schedulerModel) {}

  /**
   * The error code and message are passed along as received, and are ignored here.
   */
  @Override
  public void schedulerError(SchedulerModel schedulerModel, int errorCode, String message) {}

  /**
   * Trigger events pass the TriggerModel or TriggerGroupModel concerned.
   */
  @Override
  public void triggerFinalized(TriggerModel triggerModel) {}

  @Override
  public void allTriggersPaused() {}

  @Override
  public void allTriggersResumed() {}

  @Override
  public void triggerGroupPaused(TriggerGroupModel triggerGroupModel) {}

  @Override
  public void triggerGroupResumed(TriggerGroupModel triggerGroupModel) {}

  @Override
  public void triggerPaused(TriggerModel triggerModel) {}

  @Override
  public void triggerResumed(TriggerModel triggerModel) {}

  /**
   * Reports whether sampled statistics were turned on or off for the given scheduler.
   */
  @Override
  public void sampledStatisticsEnabled(SchedulerModel schedulerModel,boolean enabled) {}
}
