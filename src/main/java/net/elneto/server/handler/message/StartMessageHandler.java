/*
 * Queues a job on a START request and replies with the id the job manager assigns. The payload is
 * decoded into a job name and parameters, the name selects the job from the registry, and the
 * reply is a START message carrying the serialized id, packetized and written back to the client.
 */
package net.elneto.server.handler.message;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.job.Job;
import net.elneto.registry.JobRegistry;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.MessageHandler;
import net.elneto.util.thread.JobManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;

public class StartMessageHandler implements MessageHandler {

  private static final String MESSAGE = "START";
  private final Logger LOG = LoggerFactory.getLogger(StartMessageHandler.class);
	
	@Override
	public void handle(JobMessage message, ClientConnection client) {
		JobParametersMessage parameters = JobParametersMessage.fromByteArray(message.getPayload());
		String jobName = parameters.getJobName();
		String[] jobParameters = parameters.getJobParameters();
		
		Job job = JobRegistry.instance().get(jobName);
		// The id returned by queuing is both logged and sent back as the reply body.
		String jobId=JobManager.instance().queue(job, jobName, jobParameters);
		
		// A null parameter array is logged as a count of "0".
		LOG.info("Start: job={} parameterCount={} jobId={}", jobName, (jobParameters==null) ? "0" : jobParameters.length, jobId);
		JobMessage response = new JobMessage(MESSAGE, DataSerializer.serialize(jobId));
		Buffer buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
		client.getEndpoint().write(buffer);
	} // end method handle

	@Override
	public boolean canHandle(final JobMessage message) {
		return (message != null && message.getMessage().equals(MESSAGE));
	}
  
} // end class StartMessageHandler
