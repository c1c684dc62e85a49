/*
 * Form panel that collects a new job detail: name, group, description, job class, durable and
 * recover flags, and a job data map table. getNewJobDetailAttributes reads the widgets into an
 * attribute map, with jobDetailClass fixed to org.quartz.impl.JobDetailImpl. addDurableJob sends
 * that map to SchedulerModel.addJob with durability forced on. A main method shows the panel alone
 * in a frame.
 */
package org.quarorio.quartz.presentation;

import com.tc.admin.common.WindowHelper;
import com.tc.admin.common.XCheckBox;
import com.tc.admin.common.XContainer;
import com.tc.admin.common.XLabel;
import com.tc.admin.common.XScrollPane;
import com.tc.admin.common.XTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.quarorio.quartz.presentation.model.SchedulerModel;

public class NewJobDetailPanel extends XContainer {
  private XTextField    nameField;
  private XTextField    groupField;
  private XTextField    descriptionField;
  private XTextField    jobClassField;
  private XCheckBox     durabilityToggle;
  private XCheckBox     shouldRecoverToggle;

  private JobDataMapTable jobDataMapTable;

  /**
   * Preferred width, in text columns, of every text field.
   */
  private static final int FIELD_COLUMNS = 30;

  /**
   * Label rows get 3 pixels of left and right padding, field rows add 3 pixels below to space them
   * from the next label, and the check boxes get none.
   */
  protected static final Insets  LABEL_INSETS  = new Insets(0, 3, 0, 3);
  protected static final Insets  FIELD_INSETS  = new Insets(0, 3, 3, 3);
  protected static final Insets  BUTTON_INSETS = new Insets(0, 0, 0, 0);

  public NewJobDetailPanel() {
    super(new GridBagLayout());

    // Every component sits in column 0 and gridy is bumped after each add, so labels, fields and
    // check boxes stack one per row.
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    gbc.insets = LABEL_INSETS;
    gbc.anchor = GridBagConstraints.WEST;
    add(new XLabel("Name"), gbc);
    gbc.gridy++;

    gbc.insets = FIELD_INSETS;
    add(nameField = new XTextField("MyJob"), gbc);
    nameField.setColumns(FIELD_COLUMNS);
    gbc.gridy++;

    gbc.insets = LABEL_INSETS;
    add(new XLabel("Group"), gbc);
    gbc.gridy++;

    gbc.insets = FIELD_INSETS;
    add(groupField = new XTextField("MyJobGroup"), gbc);
    groupField.setColumns(FIELD_COLUMNS);
    gbc.gridy++;

    gbc.insets = LABEL_INSETS;
    add(new XLabel("Description"), gbc);
    gbc.gridy++;

    gbc.insets = FIELD_INSETS;
    add(descriptionField = new XTextField("My job description."), gbc);
    descriptionField.setColumns(FIELD_COLUMNS);
    gbc.gridy++;

    gbc.insets = LABEL_INSETS;
    add(new XLabel("Job Class"), gbc);
    gbc.gridy++;

    gbc.insets = FIELD_INSETS;
    add(jobClassField = new XTextField(), gbc);
    jobClassField.setColumns(FIELD_COLUMNS);
    gbc.gridy++;

    gbc.insets = BUTTON_INSETS;
    add(durabilityToggle = new XCheckBox("Durable"), gbc);
    // Durable starts checked; setDurability can lock it or change it.
    durabilityToggle.setSelected(true);
    gbc.gridy++;

    add(shouldRecoverToggle = new XCheckBox("Should Recover"), gbc);
    gbc.gridy++;

    gbc.insets = LABEL_INSETS;
    add(new XLabel("Job Data Map"), gbc);
    gbc.gridy++;

    // The data map table takes all remaining rows and columns and a vertical weight that no
    // earlier row has, so it absorbs any extra height when the panel grows.
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weighty = 1;
    gbc.weightx = 1;
    gbc.insets = FIELD_INSETS;

    XScrollPane tableScroller = new XScrollPane(jobDataMapTable = new JobDataMapTable());
    tableScroller.setPreferredSize(new Dimension(150, 75));
    // The same popup menu goes on the table and its scroll pane, so right-clicking the empty area
    // below the rows opens it too.
    JPopupMenu menu = jobDataMapTable.createPopupMenu();
    jobDataMapTable.setComponentPopupMenu(menu);
    tableScroller.setComponentPopupMenu(menu);
    add(tableScroller, gbc);

    setBorder(BorderFactory.createTitledBorder("Job Detail"));
  }

  /**
   * Lets callers fix the durable flag, e.g. setDurability(false, true) shows it checked but not
   * changeable.
   */
  public void setDurability(boolean enabled, boolean selected) {
    durabilityToggle.setEnabled(enabled);
    durabilityToggle.setSelected(selected);
  }

  /**
   * Text values are trimmed; the group key is left out when the group is blank, while an empty
   * name, description or job class is still put in as an empty string.
   */
  public Map<String, Object> getNewJobDetailAttributes() throws Exception {
    Map<String, Object> result = new HashMap<String, Object>();

    result.put("jobDetailClass", "org.quartz.impl.JobDetailImpl");
    result.put("name", nameField.getText().trim());

        String groupText = groupField.getText().trim();
        if (groupText.length() > 0) {
          result.put("group", groupText); 
        }
    result.put("description", descriptionField.getText().trim());
    result.put("jobClass", jobClassField.getText().trim());
    result.put("jobDataMap", jobDataMapTable.getJobDataMap());
    // Check box states go into the map as boxed Boolean values.
    result.put("durability", durabilityToggle.isSelected());
    result.put("requestsRecovery", shouldRecoverToggle.isSelected());

    return result;
  }

  public static void main(String[] args) throws Exception {
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    JFrame frame = new JFrame("NewJobDetailPanel");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(new NewJobDetailPanel());
    frame.pack();
    WindowHelper.center(frame);
    frame.setVisible(true);
  }

  /**
   * Overwrites durability with TRUE whatever the check box shows, then passes false as addJob's
   * second argument.
   */
  public void addDurableJob(SchedulerModel schedulerModel) throws Exception {
    Map<String, Object> jobDetailMap = getNewJobDetailAttributes();
    jobDetailMap.put("durability", Boolean.TRUE);
    schedulerModel.addJob(jobDetailMap, false);
  }
}
