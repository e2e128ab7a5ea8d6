package net.elneto.server;

import java.util.Properties;

import net.elneto.registry.StreamRegistry;
import net.elneto.server.handler.core.ConnectionCloseHandler;
import net.elneto.server.handler.stream.ConnectionReadHandler;
import net.elneto.util.PropertyUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Handler;
import org.vertx.java.core.VertxFactory;
import org.vertx.java.core.net.NetServer;
import org.vertx.java.core.net.NetSocket;

/**
 * Main streaming server instance.  Handles incoming stream connections and sets up 
 * handlers for data streams.
 */
public class StreamServer {
  private final NetServer controllerServer;
  private final Properties properties = new Properties();
  private final Logger LOG = LoggerFactory.getLogger(StreamServer.class);
  
  /**
   * Callback handler used for incoming connections.  Sets the read handler
   * for incoming connections.
   */
  public class ServerConnectionHandler implements Handler<NetSocket> {
    @Override
    public void handle(final NetSocket netSocket) {
      // client in a container for easier organization
      ClientConnection client = new ClientConnection(netSocket);
      ConnectionReadHandler readHandler = new ConnectionReadHandler(client);
      ConnectionCloseHandler closeHandler = new ConnectionCloseHandler(client);
      
      netSocket.dataHandler(readHandler);
      netSocket.closeHandler(closeHandler);
      
      LOG.info("[Streaming] New connection: {}", netSocket);
    }
  }
  
  /**
   * Creates a new StreamServer instance.  The server is responsible for running
   * all operations related to receiving data streams.
   */
  public StreamServer(String[] args) {
    if (args.length > 0) parseArguments(args);
    
    StreamRegistry.instance();
    
    controllerServer = VertxFactory.newVertx().createNetServer();
    
    String serverBindAddress = PropertyUtil.get("server.bind.stream.address", Main.serverProperties, "localhost");
    int serverBindPort = Integer.parseInt(PropertyUtil.get("server.bind.stream.port", Main.serverProperties, "10002"));
    
    controllerServer.connectHandler(new ServerConnectionHandler())
      .setTCPKeepAlive(true).listen(serverBindPort, serverBindAddress);
    
    System.err.println("--- Streaming server listening for connections on " 
        + serverBindAddress
        + ":" + serverBindPort);
  }

  private void parseArguments(String[] args) {
    for (int i = 0; i < args.length; i++) {
      String arg = args[i].toLowerCase();
      
      switch (arg) {
        
      }
    }
  }
}
