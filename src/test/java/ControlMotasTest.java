/*
 * Tests the mote control program end to end: the setup plays the motes' SerialForwarder on a
 * loopback socket, and the tests then drive the window through its private fields, send readings
 * as SensorMsg packets and decode the packets the program sends back. All tests share one window,
 * one socket and ControlMotas' static fields, so a test that changes a field's text, the socket
 * timeout or mifE puts it back. Readings are shown asynchronously, so their checks poll with
 * esperar, while button presses run on the event thread and are waited for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.tinyos.message.Message;
import net.tinyos.message.MoteIF;
import net.tinyos.packet.BuildSource;
import net.tinyos.packet.PhoenixSource;
import net.tinyos.util.PrintStreamMessenger;

import org.junit.BeforeClass;
import org.junit.Test;

import tfc.SensorMsg;
import tfc.TimerReadMsg;
import tfc.TimerSendMsg;

/** Runs ControlMotas.main against a loopback peer on port 9002 that answers as the motes. */
public class ControlMotasTest {

  /**
   * The accepted connection that stands for the motes; every test reads and writes through it.
   */
  private static Socket motas;

  @BeforeClass
  public static void arrancar() throws Exception {
    Locale.setDefault(new Locale("es", "ES"));  // a comma locale; readings still show a point
    // Backlog 1 on loopback: only the one client that ControlMotas.main opens is expected. Closing
    // the server socket afterwards leaves the accepted socket open.
    try (ServerSocket sf = new ServerSocket(9002, 1, InetAddress.getLoopbackAddress())) {
      Thread main = new Thread(() -> ControlMotas.main(new String[0]));
      main.start();
      motas = sf.accept();
      // Both sides write "U " before reading, so answering here lets the program's start return;
      // join then needs main to finish its setup.
      PhoenixSource.handshake(motas);
      main.join();
    }
    // A read that waits for a packet never sent fails after 5 s instead of hanging the run.
    motas.setSoTimeout(5000);
  }

  @Test
  public void arrancaAbajoALaDerechaConElTemporizador() throws Exception {
    JFrame ventana = campo("frmControlDeMotas");
    Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
    assertTrue(ventana.isVisible());
    assertEquals(pantalla.width - ventana.getWidth(), ventana.getX());
    assertEquals(pantalla.height - ventana.getHeight(), ventana.getY());
    assertTrue(mensajes().contains("Control de Motas, iniciando interface...\n"));
    assertTrue(ControlMotas.instance.scheduledExecutionTime() > 0);
  }

  @Test
  public void muestraVoltiosYGradosConDosDecimales() throws Exception {
    // Readings come from the peer; the window updates later, hence the polling.
    enviarLectura(512, 3000, 0);
    esperar(() -> texto("txtVcc").equals("3.00") && texto("txtTemp").equals("-50.00"));
    enviarLectura(256, 1500, 512);
    esperar(() -> texto("txtVcc").equals("0.75") && texto("txtTemp").equals("25.00"));
  }

  @Test
  public void alarmaDesdeElLimiteInicialYBlancoPorDebajo() throws Exception {
    JTextField temperatura = campo("txtTemp");
    enviarLectura(0, 1024, 790);  // "29.00", the limit the window starts with
    esperar(() -> temperatura.getBackground().equals(Color.RED)
        && mensajes().endsWith("Alarma de temperatura¡¡¡¡\n"));
    // This reading shows 25.00, as in the test above, which is below the limit of 29, so the field
    // turns white again.
    enviarLectura(0, 1500, 512);
    esperar(() -> temperatura.getBackground().equals(Color.WHITE));
  }

  @Test
  public void limiteVacioPasaA29() throws Exception {
    JTextField limite = campo("txtLimiteTemp");
    limite.setText("");
    pulsar("btnAlarma");
    assertEquals("29", limite.getText());
    assertTrue(mensajes().endsWith("Alarma actualizada a 29ºC\n"));
  }

  @Test
  public void tiempoDeLecturaVacioEnvia500AlNodo1() throws Exception {
    timerVacioSeEnviaAlNodo1("txtTimerRead", "btnActTL", new TimerReadMsg(), 500, "lectura");
  }

  @Test
  public void tiempoDeEnvioVacioEnvia1000AlNodo1() throws Exception {
    timerVacioSeEnviaAlNodo1("txtTimerSend", "btnActTE", new TimerSendMsg(), 1000, "envío");
  }

  @Test
  public void guiSolaAbreLaVentana() throws Exception {
    long antes = ventanasAbiertas();
    GUI.main(new String[0]);
    esperar(() -> ventanasAbiertas() == antes + 1);
  }

  @Test
  public void timerNoNumericoNoEnviaNada() throws Exception {
    JTextField lectura = campo("txtTimerRead");
    // The letters O make the text non-numeric.
    lectura.setText("5OO");
    try {
      pulsar("btnActTL");
    } catch (InvocationTargetException esperado) {
      // parseLong throws before the send
    } finally {
      // Later tests expect a numeric timer value in the shared field.
      lectura.setText("500");
    }
    // A short timeout makes the absence of a packet show up in 300 ms.
    motas.setSoTimeout(300);
    try {
      fail("enviado: " + Arrays.toString(PhoenixSource.readPacket(motas.getInputStream())));
    } catch (SocketTimeoutException esperado) {
      // nothing was sent
    } finally {
      motas.setSoTimeout(5000);
    }
  }

  @Test
  public void sinConexionSeAnotaElError() throws Exception {
    MoteIF conectado = ControlMotas.mifE;
    int libre;
    // Binding port 0 and closing at once yields a port with no listener, so the new source fails
    // to connect and send throws.
    try (ServerSocket s = new ServerSocket(0)) {
      libre = s.getLocalPort();
    }
    ControlMotas.mifE = new MoteIF(
        BuildSource.makePhoenix("sf@localhost:" + libre, PrintStreamMessenger.err));
    try {
      pulsar("btnActTE");
    } finally {
      // Restored even if the press fails, so later tests still reach the peer.
      ControlMotas.mifE = conectado;
    }
    assertTrue(mensajes().endsWith(
        "Hubo un error, inténtalo más tarde, no se pudo enviar el mensaje\n"));
  }

  private static void timerVacioSeEnviaAlNodo1(String nombre, String boton, Message tipo,
      long valor, String tiempo) throws Exception {
    JTextField timer = campo(nombre);
    timer.setText("");
    pulsar(boton);
    assertEquals(String.valueOf(valor), timer.getText());
    ByteBuffer paquete = ByteBuffer.wrap(PhoenixSource.readPacket(motas.getInputStream()));
    // Packet byte 7 is the AM type, bytes 1 and 2 the destination, and the payload starts at byte
    // 8.
    assertEquals(tipo.amType(), paquete.get(7) & 0xff);
    assertEquals(1, paquete.getShort(1));
    // The mask reads the 4 bytes as unsigned, matching timerVal's unsigned 32-bit field.
    assertEquals(valor, paquete.getInt(8) & 0xffffffffL);
    assertTrue(mensajes().endsWith(
        "actualizando el tiempo de " + tiempo + " a " + valor + "milisegundos\n"));
  }

  private static void enviarLectura(int cBat, int vRef, int cTemp) throws IOException {
    // The casts keep the low 16 bits, so any value up to 65535 comes back unsigned, e.g. 3000 as
    // bytes 0x0B 0xB8.
    byte[] datos = ByteBuffer.allocate(6)
        .putShort((short) cBat).putShort((short) vRef).putShort((short) cTemp).array();
    PhoenixSource.writePacket(motas.getOutputStream(),
        MoteIF.packet(0xffff, new SensorMsg().amType(), datos));
  }

  private static long ventanasAbiertas() {
    return Arrays.stream(Frame.getFrames())
        .filter(f -> f.isVisible() && f.getTitle().equals("Control de Motas - TFC UOC")).count();
  }

  @SuppressWarnings("unchecked")
  private static <T> T campo(String nombre) throws ReflectiveOperationException {
    // Reads GUI's private field from the running ControlMotas.gui; a wrong type shows up as a
    // ClassCastException where the result is assigned.
    Field campo = GUI.class.getDeclaredField(nombre);
    campo.setAccessible(true);
    return (T) campo.get(ControlMotas.gui);
  }

  private static String texto(String nombre) throws ReflectiveOperationException {
    return ((JTextComponent) campo(nombre)).getText();
  }

  private static String mensajes() throws ReflectiveOperationException {
    return texto("txtrZonaDeMensajes");
  }

  private static void pulsar(String boton) throws Exception {
    JButton pulsado = campo(boton);
    // A handler's exception comes back wrapped in InvocationTargetException, as the non-numeric
    // timer test expects.
    SwingUtilities.invokeAndWait(pulsado::doClick);
  }

  private interface Condicion {
    boolean cumplida() throws Exception;
  }

  private static void esperar(Condicion condicion) throws Exception {
    // Checks every 20 ms for up to 5 s; once the deadline passes with the condition unmet, the
    // assertion fails.
    long limite = System.currentTimeMillis() + 5000;
    while (!condicion.cumplida()) {
      assertTrue("no se cumplió a tiempo", System.currentTimeMillis() < limite);
      Thread.sleep(20);
    }
  }
}
