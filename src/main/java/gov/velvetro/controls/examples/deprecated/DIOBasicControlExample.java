/*
 * Shows a window listing each configured device with its latest basic status and the time of that
 * reading, and lets the user send a basic control command to any listed device. Pressing Start
 * asks DIO for a repeating job that calls receiveFermiData with each status reading, and that
 * method stores the reading in the shared statuses table. A separate timer task copies that table
 * into the labels every two seconds. Stop halts the job and re-enables Start. The label, combo box
 * and button arrays share one index per device, and both the refresh task and the control handler
 * rely on that index.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.fermidata.BasicStatusData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;
import gov.velvetro.controls.tools.dio.DIO;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Example that periodically reads the basic status of one or more devices,
 * displays it, and lets the user send basic control commands to each device.
 */
public class DIOBasicControlExample extends JControlsFrame implements FermiDataListener {

	private static final long serialVersionUID = 693268450369878496L;
	/**
	 * The constructor does not store its parameters, so the GUI, the Start handler and
	 * SettingAction all read this static array and updateTime directly.
	 */
	static String[] devices = {"Z:CACHE"};
	static long updateTime = 2000L;

	/**
	 * Holds the latest reading per device, keyed by trimmed device name; the acquisition callback
	 * writes it and the Updater timer thread reads it, and Hashtable's synchronized methods
	 * serialize those accesses.
	 */
	Hashtable<String,DataPoint> statuses = new Hashtable<String,DataPoint>();
	
	/**
	 * Null whenever no acquisition is running; Start sets it through initJob and Stop clears it.
	 */
	DaqJob job;
	
	DaqUser user;
	
	JLabel timeLabel;
	JLabel[] nameLabel;
	JLabel[] statusLabel;
	JLabel[] updateLabel;
	JComboBox[] controlField;
	JButton[] controlButton;
	JButton startButton;
	JButton stopButton;
	
	/**
	 * The refresh timer starts here whether or not acquisition has started, first firing after
	 * 3000 ms and then every 2000 ms; a device's labels keep "No Data Yet" until a reading for it
	 * arrives.
	 */
	public DIOBasicControlExample(String[] devices, long updateTime) {
		// Start a display update timer
		Timer displayTimer = new Timer();
		displayTimer.schedule(new Updater(), 3000, 2000);
	}

	public static void main(String[] args) {
		ApplicationManager.init(args);
		
		new DIOBasicControlExample(devices, updateTime);
	}
	
	protected void jbInit() throws Exception {
		// Set up GUI
		getContentPane().setLayout(new BorderLayout());
		timeLabel = new JLabel("No Data Yet");
		getContentPane().add(timeLabel, BorderLayout.NORTH);
		
		JPanel statusPanel = new JPanel();
		// Each device contributes five components added in a fixed order (name, status, time,
		// command list, button), all stored at the same array index.
		statusPanel.setLayout(new PackedGridLayout(devices.length, 6, 
				10, 10));
		nameLabel = new JLabel[devices.length];
		statusLabel = new JLabel[devices.length];
		updateLabel = new JLabel[devices.length];
		controlField = new JComboBox[devices.length];
		controlButton = new JButton[devices.length];
		ActionListener settingListener = new SettingAction();
		for(int i = 0;i < devices.length; i++) {
			nameLabel[i] = new JLabel(devices[i]);
			statusPanel.add(nameLabel[i]);
			statusLabel[i] = new JLabel("No Data Yet");
			statusPanel.add(statusLabel[i]);
			updateLabel[i] = new JLabel("No Data Yet");
			statusPanel.add(updateLabel[i]);
			// Choices come from BasicControlDefs.commands; SettingAction casts the selected item
			// to BasicControlCommand to get its integer code.
			controlField[i] = new JComboBox(BasicControlDefs.commands);
			statusPanel.add(controlField[i]);
			controlButton[i] = new JButton("Set Control");
			controlButton[i].addActionListener(settingListener);
			statusPanel.add(controlButton[i]);	
		}
		
		getContentPane().add(statusPanel, BorderLayout.CENTER);
		
		// Add start/stop buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		startButton = new JButton("Start");		
		stopButton = new JButton("Stop");
		// Stop starts disabled because no job exists until Start succeeds.
		stopButton.setEnabled(false);
		ActionListener actionListener = new Action();
		startButton.addActionListener(actionListener);
		stopButton.addActionListener(actionListener);
		buttonPanel.add(startButton);
		buttonPanel.add(stopButton);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);				
	}
	
	public void initJob(String[] devices, long updateTime) {
		// Passing this as the listener routes every reading of the job to receiveFermiData,
		// repeating at the interval given by updateTime.
		job = DIO.getDeviceList(devices, 4, new DeltaTimeEvent(updateTime),
				this);
	}
	
	public void receiveFermiData(Object o, FermiData data) {
		String value = null;
		try {
			BasicStatusData ddata = (BasicStatusData)data;
			BasicStatus bs = ddata.getStatus();
			value = bs.toString();
			System.out.println(new Date() + ": " + ddata.getName() + ": " + value);
			
			// The key is trimmed so that padding in the returned name does not stop Updater from
			// matching it against the label text, which holds the name as configured.
			String key = ddata.getName().trim();
			statuses.remove(key);
			statuses.put(key, new DataPoint(ddata.getTimeStamp(), value));
		} catch(AcnetException ae) {
			value = ae.getMessage();
			System.out.println("AcnetError: " + value);			
		}
	}
	
	private class DataPoint {
		
		public Date timestamp;
		public String reading;
		
		DataPoint(Date timestamp, String reading) {
			this.timestamp = timestamp;
			this.reading = reading;
		}
		
	}
	
	class Updater extends TimerTask {
		
		public void run() {
			timeLabel.setText((new Date()).toString());
			// Index i selects the same device in every label array, because jbInit filled them all
			// in one loop.
			for(int i=0; i < nameLabel.length; i++) {
				String key = nameLabel[i].getText();
				DataPoint data = statuses.get(key);
				// Devices with no reading yet are skipped, so their labels keep their previous
				// text.
				if(data != null) {
					statusLabel[i].setText(data.reading);
					updateLabel[i].setText(data.timestamp.toString());
				}
			}
		}		
	}
	
	class Action implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			if(evt.getSource() == startButton) {
				initJob(devices, updateTime);
				// The buttons change only if a job was created; otherwise Start stays enabled for
				// another try.
				if(job != null) {
					startButton.setEnabled(false);
					stopButton.setEnabled(true);
				}
			} else if(evt.getSource() == stopButton) {
				if(job != null) {
					try {
						job.stop();
					} catch(Exception e) {
						// Nothing for now
					}
				}
				// The job is cleared and the buttons reset even if stop threw, so the window can
				// always return to the idle state.
				job = null;
				startButton.setEnabled(true);
				stopButton.setEnabled(false);
			}	
		}
	}
	
	class SettingAction implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// Finds which row's button fired by comparing the event source with each
			// controlButton; the matching index picks both the device name and its combo box.
			for(int i=0; i<devices.length; i++) {
				if(evt.getSource() == controlButton[i]) {
					System.out.println("Basic Control device " + devices[i] + " " + 
							controlField[i].getSelectedItem());
					Integer control = ((BasicControlDefs.BasicControlCommand)controlField[i].getSelectedItem()).asInteger();
					try {
						DIO.setControl(devices[i], control);
						System.out.println("Set control for device to " + control);
					} catch(AcnetException e) {
						System.out.println("Error setting control for device " +
								devices[i] + ": " + e.getMessage());
					}
				}
			}
		}
	}

}
