/*
 * Tests the server's building blocks one at a time: job registry loading, stream registry status,
 * stopping a queued job with a single executor, the class-restricted queue, packet framing, and
 * the stream client's reassembly of packets split across reads. The static block runs when the
 * class loads, so the property is set before any test starts the server.
 */
package net.elneto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.elneto.api.StreamClient;
import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.job.example.Clock;
import net.elneto.registry.JobRegistry;
import net.elneto.registry.StreamRegistry;
import net.elneto.util.thread.StrictBlockingQueue;

import org.junit.Test;

/**
 * The rules that the jobs rest on.
 */
public class RulesTest {

	static {
		// one job executor, so that a second job waits in the queue
		System.setProperty("server.threads.max", "1");
	}

	@Test
	public void jobRegistrySkipsIncompleteAndUnknownEntries() {
		Properties props = new Properties();
		// Only entries 1 to jobs.count are expected to be read, and only entry 4 to register,
		// giving exactly one more job.
		props.setProperty("jobs.count", "4");
		props.setProperty("jobs.1.classname", "net.elneto.job.example.Sleep");
		props.setProperty("jobs.2.name", "nameless");
		props.setProperty("jobs.3.classname", "net.elneto.job.example.NoSuchJob");
		props.setProperty("jobs.3.name", "ghost");
		props.setProperty("jobs.4.classname", "net.elneto.job.example.Clock");
		props.setProperty("jobs.4.name", "tick");
		props.setProperty("jobs.5.classname", "net.elneto.job.example.Counter");
		props.setProperty("jobs.5.name", "beyond-the-count");
		// The count is taken relative to the jobs already registered, since the registry instance
		// is shared.
		int registered = JobRegistry.instance().getJobs().size();
		JobRegistry.instance().loadFromProperties(props);
		assertEquals(registered + 1, JobRegistry.instance().getJobs().size());
		assertTrue(JobRegistry.instance().get("tick") instanceof Clock);
		assertNull(JobRegistry.instance().get("ghost"));
	}

	@Test
	public void streamStatusFollowsItsEntries() throws Exception {
		StreamRegistry streams = StreamRegistry.instance();
		String id = UUID.randomUUID().toString();
		// An unknown ID reports NOT FOUND; an open stream is ACTIVE, a closed one with entries
		// INACTIVE, and a closed, drained one EMPTY.
		assertEquals("NOT FOUND", streams.getStatus(id));
		assertFalse(streams.exists(id));
		streams.openStream(id);
		assertTrue(streams.exists(id));
		assertEquals("ACTIVE", streams.getStatus(id));
		streams.write(id, "one".getBytes());
		streams.write(id, "two".getBytes());
		assertEquals(2, streams.getSize(id));
		streams.closeStream(id);
		assertEquals("INACTIVE", streams.getStatus(id));
		assertArrayEquals("one".getBytes(), streams.getStream(id).take());
		// Each take is followed by decrementStreamSize, and the status follows that size.
		streams.decrementStreamSize(id);
		assertArrayEquals("two".getBytes(), streams.getStream(id).take());
		streams.decrementStreamSize(id);
		assertEquals("EMPTY", streams.getStatus(id));
		// A third decrement on two entries is expected to leave the size at 0, not below it.
		streams.decrementStreamSize(id);
		assertEquals(0, streams.getSize(id));
	}

	@Test
	public void aQueuedJobIsListedAndCanBeStopped() throws Exception {
		TestServer.start("-p", TestServer.JOBS);
		TestClient client = new TestClient();
		String running = client.start("sleep", "30");
		// Waiting until the first job runs means it holds the only executor, so the second stays
		// QUEUED.
		client.awaitStatus(running, "RUNNING");
		String queued = client.start("sleep", "30");
		assertEquals("QUEUED", client.status(queued));
		// The filter word matches in any case: Queued and queued select the same jobs.
		assertEquals(Arrays.asList(queued), client.ids("Queued"));
		assertTrue(client.ids("all").containsAll(Arrays.asList(running, queued)));
		assertEquals(true, client.request("STOP", null, new JobParametersMessage(queued, null, "not needed")));
		// A stopped queued job is expected to disappear, giving NOT FOUND, while the running job
		// becomes STOPPED.
		assertEquals("NOT FOUND", client.status(queued));
		assertTrue(client.ids("queued").isEmpty());
		assertEquals(true, client.request("STOP", null, new JobParametersMessage(running, null, null)));
		client.awaitStatus(running, "STOPPED");
	}

	@Test
	public void strictBlockingQueueTakesOnlyRegisteredClasses() throws Exception {
		// Capacity 2: once 1 and 2L are held, offering 3 returns false even though Integer is an
		// allowed Number.
		StrictBlockingQueue<Object> queue = new StrictBlockingQueue<>(2);
		assertRejected(queue, 1);
		queue.addAllowedClass(Number.class);
		assertTrue(queue.add(1));
		assertRejected(queue, "text");
		assertTrue(queue.offer(2L));
		assertFalse(queue.offer(3));
		assertEquals(Arrays.asList(1, 2L), Arrays.asList(queue.toArray()));
	}

	/**
	 * Expects add, offer and put each to throw IllegalArgumentException for an element of an
	 * unregistered class.
	 */
	private static void assertRejected(StrictBlockingQueue<Object> queue, Object element) throws Exception {
		for (int i = 0; i < 3; i++) {
			try {
				if (i == 0) queue.add(element);
				else if (i == 1) queue.offer(element);
				else queue.put(element);
				fail("accepted " + element);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void packetsCarryABigEndianLength() {
		// 258 bytes give a 262-byte packet; 258 is 0x00000102, so the header bytes are 0, 0, 1, 2.
		byte[] packet = DataSerializer.packetize(new byte[258]);
		assertEquals(262, packet.length);
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, Arrays.copyOf(packet, 4));
		assertEquals(258, DataSerializer.getPacketSize(packet));
		JobMessage message = (JobMessage) DataSerializer.deserialize(new JobMessage("STATUS", "id", null).toByteArray());
		assertEquals("STATUS", message.getMessage());
		assertEquals("id", message.getAction());
	}

	@Test
	public void theClientReadsPacketsThatArriveTogetherOrInPieces() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			BlockingQueue<String> entries = new LinkedBlockingQueue<>();
			StreamClient stream = new StreamClient();
			// The disconnect callback adds the END marker, so the test can check that every entry
			// arrived before the close.
			stream.onConnect(x -> {}).onDisconnect(x -> entries.add(TestClient.END))
				.onStream((name, data) -> entries.add(new String(data)));
			stream.addClient("raw", "localhost:" + server.getLocalPort());
			try (Socket socket = server.accept()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				for (String entry : new String[] { "one", "two", "three" })
					bytes.write(DataSerializer.packetize(entry.getBytes()));
				byte[] all = bytes.toByteArray();
				OutputStream out = socket.getOutputStream();
				// The packets are 7, 7 and 9 bytes, 23 in all, so this writes 13 bytes: the first
				// packet and all of the second but its last byte.
				out.write(all, 0, all.length - 10); // two packets, and the third's header in part
				out.flush();
				// The pause lets the client read the partial data before the rest arrives.
				Thread.sleep(200);
				out.write(all, all.length - 10, 10);
				out.flush();
				for (String entry : new String[] { "one", "two", "three" })
					assertEquals(entry, entries.poll(10, TimeUnit.SECONDS));
			}
			// Closing the accepted socket ends the connection, which the client reports as a
			// disconnect.
			assertEquals(TestClient.END, entries.poll(10, TimeUnit.SECONDS));
		}
	}
}
