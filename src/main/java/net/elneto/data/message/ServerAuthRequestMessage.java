package net.elneto.data.message;

import java.io.Serializable;

/**
 * A client's login: the username and the MD5 hex of the password.
 */
public class ServerAuthRequestMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String username;
  private final String password;

  public ServerAuthRequestMessage(final String username, final String password) {
    this.username = username;
    this.password = password;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
