/*
 * Logs the remote address when a client socket closes. The connection is kept only to reach its
 * endpoint, and no read state is cleared here.
 */
package net.elneto.server.handler.core;

import net.elneto.server.ClientConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.VoidHandler;

public class ConnectionCloseHandler extends VoidHandler {
  private final ClientConnection client;
  private final Logger LOG = LoggerFactory.getLogger(ConnectionCloseHandler.class);
  
  public ConnectionCloseHandler(ClientConnection client) {
    this.client = client;
  }
  
  @Override
  public void handle() {
    LOG.info("CLOSE: Disconnect/Drop from {}", client.getEndpoint().remoteAddress());
  }
}
