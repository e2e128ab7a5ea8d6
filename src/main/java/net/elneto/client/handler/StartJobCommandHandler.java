/*
 * Handles start by sending a START request over Main, whose parameters carry the job name and the
 * remaining words as the job's arguments.
 */
package net.elneto.client.handler;

import java.io.PrintWriter;
import java.util.Arrays;

import net.elneto.api.Client;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;

public class StartJobCommandHandler extends AbstractCommandHandler {

	public StartJobCommandHandler(final PrintWriter pw, final Client client) {
		super(pw, client);
	}

	/**
	 * "start [job] [args...]": the words after the job name are its parameters.
	 */
	@Override
	public void handle(final String[] args) {
		if (!isConnected()) return;
		if (args.length > 1) {
			// For "start sleep 30" this yields {"30"}; for a bare "start clock" it yields an empty
			// array, not null.
			String[] parameters = Arrays.copyOfRange(args, 2, args.length);
			send(new JobMessage("START", new JobParametersMessage(args[1], parameters, null).toByteArray()));
		} else {
			getPrintWriter().println("Start: requires a job name.");
		}
	}

	@Override
	public boolean canHandle(final String[] args) {
		return isCommand(args, "start");
	}
}
