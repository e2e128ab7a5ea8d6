package net.elneto.server.handler.stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.core.MessageHandler;
import net.elneto.server.handler.stream.message.StreamMessageHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;

/**
 * <b><code>ConnectionReadHandler</code></b> reads incoming data and dispatches
 * messages to the appropriate <tt>MessageHandler</tt>.
 *
 */
public class ConnectionReadHandler implements Handler<Buffer> {

  private final ClientConnection client;
  private Buffer currentBuffer;
  private final List<MessageHandler> messageHandlers;
  private final Logger LOG = LoggerFactory.getLogger(ConnectionReadHandler.class);

  /**
   * Instantiates a new <code>ConnectionReadHandler</code> object.
   *
   * @param client the client request/connection
   */
  public ConnectionReadHandler(final ClientConnection client) {
    this.client = client;
    currentBuffer = new Buffer();
    messageHandlers = new ArrayList<>();

    //At this time, this is the only available <MessageHandler>
    messageHandlers.add(new StreamMessageHandler());
  }

  /**
   * Dispatches the message to the first handler that can handle it.
   */
  private void handleMessage(final JobMessage message) {
    for (MessageHandler handler : messageHandlers) {
      if (handler.canHandle(message)) {
        handler.handle(message, client);
        return;
      }
    }
    LOG.warn("Unknown command received from client at {}: {}", client.getEndpoint().remoteAddress(),
        message.getMessage());
  }

  /**
   * The main method of communication between the client and the server, this
   * method is called as packets from the client are received asynchronously.
   *
   * Once it is fully received, it is routed to the appropriate
   * <tt>MessageHandler</tt> for processing.
   */
  @Override
  public void handle(final Buffer buffer) {
    byte[] data = null;
    // check if we're not already receiving a message
    if (client.getExpectedPayloadSize() == 0L) {
      int payloadSize = 0;

      // wait until the bytes left over from an earlier read and this buffer hold the whole header
      client.getReadBuffer().appendBuffer(buffer);
      if (client.getReadBuffer().length() < 4) return;
      // read 4 bytes to determine packet size
      data = client.getReadBuffer().getBytes();
      payloadSize = DataSerializer.getPacketSize(data);

      if (payloadSize > ClientConnection.MAX_PAYLOAD) {
        LOG.debug("READ: unexpected payload size: sent={} max={}", payloadSize, ClientConnection.MAX_PAYLOAD);
        client.getEndpoint().close();
        return;
      }

      LOG.debug("READ: payloadSize={} appendedBufferSize={}", payloadSize, buffer.length());

      // save the payload size expected and store the packet data without the first
      // four bytes which we already read
      byte[] newData = new byte[data.length - 4];
      System.arraycopy(data, 4, newData, 0, data.length - 4);
      client.clearReadBuffer();
      client.setExpectedPayloadSize(payloadSize);

      client.getReadBuffer().setBytes(0, newData);
    } else {
      client.getReadBuffer().appendBuffer(buffer);
    }

    data = client.getReadBuffer().getBytes();

    // if our buffer is large enough, handle it!
    if (data.length >= client.getExpectedPayloadSize()) {
      // length of the data read beyond the current message
      int newBufferLength = (int) (data.length - client.getExpectedPayloadSize());
      byte[] newBuffer = null;

      // if we have appended excess data to our buffer
      if (newBufferLength > 0) {
        // create a new buffer and put excess in it
        newBuffer = new byte[newBufferLength];
        System.arraycopy(data, (int) client.getExpectedPayloadSize(), newBuffer, 0, newBufferLength);
        data = Arrays.copyOf(data, (int) client.getExpectedPayloadSize());
        LOG.debug("READ: appended read-ahead buffer: length={}", currentBuffer.length());
      }

      // we're done with this message, note that for the logs
      LOG.debug("READ: full packet received: length={}", client.getExpectedPayloadSize());
      // Clean out our read buffer for the new message
      client.clearReadBuffer();

      // create data object
      final Object dataObject = DataSerializer.deserialize(data);
      LOG.debug("Got message: {}", dataObject.getClass().getName());

      if (dataObject instanceof JobMessage) {
        JobMessage jMessage = (JobMessage) dataObject;
        LOG.debug("READ: message requested: {}", jMessage);

        handleMessage(jMessage);
      } else {
        LOG.warn("Unknown message received: " + dataObject.getClass().getName());
      }
      // the bytes read beyond this message start the next one
      if (newBuffer != null) handle(new Buffer(newBuffer));
    }
  }
}
