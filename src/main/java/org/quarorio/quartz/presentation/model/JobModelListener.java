/*
 * Callbacks notified when a job model changes or is paused.
 */
package org.quarorio.quartz.presentation.model;

import java.util.EventListener;

public interface JobModelListener extends EventListener {
    void jobModelChanged(JobModel jobModel);
    void jobModelPaused(JobModel jobModel);
}
