package org.quarorio.quartz.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.quarorio.quartz.presentation.model.SchedulerModel;

public class QuartzJmxUtils {
  /**
   * The scheduler name as the scheduler library writes it into the name key of its bean: ':', '='
   * and line breaks become '.', so a name read back from a bean name maps to itself.
   */
  public static String mbeanSafe(String name) {
    // Each ':', '=' or newline becomes '.', so "Sched:1=a" gives "Sched.1.a". A name without these
    // characters comes back unchanged.
    return name.replaceAll(":|=|\n", ".");
  }

  /**
   * quartz:type=QuartzScheduler,name=<mbeanSafe name>, without the instance or node keys.
   */
  public static ObjectName getSchedulerBeanName(SchedulerModel schedulerModel) throws MalformedObjectNameException {
    // Other characters pass through as they are, so a ',' left in the name makes the value
    // malformed and this throws.
    return new ObjectName("quartz:type=QuartzScheduler,name=" + mbeanSafe(schedulerModel.getName()));
  }
}
