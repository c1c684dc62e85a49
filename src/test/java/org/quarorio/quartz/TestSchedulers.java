/*
 * Starts real Quartz schedulers with a RAM job store and JMX export, and records each one so
 * shutdownAll can stop them. cluster connects a ClusterModel to the platform MBean server under
 * ADDRESS, so models find the exported beans there. waitFor polls a condition and then drains the
 * Swing queue. recorder builds proxy listeners that log each call into a list made by events.
 * BlockingJob lets a test hold a run in progress until it calls release.
 */
package org.quarorio.quartz;

import com.tc.admin.model.ClusterModel;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.quarorio.quartz.presentation.model.SchedulerModel;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import static org.junit.Assert.assertTrue;

/**
 * Real schedulers in this JVM, their beans exported to the platform MBean server, reached through
 * the stand-in cluster model as the host would hand it over.
 */
public final class TestSchedulers {
  public static final String ADDRESS = "localhost:1234";

  private static final List<Scheduler> started = new ArrayList<Scheduler>();

  public static Scheduler start(String name, String objectName, boolean run) throws Exception {
    Properties properties = new Properties();
    properties.setProperty("org.quartz.scheduler.instanceName", name);
    // Two worker threads, so a held BlockingJob still leaves one free for other runs.
    properties.setProperty("org.quartz.threadPool.threadCount", "2");
    properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
    properties.setProperty("org.quartz.scheduler.jmx.export", "true");
    if (objectName != null) {
      properties.setProperty("org.quartz.scheduler.jmx.objectName", objectName);
    }
    // Every start replaces both latches, so a BlockingJob run by this scheduler waits until the
    // next release.
    BlockingJob.hold();
    Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
    started.add(scheduler);
    if (run) scheduler.start();
    return scheduler;
  }

  public static void shutdownAll() throws Exception {
    // Released first because shutdown(true) waits for running jobs, and a held BlockingJob would
    // never finish.
    BlockingJob.release();
    for (Scheduler scheduler : started) {
      scheduler.shutdown(true);
    }
    started.clear();
  }

  public static ClusterModel cluster() {
    ClusterModel clusterModel = new ClusterModel();
    clusterModel.connect(ManagementFactory.getPlatformMBeanServer(), ADDRESS);
    return clusterModel;
  }

  /**
   * Polls every 20 ms and fails with the given text once 15 seconds have passed; the closing flush
   * lets Swing work queued by the change finish before the caller inspects components.
   */
  public static void waitFor(String what, BooleanSupplier condition) throws Exception {
    long deadline = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
      Thread.sleep(20);
    }
    flushEdt();
  }

  /**
   * Runs what the listeners queued on the Swing thread, and what that queued in turn.
   */
  public static void flushEdt() throws Exception {
    // Each invokeAndWait returns only after everything queued before it has run, so three passes
    // cover work queued up to three levels deep. Calling this on the Swing thread itself throws an
    // Error.
    for (int i = 0; i < 3; i++) {
      SwingUtilities.invokeAndWait(() -> {});
    }
  }

  /**
   * A listener of the given type that records each event as "method firstArgument".
   */
  public static <T> T recorder(Class<T> type, List<String> events) {
    InvocationHandler handler = (proxy, method, args) -> {
      // equals, hashCode and toString are answered by the events list, so the proxy still behaves
      // as an ordinary object in listener collections.
      if (method.getDeclaringClass() == Object.class) return method.invoke(events, args);
      // Only the first argument is kept, and a SchedulerModel becomes its name. A call with no
      // arguments leaves just the method name after trim, for example allTriggersPaused; other
      // arguments print through toString, so a trigger gives its full name.
      Object arg = args == null ? "" : args[0] instanceof SchedulerModel ? ((SchedulerModel) args[0]).getName() : args[0];
      events.add((method.getName() + " " + arg).trim());
      return null;
    };
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
  }

  public static List<String> events() {
    // Copy-on-write, so a test can stream or iterate the list while listener calls on other
    // threads add to it.
    return new CopyOnWriteArrayList<String>();
  }

  /**
   * A job that runs until released; each scheduler started begins with it held.
   */
  public static class BlockingJob implements Job {
    public static volatile CountDownLatch running  = new CountDownLatch(1);
    private static volatile CountDownLatch released = new CountDownLatch(1);

    /**
     * running opens before the wait so a test can tell the run has begun; an interrupt restores
     * the flag and lets the run end.
     */
    public void execute(JobExecutionContext context) {
      running.countDown();
      try {
        released.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }

    static void hold() {
      running = new CountDownLatch(1);
      released = new CountDownLatch(1);
    }

    public static void release() {
      released.countDown();
    }
  }
}
