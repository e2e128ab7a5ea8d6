package net.elneto.client.handler;

import java.io.PrintWriter;

import net.elneto.api.Client;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;

public class StopJobCommandHandler extends AbstractCommandHandler {

	public StopJobCommandHandler(final PrintWriter pw, final Client client) {
		super(pw, client);
	}

	/**
	 * "stop [id] [reason]": the job ID goes as the job name, the reason as the job message.
	 */
	@Override
	public void handle(final String[] args) {
		if (!isConnected()) return;
		if (args.length > 1) {
			String reason = (args.length > 2) ? args[2] : null;
			send(new JobMessage("STOP", new JobParametersMessage(args[1], null, reason).toByteArray()));
		} else {
			getPrintWriter().println("Stop: requires a job ID.");
		}
	}

	@Override
	public boolean canHandle(final String[] args) {
		return isCommand(args, "stop");
	}
}
