/*
 * Builds the data-selection panel for linac wire scan fit records and the windows that list, style
 * and plot them. Get Data reads the date spinners and filter lists, turns the wire and plane
 * choices into device-name filters, and loads the matching records into wireScanFitRecords. It
 * then opens either a per-record or a per-data-set options frame. That frame fills the parallel
 * arrays plotRecord, plotColor, plotSymbol, plotWire and plotPlane and creates the option widgets
 * that the outer fields point to. Table edits change those arrays in place, and the Plot button
 * builds a PlotFrame that reads all of this shared state to chart peak position and sigma against
 * wire z position.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * At most one options frame is kept after Get Data, because the previous one is disposed first.
 * The widget fields set by the options frames therefore refer to the controls of the latest frame.
 */
public class DataSetPlotJPanel  extends JPanel {
  private static final long serialVersionUID = 1L;
  Color darkGreen = LinacWireScan.darkGreen;
  /**
   * Formats the Date column of both record tables with day, abbreviated month, year and time of
   * day. dateOnlyFormat below drops the time and is used in the plot legend names.
   */
  static final SimpleDateFormat simpleDateFormat =
      new SimpleDateFormat ("d-MMM-yyyy HH:mm:ss");
  static final SimpleDateFormat dateOnlyFormat =
      new SimpleDateFormat ("d-MMM-yyyy");
  /**
   * Options frames. After a successful Get Data at most one of these is non-null, chosen by the
   * List Type radio buttons. Each frame's Return button disposes it and nulls its own reference.
   */
  PlotOptionsRecordsFrame plotOptionsRecordsFrame = null;
  PlotOptionsDataSetFrame plotOptionsDataSetFrame;
  /**
   * Records from the last successful Get Data; each one's signal device maps to a wire. The five
   * arrays below run parallel to it, so index k describes record k, and they are rebuilt whenever
   * an options frame is constructed.
   */
  WireScanFitRecord[] wireScanFitRecords;
  Boolean[] plotRecord;
  Color[] plotColor;
  PlotSymbol[] plotSymbol;
  Wire[] plotWire;
  Plane[] plotPlane;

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
  JButton getDataButtonPlotSelection;

  JComboBox minWireJComboBox;
  JComboBox maxWireJComboBox;

  JCheckBox wireLabelsCB;
  JCheckBox displayLegendCB;
  JCheckBox fillSymbolsCB;

  JRadioButton listOnlyDataSetsRB;

  JRadioButton listAllRecordsRB;

  /**
   * Wire range chosen in the options frame combo boxes. PlotFrame swaps the two when needed, so
   * that minWire has the lower ordinal before the z axis is built.
   */
  Wire minWire;
  Wire maxWire;
  int numWire;
  /**
   * Plot limits edited through PlotParametersJTable. These are the fixed y ranges, in mm, of the
   * position chart and the sigma chart.
   */
  double positionMin = -40.0;
  double positionMax =  40.0;
  double sigmaMin = 0.0;;
  double sigmaMax = 5.0;
  /**
   * Standard deviation, in metres, of the Gaussian jitter added to each point's z so that points
   * at the same wire spread apart. A value of zero puts every point exactly on its wire.
   */
  double plotZSigma = 0.05;
  /**
   * Marker size given to every scatter renderer; the parameter table keeps it at 1 or more.
   */
  int pointSize = 10;
  /**
   * Fractional text location of the wire labels. Labels are drawn only when this value lies
   * strictly between 0 and 1.
   */
  double wireLabelPosition = 0.05;

  /**
   * Indexed by plane ordinal for records whose isSamePlane is true, and by ordinal plus 3
   * otherwise. That index must stay below the six entries here and in signalPlotSymbol.
   */
  Color signalPlaneColor[] = {
      PlotColor.red.color(),        PlotColor.darkGreen.color(),  PlotColor.blue.color(),
      PlotColor.cyan.color(),       PlotColor.brown.color(),      PlotColor.darkOrange.color()
  };
  PlotSymbol signalPlotSymbol[] = {
      PlotSymbol.Circle,    PlotSymbol.Square,    PlotSymbol.Triangle,
      PlotSymbol.Cross,     PlotSymbol.Diamond,   PlotSymbol.Plus
  };
  /**
   * The two association listeners keep these values opposite. Choosing Plane for color forces Data
   * Set for symbol, and the reverse, so one attribute tells planes apart and the other tells data
   * sets apart.
   */
  int colorAssociation = 0;   // 0 == Plane, 1== DataSet
  int symbolAssociation = 1;  // 0 == Plane, 1== DataSet
  String colorSymbolAssociationString[] = {"Plane", "Data Set"};
  JRadioButton colorAssociationPlane;
  JRadioButton colorAssociationDataSet;
  JRadioButton symbolAssociationPlane;
  JRadioButton symbolAssociationDataSet;

  JRadioButton legendPositionNorth;
  JRadioButton legendPositionPlot;

  /**
   * Lays out the date range, the source, beam type, data type, wire and plane lists, the
   * association and list-type radio buttons, and the Clear Selection and Get Data buttons. No
   * records are read until Get Data is pressed.
   */
  DataSetPlotJPanel() {
    this.setLayout(new GridLayout(0, 1));

    JPanel selectionPanel = new JPanel();
    selectionPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Data Selection",
        TitledBorder.CENTER, TitledBorder.TOP));
    add(selectionPanel);

    JPanel datePanel = new JPanel();
    datePanel.setLayout(new GridLayout(2, 1));

    JPanel startDatePanel = new JPanel();
    startDatePanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Starting Date",
        TitledBorder.CENTER, TitledBorder.TOP));

    // Both spinners start at the first day of the current month. Their bounds reach 100 years
    // either side, and the step field is the year.
    Calendar today = Calendar.getInstance();
    int month = today.get(Calendar.MONTH);
    int year = today.get(Calendar.YEAR);
    Calendar calendar = new GregorianCalendar(year, month, 1);
    Date currentDate = calendar.getTime();
    // The same calendar is reused. Subtracting 100 years gives the lower bound, and adding 200
    // years from there gives an upper bound 100 years after the start.
    calendar.add(Calendar.YEAR,-100);
    Date earliestDate = calendar.getTime();
    calendar.add(Calendar.YEAR, 200);
    Date latestDate = calendar.getTime();

    SpinnerDateModel minDateModel =
        new SpinnerDateModel(currentDate,earliestDate,latestDate,Calendar.YEAR);
    minDateJSpinnerPlotSelection = new JSpinner(minDateModel);
    // The editor shows only month and year, but the value the spinner holds is a full Date.
    minDateJSpinnerPlotSelection.setEditor(new JSpinner.DateEditor(minDateJSpinnerPlotSelection,"MMM yyyy"));
    startDatePanel.add(minDateJSpinnerPlotSelection);
    datePanel.add(startDatePanel);

    JPanel endDatePanel = new JPanel();
    endDatePanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Ending Date",
        TitledBorder.CENTER, TitledBorder.TOP));
    SpinnerDateModel maxDateModel =
        new SpinnerDateModel(currentDate,earliestDate,latestDate,Calendar.YEAR);
    maxDateJSpinnerPlotSelection = new JSpinner(maxDateModel);
    maxDateJSpinnerPlotSelection.setEditor(new JSpinner.DateEditor(maxDateJSpinnerPlotSelection,"MMM yyyy"));
    endDatePanel.add(maxDateJSpinnerPlotSelection);
    datePanel.add(endDatePanel);

    selectionPanel.add(datePanel);

    // Put up a selection panel
    JPanel listsPanel = new JPanel(new GridLayout(3, 1));
    selectionPanel.add(listsPanel);

    sourceListPlotSelection = new JList(LinacSourceType.values());
    JScrollPane sourcePane = new JScrollPane(sourceListPlotSelection);
    sourcePane.setPreferredSize(new java.awt.Dimension(100, 80));
    sourcePane.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Source",
        TitledBorder.CENTER, TitledBorder.TOP));
    listsPanel.add(sourcePane);

    beamTypeListPlotSelection = new JList(LinacBeamType.values());
    JScrollPane beamTypePane = new JScrollPane(beamTypeListPlotSelection);
    beamTypePane.setPreferredSize(new java.awt.Dimension(100, 80));
    beamTypePane.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Beam Type",
        TitledBorder.CENTER, TitledBorder.TOP));
    listsPanel.add(beamTypePane);

    dataTypeListPlotSelection = new JList(DataType.values());
    JScrollPane dataTypePane = new JScrollPane(dataTypeListPlotSelection);
    dataTypePane.setPreferredSize(new java.awt.Dimension(100, 80));
    dataTypePane.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Data Type",
        TitledBorder.CENTER, TitledBorder.TOP));
    listsPanel.add(dataTypePane);

    // The wire list has no fixed preferred size. Get Data treats an empty wire selection as every
    // wire.
    wireListPlotSelection = new JList(Wire.values());
    JScrollPane wirePane = new JScrollPane(wireListPlotSelection);
    wirePane.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Wire",
        TitledBorder.CENTER, TitledBorder.TOP));
    selectionPanel.add(wirePane);

    JPanel planePanel = new JPanel(new BorderLayout());
    selectionPanel.add(planePanel);
    JPanel planeListsPanel = new JPanel(new GridLayout(2, 1));
    planePanel.add(planeListsPanel, BorderLayout.CENTER);
    // Position and intensity planes are chosen separately, and Get Data treats an empty plane
    // selection as all planes.
    positionPlaneListPlotSelection = new JList(Plane.values());
    JScrollPane positionPlanePane = new JScrollPane(positionPlaneListPlotSelection);
    positionPlanePane.setPreferredSize(new java.awt.Dimension(100, 100));
    positionPlanePane.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Position Plane",
        TitledBorder.CENTER, TitledBorder.TOP));
    planeListsPanel.add(positionPlanePane);
    intensityPlaneListPlotSelection = new JList(Plane.values());
    JScrollPane intensityPlanePane = new JScrollPane(intensityPlaneListPlotSelection);
    intensityPlanePane.setPreferredSize(new java.awt.Dimension(100, 100));
    intensityPlanePane.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Intensity Plane",
        TitledBorder.CENTER, TitledBorder.TOP));
    planeListsPanel.add(intensityPlanePane);
    // Same Plane starts checked, and its state is passed straight into the record query as
    // samePlaneOnly.
    samePlaneOnlyJCB = new JCheckBox("Same Plane");
    samePlaneOnlyJCB.setSelected(true);
    planePanel.add(samePlaneOnlyJCB, BorderLayout.SOUTH);

    JPanel associationPanel = new JPanel(new GridLayout(2, 1));
    selectionPanel.add(associationPanel);
    JPanel colorAssociationPanel = new JPanel(new GridLayout(0, 1));
    colorAssociationPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Color Assoc",
        TitledBorder.CENTER, TitledBorder.TOP));
    associationPanel.add(colorAssociationPanel);
    // One listener serves both color buttons and tells them apart by action command, which is set
    // to the button label.
    AssociationColorListener associationColorListener = new AssociationColorListener();
    ButtonGroup clrGrp = new ButtonGroup();
    colorAssociationPlane = new JRadioButton(colorSymbolAssociationString[0]);
    colorAssociationPlane.setActionCommand(colorSymbolAssociationString[0]);
    colorAssociationPlane.addActionListener(associationColorListener);
    clrGrp.add(colorAssociationPlane);
    colorAssociationPanel.add(colorAssociationPlane);
    colorAssociationDataSet = new JRadioButton(colorSymbolAssociationString[1]);
    colorAssociationDataSet.setActionCommand(colorSymbolAssociationString[1]);
    colorAssociationDataSet.addActionListener(associationColorListener);
    clrGrp.add(colorAssociationDataSet);
    colorAssociationPanel.add(colorAssociationDataSet);
    // The initial selections mirror the field values, so Plane starts selected for color and Data
    // Set for symbol.
    if (colorAssociation == 0) colorAssociationPlane.setSelected(true);
    else if (colorAssociation == 1) colorAssociationDataSet.setSelected(true);

    JPanel symbolAssociationPanel = new JPanel(new GridLayout(0, 1));
    symbolAssociationPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "Symbol Assoc",
        TitledBorder.CENTER, TitledBorder.TOP));
    associationPanel.add(symbolAssociationPanel);
    AssociationSymbolListener associationSymbolListener = new AssociationSymbolListener();
    ButtonGroup symGrp = new ButtonGroup();
    symbolAssociationPlane = new JRadioButton(colorSymbolAssociationString[0]);
    symbolAssociationPlane.setActionCommand(colorSymbolAssociationString[0]);
    symbolAssociationPlane.addActionListener(associationSymbolListener);
    symGrp.add(symbolAssociationPlane);
    symbolAssociationPanel.add(symbolAssociationPlane);
    symbolAssociationDataSet = new JRadioButton(colorSymbolAssociationString[1]);
    symbolAssociationDataSet.setActionCommand(colorSymbolAssociationString[1]);
    symbolAssociationDataSet.addActionListener(associationSymbolListener);
    symGrp.add(symbolAssociationDataSet);
    symbolAssociationPanel.add(symbolAssociationDataSet);
    if (symbolAssociation == 0) symbolAssociationPlane.setSelected(true);
    else if (symbolAssociation == 1) symbolAssociationDataSet.setSelected(true);

    JPanel listTypePanel = new JPanel(new GridLayout(0, 1));
    listTypePanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue),
        "List Type",
        TitledBorder.CENTER, TitledBorder.TOP));
    selectionPanel.add(listTypePanel);
    ButtonGroup listTypeGroup = new ButtonGroup();
    listOnlyDataSetsRB = new JRadioButton("List Only Data Sets");
    listTypeGroup.add(listOnlyDataSetsRB);
    listTypePanel.add(listOnlyDataSetsRB);
    listAllRecordsRB = new JRadioButton("List All Records");
    listTypeGroup.add(listAllRecordsRB);
    listTypePanel.add(listAllRecordsRB);
    // List All Records is the default, so Get Data opens the per-record options frame unless List
    // Only Data Sets is picked.
    listAllRecordsRB.setSelected(true);

    clearSelectionButtonPlotSelection = new JButton("Clear Selection");
    clearSelectionButtonPlotSelection.addActionListener(new ClearSelectionButtonPlotSelectionListener());
    selectionPanel.add(clearSelectionButtonPlotSelection);
    getDataButtonPlotSelection = new JButton("Get Data");
    getDataButtonPlotSelection.addActionListener(new getDataButtonPlotSelectionListener());
    selectionPanel.add(getDataButtonPlotSelection);
  }
  /**
   * Empty hook; the constructor does all of the layout.
   */
  protected void jbinit() {
  }

  /**
   * Clears the six list selections only; the dates, the Same Plane checkbox and the radio buttons
   * keep their state. For wires and planes, an empty selection means all values at the next Get
   * Data.
   */
  class ClearSelectionButtonPlotSelectionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      Object object = e.getSource();
      // Events from any other source are ignored, so this listener acts only for its own button.
      if (object != clearSelectionButtonPlotSelection) return;
      sourceListPlotSelection.clearSelection();
      beamTypeListPlotSelection.clearSelection();
      dataTypeListPlotSelection.clearSelection();
      wireListPlotSelection.clearSelection();
      intensityPlaneListPlotSelection.clearSelection();
      positionPlaneListPlotSelection.clearSelection();
      return;
    }
  }

  /**
   * Runs the query from the current selections and opens the matching options frame. It returns
   * early, leaving wireScanFitRecords unchanged, when a device filter comes out empty, the query
   * returns null, or no returned record maps to a wire.
   */
  class getDataButtonPlotSelectionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      Object object = e.getSource();
      if (object != getDataButtonPlotSelection) return;
      // read the database and get filtered records
      Date minDate = null;
      // If a spinner value is not a Date, that bound stays null and is passed to the query as
      // null.
      Object obj = minDateJSpinnerPlotSelection.getValue();
      if (obj instanceof Date) minDate = (Date) obj;
      Date maxDate = null;
      obj = maxDateJSpinnerPlotSelection.getValue();
      if (obj instanceof Date) maxDate = (Date) obj;

      // Source, beam type and data type selections are converted to typed arrays and passed as
      // they are. Unlike wires and planes, they get no all-values fallback here.
      Object[] objArray = sourceListPlotSelection.getSelectedValues();
      LinacSourceType[] sourceFilter = ConvertArray.convertObjectSourceArray(objArray);
      objArray = beamTypeListPlotSelection.getSelectedValues();
      LinacBeamType[] beamTypeFilter = ConvertArray.convertObjectBeamTypeArray(objArray);
      objArray = dataTypeListPlotSelection.getSelectedValues();
      DataType[] dataTypeFilter = ConvertArray.convertObjectDataTypeArray(objArray);

      objArray = wireListPlotSelection.getSelectedValues();
      Wire[] wireFilter = ConvertArray.convertObjectWireArray(objArray);
      // An empty wire selection means all wires. The same rule is applied to each plane list
      // below.
      if (wireFilter.length <= 0) wireFilter = Wire.values();

      objArray = positionPlaneListPlotSelection.getSelectedValues();
      Plane[] positionPlaneFilter = ConvertArray.convertObjectPlaneArray(objArray);
      if (positionPlaneFilter.length <= 0) positionPlaneFilter = Plane.values();
      objArray = intensityPlaneListPlotSelection.getSelectedValues();
      Plane[] intensityPlaneFilter = ConvertArray.convertObjectPlaneArray(objArray);
      if (intensityPlaneFilter.length <= 0) intensityPlaneFilter = Plane.values();

      // Stays null when all wires and all planes are in use, so the query gets no position-device
      // filter instead of a full list.
      String positionDevicesFilter[] = null;
      // Built in two passes. The first counts the non-null device names to size the array, and the
      // second fills it. For example, with two wires and one plane where one wire has no device
      // for that plane, count is 1 and the array holds one name.
      if ((wireFilter.length != Wire.values().length) || (positionPlaneFilter.length !=  Plane.values().length)) {
        // build positionDeviceFilter
        int count = 0;
        for (int iw = 0; iw < wireFilter.length; iw++) {
          for (int ip = 0; ip < positionPlaneFilter.length; ip++) {
            String device = Wire.getPositionDevice(wireFilter[iw], positionPlaneFilter[ip]);
            if (device != null) count++;
          }
        }
        // A filter naming no device could match nothing, so the user is told and the query is
        // skipped.
        if (count <= 0) {
          ApplicationMessageWindow.getApplicationMessageWindow().info("No Position Devices Specfied", Color.red);
          return;
        }
        positionDevicesFilter = new String[count];
        int index = 0;
        for (int iw = 0; iw < wireFilter.length; iw++) {
          for (int ip = 0; ip < positionPlaneFilter.length; ip++) {
            String device = Wire.getPositionDevice(wireFilter[iw], positionPlaneFilter[ip]);
            if (device != null) {
              positionDevicesFilter[index] = Wire.getPositionDevice(wireFilter[iw], positionPlaneFilter[ip]);
              index++;
            }
          }
        }
      }

      // Uses the same two-pass construction for intensity devices, combining the intensity plane
      // list with the shared wire list.
      String intensityDevicesFilter[] = null;
      if ((wireFilter.length != Wire.values().length) || (intensityPlaneFilter.length !=  Plane.values().length)) {
        // build intensityDeviceFilter
        int count = 0;
        for (int iw = 0; iw < wireFilter.length; iw++) {
          for (int ip = 0; ip < intensityPlaneFilter.length; ip++) {
            String device = Wire.getIntensityDevice(wireFilter[iw], intensityPlaneFilter[ip]);
            if (device != null) count++;
          }
        }
        if (count <= 0) {
          ApplicationMessageWindow.getApplicationMessageWindow().info("No Intensity Devices Specfied", Color.red);
          return;
        }
        intensityDevicesFilter = new String[count];
        int index = 0;
        for (int iw = 0; iw < wireFilter.length; iw++) {
          for (int ip = 0; ip < intensityPlaneFilter.length; ip++) {
            String device = Wire.getIntensityDevice(wireFilter[iw], intensityPlaneFilter[ip]);
            if (device != null) {
              intensityDevicesFilter[index] = Wire.getIntensityDevice(wireFilter[iw], intensityPlaneFilter[ip]);
              index++;
            }
          }
        }
      }

      boolean samePlaneOnly = samePlaneOnlyJCB.isSelected();

      // Two argument slots are always null here, and each device filter may be null as set above.
      WireScanFitRecord[] records =
          WireScanFitRecord.readRecordsMonth(minDate, maxDate,
          sourceFilter, beamTypeFilter, null, positionDevicesFilter, intensityDevicesFilter,
          samePlaneOnly, dataTypeFilter, null);

      // A null result ends the action without a message, leaving the previous records and frames
      // in place.
      if (records == null) return;
      // A record whose signal device is on no wire has no plane or z position, so the options
      // frames and plots could not place it; it is left out with a message.
      ArrayList<WireScanFitRecord> placed = new ArrayList<WireScanFitRecord>();
      for (int k = 0; k < records.length; k++) {
        if (Wire.getWireFromIntensityDevice(records[k].getSignalDevice()) != null) placed.add(records[k]);
        else ApplicationMessageWindow.getApplicationMessageWindow().info(
            "No Wire Corresponding to Device " + records[k].getSignalDevice(), Color.red);
      }
      // The array is empty after this filter both when the query found nothing and when every
      // record lacked a wire; both cases get the same message.
      records = placed.toArray(new WireScanFitRecord[placed.size()]);
      if (records.length <= 0) {
        ApplicationMessageWindow.getApplicationMessageWindow().info(
            "No DataBase Records corresponding to filter", Color.red);
        return;
      }
      // Replaced only after all checks pass. The options frame constructors read this field and
      // size the parallel arrays from it.
      wireScanFitRecords = records;

      // Any open options frame is disposed and its reference cleared before a new one is built, so
      // only one frame edits the shared arrays and option fields.
      if (plotOptionsRecordsFrame != null) {
        plotOptionsRecordsFrame.dispose();
        plotOptionsRecordsFrame = null;
      }
      if (plotOptionsDataSetFrame != null) {
        plotOptionsDataSetFrame.dispose();
        plotOptionsDataSetFrame = null;
      }
      // The two buttons share a group and one is preselected, so exactly one branch runs.
      if (listAllRecordsRB.isSelected()) {
        plotOptionsRecordsFrame = new PlotOptionsRecordsFrame();
      } else if (listOnlyDataSetsRB.isSelected()) {
        plotOptionsDataSetFrame = new PlotOptionsDataSetFrame();
      }
      return;
    }
  }

  /**
   * Each click constructs a new PlotFrame from the current shared state; nothing here closes
   * earlier plot windows.
   */
  class PlotButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      @SuppressWarnings("unused")
      PlotFrame plotFrame = new PlotFrame();
      return;
    }
  }

  /**
   * Handles both color buttons. Plane for color makes symbols follow data sets, and Data Set for
   * color makes symbols follow planes; the symbol buttons are then set to match.
   */
  class AssociationColorListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String actionCmd = e.getActionCommand();
      // Changing an association only affects colors and symbols assigned when the next options
      // frame is built, and how later table edits spread. Arrays that already exist are not
      // recolored here.
      if (actionCmd.equals(colorSymbolAssociationString[0])) {
        colorAssociation = 0;
        symbolAssociation = 1;
      } else if (actionCmd.equals(colorSymbolAssociationString[1])) {
        colorAssociation = 1;
        symbolAssociation = 0;
      }
      // Calling setSelected on a grouped radio button does not fire an action event, so this does
      // not trigger the symbol listener in return.
      if (symbolAssociation == 0) symbolAssociationPlane.setSelected(true);
      else if (symbolAssociation == 1) symbolAssociationDataSet.setSelected(true);
      return;
    }
  }

  /**
   * Mirror of the color listener: the symbol choice sets the symbol association, and the color
   * association becomes the other option.
   */
  class AssociationSymbolListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String actionCmd = e.getActionCommand();
      if (actionCmd.equals(colorSymbolAssociationString[0])) {
        symbolAssociation = 0;
        colorAssociation = 1;
      } else if (actionCmd.equals(colorSymbolAssociationString[1])) {
        symbolAssociation = 1;
        colorAssociation = 0;
      }

      if (colorAssociation == 0) colorAssociationPlane.setSelected(true);
      else if (colorAssociation == 1) colorAssociationDataSet.setSelected(true);
      return;
    }
  }

  // JTable class to display plot parameter values
  public class PlotParametersJTable extends JTable {
    TableModel model;
    private static final long serialVersionUID = 1L;
    /**
     * Seven rows, one per plot parameter, in the order the model constructor sets them up.
     * setValueAt maps each row index back to its outer field.
     */
    private static final int NUMROW = 7;
    private static final int NUMCOL = 2;
    /**
     * Shows up to three decimals, so 12.34567 is shown as 12.346 and 0.05 stays 0.05; the same
     * format is handed to the Double editor.
     */
    NumberFormat nf = new DecimalFormat("#0.###");
    /**
     * Builds the two-column name and value table. Both columns are first set to width 150, then
     * the value column is narrowed to 100.
     */
    public PlotParametersJTable() {
      setModel(new PlotParametersJTableModel());
      model = getModel();
      setDefaultEditor(Double.class,new JTableDoubleEditor(nf));
      for (int column = 0; column < NUMCOL; column++) {
        getColumnModel().getColumn(column).setPreferredWidth(150);
      }
      getColumnModel().getColumn(1).setPreferredWidth(100);
      setShowGrid(false);
      // getCellRenderer returns the class-based renderer for the value column, so turning it dark
      // green affects all value cells, not only row i.
      for (int i = 0; i < NUMROW; i++) {
        ((JLabel)getCellRenderer(i, 1)).setForeground(darkGreen);
      }
      getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
    }
    class PlotParametersJTableModel extends AbstractTableModel {
      private static final long serialVersionUID = 1L;
      String[] columnNames = new String[NUMCOL];
      Object[][] data = new Object[NUMROW][NUMCOL];

      /**
       * Takes a snapshot of the current outer field values, so a new table shows the limits last
       * entered, even if they were entered in an earlier options frame. Point size is stored as a
       * Double so the whole value column has one class.
       */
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
      public int getColumnCount() {return columnNames.length;}
      public int getRowCount() {return data.length;}
      public String getColumnName(int col) {
        return columnNames[col];
      }
      public Object getValueAt(int row, int col) {
        return data[row][col];
      }
      /**
       * Column class comes from row 0: String for names and Double for values. This is what routes
       * edits of the value column to the Double editor.
       */
      public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
      }
      /**
       * Only the value column is editable.
       */
      public boolean isCellEditable(int row, int col) {
        if (row < 0 || row > NUMROW-1) return false;
        if (col == 1) return true;
        return false;
      }
      /**
       * Accepts only Double values in column 1. Each accepted value is stored in the grid and
       * written to the matching outer field; anything else is ignored.
       */
      public void setValueAt(Object value, int row, int col) {
        if (col < 1 || col > 1) return;
        if (row < 0 || row >= NUMROW) return;
        if (! (value instanceof Double)) return;
        // Point size is truncated to an integer and raised to at least 1, so 2.7 becomes 2.0 and
        // 0.4 becomes 1.0. The cell then shows the clamped value.
        if (row == 4) {
          int i = (int) ((Double) value).doubleValue();
          if (i < 1) i = 1;
          value = new Double(i);
        }
        // Point size is the only value that is range-checked here. A minimum may exceed its
        // maximum, and the label position is filtered only when PlotFrame draws labels.
        data[row][col] = value;
        double d = ((Double) value).doubleValue();
        if (row == 0) positionMin = d;
        else if (row == 1) positionMax = d;
        else if (row == 2) sigmaMin = d;
        else if (row == 3) sigmaMax = d;
        else if (row == 4) pointSize = (int) d;
        else if (row == 5) plotZSigma = d;
        else if (row == 6) wireLabelPosition = d;
        return;
      }
    }
  }
  // =================================================================================

  // JTable class to display table of wire scan fit records
  public class DataRecordsJTable extends JTable {
    TableModel model;
    private static final long serialVersionUID = 1L;
    /**
     * Row count is fixed from wireScanFitRecords when the table is built. The table must therefore
     * be created after Get Data has set the records and the options frame has filled the parallel
     * arrays.
     */
    private final int NUMROW = wireScanFitRecords.length;
    private static final int NUMCOL = 9;
    private int rowWidth = 0;
    /**
     * When true, ticking or clearing Plot on one row applies the same value to every record with
     * that data set number.
     */
    boolean plotRecordChangeViaDataSet;
    
    /**
     * Builds the per-record table over the shared arrays. Nine columns at 50 give 450, and
     * widening columns 2, 3, 4, 6 and 8 adds 100, 200, 100, 50 and 25, giving the 925 stored in
     * rowWidth for the viewport.
     */
    public DataRecordsJTable(boolean plotRecordChangeViaDataSet) {
      this.plotRecordChangeViaDataSet = plotRecordChangeViaDataSet;
      setModel(new DataRecordsJTableModel());
      model = getModel();
      for (int column = 0; column < NUMCOL; column++) {
        getColumnModel().getColumn(column).setPreferredWidth(50);
      }
      getColumnModel().getColumn(2).setPreferredWidth(150);
      getColumnModel().getColumn(3).setPreferredWidth(250);
      getColumnModel().getColumn(4).setPreferredWidth(150);
      getColumnModel().getColumn(6).setPreferredWidth(100);
      getColumnModel().getColumn(8).setPreferredWidth(75);
      rowWidth = 925;
      setShowGrid(false);
      for (int i = 0; i < NUMROW; i++) {
        ((JLabel)getCellRenderer(i, 1)).setForeground(darkGreen);
      }
      // Color cells get a color renderer and editor, and the Symbol column gets a combo box
      // listing every PlotSymbol value.
      setDefaultRenderer(Color.class, new JTableColorRenderer(true));
      setDefaultEditor(Color.class, new JTableColorEditor());
      
      JComboBox plotSymbolComboBox = new JComboBox();
      for (int i = 0; i < PlotSymbol.values().length; i++) {
        plotSymbolComboBox.addItem(PlotSymbol.values()[i]);
      }
      TableColumn symbolColumn = getColumnModel().getColumn(8);
      symbolColumn.setCellEditor(new DefaultCellEditor(plotSymbolComboBox));

      getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
    }
    /**
     * Called by the options frame's checkbox and around the Set ALL and Clear ALL loops.
     */
    public void setPlotRecordChangeViaDataSet(boolean plotRecordChangeViaDataSet)  {
      this.plotRecordChangeViaDataSet = plotRecordChangeViaDataSet;
    }
    public int getRowWidth() {
      return rowWidth;
    }
    /**
     * Copies each record's values into a private grid when it is built. Edits then update both
     * that grid and the shared arrays, so PlotFrame sees them.
     */
    class DataRecordsJTableModel extends AbstractTableModel {
      private static final long serialVersionUID = 1L;
      String[] columnNames = new String[NUMCOL];
      Object[][] data = new Object[NUMROW][NUMCOL];

      public DataRecordsJTableModel() {
        columnNames[0] = "Plot";
        columnNames[1] = "Data Set";
        columnNames[2] = "Date";
        columnNames[3] = "Title";
        columnNames[4] = "Wire";
        columnNames[5] = "Plane";
        columnNames[6] = "Same Plane";
        columnNames[7] = "Color";
        columnNames[8] = "Symbol";
        for (int k = 0; k < wireScanFitRecords.length; k++) {
          data[k][0] = plotRecord[k];
          data[k][1] = new Integer(wireScanFitRecords[k].getDataSet());
          data[k][2] = simpleDateFormat.format(wireScanFitRecords[k].getDate());
          data[k][3] = wireScanFitRecords[k].getDataTitle();
          data[k][4] = plotWire[k];
          data[k][5] = plotPlane[k];
          data[k][6] = new Boolean(wireScanFitRecords[k].isSamePlane());
          data[k][7] = plotColor[k];
          data[k][8] = plotSymbol[k];
        }
      }
      public int getColumnCount() {return columnNames.length;}
      public int getRowCount() {return data.length;}
      public String getColumnName(int col) {
        return columnNames[col];
      }
      public Object getValueAt(int row, int col) {
        return data[row][col];
      }
      /**
       * Column classes are read from row 0, so the table needs at least one row. Get Data only
       * opens a frame when there is at least one record.
       */
      public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
      }
      public boolean isCellEditable(int row, int col) {
        if (row < 0 || row > NUMROW-1) return false;
        if (col == 0 || col == 7 || col == 8) return true;
        return false;
      }
      /**
       * Only the Plot, Color and Symbol columns accept edits, and each requires its own value
       * type.
       */
      public void setValueAt(Object value, int row, int col) {
        if (col != 0 && col != 7 && col != 8) return;
        if (row < 0 || row >= NUMROW) return;
        if (col == 7) { // change color
          if (! (value instanceof Color)) return;
          Color color = (Color) value;
          data[row][col] = value;
          plotColor[row] = color;
          // With Plane association the color spreads to every row with the same plane ordinal and
          // the same Same Plane flag. For example, all rows of plane ordinal 1 whose isSamePlane
          // is false are recolored together.
          if (colorAssociation == 0) {
            int iplane = plotPlane[row].ordinal();
            boolean samePlane = wireScanFitRecords[row].isSamePlane();
            for (int k = 0; k < NUMROW; k++) {
              if (k != row) {
                if ((iplane == plotPlane[k].ordinal()) && (samePlane == wireScanFitRecords[k].isSamePlane())) {
                  data[k][col] = value;
                  plotColor[k] = color;
                }
              }
            }
          } else if (colorAssociation == 1) {
            // With Data Set association the color spreads to every row that shares the data set
            // number.
            int dataSet = wireScanFitRecords[row].getDataSet();
            for (int k = 0; k < NUMROW; k++) {
              if (k != row) {
                if (dataSet == wireScanFitRecords[k].getDataSet()) {
                  data[k][col] = value;
                  plotColor[k] = color;
                }
              }
            }
          }
          // A whole-table refresh is fired because rows other than the edited one may have
          // changed.
          fireTableDataChanged();
        } else if (col == 8) { // change symbol
          if (! (value instanceof PlotSymbol)) return;
          PlotSymbol symbol = (PlotSymbol) value;
          data[row][col] = value;
          plotSymbol[row] = symbol;
          // Symbol edits spread by the same two rules, keyed on symbolAssociation instead of
          // colorAssociation.
          if (symbolAssociation == 0) {
            int iplane = plotPlane[row].ordinal();
            boolean samePlane = wireScanFitRecords[row].isSamePlane();
            for (int k = 0; k < NUMROW; k++) {
              if (k != row) {
                if ((iplane == plotPlane[k].ordinal()) && (samePlane == wireScanFitRecords[k].isSamePlane())) {
                  data[k][col] = value;
                  plotSymbol[k] = symbol;
                }
              }
            }
          }else if (symbolAssociation == 1) {
            int dataSet = wireScanFitRecords[row].getDataSet();
            for (int k = 0; k < NUMROW; k++) {
              if (k != row) {
                if (dataSet == wireScanFitRecords[k].getDataSet()) {
                  data[k][col] = value;
                  plotSymbol[k] = symbol;
                }
              }
            }
          }
          fireTableDataChanged();
        } else if (col == 0) { // change plot record
          if (! (value instanceof Boolean)) return;
          data[row][col] = value;
          Boolean bool = (Boolean) value;
          plotRecord[row] = bool;
          // Group toggle: every row with this data set number takes the same Plot value.
          if (plotRecordChangeViaDataSet) {
            int dataSet = wireScanFitRecords[row].getDataSet();
            for (int k = 0; k < NUMROW; k++) {
              if (k != row) {
                if (dataSet == wireScanFitRecords[k].getDataSet()) {
                  data[k][col] = value;
                  plotRecord[k] = bool;
                }
              }
            }
            fireTableDataChanged();
          } else {
            // Only this cell changed, so a single-cell update event is enough.
            fireTableCellUpdated(row, col);
          }
        }
        return;
      }
    }
  }

  // JTable class to display table of wire scan fit records with a single entry per data set
  public class DataSetsJTable extends JTable {

    TableModel model;
    private static final long serialVersionUID = 1L;
    /**
     * Set by the model constructor to the number of distinct plane and data-set groups. setModel
     * runs that constructor before the coloring loop below reads this field.
     */
    private int NUMROW = 0;
    private static final int NUMCOL = 9;
    private int rowWidth = 0;

    /**
     * Same layout as the records table, but with a Records count column in place of Wire. Column
     * widths sum to 825: 450 from nine columns of 50, plus 100, 200, 50 and 25 for columns 2, 3, 5
     * and 8.
     */
    public DataSetsJTable() {
      setModel(new DataSetsJTableModel());
      model = getModel();
      for (int column = 0; column < NUMCOL; column++) {
        getColumnModel().getColumn(column).setPreferredWidth(50);
      }
      getColumnModel().getColumn(2).setPreferredWidth(150);
      getColumnModel().getColumn(3).setPreferredWidth(250);
      getColumnModel().getColumn(5).setPreferredWidth(100);
      getColumnModel().getColumn(8).setPreferredWidth(75);
      rowWidth = 825;
      setShowGrid(false);
      for (int i = 0; i < NUMROW; i++) {
        ((JLabel)getCellRenderer(i, 1)).setForeground(darkGreen);
      }
      setDefaultRenderer(Color.class, new JTableColorRenderer(true));
      setDefaultEditor(Color.class, new JTableColorEditor());
      
      JComboBox plotSymbolComboBox = new JComboBox();
      for (int i = 0; i < PlotSymbol.values().length; i++) {
        plotSymbolComboBox.addItem(PlotSymbol.values()[i]);
      }
      TableColumn symbolColumn = getColumnModel().getColumn(8);
      symbolColumn.setCellEditor(new DefaultCellEditor(plotSymbolComboBox));

      getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
    }
    public int getRowWidth() {
      return rowWidth;
    }
    /**
     * One row per group, keyed by plane index (ordinal plus 3 when isSamePlane is false) and data
     * set number. Each row shows the group's first record and a count of the records in the group.
     */
    class DataSetsJTableModel extends AbstractTableModel {
      private static final long serialVersionUID = 1L;
      String[] columnNames;
      Object[][] data;
      ArrayList<JDVDataSetDefinition> jdvDataSetDefinitionList = new ArrayList<JDVDataSetDefinition>();

      /**
       * The first pass finds the distinct groups in record order by linear search, remembering the
       * index of each group's first record.
       */
      public DataSetsJTableModel() {
        for (int k = 0; k < wireScanFitRecords.length; k++) {
          int planeIndex = plotPlane[k].ordinal();
          // Worked case: records k0, k1 and k2 in data set 5 with plane ordinals 0, 0 and 1, all
          // same plane, form two groups. Group (0,5) starts at k0 with count 2, and group (1,5)
          // starts at k2 with count 1.
          if (! wireScanFitRecords[k].isSamePlane()) planeIndex += 3;
          int dataSet = wireScanFitRecords[k].getDataSet();
          boolean found = false;
          for (int iset = 0; iset < jdvDataSetDefinitionList.size(); iset++) {
            JDVDataSetDefinition jdvDataSetDefinition = jdvDataSetDefinitionList.get(iset);
            if (planeIndex == jdvDataSetDefinition.planeIndex && dataSet == jdvDataSetDefinition.dataSet) {
              found = true;
              break;
            }
          }
          if (! found) {
            jdvDataSetDefinitionList.add(new JDVDataSetDefinition(planeIndex, dataSet, k));
          }
        }
        // NUMROW is a field of the enclosing table and is assigned here, during setModel.
        NUMROW = jdvDataSetDefinitionList.size();
        columnNames = new String[NUMCOL];
        data = new Object[NUMROW][NUMCOL];
        columnNames[0] = "Plot";
        columnNames[1] = "Data Set";
        columnNames[2] = "Date";
        columnNames[3] = "Title";
        columnNames[4] = "Plane";
        columnNames[5] = "Same Plane";
        columnNames[6] = "Records";
        columnNames[7] = "Color";
        columnNames[8] = "Symbol";
        // The second pass counts, for each group, every record with the same plane index and data
        // set number.
        for (int k = 0; k < NUMROW; k++) {
          int count = 0;
          JDVDataSetDefinition jdvDataSetDefinition = jdvDataSetDefinitionList.get(k);
          int planeIndex = jdvDataSetDefinition.planeIndex;
          int dataSet = jdvDataSetDefinition.dataSet;
          int ifirst = jdvDataSetDefinition.firstIndex;
          for (int j = 0; j < wireScanFitRecords.length; j++) {
            int iplane = plotPlane[j].ordinal();
            if (! wireScanFitRecords[j].isSamePlane()) iplane += 3;
            int ijset = wireScanFitRecords[j].getDataSet();
            if (planeIndex == iplane && dataSet == ijset) count++;
          }
          // The displayed Plot value, color and symbol come from the group's first record. The
          // other records in the group change only when the row is edited.
          data[k][0] = plotRecord[ifirst];
          data[k][1] = new Integer(wireScanFitRecords[ifirst].getDataSet());
          data[k][2] = simpleDateFormat.format(wireScanFitRecords[ifirst].getDate());
          data[k][3] = wireScanFitRecords[ifirst].getDataTitle();
          data[k][4] = plotPlane[ifirst];
          data[k][5] = new Boolean(wireScanFitRecords[ifirst].isSamePlane());
          data[k][6] = new Integer(count);
          data[k][7] = plotColor[ifirst];
          data[k][8] = plotSymbol[ifirst];
        }
      }
      public int getColumnCount() {return columnNames.length;}
      public int getRowCount() {return data.length;}
      public String getColumnName(int col) {
        return columnNames[col];
      }
      public Object getValueAt(int row, int col) {
        return data[row][col];
      }
      public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
      }
      public boolean isCellEditable(int row, int col) {
        if (row < 0 || row > NUMROW-1) return false;
        if (col == 0 || col == 7 || col == 8) return true;
        return false;
      }
      public void setValueAt(Object value, int row, int col) {
        if (col != 0 && col != 7 && col != 8) return;
        if (row < 0 || row >= NUMROW) return;
        // The edited row's group key and first-record index drive the propagation below.
        JDVDataSetDefinition jdvDataSetDefinition = jdvDataSetDefinitionList.get(row);
        int planeIndex = jdvDataSetDefinition.planeIndex;
        int dataSet = jdvDataSetDefinition.dataSet;
        int ifirst = jdvDataSetDefinition.firstIndex;
        // A color edit walks all records. With Plane association, every record of the same plane
        // index takes the color; with Data Set association, every record of the same data set
        // does. Rows for other groups are refreshed when their first record is among those
        // recolored.
        if (col == 7) { // change color
          if (! (value instanceof Color)) return;
          Color color = (Color) value;
          data[row][col] = value;
          for (int k = 0; k < wireScanFitRecords.length; k++) {
            int iplane = plotPlane[k].ordinal();
            if (! wireScanFitRecords[k].isSamePlane()) iplane += 3;
            int ijset = wireScanFitRecords[k].getDataSet();
            if (colorAssociation == 0) {
              if (iplane == planeIndex) {
                plotColor[k] = color;
                // Other rows are found by matching their first-record index to k, so another
                // group's displayed color changes only when its first record is recolored.
                if (ijset != dataSet) {
                  for (int mrow = 0; mrow < NUMROW; mrow++) {
                    int kk = jdvDataSetDefinitionList.get(mrow).firstIndex;
                    if (k == kk) {
                      data[mrow][col] = value;
                    }
                  }
                }
              }
            } else if (colorAssociation == 1) {
              if (ijset == dataSet) {
                plotColor[k] = color;
                if (iplane != planeIndex) {
                  for (int mrow = 0; mrow < NUMROW; mrow++) {
                    int kk = jdvDataSetDefinitionList.get(mrow).firstIndex;
                    if (k == kk) {
                      data[mrow][col] = value;
                    }
                  }
                }
              }
            }
          }
          fireTableDataChanged();
        } else if (col == 8) {
          // A symbol edit follows the same scheme, keyed on symbolAssociation.
          if (! (value instanceof PlotSymbol)) return;
          PlotSymbol symbol = (PlotSymbol) value;
          data[row][col] = value;
          for (int k = 0; k < wireScanFitRecords.length; k++) {
            int iplane = plotPlane[k].ordinal();
            if (! wireScanFitRecords[k].isSamePlane()) iplane += 3;
            int ijset = wireScanFitRecords[k].getDataSet();
            if (symbolAssociation == 0) {
              if (iplane == planeIndex) {
                plotSymbol[k] = symbol;
                if (ijset != dataSet) {
                  for (int mrow = 0; mrow < NUMROW; mrow++) {
                    int kk = jdvDataSetDefinitionList.get(mrow).firstIndex;
                    if (k == kk) {
                      data[mrow][col] = value;
                    }
                  }
                }
              }
            } else if (symbolAssociation == 1) {
              if (ijset == dataSet) {
                plotSymbol[k] = symbol;
                if (iplane != planeIndex) {
                  for (int mrow = 0; mrow < NUMROW; mrow++) {
                    int kk = jdvDataSetDefinitionList.get(mrow).firstIndex;
                    if (k == kk) {
                      data[mrow][col] = value;
                    }
                  }
                }
              }
            }
          }
          fireTableDataChanged();
        } else if (col == 0) {
          // A Plot toggle changes exactly the records of this group; the other rows are not
          // touched.
          if (! (value instanceof Boolean)) return;
          data[row][col] = value;
          Boolean bool = (Boolean) value;
          for (int k = 0; k < wireScanFitRecords.length; k++) {
            int iplane = plotPlane[k].ordinal();
            if (! wireScanFitRecords[k].isSamePlane()) iplane += 3;
            int ijset = wireScanFitRecords[k].getDataSet();
            if (ijset == dataSet && iplane == planeIndex) {
              plotRecord[k] = bool;
            }
            fireTableCellUpdated(row, col);
          }
        }
        return;
      }
    }
  }

  /**
   * Plot window with two stacked charts, peak position above sigma, both plotted against z
   * position. It reads the date spinners, wire combo boxes, checkboxes, legend buttons, limits and
   * per-record arrays when it is constructed, so later edits do not change a plot that already
   * exists.
   */
  class PlotFrame extends JControlsFrame {
    private static final long serialVersionUID = 1L;
    /**
     * Month and year only, used in the window title.
     */
    final SimpleDateFormat titleDateFormat = new SimpleDateFormat("MMM yyyy");

    /**
     * One renderer and data set per plotted group, at the same index as in
     * jdvDataSetDefinitionList. Each slot stays null until the group's first plotted record is
     * reached.
     */
    ChartRenderer[] rendererPosition;
    DefaultDataSet[] setPosition;
    ChartRenderer[] rendererSigma;
    DefaultDataSet[] setSigma;
    ArrayList<JDVDataSetDefinition> jdvDataSetDefinitionList;

    /**
     * Source of the Gaussian z jitter. It is unseeded, so the jitter differs from one plot to the
     * next.
     */
    Random random = new Random();
    PlotFrame() {
      setSize(1100, 850);
      java.awt.Point pt = LinacWireScan.jFrame.getLocation();
      setLocation(new java.awt.Point((int) pt.getX() + 30,  (int) pt.getY() + 50));
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      Date minDate = null;
      Object obj = minDateJSpinnerPlotSelection.getValue();
      if (obj instanceof Date) minDate = (Date) obj;
      Date maxDate = null;
      obj = maxDateJSpinnerPlotSelection.getValue();
      if (obj instanceof Date) maxDate = (Date) obj;

      // The title shows the date range only when both spinners hold Dates.
      if (minDate != null && maxDate != null) {
        setTitle("Linac Wire Scan Fit Data From " + titleDateFormat.format(minDate) +  " Thru " + titleDateFormat.format(maxDate));
      } else {
        setTitle("Linac Wire Scan Fit Data");
      }
      // Light gray with alpha 100 out of 255, used for the translucent dashed wire marker lines.
      Color medGray = Color.lightGray;
      final Color bkGrdMedGray = new Color(medGray.getRed(), medGray.getGreen(), medGray.getBlue(), 100);

      this.setLayout(new BorderLayout());
      JPanel centerPanel = new JPanel();
      centerPanel.setLayout(new BorderLayout());
      add(centerPanel, BorderLayout.CENTER);

      JPanel chartsPanel = new JPanel(new GridLayout(2, 1));
        centerPanel.add(chartsPanel, BorderLayout.CENTER);
        
        // The wires come from the options frame's combo boxes, so a PlotFrame can only be built
        // after an options frame has created them.
        minWire = (Wire) minWireJComboBox.getSelectedItem();
        maxWire = (Wire) maxWireJComboBox.getSelectedItem();
  
        int minw = minWire.ordinal();
        int maxw = maxWire.ordinal();
        // If the range was chosen backwards, the two wires are swapped and the combo boxes
        // updated, so the next plot starts from the corrected range.
        if (minw > maxw) {
          minw = maxWire.ordinal();
          maxw = minWire.ordinal();
          Wire tempWire = minWire;
          minWire = maxWire;
          maxWire = tempWire;
          minWireJComboBox.setSelectedItem(minWire);
          maxWireJComboBox.setSelectedItem(maxWire);
        }
  
        //calculate the axis limits
        final int numberPlot = maxw - minw + 1;
        // One entry per wire index from the lower to the upper value inclusive; for example, minw
        // 2 and maxw 5 give four wires.
        Wire[] datawires = new Wire[numberPlot];
        int idx = 0;
        for (int i = minw; i <= maxw; i++) {
          datawires[idx] = Wire.getWire(i);
          idx++;
        }
        // The axis span is taken from the first and last wires in this list.
        final double zpmn = datawires[0].getZPosition();
        final double zpmx = datawires[numberPlot-1].getZPosition();
        final double zpratio = 0.05;
        // Worked case: z from 10 to 110 m gives a range of 100 and padding of 5, so the axis runs
        // from 5 to 115. With a single wire the padding is zero and both ends equal that wire's z.
        double zaxismin = zpmn - (zpmx-zpmn)*zpratio;  // extend the axis ends by 5% of the range
        double zaxismax = zpmx + (zpmx-zpmn)*zpratio;
  
        // Groups are rebuilt here from plotted records only, so unticked records get no renderer
        // and no legend entry.
        jdvDataSetDefinitionList = new ArrayList<JDVDataSetDefinition>();
        for (int k = 0; k < wireScanFitRecords.length; k++) {
          if (plotRecord[k]) {
            int iplane = plotPlane[k].ordinal();
            if (! wireScanFitRecords[k].isSamePlane()) iplane += 3;
            int ijset = wireScanFitRecords[k].getDataSet();
            boolean found = false;
            for (int iset = 0; iset < jdvDataSetDefinitionList.size(); iset++) {
              JDVDataSetDefinition jdvDataSetDefinition = jdvDataSetDefinitionList.get(iset);
              if (iplane == jdvDataSetDefinition.planeIndex && ijset == jdvDataSetDefinition.dataSet) {
                found = true;
                break;
              }
            }
            if (! found) {
              jdvDataSetDefinitionList.add(new JDVDataSetDefinition(iplane, ijset, k));
            }
          }
        }
        // Arrays are sized to the number of plotted groups and filled lazily in the record loop
        // below.
        int nset = jdvDataSetDefinitionList.size();
        rendererPosition = new ChartRenderer[nset];
        setPosition = new DefaultDataSet[nset];
        rendererSigma = new ChartRenderer[nset];
        setSigma = new DefaultDataSet[nset];

        // Position chart setup: data-picking and zoom interactors, zoom without animation, no
        // grid, and fixed axes from the plot limits and the padded z range.
        Chart chart = new Chart();
        // attach control interactors
        chart.addInteractor(new DataPickerInteractor());
        ZoomInteractor zoomInteractor = new ZoomInteractor();
        zoomInteractor.setAnimationStep(0);
        chart.addInteractor(zoomInteractor);

        chart.setDoubleBuffered( false );
        chart.setAutoAntiAliasing(false);
        chart.setAntiAliasingText(false);
        chart.setAntiAliasing(false);
        chart.setXScaleVisible(true);
        chart.setYScaleVisible(true);

        chart.setXGridVisible(false);
        chart.setYGridVisible(false);

        chart.getXScale().setTitle ("z Position (m)");
        chart.getYScale().setTitle("Position (mm)");
        chart.getYAxis().setAutoRange(false);
        chart.getYAxis().setRange(positionMin, positionMax);
        chart.getXAxis().setAutoRange(false);
        chart.getXAxis().setRange(zaxismin, zaxismax);

        // Each wire in range gets a labelled, dashed vertical indicator at its z position. This is
        // skipped when labels are off or the label position is not strictly between 0 and 1.
        if (wireLabelsCB.isSelected() && wireLabelPosition > 0.0 && wireLabelPosition < 1.0) {
          for (int k = 0; k < datawires.length; k++) {
            DataIndicator wireIndicator = new DataIndicator(1,
                datawires[k].getZPosition(), datawires[k].toCondensedString());
            wireIndicator.setTextLocation(wireLabelPosition);
            wireIndicator.getLabelRenderer().setBackground(Color.white);
            wireIndicator.getLabelRenderer().setBorder( new LineBorder( Color.black ) );
            final Style wGridStyle = new Style( new BasicStroke(1, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL , 1, new float[]{5,5}, 5 ), bkGrdMedGray, bkGrdMedGray );
            wireIndicator.setStyle( wGridStyle);
            chart.addDecoration( wireIndicator );
          }
      }
        // Above Plot places the legend north of the chart. In Plot leaves the position to the
        // chart's default and makes the legend partly transparent.
        chart.setLegendVisible(displayLegendCB.isSelected());
        if (legendPositionNorth.isSelected())  chart.setLegendPosition(BorderLayout.NORTH);
        chart.getLegend().setBackground(java.awt.Color.white);
        if (legendPositionPlot.isSelected()) chart.getLegend().setAlpha(100);

        // The sigma chart is configured the same way, with the sigma limits on its y axis. It is a
        // separate chart, so zooming one does not affect the other.
        Chart chartSigma = new Chart();
        // attach control interactors
        chartSigma.addInteractor(new DataPickerInteractor());
        zoomInteractor = new ZoomInteractor();
        zoomInteractor.setAnimationStep(0);
        chartSigma.addInteractor(zoomInteractor);

        chartSigma.setDoubleBuffered( false );
        chartSigma.setAutoAntiAliasing(false);
        chartSigma.setAntiAliasingText(false);
        chartSigma.setAntiAliasing(false);
        chartSigma.setXScaleVisible(true);
        chartSigma.setYScaleVisible(true);

        chartSigma.setXGridVisible(false);
        chartSigma.setYGridVisible(false);

        chartSigma.getXScale().setTitle ("z Position (m)");
        chartSigma.getYScale().setTitle("Sigma (mm)");
        chartSigma.getYAxis().setAutoRange(false);
        chartSigma.getYAxis().setRange(sigmaMin, sigmaMax);
        chartSigma.getXAxis().setAutoRange(false);
        chartSigma.getXAxis().setRange(zaxismin, zaxismax);

        if (wireLabelsCB.isSelected() && wireLabelPosition > 0.0 && wireLabelPosition < 1.0) {
          for (int k = 0; k < datawires.length; k++) {
            DataIndicator wireIndicator = new DataIndicator(1,
                datawires[k].getZPosition(), datawires[k].toCondensedString());
            wireIndicator.setTextLocation(wireLabelPosition);
            wireIndicator.getLabelRenderer().setBackground(Color.white);
            wireIndicator.getLabelRenderer().setBorder( new LineBorder( Color.black ) );
            final Style wGridStyle = new Style( new BasicStroke(1, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL , 1, new float[]{5,5}, 5 ), bkGrdMedGray, bkGrdMedGray );
            wireIndicator.setStyle( wGridStyle);
            chartSigma.addDecoration( wireIndicator );
          }
      }
        chartSigma.setLegendVisible(displayLegendCB.isSelected());
        if (legendPositionNorth.isSelected())  chartSigma.setLegendPosition(BorderLayout.NORTH);
        chartSigma.getLegend().setBackground(java.awt.Color.white);
        if (legendPositionPlot.isSelected()) chartSigma.getLegend().setAlpha(100);

        // The second pass over the records assigns each plotted record to its group and adds one
        // point to each chart.
        for (int k = 0; k < wireScanFitRecords.length; k++) {
          if (plotRecord[k]) {
            int iplane = plotPlane[k].ordinal();
            if (! wireScanFitRecords[k].isSamePlane()) iplane += 3;
            int ijset = wireScanFitRecords[k].getDataSet();

            for (int iset = 0; iset < jdvDataSetDefinitionList.size(); iset++) {
              JDVDataSetDefinition jdvDataSetDefinition = jdvDataSetDefinitionList.get(iset);
              if (iplane == jdvDataSetDefinition.planeIndex && ijset == jdvDataSetDefinition.dataSet) {
                // Renderers are created at the group's first plotted record. That record fixes the
                // marker, size, color and fill for the whole group.
                if (rendererPosition[iset] == null) {
                  rendererPosition[iset] = new ScatterChartRenderer(
                      plotSymbol[k].marker() , pointSize);
                  // One Style instance is shared by the group's position and sigma renderers.
                  Style style = new Style(plotColor[k], plotColor[k]);
                  if (!fillSymbolsCB.isSelected()) style.setFillOn(false);
                  rendererPosition[iset].setStyle(0, style);
                  rendererPosition[iset].setDataSource(new DefaultDataSource());
                  // The legend name is the plane and the first record's date, with vs ScanPlane
                  // appended when isSamePlane is false.
                  String nameTitle = plotPlane[k].toString() + " " +
                      dateOnlyFormat.format(wireScanFitRecords[k].getDate());
                  if (! wireScanFitRecords[k].isSamePlane()) {
                    nameTitle += " vs ScanPlane";
                  }
                  setPosition[iset] = new DefaultDataSet(nameTitle, Wire.values().length, true);
                  rendererPosition[iset].getDataSource().addDataSet(setPosition[iset]);
                  chart.addRenderer(rendererPosition[iset]);

                  rendererSigma[iset] = new ScatterChartRenderer(
                      plotSymbol[k].marker() , pointSize);
                  rendererSigma[iset].setStyle(0, style);
                  rendererSigma[iset].setDataSource(new DefaultDataSource());
                  setSigma[iset] = new DefaultDataSet(nameTitle, Wire.values().length, true);
                  rendererSigma[iset].getDataSource().addDataSet(setSigma[iset]);
                  chartSigma.addRenderer(rendererSigma[iset]);
                }
                // x is taken from the wire mapped from the record's signal device, not from the
                // chosen wire range list.
                double xvalue = plotWire[k].getZPosition();
                // The range check uses the unjittered z, so records on wires outside the padded
                // axis are dropped. A jittered point may then land just past the axis edge.
                if (xvalue >= zaxismin && xvalue <= zaxismax) {
                  if (plotZSigma >= 0.0) {
                    xvalue += (random.nextGaussian()*plotZSigma);
                  }
                  // Peak goes to the position chart and sigma to the sigma chart, at the same
                  // jittered x.
                  setPosition[iset].add(xvalue, wireScanFitRecords[k].getPeak());
                  setSigma[iset].add(xvalue, wireScanFitRecords[k].getSigma());
                }
                // A record belongs to exactly one group, so the search stops at the first match.
                break;
              }
            }
          }
        }
        // The two chart panels fill the two rows of the grid, with position on top and sigma
        // below.
        JPanel chartPositionPanel = new JPanel(new BorderLayout());
        chartPositionPanel.setBorder(
            BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Peak Position",
                TitledBorder.CENTER, TitledBorder.TOP));
        chartsPanel.add(chartPositionPanel);
        chartPositionPanel.add(chart,BorderLayout.CENTER);

        JPanel chartSigmaPanel = new JPanel(new BorderLayout());
        chartSigmaPanel.setBorder(
            BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Sigma",
                TitledBorder.CENTER, TitledBorder.TOP));
        chartsPanel.add(chartSigmaPanel);
        chartSigmaPanel.add(chartSigma,BorderLayout.CENTER);
    }

    protected void jbinit() {
    }
    protected void safeClose() {
      super.safeClose();
    }
  }

  /**
   * Key for one plot group: the plane index (ordinal, plus 3 for records whose isSamePlane is
   * false), the data set number, and the index of the first record found in that group. Both the
   * data-set table and PlotFrame use it.
   */
  class JDVDataSetDefinition {
    int planeIndex;
    int dataSet;
    int firstIndex;
    JDVDataSetDefinition(int planeIndex, int dataSet, int firstIndex) {
      this.planeIndex = planeIndex;
      this.dataSet = dataSet;
      this.firstIndex = firstIndex;
    }
  }
  //===============================================================================================

  class PlotOptionsRecordsFrame extends JControlsFrame {
    private static final long serialVersionUID = 1L;
    PlotParametersJTable plotParametersJTable;
    DataRecordsJTable dataRecordsJTable;
    JCheckBox plotRecordChangeViaDataSetCB;
    /**
     * Builds the per-record options window. It recreates the shared option widgets that PlotFrame
     * reads and rebuilds the parallel arrays with default colors and symbols. Only then does it
     * create the records table, which needs those arrays when it is built.
     */
    PlotOptionsRecordsFrame() {

      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      setTitle("Plot Parameters");
      setSize(new java.awt.Dimension(1000, 800));
      this.setLayout(new BorderLayout());
      JPanel centerPanel = new JPanel();
      centerPanel.setLayout(new BorderLayout());
      add(centerPanel, BorderLayout.CENTER);

      JPanel optionsPanel = new JPanel();
      optionsPanel.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(Color.blue),
          "Plot Options",
          TitledBorder.CENTER, TitledBorder.TOP));
      centerPanel.add(optionsPanel, BorderLayout.NORTH);

       JPanel plotRecordPanel = new JPanel(new GridLayout(3, 1));
        plotRecordPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Plot Record",
            TitledBorder.CENTER, TitledBorder.TOP));
        optionsPanel.add(plotRecordPanel);

        JButton setAllButton = new JButton("Set ALL");
        plotRecordPanel.add(setAllButton);
        setAllButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Data-set propagation is switched off during the loop so each row is set on its own,
            // then restored from the checkbox afterwards.
            dataRecordsJTable.setPlotRecordChangeViaDataSet(false);
            for (int i = 0; i < plotRecord.length; i++) {
              plotRecord[i] = new Boolean(true);
              dataRecordsJTable.getModel().setValueAt(plotRecord[i], i, 0);
            }
            dataRecordsJTable.setPlotRecordChangeViaDataSet(plotRecordChangeViaDataSetCB.isSelected());
          }
        });

        JButton clearAllButton = new JButton("Clear ALL");
        plotRecordPanel.add(clearAllButton);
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
        // Starts unchecked. Its state is read when the table is created and again on every toggle.
        plotRecordChangeViaDataSetCB = new JCheckBox("Change via Data Set");
        plotRecordPanel.add(plotRecordChangeViaDataSetCB);
        plotRecordChangeViaDataSetCB.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            dataRecordsJTable.setPlotRecordChangeViaDataSet(plotRecordChangeViaDataSetCB.isSelected());
          }
        });

        // The wire range is reset to the full list each time an options frame opens.
        numWire = Wire.values().length;
        minWire = Wire.values()[0];
        maxWire = Wire.values()[numWire-1];

        JPanel wireComboPanel = new JPanel(new GridLayout(2, 1));
        optionsPanel.add(wireComboPanel);
        minWireJComboBox = new JComboBox(Wire.values());
        minWireJComboBox.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Min Wire",
            TitledBorder.CENTER, TitledBorder.TOP));
        minWireJComboBox.setSelectedItem(minWire);
        wireComboPanel.add(minWireJComboBox);
        maxWireJComboBox = new JComboBox(Wire.values());
        maxWireJComboBox.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Max Wire",
            TitledBorder.CENTER, TitledBorder.TOP));
        maxWireJComboBox.setSelectedItem(maxWire);
        wireComboPanel.add(maxWireJComboBox);

        // The parameter table writes directly into the outer limit fields that PlotFrame reads.
        plotParametersJTable = new PlotParametersJTable();
        plotParametersJTable.setBackground(java.awt.Color.white);

        JPanel plotLimitsPanel = new JPanel();
        plotLimitsPanel.setLayout(new BorderLayout());
        plotLimitsPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Plot Limits",
            TitledBorder.CENTER, TitledBorder.TOP));
        plotLimitsPanel.add(plotParametersJTable, BorderLayout.CENTER);
        plotLimitsPanel.add(plotParametersJTable.getTableHeader(), BorderLayout.PAGE_START);
        optionsPanel.add(plotLimitsPanel);

        // Defaults: wire labels on, legend on, symbols drawn hollow.
        JPanel checkBoxPanel = new JPanel(new GridLayout(3,1));
        wireLabelsCB = new JCheckBox("Display Wire Labels");
        wireLabelsCB.setSelected(true);
        checkBoxPanel.add(wireLabelsCB);

        displayLegendCB = new JCheckBox("Display Legend");
        displayLegendCB.setSelected(true);
        checkBoxPanel.add(displayLegendCB);

        fillSymbolsCB = new JCheckBox("Fill Symbols");
        fillSymbolsCB.setSelected(false);
        checkBoxPanel.add(fillSymbolsCB);

        optionsPanel.add(checkBoxPanel);

        JPanel legendPosPanel = new JPanel(new GridLayout(0, 1));
        legendPosPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Legend Pos",
            TitledBorder.CENTER, TitledBorder.TOP));
        optionsPanel.add(legendPosPanel);
        ButtonGroup legendGrp = new ButtonGroup();
        legendPositionNorth = new JRadioButton("Above Plot");
        legendGrp.add(legendPositionNorth);
        legendPosPanel.add(legendPositionNorth);
        legendPositionPlot = new JRadioButton("In Plot");
        legendGrp.add(legendPositionPlot);
        legendPosPanel.add(legendPositionPlot);
        legendPositionNorth.setSelected(true);

        // New arrays sized to the current records replace those built by any earlier frame.
        plotColor = new Color[wireScanFitRecords.length];
        plotSymbol = new PlotSymbol[wireScanFitRecords.length];
        plotRecord = new Boolean[wireScanFitRecords.length];
        plotWire = new Wire[wireScanFitRecords.length];
        plotPlane = new Plane[wireScanFitRecords.length];
        // The cycling counters start one step before the first color and symbol, and the
        // last-data-set trackers start at 0.
        int icolor = -1;
        int isymbol = -1;
        int lastDataSetColor = 0;
        int lastDataSetSymbol = 0;
        // Every record starts plotted, black and with a circle symbol. A record whose wire or
        // plane lookup fails keeps those defaults, with a null wire or plane.
        for (int k = 0; k < wireScanFitRecords.length; k++) {
          plotRecord[k] = new Boolean(true);
          plotColor[k] = PlotColor.black.color();
          plotSymbol[k] = PlotSymbol.Circle;
          plotWire[k] = null;
          plotPlane[k] = null;
          // This wire lookup repeats the check made in Get Data and reports any device with no
          // wire.
          plotWire[k] = Wire.getWireFromIntensityDevice(wireScanFitRecords[k].getSignalDevice());
          if (plotWire[k] == null) {
            ApplicationMessageWindow.getApplicationMessageWindow().info(
                "No Wire Corresponding to Device " + wireScanFitRecords[k].getSignalDevice(),
                Color.red);
            continue;
          }
          plotPlane[k] = plotWire[k].getPlane(wireScanFitRecords[k].getSignalDevice());
          if (plotPlane[k] == null) continue;
          // Plane association: the plane ordinal, plus 3 when isSamePlane is false, selects one of
          // the six default colors.
          if (colorAssociation == 0) {
            int iplane = plotPlane[k].ordinal(); // 0, 1 0r 2
            if (! wireScanFitRecords[k].isSamePlane()) {
              iplane = iplane + 3;
            }
            plotColor[k] = signalPlaneColor[iplane];
          } else if (colorAssociation == 1) {
            // With Data Set association the color index advances whenever the data set number
            // differs from the previous record's, wrapping after the last PlotColor. Data sets 7,
            // 7, 9, 7 in that order get indices 0, 0, 1, 2, because only consecutive repeats share
            // a color.
            if (lastDataSetColor != wireScanFitRecords[k].getDataSet()) {
              lastDataSetColor = wireScanFitRecords[k].getDataSet();
              icolor++;
              if (icolor >= PlotColor.values().length) icolor = 0;
            }
            plotColor[k] = PlotColor.getPlotColor(icolor).color();
          }
          if (symbolAssociation == 0) {
            int iplane = plotPlane[k].ordinal(); // 0, 1 0r 2
            if (! wireScanFitRecords[k].isSamePlane()) {
              iplane = iplane + 3;
            }
            plotSymbol[k] = signalPlotSymbol[iplane];
          } else if (symbolAssociation == 1) {
            // Symbols cycle the same way through the PlotSymbol values.
            if (lastDataSetSymbol != wireScanFitRecords[k].getDataSet()) {
              lastDataSetSymbol = wireScanFitRecords[k].getDataSet();
              isymbol++;
              if (isymbol >= PlotSymbol.values().length) isymbol = 0;
            }
            plotSymbol[k] = PlotSymbol.getPlotSymbol(isymbol);
          }
        }

        JPanel dataRecordsPanel = new JPanel();
        dataRecordsPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Data Records",
            TitledBorder.CENTER, TitledBorder.TOP));
        centerPanel.add(dataRecordsPanel, BorderLayout.CENTER);
        // The table is built after the arrays are filled, taking its propagation setting from the
        // checkbox.
        dataRecordsJTable = new DataRecordsJTable(plotRecordChangeViaDataSetCB.isSelected());
        dataRecordsJTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Auto-resize is off, so the viewport width is set to the summed column widths while
        // keeping the default height.
        Dimension size = dataRecordsJTable.getPreferredScrollableViewportSize();
        size = new Dimension(dataRecordsJTable.getRowWidth(), (int) size.getHeight());
        dataRecordsJTable.setPreferredScrollableViewportSize(size);
        dataRecordsPanel.add(new JScrollPane(dataRecordsJTable));

        // Return disposes the frame and clears the outer reference, so the next Get Data does not
        // try to dispose it again.
        JButton returnButton = new JButton("Return");
        returnButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            dispose();
            plotOptionsRecordsFrame = null;
          }
        });
        // Plot reads the state of this frame's widgets at the moment it is clicked.
        JButton plotButton = new JButton("Plot");
        plotButton.addActionListener(new PlotButtonListener());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(plotButton);
        buttonPanel.add(returnButton);
        this.add(buttonPanel, BorderLayout.SOUTH);

        setLocationRelativeTo(LinacWireScan.jFrame);
     }
    protected void jbinit() {
    }
    protected void safeClose() {
      super.safeClose();
    }
  }

  class PlotOptionsDataSetFrame extends JControlsFrame {
    private static final long serialVersionUID = 1L;
    PlotParametersJTable plotParametersJTable;
    DataSetsJTable dataSetsJTable;
    JCheckBox plotRecordChangeViaDataSetCB;
    /**
     * Per-data-set options window. It uses the same option widgets and the same default color and
     * symbol assignment as the records frame, but its table shows one row per plane and data-set
     * group, and Plot toggles act on whole groups.
     */
    PlotOptionsDataSetFrame() {

      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      setTitle("Plot Parameters");
      setSize(new java.awt.Dimension(1000, 900));
      this.setLayout(new BorderLayout());
      JPanel centerPanel = new JPanel();
      centerPanel.setLayout(new BorderLayout());
      add(centerPanel, BorderLayout.CENTER);

      JPanel optionsPanel = new JPanel();
      optionsPanel.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(Color.blue),
          "Plot Options",
          TitledBorder.CENTER, TitledBorder.TOP));
      centerPanel.add(optionsPanel, BorderLayout.NORTH);

        JPanel plotDataSetPanel = new JPanel(new GridLayout(2, 1));
        plotDataSetPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Plot Data Set",
            TitledBorder.CENTER, TitledBorder.TOP));
        optionsPanel.add(plotDataSetPanel);

        JButton setAllButton = new JButton("Set ALL");
        plotDataSetPanel.add(setAllButton);
        setAllButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Set ALL sends each row through the model, which marks every record in that group. No
            // propagation flag is involved in this table.
            for (int i = 0; i < dataSetsJTable.getRowCount(); i++) {
              Boolean bool = new Boolean(true);
              dataSetsJTable.getModel().setValueAt(bool, i, 0);
            }
          }
        });

        JButton clearAllButton = new JButton("Clear ALL");
        plotDataSetPanel.add(clearAllButton);
        clearAllButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            for (int i = 0; i < dataSetsJTable.getRowCount(); i++) {
              Boolean bool = new Boolean(false);
              dataSetsJTable.getModel().setValueAt(bool, i, 0);
            }
          }
        });

        // Resets the wire range and option widgets in the same way as the records frame. PlotFrame
        // reads whichever frame built them most recently.
        numWire = Wire.values().length;
        minWire = Wire.values()[0];
        maxWire = Wire.values()[numWire-1];

        JPanel wireComboPanel = new JPanel(new GridLayout(2, 1));
        optionsPanel.add(wireComboPanel);
        minWireJComboBox = new JComboBox(Wire.values());
        minWireJComboBox.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Min Wire",
            TitledBorder.CENTER, TitledBorder.TOP));
        minWireJComboBox.setSelectedItem(minWire);
        wireComboPanel.add(minWireJComboBox);
        maxWireJComboBox = new JComboBox(Wire.values());
        maxWireJComboBox.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Max Wire",
            TitledBorder.CENTER, TitledBorder.TOP));
        maxWireJComboBox.setSelectedItem(maxWire);
        wireComboPanel.add(maxWireJComboBox);

        plotParametersJTable = new PlotParametersJTable();
        plotParametersJTable.setBackground(java.awt.Color.white);

        JPanel plotLimitsPanel = new JPanel();
        plotLimitsPanel.setLayout(new BorderLayout());
        plotLimitsPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Plot Limits",
            TitledBorder.CENTER, TitledBorder.TOP));
        plotLimitsPanel.add(plotParametersJTable, BorderLayout.CENTER);
        plotLimitsPanel.add(plotParametersJTable.getTableHeader(), BorderLayout.PAGE_START);
        optionsPanel.add(plotLimitsPanel);

        JPanel checkBoxPanel = new JPanel(new GridLayout(3,1));
        wireLabelsCB = new JCheckBox("Display Wire Labels");
        wireLabelsCB.setSelected(true);
        checkBoxPanel.add(wireLabelsCB);

        displayLegendCB = new JCheckBox("Display Legend");
        displayLegendCB.setSelected(true);
        checkBoxPanel.add(displayLegendCB);

        fillSymbolsCB = new JCheckBox("Fill Symbols");
        fillSymbolsCB.setSelected(false);
        checkBoxPanel.add(fillSymbolsCB);

        optionsPanel.add(checkBoxPanel);

        JPanel legendPosPanel = new JPanel(new GridLayout(0, 1));
        legendPosPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Legend Pos",
            TitledBorder.CENTER, TitledBorder.TOP));
        optionsPanel.add(legendPosPanel);
        ButtonGroup legendGrp = new ButtonGroup();
        legendPositionNorth = new JRadioButton("Above Plot");
        legendGrp.add(legendPositionNorth);
        legendPosPanel.add(legendPositionNorth);
        legendPositionPlot = new JRadioButton("In Plot");
        legendGrp.add(legendPositionPlot);
        legendPosPanel.add(legendPositionPlot);
        legendPositionNorth.setSelected(true);

        // Default colors and symbols are assigned exactly as in the records frame, before the
        // table groups the records.
        plotColor = new Color[wireScanFitRecords.length];
        plotSymbol = new PlotSymbol[wireScanFitRecords.length];
        plotRecord = new Boolean[wireScanFitRecords.length];
        plotWire = new Wire[wireScanFitRecords.length];
        plotPlane = new Plane[wireScanFitRecords.length];
        int icolor = -1;
        int isymbol = -1;
        int lastDataSetColor = 0;
        int lastDataSetSymbol = 0;
        for (int k = 0; k < wireScanFitRecords.length; k++) {
          plotRecord[k] = new Boolean(true);
          plotColor[k] = PlotColor.black.color();
          plotSymbol[k] = PlotSymbol.Circle;
          plotWire[k] = null;
          plotPlane[k] = null;
          plotWire[k] = Wire.getWireFromIntensityDevice(wireScanFitRecords[k].getSignalDevice());
          if (plotWire[k] == null) {
            ApplicationMessageWindow.getApplicationMessageWindow().info(
                "No Wire Corresponding to Device " + wireScanFitRecords[k].getSignalDevice(),
                Color.red);
            continue;
          }
          plotPlane[k] = plotWire[k].getPlane(wireScanFitRecords[k].getSignalDevice());
          if (plotPlane[k] == null) continue;
          if (colorAssociation == 0) {
            int iplane = plotPlane[k].ordinal(); // 0, 1 0r 2
            if (! wireScanFitRecords[k].isSamePlane()) {
              iplane = iplane + 3;
            }
            plotColor[k] = signalPlaneColor[iplane];
          } else if (colorAssociation == 1) {
            if (lastDataSetColor != wireScanFitRecords[k].getDataSet()) {
              lastDataSetColor = wireScanFitRecords[k].getDataSet();
              icolor++;
              if (icolor >= PlotColor.values().length) icolor = 0;
            }
            plotColor[k] = PlotColor.getPlotColor(icolor).color();
          }
          if (symbolAssociation == 0) {
            int iplane = plotPlane[k].ordinal(); // 0, 1 0r 2
            if (! wireScanFitRecords[k].isSamePlane()) {
              iplane = iplane + 3;
            }
            plotSymbol[k] = signalPlotSymbol[iplane];
          } else if (symbolAssociation == 1) {
            if (lastDataSetSymbol != wireScanFitRecords[k].getDataSet()) {
              lastDataSetSymbol = wireScanFitRecords[k].getDataSet();
              isymbol++;
              if (isymbol >= PlotSymbol.values().length) isymbol = 0;
            }
            plotSymbol[k] = PlotSymbol.getPlotSymbol(isymbol);
          }
        }

        JPanel dataRecordsPanel = new JPanel();
        dataRecordsPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),
            "Data Records",
            TitledBorder.CENTER, TitledBorder.TOP));
        centerPanel.add(dataRecordsPanel, BorderLayout.CENTER);
        // The model groups the records and reads each group's first record, so the arrays above
        // must be filled before this table is built.
        dataSetsJTable = new DataSetsJTable();
        dataSetsJTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        Dimension size = dataSetsJTable.getPreferredScrollableViewportSize();
        size = new Dimension(dataSetsJTable.getRowWidth(), (int) size.getHeight());
        dataSetsJTable.setPreferredScrollableViewportSize(size);
        dataRecordsPanel.add(new JScrollPane(dataSetsJTable));

        // Return disposes this frame and clears its outer reference.
        JButton returnButton = new JButton("Return");
        returnButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            dispose();
            plotOptionsDataSetFrame = null;
          }
        });
        JButton plotButton = new JButton("Plot");
        plotButton.addActionListener(new PlotButtonListener());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(plotButton);
        buttonPanel.add(returnButton);
        this.add(buttonPanel, BorderLayout.SOUTH);

        // Places the window relative to the application's main frame.
        setLocationRelativeTo(LinacWireScan.jFrame);
     }
    protected void jbinit() {
    }
    protected void safeClose() {
      super.safeClose();
    }
  }
}
