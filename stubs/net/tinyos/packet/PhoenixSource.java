// Stands in for the TinyOS Java SDK (not served by any registry): a SerialForwarder client.
package net.tinyos.packet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.tinyos.util.PrintStreamMessenger;

/**
 * One TCP connection to a SerialForwarder, shared by all its users. Each side first sends the
 * bytes 'U' and ' '; after that every packet is one length byte followed by that many bytes.
 */
public class PhoenixSource {

  private final String host;
  private final int port;
  private final PrintStreamMessenger messenger;
  private final List<Consumer<byte[]>> listeners = new CopyOnWriteArrayList<>();
  private boolean started;
  private volatile Socket socket;

  PhoenixSource(String host, int port, PrintStreamMessenger messenger) {
    this.host = host;
    this.port = port;
    this.messenger = messenger;
  }

  /** Connects once and reads packets in the background; a failure is reported, not thrown. */
  public synchronized void start() {
    if (started) {
      return;
    }
    started = true;
    try {
      Socket s = new Socket(host, port);
      handshake(s);
      socket = s;
    } catch (IOException e) {
      messenger.message("sf@" + host + ":" + port + ": could not connect: " + e.getMessage());
      return;
    }
    Thread reader = new Thread(this::readPackets, "PhoenixSource reader");
    reader.setDaemon(true);
    reader.start();
  }

  private void readPackets() {
    try {
      InputStream in = socket.getInputStream();
      while (true) {
        byte[] packet = readPacket(in);
        for (Consumer<byte[]> listener : listeners) {
          try {
            listener.accept(packet);
          } catch (RuntimeException e) {
            messenger.message("listener failed: " + e);
          }
        }
      }
    } catch (IOException e) {
      socket = null;
      messenger.message("sf@" + host + ":" + port + ": connection lost: " + e);
    }
  }

  public void registerPacketListener(Consumer<byte[]> listener) {
    listeners.add(listener);
  }

  /** @throws IOException when not connected or the write fails */
  public synchronized void writePacket(byte[] packet) throws IOException {
    Socket s = socket;
    if (s == null) {
      throw new IOException("sf@" + host + ":" + port + ": not connected");
    }
    writePacket(s.getOutputStream(), packet);
  }

  /** Sends "U " and checks that the peer sends the same. */
  public static void handshake(Socket s) throws IOException {
    s.getOutputStream().write(new byte[] {'U', ' '});
    byte[] answer = new byte[2];
    new DataInputStream(s.getInputStream()).readFully(answer);
    if (answer[0] != 'U' || answer[1] != ' ') {
      throw new IOException("not a SerialForwarder");
    }
  }

  public static byte[] readPacket(InputStream in) throws IOException {
    int length = in.read();
    if (length < 0) {
      throw new EOFException("closed");
    }
    byte[] packet = new byte[length];
    new DataInputStream(in).readFully(packet);
    return packet;
  }

  public static void writePacket(OutputStream out, byte[] packet) throws IOException {
    byte[] framed = new byte[packet.length + 1];
    framed[0] = (byte) packet.length;
    System.arraycopy(packet, 0, framed, 1, packet.length);
    out.write(framed);
    out.flush();
  }
}
