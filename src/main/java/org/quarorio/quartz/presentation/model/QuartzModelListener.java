/*
 * Callbacks notified when a scheduler model is added or removed.
 */
package org.quarorio.quartz.presentation.model;

import java.util.EventListener;

public interface QuartzModelListener extends EventListener {
    void schedulerModelAdded(SchedulerModel schedulerModel);
    void schedulerModelRemoved(SchedulerModel schedulerModel);
}
