/*
 * Keeps one stream client per stream ID in a single shared instance, opening a connection to the
 * local host for each requested stream and printing the data it receives to the given writer.
 */
package net.elneto.client;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import net.elneto.api.StreamClient;

public class StreamClientCache {

	private static final StreamClientCache instance = new StreamClientCache();
	private final Map<String, StreamClient> clients = new HashMap<>();
	
	public static StreamClientCache instance() {
		return instance;
	}

	public void openStream(String streamId, PrintWriter out) {
		
		if (clients.get(streamId) != null) {
			out.println("Stream already open for stream ID "+streamId);
			return;
		}
		
		StreamClient streamClient = new StreamClient();
		streamClient.onConnect(x -> {
			streamClient.openStream(streamId, streamId);
			out.println("["+streamId+"] Connected to "+x);
			out.flush();
		}).onDisconnect(x -> {
			out.println("["+streamId+"] Disconnected from "+x);
			out.flush();
			// Removing the entry here is what lets the same stream ID be opened again; closeStream
			// leaves it in the map.
			clients.remove(streamId);
		}).onStream((name, data) -> {
			// Bytes are turned into text with the platform default charset.
			out.println("["+name+"] data="+new String(data));
			out.flush();
		});
		streamClient.addClient(streamId, "localhost");
		// Stored before the connection completes, so a second open request for the same ID is
		// refused even while the first is still connecting.
		clients.put(streamId, streamClient);
	}
	
	public void closeStream(String streamId, PrintWriter out) {
		if (clients.get(streamId) == null) {
			out.println("Stream not open by ID "+streamId);
			out.flush();
			return;
		}
		
		StreamClient streamClient = clients.get(streamId);
		streamClient.closeStream(streamId, streamId);
		out.println("Stream closed for stream ID "+streamId);
		out.flush();
	}
}
