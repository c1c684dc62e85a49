package org.quarorio.quartz.jmx;

import javax.management.openmbean.CompositeData;

import org.quarorio.quartz.presentation.model.TriggerGroupModel;
import org.quarorio.quartz.presentation.model.TriggerModel;

public class TriggerSupport {
  /**
   * The model of a trigger from the CompositeData that the scheduler MBean gives for it.
   */
  public static TriggerModel newTrigger(TriggerGroupModel groupModel, String name, CompositeData cData) {
    // There are no checks here: a null group, name or cData passes straight to the TriggerModel
    // constructor.
    return new TriggerModel(groupModel, name, cData);
  }
}
