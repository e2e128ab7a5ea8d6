package net.elneto.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

/**
 * Turns the objects sent between client and server into bytes and back (Java serialization), and
 * frames each packet with a 4-byte big-endian length header.
 */
public class DataSerializer {

  public static byte[] serialize(final Object object) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(object);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
    return bytes.toByteArray();
  }

  public static Object deserialize(final byte[] data) {
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
      return in.readObject();
    } catch (IOException | ClassNotFoundException ex) {
      throw new IllegalArgumentException("Unable to deserialize data.", ex);
    }
  }

  /**
   * @return the data with its length before it, as four big-endian bytes
   */
  public static byte[] packetize(final byte[] data) {
    return ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
  }

  /**
   * @return the payload length read from the packet's 4-byte header
   */
  public static int getPacketSize(final byte[] packet) {
    return ByteBuffer.wrap(packet).getInt();
  }
}
