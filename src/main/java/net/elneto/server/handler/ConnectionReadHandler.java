package net.elneto.server.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elneto.data.message.JobMessage;
import net.elneto.server.ClientConnection;
import net.elneto.server.handler.message.ListMessageHandler;
import net.elneto.server.handler.message.StartMessageHandler;
import net.elneto.server.handler.message.StatusMessageHandler;
import net.elneto.server.handler.message.StopMessageHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;

/**
 * This class manages the read stream from the connecting clients.  The
 * length of the read buffer is arranged into the inbound stream so
 * we know how many bytes we should accept before moving into an new 
 * frame.
 * 
 */
public class ConnectionReadHandler implements Handler<Buffer> {

	private final ClientConnection client;
	private Buffer currentBuffer;
	private final List<MessageHandler> messageHandlers;
	private final Logger LOG = LoggerFactory.getLogger(ConnectionReadHandler.class);
	
	public ConnectionReadHandler(final ClientConnection client) {
		this.client = client;
		currentBuffer = new Buffer();
		messageHandlers = new ArrayList<>();
		messageHandlers.add(new ListMessageHandler());
		messageHandlers.add(new StartMessageHandler());
		messageHandlers.add(new StopMessageHandler());
		messageHandlers.add(new StatusMessageHandler());
	}

	/**
	 * This method passes the message to the first handler that can handle it,
	 * and logs a warning if none can.
	 *   
	 * @param message the message received from the client.
	 */
	private void handleMessage(JobMessage message) {
		for (MessageHandler handler : messageHandlers) if (handler.canHandle(message)) { handler.handle(message, client); return; }
		LOG.warn("Unknown command received from client at {}: {}", client.getEndpoint().remoteAddress(), message.getMessage());
	}
	
	@Override
	public void handle(Buffer buffer) {
		byte[] data = null;
		
		// zero, we're expecting a new buffer.
		if (client.getExpectedPayloadSize() == 0) {
			int payloadSize = 0;
			if (buffer.length() < 4) {
				LOG.debug("READ: incomplete payload header: length={}", buffer.length());
				client.getEndpoint().close();
				return;
			}
			data = buffer.getBytes();
			payloadSize = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
			if (payloadSize < 0 || payloadSize > 16384L) { 
				LOG.debug("READ: unexpected payload size: sent={} max={}", payloadSize, 16384L);
				client.getEndpoint().close();
				return;
			}
			LOG.debug("READ: payloadSize={} appendedBufferSize={}", payloadSize, buffer.length());
			byte[] newData = new byte[data.length - 4];
			System.arraycopy(data, 4, newData, 0, data.length - 4);
			client.setExpectedPayloadSize(payloadSize);
			client.getReadBuffer().setBytes(0, newData);
		} else {
			// we've already set a payload size, so append the buffer.
			client.getReadBuffer().appendBuffer(buffer);
		}

		data = client.getReadBuffer().getBytes();
		// we'll wait for all the bytes to be read before continuing... otherwise, we
		// should be sent back into the read stream because the buffer is not ready.
		if (data.length >= client.getExpectedPayloadSize()) {
			int newBufferLength=(int)(data.length - client.getExpectedPayloadSize());
			byte[] newBuffer = null;
			if (newBufferLength > 0) {
				newBuffer = new byte[newBufferLength];
				System.arraycopy(data, (int)(client.getExpectedPayloadSize()), newBuffer, 0, newBufferLength);
				data = Arrays.copyOf(data, (int)client.getExpectedPayloadSize());
				LOG.debug("READ: appended read-ahead buffer: length={}", currentBuffer.length());
			}
			LOG.debug("READ: full packet received: length={}", client.getExpectedPayloadSize());
			// clearing also resets the expected payload size for the next message
			client.clearReadBuffer();
			JobMessage jMessage = JobMessage.fromByteArray(data);
			LOG.debug("READ: message requested: {}", jMessage);
			handleMessage(jMessage);
			// the bytes read beyond this message start the next one
			if (newBuffer != null) handle(new Buffer(newBuffer));
		}
	} // end method handle

}
