/*
 * Holds a fixed snapshot of one trigger's attributes, read from a CompositeData when the model is
 * built, plus previous and next fire times that update later replaces from a job execution
 * context. Pause state lives in the inherited state value: setPaused writes it, and isPaused and
 * isComplete read it. Changes go out to the TriggerModelListener entries in the inherited listener
 * list. update fires triggerModelChanged and setPaused fires triggerModelPaused.
 */
package org.quarorio.quartz.presentation.model;

import java.util.Date;

import javax.management.openmbean.CompositeData;

/**
 * One trigger inside a TriggerGroupModel, copied from the trigger CompositeData of the scheduler
 * MBean; an execution of its job refreshes the previous and next fire times. Ordered by next fire
 * time, earliest first and none last, then by full name.
 */
public class TriggerModel extends BaseQuartzModel implements Comparable<TriggerModel> {
  /**
   * Supplies the group name for getGroup and getFullName, and the scheduler model passed to the
   * super constructor.
   */
  private final TriggerGroupModel   groupModel;
  private final String              name;
  private final String              jobName;
  private final String              jobGroup;
  private final String              description;
  private final String              calendarName;
  private final int                 misfireInstruction;
  private final int                 priority;
  private final Date                startTime;
  private final Date                endTime;
  private final Date                finalFireTime;
  /**
   * These two are the only fields that change after construction; volatile makes a write in update
   * visible to getters and compareTo called on other threads.
   */
  private volatile Date             previousFireTime;
  private volatile Date             nextFireTime;

  /**
   * Each attribute is read by key. A key absent from the composite type makes get throw
   * InvalidKeyException. misfireInstruction and priority are unboxed, so a null there throws
   * NullPointerException, while null strings and dates are simply kept.
   */
  public TriggerModel(TriggerGroupModel groupModel, String name, CompositeData cData) {
    super(groupModel.getSchedulerModel());

    this.groupModel         = groupModel;
    this.name               = name;
    this.jobName            = (String)cData.get("jobName");
    this.jobGroup           = (String)cData.get("jobGroup");
    this.description        = (String)cData.get("description");
    this.calendarName       = (String)cData.get("calendarName");
    this.misfireInstruction = (Integer)cData.get("misfireInstruction");
    this.priority           = (Integer)cData.get("priority");
    this.startTime          = (Date)cData.get("startTime");
    this.endTime            = (Date)cData.get("endTime");
    this.finalFireTime      = (Date)cData.get("finalFireTime");
    this.previousFireTime   = (Date)cData.get("previousFireTime");
    this.nextFireTime       = (Date)cData.get("nextFireTime");
  }

  public String getName() {
    return name;
  }

  public String getGroup() {
    return groupModel.getGroupName();
  }

  /**
   * For example, group DEFAULT and trigger nightly give DEFAULT.nightly.
   */
  public String getFullName() {
    return getGroup() + "." + getName();
  }

  public TriggerGroupModel getTriggerGroupModel() {
    return groupModel;
  }

  public String getJobName() {
    return jobName;
  }

  public String getJobGroup() {
    return jobGroup;
  }

  /**
   * Built from the stored job fields, not from a job model; for example, group jobs and job busy
   * give jobs.busy, and a null part prints as null.
   */
  public String getJobFullName() {
    return jobGroup + "." + jobName;
  }

  public String getDescription() {
    return description;
  }

  public String getCalendarName() {
    return calendarName;
  }

  public int getMisfireInstruction() {
    return misfireInstruction;
  }

  public int getPriority() {
    return priority;
  }

  public Date getStartTime() {
    return startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public Date getFinalFireTime() {
    return finalFireTime;
  }

  public Date getPreviousFireTime() {
    return previousFireTime;
  }

  public Date getNextFireTime() {
    return nextFireTime;
  }

  public boolean isPaused() {
    return getState() == 2;
  }

  /**
   * Only the paused event is fired, for both pausing and resuming.
   */
  public void setPaused(boolean paused) {
    // The state is written before the event so a listener that reads isPaused sees the new value;
    // false always writes 1, whatever the state was.
    setState(paused ? 2 : 1);
    fireTriggerModelPaused();
  }

  public boolean isComplete() {
    return getState() == 3;
  }

  /**
   * Both fire times are copied before the event, so a listener reading them in triggerModelChanged
   * gets the new pair.
   */
  public void update(JobExecutionContextModel jobExecutionContextModel) {
    previousFireTime = jobExecutionContextModel.getPreviousFireTime();
    nextFireTime     = jobExecutionContextModel.getNextFireTime();
    fireTriggerModelChanged();
  }

  public synchronized void addTriggerModelListener(TriggerModelListener listener) {
    listenerList.add(TriggerModelListener.class, listener);
  }

  public synchronized void removeTriggerModelListener(TriggerModelListener listener) {
    listenerList.remove(TriggerModelListener.class, listener);
  }

  protected void fireTriggerModelChanged() {
    Object[] listeners = listenerList.getListenerList();

    // Walks the array from its end two slots at a time, reading each even slot as a listener type
    // and the next slot as the listener. Listeners are therefore called in reverse of the array's
    // order, and entries of other types are skipped.
    for(int i = listeners.length-2; i>=0; i-=2) {
      if(listeners[i]==TriggerModelListener.class) {
        ((TriggerModelListener)listeners[i+1]).triggerModelChanged(this);
      }
    }
  }

  protected void fireTriggerModelPaused() {
    Object[] listeners = listenerList.getListenerList();

    for(int i = listeners.length-2; i>=0; i-=2) {
      if(listeners[i]==TriggerModelListener.class) {
        ((TriggerModelListener)listeners[i+1]).triggerModelPaused(this);
      }
    }
  }

  public int compareTo(TriggerModel other) {
    Date next = getNextFireTime(), otherNext = other.getNextFireTime();

    // For example, next times 09:00 and 10:00 give a negative result. No next time against 10:00
    // returns 1. Equal times, or both null, fall through to the names, where DEFAULT.a comes
    // before DEFAULT.b.
    if (next != null && otherNext != null && !next.equals(otherNext)) return next.compareTo(otherNext);
    if (next == null && otherNext != null) return 1;
    if (next != null && otherNext == null) return -1;
    return getFullName().compareTo(other.getFullName());
  }

  @Override
  public String toString() {
    return getFullName();
  }
}
