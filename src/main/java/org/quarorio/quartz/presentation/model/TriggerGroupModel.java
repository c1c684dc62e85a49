/*
 * Keeps the triggers of one group in a concurrent map keyed by trigger name, and pushes the
 * group's pause state down to each trigger. The query methods scan a copied array of the triggers.
 */
package org.quarorio.quartz.presentation.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TriggerGroupModel extends BaseQuartzModel {
  private final String                    groupName;
  private final Map<String,TriggerModel>  triggerMap;
  
  public TriggerGroupModel(SchedulerModel schedulerModel, String groupName) {
    super(schedulerModel);
    this.triggerMap = new ConcurrentHashMap<String,TriggerModel>();
    this.groupName  = groupName;
  }

  public String getGroupName() {
    return groupName;
  }
  
  /**
   * A second put under the same name replaces the earlier model.
   */
  public void addTriggerModel(String triggerName, TriggerModel triggerModel) {
    triggerMap.put(triggerName, triggerModel);
  }

  public TriggerModel removeTriggerModel(String triggerName) {
    return triggerMap.remove(triggerName);
  }
  
  /**
   * Removes by the trigger's getName(), so a model stored under a different key stays in the map.
   */
  public void removeTriggerModel(TriggerModel triggerModel) {
    removeTriggerModel(triggerModel.getName());
  }
  
  public boolean hasTriggers() {
    return !triggerMap.isEmpty();
  }
  
  public String[] getTriggerNames() {
    return triggerMap.keySet().toArray(new String[0]);
  }
  
  public TriggerModel getTriggerModel(String triggerName) {
    return triggerMap.get(triggerName);
  }
  
  public int getTriggerModelCount() {
    return triggerMap.size();
  }
  
  public TriggerModel[] getTriggerModels() {
    return triggerMap.values().toArray(new TriggerModel[0]);
  }
  
  public boolean isPaused() {
    return getState() == 2;
  }
  
  /**
   * Sets the group state first and then calls setPaused on each trigger it holds.
   */
  public void setPaused(boolean paused) {
    setState(paused ? 2 : 1);
    for(TriggerModel triggerModel : getTriggerModels()) {
      triggerModel.setPaused(paused);
    }
  }
  
  /**
   * True as soon as any trigger reports paused. With no triggers the result is false.
   */
  public boolean havePausedTriggers() {
    for(TriggerModel triggerModel : getTriggerModels()) {
      if(triggerModel.isPaused()) {
        return true;
      }
    }
    return false;
  }

  /**
   * A trigger counts only if its state is 1 and it has a next fire time. For example, a trigger in
   * state 1 with a null next fire time is skipped, and so is any trigger in state 2.
   */
  public boolean haveScheduledTriggers() {
    for(TriggerModel triggerModel : getTriggerModels()) {
      if(triggerModel.getState() == 1 && triggerModel.getNextFireTime() != null) {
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
