package net.elneto.util;

import net.elneto.data.DataSerializer;
import net.elneto.data.message.ServerAuthResponseMessage;
import net.elneto.registry.AuthRegistry;
import net.elneto.server.ClientConnection;

import org.vertx.java.core.buffer.Buffer;

/**
 * <b><code>AuthenticationHelper</code></b> wraps authentication-related
 * actions for the server.
 */
public class AuthenticationHelper {

  /**
   * Determines if the server is configured to require authentication.
   *
   * @return true, if the auth registry has any entries
   */
  public static boolean requiresAuthentication() {
    return AuthRegistry.instance().size() > 0;
  }

  /**
   * Sends auth required to the client
   */
  public static void sendAuthRequired(final ClientConnection client) {
    ServerAuthResponseMessage sarMessage = new ServerAuthResponseMessage(true, false);
    Buffer buffer = new Buffer(DataSerializer.packetize(sarMessage.toByteArray()));
    client.getEndpoint().write(buffer);
  }

  /**
   * Send auth successful message to the client
   */
  public static void sendAuthSuccessful(final ClientConnection client) {
    ServerAuthResponseMessage sarMessage = new ServerAuthResponseMessage(true, true);
    Buffer buffer = new Buffer(DataSerializer.packetize(sarMessage.toByteArray()));
    client.setAuthenticated(true);
    client.getEndpoint().write(buffer);
  }
}
