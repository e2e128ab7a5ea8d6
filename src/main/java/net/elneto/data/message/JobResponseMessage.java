package net.elneto.data.message;

import java.io.Serializable;

/**
 * One entry of a LIST reply: a job ID (or the name of an available job), its status and a
 * description (or stop reason), with the exception that failed the job.
 */
public class JobResponseMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String jobId;
  private final String jobStatus;
  private final String jobDescription;
  private final Exception jobException;

  public JobResponseMessage(final String jobId, final String jobStatus) {
    this(jobId, jobStatus, null);
  }

  public JobResponseMessage(final String jobId, final String jobStatus, final String jobDescription) {
    this(jobId, jobStatus, jobDescription, null);
  }

  public JobResponseMessage(final String jobId, final String jobStatus, final String jobDescription,
      final Exception jobException) {
    this.jobId = jobId;
    this.jobStatus = jobStatus;
    this.jobDescription = jobDescription;
    this.jobException = jobException;
  }

  public String getJobId() {
    return jobId;
  }

  public String getJobStatus() {
    return jobStatus;
  }

  public String getJobDescription() {
    return jobDescription;
  }
}
