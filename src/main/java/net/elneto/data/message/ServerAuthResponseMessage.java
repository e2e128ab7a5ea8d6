/*
 * A serializable reply carrying two flags; toByteArray serializes the whole object with
 * DataSerializer.
 */
package net.elneto.data.message;

import java.io.Serializable;

import net.elneto.data.DataSerializer;

/**
 * The server's answer on authentication: whether the connection is now authenticated.
 */
public class ServerAuthResponseMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private final boolean authResponse;
  private final boolean authenticated;

  public ServerAuthResponseMessage(final boolean authResponse, final boolean authenticated) {
    this.authResponse = authResponse;
    this.authenticated = authenticated;
  }

  /**
   * Client passes this value to its onAuthentication callback when a reply arrives.
   */
  public boolean isAuthenticated() {
    return authenticated;
  }

  public byte[] toByteArray() {
    return DataSerializer.serialize(this);
  }
}
