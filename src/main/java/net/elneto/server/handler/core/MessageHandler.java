/*
 * Contract for command handlers. The default canHandle matches the message text exactly against
 * getCommandString and returns false for null messages.
 */
package net.elneto.server.handler.core;

import net.elneto.data.message.JobMessage;
import net.elneto.server.ClientConnection;

public interface MessageHandler {
  public void handle(JobMessage message, ClientConnection connection);
  public String getCommandString();
  public default boolean canHandle(JobMessage message) {
    return (message != null && message.getMessage().equals(getCommandString()));
  }
}
