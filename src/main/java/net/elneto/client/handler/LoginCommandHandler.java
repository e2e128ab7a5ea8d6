/*
 * Handles login by sending the username and the MD5 hex of the password as an authentication
 * request over the Main connection, once that connection is up.
 */
package net.elneto.client.handler;

import java.io.PrintWriter;

import net.elneto.api.Client;
import net.elneto.data.MD5;

public class LoginCommandHandler extends AbstractCommandHandler {

	public LoginCommandHandler(final PrintWriter pw, final Client client) {
		super(pw, client);
	}

	@Override
	public void handle(final String[] args) {
		if (!isConnected()) return;
		// Both words after login are needed; any further words are ignored.
		if (args.length > 2)
			getClient().authenticate("Main", args[1], MD5.md5(args[2]));
		else
			getPrintWriter().println("Login: requires a username and a password.");
	}

	@Override
	public boolean canHandle(final String[] args) {
		return isCommand(args, "login");
	}
}
