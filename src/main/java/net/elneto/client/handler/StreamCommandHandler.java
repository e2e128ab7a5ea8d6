package net.elneto.client.handler;

import java.io.PrintWriter;

import net.elneto.api.Client;
import net.elneto.client.StreamClientCache;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;

public class StreamCommandHandler extends AbstractCommandHandler {

	public StreamCommandHandler(final PrintWriter pw, final Client client) {
		super(pw, client);
	}

	/**
	 * "stream open|close [id]" opens or closes the job's output stream on the stream server;
	 * "stream status|size [id]" asks the main server, with the stream ID as the job name.
	 */
	@Override
	public void handle(final String[] args) {
		if (!isConnected()) return;
		if (args.length < 3) {
			getPrintWriter().println("Stream: requires a command (status, size, open, close) and a stream ID.");
			return;
		}
		switch (args[1].toLowerCase()) {
			case "open":
				StreamClientCache.instance().openStream(args[2], getPrintWriter());
				break;
			case "close":
				StreamClientCache.instance().closeStream(args[2], getPrintWriter());
				break;
			default:
				send(new JobMessage("STREAM", new JobParametersMessage(args[2], null, args[1]).toByteArray()));
		}
	}

	@Override
	public boolean canHandle(final String[] args) {
		return isCommand(args, "stream");
	}
}
