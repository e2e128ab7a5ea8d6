package net.elneto.job.example;

import net.elneto.job.AbstractJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/******************************************************************
 * A Job that counts from one to (default: sixty) with a one-second pause between.
 ******************************************************************/
public class Counter extends AbstractJob {
	private final Logger LOG = LoggerFactory.getLogger(Counter.class);
	
	private static final int DEFAULT_COUNT = 60; // default count is 60
	private static final int ONE_SECOND = 1000; // pause for 1 second
	
	/**
	 * Standard ctor.
	 */
	public Counter() {
		LOG.debug("Counter job instantiated.");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Counts from 1 to (count), pausing 1 second between.";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		String[] arguments = getArguments();
		int count = DEFAULT_COUNT;				// Default of 60 iterations
		
		if(arguments != null && arguments.length > 0) {
			// A non-numeric first argument throws NumberFormatException out of run. A count of
			// zero or less skips the loop and writes only the completion message.
			count = Integer.parseInt(arguments[0]);
		}
		
		for(int i = 0;i < count;i++) {
			try {
				// The sleep comes before the write, so a count of 3 emits its first line after one
				// second and finishes after about three.
				Thread.sleep(ONE_SECOND);	// Thread pauses for one second
				/* Write the Job Result into the I/O buffer */
				writeToStream(("Counter: " + (i + 1)).getBytes());
			} catch(Exception ex) {
				// Any failure, including an interrupt, ends the job without writing the completion
				// message.
				LOG.debug("Interrupted thread, exiting.");
				return;
			}
		}
		writeToStream("Counter job complete.".getBytes());
	}
}
