/*
 * Drives a TestConsole through each command against a server started once with TestServer.JOBS,
 * and checks the printed text. Each test gets a fresh, unconnected console. The start helper pulls
 * the queued job ID out of the reply so that later commands can name it. Waits repeat their check
 * because replies arrive asynchronously.
 */
package net.elneto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elneto.util.thread.JobManager;
import net.elneto.util.thread.JobManagerCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each command of the client's command line, against the real servers.
 */
public class ClientTest {

	private TestConsole console;

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start("-p", TestServer.JOBS);
	}

	@Before
	public void newConsole() throws Exception {
		console = new TestConsole(null, null);
	}

	private String start(String command) throws Exception {
		// The ID is the run of non-space characters after the prefix; for example, "Job queued:
		// ID=abc-1" yields abc-1.
		Matcher id = Pattern.compile("Job queued: ID=(\\S+)").matcher(console.await(command, "Job queued: ID="));
		assertTrue(id.find());
		return id.group(1);
	}

	@Test
	public void connectStatusAndDisconnect() throws Exception {
		// Bare status gives the connection message, which has no period, unlike the job handlers'
		// "Not connected."
		assertEquals("Not connected\n\n", console.run("status"));
		assertEquals("Usage: connect [ip:port]\n\n", console.run("connect"));
		console.run("connect localhost:10001");
		// The upper-case STATUS checks that commands match in any case; the wait repeats until the
		// console reports the connection.
		TestServer.await(() -> TestServer.call(() -> console.run("STATUS").equals("Connected to localhost:10001\n\n")));
		console.run("disconnect");
		assertEquals("Not connected\n\n", console.run("status"));
	}

	@Test
	public void listShowsTheAvailableJobsAndTheJobsInAState() throws Exception {
		console.connect();
		String available = console.await("list", " - 'sleep' (Sleeps for a determinant amount of time, default 30 seconds.)");
		assertTrue(available.startsWith("Available jobs on this server:\n"));
		assertTrue(available.contains(" - 'clock' (Retrieves server time at time of request.)\n"));
		String clock = start("start clock");
		// The job manager is queried directly, so the list is asked for only after clock has
		// completed.
		TestServer.await(() -> JobManager.instance().status(clock).equals("COMPLETED"));
		// Table rows pad the status to a fixed width, so the match includes the trailing spaces.
		console.await("list completed", "| " + clock + " | COMPLETED      |");
		console.await("list all", "| " + clock + " | COMPLETED      |");
	}

	@Test
	public void startStatusStreamAndStopAJob() throws Exception {
		console.connect();
		String sleep = start("start sleep 30");
		TestServer.await(() -> TestServer.call(() -> console.await("status " + sleep, "Job status: ").contains("RUNNING")));
		TestServer.await(() -> TestServer.call(() -> console.await("stream status " + sleep, "Stream response: ").contains("ACTIVE")));
		console.await("stream size " + sleep, "Stream response: 1\n");
		// The quoted reason is expected to reach the job as one argument, no more, which is
		// checked through the job's stop context.
		console.await("stop " + sleep + " \"no more\"", "Job stopped: result=true\n");
		console.await("status " + sleep, "Job status: STOPPED\n");
		assertEquals("no more", JobManagerCache.instance().findJobStatus(sleep).getJobContext().getJobStopReason());
		console.await("list stopped", "| " + sleep + " | STOPPED        |");
		// Stopping an unknown ID reports false rather than failing.
		console.await("stop no-such-id", "Job stopped: result=false\n");
	}

	@Test
	public void streamOpenAndSubscribePrintEveryEntry() throws Exception {
		console.connect();
		String counter = start("start counter 2");
		// Each stream entry is printed behind the ID in brackets; waiting for the disconnect line
		// ensures every entry has been printed.
		String printed = console.await("stream open " + counter, "[" + counter + "] Disconnected from localhost");
		assertTrue(printed, printed.contains("[" + counter + "] data=Counter: 1\n[" + counter + "] data=Counter: 2\n["
				+ counter + "] data=Counter job complete.\n"));

		String clock = start("start clock");
		TestServer.await(() -> JobManager.instance().status(clock).equals("COMPLETED"));
		printed = console.await("subscribe " + clock, "[" + clock + "] Disconnected from localhost");
		// The number of pieces minus one counts the data= entries; clock is expected to produce
		// three.
		assertEquals(printed, 3, printed.split("\\[" + clock + "\\] data=").length - 1);

		String sleep = start("start sleep 30");
		// sleep is still running, so the wait targets its first entry instead of a disconnect.
		console.await("stream open " + sleep, "[" + sleep + "] data=Currently Sleeping for 30 second(s)");
		assertTrue(console.await("unsubscribe " + sleep, "[" + sleep + "] Disconnected from localhost").contains("Stream closed for stream ID " + sleep + "\n"));
		assertEquals("Stream not open by ID no-such-id\n", console.run("stream close no-such-id"));
		// The sleeping job is stopped directly so that it does not keep running into later tests.
		JobManager.instance().stop(sleep, null);
	}

	@Test
	public void commandsNeedAConnectionAndTheirArguments() throws Exception {
		// Each command must print the not-connected message before it checks its own arguments.
		for (String command : new String[] { "list", "start clock", "stop x", "status x", "stream size x", "login a b", "subscribe x", "unsubscribe x" })
			assertEquals(command, "Not connected.\n\n", console.run(command));
		console.connect();
		assertEquals("Start: requires a job name.\n", console.run("start"));
		assertEquals("Stop: requires a job ID.\n", console.run("stop"));
		assertEquals("Stream: requires a command (status, size, open, close) and a stream ID.\n", console.run("stream open"));
		assertEquals("Login: requires a username and a password.\n", console.run("login admin"));
		assertEquals("Subscribe: requires a stream ID argument.\n", console.run("subscribe"));
		assertEquals("Unsubscribe: requires a stream ID argument.\n", console.run("unsubscribe"));
		assertEquals("Unknown command: nothing here\n\n", console.run("nothing here"));
		assertTrue(console.run("help").contains("    subscribe|unsubscribe [id]   The same as stream open|close.\n"));
	}

	@Test
	public void quitAndExitEndTheProgram() throws Exception {
		for (String quit : new String[] { "quit", "exit" }) {
			// Runs the client in a separate process, with the quit word followed by help as input;
			// exit code 0 and no help text show that the program ended at the quit word.
			String[] run = TestServer.run(quit + "\nhelp\n", "net.elneto.client.Main", "-c", "localhost");
			assertEquals("0", run[0]);
			assertFalse(run[1], run[1].contains("Commands:"));
		}
	}
}
