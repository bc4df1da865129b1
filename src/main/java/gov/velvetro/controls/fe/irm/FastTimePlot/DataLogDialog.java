/*
 * A non-modal dialog that picks one data logger per device name and a start time T1 and stop time
 * T2, then requests logged data through JobControl. init builds a device table with one combo box
 * per name, filled from DataLoggerSource.search, plus two rows of date and time text fields and
 * the buttons, and defaults T1 to one hour before now and T2 to now. Text fields, the "T2 Now"
 * button and the SetInterval sub-dialog all change times through setT1 and setT2, which keep the
 * milliseconds, the Date and the displayed fields in step. getLogData clears the frame's grid,
 * runs JobControl for each device that has a logger selected, and then restores the frame flags.
 * Every use of the frame is guarded, so the dialog also runs standalone without a frame.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.daq.datasource.DataLoggerFoundLoggedDevice;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DataLogDialog extends JDialog implements ActionListener, FTPConstants {
	private static final long serialVersionUID = -1L;

	JPanel startPanel = new JPanel(new GridBagLayout());
	JPanel stopPanel  = new JPanel(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	Date today;
	Date startDate;
	Date stopDate;
	/**
	 * Produces colon-separated tokens in the order day, month, year, hour, minute, second, which
	 * setFields splits back apart; the month comes out as an abbreviated name.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("dd:MMM:yyyy:HH:mm:ss");
	Point locationPoint;

	FTPFrame ftpFrame;
	Dimension frameSize;
	Point framePoint;
	JobControl jobControl;
	Vector<String> names = new Vector<String>();
	/**
	 * loggers[i] holds the search result for names[i], and loggerList[i] lists it in the same
	 * order, so a combo index selects the matching list element.
	 */
	List[] loggers;
	JComboBox[] loggerList;
	JPanel devicePanel;

	/**
	 * These constants are in milliseconds; DAY is 86,400,000 and still fits in an int.
	 */
	final int MINUTE = 60000;
	final int HOUR = 60 * MINUTE;
	final int DAY  = 24 * HOUR;

	/**
	 * Component indices inside a timePanel row: 0 title, 1 day, 2 dash, 3 month, 4 dash, 5 year, 6
	 * blank, 7 hour, 8 colon, 9 minute, 10 colon, 11 second. Any change to the add order in
	 * timePanel must be matched here.
	 */
	final int DAYFIELD = 1;
	final int MONTHFIELD = 3;
	final int YEARFIELD = 5;
	final int HOURFIELD = 7;
	final int MINFIELD = 9;
	final int SECFIELD = 11;
	final int verticalOffset = 20;
	int deviceIndex = 0;

	long timeInterval[];
	long startMs;
	long stopMs;
	boolean autoScale = true;

	public DataLogDialog(FTPFrame ftpFrame, Vector<String> names) {
		this.ftpFrame = ftpFrame;
		this.names = names;
		setModal(true);
		timeInterval = new long[names.size()];
		init();
	}

	/**
	 * All rows share the constraint object c; timePanel and timeOptions change c.gridx, so gridx
	 * is set back to 0 before each add.
	 */
	private void init() {
		setModal(false);
		JPanel content = new JPanel(new GridBagLayout());

		c.gridx = 0;
		c.gridy = 0;
		c.fill  = GridBagConstraints.HORIZONTAL;
		devicePanel = devicePanel(names);
		content.add(devicePanel, c);

		startPanel = timePanel("T1 = ");
		c.gridx = 0;
		c.gridy = 1;
		content.add(startPanel, c);
		stopPanel = timePanel("T2 = ");
		c.gridx = 0;
		c.gridy = 2;
		content.add(stopPanel, c);

		c.gridx = 0;
		c.gridy = 3;
		content.add(timeOptions(), c);
		
		c.gridx = 0;
		c.gridy = 4;
		content.add(upDatePanel(), c);

		// The default times are set only after startPanel and stopPanel exist, because setT1 and
		// setT2 write into their text fields.
		today = new Date();
		startDate = new Date(today.getTime() - HOUR);
		setT1(startDate.getTime());
		stopDate = today;
		setT2(stopDate.getTime());
		getContentPane().add(content);
		pack();
		if (ftpFrame != null) {
			setNewLocation(ftpFrame, true);		// Set location of this dialog
		}
		setVisible(true);
		locationPoint = getLocation();
	}

	/**
	 * Builds a two-column grid with a header row, then one row per name holding a name label and a
	 * logger combo box.
	 */
	private JPanel devicePanel(Vector<String> names) {
		JPanel panel = new JPanel(new GridLayout(0, 2));
		panel.setBorder(BorderFactory.createLineBorder(Color.black));
		JLabel label = new JLabel("Device");
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setOpaque(true);
		label.setBackground(Color.black);
		label.setForeground(Color.white);
		panel.add(label);
		label = new JLabel("Logger");
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setOpaque(true);
		label.setBackground(Color.black);
		label.setForeground(Color.white);
		panel.add(label);

		loggerList = new JComboBox[names.size()];
		loggers = new List[names.size()];
		for (int i = 0; i < names.size(); i ++) {
			String name = names.get(i);		// Get PDB name
			// extensionHT, looked up by device index, can supply a display name that replaces the
			// name shown; the search below still uses the original name.
			if (ftpFrame != null && ftpFrame.extensionHT.get(i) != null) {
				name = ftpFrame.extensionHT.get(i);	// Get name to display if any
			}
			String msg = "";
			panel.add(configureLabel(new JLabel(name)));	// Install the name label

			try {
				loggers[i] = DataLoggerSource.search(names.elementAt(i));	// Search for loggers 4 each
				loggerList[i] = new JComboBox();					// Get a combo box for each PDB
				// Turns the list's text into one entry per logger. For example, "[A, B]" becomes "
				// A, B " and splits into " A" and " B ". The entries line up with the list indices
				// only while no entry's text contains a comma.
				String loggerStrg = loggers[i].toString().replace('[', ' ');
				String[] lStrg = loggerStrg.replace(']', ' ').split("\\,");
				for (int log = 0; log < loggers[i].size(); log ++) {
					String dStrg = ((DataLoggerFoundLoggedDevice)loggers[i].get(log)).getDeviceEventString();
					if (dStrg != null) {
						String[] dStr = dStrg.split("\\,");
						// When the first comma-separated token of the event string starts with
						// "e", its second token is added to the combo text.
						if (dStr[0].startsWith("e")) {
							loggerList[i].addItem(lStrg[log] + " " + dStr[1]);
						}
						else {
							loggerList[i].addItem(lStrg[log]);
						}
					}
					else {
						loggerList[i].addItem(lStrg[log]);
					}
				}
				panel.add(loggerList[i]);
			}
			catch(Exception e) {
				// getLogData checks the combo selection before it reads loggers[i], and loggers[i]
				// may still be null at this point.
				e.printStackTrace();
				loggerList[i] = new JComboBox();					// Empty box, so the device is skipped
				panel.add(loggerList[i]);
			}
		}
		return panel;
	}

	/**
	 * Each text field is named with the row title, so actionPerformed can tell the T1 row from the
	 * T2 row. The order of the adds fixes the FIELD index constants.
	 */
	private JPanel timePanel(String title) {
		JTextField day    = new JTextField(2);
		JTextField month  = new JTextField(3);
		JTextField year   = new JTextField(4);
		JTextField hour   = new JTextField(2);
		JTextField minute = new JTextField(2);
		JTextField second = new JTextField(2);

		configureTextField(day, title);
		configureTextField(month, title);
		configureTextField(year, title);
		configureTextField(hour, title);
		configureTextField(minute, title);
		configureTextField(second, title);

		JPanel panel = new JPanel();
		panel.setBackground(Color.black);
		c.gridx = GridBagConstraints.RELATIVE;
		JLabel label    = configureLabel(new JLabel(title));
		JLabel sep1     = configureLabel(new JLabel("-"));
		sep1.setForeground(Color.green);
		JLabel sep2     = configureLabel(new JLabel("-"));
		sep2.setForeground(Color.green);
		JLabel colon1   = configureLabel(new JLabel(":"));
		colon1.setForeground(Color.green);
		JLabel msLabel2 = configureLabel(new JLabel(":"));
		msLabel2.setForeground(Color.green);

		panel.add(label, c);
		panel.add(day,    c);
		panel.add(sep1,   c);
		panel.add(month,  c);
		panel.add(sep2,   c);
		panel.add(year,   c);
		panel.add(new JLabel(" "),  c);
		panel.add(hour,   c);
		panel.add(colon1, c);
		panel.add(minute, c);
		panel.add(msLabel2, c);
		panel.add(second, c);
		return panel;
	}

	private void configureTextField(JTextField textField, String name) {
		textField.setFont(new Font("Courier-New", Font.BOLD, 14));
		textField.setName(name);
		textField.setBackground(Color.black);
		textField.setForeground(Color.green);
		textField.setHorizontalAlignment(JTextField.RIGHT);
		textField.setBorder(null);
		textField.setCaretColor(Color.white);
		// Pressing Enter in any time field re-reads the whole row in actionPerformed.
		textField.addActionListener(this);
	}

	private JLabel configureLabel(JLabel label) {
		label.setOpaque(true);
		label.setFont(new Font("Courier-New", Font.BOLD, 14));
		label.setForeground(Color.green);
		label.setBackground(Color.black);
		return label;
	}

	private JPanel timeOptions() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(Color.black);
		JButton now = new JButton("T2 Now");
		now.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent a) {
				setT2(new Date().getTime());
			}
		});
		JButton set = new JButton("Interval");
		set.setBackground(Color.cyan);
		set.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent a) {
				openDialog();
			}
		});
		// RELATIVE puts the two buttons side by side; gridx is then set back to 0 for the rows
		// that init adds afterwards.
		c.gridx = GridBagConstraints.RELATIVE;
		panel.add(now, c);
		panel.add(set, c);
		c.gridx = 0;
		return panel;
	}
	
	/**
	 * The SetInterval constructor already shows the window; because it is not modal, the base time
	 * is still set to T2 before the user can enter anything.
	 */
	private void openDialog() {
		SetInterval dialog = new SetInterval(this);
		dialog.setCurrentTime(stopDate.getTime());
		dialog.setLocation(getLocation());
	}

	/**
	 * Updates the milliseconds, the Date and the displayed fields together, so getT1, getStartDate
	 * and the screen agree.
	 */
	public Date setT1(long t1) {
		startMs = t1;
		startDate = new Date(t1);
		setFields(startPanel, startDate);
		return startDate;
	}
	
	public long getT1() {
		return startMs;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Same as setT1 but for the stop time and the T2 row.
	 */
	public Date setT2(long t2) {
		stopMs = t2;
		stopDate = new Date(t2);
		setFields(stopPanel, stopDate);
		return stopDate;
	}
	
	public long getT2() {
		return stopMs;
	}

	public Date getStopDate() {
		return stopDate;
	}

	void setFields(JPanel panel, Date date) {
		// The tokens follow the formatter's order; tag[1] is the abbreviated month name, which
		// getDate's pattern reads back.
		String[] tag = formatter.format(date).split(":"); 
		((JTextField)panel.getComponent(DAYFIELD)).setText(tag[0]);		// Day
		((JTextField)panel.getComponent(MONTHFIELD)).setText(tag[1]);	// Month
		((JTextField)panel.getComponent(YEARFIELD)).setText(tag[2]);	// Year
		((JTextField)panel.getComponent(HOURFIELD)).setText(tag[3]);	// Hour
		((JTextField)panel.getComponent(MINFIELD)).setText(tag[4]);		// Minute
		((JTextField)panel.getComponent(SECFIELD)).setText(tag[5]);		// Second
	}

	JPanel upDatePanel() {
		JPanel panel = new JPanel();
		panel.setBackground(Color.black);
		JButton button = new JButton("Get Data");
		button.setBackground(Color.green);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent a) {
				getLogData();
			}
		});
		panel.add(button );
		return panel;
	}

	/**
	 * When tracing is on, the new value is passed to ClassBugs before printTrace runs, so it
	 * appears in the trace; the stored value is then returned.
	 */
	public boolean setAutoScale(boolean autoScale) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0] = new Boolean(autoScale);
			ClassBugs.printTrace(getClass(), "setAutoScale");
		}
		this.autoScale = autoScale;
		return this.autoScale;
	}

	void getLogData() {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.printTrace(getClass(), "getLogData");
		}
		// The wait cursor is shown while the data loads, and the saved cursor is put back at the
		// end.
		Cursor cursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		if (ftpFrame == null) {
			jobControl = new JobControl(null);
		}
		else {
			// A new JobControl is created for every request and reset to the device count, so
			// nothing carries over from an earlier fetch.
			jobControl = new JobControl(ftpFrame.plotAdapter);		// Create the job control class
			jobControl.frameValid = true;
		}
		jobControl.setFrame(ftpFrame);
		jobControl.reset(names.size());

		if (ftpFrame != null) {
			ftpFrame.vScalePanel.setIsDecimal(FTPFrame.isDecimal);
		}
		// One time vector per device; the same vectors go to the grid panel and to the matching
		// JobControl.getLogData call.
		Vector<String>[] deviceTimes = (Vector<String>[])new Vector[names.size()];
		for (int v = 0; v < names.size(); v ++) {
			deviceTimes[v] = new Vector<String>();
		}
		if (ftpFrame != null) {
			ftpFrame.newData = false;							// Set Frame new data flag false
			ftpFrame.gridPanel.onceComplete = false;			// Also false so grid clears
			ftpFrame.gridPanel.drawGrid(ftpFrame.plotAdapter);	// Erases plots
			ftpFrame.gridPanel.setDeviceTimes(deviceTimes);
		}
		for (int name = 0; name < names.size(); name ++) {
			// A device with no logger selected, including one whose search failed, is skipped.
			if (loggerList[name].getSelectedIndex() < 0) {
				continue;
			}
			jobControl.getLogData(this, names.get(name), names.size(), 
					(DataLoggerFoundLoggedDevice)loggers[name].get(loggerList[name].getSelectedIndex()), name, deviceTimes[name]);
		}
		if (ftpFrame != null) {
			ftpFrame.newData = true;							// Set Frame new data flag true
			ftpFrame.gridPanel.onceComplete = true;
			// After loading, the dialog moves beside the frame instead of staying centred on it.
			setNewLocation(ftpFrame, false);
		}
		setCursor(cursor);
	}
	
	/**
	 * With fromMain true the dialog is centred on the frame: a frame at (100,100) that is 800x600
	 * and a 300x200 dialog give (350,300). Otherwise the dialog sits to the left of the frame with
	 * its top at the frame's vertical middle, which here is (-200,400).
	 */
	public void setNewLocation(FTPFrame parent, boolean fromMain) {
		frameSize  = parent.getSize();
		framePoint = parent.getLocation();
		if (fromMain) {
			setLocation(framePoint.x + (frameSize.width / 2 - getWidth() / 2), 
					framePoint.y + (int)frameSize.getHeight() / 2 - getHeight() / 2);
		}
		else {
			setLocation(framePoint.x - getWidth(), framePoint.y + (int)frameSize.getHeight() / 2);
		}
	}

	/**
	 * Runs the dialog standalone with two sample device names and no frame, which uses the
	 * null-frame branches.
	 */
	public static void main(String[] args) {
		Vector aVector = new Vector();
		aVector.addElement("M:OUTTMP");
		aVector.addElement("M:OUTHUM");
		new DataLogDialog(null, aVector);
	}

	/**
	 * This routine opens a dialog for setting an interval of time
	 * to subtract from the current time to get to a time to start
	 * the plot.
	 */
	class SetInterval extends JDialog implements ActionListener {
		private static final long serialVersionUID = 1L;
		/**
		 * The base time, set to T2 by openDialog; an accepted entry moves T1 back from it.
		 */
		long currentTime;
		JTextField secField = new JTextField("0");
		JTextField minField = new JTextField("0");
		JTextField hrField  = new JTextField("0");
		JTextField dayField = new JTextField("0");
		DataLogDialog dialog;

		public SetInterval(DataLogDialog dialog) {
			this.dialog = dialog;
			secField.addActionListener(this);
			secField.setActionCommand("sec");
			minField.addActionListener(this);
			minField.setActionCommand("min");
			hrField.addActionListener(this);
			hrField.setActionCommand("hr");
			dayField.addActionListener(this);
			dayField.setActionCommand("day");
			JPanel panel = new JPanel(new GridLayout(2, 4));
			panel.add(new JLabel("Seconds"));
			panel.add(secField);
			panel.add(new JLabel("Minutes"));
			panel.add(minField);
			panel.add(new JLabel("Hours"));
			panel.add(hrField);
			panel.add(new JLabel("Days"));
			panel.add(dayField);
			getContentPane().add(panel);
			pack();
			setVisible(true);
		}

		public void setCurrentTime(long time) {
			currentTime = time;
		}

		@Override
		public void actionPerformed(ActionEvent a) {
			long timeOffset = 0;
			try {
				if (a.getActionCommand().compareTo("sec") == 0) {
					timeOffset = Integer.parseInt(secField.getText());
					currentTime -= timeOffset * 1000;	// Milliseconds
					dialog.setT1(currentTime);
				}
				if (a.getActionCommand().compareTo("min") == 0) {
					timeOffset = Integer.parseInt(minField.getText());
					currentTime -= timeOffset * MINUTE;	// Milliseconds
					dialog.setT1(currentTime);
				}
				if (a.getActionCommand().compareTo("hr") == 0) {
					timeOffset = Integer.parseInt(hrField.getText());
					currentTime -= timeOffset * HOUR;	// Milliseconds
					dialog.setT1(currentTime);
				}
				if (a.getActionCommand().compareTo("day") == 0) {
					timeOffset = Integer.parseInt(dayField.getText());
					currentTime -= timeOffset * DAY;	// Milliseconds
					dialog.setT1(currentTime);
				}
			}
			catch(Exception e) {
				// On unreadable input every field goes back to "0" and the dialog stays open; on
				// success it closes after the first entry, so only one unit is applied.
				secField.setText("0");
				minField.setText("0");
				hrField.setText("0");
				dayField.setText("0");
				return;
			}
			dispose();
		}
	}

	/**
	 * Joins the six fields with separators that match sdtFmtr and parses them. If parsing fails it
	 * prints the trace and returns null.
	 */
	Date getDate(JPanel panel) {
		Date dt = null;
		SimpleDateFormat sdtFmtr = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");

		JTextField yearF  = (JTextField)panel.getComponent(YEARFIELD);
		JTextField dayF   = (JTextField)panel.getComponent(DAYFIELD);
		JTextField monF   = (JTextField)panel.getComponent(MONTHFIELD);
		JTextField hourF  = (JTextField)panel.getComponent(HOURFIELD);
		JTextField minF   = (JTextField)panel.getComponent(MINFIELD);
		JTextField secF   = (JTextField)panel.getComponent(SECFIELD);

		try {
			dt = sdtFmtr.parse(dayF.getText() + "/" + monF.getText() + "/" + yearF.getText() +
					" "  + hourF.getText() + ":" + minF.getText() + ":" + secF.getText());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dt;
	}

	@Override
	public void actionPerformed(ActionEvent a) {
		JTextField src = (JTextField)a.getSource();
		if (src.getName().indexOf("T1") != -1) {
			setT1(getDate(startPanel).getTime());
		}
		if (src.getName().indexOf("T2") != -1) {
			setT2(getDate(stopPanel).getTime());
		}
	}
}
