/*
 * Builds a two-tab Swing panel that shows humidity and temperature for a fixed list of devices.
 * Each row holds a location label, the live reading, its difference from a logged value, and eight
 * logged history values. The constructor builds the tables, registers every device in a
 * live-reading list and a logger list, and creates both acquisition events from
 * ApplicationParameters. startReading starts acquisition and a Swing timer that writes new
 * readings into columns 1 and 2. startLogReading fetches the logged history once and fills columns
 * 3 to 10. Clicks in the Location column pick devices to plot, and a double click opens a plot
 * window with them.
 */
package gov.velvetro.controls.applications.Booster.HumidityTracker;

import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsLogger.DeviceLogReadings;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsLogger.LoggerDevice;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsLogger.LoggerDeviceList;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings.ControlsDevice;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings.ControlsDeviceList;
import gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings.DeviceReadings;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/*****************************************************************************
 * HumidityTrackerDisplayPanel
 *       Shows current and logged humidity and temperature readings.
 *****************************************************************************/

public class HumidityTrackerDisplayPanel extends JPanel { 

	private static final long serialVersionUID = 1L;

	/**
	 * Unit multipliers: milliseconds per second, seconds per minute and minutes per hour, chained
	 * to turn parameter values into milliseconds.
	 */
	private static double SECONDS = 1000.0;
	private static double MINUTES = 60.0;
	private static double HOURS = 60.0;
	
	/**
	 * Extra minutes added to the logged-history window; 3.0 × 60 × 1000 gives 180000 ms.
	 */
	private static double LOGGERLAG = 3.0;
	/**
	 * Number of logged samples shown per row, one for each of the "Time 1" to "Time 8" columns.
	 */
	private static int LOGSAMPLES = 8;
	/**
	 * Logger name handed to DeviceLogReadings.
	 */
	private static String LOGGER = new String("CUB");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");	
	/**
	 * Shared by both value renderers; each renderer constructor sets it to at most three fraction
	 * digits.
	 */
	private static DecimalFormat doubleFormat = new DecimalFormat();

	/**
	 * Capacity of the plot selection in plotDevices.
	 */
	private static int PLOTSAMPLES = 6;
	/**
	 * True until the first startReading call, which then reuses the event built by the constructor
	 * instead of building another.
	 */
	private boolean readingInitialization;
	private boolean loggingInitialization;
	/**
	 * Set once a plot window opens, so the next single click empties the old selection before
	 * adding to it.
	 */
	private boolean clearPlotDevices = false;
	
	private int readingRate;
	/**
	 * Next slot to fill in plotDevices; it wraps at PLOTSAMPLES.
	 */
	private int plotPointer = 0;
	/**
	 * Both fields hold durations in milliseconds, not dates. loggingStart is the history span and
	 * loggingStop is the readingStart offset; both are added into one window length.
	 */
	private long loggingStart;
	private long loggingStop;

	private DataGenerator dataGenerator;
	private ApplicationParameters appParameters;
	private ControlsDeviceList readingList;
	private LoggerDeviceList loggerList;
	private	DataEvent readingEvent;
	private	LoggerRetrievalEvent loggerEvent;
	
	private DeviceReadings deviceReadings = null;
	private DeviceLogReadings deviceLogReadings = null;
	

	/**
	 * Static, so one selection is shared by both tables and by every panel instance. Unused slots
	 * stay null.
	 */
	private static String[] plotDevices = new String[PLOTSAMPLES];	
	/**
	 * Each entry is {device name, location label}. The array index is also the table row, and the
	 * mouse handler, readLogData and DataGenerator all rely on that.
	 */
	private static String[][] humDevices = {
		{"B:THUM1","Period  01"},
		{"B:THUM2","Period  02"},
		{"B:THUM4","Period  04"},
		{"B:THUM5","Period  05"},
		{"B:THUM7","Period  07"},
		{"B:THUM8","Period  08"},
		{"B:THUM9","Period  09"},
		{"B:THUM10","Period  10"},
		{"B:THUM11","Period  11"},
		{"B:THUM13","Period  13"},
		{"B:THUM14","Period  14"},
		{"B:THUM15","Period  15"},
		{"B:THUM16","Period  16"},
		{"B:THUM18","Period  18"},
		{"B:THUM20","Period  20"},
		{"B:THUM21","Period  21"},
		{"B:THUM22","Period  22"},
		{"B:THUM23","Period  23"},
		{"B:THUM8G","8 GeV"},
		{"B:802HUM","MI802"},
		{"B:804HUM","MI804"},
		{"B:807HUM","MI807"},
		{"B:808HUM","MI808"},
		{"B:810HUM","MI810"}
	};
	
	/**
	 * Parallel to humDevices for the temperature tab; row i of temperatureTable is entry i.
	 */
	private static String[][] tempDevices = {
		{"B:TTMP1","Period  01"},
		{"B:TTMP2","Period  02"},
		{"B:TTMP4","Period  04"},
		{"B:TTMP5","Period  05"},
		{"B:TTMP7","Period  07"},
		{"B:TTMP8","Period  08"},
		{"B:TTMP9","Period  09"},
		{"B:TTMP10","Period  10"},
		{"B:TTMP11","Period  11"},
		{"B:TTMP13","Period  13"},
		{"B:TTMP14","Period  14"},
		{"B:TTMP15","Period  15"},
		{"B:TTMP16","Period  16"},
		{"B:TTMP18","Period  18"},
		{"B:TTMP20","Period  20"},
		{"B:TTMP21","Period  21"},
		{"B:TTMP22","Period  22"},
		{"B:TTMP23","Period  23"},
		{"B:TTMP8G","8 GeV"},
		{"B:802TMP","MI802"},
		{"B:804TMP","MI804"},
		{"B:807TMP","MI807"},
		{"B:808TMP","MI808"},
		{"B:810TMP","MI810"}
	};		
	
	private JTabbedPane displayPane;
	private JTable humidityTable;
	private JScrollPane scrollPane1;
	private JScrollPane scrollPane2;
	private JTable temperatureTable;

	/**
	 * HumidityTrackerDisplayPanel Constructor
	 */
	public HumidityTrackerDisplayPanel() { 

		// The tables must exist before extraTableInit looks up columns by header name, and before
		// initReading adds rows.
		initComponents();
		extraTableInit();
		// Must come before initReading, because setReadingTime and setLogReadingTime read their
		// parameters from it.
		appParameters = new ApplicationParameters();
		initReading();
		// Must come after initReading: the timer takes readingRate as its delay when it is
		// constructed.
		dataGenerator = new DataGenerator();
		readingInitialization = true;
		loggingInitialization = true;
	}
	
	private void extraTableInit() {
				
		// Turn off reordering of the columns.
        humidityTable.getTableHeader().setReorderingAllowed(false);
        temperatureTable.getTableHeader().setReorderingAllowed(false);
        
    	// Center the numeric values
    	DefaultTableCellRenderer tmpRenderer = (DefaultTableCellRenderer)humidityTable.getDefaultRenderer(Double.class);
    	tmpRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    	humidityTable.setDefaultRenderer(Double.class, tmpRenderer);
    	temperatureTable.setDefaultRenderer(Double.class, tmpRenderer);

		// Render the readings and add a mouse handler for the devices
        tmpRenderer = new  ReadingValueRenderer();
        // getColumn finds columns by header text and throws IllegalArgumentException if the header
        // in initComponents is renamed.
        humidityTable.getColumn("Reading %RH").setCellRenderer(tmpRenderer);
        temperatureTable.getColumn("Reading DegF").setCellRenderer(tmpRenderer);
        
        tmpRenderer = new  DeltaValueRenderer();
        humidityTable.getColumn("dH %").setCellRenderer(tmpRenderer);
        temperatureTable.getColumn("dT F").setCellRenderer(tmpRenderer);
        
        addMouseHandler(humidityTable, humDevices);
        addMouseHandler(temperatureTable, tempDevices);
	}
	
	private void addMouseHandler(JTable callingTable, String[][] deviceList) {
		
    	final JTable localTable = callingTable;
    	// Row indexes from the table map straight into this array, which holds only while rows
    	// stay in their added order.
    	final String[][] localDeviceList = deviceList.clone(); 

    	localTable.addMouseListener(new MouseAdapter() {
    		public void mouseClicked(MouseEvent evt) {
    			Point point = evt.getPoint();
    			int row = localTable.rowAtPoint(point);
    			int col = localTable.columnAtPoint(point);
    			// A double click also delivers a first event with count 1, so double-clicking a
    			// name adds it to the selection and then opens the plot.
    			if (evt.getClickCount() == 1) {
    				if (col == 0) {
    					// This is the mouse handling to create a list of devices to plot.
	    					if (clearPlotDevices) {
	    						for (int i=0; i<PLOTSAMPLES; i++) {
	    							if (plotDevices[i] != null) plotDevices[i] = null;
	    						}
	    						plotPointer = 0;
	    						clearPlotDevices = false;
	    					}
    					// Example: after six picks A to F the pointer is back at 0, so a seventh
    					// pick G overwrites A's slot.
    					plotDevices[plotPointer++] = localDeviceList[row][0];
    					plotPointer = plotPointer % PLOTSAMPLES;
    				}
    			}
                // The selection is not emptied here; it stays until the next single click sees
                // clearPlotDevices.
                if (evt.getClickCount() == 2 && col == 0) {
                	// Spawn a plotting window and clear the plot devices.
            		new HumidityTrackerPlotFrame(new HumidityTrackerPlotPanel(plotDevices, loggerList, loggerEvent, readingList, readingEvent));
            		clearPlotDevices = true;
                }
            }
        });
	}

	/**
	 * Colours a delta red when positive and green when zero or negative. For example, 45.2 against
	 * 44.0 gives 1.2 in red.
	 */
	public class DeltaValueRenderer extends DefaultTableCellRenderer {
		
    	private static final long serialVersionUID = 1L;

		public DeltaValueRenderer() {
    		setHorizontalAlignment(SwingConstants.CENTER);
    		doubleFormat.setMaximumFractionDigits(3);
    	}
    	
		public void setValue(Object value) {
			if (value != null) {
				if (value instanceof Double) {
					Double valueDouble = (Double)value;
					// Both branches set the colour because one renderer component paints every
					// cell in the column.
					if (valueDouble > 0) setForeground(Color.red);
					else setForeground(Color.green);
					value = doubleFormat.format(valueDouble);
				}
			}
			super.setValue(value);
		}
	}
	
	/**
	 * Draws live readings in yellow with at most three fraction digits; cells that are not Double
	 * pass through unchanged.
	 */
	public class ReadingValueRenderer extends DefaultTableCellRenderer {

    	private static final long serialVersionUID = 1L;

		public ReadingValueRenderer() {
    		setHorizontalAlignment(SwingConstants.CENTER);
    		doubleFormat.setMaximumFractionDigits(3);
    	}
    	
		public void setValue(Object value) {
			if (value != null) {
				if (value instanceof Double) {
					Double currentValue = (Double)value;
					setForeground(Color.yellow);
					value = doubleFormat.format(currentValue);
				}
			}
			super.setValue(value);
		}
	}	

private void initComponents() {//GEN-BEGIN:initComponents
        displayPane = new JTabbedPane();
        scrollPane1 = new JScrollPane();
        humidityTable = new JTable();
        scrollPane2 = new JScrollPane();
        temperatureTable = new JTable();
        setLayout(new BorderLayout());
        setBackground(Color.lightGray);
        displayPane.setBackground(Color.lightGray);
        scrollPane1.setBackground(Color.lightGray);
        humidityTable.setBackground(Color.black);
        humidityTable.setForeground(Color.green);
        // Starts with no rows; initReading adds one per device.
        humidityTable.setModel(new DefaultTableModel(new Object [][] {
          }
          ,
          new String [] {
            "Location", "Reading %RH", "dH %", "Time 1", "Time 2", "Time 3", "Time 4", "Time 5", "Time 6", "Time 7",
            "Time 8"
          }
         )
        {
            // Column 0 is String and the rest are Double, which makes JTable use the centred
            // Double renderer for the Time columns.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class,
                java.lang.Double.class
            };
            // No cell is editable; values change only through setValueAt in this class.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false,
                false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        }
        );
        humidityTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        humidityTable.setRowSelectionAllowed(false);
        humidityTable.setShowVerticalLines(false);
        scrollPane1.setViewportView(humidityTable);
        displayPane.addTab("Humidity", scrollPane1);
        scrollPane2.setBackground(Color.lightGray);
        temperatureTable.setBackground(Color.black);
        temperatureTable.setForeground(Color.green);
        temperatureTable.setModel(new DefaultTableModel(new Object [][] {
          }
          ,
          new String [] {
            "Location", "Reading DegF", "dT F", "Time 1", "Time 2", "Time 3", "Time 4", "Time 5", "Time 6", "Time 7",
            "Time 8"
          }
         )
        {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class, java.lang.Double.class,
                java.lang.Double.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false,
                false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        }
        );
        temperatureTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        temperatureTable.setRowSelectionAllowed(false);
        temperatureTable.setShowVerticalLines(false);
        scrollPane2.setViewportView(temperatureTable);
        displayPane.addTab("Temperature", scrollPane2);
        add(displayPane, BorderLayout.CENTER);
    }//GEN-END:initComponents

	private void initReading() {
		
    	DefaultTableModel tableModel = (DefaultTableModel)humidityTable.getModel();
    	DefaultTableModel tableModel2 = (DefaultTableModel)temperatureTable.getModel();
    	
    	readingList = new ControlsDeviceList();
    	loggerList = new LoggerDeviceList();

		for (int i=0; i<humDevices.length; i++) {
	    	// Adds one row per device, and the next lines overwrite column 0 with the location
	    	// label, so row i matches humDevices[i].
	    	tableModel.addRow(new Object[][]{{null, null, null, null, null, null, null, null, null, null, null}});
			// Each device is registered under the same name in both lists; DataGenerator and
			// readLogData look it up by that name.
			readingList.putDevice(humDevices[i][0], humDevices[i][1]);
			loggerList.putDevice(humDevices[i][0], humDevices[i][1]);
			humidityTable.setValueAt(new String (humDevices[i][1]), i, 0);
		}
		
		for (int i=0; i<tempDevices.length; i++) {
	    	tableModel2.addRow(new Object[][]{{null, null, null, null, null, null, null, null, null, null, null}});
			readingList.putDevice(tempDevices[i][0], tempDevices[i][1]);
			loggerList.putDevice(tempDevices[i][0], tempDevices[i][1]);
			temperatureTable.setValueAt(new String (tempDevices[i][1]), i, 0);
		}		
		// Builds the first reading and logger events, so the first start calls can skip rebuilding
		// them.
		setReadingTime();
		setLogReadingTime();
	}	
	
	public void startReading() {
		
		// Later starts rebuild readingEvent and DeviceReadings from the current parameters.
		// DataGenerator reads the field on every tick, so it then queries the new event.
		if (!readingInitialization) setReadingTime();
		else readingInitialization = false;
		deviceReadings.startDaq();
		dataGenerator.start();	
	}
	
	public void stopReading() {
		deviceReadings.stopDaq();
		dataGenerator.stop();
	}
	
	/**
	 * Converts the rate parameter from seconds to milliseconds and embeds it in the request
	 * string; for example, 2.5 gives 2500.
	 */
	private void setReadingTime() {
		
		readingRate = (int)(appParameters.getParameterReadingRate()*SECONDS);
		String readingDaqRate = new String ("p,"+readingRate+",true");
		readingEvent = DeviceReadings.getDataEvent(readingDaqRate);	
		deviceReadings = new DeviceReadings(readingList, readingEvent);
	}	
	
	/**
	 * Like startReading, only later calls rebuild the logger event. The history is read once,
	 * right after startDaq; the timer never refreshes it.
	 */
	public void startLogReading() {
		
		if (!loggingInitialization) setLogReadingTime();
		else loggingInitialization = false;
		deviceLogReadings.startDaq();	
		readLogData();
	}
	
	public void stopLogReading() {
		deviceLogReadings.stopDaq();
	}
	
	/**
	 * Example: delta 1.0 gives logTableSpan 3600 s and loggingStart 3600 × 1000 × 7 = 25200000 ms.
	 * Start 0.5 gives loggingStop 1800000 ms. Adding the 180000 ms lag gives a span of 27180000 ms
	 * ending at the current time.
	 */
	private void setLogReadingTime() {
				
		double readingStart = appParameters.getParameterReadingStart();
		double readingDelta = appParameters.getParameterReadingDelta();
						
		long currentTime = System.currentTimeMillis();
		
		long loggingLag = (long)(LOGGERLAG*MINUTES*SECONDS);
		double logTableSpan = readingDelta*HOURS*MINUTES;
		
		loggingStart = (long)(logTableSpan*SECONDS*(LOGSAMPLES-1));
		loggingStop = (long)(readingStart*HOURS*MINUTES*SECONDS);
			
		long span = loggingStart + loggingStop + loggingLag;
				
		Date loggingStartDate = new Date (currentTime - span);
		Date loggingStopDate = new Date (currentTime);		
		
		// logTableSpan, in seconds, is passed truncated to int; a delta of 0.25 gives 900.
		loggerEvent = new LoggerRetrievalEvent(loggingStartDate, loggingStopDate, true, (int)logTableSpan, 0);
		deviceLogReadings = new DeviceLogReadings (loggerList, LOGGER, loggerEvent);
	}	

	/**
	 * For each device with logged data, sample j goes to column 10 − j, so sample 0 lands in "Time
	 * 8" and sample 7 in "Time 1". The time and value arrays need at least LOGSAMPLES entries.
	 */
	private void  readLogData() {
	
		int currentSample = 0;
        int tableCols = humidityTable.getColumnCount();
		tableCols--;

    	for (int i=0; i<humDevices.length; i++) {
			LoggerDevice readLogDevice = loggerList.getDevice(humDevices[i][0]);
			if (readLogDevice.hasTimeValue(loggerEvent)) {
				long rawTime[] = (long[])readLogDevice.getLoggerTime(loggerEvent);
				double rawValues[] = (double[])readLogDevice.getLoggerValue(loggerEvent);
				for (int j=0; j<LOGSAMPLES; j++) {
					// Raw logger times are divided by 1000 before being used as millisecond dates.
					Date historicTime = new Date (rawTime[j]/1000);
					humidityTable.setValueAt(new Double(rawValues[j]), i, tableCols-currentSample);
					// Every row sets the same headers, so the titles end up showing the last
					// device that had data.
					humidityTable.getColumnModel().getColumn(tableCols-currentSample).setHeaderValue(dateFormat.format(historicTime));
					currentSample++;
				}
				// Resets the column offset for the next device's row.
				currentSample = 0;
			}
		}
    	// Repaints the header so the new timestamp titles appear.
    	humidityTable.getTableHeader().repaint();
    	
        tableCols = temperatureTable.getColumnCount();
		tableCols--;
		
    	for (int i=0; i<tempDevices.length; i++) {
			LoggerDevice readLogDevice = loggerList.getDevice(tempDevices[i][0]);
			if (readLogDevice.hasTimeValue(loggerEvent)) {
				long rawTime[] = (long[])readLogDevice.getLoggerTime(loggerEvent);
				double rawValues[] = (double[])readLogDevice.getLoggerValue(loggerEvent);
				for (int j=0; j<LOGSAMPLES; j++) {
					Date historicTime = new Date (rawTime[j]/1000);
					temperatureTable.setValueAt(new Double(rawValues[j]), i, tableCols-currentSample);
					temperatureTable.getColumnModel().getColumn(tableCols-currentSample).setHeaderValue(dateFormat.format(historicTime));
					currentSample++;
				}
				currentSample = 0;
			}
		}
    	temperatureTable.getTableHeader().repaint();
    }
	
	/**
	 * A Swing Timer, so actionPerformed runs on the event dispatch thread where the table models
	 * are changed.
	 */
	class DataGenerator extends Timer implements ActionListener {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Scratch references reused for each row on every tick.
		 */
		ControlsDevice device;
		LoggerDevice logDevice;
		
		DataGenerator () {
			
			// Takes readingRate as it stands at construction and starts firing one second after
			// start.
			super(readingRate, null);
			
			setInitialDelay((int)SECONDS);
			addActionListener(this);
		}
		
		public void actionPerformed( ActionEvent actionEvent ) {
			
			for (int i=0; i<humDevices.length; i++) {  
				device = readingList.getDevice(humDevices[i][0]);
				// Only rows with a fresh reading change; the others keep their last values.
				if (device.hasNewDeviceReading(readingEvent)) {
						// The reading is parsed from its string form, so text that is not numeric
						// throws NumberFormatException.
						Double value1 = new Double(device.getDeviceReading(readingEvent).toString());
						humidityTable.setValueAt(value1, i, 1);
						logDevice = loggerList.getDevice(humDevices[i][0]);
						if(logDevice.hasTimeValue(loggerEvent)){
							// Compares against logged element 7, the value readLogData put in
							// "Time 1". For example, 48.5 against 47.0 shows 1.5.
							Double value2 = new Double(logDevice.getLoggerValueElement(loggerEvent, LOGSAMPLES-1));
							Double diff = new Double(value1 - value2);
							humidityTable.setValueAt(diff, i, 2);
						}
				}
			}  
			// Same update for the temperature rows, keyed by tempDevices.
			for (int i=0; i<tempDevices.length; i++) {
				device = readingList.getDevice(tempDevices[i][0]);
				if (device.hasNewDeviceReading(readingEvent)) {
							Double value1 = new Double(device.getDeviceReading(readingEvent).toString());
							temperatureTable.setValueAt(value1, i, 1);
							logDevice = loggerList.getDevice(tempDevices[i][0]);
							if(logDevice.hasTimeValue(loggerEvent)){
								Double value2 = new Double (logDevice.getLoggerValueElement(loggerEvent, LOGSAMPLES-1));
								Double diff = new Double(value1 - value2);
								temperatureTable.setValueAt(diff, i, 2);
							}
				}
			}
		}
	}
}
