package net.elneto.util.thread;

import java.util.function.Consumer;

import net.elneto.job.AbstractJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b><code>JobManagerThread</code></b> is responsible for handling threaded
 * task execution related to a <tt>JobManagerQueueExecutor</tt>.
 */
public class JobManagerThread extends Thread {

  private JobExecutionContext executionContext;
  private Runnable onStart;
  private Runnable onComplete;
  private Consumer<Exception> onException;
  
  private final Logger LOG = LoggerFactory.getLogger(JobManagerThread.class);
  
  /**
   * Class constructor.
   *
   * @param executionContext <tt>JobExecutionContext</tt> that must be executed
   */
  public JobManagerThread(final JobExecutionContext executionContext) {
    this.executionContext = executionContext;
    this.onStart = null;
    this.onComplete = null;
    this.onException = null;
  }
  
  /**
   * Sets the <tt>Runnable</tt> task that handles the start of processing.
   *
   * @param onStart the starting <tt>Runnable</tt> task
   *
   * @return the inner <tt>JobManagerThread</tt> reference
   */
  public JobManagerThread started(final Runnable onStart) {
    this.onStart = onStart;
    return this;
  }
  
  /**
   * Sets the <tt>Runnable</tt> task that handles the completion of
   * processing.
   *
   * @param onComplete the completion <tt>Runnable</tt> task
   *
   * @return the inner <tt>JobManagerThread</tt> reference
   */
  public JobManagerThread completed(final Runnable onComplete) {
    this.onComplete = onComplete;
    return this;
  }
  
  /**
   * Sets the <tt>Consumer</tt> that handles exceptions occurring during
   * processing.
   *
   * @param onException the exception <tt>Consumer</tt>
   *
   * @return the inner <tt>JobManagerThread</tt> reference
   */
  public JobManagerThread exception(final Consumer<Exception> onException) {
    this.onException = onException;
    return this;
  }
  
  @Override
  public void run() {
    boolean exceptionState = false;
    LOG.debug("Running job: {}", executionContext.getJob());
    
    if (onStart != null) onStart.run();

    try {
      executionContext.getJob().prepare(executionContext.getArguments());
      executionContext.getJob().run();
    } catch (Exception ex) {
      LOG.info("Exception occurred during prepare/run of job.", ex);
      if (onException != null) onException.accept(ex);
      exceptionState = true;
    } finally {
      // a failed or stopped job's stream ends too
      if (executionContext.getJob() instanceof AbstractJob) {
        AbstractJob aJob = (AbstractJob)executionContext.getJob();
        aJob.closeStream();
      }
    }
    
    if (onComplete != null && !exceptionState) onComplete.run();
  }
  
}
