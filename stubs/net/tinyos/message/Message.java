// Stands in for the TinyOS Java SDK (not served by any registry): an active message.
package net.tinyos.message;

/** An AM type and its payload, whose fields are unsigned big-endian integers. */
public class Message implements Cloneable {

  private final int amType;
  private byte[] data;

  protected Message(int amType, int payloadLength) {
    this.amType = amType;
    this.data = new byte[payloadLength];
  }

  public int amType() {
    return amType;
  }

  public byte[] dataGet() {
    return data;
  }

  protected long getUIntBE(int offset, int length) {
    long value = 0;
    for (int i = 0; i < length; i++) {
      value = (value << 8) | (data[offset + i] & 0xff);
    }
    return value;
  }

  protected void setUIntBE(int offset, int length, long value) {
    for (int i = offset + length - 1; i >= offset; i--, value >>= 8) {
      data[i] = (byte) value;
    }
  }

  /** A message of this one's class that carries the given payload. */
  Message withData(byte[] payload) {
    try {
      Message m = (Message) clone();
      m.data = payload;
      return m;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
