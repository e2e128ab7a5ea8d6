package net.elneto.util.thread;

/**
 * <b><code>JobExecutionResult</code></b> enumerates states available to a
 * <code>Job</code> for execution processing.  This enum is used for
 * recording the state of executing jobs in a <code>JobContext</code>.
 */
public enum JobExecutionResult {
  
  AVAILABLE,
  QUEUED,
  RUNNING,
  COMPLETED,
  STOPPED,
  FAILED;

}
