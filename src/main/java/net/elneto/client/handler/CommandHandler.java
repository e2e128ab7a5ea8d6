package net.elneto.client.handler;

/**
 * A command typed at the client's prompt, split into its words.
 */
public interface CommandHandler {

	public void handle(String[] args);

	public boolean canHandle(String[] args);
}
