/*
 * Swing frame that shows a live reading of one device and sends numeric settings to it. The
 * superclass constructor builds the widgets through jbInit, and this class's constructor then
 * starts a DMQ reading job whose listener writes each update into the read-only reading field.
 * Pressing Enter in the device field stores the name in the application properties and restarts
 * the job. Enter in the setting field, or the Set button, parses the value and sends it to the
 * device. startJob and stopJob change readingJob only under one lock, so at most one job exists at
 * a time.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

/**
 * Example frame that reads and sets a device through DMQ.
 */
public class DmqFrameworkExample extends JControlsFrame {

	private static final long serialVersionUID = 6866907118698018647L;
	
	private static final Logger log = Logger.getLogger("gov.velvetro.controls.examples");
	
	/**
	 * Property key for the device name, read when the frame is built and rewritten on each
	 * restart.
	 */
	private static final String DEVICE_KEY_NAME = "framework.example.device";
	
	private static final Dimension DEFAULT_SIZE = new Dimension(680, 450);
	
	public static void main(String[] args) {

		// Runs before the frame is created because jbInit reads ApplicationManager's properties
		// during construction.
		ApplicationManager.init(args);
		new DmqFrameworkExample();
		
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Data state
	/////////////////////////////////////////////////////////////////////////
	
	private JTextField device;
	/**
	 * These fields, like device, are assigned in jbInit while the superclass constructor runs.
	 * They must keep no initializer, since an initializer would run afterwards and reset them to
	 * null.
	 */
	private JTextField reading;
	private JTextField setting;
	
	/**
	 * Null whenever no job is running. It is changed only inside blocks synchronized on
	 * synchronizer.
	 */
	private ReadingJob readingJob = null;
	
	/**
	 * Field initializers run after the superclass constructor, so this stays null while jbInit
	 * runs and is set by the time the constructor calls startJob.
	 */
	private DataCallback dataListener = new MyDataListener();
	
	/**
	 * Lock shared by startJob and stopJob so a restart cannot leave two jobs running.
	 */
	private Object synchronizer = new Object();
	
	/**
	 * At this point jbInit has filled the text fields and dataListener is set, so the job can read
	 * the device field and deliver to the listener.
	 */
	public DmqFrameworkExample() {
		
		// Do not call jbInit here. It is called by the JControlsFrame constructor.
		
		startJob();
		
	}

	/**
	 * Constructs the GUI.
	 */
	public void jbInit() {

		// Set title
		setTitle("Dmq Framework Example");

		// The restart action below captures this same Properties object, so device changes are
		// written back into the application's properties.
		Properties props = ApplicationManager.getProperties();	
		String propDevice = props.getProperty(DEVICE_KEY_NAME);
		
		// Falls back to Z:CACHE when the property is unset.
		device = new JTextField((propDevice == null) ? "Z:CACHE" : propDevice);
		reading = new JTextField(null);
		setting = new JTextField(null);
		
		// Display only. MyDataListener fills it.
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
				// Stores the edited name first. stopJob has to run before startJob, because
				// startJob does nothing while a job still exists.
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
		
		JPanel acqPanel = new JPanel(new GridBagLayout());
		acqPanel.setBorder(new TitledBorder(new EtchedBorder(), "Data Acquisition"));
		
		// Labels sit right-aligned in column 0 and fields in column 1. Only column 1 has weightx
		// 1, so it takes the extra width.
		acqPanel.add(warning, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 0, 6), 0, 0));
		
		acqPanel.add(deviceLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(6, 6, 0, 0), 0, 0));
		
		acqPanel.add(device, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 0, 6), 0, 0));
		
		acqPanel.add(readingLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(6, 6, 0, 0), 0, 0));
		
		acqPanel.add(reading, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 0, 6), 0, 0));
		
		acqPanel.add(settingLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(6, 6, 0, 0), 0, 0));
		
		acqPanel.add(setting, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 0, 6), 0, 0));
		
		acqPanel.add(setButton, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		
		getContentPane().setLayout(new GridBagLayout());

		getContentPane().add(acqPanel, new GridBagConstraints(0, 0, 1, 1, .5, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 0, 0), 0, 0));
		
		// The scroll pane spans two columns with both weights 1, so it takes the spare height
		// below the panel.
		getContentPane().add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(6, 6, 6, 6), 0, 0));
		
		// load up the text file.
		try {		
			// Any failure to find, open or read the resource is caught below and logged at CONFIG
			// level, leaving the text area empty or partly filled.
			URL textUrl = getResource("/gov/velvetro/controls/examples/DmqFrameworkExample.txt");
			// Decodes the text as ISO-8859-1, for which 8859_1 is a Java charset alias.
			BufferedReader reader = new BufferedReader(new InputStreamReader(textUrl.openConnection().getInputStream(), "8859_1"));
			try {
				String line;
				
				while ((line = reader.readLine()) != null) {
					textArea.append(line);
					textArea.append("\n");
				}
			} finally {
				try {
					// Close errors are swallowed so they cannot hide the outcome of the read.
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
				// Reads whatever text the device field holds at the moment of the call.
				readingJob = DIODMQ.readDevice(device.getText(), dataListener);
				// Marks the frame's status widget; stopJob blanks it again.
				getWidget("Status").setText("Reading job started");
			}
			
		}
	}
	
	private void stopJob() {
		synchronized (synchronizer) {
			
			if (readingJob != null) {
				try {
					// A failing dispose is only logged, and the reference is still cleared below
					// so a new job can start.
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
		// Non-numeric text makes new Double throw NumberFormatException, which is not caught here,
		// so no setting is sent.
		double value = (new Double(setting.getText())).doubleValue();
		// The setting name swaps colons for underscores, e.g. Z:CACHE is set as Z_CACHE, the same
		// form DmqPing uses.
		TimedError err = DIODMQ.setDevice(device.getText().replace(':', '_'), value);
		// An error number of 0 is treated as success. Otherwise the message is logged, or the
		// whole error when it has no message.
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
				// stringValue is called on TimedNumber directly, so this branch needs no cast to a
				// subtype.
				reading.setText(number.stringValue() + " " + number.getUnit() + " " + number.getTimeAsString());
			}
		}
	}
	
	public Dimension getDefaultSize() {
		return DEFAULT_SIZE;
	}


}
