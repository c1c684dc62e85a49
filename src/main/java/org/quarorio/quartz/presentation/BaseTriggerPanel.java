package org.quarorio.quartz.presentation;

import com.tc.admin.common.XContainer;
import com.tc.admin.common.XLabel;
import com.tc.admin.common.XTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import org.quarorio.quartz.presentation.model.JobModel;
import org.quarorio.quartz.presentation.model.SchedulerModel;

/**
 * A page of NewTriggerPanel, named by its trigger type. It builds the trigger map in the form the
 * scheduler MBean takes: the trigger class, then one entry per trigger property set.
 */
public abstract class BaseTriggerPanel extends XContainer {
  private final String        triggerClassName;
  private final XTextField    nameField;
  private final XTextField    groupField;
  /**
   * One constraints object serves every addField call. gridy carries the next free row from one
   * call to the next.
   */
  private final GridBagConstraints gbc = new GridBagConstraints();

  private static final int FIELD_COLUMNS = 30;

  protected BaseTriggerPanel(String name, String triggerClassName) {
    super(new GridBagLayout());
    setName(name);
    this.triggerClassName = triggerClassName;

    // As in NewJobDetailPanel, each label sits in its own row above its field.
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;

    // Subclass fields are added after these two, so Name and Group are always the first rows.
    nameField = addField("Name", new XTextField("MyTrigger"));
    groupField = addField("Group", new XTextField("MyTriggerGroup"));
  }

  /**
   * The label goes on one row and the field on the next, so gridy advances by two per call. The
   * field is returned so a caller can keep it in a final field.
   */
  protected <T extends Component> T addField(String label, T field) {
    gbc.insets = NewJobDetailPanel.LABEL_INSETS;
    add(new XLabel(label), gbc);
    gbc.gridy++;

    gbc.insets = NewJobDetailPanel.FIELD_INSETS;
    add(field, gbc);
    gbc.gridy++;
    // Only text fields get a column count. Other components, such as combo boxes, keep their own
    // width.
    if (field instanceof XTextField) {
      ((XTextField) field).setColumns(FIELD_COLUMNS);
    }
    return field;
  }

  /**
   * Puts the properties of this page's trigger type.
   */
  protected abstract void putTriggerAttributes(Map<String, Object> triggerMap) throws Exception;

  /**
   * Text values are trimmed; an empty group, like a job without a group, adds no key, and the
   * scheduler takes its default group.
   */
  private Map<String, Object> createTriggerMap(String jobName, String jobGroup) throws Exception {
    Map<String, Object> result = new HashMap<String, Object>();

    result.put("triggerClass", triggerClassName);
    // Unlike the group, the name is always put.
    result.put("name", nameField.getText().trim());
    String groupText = groupField.getText().trim();
    if (groupText.length() > 0) {
      result.put("group", groupText);
    }
    // The MBean builds the trigger from the map alone, so it must name its job.
    result.put("jobName", jobName);
    // A null job group is left out rather than mapped to null.
    if (jobGroup != null) {
      result.put("jobGroup", jobGroup);
    }
    // This runs last, so a subclass can overwrite any key set above. Its exceptions reach the
    // caller.
    putTriggerAttributes(result);

    return result;
  }

  public void scheduleJob(SchedulerModel schedulerModel, Map<String, Object> jobDetailMap) throws Exception {
    // The job's name and group come from the job map, so the trigger names the job being created
    // with it.
    Map<String, Object> triggerMap = createTriggerMap((String) jobDetailMap.get("name"),
                                                      (String) jobDetailMap.get("group"));
    schedulerModel.scheduleJob(jobDetailMap, triggerMap);
  }

  public void scheduleJob(SchedulerModel schedulerModel, JobModel jobModel) throws Exception {
    // This overload schedules a trigger for an existing job.
    schedulerModel.scheduleJob(jobModel, createTriggerMap(jobModel.getJobName(), jobModel.getJobGroup()));
  }
}
