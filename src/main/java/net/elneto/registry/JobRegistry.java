package net.elneto.registry;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.elneto.job.Job;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/******************************************************************
 * A job registory designed to store jobs and their dependent classes as defined in a properties file.
 ******************************************************************/
public class JobRegistry {
	/* Singleton registry instance */
	private static final JobRegistry instance = new JobRegistry();
	/* In-memory storage structure of jobs and their dependent classes */
	private final Map<String, Class<? extends Job>> registry = new HashMap<>();
	/* Logger */
	private final Logger LOG = LoggerFactory.getLogger(JobRegistry.class);
	
	/**
	 * Get the singleton instance of the job registry
	 * @return the job registry instance
	 */
	public static JobRegistry instance() {
		return instance;
	}
	
	/**
	 * Load the job registry using a properties file.  Requires the presence of two numerically-indexed properties: 
	 * className as well as Job name.
	 * @param props the properties as loaded
	 */
	public void loadFromProperties(final Properties props) {
		if(props.getProperty("jobs.count") == null) { // Error condition: job count must exist
			LOG.error("Unable to initialize: job registry missing key \"jobs.count\"");
			// This exits the whole JVM; the remaining steps never run.
			System.exit(-1);
		}
	
		// A non-numeric count throws NumberFormatException instead of exiting.
		int jobsCount = Integer.parseInt(props.getProperty("jobs.count"));
		if(jobsCount <= 0) { // Error condition: number of jobs requested must be greater than zero
			LOG.error("Unable to initialize: invalid number of jobs: {}", jobsCount);
			System.exit(-1);
		}
		
		LOG.debug("Initializing job registry: jobsCount={}", jobsCount);

		int jobsRegistered = 0,	// Number of jobs registered successfully
				jobsWarned = 0;		// Number of jobs skipped with warnings
 		// Reads positions 1 to jobsCount inclusive; for example, jobs.count=2 reads jobs.1.* and
 		// jobs.2.*.
 		for(int i = 1;i < (jobsCount + 1);i++) {	// Positions are numbered from 1
 			String jobClassname = props.getProperty("jobs." + i + ".classname");
 			String jobName = props.getProperty("jobs." + i + ".name");
 			
 			if(jobClassname == null) { // Warning condition: job missing class name
 				LOG.warn("Unable to start job at position {}: class name missing.", i);
 				jobsWarned += 1;
 				continue;
 			} else if(jobName == null) { // Warning condition: job name missing from definition
 				LOG.warn("Unable to start job at position {}: job name missing.", i);
 				jobsWarned += 1;
 				continue;
 			}
 			
			Class jobClass = null;
			try {
				jobClass = Class.forName(jobClassname);
			} catch(Exception ex) {
				// Classes that cannot be loaded are not counted in jobsWarned, so registered plus
				// skipped can be less than jobsCount.
				LOG.error("Unable to start job at position {}: unable to find job in classpath: {}", i, jobClassname, ex);
				continue;
			}
			
			// A duplicate name replaces the earlier class. The class is not checked against Job
			// here; a class that does not implement it fails later in get and yields null.
			registry.put(jobName, jobClass);
			jobsRegistered += 1;
 		}

 		LOG.info("*** Job Registry: registered={} skipped={}", jobsRegistered, jobsWarned);
	}

	/**
	 * Get a job by name.  If job not found or the class cannot be instantiated, null will be returned.
	 * @param job the job name to identify
	 * @return an instance of <code>Job</code>, or null if not found/instantiation fails.
	 */
	public Job get(final String job) {
		if(registry.get(job) == null) {
			LOG.debug("Unable to find job by name: {}", job);
			return null;
		}
		
		Class jobClass = registry.get(job);
		Job jobObject = null;
		try {
			// This needs an accessible no-argument constructor. Every call creates a new instance,
			// and any failure, including the cast, returns null.
			jobObject = (Job)jobClass.newInstance();
		} catch(Exception ex) {
			LOG.warn("Unable to create new instance of job: {}", job, ex);
			ex.printStackTrace();
		}

		return jobObject;
	}
	
	/**
	 * Get the raw job mapping.
	 * @return set of jobs and their dependent classes.
	 */
	public Map<String, Class<? extends Job>> getJobs() {
		// Returns the live map, so changes to it change the registry.
		return registry;
	}
}
