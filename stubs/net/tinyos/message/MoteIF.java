// Stands in for the TinyOS Java SDK (not served by any registry): the motes' message interface.
package net.tinyos.message;

import java.io.IOException;
import java.util.Arrays;

import net.tinyos.packet.PhoenixSource;

/**
 * Sends and receives active messages through a packet source. A serial AM packet is the byte 0,
 * destination (2 bytes, big-endian), source (2), payload length (1), group (1), AM type (1), then
 * the payload.
 */
public class MoteIF {

  private static final int HEADER = 8;

  private final PhoenixSource source;

  /** Starts the source if it is not started yet. */
  public MoteIF(PhoenixSource source) {
    this.source = source;
    source.start();
  }

  /** Hands every packet with the template's AM type to the listener as a message of its class. */
  public void registerListener(Message template, MessageListener listener) {
    source.registerPacketListener(packet -> {
      if (packet.length >= HEADER && packet[0] == 0 && (packet[7] & 0xff) == template.amType()) {
        int to = ((packet[1] & 0xff) << 8) | (packet[2] & 0xff);
        listener.messageReceived(to, template.withData(Arrays.copyOfRange(packet, HEADER, packet.length)));
      }
    });
  }

  /** @throws IOException when the source is not connected */
  public void send(int dest, Message m) throws IOException {
    source.writePacket(packet(dest, m.amType(), m.dataGet()));
  }

  /** The serial AM packet that carries the payload to dest, from address 0 in group 0. */
  public static byte[] packet(int dest, int amType, byte[] payload) {
    byte[] packet = new byte[HEADER + payload.length];
    packet[1] = (byte) (dest >> 8);
    packet[2] = (byte) dest;
    packet[5] = (byte) payload.length;
    packet[7] = (byte) amType;
    System.arraycopy(payload, 0, packet, HEADER, payload.length);
    return packet;
  }
}
