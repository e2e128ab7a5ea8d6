package net.elneto.util.thread;

import java.util.Arrays;
import java.util.UUID;

import net.elneto.job.Job;
import net.elneto.job.JobContext;

/**
 * <b><code>JobExecutionContext</code></b> encapsulates necessary data for a
 * <code>Job</code> executing under a <code>JobManagerQueueExecutor</code> to
 * be executed.
 */
public class JobExecutionContext {

  private final Job job;
  private final String[] arguments;
  private final JobContext jobContext;

  /**
   * Class constructor.  Takes in the job to execute and creates
   * a new context with a random job ID for the <tt>JobExecutionContext</tt>.
   *
   * @param job the <tt>Job</tt> to queue for execution
   * @param jobName the name of the job being executed
   * @param arguments command line arguments for job execution
   */
  public JobExecutionContext(final Job job, final String jobName, final String[] arguments) {
    this.job = job;
    this.arguments = arguments;
    jobContext = new JobContext(jobName, UUID.randomUUID().toString(), null);
  }

  public Job getJob() {
    return job;
  }

  public String[] getArguments() {
    return arguments;
  }
  
  public JobContext getJobContext() {
    return jobContext;
  }

  @Override
  public String toString() {
    return "JobExecutionContext{" + "job=" + job + ", arguments=" + Arrays.toString(arguments) + ", jobContext=" + jobContext + '}';
  }

}
