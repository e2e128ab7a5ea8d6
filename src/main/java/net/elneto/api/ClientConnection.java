package net.elneto.api;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.ServerAuthResponseMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.AsyncResult;
import org.vertx.java.core.AsyncResultHandler;
import org.vertx.java.core.Context;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.VertxFactory;
import org.vertx.java.core.VoidHandler;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.net.NetClient;
import org.vertx.java.core.net.NetSocket;

public class ClientConnection {

	private NetClient client;
	private NetSocket clientSocket;
	private Context socketContext;
	private String clientAddress;
	private String connectStatus;
	private boolean connected;
	private boolean streamMode;
	private Buffer readBuffer;
	private long expectedBufferSize;
	private Consumer<ClientConnectionState> onConnect;
	private Consumer<JobMessage> onMessage;
	private Consumer<ServerAuthResponseMessage> onAuthentication;
	private Consumer<byte[]> onStream;
	
	private final Logger LOG = LoggerFactory.getLogger(ClientConnection.class);
	
	public ClientConnection() {
		this.connected = false;
		this.connectStatus = "Not connected";
		this.client = null;
		this.clientSocket = null;
		this.readBuffer = new Buffer();
		this.expectedBufferSize = 0;
		this.streamMode = false;
	}
	
	public ClientConnection(boolean streamMode) {
		this();
		this.streamMode = streamMode;
	}
	
	public ClientConnection onConnect(Consumer<ClientConnectionState> onConnect) {
		this.onConnect = onConnect;
		return this;
	}
	
	public ClientConnection messageReceived(Consumer<JobMessage> onMessage) {
		this.onMessage = onMessage;
		return this;
	}
	
	public ClientConnection streamReceived(Consumer<byte[]> onStream) {
		this.onStream = onStream;
		return this;
	}
	
	public ClientConnection authReceived(Consumer<ServerAuthResponseMessage> onAuthentication) {
		this.onAuthentication = onAuthentication;
		return this;
	}
	
	public void connect(String endpointSent) {
		Objects.requireNonNull(endpointSent);

		final String endpoint = endpointSent.trim();
		
		if (endpoint.length() == 0) throw new NullPointerException("Endpoint address must not be null.");
		if (this.client != null) throw new IllegalStateException("Connection already established to endpoint at "+clientAddress);
	
		String[] endpoints = endpoint.split(":");
		int endpointPort = (streamMode?10002:10001);
		String endpointIp = null;
		
		try {
			if (endpoints.length == 1) {
				endpointIp = endpoints[0];
			} else {
				endpointIp = endpoints[0];
				endpointPort = Integer.parseInt(endpoints[1]);
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException("Unable to connect to address: "+endpointSent, ex);
		}

		final Vertx vertx = VertxFactory.newVertx();
		final int port = endpointPort;
		final String ip = endpointIp;
		this.connectStatus = "Connecting to "+endpointSent+":"+endpointPort;
		this.clientAddress = endpointIp;
		this.onConnect.accept(ClientConnectionState.WAITING);
		/* Created and connected on the client's own event loop: connected from another thread, the
		 * server's first message could arrive before the handlers below are set, and be lost */
		vertx.runOnContext(x -> {
			this.client = vertx.createNetClient();
			this.client.connect(port, ip, new AsyncResultHandler<NetSocket>(){
				@Override
				public void handle(AsyncResult<NetSocket> netSocketAsyncResult) {
					if (netSocketAsyncResult.succeeded()) {
						connectStatus = "Connected to "+endpointSent;
						connected = true;
						clientSocket = netSocketAsyncResult.result();
						socketContext = vertx.currentContext();
						onConnect.accept(ClientConnectionState.CONNECTED);
						clientSocket.closeHandler(new VoidHandler(){
							@Override
							public void handle() {
								resetState();
								onConnect.accept(ClientConnectionState.CLOSED);
							}
						});
						clientSocket.dataHandler(ClientConnection.this::read);
					} else if (netSocketAsyncResult.failed()) {
						onConnect.accept(ClientConnectionState.FAILED);
						resetState();
					}
				}
			});
		});
	}
	
	private void read(Buffer buffer) {
		byte[] data = null;
		
		/* Sizing process: read the payload size header and keep the payload data that follows it */
		if (expectedBufferSize == 0) {
			int payloadSize = 0;
			/* What an earlier read left over comes first; wait for the whole header */
			readBuffer.appendBuffer(buffer);
			if (readBuffer.length() < 4) return;
			data = readBuffer.getBytes();
			payloadSize = DataSerializer.getPacketSize(data);
			
			LOG.debug("READ: payloadSize={} appendedBufferSize={}", payloadSize, buffer.length());
			byte[] newData = new byte[data.length-4];
			System.arraycopy(data,4,newData,0,data.length-4);
			expectedBufferSize = payloadSize;
			readBuffer = new Buffer(newData);
		} else {
			readBuffer.appendBuffer(buffer);
		}
		
		data = readBuffer.getBytes();
		
		/* If we have the full payload, send it down to the message handler, and carry over any potential overages */
		if (data.length >= expectedBufferSize) {
			int newBufferLength = (int)(data.length - expectedBufferSize);
			byte[] newBuffer = null;
			
			readBuffer = new Buffer();
			
			/* Buffer carryover: if the buffer still has data into the next message, keep the bytes from this point */
			if (newBufferLength > 0) {
				newBuffer = new byte[newBufferLength];
				System.arraycopy(data,(int)expectedBufferSize,newBuffer,0,newBufferLength);
			}
			
			/* Keep only this message's payload, then reset the expectedBufferSize counter for the next message */
			data = Arrays.copyOf(data, (int)expectedBufferSize);
			expectedBufferSize = 0;
			LOG.debug("READ: received full packet: length={}", expectedBufferSize);
			if (streamMode) {
				onStream.accept(data);
			} else {
				Object dataObject = DataSerializer.deserialize(data);
				if (dataObject instanceof JobMessage) {
					onMessage.accept((JobMessage)dataObject);
				} else if (dataObject instanceof ServerAuthResponseMessage) {
					onAuthentication.accept((ServerAuthResponseMessage)dataObject);
				}
			}
			/* The bytes read beyond this message start the next one */
			if (newBuffer != null) read(new Buffer(newBuffer));
		}
	}
	
	private void resetState() {
		this.client = null;
		this.connectStatus = "Not connected";
		this.connected = false;
		this.clientSocket = null;
	}
	
	public void disconnect() {
		if (client == null) return;
		client.close();
		resetState();
	}
	
	public void sendMessage(byte[] data) {
		Objects.requireNonNull(data);
		/* Written on the socket's own event loop: written from another thread during a read, it may never be flushed */
		final NetSocket socket = clientSocket;
		socketContext.runOnContext(x -> socket.write(new Buffer(data)));
		LOG.debug("sendMessage: Writing: size={}", data.length);
	}
	
	public String getConnectStatus() { return this.connectStatus; }
	
	public boolean isConnected() { return this.connected; } 
	
}
