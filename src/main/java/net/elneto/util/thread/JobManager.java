package net.elneto.util.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.elneto.job.AbstractJob;
import net.elneto.job.Job;
import net.elneto.server.Main;
import net.elneto.util.PropertyUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b><code>JobManager</code></b> is a static resource which is designed to be
 * a singular source capable of queuing and executing <tt>Job</tt> instances.
 * The <tt>JobManager</tt> - a singleton - is responsible for getting the number of
 * available threads and creating one <tt>JobManagerQueueExecutor</tt> for each
 * thread.  After that, jobs are queued via a linear load balancing algorithm.
 */
public class JobManager {
  
  private static final JobManager instance = new JobManager();
  
  private final List<JobManagerQueueExecutor> knownExecutors;
  private final AtomicInteger currentExecutorPosition;
  
  private final Logger LOG = LoggerFactory.getLogger(JobManager.class);
  
  /**
   * Suppresses default constructor, ensuring non-instantiability.
   */
  private JobManager() {
    int threadsAvailable = Runtime.getRuntime().availableProcessors();
    LOG.info("*** Threads available: {}", threadsAvailable);
    knownExecutors = new ArrayList<>();
    
    int maxThreads = Integer.parseInt(PropertyUtil.get("server.threads.max", Main.serverProperties, ""+threadsAvailable));
    if (maxThreads <= 0) {
      maxThreads = threadsAvailable;
      System.err.println("*** WARNING: \"server.threads.max\" improperly set.  Using max=" + threadsAvailable);
    } else if (maxThreads > threadsAvailable) {
      System.err.println("*** WARNING: \"server.threads.max\" property set higher than threads available.  Requested=" + maxThreads + " Available=" + threadsAvailable);
    } else if (maxThreads != threadsAvailable) {
      LOG.info("--- Max threads adjusted: max={}", maxThreads);
      threadsAvailable = maxThreads;
    }
    
    for (int i = 0; i < threadsAvailable; i++) {
      JobManagerQueueExecutor jmqExecutor = new JobManagerQueueExecutor("Job Manager Executor - Managed Thread Controller #" + (i + 1));
      knownExecutors.add(jmqExecutor);
      jmqExecutor.start();
    }
    
    currentExecutorPosition = new AtomicInteger(0);
  }
  
  /**
   * Returns an instance of the <tt>JobManager</tt> singleton.
   *
   * @return the required <tt>JobManager</tt> instance
   */
  public static JobManager instance() {
    return instance;
  }
  
  /**
   * Queues a <tt>Job</tt> with the <tt>JobManager</tt> for execution,
   * allowing for predictable execution in sequential order.
   *
   * @return unique identifier returned for the job
   */
  public String queue(final Job job, final String jobName, final String [] arguments) {
    int queuePosition = currentExecutorPosition.incrementAndGet();
    if (queuePosition >= knownExecutors.size()) {
      queuePosition = 0;
      currentExecutorPosition.set(0);
    }
    
    JobManagerQueueExecutor executor = knownExecutors.get(queuePosition);
    JobExecutionContext context = new JobExecutionContext(job, jobName, arguments);
    
    if (job instanceof AbstractJob) {
      final AbstractJob aJob = (AbstractJob)job;
      aJob.setJobId(context.getJobContext().getJobId());
    }
    
    executor.queue(context);
    return context.getJobContext().getJobId();
  }
  
  public boolean stop(final String jobId, final String reason) {
    for (JobManagerQueueExecutor exec : knownExecutors) {
      if (exec.stop(jobId, reason))
        return true;
    }
    return false;
  }
  
  public String status(final String jobId) {
    for (JobManagerQueueExecutor exec : knownExecutors) {
      if (exec.isQueued(jobId))
        return JobExecutionResult.QUEUED.toString();
    }
    
    JobExecutionContext context = JobManagerCache.instance().findJobStatus(jobId);
    if (context != null) {
      return context.getJobContext().getJobResult().toString();
    }
    
    return "NOT FOUND";
  }
  
  public List<JobExecutionContext> getQueuedJobs() {
    List<JobExecutionContext> returnList = new ArrayList<>();
    for (JobManagerQueueExecutor exec : knownExecutors) {
      returnList.addAll(exec.getQueuedJobs());
    }
    return returnList;
  }
  
}
