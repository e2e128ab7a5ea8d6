/*
 * Stops a job for an authenticated client and replies with whether it worked. The payload's
 * job-name field carries the job ID and its message field carries the stop reason. Both go to
 * JobManager.stop, and its boolean result is serialized into a STOP reply.
 */
package net.elneto.server.handler.core.message;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.core.MessageHandler;
import net.elneto.util.AuthenticationHelper;
import net.elneto.util.thread.JobManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;

public class StopMessageHandler implements MessageHandler {

  private static final String MESSAGE = "STOP";
  private final Logger LOG = LoggerFactory.getLogger(StopMessageHandler.class);
  
  @Override
  public String getCommandString() {
    return MESSAGE;
  }

  @Override
  public void handle(final JobMessage message, final ClientConnection client) {
    if (!client.isAuthenticated()) {
      AuthenticationHelper.sendAuthRequired(client);
      return;
    }
    
    JobParametersMessage parameters = JobParametersMessage.fromByteArray(message.getPayload());
    
    // Here the job-name field holds a job ID, not a registered job name.
    String jobId = parameters.getJobName();
    String jobStopMessage = parameters.getJobMessage();
    boolean stoppedJob;
    
    // The boolean from stop is both logged and sent back as the reply payload.
    stoppedJob = JobManager.instance().stop(jobId, jobStopMessage);
    LOG.info("Stop: ID={} reason={} result={}", jobId, jobStopMessage, stoppedJob);
    
    JobMessage response = new JobMessage(MESSAGE, DataSerializer.serialize(stoppedJob));
    Buffer buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
    client.getEndpoint().write(buffer);
  }
  
}
