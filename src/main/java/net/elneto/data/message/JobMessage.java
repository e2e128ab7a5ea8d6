package net.elneto.data.message;

import java.io.Serializable;

import net.elneto.data.DataSerializer;

/**
 * A request to the server, or its reply: the message word (LIST, START, STATUS, STOP, STREAM), an
 * action (the job ID of a STATUS request) and a serialized payload.
 */
public class JobMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String message;
  private final String action;
  private final byte[] payload;

  public JobMessage(final String message, final byte[] payload) {
    this(message, null, payload);
  }

  public JobMessage(final String message, final String action, final byte[] payload) {
    this.message = message;
    this.action = action;
    this.payload = payload;
  }

  public String getMessage() {
    return message;
  }

  public String getAction() {
    return action;
  }

  public byte[] getPayload() {
    return payload;
  }

  public byte[] toByteArray() {
    return DataSerializer.serialize(this);
  }

  public static JobMessage fromByteArray(final byte[] data) {
    return (JobMessage) DataSerializer.deserialize(data);
  }

  @Override
  public String toString() {
    return "JobMessage{message='" + message + "', action='" + action + "', payloadLength="
        + (payload == null ? 0 : payload.length) + '}';
  }
}
