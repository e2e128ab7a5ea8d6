/*
 * Runs the control server. Command-line flags are parsed first, so help and version exit before
 * any port is bound. A TCP listener is then bound to an address and port read from
 * Main.serverProperties. Each accepted socket gets a ClientConnection shared by a read handler and
 * a close handler, and is immediately sent either an auth-success or an auth-required message.
 * Files given with -p and -u are handed to the job and auth registries.
 */
package net.elneto.server;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import net.elneto.registry.AuthRegistry;
import net.elneto.registry.JobRegistry;
import net.elneto.server.handler.core.ConnectionCloseHandler;
import net.elneto.server.handler.core.ConnectionReadHandler;
import net.elneto.util.AuthenticationHelper;
import net.elneto.util.PropertyUtil;
import net.elneto.util.thread.JobManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Handler;
import org.vertx.java.core.VertxFactory;
import org.vertx.java.core.net.NetServer;
import org.vertx.java.core.net.NetSocket;

/**
 * Main server instance.  Handles incoming client connections, setting up handlers 
 * for data transfers and setting up handlers for connection termination.
 */
public class Server {
  private final NetServer controllerServer;
  private final Properties properties = new Properties();
  private final Logger LOG = LoggerFactory.getLogger(Server.class);
  
  /**
   * Callback handler used for incoming connections.  Sets the read handler,
   * the close handler and (if necessary), begins the authentication process for incoming
   * connections.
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
      
      // With no authentication configured the client is told it succeeded right away; otherwise it
      // must send credentials, which the read handler checks.
      if (!AuthenticationHelper.requiresAuthentication()) {
        AuthenticationHelper.sendAuthSuccessful(client);
      } else {
        AuthenticationHelper.sendAuthRequired(client);
      }
      
      LOG.info("New connection: {}", netSocket);
    }
  }
  
  /**
   * Creates a new Server instance.  The server is responsible for running
   * all operations related to receiving and executing data transfers.
   */
  public Server(String[] args) {
    // Parsing runs before the listener exists, so -h or -v ends the process without opening a
    // socket.
    if (args.length > 0) parseArguments(args);
    
    JobRegistry.instance();
    JobManager.instance();
    
    controllerServer = VertxFactory.newVertx().createNetServer();
    
    String serverBindAddress = PropertyUtil.get("server.bind.main.address", Main.serverProperties, "localhost");
    // A non-numeric port value throws NumberFormatException out of this constructor.
    int serverBindPort = Integer.parseInt(PropertyUtil.get("server.bind.main.port", Main.serverProperties, "10001"));
    
    controllerServer.connectHandler(new ServerConnectionHandler())
      .setTCPKeepAlive(true).listen(serverBindPort, serverBindAddress);
    
    System.err.println("--- Main server listening for connections on " 
        + serverBindAddress
        + ":" + serverBindPort);
  }
  
  private void showHelp() {
    System.err.println("Usage: server [arguments]");
    System.err.println("    -p [file]     Loads the specified properties file.");
    System.err.println("    -u [file]     Loads the specified user auth properties file.");
    System.err.println("    -h/--help     Shows help.");
    System.err.println("    -v/--version  Shows version information.");
  }
  
  private void showVersion() {
    System.err.println("Version: " + Main.getRelease());
  }
  
  /**
   * Fills this instance's properties rather than Main.serverProperties, so a -p file does not
   * change the bind address. Read errors propagate to parseArguments, which exits.
   */
  private void loadProperties(String file) throws Exception {
    try (FileInputStream in = new FileInputStream(new File(file))) {
      properties.load(in);
    }
    JobRegistry.instance().loadFromProperties(properties);
  }
  
  /**
   * Each call loads into a fresh Properties object, so every -u file reaches AuthRegistry as a
   * separate set.
   */
  private void loadUsers(String file) throws Exception {
    Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(new File(file))) {
      props.load(in);
    }
    AuthRegistry.instance().loadFromProperties(props);
  }
  
  private void parseArguments(String[] args) {
    for (int i = 0; i < args.length; i++) {
      // Matching is case-insensitive, so "-P" and "--HELP" are accepted. Unrecognised arguments
      // match no case and are skipped. File names are taken from the raw args, not from the
      // lowercased copy.
      String arg = args[i].toLowerCase();
      
      switch (arg) {
        case "-h":
        case "--help":
          showHelp();
          System.exit(0);
        case "-v":
        case "--version":
          showVersion();
          System.exit(0);
        // Consumes the next argument as the file name. The i++ also stops the loop from treating
        // that name as a flag, e.g. "-p a.properties -u b.properties" loads both files.
        case "-p":
          i++;
          
          if (i >= args.length) {
            System.err.println("-p requires a filename.");
            System.exit(-1);
          }
          
          try {
            loadProperties(args[i]);
          } catch (Exception ex) {
            System.err.println("*** Properties file could not be loaded: " + ex.getMessage());
            ex.printStackTrace();
            System.exit(-1);
          }
          
          break;
          
        case "-u":
          i++;
          if (i >= args.length) {
            System.err.println("-u requires a filename.");
            System.exit(-1);
          }
          
          try {
            loadUsers(args[i]);
          } catch (Exception ex) {
            System.err.println("*** Properties file could not be loaded: " + ex.getMessage());
            ex.printStackTrace();
            System.exit(-1);
          }
        
        break;
      }
    }
  }
}
