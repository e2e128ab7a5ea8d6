/*
 * Reports the status of one job on a STATUS request: the job id is read from the message's action
 * field, passed to the job manager, and the returned status string is sent back in a STATUS
 * message, packetized and written to the client.
 */
package net.elneto.server.handler.message;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.MessageHandler;
import net.elneto.util.thread.JobManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;

public class StatusMessageHandler implements MessageHandler {

  private static final String MESSAGE = "STATUS";
  private final Logger LOG = LoggerFactory.getLogger(StatusMessageHandler.class);
	
	@Override
	public void handle(JobMessage message, ClientConnection client) {
		// Unlike START and STOP, no payload is decoded here; the id travels in the action field.
		String jobId = message.getAction();
		
		String jobStatus = JobManager.instance().status(jobId);
		
		LOG.info("Status: ID={} result={}", jobId, jobStatus);
		JobMessage response = new JobMessage(MESSAGE, DataSerializer.serialize(jobStatus));
		Buffer buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
		client.getEndpoint().write(buffer);
	} // end method handle

	@Override
	public boolean canHandle(final JobMessage message) {
		return (message != null && message.getMessage().equals(MESSAGE));
	}
  
} // end class StatusMessageHandler
