package net.elneto.server.handler;

import net.elneto.server.ClientConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.VoidHandler;

/**
 * This class handles the close handler for client connections.  In this
 * instance, we output a note into the log specifying the client has
 * disconnected from the server.
 * 
 */
public class ConnectionCloseHandler extends VoidHandler {

	private final ClientConnection client;
	private final Logger LOG = LoggerFactory.getLogger(ConnectionCloseHandler.class);
	
	public ConnectionCloseHandler(final ClientConnection client) {
		this.client = client;
	}
	
	@Override
	public void handle() {
		LOG.info("CLOSE: Disconnect/Drop from {}", client.getEndpoint().remoteAddress());
	}
}
