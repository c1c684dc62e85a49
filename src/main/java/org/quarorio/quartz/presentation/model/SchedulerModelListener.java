/*
 * Callbacks for scheduler lifecycle events and for job, trigger and group changes within one
 * scheduler model. Most events pass the affected model object. The all-jobs and all-triggers
 * events pass nothing, and the error event passes a numeric code and a message.
 */
package org.quarorio.quartz.presentation.model;

import java.util.EventListener;

public interface SchedulerModelListener extends EventListener {
    void schedulerStarted(SchedulerModel schedulerModel);
    void schedulerPaused(SchedulerModel schedulerModel);
    /**
     * Reports a failure as an integer code with a text message rather than an exception.
     */
    void schedulerError(SchedulerModel schedulerModel, int code, String msg);
    void schedulerShutdown(SchedulerModel schedulerModel);
    void jobAdded(JobModel jobModel);
    void jobDeleted(JobModel jobModel);
    void jobScheduled(TriggerModel triggerModel);
    void jobUnscheduled(TriggerModel triggerModel);
    void jobPaused(JobModel jobModel);
    void jobResumed(JobModel jobModel);
    void allJobsPaused();
    void allJobsResumed();
    void jobGroupPaused(JobGroupModel jobGroupModel);
    void jobGroupResumed(JobGroupModel jobGroupModel);
    void jobExecutionVetoed(JobExecutionContextModel jobExecutionContextModel);
    void jobToBeExecuted(JobExecutionContextModel jobExecutionContextModel);
    void jobWasExecuted(JobExecutionContextModel jobExecutionContextModel);
    void triggerFinalized(TriggerModel triggerModel);
    void allTriggersPaused();
    void allTriggersResumed();
    void triggerResumed(TriggerModel triggerModel);
    void triggerGroupResumed(TriggerGroupModel triggerGroupModel);
    void triggerPaused(TriggerModel triggerModel);
    void triggerGroupPaused(TriggerGroupModel triggerGroupModel);
    /**
     * Reports whether sampled statistics were switched on or off.
     */
    void sampledStatisticsEnabled(SchedulerModel model, boolean enabled);
}
