import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.tinyos.message.Message;
import net.tinyos.message.MessageListener;
import net.tinyos.message.MoteIF;
import net.tinyos.packet.BuildSource;
import net.tinyos.packet.PhoenixSource;
import net.tinyos.util.PrintStreamMessenger;

import tfc.SensorMsg;
import tfc.TimerReadMsg;
import tfc.TimerSendMsg;

/**
 * Receives sensor readings from the motes, shows them in the GUI and sends
 * timer updates back to the motes.
 */
public class ControlMotas extends TimerTask implements MessageListener {

  public static ControlMotas instance = null;
  /**
   * Created first: println writes through gui, and the timer period is read from it.
   */
  static GUI gui;
  private static Timer timer = new Timer();
  MoteIF mifR;  // receives the sensor messages
  static MoteIF mifE;  // sends the timer updates
boolean arranque = true;
  //----------------------------------------------------------------------------
  // Main.
  // @param args the parameters for the main program.
  //----------------------------------------------------------------------------
  /**
   * The main method.
   * @param args the command line arguments
   */
  public static void main(final String[] args) {

    gui = new GUI();
    println("Control de Motas, iniciando interface...");
    gui.lanzarFrame();

    instance = new ControlMotas();

    final String source = "sf@localhost:9002";

    PhoenixSource phoenix = BuildSource.makePhoenix(source, PrintStreamMessenger.err);
    instance.mifR = new MoteIF(phoenix);
    ControlMotas.mifE = new MoteIF(phoenix);

    //Mig para recibir mensajes
    instance.mifR.registerListener(new SensorMsg(), instance);
    //Timer para envío de mensajes
    // Timer period is the send-timer text times 10 ms, so the default 1000 gives 10,000 ms.
    timer.scheduleAtFixedRate(instance, 0, Long.parseLong(gui.devuelveTimerSend())*10);

  }

  //----------------------------------------------------------------------------
  // Other Methods (Member Functions)
  //----------------------------------------------------------------------------
  /**
   * Displays the given string.
   * @param cadena the string to display
   */
  private static void println(final String cadena) {
    gui.Imprimir(cadena);
  }

  public void gestionAlarma(){

  }

  @Override
  public void run() {
  }

  public void messageReceived(int para, Message mensaxe) {
    
    double voltaje;
    double temperatura;


    if (arranque){
      arranque = false;
    }

      if  (mensaxe instanceof SensorMsg){
        SensorMsg sm = (SensorMsg) mensaxe;
        // cBat 512 with vRef 3000 gives (1024 / 1024) × 3.0 = 3.0 V.
        voltaje = (((sm.get_cBat()*2.0)/1024)*(sm.get_vRef()/1000.0));
        temperatura = ((sm.get_cTemp()/1024.0)*(sm.get_vRef()/1000.0));
        // cTemp 512 with vRef 1500 gives 0.75, then (0.75 - 0.5) / 0.01 = 25.
        temperatura = (temperatura-0.5)/0.01;
        gui.MostrarDatos(formatea(voltaje), formatea(temperatura));
        // Must follow MostrarDatos, since the alarm check parses the temperature text just
        // written.
        gui.alarmaTemperatura();
      }
  }

  private String formatea(double dato){
    // Two decimals with at least one integer digit, so 3.0 shows as "3.00"; the separator is always
    // a point, since alarmaTemperatura parses the temperature back with Double.parseDouble.
    DecimalFormat datoFormateado =
        new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.ROOT));
    return datoFormateado.format(dato);
  }

  /**
   * Sends to node 1 through mifE, which main must have set; non-numeric text throws before
   * sending, and a send failure is only reported in the message area.
   */
  public static void actualizarTR(String tr){
    TimerReadMsg msx = new TimerReadMsg();
    msx.set_timerVal(Long.parseLong(tr));
    try {
        mifE.send(1, msx);
        println("actualizando el tiempo de lectura a "+tr+"milisegundos");
      } catch (IOException ex) {
        println("Hubo un error, inténtalo más tarde, no se pudo enviar el mensaje");
      }
  }

  public static void actualizarTS(String ts){
    TimerSendMsg msx = new TimerSendMsg();
    msx.set_timerVal(Long.parseLong(ts));
    try {
        mifE.send(1, msx);
        println("actualizando el tiempo de envío a "+ts+"milisegundos");
      } catch (IOException ex) {
        println("Hubo un error, inténtalo más tarde, no se pudo enviar el mensaje");
      }
  }
  
}
