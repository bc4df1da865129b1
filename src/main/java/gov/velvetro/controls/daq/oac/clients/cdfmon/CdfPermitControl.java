/*
 * Builds a Swing window that shows the status of the device E:SVXPMT and lets an operator on a
 * listed host switch its permit setting. jbInit reads hosts.properties to decide whether the local
 * address may unlock, lays out the panels, locks and connects the settings session, and registers
 * a periodic device-list job whose replies arrive in receiveFermiData. Replies go into the shared
 * statuses table, and a separate Updater timer copies them to the labels and re-evaluates which
 * permit buttons are enabled. Turning the permit on or off needs Unlock first, then a confirmed
 * warning dialog; each confirmed attempt clears the unlock flag, so the buttons disable again at
 * the next timer tick.
 */
package gov.velvetro.controls.daq.oac.clients.cdfmon;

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
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;
import gov.velvetro.controls.tools.dio.DIO;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CdfPermitControl extends JControlsFrame implements FermiDataListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Device name used both for the status row and for the permit ON/OFF settings.
	 */
	final static String SVXPMT = "E:SVXPMT";

	/**
	 * Device list actually used by jbInit to build the rows and the job; the constructor's own
	 * devices argument is not consulted there.
	 */
	static String[] devices = { SVXPMT };

	/**
	 * Shared by the display timer period and the DeltaTimeEvent of the acquisition job, so display
	 * and data refresh at the same rate.
	 */
	static long updateTime = 5000; // 5 second update interval

	static JControlsFrame thisJControlsFrame;

	/**
	 * Latest reading per trimmed device name; written by receiveFermiData and read by the Updater
	 * timer thread, so it relies on Hashtable's synchronized methods.
	 */
	Hashtable<String, DataPoint> statuses;

	DaqJob job;

	DaqUser user;

	JLabel timeLabel;

	JLabel nameLabel[];
	JLabel statusLabel[];
	JLabel updateLabel[];
	JComboBox[] controlField;
	JButton controlButton[];

	JButton startButton;
	JButton stopButton;
	JButton unlockButton;

	JButton svxPermitOnButton;
	JButton svxPermitOffButton;

	/**
	 * Stays null if the local address lookup fails, and then it can never match a hosts.allowed
	 * entry.
	 */
	private String hostAddress;
	private boolean allowedHost;
	/**
	 * Set true by Unlock and cleared after a confirmed permit change; the permit buttons need both
	 * this and an unlocked session.
	 */
	private boolean unlockPermitButtons = false;

	public CdfPermitControl(String[] devices, long updateTime) {
		super();

		statuses = new Hashtable<String, DataPoint>();

		// this timer is used to update the readout of information on the GUI,
		// not part of the Acnet querying process, which uses a different mechanism
		Timer displayTimer = new Timer();
		// First refresh after 3 s, then every updateTime ms (with 5000: at 3 s, 8 s, 13 s, and so
		// on); labels show "No Data Yet" until a reading arrives.
		displayTimer.schedule(new Updater(), 3000, updateTime);
	}

	public static void main(String[] args) {
		ApplicationManager.init(args);
		// Kept in a static field so the frame stays referenced after main returns.
		thisJControlsFrame = new CdfPermitControl(devices, updateTime);
	}

	protected void jbInit() throws Exception {

		// first check to make sure the user is allowed to unlock for changes with
		// this client machine
		Properties p = new Properties();

		// A missing resource leaves the properties empty, which makes the host list empty and the
		// host not allowed.
		URL u = getClass().getResource("hosts.properties");
		if (u != null) {
			System.out.println("URL not null");
			InputStream is = u.openStream();
			try {
				p.load(is);
			} finally {
				is.close();
			}
		} else {
			System.out.println("Property URL null!");
		}

		// get local host address
		try {
			// Compared as a numeric address string, so hosts.allowed must list addresses rather
			// than names.
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
		}
		;

		System.out.println("host = " + hostAddress);

		// nextToken(",") below switches the delimiters to commas only, so entries are split on
		// commas and any spaces around them stay in the token; "a, b" yields "a" and " b", and "
		// b" never equals the address.
		StringTokenizer st = new StringTokenizer(p.getProperty("hosts.allowed", ""));

		allowedHost = false;
		while (st.hasMoreTokens()) {
			// Matching is exact string equality; a later non-matching token cannot reset
			// allowedHost once a match was found.
			String token = st.nextToken(",");
			System.out.println("host token = " + token);
			if (token.equals(hostAddress)) {
				allowedHost = true;
			}
		}

		if (allowedHost) {
			System.out.println("host " + hostAddress + " is an allowed host");
		} else {
			System.out.println("host " + hostAddress + " is NOT an allowed host");
		}

		getContentPane().setLayout(new BorderLayout(5, 10));

		ActionListener al = new Action();

		JPanel northP = new JPanel();
		timeLabel = new JLabel("No Data Yet");
		timeLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		unlockButton = new JButton("Unlock");
		unlockButton.setEnabled(false);
		unlockButton.addActionListener(al);
		// Unlock is the only way to enable the permit buttons, so a host not on the list can only
		// watch.
		if (allowedHost) {
			unlockButton.setEnabled(true);
		}
		northP.add(timeLabel);
		northP.add(unlockButton);

		getContentPane().add(northP, BorderLayout.NORTH);

		// Add the middle panel of buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		startButton = new JButton("Start");
		stopButton = new JButton("Stop");
		// Stop and the permit buttons start disabled; updateButtons later controls only the two
		// permit buttons.
		stopButton.setEnabled(false);
		svxPermitOnButton = new JButton("Si Permit ON");
		svxPermitOnButton.setEnabled(false);
		svxPermitOffButton = new JButton("Si Permit OFF");
		svxPermitOffButton.setEnabled(false);
		startButton.addActionListener(al);
		stopButton.addActionListener(al);

		svxPermitOnButton.addActionListener(al);
		svxPermitOffButton.addActionListener(al);
		buttonPanel.add(svxPermitOnButton);
		buttonPanel.add(new JPanel());
		buttonPanel.add(svxPermitOffButton);

		getContentPane().add(buttonPanel, BorderLayout.CENTER);

		// Add the status of each device in the "South" region of Borderlayout
		JPanel statusPanel = new JPanel();
		// One row per device with six columns in the packed grid.
		statusPanel.setLayout(new PackedGridLayout(devices.length, 6, 10, 10));

		nameLabel = new JLabel[devices.length];
		statusLabel = new JLabel[devices.length];
		updateLabel = new JLabel[devices.length];
		controlField = new JComboBox[devices.length];
		controlButton = new JButton[devices.length];
		ActionListener sa = new SettingAction();

		for (int i = 0; i < devices.length; i++) {
			nameLabel[i] = new JLabel(devices[i]);
			statusPanel.add(nameLabel[i]);
			statusLabel[i] = new JLabel("No Data Yet");
			statusPanel.add(statusLabel[i]);
			updateLabel[i] = new JLabel("No Data Yet");
			statusPanel.add(updateLabel[i]);

			// for all the devices, including those which do not have a Basic Control
			// setting, set up the controls
			controlField[i] = new JComboBox<>(BasicControlDefs.commands);

			// The combo boxes and Set Control buttons are created per device and wired to
			// SettingAction, which finds its device by matching the button index.
			controlButton[i] = new JButton("Set Control");
			controlButton[i].addActionListener(sa);
		}

		getContentPane().add(statusPanel, BorderLayout.SOUTH);

		// The session starts locked, so isUnlocked is false and the permit buttons stay disabled
		// until Unlock succeeds.
		ApplicationManager.getDaeSupport().lockSettings();
		ApplicationManager.getDaeSupport().connect();

		// Subscribes this frame as the listener, so every periodic reply is delivered to
		// receiveFermiData.
		initJob(devices, updateTime);
	}

	public void initJob(String[] devices, long updateTime) {
		// A DaqJob defines the set of devices to be monitored. It also is a
		// handle to the device list so that you have a way to address the
		// job upon subsequent use.
		job = DIO.getDeviceList(devices, 4, new DeltaTimeEvent(updateTime), this);
	}

	/**
	 * Assumes every reply is a BasicStatusData; the name is trimmed so it matches the device
	 * strings used as label text in Updater.
	 */
	public void receiveFermiData(Object request, FermiData data) {
		String value = null;

		try {
			// DAE Response comes in as a Fermi Data object.
			// You have to check for exceptions if they
			// are possible and decide if you want to
			// handle the exception or not and how. Here
			// the current status is stored for the display updater.

			BasicStatusData ddata = (BasicStatusData) data;
			BasicStatus bs = ddata.getStatus();
			value = bs.toString();

			// The newest reading replaces any earlier one for the same device, so the table holds
			// one point per device.
			String key = ddata.getName().trim();
			statuses.remove(key);
			statuses.put(key, new DataPoint(ddata.getTimeStamp(), value));
		} catch (AcnetException ae) {
			// On an ACNET error the table is left unchanged and the display keeps the last good
			// reading.
			value = ae.getMessage();
			System.out.println("AcnetError: " + value);
		}
	}

	/**
	 * Immutable-in-practice pair of reply time and status text handed from the data callback to
	 * the display timer.
	 */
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

			// The clock label shows when the display was refreshed, while each device's update
			// label shows the reply's own timestamp.
			CdfPermitControl.this.timeLabel.setText(new Date().toString());
			for (int i = 0; i < nameLabel.length; i++) {
				String key = nameLabel[i].getText();
				DataPoint data = statuses.get(key);
				// Devices with no reply yet keep their "No Data Yet" text.
				if (data != null) {
					CdfPermitControl.this.statusLabel[i].setText(data.reading);
					CdfPermitControl.this.updateLabel[i].setText(data.timestamp.toString());
				}
			}
			// enable/disable the permit buttons according to the current lock state
			updateButtons();
		}
	} // End Updater

	/**
	 * Runs on every Updater tick and after Unlock, so the permit buttons track both the session
	 * lock and unlockPermitButtons.
	 */
	void updateButtons() {
		boolean buttonState = ApplicationManager.getDaeSupport().isUnlocked();
		// Both flags must be true; after a confirmed change the flag is false, so the buttons
		// disable even while the session is still unlocked.
		svxPermitOnButton.setEnabled(buttonState & unlockPermitButtons);
		svxPermitOffButton.setEnabled(buttonState & unlockPermitButtons);
	}

	class Action implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// updateButtons runs inside the try before unlockPermitButtons is set, so the permit
			// buttons typically enable only at the next Updater tick, up to updateTime later.
			if (evt.getSource() == unlockButton) {
				try {
					if (!ApplicationManager.getDaeSupport().isConnected()) {
						ApplicationManager.getDaeSupport().connect();
					}
					// if the host machine running this client is an allowed host
					if (allowedHost) {
						// lock the session, then unlock it for settings
						ApplicationManager.getDaeSupport().lockSettings();
						// Locking first resets the session before unlocking for settings; hosts
						// not on the list skip both steps.
						ApplicationManager.getDaeSupport().unlockSettings(1);
					}
					updateButtons();
				} catch (Exception e) {
				}
				;
				// Set even if the connect or unlock threw, but the buttons still stay off while
				// the session reports locked.
				unlockPermitButtons = true;
			} else if (evt.getSource() == svxPermitOnButton) {
				int returnCode = JControlsMessageBox.showWarning(
						"Does a silicon pager carrier approve turning ON the HV permit?",
						"You should turn ON the permit only with permission\nfrom a silicon pager carrier...");
				System.out.println("returnCode = " + returnCode);
				// Only a dialog result of 2 proceeds; any other result just prints the cancel
				// message.
				if (returnCode == 2) {
					System.out.println("Turning ON the permit");
					try {
						// The ON button sends control value 1 to SVXPMT; a failure is printed and
						// shown in an error dialog.
						DIO.setControl(SVXPMT, 1);
					} catch (Exception e) {
						System.out.println("Error turning ON the permit: " + e.getMessage());
						JControlsMessageBox.showErrorMessage(
								"Turning ON the permit failed: " + e.getMessage(), e);
					}
					;
					// Cleared whether the setting succeeded or failed, so another change needs
					// Unlock again.
					unlockPermitButtons = false;
				} else {
					System.out.println("Cancelling turning ON the permit.");
				}
			} else if (evt.getSource() == svxPermitOffButton) {
				int returnCode = JControlsMessageBox.showWarning(
						"Are you sure you want to turn OFF the Silicon HV permit?",
						"I hope you know what you're doing...");
				System.out.println("returnCode = " + returnCode);
				if (returnCode == 2) {
					System.out.println("Turning OFF the permit");
					try {
						// The OFF button sends control value 2 to SVXPMT, with the same failure
						// handling and re-lock as ON.
						DIO.setControl(SVXPMT, 2);
					} catch (Exception e) {
						System.out.println("Error turning OFF the permit: " + e.getMessage());
						JControlsMessageBox.showErrorMessage(
								"Turning OFF the permit failed: " + e.getMessage(), e);
					}
					;
					unlockPermitButtons = false;
				} else {
					System.out.println("Cancelling turning OFF the permit.");
				}
			}
		}
	}

	/**
	 * Each button is compared with every row's control button; the matching row's selected command
	 * is sent to that row's device, and ACNET failures are only printed.
	 */
	class SettingAction implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			for (int i = 0; i < devices.length; i++) {
				if (evt.getSource() == controlButton[i]) {
					System.out.println("Basic Control device " + devices[i] + " " + controlField[i].getSelectedItem());
					// The combo boxes are filled from BasicControlDefs.commands, so the selected
					// item is cast to BasicControlCommand and converted to its integer code.
					Integer control = ((BasicControlDefs.BasicControlCommand) controlField[i].getSelectedItem())
							.asInteger();
					try {
						DIO.setControl(devices[i], control);
						System.out.println("Set control for device to " + control.intValue());
					} catch (AcnetException e) {
						System.out.println("Error setting control for device " + devices[i] + ": " + e.getMessage());
					}
					;
				}
			}
		}

	}

}
