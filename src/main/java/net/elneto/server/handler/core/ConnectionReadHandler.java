package net.elneto.server.handler.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.ServerAuthRequestMessage;
import net.elneto.registry.AuthRegistry;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.core.message.ListMessageHandler;
import net.elneto.server.handler.core.message.StartMessageHandler;
import net.elneto.server.handler.core.message.StatusMessageHandler;
import net.elneto.server.handler.core.message.StopMessageHandler;
import net.elneto.server.handler.core.message.StreamMessageHandler;
import net.elneto.util.AuthenticationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;

/**
 * Read Handler - handles the incoming requests coming in from a client,
 * including job control requests and authentication requests.
 */
public class ConnectionReadHandler implements Handler<Buffer> {
  private final ClientConnection client;
  private Buffer currentBuffer;
  private final List<MessageHandler> messageHandlers;
  private final Logger LOG = LoggerFactory.getLogger(ConnectionReadHandler.class);
  
  public ConnectionReadHandler(ClientConnection client) {
    this.client = client;
    this.currentBuffer = new Buffer();
    this.messageHandlers = new ArrayList<>();
    messageHandlers.add(new ListMessageHandler());
    messageHandlers.add(new StartMessageHandler());
    messageHandlers.add(new StopMessageHandler());
    messageHandlers.add(new StatusMessageHandler());
    messageHandlers.add(new StreamMessageHandler());
  }
  
  
  private void handleMessage(JobMessage message) {
    for (MessageHandler handler : messageHandlers) {
      if (handler.canHandle(message)) {
        handler.handle(message, client);
        return;
      }
    }
    
    LOG.warn("Unknown command received from client at {}: {}", client.getEndpoint().remoteAddress(), message.getMessage());
  }
  
  @Override
  public void handle(Buffer buffer) {
    byte[] data = null;
    
    // 1 - determine if we've established a payload size:
    // 2 - if we haven't, grab the first four bytes
    if (client.getExpectedPayloadSize() == 0) {
      int payloadSize = 0;
      
      // grab the size of the payload, after what an earlier read left over; wait for the whole header
      client.getReadBuffer().appendBuffer(buffer);
      if (client.getReadBuffer().length() < 4) return;
      data = client.getReadBuffer().getBytes();
      // 3 - get the payload size, or bail out if it exceeds the maximum
      payloadSize = DataSerializer.getPacketSize(data);
      
      if ((payloadSize > ClientConnection.MAX_PAYLOAD)) {
        LOG.debug("READ: unexpected payload size: sent={} max={}", payloadSize, ClientConnection.MAX_PAYLOAD);
        client.getEndpoint().close();
        return;
      }
      
      LOG.debug("READ: payloadSize={} appendedBufferSize={}", payloadSize, buffer.length());
      
      byte[] newData = new byte[data.length-4];
      System.arraycopy(data, 4, newData, 0, newData.length);
      
      client.clearReadBuffer();
      client.setExpectedPayloadSize(payloadSize);
      client.getReadBuffer().setBytes(0, newData);
    } else {
      client.getReadBuffer().appendBuffer(buffer);
    }
    
    // 1 - append the data to the current buffer we're reading
    // 2 - if we have everything we're expecting, continue
    // 3 - if not, move on until we do
    data = client.getReadBuffer().getBytes();
    
    if (data.length >= client.getExpectedPayloadSize()) {
      // 0 - get the amount of buffer we're going to read, and chunk any 'extra' bytes on there
      //     for the next round
      // 1 - create a buffer size off of the remaining size of the buffer
      // 2 - reset the buffer
      // 3 - once this message is handled, read these bytes as the start of the next one
      int newBufferLength = (int)(data.length-client.getExpectedPayloadSize());
      byte[] newBuffer = null;
      if (newBufferLength > 0) {
        // copy the bytes we already read, but didn't use
        newBuffer = new byte[newBufferLength];
        System.arraycopy(data, (int)client.getExpectedPayloadSize(), newBuffer, 0, newBufferLength);
        data = Arrays.copyOf(data, (int)client.getExpectedPayloadSize());
        
        LOG.debug("READ: appended read-ahead buffer: length={}", currentBuffer.length());
      }
      
      LOG.debug("READ: full packet received: length={}", client.getExpectedPayloadSize());
      client.clearReadBuffer();
      
      Object dataObject = DataSerializer.deserialize(data);
      LOG.debug("Got message: {}", dataObject.getClass().getName());
      if (dataObject instanceof JobMessage) {
        JobMessage jMessage = (JobMessage)dataObject;
        LOG.debug("READ: message requested: {}", jMessage);
        handleMessage(jMessage);
      } else if (dataObject instanceof ServerAuthRequestMessage) {
        ServerAuthRequestMessage msg = (ServerAuthRequestMessage)dataObject;
        
        // attempt auth, send status message
        if (AuthRegistry.instance().authenticate(msg.getUsername(), msg.getPassword())) {
          AuthenticationHelper.sendAuthSuccessful(client);
        } else {
          AuthenticationHelper.sendAuthRequired(client);
        }
      } else {
        LOG.warn("Unknown message received: " + dataObject.getClass().getName());
      }
      // the bytes read beyond this message start the next one
      if (newBuffer != null) handle(new Buffer(newBuffer));
    }
  }
}
