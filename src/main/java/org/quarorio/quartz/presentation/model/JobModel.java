/*
 * One job detail read from JMX CompositeData and tied to its group model. The schedulerModel field
 * is taken from the group. Its pause status combines its own state with the group's. Listeners
 * registered through addJobModelListener are told of pause changes, and the job's triggers are
 * looked up through the scheduler model by job name and group.
 */
package org.quarorio.quartz.presentation.model;

import java.util.Map;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

public class JobModel extends BaseQuartzModel {
  private final JobGroupModel       groupModel;
  private final String              jobName;
  private final String              description;
  private final String              jobClassName;
  private final boolean             durability;
  private final boolean             shouldRecover;
  private final Map<String, String> jobDataMap;
  
  public static final String[] ATTRS = {
    "JobName",
    "JobGroup",
    "Description",
    "JobClassName",
    "Durable",
    "Recoverable"
  };
  
  public static final String[] HEADERS = {
    "Job Name",
    "Group Name",
    "Description",
    "Job Class",
    "Durable",
    "Recoverable"
  };
  
  /**
   * groupModel must not be null, because it is dereferenced first. A missing "durability" or
   * "shouldRecover" value fails during unboxing.
   */
  public JobModel(JobGroupModel groupModel, String jobName, CompositeData jobDetail) {
    super(groupModel.getSchedulerModel());
    
    this.groupModel   = groupModel;
    this.jobName      = jobName;
    this.description  = (String)jobDetail.get("description");
    this.jobClassName = (String)jobDetail.get("jobClass");
    this.durability   = (Boolean)jobDetail.get("durability");
    this.shouldRecover= (Boolean)jobDetail.get("shouldRecover");
    
    TabularData td    = (TabularData)jobDetail.get("jobDataMap");
    
    this.jobDataMap   =  SchedulerModel.createJobDataMap(td);
  }

  public String getJobName() {
    return jobName;
  }
  
  public JobGroupModel getJobGroupModel() {
    return groupModel;
  }
  
  public String getJobGroup() {
    return groupModel.getGroupName();
  }
  
  /**
   * For example, group "reports" and job "daily" give "reports.daily".
   */
  public String getFullName() {
    return getJobGroup() + "." + getJobName();
  }
  
  public String getDescription() {
    return description;
  }

  public String getJobClassName() {
    return jobClassName;
  }

  public boolean isDurable() {
    return durability;
  }

  public boolean isRecoverable() {
    return shouldRecover;
  }
  
  public Map<String,String> getJobDataMap() {
    return jobDataMap;
  }
  
  /**
   * Paused if the job's own state is 2 or its group is paused. A job resumed on its own therefore
   * still reads as paused while its group stays paused.
   */
  public boolean isPaused() {
    return getState() == 2 || groupModel.isPaused();
  }

  /**
   * Listeners are notified after the state changes, on the caller's thread.
   */
  public void setPaused(boolean paused) {
    setState(paused ? 2 : 1);
    fireJobModelPaused();
  }
  
  public TriggerModel[] getTriggers() {
    return schedulerModel.getTriggersOfJob(getJobName(), getJobGroup());
  }

  public synchronized void addJobModelListener(JobModelListener listener) {
    if(listenerList != null) {
      listenerList.add(JobModelListener.class, listener);
    }
  }
  
  public synchronized void removeJobModelListener(JobModelListener listener) {
    if(listenerList != null) {
      listenerList.remove(JobModelListener.class, listener);
    }
  }

  protected void fireJobModelChanged() {
    Object[] listeners = listenerList.getListenerList();
    
    // EventListenerList stores class and listener pairs in one flat array. Stepping back by two
    // from the end visits each pair, newest first. With two listeners the length is 4, so i takes
    // the values 2 and then 0.
    for(int i = listeners.length-2; i>=0; i-=2) {
      if(listeners[i]==JobModelListener.class) {
        ((JobModelListener)listeners[i+1]).jobModelChanged(this);
      }          
    }
  }
  
  protected void fireJobModelPaused() {
    Object[] listeners = listenerList.getListenerList();
    
    // Walks the pairs in the same way as fireJobModelChanged, calling jobModelPaused instead.
    for(int i = listeners.length-2; i>=0; i-=2) {
      if(listeners[i]==JobModelListener.class) {
        ((JobModelListener)listeners[i+1]).jobModelPaused(this);
      }          
    }
  }

  @Override
  public String toString() {
    return jobName;
  }
}
