package net.elneto.util.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b><code>JobManagerQueueExecutor</code></b> provides individual handling of a job submitted to the
 * process manager.  Given a <tt>Job</tt> instance, the thread is started with
 * that job and handled accordingly.
 */
public class JobManagerQueueExecutor extends Thread {
  
  private volatile JobExecutionContext currentJob;
  private volatile JobManagerThread jmThread;
  
  private final AtomicBoolean isRunning;
  private final StrictBlockingQueue<JobExecutionContext> queuedJobs;
  
  private final Logger LOG = LoggerFactory.getLogger(JobManagerQueueExecutor.class);
  
  /**
   * Class constructor.  Takes in the thread name, initializes the
   * constructing thread (not the class), and creates a queue with 16 slots
   * per available processor.
   *
   * @param threadName the name of the thread being executed
   */
  public JobManagerQueueExecutor(final String threadName) {
    super(threadName);
    
    currentJob = null;
    jmThread = null;
    isRunning = new AtomicBoolean(false);
    int threadsAvailable = Runtime.getRuntime().availableProcessors();
    queuedJobs = new StrictBlockingQueue<>(threadsAvailable * 16);
    queuedJobs.addAllowedClass(JobExecutionContext.class);
  }
  
  /**
   * Adds a job to the <tt>JobManagerQueueExecutor</tt> for execution, allowing
   * for predictable execution in sequential order.  If there are currently no
   * jobs running, then the job will be executed immediately.  If a job IS
   * active in the instance, then it will be queued for execution once the
   * active job thread has completed.
   *
   * @param job the <tt>Job</tt> that should be queued for execution
   */
  public void queue(final JobExecutionContext job) {
    job.getJobContext().setJobResult(JobExecutionResult.QUEUED);
    queuedJobs.add(job);
  }
  
  @Override
  public void run() {
    isRunning.set(true);
    
    while (isRunning.get()) {
      try {
        // the thread is set before the job it runs, so that stop never finds the job without its thread
        final JobExecutionContext next = queuedJobs.take();
        jmThread = new JobManagerThread(next);
        currentJob = next;
        LOG.info("[{}] new job received: thread={}", getName(), jmThread);
        
        jmThread.started(() -> {
          currentJob.getJobContext().setJobResult(JobExecutionResult.RUNNING);
          currentJob.getJobContext().setJobStart();
          JobManagerCache.instance().addRunningJob(currentJob);
        }).completed(() -> {
          currentJob.getJobContext().setJobResult(JobExecutionResult.COMPLETED);
          currentJob.getJobContext().setJobEnd();
          JobManagerCache.instance().removeRunningJob(currentJob);
          JobManagerCache.instance().addCompletedJob(currentJob);
          
          LOG.info("[{}] complete: elapsed={}ms", getName(), currentJob.getJobContext().getJobEnd() - currentJob.getJobContext().getJobStart());
        }).exception((ex) -> {
          LOG.info("[{}] exception state", getName(), ex);
          
          if (ex instanceof RuntimeException) {
            Exception cause = (Exception)ex.getCause();
            if (cause instanceof InterruptedException) {
              currentJob.getJobContext().setJobResult(JobExecutionResult.STOPPED, cause);
            } else {
              currentJob.getJobContext().setJobResult(JobExecutionResult.FAILED, ex);
            }
          } else {
            currentJob.getJobContext().setJobResult(JobExecutionResult.FAILED, ex);
          }
          
          currentJob.getJobContext().setJobEnd();
          JobManagerCache.instance().removeRunningJob(currentJob);
          JobManagerCache.instance().addFailedJob(currentJob);
        }).start();
        
        LOG.info("[{}] joining thread, waiting to complete.", getName());
        jmThread.join();
        LOG.info("[{}] join of thread complete, thread execution done: {}", getName(), currentJob.getJobContext());
        currentJob = null;
      } catch (InterruptedException e) {
        LOG.info("Job Manager Queue Executor thread interrupted.  Exiting.");
        return;
      }
    }
  }
  
  public boolean stop(final String jobId, final String reason) {
    final JobExecutionContext current = currentJob;
    if (current != null && current.getJobContext().getJobId().equals(jobId)) {
      current.getJobContext().setJobStopReason(reason);
      jmThread.interrupt();
      return true;
    }
    
    final AtomicInteger removedJobsCount = new AtomicInteger(0);
    queuedJobs.stream().forEach((job) -> {
      if (job.getJobContext().getJobId().equals(jobId)) {
        job.getJobContext().setJobStopReason(reason);
        removedJobsCount.incrementAndGet();
        queuedJobs.remove(job);
      }
    });
    
    return removedJobsCount.get() > 0;
  }
  
  public boolean isQueued(final String jobId) {
    final AtomicInteger jobsCount = new AtomicInteger(0);
    queuedJobs.stream().forEach((job) -> {
      if (job.getJobContext().getJobId().equals(jobId)) {
        jobsCount.incrementAndGet();
      }
    });
    return jobsCount.get() > 0;
  }
  
  public List<JobExecutionContext> getQueuedJobs() {
    List<JobExecutionContext> returnList = new ArrayList<>();
    returnList.addAll(queuedJobs);
    return returnList;
  }
  
}
