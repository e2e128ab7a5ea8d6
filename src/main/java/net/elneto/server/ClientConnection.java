/*
 * Holds the per-socket read state for one client: bytes received so far, the payload length
 * announced by the current frame header, and whether the client has authenticated. A read handler
 * fills the buffer, records the size once the 4-byte header arrives, and calls clearReadBuffer
 * after each full message. MAX_PAYLOAD is read from the shared server properties when the class
 * initializes, defaulting to 16384 bytes.
 */
package net.elneto.server;

import net.elneto.util.PropertyUtil;

import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.net.NetSocket;

public class ClientConnection {
  private final NetSocket endpoint;
  private Buffer readBuffer;
  private boolean authenticated;
  
  /**
   * Zero means no header has been parsed yet, so the next bytes are read as a size prefix.
   */
  private long expectedPayloadSize;
  
  /** Maximum payload size in bytes */
  public static final long MAX_PAYLOAD = Long.parseLong(
      PropertyUtil.get("server.payload.max", Main.serverProperties, "16384"));
  
  public ClientConnection(NetSocket endpoint) {
    if (endpoint == null) throw new NullPointerException("No NetSocket object provided.");
    this.endpoint = endpoint;
    this.readBuffer = new Buffer();
    this.expectedPayloadSize = 0L;
    this.authenticated = false;
  }
  
  public NetSocket getEndpoint() { return endpoint; }
  public Buffer getReadBuffer() { return readBuffer; }
  /**
   * Swaps in an empty buffer and resets the expected size to 0, so the next incoming bytes start a
   * new frame.
   */
  public void clearReadBuffer() { 
    this.readBuffer = new Buffer(); 
    this.setExpectedPayloadSize(0);
  }
  
  public void setExpectedPayloadSize(long expectedPayloadSize) {
    this.expectedPayloadSize = expectedPayloadSize;
  }
  
  public long getExpectedPayloadSize() { return this.expectedPayloadSize; }
  
  public boolean isAuthenticated() {
    return authenticated;
  }
  
  public void setAuthenticated(boolean authenticated) {
    this.authenticated = authenticated;
  }
}
