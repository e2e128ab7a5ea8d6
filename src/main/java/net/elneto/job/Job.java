package net.elneto.job;

/******************************************************************
 * An interface to rule the jobs.
 ******************************************************************/
public interface Job extends Runnable {
	/**
	 * First method invoked on the job.  This method takes care of any prep tasks: cleaning/opening resources, setting job arguments, etc.
	 * @param arguments the job arguments
	 * @throws Exception
	 */
	public void prepare(String[] arguments) throws Exception;
	
	/**
	 * Mandatory public method to get a description of the job and it's usage.
	 * @return a String containing a description, or a default one if not provided.
	 */
	public String getDescription();
}
