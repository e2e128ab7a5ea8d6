package net.elneto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jline.console.ConsoleReader;
import net.elneto.client.ClientCommandHandler;

/**
 * The client's command line as Main builds it, over in-memory streams.
 */
public class TestConsole {

	public final ClientCommandHandler handler;
	private final ConsoleReader reader;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	public TestConsole(String username, String password) throws Exception {
		reader = new ConsoleReader(new ByteArrayInputStream(new byte[0]), output);
		handler = new ClientCommandHandler(reader, username, password);
	}

	public String printed() throws Exception {
		reader.flush();
		return output.toString();
	}

	/** Handles the command; returns what it printed at once. */
	public String run(String command) throws Exception {
		int start = printed().length();
		handler.handle(command);
		return printed().substring(start);
	}

	/** Handles the command; returns all that is printed until the text appears. */
	public String await(String command, String text) throws Exception {
		int start = printed().length();
		handler.handle(command);
		TestServer.await(() -> TestServer.call(() -> printed().substring(start).contains(text)), () -> TestServer.call(() -> printed().substring(start)));
		return printed().substring(start);
	}

	public void connect() throws Exception {
		run("connect localhost");
		TestServer.await(() -> TestServer.call(() -> run("status").equals("Connected to localhost\n\n")));
	}
}
