package net.elneto.registry;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;

import org.mapdb.Atomic;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/******************************************************************
 * Persistent I/O Queue using MapDB.
 ******************************************************************/
public class StreamRegistry {
	/* Singleton instance */
	private static final StreamRegistry instance = new StreamRegistry();
	/* Logger */
	private final Logger LOG = LoggerFactory.getLogger(StreamRegistry.class);
	/* Reference to the MapDB database object */
	private DB db;
	/* String constants for status and size key identifiers */
	private static final String STATUS_KEY = "-status";
	private static final String SIZE_KEY = "-size";
	
	/* Create a new instance of a persistent storage store */
	private StreamRegistry() {
		File file = new File("_elnetoStore");
		try {
			// The store file is created relative to the working directory. If creation fails, db
			// stays null and every method that uses it throws a NullPointerException. The file is
			// memory-mapped: a job stopped by an interrupt while it writes would otherwise close
			// the file channel, and with it the store, for every stream.
			db = DBMaker.newFileDB(file).mmapFileEnable().make();
		} catch(Exception ex) {
			db = null;
			LOG.error("Unable to create a store for Elneto Streaming.", ex);
		}
	}
	
	/**
	 * Return this persistent stream store as a singleton.
	 * @return the StreamRegistry instance
	 */
	public static StreamRegistry instance() {
		return instance;
	}
	
	public void openStream(String streamId) {
		Objects.requireNonNull(db);
		Objects.requireNonNull(streamId);
		
		final Atomic.Boolean status = db.getAtomicBoolean(streamId + STATUS_KEY);
		// Not committed here; the open flag reaches disk with the next write or close.
		status.set(true);
		
		LOG.info("Opened stream: ID={} status={}", streamId, status.get());
	}
	
	public BlockingQueue<byte[]> getStream(String streamId) {
		Objects.requireNonNull(db);
		Objects.requireNonNull(streamId);
		
		return (db.getQueue(streamId));
	}
	
	public boolean exists(final String streamId) {
		Objects.requireNonNull(db);
		Objects.requireNonNull(streamId);
		
		// a stream exists once it was opened or written; getQueue would create it
		return (db.exists(streamId) || db.exists(streamId + STATUS_KEY));
	}
	
	public boolean isClosed(final String streamId) {
		Objects.requireNonNull(streamId);
		
		Atomic.Boolean status = db.getAtomicBoolean(streamId + STATUS_KEY);
		return (!status.get());
	}
	
	public void closeStream(String streamId) {
		Objects.requireNonNull(db);
		Objects.requireNonNull(streamId);
		
		Atomic.Boolean status = db.getAtomicBoolean(streamId + STATUS_KEY);
		status.set(false);
		commit();

		LOG.info("Closed stream: ID={} status={}", streamId, status.get());
	}
	
	public String getStatus(final String streamId) {
		Objects.requireNonNull(db);
		Objects.requireNonNull(streamId);
	
		if(exists(streamId)) {
			Atomic.Boolean status = db.getAtomicBoolean(streamId + STATUS_KEY);
			// An open stream is ACTIVE whatever its size. A closed stream is EMPTY when its size
			// counter is 0 and INACTIVE otherwise.
			if(status.get()) {
				return "ACTIVE";
			} else {
				if(isEmpty(streamId)) {
					return "EMPTY";
				} else {
					return "INACTIVE";
				}
			}
		} else {
			return "NOT FOUND";
		}
	}
	
	public void write(final String streamId, final byte[] data) {
		Objects.requireNonNull(streamId);
		Objects.requireNonNull(data);

		BlockingQueue<byte[]> queue = getStream(streamId);
		// The size is a separate counter next to the queue. Whoever takes entries from the queue
		// must call decrementStreamSize, or isEmpty and getStatus drift. It is counted before the
		// entry is added, so that a reader who takes the entry at once finds it counted.
		Atomic.Integer counter = db.getAtomicInteger(streamId + SIZE_KEY);
		counter.incrementAndGet();
		queue.add(data);
		
		// Committing on every write makes each entry durable before the call returns.
		commit();
	}
	
	public int getSize(final String streamId) {
		Objects.requireNonNull(streamId);
		
		Atomic.Integer counter = db.getAtomicInteger(streamId + SIZE_KEY);
		return counter.get();
	}
	
	public boolean isEmpty(String streamId) {
		return(getSize(streamId) == 0);
	}
	
	public void decrementStreamSize(final String streamId) {
		Objects.requireNonNull(streamId);
		Atomic.Integer counter = db.getAtomicInteger(streamId + SIZE_KEY);
		// The counter is held at zero, so extra decrements never drive it negative.
		if(counter.get() == 0) {
			return;
		}
		
		counter.decrementAndGet();
		commit();
	}
	
	/* Commit changes to disk */
	public void commit() {
		db.commit();
	}
}
