/*
 * Prints the fixed command summary to the handler's writer when the first word is help, in any
 * case; it needs no connection and ignores any further words.
 */
package net.elneto.client.handler;

import java.io.PrintWriter;

import net.elneto.api.Client;

public class HelpCommandHandler extends AbstractCommandHandler {

	public HelpCommandHandler(final PrintWriter pw, final Client client) {
		super(pw, client);
	}

	@Override
	public void handle(final String[] args) {
		PrintWriter out = getPrintWriter();
		out.println("Commands:");
		out.println("    connect [host[:port]]        Connects to a server (default port 10001).");
		out.println("    disconnect                   Disconnects from the server.");
		out.println("    status                       Shows the connection status.");
		out.println("    login [user] [password]      Logs in to the server.");
		out.println("    list [all|queued|running|completed|stopped|failed]");
		out.println("                                 Lists the available jobs, or the jobs in that state.");
		out.println("    start [job] [args...]        Queues a job; prints its ID.");
		out.println("    stop [id] [reason]           Stops a job.");
		out.println("    status [id]                  Shows a job's status.");
		// These two lines follow StreamCommandHandler: status and size are asked of the main
		// server, while open and close go to the stream server.
		out.println("    stream status|size [id]      Shows the status or size of a job's output stream.");
		out.println("    stream open|close [id]       Opens or closes a job's output stream.");
		out.println("    subscribe|unsubscribe [id]   The same as stream open|close.");
		out.println("    help                         Shows this help.");
		out.println("    quit|exit                    Disconnects and leaves.");
		out.println();
	}

	@Override
	public boolean canHandle(final String[] args) {
		// isCommand also turns down a null or empty word array, so blank input never reaches
		// handle.
		return isCommand(args, "help");
	}
}
