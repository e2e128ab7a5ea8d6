package net.elneto.job.example;

import java.util.Date;

import net.elneto.job.AbstractJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/******************************************************************
 * A job that retrieves the server time.
 ******************************************************************/
public class Clock extends AbstractJob {
	private final Logger LOG = LoggerFactory.getLogger(Clock.class);
	
	/**
	 * Standard ctor.
	 */
	public Clock() {
		LOG.debug("Clock job instantiated.");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Retrieves server time at time of request.";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		/* Write the job results to the stream */
		writeToStream(("Current Server Time: " + new Date()).getBytes());
		// Each line is a separate stream entry. The nanosecond value has an arbitrary origin and
		// can only be compared with other nanoTime readings.
		writeToStream(("Milliseconds: " + System.currentTimeMillis()).getBytes());
		writeToStream(("Nanoseconds: " + System.nanoTime()).getBytes());
	}
}
