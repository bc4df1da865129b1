/*
 * Builds a two-half Swing panel that queries wire-scan fit records by month range and filter
 * lists, then shows the results in a table dialog. The top half filters by raw device names. The
 * bottom half filters by wire and plane, and its listeners turn those choices into device names
 * through Wire lookups. Each read button gathers the current selections and spinner dates, calls
 * WireScanFitRecord.readRecordsMonth, stores the result in the shared wireScanFitRecords field,
 * and passes either a one-row-per-record fit table or a one-row-per-point profile table to
 * DBJTableDisplay. Each table class fixes its row count in numRow before creating its inner
 * read-only model, because the model sizes its data from that field.
 */
package gov.velvetro.controls.applications.linacWireScan;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class DBListJPanel extends JPanel {

	private static final long 	serialVersionUID 				= 1L;
	
	// assets
	Color darkGreen = LinacWireScan.darkGreen;
	
	// date formatting for table cells
	static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	
	// display acquired data
	JButton 	dbReadButtonDeviceFit, dbReadButtonDeviceProfile, clearSelectionButtonDevice;
	
	/**
	 * Filter lists for the top (device) half; only the three device-half read and clear listeners
	 * use them.
	 */
	JList<String> signalDeviceListDevice, positionDeviceListDevice, scanDeviceListDevice;
	JList<LinacSourceType> sourceListDevice;
	JList<LinacBeamType> beamTypeListDevice;
	JList<DataType> dataTypeListDevice;
			
	JSpinner minDateJSpinnerDevice, maxDateJSpinnerDevice;
	
	/**
	 * Result of the most recent read from either half. Every read button overwrites it, even when
	 * the read returns null or an empty array.
	 */
	WireScanFitRecord [] wireScanFitRecords;
	
	/**
	 * Filter controls for the bottom (wire and plane) half. The two plane lists and the check box
	 * are used only by the bottom-half read listeners.
	 */
	JSpinner minDateJSpinnerPlotSelection, maxDateJSpinnerPlotSelection;
	JList<LinacSourceType> sourceListPlotSelection;
	JList<LinacBeamType> beamTypeListPlotSelection;
	JList<DataType> dataTypeListPlotSelection;
	JList<Wire> wireListPlotSelection;
	JList<Plane> intensityPlaneListPlotSelection, positionPlaneListPlotSelection;
	JCheckBox samePlaneOnlyJCB;
	JButton clearSelectionButtonPlotSelection, dbReadButtonFitSelection, dbReadButtonProfileSelection;
	
	/**
	 * One display helper is shared by all four read buttons, so every result dialog is created
	 * through this same instance.
	 */
	DBJTableDisplay dbJTableDisplay = new DBJTableDisplay();
	
	/**
	 * Lays out both halves in a fixed order: dates, then type lists, then device or wire lists,
	 * then buttons. Listeners are attached here, and each listener reads component fields that are
	 * already assigned before any button can fire.
	 */
	DBListJPanel() {
		
		JPanel devicePanel, plotPanel;
		JScrollPane scroll;
				
        // Create a panel for the display output
		setLayout( new GridLayout(2, 1) );
		
		// create selection panel
		devicePanel = new JPanel();
		// With the 2-by-1 GridLayout set above, the first panel added (device) fills the top cell
		// and the second (plot) fills the bottom cell.
		add(devicePanel);
		
		JPanel devicePanelDates = new JPanel();
		devicePanelDates.setLayout( new GridLayout(2, 1) );
		
		// Starting Date
		JPanel minDatePanel = new JPanel();
		minDatePanel.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Starting Date", TitledBorder.CENTER, TitledBorder.TOP) );		
		
		// Calculate Date Limits
        Calendar calendar = Calendar.getInstance();
        // Only the current month and year are kept; the day and time of day are dropped, so the
        // default becomes the first of the month at midnight.
        int month = calendar.get(Calendar.MONTH);
        int year  = calendar.get(Calendar.YEAR);
        
		// Create Default Date Model
		calendar = new GregorianCalendar(year, month, 1);
     	// Default shown in both device-half spinners: midnight on day 1 of the current month.
     	Date defaultDate = calendar.getTime();
		
     	// Calculate minimum date
	    calendar.add(Calendar.YEAR, -100);
	    // The calendar now sits 100 years before the default. For a default of day 1 of month M in
	    // year Y, the minimum is day 1 of M in year Y-100.
	    Date minimumDate = calendar.getTime();
	    
	    // Calculate maximum date
	    calendar.add(Calendar.YEAR, 200);
	    // Adding 200 to a calendar already moved back 100 years gives day 1 of M in year Y+100, so
	    // the allowed range is centred on the default.
	    Date maximumDate = calendar.getTime();
	    
        // Calendar.YEAR makes the model's default step one year. The start and end spinners get
        // separate models, so moving one never moves the other.
        SpinnerDateModel minDateModel = new SpinnerDateModel(defaultDate, minimumDate, maximumDate, Calendar.YEAR);
		minDateJSpinnerDevice = new JSpinner(minDateModel);
		// The editor shows only month and year. The spinner value is still a full Date, and that
		// full Date is what the read listeners pass on.
		minDateJSpinnerDevice.setEditor(new JSpinner.DateEditor(minDateJSpinnerDevice, "MMM yyyy"));
	
		minDatePanel.add(minDateJSpinnerDevice);
		devicePanelDates.add(minDatePanel);
		
		// Create Ending Date
		JPanel maxDatePanel = new JPanel();
		maxDatePanel.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Ending Date", TitledBorder.CENTER, TitledBorder.TOP) );			
	
        // Same default and limits as the start spinner, but its own model instance.
        SpinnerDateModel maxDateModel = new SpinnerDateModel(defaultDate, minimumDate, maximumDate, Calendar.YEAR);
		maxDateJSpinnerDevice = new JSpinner(maxDateModel);
		maxDateJSpinnerDevice.setEditor(new JSpinner.DateEditor(maxDateJSpinnerDevice, "MMM yyyy"));
	
		maxDatePanel.add(maxDateJSpinnerDevice);	
		devicePanelDates.add(maxDatePanel);
		
		devicePanel.add(devicePanelDates);
		
		// lists
		JPanel devicePanelLists = new JPanel(new GridLayout(3, 1));
		// Three rows hold the source, beam type and data type lists, each backed by the full set
		// of enum values.
		devicePanel.add(devicePanelLists);
		
		// Source Type List
		sourceListDevice = new JList<LinacSourceType>(LinacSourceType.values());
		scroll = new JScrollPane(sourceListDevice);	
		scroll.setPreferredSize( new Dimension(100, 75) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Source", TitledBorder.CENTER, TitledBorder.TOP) );		
		devicePanelLists.add(scroll);
        
		// Beams Types List
		beamTypeListDevice = new JList<LinacBeamType>(LinacBeamType.values());
		scroll = new JScrollPane(beamTypeListDevice);	
		scroll.setPreferredSize( new Dimension(100, 100) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Beam Type", TitledBorder.CENTER, TitledBorder.TOP) );		
		devicePanelLists.add(scroll);

		// DataTypes
		dataTypeListDevice = new JList<DataType>(DataType.values());
		scroll = new JScrollPane(dataTypeListDevice);	
		scroll.setPreferredSize( new Dimension(100, 100) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Data Type", TitledBorder.CENTER, TitledBorder.TOP) );		
		devicePanelLists.add(scroll);	
        
		// Set up Scan Devices List
		String [] deviceNames = null;
		// The scan-device list is filled from the same position-device table as the position list
		// below. Each list gets its own array from a separate conversion call.
		deviceNames = ConvertArray.convertDoubleStringArray(LinacWireScan.daqPositionDevices);
		scanDeviceListDevice = new JList<String>(deviceNames);
		scroll = new JScrollPane(scanDeviceListDevice);	
		scroll.setPreferredSize( new Dimension(100, 200) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Scan Device", TitledBorder.CENTER, TitledBorder.TOP) );		
		devicePanel.add(scroll);
		
		// Set up Position Devices List
		deviceNames = ConvertArray.convertDoubleStringArray(LinacWireScan.daqPositionDevices);
		positionDeviceListDevice = new JList<String>(deviceNames);
		scroll = new JScrollPane(positionDeviceListDevice);	
		scroll.setPreferredSize( new Dimension(100, 200) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Position Device", TitledBorder.CENTER, TitledBorder.TOP) );		
		devicePanel.add(scroll);
		
		// Set up Signal Devices List
		deviceNames = ConvertArray.convertDoubleStringArray(LinacWireScan.daqIntensityDevices);
		// The signal list comes from the intensity-device table, so its names can differ from the
		// two lists above.
		signalDeviceListDevice = new JList<String>(deviceNames);
		scroll = new JScrollPane(signalDeviceListDevice);	
		scroll.setPreferredSize( new Dimension(100, 200) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Signal Device", TitledBorder.CENTER, TitledBorder.TOP) );		
		devicePanel.add(scroll);
		
		////
		//
		//	Buttons
		//
		////
		
		// Clear Selection Button
		clearSelectionButtonDevice = new JButton("Clear Selection");
		// Each button gets its own listener instance. Each listener also checks the event source
		// before acting.
		clearSelectionButtonDevice.addActionListener( new ClearSelectionButtonDeviceListener() );
		devicePanel.add(clearSelectionButtonDevice);
		
		// Read Fit Button
		dbReadButtonDeviceFit = new JButton("Read Fit Data");
		// Reads fit records for the device-half filters and shows one row per record.
		dbReadButtonDeviceFit.addActionListener( new dbReadButtonDeviceFitListener() );
		devicePanel.add(dbReadButtonDeviceFit);
	
		// Read Profile Button
		dbReadButtonDeviceProfile = new JButton("Read Profile Data");
		// Reads profile records for the same filters and shows one row per scan point.
		dbReadButtonDeviceProfile.addActionListener( new dbReadButtonDeviceProfileListener() );
		devicePanel.add(dbReadButtonDeviceProfile);
		
		// Create Plot Panel
		plotPanel = new JPanel();
		// The bottom half mirrors the top half's date and type filters, but replaces the three
		// device lists with wire and plane lists.
		add(plotPanel);
		
		JPanel plotPanelDates = new JPanel();
		plotPanelDates.setLayout( new GridLayout(2, 1) );
		
		// Starting Date
		JPanel plotMinDatePanel = new JPanel();
		plotMinDatePanel.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Starting Date", TitledBorder.CENTER, TitledBorder.TOP) );		
		
		// Calculate Date Limits
        calendar = Calendar.getInstance();
        // The current month is sampled again here, so the bottom spinners get the same default and
        // plus-or-minus 100-year limits as the top ones, computed from a fresh Calendar.
        month = calendar.get(Calendar.MONTH);
        year  = calendar.get(Calendar.YEAR);
        
		// Create Default Date Model
		calendar =new GregorianCalendar(year, month, 1);
     	defaultDate = calendar.getTime();
		
     	// Calculate minimum date
	    calendar.add(Calendar.YEAR, -100);
	    minimumDate = calendar.getTime();
	    
	    // Calculate maximum date
	    calendar.add(Calendar.YEAR, 200);
	    maximumDate = calendar.getTime();
	    
        SpinnerDateModel plotMinDateModel = new SpinnerDateModel(defaultDate, minimumDate, maximumDate, Calendar.YEAR);
        // The bottom start spinner keeps its own model, separate from the device-half spinners.
        minDateJSpinnerPlotSelection = new JSpinner(plotMinDateModel);
        minDateJSpinnerPlotSelection.setEditor(new JSpinner.DateEditor(minDateJSpinnerPlotSelection, "MMM yyyy"));
	
		plotMinDatePanel.add(minDateJSpinnerPlotSelection);
		plotPanelDates.add(plotMinDatePanel);

		// Ending Date
		JPanel plotMaxDatePanel = new JPanel();
		plotMaxDatePanel.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Ending Date", TitledBorder.CENTER, TitledBorder.TOP) );		
		
        SpinnerDateModel plotMaxDateModel = new SpinnerDateModel(defaultDate, minimumDate, maximumDate, Calendar.YEAR);
        // The bottom end spinner is paired with the bottom start spinner, and both are read only
        // by the two bottom-half read listeners.
        maxDateJSpinnerPlotSelection = new JSpinner(plotMaxDateModel);
        maxDateJSpinnerPlotSelection.setEditor(new JSpinner.DateEditor(maxDateJSpinnerPlotSelection, "MMM yyyy"));
	
		plotMaxDatePanel.add(maxDateJSpinnerPlotSelection);	
		plotPanelDates.add(plotMaxDatePanel);
		
		plotPanel.add(plotPanelDates);
	
		// lists
		JPanel plotListPanels = new JPanel(new GridLayout(3, 1));
		plotPanel.add(plotListPanels);
		
		// Source Type List
		sourceListPlotSelection = new JList<LinacSourceType>(LinacSourceType.values());
		scroll = new JScrollPane(sourceListPlotSelection);	
		scroll.setPreferredSize( new Dimension(100, 75) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Source", TitledBorder.CENTER, TitledBorder.TOP) );		
		plotListPanels.add(scroll);
        
		// Beams Types List
		beamTypeListPlotSelection = new JList<LinacBeamType>(LinacBeamType.values());
		scroll = new JScrollPane(beamTypeListPlotSelection);	
		scroll.setPreferredSize( new Dimension(100, 100) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Beam Type", TitledBorder.CENTER, TitledBorder.TOP) );		
		plotListPanels.add(scroll);

		// Data Types List
		dataTypeListPlotSelection = new JList<DataType>(DataType.values());
		scroll = new JScrollPane(dataTypeListPlotSelection);	
		scroll.setPreferredSize( new Dimension(100, 100) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Data Type", TitledBorder.CENTER, TitledBorder.TOP) );		
		plotListPanels.add(scroll);
		
		// Set up Wires
		wireListPlotSelection = new JList<Wire>(Wire.values());
		scroll = new JScrollPane(wireListPlotSelection);	
		scroll.setPreferredSize( new Dimension(150, 300) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Wire", TitledBorder.CENTER, TitledBorder.TOP) );		
		plotPanel.add(scroll);
				
		// BorderLayout puts the two plane lists in the centre and the same-plane check box along
		// the bottom edge.
		JPanel planePanel = new JPanel(new BorderLayout());
		plotPanel.add(planePanel);
		
		JPanel plotPlanePanels = new JPanel(new GridLayout(2, 1));
		planePanel.add(plotPlanePanels, BorderLayout.CENTER);
		
		// Set up Planes Devices List
		positionPlaneListPlotSelection = new JList<Plane>(Plane.values());
		scroll = new JScrollPane(positionPlaneListPlotSelection);	
		scroll.setPreferredSize( new Dimension(100, 100) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Position Plane", TitledBorder.CENTER, TitledBorder.TOP) );		
		plotPlanePanels.add(scroll);
		
		// Set up Planes Devices List
		intensityPlaneListPlotSelection = new JList<Plane>(Plane.values());
		scroll = new JScrollPane(intensityPlaneListPlotSelection);	
		scroll.setPreferredSize( new Dimension(100, 100) );
		scroll.setBorder( BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Intensity Plane", TitledBorder.CENTER, TitledBorder.TOP) );		
		plotPlanePanels.add(scroll);
		
		// Set up JCheckBox
		samePlaneOnlyJCB = new JCheckBox("Same Plane");
		// Starts checked. Only the bottom-half reads pass its state to the reader; the device-half
		// reads always pass false.
		samePlaneOnlyJCB.setSelected(true);
		planePanel.add(samePlaneOnlyJCB, BorderLayout.SOUTH);
		
		////
		//
		//	Buttons
		//
		////
		
		// Clear Selection Button
		clearSelectionButtonPlotSelection = new JButton("Clear Selection");
		clearSelectionButtonPlotSelection.addActionListener( new ClearSelectionButtonPlotSelectionListener() );
		plotPanel.add(clearSelectionButtonPlotSelection);

		// Read Fit Button
		dbReadButtonFitSelection = new JButton("Read Fit Data");
		dbReadButtonFitSelection.addActionListener( new dbReadButtonFitSelectionListener() );
		plotPanel.add(dbReadButtonFitSelection);
		
		// Read Profile Button
		dbReadButtonProfileSelection = new JButton("Read Profile Data");
		dbReadButtonProfileSelection.addActionListener( new dbReadButtonProfileSelectionListener() );
		plotPanel.add(dbReadButtonProfileSelection);
	
	}
	
	//
	//    ClearSelectionButtonDeviceListener class
	//
	class ClearSelectionButtonDeviceListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			// Ignores any event not fired by this listener's own button.
			if(e.getSource() != clearSelectionButtonDevice) {
				return;
			}   
			
			// Clears only the six top-half lists; the date spinners keep their values.
			signalDeviceListDevice.clearSelection();
			positionDeviceListDevice.clearSelection();
			scanDeviceListDevice.clearSelection();
			sourceListDevice.clearSelection();
			beamTypeListDevice.clearSelection();
			dataTypeListDevice.clearSelection();
			
		} // end actionPerformed()
	}

	//
	//    dbReadButtonDeviceFitListener class
	//
	class dbReadButtonDeviceFitListener implements ActionListener {
		/**
		 * Collects every top-half selection and the month range, reads the records, and opens a
		 * fit table.
		 */
		public void actionPerformed(ActionEvent e) {
            Date minDate, maxDate;
            DataType [] dataTypes;

			if(e.getSource() != dbReadButtonDeviceFit) {
				return;
			}
			
			// An unselected list gives a zero-length array here, never null. The reader therefore
			// receives empty arrays for untouched filters.
			LinacSourceType [] accTypeEntries 	= sourceListDevice.getSelectedValuesList().toArray( new LinacSourceType[0] );
			LinacBeamType [] beamTypeEntries 	= beamTypeListDevice.getSelectedValuesList().toArray( new LinacBeamType[0] );	
			dataTypes							= dataTypeListDevice.getSelectedValuesList().toArray( new DataType[0] );
			
			String [] scanDeviceEntries 		= scanDeviceListDevice.getSelectedValuesList().toArray( new String[0] );
			
			String [] positionDeviceEntries 	= positionDeviceListDevice.getSelectedValuesList().toArray( new String[0] );
			
			String [] signalDeviceEntries 		= signalDeviceListDevice.getSelectedValuesList().toArray( new String[0] );
			
			// obtain date range
			minDate = null;
			// A spinner value that is not a Date leaves minDate as null, and null is then passed
			// to the reader.
			Object ob = minDateJSpinnerDevice.getValue();
			if ( ob instanceof Date ) {
				minDate = (Date) ob;
			}
			
			maxDate = null;
			ob = maxDateJSpinnerDevice.getValue();
			if ( ob instanceof Date ) {
				maxDate = (Date) ob;
			}
			
			// read month's data
			wireScanFitRecords = WireScanFitRecord.readRecordsMonth(minDate, maxDate, accTypeEntries, beamTypeEntries, scanDeviceEntries, 
					positionDeviceEntries, signalDeviceEntries, false, dataTypes, null);
			
			// A null result ends the action with no message. The field has already been
			// overwritten with null at this point.
			if ( wireScanFitRecords == null ){
				return;
			}
			
			// An empty result shows a red notice and opens no table. Only a result with at least
			// one record reaches the dialog.
			if ( wireScanFitRecords.length <= 0 ) {	
				ApplicationMessageWindow.getApplicationMessageWindow().info("No DataBase Records corresponding to filter", Color.red);
				return;
			}
			
			// display data table
	        dbJTableDisplay.createJTableDialogScrollPaneWithCsvFile( LinacWireScan.jFrame,
																	 new DBFitJTable( wireScanFitRecords ),
																	 "Linac Wire Scan Fit Database", 
																	 new Dimension(1200, 300), false,
																	 ApplicationMessageWindow.getApplicationMessageWindow());
					
		} // end actionPerformed()
	}
	
	//
	//    dbReadButtonDeviceProfileListener class
	//
	class dbReadButtonDeviceProfileListener implements ActionListener {
		/**
		 * Same steps as the fit read above. The differences are the final reader argument, Integer
		 * 0 instead of null, and the table class used to show the result.
		 */
		public void actionPerformed(ActionEvent e) {
            Date minDate, maxDate;
            DataType [] dataTypes;

			if(e.getSource() != dbReadButtonDeviceProfile) {
				return;
			}
			
			LinacSourceType [] accTypeEntries 	= sourceListDevice.getSelectedValuesList().toArray( new LinacSourceType[0] );
			LinacBeamType [] beamTypeEntries 	= beamTypeListDevice.getSelectedValuesList().toArray( new LinacBeamType[0] );	
			dataTypes							= dataTypeListDevice.getSelectedValuesList().toArray( new DataType[0]);
			
			String [] scanDeviceEntries 		= scanDeviceListDevice.getSelectedValuesList().toArray( new String[0] );
			
			String [] positionDeviceEntries 	= positionDeviceListDevice.getSelectedValuesList().toArray( new String[0] );
			
			String [] signalDeviceEntries 		= signalDeviceListDevice.getSelectedValuesList().toArray( new String[0] );
			
			// obtain date range
			minDate = null;
			Object ob = minDateJSpinnerDevice.getValue();
			if ( ob instanceof Date ) {
				minDate = (Date) ob;
			}
			
			maxDate = null;
			ob = maxDateJSpinnerDevice.getValue();
			if ( ob instanceof Date ) {
				maxDate = (Date) ob;
			}
			
			// read month's data
			wireScanFitRecords = WireScanFitRecord.readRecordsMonth(minDate, maxDate, accTypeEntries, beamTypeEntries, scanDeviceEntries, 
					positionDeviceEntries, signalDeviceEntries, false, dataTypes, new Integer(0));
			
			// A null result returns silently, just as in the fit read.
			if ( wireScanFitRecords == null ){
				return;
			}
			
			if ( wireScanFitRecords.length <= 0 ) {	
				ApplicationMessageWindow.getApplicationMessageWindow().info("No DataBase Records corresponding to filter", Color.red);
				return;
			}
			
			// display data table
	        dbJTableDisplay.createJTableDialogScrollPaneWithCsvFile( LinacWireScan.jFrame,
																	 new DBProfileJTable( wireScanFitRecords ),
																	 "Linac Wire Scan Profile Database", 
																	 new Dimension(1200, 300), false,
																	 ApplicationMessageWindow.getApplicationMessageWindow());
					
		} // end actionPerformed()
	}
	
	//
	//    ClearSelectionButtonPlotSelectionListener class
	//
	class ClearSelectionButtonPlotSelectionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			// Ignores events from any other source.
			if(e.getSource() != clearSelectionButtonPlotSelection) {
				return;
			}   
		
			// Clears the six bottom-half lists. The same-plane check box and the date spinners are
			// left as they are.
			sourceListPlotSelection.clearSelection();
			beamTypeListPlotSelection.clearSelection();
			dataTypeListPlotSelection.clearSelection();
			wireListPlotSelection.clearSelection();
			intensityPlaneListPlotSelection.clearSelection();
			positionPlaneListPlotSelection.clearSelection();
			
		} // end actionPerformed()
	}
	
	//
	//    dbReadButtonFitSelectionListener class
	//
	class dbReadButtonFitSelectionListener implements ActionListener {
		/**
		 * Turns the wire and plane selections into position and intensity device-name arrays,
		 * reads the records with the same-plane flag, and shows a fit table. The scan-device
		 * filter is always passed as null.
		 */
		public void actionPerformed(ActionEvent e) {
			int j, k, l, count;
            Date minDate, maxDate;
            DataType [] dataTypes;
            String [] positionDeviceEntries, intensityDeviceEntries;
           
			if(e.getSource() != dbReadButtonFitSelection) {
				return;
			}   
			
			// obtain date range
			minDate = null;
			// The bottom-half spinners supply the range here, not the top-half ones.
			Object ob = minDateJSpinnerPlotSelection.getValue();
			if ( ob instanceof Date ) {
				minDate = (Date) ob;
			}
			
			maxDate = null;
			ob = maxDateJSpinnerPlotSelection.getValue();
			if ( ob instanceof Date ) {
				maxDate = (Date) ob;
			}
			
			LinacSourceType [] accTypeEntries 	= sourceListPlotSelection.getSelectedValuesList().toArray( new LinacSourceType[0] );
			LinacBeamType [] beamTypeEntries 	= beamTypeListPlotSelection.getSelectedValuesList().toArray( new LinacBeamType[0] );
			dataTypes							= dataTypeListPlotSelection.getSelectedValuesList().toArray( new DataType[0] );
			Wire [] wireEntries					= wireListPlotSelection.getSelectedValuesList().toArray( new Wire[0] );
			
			// No wire selected is treated as every wire. The lookups below then cover all Wire
			// constants.
			if ( wireEntries.length <= 0 ) {
				wireEntries = Wire.values();
			}
			
			Plane [] positionPlaneListPlotEntries = positionPlaneListPlotSelection.getSelectedValuesList().toArray( new Plane[0]);
			// No position plane selected means every plane.
			if ( positionPlaneListPlotEntries.length <= 0 ) {
				positionPlaneListPlotEntries = Plane.values();
			}
			
			Plane [] intensityPlaneListPlotEntries = intensityPlaneListPlotSelection.getSelectedValuesList().toArray( new Plane[0]);
			// No intensity plane selected means every plane.
			if ( intensityPlaneListPlotEntries.length <= 0 ) {
				intensityPlaneListPlotEntries = Plane.values();
			}
		
			
			// When every wire and every position plane are in play, no name list is built and null
			// is passed to the reader instead.
			if ( (wireEntries.length == Wire.values().length) && (positionPlaneListPlotEntries.length == Plane.values().length) ) {
				positionDeviceEntries = null;
			} else {
				// First pass counts only the wire-plane pairs that have a position device. For
				// example, 2 wires and 1 plane where only one pair maps to a device gives count 1.
				count = 0;
				for ( j=0; j<wireEntries.length; j++ ) {
					for ( k=0; k<positionPlaneListPlotEntries.length; k++ ) {
						if ( Wire.getPositionDevice(wireEntries[j], positionPlaneListPlotEntries[k]) != null ) {
							count++;
						}
					}
				}
			
				// If no chosen pair maps to any position device, a red notice is shown and no read
				// takes place.
				if ( count <= 0 ) {
					ApplicationMessageWindow.getApplicationMessageWindow().info("No Position Devices Specfied", Color.red);
					return;
				}
				
				// The second pass uses the same condition as the counting pass, so k ends exactly
				// at count and the array is filled with no null gaps. Here k is reused as the
				// write index, and l takes over as the plane loop index.
				positionDeviceEntries = new String[count];
				k=0;
				for ( j=0; j<wireEntries.length; j++ ) {
					for ( l=0; l<positionPlaneListPlotEntries.length; l++ ) {
						if ( Wire.getPositionDevice(wireEntries[j], positionPlaneListPlotEntries[l]) != null ) {
							// Names go in wire-major order, with every chosen plane of the first
							// wire before those of the next wire.
							positionDeviceEntries[k++] = Wire.getPositionDevice(wireEntries[j], positionPlaneListPlotEntries[l]);
						}
					}
				}				
			}
		
			// Intensity devices use the same all-or-lookup rule. The intensity-plane choice is
			// separate from the position-plane choice.
			if ( (wireEntries.length == Wire.values().length) && (intensityPlaneListPlotEntries.length == Plane.values().length) ) {
				intensityDeviceEntries = null;
			} else {
				// Counts the pairs that have an intensity device so the array can be sized
				// exactly.
				count = 0;
				for ( j=0; j<wireEntries.length; j++ ) {
					for ( k=0; k<intensityPlaneListPlotEntries.length; k++ ) {
						if ( Wire.getIntensityDevice(wireEntries[j], intensityPlaneListPlotEntries[k]) != null ) {
							count++;
						}
					}
				}
			
				// A red notice is shown and the read is skipped when no chosen pair maps to an
				// intensity device.
				if ( count <= 0 ) {
					ApplicationMessageWindow.getApplicationMessageWindow().info("No Intensity Devices Specfied", Color.red);
					return;
				}
				
				// The fill loop repeats the counting condition, so every slot up to count is
				// written.
				intensityDeviceEntries = new String[count];
				k=0;
				for ( j=0; j<wireEntries.length; j++ ) {
					for ( l=0; l<intensityPlaneListPlotEntries.length; l++ ) {
						if ( Wire.getIntensityDevice(wireEntries[j], intensityPlaneListPlotEntries[l]) != null ) {
							intensityDeviceEntries[k++] = Wire.getIntensityDevice(wireEntries[j], intensityPlaneListPlotEntries[l]);
						}
					}
				}				
			}
		
			// Read at click time, so changes to the check box apply to the next read.
			boolean samePlane = samePlaneOnlyJCB.isSelected();
			
			// read month's data
 			wireScanFitRecords = WireScanFitRecord.readRecordsMonth(minDate, maxDate, accTypeEntries, beamTypeEntries, null, 
 					positionDeviceEntries, intensityDeviceEntries, samePlane, dataTypes, null);
			
			// A null result ends silently, after the shared field has been set to null.
			if ( wireScanFitRecords == null ){
				return;
			}
			
			// An empty array shows the red "no records" notice and opens no dialog.
			if ( wireScanFitRecords.length <= 0 ) {
				ApplicationMessageWindow.getApplicationMessageWindow().info("No DataBase Records corresponding to filter", Color.red);
				return;
			}
			
			// display data table
	        dbJTableDisplay.createJTableDialogScrollPaneWithCsvFile( LinacWireScan.jFrame,
																	 new DBFitJTable( wireScanFitRecords ),
																	 "Linac Wire Scan Fit Database", 
																	 new Dimension(1200, 300), false,
																	 ApplicationMessageWindow.getApplicationMessageWindow());
					
		} // end actionPerformed()
	}
	
	//
	//    dbReadButtonProfileSelectionListener class
	//
	class dbReadButtonProfileSelectionListener implements ActionListener {
		/**
		 * Same wire-and-plane to device-name translation as the fit selection read. It passes
		 * Integer 0 as the final reader argument and shows a per-point profile table.
		 */
		public void actionPerformed(ActionEvent e) {
			int j, k, l, count;
            Date minDate, maxDate;
            DataType [] dataTypes;
            String [] positionDeviceEntries, intensityDeviceEntries;
           
			if(e.getSource() != dbReadButtonProfileSelection) {
				return;
			}   
			
			// obtain date range
			minDate = null;
			Object ob = minDateJSpinnerPlotSelection.getValue();
			if ( ob instanceof Date ) {
				minDate = (Date) ob;
			}
			
			maxDate = null;
			ob = maxDateJSpinnerPlotSelection.getValue();
			if ( ob instanceof Date ) {
				maxDate = (Date) ob;
			}
			
			LinacSourceType [] accTypeEntries 	= sourceListPlotSelection.getSelectedValuesList().toArray( new LinacSourceType[0] );
			LinacBeamType [] beamTypeEntries 	= beamTypeListPlotSelection.getSelectedValuesList().toArray( new LinacBeamType[0] );
			dataTypes							= dataTypeListPlotSelection.getSelectedValuesList().toArray( new DataType[0]);
			Wire [] wireEntries					= wireListPlotSelection.getSelectedValuesList().toArray( new Wire[0]);
			
			// No wire selected means every wire.
			if ( wireEntries.length <= 0 ) {
				wireEntries = Wire.values();
			}
			
			Plane [] positionPlaneListPlotEntries = positionPlaneListPlotSelection.getSelectedValuesList().toArray( new Plane[0]);
			if ( positionPlaneListPlotEntries.length <= 0 ) {
				positionPlaneListPlotEntries = Plane.values();
			}
			
			Plane [] intensityPlaneListPlotEntries = intensityPlaneListPlotSelection.getSelectedValuesList().toArray( new Plane[0]);
			if ( intensityPlaneListPlotEntries.length <= 0 ) {
				intensityPlaneListPlotEntries = Plane.values();
			}
		
			
			// Passes null when all wires and all position planes are in play. Otherwise it counts,
			// then fills, the matching position device names.
			if ( (wireEntries.length == Wire.values().length) && (positionPlaneListPlotEntries.length == Plane.values().length) ) {
				positionDeviceEntries = null;
			} else {
				count = 0;
				for ( j=0; j<wireEntries.length; j++ ) {
					for ( k=0; k<positionPlaneListPlotEntries.length; k++ ) {
						if ( Wire.getPositionDevice(wireEntries[j], positionPlaneListPlotEntries[k]) != null ) {
							count++;
						}
					}
				}
			
				// Stops with a red notice when no chosen pair has a position device.
				if ( count <= 0 ) {
					ApplicationMessageWindow.getApplicationMessageWindow().info("No Position Devices Specfied", Color.red);
					return;
				}
				
				// Exactly sized by the counting pass; k is the write index.
				positionDeviceEntries = new String[count];
				k=0;
				for ( j=0; j<wireEntries.length; j++ ) {
					for ( l=0; l<positionPlaneListPlotEntries.length; l++ ) {
						if ( Wire.getPositionDevice(wireEntries[j], positionPlaneListPlotEntries[l]) != null ) {
							positionDeviceEntries[k++] = Wire.getPositionDevice(wireEntries[j], positionPlaneListPlotEntries[l]);
						}
					}
				}				
			}
		
			// Passes null when all wires and all intensity planes are in play. Otherwise it builds
			// the list with the same two-pass scheme.
			if ( (wireEntries.length == Wire.values().length) && (intensityPlaneListPlotEntries.length == Plane.values().length) ) {
				intensityDeviceEntries = null;
			} else {
				count = 0;
				for ( j=0; j<wireEntries.length; j++ ) {
					for ( k=0; k<intensityPlaneListPlotEntries.length; k++ ) {
						if ( Wire.getIntensityDevice(wireEntries[j], intensityPlaneListPlotEntries[k]) != null ) {
							count++;
						}
					}
				}
			
				// Stops with a red notice when no chosen pair has an intensity device.
				if ( count <= 0 ) {
					ApplicationMessageWindow.getApplicationMessageWindow().info("No Intensity Devices Specfied", Color.red);
					return;
				}
				
				// Filled in wire-major order, under the same condition as the count.
				intensityDeviceEntries = new String[count];
				k=0;
				for ( j=0; j<wireEntries.length; j++ ) {
					for ( l=0; l<intensityPlaneListPlotEntries.length; l++ ) {
						if ( Wire.getIntensityDevice(wireEntries[j], intensityPlaneListPlotEntries[l]) != null ) {
							intensityDeviceEntries[k++] = Wire.getIntensityDevice(wireEntries[j], intensityPlaneListPlotEntries[l]);
						}
					}
				}				
			}
			
			// The same-plane flag is sent with the profile read, just as with the fit read.
			boolean samePlane = samePlaneOnlyJCB.isSelected();
		
			// read month's data
 			wireScanFitRecords = WireScanFitRecord.readRecordsMonth(minDate, maxDate, accTypeEntries, beamTypeEntries, null, 
 					positionDeviceEntries, intensityDeviceEntries, samePlane, dataTypes, new Integer(0));
				
			// Null returns silently; an empty result falls through to the notice below.
			if ( wireScanFitRecords == null ){
				return;
			}
			
			if ( wireScanFitRecords.length <= 0 ) {
				ApplicationMessageWindow.getApplicationMessageWindow().info("No DataBase Records corresponding to filter", Color.red);
				return;
			}
			
			// display data table
	        dbJTableDisplay.createJTableDialogScrollPaneWithCsvFile( LinacWireScan.jFrame,
																	 new DBProfileJTable( wireScanFitRecords ),
																	 "Linac Wire Scan Profile Database", 
																	 new Dimension(1200, 300), false,
																	 ApplicationMessageWindow.getApplicationMessageWindow());
					
		} // end actionPerformed()
	}
	
	////
	//
	//  DBFitJTable class
	//
	////
	
	public class DBFitJTable extends JTable {
		
	 	/**
	 	 * Holds the model read back from the table after setModel, which is the model built from
	 	 * the records.
	 	 */
	 	TableModel model;
	
		private static final long serialVersionUID = 1L;
		
		/**
		 * Must match the number of columnNames entries and data cells that the model sets per row.
		 * The width loop below also fetches columns 0 to NUMCOL-1 by index.
		 */
		private static final int NUMCOL = 19;
		/**
		 * Read by the inner model's constructor to size its data array, so it must be set before
		 * the model is created.
		 */
		int numRow = 0;
		
		
	    /**
	     * Builds a read-only table with one row per record and 19 columns, then sets the widths,
	     * the column-1 colour and a hex renderer for the clock event column.
	     */
	    public DBFitJTable( WireScanFitRecord [] records ) {
	    	super();
	    	
	    	// Assigned before setModel because DBFitJTableModel allocates numRow rows when it is
	    	// constructed. Reordering these lines would produce a zero-row model.
	    	numRow = records.length;
	    	
	    	setModel( new DBFitJTableModel (records) );
	    	// The model was built from the records just above, so this is that same model.
	    	model = this.getModel();
									    		
			// set column widths
			for ( int column=0; column<NUMCOL; column++ ) {
		        // Every column first gets width 100. The explicit settings below then override
		        // most of them; columns 11 to 13 are left at 100.
		        getColumnModel().getColumn(column).setPreferredWidth(100);
			}
			
			getColumnModel().getColumn(0 ).setPreferredWidth(75);		// recordNumber
			getColumnModel().getColumn(1 ).setPreferredWidth(75);		// Type
			getColumnModel().getColumn(2 ).setPreferredWidth(250);		// DataTitle
			getColumnModel().getColumn(3 ).setPreferredWidth(75);		// DataType
			getColumnModel().getColumn(4 ).setPreferredWidth(75);		// dataSet
			getColumnModel().getColumn(5 ).setPreferredWidth(150);		// Date
			getColumnModel().getColumn(6 ).setPreferredWidth(150);		// dayDate
			getColumnModel().getColumn(7 ).setPreferredWidth(150);		// monthDate
			getColumnModel().getColumn(8 ).setPreferredWidth(75);		// clockEvent		
			getColumnModel().getColumn(9 ).setPreferredWidth(75);		// beamType		
			getColumnModel().getColumn(10).setPreferredWidth(75);		// scanDevice		
			getColumnModel().getColumn(14).setPreferredWidth(75);		// sourceType
			getColumnModel().getColumn(15).setPreferredWidth(75);		// peak
			getColumnModel().getColumn(16).setPreferredWidth(75);		// sigma
			getColumnModel().getColumn(17).setPreferredWidth(75);		// linacCurrent
			getColumnModel().getColumn(18).setPreferredWidth(75);		// sourceCurrent
			
			// lines between records
	    	setShowGrid(false);
	    	
	    	// For each row, sets dark green on the component returned by getCellRenderer for
	    	// column 1.
	    	for (int row=0; row<numRow; row++) {
	    		((JLabel) getCellRenderer(row, 1)).setForeground(darkGreen);
	    	}
	    	    
	    	// Column 8 holds the clock event as an Integer; this renderer shows it in hexadecimal.
	    	getColumnModel().getColumn(8 ).setCellRenderer(new DBFitJTableHexRenderer());		// event
	    	
	      	// Sets the column-selection anchor to -1, which means no anchor column.
	      	getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
		
	    }

	    
	    /**
	     * Right-aligns cells and writes Integer values as lowercase hex without a prefix. Other
	     * values fall back to the default text.
	     */
	    class DBFitJTableHexRenderer extends DefaultTableCellRenderer {
        	
    		private static final long serialVersionUID = 1L;

    		public DBFitJTableHexRenderer(){
	            super();
	            setHorizontalAlignment( SwingConstants.RIGHT );
	        }

	        public void setValue ( Object value ) {
	        	
	        	// Values that are not Integers, including null, are handed to the default renderer
	        	// unchanged.
	        	if ( !(value instanceof Integer) ) {
	        		super.setValue(value);
	        		return;
	        	}
	        	
	        	int i = ((Integer) value).intValue();
	        	
	            // Integer.toHexString works on the unsigned bit pattern, so 255 shows as "ff" and
	            // -1 shows as "ffffffff".
	            setText( ( value == null ) ? "" : Integer.toHexString(i) );
	            
	        }
	    }
	    
	
	
	    /**
	     * Copies the fields of every record into a fixed Object grid once. The table then reads
	     * only from this grid.
	     */
	    class DBFitJTableModel extends AbstractTableModel {

			private static final long serialVersionUID = 1L;
		
	        /**
	         * Header text for each column; its length gives the column count.
	         */
	        String[] columnNames = new String [NUMCOL];
	        
	        Object[][] data;
	 
	        public DBFitJTableModel( WireScanFitRecord [] records ) {	        
	    	    
	        	// The row count comes from the enclosing table's numRow, which equals
	        	// records.length. Row r therefore holds record r.
	        	data = new Object[numRow][NUMCOL];
	    	  	
	        	// set column headers 
	        	columnNames [ 0] =  "Record";
	        	columnNames [ 1] =  "Type";
	        	columnNames [ 2] =  "Data Title";
	        	columnNames [ 3] =  "Data Type";
	        	columnNames [ 4] =  "Data Set";      
	        	columnNames [ 5] =  "Date";
	        	columnNames [ 6] =  "Day Date";
	        	columnNames [ 7] =  "Month Date";
	        	columnNames [ 8] =  "Clock Event";
	        	columnNames [ 9] =  "Beam Type";
	        	columnNames [10] =  "Scan Device";
	        	columnNames [11] =  "Position Device";
	        	columnNames [12] =  "Signal Device";
	        	columnNames [13] =  "Same Plane";
	        	columnNames [14] =  "Source";
	        	columnNames [15] =  "Peak";
	        	columnNames [16] =  "Sigma";
	        	columnNames [17] =  "Linac Current";
	        	columnNames [18] =  "Source Current";
	        	
	        	// set row contents
	    		for ( int row=0; row<numRow; row++ ) {
	    			// Numeric fields are boxed so that getColumnClass reports Integer or Double
	    			// for them.
	    			data[row][ 0] = new Integer (records[row].getRecord());
	    			data[row][ 1] = new Integer( records[row].getType());
	    			data[row][ 2] = records[row].getDataTitle();
	    			// Enum-valued fields are stored as their toString text, so those columns hold
	    			// Strings.
	    			data[row][ 3] = records[row].getDataType().toString();
	    			data[row][ 4] = new Integer( records[row].getDataSet() );
	    			// All three dates go through the one shared formatter into text such as
	    			// "3-Jan-yyyy 14:05:09". These columns are Strings, not Dates.
	    			data[row][ 5] = simpleDateFormat.format( records[row].getDate() );
	    			data[row][ 6] = simpleDateFormat.format( records[row].getDayDate() );
	    			data[row][ 7] = simpleDateFormat.format( records[row].getMonthDate() );
	    			// Stored as an Integer so that the column 8 hex renderer formats it.
	    			data[row][ 8] = new Integer( records[row].getClockEvent() );
	    			data[row][ 9] = records[row].getLinacBeamType().toString();	    			
	    			data[row][10] = records[row].getScanDevice();
	    			data[row][11] = records[row].getPositionDevice();
	    			data[row][12] = records[row].getSignalDevice();
	    			// A Boolean cell; its class is what getColumnClass reports for column 13.
	    			data[row][13] = new Boolean( records[row].isSamePlane() );	    			
	    			data[row][14] = records[row].getSource().toString();
	    			// Peak, sigma and both currents are stored as Doubles.
	    			data[row][15] = new Double( records[row].getPeak() );
	    			data[row][16] = new Double( records[row].getSigma() );
	    			data[row][17] = new Double( records[row].getLinacCurrent() );
	    			data[row][18] = new Double( records[row].getSourceCurrent() );
	  			}	    				
	    	}
	
	        public int getColumnCount() {
	            // The count comes from the header array, so it is always NUMCOL.
	            return columnNames.length;
	        }
	
	        public int getRowCount() {
	            // Matches numRow, because data was allocated with that many rows.
	            return data.length;
	        }
	
	        public String getColumnName(int col) {
	            // Columns are named by index from the array filled in the constructor.
	            return columnNames[col];
	        }
	
	        public Object getValueAt(int row, int col) {
	            // Returns the stored object as is; cells are never computed on demand.
	            return data[row][col];
	        }
	
	        public Class<?> getColumnClass(int c) {
	            // Each column's class is taken from its row-0 value. For example, column 0 reports
	            // Integer and column 2 reports String.
	            return getValueAt(0, c).getClass();
	        }

	        // table is read only
	        public boolean isCellEditable(int row, int col) {
	            // Every cell is reported as not editable.
	            return false;
	        }
	
	        // table data cannot be changed
	        public void setValueAt(Object value, int row, int col) {
	        
	          }
	
	    }
	}
	
	////
	//
	//  DBProfileJTable class
	//
	////
	
	public class DBProfileJTable extends JTable {
		
	 	/**
	 	 * Holds the model read back after setModel.
	 	 */
	 	TableModel model;
	
		private static final long serialVersionUID = 1L;
		
		/**
		 * The first 19 columns match the fit table. Columns 19 to 23 add the profile index, point
		 * count, point index, position and intensity.
		 */
		private static final int NUMCOL = 24;
		/**
		 * Read by the inner model constructor to size its grid, so it must be final before
		 * setModel.
		 */
		int numRow = 0;
		
		
	    /**
	     * Expands each record into one row per fitted scan point, then applies the same widths,
	     * colouring and hex rendering as the fit table.
	     */
	    public DBProfileJTable( WireScanFitRecord [] records ) {
	    	super();
	    	int i;
	    	
	    	// one row per profile point
	    	numRow = 0;
	    	// Sums only the positive point counts. For example, records with 3, 0 and 2 points
	    	// give numRow 5.
	    	for ( i=0; i<records.length; i++ ) {
	    		int numberOfPoints = records[i].fitScanData.numberOfPoints;
	    		// Records whose point count is zero or negative add no rows.
	    		if ( numberOfPoints > 0 ) {
	    			numRow += numberOfPoints;
	    		}
	    	}
	    	
	    	// Must come after the summing loop above, because the model allocates numRow rows when
	    	// it is constructed.
	    	setModel( new DBProfileJTableModel (records) );
	    	model = this.getModel();
									    		
			// set column widths
			for ( int column=0; column<NUMCOL; column++ ) {
		        // Default width 100 for all 24 columns, before the per-column overrides.
		        getColumnModel().getColumn(column).setPreferredWidth(100);
			}
			
			getColumnModel().getColumn(0 ).setPreferredWidth(75);		// recordNumber
			getColumnModel().getColumn(1 ).setPreferredWidth(75);		// Type
			getColumnModel().getColumn(2 ).setPreferredWidth(250);		// DataTitle
			getColumnModel().getColumn(3 ).setPreferredWidth(75);		// DataType
			getColumnModel().getColumn(4 ).setPreferredWidth(75);		// dataSet
			getColumnModel().getColumn(5 ).setPreferredWidth(150);		// Date
			getColumnModel().getColumn(6 ).setPreferredWidth(150);		// dayDate
			getColumnModel().getColumn(7 ).setPreferredWidth(150);		// monthDate
			getColumnModel().getColumn(8 ).setPreferredWidth(75);		// clockEvent		
			getColumnModel().getColumn(9 ).setPreferredWidth(75);		// beamType		
			getColumnModel().getColumn(10).setPreferredWidth(75);		// scanDevice		
			getColumnModel().getColumn(14).setPreferredWidth(75);		// sourceType
			getColumnModel().getColumn(15).setPreferredWidth(75);		// peak
			getColumnModel().getColumn(16).setPreferredWidth(75);		// sigma
			getColumnModel().getColumn(17).setPreferredWidth(75);		// linacCurrent
			getColumnModel().getColumn(18).setPreferredWidth(75);		// sourceCurrent
			// The five point-level columns each get width 75.
			getColumnModel().getColumn(19).setPreferredWidth(75);		// Profile Index
			getColumnModel().getColumn(20).setPreferredWidth(75);		// numberOfPoints
			getColumnModel().getColumn(21).setPreferredWidth(75);		// point Index
			getColumnModel().getColumn(22).setPreferredWidth(75);		// position
			getColumnModel().getColumn(23).setPreferredWidth(75);		// intensity
			
			// lines between records
	    	setShowGrid(false);
	    	
	    	// numRow here is the total number of points, so the loop covers every expanded row.
	    	for (int row=0; row<numRow; row++) {
	    		((JLabel) getCellRenderer(row, 1)).setForeground(darkGreen);
	    	}
	    	    
	    	// The clock event in column 8 is again shown in hex.
	    	getColumnModel().getColumn(8 ).setCellRenderer(new DBProfileJTableHexRenderer());		// event
	    	
	      	// Sets the column-selection anchor to -1, as the fit table does.
	      	getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
		
	    }

	    
	    /**
	     * Same behaviour as the fit table's hex renderer: right-aligned, Integers shown as hex.
	     */
	    class DBProfileJTableHexRenderer extends DefaultTableCellRenderer {
       	
			private static final long serialVersionUID = 1L;

			public DBProfileJTableHexRenderer(){
	            super();
	            setHorizontalAlignment( SwingConstants.RIGHT );
	        }

	        public void setValue ( Object value ) {
	        	
	        	// Non-Integer values, null included, keep the default rendering.
	        	if ( !(value instanceof Integer) ) {
	        		super.setValue(value);
	        		return;
	        	}
	        	
	        	int i = ((Integer) value).intValue();
	        	
	            // Example: a clock event of 16 is shown as "10".
	            setText( ( value == null ) ? "" : Integer.toHexString(i) );
	            
	        }
	    }
	    
	
	
	    /**
	     * Flattens records into point rows. Each row repeats its record's 19 summary fields and
	     * adds the details of one point.
	     */
	    class DBProfileJTableModel extends AbstractTableModel {

			private static final long serialVersionUID = 1L;
		
	        String[] columnNames = new String [NUMCOL];
	        
	        Object[][] data;
	 
	        /**
	         * Walks the records in order with a running row counter. The counter must end at
	         * numRow, which depends on the table's count loop and the skip condition below
	         * matching.
	         */
	        public DBProfileJTableModel( WireScanFitRecord [] records ) {	    
	        	int i, j, row;
	    	  		    	  	
	        	// Allocates exactly the total point count computed by the enclosing table.
	        	data = new Object[numRow][NUMCOL];
	    	  	
	        	// set column headers 
	        	columnNames [ 0] =  "Record";
	        	columnNames [ 1] =  "Type";
	        	columnNames [ 2] =  "Data Title";
	        	columnNames [ 3] =  "Data Type";
	        	columnNames [ 4] =  "Data Set";      
	        	columnNames [ 5] =  "Date";
	        	columnNames [ 6] =  "Day Date";
	        	columnNames [ 7] =  "Month Date";
	        	columnNames [ 8] =  "Clock Event";
	        	columnNames [ 9] =  "Beam Type";
	        	columnNames [10] =  "Scan Device";
	        	columnNames [11] =  "Position Device";
	        	columnNames [12] =  "Signal Device";
	        	columnNames [13] =  "Same Plane";
	        	columnNames [14] =  "Source";
	        	columnNames [15] =  "Peak";
	        	columnNames [16] =  "Sigma";
	        	columnNames [17] =  "Linac Current";
	        	columnNames [18] =  "Source Current";
	        	columnNames [19] =  "Profile Index";
	        	columnNames [20] =  "Number of Points";
	        	columnNames [21] =  "Point Index";
	        	columnNames [22] =  "Position";
	        	columnNames [23] =  "Intensity";
	        	
	        	// set row contents
	    		row = 0;
	    		// row advances only when a point row is written, so rows from consecutive records
	    		// are contiguous.
	    		for ( i=0; i<records.length; i++ ) {
	    			int numberOfPoints = records[i].fitScanData.numberOfPoints;
	    			// Uses the same positive-count test as the table constructor, so skipped
	    			// records leave no empty rows.
	    			if ( numberOfPoints > 0 ) {
	    				// Requires the position and intensity arrays to hold at least
	    				// numberOfPoints entries each.
	    				for ( j=0; j<numberOfPoints; j++ ) {
			    			data[row][ 0] = new Integer (records[i].getRecord());
			    			data[row][ 1] = new Integer( records[i].getType());
			    			data[row][ 2] = records[i].getDataTitle();
			    			data[row][ 3] = records[i].getDataType().toString();
			    			data[row][ 4] = new Integer( records[i].getDataSet() );
			    			data[row][ 5] = simpleDateFormat.format( records[i].getDate() );
			    			data[row][ 6] = simpleDateFormat.format( records[i].getDayDate() );
			    			data[row][ 7] = simpleDateFormat.format( records[i].getMonthDate() );
			    			data[row][ 8] = new Integer( records[i].getClockEvent() );
			    			data[row][ 9] = records[i].getLinacBeamType().toString();	    			
			    			data[row][10] = records[i].getScanDevice();
			    			data[row][11] = records[i].getPositionDevice();
			    			data[row][12] = records[i].getSignalDevice();
			    			data[row][13] = new Boolean( records[i].isSamePlane() );	    			
			    			data[row][14] = records[i].getSource().toString();
			    			data[row][15] = new Double( records[i].getPeak() );
			    			data[row][16] = new Double( records[i].getSigma() );
			    			data[row][17] = new Double( records[i].getLinacCurrent() );
			    			data[row][18] = new Double( records[i].getSourceCurrent() );
			    			// Stores the index into the records array, not the record number. With
			    			// point counts 3, 0 and 2, rows 3 and 4 show profile index 2.
			    			data[row][19] = new Integer (i);
			    			// Every row of a record repeats the same point count, so rows can be
			    			// grouped by record.
			    			data[row][20] = new Integer( numberOfPoints );
			    			// Point index from 0 to numberOfPoints-1 within the record's profile.
			    			data[row][21] = new Integer (j);
			    			// Position and intensity at the same index j form one profile point.
			    			data[row][22] = new Double( records[i].fitScanData.position[j] );
			    			data[row][23] = new Double( records[i].fitScanData.intensity[j] );
			    			// Moves to the next free row. After the final record, row equals
			    			// numRow.
			    			row++;
	    				}
	    			}
	  			}	    				
	    	}
	
	        public int getColumnCount() {
	            // Always NUMCOL, from the header array.
	            return columnNames.length;
	        }
	
	        public int getRowCount() {
	            // Equals the total point count used to allocate data.
	            return data.length;
	        }
	
	        public String getColumnName(int col) {
	            return columnNames[col];
	        }
	
	        public Object getValueAt(int row, int col) {
	            // Returns the stored cell object as is.
	            return data[row][col];
	        }
	
	        public Class<?> getColumnClass(int c) {
	            // Column classes come from row 0. For example, columns 19 to 21 report Integer and
	            // columns 22 to 23 report Double.
	            return getValueAt(0, c).getClass();
	        }

	        // table is read only
	        public boolean isCellEditable(int row, int col) {
	            // Every cell is reported as not editable.
	            return false;
	        }
	
	        // table data cannot be changed
	        public void setValueAt(Object value, int row, int col) {
	        
	          }
	
	    }
	}
}
