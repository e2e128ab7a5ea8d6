package net.elneto.job;

import java.io.Serializable;

import net.elneto.util.thread.JobExecutionResult;

/******************************************************************
 * Container class representing the running state of a job.
 ******************************************************************/
public class JobContext implements Serializable {
	/**
	 * Changing this value stops previously serialized contexts from deserializing.
	 */
	private static final long serialVersionUID = 2837394854983379966L;
	
	protected String jobName;				// job-name
	protected String jobId;					// Elneto job-id
	protected String jobStopReason;			// Reason for stopping jobs
	protected JobExecutionResult jobResult;	// job result
	protected Exception jobException;		// Job-generated Exception
	protected long jobStart;				// Start time
	protected long jobEnd;					// End time
	
	/**
	 * Standard ctor.
	 * @param jobName the associated job-name
	 * @param jobId the Elneto job-id
	 * @param jobResult the JobExecution result instance
	 */
	public JobContext(final String jobName, final String jobId, final JobExecutionResult jobResult) {
		this.jobName = jobName;
		this.jobId = jobId;
		this.jobStopReason = null;
		this.jobResult = jobResult;
		this.jobException = null;
		// The constructor records nanoTime, while setJobStart() and setJobEnd() record
		// currentTimeMillis; only subtract start and end values that were taken from the same
		// clock.
		this.jobStart = System.nanoTime();
		// Zero means no end time has been recorded yet.
		this.jobEnd = 0L;
	}
	
	/**
	 * @return the jobName
	 */
	public String getJobName() {
		return jobName;
	}
	
	/**
	 * @return the jobId
	 */
	public String getJobId() {
		return jobId;
	}

	/**
	 * @return the jobResult
	 */
	public JobExecutionResult getJobResult() {
		return jobResult;
	}
	
	/**
	 * @param jobResult the jobResult to set
	 */
	public void setJobResult(JobExecutionResult jobResult) {
		this.jobResult = jobResult;
	}
	
	/**
	 * @param jobResult the job Result to set
	 * @param cause the job Exception which prompted setting this status
	 */
	public void setJobResult(JobExecutionResult jobResult, Exception cause) {
		// This replaces any earlier exception; passing a null cause clears it.
		this.jobResult = jobResult;
		this.jobException = cause;
	}

	/**
	 * @return the jobException
	 */
	public Exception getJobException() {
		return jobException;
	}
	
	/**
	 * @param jobStopReason the jobStopReason to set
	 */
	public void setJobStopReason(final String jobStopReason) {
		this.jobStopReason = jobStopReason;
	}

	/**
	 * @return the jobStopReason
	 */
	public String getJobStopReason() {
		return jobStopReason;
	}

	/**
	 * Set the start time of the job.
	 */
	public void setJobStart() {
		// Wall-clock milliseconds, replacing the nanoTime value set by the constructor.
		this.setJobStart(System.currentTimeMillis());
	}
	
	/**
	 * Set the start time of the job.
	 * @param jobStart the jobStart to set
	 */
	public void setJobStart(long jobStart) {
		this.jobStart = jobStart;
	}

	/**
	 * @return the jobStart
	 */
	public long getJobStart() {
		return jobStart;
	}
	
	/**
	 * Set the end time of the job
	 */
	public void setJobEnd() {
		this.setJobEnd(System.currentTimeMillis());
	}

	/**
	 * Sets the end time of the job
	 * @param jobEnd the jobEnd to set
	 */
	public void setJobEnd(long jobEnd) {
		this.jobEnd = jobEnd;
	}

	/**
	 * @return the jobEnd
	 */
	public long getJobEnd() {
		return jobEnd;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "JobContext{" +
			"jobName='" + jobName + '\'' +
			", jobId='" + jobId + '\'' +
			", jobStopReason='" + jobStopReason + '\'' +
			", jobResult=" + jobResult + 
			", jobException=" + jobException +
			", jobStart=" + jobStart +
			", jobEnd=" + jobEnd +
		'}';
	}
}
