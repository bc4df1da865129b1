/*
 * Lets the user filter stored wire scan fit records by month range, source, beam type, data type,
 * wire and position and intensity plane, then loads them with WireScanFitRecord.readRecordsMonth
 * into wireScanFitRecords, with a parallel plotRecord flag array. A successful load opens a
 * PlotOptionsRecordsFrame, where the user edits axis limits, line or point style, legend placement
 * and which records to draw; these edits write straight into this panel's fields. Its Plot button
 * builds a ScanPlotFrame, which reads those fields once and draws one renderer per flagged record.
 * The order is fixed: Get Data, then the options frame, then plot frames, because the legend radio
 * buttons exist only once an options frame has been built.
 */
package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.AxisEvent;
import cern.jdve.event.AxisListener;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.table.TableModel;

public class FileScanPlotJPanel extends JPanel {
	/**
	 * Used as the foreground of column 1 in both the plot parameters table and the data records
	 * table.
	 */
	Color darkGreen = LinacWireScan.darkGreen;
	/**
	 * The full date-time pattern fills the Date column of the records table; the day-only pattern
	 * below names each data set in the chart legend.
	 */
	static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	static final SimpleDateFormat simpleDateDMYFormat = new SimpleDateFormat("d-MMM-yyyy");

	/**
	 * Holds the records from the last Get Data that returned at least one record; an empty or null
	 * read leaves the earlier records in place. The records table and the plot frame index it in
	 * step with plotRecord.
	 */
	WireScanFitRecord[] wireScanFitRecords;
	/**
	 * Both spinners are read in getDataButtonListener; a value that is not a Date becomes a null
	 * bound.
	 */
	JSpinner minDateJSpinnerPlotSelection;
	JSpinner maxDateJSpinnerPlotSelection;
	/**
	 * An empty selection here, or in the beam type and data type lists, is passed on as an empty
	 * array. An empty wire or plane selection is widened to every value instead.
	 */
	JList<LinacSourceType> sourceListPlotSelection;
	JList<LinacBeamType> beamTypeListPlotSelection;
	JList<DataType> dataTypeListPlotSelection;
	JList<Wire> wireListPlotSelection;
	JList<Plane> intensityPlaneListPlotSelection;
	JList<Plane> positionPlaneListPlotSelection;
	/**
	 * Starts selected and is passed as the samePlane argument of the record read.
	 */
	JCheckBox samePlaneOnlyJCB;
	JButton clearSelectionButtonPlotSelection;
	JButton getDataButton;
	/**
	 * These are created anew by each PlotOptionsRecordsFrame constructor, so they stay null until
	 * the first options frame exists; ScanPlotFrame reads them and so depends on that order.
	 */
	JRadioButton legendNorthRB;
	JRadioButton legendEastRB;
	JRadioButton legendInsideRB;
	JRadioButton legendNoneRB;
	/**
	 * Rows 0 to 3 of the plot parameters table overwrite the X and Y limits; each new
	 * ScanPlotFrame reads them once, and frames already open keep their old axes.
	 */
	double positionMin = -40.00; // real number
	double positionMax = +40.00; // real number
	double signalMin = 0.00; // real number
	/**
	 * With the defaults, signalMin 0 is greater than signalMax -1, so ScanPlotFrame shows a
	 * reversed Y axis spanning -1 to 0.
	 */
	double signalMax = -1.00;
	/**
	 * The parameters table truncates edits to whole numbers and raises anything below 1 to 1.
	 */
	int pointSize = 2; // positive integer
	int lineWidth = 1; // positive integer
	/**
	 * The radio buttons update this at once; the Plot button copies it into lines just before
	 * building a frame, and the frame reads only lines.
	 */
	boolean lineRadioButtonState = true; // true = lines, false = points
	boolean lines = true;
	/**
	 * Parallel to wireScanFitRecords: the records table's Plot column and the Set ALL and Clear
	 * ALL buttons write it, and ScanPlotFrame skips every entry that is false.
	 */
	Boolean plotRecord[];
	/**
	 * Keeps at most one options frame per panel: Get Data disposes the current one before building
	 * another, and Return sets this back to null.
	 */
	PlotOptionsRecordsFrame plotOptionsRecordsFrame = null;

	private static final long serialVersionUID = 1L;

	/**
	 * Clears the six list selections only; the date spinners and the Same Plane box keep their
	 * values. After clearing, Get Data treats wires and planes as all, while source, beam and data
	 * type go through as empty arrays.
	 */
	class ClearSelectionButtonPlotSelectionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			if (e.getSource() != clearSelectionButtonPlotSelection) {
				return;
			}
			sourceListPlotSelection.clearSelection();
			beamTypeListPlotSelection.clearSelection();
			dataTypeListPlotSelection.clearSelection();
			wireListPlotSelection.clearSelection();
			intensityPlaneListPlotSelection.clearSelection();
			positionPlaneListPlotSelection.clearSelection();
		} // end actionPerformed
	} // end ClearSelectionButtonPlotSelectionListener class

	/**
	 * Turns the current selections into filter arrays, reads matching records, resets every plot
	 * flag to true and replaces the options frame. An early return leaves the earlier records and
	 * frame untouched.
	 */
	class getDataButtonListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			Date minDate;
			Date maxDate;
			LinacSourceType sourceType[];
			LinacBeamType beamType[];
			DataType dataType[];
			Wire wire[];
			Plane position[];
			Plane signal[];
			Integer dataSet;
			int numberOfPoints;
			String positionDevice[];
			String signalDevice[];
			String posDev;
			String sigDev;
			int j;
			boolean samePlane;
			// Passed as the data set argument of readRecordsMonth.
			dataSet = new Integer(0);

			if (e.getSource() != getDataButton)
				return;

			// get min date
			minDate = null;
			// getValue returns Object, so the instanceof check keeps a non-Date value from failing
			// the cast.
			Object timeObj;
			timeObj = minDateJSpinnerPlotSelection.getValue();
			if (timeObj instanceof Date)
				minDate = (Date) timeObj;
			// get max date
			maxDate = null;
			timeObj = maxDateJSpinnerPlotSelection.getValue();
			if (timeObj instanceof Date)
				maxDate = (Date) timeObj;

			// get source
			sourceType = sourceListPlotSelection.getSelectedValuesList().toArray(new LinacSourceType[0]);

			// get beam type
			beamType = beamTypeListPlotSelection.getSelectedValuesList().toArray(new LinacBeamType[0]);

			// get dataType
			dataType = dataTypeListPlotSelection.getSelectedValuesList().toArray(new DataType[0]);

			// get wire
			wire = wireListPlotSelection.getSelectedValuesList().toArray(new Wire[0]);
			// No wire selected means every wire, so the device lists below are built across all
			// wires.
			if (wire.length <= 0)
				wire = Wire.values();

			// get position plane
			position = positionPlaneListPlotSelection.getSelectedValuesList().toArray(new Plane[0]);
			if (position.length <= 0)
				position = Plane.values();

			// get signal plane
			signal = intensityPlaneListPlotSelection.getSelectedValuesList().toArray(new Plane[0]);
			if (signal.length <= 0)
				signal = Plane.values();

			// if All wires and all plane are specified then position device =
			// null
			if (wire.length == Wire.values().length && position.length == Plane.values().length)
				positionDevice = null;
			// get position devices
			else {
				// First pass counts the wire and plane pairs that have a position device, so the
				// array can be sized exactly. For example, two wires and one plane, where one pair
				// has no device, gives a count of 1 and a one-element array.
				numberOfPoints = 0;
				for (int i = 0; i < wire.length; i++)
					for (int k = 0; k < position.length; k++) {
						if (Wire.getPositionDevice(wire[i], position[k]) != null) {
							numberOfPoints++;
						}
					}
				// If no selected pair maps to a device, a message is shown and no read is made.
				if (numberOfPoints <= 0) {
					ApplicationMessageWindow.getApplicationMessageWindow().info("No Position Devices Specfied",
							Color.red);
					return;
				}

				// Second pass walks the pairs in the same order and skips the same nulls, so j
				// ends at exactly numberOfPoints.
				positionDevice = new String[numberOfPoints];
				j = 0;
				for (int i = 0; i < wire.length; i++)
					for (int k = 0; k < position.length; k++) {
						posDev = Wire.getPositionDevice(wire[i], position[k]);
						if (posDev != null) {
							positionDevice[j] = posDev;
							j++;
						}
					}
			} // end get positionDevice

			// if All wires and all plane are specified then signal device = null
			if (wire.length == Wire.values().length && signal.length == Plane.values().length)
				signalDevice = null;
			// get signal devices
			else {
				// Same count-then-fill scheme as for position devices, but it uses
				// Wire.getIntensityDevice with the intensity plane selection.
				numberOfPoints = 0;
				for (int i = 0; i < wire.length; i++)
					for (int k = 0; k < signal.length; k++) {
						if (Wire.getIntensityDevice(wire[i], signal[k]) != null) {
							numberOfPoints++;
						}
					}
				if (numberOfPoints <= 0) {
					ApplicationMessageWindow.getApplicationMessageWindow().info("No Intensity Devices Specfied",
							Color.red);
					return;
				}

				signalDevice = new String[numberOfPoints];
				j = 0;
				for (int i = 0; i < wire.length; i++)
					for (int k = 0; k < signal.length; k++) {
						sigDev = Wire.getIntensityDevice(wire[i], signal[k]);
						if (sigDev != null) {
							signalDevice[j] = sigDev;
							j++;
						}
					}
			} // end get signalDevice

			samePlane = samePlaneOnlyJCB.isSelected();

			WireScanFitRecord[] records = WireScanFitRecord.readRecordsMonth(minDate, maxDate, sourceType, beamType, null,
					positionDevice, signalDevice, samePlane, dataType, dataSet);
			// A null result ends the action without any message from this code.
			if (records == null)
				return;
			if (records.length <= 0) {
				ApplicationMessageWindow.getApplicationMessageWindow()
						.info("No DataBase Records corresponding to filter", Color.red);
				return;
			}
			// The new records are committed only here, after both failure checks, so an
			// unsuccessful read keeps the records the open tables and frames refer to.
			wireScanFitRecords = records;

			// Every record starts flagged for plotting, and the records table shows these same
			// Boolean objects in its Plot column.
			plotRecord = new Boolean[wireScanFitRecords.length];
			for (int i = 0; i < plotRecord.length; i++)
				plotRecord[i] = new Boolean(true);

			// The old options frame's table was built from the old records, so it is disposed
			// before a frame for the new records is made.
			if (plotOptionsRecordsFrame != null) {
				plotOptionsRecordsFrame.dispose();
				plotOptionsRecordsFrame = null;
			}
			plotOptionsRecordsFrame = new PlotOptionsRecordsFrame();

		} // end actionPerformed
	} // end getDataButtonListener class

	/**
	 * A two-column table of plot settings. Column 1 is editable and writes each change straight
	 * into the matching field of the outer panel.
	 */
	public class PlotParametersJTable extends JTable {
		private static final long serialVersionUID = 1L;
		/**
		 * One row each for position min and max, signal min and max, point size and line width;
		 * the row order is fixed by the model constructor and setValueAt.
		 */
		private static final int NUMROW = 6;
		private static final int NUMCOL = 2;
		NumberFormat nf;
		TableModel model;

		class PlotParametersJTableModel extends AbstractTableModel {
			private static final long serialVersionUID = 1L;
			// Data members
			String[] columnNames = new String[NUMCOL];
			/**
			 * Filled from the outer fields when the model is built, so a new options frame shows
			 * the last edited values.
			 */
			Object[][] data = new Object[NUMROW][NUMCOL];

			public PlotParametersJTableModel() {
				columnNames[0] = "";
				columnNames[1] = "";
				data[0][0] = "Min Position";
				data[0][1] = new Double(positionMin);
				data[1][0] = "Max Position";
				data[1][1] = new Double(positionMax);
				data[2][0] = "Min Signal";
				data[2][1] = new Double(signalMin);
				data[3][0] = "Max Sigma";
				data[3][1] = new Double(signalMax);
				data[4][0] = "Point Size";
				data[4][1] = new Double(pointSize);
				data[5][0] = "Line Width";
				data[5][1] = new Double(lineWidth);
			}

			public int getColumnCount() {
				return columnNames.length;
			}

			public int getRowCount() {
				return data.length;
			}

			public String getColumnName(int col) {
				return columnNames[col];
			}

			public Object getValueAt(int row, int col) {
				return data[row][col];
			}

			/**
			 * Uses row 0 to type each column: String for the labels and Double for the values,
			 * which routes column 1 to the Double editor.
			 */
			public Class<?> getColumnClass(int c) {
				return getValueAt(0, c).getClass();
			}

			/**
			 * Only the value column can be edited.
			 */
			public boolean isCellEditable(int row, int col) {
				if (row < 0 || row > NUMROW - 1)
					return false;
				if (col == 1)
					return true;
				return false;
			}

			/**
			 * Ignores anything outside column 1 and any value that is not a Double. It stores the
			 * value in the table, then copies it into the outer field chosen by the row.
			 */
			public void setValueAt(Object value, int row, int col) {
						int size;
						if (col < 1 || col > 1)
							return;
						if (row < 0 || row >= NUMROW)
							return;
						if (!(value instanceof Double))
							return;
						// Size and width are truncated and kept at least 1: 2.7 becomes 2 and 0.4
						// becomes 1, and the rounded value is what the cell then shows.
						if (row == 4 || row == 5) {
							size = (int) ((Double) value).doubleValue();
							if (size < 1)
								size = 1;
							value = new Double(size);
						}
						data[row][col] = value;
						double val = ((Double) value).doubleValue();
						if (row == 0)
							positionMin = val;
						else if (row == 1)
							positionMax = val;
						else if (row == 2)
							signalMin = val;
						else if (row == 3)
							signalMax = val;
						else if (row == 4)
							pointSize = (int) val;
						else if (row == 5)
							lineWidth = (int) val;
			} // end setValueAt
		} // end PlotParametersJTableModel

		public PlotParametersJTable() {
			// The format is passed to the JTableDoubleEditor that edits every Double cell.
			nf = new DecimalFormat("#0.###");
			setModel(new PlotParametersJTableModel());
			model = this.getModel();
			setDefaultEditor(Double.class, new JTableDoubleEditor(nf));

			// All columns get 150 at first, then column 1 is narrowed to 100.
			for (int i = 0; i < NUMCOL; i++) {
				getColumnModel().getColumn(i).setPreferredWidth(150);
			}

			getColumnModel().getColumn(1).setPreferredWidth(100);

			setShowGrid(false);
			// set color of editable cell data in column 1
			for (int r = 0; r < NUMROW; r++) {
				((JLabel) this.getCellRenderer(r, 1)).setForeground(darkGreen);
			}
			// prevent selection of 'click'ed cell
			this.getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
		} // end constructor 1
	} // end PlotParametersJTable

	/**
	 * Builds the Data Selection panel: two month spinners, the filter lists, the Same Plane box,
	 * and the Clear Selection and Get Data buttons.
	 */
	FileScanPlotJPanel() {

		// A 1x1 grid lets the single Data Selection panel fill the whole of this panel.
		setLayout(new GridLayout(1, 1));

		JPanel dateJPanel;
		final Date earlist;
		final Date latest;
		final SpinnerDateModel sdm1;
		final SpinnerDateModel sdm2;
		JPanel dataSelectionJPanel;

		dataSelectionJPanel = new JPanel();
		dataSelectionJPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Data Selection", TitledBorder.CENTER,
				TitledBorder.TOP));
		add(dataSelectionJPanel);

		dateJPanel = new JPanel();
		dateJPanel.setLayout(new GridLayout(2, 1));

		JPanel startDateJPanel = new JPanel();
		startDateJPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Starting Date", TitledBorder.CENTER,
				TitledBorder.TOP));

		// Both spinners start on the first day of the current month, with bounds 100 years before
		// and after that day.
		Calendar calendar = Calendar.getInstance();
		int toMonth = calendar.get(Calendar.MONTH);
		int toYear = calendar.get(Calendar.YEAR);

		calendar = new GregorianCalendar(toYear, toMonth, 1);
		Date theDate = calendar.getTime();

		calendar = new GregorianCalendar(toYear - 100, toMonth, 1);
		earlist = calendar.getTime();

		calendar = new GregorianCalendar(toYear + 100, toMonth, 1);
		latest = calendar.getTime();

		// The editor shows only month and year, so the day part is always the first unless the
		// model is set elsewhere.
		sdm1 = new SpinnerDateModel(theDate, earlist, latest, Calendar.YEAR);

		minDateJSpinnerPlotSelection = new JSpinner(sdm1);
		minDateJSpinnerPlotSelection
				.setEditor(new JSpinner.DateEditor(minDateJSpinnerPlotSelection, "MMM yyyy"));
		startDateJPanel.add(minDateJSpinnerPlotSelection);
		dateJPanel.add(startDateJPanel);

		JPanel endDateJPanel = new JPanel();
		endDateJPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Ending Date", TitledBorder.CENTER,
				TitledBorder.TOP));

		sdm2 = new SpinnerDateModel(theDate, earlist, latest, Calendar.YEAR);

		maxDateJSpinnerPlotSelection = new JSpinner(sdm2);
		maxDateJSpinnerPlotSelection
				.setEditor(new JSpinner.DateEditor(maxDateJSpinnerPlotSelection, "MMM yyyy"));
		endDateJPanel.add(maxDateJSpinnerPlotSelection);
		dateJPanel.add(endDateJPanel);

		dataSelectionJPanel.add(dateJPanel);

		// add JList
		JPanel listJPanel = new JPanel(new GridLayout(3, 1));
		dataSelectionJPanel.add(listJPanel);
		JScrollPane jScrolPane;

		// Source
		sourceListPlotSelection = new JList<>(LinacSourceType.values());
		// The source, beam type and data type lists are stacked in a three-row grid, each in a
		// 100x80 scroll pane.
		jScrolPane = new JScrollPane(sourceListPlotSelection);
		jScrolPane.setPreferredSize(new Dimension(100, 80));
		jScrolPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Source", TitledBorder.CENTER, TitledBorder.TOP));
		listJPanel.add(jScrolPane);

		// Beam type
		beamTypeListPlotSelection = new JList<>(LinacBeamType.values());
		jScrolPane = new JScrollPane(beamTypeListPlotSelection);
		jScrolPane.setPreferredSize(new Dimension(100, 80));
		jScrolPane.setBorder(
				BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Beam Type",
						TitledBorder.CENTER, TitledBorder.TOP));
		listJPanel.add(jScrolPane);

		// Data Type
		dataTypeListPlotSelection = new JList<>(DataType.values());
		jScrolPane = new JScrollPane(dataTypeListPlotSelection);
		jScrolPane.setPreferredSize(new Dimension(100, 80));
		jScrolPane.setBorder(
				BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Data Type",
						TitledBorder.CENTER, TitledBorder.TOP));
		listJPanel.add(jScrolPane);

		// Wire
		wireListPlotSelection = new JList<>(Wire.values());
		// The wire list has no preferred size set, so its scroll pane takes its size from the
		// list.
		jScrolPane = new JScrollPane(wireListPlotSelection);
		jScrolPane.setBorder(
				BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Wire",
						TitledBorder.CENTER, TitledBorder.TOP));
		dataSelectionJPanel.add(jScrolPane);

		// Intensity and position planes
		JPanel planeJPanel = new JPanel(new BorderLayout());
		dataSelectionJPanel.add(planeJPanel);
		JPanel planeList = new JPanel(new GridLayout(2, 1));
		planeJPanel.add(planeList, BorderLayout.CENTER);

		// The position plane selection feeds Wire.getPositionDevice and the intensity plane
		// selection feeds Wire.getIntensityDevice in Get Data.
		positionPlaneListPlotSelection = new JList<>(Plane.values());
		jScrolPane = new JScrollPane(positionPlaneListPlotSelection);
		jScrolPane.setPreferredSize(new Dimension(100, 100));
		jScrolPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Position Plane", TitledBorder.CENTER, TitledBorder.TOP));
		planeList.add(jScrolPane);

		intensityPlaneListPlotSelection = new JList<>(Plane.values());
		jScrolPane = new JScrollPane(intensityPlaneListPlotSelection);
		jScrolPane.setPreferredSize(new Dimension(100, 100));
		jScrolPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Intensity Plane", TitledBorder.CENTER, TitledBorder.TOP));
		planeList.add(jScrolPane);

		// same plane compare only
		samePlaneOnlyJCB = new JCheckBox("Same Plane");
		samePlaneOnlyJCB.setSelected(true);
		planeJPanel.add(samePlaneOnlyJCB, BorderLayout.SOUTH);

		// add Clear Selection button
		clearSelectionButtonPlotSelection = new JButton("Clear Selection");
		clearSelectionButtonPlotSelection.addActionListener(new ClearSelectionButtonPlotSelectionListener());
		dataSelectionJPanel.add(clearSelectionButtonPlotSelection);

		// add Get Data button
		getDataButton = new JButton("Get Data");
		getDataButton.addActionListener(new getDataButtonListener());
		dataSelectionJPanel.add(getDataButton);

	} // end FileScanPlotJPanel constructor

	/**
	 * A chart window built once from the current records, flags and plot settings; later edits in
	 * the options frame do not change a window that is already open.
	 */
	class ScanPlotFrame extends JControlsFrame {
		private static final long serialVersionUID = 1L;
		final SimpleDateFormat titleDateFormat = new SimpleDateFormat("MMM yyyy");
		Random random = new Random();

		ScanPlotFrame() {
			super();

			JPanel horriLayoutJpanel;
			JPanel gridLayoutJpanel;

			Chart chart;
			JPanel chartJPanel;
			ChartRenderer renderer;
			ScatterChartRenderer scatterRenderer;
			PolylineChartRenderer polylineRenderer;

			Point loc;
			Color color;
			int k;
			DefaultDataSet ds;
			BasicStroke stroke;
			DataPickerInteractor dataPickerInteractor;
			ZoomInteractor zoomInteractor;
			String signalDev;

			setSize(1100, 850);
			// Opens offset by 30 and 50 pixels from the main application frame.
			loc = LinacWireScan.jFrame.getLocation();
			setLocation(new Point((int) (loc.getX() + 30), (int) (loc.getY() + 50)));
			setDefaultCloseOperation(JControlsFrame.DISPOSE_ON_CLOSE);
			setTitle("Linac Wire Scan Scan Data");
			setLayout(new BorderLayout());

			gridLayoutJpanel = new JPanel();
			gridLayoutJpanel.setLayout(new BorderLayout());
			add(gridLayoutJpanel, BorderLayout.CENTER);

			horriLayoutJpanel = new JPanel(new GridLayout(1, 1));
			gridLayoutJpanel.add(horriLayoutJpanel, BorderLayout.CENTER);

			chart = new Chart();
			dataPickerInteractor = new DataPickerInteractor();
			chart.addInteractor(dataPickerInteractor);
			zoomInteractor = new ZoomInteractor();
			zoomInteractor.setAnimationStep(0);
			chart.addInteractor(zoomInteractor);

			chart.setDoubleBuffered(false);
			chart.setAutoAntiAliasing(false);
			chart.setAntiAliasingText(false);
			chart.setAntiAliasing(false);

			chart.setXScaleVisible(true);
			chart.setYScaleVisible(true);
			chart.setXGridVisible(false);
			chart.setYGridVisible(false);
			chart.getXScale().setTitle("Position(mm)");
			chart.getYScale().setTitle("Intensity");

			// Autorange is off, so the axes show exactly the limits from the parameters table
			// rather than fitting the data.
			chart.getXAxis().setAutoRange(false);
			chart.getXAxis().setRange(positionMin, positionMax);
			chart.getYAxis().setAutoRange(false);
			// When min exceeds max, the range is given in ascending order and the axis is flipped;
			// the defaults 0 and -1 land here.
			if (signalMin > signalMax) { // then reverse axis
				chart.getYAxis().setRange(signalMax, signalMin);
				chart.getYAxis().setReversed(true);
			} else {
				chart.getYAxis().setRange(signalMin, signalMax);
				chart.getYAxis().setReversed(false);
			}
			chart.getYAxis().addAxisListener(new ScanPlotYAxisListener());

			// k counts only plotted records, so skipped records do not use up colours.
			k = 0;
			for (int i = 0; i < wireScanFitRecords.length; i++) {
				// skip records not selected for plotting
				if (!plotRecord[i])
					continue;
				// select a color from PlotColor
				color = PlotColor.getPlotColor(k).color();
				// After the last PlotColor the index goes back to 0, so with n colours the record
				// plotted at position n+1 reuses the first colour.
				k++;
				if (k >= PlotColor.values().length)
					k = 0;
				ds = null;

				// Each record gets its own renderer: a polyline with the set line width, or a
				// scatter plot with the set marker size.
				if (lines) {
					polylineRenderer = new PolylineChartRenderer();
					stroke = new BasicStroke(lineWidth);
					// set color
					polylineRenderer.setStyle(0, new Style(stroke, color, Color.white));
					renderer = polylineRenderer;
				} else {
					scatterRenderer = new ScatterChartRenderer();
					scatterRenderer.setStyle(0, new Style(color, Color.white));
					scatterRenderer.setMarkerSize(pointSize);
					renderer = scatterRenderer;
				}
				// Every renderer has its own data source holding one data set, so each record
				// appears as its own legend entry.
				renderer.setDataSource(new DefaultDataSource());
				// The legend label is the record's intensity device followed by its date in
				// day-month-year form.
				signalDev = wireScanFitRecords[i].fitScanData.intensityDevice;
				ds = new DefaultDataSet(
						signalDev + " " + simpleDateDMYFormat.format(wireScanFitRecords[i].date),
						wireScanFitRecords[i].fitScanData.numberOfPoints, true);
				renderer.getDataSource().addDataSet(ds);
				// Reads numberOfPoints entries from the position and intensity arrays, so both
				// must be at least that long.
				for (int j = 0; j < wireScanFitRecords[i].fitScanData.numberOfPoints; j++) {

					ds.add(wireScanFitRecords[i].fitScanData.position[j],
							wireScanFitRecords[i].fitScanData.intensity[j]);
				} // for j
				chart.addRenderer(renderer);
			} // for i

			// show legend unless 'No Legend' is selected
			if (!legendNoneRB.isSelected()) {
				// North and East place the legend beside the chart; Inside, the default, makes it
				// a floating legend with partial transparency.
				if (legendNorthRB.isSelected()) {
					chart.setLegendPosition("North");
				} else if (legendEastRB.isSelected()) {
					chart.setLegendPosition("East");
				} else {
					chart.setLegendPosition("Floating");
					chart.getLegend().setAlpha(100);
				}
				chart.setLegendVisible(true);
				chart.getLegend().setBackground(Color.white);
			}
			// The chart fills a titled panel inside the 1x1 grid in the frame's centre.
			chartJPanel = new JPanel(new BorderLayout());
			chartJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.blue), "Scan Data", TitledBorder.CENTER,
					TitledBorder.TOP));
			horriLayoutJpanel.add(chartJPanel);
			chartJPanel.add(chart, BorderLayout.CENTER);

		} // end ScanPlotFrame constructor

		protected void jbinit() {
		}

		protected void safeClose() {
			super.safeClose();
		}

		/**
		 * Watches the Y axis and swaps the bounds of its visible range if min ends up above max,
		 * for example after a zoom.
		 */
		class ScanPlotYAxisListener implements AxisListener {

			public void axisChanged(AxisEvent event) {
				// ensure min < max
				DataRange range;
				double min;
				double max;

				range = event.getAxis().getVisibleRange();
				min = range.getMin();
				max = range.getMax();
				if (min > max)
					range.set(max, min);
			}

		} // end ScanPlotYAxisListener
	} // end ScanPlotFrame

	/**
	 * Options window for the current records: Set ALL and Clear ALL buttons, the data set link
	 * box, the parameters table, the line or point choice, the legend position, and the records
	 * table with Plot and Return buttons.
	 */
	class PlotOptionsRecordsFrame extends JControlsFrame {
		private static final long serialVersionUID = 1L;

		PlotParametersJTable plotParametersJTable;
		DataRecordsJTable dataRecordsJTable;
		/**
		 * When ticked, toggling one record's Plot box sets every record with the same data set
		 * number to the same value.
		 */
		JCheckBox plotRecordChangeViaDataSetCB;

		PlotOptionsRecordsFrame() {
			super();

			setDefaultCloseOperation(JControlsFrame.DISPOSE_ON_CLOSE);

			setTitle("Plot Parameters");

			// add buttons
			JPanel buttonJPanel;
			JPanel plotRecordJPanel;
			JButton setAllButton;
			JButton clearAllButton;

			setSize(new Dimension(1200, 800));
			setLayout(new BorderLayout());

			JPanel jPanel = new JPanel(new BorderLayout());
			add(jPanel, BorderLayout.CENTER);

			JPanel plotOptionJPanel = new JPanel();
			plotOptionJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.blue), "Plot Options", TitledBorder.CENTER,
					TitledBorder.TOP));
			jPanel.add(plotOptionJPanel, BorderLayout.NORTH);

			plotRecordJPanel = new JPanel(new GridLayout(3, 1));
			plotRecordJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.blue), "Plot Record", TitledBorder.CENTER,
					TitledBorder.TOP));
			plotOptionJPanel.add(plotRecordJPanel);

			setAllButton = new JButton("Set ALL");
			plotRecordJPanel.add(setAllButton);
			// Sets every plot flag to true through the table model, so the Plot column is redrawn.
			setAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Linking is turned off during the loop so each setValueAt changes only its
					// own row instead of rewriting its whole data set again; it is then restored
					// from the checkbox.
					dataRecordsJTable.setPlotRecordChangeViaDataSet(false);
					for (int i = 0; i < plotRecord.length; i++) {
						plotRecord[i] = new Boolean(true);
						dataRecordsJTable.getModel().setValueAt(plotRecord[i], i, 0);
					}
					dataRecordsJTable.setPlotRecordChangeViaDataSet(plotRecordChangeViaDataSetCB.isSelected());
				}
			});

			clearAllButton = new JButton("Clear ALL");
			plotRecordJPanel.add(clearAllButton);
			// Same as Set ALL, but it clears every flag, so a plot frame built afterwards draws no
			// curves.
			clearAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dataRecordsJTable.setPlotRecordChangeViaDataSet(false);
					for (int i = 0; i < plotRecord.length; i++) {
						plotRecord[i] = new Boolean(false);
						dataRecordsJTable.getModel().setValueAt(plotRecord[i], i, 0);
					}
					dataRecordsJTable.setPlotRecordChangeViaDataSet(plotRecordChangeViaDataSetCB.isSelected());
				}
			});

			plotRecordChangeViaDataSetCB = new JCheckBox("Change via Data Set");
			plotRecordJPanel.add(plotRecordChangeViaDataSetCB);
			// Keeps the table's linking mode in step with the checkbox whenever the box is
			// toggled.
			plotRecordChangeViaDataSetCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dataRecordsJTable.setPlotRecordChangeViaDataSet(plotRecordChangeViaDataSetCB.isSelected());
				}
			});

			// plot parameters
			JTable parametersJTable = new PlotParametersJTable();
			// The header is added separately below because the table is not inside a scroll pane.
			parametersJTable.setBackground(Color.white);

			JPanel paramJPanel = new JPanel();
			paramJPanel.setLayout(new BorderLayout());
			paramJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.blue), "Plot Limits", TitledBorder.CENTER,
					TitledBorder.TOP));
			paramJPanel.add(parametersJTable, BorderLayout.CENTER);
			paramJPanel.add(parametersJTable.getTableHeader(), BorderLayout.PAGE_START);
			plotOptionJPanel.add(paramJPanel);

			JPanel lineSymbolJPanel = new JPanel(new GridLayout(2, 1));
			lineSymbolJPanel.setBorder(BorderFactory.createLineBorder(Color.blue));
			lineSymbolJPanel.setBackground(Color.white);

			ButtonGroup buttongroup = new ButtonGroup();

			// Both buttons share one listener that sets lineRadioButtonState from the button text;
			// the initial selection restores the last choice.
			JRadioButton lineRadioButton = new JRadioButton("Lines");
			lineRadioButton.setBackground(Color.white);
			lineRadioButton.addActionListener(new LineRadioButtonListener());
			buttongroup.add(lineRadioButton);
			lineSymbolJPanel.add(lineRadioButton);

			JRadioButton pointRadioButton = new JRadioButton("Points");
			pointRadioButton.setBackground(Color.white);
			pointRadioButton.addActionListener(new LineRadioButtonListener());
			buttongroup.add(pointRadioButton);
			lineSymbolJPanel.add(pointRadioButton);

			if (lineRadioButtonState) { // lines
				lineRadioButton.setSelected(true);
			} else { // points
				pointRadioButton.setSelected(true);
			}

			plotOptionJPanel.add(lineSymbolJPanel);

			// add radio buttons to select legend position
			JPanel legendJPanel;
			ButtonGroup legendButtonGroup;

			// Each options frame creates new legend buttons and stores them in the outer fields,
			// replacing those of the previous frame, and Inside is selected again every time.
			legendJPanel = new JPanel(new GridLayout(4, 1));
			legendJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.blue), "Legend Positon", TitledBorder.CENTER,
					TitledBorder.TOP));
			legendJPanel.setPreferredSize(new Dimension(100, 100));
			legendButtonGroup = new ButtonGroup();
			legendNorthRB = new JRadioButton("North");
			legendNorthRB.setBackground(Color.white);
			legendButtonGroup.add(legendNorthRB);
			legendJPanel.add(legendNorthRB);
			legendEastRB = new JRadioButton("East");
			legendEastRB.setBackground(Color.white);
			legendButtonGroup.add(legendEastRB);
			legendJPanel.add(legendEastRB);
			legendInsideRB = new JRadioButton("Inside");
			legendInsideRB.setBackground(Color.white);
			legendButtonGroup.add(legendInsideRB);
			legendJPanel.add(legendInsideRB);
			legendNoneRB = new JRadioButton("No Legend");
			legendNoneRB.setBackground(Color.white);
			legendButtonGroup.add(legendNoneRB);
			legendJPanel.add(legendNoneRB);
			legendInsideRB.setSelected(true); // default
			plotOptionJPanel.add(legendJPanel);

			// add records

			JPanel dataRecordsJPanel = new JPanel();
			dataRecordsJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.blue), "Data Records", TitledBorder.CENTER,
					TitledBorder.TOP));
			jPanel.add(dataRecordsJPanel, BorderLayout.CENTER);

			// A new checkbox starts unticked, so a fresh table starts with linking off.
			dataRecordsJTable = new DataRecordsJTable(plotRecordChangeViaDataSetCB.isSelected());
			int A_X = JTable.AUTO_RESIZE_OFF;
			dataRecordsJTable.setAutoResizeMode(A_X);
			Dimension d = dataRecordsJTable.getPreferredScrollableViewportSize();
			// The viewport keeps its preferred height but takes the fixed total column width,
			// because autoresize is off.
			d = new Dimension(dataRecordsJTable.getRowWidth(), (int) d.getHeight());
			dataRecordsJTable.setPreferredScrollableViewportSize(d);

			dataRecordsJPanel.add(new JScrollPane(dataRecordsJTable));

			JButton returnButton = new JButton("Return");
			// Clears the outer reference so Get Data does not try to dispose a frame that is
			// already gone.
			returnButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
					plotOptionsRecordsFrame = null;
				}
			});

			JButton plotButton = new JButton("Plot");
			// Every click builds a separate ScanPlotFrame from the settings at that moment, so
			// several plot windows can be open at once.
			plotButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					lines = lineRadioButtonState;
					new ScanPlotFrame();
				}
			});

			buttonJPanel = new JPanel();
			buttonJPanel.add(plotButton);
			buttonJPanel.add(returnButton);
			add(buttonJPanel, BorderLayout.SOUTH);

			setLocationRelativeTo(LinacWireScan.jFrame);
		} // PlotOptionsRecordsFrame constructor

		protected void jbinit() {
		}

		protected void safeClose() {
			super.safeClose();
		}

	} // end PlotOptionsRecordsFrame

	/**
	 * Any button whose text is not exactly Lines, such as Points, sets scatter plotting.
	 */
	class LineRadioButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JRadioButton rb;

			if (!(e.getSource() instanceof JRadioButton))
				return;
			rb = (JRadioButton) e.getSource();
			lineRadioButtonState = rb.getText().equals("Lines");
		} // end actionPerformed

	} // end LineRadioButtonListener

	/**
	 * Read-only table of the loaded records with an editable Plot column that writes into
	 * plotRecord and can spread a change across a data set.
	 */
	public class DataRecordsJTable extends JTable {
		/**
		 * Must be set before the model is created, because the model sizes its data array from it
		 * when its fields are initialised.
		 */
		int numRow = 0;
		private static final int NUMCOL = 9;
		TableModel model;
		private static final long serialVersionUID = 1L;
		private int rowWidth = 0;
		boolean plotRecordChangeViaDataSet;

		class DataRecordsJTableModel extends AbstractTableModel {
			private static final long serialVersionUID = 1L;
			// Data members
			String[] columnNames = new String[NUMCOL];
			/**
			 * Sized from numRow at model creation, so the row count stays fixed even if
			 * wireScanFitRecords is replaced later.
			 */
			Object[][] data = new Object[numRow][NUMCOL];

			public DataRecordsJTableModel() {
				columnNames[0] = "Plot";
				columnNames[1] = "Record";
				columnNames[2] = "Data Title";
				columnNames[3] = "Data Set";
				columnNames[4] = "Date";
				columnNames[5] = "Scan Device";
				columnNames[6] = "Position Device";
				columnNames[7] = "Signal Device";
				columnNames[8] = "Same Plane";

				for (int i = 0; i < numRow; i++) {
					data[i][0] = plotRecord[i];
					data[i][1] = new Integer(wireScanFitRecords[i].getRecord());
					data[i][2] = wireScanFitRecords[i].getDataTitle();
					data[i][3] = new Integer(wireScanFitRecords[i].getDataSet());
					data[i][4] = simpleDateFormat.format(wireScanFitRecords[i].getDate());
					data[i][5] = wireScanFitRecords[i].getScanDevice();
					data[i][6] = wireScanFitRecords[i].getPositionDevice();
					data[i][7] = wireScanFitRecords[i].getSignalDevice();
					data[i][8] = new Boolean(wireScanFitRecords[i].isSamePlane());
				}
			}

			public int getColumnCount() {
				return columnNames.length;
			}

			public int getRowCount() {
				return data.length;
			}

			public String getColumnName(int col) {
				return columnNames[col];
			}

			public Object getValueAt(int row, int col) {
				return data[row][col];
			}

			public Class<?> getColumnClass(int c) {
				// Types each column from row 0, which always exists because Get Data opens this
				// table only after at least one record is read.
				return getValueAt(0, c).getClass();
			}

			/**
			 * Only the Plot checkbox column is editable.
			 */
			public boolean isCellEditable(int row, int col) {
				if (col == 0)
					return true;
				return false;
			}

			/**
			 * Writes the new flag to the cell and to plotRecord. With linking on, rows sharing
			 * this row's data set number are changed too and the whole table is refreshed;
			 * otherwise only this cell is.
			 */
			public void setValueAt(Object value, int row, int col) {
				Boolean b;
				int dataSet;

				if (col != 0)
					return;

				data[row][col] = value;
				b = (Boolean) value;
				plotRecord[row] = b;

				// For example, if rows 0, 2 and 5 have data set 7, unticking row 2 also unticks
				// rows 0 and 5.
				if (plotRecordChangeViaDataSet) {
					dataSet = wireScanFitRecords[row].getDataSet();
					for (int i = 0; i < numRow; i++) {
						// don't change record that prompted change and only
						// change records in the same data set.
						if (i == row)
							continue;
						if (dataSet != wireScanFitRecords[i].getDataSet())
							continue;
						data[i][col] = value;
						plotRecord[i] = b;
					} // end for i

					fireTableDataChanged();
				} else {
					fireTableCellUpdated(row, col);
				}
			}
		} // end DataRecordsJTableModel

		public DataRecordsJTable(boolean plotRecordChangeViaDataSet) {
			this.plotRecordChangeViaDataSet = plotRecordChangeViaDataSet;
			// Set before the model is built, so the model and its data array cover every loaded
			// record.
			numRow = wireScanFitRecords.length;
			setModel(new DataRecordsJTableModel());
			model = this.getModel();

			for (int i = 0; i < NUMCOL; i++) {
				getColumnModel().getColumn(i).setPreferredWidth(100);
			}

			getColumnModel().getColumn(1).setPreferredWidth(75);
			getColumnModel().getColumn(2).setPreferredWidth(250);
			getColumnModel().getColumn(3).setPreferredWidth(75);
			getColumnModel().getColumn(4).setPreferredWidth(150);
			getColumnModel().getColumn(5).setPreferredWidth(100);
			getColumnModel().getColumn(6).setPreferredWidth(100);
			getColumnModel().getColumn(7).setPreferredWidth(100);
			getColumnModel().getColumn(8).setPreferredWidth(125);
			// The sum of the preferred widths set above: 100 + 75 + 250 + 75 + 150 + 100 + 100 +
			// 100 + 125 = 1075.
			rowWidth = 1075;

			setShowGrid(false);
			// set color of cell data in column 1
			for (int r = 0; r < numRow; r++) {
				((JLabel) this.getCellRenderer(r, 1)).setForeground(darkGreen);
			}
			// prevent selection of 'click'ed cell
			this.getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);

		} // end DataRecordsJTable

		/**
		 * Used by the options frame as the width of the records viewport.
		 */
		public int getRowWidth() {
			return rowWidth;
		}

		public void setPlotRecordChangeViaDataSet(boolean plotRecordChangeViaDataSet) {
			this.plotRecordChangeViaDataSet = plotRecordChangeViaDataSet;
		}
	} // end DataRecordsJTable

} // end FileScanPlotJPanel
