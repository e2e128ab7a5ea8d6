package net.elneto.api;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.ServerAuthRequestMessage;

/**
 * Keeps named connections to the main server and hands their events on to the callbacks set here.
 */
public class Client {

	private final Map<String, ClientConnection> connections = new HashMap<>();
	private final boolean streamMode;
	private Consumer<String> onConnect;
	private Consumer<String> onDisconnect;
	private BiConsumer<String, JobMessage> onMessage;
	private Consumer<Boolean> onAuthentication;
	protected BiConsumer<String, byte[]> onStream;

	public Client() {
		this(false);
	}

	protected Client(boolean streamMode) {
		this.streamMode = streamMode;
	}

	public Client onConnect(Consumer<String> onConnect) {
		this.onConnect = onConnect;
		return this;
	}

	public Client onDisconnect(Consumer<String> onDisconnect) {
		this.onDisconnect = onDisconnect;
		return this;
	}

	public Client onMessage(BiConsumer<String, JobMessage> onMessage) {
		this.onMessage = onMessage;
		return this;
	}

	public Client onAuthentication(Consumer<Boolean> onAuthentication) {
		this.onAuthentication = onAuthentication;
		return this;
	}

	/**
	 * Connects the connection of this name to the endpoint (host or host:port).
	 */
	public void addClient(String name, String endpoint) {
		getClientConnection(name).onConnect(state -> {
			if (state == ClientConnectionState.CONNECTED) {
				onConnect.accept(endpoint);
			} else if (state == ClientConnectionState.CLOSED || state == ClientConnectionState.FAILED) {
				onDisconnect.accept(endpoint);
			}
		}).messageReceived(message -> onMessage.accept(name, message))
			.authReceived(response -> onAuthentication.accept(response.isAuthenticated()))
			.streamReceived(data -> onStream.accept(name, data))
			.connect(endpoint);
	}

	/**
	 * @return the connection of this name; a new, unconnected one if there is none yet
	 */
	public ClientConnection getClientConnection(String name) {
		return connections.computeIfAbsent(name, x -> new ClientConnection(streamMode));
	}

	/**
	 * Sends the data to the connection of this name, behind its length header.
	 */
	public void sendMessage(String name, byte[] data) {
		getClientConnection(name).sendMessage(DataSerializer.packetize(data));
	}

	public void authenticate(String name, String username, String password) {
		sendMessage(name, DataSerializer.serialize(new ServerAuthRequestMessage(username, password)));
	}
}
