/*
 * Handles quit or exit by disconnecting Main, flushing the writer so that buffered output is
 * written, and then ending the JVM with status 0.
 */
package net.elneto.client.handler;

import java.io.PrintWriter;

import net.elneto.api.Client;

public class QuitCommandHandler extends AbstractCommandHandler {

	public QuitCommandHandler(final PrintWriter pw, final Client client) {
		super(pw, client);
	}

	@Override
	public void handle(final String[] args) {
		getClient().getClientConnection("Main").disconnect();
		getPrintWriter().flush();
		System.exit(0);
	}

	@Override
	public boolean canHandle(final String[] args) {
		return isCommand(args, "quit") || isCommand(args, "exit");
	}
}
