/*
 * Mirrors one named Quartz scheduler, as seen through JMX on the clients of a cluster, as a local
 * model of job groups, trigger groups and recent job executions. init fills the model by reading a
 * fixed set of attributes from one scheduler bean. After that, handleNotification keeps it
 * current: each scheduler notification goes to a handle method that updates the maps and then
 * calls a fire method, which forwards the event to every registered SchedulerModelListener.
 * Commands such as start, pauseJob or scheduleJob go the other way, as JMX operations, and the
 * local maps change only when the resulting notification arrives. The set of bean names in onSet
 * follows bean registration, and when its last bean is unregistered the model removes itself from
 * its QuartzModel and tears down.
 */
package org.quarorio.quartz.presentation.model;

import com.tc.admin.model.IClient;
import com.tc.admin.model.IServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.quarorio.quartz.jmx.QuartzJmxUtils;
import org.quarorio.quartz.jmx.TriggerSupport;

public class SchedulerModel extends BaseMBeanModel {
  private final QuartzModel       quartzModel;
  private final String            schedulerName;
  /**
   * Attribute names read in a single getAttributes call in init. Each name must match a key that
   * init later reads from the returned map.
   */
  public final static String      MBEAN_ATTRS[] = { "SchedulerName", "SchedulerInstanceId", "StandbyMode", "Shutdown",
    "Started", "SampledStatisticsEnabled", "Version", "JobStoreClassName", "ThreadPoolClassName", "ThreadPoolSize",
    "AllJobDetails", "AllTriggers", "CurrentlyExecutingJobs" };

  /**
   * One of the STATE_ constants below. It is read and written only through the synchronized
   * getState and setState, so threads delivering notifications and threads calling toString see a
   * consistent value.
   */
  private int                     state;
  private String                  schedulerInstanceId;
  private boolean                 standbyMode;
  private boolean                 started;
  private boolean                 shutdown;
  private boolean                 sampledStatisticsEnabled;
  private String                  version;
  private String                  jobStoreClassName;
  private String                  threadPoolClassName;
  private int                     threadPoolSize;

  /**
   * Job groups keyed by group name. A ConcurrentHashMap lets listeners and UI code iterate the
   * values while notifications add or remove groups. deleteJob drops a group as soon as its last
   * job is removed.
   */
  private final Map<String, JobGroupModel>
                                  jobGroupMap             = new ConcurrentHashMap<String, JobGroupModel>();
  /**
   * Trigger groups keyed by group name. Like the job groups, an entry is dropped by deleteTrigger
   * once the group holds no triggers.
   */
  private final Map<String, TriggerGroupModel>
                                  triggerGroupMap         = new ConcurrentHashMap<String, TriggerGroupModel>();
  /**
   * Recent job executions, oldest first. New entries are appended and the list is trimmed from the
   * front to at most MAX_JOB_EXECUTION_COUNT entries.
   */
  private final List<JobExecutionContextModel>
                                  jobExecutionContextList = new ArrayList<JobExecutionContextModel>();

  public final static int         MAX_JOB_EXECUTION_COUNT = 100;
  /**
   * Empty immutable map passed as the job data when triggerJob is called without one, so the
   * remote operation always receives a Map rather than null.
   */
  private final static Map<String, String>
                                  NULL_JOB_DATA_MAP       = Collections.emptyMap();

  /**
   * Values for state. Only toString gives them text, and STATE_CREATED is printed with no suffix.
   */
  public final static int         STATE_CREATED           = 0;
  public final static int         STATE_STARTED           = 1;
  public final static int         STATE_PAUSED            = 2;
  public final static int         STATE_SHUTDOWN          = 3;

  /**
   * A compile-time false constant, so log builds no output and prints nothing.
   */
  private final static boolean    LOGGING_ENABLED         = false;

  public SchedulerModel(QuartzModel quartzModel, String schedulerName) {
    super(quartzModel.getClusterModel());

    this.quartzModel = quartzModel;
    this.schedulerName = schedulerName;
  }

  public String getName() {
    return schedulerName;
  }

  /**
   * Finds every scheduler bean on the active coordinator that shares this scheduler's base name.
   * Appending ",*" to the canonical name makes a JMX property-list pattern: it matches beans with
   * all the template's keys plus any extra keys, such as the per-client node key. With no active
   * coordinator the result is an empty set, and any JMX failure is rethrown wrapped in a
   * RuntimeException.
   */
  private Set<ObjectName> getActiveSchedulerModelBeans() {
    IServer activeCoord = clusterModel.getActiveCoordinator();

    if (activeCoord != null) {
      try {
        ObjectName templateName = QuartzJmxUtils.getSchedulerBeanName(this);

        templateName = new ObjectName(templateName.getCanonicalName() + ",*");

        return activeCoord.queryNames(templateName, null);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    return Collections.emptySet();
  }

  /**
   * Maps a bean name back to the cluster client it belongs to by comparing the bean's node key,
   * with '/' replaced by ':', against each client's remote address. For example, a node value of
   * "host/9510" is compared as "host:9510". A non-null name must carry a node key, and the result
   * is null when no client matches.
   */
  public IClient getClient(ObjectName on) {
    if (on == null) { return null; }

    String node = on.getKeyProperty("node").replace('/', ':');

    for (IClient client : clusterModel.getClients()) {
      if (client.getRemoteAddress().equals(node)) { return client; }
    }

    return null;
  }

  /**
   * Inverse of getClient: collects the names in onSet whose node key, after the same '/' to ':'
   * rewrite, equals the client's remote address. Iterating over a copied array keeps the loop
   * unaffected if notifications add or remove names meanwhile.
   */
  public Set<ObjectName> beansFor(IClient client) {
    if (client == null) { return Collections.emptySet(); }

    String remoteAddr = client.getRemoteAddress();
    Set<ObjectName> result = new HashSet<ObjectName>();

    for (ObjectName on : onSet.toArray(new ObjectName[0])) {
      String node = on.getKeyProperty("node").replace('/', ':');

      if (remoteAddr.equals(node)) {
        result.add(on);
      }
    }

    return result;
  }

  /**
   * Order matters here. Listeners are added and each known bean gets a notification listener
   * before the attributes are read, so events raised while the snapshot is being taken still reach
   * handleNotification. The attributes come from one bean only, on the assumption that all beans
   * in onSet describe the same scheduler. Started, StandbyMode, Shutdown, SampledStatisticsEnabled
   * and ThreadPoolSize are unboxed directly, so they must be present in the map.
   */
  @Override
  public void init() {
    addListeners();

    onSet.addAll(getActiveSchedulerModelBeans());

    for (ObjectName on : onSet.toArray(new ObjectName[0])) {
      addNotificationListener(on, this);
    }

    Map<String, Object> attrMap = getAttributes(getRandomBean(), new HashSet<String>(Arrays.asList(MBEAN_ATTRS)));

    if (attrMap != null) {
      schedulerInstanceId = (String) attrMap.get("SchedulerInstanceId");

      started = (Boolean) attrMap.get("Started");
      standbyMode = (Boolean) attrMap.get("StandbyMode");
      shutdown = (Boolean) attrMap.get("Shutdown");
      // Flags are tested in a fixed priority, so a started scheduler counts as started even if
      // another flag is set. For example, Started false and StandbyMode true yields STATE_PAUSED,
      // and all three flags false yields STATE_CREATED.
      int schedulerState;
      if (started) {
        schedulerState = STATE_STARTED;
      } else if (standbyMode) {
        schedulerState = STATE_PAUSED;
      } else if (shutdown) {
        schedulerState = STATE_SHUTDOWN;
      } else {
        schedulerState = STATE_CREATED;
      }
      setState(schedulerState);
      sampledStatisticsEnabled = (Boolean) attrMap.get("SampledStatisticsEnabled");

      version = (String) attrMap.get("Version");
      jobStoreClassName = (String) attrMap.get("JobStoreClassName");
      threadPoolClassName = (String) attrMap.get("ThreadPoolClassName");
      threadPoolSize = (Integer) attrMap.get("ThreadPoolSize");

      Object o = attrMap.get("AllJobDetails");

      // A Throwable in place of an attribute value means that attribute could not be read. The
      // trace is printed and init returns at once, so the triggers and executing jobs that follow
      // are not loaded either.
      if (o instanceof Throwable) {
        ((Throwable) o).printStackTrace();
        return;
      }

      TabularData tData = (TabularData) o;

      // Each row of the job table is a CompositeData carrying at least name and group. The full
      // row is handed to the new JobModel.
      if (tData != null) {
        for (Object value : tData.values()) {
          CompositeData cData = (CompositeData) value;
          String jobName = (String) cData.get("name");
          String groupName = (String) cData.get("group");

          getOrCreateJobModel(jobName, groupName, cData);
        }
      }

      o = attrMap.get("AllTriggers");

      if (o instanceof Throwable) {
        ((Throwable) o).printStackTrace();
        return;
      }

      // Unlike the job and execution attributes, AllTriggers arrives as a List of CompositeData,
      // not as TabularData. Each trigger created here also makes a remote getTriggerState call
      // inside getOrCreateTriggerModel.
      List<CompositeData> triggers = (List<CompositeData>) o;

      if (triggers != null) {
        for (CompositeData cData : triggers) {
          String triggerName = (String) cData.get("name");
          String triggerGroup = (String) cData.get("group");

          getOrCreateTriggerModel(triggerName, triggerGroup, cData);
        }
      }

      o = attrMap.get("CurrentlyExecutingJobs");

      if (o instanceof Throwable) {
        ((Throwable) o).printStackTrace();
        return;
      }

      tData = (TabularData) o;

      // Executing jobs are merged into jobExecutionContextList through the same path that the
      // execution notifications use, so the list cap and trigger updates apply here too.
      if (tData != null) {
        for (Object value : tData.values()) {
          CompositeData cData = (CompositeData) value;

          getOrCreateJobExecutionContextModel(cData);
        }
      }
    }
  }

  @Override
  public void suspend() {
  }

  public String getSchedulerInstanceId() {
    return schedulerInstanceId;
  }

  synchronized public void setState(int state) {
    this.state = state;
  }

  synchronized public int getState() {
    return state;
  }

  public boolean isStandbyMode() {
    return standbyMode;
  }

  public boolean isShutdown() {
    return shutdown;
  }

  /**
   * Derived from the shutdown and standby flags rather than from the started field read in init. A
   * scheduler that is neither shut down nor in standby reports true here.
   */
  public boolean isStarted() {
    return !isShutdown() && !isStandbyMode();
  }

  /**
   * start, shutdown and standby go through invokeAll, while the job and trigger commands below use
   * invokeOnce. Local flags are not changed here; they follow the schedulerStarted,
   * schedulerPaused and schedulerShutdown notifications.
   */
  public void start() throws Exception {
    invokeAll("start");
  }

  public void shutdown() throws Exception {
    invokeAll("shutdown");
  }

  public void standby() throws Exception {
    invokeAll("standby");
  }

  /**
   * Schedules an existing job with an existing trigger, identified only by the four name and group
   * strings taken from the trigger model.
   */
  public void scheduleJob(TriggerModel triggerModel) throws Exception {
    invokeOnce("scheduleJob", new Object[] { triggerModel.getJobName(), triggerModel.getJobGroup(),
      triggerModel.getName(), triggerModel.getGroup() }, new String[] { "java.lang.String", "java.lang.String",
      "java.lang.String", "java.lang.String" });
  }

  /**
   * The operation may hand back an Exception as its return value instead of throwing. This method
   * and the other schedule and add methods rethrow such a value so callers see the remote failure
   * as an exception.
   */
  public void scheduleJob(JobModel jobModel, Map<String, Object> triggerMap) throws Exception {
    Object result = invokeOnce("scheduleJob", new Object[] { jobModel.getJobName(), jobModel.getJobGroup(), triggerMap },
                               new String[] { "java.lang.String", "java.lang.String", Map.class.getName() });
    if (result instanceof Exception) throw (Exception) result;
  }

  /**
   * Both forms of scheduleCronJob pass the cron expression and job class name as plain strings.
   * The second also passes separate attribute maps for the trigger and the job.
   */
  public void scheduleCronJob(String cronExpression, String jobClassName) throws Exception {
    Object result = invokeOnce("scheduleCronJob", new Object[] { cronExpression, jobClassName }, new String[] {
      "java.lang.String", "java.lang.String" });

    if (result instanceof Exception) throw (Exception) result;
  }

  public void scheduleCronJob(String cronExpression, Map<String, Object> triggerAttrs, String jobClassName,
                              Map<String, Object> jobAttrs) throws Exception {
    Object result = invokeOnce("scheduleCronJob", new Object[] { cronExpression, triggerAttrs, jobClassName, jobAttrs },
                               new String[] { "java.lang.String", Map.class.getName(), "java.lang.String",
                                 Map.class.getName() });
    if (result instanceof Exception) throw (Exception) result;
  }

  /**
   * The two maps are passed through unchanged. Their keys must be what the remote operation
   * expects, which this class does not check.
   */
  public void scheduleBasicJob(Map<String, Object> jobDetailMap, Map<String, Object> triggerMap) throws Exception {
    Object result = invokeOnce("scheduleBasicJob", new Object[] { jobDetailMap, triggerMap }, new String[] {
      Map.class.getName(), Map.class.getName() });
    if (result instanceof Exception) throw (Exception) result;
  }

  public void scheduleJob(Map<String, Object> jobDetailMap, Map<String, Object> triggerMap) throws Exception {
    Object result = invokeOnce("scheduleJob", new Object[] { jobDetailMap, triggerMap }, new String[] {
      Map.class.getName(), Map.class.getName() });
    if (result instanceof Exception) throw (Exception) result;
  }

  /**
   * replace is boxed with Boolean.valueOf while the signature string names the primitive
   * "boolean", which is how JMX describes a primitive parameter.
   */
  public void addJob(Map<String, Object> jobDetailMap, boolean replace) throws Exception {
    Object result = invokeOnce("addJob", new Object[] { jobDetailMap, Boolean.valueOf(replace) }, new String[] {
      Map.class.getName(), "boolean" });
    if (result instanceof Exception) throw (Exception) result;
  }

  /**
   * Returns false whenever the operation's result is not a Boolean, for example a null or a
   * returned exception object, so false does not necessarily mean the job was absent.
   */
  public boolean deleteJob(String jobName, String jobGroup) throws Exception {
    Object o = invokeOnce("deleteJob", new Object[] { jobName, jobGroup }, new String[] { "java.lang.String",
      "java.lang.String" });

    if (o instanceof Boolean) { return ((Boolean) o).booleanValue(); }

    return false;
  }

  /**
   * Same result handling as deleteJob: anything but a Boolean result counts as false.
   */
  public boolean unscheduleJob(String name, String group) throws Exception {
    Object o = invokeOnce("unscheduleJob", new Object[] { name, group }, new String[] { "java.lang.String",
      "java.lang.String" });

    if (o instanceof Boolean) { return ((Boolean) o).booleanValue(); }

    return false;
  }

  public void triggerJob(String jobName, String jobGroup) throws Exception {
    triggerJob(jobName, jobGroup, NULL_JOB_DATA_MAP);
  }

  /**
   * The job data map is sent under the signature "java.util.Map". The single-job pause and resume
   * methods below likewise leave the local model untouched until the matching notification
   * arrives.
   */
  public void triggerJob(String jobName, String jobGroup, Map<String, String> jobDataMap) throws Exception {
    invokeOnce("triggerJob", new Object[] { jobName, jobGroup, jobDataMap }, new String[] { "java.lang.String",
      "java.lang.String", "java.util.Map" });
  }

  public void resumeJob(String jobName, String jobGroup) throws Exception {
    invokeOnce("resumeJob", new Object[] { jobName, jobGroup }, new String[] { "java.lang.String", "java.lang.String" });
  }

  public void pauseJob(String jobName, String jobGroup) throws Exception {
    invokeOnce("pauseJob", new Object[] { jobName, jobGroup }, new String[] { "java.lang.String", "java.lang.String" });
  }

  /**
   * Group commands send only the group name taken from the local group model.
   */
  public void resumeJobGroup(JobGroupModel jobGroupModel) throws Exception {
    invokeOnce("resumeJobGroup", new Object[] { jobGroupModel.getGroupName() }, new String[] { "java.lang.String" });
  }

  public void pauseJobGroup(JobGroupModel jobGroupModel) throws Exception {
    invokeOnce("pauseJobGroup", new Object[] { jobGroupModel.getGroupName() }, new String[] { "java.lang.String" });
  }

  public void resumeTrigger(String triggerName, String triggerGroup) throws Exception {
    invokeOnce("resumeTrigger", new Object[] { triggerName, triggerGroup }, new String[] { "java.lang.String",
      "java.lang.String" });
  }

  public void pauseTrigger(String triggerName, String triggerGroup) throws Exception {
    invokeOnce("pauseTrigger", new Object[] { triggerName, triggerGroup }, new String[] { "java.lang.String",
      "java.lang.String" });
  }

  public void resumeTriggerGroup(TriggerGroupModel triggerGroupModel) throws Exception {
    invokeOnce("resumeTriggerGroup", new Object[] { triggerGroupModel.getGroupName() },
               new String[] { "java.lang.String" });
  }

  public void pauseTriggerGroup(TriggerGroupModel triggerGroupModel) throws Exception {
    invokeOnce("pauseTriggerGroup", new Object[] { triggerGroupModel.getGroupName() }, new String[] { "java.lang.String" });
  }

  /**
   * resumeAll and pauseAll act on all triggers, matching the "resumeAllTriggers" and
   * "pauseAllTriggers" operation names.
   */
  public void resumeAll() throws Exception {
    invokeOnce("resumeAllTriggers");
  }

  public void pauseAll() throws Exception {
    invokeOnce("pauseAllTriggers");
  }

  public String getVersion() {
    return version;
  }

  public String getJobStoreClassName() {
    return jobStoreClassName;
  }

  public String getThreadPoolClassName() {
    return threadPoolClassName;
  }

  public int getThreadPoolSize() {
    return threadPoolSize;
  }

  /**
   * These have and havePaused checks scan the group maps and stop at the first match, so they
   * return false when the maps are empty, for example before init or after tearDown.
   */
  public boolean haveJobs() {
    for (JobGroupModel jobGroupModel : jobGroupMap.values()) {
      if (jobGroupModel.getJobModelCount() > 0) return true;
    }
    return false;
  }

  public boolean havePausedJobs() {
    for (JobGroupModel jobGroupModel : jobGroupMap.values()) {
      if (jobGroupModel.hasPausedJobs()) return true;
    }
    return false;
  }

  public boolean haveTriggers() {
    for (TriggerGroupModel triggerGroupModel : triggerGroupMap.values()) {
      if (triggerGroupModel.getTriggerModelCount() > 0) return true;
    }
    return false;
  }

  public boolean havePausedTriggers() {
    for (TriggerGroupModel triggerGroupModel : triggerGroupMap.values()) {
      if (triggerGroupModel.havePausedTriggers()) return true;
    }
    return false;
  }

  public boolean haveScheduledTriggers() {
    for (TriggerGroupModel triggerGroupModel : triggerGroupMap.values()) {
      if (triggerGroupModel.haveScheduledTriggers()) return true;
    }
    return false;
  }

  /**
   * Returns a snapshot array, so later changes to the map do not show up in it.
   */
  public String[] getJobGroupNames() {
    return jobGroupMap.keySet().toArray(new String[0]);
  }

  /**
   * Check-then-put is not atomic. Two threads creating the same group at once could each build a
   * JobGroupModel, and the later put would replace the earlier one.
   */
  public JobGroupModel getOrCreateJobGroupModel(String groupName) {
    JobGroupModel jobGroupModel = getJobGroupModel(groupName);

    if (jobGroupModel == null) {
      jobGroupMap.put(groupName, jobGroupModel = new JobGroupModel(this, groupName));
    }

    return jobGroupModel;
  }

  /**
   * An existing JobModel is returned as it is, and cData is used only when the job is new. A
   * repeated jobAdded therefore does not refresh a job's details.
   */
  public JobModel getOrCreateJobModel(String jobName, String groupName, CompositeData cData) {
    JobGroupModel jobGroupModel = getOrCreateJobGroupModel(groupName);
    JobModel jobModel;

    if ((jobModel = jobGroupModel.getJobModel(jobName)) == null) {
      jobGroupModel.addJobModel(jobName, jobModel = new JobModel(jobGroupModel, jobName, cData));
    }

    return jobModel;
  }

  public JobGroupModel getJobGroupModel(String jobGroupName) {
    return jobGroupMap.get(jobGroupName);
  }

  public JobGroupModel[] getJobGroupModels() {
    return jobGroupMap.values().toArray(new JobGroupModel[0]);
  }

  public JobModel getJobModel(String jobName, String groupName) {
    JobGroupModel jobGroupModel = getJobGroupModel(groupName);

    if (jobGroupModel == null) return null;

    return jobGroupModel.getJobModel(jobName);
  }

  /**
   * Removes a job and, when that empties its group, the group as well. After a deletion the map
   * keeps no empty job group.
   */
  private void deleteJob(JobModel jobModel) {
    JobGroupModel groupModel = jobModel.getJobGroupModel();

    groupModel.removeJobModel(jobModel.getJobName());

    if (!groupModel.hasJobs()) {
      jobGroupMap.remove(groupModel.getGroupName());
    }
  }

  public String[] getTriggerGroupNames() {
    return triggerGroupMap.keySet().toArray(new String[0]);
  }

  public TriggerGroupModel getTriggerGroupModel(String triggerGroupName) {
    return triggerGroupMap.get(triggerGroupName);
  }

  public TriggerGroupModel[] getTriggerGroupModels() {
    return triggerGroupMap.values().toArray(new TriggerGroupModel[0]);
  }

  public TriggerModel getTriggerModel(String triggerName, String triggerGroup) {
    TriggerGroupModel groupModel = getTriggerGroupModel(triggerGroup);

    if (groupModel != null) { return groupModel.getTriggerModel(triggerName); }

    return null;
  }

  /**
   * Scans every trigger group for triggers whose job name and job group both equal the arguments.
   * jobName and jobGroup must be non-null. Arrays.sort uses the natural ordering, so TriggerModel
   * has to be Comparable.
   */
  public TriggerModel[] getTriggersOfJob(String jobName, String jobGroup) {
    List<TriggerModel> list = new ArrayList<TriggerModel>();

    for (TriggerGroupModel triggerGroup : getTriggerGroupModels()) {
      for (TriggerModel triggerModel : triggerGroup.getTriggerModels()) {
        if (jobName.equals(triggerModel.getJobName()) && jobGroup.equals(triggerModel.getJobGroup())) {
          list.add(triggerModel);
        }
      }
    }

    TriggerModel[] result = list.toArray(new TriggerModel[list.size()]);

    Arrays.sort(result);

    return result;
  }

  /**
   * Mirror of deleteJob for triggers: an emptied trigger group is dropped from triggerGroupMap.
   */
  private void deleteTrigger(TriggerModel triggerModel) {
    TriggerGroupModel groupModel = triggerModel.getTriggerGroupModel();

    groupModel.removeTriggerModel(triggerModel.getName());

    if (!groupModel.hasTriggers()) {
      triggerGroupMap.remove(groupModel.getGroupName());
    }
  }

  /**
   * Pausing or resuming all jobs also moves the scheduler state to STATE_PAUSED or STATE_STARTED.
   * Every group is flagged before any event fires, so listeners see the final state.
   */
  private void setAllJobsPaused(boolean paused) {
    setState(paused ? STATE_PAUSED : STATE_STARTED);

    for (JobGroupModel jobGroupModel : jobGroupMap.values()) {
      jobGroupModel.setPaused(paused);
    }

    fireAllJobsPaused();
  }

  /**
   * Besides the job itself, every trigger of the job is flagged and announced, each with its own
   * triggerPaused event, before the single jobPaused event. The job is looked up by name inside
   * the group found first.
   */
  private void setJobPaused(String jobName, String jobGroup, boolean paused) {
    JobGroupModel jobGroupModel = getJobGroupModel(jobGroup);

    if (jobGroupModel != null) {
      JobModel jobModel = jobGroupModel.getJobModel(jobName);

      jobModel.setPaused(paused);

      for (TriggerModel triggerModel : getTriggersOfJob(jobName, jobGroup)) {
        triggerModel.setPaused(paused);
        fireTriggerPaused(triggerModel);
      }

      fireJobPaused(getJobModel(jobName, jobGroup));
    }
  }

  /**
   * An unknown group name is ignored: no flag changes and no event fires.
   */
  private void setJobGroupPaused(String jobGroup, boolean paused) {
    JobGroupModel jobGroupModel = getJobGroupModel(jobGroup);

    if (jobGroupModel != null) {
      jobGroupModel.setPaused(paused);
      fireJobGroupPaused(jobGroupModel);
    }
  }

  /**
   * Same as setAllJobsPaused but for trigger groups. It also moves the scheduler state to
   * STATE_PAUSED or STATE_STARTED.
   */
  private void setAllTriggersPaused(boolean paused) {
    setState(paused ? STATE_PAUSED : STATE_STARTED);

    for (TriggerGroupModel triggerGroupModel : triggerGroupMap.values()) {
      triggerGroupModel.setPaused(paused);
    }

    fireAllTriggersPaused();
  }

  /**
   * The trigger is found through its group, and an unknown trigger is silently ignored.
   */
  private void setTriggerPaused(String triggerName, String triggerGroup, boolean paused) {
    TriggerModel triggerModel = getTriggerModel(triggerName, triggerGroup);

    if (triggerModel != null) {
      triggerModel.setPaused(paused);
      fireTriggerPaused(triggerModel);
    }
  }

  private void setTriggerGroupPaused(String triggerGroup, boolean paused) {
    TriggerGroupModel triggerGroupModel = getTriggerGroupModel(triggerGroup);

    if (triggerGroupModel != null) {
      triggerGroupModel.setPaused(paused);
      fireTriggerGroupPaused(triggerGroupModel);
    }
  }

  /**
   * A bean counts as this scheduler's only when its type key is "QuartzScheduler" and its name key
   * equals schedulerName. Registrations for other beans arriving on the same listener are ignored.
   */
  private boolean isSchedulerInstance(ObjectName on) {
    if (on == null) return false;

    return "QuartzScheduler".equals(on.getKeyProperty("type")) && schedulerName.equals(on.getKeyProperty("name"));
  }

  /**
   * Bean server notifications keep onSet in step with the scheduler beans. Every other
   * notification is dispatched by its type string, and its user data is cast to the shape that
   * type carries: a CompositeData, a Map of name and group strings, a Boolean or an Integer. A
   * mismatched payload fails with a ClassCastException. Unknown types are ignored.
   */
  @Override
  public void handleNotification(Notification notif, Object data) {
    String type = notif.getType();

    if (notif instanceof MBeanServerNotification) {
      MBeanServerNotification mbsn = (MBeanServerNotification) notif;
      ObjectName on = mbsn.getMBeanName();

      if (type.equals(MBeanServerNotification.UNREGISTRATION_NOTIFICATION)) {
        if (isSchedulerInstance(on)) {
          log("SchedulerBean unregistered: " + on);

          onSet.remove(on);
          removeNotificationListener(on, this);

          // Once the last scheduler bean is gone, nothing is left to report on, so the model takes
          // itself out of the QuartzModel and releases its listeners and collections.
          if (onSet.size() == 0) {
            SchedulerModel schedulerModel = quartzModel.removeSchedulerModel(schedulerName);

            if (schedulerModel != null) {
              schedulerModel.tearDown();
            }
          }
        }
      } else if (type.equals(MBeanServerNotification.REGISTRATION_NOTIFICATION)) {
        if (isSchedulerInstance(on)) {
          log("SchedulerBean registered: " + on);

          onSet.add(on);
          addNotificationListener(on, this);
        }
      }
    } else if ("sampledStatisticsEnabled".equals(type)) {
      handleSampledStatisticsEnabled((Boolean) notif.getUserData());
    } else if ("schedulerStarted".equals(type)) {
      log("schedulerStarted: " + notif.getSource());
      handleSchedulerStarted();
    } else if ("schedulerPaused".equals(type)) {
      log("schedulerPaused: " + notif.getSource());
      handleSchedulerPaused();
    } else if ("schedulerShutdown".equals(type)) {
      log("schedulerShutdown: " + notif.getSource());
      handleSchedulerShutdown();
    } else if ("schedulerError".equals(type)) {
      log("schedulerError: " + notif.getSource());
      handleSchedulerError((Integer) notif.getUserData(), notif.getMessage());
    } else if ("jobAdded".equals(type)) {
      log("jobAdded: " + notif.getSource());
      handleJobAdded((CompositeData) notif.getUserData());
    } else if ("jobDeleted".equals(type)) {
      log("jobDeleted: " + notif.getSource());
      handleJobDeleted((Map<String, String>) notif.getUserData());
    } else if ("jobScheduled".equals(type)) {
      log("jobScheduled: " + notif.getSource());
      handleJobScheduled((CompositeData) notif.getUserData());
    } else if ("jobUnscheduled".equals(type)) {
      log("jobUnscheduled: " + notif.getSource());
      handleJobUnscheduled((Map<String, String>) notif.getUserData());
    } else if ("jobsPaused".equals(type)) {
      log("jobsPaused: " + notif.getSource());
      handleJobsPaused((Map<String, String>) notif.getUserData());
    } else if ("jobsResumed".equals(type)) {
      log("jobsResumed: " + notif.getSource());
      handleJobsResumed((Map<String, String>) notif.getUserData());
    } else if ("jobExecutionVetoed".equals(type)) {
      log("jobExecutionVetoed: " + notif.getSource());
      handleJobExecutionVetoed((CompositeData) notif.getUserData());
    } else if ("jobToBeExecuted".equals(type)) {
      log("jobToBeExecuted: " + notif.getSource());
      handleJobToBeExecuted((CompositeData) notif.getUserData());
    } else if ("jobWasExecuted".equals(type)) {
      log("jobWasExecuted: " + notif.getSource());
      handleJobWasExecuted((CompositeData) notif.getUserData());
    } else if ("triggerFinalized".equals(type)) {
      log("triggerFinalized: " + notif.getSource());
      handleTriggerFinalized((Map<String, String>) notif.getUserData());
    } else if ("triggersPaused".equals(type)) {
      log("triggersPaused: " + notif.getSource());
      handleTriggersPaused((Map<String, String>) notif.getUserData());
    } else if ("triggersResumed".equals(type)) {
      log("triggersResumed: " + notif.getSource());
      handleTriggersResumed((Map<String, String>) notif.getUserData());
    }
  }

  /**
   * setSampledStatisticsEnabled writes the remote attribute only when the value differs. Because
   * the notification already carries the new value, it is applied locally and no write follows,
   * while listeners are told every time.
   */
  private void handleSampledStatisticsEnabled(boolean statisticsEnabled) {
    setSampledStatisticsEnabled(statisticsEnabled);
    fireSampledStatisticsEnabled();
  }

  /**
   * Listeners are stored as a flat array of class and listener pairs. Stepping back from length -
   * 2 by 2 visits each pair, with the most recently added listener first. Every fire method below
   * uses this same loop.
   */
  protected void fireSampledStatisticsEnabled() {
    Boolean value = isSampledStatisticsEnabled();
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).sampledStatisticsEnabled(this, value);
      }
    }
  }

  /**
   * The flag is changed under the object's lock, but the event fires after the block, so listener
   * code runs without that lock held. This handler changes only standbyMode and leaves state as it
   * is.
   */
  private void handleSchedulerStarted() {
    synchronized (this) {
      standbyMode = false;
    }

    fireSchedulerStarted();
  }

  protected void fireSchedulerStarted() {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).schedulerStarted(this);
      }
    }
  }

  /**
   * Only standbyMode is updated. state, and so toString, keeps its previous value until something
   * else sets it.
   */
  private void handleSchedulerPaused() {
    synchronized (this) {
      standbyMode = true;
    }

    fireSchedulerPaused();
  }

  protected void fireSchedulerPaused() {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).schedulerPaused(this);
      }
    }
  }

  /**
   * Errors change no local state. The code and message are forwarded to listeners as they came in
   * the notification.
   */
  private void handleSchedulerError(int errorCode, String message) {
    fireSchedulerError(errorCode, message);
  }

  protected void fireSchedulerError(int errorCode, String message) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).schedulerError(this, errorCode, message);
      }
    }
  }

  /**
   * Sets both the shutdown flag and the shutdown state before listeners are told, so a listener
   * reading either sees the scheduler as shut down.
   */
  private void handleSchedulerShutdown() {
    shutdown = true;
    setState(STATE_SHUTDOWN);
    fireSchedulerShutdown();
  }

  protected void fireSchedulerShutdown() {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).schedulerShutdown(this);
      }
    }
  }

  /**
   * The remote operation may answer with an Integer, which is used as is, or with a state name,
   * which is mapped. For example, "PAUSED" gives 2 and "BLOCKED" gives 5, while any other string,
   * null or returned exception gives -1.
   */
  private int retrieveTriggerState(TriggerModel triggerModel) {
    Object o = invokeOnce("getTriggerState", new Object[] { triggerModel.getName(), triggerModel.getGroup() },
                          new String[] { "java.lang.String", "java.lang.String" });

    if (o instanceof Integer) { return ((Integer) o).intValue(); }

    if (o instanceof String) {
      String ts = (String) o;

      if ("NONE".equals(ts)) {
        return 0;
      } else if ("NORMAL".equals(ts)) {
        return 1;
      } else if ("PAUSED".equals(ts)) {
        return 2;
      } else if ("COMPLETE".equals(ts)) {
        return 3;
      } else if ("ERROR".equals(ts)) {
        return 4;
      } else if ("BLOCKED".equals(ts)) { return 5; }
    }

    return -1;
  }

  /**
   * Builds the JobModel if it is new, or reuses the existing one, and announces it either way.
   */
  private void handleJobAdded(CompositeData cData) {
    String jobName = (String) cData.get("name");
    String groupName = (String) cData.get("group");

    fireJobAdded(getOrCreateJobModel(jobName, groupName, cData));
  }

  protected void fireJobAdded(JobModel jobModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobAdded(jobModel);
      }
    }
  }

  /**
   * Listeners are told before the job is removed, so during the callback the job is still
   * reachable through its group. An unknown job produces no event.
   */
  private void handleJobDeleted(Map<String, String> map) {
    String jobName = map.get("jobName");
    String jobGroup = map.get("jobGroup");
    JobModel jobModel = getJobModel(jobName, jobGroup);

    if (jobModel != null) {
      fireJobDeleted(jobModel);
      deleteJob(jobModel);
    }
  }

  protected void fireJobDeleted(JobModel jobModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobDeleted(jobModel);
      }
    }
  }

  /**
   * Looks up by group and name first, and only then creates the group if needed and adds the
   * trigger. The new trigger is added to its group before the remote getTriggerState call sets its
   * state, so a failing call leaves the trigger in place.
   */
  private TriggerModel getOrCreateTriggerModel(String name, String group, CompositeData cData) {
    TriggerModel triggerModel = getTriggerModel(name, group);

    if (triggerModel == null) {
      TriggerGroupModel triggerGroupModel = getOrCreateTriggerGroupModel(group);

      if ((triggerModel = triggerGroupModel.getTriggerModel(name)) == null) {
        triggerModel = TriggerSupport.newTrigger(triggerGroupModel, name, cData);

        triggerGroupModel.addTriggerModel(name, triggerModel);
        triggerModel.setState(retrieveTriggerState(triggerModel));
      }
    }

    return triggerModel;
  }

  private TriggerGroupModel getOrCreateTriggerGroupModel(String groupName) {
    TriggerGroupModel triggerGroupModel = getTriggerGroupModel(groupName);

    if (triggerGroupModel == null) {
      triggerGroupMap.put(groupName, triggerGroupModel = new TriggerGroupModel(this, groupName));
    }

    return triggerGroupModel;
  }

  /**
   * A context matches only when trigger name, trigger group, job name, job group and scheduled
   * fire time are all equal. A null scheduledFireTime never matches, so such an execution is
   * always added as a new entry. The scan is linear over at most MAX_JOB_EXECUTION_COUNT entries.
   */
  private JobExecutionContextModel getJobExecutionContextModel(String triggerName, String triggerGroup, String jobName,
                                                               String jobGroup, Date scheduledFireTime) {
    for (JobExecutionContextModel jecm : jobExecutionContextList) {
      Date sft = jecm.getScheduledFireTime();

      if (triggerName.equals(jecm.getTriggerName()) && triggerGroup.equals(jecm.getTriggerGroup())
          && jobName.equals(jecm.getJobName()) && scheduledFireTime != null && jobGroup.equals(jecm.getJobGroup())
          && scheduledFireTime.equals(sft)) { return jecm; }
    }

    return null;
  }

  /**
   * Merges one execution record. A new one is appended and, if that makes 101 entries, index 0
   * (the oldest) is dropped, leaving 100. An existing one is updated in place. Either way, the
   * execution's trigger, if it is still known, is updated from the context.
   */
  private JobExecutionContextModel getOrCreateJobExecutionContextModel(CompositeData cData) {
    String triggerName = (String) cData.get("triggerName");
    String triggerGroup = (String) cData.get("triggerGroup");
    String jobName = (String) cData.get("jobName");
    String jobGroup = (String) cData.get("jobGroup");
    Date scheduledFireTime = (Date) cData.get("scheduledFireTime");
    JobExecutionContextModel result = getJobExecutionContextModel(triggerName, triggerGroup, jobName, jobGroup,
                                                                  scheduledFireTime);

    if (result == null) {
      jobExecutionContextList.add(result = new JobExecutionContextModel(cData));

      while (jobExecutionContextList.size() > MAX_JOB_EXECUTION_COUNT) {
        jobExecutionContextList.remove(0);
      }
    } else {
      result.update(cData);
    }

    TriggerModel triggerModel = getTriggerModel(triggerName, triggerGroup);

    if (triggerModel != null) {
      triggerModel.update(result);
    }

    return result;
  }

  /**
   * A jobScheduled notification carries the trigger's data, so the trigger's own name and group
   * keys are read from it, not the job's.
   */
  private void handleJobScheduled(CompositeData cData) {
    String triggerName = (String) cData.get("name");
    String triggerGroup = (String) cData.get("group");

    fireJobScheduled(getOrCreateTriggerModel(triggerName, triggerGroup, cData));
  }

  protected void fireJobScheduled(TriggerModel triggerModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobScheduled(triggerModel);
      }
    }
  }

  /**
   * As with job deletion, the event fires while the trigger is still in its group, and only then
   * is it removed.
   */
  private void handleJobUnscheduled(Map<String, String> map) {
    String triggerName = map.get("triggerName");
    String triggerGroup = map.get("triggerGroup");
    TriggerModel triggerModel = getTriggerModel(triggerName, triggerGroup);

    if (triggerModel != null) {
      fireJobUnscheduled(triggerModel);
      deleteTrigger(triggerModel);
    }
  }

  protected void fireJobUnscheduled(TriggerModel triggerModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobUnscheduled(triggerModel);
      }
    }
  }

  /**
   * Null keys pick the scope. Neither key means all jobs, a group without a name means that group,
   * and a name means one job in its group. For example, a map holding only jobGroup "g" pauses
   * group "g".
   */
  private void handleJobsPaused(Map<String, String> map) {
    String jobGroup = map.get("jobGroup");
    String jobName = map.get("jobName");

    if (jobName == null && jobGroup == null) {
      setAllJobsPaused(true);
    } else if (jobName == null) {
      setJobGroupPaused(jobGroup, true);
    } else {
      setJobPaused(jobName, jobGroup, true);
    }
  }

  /**
   * One call fans out. Listeners get allJobsPaused, then jobGroupPaused for every group, and
   * through fireJobGroupPaused a jobPaused for every job in it. A listener that handles all three
   * sees each job more than once.
   */
  protected void fireAllJobsPaused() {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).allJobsPaused();
      }
    }

    for (JobGroupModel jobGroupModel : jobGroupMap.values()) {
      fireJobGroupPaused(jobGroupModel);
    }
  }

  protected void fireJobGroupPaused(JobGroupModel jobGroupModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobGroupPaused(jobGroupModel);
      }
    }

    for (JobModel jobModel : jobGroupModel.getJobModels()) {
      fireJobPaused(jobModel);
    }
  }

  protected void fireJobPaused(JobModel jobModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobPaused(jobModel);
      }
    }
  }

  /**
   * Same scope rules as handleJobsPaused. Resuming goes through the same set methods with false,
   * so listeners get the paused events, carrying models whose paused flag is now false.
   */
  private void handleJobsResumed(Map<String, String> map) {
    String jobGroup = map.get("jobGroup");
    String jobName = map.get("jobName");

    if (jobName == null && jobGroup == null) {
      setAllJobsPaused(false);
    } else if (jobName == null) {
      setJobGroupPaused(jobGroup, false);
    } else {
      setJobPaused(jobName, jobGroup, false);
    }
  }

  /**
   * Fans out like fireAllJobsPaused: allJobsResumed, then jobGroupResumed for each group, then
   * jobResumed for each job.
   */
  protected void fireAllJobsResumed() {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).allJobsResumed();
      }
    }

    for (JobGroupModel jobGroupModel : jobGroupMap.values()) {
      fireJobGroupResumed(jobGroupModel);
    }
  }

  protected void fireJobGroupResumed(JobGroupModel jobGroupModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobGroupResumed(jobGroupModel);
      }
    }

    for (JobModel jobModel : jobGroupModel.getJobModels()) {
      fireJobResumed(jobModel);
    }
  }

  protected void fireJobResumed(JobModel jobModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobResumed(jobModel);
      }
    }
  }

  /**
   * A vetoed execution is merged into the execution list like any other before listeners are told.
   */
  private void handleJobExecutionVetoed(CompositeData cData) {
    fireJobExecutionVetoed(getOrCreateJobExecutionContextModel(cData));
  }

  protected void fireJobExecutionVetoed(JobExecutionContextModel jobExecutionContextModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobExecutionVetoed(jobExecutionContextModel);
      }
    }
  }

  /**
   * Any exception from merging the context or from a listener is printed here instead of leaving
   * handleNotification.
   */
  private void handleJobToBeExecuted(CompositeData cData) {
    try {
      fireJobToBeExecuted(getOrCreateJobExecutionContextModel(cData));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void fireJobToBeExecuted(JobExecutionContextModel jobExecutionContextModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobToBeExecuted(jobExecutionContextModel);
      }
    }
  }

  private void handleJobWasExecuted(CompositeData cData) {
    fireJobWasExecuted(getOrCreateJobExecutionContextModel(cData));
  }

  protected void fireJobWasExecuted(JobExecutionContextModel jobExecutionContextModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).jobWasExecuted(jobExecutionContextModel);
      }
    }
  }

  /**
   * The finalized trigger is announced, with its state set, before it is removed from its group,
   * so listeners can still look it up.
   */
  private void handleTriggerFinalized(Map<String, String> map) {
    String triggerName = map.get("triggerName");
    String triggerGroup = map.get("triggerGroup");
    TriggerModel triggerModel = getTriggerModel(triggerName, triggerGroup);

    if (triggerModel != null) {
      fireTriggerFinalized(triggerModel);
      deleteTrigger(triggerModel);
    }
  }

  /**
   * 3 is the value retrieveTriggerState gives for "COMPLETE". It is set before any listener is
   * called.
   */
  protected void fireTriggerFinalized(TriggerModel triggerModel) {
    triggerModel.setState(3);

    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).triggerFinalized(triggerModel);
      }
    }
  }

  /**
   * Same null-key scope rules as the job handlers, applied to triggerName and triggerGroup.
   */
  private void handleTriggersPaused(Map<String, String> map) {
    String triggerGroup = map.get("triggerGroup");
    String triggerName = map.get("triggerName");

    if (triggerName == null && triggerGroup == null) {
      setAllTriggersPaused(true);
    } else if (triggerName == null) {
      setTriggerGroupPaused(triggerGroup, true);
    } else {
      setTriggerPaused(triggerName, triggerGroup, true);
    }
  }

  /**
   * Fans out like fireAllJobsPaused: allTriggersPaused, then triggerGroupPaused for each group,
   * then triggerPaused for each trigger.
   */
  protected void fireAllTriggersPaused() {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).allTriggersPaused();
      }
    }

    for (TriggerGroupModel triggerGroupModel : triggerGroupMap.values()) {
      fireTriggerGroupPaused(triggerGroupModel);
    }
  }

  protected void fireTriggerGroupPaused(TriggerGroupModel triggerGroupModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).triggerGroupPaused(triggerGroupModel);
      }
    }

    for (TriggerModel triggerModel : triggerGroupModel.getTriggerModels()) {
      fireTriggerPaused(triggerModel);
    }
  }

  protected void fireTriggerPaused(TriggerModel triggerModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).triggerPaused(triggerModel);
      }
    }
  }

  /**
   * Resuming reuses the set methods with false, so listeners receive the paused events for the
   * resumed triggers.
   */
  private void handleTriggersResumed(Map<String, String> map) {
    String triggerGroup = map.get("triggerGroup");
    String triggerName = map.get("triggerName");

    if (triggerName == null && triggerGroup == null) {
      setAllTriggersPaused(false);
    } else if (triggerName == null) {
      setTriggerGroupPaused(triggerGroup, false);
    } else {
      setTriggerPaused(triggerName, triggerGroup, false);
    }
  }

  /**
   * Same fan-out as fireAllTriggersPaused, using the resumed callbacks.
   */
  protected void fireAllTriggersResumed() {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).allTriggersResumed();
      }
    }

    for (TriggerGroupModel triggerGroupModel : triggerGroupMap.values()) {
      fireTriggerGroupResumed(triggerGroupModel);
    }
  }

  protected void fireTriggerGroupResumed(TriggerGroupModel triggerGroupModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).triggerGroupResumed(triggerGroupModel);
      }
    }

    for (TriggerModel triggerModel : triggerGroupModel.getTriggerModels()) {
      fireTriggerResumed(triggerModel);
    }
  }

  protected void fireTriggerResumed(TriggerModel triggerModel) {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SchedulerModelListener.class) {
        ((SchedulerModelListener) listeners[i + 1]).triggerResumed(triggerModel);
      }
    }
  }

  synchronized public boolean isSampledStatisticsEnabled() {
    return sampledStatisticsEnabled;
  }

  /**
   * The compare and the write are separate steps, so two callers toggling at once may both see the
   * old value. The remote attribute is written only when the local value actually changes.
   */
  public void setSampledStatisticsEnabled(boolean sampledStatisticsEnabled) {
    if (isSampledStatisticsEnabled() != sampledStatisticsEnabled) {
      synchronized (this) {
        this.sampledStatisticsEnabled = sampledStatisticsEnabled;
      }
      safeSetAttribute("SampledStatisticsEnabled", Boolean.valueOf(sampledStatisticsEnabled));
    }
  }

  public void toggleSampledStatistics() {
    setSampledStatisticsEnabled(!isSampledStatisticsEnabled());
  }

  /**
   * Removing first means registering the same listener again leaves a single entry, so it receives
   * each event once.
   */
  public void addSchedulerModelListener(SchedulerModelListener listener) {
    removeSchedulerModelListener(listener);
    listenerList.add(SchedulerModelListener.class, listener);
  }

  public void removeSchedulerModelListener(SchedulerModelListener listener) {
    listenerList.remove(SchedulerModelListener.class, listener);
  }

  /**
   * Each row must have "key" and "value" entries, both cast to String. If two rows share a key,
   * the later row's value wins in the returned map.
   */
  public static Map<String, String> createJobDataMap(TabularData tabularData) {
    Map<String, String> map = new HashMap<String, String>();

    for (Object o : tabularData.values()) {
      CompositeData cData = (CompositeData) o;

      map.put((String) cData.get("key"), (String) cData.get("value"));
    }

    return map;
  }

  private void log(String s) {
    if (LOGGING_ENABLED) {
      System.err.println("SchedulerModel " + schedulerName + ": " + s);
    }
  }

  /**
   * Prints the scheduler name plus a state suffix. For example, a paused scheduler named "main"
   * gives "main [paused]", while STATE_CREATED adds nothing.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(schedulerName);

    switch (getState()) {
    case STATE_STARTED:
      sb.append(" [started]");
      break;
    case STATE_PAUSED:
      sb.append(" [paused]");
      break;
    case STATE_SHUTDOWN:
      sb.append(" [shutdown]");
      break;
    }

    return sb.toString();
  }
  
  /**
   * Listeners are removed before the collections are cleared, so no late notification refills the
   * maps once they are emptied. The base class is torn down last.
   */
  @Override
  public void tearDown() {
    removeListeners();
    jobGroupMap.clear();
    triggerGroupMap.clear();
    jobExecutionContextList.clear();
    super.tearDown();
  }
}
