package net.elneto.job;

import net.elneto.registry.StreamRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/******************************************************************
 * An abstract class from which all concrete Job implementations must
 * extend.
 ******************************************************************/
public abstract class AbstractJob implements Job {
	private String[] arguments;
	private String jobId;
	
	private final Logger LOG = LoggerFactory.getLogger(AbstractJob.class);
	
	public AbstractJob() {
		arguments = null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepare(String[] arguments) {
		this.arguments = arguments;
		LOG.info("Prepare: Set arguments={}", arguments);
		// jobId must be set before prepare: openStream rejects a null id with a
		// NullPointerException, and the stream is keyed by this id.
		StreamRegistry.instance().openStream(jobId);
	}
	
	/**
	 * Get the array of zero-or-more arguments passed to the job.
	 * @return an array of strings
	 */
	public String[] getArguments() {
		return arguments;
	}
	
	/**
	 * Set the job-id of this job.
	 * @param jobId the job id
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	
	/**
	 * @return the jobId
	 */
	public String getJobId() {
		return jobId;
	}

	/**
	 * Write data out to the I/O stream attached to this job, via the StreamRegistry.
	 * @param data the data to write to the stream
	 */
	public void writeToStream(byte[] data) {
		// Each call adds one entry to the queue named by jobId and commits it to disk, so messages
		// stay separate entries rather than one joined buffer.
		StreamRegistry.instance().write(jobId, data);
	
	}

	/**
	 * Close the stream, allowing the calling object to know when we're finished with it.
	 */
	public void closeStream() {
		StreamRegistry.instance().closeStream(jobId);
	}


	/**
	 * Get the description (if provided) for the job.
	 * @return a job description string
	 */
	@Override
	public String getDescription() {
		return "No description provided.";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract void run();

}
