package net.elneto.client.handler;

import java.io.PrintWriter;

import net.elneto.api.Client;
import net.elneto.data.message.JobMessage;

public class StatusCommandHandler extends AbstractCommandHandler {

	public StatusCommandHandler(final PrintWriter pw, final Client client) {
		super(pw, client);
	}

	/**
	 * "status [id]": the job ID travels as the message's action.
	 */
	@Override
	public void handle(final String[] args) {
		if (isConnected()) send(new JobMessage("STATUS", args[1], null));
	}

	/**
	 * Bare "status" is left to the connection status.
	 */
	@Override
	public boolean canHandle(final String[] args) {
		return isCommand(args, "status") && args.length > 1;
	}
}
