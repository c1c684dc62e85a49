/*
 * Keeps the jobs of one group in a concurrent map keyed by job name, and pushes the group's pause
 * state down to each job it holds.
 */
package org.quarorio.quartz.presentation.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JobGroupModel extends BaseQuartzModel {
  private final String                  groupName;
  private final Map<String,JobModel>    jobMap;
  
  public JobGroupModel(SchedulerModel schedulerModel, String groupName) {
    super(schedulerModel);
    
    jobMap         = new ConcurrentHashMap<String,JobModel>();
    this.groupName = groupName;
  }

  public String getGroupName() {
    return this.groupName;
  }
  
  /**
   * A second put under the same name replaces the earlier model.
   */
  public void addJobModel(String jobName, JobModel jobModel) {
    jobMap.put(jobName, jobModel);
  }

  public JobModel removeJobModel(String jobName) {
    return jobMap.remove(jobName);
  }
  
  public boolean hasJobs() {
    return !jobMap.isEmpty();
  }
  
  public String[] getJobNames() {
    return jobMap.keySet().toArray(new String[0]);
  }
  
  public JobModel getJobModel(String jobName) {
    return jobMap.get(jobName);
  }
  
  public int getJobModelCount() {
    return jobMap.size();
  }
  
  /**
   * Returns a new array. Jobs added or removed afterwards do not change an array already returned.
   */
  public JobModel[] getJobModels() {
    return jobMap.values().toArray(new JobModel[0]);
  }
  
  public boolean isPaused() {
    return getState() == 2;
  }
  
  /**
   * Sets the group state first and then each job's state. Because JobModel.isPaused also consults
   * the group, every job reads as paused while the group is paused.
   */
  public void setPaused(boolean paused) {
    setState(paused ? 2 : 1);
    for(JobModel jobModel : getJobModels()) {
      jobModel.setPaused(paused);
    }
  }
  
  /**
   * True as soon as any job reports paused. While the group itself is paused, that includes every
   * job in it.
   */
  public boolean hasPausedJobs() {
    for(JobModel jobModel : getJobModels()) {
      if(jobModel.isPaused()) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public String toString() {
    return groupName;
  }
}
