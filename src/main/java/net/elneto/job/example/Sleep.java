/*
 * Pauses the job thread for a number of seconds taken from the first argument, default 30, writing
 * a start message to the job's stream before the pause and a completion message after it.
 */
package net.elneto.job.example;

import java.util.Date;

import net.elneto.job.AbstractJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/******************************************************************
 * Sleep job. 
 ******************************************************************/
public class Sleep extends AbstractJob {
	private static final int DEFAULT_SLEEPTIME = 30;
	/* Logging Object */
	private final Logger LOG = LoggerFactory.getLogger(Sleep.class);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Sleeps for a determinant amount of time, default 30 seconds.";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		int sleepTime = DEFAULT_SLEEPTIME;
		String[] arguments = this.getArguments();
		if((arguments != null) && (arguments.length > 0)) {
			// A non-numeric first argument makes parseInt throw NumberFormatException; for
			// example, "5" gives 5 seconds, which becomes a 5000 ms sleep.
			sleepTime = Integer.parseInt(arguments[0]);
		}
		
		// Zero passes this check and sleeps for no time.
		if(sleepTime < 0) {
			throw new IllegalArgumentException("Sleep time must be a positive value.");
		}
		
		/* Write the informative message to the I/O Buffer */
		writeToStream(("Currently Sleeping for " + sleepTime + " second(s): started at " + new Date().toString()).getBytes());
		/* Now - sleep */
		try { Thread.sleep((sleepTime * 1000)); } catch(Exception ex) {
			// An interrupt ends the job here, so the completion message is not written.
			throw new RuntimeException(ex);
		}
		writeToStream("Sleep completed.".getBytes()); 
	}
}
