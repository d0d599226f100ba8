/*
 * Builds a fixed-size Swing window that shows voltage and temperature readings, a message log, and
 * editable fields for a temperature alarm limit and two timer values in milliseconds. ControlMotas
 * calls lanzarFrame to show it, then MostrarDatos for each formatted reading, then
 * alarmaTemperatura to compare that reading with the limit, and Imprimir to log. The read-timer
 * and send-timer buttons put back a default when their field is empty and pass the text to
 * ControlMotas.actualizarTR or actualizarTS, which send it to the motes. devuelveTimerSend is read
 * once at startup to set ControlMotas's fixed-rate period.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class GUI implements ActionListener {

	private JFrame frmControlDeMotas;
	private JPanel panelDatos;
	private JPanel panelMensajes;
	private JTextArea txtrZonaDeMensajes;
	private JLabel lblVcc;
	private JLabel lblTemperatura;
	private JTextField txtVcc;
	private JTextField txtTemp;
	private JPanel panelTiempoLectura;
	private JTextField txtTimerRead;
	private JLabel lblTiempoLecturams;
	private JButton btnActTL;
	private JPanel panelTiempoEnvio;
	private JLabel lblTiempoEnvioms;
	private JTextField txtTimerSend;
	private JButton btnActTE;
	private JLabel lblAlarmaTemperaturaMaxima;
	private JTextField txtLimiteTemp;
	private JLabel lblZonaDeMensajes;
	private JButton btnAlarma;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows a standalone window on the event dispatch thread; it starts no mote
		// connection, so only the layout and the buttons' own logging can be seen this way.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					GUI window = new GUI();
					window.frmControlDeMotas.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public GUI() {
		// Only builds the components; the frame stays hidden until lanzarFrame or main calls
		// setVisible.
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmControlDeMotas = new JFrame();
		frmControlDeMotas.setResizable(false);
		frmControlDeMotas.setTitle("Control de Motas - TFC UOC");
		frmControlDeMotas.setBounds(100, 100, 462, 301);
		// Closing the window ends the whole JVM, including the timer thread started in
		// ControlMotas.
		frmControlDeMotas.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		panelDatos = new JPanel();
		frmControlDeMotas.getContentPane().add(panelDatos, BorderLayout.NORTH);
		
		lblVcc = new JLabel("Vcc (voltios):");
		lblVcc.setHorizontalAlignment(SwingConstants.LEFT);
		panelDatos.add(lblVcc);
		
		txtVcc = new JTextField();
		txtVcc.setBackground(Color.WHITE);
		txtVcc.setEditable(false);
		lblVcc.setLabelFor(txtVcc);
		txtVcc.setText("0.0");
		panelDatos.add(txtVcc);
		txtVcc.setColumns(4);
		
		lblTemperatura = new JLabel("Temperatura (C):");
		panelDatos.add(lblTemperatura);
		
		txtTemp = new JTextField();
		txtTemp.setBackground(Color.WHITE);
		txtTemp.setEditable(false);
		lblTemperatura.setLabelFor(txtTemp);
		txtTemp.setText("0.0");
		panelDatos.add(txtTemp);
		txtTemp.setColumns(4);
		
		panelMensajes = new JPanel();
		frmControlDeMotas.getContentPane().add(panelMensajes, BorderLayout.SOUTH);
		panelMensajes.setLayout(new MigLayout("", "[211px][][225px]", "[][112px]"));
		
		lblZonaDeMensajes = new JLabel("Zona de Mensajes:");
		panelMensajes.add(lblZonaDeMensajes, "cell 0 0");
		
		lblAlarmaTemperaturaMaxima = new JLabel("Alarma Temp. máx.: (C)");
		panelMensajes.add(lblAlarmaTemperaturaMaxima, "flowx,cell 2 0,alignx left,aligny center");
		
		txtrZonaDeMensajes = new JTextArea();
		txtrZonaDeMensajes.setRows(8);
		txtrZonaDeMensajes.setDropMode(DropMode.INSERT);
		txtrZonaDeMensajes.setColumns(28);
		txtrZonaDeMensajes.setText("Zona de Mensajes");
		panelMensajes.add(txtrZonaDeMensajes, "cell 0 1,grow");
		
		btnAlarma = new JButton("Actualizar");
		// This listener reads txtLimiteTemp, which is created further down; that works because it
		// only runs on a click, after initialize has finished. It just logs the value, since
		// alarmaTemperatura reads the field again for each new reading.
		btnAlarma.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( txtLimiteTemp.getText().isEmpty()){
					txtLimiteTemp.setText("29");
				}
				Imprimir("Alarma actualizada a "+txtLimiteTemp.getText()+"ºC");
			}
		});
		panelMensajes.add(btnAlarma, "cell 2 1,aligny top");
		
		txtLimiteTemp = new JTextField();
		txtLimiteTemp.setText("29");
		panelMensajes.add(txtLimiteTemp, "cell 2 0");
		txtLimiteTemp.setColumns(3);
		
		panelTiempoLectura = new JPanel();
		frmControlDeMotas.getContentPane().add(panelTiempoLectura, BorderLayout.WEST);
		panelTiempoLectura.setLayout(new MigLayout("", "[105px,grow][40px]", "[24px][24px]"));
		
		lblTiempoLecturams = new JLabel("Tiempo Lectura (ms):");
		panelTiempoLectura.add(lblTiempoLecturams, "cell 0 0,alignx left,aligny center");
		
		txtTimerRead = new JTextField();
		lblTiempoLecturams.setLabelFor(txtTimerRead);
		txtTimerRead.setHorizontalAlignment(SwingConstants.LEFT);
		txtTimerRead.setText("500");
		panelTiempoLectura.add(txtTimerRead, "cell 1 0,alignx left,aligny center");
		txtTimerRead.setColumns(3);
		
		btnActTL = new JButton("Actualizar");
		btnActTL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty field falls back to 500 before sending; any other text is passed on as
				// is and parsed as a long by actualizarTR.
				if ( txtTimerRead.getText().isEmpty()){
					txtTimerRead.setText("500");
				}
				ControlMotas.actualizarTR(txtTimerRead.getText());
			}
		});
		panelTiempoLectura.add(btnActTL, "cell 0 1,alignx left,aligny top");
		
		panelTiempoEnvio = new JPanel();
		frmControlDeMotas.getContentPane().add(panelTiempoEnvio, BorderLayout.EAST);
		panelTiempoEnvio.setLayout(new MigLayout("", "[][40px]", "[18px][24px]"));
		
		lblTiempoEnvioms = new JLabel("Tiempo Envío (ms):");
		panelTiempoEnvio.add(lblTiempoEnvioms, "cell 0 0,alignx left,aligny center");
		
		txtTimerSend = new JTextField();
		lblTiempoEnvioms.setLabelFor(txtTimerSend);
		// ControlMotas reads this value only once, when it schedules its timer, so later edits
		// reach the motes through the button but do not change that local period.
		txtTimerSend.setText("1000");
		panelTiempoEnvio.add(txtTimerSend, "cell 1 0,growx");
		txtTimerSend.setColumns(3);
		
		btnActTE = new JButton("Actualizar");
		btnActTE.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( txtTimerSend.getText().isEmpty()){
					txtTimerSend.setText("1000");
				}
				ControlMotas.actualizarTS(txtTimerSend.getText());
			}
		});
		panelTiempoEnvio.add(btnActTE, "cell 0 1");
	}

	public void Imprimir(String texto){
		// The newline keeps each message on its own line below the initial "Zona de Mensajes"
		// text.
		txtrZonaDeMensajes.append(texto+"\n");
	}
	
	public void MostrarDatos(String volt, String temp){
		txtVcc.setText(volt);
		txtTemp.setText(temp);
	}

	public String devuelveReadTimer(){
		return txtTimerRead.getText();
	}

	public String devuelveTimerSend(){
		return txtTimerSend.getText();
	}

	public double devuelveTempAlarm(){
		return Double.parseDouble(txtLimiteTemp.getText());
	}

	public void alarmaTemperatura(){

		// Both fields are parsed on every reading, so txtTemp must hold a number; MostrarDatos
		// always fills it before this is called. The comparison is strict: with limit 29, a
		// reading of "29.00" turns the field red and logs, while "28.99" leaves it white. The
		// alarm is logged again for each reading at or above the limit.
		if (Double.parseDouble(txtLimiteTemp.getText()) > Double.parseDouble(txtTemp.getText())){
			txtTemp.setBackground(Color.WHITE);
		}else{
			txtTemp.setBackground(Color.RED);
			Imprimir("Alarma de temperatura¡¡¡¡");
		}
	}

        public void lanzarFrame(){
          
          Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
          // Puts the frame in the bottom-right corner of the screen, using the size set by
          // setBounds: on a 1920x1080 screen the 462x301 frame goes to x = 1458, y = 779.
          final int x = dim.width - frmControlDeMotas.getSize().width;
          final int y = dim.height - frmControlDeMotas.getSize().height;
          frmControlDeMotas.setLocation(x, y);
          frmControlDeMotas.setVisible(true);

        }

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
}
