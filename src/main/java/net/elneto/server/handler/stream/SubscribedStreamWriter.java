/*
 * Forwards the byte entries of one registered stream to a client socket, each framed by
 * DataSerializer.packetize, until the registry reports the stream closed and empty or stop() is
 * called. It runs on its own thread and waits on the stream's queue in short polls, so both end
 * conditions are noticed even when no data arrives.
 */
package net.elneto.server.handler.stream;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.elneto.data.DataSerializer;
import net.elneto.registry.StreamRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.net.NetSocket;

public class SubscribedStreamWriter implements Runnable {

  private final NetSocket endpoint;
  private final String streamId;
  private final BlockingQueue<byte[]> stream;
  private final AtomicBoolean isRunning;

  private final Logger LOG = LoggerFactory.getLogger(SubscribedStreamWriter.class);

  public SubscribedStreamWriter(final NetSocket endpoint, final String streamId) {
    this.endpoint = endpoint;
    this.streamId = streamId;
    this.isRunning = new AtomicBoolean(false);
    this.stream = StreamRegistry.instance().getStream(streamId);
  }

  @Override
  public void run() {
    isRunning.set(true);

    while (isRunning.get()) {
      byte[] buffer = null;

      if (endpoint == null) {
        LOG.debug("Stream {} endpoint is null", streamId);
        break;
      }

      try {
        // wait a while at a time, so that a stream closed after its last entry was taken, or a
        // stopped writer, is noticed
        buffer = stream.poll(100, TimeUnit.MILLISECONDS);
        if (buffer == null) {
          // Closing only when the stream is both closed and empty lets entries still queued at
          // close time be sent first.
          if (StreamRegistry.instance().isClosed(streamId) && StreamRegistry.instance().isEmpty(streamId)) {
            endpoint.close();
            break;
          }
          continue;
        }
        // Tells the registry that one entry of this stream has been taken off its queue.
        StreamRegistry.instance().decrementStreamSize(streamId);
      } catch (InterruptedException ex) {
        LOG.debug("Stream {} interrupted, closing connection to {}", streamId, endpoint.toString());
      } catch (NullPointerException ex) {
        LOG.debug("Stream {} empty, closing connection to {}", streamId, endpoint.toString());
        endpoint.close();
        break;
      }
      
      Buffer outBuffer = new Buffer(DataSerializer.packetize(buffer));
      LOG.debug("Writing packet: destination={} length={} status={} size={}", endpoint.toString(), buffer.length,
          StreamRegistry.instance().isClosed(streamId), StreamRegistry.instance().getSize(streamId));
      endpoint.write(outBuffer);

      // Checked after each write as well, so the socket closes right after the last entry instead
      // of after the next 100 ms poll.
      if (StreamRegistry.instance().isClosed(streamId) && StreamRegistry.instance().isEmpty(streamId)) {
        endpoint.close();
        LOG.debug("Stream closed to {}", endpoint.toString());
        break;
      }

    }

    // Still true means the loop left through a break; false means stop() ended it.
    if (isRunning.get()) {
      LOG.info("Thread shutdown normally.");
    } else {
      LOG.info("Thread shutdown due to disconnect or error.");
    }
  }

  public void stop() {
    this.isRunning.set(false);
  }
}
