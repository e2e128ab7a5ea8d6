/*
 * A Client built in stream mode, whose connections pass each received packet's bytes to the
 * onStream callback along with the connection name. Open and close requests travel as STREAM job
 * messages. Their parameters carry the stream ID as the job name and the command word as the job
 * message.
 */
package net.elneto.api;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;

/**
 * A Client whose connections go to the stream server (port 10002) and receive a job's output
 * stream, one entry a packet.
 */
public class StreamClient extends Client {

	public StreamClient() {
		super(true);
	}

	/**
	 * The override narrows the return type, so a chain of calls can still reach onStream and the
	 * other StreamClient methods.
	 */
	@Override
	public StreamClient onConnect(Consumer<String> onConnect) {
		super.onConnect(onConnect);
		return this;
	}

	@Override
	public StreamClient onDisconnect(Consumer<String> onDisconnect) {
		super.onDisconnect(onDisconnect);
		return this;
	}

	/**
	 * Set this before addClient: the stream callback wired there calls onStream as soon as data
	 * arrives.
	 */
	public StreamClient onStream(BiConsumer<String, byte[]> onStream) {
		this.onStream = onStream;
		return this;
	}

	public void openStream(String name, String streamId) {
		sendStreamCommand(name, streamId, "open");
	}

	public void closeStream(String name, String streamId) {
		sendStreamCommand(name, streamId, "close");
	}

	private void sendStreamCommand(String name, String streamId, String command) {
		JobParametersMessage parameters = new JobParametersMessage(streamId, null, command);
		sendMessage(name, new JobMessage("STREAM", parameters.toByteArray()).toByteArray());
	}
}
