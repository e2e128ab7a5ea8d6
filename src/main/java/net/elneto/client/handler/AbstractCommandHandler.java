package net.elneto.client.handler;

import java.io.PrintWriter;

import net.elneto.api.Client;
import net.elneto.data.message.JobMessage;

public abstract class AbstractCommandHandler implements CommandHandler {

	private final PrintWriter pw;
	private final Client client;

	public AbstractCommandHandler(final PrintWriter pw, final Client client) {
		this.pw = pw;
		this.client = client;
	}

	public PrintWriter getPrintWriter() {
		return pw;
	}

	public Client getClient() {
		return client;
	}

	/**
	 * @return true if the "Main" connection is up; otherwise prints that it is not
	 */
	protected boolean isConnected() {
		if (client.getClientConnection("Main").isConnected()) return true;
		pw.println("Not connected.\n");
		return false;
	}

	/**
	 * Sends the request to the server over the "Main" connection.
	 */
	protected void send(final JobMessage message) {
		client.sendMessage("Main", message.toByteArray());
	}

	/**
	 * @return true if the first word is the command word, case being ignored
	 */
	protected static boolean isCommand(final String[] args, final String command) {
		return args != null && args.length > 0 && args[0].equalsIgnoreCase(command);
	}
}
