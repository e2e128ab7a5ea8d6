/*
 * Stops a job on a STOP request and tells the client whether the job manager reported success. The
 * payload is decoded as job parameters, the stop result is logged with the id and reason, and a
 * STOP message carrying the serialized boolean is packetized and written back.
 */
package net.elneto.server.handler.message;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.MessageHandler;
import net.elneto.util.thread.JobManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;

public class StopMessageHandler implements MessageHandler {

  private static final String MESSAGE = "STOP";
  private final Logger LOG = LoggerFactory.getLogger(StopMessageHandler.class);
	
	@Override
	public void handle(JobMessage message, ClientConnection client) {
		JobParametersMessage parameters = JobParametersMessage.fromByteArray(message.getPayload());
		// The job name field of the parameters carries the job id here, and the job message field
		// carries the stop reason.
		String jobId = parameters.getJobName();
		String jobStopMessage = parameters.getJobMessage();
		
		boolean stoppedJob=JobManager.instance().stop(jobId, jobStopMessage);
		
		LOG.info("Stop: ID={} reason={} result={}", jobId, jobStopMessage, stoppedJob);
		JobMessage response = new JobMessage(MESSAGE, DataSerializer.serialize(Boolean.valueOf(stoppedJob)));
		Buffer buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
		client.getEndpoint().write(buffer);
	} // end method handle

	@Override
	public boolean canHandle(final JobMessage message) {
		return (message != null && message.getMessage().equals(MESSAGE));
	}
  
} // end class StopMessageHandler
