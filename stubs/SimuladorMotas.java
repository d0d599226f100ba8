// Stand-in for the motes and their SerialForwarder (a device, not rebuilt here), so that
// ControlMotas can be run and used on this machine.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import net.tinyos.message.MoteIF;
import net.tinyos.packet.PhoenixSource;

import tfc.SensorMsg;
import tfc.TimerReadMsg;
import tfc.TimerSendMsg;

/**
 * Listens on port 9002 (or the port given), sends one SensorMsg for each line "cBat vRef cTemp"
 * read on standard input, and prints each packet the program sends.
 */
public class SimuladorMotas {

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9002;
    try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
      System.out.println("Esperando a ControlMotas en el puerto " + port);
      Socket s = server.accept();
      PhoenixSource.handshake(s);
      System.out.println("Conectado; escribe cBat vRef cTemp por lectura");
      Thread printer = new Thread(() -> imprimirPaquetes(s));
      printer.setDaemon(true);
      printer.start();
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      for (String line; (line = in.readLine()) != null;) {
        String[] v = line.trim().split("\\s+");
        ByteBuffer payload = ByteBuffer.allocate(6);
        for (String value : v) {
          payload.putShort((short) Integer.parseInt(value));
        }
        PhoenixSource.writePacket(s.getOutputStream(),
            MoteIF.packet(0xffff, new SensorMsg().amType(), payload.array()));
      }
    }
  }

  private static void imprimirPaquetes(Socket s) {
    try {
      while (true) {
        ByteBuffer p = ByteBuffer.wrap(PhoenixSource.readPacket(s.getInputStream()));
        int type = p.get(7) & 0xff;
        String name = type == new TimerReadMsg().amType() ? "TimerReadMsg"
            : type == new TimerSendMsg().amType() ? "TimerSendMsg" : "tipo " + type;
        System.out.println(name + " al nodo " + (p.getShort(1) & 0xffff)
            + ", timerVal " + (p.getInt(8) & 0xffffffffL));
      }
    } catch (IOException e) {
      System.out.println("Conexión cerrada: " + e.getMessage());
    }
  }
}
