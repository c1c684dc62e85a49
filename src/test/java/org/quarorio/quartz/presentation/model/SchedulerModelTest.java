/*
 * Exercises SchedulerModel against real schedulers exported to the platform MBean server, reached
 * through a QuartzModel on a connected ClusterModel. watch starts a model for one scheduler and
 * attaches a recorder, so each test can compare the listener calls in events as text of the form
 * method argument. jobDetail and simpleTrigger build the attribute maps passed to the model's add
 * and schedule methods. addIdleJob stores a job whose trigger cannot fire during a test.
 */
package org.quarorio.quartz.presentation.model;

import com.tc.admin.model.ClusterModel;
import com.tc.admin.model.IClient;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.jobs.NoOpJob;
import org.quartz.simpl.RAMJobStore;
import org.quartz.simpl.SimpleThreadPool;

import static org.junit.Assert.*;
import static org.quarorio.quartz.TestSchedulers.*;
import static org.quartz.JobBuilder.newJob;
import static org.quartz.SimpleScheduleBuilder.simpleSchedule;
import static org.quartz.TriggerBuilder.newTrigger;

public class SchedulerModelTest {
  private QuartzModel        quartzModel;
  /**
   * JUnit creates a new instance for each test, so every test starts with an empty list.
   */
  private final List<String> events = events();

  @After
  public void tearDown() throws Exception {
    if (quartzModel != null) quartzModel.tearDown();
    shutdownAll();
  }

  /**
   * Each call creates and starts a new QuartzModel, which tearDown later stops.
   */
  private SchedulerModel watch(String name) {
    quartzModel = new QuartzModel(cluster());
    quartzModel.startup();
    SchedulerModel schedulerModel = quartzModel.getSchedulerModel(name);
    schedulerModel.addSchedulerModelListener(recorder(SchedulerModelListener.class, events));
    return schedulerModel;
  }

  /**
   * Durable so the scheduler stores it with no trigger; jobClass names a class that can be loaded,
   * and jobDataMap is empty.
   */
  private static Map<String, Object> jobDetail(String name, String group) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("jobDetailClass", "org.quartz.impl.JobDetailImpl");
    map.put("name", name);
    map.put("group", group);
    map.put("jobClass", NoOpJob.class.getName());
    map.put("jobDataMap", new HashMap<String, String>());
    map.put("durability", Boolean.TRUE);
    return map;
  }

  /**
   * A repeatCount of -1 repeats without end, and repeatInterval is in milliseconds, here one hour.
   */
  private static Map<String, Object> simpleTrigger(String name, String group, String jobName, String jobGroup) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("triggerClass", "org.quartz.impl.triggers.SimpleTriggerImpl");
    map.put("name", name);
    map.put("group", group);
    map.put("jobName", jobName);
    map.put("jobGroup", jobGroup);
    map.put("repeatCount", -1);
    map.put("repeatInterval", 3600000L);
    return map;
  }

  /**
   * The job is stored first because the trigger names it. The trigger shares the job's group and
   * fires once, an hour ahead.
   */
  private static void addIdleJob(Scheduler scheduler, String name, String group, String trigger) throws Exception {
    scheduler.addJob(newJob(NoOpJob.class).withIdentity(name, group).storeDurably().build(), false);
    scheduler.scheduleJob(newTrigger().withIdentity(trigger, group).forJob(name, group)
        .startAt(new Date(System.currentTimeMillis() + 3600000)).build());
  }

  @Test
  public void findsSchedulersWhenTheClusterIsReadyAndFollowsThemComingAndGoing() throws Exception {
    // Started before the cluster connects, so startup cannot see it yet.
    start("early", null, false);
    ClusterModel clusterModel = new ClusterModel();
    quartzModel = new QuartzModel(clusterModel);
    List<String> added = events();
    quartzModel.addQuartzModelListener(recorder(QuartzModelListener.class, added));
    quartzModel.startup();
    assertNull(quartzModel.getSchedulerModel("early"));

    // Connecting is enough for the model to find early, with no further call on quartzModel.
    clusterModel.connect(ManagementFactory.getPlatformMBeanServer(), ADDRESS);
    assertNotNull(quartzModel.getSchedulerModel("early"));

    // Created but never started, late is already announced when start returns.
    Scheduler late = start("late", null, false);
    assertTrue(added.contains("schedulerModelAdded late"));
    assertEquals("early", quartzModel.getSchedulerModel("early").getName());

    // Shutdown removes the model, and that removal is the last event recorded.
    late.shutdown();
    assertNull(quartzModel.getSchedulerModel("late"));
    assertEquals("schedulerModelRemoved late", added.get(added.size() - 1));
  }

  @Test
  public void loadsTheSchedulersStateJobsTriggersAndRunningJobs() throws Exception {
    Scheduler scheduler = start("load", null, false);
    addIdleJob(scheduler, "idle", "jobs", "later");
    // Paused before the model loads, so the loaded trigger model must already read as paused.
    scheduler.pauseTrigger(new TriggerKey("later", "jobs"));
    scheduler.scheduleJob(newJob(BlockingJob.class).withIdentity("busy", "jobs").build(),
                          newTrigger().withIdentity("now", "hourly").startNow()
                              .withSchedule(simpleSchedule().withIntervalInHours(1).repeatForever()).build());
    scheduler.start();
    // Waits until busy is running, so the model loads while an execution is in progress.
    BlockingJob.running.await();

    SchedulerModel model = watch("load");

    assertEquals(SchedulerModel.STATE_STARTED, model.getState());
    assertEquals(scheduler.getMetaData().getVersion(), model.getVersion());
    assertEquals(RAMJobStore.class.getName(), model.getJobStoreClassName());
    assertEquals(SimpleThreadPool.class.getName(), model.getThreadPoolClassName());
    assertEquals(2, model.getThreadPoolSize());
    assertEquals(new HashSet<String>(Arrays.asList("busy", "idle")),
                 new HashSet<String>(Arrays.asList(model.getJobGroupModel("jobs").getJobNames())));
    assertTrue(model.getTriggerModel("later", "jobs").isPaused());
    assertEquals(1, model.getTriggerModel("now", "hourly").getState());
    assertEquals("jobs.busy", model.getTriggerModel("now", "hourly").getJobFullName());
    // The running execution was loaded too: it gave its trigger the fire time before its own.
    assertNull(model.getTriggerModel("now", "hourly").getPreviousFireTime());
    assertNotNull(scheduler.getTrigger(new TriggerKey("now", "hourly")).getPreviousFireTime());
  }

  @Test
  public void addsAndSchedulesJobs() throws Exception {
    Scheduler scheduler = start("adding", null, false);
    SchedulerModel model = watch("adding");

    model.addJob(jobDetail("durable", "jobs"), false);
    assertEquals("jobAdded durable", events.get(0));

    Map<String, Object> cron = simpleTrigger("cron", "triggers", "cronJob", "jobs");
    // Becomes a cron trigger by swapping the class and replacing the repeat keys with a cron
    // expression.
    cron.put("triggerClass", "org.quartz.impl.triggers.CronTriggerImpl");
    cron.remove("repeatCount");
    cron.remove("repeatInterval");
    cron.put("cronExpression", "0 0 12 * * ?");
    model.scheduleJob(jobDetail("cronJob", "jobs"), cron);
    assertTrue(events.contains("jobScheduled triggers.cron"));
    assertEquals("0 0 12 * * ?", ((org.quartz.CronTrigger) scheduler.getTrigger(new TriggerKey("cron", "triggers")))
        .getCronExpression());

    // This form schedules a trigger for a job the model already holds, the durable job added
    // above.
    model.scheduleJob(model.getJobModel("durable", "jobs"), simpleTrigger("hourly", "triggers", "durable", "jobs"));
    assertEquals("triggers.hourly", model.getJobModel("durable", "jobs").getTriggers()[0].getFullName());

    Map<String, Object> basicJob = jobDetail("basic", "jobs");
    basicJob.put("jobClass", NoOpJob.class.getName());
    Map<String, Object> basicTrigger = simpleTrigger("basic", "triggers", "basic", "jobs");
    // A repeat count of 1 instead of endless repeats.
    basicTrigger.put("repeatCount", 1);
    model.scheduleBasicJob(basicJob, basicTrigger);
    assertNotNull(model.getTriggerModel("basic", "triggers"));
    assertTrue(events.containsAll(Arrays.asList("jobAdded cronJob", "jobAdded basic", "jobScheduled triggers.basic")));

    // The same job stored again without replacing must throw.
    try {
      model.addJob(jobDetail("durable", "jobs"), false);
      fail("a job stored already must be refused");
    } catch (Exception expected) {
    }
  }

  @Test
  public void pausesAndResumesJobsGroupsTriggersAndAll() throws Exception {
    Scheduler scheduler = start("pausing", null, false);
    addIdleJob(scheduler, "a", "jobs", "ta");
    addIdleJob(scheduler, "b", "jobs", "tb");
    SchedulerModel model = watch("pausing");
    JobModel a = model.getJobModel("a", "jobs");
    TriggerModel ta = model.getTriggerModel("ta", "jobs");

    // Pausing a job pauses its trigger first, so the trigger event comes before the job event.
    model.pauseJob("a", "jobs");
    assertTrue(a.isPaused() && ta.isPaused());
    assertEquals(Arrays.asList("triggerPaused jobs.ta", "jobPaused a"), events);
    model.resumeJob("a", "jobs");
    assertFalse(a.isPaused() || ta.isPaused());

    model.pauseJobGroup(a.getJobGroupModel());
    assertTrue(a.getJobGroupModel().isPaused() && model.havePausedJobs());
    assertTrue(events.containsAll(Arrays.asList("jobGroupPaused jobs", "jobPaused a", "jobPaused b")));
    model.resumeJobGroup(a.getJobGroupModel());
    assertFalse(model.havePausedJobs());

    events.clear();
    model.pauseTrigger("ta", "jobs");
    assertEquals(Arrays.asList("triggerPaused jobs.ta"), events);
    assertEquals("PAUSED", scheduler.getTriggerState(new TriggerKey("ta", "jobs")).name());
    model.resumeTrigger("ta", "jobs");
    assertFalse(ta.isPaused());

    // ta and tb share group jobs, so pausing ta's group pauses tb as well.
    model.pauseTriggerGroup(ta.getTriggerGroupModel());
    assertTrue(ta.getTriggerGroupModel().isPaused() && model.getTriggerModel("tb", "jobs").isPaused());
    assertTrue(events.contains("triggerGroupPaused jobs"));
    model.resumeTriggerGroup(ta.getTriggerGroupModel());
    assertFalse(model.havePausedTriggers());

    // pauseAll also moves the model to STATE_PAUSED and leaves no scheduled triggers.
    model.pauseAll();
    assertTrue(events.contains("allTriggersPaused"));
    assertEquals(SchedulerModel.STATE_PAUSED, model.getState());
    assertTrue(ta.isPaused() && !model.haveScheduledTriggers());
    model.resumeAll();
    // Resuming fires the paused events again; the models' paused flags tell the direction.
    assertEquals(2, events.stream().filter("allTriggersPaused"::equals).count());
    assertFalse(model.havePausedTriggers());
    assertEquals(SchedulerModel.STATE_STARTED, model.getState());
  }

  @Test
  public void unschedulesAndDeletesJobs() throws Exception {
    Scheduler scheduler = start("deleting", null, false);
    addIdleJob(scheduler, "a", "jobs", "ta");
    scheduler.scheduleJob(newTrigger().withIdentity("ta2", "jobs").forJob("a", "jobs")
        .startAt(new Date(System.currentTimeMillis() + 3600000)).build());
    SchedulerModel model = watch("deleting");

    // Removes ta from both model and scheduler but keeps job a, which still has ta2.
    assertTrue(model.unscheduleJob("ta", "jobs"));
    assertEquals(Arrays.asList("jobUnscheduled jobs.ta"), events);
    assertNull(model.getTriggerModel("ta", "jobs"));
    assertFalse(scheduler.checkExists(new TriggerKey("ta", "jobs")));

    // Deleting a first unschedules its remaining trigger, ta2, then reports the deletion. The
    // emptied job and trigger groups are dropped, and a second delete returns false.
    assertTrue(model.deleteJob("a", "jobs"));
    assertEquals(Arrays.asList("jobUnscheduled jobs.ta", "jobUnscheduled jobs.ta2", "jobDeleted a"), events);
    assertNull(model.getJobGroupModel("jobs"));
    assertNull(model.getTriggerGroupModel("jobs"));
    assertFalse(model.deleteJob("a", "jobs"));
  }

  @Test
  public void recordsExecutionsAndFinalizesFinishedTriggers() throws Exception {
    Scheduler scheduler = start("running", null, false);
    scheduler.addJob(newJob(NoOpJob.class).withIdentity("noop", "jobs").storeDurably().build(), false);
    SchedulerModel model = watch("running");

    // Started after: a trigger that fires at once can finish before the scheduler sends jobScheduled.
    model.triggerJob("noop", "jobs");
    scheduler.start();
    waitFor("the trigger to finish", () -> events.stream().anyMatch(e -> e.startsWith("triggerFinalized")));
    // triggerJob names the trigger itself, so the name is taken from the first event,
    // jobScheduled.
    String trigger = events.get(0).substring("jobScheduled ".length());
    // The scheduler's own start notice may come before or after the execution's.
    assertTrue(events.remove("schedulerStarted running"));
    assertEquals(Arrays.asList("jobScheduled " + trigger, "jobToBeExecuted", "jobWasExecuted", "triggerFinalized " + trigger),
                 events.stream().map(e -> e.startsWith("job") && e.contains("Executed") ? e.split(" ")[0] : e).toList());
    // A finalized trigger is gone from its job, and the model is left with no triggers at all.
    assertEquals(0, model.getTriggersOfJob("noop", "jobs").length);
    assertFalse(model.haveTriggers());
  }

  @Test
  public void keepsTheLastHundredExecutions() throws Exception {
    Scheduler scheduler = start("history", null, true);
    scheduler.addJob(newJob(BlockingJob.class).withIdentity("busy", "jobs").storeDurably().build(), false);
    scheduler.addJob(newJob(NoOpJob.class).withIdentity("noop", "jobs").storeDurably().build(), false);
    SchedulerModel model = watch("history");
    // Copy-on-write, since listener calls arrive on other threads while waitFor reads the sizes.
    final List<JobExecutionContextModel> started = new java.util.concurrent.CopyOnWriteArrayList<>();
    final List<JobExecutionContextModel> finished = new java.util.concurrent.CopyOnWriteArrayList<>();
    model.addSchedulerModelListener(new SchedulerModelAdapter() {
      public void jobToBeExecuted(JobExecutionContextModel jecm) { started.add(jecm); }
      public void jobWasExecuted(JobExecutionContextModel jecm) { finished.add(jecm); }
    });

    model.triggerJob("busy", "jobs");
    BlockingJob.running.await();
    // With busy holding one thread, these runs share the other. busy plus these runs make 101
    // starts: started[0] is busy, and started[1] is the first of these.
    for (int i = 0; i < SchedulerModel.MAX_JOB_EXECUTION_COUNT; i++) {
      model.triggerJob("noop", "jobs");
    }
    waitFor("the runs", () -> finished.size() == SchedulerModel.MAX_JOB_EXECUTION_COUNT);
    // Still held: a run that finishes is the one recorded when it began.
    assertSame(started.get(1), finished.get(0));

    BlockingJob.release();
    waitFor("the first run", () -> finished.size() == SchedulerModel.MAX_JOB_EXECUTION_COUNT + 1);
    // The first run was the oldest of 101 and was dropped, so its end is recorded anew.
    assertNotSame(started.get(0), finished.get(SchedulerModel.MAX_JOB_EXECUTION_COUNT));
    // The 101st finish belongs to busy, since it ends last.
    assertEquals("busy", finished.get(SchedulerModel.MAX_JOB_EXECUTION_COUNT).getJobName());
  }

  @Test
  public void startsStandsByShutsDownAndSwitchesStatistics() throws Exception {
    Scheduler scheduler = start("lifecycle", null, false);
    SchedulerModel model = watch("lifecycle");
    // The same bean is read directly on the platform MBean server below to confirm each change.
    ObjectName bean = model.getRandomBean();

    model.start();
    assertTrue(scheduler.isStarted() && model.isStarted());
    model.standby();
    assertTrue(scheduler.isInStandbyMode() && model.isStandbyMode());
    // standby is reported as schedulerPaused.
    assertEquals(Arrays.asList("schedulerStarted lifecycle", "schedulerPaused lifecycle"), events);

    model.setSampledStatisticsEnabled(true);
    assertEquals(Boolean.TRUE, ManagementFactory.getPlatformMBeanServer().getAttribute(bean, "SampledStatisticsEnabled"));
    // The third event, after the start and standby ones.
    assertEquals("sampledStatisticsEnabled lifecycle", events.get(2));
    // Toggling from enabled turns statistics off in the model and on the bean.
    model.toggleSampledStatistics();
    assertFalse(model.isSampledStatisticsEnabled());
    assertEquals(Boolean.FALSE, ManagementFactory.getPlatformMBeanServer().getAttribute(bean, "SampledStatisticsEnabled"));

    model.shutdown();
    assertTrue(scheduler.isShutdown());
    assertTrue(model.isShutdown() && !model.isStarted());
    assertEquals(SchedulerModel.STATE_SHUTDOWN, model.getState());
    // Shutting down also drops the model from quartzModel.
    assertNull(quartzModel.getSchedulerModel("lifecycle"));
  }

  @Test
  public void findsTheClientOfABeanByItsNodeKey() throws Exception {
    // The node key localhost/1234 is what getClient matches to the client at ADDRESS,
    // localhost:1234; otherhost/1234 below matches no client.
    start("clustered", "quartz:type=QuartzScheduler,name=clustered,node=localhost/1234", false);
    SchedulerModel model = watch("clustered");
    ObjectName bean = model.getRandomBean();

    IClient client = model.getClient(bean);
    assertEquals(ADDRESS, client.getRemoteAddress());
    assertEquals(new HashSet<ObjectName>(Arrays.asList(bean)), model.beansFor(client));
    assertNull(model.getClient(new ObjectName("quartz:type=QuartzScheduler,name=clustered,node=otherhost/1234")));
    assertTrue(model.beansFor(() -> "otherhost:1234").isEmpty());
  }
}
