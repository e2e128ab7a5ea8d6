/*
 * Starts the main and stream servers once in this JVM, then waits until ports 10001 and 10002
 * accept connections. It also supplies the polling wait the tests use and a runner that starts a
 * main class in a child JVM. Its call helper turns checked exceptions into unchecked ones, so
 * calls that throw can be used inside a BooleanSupplier.
 */
package net.elneto;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.elneto.server.Server;
import net.elneto.server.StreamServer;

/**
 * Starts the main and stream servers in this JVM, on loopback, as Main starts them.
 */
public class TestServer {

	/**
	 * Uses the parent directory when basedir is not set.
	 */
	public static final String JOBS = new File(System.getProperty("basedir", ".."), "jobs.properties").getPath();
	/**
	 * Read and set only inside synchronized start, so concurrent callers start the servers once.
	 */
	private static boolean started;

	public static synchronized void start(String... args) throws Exception {
		if (started) return;
		// Both servers get the same arguments. The flag is set only after both ports accept, so
		// after a failed start the next call starts them again.
		new Server(args);
		new StreamServer(args);
		await(() -> listens(10001) && listens(10002));
		started = true;
	}

	private static boolean listens(int port) {
		// A successful connect means the port is listening; the socket is closed at once.
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/** Waits up to ten seconds for the condition. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		await(condition, () -> "");
	}

	public static void await(BooleanSupplier condition, Supplier<String> message) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Checks every 50 ms and fails with the message once ten seconds pass with the condition
		// still false.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out: " + message.get(), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Runs a main class in a JVM of its own with this input; returns its exit code and output. */
	public static String[] run(String input, String... command) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Three slots for the java binary, -cp and this JVM's classpath, followed by the main
		// class and its arguments.
		String[] line = new String[command.length + 3];
		line[0] = java;
		line[1] = "-cp";
		line[2] = System.getProperty("java.class.path");
		System.arraycopy(command, 0, line, 3, command.length);
		// stderr is merged into stdout, so the output holds both.
		Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		// Closing stdin gives the child the end of its input.
		process.getOutputStream().close();
		assertTrue("still running", process.waitFor(30, TimeUnit.SECONDS));
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(process.exitValue()), output };
	}

	public interface Call<T> {
		T call() throws Exception;
	}

	public static <T> T call(Call<T> call) {
		try {
			return call.call();
		} catch (Exception ex) {
			// The checked exception is kept as the cause.
			throw new IllegalStateException(ex);
		}
	}
}
