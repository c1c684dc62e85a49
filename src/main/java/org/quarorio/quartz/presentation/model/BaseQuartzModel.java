/*
 * Base for the job and group models shown here: it holds the owning scheduler model, a listener
 * list for subclasses, and a state flag that starts at 1.
 */
package org.quarorio.quartz.presentation.model;

import javax.swing.event.EventListenerList;

public class BaseQuartzModel {
  protected SchedulerModel       schedulerModel;
  // 1 = normal, 2 = paused
  protected int                  state;
  protected final EventListenerList listenerList;
  
  protected BaseQuartzModel(SchedulerModel schedulerModel) {
    this.schedulerModel = schedulerModel;
    this.listenerList   = new EventListenerList();
    this.state          = 1;
  }

  public SchedulerModel getSchedulerModel() {
    return schedulerModel;
  }
  
  /**
   * Synchronized together with getState, so a state written on one thread is seen by readers on
   * any other thread.
   */
  public synchronized void setState(int state) {
    this.state = state;
  }
  
  public synchronized int getState() {
    return this.state;
  }
}
