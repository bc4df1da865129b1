/*
 * Swing frame that behaves like DmqFrameworkExample but arranges its widgets with PageLayout cells
 * instead of GridBagLayout. It shows a live reading of one device through a DMQ reading job and
 * sends numeric settings to that device. The superclass constructor runs jbInit to build the
 * widgets, and this class's constructor then starts the job. The Enter key on the device field
 * restarts the job with the new name. Enter on the setting field, or the Set button, sends a
 * value. The job reference is guarded by a single lock.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import pagelayout.CellGrid;
import pagelayout.Column;
import pagelayout.EasyCell;
import pagelayout.PanelCell;

/**
 * Example frame that reads and sets a device through DMQ, laid out with PageLayout.
 */
public class DmqFrameworkExamplePageLayout extends JControlsFrame {

	private static final long serialVersionUID = 6866907118698018647L;
	
	private static final Logger log = Logger.getLogger("gov.velvetro.controls.examples");
	
	/**
	 * Property key for the device name. The restart action rewrites it.
	 */
	private static final String DEVICE_KEY_NAME = "framework.example.device";
	
	private static final Dimension DEFAULT_SIZE = new Dimension(680, 450);
	
	public static void main(String[] args) {

		ApplicationManager.init(args);
		new DmqFrameworkExamplePageLayout();
		
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Data state
	/////////////////////////////////////////////////////////////////////////
	
	private JTextField device;
	/**
	 * Assigned in jbInit while the superclass constructor runs, so these fields must keep no
	 * initializer, which would run later and null them.
	 */
	private JTextField reading;
	private JTextField setting;
	
	private ReadingJob readingJob = null;
	
	/**
	 * Set only after the superclass constructor returns, which is why the job is started in this
	 * class's constructor and not in jbInit.
	 */
	private DataCallback dataListener = new MyDataListener();
	
	/**
	 * Serializes startJob and stopJob so at most one job exists.
	 */
	private Object synchronizer = new Object();
	
	public DmqFrameworkExamplePageLayout() {
		
		// Do not call jbInit here. It is called by the JControlsFrame constructor.
		
		startJob();
		
	}

	/**
	 * Constructs the GUI.
	 */
	public void jbInit() {

		// Set title
		setTitle("Dmq Framework Example with PageLayout");
		
		// Captured by the restart action, which writes the current device name back into this
		// object.
		Properties props = ApplicationManager.getProperties();	
		String propDevice = props.getProperty(DEVICE_KEY_NAME);
		
		// Defaults to Z:CACHE when no device property is set.
		device = new JTextField((propDevice == null) ? "Z:CACHE" : propDevice);
		reading = new JTextField(null);
		setting = new JTextField(null);
		
		reading.setEditable(false);
		
		JLabel warning = new JLabel("WARNING! This program makes actual settings.");
		JLabel deviceLabel = new JLabel("Device:");
		JLabel readingLabel = new JLabel("Reading:");
		JLabel settingLabel = new JLabel("Setting:");
		
		warning.setForeground(Color.RED);
		
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		
		JScrollPane scrollPane = new JScrollPane(textArea);
		
		// Actions
		
		AbstractAction restartAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// stopJob must come first, since startJob does nothing while a job is still held.
				props.setProperty(DEVICE_KEY_NAME, device.getText());
				stopJob();
				startJob();
			}
			private static final long serialVersionUID = -916150905594634500L;
		};
		
		AbstractAction setAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				doSetting();
			}
			private static final long serialVersionUID = -4136186140476350870L;
		};
		
		// Register the setAction, bind Enter in the text fields, and add it to the JButton.
		getActionMap().put("SetAction", setAction);
		device.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ENTER"),
			"NewDevice");			
		device.getActionMap().put( "NewDevice", restartAction);
		setting.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ENTER"),
				"NewSetting");	
		setting.getActionMap().put("NewSetting", setAction);
		final JButton setButton = new JButton("Set!");
		setButton.addActionListener(setAction);
		
		// This panel gets no layout manager here. Its arrangement comes from panelContents below.
		JPanel acqPanel = new JPanel();
		acqPanel.setBorder(new TitledBorder(new EtchedBorder(), "Data Acquisition"));
		
		// Each eol ends a grid row, and skip leaves the first cell empty so the warning and the
		// button line up with the fields under them.
		Column panelContents = EasyCell.column(
			EasyCell.grid(
				EasyCell.skip(), warning, EasyCell.eol(),
				deviceLabel, device, EasyCell.eol(),
				readingLabel, reading, EasyCell.eol(),
				settingLabel, setting, EasyCell.eol(),
				EasyCell.skip(), setButton, EasyCell.eol()
			 ));
		
		PanelCell panelCell = new PanelCell(acqPanel, panelContents);
		
		// Stacks the bordered panel above the scroll pane in one column.
		CellGrid aGrid = EasyCell.grid(
			EasyCell.column(panelCell, scrollPane)
		);
		
		// Empties the content pane before createLayout builds the new arrangement on it.
		getContentPane().removeAll();
		aGrid.createLayout(getContentPane());
		
		// load up the text file.
		try {		
			// A failure to find, open or read this resource is caught below and only logged at
			// CONFIG level.
			URL textUrl = getResource("/gov/velvetro/controls/examples/DmqFrameworkExample.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(textUrl.openConnection().getInputStream(), "8859_1"));
			try {
				String line;
				
				while ((line = reader.readLine()) != null) {
					textArea.append(line);
					textArea.append("\n");
				}
			} finally {
				try {
					// Close errors are ignored so they do not replace the result of the read.
					reader.close();
				} catch (Exception exception) {
					// do-nothing
				}
			}			
		} catch (Exception ex) {
			log.log(Level.CONFIG, "Error reading the text file", ex);
		}
	}

	////////////////////////////////////////////////////////////////////////
	// Private methods for class.
	////////////////////////////////////////////////////////////////////////
	
	private void startJob() {
		synchronized (synchronizer) {
		
			if (readingJob == null) {
				// Uses the device field's text at the moment of the call.
				readingJob = DIODMQ.readDevice(device.getText(), dataListener);
				getWidget("Status").setText("Reading job started");
			}
			
		}
	}
	
	private void stopJob() {
		synchronized (synchronizer) {
			
			if (readingJob != null) {
				try {
					// Dispose errors are logged, and the reference is cleared regardless so a
					// later start can succeed.
					readingJob.dispose();
				} catch (Exception ex) {
					log.log(Level.WARNING, "Error stopping reading job", ex);
				}
				readingJob = null;
				getWidget("Status").setText(" ");
			}
			
		}
	}
	
	private void doSetting() {
		// Non-numeric text throws NumberFormatException here, so no setting is sent.
		double value = (new Double(setting.getText())).doubleValue();
		// Setting names use underscores in place of colons, e.g. Z:CACHE becomes Z_CACHE.
		TimedError err = DIODMQ.setDevice(device.getText().replace(':', '_'), value);
		// A non-zero error number is logged as severe, using the message when present and the full
		// error otherwise.
		if (err.getErrorNumber() != 0) {
			if (err.getMessage() != null) {
				log.log(Level.SEVERE, "Error performing setting: " + err.getMessage());
			} else {
				log.log(Level.SEVERE, "Error performing setting: " + err.toString());
			}
		}
	}
	
		
	/////////////////////////////////////////////////////////////////////////
	// Update the GUI.
	/////////////////////////////////////////////////////////////////////////
	
	class MyDataListener extends TimedNumberCallback {
		public void dataChanged(String device, TimedNumber number) {
			if (number instanceof TimedError) {
				reading.setText(number.toString());
			} else {
				// Every non-error update is assumed to be a TimedDouble; any other subtype would
				// throw ClassCastException on this cast.
				final TimedDouble td = (TimedDouble) number;			
				reading.setText(td.stringValue() + " " + number.getUnit() + " " + number.getTimeAsString());
			}
		}
	}
	
	public Dimension getDefaultSize() {
		return DEFAULT_SIZE;
	}


}
