/*
 * Monitors and fires eight heater-firing devices, then checks how long each of their eight
 * channels discharged against reference times kept in the database. The constructor builds the
 * window and starts a job that reads the status devices once a second; each status value reaches
 * reading(), which writes a symbol into the single-row hfuTable. doHFUTest checks currents, writes
 * a setting to the selected fire devices, waits, runs a one-shot read of the tick arrays, and
 * builds times from them. The readings() callback fills the shared ticks array. The test, save,
 * file and plot actions share the times and fileTimes arrays, which are indexed
 * [channel][circuit].
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

class LBHfuTest extends JControlsFrame implements ReadingCallback, ReadingArrayCallback ,
		SettingCompleteCallback, DaeConnectionListener, DbServer.Constants {

	private static final long serialVersionUID = 1L;

	private static final Logger hfuTLogger = Logger.getLogger( "gov.velvetro.controls.applications.lbqpm" );

	private JButton file;

	private JButton edit;

	private JButton results;

	private JButton reset;

	private JButton save;

	private JTable hfuTable;

	private JTable timeTable;

	private JScrollPane hfuPanel;

	private JPanel buttons;

	private JPanel groupPanel;

	private Box selectorBox;

	private Box labelBox;

	private DaqJob statusJob;

	private JLabel dateSaved;

	private QpmReset hfuReset;

	private JTextField tolerance;

	/**
	 * Relative deviation |measured - reference| / reference from the most recent comparison in
	 * doHFUTest; it is a fraction, not a percentage.
	 */
	private double temp;

	/**
	 * Result of the last doHFUTest comparison; any channel outside tolerance sets it false.
	 */
	private boolean testOK;

	/**
	 * Static, so it is shared by every instance: it starts true, the constructor sets it false and
	 * dispose sets it back to true.
	 */
	private static boolean isDisposed = true;

	/**
	 * Status devices read every second; their order BA..DD matches hfuTable columns 1..8 and
	 * checkbox indexes 0..7.
	 */
	private String[] status = { "C:BAHTRS", "C:BBHTRS", "C:BCHTRS", "C:BDHTRS",
			"C:DAHTRS", "C:DBHTRS", "C:DCHTRS", "C:DDHTRS" };

	/**
	 * Array devices read once after firing; readings() stores each one in ticks under the circuit
	 * index taken from its name.
	 */
	private String[] dischargeTicks = { "C:BAHDCS[]", "C:BBHDCS[]",
			"C:BCHDCS[]", "C:BDHDCS[]", "C:DAHDCS[]", "C:DBHDCS[]",
			"C:DCHDCS[]", "C:DDHDCS[]" };

	/**
	 * Raw samples per circuit, ticks[circuit][sample], already divided by 256; readings() writes
	 * device.getLength()/2 entries, so that count must not exceed 37.
	 */
	private double[][] ticks = new double[8][37];

	/**
	 * Measured discharge times per channel and circuit, times[channel][circuit]; values persist
	 * between tests for circuits that were not selected.
	 */
	private double[][] times = new double[8][8];

	/**
	 * Reference times in the same [channel][circuit] layout, loaded from lbqpm_dischargeTimes by
	 * getFileTimes.
	 */
	private double[][] fileTimes = new double[8][8];

	/**
	 * Devices that receive the firing setting, indexed like the checkboxes.
	 */
	private String[] fireCommand = { "C:BAHTRS", "C:BBHTRS", "C:BCHTRS",
			"C:BDHTRS", "C:DAHTRS", "C:DBHTRS", "C:DCHTRS", "C:DDHTRS" };

	/**
	 * Maps checkbox index 0..7 to its label; it is only used to build hfuCheckBox.
	 */
	private Hashtable<Integer, String> checkMap;

	/**
	 * Indexes 0-3 are the "All B0" group and 4-7 the "All D0" group, as setSector assumes.
	 */
	public JCheckBox[] hfuCheckBox = new JCheckBox[8];

	private JCheckBox b0LB = new JCheckBox("All B0");

	private JCheckBox d0LB = new JCheckBox("All D0");

	private JButton testNow = new JButton("  Test HFUs  ");

	/**
	 * Static and replaced by each new window, because the static startJob reports errors through
	 * it.
	 */
	private static ApplicationMessageWindow messageWindow;

	/**
	 * Builds the message window before anything that can report an error, since getSaveDate and
	 * startJob write to it during construction.
	 */
	public LBHfuTest() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		ApplicationManager.getDaeSupport()
				.addDaeConnectionListener(this);
		setPreferredSize(new Dimension(300, 400));
		JPanel messagePanel = new JPanel();
		messageWindow = new ApplicationMessageWindow(5, 80);
		messageWindow.setBackground(Color.black);
		messagePanel.setBorder(BorderFactory
				.createTitledBorder(BorderFactory
						.createLineBorder(java.awt.Color.blue), "Messages", TitledBorder.CENTER,
						TitledBorder.DEFAULT_POSITION));
		messagePanel.setLayout(new BorderLayout());
		messagePanel.add(messageWindow, BorderLayout.CENTER);
		// Marks the window as live for isDisposed(); dispose resets it.
		isDisposed = false;
		file = new JButton("  View File  ");
		file.setVisible(true);
		results = new JButton("  View Saved Results  ");
		results.setVisible(true);
		reset = new JButton("  Reset HFUs  ");
		reset.setVisible(true);
		save = new JButton("  Save Results  ");
		tolerance = new JTextField("30");
		JLabel label = new JLabel("   % tolerance");
		labelBox = Box.createHorizontalBox();
		labelBox.add(Box.createHorizontalStrut(100));
		labelBox.add(tolerance);
		labelBox.add(label);
		dateSaved = new JLabel("Data Saved: ");
		groupPanel = new JPanel(new GridBagLayout());
		hfuPanel = new JScrollPane();
		hfuPanel.setVisible(true);
		buttons = new JPanel();
		buttons.setLayout(new GridLayout(2, 3));
		buttons.add(testNow);
		buttons.add(reset);
		buttons.add(file);
		buttons.add(results);
		buttons.add(save);
		// Queries the database while the window is being built; if the query fails the label shows
		// only the prefix.
		dateSaved.setText("Data Saved: " + getSaveDate());
		checkMap = new Hashtable<Integer, String>();
		// Keys 0..7 give the same BA..DD order as the table columns and the status array.
		checkMap.put(new Integer(0), "ba");
		checkMap.put(new Integer(1), "bb");
		checkMap.put(new Integer(2), "bc");
		checkMap.put(new Integer(3), "bd");
		checkMap.put(new Integer(4), "da");
		checkMap.put(new Integer(5), "db");
		checkMap.put(new Integer(6), "dc");
		checkMap.put(new Integer(7), "dd");
		for (int i = 0; i < 8; i++) {
			hfuCheckBox[i] = new JCheckBox(checkMap.get(new Integer(i)));
		}
		Box b0Box = Box.createHorizontalBox();
		Box d0Box = Box.createHorizontalBox();
		selectorBox = Box.createVerticalBox();
		selectorBox.setSize(new Dimension(500, 20));
		b0Box.add(hfuCheckBox[0]);
		b0Box.add(hfuCheckBox[1]);
		b0Box.add(hfuCheckBox[2]);
		b0Box.add(hfuCheckBox[3]);
		b0Box.add(b0LB);
		d0Box.add(hfuCheckBox[4]);
		d0Box.add(hfuCheckBox[5]);
		d0Box.add(hfuCheckBox[6]);
		d0Box.add(hfuCheckBox[7]);
		d0Box.add(d0LB);
		selectorBox.add(b0Box);
		selectorBox.add(d0Box);
		// Grid cells: the save date at (0,0), the tolerance box at (2,0), the buttons at (0,1)
		// spanning four columns, and the selector caption at (0,2).
		GridBagConstraints dateSavedConstraints = new GridBagConstraints(0, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0);
		GridBagConstraints labelConstraints = new GridBagConstraints(0, 2, 1, 1,
				1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 0, 0);
		GridBagConstraints buttonConstraints = new GridBagConstraints(0, 1, 4,
				1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0);
		GridBagConstraints tolConstraints = new GridBagConstraints(2, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0);
		groupPanel.add(dateSaved, dateSavedConstraints);
		groupPanel.add(labelBox, tolConstraints);
		groupPanel.add(new JLabel("Select HFUs to Test:"), labelConstraints);
		groupPanel.add(buttons, buttonConstraints);
		// Each group checkbox selects or clears its four circuits through setSector.
		b0LB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (b0LB.isSelected()) {
					setSector(0, true);
				} else
					setSector(0, false);
			}
		});
		d0LB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (d0LB.isSelected()) {
					setSector(1, true);
				} else
					setSector(1, false);
			}
		});
		testNow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doHFUTest();
			}
		});
		file.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				getFile(evt);
			}
		});
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveResults(evt);
			}
		});
		results.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showSavedResults(evt);
			}
		});
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resetHFUs(evt);
			}
		});
		hfuTable = new JTable();
		// One row only: column 0 holds the row label and columns 1..8 hold circuits 0..7, which is
		// why reading() writes to circuit + 1.
		hfuTable.setModel(new QpmTableModel(
				new Object[][] { { "QPU 0", "", "", "", "", "", "", "", "" } },
				new String[] { "HFU", "BA", "BB", "BC", "BD", "DA", "DB", "DC",
						"DD" }));
		hfuTable.getColumnModel().getColumn(0).setMinWidth(40);
		hfuTable.getColumnModel().getColumn(0).setCellRenderer(
				QpmTableModel.statusLabelRenderer);
		for (int i = 1; i < 9; i++) {
			hfuTable.getColumnModel().getColumn(i).setCellRenderer(
					QpmTableModel.hfuStatusRenderer);
		}
		hfuPanel.setViewportView(hfuTable);
		hfuTable.setVisible(true);
		// The job starts here, so daeStatusChange will not build a second one while statusJob is
		// non-null.
		statusJob = initUpdateJob(status);
		startJob(statusJob);
		getContentPane().setLayout(new GridLayout(4, 1));
		getContentPane().add(groupPanel);
		getContentPane().add(selectorBox);
		getContentPane().add(hfuPanel);
		getContentPane().add(messagePanel);
		validate();
	}

	@Override
	public void settingsLockChange(boolean newVal) {

	}

	@Override
	public void daeException(Exception exception) {

	}

	/**
	 * Returns true for every circuit, whatever the checkboxes show.
	 */
	public boolean isCircuitSelected(int circuit) {
		return true;
	}

	/*
	 * Start the status job on connect (status DAE_CONNECTED), stop it otherwise.
	 */
	@Override
	public void daeStatusChange(short oldStatus, short newStatus) {
		// Status value DAE_CONNECTED is treated as connected. A status job that already exists is
		// not restarted here.
		if (newStatus == AbstractDaeSupport.DAE_CONNECTED) {
			try {
				if (statusJob == null) {
					statusJob = initUpdateJob(status);
					startJob(statusJob);
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
				hfuTLogger.warning(e.getMessage());
			}
		} else if (newStatus != AbstractDaeSupport.DAE_CONNECTED) {
			if (statusJob != null) {
				// Clearing the field lets the next connected status build and start a fresh job.
				stopJob(statusJob);
				statusJob = null;
			}
		}
	}

	/**
	 * Each result row, ordered by circuit_id, becomes column i, and its columns a1..b4 become
	 * channel indexes 0..7. For example, b1 of the second row lands in fileTimes[1][1]. The field
	 * array itself is filled and returned, so on an exception the caller gets whatever values it
	 * already held.
	 */
	public double[][] getFileTimes() {
		try {
			CachedResultSet dischargeTimes = ADBS
					.executeQuery(
							"SELECT a1,b1,a2,b2,a3,b3,a4,b4 FROM appdb.qpmuser.lbqpm_dischargeTimes ORDER BY circuit_id");
			for (int i = 0; i < dischargeTimes.size(); i++) {
				dischargeTimes.next();
				for (int j = 0; j < 8; j++) {
					fileTimes[j][i] = dischargeTimes.getFloat(j + 1);
				}
			}
		} catch (Exception e) {
			messageWindow.info(e.getMessage(), Color.red);
			System.out.println(e.getMessage());
			hfuTLogger.warning(e.getMessage());
		}
		return fileTimes;
	}

	/**
	 * Reads the date of the circuit_id 0 row, the only row saveResults stamps; on any failure it
	 * returns an empty string and posts a message.
	 */
	public String getSaveDate() {
		String date = new String();
		try {
			CachedResultSet data = ADBS
					.executeQuery("SELECT date FROM appdb.qpmuser.lbqpm_hfudata where circuit_id = 0");
			data.next();
			date = data.getString("date");
		} catch (Exception e) {
			messageWindow.info("error reading database" + e.getMessage(),
					Color.cyan);
		}
		return date;
	}

	/**
	 * Inverse of getFileTimes: for each index i it writes settings[0..7][i] into a1..b4 of the row
	 * whose circuit_id is i. Errors stop the loop, so earlier rows may already be updated.
	 */
	public void setFileTimes(double[][] settings) {
		try {
			for (int i = 0; i < settings.length; i++) {
				ADBS
						.execute("Update appdb.qpmuser.lbqpm_dischargeTimes Set a1 = "
								+ settings[0][i]
								+ ", b1 = "
								+ settings[1][i]
								+ ",a2 = "
								+ settings[2][i]
								+ ","
								+ "b2="
								+ settings[3][i]
								+ ",a3="
								+ settings[4][i]
								+ ",b3="
								+ settings[5][i]
								+ ",a4="
								+ settings[6][i]
								+ ",b4="
								+ settings[7][i]
								+ "Where circuit_id ="
								+ i);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			messageWindow.info("error writing to database", Color.cyan);
			messageWindow.info(e.getMessage(), Color.cyan);
			hfuTLogger.warning(e.getMessage());
		}
	}

	/*
	 * initialize continuous update job
	 */
	public DaqJob initUpdateJob(String[] device) {
		// A missing user only produces a message; the job is still built with a null user.
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport()
				.getDaqUser();
		if (user == null)
			messageWindow.info("connection is unavailable", Color.cyan);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < device.length; i++) {
			// Every status device gets the same constructor arguments, and every reading is
			// delivered to this object's reading callbacks.
			AcceleratorDevice name = new AcceleratorDevice(device[i], 12, 2,
					0);
			item.addDevice(name);
		}
		DataSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		// The 1000 ms delta event makes the job repeat, unlike the one-shot jobs below.
		DeltaTimeEvent event = new DeltaTimeEvent(1000L);
		DaqJobControl control = new DaqJobControl();
		return new DaqJob(from, to, item, event, user, control);
	}

	/*
	 * initialize one shot read job
	 */
	public DaqJob initJob(String[] device) {
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport()
				.getDaqUser();
		if (user == null)
			messageWindow.info("connection is unavailable", Color.cyan);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < device.length; i++) {
			// The default device constructor is used here, and the "[]" names deliver arrays to
			// readings().
			AcceleratorDevice name = new AcceleratorDevice(device[i]);
			item.addDevice(name);
		}
		DataSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		return new DaqJob(from, to, item, event, user, control);
	}

	/*
	 * one shot setting job
	 */
	public DaqJob initSetJob(String[] setdevice, int setting, int length,
			int offset) {
		// Only warns when there is no connection; the job is still built and returned.
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			messageWindow.info("First Connect to DAE", Color.cyan);
		}
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport()
				.getDaqUser();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < setdevice.length; i++) {
			// Null entries are skipped, so doHFUTest can pass an array filled only at the front.
			if (setdevice[i] != null)
				item.addDevice(new AcceleratorDevice(setdevice[i],
					13, length, offset, new SettingHolder(
							new Double(setting))));
		}
		// The setting is written to the accelerator devices, and the result comes back through
		// settingComplete.
		DataSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		return new DaqJob(from, to, item, event, user, control);
	}

	// Feedback from the setting
	public void settingComplete(WhatDaq device, int element, int error,
			Date timestamp, CollectionContext ctx) {
		// Only failures are reported; success is silent.
		if (error != 0)
			messageWindow.info("Error on setting" + AcnetError.getText(error), Color.red);
	}

	/*
	 * start a job and wait for its setup
	 */
	public static void startJob(DaqJob anyJob) {
		try {
			anyJob.start();
			// Blocks only until the job is set up, not until any data arrives; failures are
			// reported through the static messageWindow.
			anyJob.waitForSetup();
		} catch (Exception e) {
			System.out.println("exception =" + e);
			messageWindow.info(e.getMessage(), Color.cyan);
			hfuTLogger.warning(e.getMessage());
		}
	}

	/*
	 * start a one shot job and wait for its completion
	 */
	public static void startOneShotJob(DaqJob anyJob) {
		try {
			anyJob.start();
			// Blocks until the one-shot job finishes, and doHFUTest relies on this wait before it
			// reads ticks.
			anyJob.waitForCompletion();
		} catch (Exception e) {
			System.out.println("starting job exception =" + e.getMessage());
			hfuTLogger.warning(e.getMessage());
		}
	}

	public static void stopJob(DaqJob aJob) {
		try {
			// Waits after stopping so the job has finished before the caller drops its reference.
			aJob.stop();
			aJob.waitForCompletion();
		} catch (Exception e) {
			System.out.println("stopping job exception = " + e.getMessage());
			hfuTLogger.warning(e.getMessage());
		}
	}

	/*
	 * Update the gui here
	 */
	public void reading(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext ctx, double results) {
		int type = 0;
		// Characters 2-3 of the device name, for example "BA" from "C:BAHTRS", are mapped to a
		// circuit index through revCircuitMap.
		int circuit = Qpm.lowbetaQpm.revCircuitMap.get(device.getDeviceName().substring(2,
				4)).intValue();
		// Folds circuits 0..7 onto types 0..3, so circuit 6 gives type 2 and writes to column 7.
		if (circuit >= 4) {
			type = circuit - 4;
		} else
			type = circuit;
		if (error == 0) {
			// Types 0 and 1 show "D" for 0 or 256, types 2 and 3 show "D" for 170 or 426, every
			// type shows "+" for 511 or 255, and any other value shows "N".
			if (type < 2) {
				if (results == 511 || results == 255) {
					hfuTable.setValueAt("+", 0, circuit + 1);
				} else if (results == 0 || results == 256) {
					hfuTable.setValueAt("D", 0, circuit + 1);
				} else
					hfuTable.setValueAt("N", 0, circuit + 1);// should read
				// either 511/255 or 0/256
			}
			if (type >= 2) {
				if (results == 511 || results == 255) {
					hfuTable.setValueAt("+", 0, circuit + 1);
				} else if (results == 170 || results == 426) {
					hfuTable.setValueAt("D", 0, circuit + 1);
				} else
					hfuTable.setValueAt("N", 0, circuit + 1);// should read
				// either 511/255 or
				// 170/426
			}
		} else {
			// A read error marks the cell "E" and reports the error text; a failure while getting
			// that text is only logged.
			hfuTable.setValueAt("E", 0, circuit + 1);
			try {
				System.out.println(AcnetError.errorCodeToText(error));
				messageWindow.info(AcnetError.errorCodeToText(error), Color.red);
				hfuTLogger.warning(AcnetError.getText(error));
			} catch (Exception e) {
				System.out.println(e.getMessage());
				hfuTLogger.warning(e.getMessage());
			}
		}
	}

	public void readings(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext ctx, double[] results) {
		// Uses getNameString rather than getDeviceName, but extracts the circuit from characters
		// 2-3 in the same way.
		int circuit = Qpm.lowbetaQpm.revCircuitMap.get(
				device.getNameString().substring(2, 4)).intValue();
		for (int i = 0; i < device.getLength() / 2; i++) {
			// Each sample is divided by 256 before storing, and doHFUTest later truncates it to an
			// int before testing bits.
			ticks[circuit][i] = results[i] / 256.;
		}
	}

	/**
	 * Opens a separate frame with a table that has one row per channel A1..B4 and one column per
	 * circuit. The table is filled from the database reference times, and the Save File button
	 * writes any edits back through editFile.
	 */
	private void getFile(java.awt.event.ActionEvent evt) {
		timeTable = new JTable();
		edit = new JButton("  Save File  ");
		double[][] fileTimes = new double[8][8];
		JSimpleControlsFrame fileFrame = new JSimpleControlsFrame();
		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editFile(evt);
			}
		});
		timeTable
				.setModel(new QpmTableModel(
						new Object[][] { { "A1", "", "", "", "", "", "", "", "" },
								{ "B1", "", "", "", "", "", "", "", "" },
								{ "A2", "", "", "", "", "", "", "", "" },
								{ "B2", "", "", "", "", "", "", "", "" },
								{ "A3", "", "", "", "", "", "", "", "" },
								{ "B3", "", "", "", "", "", "", "", "" },
								{ "A4", "", "", "", "", "", "", "", "" },
								{ "B4", "", "", "", "", "", "", "", "" } },
						new String[] { "Channel", "BA", "BB", "BC", "BD", "DA",
								"DB", "DC", "DD" }));
		timeTable.getColumnModel().getColumn(0).setMinWidth(40);
		// The returned array is the fileTimes field itself, so the local variable now refers to
		// shared state.
		fileTimes = getFileTimes();
		for (int j = 0; j < 8; j++) {
			for (int i = 0; i < fileTimes[j].length; i++) {
				// Cell (channel i, column j+1) shows fileTimes[i][j], the same layout that
				// editFile reads back.
				timeTable
						.setValueAt(new Float(fileTimes[i][j]), i, j + 1);
			}
		}
		JScrollPane tablePanel = new JScrollPane();
		tablePanel.setViewportView(timeTable);
		tablePanel.setPreferredSize(new java.awt.Dimension(340, 150));
		fileFrame.getContentPane().add(tablePanel);
		fileFrame.getContentPane().add(edit);
		fileFrame.validate();
	}

	/**
	 * Reads the 8x8 cells into settings[channel][circuit] for setFileTimes. A cell that does not
	 * parse as a number throws NumberFormatException before anything is written.
	 */
	private void editFile(java.awt.event.ActionEvent evt) {
		double[][] settings = new double[8][8];
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				settings[row][col] = new Double(timeTable.getValueAt(row,
						col + 1).toString());
			}
		}
		setFileTimes(settings);
	}

	/**
	 * Saves only when the column for circuit 0 sums above zero, so if circuit 0 was never tested
	 * the button reports "No Data to Save" even when other circuits have results. The date is
	 * written to the circuit_id 0 row, which getSaveDate reads. On an SQL error the method returns
	 * before the label is updated.
	 */
	private void saveResults(java.awt.event.ActionEvent evt) {
		double temp = 0;
		for (int i = 0; i < 8; i++) {
			temp += times[i][0];
		}
		if (temp > 0) {
			DateFormat defaultDate = DateFormat
					.getDateInstance(DateFormat.SHORT);
			DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
			String idate = new String(defaultDate.format(new Date()).toString()
					+ " " + shortTime.format(new Date()));
			try {
				for (int i = 0; i < times.length; i++) {
					ADBS
							.execute("update appdb.qpmuser.lbqpm_hfudata Set a1 = "
									+ times[0][i]
									+ ", b1 = "
									+ times[1][i]
									+ ",a2 = "
									+ times[2][i]
									+ ","
									+ "b2="
									+ times[3][i]
									+ ",a3="
									+ times[4][i]
									+ ",b3="
									+ times[5][i]
									+ ",a4="
									+ times[6][i]
									+ ",b4="
									+ times[7][i]
									+ "Where circuit_id ="
									+ i);
				}
				ADBS
						.execute("update appdb.qpmuser.lbqpm_hfudata Set date = '"
								+ idate + "' Where circuit_id =" + 0);
			} catch (Exception e) {
				messageWindow.info("SQL Error Message = " + e.getMessage(),
						Color.cyan);
				return;
			}
			dateSaved.setText("Data Saved: " + idate);
			JOptionPane.showMessageDialog(this, "Data Saved");
		} else
			JOptionPane.showMessageDialog(this, "No Data to Save");
	}

	/**
	 * Loads the saved results in the same [channel][circuit] layout as getFileTimes and plots them
	 * against the reference times. If the query fails, zeros or partly filled values are plotted.
	 */
	private void showSavedResults(java.awt.event.ActionEvent evt) {
		double[][] oldResults = new double[8][8];
		try {
			CachedResultSet oldTimes = ADBS
					.executeQuery("SELECT a1,b1,a2,b2,a3,b3,a4,b4 FROM appdb.qpmuser.lbqpm_hfudata ORDER BY circuit_id");
			for (int i = 0; i < oldTimes.size(); i++) {
				oldTimes.next();
				for (int j = 0; j < 8; j++) {
					oldResults[j][i] = oldTimes.getFloat(j + 1);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			hfuTLogger.warning(e.getMessage());
		}
		new LBHfuDischargeTimePlot(true, oldResults, getFileTimes(), dateSaved
				.getText());
	}

	private void resetHFUs(java.awt.event.ActionEvent evt) {
		// The dialog is created on the first click; later clicks only make the existing one
		// visible.
		if (hfuReset == null)
			hfuReset = new QpmReset();
		else
			hfuReset.setVisible(true);
	}

	/*
	 * Run the hfu test here
	 */
	private void doHFUTest() {
		int setting = (int) '\u6900';
		double[] rlc = new double[8];
		double[] current = new double[8];
		StringBuffer dontSend = new StringBuffer();
		boolean send = true;
		StringBuffer failed = new StringBuffer("Failed Heaters: \n");
		// Next free slot in testDevices, so the selected devices are packed at the front.
		int j = 0;
		String[] testDevices = new String[8];
		Hashtable<Integer, String> hfuMap = new Hashtable<Integer, String>();
		hfuMap.put(new Integer(0), "-A1 \n");
		hfuMap.put(new Integer(1), "-B1 \n");
		hfuMap.put(new Integer(2), "-A2 \n");
		hfuMap.put(new Integer(3), "-B2 \n");
		hfuMap.put(new Integer(4), "-A3 \n");
		hfuMap.put(new Integer(5), "-B3 \n");
		hfuMap.put(new Integer(6), "-A4 \n");
		hfuMap.put(new Integer(7), "-B4 \n");
		for (int i = 0; i < 8; i++) {
			current[i] = Qpm.data.getCurrent(i);
			rlc[i] = Qpm.data.getRLC(i);
			if (hfuCheckBox[i].isSelected()) {
				// The limit applies in both directions. With an RLC of 10, a current of 12 or -12
				// blocks firing, while exactly 10 is allowed.
				if (current[i] > rlc[i] || current[i] < -rlc[i]) {
					dontSend.append(Qpm.lowbetaQpm.circuitMap
							.get(new Integer(i))
							+ ",");
					send = false;
				}
			}
		}
		if (send) {
			for (int i = 0; i < 8; i++) {
				if (hfuCheckBox[i].isSelected()) {
					testDevices[j] = fireCommand[i];
					j++;
				}
			}
			// Waits only for setup, so the fixed sleep below is what gives the setting time to
			// take effect before the read.
			startJob(initSetJob(testDevices, setting, 2, 0));
		} else {
			JOptionPane.showMessageDialog(this, "Current in "
					+ dontSend.toString() + "; HFU firing not allowed");
			return;
		}
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			messageWindow.info(e.getMessage(), Color.red);
			hfuTLogger.warning(e.getMessage());
		}
		// Reads all eight tick arrays whatever is selected; readings() fills ticks before this
		// call returns.
		startOneShotJob(initJob(dischargeTicks));
		int cnt = 0;
		for (int i = 0; i < 8; i++) {
			if (hfuCheckBox[i].isSelected()) {
				for (int bit = 0; bit < 8; bit++) {
					for (int k = 0; k < 37; k++) {
						// Math.pow(2, bit) builds the single-bit mask 1 << bit, so each channel
						// bit is counted separately over the 37 samples.
						if ((new Double(ticks[i][k]).intValue() & new Double(
								Math.pow(new Integer(2).doubleValue(), new Integer(
										bit).doubleValue())).intValue()) != 0) {
							cnt++;
						}
					}
					// Converts the sample count to a time; 18 set samples give 18 * 1000 / 720 =
					// 25.0.
					times[bit][i] = (cnt * 1000.0) / 720.0;
					// Resets the count so each bit starts from zero.
					cnt = 0;
				}
			}
		}
		fileTimes = getFileTimes();
		testOK = true;
		for (int k = 0; k < 8; k++) {
			if (hfuCheckBox[k].isSelected()) {
				for (int i = 0; i < 8; i++) {
					// A zero reference is skipped, which avoids division by zero and means that
					// channel can never fail.
					if (fileTimes[i][k] == 0.)
						continue;
					temp = Math.abs((times[i][k] - fileTimes[i][k])
							/ fileTimes[i][k]);
					// The tolerance text must be a whole number, since a value such as "30.5"
					// makes parseInt throw. With a tolerance of 30, a measured 25 against a
					// reference of 20 (25%) passes, while 27 against 20 (35%) fails.
					if ((temp * 100.) > (Integer.parseInt(tolerance.getText()))) {
						// Adds the circuit name followed by the channel label, for example "-A2",
						// for each failing channel.
						failed.append((Qpm.lowbetaQpm.circuitMap.get(new Integer(k)))
								+ (hfuMap.get(new Integer(i))));
						testOK = false;
					}
				}
			}
		}
		if (testOK) {
			JOptionPane.showMessageDialog(this, "Test OK");
		}
		if (!testOK) {
			JOptionPane.showMessageDialog(this, failed.toString());
		}
		// Plots this run's times; unselected circuits keep values from earlier runs or zeros.
		new LBHfuDischargeTimePlot(false, times, fileTimes, "Current Data");
	}

	/**
	 * Sector 0 sets boxes 0-3 and sector 1 sets boxes 4-7; any other value changes nothing.
	 */
	private void setSector(int sector, boolean check) {
		switch (sector) {
		case 0: // b0
			for (int i = 0; i < 4; i++) {
				hfuCheckBox[i].setSelected(check);
			}
			break;
		case 1:// d0
			for (int i = 4; i < 8; i++) {
				hfuCheckBox[i].setSelected(check);
			}
			break;
		default:
			break;
		}
	}

	public boolean isDisposed() {
		return isDisposed;
	}

	/**
	 * The listener is removed before the job is stopped, so no later status change can build a new
	 * job for a closed window. Qpm.decrFC runs before the frame itself is disposed.
	 */
	public void dispose() {
		isDisposed = true;
		ApplicationManager.getDaeSupport().removeDaeConnectionListener(this);
		if (statusJob != null)
			stopJob(statusJob);
		Qpm.decrFC();
		super.dispose();
	}
}
