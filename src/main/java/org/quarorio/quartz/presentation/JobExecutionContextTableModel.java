/*
 * Read-only table model for JobExecutionContextModel rows, with columns taken from that class's
 * ATTRS and HEADERS arrays.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.XObjectTableModel;

import org.quarorio.quartz.presentation.model.JobExecutionContextModel;

public class JobExecutionContextTableModel extends XObjectTableModel {
  public JobExecutionContextTableModel() {
    super(JobExecutionContextModel.class, JobExecutionContextModel.ATTRS, JobExecutionContextModel.HEADERS);
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return false;
  }
}
