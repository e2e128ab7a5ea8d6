/*
 * Starts and stops per-stream writer threads in answer to a client's STREAM command, whose payload
 * carries a stream ID as the job name and "open" or "close" as the job message. Both maps are
 * static, so every handler instance shares the same entries, and either a close command or the
 * socket's close handler can tear a stream down.
 */
package net.elneto.server.handler.stream.message;

import java.util.HashMap;
import java.util.Map;

import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.core.MessageHandler;
import net.elneto.server.handler.stream.SubscribedStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Handler;
import org.vertx.java.core.net.NetSocket;

public class StreamMessageHandler implements MessageHandler {

  private static final String MESSAGE = "STREAM";
  /**
   * Keyed by stream ID, so a second open of the same ID replaces the socket stored for it.
   */
  private static final Map<String, NetSocket> clientStreamMap = new HashMap<>();
  /**
   * Keyed by the socket's toString(), so stopping by stream ID must first find the socket.
   */
  private static final Map<String, SubscribedStreamWriter> writerMap = new HashMap<>();
  private final Logger LOG = LoggerFactory.getLogger(StreamMessageHandler.class);

  public StreamMessageHandler() {
  }

  @Override
  public String getCommandString() {
    return MESSAGE;
  }

  @Override
  public void handle(final JobMessage message, final ClientConnection client) {
    final JobParametersMessage parameters = JobParametersMessage.fromByteArray(message.getPayload());
    final String streamId = parameters.getJobName();
    final String streamCommand = parameters.getJobMessage();

    LOG.debug("Stream: ID={} Command={}", streamId, streamCommand);

    // Matched case-insensitively, so "Open" and "OPEN" both start a stream; any other command does
    // nothing.
    switch (streamCommand.toLowerCase()) {
    case "open":
      startStream(streamId, client.getEndpoint());
      break;
    case "close":
      stopStream(streamId);
      break;
    }
  }

  private void startStream(final String streamId, final NetSocket endpoint) {
    LOG.info("Starting stream: id={} endpoint={}", streamId, endpoint.toString());

    clientStreamMap.put(streamId, endpoint);
    final String clientKey = endpoint.toString();

    SubscribedStreamWriter writer = new SubscribedStreamWriter(endpoint, streamId);
    writerMap.put(clientKey, writer);

    // The writer blocks while it polls its queue, so it gets a thread of its own.
    new Thread(writer).start();

    endpoint.closeHandler(new Handler<Void>() {
      @Override
      public void handle(Void event) {
        LOG.debug("Stopping stream: id={} endpoint={}", streamId, endpoint);
        endpoint.close();
        // The two-argument remove drops the entry only if it still maps to this socket, so a newer
        // open of the same ID stays in place.
        clientStreamMap.remove(streamId, endpoint);

        SubscribedStreamWriter writer = writerMap.remove(clientKey);
        if (writer != null) {
          writer.stop();
        }
      }
    });
  }

  private void stopStream(final String streamId) {
    NetSocket socket = clientStreamMap.remove(streamId);
    // With no socket known for the ID, the key is null and the writer lookup below finds nothing
    // to stop.
    final String clientKey = socket != null ? socket.toString() : null;
    LOG.debug("Stopping stream: id={} endpoint={}", streamId, socket);

    if (socket != null) {
      socket.close();
    }

    SubscribedStreamWriter writer = writerMap.remove(clientKey);
    if (writer != null) {
      writer.stop();
    }
  }

}
