/*
 * Records jobs by lifecycle stage in one shared instance: running jobs in a concurrent map keyed
 * by job ID, completed and failed jobs in copy-on-write lists. Callers move a job by removing it
 * from the running map and adding it to one of the lists; findJobStatus then searches the running
 * map, the completed list and the failed list in that order.
 */
package net.elneto.util.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <b><code>JobManagerCache</code></b> is responsible for maintaining
 * information on running, completed or failed jobs.  This is managed by
 * the <b><code>JobManagerQueueExecutor</code></b>.
 */
public class JobManagerCache {
  
  private static final JobManagerCache instance = new JobManagerCache();
  
  /**
   * Adding a job whose ID is already present replaces the earlier entry.
   */
  private final Map<String, JobExecutionContext> runningJobs;
  private final List<JobExecutionContext> completedJobs;
  private final List<JobExecutionContext> failedJobs;
  
  /**
   * Default constructor, hidden and made private.
   */
  private JobManagerCache() {
    runningJobs = new ConcurrentHashMap<>();
    // Copy-on-write lists let findJobStatus iterate while other threads add to them.
    completedJobs = new CopyOnWriteArrayList<>();
    failedJobs = new CopyOnWriteArrayList<>();
  }
  
  /**
   * Returns an instance of the <tt>JobManagerCache</tt> singleton.
   *
   * @return the required <tt>JobManagerCache</tt> instance
   */
  public static JobManagerCache instance() {
    return instance;
  }
  
  public void addRunningJob(final JobExecutionContext job) {
    runningJobs.put(job.getJobContext().getJobId(), job);
  }
  
  public void removeRunningJob(final JobExecutionContext job) {
    runningJobs.remove(job.getJobContext().getJobId());
  }
  
  public void addCompletedJob(final JobExecutionContext job) {
    completedJobs.add(job);
  }
  
  public void addFailedJob(final JobExecutionContext job) {
    failedJobs.add(job);
  }
  
  public JobExecutionContext findJobStatus(final String jobId) {
    JobExecutionContext foundJob = null;
    
    if ((foundJob = runningJobs.get(jobId)) != null) {
      return foundJob;
    }
    
    for (JobExecutionContext completedJob : completedJobs) {
      if (completedJob.getJobContext().getJobId().equals(jobId))
        return completedJob;
    }
    
    for (JobExecutionContext failedJob : failedJobs) {
      if (failedJob.getJobContext().getJobId().equals(jobId))
        return failedJob;
    }
    
    // An ID found nowhere, including one that was never added, gives null.
    return null;
  }
  
  public List<JobExecutionContext> getRunningJobs() {
    // Returns a copy, so later changes to the running map don't show in the result.
    return new ArrayList<>(runningJobs.values());
  }
  
  public List<JobExecutionContext> getCompletedJobs() {
    // Unlike getRunningJobs, this hands out the live list itself.
    return completedJobs;
  }
  
  public List<JobExecutionContext> getFailedJobs() {
    return failedJobs;
  }
  
}
