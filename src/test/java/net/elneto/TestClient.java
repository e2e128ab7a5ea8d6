/*
 * Turns the api Client into a blocking request-reply helper. Every reply and the authentication
 * result from the client's callbacks go into one queue, and each request sends a JobMessage, then
 * takes the next item from that queue. Replies are matched by order alone, so each request must be
 * answered before the next one is sent. The static helpers open a separate StreamClient for each
 * stream id and turn its callbacks into a queue of entry strings ended by END.
 */
package net.elneto;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.elneto.api.Client;
import net.elneto.api.StreamClient;
import net.elneto.data.DataSerializer;
import net.elneto.data.message.JobMessage;
import net.elneto.data.message.JobParametersMessage;
import net.elneto.data.message.JobResponseMessage;

/**
 * An api Client on the main server that hands back each reply's payload, or the auth flag.
 */
public class TestClient {

	/**
	 * Queued on disconnect and ends readStream's loop, so it must differ from every real stream
	 * entry.
	 */
	public static final String END = "(disconnected)";

	public final Client client = new Client();
	public final boolean authenticated;
	/**
	 * Holds deserialized payloads from onMessage and the flag from onAuthentication, in arrival
	 * order.
	 */
	private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();

	public TestClient() throws Exception {
		client.onConnect(x -> {}).onDisconnect(x -> {})
			.onMessage((name, message) -> replies.add(DataSerializer.deserialize(message.getPayload())))
			.onAuthentication(replies::add);
		client.addClient("Main", "localhost");
		// The first item after connecting is the authentication flag; taking it here leaves only
		// replies in the queue.
		authenticated = (Boolean) next();
	}

	public Object next() throws InterruptedException {
		// Waits up to ten seconds; on a timeout the null fails the assertion.
		Object reply = replies.poll(10, TimeUnit.SECONDS);
		assertNotNull("no reply", reply);
		return reply;
	}

	public Object request(String message, String action, JobParametersMessage parameters) throws Exception {
		// Null parameters send no payload, as STATUS and an unfiltered LIST need.
		byte[] payload = (parameters == null) ? null : parameters.toByteArray();
		client.sendMessage("Main", new JobMessage(message, action, payload).toByteArray());
		return next();
	}

	public String start(String job, String... args) throws Exception {
		// The job name goes in the id field and its arguments in the second field; the reply is
		// the new job's id.
		return (String) request("START", null, new JobParametersMessage(job, args, null));
	}

	public String status(String jobId) throws Exception {
		return (String) request("STATUS", jobId, null);
	}

	public String stream(String streamId, String command) throws Exception {
		return (String) request("STREAM", null, new JobParametersMessage(streamId, null, command));
	}

	@SuppressWarnings("unchecked")
	public List<JobResponseMessage> list(String filter) throws Exception {
		// The filter travels in the id field of the parameters.
		return (List<JobResponseMessage>) request("LIST", null, (filter == null) ? null : new JobParametersMessage(filter, null, null));
	}

	public List<String> ids(String filter) throws Exception {
		List<String> ids = new ArrayList<>();
		list(filter).forEach(x -> ids.add(x.getJobId()));
		return ids;
	}

	public void awaitStatus(String jobId, String status) throws Exception {
		// call wraps the checked exception from status so that it can run inside a
		// BooleanSupplier.
		TestServer.await(() -> status.equals(TestServer.call(() -> status(jobId))));
	}

	/** Opens the stream on the stream server; its entries, then END, arrive in the queue. */
	public static StreamClient openStream(String streamId, BlockingQueue<String> entries) {
		StreamClient stream = new StreamClient();
		// The open request goes out from the connect callback, so it is sent only once the
		// connection is up; the stream id is also the connection name.
		stream.onConnect(x -> stream.openStream(streamId, streamId))
			.onDisconnect(x -> entries.add(END))
			.onStream((name, data) -> entries.add(new String(data)));
		stream.addClient(streamId, "localhost");
		return stream;
	}

	/** Reads the whole stream: every entry until the server closes it. */
	public static List<String> readStream(String streamId) throws InterruptedException {
		BlockingQueue<String> entries = new LinkedBlockingQueue<>();
		openStream(streamId, entries);
		List<String> read = new ArrayList<>();
		// A timeout gives null, which fails the assertion instead of looping on. Entries are added
		// after the check, so END is never in the result.
		for (String entry; !END.equals(entry = entries.poll(10, TimeUnit.SECONDS)); read.add(entry))
			assertNotNull("stream not closed", entry);
		return read;
	}
}
