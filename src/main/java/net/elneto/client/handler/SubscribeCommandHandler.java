/*
 * Runs the "subscribe" console command: canHandle accepts arrays whose first token equals
 * "subscribe" ignoring case, and handle, if the "Main" connection reports connected, asks the
 * shared StreamClientCache to open the stream named by the second token, reporting to this
 * handler's PrintWriter.
 */
package net.elneto.client.handler;

import java.io.PrintWriter;

import net.elneto.api.Client;
import net.elneto.client.StreamClientCache;

public class SubscribeCommandHandler extends AbstractCommandHandler {
	
	public SubscribeCommandHandler(final PrintWriter pw, final Client client) {
		super(pw, client);
	}
	
	/**
	 * (non-Javadoc)
	 * @see net.elneto.client.handler.AbstractCommandHandler#handle(java.lang.String[])
	 */
	@Override
	public void handle(final String[] args) {
		if (!getClient().getClientConnection("Main").isConnected())
			getPrintWriter().println("Not connected.\n");
		else {
			if (args.length > 1) {
				StreamClientCache.instance()
					.openStream(args [ 1 ], getPrintWriter());
			}
			else {
				getPrintWriter().println("Subscribe: requires a stream ID argument.");
			}
		}
	}

	/**
	 * (non-Javadoc)
	 * @see net.elneto.client.handler.AbstractCommandHandler#canHandle(java.lang.String[])
	 */
	@Override
	public boolean canHandle(final String[] args) {
		// Null or empty input returns false before args[0] is read; {"SUBSCRIBE", "7"} returns
		// true.
		return (((args == null) || ((args != null) && (args.length < 1))) 
				? false : args [ 0 ].equalsIgnoreCase("subscribe"));
	}
}
