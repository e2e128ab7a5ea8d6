/*
 * Answers questions about a stream kept in StreamRegistry for an authenticated client. The
 * payload's job-name field is the stream ID and its message field is the command. "status" returns
 * the registry's status string, and "size" returns the size as a string. The answer is serialized
 * into a STREAM reply, but only when one was produced.
 */
package net.elneto.server.handler.core.message;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.registry.StreamRegistry;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.core.MessageHandler;
import net.elneto.util.AuthenticationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;

public class StreamMessageHandler implements MessageHandler {

  private static final String MESSAGE = "STREAM";
  private final Logger LOG = LoggerFactory.getLogger(StreamMessageHandler.class);
  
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
    String streamId = parameters.getJobName();
    String streamCommand = parameters.getJobMessage();
    
    LOG.info("Stream: ID={} Command={}", streamId, streamCommand);
    
    // Command types: Status, Size
    String responseString = null;
    
    // Commands are matched case-insensitively, so "SIZE" and "size" are treated the same.
    switch (streamCommand.toLowerCase()) {
      case "status":
        responseString = StreamRegistry.instance().getStatus(streamId);
        break;
      case "size":
        // Appending "" turns the size into a string, so a size of 42 is sent as "42" like any
        // other reply.
        responseString = StreamRegistry.instance().getSize(streamId) + "";
        break;
      default:
        // An unsupported command leaves responseString null.
        LOG.info("Unsupported stream command sent: {}", streamCommand);
        break;
    }
    
    // No reply is written when responseString is null, whether from an unsupported command or a
    // null status, so the client gets no answer at all.
    if (responseString != null) {
      JobMessage response = new JobMessage(MESSAGE, DataSerializer.serialize(responseString));
      Buffer buffer = new Buffer(DataSerializer.packetize(response.toByteArray()));
      client.getEndpoint().write(buffer);
    }
  }
  
}
