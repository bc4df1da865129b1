/*
 * Shows live readings of 72 named devices in three 24-row Swing tables, one table per tab,
 * together with two saved history columns and a difference column. A DAQ job calls reading() for
 * each device sample, and reading() stores the latest DataPoint under the trimmed device name in
 * readings. A Timer task copies those entries into readingData in devicesName order, writes the
 * selected tab's slice of 24 into its table, and reloads the history columns from the saving
 * database whenever isOnce is 0. Tab changes and DAE status changes stop the job and build a new
 * one, and the combo box opens either a summary plot or one house's saved history.
 */
package gov.velvetro.controls.applications.TempHum;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the DAQ reading callback, the tab listener, the combo box listener and the
 * DAE connection listener, and runs database queries through ADBS.
 */
public class TempHumMain extends JControlsFrame implements ReadingCallback,
		ChangeListener, ActionListener, DbServer.Constants,
		DaeConnectionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Tab index 0, 1 or 2, which also picks the readingData offset of 0, 24 or 48 and the history
	 * column queried.
	 */
	public int selectedMonitor = 0; // which panel is currently be updated
	public int selectedPlot = 0; // which plot is selected to display
	/**
	 * Filled by reading() and drained by displayValue(); Hashtable's methods are synchronized, so
	 * both sides can use it without extra locking.
	 */
	Hashtable<String, DataPoint> readings; // latest data
	private DaqJob job;
	/**
	 * Used both as the DAQ event period and as the display timer period, so the table refresh runs
	 * at the same rate as the data requests.
	 */
	private long updateTime = 2000; // 2 sec
	// list of the devices to be monitored for Job setup
	private int devices[] = { 27006, 27009, 27012, 27015, 27021, 27024, 27027,
			22261, 27033, 27036, 27039, 27042, 27048, 27051, 27054, 27057,
			27063, 27066, 27069, 27072, 27075, 27078, 27081, 27084, 27007,
			27010, 27013, 27016, 27022, 27025, 27028, 22262, 27034, 27037,
			27040, 27043, 27049, 27052, 27055, 27058, 27064, 27067, 27070,
			27073, 27076, 27079, 27082, 27085 }; 
	static String[] devicesName = { "M:A1MRTT", "M:A2MRTT", "M:A3MRTT",
			"M:A4MRTT", "M:B1MRTT", "M:B2MRTT", "M:B3MRTT", "M:B4MRTT",
			"M:C1MRTT", "M:C2MRTT", "M:C3MRTT", "M:C4MRTT", "M:D1MRTT",
			"M:D2MRTT", "M:D3MRTT", "M:D4MRTT", "M:E1MRTT", "M:E2MRTT",
			"M:E3MRTT", "M:E4MRTT", "M:F1MRTT", "M:F2MRTT", "M:F3MRTT",
			"M:F4MRTT", "M:A1MRTH", "M:A2MRTH", "M:A3MRTH", "M:A4MRTH",
			"M:B1MRTH", "M:B2MRTH", "M:B3MRTH", "M:B4MRTH", "M:C1MRTH",
			"M:C2MRTH", "M:C3MRTH", "M:C4MRTH", "M:D1MRTH", "M:D2MRTH",
			"M:D3MRTH", "M:D4MRTH", "M:E1MRTH", "M:E2MRTH", "M:E3MRTH",
			"M:E4MRTH", "M:F1MRTH", "M:F2MRTH", "M:F3MRTH", "M:F4MRTH",
			"M:A1MSBT", "M:A2MSBT", "M:A3MSBT", "M:A4MSBT", "M:B1MSBT",
			"M:B2MSBT", "M:B3MSBT", "M:B4MSBT", "M:C1MSBT", "M:C2MSBT",
			"M:C3MSBT", "M:C4MSBT", "M:D1MSBT", "M:D2MSBT", "M:D3MSBT",
			"M:D4MSBT", "M:E1MSBT", "M:E2MSBT", "M:E3MSBT", "M:E4MSBT",
			"M:F1MSBT", "M:F2MSBT", "M:F3MSBT", "M:F4MSBT" } ;
	/**
	 * 72 entries in devicesName order: indexes 0-23 go to the first tab, 24-47 to the second and
	 * 48-71 to the third.
	 */
	public DataPoint[] readingData;    // current reading from DAQ
	/**
	 * 24 entries for the selected tab, filled by setupHistory from record recNumber1 and used by
	 * setupDiff; readingHisData2 is filled from recNumber2 and only displayed.
	 */
	public DataPoint[] readingHisData1; // history 
	public DataPoint[] readingHisData2;
	Integer recNumber1, recNumber2;
	/**
	 * 0 makes the next timer tick reload history; tab changes and a finished save set it back to
	 * 0.
	 */
	int isOnce; // 1: table display history values once
	/**
	 * 1 while the timer is polling saveThread for completion after the SAVE button was pressed.
	 */
	int isSave; // 1: wait for save thread to finish
	JTabbedPane tabbedPane;
	JPanel panel1, panel2, panel3, panel4;
	JTable tunnelTempTable, tunnelHumTable, houseTempTable; // data table
	JLabel timeLabel; // display current time
	JComboBox plotComboBox; // plot choice: plot summary or house history
	JButton saveButton; // manually save reading to DB
	SaveRestore saveThread; // thread to save current reading to DB

	public static void main(String[] args) {
		ApplicationManager.init(args);
		new TempHumMain(devicesName);
	}

	public TempHumMain(String[] devicesName) {
		readings = new Hashtable<String, DataPoint>();
		isOnce = 0;
		isSave = 0;
		// Seeded so displayValue and setupDiff never meet a null entry, even for devices that have
		// not reported yet; such rows show 0.0.
		readingData = new DataPoint[72]; 
		for (int i = 0; i < 72; i++) {
			readingData[i] = new DataPoint(new Date(), 0);
		}
		// Registered before the first job is built, so a later reconnect reaches daeStatusChange
		// even when the DAE was down at startup and no job exists.
		ApplicationManager.getDaeSupport()
				.addDaeConnectionListener((DaeConnectionListener) this);
		try {
			initJob(devicesName);
			if (job != null) {
				startJob();
			}
		} catch (Exception e) {
			System.out.println(e);
		}

		Timer displayTimer = new Timer();
		// The first refresh runs 2000 ms after construction and then every updateTime ms, on the
		// Timer's own background thread.
		displayTimer.schedule(new Updater(), 2000, updateTime);
	}

	protected void jbInit() throws Exception {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("TempHum Application");
		// Closing the window ends the whole process through System.exit, so the timer thread and
		// the DAQ job stop with it.
		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});

		tabbedPane = new JTabbedPane();	

		// Tunnel Temperature Tab		
		JScrollPane tunnelTempScrollPane;
		panel1 = new JPanel();
		tabbedPane.addTab("Tunnel Temp", panel1);
		tabbedPane.setSelectedIndex(0);
		// Row order A1..F4 matches the 24-entry slices of readingData; column 1 is the live value,
		// 2 the difference, 3 and 4 the two history records.
		Object[][] tableData = { { "A1", "", "", "", "" },
				{ "A2", "", "", "", "" }, { "A3", "", "", "", "" },
				{ "A4", "", "", "", "" }, { "B1", "", "", "", "" },
				{ "B2", "", "", "", "" }, { "B3", "", "", "", "" },
				{ "B4", "", "", "", "" }, { "C1", "", "", "", "" },
				{ "C2", "", "", "", "" }, { "C3", "", "", "", "" },
				{ "C4", "", "", "", "" }, { "D1", "", "", "", "" },
				{ "D2", "", "", "", "" }, { "D3", "", "", "", "" },
				{ "D4", "", "", "", "" }, { "E1", "", "", "", "" },
				{ "E2", "", "", "", "" }, { "E3", "", "", "", "" },
				{ "E4", "", "", "", "" }, { "F1", "", "", "", "" },
				{ "F2", "", "", "", "" }, { "F3", "", "", "", "" },
				{ "F4", "", "", "", "" } };
		String[] columnNames = { "Room#", "INSTANT", "Difference", "History1",
				"History2" };
		tunnelTempTable = new JTable(tableData, columnNames);		
		tunnelTempScrollPane = new JScrollPane(tunnelTempTable);
		panel1.setLayout(new BorderLayout());
		panel1.add(tunnelTempScrollPane, BorderLayout.CENTER);

		// Tunnel Humidity Tab
		JScrollPane tunnelHumScrollPane;
		panel2 = new JPanel();
		tabbedPane.addTab("Tunnel Hum", panel2);		
		tunnelHumTable = new JTable(tableData, columnNames);		
		tunnelHumScrollPane = new JScrollPane(tunnelHumTable);
		panel2.setLayout(new BorderLayout());
		panel2.add(tunnelHumScrollPane, BorderLayout.CENTER);

		// House Temperature Tab		
		JScrollPane houseTempScrollPane; 
		panel3 = new JPanel();
		tabbedPane.addTab("House Temp", panel3);	
		houseTempTable = new JTable(tableData, columnNames);		
		houseTempScrollPane = new JScrollPane(houseTempTable);
		panel3.setLayout(new BorderLayout());
		panel3.add(houseTempScrollPane, BorderLayout.CENTER);

		// Control Panel
		JPanel TopPanel = new JPanel();
		timeLabel = new JLabel("No Data Yet");
		JLabel spaceLabel = new JLabel(" ");
		
		// SAVE button
		saveButton = new JButton("SAVE"); 
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ex) {
				// Each press makes a new SaveRestore; the timer then polls this object, not any
				// earlier one.
				saveThread = new SaveRestore();
				// Turns on polling in Updater, which clears both flags and reloads history once
				// isSaveOK() returns 1.
				isSave = 1;
			}
		});
		saveButton.setMaximumSize(new Dimension(4, 2));

		// PLOT Choice Panel
		String[] HouseChoice = { "Plot Chioce", "SUMMARY PLOT", "A1", "A2",
				"A3", "A4", "B1", "B2", "B3", "B4", "C1", "C2", "C3", "C4",
				"D1", "D2", "D3", "D4", "E1", "E2", "E3", "E4", "F1", "F2",
				"F3", "F4" };
		// Index 0 is a prompt, 1 opens the summary plot, and any higher index passes that house
		// label to plotHouse.
		plotComboBox = new JComboBox(HouseChoice);
		plotComboBox.setSelectedIndex(0);
		plotComboBox.addActionListener(this);
		JPanel boxPane = new JPanel();
		boxPane.setLayout(new FlowLayout());
		boxPane.add(plotComboBox);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout());
		buttonPane.add(saveButton);

		TopPanel.setLayout(new GridLayout(1, 4));
		TopPanel.add(timeLabel);
		TopPanel.add(spaceLabel);
		TopPanel.add(boxPane);
		TopPanel.add(buttonPane);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(TopPanel, BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.addChangeListener(this);
		setVisible(true);
	}

	/**
	 * Builds the job without starting it; when the DAE is not connected it returns early and
	 * leaves job unchanged, which is why the constructor checks job for null before startJob.
	 */
	public void initJob(String[] devicesName) throws Exception {
		if (!ApplicationManager.getDaeSupport().isConnected()) {
			System.out.println("First connect to the DAE");
			// No exception here, so callers cannot tell this early return from a successful build
			// except by looking at job.
			return;
		}
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport()
				.getDaqUser();
		if (user == null) {
			throw new Exception("connection is unavailable");
		}

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < devicesName.length; ++i) {
			AcceleratorDevice name = new AcceleratorDevice(devicesName[i]);
			item.addDevice(name);
		}

		DataSource from = new AcceleratorSource();
		// Routes every sample of the job back into this object's reading() method.
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(
				this);
		// Requests all 72 devices every updateTime ms, so one job covers all three tabs.
		DeltaTimeEvent event = new DeltaTimeEvent(updateTime);
		DaqJobControl control = new DaqJobControl();

		job = new DaqJob(from, to, item, event, user, control);
	}

	public void startJob() {
		try {
			// Blocks until the job reports its setup is done; any failure is only printed, so
			// callers carry on with whatever job they had.
			job.start();
			job.waitForSetup();
			System.out.println("job started");
		} catch (Exception e) {
			System.out.println("exception =" + e);
		}
	}

	public void stopJob() {
		try {
			job.stop();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Runs for each sample the job delivers and keeps only the latest value per device name; the
	 * status argument is not consulted.
	 */
	public void reading(WhatDaq device, int status, int error, Date timestamp,
			CollectionContext ctx, double data) {
		
		// Update records when new data come
		double value = 0;
		String errorSign = null;

		// On an error code the value stays 0 and the entry is still stored, so a failed read shows
		// as 0.0 in the table after printing the ACNET error text.
		if (error == 0) { // data is good			
			value = data; // save data value
		} else { // data access failed
			errorSign = AcnetError.getText(error);
			System.out.println(errorSign);
			System.out.println("reading failed");
		}
		
		String key = device.getDeviceName().trim();	
		// Remove followed by put leaves exactly one entry per name, holding the newest timestamp
		// and value.
		readings.remove(key);
		readings.put(key, (new DataPoint(timestamp, value)));
	}

	// Update display 
	class Updater extends TimerTask {
		/**
		 * Each tick refreshes the clock label, copies new readings into the selected table,
		 * finishes a pending save, reloads history if asked, and recomputes the difference column,
		 * in that order.
		 */
		public void run() {
			
			// Display Time
			timeLabel.setText(new Date().toString());
			
			// Update reading display 
			displayValue(selectedMonitor);

			// Turn off wait for Save state			
			if (isSave == 1) {
				// A finished save changes the stored records, so isOnce is reset to make this same
				// tick reload the history columns.
				if (saveThread.isSaveOK() == 1) {
					isOnce = 0;
					isSave = 0;
				}
			}
			
			// Setup History
			if (isOnce == 0) {
				// setupDiff reads readingHisData1, which setupHistory creates, so this step has to
				// run before it; on the first tick isOnce is 0, so the arrays exist before any
				// difference is computed.
				setupHistory(selectedMonitor);
				isOnce = 1;
			}
			
			// Calculate difference between current reading and history reading1
			setupDiff(selectedMonitor);
		}
	}

	// Update currently displaying reading value 
	public void displayValue(int page) {

		// receive new data from hash table to external array
		for (int i = 0; i < 72; i++) { // receive new data
			// Matches the map key because reading() stores names trimmed, and devicesName entries
			// carry no surrounding spaces.
			String key = devicesName[i];
			DataPoint data = readings.get(key);
			// if No New Data Coming in, use old data
			if (data != null) {
				// Copies fields into the existing DataPoint instead of replacing it, so names with
				// no new sample keep their previous value.
				readingData[i].reading = data.reading;
				readingData[i].timestamp = data.timestamp;
			}
		}

		// display data to JTable
		if (page == 0) {
			// Any page other than 0 or 1 goes to the house table, matching the third tab at index
			// 2.
			displayTunnelTemp();
		} else if (page == 1) {
			displayTunnelHumid();
		} else {
			displayHouseTemp();		
		}
				
	}
	
	/**
	 * The first five characters of the number, or all of it when shorter (0.0, 72.5).
	 */
	private static String firstFive(double value) {
		String s = Double.toString(value);
		// Truncates, not rounds: 123.456 gives "123.4" and 19.999 gives "19.99".
		return s.substring(0, Math.min(5, s.length()));
	}

	// update currently plotting reading value
	public void displayTunnelTemp() {		
		// Table row i takes readingData[i] directly; the other two tabs subtract their offset of
		// 24 or 48 to get the row.
		for (int i = 0; i < 24; i++) { // update new data to table		
			tunnelTempTable.setValueAt(firstFive(readingData[i].reading), i, 1);
		}
	}
	public void displayTunnelHumid() {		
		for (int i = 24; i < 48; i++) { // update new data to table			
			tunnelHumTable.setValueAt(firstFive(readingData[i].reading), i - 24, 1);		
		}
	}
	public void displayHouseTemp() {		
		for (int i = 48; i < 72; i++) { // update new data to table			
			houseTempTable.setValueAt(firstFive(readingData[i].reading), i - 48, 1);		
		}
	}

	public void stateChanged(ChangeEvent evt) { // activate when Tab changes
		tabbedPaneStateChanged(evt);
	}

	/**
	 * Order matters: the old job is stopped before initJob replaces the job field, otherwise the
	 * old job could no longer be reached to stop it.
	 */
	private void tabbedPaneStateChanged(ChangeEvent evt) {
		try {
			stopJob();
			// Setting isOnce here makes the next timer tick load the history for the newly chosen
			// tab.
			selectedMonitor = tabbedPane.getSelectedIndex(); // get new selected tab
			isOnce = 0; //make it run setupHistory() from begining			
			initJob(devicesName);
			startJob();
		} catch (Exception ex) {
			System.out.println("oops got exception" + ex);
			ex.printStackTrace();
		}
	}

	// Check the Combo Box choice from user
	public void actionPerformed(ActionEvent e) // activate when Combo Box has
												// action
	{

		// Works as a one-shot menu: each choice opens a plot and the box is then put back on the
		// prompt entry.
		selectedPlot = plotComboBox.getSelectedIndex();
		if (selectedPlot != 0) {
			if (selectedPlot == 1) {
				plotSummary();
			} else {
				plotHouse((String)plotComboBox.getSelectedItem());
			}
		}
		// Putting the box back on index 0 re-enters this method with the prompt entry selected,
		// which plots nothing.
		plotComboBox.setSelectedIndex(0);
	}

	public DataPoint getData(int i) {
		return (readingData[i]);
	}
	
	// Get History 1 and 2 from Database
	public void setupHistory(int select) {

		// Read below from the history rows but not shown in the tables.
		Date saveTime1 = new Date();
		Date saveTime2 = new Date();
		recNumber1 = new Integer(0);
		recNumber2 = new Integer(0);		
		String Temp_Hum = null;
		
		// New arrays each call; the seed readings stay in place for any record whose query throws
		// SQLException.
		readingHisData1 = new DataPoint[24];
		readingHisData2 = new DataPoint[24];	
		for (int i = 0; i < 24; i++) {
			readingHisData1[i] = new DataPoint(new Date(), 1);
			readingHisData2[i] = new DataPoint(new Date(), 2);
		}
		
		// Chooses the database column that matches the tab, the same 0/1/other split as
		// displayValue.
		if(select == 0){
			Temp_Hum = "tunnel_temp";			
		}
		else if(select == 1){
			Temp_Hum = "tunnel_hum";			
		}	
		else  {
			Temp_Hum = "house_temp";			
		}

		// Get two recent recodes in saving database
		System.out.println("In setupHistory");
		try {
			// Takes rec_number from rows 216 and 192 of all records ordered by save_time; if this
			// query fails, both record numbers stay 0.
			CachedResultSet ex = ADBS.executeQuery("SELECT rec_number" + " FROM  "
					+ "apvdb.appuser.temphum_saving ORDER BY save_time");
			recNumber1 = (Integer) ex.get(216, "rec_number");
			recNumber2 = (Integer) ex.get(192, "rec_number");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		try {
			CachedResultSet ex = ADBS.executeQuery("SELECT save_time," + Temp_Hum
					+ " FROM  "
					+ "apvdb.appuser.temphum_saving WHERE rec_number =" + recNumber1);
			saveTime1 = (Date) ex.get(0, "save_time");
			// Rows 0-23 of the record are read as Float in A1..F4 order, the same order as the
			// table rows.
			for (int i = 0; i < 24; i++) {
				readingHisData1[i].reading = ((Float) ex.get(i,
						Temp_Hum)).doubleValue();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		try {
			CachedResultSet ex = ADBS.executeQuery("SELECT save_time," + Temp_Hum
					+ " FROM  "
					+ "apvdb.appuser.temphum_saving WHERE rec_number =" + recNumber2);
			saveTime2 = (Date) ex.get(0, "save_time");
			for (int i = 0; i < 24; i++) {
				readingHisData2[i].reading = ((Float) ex.get(i,
						Temp_Hum)).doubleValue();				
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		// display History on JTable		
		if(select == 0){
			// Only the selected tab's table gets history, so columns 3 and 4 of the other tabs
			// keep whatever they held before.
			for(int i = 0; i < 24; i++) {
				tunnelTempTable.setValueAt(firstFive(readingHisData1[i].reading), i, 3);
				tunnelTempTable.setValueAt(firstFive(readingHisData2[i].reading), i, 4);
			}
		}
		else if(select == 1){
			for(int i = 0; i < 24; i++) {
				tunnelHumTable.setValueAt(firstFive(readingHisData1[i].reading), i, 3);
				tunnelHumTable.setValueAt(firstFive(readingHisData2[i].reading), i, 4);
			}
			
		}
		else if(select == 2){
			for(int i = 0; i < 24; i++){
				houseTempTable.setValueAt(firstFive(readingHisData1[i].reading), i, 3);
				houseTempTable.setValueAt(firstFive(readingHisData2[i].reading), i, 4);
			}
		}

	}

	// Calculate the difference between history one and current reading
	public void setupDiff(int select) {
		
		// The column shows readingHisData1 minus the live value with its sign: history 72.5 and
		// live 73.25 give "-0.75", while history 72.5 and live 70.0 give "2.5".
		double[] diff = new double[24];
		
		if (select == 0) {
			// find difference between each value and save for display
			for (int i = 0; i < 24; i++) {
				// Double.compare orders NaN above every number, so a NaN history value takes the
				// else branch.
				if (Double.compare(readingHisData1[i].reading, readingData[i].reading) < 0) {
					diff[i] = readingData[i].reading
							- readingHisData1[i].reading;
					tunnelTempTable.setValueAt("-" + Double.toString(diff[i]), i, 2);
				} else {
					// In this branch the result is zero or positive and is shown through
					// firstFive; the other branch builds its text from Double.toString.
					diff[i] = readingHisData1[i].reading
							- readingData[i].reading;
					tunnelTempTable.setValueAt(firstFive(diff[i]), i, 2);
				}
			}
		}
		else if (select == 1) {
			for (int i = 0; i < 24; i++) {
				// The second tab's live values sit at readingData[i + 24]; history is always
				// indexed 0-23.
				if (Double.compare(readingHisData1[i].reading, readingData[i + 24].reading) < 0) {
					diff[i] = readingData[i + 24].reading
							- readingHisData1[i].reading;
					tunnelHumTable.setValueAt("-"	+ Double.toString(diff[i]), i, 2);
				} else {
					diff[i] = readingHisData1[i].reading
							- readingData[i + 24].reading;
					tunnelHumTable.setValueAt(firstFive(diff[i]), i, 2);
				}
			}
		}
		else if (select == 2) {
			for (int i = 0; i < 24; i++) {
				if (Double.compare(readingHisData1[i].reading, readingData[i + 48].reading) < 0) {
					diff[i] = readingData[i + 48].reading
							- readingHisData1[i].reading;
					houseTempTable.setValueAt("-" + Double.toString(diff[i]), i, 2);
				} else {
					diff[i] = readingHisData1[i].reading
							- readingData[i + 48].reading;
					houseTempTable.setValueAt(firstFive(diff[i]), i, 2);
				}
			}
		}
	}

	// Plot selected readings in summary description
	public void plotSummary() {

		// Receives the tab index and then the 24 live values of that tab, taken from the same
		// offset of 0, 24 or 48 used elsewhere.
		SummaryPlot summaryPlot = new SummaryPlot(selectedMonitor);
		System.out.println("back to TempHumMainSummary");
		double[] temp = new double[24];
		double[] hum = new double[24];
		double[] htemp = new double[24];
		if (selectedMonitor == 0) {
			for (int i = 0; i < 24; i++) {
				temp[i] = readingData[i].reading;
			}
			summaryPlot.updateData(temp);
		} else if (selectedMonitor == 1) {
			for (int i = 0; i < 24; i++) {
				hum[i] = readingData[i + 24].reading;
			}
			summaryPlot.updateData(hum);
		} else {
			for (int i = 0; i < 24; i++) {
				htemp[i] = readingData[i + 48].reading;
			}
			summaryPlot.updateData(htemp);
		}
	}

	// Plot selected readings in history description
	public void plotHouse(String selectedPlot) {

		System.out.println("back to TempHumMain HousePlot");
	
		// Keeps the first 10 rows of the house's records ordered by save_time.
		Date[] time = new Date[10]; 
		String[] timeString = { " ", " ", " ", " ", " ", " ", " ", " ", " ", " " };
		// Laid out as tunnel_temp at 0-9, tunnel_hum at 10-19 and house_temp at 20-29; the 2.0001
		// fill stays wherever the query did not supply a value.
		double[] PlotData = new double[30];
		for (int i = 0; i < 30; i++) {
			PlotData[i] = 2.0001;
		}		
		//Get data from saving database
		try {
			// The house label chosen in the combo box becomes the WHERE value, so it has to match
			// the house column exactly.
			CachedResultSet ex = ADBS
					.executeQuery("SELECT save_time, tunnel_temp,tunnel_hum,house_temp FROM  "
							+ "apvdb.appuser.temphum_saving WHERE house = '"
							+ selectedPlot + "' ORDER BY save_time");
			System.out.println("query ok");
			for (int i = 0; i < 10; i++) {
				time[i] = (Date) ex.get(i, "save_time");	
				// Date.toString starts with day of week, month, day and HH:mm, so 16 characters
				// keep the minute and drop seconds, zone and year.
				timeString[i] = time[i].toString().substring(0, 16);		
				PlotData[i] = ((Float) ex.get(i, "tunnel_temp")).doubleValue();
				PlotData[i + 10] = ((Float) ex.get(i, "tunnel_hum")).doubleValue();
				PlotData[i + 20] = ((Float) ex.get(i, "house_temp")).doubleValue();
			}
			System.out.println("data getting ok");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		// Both the window and its data receive the same labels; the plot is only built after the
		// query step, whether or not that step failed.
		HousePlot hp = new HousePlot(selectedPlot, timeString);
		System.out.println("init housePot ok");
		hp.updateData(PlotData, timeString);
		System.out.println("updata plot ok");
	}

	//DAE Listener
	public void settingsLockChange(boolean newVal) {
	}

	public void daeException(Exception exception) {
	}

	public void daeStatusChange(short oldStatus, short newStatus) {
		// Any status other than DAE_CONNECTED stops the job. A return to DAE_CONNECTED builds and starts a fresh job.
		if(newStatus==AbstractDaeSupport.DAE_CONNECTED){ // connected
			try {
				initJob(devicesName);
				startJob();
			} catch (Exception ex) {
				System.out.println("oops got exception" + ex);
				ex.printStackTrace();
			}
			// Printed even when initJob or startJob failed, because the catch above does not
			// return.
			System.out.println("Job back");
		}
		else if (newStatus!=AbstractDaeSupport.DAE_CONNECTED){
			stopJob();
			System.out.println("Dae disconnected, job stop");
		}
	}
}
