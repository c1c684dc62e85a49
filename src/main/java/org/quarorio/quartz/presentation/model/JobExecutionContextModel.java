/*
 * Builds a snapshot of one job execution from JMX open-type CompositeData. The job, trigger,
 * calendar and job data fields are read once in the constructor. The refire count, recovery flag,
 * fire times and run time can be refreshed later through update. ATTRS and HEADERS are parallel
 * arrays that pair property names with column titles for display.
 */
package org.quarorio.quartz.presentation.model;

import java.util.Date;
import java.util.Map;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

public class JobExecutionContextModel {
  private final String              jobName;
  private final String              jobGroup;
  private final String              triggerName;
  private final String              triggerGroup;
  private final Map<String, String> jobDataMap;
  private final String              calendarName;
  private boolean                   isRecovering;
  private int                       refireCount;
  private Date                      fireTime;
  private Date                      scheduledFireTime;
  private Date                      previousFireTime;
  private Date                      nextFireTime;
  private long                      jobRunTime;

  /**
   * Matches HEADERS index by index, so index 4 "RefireCount" is shown under "Refires". The
   * recovery flag, calendar name and job data map have no column, so the two arrays must be
   * changed together.
   */
  public static final String[] ATTRS = {
    "JobName",
    "JobGroup",
    "TriggerName",
    "TriggerGroup",
    "RefireCount",
    "FireTime",
    "ScheduledFireTime",
    "PreviousFireTime",
    "NextFireTime",
    "JobRunTime"
  };
  
  public static final String[] HEADERS = {
    "Job Name",
    "Job Group",
    "Trigger Name",
    "Trigger Group",
    "Refires",
    "Fire Time",
    "Scheduled Fire Time",
    "Previous Fire",
    "Next Fire",
    "Job Completion Time"
  };
  
  /**
   * cData must carry every key read here and in update. update runs last so that the fields it
   * sets are filled before the object is used.
   */
  public JobExecutionContextModel(CompositeData cData) {
    jobName      = (String)cData.get("jobName");
    jobGroup     = (String)cData.get("jobGroup");
    triggerName  = (String)cData.get("triggerName");
    triggerGroup = (String)cData.get("triggerGroup");
    
    // The job data arrives as TabularData and is handed to SchedulerModel.createJobDataMap to
    // become the String map that the getters return.
    TabularData td = (TabularData)cData.get("jobDataMap");

    jobDataMap   = SchedulerModel.createJobDataMap(td);
    calendarName = (String)cData.get("calendarName");
    
    update(cData);
  }

  /**
   * Replaces only the fields that change between calls. The names, groups, calendar and job data
   * stay as they were when the object was constructed.
   */
  public void update(CompositeData cData) {
    // These casts unbox into primitives, so a null "recovering", "refireCount" or "jobRunTime"
    // throws NullPointerException. The Date fields, by contrast, may simply be null.
    isRecovering      = (Boolean)cData.get("recovering");
    refireCount       = (Integer)cData.get("refireCount");
    fireTime          = (Date)cData.get("fireTime");
    scheduledFireTime = (Date)cData.get("scheduledFireTime");
    previousFireTime  = (Date)cData.get("previousFireTime");
    nextFireTime      = (Date)cData.get("nextFireTime");
    jobRunTime        = (Long)cData.get("jobRunTime");
  }

  public String getJobName() {
    return jobName;
  }

  public String getJobGroup() {
    return jobGroup;
  }

  public String getTriggerName() {
    return triggerName;
  }

  public String getTriggerGroup() {
    return triggerGroup;
  }

  public Map<String,String> getJobDataMap() {
    return jobDataMap;
  }

  public String getCalendarName() {
    return calendarName;
  }

  public boolean isRecovering() {
    return isRecovering;
  }

  public int getRefireCount() {
    return refireCount;
  }

  public Date getFireTime() {
    return fireTime;
  }

  public Date getScheduledFireTime() {
    return scheduledFireTime;
  }

  public Date getPreviousFireTime() {
    return previousFireTime;
  }

  public Date getNextFireTime() {
    return nextFireTime;
  }
  
  public long getJobRunTime() {
    return jobRunTime;
  }
}
