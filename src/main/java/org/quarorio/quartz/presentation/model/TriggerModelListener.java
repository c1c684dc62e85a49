package org.quarorio.quartz.presentation.model;

import java.util.EventListener;

/**
 * triggerModelPaused fires on both pause and resume; the listener reads isPaused to tell which.
 */
public interface TriggerModelListener extends EventListener {
    /**
     * Fires after update has set new previous and next fire times.
     */
    void triggerModelChanged(TriggerModel triggerModel);
    void triggerModelPaused(TriggerModel triggerModel);
}
