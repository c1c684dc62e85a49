package org.quarorio.quartz.presentation;

import com.tc.admin.common.XTextField;

import java.util.Map;

import javax.swing.JComboBox;

import org.quarorio.quartz.presentation.model.MisfireInstruction;

/**
 * The "Simple" page: a trigger that fires now and then repeats a number of times at an interval.
 */
public class SimpleTriggerPanel extends BaseTriggerPanel {
  private final XTextField                     repeatCountField;
  private final XTextField                     repeatIntervalField;
  private final JComboBox<MisfireInstruction>  misfireInstructionChooser;

  public SimpleTriggerPanel() {
    super("Simple", "org.quartz.impl.triggers.SimpleTriggerImpl");

    // -1 repeats forever.
    repeatCountField = addField("Repeat Count", new XTextField("0"));
    repeatIntervalField = addField("Repeat Interval (ms)", new XTextField("10000"));
    misfireInstructionChooser = addField("Misfire Instruction", new JComboBox<MisfireInstruction>(MisfireInstruction.values()));
  }

  /**
   * The MBean matches each value's type to its setter: repeatCount and the misfire instruction are
   * Integers, repeatInterval a Long. MisfireInstruction ordinals are the simple trigger's
   * instruction numbers.
   */
  @Override
  protected void putTriggerAttributes(Map<String, Object> triggerMap) {
    // Non-numeric or empty text throws NumberFormatException to the caller.
    triggerMap.put("repeatCount", Integer.valueOf(repeatCountField.getText().trim()));
    // This is a Long, so intervals above Integer.MAX_VALUE ms still parse.
    triggerMap.put("repeatInterval", Long.valueOf(repeatIntervalField.getText().trim()));
    triggerMap.put("misfireInstruction",
                   ((MisfireInstruction) misfireInstructionChooser.getSelectedItem()).ordinal());
  }
}
