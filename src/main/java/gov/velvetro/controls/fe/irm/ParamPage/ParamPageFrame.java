/*
 * Shows a page of up to 64 device rows, each with name, description, setpoint, setting, reading,
 * units, nominal or tolerance, alarm and digital status, drawn either as rows of text fields or as
 * a table. The layout is chosen from a stored per-user preference when the frame is built. Device
 * names come from typing, a database page or a page file, and addDevices passes them to jobControl
 * along with nameHT, which maps each name to its row. The four callbacks find the row for each
 * result by device name and write the formatted value into that row. Settings are sent through
 * DeviceSetting, and menu commands are dispatched through menuItemSelected.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.util.VersionInfo.VersionInfo;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.SimpleFileFilter;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Each of the four callbacks resolves its row through nameHT by device name and returns without
 * output when the name is not on the page, so data for devices removed by clearPage is dropped.
 */
public class ParamPageFrame extends JControlsFrame implements ReadingCallback, SettingCallback, DigitalStatusCallback,
									AnalogAlarmCallback, DbServer.Constants {
	private static final long				serialVersionUID	= 1L;

	/**
	 * checkPreferences compares this string with the stored "ParamPage" preference, so changing it
	 * shows the information dialog once more. The dialog shows the text from index 6 up to "Exp".
	 */
	String									version		= new String("//$Id: ParamPageFrame.java,v 1.75 2017/08/22 18:29:10 devuser Exp $");

	String[]								menuNames	= { "Display", "Rate", "Options", "Server" };

	/**
	 * Each value is the index of the same word in menuItemNames and is what itemsHT returns. The
	 * values 4 and 5 also act as the two colour modes held in displayMode, and 12, 13 and 14 act
	 * as the unit modes held in display.
	 */
	static final int						NEW			= 0, OPEN = 1, CLOSE = 2, SAVE = 3, ACNET = 4, MAC = 5, WINDOWS = 6, METAL = 7, TABLE = 8, USEDB = 9, NOM = 10, TOL = 11, ENG = 12, VOLTS = 13, HEX = 14, TAB = 15;

	/**
	 * Dialog kinds accepted by openDialog.
	 */
	static final int						ALARM		= 0, ERROR = 1;

	/**
	 * The order must match the constants above. menuItemSelected removes the "Action" suffix from
	 * a command and looks the rest up here, so "OpenAction" resolves to OPEN.
	 */
	String[]								menuItemNames	= { "New", "Open", "Close", "Save", "Acnet", "Mac", "Windows", "Metal", "Table", "UseDB", "Nom", "Tol", "Eng", "Volts", "HEX", "Tab" };

	String									body		= "This is a newer version of the Parameter Page. Some of the changes that have been made are: <br> (1) If a ACNET error is displayed in the reading. Click on the error and a message will be displayed.</br> <br>Comments feedback@mail.example!!</br>";

	String									comment		= new String("No comments");

	/**
	 * Per-row widgets used only when table is null, indexed by row number like every per-row array
	 * in this class.
	 */
	JTextField[]							control, nameField, title, reading, units, setting, setpoint, nominal, alarm;

	JTextField								statusTextField;

	ParamPageSlider							slider;

	/**
	 * Sizes every per-row array. The table viewport is made tall enough for half of these rows,
	 * which is 32.
	 */
	static final int						NUMBEROFLINES = 64;

	String[]								lastSetting;

	/**
	 * Holds the units a row had before it was switched to "Volt" or "HEX", so that switching back
	 * to ENG can restore them.
	 */
	String[]								lastUnits	= new String[NUMBEROFLINES];

	DecimalFormat							format1, format2, format3;

	FieldPosition							fieldPosition;

	/**
	 * sbuf is a scratch buffer that every callback empties and refills. sb and s are likewise
	 * fields shared by the callbacks and the event handlers rather than per-call values.
	 */
	StringBuffer							sb			= null, sbuf;

	String									s			= "", preFix = "";

	/**
	 * clkEvent is written to and read from page files and passed to addDevices. row holds the last
	 * row resolved by reading or setting.
	 */
	int										clkEvent	= 0, row;

	Point									p;

	Hashtable<String,Integer> 				itemsHT		= new Hashtable<String,Integer>();

	/**
	 * Static, so once a user name is asked for, later opens in the same JVM reuse it without
	 * asking again.
	 */
	static String							userName	= null;

	/**
	 * When block is true, the reading and setting callbacks still format values but do not display
	 * them. pageChanged is set by nameEvent and checked when the page is closed.
	 */
	boolean									lafOn		= false, showNominal = true, pageChanged = false,
											firstTime = true, block = false;

	/**
	 * The table renderer receives these through ReadingData. analogAlarm sets them from the latest
	 * alarm block.
	 */
	boolean[]								alarmFlags	= new boolean[NUMBEROFLINES], inhibitFlags = new boolean[NUMBEROFLINES];

	boolean									alone		= true;

	boolean[]								isMotor		= new boolean[NUMBEROFLINES];

	/**
	 * useTable mirrors the "Table" preference. useDB makes Open and Save use the database rather
	 * than page files, and the UseDB menu item toggles it.
	 */
	boolean									nameChange	= false, useTable = false, useDB = true;

	DaqUser									user;

	JobControl								jobControl;

	public DeviceSetting					deviceSetting;

	DaqJob									settingJob	= null;

	/**
	 * Each entry is the acquisition item from the first setting, alarm or status callback for that
	 * row. settingEvent and openSlider, AlarmDialog, and DigitalStatusDialog use them
	 * respectively.
	 */
	WhatDaq[]								settingWhatDaq	= new WhatDaq[NUMBEROFLINES], alarmWhatDaq = new WhatDaq[NUMBEROFLINES], digWhatDaq = new WhatDaq[NUMBEROFLINES];

	/**
	 * The most recent alarm block for each row, handed to AlarmDialog.
	 */
	AnalogAlarmScaling[]					alarmBlock	= new AnalogAlarmScaling[NUMBEROFLINES];

	/**
	 * Passed to addDevices. nameEvent uses the previous row's entry to fill in an empty name, and
	 * startHelp uses it to choose a help page.
	 */
	int[]									deviceIndex	= new int[NUMBEROFLINES];

	/**
	 * Maps a device name to its row. The callbacks look rows up by the name their WhatDaq reports,
	 * and a page save stores this map.
	 */
	Hashtable<Object,Integer>				nameHT		= new Hashtable<Object,Integer>(NUMBEROFLINES);

	File									file;

	JFileChooser							fileChooser;

	DigitalStatusDialog						digDialog	= null;

	ReadingData								readingData;

	ParamPageTable							table		= null;

	ParamTableModel							model;

	ParamPageTextFields						ppTextFields;

	Preferences								prefs;

	/**
	 * displayMode is the colour scheme, 4 for black or 5 for off-white, and is written as the
	 * first line of a page file. display is the unit mode, and its default of 12 is ENG.
	 */
	public int								displayMode = 4;
	int										display = 12;

	public ParamPageFrame() {

		// checkPreferences runs before initFrame because it may build the table, and initFrame
		// creates text fields only while table is still null.
		checkPreferences();

		initFrame();
	}

	/**
	 * Constructs a new ParamPageFrame
	 */
	public ParamPageFrame(String[] args) {

		checkPreferences();

		initFrame();

		// The first argument names a page, with underscores turned into spaces, so "Beam_Line.ppg"
		// opens "Beam Line.ppg". With useDB at its default of true, only the file name is used, as
		// a database page key.
		if (args != null && args.length > 0) {
			fileOpenSelected(new File(args[0].replace('_', ' ')));
		}
	}

	public ParamPageFrame(File file) {

		checkPreferences();

		initFrame();

		fileOpenSelected(file);
	}

	/**
	 * Only the first 64 names are used. They are placed into rows 0 onward, and then acquisition
	 * is started for all of them.
	 */
	public ParamPageFrame(Vector<String> names) {

		checkPreferences();

		initFrame();

		for (int i = 0; i < names.size() && i < NUMBEROFLINES; i++) {
			if (table == null) {
				nameField[i].setText(names.get(i));
			} else {
				table.setValueAt(names.get(i), i, 1);
			}
		}

		addDevices();
	}

	/**
	 * Reads and, on first use, asks for the look-and-feel and table settings. The answers are
	 * stored in the per-user preferences node for this package, so later starts do not ask again.
	 */
	void checkPreferences() {

		VersionInfo info = new VersionInfo();

		prefs = Preferences.userNodeForPackage(getClass());

		if (prefs.get("ParamPage", "none").compareTo(version) != 0) {
			info.showInfo("Parameter Page", version.substring(6, version.indexOf("Exp")), body, comment);

			prefs.put("ParamPage", version);
		}

		// Only an explicit No chooses Metal. Yes, or closing the dialog, stores the Windows
		// choice.
		if (prefs.get("LaF", "none").compareTo("none") == 0) {
			if (JOptionPane.showConfirmDialog(null, "Use Windows LAF?", "ParamPage LAF", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				prefs.put("LaF", menuItemNames[METAL]);
			} else {
				prefs.put("LaF", menuItemNames[WINDOWS]);
			}
		}

		if (prefs.get("LaF", "none").compareTo(menuItemNames[WINDOWS]) == 0) {
			lafOn = true;
			setCheckBox(WINDOWS);
		} else {
			lafOn = false;
			setCheckBox(METAL);
		}

		// As with the look and feel, closing this dialog counts as choosing tables.
		if (prefs.get("Table", "none").compareTo("none") == 0) {
			if (JOptionPane.showConfirmDialog(null, "Use Tables?", "Start ParamPage", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				prefs.put("Table", "false");
			} else {
				prefs.put("Table", "true");
			}
		}

		// The table must exist before initFrame, which tests table to decide whether to build text
		// fields.
		if (prefs.get("Table", "none").compareTo("true") == 0) {
			useTable = true;

			addTable();
		} else {
			useTable = false;
		}
		
		setCheckBox(TABLE);

		// The stored prefix is applied only when present, and it is passed to jobControl with
		// every addDevices call.
		String s = prefs.get("PreFix", "none");
		if (s.compareTo("none") != 0) {
			preFix = s;
		}

	}

	/**
	 * Builds the menus, formats and text fields and connects to the data acquisition.
	 */
	void initFrame() {

		// The menus are built first, because setCheckBox and the menu handlers locate items by
		// their position in the menu bar.
		new ParamPageMenus(this);

		for (int i = 0; i < menuItemNames.length; i++) {
			itemsHT.put(menuItemNames[i], new Integer(i));
		}

		// The '#' patterns print no leading zero and a fixed number of decimals, so 0.5 formats as
		// ".500" with format3, and 12.3456 formats as "12.346".
		format1 = new DecimalFormat("#.0");

		format2 = new DecimalFormat("#.00");

		format3 = new DecimalFormat("#.000");

		// Required by the format overload that appends into sbuf. The position it reports is never
		// read.
		fieldPosition = new FieldPosition(DecimalFormat.FRACTION_FIELD);

		sbuf = new StringBuffer("");

		if (table == null) {
			ppTextFields = new ParamPageTextFields(this);

			if (lafOn) {
				setLAF();
			}

			setDisplayColors(4);

			nameField[0].grabFocus();
		}

		pack();

		// If connecting fails, the error is only printed and user and jobControl remain null.
		try {
			ApplicationManager.getDaeSupport().connect();

			user = (DaqUser) ApplicationManager.getDaqUser();

			jobControl = new JobControl();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the table, wires its mouse handling, wraps it in a scroll pane and applies the colour
	 * scheme and look and feel.
	 */
	void addTable() {

		model = new ParamTableModel();

		table = new ParamPageTable(this, model, lafOn);

		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {

				int col = table.columnAtPoint(evt.getPoint());

				// The columns are 4 for setting, 5 for alarm, 6 for reading, 8 for nominal and 9
				// for digital status. Only a right click on a setting opens the slider, while any
				// click on the other listed columns opens its dialog.
				switch (col) {
					case 4:
						if (evt.getButton() == MouseEvent.BUTTON3) {
							openSlider(table.rowAtPoint(evt.getPoint()));
						}
						break;
					case 5:
						openDialog(table.rowAtPoint(evt.getPoint()), ALARM);
						break;
					case 6:
						openDialog(table.rowAtPoint(evt.getPoint()), ERROR);
						break;
					case 8:
						openDialog(table.rowAtPoint(evt.getPoint()), ALARM);
						break;
					case 9:
						try {
							int row = 0;

							digDialog = new DigitalStatusDialog();

							row = table.rowAtPoint(evt.getPoint());

							Point loc = getLocation();
							// Places the status dialog just to the right of the frame.
							loc.x += getSize().width;

							// A row whose status has not yet arrived has a null entry, and the
							// resulting exception is caught and printed.
							digDialog.init(user, (String) table.getValueAt(row, 1), digWhatDaq[row].getDeviceIndex(),
									loc, row);

						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}
		});

		table.addListener(this);

		JScrollPane pane = new JScrollPane(table);

		table.setPreferredScrollableViewportSize(new Dimension(table.getFrameWidth(), (table.getRowHeight() * NUMBEROFLINES) / 2));

		setDisplayColors(4);

		getContentPane().add(pane);

		if (lafOn) {
			setLAF();
		}
	}

	/**
	 * Changes only the units column in table mode, while display also steers the callbacks'
	 * formatting in both modes. Trace a row showing "AMPS": VOLTS saves "AMPS" and shows "Volt",
	 * HEX keeps the saved "AMPS" and shows "HEX", and ENG restores "AMPS".
	 */
	void setUnits(int disp) {

		display = disp;

		if (table != null) {
			switch (disp) {
				case ENG:
					for (int row = 0; row < NUMBEROFLINES; row++) {
						if (lastUnits[row] != null) {
							table.setValueAt(lastUnits[row], row, 7);
						}
					}
					break;
				case VOLTS:
					for (int row = 0; row < NUMBEROFLINES; row++) {
						String units = (String) table.getValueAt(row, 7);

						if (units.length() > 0) {
							lastUnits[row] = units;
							table.setValueAt("Volt", row, 7);
						} else {
							lastUnits[row] = null;
						}
					}
					break;
				case HEX:
					for (int row = 0; row < NUMBEROFLINES; row++) {
						String units = (String) table.getValueAt(row, 7);

						if (units.length() > 0) {
							// Keeps units saved by an earlier VOLTS switch so that ENG can still
							// restore the originals.
							if (lastUnits[row] == null) {
								lastUnits[row] = units;
							}
							table.setValueAt("HEX", row, 7);
						}
					}
					break;
			}
		}
	}

	/**
	 * Launches a browser on a help page named by the row's device index. Any failure is only
	 * printed.
	 */
	public void startHelp(int row) {

		try {
			Runtime.getRuntime().exec(
					"C:\\Program Files\\Internet Explorer\\IEXPLORE.EXE http://devhelp.example/controls/device_help/"
					+ deviceIndex[row] + ".html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setLAF() {

		String windowsLaf = new String("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		String metalLaf = windowsLaf;

		try {

            String lafName;
			String macLaf = UIManager.getCrossPlatformLookAndFeelClassName();

			// Uses the system look-and-feel class on Windows and the cross-platform one elsewhere.
			// updateComponentTreeUI then restyles the components that already exist.
			if (System.getProperty("os.name").indexOf("Windows") != -1) {
				lafName = windowsLaf;
			} else {
				lafName = macLaf;
			}

			UIManager.setLookAndFeel(lafName);

			SwingUtilities.updateComponentTreeUI(this);

		} catch (Exception exc) {
			System.err.println(exc.toString());
		}
	}

	void addDevices() {

		if(ClassBugs.isClassBugs()) {
			System.out.println("this = " + this.getName() + " table = " + table.getName() + " user = " + user + " name = " + nameField + " title = " + title + " units = " + units + " control = " + control + " clkEvent = " + clkEvent + " deviceIndex = " + deviceIndex.toString() + " nameHT = " + nameHT.toString());
		}

		// nameHT and deviceIndex are passed as the same objects the callbacks and nameEvent read.
		jobControl.addDevices(this, table, user, nameField, title, units, control, clkEvent, deviceIndex, nameHT, preFix);
	}

	/**
	 * Handles Enter in a name cell. The name is normalised by turning ';' into ':' and
	 * upper-casing it, so "m;outtmp" becomes "M:OUTTMP", and then acquisition is restarted for the
	 * whole page.
	 */
	public void nameEvent(ActionEvent evt) {

		String devName;
		int location = 0;

		pageChanged = true;

		if (table == null) {
			location = new EventInfo().getLocation(evt);
			// In text mode the focus moves to the next row's name field.
			nameField[location+1].grabFocus();
		} else {
			location = table.getEditingRow();
		}

		devName = evt.getActionCommand().replace(';', ':').toUpperCase();

		// For an empty name on a row that is not yet mapped, the name becomes the one
		// Device.getDevice gives for the previous row's index plus one. If the previous index is
		// 1000, the lookup uses 1001. Row 0, or a previous row with index 0, is left unchanged.
		if (devName.compareTo("") == 0) {
			try {
				if (nameHT.containsValue(new Integer(location))) {
					nameHT.put(devName, new Integer(location));
				} else {
					if(location > 0) {
						if (deviceIndex[location-1] == 0) {
							return;
						}

						devName = (Device.getDevice(deviceIndex[location-1] + 1)).toString();
					}
				}
			} catch (Exception e) {
				if (table == null) {
					setStatus(e.toString());
				} else {
					e.printStackTrace();
				}

				return;
			}

		}

		if (table == null) {
			nameField[location].setText(devName);
		} else {
			table.setValueAt(devName, location, 1);

			table.removeEditor();
		}

		addDevices();
	}

	/**
	 * The "slider" command only copies the slider's value into the row's setting display. Other
	 * commands parse the typed value and send it through a DeviceSetting.
	 */
	void settingEvent(ActionEvent evt) {

		int location;
		String command = evt.getActionCommand();

		if (command.compareTo("slider") == 0) {
			slider = (ParamPageSlider) evt.getSource();

			if (table == null) {
				setting[slider.getRow()].setText(slider.getStringValue());
			} else {
				table.setValueAt(slider.getStringValue(), slider.getRow(), 4);
			}

			return;
		}

		if (table == null) {
			location = new EventInfo().getLocation(evt);

			// An empty setpoint is filled from the current setting before the new value is taken.
			if (setpoint[location].getText().compareTo("") == 0) {
				setpoint[location].setText(setting[location].getText());
			}

			// s is a field, so a command other than "setting" or "setpoint" leaves its earlier
			// value in place.
			if (command.compareTo("setting") == 0) {
				s = setting[location].getText();
			}

			if (command.compareTo("setpoint") == 0) {
				s = setpoint[location].getText();

				setpoint[location].setText("");
			}
		} else {
			location = table.getEditingRow();

			s = evt.getActionCommand();

			// In table mode the typed text is the value, and a setpoint-column edit clears that
			// cell after it is read.
			if (table.getEditingColumn() == 3) {
				table.setValueAt("", location, 3);
			}

			table.removeEditor();
		}

		try {
			// Non-numeric text makes new Double throw, and the method returns without sending
			// anything.
			deviceSetting = new DeviceSetting(user, settingWhatDaq[location].getDeviceName(), 13, new Double(s));

			deviceSetting.stopJob();

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Opens a slider that starts at the row's current setting. In text mode an empty setpoint is
	 * first filled from the setting.
	 */
	public void openSlider(int row) {

		String set = null;
		Double dset;

		if (table == null) {
			if (setpoint[row].getText().compareTo("") == 0) {
				setpoint[row].setText(setting[row].getText());
			}
		} else {
			set = table.getValueAt(row, 1).toString();

			// This is true for any name that does not start with ':', and in that case the start
			// value is taken from the reading column and copied into the setpoint column.
			if (set.indexOf(":") != 0) {
				set = table.getValueAt(row, 6).toString();

				table.setValueAt(set, row, 3);
			}
		}

		if (table == null) {
			// Non-numeric text here throws, and no slider opens.
			dset = new Double(setting[row].getText());
		} else {
			dset = new Double(set);
		}

		DeviceSetting deviceSetting = new DeviceSetting(user, settingWhatDaq[row].getDeviceName(), 13, dset);

		new ParamPageSlider(this, deviceSetting, settingWhatDaq[row].getDeviceName(), row, dset.floatValue());
	}

	/**
	 * Opens an alarm or error dialog offset down from the frame's top by the row number times the
	 * row height. ERROR reads table columns 1 and 6, so it needs table mode.
	 */
	void openDialog(int row, int type) {

		Point p = getLocation();

		if (table == null) {
			p.y += row * alarm[row].getHeight();
		} else {
			p.y += row * table.getRowHeight();
		}

		if (type == ALARM) {
			new AlarmDialog(p, user, alarmWhatDaq[row], alarmBlock[row], alarmFlags[row]);
		}

		if (type == ERROR) {
			new ErrorDialog(table.getValueAt(row, 1), p, table.getValueAt(row, 6));
		}
	}

	void clearRow(int row) {

		if (table == null) {
			control[row].setText("");
			nameField[row].setText("");
			title[row].setText("");
			setpoint[row].setText("");
			setting[row].setText("");
			reading[row].setText("");
			units[row].setText("");
			nominal[row].setText("");
			alarm[row].setText("");
		} else {
			for (int i = 0; i < table.getColumnCount(); i++) {
				table.setValueAt("", row, i);
			}
		}

	}

	/**
	 * Clearing nameHT makes callbacks that are still arriving for the old devices find no row.
	 */
	void clearPage() {

		for (int i = 0; i < NUMBEROFLINES; i++) {
			clearRow(i);

			settingWhatDaq[i] = null;
			alarmWhatDaq[i] = null;
			digWhatDaq[i] = null;

			alarmFlags[i] = false;
			deviceIndex[i] = 0;

			lastUnits[i] = null;
		}

		nameHT.clear();

		if (table == null) {
			nameField[0].grabFocus();
		}
	}

	/**
	 * NEW starts another frame through main. OPEN, CLOSE and SAVE use the database or page files
	 * depending on useDB. The look-and-feel and table items only store a preference that takes
	 * effect on the next start.
	 */
	public void menuItemSelected(String s) {

		String menuItem = s.substring(0, s.indexOf("Action"));

		Integer item = itemsHT.get(menuItem);

		if (item == null) {
			return;
		}

		switch (item) {
			case NEW:
				main(null);
				break;
			case OPEN:
				if (useDB) {
					fileOpenSelected(null);

				} else {

					// Starts the chooser in the fixed pages directory with a ppg filter when that
					// directory exists, and otherwise in the default directory.
					file = new File("c:/Pages/");

					if (file.exists()) {
						fileChooser = new JFileChooser("c:/Pages/");
						fileChooser.setFileFilter(new SimpleFileFilter("ppg"));
					} else {
						fileChooser = new JFileChooser();
					}

					if (fileChooser.showOpenDialog(this) != JFileChooser.CANCEL_OPTION) {
						fileOpenSelected(fileChooser.getSelectedFile());
					}
				}
				break;
			case CLOSE:
				// An unsaved page is offered for saving only in file mode, where a name such as
				// "beam" is saved as "beam.ppg". pageChanged is reset in either mode.
				if (pageChanged) {
					try {
						if (!useDB) {
							file = new File("c:/Pages/");
							if (!file.exists()) {
								file.mkdir();
							}

							String pageName = (String) JOptionPane.showInputDialog(null, "Save page as ",
									"Save Page", JOptionPane.QUESTION_MESSAGE, null, null, "*.ppg");

							if (pageName != null) {
								fileSaveSelected(new File(file.getPath(), pageName + ".ppg"));
							}
						}

						pageChanged = false;
					} catch (Exception e) {
					}
				}

				try {
					jobControl.stopJob();
				} catch (Exception e) {
					e.printStackTrace();
				}

				clearPage();
				break;
			case SAVE:
				if (useDB) {
					DBDataAccess access = new DBDataAccess();
					String key = JOptionPane.showInputDialog(this, "File Name", getTitle());

					PageInfo pageInfo = new PageInfo();

					// The database page records the user, the typed title, the event and the whole
					// name-to-row map.
					pageInfo.user = System.getProperty("user.name");
					pageInfo.className = this.toString();
					pageInfo.title = key;
					pageInfo.event = clkEvent;
					pageInfo.names = nameHT;

					access.save(pageInfo);

				} else {
					try {
						file = new File("c:/Pages/");

						if (!file.exists()) {
							file.mkdir();

							fileChooser = new JFileChooser("c:/Pages/");
							fileChooser.setFileFilter(new SimpleFileFilter("ppg"));
						} else {
							fileChooser = new JFileChooser("c:/Pages/");
							fileChooser.setFileFilter(new SimpleFileFilter("ppg"));
						}

						if (fileChooser.showSaveDialog(this) != JFileChooser.CANCEL_OPTION) {
							file = fileChooser.getSelectedFile();

							// The file is always saved in the pages directory under the chosen
							// name, with ".ppg" appended when missing, so "beam" becomes
							// "beam.ppg".
							if (file.getName().indexOf(".ppg") == -1) {
								fileSaveSelected(new File("c:/Pages/", file.getName() + ".ppg"));
							} else {
								fileSaveSelected(new File("c:/Pages/", file.getName()));
							}
						}
					} catch (Exception e) {
						setStatus(e.toString());
					}
				}
				break;
			case ACNET:
				break;
			case METAL:
				prefs.put("LaF", menuItemNames[METAL]);

				JOptionPane.showMessageDialog(null, "You must start Application again!", "LAF = " + lafOn,
						JOptionPane.INFORMATION_MESSAGE);
				break;
			case WINDOWS:
				prefs.put("LaF", menuItemNames[WINDOWS]);

				JOptionPane.showMessageDialog(null, "You must start Application again!", "LAF = " + lafOn,
						JOptionPane.INFORMATION_MESSAGE);
				break;
			case TAB:
				(new TabData(table, nameField, setting, reading, NUMBEROFLINES, block)).start();
				break;
			case TABLE:
				if (useTable) {
					prefs.put("Table", "false");
				} else {
					prefs.put("Table", "true");
				}

				useTable = !useTable;

				JOptionPane.showMessageDialog(null, "You must start Application again!", "Use Table = " + useTable,
						JOptionPane.INFORMATION_MESSAGE);
				break;
			case USEDB:
				if(useDB) {
					useDB = false;
				} else {
					useDB = true;
				}

				break;
			case ENG:
			case VOLTS:
			case HEX:
				break;
		}

		// Runs for every recognised item. Items without a case in setCheckBox change nothing
		// there.
		setCheckBox(item);
	}

	/**
	 * Finds checkboxes by position: menu 2 holds the table item at index 2 and a submenu at
	 * component 3 with Windows at 0 and Metal at 1, and menu 3 holds Nom at 0 and Tol at 1. These
	 * positions must match the menu layout.
	 */
	void setCheckBox(int item) {

		JMenuBar bar = getJMenuBar();
		JMenu jmenu;
		JCheckBoxMenuItem checkBoxItem;

		switch (item) {
			// The colour items only record the mode here, and the colours are changed by
			// setDisplayColors.
			case 4:
				displayMode = 4;
				break;
			case 5:
				displayMode = 5;
				break;
			case 6:
				jmenu = (JMenu) (bar.getMenu(2).getMenuComponent(3));

				checkBoxItem = (JCheckBoxMenuItem) jmenu.getItem(0);
				checkBoxItem.setState(true);

				checkBoxItem = (JCheckBoxMenuItem) jmenu.getItem(1);
				checkBoxItem.setState(false);
				break;
			case 7:
				jmenu = (JMenu) (bar.getMenu(2).getMenuComponent(3));

				checkBoxItem = (JCheckBoxMenuItem) jmenu.getItem(0);
				checkBoxItem.setState(false);

				checkBoxItem = (JCheckBoxMenuItem) jmenu.getItem(1);
				checkBoxItem.setState(true);
				break;
			case TABLE:
				jmenu = bar.getMenu(2);
				checkBoxItem = (JCheckBoxMenuItem) jmenu.getItem(2);
				checkBoxItem.setState(useTable);
				break;
			case NOM:
				if (table == null) {
					ppTextFields.nominalLabel.setText("Nominal");
				} else {
					// columNames is static, so the header change affects every table that uses the
					// model.
					ParamTableModel.columNames[8] = "Nominal";
				}

				jmenu = bar.getMenu(3);

				// showNominal chooses which alarm limit analogAlarm displays from the next alarm
				// block onward.
				showNominal = true;
				
				((JCheckBoxMenuItem) jmenu.getItem(0)).setState(showNominal);
				((JCheckBoxMenuItem) jmenu.getItem(1)).setState(!showNominal);
				break;
			case TOL:
				if (table == null) {
					ppTextFields.nominalLabel.setText("Tolerance");
				} else {
					ParamTableModel.columNames[8] = "Tolerance";
				}

				jmenu = bar.getMenu(3);

				showNominal = false;

				((JCheckBoxMenuItem) jmenu.getItem(0)).setState(showNominal);
				((JCheckBoxMenuItem) jmenu.getItem(1)).setState(!showNominal);
				break;
		}
	}

	/**
	 * Opens a page, from the database or from the given file.
	 * 
	 * @param file the page file, or null to choose a page from the database.
	 */
	public void fileOpenSelected(File file) {

		int dataPoint;
		ResultSet rs;

		// The page is cleared first, so an open that fails or finds nothing leaves the page empty.
		clearPage();

		if (useDB) {

			DBDataAccess access = new DBDataAccess(this, true);

			if (file != null) {
				// With a file, its name is looked up among the current login's saved pages.
				userName = System.getProperty("user.name");

				access.getFileNames(userName, "ParamPageFrame");
				rs = access.openFile(file.getName());

				access.dispose();
				
			} else {

				if (userName == null) {
					userName = JOptionPane.showInputDialog(this, "User's Name",
							System.getProperty("user.name"));
				}

				// Cancelling the name prompt returns without starting acquisition.
				if (userName == null) {
					return;
				}

				rs = access.open(userName, "ParamPageFrame");
			}

			try {
				// With no rows the method returns before addDevices. Otherwise the first row's
				// PageTitle becomes the window title.
				if (!rs.next()) {
					return;
				}

				setTitle(rs.getString("PageTitle").trim());

				do {
					String devName = rs.getString("DeviceName").trim();

					// Only names containing ':' are placed, each at the row number stored with it.
					if (devName.indexOf(":") != -1) {
						if (table == null) {
							nameField[rs.getInt("Row")].setText(devName);
						} else {
							table.setValueAt(devName, rs.getInt("Row"), 1);
						}
					}
				} while (rs.next());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			try {

				s = file.getName();
				// The title is the file name up to its first '.', so "beam.ppg" gives "beam".
				setTitle(s.substring(0, s.indexOf('.')));

				BufferedReader br = new BufferedReader(new FileReader(file));

				// The format is a display-mode line, then the event number, then up to 64 pairs of
				// row number and name. Reading stops early at end of file.
				s = br.readLine(); //display mode line, not used
				clkEvent = new Integer(br.readLine()).intValue();

				for (int i = 0; i < NUMBEROFLINES; i++) {
					String line = br.readLine();

					if (line == null) {
						break;
					}

					dataPoint = new Integer(line).intValue();

					String devName = br.readLine();

					if (table == null) {
						nameField[dataPoint].setText(devName);
					} else {
						table.setValueAt(devName, dataPoint, 1);
					}
				}

				br.close();
			} catch (Exception e) {
				setStatus(e.toString());
				e.printStackTrace();
			}
		}

		// Runs even after a file error, so any rows already read are still acquired.
		addDevices();
	}

	/**
	 * saves a file with the name selected.
	 */
	public void fileSaveSelected(File file) {

		// Writes the format that fileOpenSelected reads. All 64 rows are always written as an
		// index line followed by a name line, and the name is blank unless it contains ':'. For
		// example, row 3 holding "M:OUTTMP" writes "3" and then "M:OUTTMP".
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));

			bw.write(displayMode + "");
			bw.newLine();

			bw.write(new Integer(clkEvent).toString());
			bw.newLine();

			for (int i = 0; i < NUMBEROFLINES; i++) {
				if (table == null) {
					s = nameField[i].getText();
				} else {
					s = (String) table.getValueAt(i, 1);
				}

				if (s.indexOf(":") != -1) {
					bw.write("" + i);
					bw.newLine();
					bw.write(s);
					bw.newLine();
				} else {
					bw.write("" + i);
					bw.newLine();
					bw.write("");
					bw.newLine();
				}
			}

			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * saves a file with the name selected.
	 */
	public void fileSaveAsSelected(File fileToSave) {
		fileSaveSelected(fileToSave);
	}

	/**
	 * Messages are shown only in text mode and are dropped in table mode.
	 */
	public void setStatus(String s) {

		if (table == null) {
			statusTextField.setText(s);
		}
	}

	/**
	 * In table mode each column's renderer is cast to its own class. Mode 4 paints the grid and
	 * background black, mode 5 off-white, and any other value leaves the colours unchanged.
	 */
	public void setDisplayColors(int mode) {

		displayMode = mode;

		if (table != null) {
			((ControlTableCellRenderer) table.getCellRenderer(1, 0)).setDisplayMode(displayMode);
			((NameTableCellRenderer) table.getCellRenderer(1, 1)).setDisplayMode(displayMode);
			((DescriptorTableCellRenderer) table.getCellRenderer(1, 2)).setDisplayMode(displayMode);
			((SetPointTableCellRenderer) table.getCellRenderer(1, 3)).setDisplayMode(displayMode);
			((SettingTableCellRenderer) table.getCellRenderer(1, 4)).setDisplayMode(displayMode);
			((AlarmTableCellRenderer) table.getCellRenderer(1, 5)).setDisplayMode(displayMode);
			((ReadingTableCellRender) table.getCellRenderer(1, 6)).setDisplayMode(displayMode);
			((UnitsTableCellRenderer) table.getCellRenderer(1, 7)).setDisplayMode(displayMode);
			((NominalTableCellRenderer) table.getCellRenderer(1, 8)).setDisplayMode(displayMode);
			((DigitalTableCellRenderer) table.getCellRenderer(1, 9)).setDisplayMode(displayMode);

			switch (displayMode) {
				case 4:
					table.setGridColor(Color.black);
					table.setBackground(Color.black);
					break;
				case 5:
					table.setGridColor(ParamTableModel.offWhite);
					table.setBackground(ParamTableModel.offWhite);
					break;
			}

			return;
		}

		ppTextFields.setDisplayColors(displayMode);
	}

	/**
	 * Stops a running job and waits one second before the frame closes. The finally block closes
	 * it even if stopping fails.
	 */
	public void safeClose() {

		try {
			if (jobControl.job != null) {
				jobControl.stopJob();
			}

			Thread.sleep(1000);
		} catch (Exception e) {
		} finally {
			super.safeClose();
		}
	}

	public static void main(String[] args) {

		ApplicationManager.init(args);

		new ParamPageFrame(args);
	}

	/**
	 * A name that is not on the page makes the lookup throw, and the result is dropped. sb here is
	 * a local, unlike setting, which writes the field.
	 */
	public void reading(WhatDaq wd, int tag, int status, Date ts, CollectionContext context, double value) {

		try {
			row = nameHT.get(wd.getDeviceName()).intValue();
		} catch (Exception e) {
			return;
		}

		StringBuffer sb = null;

		sbuf.setLength(0);

		ReadSetScaling scal = (ReadSetScaling) wd.getScaling();

		switch (display) {
			case ENG:
				s = (table == null) ? units[row].getText() : (String) table.getValueAt(row, 7);
				s = s.toUpperCase();

				// A units cell containing "HEX" shows the value truncated to an int in upper-case
				// hex, so 255.7 shows as "FF". The units come from table column 7 or, in text
				// mode, from the units field.
				if (s.indexOf("HEX") != -1) {
					sb = new StringBuffer((Integer.toHexString((int) value)).toUpperCase());
				} else if (value < 99) {
					// Values below 99 get three decimals, below 999 two, and otherwise one. For
					// example, 42.12345 gives "42.123", 500.5 gives "500.50" and 1234.56 gives
					// "1234.6". Any negative value takes the first branch, so -5000 gives
					// "-5000.000".
					sb = format3.format(value, sbuf, fieldPosition);
				} else if (value < 999) {
					sb = format2.format(value, sbuf, fieldPosition);
				} else {
					sb = format1.format(value, sbuf, fieldPosition);
				}
				break;
			case VOLTS:
				try {
					// The value is converted by the scaling and banded like ENG, with the
					// one-decimal band only below 9999.
					double volt = scal.pdcupu(value);

					if (volt < 99) {
						sb = format3.format(volt, sbuf, fieldPosition);
					} else if (volt < 999) {
						sb = format2.format(volt, sbuf, fieldPosition);
					} else if (volt < 9999) {
						sb = format1.format(volt, sbuf, fieldPosition);
					}
					;
				} catch (Exception e) {
				}
				break;
			case HEX:
				try {
					// Shows the converted integer in upper-case hex, so 255 shows as "FF".
					sb = new StringBuffer((Integer.toHexString(scal.pdcuud(value))).toUpperCase());
				} catch (Exception e) {
				}
				break;
		}

		if (block) {
			return;
		}

		if (table == null) {
			// A nonzero status shows "ERROR" followed by the number, so -5 shows as "ERROR-5", and
			// its numeric text is printed to standard output.
			if (status == 0) {
				reading[row].setText(sb.toString());
			} else {
				reading[row].setText("ERROR" + status);

				System.out.println(AcnetError.errorCodeToNumericText(status));
			}
		} else {
			if (status != 0) {
				// The table cell gets a ReadingData carrying the text together with the row's
				// alarm and inhibit flags, or empty text when the status is nonzero.
				readingData = new ReadingData(new String(""), false, false, status);
			} else {
				readingData = new ReadingData(sb.toString(), alarmFlags[row], inhibitFlags[row], status);
			}

			table.setValueAt(readingData, row, 6);
		}
	}

	/**
	 * Formats the setting with the same bands as reading, without the units-based hex case, and
	 * writes it to the setting column.
	 */
	public void setting(WhatDaq wd, int tag, int status, Date ts, CollectionContext context, double value) {
		try {
			row = nameHT.get(wd.getDeviceName()).intValue();
		} catch (Exception e) {
			return;
		}

		sbuf.setLength(0);

		ReadSetScaling scal = (ReadSetScaling) wd.getScaling();

		switch (display) {
			case ENG:
				if (value < 99) {
					sb = format3.format(value, sbuf, fieldPosition);
				} else if (value < 999) {
					sb = format2.format(value, sbuf, fieldPosition);
				} else {
					sb = format1.format(value, sbuf, fieldPosition);
				}
				break;
			case VOLTS:
				try {
					double volt = scal.pdcupu(value);

					if (volt < 99) {
						sb = format3.format(volt, sbuf, fieldPosition);
					} else if (volt < 999) {
						sb = format2.format(volt, sbuf, fieldPosition);
					} else if (volt < 9999) {
						sb = format1.format(volt, sbuf, fieldPosition);
					}
					;
				} catch (Exception e) {
				}
				break;
			case HEX:
				try {
					sb = new StringBuffer((Integer.toHexString(scal.pdcuud(value))).toUpperCase());
				} catch (Exception e) {
				}
				break;
		}

		// The first setting callback for a row captures the item that settingEvent and openSlider
		// later use to send values.
		if (settingWhatDaq[row] == null) {
			settingWhatDaq[row] = wd;
		}

		// motor devices show no setting value
		if (scal.motorDevice()) {
			isMotor[row] = true;

			sb = new StringBuffer("....");
		}

		// An error status replaces any value, including the motor placeholder.
		if (status != 0) {
			sb = new StringBuffer(AcnetError.errorCodeToNumericText(status));
		}

		if (block) {
			return;
		}

		if (table == null) {
			// The text is not overwritten while the user is typing in the field.
			if (!setting[row].hasFocus()) {
				setting[row].setText(sb.toString());
			}
		} else {
			table.setValueAt(sb.toString(), row, 4);
		}
	}

	/**
	 * Alarm blocks with a nonzero status are ignored entirely. Otherwise the block is kept for
	 * AlarmDialog and its nominal or tolerance value is shown.
	 */
	public void analogAlarm(WhatDaq wd, int tag, int status, Date ts, CollectionContext context,
							Object scalingObject) {

		if (status != 0) {
			return;
		}

		Object obj = nameHT.get(wd.getDeviceName());

		if (obj == null) {
			return;
		}

		int row = ((Integer) obj).intValue();

		if (alarmWhatDaq[row] == null) {
			alarmWhatDaq[row] = wd;
		}

		alarmBlock[row] = (AnalogAlarmScaling) scalingObject;

		AnalogAlarmScaling aas = (AnalogAlarmScaling) scalingObject;

		double number = 0;

		sbuf.setLength(0);

		try {
			// An active block shows the limit chosen by showNominal and updates the flags. An
			// inactive one shows "*" in the alarm column.
			if (aas.isActiveStatus()) {
				if (showNominal) {
					number = aas.getMinimumOrNominalScaled();
				} else {
					number = aas.getMaximumOrToleranceOrPercentScaled();
				}

				if (number < 99) {
					sb = format3.format(number, sbuf, fieldPosition);
				} else if (number < 999) {
					sb = format2.format(number, sbuf, fieldPosition);
				} else {
					sb = format1.format(number, sbuf, fieldPosition);
				}

				if (table == null) {
					alarm[row].setText("");

					nominal[row].setText(sb.toString());

					if (aas.isBadStatus()) {
						// An uninhibited alarm flips the reading colours on each callback. Green
						// on black first becomes white on red, then red on white, then white on
						// red, and so on.
						if (!aas.isAbortInhibitStatus()) { //Device in
															// Alarm
							Color forground = reading[row].getForeground();
							Color background = reading[row].getBackground();

							if (forground.equals(Color.red)) {
								reading[row].setForeground(background);
								reading[row].setBackground(forground);
							}

							if (background.equals(Color.red)) {
								reading[row].setForeground(background);
								reading[row].setBackground(forground);
							}

							if (forground.equals(Color.green)) {
								reading[row].setForeground(Color.white);
								reading[row].setBackground(Color.red);

								alarmFlags[row] = true;
							}

						} else {
							// An inhibited alarm turns the text red only once, while the flag is
							// clear.
							if (!alarmFlags[row]) {
								reading[row].setForeground(Color.red);

								alarmFlags[row] = true;
							}
						}
					}

					if (!aas.isBadStatus()) {
						// When a flagged row leaves alarm, its normal colours return: green on
						// black in mode 4, and blue on white otherwise.
						if (alarmFlags[row]) { //Device out of
												// alarm
							if (displayMode == 4) {
								reading[row].setForeground(Color.green);
								reading[row].setBackground(Color.black);
							} else {
								reading[row].setForeground(Color.blue);

								reading[row].setBackground(Color.white);
							}

							alarmFlags[row] = false;
						}
					}

				} else {
					table.setValueAt(sb.toString(), row, 8);

					table.setValueAt(new String(""), row, 5);
				}

				// The flags always end equal to the block's bad and inhibit states, whatever the
				// colour logic did.
				alarmFlags[row] = aas.isBadStatus();

				inhibitFlags[row] = aas.isAbortInhibitStatus();
			} else {
				if (table == null) {
					alarm[row].setText("*");
					nominal[row].setText("");
				} else {
					table.setValueAt(new String("*"), row, 5);
					table.setValueAt(new String(""), row, 8);

					alarmFlags[row] = false;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The item is recorded in both modes for the status dialog, but only table mode shows the
	 * status in column 9. The status is also forwarded to an open dialog that is on this row.
	 */
	public void digitalStatus(WhatDaq wd, int tag, int status, Date ts, CollectionContext context, Object data) {
		Object obj = nameHT.get(wd.getDeviceName());

		if (obj == null) {
			return;
		}

		int row = ((Integer) obj).intValue();

		if (digWhatDaq[row] == null) {
			digWhatDaq[row] = wd;
		}

		if (table == null) {
			return;
		}

		BasicStatus bs = (BasicStatus) data;
		BasicStatusScaling basicStatus = bs.getScaling();

		if ((digDialog != null) && (digDialog.getRow() == row)) {
			digDialog.setStatus(bs);
		}

		table.setValueAt(basicStatus, row, 9);
	}
}
