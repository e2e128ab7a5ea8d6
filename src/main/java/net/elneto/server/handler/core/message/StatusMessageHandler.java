/*
 * Reports one job's status to an authenticated client. The job ID is taken from the message's
 * action field, not from a payload. JobManager.status turns it into a status string, which is
 * serialized into a STATUS reply and written to the client's endpoint.
 */
package net.elneto.server.handler.core.message;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.core.MessageHandler;
import net.elneto.util.AuthenticationHelper;
import net.elneto.util.thread.JobManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;

public class StatusMessageHandler implements MessageHandler {
  
  private static final String MESSAGE = "STATUS";
  private final Logger LOG = LoggerFactory.getLogger(StatusMessageHandler.class);
  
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
    
    // Unlike the other handlers, the ID comes from the action field, so this request needs no
    // payload.
    String jobId = message.getAction();
    String jobStatus = JobManager.instance().status(jobId);
    LOG.info("Status: ID={} result={}", jobId, jobStatus);
    
    JobMessage response = new JobMessage(MESSAGE, DataSerializer.serialize(jobStatus));
    Buffer buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
    client.getEndpoint().write(buffer);
  }

}
