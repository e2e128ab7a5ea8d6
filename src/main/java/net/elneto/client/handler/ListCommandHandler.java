package net.elneto.client.handler;

import java.io.PrintWriter;

import net.elneto.api.Client;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;

public class ListCommandHandler extends AbstractCommandHandler {

	public ListCommandHandler(final PrintWriter pw, final Client client) {
		super(pw, client);
	}

	/**
	 * "list" asks for the available jobs; "list [filter]" sends the filter word as the job name.
	 */
	@Override
	public void handle(final String[] args) {
		if (!isConnected()) return;
		byte[] payload = (args.length > 1) ? new JobParametersMessage(args[1], null, null).toByteArray() : null;
		send(new JobMessage("LIST", payload));
	}

	@Override
	public boolean canHandle(final String[] args) {
		return isCommand(args, "list");
	}
}
