/*
 * Exercises the job server end to end: the main and stream servers are started once per class, and
 * each test gets a fresh TestClient connected to the main server. Tests start jobs by name, poll
 * STATUS until a job reaches the expected state, and filter LIST by status. They read job output
 * by subscribing on the stream server, reading each stream until the server closes it. The last
 * two tests build packets with DataSerializer.packetize and send them raw, to check that the
 * servers rejoin a split header and separate two packets sent in one write.
 */
package net.elneto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.elneto.api.ClientConnection;
import net.elneto.api.StreamClient;
import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.data.message.JobResponseMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each server job, through the real servers and the api client.
 */
public class ServerTest {

	private TestClient client;

	@BeforeClass
	public static void startServer() throws Exception {
		// Later calls to TestServer.start return at once, so every test in the JVM shares these
		// servers and their jobs. Tests therefore check the ids they get back instead of assuming
		// an empty server.
		TestServer.start("-p", TestServer.JOBS);
	}

	@Before
	public void connect() throws Exception {
		// A new connection for each test; the TestClient constructor has already taken the
		// authentication reply, so its reply queue starts empty.
		client = new TestClient();
	}

	@Test
	public void startOptions() throws Exception {
		// run starts Main in a separate JVM and returns the exit code as a string at index 0 and
		// the combined output at index 1.
		String[] version = TestServer.run("", "net.elneto.server.Main", "-v");
		assertEquals("0", version[0]);
		assertTrue(version[1], version[1].contains("Version: 0.0.4"));
		String[] help = TestServer.run("", "net.elneto.server.Main", "-h");
		assertEquals("0", help[0]);
		assertTrue(help[1], help[1].contains("-p [file]     Loads the specified properties file."));
		// A missing properties file must give a nonzero exit code and the load error text.
		String[] missing = TestServer.run("", "net.elneto.server.Main", "-p", "no-such.properties");
		assertNotEquals("0", missing[0]);
		assertTrue(missing[1], missing[1].contains("*** Properties file could not be loaded"));
	}

	@Test
	public void listGivesTheRegisteredJobs() throws Exception {
		// Null sends LIST with no parameters; the unrecognised filter "other" must still give all
		// three registered jobs, each AVAILABLE.
		for (String filter : Arrays.asList(null, "other")) {
			Map<String, String> jobs = new HashMap<>();
			for (JobResponseMessage job : client.list(filter)) {
				assertEquals("AVAILABLE", job.getJobStatus());
				jobs.put(job.getJobId(), job.getJobDescription());
			}
			// The jobs are keyed by id, so a size of 3 also shows the ids are distinct.
			assertEquals(3, jobs.size());
			assertEquals("Retrieves server time at time of request.", jobs.get("clock"));
			assertEquals("Counts from 1 to (count), pausing 1 second between.", jobs.get("counter"));
			assertEquals("Sleeps for a determinant amount of time, default 30 seconds.", jobs.get("sleep"));
		}
	}

	@Test
	public void startedJobsRunAndReportTheirStatus() throws Exception {
		String clock = client.start("clock");
		String counter = client.start("counter", "3");
		String sleep = client.start("sleep", "1");
		// An unknown job name still gets an id back: the START is accepted and the job then ends
		// as FAILED.
		String unknown = client.start("no-such-job");
		// counter with 3 pauses a second between counts, so it stays RUNNING long enough for
		// polling to see that state before COMPLETED.
		client.awaitStatus(counter, "RUNNING");
		for (String id : Arrays.asList(clock, counter, sleep))
			client.awaitStatus(id, "COMPLETED");
		client.awaitStatus(unknown, "FAILED");
		// An id that was never issued reports NOT FOUND, not FAILED.
		assertEquals("NOT FOUND", client.status("no-such-id"));
		// Filters match regardless of case. containsAll is used because jobs from other tests may
		// also be completed, while the exact FAILED list holds because no other test starts an
		// unknown job.
		assertTrue(client.ids("completed").containsAll(Arrays.asList(clock, counter, sleep)));
		assertEquals(Arrays.asList(unknown), client.ids("FAILED"));
	}

	@Test
	public void stopEndsARunningJob() throws Exception {
		String sleep = client.start("sleep", "30");
		client.awaitStatus(sleep, "RUNNING");
		assertTrue(client.ids("Running").contains(sleep));
		assertTrue(client.ids("all").contains(sleep));
		// STOP carries the job id and a description in the parameters; the reply is true when the
		// job was stopped, and the description then shows in the stopped list.
		assertEquals(true, client.request("STOP", null, new JobParametersMessage(sleep, null, "enough")));
		client.awaitStatus(sleep, "STOPPED");
		assertTrue(client.list("stopped").stream().anyMatch(x -> x.getJobId().equals(sleep) && x.getJobDescription().equals("enough")));
		assertFalse(client.ids("running").contains(sleep));
		assertFalse(client.ids("failed").contains(sleep));
		// the stopped job's stream is closed, so its subscription ends after the entry it wrote
		TestServer.await(() -> "INACTIVE".equals(TestServer.call(() -> client.stream(sleep, "status"))));
		// One entry: the sleep job wrote its opening line and nothing more before it was stopped.
		assertEquals(1, TestClient.readStream(sleep).size());
		// Stopping an unknown id answers false rather than failing.
		assertEquals(false, client.request("STOP", null, new JobParametersMessage("no-such-id", null, "enough")));
	}

	@Test
	public void streamStatusAndSizeFollowTheJob() throws Exception {
		String sleep = client.start("sleep", "1");
		// Polled because the job runs asynchronously after START returns.
		TestServer.await(() -> "ACTIVE".equals(TestServer.call(() -> client.stream(sleep, "status"))));
		// While the one-second sleep runs, the stream holds one entry; after completion it holds
		// two and is INACTIVE but keeps them.
		assertEquals("1", client.stream(sleep, "SIZE"));
		client.awaitStatus(sleep, "COMPLETED");
		assertEquals("INACTIVE", client.stream(sleep, "Status"));
		assertEquals("2", client.stream(sleep, "size"));
		assertEquals(2, TestClient.readStream(sleep).size());
		// After a full read the server reports the stream EMPTY with size 0.
		assertEquals("EMPTY", client.stream(sleep, "status"));
		assertEquals("0", client.stream(sleep, "size"));
	}

	@Test
	public void subscribersGetEveryEntryInOrder() throws Exception {
		String clock = client.start("clock");
		client.awaitStatus(clock, "COMPLETED");
		List<String> entries = TestClient.readStream(clock);
		// The clock job writes exactly three lines in this order; the list itself is the failure
		// message.
		assertEquals(entries.toString(), 3, entries.size());
		assertTrue(entries.get(0).startsWith("Current Server Time: "));
		assertTrue(entries.get(1).startsWith("Milliseconds: "));
		assertTrue(entries.get(2).startsWith("Nanoseconds: "));

		String counter = client.start("counter", "2");
		// There is no wait for completion here: readStream blocks until the stream closes, so it
		// gets both counts and the completion line.
		assertEquals(Arrays.asList("Counter: 1", "Counter: 2", "Counter job complete."), TestClient.readStream(counter));
	}

	@Test
	public void closeEndsASubscription() throws Exception {
		String sleep = client.start("sleep", "30");
		BlockingQueue<String> entries = new LinkedBlockingQueue<>();
		StreamClient stream = TestClient.openStream(sleep, entries);
		// The first entry shows the subscription is open before it is closed.
		assertTrue(entries.poll(10, TimeUnit.SECONDS).startsWith("Currently Sleeping for 30 second(s)"));
		// The subscription is closed from the client while the job is still sleeping; the
		// disconnect callback then queues END.
		stream.closeStream(sleep, sleep);
		assertEquals(TestClient.END, entries.poll(10, TimeUnit.SECONDS));
		// The 30-second job is stopped so that it does not keep running into later tests.
		client.request("STOP", null, new JobParametersMessage(sleep, null, null));
	}

	@Test
	public void theStreamServerReadsARequestSplitOverReads() throws Exception {
		String clock = client.start("clock");
		client.awaitStatus(clock, "COMPLETED");
		BlockingQueue<String> entries = new LinkedBlockingQueue<>();
		CountDownLatch connected = new CountDownLatch(1);
		StreamClient stream = new StreamClient();
		// Unlike openStream, the connect callback only releases the latch, so nothing is sent
		// until the test sends the open request itself.
		stream.onConnect(x -> connected.countDown()).onDisconnect(x -> entries.add(TestClient.END))
			.onStream((name, data) -> entries.add(new String(data)));
		stream.addClient(clock, "localhost");
		assertTrue(connected.await(10, TimeUnit.SECONDS));
		// A STREAM request with the command open, wrapped in a packet with a header.
		byte[] open = DataSerializer.packetize(new JobMessage("STREAM", new JobParametersMessage(clock, null, "open").toByteArray()).toByteArray());
		ClientConnection connection = stream.getClientConnection(clock);
		sendHeaderSplit(connection, open);
		// The clock stream is complete but unread, so its first entry is the time line, which
		// shows the split request was rejoined.
		assertTrue(entries.poll(10, TimeUnit.SECONDS).startsWith("Current Server Time: "));
	}

	@Test
	public void requestsThatArriveTogetherAreEachAnswered() throws Exception {
		// STATUS carries the job id as its action and has no payload; LIST has no parameters.
		byte[] status = DataSerializer.packetize(new JobMessage("STATUS", "no-such-id", null).toByteArray());
		byte[] list = DataSerializer.packetize(new JobMessage("LIST", null).toByteArray());
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		both.write(status);
		both.write(list);
		ClientConnection connection = client.client.getClientConnection("Main");
		// Both packets go in one write, so the server must find where the first ends from its
		// header.
		connection.sendMessage(both.toByteArray());
		// Replies come back in request order through the shared queue; the LIST reply is a list of
		// the three jobs.
		assertEquals("NOT FOUND", client.next());
		assertEquals(3, ((List<?>) client.next()).size());

		// a header split over two reads
		sendHeaderSplit(connection, status);
		assertEquals("NOT FOUND", client.next());
	}

	/** Sends the packet in two reads, its header split after two bytes. */
	private static void sendHeaderSplit(ClientConnection connection, byte[] packet) throws InterruptedException {
		// Two bytes are less than a header, and the pause lets the server read them on their own
		// before the rest arrives.
		connection.sendMessage(Arrays.copyOf(packet, 2));
		Thread.sleep(200);
		connection.sendMessage(Arrays.copyOfRange(packet, 2, packet.length));
	}
}
