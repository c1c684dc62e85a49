package org.quarorio.quartz.presentation;

import com.tc.admin.common.XTextField;

import java.util.Map;

/**
 * The "Cron" page: a trigger that fires on a cron expression.
 */
public class CronTriggerPanel extends BaseTriggerPanel {
  private final XTextField cronExpressionField;

  public CronTriggerPanel() {
    // The class name is sent as the "triggerClass" entry of the trigger map.
    super("Cron", "org.quartz.impl.triggers.CronTriggerImpl");

    // Every 30 seconds.
    cronExpressionField = addField("Cron Expression", new XTextField("0/30 * * * * ?"));
  }

  @Override
  protected void putTriggerAttributes(Map<String, Object> triggerMap) {
    // The expression is sent as trimmed text. This panel does no parsing of it.
    triggerMap.put("cronExpression", cronExpressionField.getText().trim());
  }
}
