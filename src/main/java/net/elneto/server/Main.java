/*
 * Starts the program by loading server.properties from the classpath into the shared
 * serverProperties, then constructing the main and streaming servers with the same arguments. The
 * properties must be loaded first, because both servers read their bind settings from them.
 */
package net.elneto.server;

import java.io.InputStream;
import java.util.Properties;

/**
 * Main entry class/method for Elneto Server.
 */
public class Main {
  public static final Properties serverProperties = new Properties();
  
  public static final int VERSION_MAJOR = 0;
  public static final int VERSION_MINOR = 0;
  public static final int VERSION_RELEASE = 4;
  
  /**
   * Main entry point for the program.
   * @param args command-line arguments, passed on to both servers
   */
  public static void main(String[] args) throws Exception {
    System.err.println("*** Elneto Server v" + getRelease());
    System.err.println("*** Released under the Apache v2.0 License");
    
    try (InputStream in = Main.class.getResourceAsStream("/server.properties")) {
      // A missing resource gives a null stream, so load fails and is caught here, leaving the
      // empty defaults.
      serverProperties.load(in);
    } catch (Exception ex) {
      System.err.println("*** Warning: unable to load server.properties.  Falling back to defaults.");
    }
    
    new Server(args);
    new StreamServer(args);
    
    // Parks the main thread indefinitely; the loop waits again after any wakeup.
    synchronized (Main.class) { while (true) Main.class.wait(); }
  }
  
  public static String getRelease() {
    return VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_RELEASE;
  }
}
