package net.elneto.server.handler;

import net.elneto.data.message.JobMessage;
import net.elneto.server.ClientConnection;

/**
 * This interface is responsible for handling messages coming from dispatching
 * clients connecting to the server for processing the Job.
 *
 */
public interface MessageHandler {

  /**
   * Given a JobMessage, a class that implements this interface will perform
   * any actions necessary to service a client request.
   * 
   * @param message the JobMessage wrapping the payload from the client.
   * @param client the ClientConnection object with which the message is wrapped.
   */
  public void handle(final JobMessage message, final ClientConnection client);

  /**
   * Allows for determination of a class implementing this interface to be able to
   * make a decision about being able to handle a particular message.
   * 
   * @param message the message to interrogate.
   * @return true if the class can handle the message, false otherwise.
   */
  public boolean canHandle(final JobMessage message);

}
