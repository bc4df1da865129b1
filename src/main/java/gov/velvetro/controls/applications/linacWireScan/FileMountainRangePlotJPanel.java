/*
 * Lets a user pick archived wire scan fit records by month range, source, beam type, data type,
 * wire and planes, then view selected records as a stacked "mountain range" chart of intensity
 * against position. Pressing "Get Data" queries the records and opens an options frame. In that
 * frame the user ticks which records to plot and edits the plot limits, style, legend, ordering
 * and sign. Pressing "Plot" there builds a new chart frame from that state. The parallel arrays
 * wireScanFitRecords and plotRecord, the numeric plot fields and the radio buttons are shared
 * outer state. The radio buttons and the negate checkbox are created only by the options frame, so
 * a chart can be built only after that frame exists.
 */
package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.MountainDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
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
import java.util.Arrays;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class FileMountainRangePlotJPanel extends JPanel {
	   private static final long serialVersionUID = 1L;
	   /**
	    * Used as the foreground colour of column 1 in both tables of this panel.
	    */
	   Color darkGreen = LinacWireScan.darkGreen;
	   /**
	    * The full date-time format fills the Date column of the records table; the day-only format
	    * below is used in chart legend names.
	    */
	   static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	   static final SimpleDateFormat simpleDateDMYFormat = new SimpleDateFormat("d-MMM-yyyy");

	   /**
	    * Replaced only when a query returns at least one record. plotRecord always has the same
	    * length, and its entry i says whether record i is plotted.
	    */
	   WireScanFitRecord[] wireScanFitRecords;

	   //Data Selection Objects
	   JSpinner  minDateJSpinnerPlotSelection;
	   /**
	    * Both date spinners select a month only; their values go to the query as the lower and
	    * upper bounds.
	    */
	   JSpinner  maxDateJSpinnerPlotSelection;
	   JList     sourceListPlotSelection;
	   JList     beamTypeListPlotSelection;
	   JList     dataTypeListPlotSelection;
	   JList     wireListPlotSelection;
	   JList     intensityPlaneListPlotSelection;
	   JList     positionPlaneListPlotSelection;
	   /**
	    * Its state is passed unchanged to the record query as the same-plane flag.
	    */
	   JCheckBox samePlaneOnlyJCB;
	   JButton   clearSelectionButtonPlotSelection;
	   JButton   getDataButton;

	   //Panel Configuration Objects
	   double positionMin = -40.0;
	   /**
	    * Plot parameters, edited through PlotParametersJTable, whose setValueAt writes back here.
	    * ScanPlotFrame reads them only when it is built, so an edit affects the next plot, not one
	    * already open.
	    */
	   double positionMax = 40.0;
	   int pointSize      = 2;
	   int lineWidth      = 1;
	   double yOffset     = 0.10;

	   /**
	    * These radio buttons are created by the PlotOptionsRecordsFrame constructor and stay null
	    * until then. Every new options frame replaces them and resets their defaults.
	    */
	   JRadioButton   legendNorthRB;
	   JRadioButton   legendEastRB;
	   JRadioButton   legendInsideRB;
	   JRadioButton   legendNoneRB;
	   JRadioButton   orderByDateRB;
	   JRadioButton   orderByZPositionRB;
	   JRadioButton   orderByRecordRB;
	   JRadioButton   pointRB;
	   JRadioButton   lineRB;

	   //Options and Records Objects
	   JCheckBox      negateSignalCB;
	   /**
	    * Boxed flags indexed like wireScanFitRecords. The records table stores the same objects in
	    * its Plot column and updates this array when a cell is edited.
	    */
	   Boolean[]      plotRecord;
	   /**
	    * Holds the open options frame, or null when none is open, so that Get Data can dispose of
	    * a stale one.
	    */
	   PlotOptionsRecordsFrame plotOptionsRecordsFrame = null;

	   //---------------------------------------------------------------------------
	   //PlotPanel Constructor
	   //---------------------------------------------------------------------------
	   FileMountainRangePlotJPanel() {
	      // A 1x1 grid makes the single filter panel fill this whole panel.
	      this.setLayout(new GridLayout(1,1));

	      JPanel filterPanel = new JPanel();
	      filterPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Data Selection",2,2));
	      this.add(filterPanel);
	      //------------------
	      JPanel datePanel = new JPanel();
	      datePanel.setLayout(new GridLayout(2,1));

	      JPanel startDatePanel = new JPanel();
	      startDatePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Starting Date",2,2));
	      // The start value is the first day of the current month at midnight, because the
	      // GregorianCalendar is rebuilt from the year and month only.
	      Calendar calendar = Calendar.getInstance();
	      int thisMonth = calendar.get(java.util.Calendar.MONTH);
	      int thisYear  = calendar.get(java.util.Calendar.YEAR);
	      calendar = new GregorianCalendar(thisYear,thisMonth,1);
	      Date currentDate = calendar.getTime();
	      // Subtracting 100 years and then adding 200 to the same calendar gives bounds of 100
	      // years before and 100 years after the start month.
	      calendar.add(Calendar.YEAR, -100);
	      Date minDate = calendar.getTime();
	      calendar.add(Calendar.YEAR, 200);
	      Date maxDate = calendar.getTime();
	      // YEAR is the model's step field. Both spinners share the same start, minimum and
	      // maximum dates.
	      SpinnerDateModel sdm = new SpinnerDateModel(currentDate,minDate,maxDate,Calendar.YEAR);

	      minDateJSpinnerPlotSelection = new JSpinner(sdm);
	      // The "MMM yyyy" editor hides the day, so the value shown is a month even though the
	      // model holds a full Date.
	      minDateJSpinnerPlotSelection.setEditor(new JSpinner.DateEditor(minDateJSpinnerPlotSelection,"MMM yyyy"));
	      startDatePanel.add(minDateJSpinnerPlotSelection);
	      datePanel.add(startDatePanel);

	      JPanel endDatePanel = new JPanel();
	      endDatePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Ending Date",2,2));
	      // A second model instance is needed, because two spinners sharing one model would always
	      // show the same value.
	      sdm = new SpinnerDateModel(currentDate,minDate,maxDate,Calendar.YEAR);
	      maxDateJSpinnerPlotSelection = new JSpinner(sdm);
	      maxDateJSpinnerPlotSelection.setEditor(new JSpinner.DateEditor(maxDateJSpinnerPlotSelection,"MMM yyyy"));
	      endDatePanel.add(maxDateJSpinnerPlotSelection);
	      datePanel.add(endDatePanel);

	      filterPanel.add(datePanel);
	      //------------------
	      JPanel deviceListsPanel = new JPanel(new GridLayout(3,1));
	      filterPanel.add(deviceListsPanel);

	      // Source
	      sourceListPlotSelection = new JList(LinacSourceType.values());
	      JScrollPane spane = new JScrollPane(sourceListPlotSelection);
	      spane.setPreferredSize(new Dimension(100,80));
	      spane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Source",2,2));
	      deviceListsPanel.add(spane);

	      // Beam Type
	      beamTypeListPlotSelection = new JList(LinacBeamType.values());
	      spane = new JScrollPane(beamTypeListPlotSelection);
	      spane.setPreferredSize(new Dimension(100,80));
	      spane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Beam Type",2,2));
	      deviceListsPanel.add(spane);

	      // Data Type
	      dataTypeListPlotSelection = new JList(DataType.values());
	      spane = new JScrollPane(dataTypeListPlotSelection);
	      spane.setPreferredSize(new Dimension(100,80));
	      spane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Data Type",2,2));
	      deviceListsPanel.add(spane);

	      // Wire
	      wireListPlotSelection = new JList(Wire.values());
		  spane = new JScrollPane(wireListPlotSelection);
		  spane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Wire",2,2));
		  // The wire list has no preferred size set, unlike the other lists, so it takes its
		  // natural scroll pane size.
		  filterPanel.add(spane);

		  // Plane
		  JPanel planePanel = new JPanel(new BorderLayout());
		  filterPanel.add(planePanel);

		  JPanel planeListsPanel = new JPanel(new GridLayout(2,1));
		  // Position and intensity plane lists share the centre, and the same-plane checkbox sits
		  // beneath them.
		  planePanel.add(planeListsPanel,BorderLayout.CENTER);

		  // Plane Position
		  positionPlaneListPlotSelection = new JList(Plane.values());
		  spane = new JScrollPane(positionPlaneListPlotSelection);
		  spane.setPreferredSize(new Dimension(100,100));
		  spane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Position Plane",2,2));
		  planeListsPanel.add(spane);

		  // Plane Intensity
		  intensityPlaneListPlotSelection = new JList(Plane.values());
		  spane = new JScrollPane(intensityPlaneListPlotSelection);
		  spane.setPreferredSize(new Dimension(100,100));
		  spane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Intensity Plane",2,2));
		  planeListsPanel.add(spane);

		  // Same-plane filtering is on by default.
		  samePlaneOnlyJCB = new JCheckBox("Same Plane");
		  samePlaneOnlyJCB.setSelected(true);
		  planePanel.add(samePlaneOnlyJCB,BorderLayout.SOUTH);
		  //------------------

		  clearSelectionButtonPlotSelection = new JButton("Clear Selection");
		  clearSelectionButtonPlotSelection.addActionListener(new ClearSelectionButtonPlotSelectionListener());
		  filterPanel.add(clearSelectionButtonPlotSelection);

		  getDataButton = new JButton("Get Data");
		  getDataButton.addActionListener(new getDataButtonListener());
		  filterPanel.add(getDataButton);

	   }

	   /**
	    * Clears all six list selections but leaves the date spinners and the same-plane checkbox
	    * as they are. After a clear, Get Data treats an empty wire or plane selection as every
	    * value, and passes the empty source, beam and data type arrays to the query as they are.
	    */
	   class ClearSelectionButtonPlotSelectionListener implements ActionListener {
	      public void actionPerformed(ActionEvent e) {
	         //Check if clearSelectionButtonPlotSelection was the object that generated the actionEvent
	         if (e.getSource() != clearSelectionButtonPlotSelection) {
	            return;
	         }
	         sourceListPlotSelection.clearSelection();
	         beamTypeListPlotSelection.clearSelection();
	         dataTypeListPlotSelection.clearSelection();
	         wireListPlotSelection.clearSelection();
	         intensityPlaneListPlotSelection.clearSelection();
	         positionPlaneListPlotSelection.clearSelection();

	      }
	   }

	   /**
	    * Reads the filter widgets and builds device name lists. It then queries the records and,
	    * on a non-empty result, resets the plot flags and opens a fresh options frame. Each
	    * failure path returns early and keeps the previously loaded records.
	    */
	   class getDataButtonListener implements ActionListener {
	      //---------------------------------------------------------------------------
	      //ActionListener for getDataButton
	      //---------------------------------------------------------------------------
	      public void actionPerformed(ActionEvent e) {
	         //Check if getDataButton was the object that generated the actionEvent
	         if (e.getSource() != getDataButton) {
	            return;
	         }
	         //------------------
	         Date minDate = null;
	         // A spinner value that is not a Date leaves its bound null, and null is passed to the
	         // query.
	         Object dateObject = minDateJSpinnerPlotSelection.getValue();
	         if (dateObject instanceof Date) minDate = (Date)dateObject;
	         Date maxDate = null;
	         dateObject = maxDateJSpinnerPlotSelection.getValue();
	         if (dateObject instanceof Date) maxDate = (Date)dateObject;
	         //------------------
	         LinacSourceType[] sourceTypeArray = ConvertArray.convertObjectSourceArray(sourceListPlotSelection.getSelectedValues());
	         LinacBeamType[]   beamTypeArray   = ConvertArray.convertObjectBeamTypeArray(beamTypeListPlotSelection.getSelectedValues());
	         DataType[]        dataTypeArray   = ConvertArray.convertObjectDataTypeArray(dataTypeListPlotSelection.getSelectedValues());
	         Wire[]      wireArray         = ConvertArray.convertObjectWireArray(wireListPlotSelection.getSelectedValues());
	         // No wire selected means all wires. The same rule applies to both plane lists below.
	         if (wireArray.length <= 0) wireArray = Wire.values();
	         Plane[]     positionPlaneArray   = ConvertArray.convertObjectPlaneArray(positionPlaneListPlotSelection.getSelectedValues());
	         if (positionPlaneArray.length <= 0) positionPlaneArray = Plane.values();
	         Plane[]     intensityPlaneArray = ConvertArray.convertObjectPlaneArray(intensityPlaneListPlotSelection.getSelectedValues());
	         if (intensityPlaneArray.length <= 0) intensityPlaneArray = Plane.values();
	         //------------------
	         String[] positionDeviceArray = null;
	         // An explicit position device list is built only when the selection is narrower than
	         // all wires and all planes. A full selection leaves positionDeviceArray null.
	         if (wireArray.length != Wire.values().length || positionPlaneArray.length != Plane.values().length) {
	            // Two passes: the first counts the non-null wire and plane device names so the
	            // array can be sized exactly, and the second fills it. For example, 2 wires times
	            // 2 planes with one null pair gives 3 entries.
	            int posDeviceCount = 0;
	            for (int iWire=0; iWire<wireArray.length; iWire++) {
	               for (int iPos=0; iPos<positionPlaneArray.length; iPos++) {
	                  if (Wire.getPositionDevice(wireArray[iWire],positionPlaneArray[iPos]) != null) posDeviceCount++;
	               }
	            }
	            // If no selected wire and plane pair maps to a device, the user is told and
	            // nothing is queried.
	            if (posDeviceCount <= 0) {
	               ApplicationMessageWindow.getApplicationMessageWindow().info("No Position Devices Specfied",Color.red);
	               return;
	            }
	            positionDeviceArray = new String[posDeviceCount];
	            int count = 0;
	            for (int iWire=0; iWire<wireArray.length; iWire++) {
	               for (int iPos=0; iPos<positionPlaneArray.length; iPos++) {
	                  if (Wire.getPositionDevice(wireArray[iWire],positionPlaneArray[iPos]) != null) {
	                     positionDeviceArray[count] = Wire.getPositionDevice(wireArray[iWire],positionPlaneArray[iPos]);
	                     count++;
	                  }
	               }
	            }
	         }
	         //------------------
	         String[] intensityDeviceArray = null;
	         // The intensity device list is built by the same count-then-fill rule, using the
	         // intensity plane selection and getIntensityDevice.
	         if (wireArray.length != Wire.values().length || intensityPlaneArray.length != Plane.values().length) {
	            int intDeviceCount = 0;
	            for (int iWire=0; iWire<wireArray.length; iWire++) {
	               for (int iPos=0; iPos<intensityPlaneArray.length; iPos++) {
	                  if (Wire.getIntensityDevice(wireArray[iWire],intensityPlaneArray[iPos]) != null) intDeviceCount++;
	               }
	            }
	            // Aborts when every wire and intensity plane pair maps to null.
	            if (intDeviceCount <= 0) {
	               ApplicationMessageWindow.getApplicationMessageWindow().info("No Intensity Devices Specfied",Color.red);
	               return;
	            }
	            intensityDeviceArray = new String[intDeviceCount];
	            int count = 0;
	            for (int iWire=0; iWire<wireArray.length; iWire++) {
	               for (int iPos=0; iPos<intensityPlaneArray.length; iPos++) {
	                  if (Wire.getIntensityDevice(wireArray[iWire],intensityPlaneArray[iPos]) != null) {
	                     intensityDeviceArray[count] = Wire.getIntensityDevice(wireArray[iWire],intensityPlaneArray[iPos]);
	                     count++;
	                  }
	               }
	            }
	         }
	         //------------------
	         boolean samePlaneOnly = samePlaneOnlyJCB.isSelected();
	         //------------------
	         WireScanFitRecord[] records = WireScanFitRecord.readRecordsMonth(minDate,maxDate,sourceTypeArray,beamTypeArray,
	        		 null,positionDeviceArray,intensityDeviceArray,samePlaneOnly,dataTypeArray,new Integer(0));
	         // A null result returns silently. An empty result shows a message. In both cases the
	         // earlier records, flags and options frame stay in place.
	         if (records == null) return;
	         if (records.length <= 0) {
	            ApplicationMessageWindow.getApplicationMessageWindow().info("No DataBase Records corresponding to filter",Color.red);
	            return;
	         }
	         // From here on the new records replace the old ones, and plotRecord is rebuilt to
	         // match their length.
	         wireScanFitRecords = records;

	         // Set plot records values to be plotted to true
	         plotRecord = new Boolean[wireScanFitRecords.length];
	         // Every record starts out flagged for plotting.
	         for (int i=0; i< plotRecord.length; i++) plotRecord[i] = new Boolean(true);
	         // Terminate plotOptionsRecordsFrame if opened and create a new one
	         if (plotOptionsRecordsFrame != null) {
	            // The old frame's tables were built over the previous arrays, so the frame is
	            // disposed of rather than reused.
	            plotOptionsRecordsFrame.dispose();
	            plotOptionsRecordsFrame = null;
	         }
	         // Building the frame creates the radio buttons and negate checkbox that ScanPlotFrame
	         // reads, and builds the records table from the new arrays.
	         plotOptionsRecordsFrame = new PlotOptionsRecordsFrame();
	      }
	   }

	   /**
	    * A two-column grid of parameter labels and editable numeric values. Its model copies the
	    * outer plot fields when built and writes edits back to them.
	    */
	   public class PlotParametersJTable extends javax.swing.JTable {
	      TableModel model;

	      private static final long serialVersionUID = 1L;

	      /**
	       * NUMROW must match the five rows filled in the model and the row branches in its
	       * setValueAt.
	       */
	      private static final int    NUMROW  =   5;
	      private static final int    NUMCOL  =   2;

	      /**
	       * Shows at most three decimals; for example 1.23456 is shown as 1.235 and 0.1 stays 0.1.
	       */
	      NumberFormat nf = new DecimalFormat("#0.###");

	      public PlotParametersJTable() {
	         super();

	         setModel(new PlotParametersJTableModel());
	         model = this.getModel();
	         // This editor applies to the value column because getColumnClass reports Double for
	         // column 1.
	         setDefaultEditor(Double.class, new JTableDoubleEditor(nf));

	         for (int i=0; i<NUMCOL; i++) {
	            getColumnModel().getColumn(i).setPreferredWidth(150);
	         }
	         // Every column is first set to 150 wide, and then the value column is narrowed to
	         // 100.
	         getColumnModel().getColumn(1).setPreferredWidth(100);


	         setShowGrid(false);

	         // For an unset column renderer, getCellRenderer returns the table's default renderer
	         // for the column class. All rows of column 1 therefore share one renderer, and the
	         // loop colours that same instance each time.
	         for (int i = 0; i<NUMROW; i++) {
	            ((JLabel)getCellRenderer(i,1)).setForeground(darkGreen);
	         }

	         // Clears the column selection anchor, so no column starts anchored.
	         getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
	      }


	      /**
	       * Holds labels in column 0 and boxed values in column 1. It is created once per table,
	       * so it reflects the outer fields as they were at that moment.
	       */
	      class PlotParametersJTableModel extends AbstractTableModel {
	         private static final long serialVersionUID = 1L;
	         String[] columnNames = new String[NUMCOL];
	         Object[][] data  = new Object[NUMROW][NUMCOL];

	         public PlotParametersJTableModel() {
	            super();
	            columnNames[0] = "";
	            columnNames[1] = "";
	            data[0][0] = "Min Position";
	            // The int fields pointSize and lineWidth are also stored as Double, so the whole
	            // value column has one class and one editor.
	            data[0][1] = new Double(positionMin);
	            data[1][0] = "Max Position";
	            data[1][1] = new Double(positionMax);
	            data[2][0] = "Point Size";
	            data[2][1] = new Double(pointSize);
	            data[3][0] = "Line Width";
	            data[3][1] = new Double(lineWidth);
	            data[4][0] = "Y Offset";
	            data[4][1] = new Double(yOffset);
	         }

	         public int getColumnCount() { return columnNames.length; }

	         public int getRowCount() { return data.length; }

	         public String getColumnName(int col) { return columnNames[col]; }

	         public Object getValueAt(int row, int col) { return data[row][col]; }

	         /**
	          * The class is taken from row 0: column 0 gives String and column 1 gives Double.
	          */
	         public Class<?> getColumnClass(int c) { return getValueAt(0, c).getClass(); }

	         /**
	          * Only the value column of the five parameter rows can be edited.
	          */
	         public boolean isCellEditable(int row, int col) {
	            if (row <0 || row > 4) return false;
	            if (col == 1               ) return true;
	            return false;
	         }

	         public void setValueAt(Object value, int row, int col) {
	            // Writes to any column but 1, to a row out of range or with a non-Double value are
	            // ignored.
	            if (col < 1 || col > 1) return;
	            if (row < 0 || row >= NUMROW) return;
	            if (value instanceof Double == false) return;
	            // Point size and line width are truncated to whole numbers with a minimum of 1;
	            // for example 2.7 becomes 2 and 0.4 or -3 becomes 1. The result is stored back as
	            // a Double.
	            if (row == 2 || row == 3) {
	               int tmp = (int) ((Double) value).doubleValue();
	               if (tmp < 1) tmp = 1;
	               value = new Double((double) tmp);
	            }
	            // The cell and the matching outer field are updated together, which keeps the
	            // display and the plot parameters in step.
	            data[row][col] = value;
	            double tmp = ((Double) value).doubleValue();
	            if (row == 0) positionMin = tmp;
	            else if (row == 1) positionMax = tmp;
	            else if (row == 2) pointSize = (int) tmp;
	            else if (row == 3) lineWidth = (int) tmp;
	            else if (row == 4) yOffset = tmp;
	         }
	      }
	   }

	   /**
	    * A chart frame built entirely in its constructor from the current records, plot flags,
	    * parameters and options. Data points are copied into new data sets, so later changes to
	    * options or flags do not alter an open frame.
	    */
	   class ScanPlotFrame extends JControlsFrame {
	      private static final long serialVersionUID = 1L;
	      final SimpleDateFormat titleDateFormat = new SimpleDateFormat("MMM yyyy");
	      //------------------
	      Random random = new Random();

	      ScanPlotFrame() {
	         super();
	         setSize(1100, 850);

	         // The frame is placed 30 pixels right and 50 pixels below the application's main
	         // frame.
	         Point framePosition = LinacWireScan.jFrame.getLocation();
	         setLocation(new Point((int) framePosition.getX() + 30, (int) framePosition.getY() + 50));
	         setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	         setTitle("Linac Wire Scan Scan Data");


	        // With Negate Signal ticked, every intensity is multiplied by -1 before plotting.
	        double signFactor = 1.0;
	        if (negateSignalCB.isSelected()) signFactor = -1.0;

	        this.setLayout(new BorderLayout());

	        JPanel plotPanel = new JPanel();
	        plotPanel.setLayout(new BorderLayout());
	        this.add(plotPanel, BorderLayout.CENTER);

	        JPanel chartHolderPanel = new JPanel(new GridLayout(1,1));
	        plotPanel.add(chartHolderPanel, BorderLayout.CENTER);
		    // Adds point picking and zooming; an animation step of 0 makes zoom changes apply at
		    // once.
		    Chart chart = new Chart();
		    chart.addInteractor(new DataPickerInteractor());
		    ZoomInteractor zoomInteractor = new ZoomInteractor();
		    zoomInteractor.setAnimationStep(0);
		    chart.addInteractor(zoomInteractor);


		    // Double buffering and every anti-aliasing option are turned off for this chart.
		    chart.setDoubleBuffered(false);
		    chart.setAutoAntiAliasing(false);
		    chart.setAntiAliasingText(false);
		    chart.setAntiAliasing(false);
	        chart.setXScaleVisible(true);
	        chart.setYScaleVisible(true);
	        chart.setXGridVisible(false);
	        chart.setYGridVisible(false);
	        chart.getXScale().setTitle("Position(mm)");
	        chart.getYScale().setTitle("");

	        // With auto range off, the x axis always spans positionMin to positionMax (by default
	        // -40 to 40) whatever the data extent.
	        chart.getXAxis().setAutoRange(false);
	        chart.getXAxis().setRange(positionMin,positionMax);

	        DataSource  dataSource = null;
	        DataSet     dataSet;
	        ChartRenderer renderer = null;
	        Color plotColor;

	        // A single renderer draws every data set, as polylines or as scatter markers. Styles
	        // are set on it per data set index.
	        if (lineRB.isSelected()) renderer = new PolylineChartRenderer();
	        else renderer = new ScatterChartRenderer();
	        chart.addRenderer(renderer);

	        // Array of order classes is filled and sorted according to
	        // selected order option.
	        OrderClass[] oClass = new OrderClass[wireScanFitRecords.length];
	        for (int i=0; i<wireScanFitRecords.length; i++) {
	           if (orderByDateRB.isSelected()) oClass[i] = new DateOrderClass(wireScanFitRecords[i].date,i);
	           else if (orderByZPositionRB.isSelected()) {
	        	  // The wire is found from the record's signal device. A record with no matching
	        	  // wire gets a z position of 0.0 and sorts among any others at 0.
	        	  Wire wire = Wire.getWireFromIntensityDevice(wireScanFitRecords[i].getSignalDevice());
	        	  double zPosition = 0.;
	        	  if (wire != null) zPosition = wire.getZPosition();
	              oClass[i] = new ZPositionOrderClass(zPosition,i);
	           }
	           else oClass[i] = new RecordOrderClass(wireScanFitRecords[i].record,i);
	        }
	        // Arrays.sort on objects is stable, so records with equal keys keep their order in
	        // wireScanFitRecords.
	        Arrays.sort(oClass);

	        int index;
	        int count = 0;
	        String plotDataName = null;
	        // iPlot counts the plotted data sets from 0, matching each set's position in the data
	        // source. It is the index used for setStyle.
	        int iPlot = -1;
	        for (int i=0; i<wireScanFitRecords.length; i++) {
	           index = oClass[i].index;
	           //Check if record is to be plotted.
	           if (!plotRecord[index]) continue;
	           iPlot++;
	           // Color index advances only for plotted records and wraps around.
	           plotColor = PlotColor.getPlotColor(count).color();
	           count++;
	           if (count >= PlotColor.values().length) count = 0;

	           // The legend name is the intensity device followed by the record's day.
	           plotDataName = wireScanFitRecords[index].fitScanData.intensityDevice + " "
								+ simpleDateDMYFormat.format(wireScanFitRecords[index].date);
	           dataSet = new DefaultDataSet(plotDataName,wireScanFitRecords[index].fitScanData.numberOfPoints,true);
	           // Each point is a position paired with the sign-adjusted intensity.
	           for (int j=0; j<wireScanFitRecords[index].fitScanData.numberOfPoints; j++) {
	              dataSet.add(wireScanFitRecords[index].fitScanData.position[j],
	            		  signFactor * wireScanFitRecords[index].fitScanData.intensity[j]);
	           }
	           // The first plotted record creates the MountainDataSource, which lays later sets
	           // out with the table's Y offset. The capacity is the total record count, which
	           // covers every record whether plotted or not. If no record is flagged, no data
	           // source is set.
	           if (dataSource == null) {
	              MountainDataSource mountainDataSource = new MountainDataSource(dataSet);
	              mountainDataSource.setMaxDataSetsCnt(wireScanFitRecords.length);
	              mountainDataSource.setYOffset(yOffset);
	              dataSource = mountainDataSource;
	              chart.setDataSource(mountainDataSource);
	           }
	      	  else dataSource.addDataSet(dataSet);
	           // Lines use a stroke of lineWidth in the record's colour. Points use the colour and
	           // a marker size of pointSize, set on the shared renderer.
	           if (lineRB.isSelected()) renderer.setStyle(iPlot,new Style(new BasicStroke(lineWidth), plotColor, Color.white));
	           else {
	               renderer.setStyle(iPlot,new Style(plotColor, Color.white));
	               ((ScatterChartRenderer)renderer).setMarkerSize(pointSize);
	              }
	           }
	        // The Inside choice maps to a floating legend with alpha set to 100. No Legend leaves
	        // the legend settings untouched.
	        if (!legendNoneRB.isSelected()) {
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



            // The chart is wrapped in a titled panel inside the 1x1 holder, so it fills the plot
            // area.
            JPanel chartPanel = new JPanel(new BorderLayout());
            chartPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Scan Data",2,2));

            chartHolderPanel.add(chartPanel);

            chartPanel.add(chart,BorderLayout.CENTER);
	      }



	      /**
	       * Only delegates to the superclass.
	       */
	      protected void safeClose() {
	         super.safeClose();
	      }

	      protected void jbinit() {
	      }
	   }


	   /**
	    * The frame that holds the plot options and the per-record plot flags. Its constructor
	    * assigns the outer radio buttons and negate checkbox, and it requires wireScanFitRecords
	    * and plotRecord to be loaded first. Return disposes of it, and Plot opens a new chart
	    * frame from its current settings.
	    */
	   class PlotOptionsRecordsFrame extends JControlsFrame {
	      private static final long serialVersionUID = 1L;

	      PlotParametersJTable plotParametersJTable;
	      DataRecordsJTable    dataRecordsJTable;
	      JCheckBox            plotRecordChangeViaDataSetCB;


	      PlotOptionsRecordsFrame() {
	         super();
	         JButton button;

	         setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	         setTitle("Plot Parameters");

		     this.setSize(new Dimension(1200,800));
	         this.setLayout(new BorderLayout());

	         JPanel tmpPanel = new JPanel(new BorderLayout());
	         this.add(tmpPanel,BorderLayout.CENTER);

	         //------------------

	         JPanel plotOptionsPanel = new JPanel();
	         plotOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Plot Options",2,2));
		     tmpPanel.add(plotOptionsPanel,BorderLayout.NORTH);


		     // Plot Record Flags
		     JPanel plotRecordPanel = new JPanel(new GridLayout(3,1));
		     plotRecordPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Plot Record",2,2));
		     plotOptionsPanel.add(plotRecordPanel);

		     JButton setAllButton = new JButton("Set ALL");
		     plotRecordPanel.add(setAllButton);
		     setAllButton.addActionListener(new ActionListener() {
		    	 public void actionPerformed(ActionEvent e) {
		    		 // Propagation by data set is turned off while every row is set, so each
		    		 // setValueAt changes only its own row. It is then restored from the checkbox.
		    		 dataRecordsJTable.setPlotRecordChangeViaDataSet(false);
		     	    	for (int i=0; i<plotRecord.length; i++) {
		     		       plotRecord[i] = new Boolean(true);
		     		       dataRecordsJTable.getModel().setValueAt(plotRecord[i],i,0);
		     	    	}
		     	    	dataRecordsJTable.setPlotRecordChangeViaDataSet(plotRecordChangeViaDataSetCB.isSelected());
		     	  }
		     });

		     JButton clearAllButton = new JButton("Clear ALL");
		     plotRecordPanel.add(clearAllButton);
		     clearAllButton.addActionListener(new ActionListener() {
		    	 public void actionPerformed(ActionEvent e) {
		    		 // Clears every flag. Propagation is suspended during the loop and restored
		    		 // afterwards, as in Set ALL.
		    		 dataRecordsJTable.setPlotRecordChangeViaDataSet(false);
		    	    	for (int i=0; i<plotRecord.length; i++) {
		    		       plotRecord[i] = new Boolean(false);
		    		       dataRecordsJTable.getModel().setValueAt(plotRecord[i],i,0);
		    	    	}
		    	    	dataRecordsJTable.setPlotRecordChangeViaDataSet(plotRecordChangeViaDataSetCB.isSelected());
		    	  }
		     });

		     // Starts unticked. Ticking it makes an edit to one record's Plot cell apply to every
		     // record with the same data set number.
		     plotRecordChangeViaDataSetCB = new JCheckBox("Change via Data Set");
		     plotRecordPanel.add(plotRecordChangeViaDataSetCB);
		     plotRecordChangeViaDataSetCB.addActionListener(new ActionListener() {
		    	 public void actionPerformed(ActionEvent e) {
		    		 dataRecordsJTable.setPlotRecordChangeViaDataSet(plotRecordChangeViaDataSetCB.isSelected());
		    	 }
		     });

		     // The parameter table is not in a scroll pane, so its header is added by hand at
		     // PAGE_START. Its column names are empty strings.
		     JTable plotTable = new PlotParametersJTable();
		     plotTable.setBackground(Color.white);

		     JPanel selectionPanel = new JPanel();
		     selectionPanel.setLayout(new BorderLayout());
		     selectionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Plot Limits",2,2));
		     selectionPanel.add(plotTable,BorderLayout.CENTER);
		     selectionPanel.add(plotTable.getTableHeader(), BorderLayout.PAGE_START);

		     plotOptionsPanel.add(selectionPanel);

		     // Line or point plot
		     JPanel linePointPanel = new JPanel(new GridLayout(2,1));
			 linePointPanel.setBorder(BorderFactory.createLineBorder(Color.blue));
			 linePointPanel.setBackground(Color.white);
			 // The Lines and Points buttons are exclusive within this group, and Lines is selected
			 // by default.
			 ButtonGroup group = new ButtonGroup();
			 lineRB = new JRadioButton("Lines");
			 lineRB.setBackground(Color.white);
			 group.add(lineRB);
	         linePointPanel.add(lineRB);
			 pointRB = new JRadioButton("Points");
			 pointRB.setBackground(Color.white);
			 group.add(pointRB);
	         linePointPanel.add(pointRB);
		     lineRB.setSelected(true);

		     plotOptionsPanel.add(linePointPanel);


		     // Legend Position
		     JPanel legendPositionPanel = new JPanel(new GridLayout(4,1));
		     legendPositionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Legend Positon",2,2));
		     legendPositionPanel.setPreferredSize(new Dimension(100,100));
			 // A new group holds the four exclusive legend choices, and Inside is the default.
			 group = new ButtonGroup();
			 legendNorthRB = new JRadioButton("North");
			 legendNorthRB.setBackground(Color.white);
			 group.add(legendNorthRB);
			 legendPositionPanel.add(legendNorthRB);
			 legendEastRB = new JRadioButton("East");
			 legendEastRB.setBackground(Color.white);
			 group.add(legendEastRB);
			 legendPositionPanel.add(legendEastRB);
			 legendInsideRB = new JRadioButton("Inside");
			 legendInsideRB.setBackground(Color.white);
			 group.add(legendInsideRB);
			 legendPositionPanel.add(legendInsideRB);
			 legendNoneRB = new JRadioButton("No Legend");
			 legendNoneRB.setBackground(Color.white);
			 group.add(legendNoneRB);
			 legendPositionPanel.add(legendNoneRB);
			 legendInsideRB.setSelected(true);

		     plotOptionsPanel.add(legendPositionPanel);

		     // Ordering
		     JPanel orderByPanel = new JPanel(new GridLayout(3,1));
		     orderByPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Order By",2,2));
		     legendPositionPanel.setPreferredSize(new Dimension(100,100));
			 // A new group holds the three exclusive order choices, and Z Position is the default.
			 group = new ButtonGroup();
			 orderByDateRB = new JRadioButton("Date");
			 orderByDateRB.setBackground(Color.white);
			 group.add(orderByDateRB);
			 orderByPanel.add(orderByDateRB);
			 orderByZPositionRB = new JRadioButton("Z Position");
			 orderByZPositionRB.setBackground(Color.white);
			 group.add(orderByZPositionRB);
			 orderByPanel.add(orderByZPositionRB);
			 orderByRecordRB = new JRadioButton("File Record");
			 orderByRecordRB.setBackground(Color.white);
			 group.add(orderByRecordRB);
			 orderByPanel.add(orderByRecordRB);
			 orderByZPositionRB.setSelected(true);

		     plotOptionsPanel.add(orderByPanel);

		     // Negate signal
		     JPanel negateSignalPanel = new JPanel(new GridLayout(1,1));
		     negateSignalPanel.setBorder(BorderFactory.createLineBorder(Color.blue));
			 negateSignalCB = new JCheckBox("Negate Signal");
			 negateSignalCB.setBackground(Color.white);
			 // Negation is on by default for each new options frame.
			 negateSignalCB.setSelected(true);
			 negateSignalPanel.add(negateSignalCB);
		     plotOptionsPanel.add(negateSignalPanel);



		     JPanel dataRecordsPanel = new JPanel();
		     dataRecordsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Data Records",2,2));
		     tmpPanel.add(dataRecordsPanel,BorderLayout.CENTER);

			 // The records table starts with the checkbox's current propagation state. With
			 // auto-resize off, the columns keep their preferred widths.
			 dataRecordsJTable = new DataRecordsJTable(plotRecordChangeViaDataSetCB.isSelected());
			 dataRecordsJTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			 Dimension tableSize = dataRecordsJTable.getPreferredScrollableViewportSize();
			 // The viewport is made as wide as the summed column widths while keeping its default
			 // height, so the scroll pane opens showing every column.
			 Dimension rowSize   = new Dimension(dataRecordsJTable.getRowWidth(),(int)tableSize.getHeight());
			 dataRecordsJTable.setPreferredScrollableViewportSize(rowSize);
			 dataRecordsPanel.add(new JScrollPane(dataRecordsJTable));


		     button = new JButton("Return");
		     button.addActionListener(
		        new ActionListener(){
		           public void actionPerformed(ActionEvent e) {
		              // Clearing the outer reference stops a later Get Data from disposing of this
		              // frame a second time.
		              dispose();
		              plotOptionsRecordsFrame = null;
		           }
		        }
		     );

		     JButton doPlotButton = new JButton("Plot");
		     doPlotButton.addActionListener(
		        new ActionListener(){
		           public void actionPerformed(ActionEvent e) {
		             // Each press opens an independent chart frame, so several plots with
		             // different settings can be open at once.
		             new ScanPlotFrame();
		           }
		        }
		     );

		     JPanel tp = new JPanel();
		     tp.add(doPlotButton);
		     tp.add(button);
	         this.add(tp, BorderLayout.SOUTH);

	         // Centred relative to the main application frame.
	         this.setLocationRelativeTo(LinacWireScan.jFrame);

	      }

	      protected void safeClose() {
	         super.safeClose();
	      }

	      protected void jbinit() {
	      }
	   }

	// Class for Records table

	   public class DataRecordsJTable extends javax.swing.JTable {
	      /**
	       * A nine-column table with one row per loaded record. Only its Plot column is editable,
	       * and editing it updates plotRecord and, if propagation is on, every row that shares the
	       * record's data set number.
	       */
	      TableModel model;

	      private static final long serialVersionUID = 1L;

	      private static final int    NUMCOL  =   9;
	      /**
	       * Fixed when the table is built. The table must be rebuilt if wireScanFitRecords is
	       * replaced.
	       */
	      int numRow = 0;

	      private int rowWidth = 0;

	      /**
	       * When true, a Plot cell edit also sets every other row with the same data set number.
	       * The options frame buttons switch it.
	       */
	      boolean plotRecordChangeViaDataSet;

	      public DataRecordsJTable(boolean plotRecordChangeViaDataSet) {
	         super();
	         this.plotRecordChangeViaDataSet = plotRecordChangeViaDataSet;
	         // Requires wireScanFitRecords and plotRecord to be loaded and of the same length.
	         numRow = wireScanFitRecords.length;
	         setModel(new DataRecordsJTableModel());
	         model = this.getModel();


	         for (int i=0; i<NUMCOL; i++) {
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

	         // Sum of the widths set above, column 0 keeping the loop's 100: 1075 in total. It
	         // must be kept in step with any width change.
	         rowWidth = 100 + 75 + 250 + 75 + 150 + 100 + 100 + 100 + 125;


	         setShowGrid(false);

	         // Column 1 holds Integers, so every row again shares the table's one default renderer
	         // for that class.
	         for (int i = 0; i<numRow; i++) {
	            ((JLabel)getCellRenderer(i,1)).setForeground(darkGreen);
	         }

	         getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
	      }

	      public int getRowWidth() { return rowWidth; }

	      public void setPlotRecordChangeViaDataSet(boolean flag) { plotRecordChangeViaDataSet = flag; }


	      class DataRecordsJTableModel extends AbstractTableModel {
	         private static final long serialVersionUID = 1L;
	         String[] columnNames = new String[NUMCOL];
	         Object[][] data;

	         public DataRecordsJTableModel() {
	            super();
	            data  = new Object[numRow][NUMCOL];
	            columnNames[0] = "Plot";
	            columnNames[1] = "Record";
	            columnNames[2] = "Data Title";
	            columnNames[3] = "Data Set";
	            columnNames[4] = "Date";
	            columnNames[5] = "Scan Device";
	            columnNames[6] = "Position Device";
	            columnNames[7] = "Signal Device";
	            columnNames[8] = "Same Plane";
	            for (int i=0; i<numRow; i++) {
	               // Column 0 holds the same Boolean objects as plotRecord, and its Boolean class
	               // gives it a checkbox renderer and editor.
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

	         public int getColumnCount() { return columnNames.length; }

	         public int getRowCount() { return data.length; }

	         public String getColumnName(int col) { return columnNames[col]; }

	         public Object getValueAt(int row, int col) { return data[row][col]; }

	         /**
	          * Row 0 always exists here, because the options frame is opened only for a non-empty
	          * record set.
	          */
	         public Class<?> getColumnClass(int c) { return getValueAt(0, c).getClass(); }

	         public boolean isCellEditable(int row, int col) {
	            if (col == 0) return true;
	            return false;
	         }

	         /**
	          * Casts the value to Boolean and stores it in the cell and in plotRecord. With
	          * propagation on, suppose rows 0, 3 and 5 share data set 7: unticking row 3 clears
	          * all three, and the whole table is refreshed. Otherwise only the edited cell is
	          * repainted.
	          */
	         public void setValueAt(Object value, int row, int col) {
	           if (col != 0) return;
	           data[row][col] = value;
	           Boolean boolValue = (Boolean )value;
	           plotRecord[row] = boolValue;
	           if (plotRecordChangeViaDataSet) {
	         	  int dataSet = wireScanFitRecords[row].getDataSet();
	         	  for (int i=0; i<numRow; i++) {
	         		  if (i == row) continue;
	         		  if (dataSet == wireScanFitRecords[i].getDataSet()) {
	         			  data[i][col] = value;
	         			  plotRecord[i] = boolValue;
	         		  }
	         	  }
	         	  fireTableDataChanged();
	           } else fireTableCellUpdated(row,col);
	         }
	      }
	   }



	   // Base class used to order the records to plot (by date, z position or record).
	   abstract class OrderClass implements Comparable<OrderClass> {
	      /**
	       * The record's position in wireScanFitRecords, kept so that sorted entries can be mapped
	       * back.
	       */
	      public int index;

	      /**
	       * Each subclass compares only against its own type and returns 0 for any other.
	       * ScanPlotFrame fills one array with a single subclass.
	       */
	      abstract public int compareTo(OrderClass source);
	   }

	   class DateOrderClass extends OrderClass {
	      public Date date;

	      DateOrderClass(Date date, int index) {
	         this.date = date;
	         this.index = index;
	      }

	      public int compareTo(OrderClass source) {
	         if (source instanceof DateOrderClass == false) return 0;
	         DateOrderClass tp = (DateOrderClass)source;
	         // Sorts chronologically, earliest first.
	         return this.date.compareTo(tp.date);
	      }
	   }

	   class ZPositionOrderClass extends OrderClass {
		      public double zPosition;

		      ZPositionOrderClass(double zPosition, int index) {
		         this.zPosition = zPosition;
		         this.index = index;
		      }

		      public int compareTo(OrderClass source) {
		         if (source instanceof ZPositionOrderClass == false) return 0;
		         ZPositionOrderClass tp = (ZPositionOrderClass)source;
		         // Ascending z position; equal values compare as 0, so the stable sort keeps their
		         // record order.
		         if (zPosition < tp.zPosition) return -1;
		         else if (zPosition > tp.zPosition) return 1;
		         else return 0;
		      }
		   }

	   class RecordOrderClass extends OrderClass {
	      public int record;

	      RecordOrderClass(int record, int index) {
	         this.record = record;
	         this.index = index;
	      }

	      public int compareTo(OrderClass source) {
	         if (source instanceof RecordOrderClass == false) return 0;
	         RecordOrderClass tp = (RecordOrderClass)source;
	         // Ascending record number. The explicit comparisons avoid the int overflow that
	         // subtracting the two numbers could cause.
	         if (record < tp.record) return -1;
	         else if (record > tp.record) return 1;
	         else return 0;
	      }
	   }
	}
