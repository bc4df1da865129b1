/*
 * Builds a two-part Swing panel for filtering stored wire scan fit records and plotting them
 * against wire z position. The top part holds date spinners and enum lists; the bottom part holds
 * wire range combo boxes and two editable tables whose models write straight into this panel's
 * plot fields. Pressing Plot turns the list selections into position and intensity device name
 * arrays, reads matching records into the shared wireScanFitRecords field, and then builds a
 * CategoryPlotFrame. That frame reads wireScanFitRecords and the current option fields to scatter
 * peak position and sigma per plane, so it must be created only after the field is filled.
 */
package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;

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
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class WirePlotJPanel extends JPanel {
	// The WirePlotJPanel plots wire scan fit parameter vs z position

	private static final long serialVersionUID = 1L;

	/**
	 * Copied from LinacWireScan when the panel is built; used for the value column text of both
	 * tables and as the default second plane color.
	 */
	Color darkGreen = LinacWireScan.darkGreen;
	static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"d-MMM-yyyy HH:mm:ss");

	// Plot Data
	WireScanFitRecord wireScanFitRecords[];

	// JListJPanel
	JSpinner minDateJSpinnerPlotSelection;
	JSpinner maxDateJSpinnerPlotSelection;
	JList sourceListPlotSelection;
	JList beamTypeListPlotSelection;
	JList dataTypeListPlotSelection;
	JList wireListPlotSelection;
	JList intensityPlaneListPlotSelection;
	JList positionPlaneListPlotSelection;
	JCheckBox samePlaneOnlyJCB;
	JButton clearSelectionButtonPlotSelection;
	JButton plotButtonPlotSelection;
	JComboBox minWireJComboBox;
	JComboBox maxWireJComboBox;
	JCheckBox wireLabelsCB;
	JCheckBox displayLegendCB;

	/**
	 * Defaults to the first and last Wire; CategoryPlotFrame overwrites both from the combo boxes,
	 * swapping them if they are reversed.
	 */
	Wire minWire;
	Wire maxWire;
	int numWire;

	// Plot Parameters
	double positionMin = -40;
	double positionMax = 40;
	double sigmaMin = 0.;
	double sigmaMax = 5.;
	double plotZSigma = .05;
	int pointSize = 3;
	/**
	 * Fraction passed to DataIndicator.setTextLocation; wire labels are drawn only when the value
	 * is strictly between 0 and 1.
	 */
	double wireLabelPosition = .05;
	/**
	 * Field initializers run in textual order, so darkGreen is already set when this array is
	 * built; moving this line above darkGreen would put null in slot 1. Index j here is paired
	 * with Plane.getPlane(j) by the plot frame.
	 */
	Color signalPlaneColor[] = { Color.red, darkGreen, Color.blue };
	PlotSymbol[] signalPlotSymbol = { PlotSymbol.Circle, PlotSymbol.Circle,
			PlotSymbol.Circle };

	// Constructor
	WirePlotJPanel() {

		// MAIN
		setLayout(new GridLayout(2, 1));

		// JLISTJPANEL
		JPanel jListJPanel = new JPanel();
		jListJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.blue), "Data Selection", 2, 2));
		add(jListJPanel);

		// JSPINNER DATE
		JPanel dateSelectJPanel = new JPanel();
		dateSelectJPanel.setLayout(new GridLayout(2, 1));

		JPanel minDateJPanel = new JPanel();
		minDateJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.blue), "Starting Date", 2, 2));
		// Both spinners start at day 1 of the current month at midnight. For example, any day in a
		// given month gives the first of that month.
		Calendar calendar = Calendar.getInstance();
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);
		calendar = new GregorianCalendar(currentYear, currentMonth, 1);
		Date initDate = calendar.getTime();
		// The bounds are 100 years before and 100 years after initDate: the second add of +200
		// starts from the already shifted -100 date.
		calendar.add(Calendar.YEAR, -100);
		Date startDate = calendar.getTime();
		calendar.add(Calendar.YEAR, +200);
		Date endDate = calendar.getTime();
		SpinnerDateModel minDateSpinnerModel = new SpinnerDateModel(initDate,
				startDate, endDate, Calendar.YEAR);
		minDateJSpinnerPlotSelection = new JSpinner(minDateSpinnerModel);
		// The editor shows only month and year, matching the month-based record read in the Plot
		// listener.
		minDateJSpinnerPlotSelection.setEditor(new JSpinner.DateEditor(
				minDateJSpinnerPlotSelection, "MMM yyyy"));
		minDateJPanel.add(minDateJSpinnerPlotSelection);
		dateSelectJPanel.add(minDateJPanel);

		JPanel maxDateJPanel = new JPanel();
		maxDateJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.blue), "Ending Date", 2, 2));
		SpinnerDateModel maxDateSpinnerModel = new SpinnerDateModel(initDate,
				startDate, endDate, Calendar.YEAR);
		maxDateJSpinnerPlotSelection = new JSpinner(maxDateSpinnerModel);
		maxDateJSpinnerPlotSelection.setEditor(new JSpinner.DateEditor(
				maxDateJSpinnerPlotSelection, "MMM yyyy"));
		maxDateJPanel.add(maxDateJSpinnerPlotSelection);
		dateSelectJPanel.add(maxDateJPanel);
		jListJPanel.add(dateSelectJPanel);

		// SOURCE AND BEAM TYPE
		JPanel sourceAndBeamTypeJPanel = new JPanel(new GridLayout(3, 1));
		jListJPanel.add(sourceAndBeamTypeJPanel);

		// Empty selections in the source, beam type and data type lists are passed on as empty
		// arrays; empty wire and plane selections are widened to all values by the Plot listener.
		sourceListPlotSelection = new JList(LinacSourceType.values());
		JScrollPane sourceJScrollPane = new JScrollPane(
				sourceListPlotSelection);
		sourceJScrollPane.setPreferredSize(new Dimension(100, 80));
		sourceJScrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Source", 2, 2));
		sourceAndBeamTypeJPanel.add(sourceJScrollPane);

		beamTypeListPlotSelection = new JList(LinacBeamType.values());
		JScrollPane beamTypeJScrollPane = new JScrollPane(
				beamTypeListPlotSelection);
		beamTypeJScrollPane.setPreferredSize(new Dimension(100, 80));
		beamTypeJScrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Beam Type", 2, 2));
		sourceAndBeamTypeJPanel.add(beamTypeJScrollPane);

		dataTypeListPlotSelection = new JList(DataType.values());
		JScrollPane dataTypeJScrollPane = new JScrollPane(
				dataTypeListPlotSelection);
		dataTypeJScrollPane.setPreferredSize(new Dimension(100, 80));
		dataTypeJScrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Data Type", 2, 2));
		sourceAndBeamTypeJPanel.add(dataTypeJScrollPane);

		wireListPlotSelection = new JList(Wire.values());
		JScrollPane wireJScrollPane = new JScrollPane(wireListPlotSelection);
		wireJScrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Wire", 2, 2));
		jListJPanel.add(wireJScrollPane);

		JPanel positionAndIntensityPlaneJPanel = new JPanel(new BorderLayout());
		jListJPanel.add(positionAndIntensityPlaneJPanel);

		JPanel planeJPanel = new JPanel(new GridLayout(2, 1));
		positionAndIntensityPlaneJPanel.add(planeJPanel, BorderLayout.CENTER);

		positionPlaneListPlotSelection = new JList(Plane.values());
		JScrollPane positionPlaneJScrollPane = new JScrollPane(
				positionPlaneListPlotSelection);
		positionPlaneJScrollPane.setPreferredSize(new Dimension(100, 100));
		positionPlaneJScrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Position Plane",
				2, 2));
		planeJPanel.add(positionPlaneJScrollPane);

		intensityPlaneListPlotSelection = new JList(Plane.values());
		JScrollPane intensityPlaneJScrollPane = new JScrollPane(
				intensityPlaneListPlotSelection);
		intensityPlaneJScrollPane.setPreferredSize(new Dimension(100, 100));
		intensityPlaneJScrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Intensity Plane",
				2, 2));
		planeJPanel.add(intensityPlaneJScrollPane);

		// Checked by default; its state is passed as samePlane to readRecordsMonth.
		samePlaneOnlyJCB = new JCheckBox("Same Plane");
		samePlaneOnlyJCB.setSelected(true);
		positionAndIntensityPlaneJPanel.add(samePlaneOnlyJCB,
				BorderLayout.SOUTH);

		// BUTTONS
		clearSelectionButtonPlotSelection = new JButton("Clear Selection");
		clearSelectionButtonPlotSelection
				.addActionListener(new ClearSelectionButtonPlotSelectionListener());
		jListJPanel.add(clearSelectionButtonPlotSelection);

		plotButtonPlotSelection = new JButton("Plot");
		plotButtonPlotSelection
				.addActionListener(new plotButtonPlotSelectionListener());
		jListJPanel.add(plotButtonPlotSelection);

		// JCOMBOBOX(WIRE) AND PARAMETERSTJPANEL
		JPanel plotOptionsJPanel = new JPanel();
		plotOptionsJPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Plot Options", 2,
				2));
		add(plotOptionsJPanel);

		// numWire is the count of Wire constants; the plot frame uses a local numWire for the
		// selected range instead.
		numWire = Wire.values().length;
		minWire = Wire.values()[0];
		maxWire = Wire.values()[numWire - 1];

		JPanel wireComoboJPanel = new JPanel(new GridLayout(2, 1));
		plotOptionsJPanel.add(wireComoboJPanel);

		minWireJComboBox = new JComboBox(Wire.values());
		minWireJComboBox.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Min Wire", 2, 2));
		minWireJComboBox.setSelectedItem(minWire);
		wireComoboJPanel.add(minWireJComboBox);

		maxWireJComboBox = new JComboBox(Wire.values());
		maxWireJComboBox.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Max Wire", 2, 2));
		maxWireJComboBox.setSelectedItem(maxWire);
		wireComoboJPanel.add(maxWireJComboBox);

		// Both tables build models bound to this panel's fields, so cell edits change the values
		// the next plot frame reads.
		JTable plotParametersJTable = new PlotParametersJTable();
		plotParametersJTable.setBackground(Color.white);

		JPanel plotParametersJPanel = new JPanel();
		plotParametersJPanel.setLayout(new BorderLayout());
		plotParametersJPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Plot Limits", 2, 2));
		plotParametersJPanel.add(plotParametersJTable, BorderLayout.CENTER);
		plotParametersJPanel.add(plotParametersJTable.getTableHeader(),
				BorderLayout.PAGE_START);
		plotOptionsJPanel.add(plotParametersJPanel);

		JTable planePlotParametersJTable = new PlanePlotParametersJTable();
		planePlotParametersJTable.setBackground(Color.white);

		JPanel planePlotParametersJPanel = new JPanel();
		planePlotParametersJPanel.setLayout(new BorderLayout());
		planePlotParametersJPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue),
				"Signal Plane Plot Options", 2, 2));
		planePlotParametersJPanel.add(planePlotParametersJTable,
				BorderLayout.CENTER);
		planePlotParametersJPanel.add(planePlotParametersJTable
				.getTableHeader(), BorderLayout.PAGE_START);
		plotOptionsJPanel.add(planePlotParametersJPanel);

		// DISPLAY OPTIONS
		JPanel wireLabelJPanel = new JPanel(new GridLayout(2, 1));
		wireLabelsCB = new JCheckBox("Display Wire Labels");
		wireLabelsCB.setSelected(true);
		wireLabelJPanel.add(wireLabelsCB);
		displayLegendCB = new JCheckBox("Display Legend");
		displayLegendCB.setSelected(true);
		wireLabelJPanel.add(displayLegendCB);
		plotOptionsJPanel.add(wireLabelJPanel);
	}

	// DATA SELECTION PANEL LISTENERS
	class ClearSelectionButtonPlotSelectionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// Ignores events from any other source, so the listener acts only for the Clear
			// Selection button.
			if (evt.getSource() != clearSelectionButtonPlotSelection)
				return;
			// Clears the six lists only; the date spinners, the Same Plane box and the plot
			// options keep their values.
			sourceListPlotSelection.clearSelection();
			beamTypeListPlotSelection.clearSelection();
			dataTypeListPlotSelection.clearSelection();
			wireListPlotSelection.clearSelection();
			intensityPlaneListPlotSelection.clearSelection();
			positionPlaneListPlotSelection.clearSelection();
			return;
		}
	}

	class plotButtonPlotSelectionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() != plotButtonPlotSelection)
				return;

			// A spinner value that is not a Date leaves the bound null, and the null is passed to
			// the record read.
			Date minDate = null;
			Object valueObject = minDateJSpinnerPlotSelection.getValue();
			if (valueObject instanceof Date)
				minDate = (Date) valueObject;
			Date maxDate = null;
			valueObject = maxDateJSpinnerPlotSelection.getValue();
			if (valueObject instanceof Date)
				maxDate = (Date) valueObject;

			LinacSourceType[] sourceSelectedArray = ConvertArray
					.convertObjectSourceArray(sourceListPlotSelection
							.getSelectedValues());

			LinacBeamType[] beamTypeSelectedArray = ConvertArray
					.convertObjectBeamTypeArray(beamTypeListPlotSelection
							.getSelectedValues());

			DataType[] dataTypeSelectedArray = ConvertArray
					.convertObjectDataTypeArray(dataTypeListPlotSelection
							.getSelectedValues());

			Wire[] wireSelectedArray = ConvertArray
					.convertObjectWireArray(wireListPlotSelection
							.getSelectedValues());
			// An empty wire or plane selection means all of them, so the device loops below always
			// have something to walk.
			if (wireSelectedArray.length <= 0) {
				wireSelectedArray = Wire.values();
			}

			Plane positionPlaneSelectedArray[] = ConvertArray
					.convertObjectPlaneArray(positionPlaneListPlotSelection
							.getSelectedValues());
			if (positionPlaneSelectedArray.length <= 0) {
				positionPlaneSelectedArray = Plane.values();
			}

			Plane intensityPlaneSelectedArray[] = ConvertArray
					.convertObjectPlaneArray(intensityPlaneListPlotSelection
							.getSelectedValues());
			if (intensityPlaneSelectedArray.length <= 0) {
				intensityPlaneSelectedArray = Plane.values();
			}

			// Stays null when every wire and every plane is in effect, whether selected or
			// defaulted, so the query gets null rather than the full device list. Otherwise two
			// passes run over the same wire-major, plane-minor order: the first counts non-null
			// devices to size the array and the second fills it. For example, 2 wires by 3 planes
			// with one pair lacking a device gives 5 names.
			String[] positionDeviceArray = null;
			if (wireSelectedArray.length != Wire.values().length
					|| positionPlaneSelectedArray.length != Plane.values().length) {
				int numPositionDevice = 0;
				for (int i = 0; i < wireSelectedArray.length; ++i) {
					for (int j = 0; j < positionPlaneSelectedArray.length; ++j) {
						if (Wire.getPositionDevice(wireSelectedArray[i],
								positionPlaneSelectedArray[j]) != null)
							++numPositionDevice;
					}
				}
				// With no device at all for the chosen wire and plane pairs, a red message is
				// shown and no records are read.
				if (numPositionDevice <= 0) {
					ApplicationMessageWindow.getApplicationMessageWindow()
							.info("No Position Devices Specfied", Color.red);
					return;
				}
				positionDeviceArray = new String[numPositionDevice];
				int index = 0;
				for (int i = 0; i < wireSelectedArray.length; ++i) {
					for (int j = 0; j < positionPlaneSelectedArray.length; ++j) {
						if (Wire.getPositionDevice(wireSelectedArray[i],
								positionPlaneSelectedArray[j]) != null) {
							positionDeviceArray[index] = Wire
									.getPositionDevice(wireSelectedArray[i],
											positionPlaneSelectedArray[j]);
							++index;
						}
					}
				}
			}

			// Same rule as the position devices: null when all wires and all planes are in effect,
			// otherwise counted and then filled in the same order.
			String[] intensityDeviceArray = null;
			if (wireSelectedArray.length != Wire.values().length
					|| intensityPlaneSelectedArray.length != Plane.values().length) {
				int numIntensityDevice = 0;
				for (int i = 0; i < wireSelectedArray.length; ++i) {
					for (int j = 0; j < intensityPlaneSelectedArray.length; ++j) {
						if (Wire.getIntensityDevice(wireSelectedArray[i],
								intensityPlaneSelectedArray[j]) != null)
							++numIntensityDevice;
					}
				}
				if (numIntensityDevice <= 0) {
					ApplicationMessageWindow.getApplicationMessageWindow()
							.info("No Intensity Devices Specfied", Color.red);
					return;
				}
				intensityDeviceArray = new String[numIntensityDevice];
				int index = 0;
				for (int i = 0; i < wireSelectedArray.length; ++i) {
					for (int j = 0; j < intensityPlaneSelectedArray.length; ++j) {
						if (Wire.getIntensityDevice(wireSelectedArray[i],
								intensityPlaneSelectedArray[j]) != null) {
							intensityDeviceArray[index] = Wire
									.getIntensityDevice(wireSelectedArray[i],
											intensityPlaneSelectedArray[j]);
							++index;
						}
					}
				}
			}

			boolean samePlane = samePlaneOnlyJCB.isSelected();

			// Replaces the shared record array on each Plot press; frames opened earlier already
			// copied their points into their own data sets.
			wireScanFitRecords = WireScanFitRecord.readRecordsMonth(minDate,
					maxDate, sourceSelectedArray, beamTypeSelectedArray, null,
					positionDeviceArray, intensityDeviceArray, samePlane,
					dataTypeSelectedArray, null);
			// A null result returns with no message, while an empty result shows a red message; in
			// both cases no frame is built.
			if (wireScanFitRecords == null)
				return;
			if (wireScanFitRecords.length <= 0) {
				ApplicationMessageWindow.getApplicationMessageWindow().info(
						"No DataBase Records corresponding to filter", Color.red);
				return;
			}

			// The frame is built here and not kept; its constructor reads wireScanFitRecords and
			// the option fields at this moment.
			new CategoryPlotFrame();
			return;
		}
	}

	// PARAMETERS JTABLE
	public class PlotParametersJTable extends JTable {
		TableModel model;
		private static final long serialVersionUID = 1L;
		/**
		 * Seven rows, one per plot parameter field; row indices here must match the branches in
		 * setValueAt.
		 */
		private static final int NUMROW = 7;
		private static final int NUMCOL = 2;

		/**
		 * Pattern used by the Double editor: up to three decimals, at least one integer digit, so
		 * 0.05 edits as "0.05".
		 */
		NumberFormat nf = new DecimalFormat("#0.###");

		public PlotParametersJTable() {
			setModel(new PlotParametersJTableModel());
			model = getModel();
			// Column 1 holds Double values, so this editor handles every value cell.
			setDefaultEditor(Double.class, new JTableDoubleEditor(nf));

			// All columns get 150, then column 1 is narrowed to 100.
			for (int i = 0; i < NUMCOL; ++i) {
				getColumnModel().getColumn(i).setPreferredWidth(150);
			}
			getColumnModel().getColumn(1).setPreferredWidth(100);
			setShowGrid(false);

			// Cells of column 1 share the renderer chosen for the Double class, so this colors the
			// value text dark green.
			for (int i = 0; i < NUMROW; ++i) {
				((JLabel) getCellRenderer(i, 1)).setForeground(darkGreen);
			}
			getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
		}

		class PlotParametersJTableModel extends AbstractTableModel {
			private static final long serialVersionUID = 1L;
			String columnNames[] = new String[NUMCOL];
			Object data[][] = new Object[NUMROW][NUMCOL];

			public PlotParametersJTableModel() {
				columnNames[0] = "";
				columnNames[1] = "";

				data[0][0] = "Min Position";
				data[0][1] = new Double(positionMin);
				data[1][0] = "Max Position";
				data[1][1] = new Double(positionMax);
				data[2][0] = "Min Sigma";
				data[2][1] = new Double(sigmaMin);
				data[3][0] = "Max Sigma";
				data[3][1] = new Double(sigmaMax);
				data[4][0] = "Point Size";
				data[4][1] = new Double(pointSize);
				data[5][0] = "Plot Z Sigma";
				data[5][1] = new Double(plotZSigma);
				data[6][0] = "Wire Label Position (0-1)";
				data[6][1] = new Double(wireLabelPosition);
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

			public Class getColumnClass(int c) {
				// The class is taken from row 0, so column 0 reports String and column 1 reports
				// Double, which selects the Double editor and renderer.
				return getValueAt(0, c).getClass();
			}

			/**
			 * Only the value column can be edited; the labels in column 0 are fixed.
			 */
			public boolean isCellEditable(int row, int col) {
				if (row < 0 || row > 6)
					return false;
				if (col == 1)
					return true;
				return false;
			}

			/**
			 * Values that are not Double, and cells outside column 1 or rows 0 to 6, are ignored.
			 * No range check is done here: the plot frame skips jitter when row 5 is negative and
			 * skips labels when row 6 is outside (0, 1).
			 */
			public void setValueAt(Object value, int row, int col) {
				if (col < 1 || col > 1)
					return;
				if (row < 0 || row >= NUMROW)
					return;
				if (!(value instanceof Double))
					return;
				// Truncation toward zero, then a floor of 1: 2.7 becomes 2, 0.4 becomes 0 and then
				// 1, -3 becomes 1. The whole number is stored back so the cell shows what is used.
				if (row == 4) {
					// point size is a whole number of at least 1
					int val = (int) ((Double) value).doubleValue();
					if (val < 1)
						val = 1;
					value = new Double(val);
				}
				data[row][col] = value;
				// Each row writes one outer field, which is how edits reach the plot frame.
				double valueDouble = ((Double) value).doubleValue();
				if (row == 0)
					positionMin = valueDouble;
				else if (row == 1)
					positionMax = valueDouble;
				else if (row == 2)
					sigmaMin = valueDouble;
				else if (row == 3)
					sigmaMax = valueDouble;
				else if (row == 4)
					pointSize = (int) valueDouble;
				else if (row == 5)
					plotZSigma = valueDouble;
				else if (row == 6)
					wireLabelPosition = valueDouble;
				return;
			}
		}
	}

	// PLANE PLOT PARAMETERS JTABLE
	public class PlanePlotParametersJTable extends JTable {
		TableModel model;
		private static final long serialVersionUID = 1L;
		/**
		 * Three rows for planes, indexed the same way as signalPlaneColor and signalPlotSymbol;
		 * three columns for name, color and symbol.
		 */
		private static final int NUMROW = 3;
		private static final int NUMCOL = 3;

		public PlanePlotParametersJTable() {
			setModel(new PlanePlotParametersJTableModel());
			model = getModel();

			// Every column gets 50, then the symbol column is widened to 75.
			for (int i = 0; i < NUMCOL; ++i) {
				getColumnModel().getColumn(i).setPreferredWidth(50);
			}
			getColumnModel().getColumn(2).setPreferredWidth(75);
			setShowGrid(false);

			for (int i = 0; i < NUMROW; ++i) {
				((JLabel) getCellRenderer(i, 1)).setForeground(darkGreen);
			}

			// Color cells use the custom renderer and editor; the symbol column gets a combo box
			// editor with every PlotSymbol value.
			setDefaultRenderer(Color.class, new JTableColorRenderer(true));
			setDefaultEditor(Color.class, new JTableColorEditor());

			JComboBox comboBox = new JComboBox();
			for (int i = 0; i < PlotSymbol.values().length; ++i)
				comboBox.addItem(PlotSymbol.values()[i]);

			getColumnModel().getColumn(2).setCellEditor(
					new DefaultCellEditor(comboBox));
			getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
		}

		class PlanePlotParametersJTableModel extends AbstractTableModel {
			private static final long serialVersionUID = 1L;
			String columnNames[] = new String[NUMCOL];
			Object data[][] = new Object[NUMROW][NUMCOL];

			public PlanePlotParametersJTableModel() {
				columnNames[0] = "Plane";
				columnNames[1] = "Color";
				columnNames[2] = "Symbol";

				data[0][0] = "Horz";
				data[0][1] = signalPlaneColor[0];
				data[0][2] = signalPlotSymbol[0];
				data[1][0] = "Vert";
				data[1][1] = signalPlaneColor[1];
				data[1][2] = signalPlotSymbol[1];
				data[2][0] = "U";
				data[2][1] = signalPlaneColor[2];
				data[2][2] = signalPlotSymbol[2];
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

			public Class getColumnClass(int c) {
				// Column classes come from row 0: String, Color and the PlotSymbol value's class.
				// This links column 1 to the Color renderer and editor installed in the
				// constructor.
				return getValueAt(0, c).getClass();
			}

			/**
			 * The plane names in column 0 are fixed; only color and symbol can be changed.
			 */
			public boolean isCellEditable(int row, int col) {
				if (row < 0 || row > (NUMROW - 1))
					return false;
				if (col == 1 || col == 2)
					return true;
				return false;
			}

			/**
			 * Column 1 accepts only a Color and column 2 only a PlotSymbol; a value of the wrong
			 * type is dropped without changing the cell. Row r writes index r of the shared
			 * arrays, which the frame uses for Plane.getPlane(r).
			 */
			public void setValueAt(Object value, int row, int col) {
				if (col < 1 || col > (NUMCOL - 1))
					return;
				if (row < 0 || row >= NUMROW)
					return;
				if (col == 1) {
					if (!(value instanceof Color))
						return;
					Color color = (Color) value;
					data[row][col] = value;
					if (row == 0)
						signalPlaneColor[0] = color;
					else if (row == 1)
						signalPlaneColor[1] = color;
					else if (row == 2)
						signalPlaneColor[2] = color;
				} else if (col == 2) {
					if (!(value instanceof PlotSymbol))
						return;
					PlotSymbol plotSymbol = (PlotSymbol) value;
					data[row][col] = value;
					if (row == 0)
						signalPlotSymbol[0] = plotSymbol;
					else if (row == 1)
						signalPlotSymbol[1] = plotSymbol;
					else if (row == 2)
						signalPlotSymbol[2] = plotSymbol;
				}
				return;
			}
		}
	}

	// PLOT FRAME
	class CategoryPlotFrame extends JControlsFrame {
		private static final long serialVersionUID = 1L;
		final SimpleDateFormat titleDateFormat = new SimpleDateFormat(
				"MMM yyyy");

		Random random = new Random();

		CategoryPlotFrame() {
			// Placed 30 pixels right and 50 down from the main application frame; closing it
			// disposes only this frame.
			this.setSize(1100, 850);
			Point point = LinacWireScan.jFrame.getLocation();
			this.setLocation(new Point((int) point.getX() + 30, (int) point
					.getY() + 50));
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			// The title reads the spinners again, so it shows the dates in effect when Plot was
			// pressed; if either value is not a Date, a title without dates is used.
			Date minDate = null;
			Object valueObject = minDateJSpinnerPlotSelection.getValue();
			if (valueObject instanceof Date)
				minDate = (Date) valueObject;
			Date maxDate = null;
			valueObject = maxDateJSpinnerPlotSelection.getValue();
			if (valueObject instanceof Date)
				maxDate = (Date) valueObject;
			if (minDate != null && maxDate != null)
				setTitle("Linac Wire Scan Fit Data From "
						+ titleDateFormat.format(minDate) + " Thru "
						+ titleDateFormat.format(maxDate));
			else
				setTitle("Linac Wire Scan Fit Data");

			Color lightGray = Color.lightGray;
			// Light gray with alpha 100 of 255, used for the semi-transparent dashed wire lines.
			Color wireJLDarkGray = new Color(lightGray.getRed(), lightGray
					.getGreen(), lightGray.getBlue(), 100);

			this.setLayout(new BorderLayout());

			JPanel mainJPanel = new JPanel();
			mainJPanel.setLayout(new BorderLayout());
			this.add(mainJPanel, BorderLayout.CENTER);

			JPanel centerJPanel = new JPanel(new GridLayout(2, 1));
			mainJPanel.add(centerJPanel, BorderLayout.CENTER);

			// WIRE RANGE
			minWire = (Wire) minWireJComboBox.getSelectedItem();
			maxWire = (Wire) maxWireJComboBox.getSelectedItem();
			int minz = minWire.ordinal();
			int maxz = maxWire.ordinal();
			if (minz > maxz) {
				minz = maxWire.ordinal();
				maxz = minWire.ordinal();
				Wire wire = minWire;
				minWire = maxWire;
				maxWire = wire;
				minWireJComboBox.setSelectedItem(minWire);
				maxWireJComboBox.setSelectedItem(maxWire);
			}

			int numWire = maxz - minz + 1;
			Wire wireList[] = new Wire[numWire];
			int k = 0;
			// wireList holds every wire in ordinal order from minz to maxz, looked up by ordinal.
			for (int i = minz; i <= maxz; ++i) {
				wireList[k++] = Wire.getWire(i);
			}

			// z axis range with a 5% margin on each side
			double zmin = wireList[0].getZPosition();
			double zmax = wireList[numWire - 1].getZPosition();
			double diff = zmax - zmin;
			zmin = zmin - .05 * diff;
			zmax = zmax + .05 * diff;

			// POSITION CHART
			Chart positionChart = new Chart();
			positionChart.addInteractor(new DataPickerInteractor());
			ZoomInteractor positionZoomInteractor = new ZoomInteractor();
			positionZoomInteractor.setAnimationStep(0);
			positionChart.addInteractor(positionZoomInteractor);
			positionChart.setDoubleBuffered(false);
			positionChart.setAutoAntiAliasing(false);
			positionChart.setAntiAliasingText(false);
			positionChart.setAntiAliasing(false);
			positionChart.setXScaleVisible(true);
			positionChart.setYScaleVisible(true);
			positionChart.setXGridVisible(false);
			positionChart.setYGridVisible(false);
			positionChart.getXScale().setTitle("z Position (m)");
			positionChart.getYScale().setTitle("Position (mm)");

			ChartRenderer positionRenderer[] = new ChartRenderer[Plane
					.values().length];
			DefaultDataSet positionDefaultDataSet[] = new DefaultDataSet[Plane
					.values().length];

			// One scatter renderer and one data set per plane; marker, point size and color come
			// from the option fields. The data set is named after the plane, and the legend shows
			// that name. The loop indexes the three-entry symbol and color arrays by plane index.
			for (int j = 0; j < Plane.values().length; ++j) {
				positionRenderer[j] = new ScatterChartRenderer(
						signalPlotSymbol[j].marker(), pointSize);
				positionRenderer[j].setStyle(0, new Style(
						signalPlaneColor[j], signalPlaneColor[j]));
				positionRenderer[j].setDataSource(new DefaultDataSource());
				positionDefaultDataSet[j] = new DefaultDataSet(Plane.getPlane(j)
						.toString(), wireScanFitRecords.length, true);
				positionRenderer[j].getDataSource().addDataSet(
						positionDefaultDataSet[j]);
				positionChart.addRenderer(positionRenderer[j]);
			}

			// Both axes use fixed ranges: the y range comes from the Plot Limits table, and the x
			// range is the margined z span, so zooming starts from these limits.
			positionChart.getYAxis().setAutoRange(false);
			positionChart.getYAxis().setRange(positionMin, positionMax);
			positionChart.getXAxis().setAutoRange(false);
			positionChart.getXAxis().setRange(zmin, zmax);

			// POSITION CHART WIRE LABELS
			if (wireLabelsCB.isSelected()) {
				// One dashed vertical line per wire in range at its z position, labeled with the
				// wire's condensed name at the fractional height wireLabelPosition. The dash
				// pattern is 5 on and 5 off.
				if (wireLabelPosition > 0. && wireLabelPosition < 1.) {
					for (int i = 0; i < numWire; ++i) {
						DataIndicator dataIndicator = new DataIndicator(
								1, wireList[i]
										.getZPosition(), wireList[i]
										.toCondensedString());
						dataIndicator.setTextLocation(wireLabelPosition);
						dataIndicator.getLabelRenderer().setBackground(
								Color.white);
						dataIndicator.getLabelRenderer().setBorder(
								new LineBorder(Color.black));
						dataIndicator
								.setStyle(new Style(
										new BasicStroke(
												1.0f,
												BasicStroke.CAP_BUTT,
												BasicStroke.JOIN_BEVEL,
												1.0f,
												new float[] { 5.0f, 5.0f },
												5.0f), wireJLDarkGray,
										wireJLDarkGray));
						positionChart.addDecoration(dataIndicator);
					}
				}
			}

			// The legend follows the Display Legend box, with a white background drawn partly
			// transparent.
			positionChart.setLegendVisible(displayLegendCB.isSelected());
			positionChart.getLegend().setBackground(Color.white);
			positionChart.getLegend().setAlpha(100);

			// SIGMA CHART
			Chart sigmaChart = new Chart();
			sigmaChart.addInteractor(new DataPickerInteractor());
			ZoomInteractor sigmaZoomInteractor = new ZoomInteractor();
			sigmaZoomInteractor.setAnimationStep(0);
			sigmaChart.addInteractor(sigmaZoomInteractor);
			sigmaChart.setDoubleBuffered(false);
			sigmaChart.setAutoAntiAliasing(false);
			sigmaChart.setAntiAliasingText(false);
			sigmaChart.setAntiAliasing(false);
			sigmaChart.setXScaleVisible(true);
			sigmaChart.setYScaleVisible(true);
			sigmaChart.setXGridVisible(false);
			sigmaChart.setYGridVisible(false);
			sigmaChart.getXScale().setTitle("z Position (m)");
			sigmaChart.getYScale().setTitle("Sigma (mm)");

			ChartRenderer sigmaRenderer[] = new ChartRenderer[Plane.values().length];
			DefaultDataSet sigmaDefaultDataSet[] = new DefaultDataSet[Plane
					.values().length];

			for (int j = 0; j < Plane.values().length; ++j) {
				sigmaRenderer[j] = new ScatterChartRenderer(
						signalPlotSymbol[j].marker(), pointSize);
				sigmaRenderer[j].setStyle(0, new Style(
						signalPlaneColor[j], signalPlaneColor[j]));
				sigmaRenderer[j].setDataSource(new DefaultDataSource());
				sigmaDefaultDataSet[j] = new DefaultDataSet(Plane.getPlane(j)
						.toString(), wireScanFitRecords.length, true);
				sigmaRenderer[j].getDataSource().addDataSet(
						sigmaDefaultDataSet[j]);
				sigmaChart.addRenderer(sigmaRenderer[j]);
			}

			sigmaChart.getYAxis().setAutoRange(false);
			sigmaChart.getYAxis().setRange(sigmaMin, sigmaMax);
			sigmaChart.getXAxis().setAutoRange(false);
			sigmaChart.getXAxis().setRange(zmin, zmax);

			// SIGMA CHART WIRE LABELS
			if (wireLabelsCB.isSelected()) {
				if (wireLabelPosition > 0. && wireLabelPosition < 1.) {
					for (int i = 0; i < numWire; ++i) {
						DataIndicator dataIndicator = new DataIndicator(
								1, wireList[i]
										.getZPosition(), wireList[i]
										.toCondensedString());
						dataIndicator.setTextLocation(wireLabelPosition);
						dataIndicator.getLabelRenderer().setBackground(
								Color.white);
						dataIndicator.getLabelRenderer().setBorder(
								new LineBorder(Color.black));
						dataIndicator
								.setStyle(new Style(
										new BasicStroke(
												1.0f,
												BasicStroke.CAP_BUTT,
												BasicStroke.JOIN_BEVEL,
												1.0f,
												new float[] { 5.0f, 5.0f },
												5.0f), wireJLDarkGray,
										wireJLDarkGray));
						sigmaChart.addDecoration(dataIndicator);
					}
				}
			}
			sigmaChart.setLegendVisible(displayLegendCB.isSelected());
			sigmaChart.getLegend().setBackground(Color.white);
			sigmaChart.getLegend().setAlpha(100);

			// PROCESS DATA
			for (int j = 0; j < wireScanFitRecords.length; ++j) {
				// Each record's signal device is looked up as an intensity device to find its
				// wire; unknown devices get a red message and the record is skipped.
				Wire wire = Wire
						.getWireFromIntensityDevice(wireScanFitRecords[j]
								.getSignalDevice());
				if (wire == null) {
					ApplicationMessageWindow.getApplicationMessageWindow()
							.info(
									"No Wire Corresponding to Device "
											+ wireScanFitRecords[j]
													.getSignalDevice(),
									Color.red);
					continue;
				}
				Plane plane = wire.getPlane(wireScanFitRecords[j]
						.getSignalDevice());
				// Records whose plane cannot be found are skipped without a message.
				if (plane != null) {
					double xpos = wire.getZPosition();
					// The test uses the margined range, so a wire outside the chosen min to max
					// range whose z falls within the 5% margin still has its records plotted.
					if (xpos < zmin || xpos > zmax)
						continue;
					// random z jitter so records at the same wire do not overlap
					if (plotZSigma >= 0.)
						xpos = xpos + random.nextGaussian() * plotZSigma;
					// The same jittered x is used in both charts, so a record's peak and sigma
					// points sit at the same z. The data set is chosen by plane ordinal.
					positionDefaultDataSet[plane.ordinal()].add(xpos,
							wireScanFitRecords[j].getPeak());
					sigmaDefaultDataSet[plane.ordinal()].add(xpos,
							wireScanFitRecords[j].getSigma());
				}
			}

			// POSITION CHART PANEL
			JPanel positionJPanel = new JPanel(new BorderLayout());
			positionJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.blue), "Peak Position",
					2, 2));
			centerJPanel.add(positionJPanel);
			positionJPanel.add(positionChart, BorderLayout.CENTER);

			// SIGMA CHART PANEL
			JPanel sigmaJPanel = new JPanel(new BorderLayout());
			sigmaJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.blue), "Sigma", 2, 2));
			centerJPanel.add(sigmaJPanel);
			sigmaJPanel.add(sigmaChart, BorderLayout.CENTER);

		}

		/**
		 * Left empty: the whole layout is built in the constructor.
		 */
		protected void jbinit() {
		}

		// TO HANDLE WHEN CLOSING THE WINDOW
		protected void safeClose() {
			super.safeClose();
		}
	}

}
