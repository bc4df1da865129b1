/*
 * Builds a Swing panel for browsing wire-scan fit records in a database, filtering them, and then
 * deleting them or changing their data set. The read button's listener turns the filter widgets
 * into arrays, calls WireScanFitRecord.readRecordsMonth and stores the result in
 * wireScanFitRecords before opening a modal DBListDialog. That dialog copies the rows the user
 * picks into wireScanFitRecordsSelected and opens a modal DBActionDialog. DBActionDialog calls
 * deleteRecords or changeDataSet with those record numbers. The action radio buttons decide which
 * operation the dialogs offer. The database radio buttons flip a static test/production flag held
 * by WireScanFitRecord.
 */
package gov.velvetro.controls.applications.linacWireScan;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class DBUtilityJPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Copied once at construction; DBFitJTable applies it as the foreground of the renderer it
	 * gets for column 1.
	 */
	Color darkGreen = LinacWireScan.darkGreen;
	/**
	 * Shared by every table built here to turn the three record dates into text: day, abbreviated
	 * month name, four-digit year and 24-hour time.
	 */
	final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	
	/**
	 * Each string is used both as the list dialog's button label and as its action command.
	 * DBActionDialog compares the command with these strings, so editing one changes both the
	 * label and the dispatch.
	 */
	static String DELETEACTION = "Delete";
	static String CHANGEDATASETACTION = "Change Data Set";
	
	
	/**
	 * Holds the result of the last database read. Row indices from DBListDialog's table index
	 * straight into this array, so it must not be replaced while that dialog is open.
	 */
	WireScanFitRecord wireScanFitRecords[];
	/**
	 * Holds the subset picked in DBListDialog; DBActionDialog reads it for both its table and the
	 * record numbers it acts on.
	 */
	WireScanFitRecord wireScanFitRecordsSelected[];
	
	JSpinner minDateJSpinnerDBSelection;
	JSpinner maxDateJSpinnerDBSelection;
	JList<LinacSourceType> sourceListDBSelection;
	JList<LinacBeamType> beamTypeListDBSelection;
	JList<DataType> dataTypeListDBSelection;
	JList<Wire> wireListDBSelection;
	JList<Plane> intensityPlaneListDBSelection;
	JList<Plane> positionPlaneListDBSelection;
	JCheckBox samePlaneOnlyJCB;
	JButton clearSelectionButtonDBSelection;
	
	JButton dbReadButtonDBSelection;
	
	/**
	 * Exactly one of these stays selected through their ButtonGroup; DBListDialog reads them to
	 * choose its title and action.
	 */
	JRadioButton deleteRecordRB;
	JRadioButton changeDataSetRB;
	
	/**
	 * Mirror the static database flag on WireScanFitRecord; DataBaseSelectRBListener keeps them in
	 * step with it.
	 */
	JRadioButton productionDataBaseRB;
	JRadioButton testDataBaseRB;
	
	/**
	 * Stacks two panels in a single-column grid: the record filter and action panel on top, and
	 * the database selection panel below.
	 */
	DBUtilityJPanel() {
		super();
		setLayout(new GridLayout(0,1));
		JPanel jP = new JPanel();
		jP.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "DataBase Record Utility",
					   	TitledBorder.CENTER, TitledBorder.TOP));
		add(jP);
		JPanel subJP = new JPanel(new GridLayout(0,1));
		subJP.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "DataBase Action",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		jP.add(subJP);
		ButtonGroup buttonGroup = new ButtonGroup();
		deleteRecordRB = new JRadioButton("Delete Record");
		buttonGroup.add(deleteRecordRB);
		subJP.add(deleteRecordRB);
		changeDataSetRB = new JRadioButton("Change Data Set");
		buttonGroup.add(changeDataSetRB);
		subJP.add(changeDataSetRB);
		// Makes "Change Data Set" the default action, so DBListDialog always finds a selected
		// action button.
		changeDataSetRB.setSelected(true);
		
		JPanel jPDate = new JPanel();
		jPDate.setLayout(new GridLayout(2,1));
		JPanel jPstartDate = new JPanel();
		jPstartDate.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Starting Date",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		
		Calendar calendar = java.util.Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		// Rebuilding the calendar from only year and month drops the day and time, so both
		// spinners start at midnight on the first of the current month.
		calendar = new GregorianCalendar(year,month,1);
		Date date = calendar.getTime();
		// The calendar object is moved in place. After -100 it gives the lower bound; the later
		// +200 is applied to that moved value, so the upper bound ends 100 years after the start
		// date.
		calendar.add(Calendar.YEAR, -100);
		Date dateStart = calendar.getTime();
		calendar.add(Calendar.YEAR, 200);
		Date dateEnd = calendar.getTime();
		SpinnerDateModel spinnerDateModel = 
			new SpinnerDateModel(date, dateStart, dateEnd, Calendar.YEAR);
		minDateJSpinnerDBSelection = new JSpinner(spinnerDateModel);
		minDateJSpinnerDBSelection.setEditor(new JSpinner.DateEditor(minDateJSpinnerDBSelection, "MMM yyyy"));
		jPstartDate.add(minDateJSpinnerDBSelection);
		jPDate.add(jPstartDate);
		
		JPanel jPendDate = new JPanel();
		jPendDate.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Ending Date",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		// The end spinner gets its own model instance; if the two shared one model, moving either
		// spinner would move both.
		spinnerDateModel =new SpinnerDateModel(date, dateStart, dateEnd, Calendar.YEAR);
		maxDateJSpinnerDBSelection = new JSpinner(spinnerDateModel);
		maxDateJSpinnerDBSelection.setEditor(new JSpinner.DateEditor(maxDateJSpinnerDBSelection, "MMM yyyy"));
		jPendDate.add(maxDateJSpinnerDBSelection);
		jPDate.add(jPendDate);
		
		jP.add(jPDate);
		
		JPanel jPList = new JPanel(new GridLayout(3,1));;
		jP.add(jPList);
		// JList allows multiple selection by default, so each filter list can pick any subset,
		// including none.
		sourceListDBSelection = new JList<LinacSourceType>(LinacSourceType.values());
		JScrollPane jSP;
		jSP = new JScrollPane(sourceListDBSelection);
		jSP.setPreferredSize(new Dimension(100,75));
		jSP.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Source",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		jPList.add(jSP);
		beamTypeListDBSelection = new JList<LinacBeamType>(LinacBeamType.values());
		jSP = new JScrollPane(beamTypeListDBSelection);
		jSP.setPreferredSize(new Dimension(100,100));
		jSP.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Beam Type",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		jPList.add(jSP);
		dataTypeListDBSelection = new JList<DataType>(DataType.values());
		jSP = new JScrollPane(dataTypeListDBSelection);
		jSP.setPreferredSize(new Dimension(100,100));
		jSP.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Data Type",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		jPList.add(jSP);
		wireListDBSelection = new JList<Wire>(Wire.values());
		jSP = new JScrollPane(wireListDBSelection);
		jSP.setPreferredSize(new Dimension(150,300));
		jSP.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Wire",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		jP.add(jSP);
		
		JPanel jPplane = new JPanel(new BorderLayout());
		jP.add(jPplane);
		
		JPanel jPplaneSub = new JPanel(new GridLayout(2,1));
		jPplane.add(jPplaneSub, BorderLayout.CENTER);
		positionPlaneListDBSelection = new JList<Plane>(Plane.values());
		jSP = new JScrollPane(positionPlaneListDBSelection);
		jSP.setPreferredSize(new Dimension(100,100));
		jSP.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Position Plane",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		jPplaneSub.add(jSP);
		intensityPlaneListDBSelection = new JList<Plane>(Plane.values());
		jSP = new JScrollPane(intensityPlaneListDBSelection);
		jSP.setPreferredSize(new Dimension(100,100));
		jSP.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Intensity Plane",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		jPplaneSub.add(jSP);
		
		// Its state is passed to the read as the samePlane argument and does not affect how the
		// device lists are built.
		samePlaneOnlyJCB = new JCheckBox("Same Plane");
		samePlaneOnlyJCB.setSelected(false);
		jPplane.add(samePlaneOnlyJCB, BorderLayout.SOUTH);
		
		clearSelectionButtonDBSelection = new JButton("Clear Selection");
		clearSelectionButtonDBSelection.addActionListener(new ClearSelectionButtonDBSelectionListener());
		jP.add(clearSelectionButtonDBSelection);
		
		dbReadButtonDBSelection = new JButton("Read Database");
		dbReadButtonDBSelection.addActionListener(
				new dbReadButtonDBSelectionListener());
		jP.add(dbReadButtonDBSelection);
		
		JPanel jPdbSelection = new JPanel();
		jPdbSelection.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "DataBase Selection",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		add(jPdbSelection);
		JPanel subJP1 = new JPanel(new GridLayout(0,1));
		subJP1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "DataBase Selection",
			   	TitledBorder.CENTER, TitledBorder.TOP));
		jPdbSelection.add(subJP1);
				
		ButtonGroup dbButtonGroup = new ButtonGroup();
		DataBaseSelectRBListener dataBaseSelectRBListener = new DataBaseSelectRBListener();
		productionDataBaseRB = new JRadioButton("Production Version");
		productionDataBaseRB.addActionListener(dataBaseSelectRBListener);
		dbButtonGroup.add(productionDataBaseRB);
		subJP1.add(productionDataBaseRB);
		testDataBaseRB = new JRadioButton("Test Version");
		testDataBaseRB.addActionListener(dataBaseSelectRBListener);
		dbButtonGroup.add(testDataBaseRB);
		subJP1.add(testDataBaseRB);
		// Sets the starting radio state from the flag already held by WireScanFitRecord, so the
		// panel shows whichever database is active.
		if (WireScanFitRecord.isFitTestDataBase()) {
			testDataBaseRB.setSelected(true);
		} else {
			productionDataBaseRB.setSelected(true);
		}		
		changeDataSetRB.setSelected(true);
	}
	
	/**
	 * Resets only the six filter lists; the date spinners and the Same Plane box keep their
	 * values.
	 */
	class ClearSelectionButtonDBSelectionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() != clearSelectionButtonDBSelection)
				return;
			sourceListDBSelection.clearSelection();
			beamTypeListDBSelection.clearSelection();
			dataTypeListDBSelection.clearSelection();
			wireListDBSelection.clearSelection();
			intensityPlaneListDBSelection.clearSelection();
			positionPlaneListDBSelection.clearSelection();			
		}
		
	}
	
	/**
	 * Turns the filter widgets into query arguments, runs the read, and on a non-empty result
	 * opens the record list dialog.
	 */
	class dbReadButtonDBSelectionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() != dbReadButtonDBSelection) 
				return;
			
			// A date stays null if the spinner value is not a Date; the null is passed on to the
			// read as it is.
			Date dateStart = null;
			Object object = minDateJSpinnerDBSelection.getValue();
			if (object instanceof Date) {
				dateStart = (Date) object;
			}
			
			Date dateEnd = null;
			object = maxDateJSpinnerDBSelection.getValue();
			if (object instanceof Date) {
				dateEnd = (Date) object;
			}
			
			// Source, beam type and data type selections are passed as converted, even when empty.
			// Only the wire and plane lists get an "all values" fallback below.
			LinacSourceType[] sourceList = ConvertArray.convertObjectSourceArray(
					sourceListDBSelection.getSelectedValues());
			LinacBeamType[] beamTypeList = ConvertArray.convertObjectBeamTypeArray(
					beamTypeListDBSelection.getSelectedValues());
			DataType[] dataTypeList = ConvertArray.convertObjectDataTypeArray(
					dataTypeListDBSelection.getSelectedValues());
			Wire[] wireList = ConvertArray.convertObjectWireArray(
					wireListDBSelection.getSelectedValues());
			// No wire selected means every wire. The same rule applies to both plane lists, so
			// empty selections never block device building.
			if (wireList.length <= 0) {
				wireList = Wire.values();
			}
			
			Plane[] positionPlaneList = ConvertArray.convertObjectPlaneArray(
					positionPlaneListDBSelection.getSelectedValues());
			if (positionPlaneList.length <= 0) {
				positionPlaneList = Plane.values();
			}
		  	Plane[] intensityPlaneList = ConvertArray.convertObjectPlaneArray(
					intensityPlaneListDBSelection.getSelectedValues());
			if (intensityPlaneList.length <= 0) {
				intensityPlaneList = Plane.values();
			}
			
			// Stays null when every wire and every position plane is in use, either picked or
			// defaulted, so no device filter is sent. Otherwise it lists each wire/plane pair that
			// has a device. For example, 2 wires and 1 plane where both wires have a device there
			// give 2 entries.
			String[] positionDeviceList = null;
			if (wireList.length != Wire.values().length || positionPlaneList.length != Plane.values().length) {
				// The first pass counts pairs whose getPositionDevice is non-null, so the array
				// can be sized exactly. The second pass repeats the same loop order to fill it.
				int lng = 0;
				for (int i=0; i<wireList.length; i++) {
					for (int j=0; j<positionPlaneList.length; j++) {
						if (Wire.getPositionDevice(wireList[i], positionPlaneList[j]) != null) {
							lng += 1;
						}					
					}					
				}
				// If no pair maps to a device, a message is shown and the read is skipped, instead
				// of sending an empty device list.
				if (lng <= 0) {
					ApplicationMessageWindow.getApplicationMessageWindow().info("No Position Devices Specfied", Color.red);
					return;
				}
				
				int indx = 0;			
				positionDeviceList = new String[lng];
				for (int i=0; i<wireList.length; i++) {
					for (int j=0; j<positionPlaneList.length; j++) {
						if (Wire.getPositionDevice(wireList[i], positionPlaneList[j]) != null) {
							positionDeviceList[indx] = Wire.getPositionDevice(wireList[i], positionPlaneList[j]);
							indx += 1;
						}					
					}					
				}
			}
			
			// Uses the same count-then-fill logic as the position list, but with the intensity
			// plane selection and getIntensityDevice.
			String[] intensityDeviceList = null;
			if (wireList.length != Wire.values().length || intensityPlaneList.length != Plane.values().length) {			
				int lng = 0;
				
				for (int i=0; i<wireList.length; i++) {
					for (int j=0; j<intensityPlaneList.length; j++) {
						if (Wire.getIntensityDevice(wireList[i], intensityPlaneList[j]) != null) {
							lng += 1;
						}					
					}					
				}
				if (lng <= 0) {
					ApplicationMessageWindow.getApplicationMessageWindow().info("No Intensity Devices Specfied", Color.red);
					return;
				}
				
				int indx = 0;			
				intensityDeviceList = new String[lng];
				for (int i=0; i<wireList.length; i++) {
					for (int j=0; j<intensityPlaneList.length; j++) {
						if (Wire.getIntensityDevice(wireList[i], intensityPlaneList[j]) != null) {
							intensityDeviceList[indx] = Wire.getIntensityDevice(wireList[i], intensityPlaneList[j]);
							indx += 1;
						}					
					}					
				}
			}
			
			boolean samePlane = samePlaneOnlyJCB.isSelected();
			
			// The two null arguments are left unset by this panel. The result replaces
			// wireScanFitRecords, which both dialogs read later.
			wireScanFitRecords = WireScanFitRecord.readRecordsMonth(dateStart, dateEnd, sourceList, beamTypeList, 
					null, positionDeviceList, intensityDeviceList, samePlane, dataTypeList, null);
			
			// A null result ends the action with no message of its own here; an empty array gets a
			// red "no records" notice.
			if (wireScanFitRecords == null) {
				return;
			}
			if (wireScanFitRecords.length <= 0) {
				ApplicationMessageWindow.getApplicationMessageWindow().info("No DataBase Records corresponding to filter", Color.red);
				return;
			}
			
			// The modal dialog shows itself from its constructor, so this call blocks until the
			// dialog closes.
			new DBListDialog();
		}
		
	}
	
	/**
	 * Modal list of every record from the last read; its one button copies the selected rows into
	 * wireScanFitRecordsSelected and moves on to the confirmation dialog.
	 */
	class DBListDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		
		DBFitJTable jTable;
		
		DBListDialog() {
			super(LinacWireScan.jFrame, true);
			String title = "";
			String butonaction = "";
			// If neither radio button were selected, the title and action would stay empty and
			// DBActionDialog would match neither action. The default selection set in the panel
			// constructor prevents this.
			if (deleteRecordRB.isSelected()) {
				title = "Select Records to Delete";
				butonaction = DELETEACTION;
			} else if (changeDataSetRB.isSelected()) {
				title = "Select Records to Change Data Set";
				butonaction = CHANGEDATASETACTION;
			}
			setTitle(title);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(new Dimension(1200,300));
			getContentPane().setLayout(new BorderLayout());
			jTable = new DBFitJTable(wireScanFitRecords);
			JScrollPane jSP = new JScrollPane(jTable);
			// Turning auto-resize off keeps DBFitJTable's preferred column widths and lets the
			// scroll pane scroll sideways across all 19 columns.
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			getContentPane().add(jSP, BorderLayout.CENTER);
			JButton deleteJB = new  JButton(butonaction);
			deleteJB.setActionCommand(butonaction);
			deleteJB.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					// The dialog is hidden and disposed first, but its table object is still
					// readable, so the selection is taken afterwards.
					DBListDialog.this.setVisible(false);
					DBListDialog.this.dispose();
					
					// No row sorter is installed, so view row indices match model rows and
					// therefore match positions in wireScanFitRecords.
					int indx[] = jTable.getSelectedRows();
					if (indx.length <= 0) {
						ApplicationMessageWindow.getApplicationMessageWindow().info("No Records Selected", Color.red);
						return;
					}
					wireScanFitRecordsSelected = new WireScanFitRecord[indx.length];
					for (int i=0; i<wireScanFitRecordsSelected.length; i++) {
						wireScanFitRecordsSelected[i] = wireScanFitRecords[indx[i]];
					}
					
					// Passes on the button's action command, which is DELETEACTION or
					// CHANGEDATASETACTION as chosen above.
					new DBActionDialog(event.getActionCommand());
				}
				
			});
			JPanel jP = new WhiteJPanel();
			jP.add(deleteJB);
			getContentPane().add(jP, BorderLayout.SOUTH);
			setLocationRelativeTo(LinacWireScan.jFrame);
			setVisible(true);
		}
		
	}
	
	/**
	 * Read-only table of 19 columns describing each record. Used both for picking records and for
	 * confirming an action.
	 */
	public class DBFitJTable extends JTable {
		TableModel model;
		private static final long serialVersionUID = 1L;
		private static final int NUMCOL = 19;
		int numRow = 0;

		public DBFitJTable(WireScanFitRecord[] wireScanFitRecords) {
			super();
			// numRow must be set before the model is built, because DBFitJTableModel sizes its
			// data array from this outer field rather than from its argument.
			numRow = wireScanFitRecords.length;
			setModel(new DBFitJTableModel(wireScanFitRecords));
			model = getModel();
			// Every column first gets width 100; the later calls narrow or widen particular
			// columns, and columns 11 to 13 keep 100.
			for (int i=0; i<NUMCOL; i++) {
				getColumnModel().getColumn(i).setPreferredWidth(100);
			}
			getColumnModel().getColumn(0).setPreferredWidth(75);
			getColumnModel().getColumn(1).setPreferredWidth(75);
			getColumnModel().getColumn(2).setPreferredWidth(250);
			getColumnModel().getColumn(3).setPreferredWidth(75);
			getColumnModel().getColumn(4).setPreferredWidth(75);
			getColumnModel().getColumn(5).setPreferredWidth(150);
			getColumnModel().getColumn(6).setPreferredWidth(150);
			getColumnModel().getColumn(7).setPreferredWidth(150);
			getColumnModel().getColumn(8).setPreferredWidth(75);
			getColumnModel().getColumn(9).setPreferredWidth(75);
			getColumnModel().getColumn(10).setPreferredWidth(75);
			getColumnModel().getColumn(14).setPreferredWidth(75);
			getColumnModel().getColumn(15).setPreferredWidth(75);
			getColumnModel().getColumn(16).setPreferredWidth(75);
			getColumnModel().getColumn(17).setPreferredWidth(75);
			getColumnModel().getColumn(18).setPreferredWidth(75);
				
			setShowGrid(false);

			// set the foreground color of the renderer for column 1 to dark green
			for (int i=0; i<numRow; i++) {
				// The renderer returned here is chosen by column class, not by row, so each pass
				// sets the same object. The colour reaches any column that shares that renderer,
				// and the loop does nothing when there are no rows.
				JLabel jLabel = (JLabel) getCellRenderer(i,1);
				jLabel.setForeground(darkGreen);
			}
			// Column 8 holds the clock event as an Integer and is shown in hexadecimal by its own
			// renderer.
			getColumnModel().getColumn(8).setCellRenderer(
					new DBFitJTableHexRenderer());
			
			getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);

		}
		/**
		 * Right-aligned renderer that prints Integer values in lowercase hex, for example 26 as
		 * "1a"; any other value is passed to the default text handling.
		 */
		class DBFitJTableHexRenderer extends DefaultTableCellRenderer {
			private static final long serialVersionUID = 1L;

			public DBFitJTableHexRenderer() { super();
											 setHorizontalAlignment(RIGHT);
											}
											
			@Override
			public void setValue(Object value) {
				if (!(value instanceof Integer)) {
					super.setValue(value);
					return ;
				}
				int intValue = (Integer) value;
				setText((value == null) ? "" : Integer.toHexString(intValue));
			}
		}
		
		/**
		 * Copies every record into a fixed Object grid once at construction. Later edits to the
		 * records do not show in the table.
		 */
		class DBFitJTableModel extends AbstractTableModel {
			private static final long serialVersionUID = 1L;
			String[] columnNames = new String[NUMCOL];
			Object[][] data;

			public DBFitJTableModel(WireScanFitRecord[] wireScanFitRecords) {
				// numRow was set from the same array by the enclosing table's constructor, so the
				// row count matches the argument's length.
				data = new Object[numRow][NUMCOL];
				int i = 0;
				columnNames[i++] = "Record";
				columnNames[i++] = "Type";
				columnNames[i++] = "Data Title";
				columnNames[i++] = "Data Type";
				columnNames[i++] = "Data Set";
				columnNames[i++] = "Date";
				columnNames[i++] = "Day Date";
				columnNames[i++] = "Month Date";
				columnNames[i++] = "Clock Event";
				columnNames[i++] = "Beam Type";
				columnNames[i++] = "Scan Device";
				columnNames[i++] = "Position Device";
				columnNames[i++] = "Signal Device";
				columnNames[i++] = "Same Plane";
				columnNames[i++] = "Source";
				columnNames[i++] = "Peak";
				columnNames[i++] = "Sigma";
				columnNames[i++] = "Linac Current";
				columnNames[i++] = "Source Current";

				for (i=0; i<numRow; i++) {
					int j = 0;
					// The order of these assignments must match columnNames, because each column
					// is addressed only by position.
					data[i][j++] = new Integer(wireScanFitRecords[i].getRecord());
					data[i][j++] = new Integer(wireScanFitRecords[i].getType());
					data[i][j++] = wireScanFitRecords[i].getDataTitle();
					data[i][j++] = wireScanFitRecords[i].getDataType().toString();
					data[i][j++] = new Integer(wireScanFitRecords[i].getDataSet());
					// Dates are stored as formatted strings, so these columns report String as
					// their class.
					data[i][j++] = simpleDateFormat.format(wireScanFitRecords[i].getDate());
					data[i][j++] = simpleDateFormat.format(wireScanFitRecords[i].getDayDate());
					data[i][j++] = simpleDateFormat.format(wireScanFitRecords[i].getMonthDate());
					data[i][j++] = new Integer(wireScanFitRecords[i].getClockEvent());
					data[i][j++] = wireScanFitRecords[i].getLinacBeamType().toString();
					data[i][j++] = wireScanFitRecords[i].getScanDevice();
					data[i][j++] = wireScanFitRecords[i].getPositionDevice();
					data[i][j++] = wireScanFitRecords[i].getSignalDevice();
					data[i][j++] = new Boolean(wireScanFitRecords[i].isSamePlane());
					data[i][j++] = wireScanFitRecords[i].getSource().toString();
					data[i][j++] = new Double(wireScanFitRecords[i].getPeak());
					data[i][j++] = new Double(wireScanFitRecords[i].getSigma());
					data[i][j++] = new Double(wireScanFitRecords[i].getLinacCurrent());
					data[i][j++] = new Double(wireScanFitRecords[i].getSourceCurrent());
				}
			}
			
			@Override
			public int getColumnCount() {
				return columnNames.length;
			}

			@Override
			public int getRowCount() {
				return data.length;
			}

			@Override
			public String getColumnName(int col) {
				return columnNames[col];
			}

			@Override
			public Object getValueAt(int row, int col) {
				return data[row][col];
			}

			@Override
			public Class<?> getColumnClass(int c) {
				// Reads row 0 to get the class, so the model needs at least one row. The read
				// listener returns on an empty result and the list dialog requires a selection, so
				// both callers provide rows.
				return getValueAt(0, c).getClass();
			}

			@Override
			public boolean isCellEditable(int row, int col) {return false;}

			@Override
			public void setValueAt(Object value, int row, int col) {}

		}
		
	}
	
	/**
	 * Modal confirmation that lists only the selected records and either runs the chosen action on
	 * all of them or cancels.
	 */
	class DBActionDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		
		DBFitJTable jTable;
		String action;
		
		DBActionDialog(String action) {
			super(LinacWireScan.jFrame, true);
			this.action = action;
			String title = "";
			// The title comes from the action string passed in; any other string leaves it empty.
			if (action.equals(DELETEACTION)) {
				title = "Delete All Records Listed";
			} else if (action.equals(CHANGEDATASETACTION)) {
				title = "Change Data Set for All Records";
			}
			setTitle(title);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(new Dimension(1200,300));
			getContentPane().setLayout(new BorderLayout());
			jTable = new DBFitJTable(wireScanFitRecordsSelected);
			JScrollPane jSP = new JScrollPane(jTable);
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			getContentPane().add(jSP, BorderLayout.CENTER);
			JButton deleteJB = new  JButton(action);
			deleteJB.setActionCommand(action);
			deleteJB.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					DBActionDialog.this.setVisible(false);
					DBActionDialog.this.dispose();
					
					ApplicationMessageWindow applicationMessageWindow = 
						ApplicationMessageWindow.getApplicationMessageWindow();
		
					// Both operations act on record numbers, so these are taken from the selected
					// records in table order.
					int[] dataRecordList = new int[wireScanFitRecordsSelected.length];
					for (int i=0; i<wireScanFitRecordsSelected.length; i++) {
						dataRecordList[i] = wireScanFitRecordsSelected[i].getRecord();
					}
					
					if (event.getActionCommand().equals(DELETEACTION)) {
						WireScanFitRecord.deleteRecords(dataRecordList, true);
						
					} else if (event.getActionCommand().equals(CHANGEDATASETACTION)) {		
						// The input dialog opens with the first selected record's data set, even
						// when the selected records have different data sets.
						Integer dataSet = 
							InputDialogUtility.createIntegerDialog(LinacWireScan.jFrame,
									"Change Data Set to", "Change Data Set to", 
										new Integer(wireScanFitRecordsSelected[0].getDataSet()),
											applicationMessageWindow);
						// A null result counts as no change: a message is shown and nothing is
						// written.
						if (dataSet == null) {
							applicationMessageWindow.info("No Records Changed", Color.red);
							return;
						}
						// Only positive data set numbers are accepted; for example, 0 or -3 is
						// rejected with a message.
						if (dataSet.intValue() <= 0) {
							applicationMessageWindow.info("Bad Number--No Records Changed", Color.red);
							return; 
						}
			
						WireScanFitRecord.changeDataSet(dataRecordList, dataSet, true);
						
					}
				}
				
			});
			// Cancel only closes the dialog; wireScanFitRecordsSelected keeps its contents until
			// the next selection.
			JButton cancelJB = new JButton("Cancel");
			cancelJB.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					DBActionDialog.this.setVisible(false);
					DBActionDialog.this.dispose();
				}
				
			});
			JPanel jP = new WhiteJPanel();
			jP.add(deleteJB);
			jP.add(cancelJB);
			getContentPane().add(jP, BorderLayout.SOUTH);
			setLocationRelativeTo(LinacWireScan.jFrame);
			setVisible(true);
		}
		
	}
	
	/**
	 * Sets the static database flag from whichever button fired, then selects the button that
	 * matches the flag as read back. This keeps the buttons in step with the flag's actual state.
	 */
	class DataBaseSelectRBListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == testDataBaseRB) {
				WireScanFitRecord.setFitTestDataBase(true);
			} else if (event.getSource() == productionDataBaseRB) {
				WireScanFitRecord.setFitTestDataBase(false);
			}		
			
			if (WireScanFitRecord.isFitTestDataBase()) {
				testDataBaseRB.setSelected(true);
			} else {
				productionDataBaseRB.setSelected(true);
			}
			
			return;
		}
		
	}

}
