/*
 * Builds a Swing panel that stacks a chart and its menu bar above a table of the chart's data, in
 * a vertical split pane. The chart, menu bar and table are held in fields, and setChart rebuilds
 * the menu bar and table through update. The constructor must run setChart before it lays out,
 * because it reads menuBar right afterwards. The menu bar's contents depend on the chart's runtime
 * subclass. Every menu item carries an action command that comes back to actionPerformed, which
 * turns it into unit, renderer or trace calls on the chart.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.table.JDVETable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * The panel is the action listener for every menu item it creates, so all menu clicks are handled
 * in actionPerformed.
 */
public class DALEChartPanel extends JPanel implements ActionListener {

  /**
   * May be null, as with the no-argument constructor; createTable, createMenuBar and the
   * constructor check for null before using it.
   */
  private DALEChart   chart;
  /**
   * Replaced by a new menu bar on every update, so any code holding an older reference sees a bar
   * that is no longer rebuilt.
   */
  private JMenuBar    menuBar;
  /**
   * Built from the chart renderer's data source, or empty when there is no chart.
   */
  private JDVETable   table;












  /**
   * With no chart, the table is empty and the menu bar shows only the Scales and Renderers menus,
   * whose unit submenus have no visible items.
   */
  public DALEChartPanel() {
    this(null);
  }











  /**
   * Steps run in this order: store the chart and build the menu bar, then lay out, then place the
   * pieces. If layout ran first, menuBar would still be null when it is added at the top of the
   * chart panel.
   */
  public DALEChartPanel(DALEChart chart) {
    JScrollPane  tableScrollPane;
    JPanel       chartPanel;
    JSplitPane   splitPane;

    // Set the chart first; this also builds the menu bar.
    setChart(chart);

    // Now we can layout.
    setLayout(new BorderLayout(0,0));

    // Create the table after the chart has been set.
    table = createTable();

    // The inner panel keeps the menu bar attached to the chart side of the split, so collapsing
    // the table still leaves the menus visible.
    chartPanel = new JPanel();
    chartPanel.setLayout(new BorderLayout(0,0));
    // Without a chart, the center stays empty and only the menu bar is shown.
    if (this.chart != null)
      chartPanel.add(this.chart,  BorderLayout.CENTER);
    // This reads the menu bar built by setChart; it is only placed here, during construction.
    chartPanel.add(menuBar,     BorderLayout.NORTH);

    tableScrollPane = new JScrollPane(table);
    // The border is a 5-pixel empty margin around a gray line that frames the table.
    tableScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));

    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    // Removing the split pane's own border leaves the scroll pane's compound border as the only
    // frame.
    splitPane.setBorder(null);
    splitPane.setOneTouchExpandable(true);
    splitPane.setTopComponent(chartPanel);
    splitPane.setBottomComponent(tableScrollPane);
    // The divider sits 500 pixels from the top, giving the chart most of the height; the one-touch
    // arrows set above let the user collapse either side.
    splitPane.setDividerLocation(500);

    // The split pane fills the whole panel under its BorderLayout.
    add(splitPane, BorderLayout.CENTER);
  }









  /**
   * update only reassigns the menuBar and table fields. It does not add the new objects to any
   * container, so after construction the components already on screen stay as they were.
   */
  public void setChart(DALEChart chart) {
    this.chart = chart;
    update();
  }









  /**
   * The menu bar goes first because createMenuBar and createTable both read the chart field, which
   * is already set at this point, and neither depends on the other.
   */
  private void update() {
    menuBar     = createMenuBar();
    table       = createTable();
  }











  /**
   * Because the field is declared DALEChart, the instanceof test passes for any non-null chart, so
   * the null check alone picks the branch.
   */
  private JDVETable createTable() {
    if ((chart != null) && (chart instanceof DALEChart))
      return(new JDVETable(chart.getRenderer().getDataSource()));
    else
      return(new JDVETable());
  }




















  /**
   * All trace, unit and normalization items start hidden. A single branch on the chart's subclass
   * then shows the items that apply and preselects the defaults. Renderer items are always
   * visible. If no branch matches, as with a null chart, every trace and unit item stays hidden.
   */
  private JMenuBar createMenuBar() {
    JCheckBoxMenuItem  item;
    JCheckBoxMenuItem  low, high, difference, aisle, machine;
    JCheckBoxMenuItem  locationItem, metersItem, countsPerSecondItem, relativeHumidityItem;
    JCheckBoxMenuItem  celciusItem, fahrenheitItem;
    JCheckBoxMenuItem  millirem, millireThour, millireThoureman, millireThoureman2;
    JCheckBoxMenuItem  arbitraryAveItem;
    JCheckBoxMenuItem  wheelRevolutions, seconds, minutes, hours, days, date;
    JCheckBoxMenuItem  stationMetersItem, wheelRevolutionsPerSecond, arbitraryItem, metersPerSecond, metersPerSecondAve;
    JMenu              scalesMenu, tracesMenu, rendererMenu, xUnitMenu, yUnitMenu;
    JMenu              xDomainMenu, rangeMenu;
    JMenuBar           bar;
    ButtonGroup        g;
    JMenuItem          normalizationItem;

    // TRACES MENU.
    tracesMenu = new JMenu("Traces");
    // The Traces menu stays hidden unless the chart is a loss or position chart; the gray
    // foreground matches the other two menus.
    tracesMenu.setForeground(Color.GRAY);
    tracesMenu.setVisible(false);

    // Each item's action command must match a string tested in actionPerformed, or clicking it
    // does nothing.
    low = new JCheckBoxMenuItem("Low");
    low.setVisible(false);
    low.setActionCommand("TRACE_LOSS_LOW");
    low.addActionListener(this);

    high = new JCheckBoxMenuItem("High");
    high.setVisible(false);
    high.setActionCommand("TRACE_LOSS_HIGH");
    high.addActionListener(this);

    difference = new JCheckBoxMenuItem("High - Low");
    difference.setVisible(false);
    difference.setActionCommand("TRACE_LOSS_DIFFERENCE");
    difference.addActionListener(this);

    aisle = new JCheckBoxMenuItem("Aisle");
    aisle.setVisible(false);
    aisle.setActionCommand("TRACE_POSITION_AISLE");
    aisle.addActionListener(this);

    machine = new JCheckBoxMenuItem("Machine");
    machine.setVisible(false);
    machine.setActionCommand("TRACE_POSITION_MACHINE");
    machine.addActionListener(this);

    tracesMenu.add(low);
    tracesMenu.add(high);
    tracesMenu.add(difference);
    tracesMenu.add(aisle);
    tracesMenu.add(machine);

    // SCALES MENU.
    scalesMenu = new JMenu("Scales");
    // The Scales menu is always visible, even when none of its unit items are.
    scalesMenu.setForeground(Color.GRAY);

    // Create the "Domain" menu.
    wheelRevolutions = new JCheckBoxMenuItem("Wheel Revolutions");
    wheelRevolutions.setVisible(false);
    wheelRevolutions.setActionCommand("X_SCALE_UNIT_WHEEL_REVOLUTIONS");
    wheelRevolutions.addActionListener(this);

    locationItem = new JCheckBoxMenuItem("Location");
    locationItem.setVisible(false);
    locationItem.setActionCommand("X_SCALE_UNIT_LOCATION");
    locationItem.addActionListener(this);

    stationMetersItem = new JCheckBoxMenuItem("Station Meters");
    stationMetersItem.setVisible(false);
    stationMetersItem.setActionCommand("X_SCALE_UNIT_STATION_METERS");
    stationMetersItem.addActionListener(this);

    seconds = new JCheckBoxMenuItem("Seconds");
    seconds.setVisible(false);
    seconds.setActionCommand("X_SCALE_UNIT_SECONDS");
    seconds.addActionListener(this);

    minutes = new JCheckBoxMenuItem("Minutes");
    minutes.setVisible(false);
    minutes.setActionCommand("X_SCALE_UNIT_MINUTES");
    minutes.addActionListener(this);

    hours = new JCheckBoxMenuItem("Hours");
    hours.setVisible(false);
    hours.setActionCommand("X_SCALE_UNIT_HOURS");
    hours.addActionListener(this);

    days = new JCheckBoxMenuItem("Days");
    days.setVisible(false);
    days.setActionCommand("X_SCALE_UNIT_DAYS");
    days.addActionListener(this);

    date = new JCheckBoxMenuItem("Date");
    date.setVisible(false);
    date.setActionCommand("X_SCALE_UNIT_DATE");
    date.addActionListener(this);

    // The group makes the domain units mutually exclusive, so selecting one deselects the rest.
    // Membership does not depend on visibility, so a hidden item can still be the selected one.
    g = new ButtonGroup();
    g.add(wheelRevolutions);
    g.add(locationItem);
    g.add(stationMetersItem);
    g.add(seconds);
    g.add(minutes);
    g.add(hours);
    g.add(days);
    g.add(date);

    // The Unit submenu is nested under Domain, so the path is Scales, Domain, Unit.
    xUnitMenu = new JMenu("Unit");
    xUnitMenu.add(wheelRevolutions);
    xUnitMenu.add(locationItem);
    xUnitMenu.add(stationMetersItem);
    xUnitMenu.add(seconds);
    xUnitMenu.add(minutes);
    xUnitMenu.add(hours);
    xUnitMenu.add(days);
    xUnitMenu.add(date);

    // Domain holds only the unit submenu.
    xDomainMenu = new JMenu("Domain");
    xDomainMenu.add(xUnitMenu);

    scalesMenu.add(xDomainMenu);

    // Create the "Range" menu.
    countsPerSecondItem = new JCheckBoxMenuItem("Counts/Second");
    countsPerSecondItem.setVisible(false);
    countsPerSecondItem.setActionCommand("Y_SCALE_UNIT_COUNTS_PER_SECOND");
    countsPerSecondItem.addActionListener(this);

    millirem = new JCheckBoxMenuItem("mRem/Hour");
    millirem.setVisible(false);
    millirem.setActionCommand("Y_SCALE_UNIT_MILLI_REM_PER_HOUR");
    millirem.addActionListener(this);

    millireThour = new JCheckBoxMenuItem("mRem/Hour/Meters");
    millireThour.setVisible(false);
    millireThour.setActionCommand("Y_SCALE_UNIT_MILLI_REM_PER_HOUR_OVER_METERS");
    millireThour.addActionListener(this);

    millireThoureman = new JCheckBoxMenuItem("mRem/Hour/Meters\u00B2");
    millireThoureman.setVisible(false);
    millireThoureman.setActionCommand("Y_SCALE_UNIT_MILLI_REM_PER_HOUR_OVER_METERS_SQUARED");
    millireThoureman.addActionListener(this);

    metersItem = new JCheckBoxMenuItem("Meters");
    metersItem.setVisible(false);
    metersItem.setActionCommand("Y_SCALE_UNIT_METERS");
    metersItem.addActionListener(this);

    metersPerSecond = new JCheckBoxMenuItem("Meters/Second");
    metersPerSecond.setVisible(false);
    metersPerSecond.setActionCommand("Y_SCALE_UNIT_METERS_PER_SECOND");
    metersPerSecond.addActionListener(this);

    metersPerSecondAve = new JCheckBoxMenuItem("Meters/Second Average");
    metersPerSecondAve.setVisible(false);
    metersPerSecondAve.setActionCommand("Y_SCALE_UNIT_METERS_PER_SECOND_AVERAGE");
    metersPerSecondAve.addActionListener(this);

    wheelRevolutionsPerSecond = new JCheckBoxMenuItem("Wheel Revolutions/Second");
    wheelRevolutionsPerSecond.setVisible(false);
    wheelRevolutionsPerSecond.setActionCommand("Y_SCALE_UNIT_WHEEL_REVOLUTIONS_PER_SECOND");
    wheelRevolutionsPerSecond.addActionListener(this);

    arbitraryItem = new JCheckBoxMenuItem("Arbritrary Units");
    arbitraryItem.setVisible(false);
    arbitraryItem.setActionCommand("Y_SCALE_UNIT_ARBITRARY_UNITS");
    arbitraryItem.addActionListener(this);

    arbitraryAveItem = new JCheckBoxMenuItem("Arbritrary Units Average");
    arbitraryAveItem.setVisible(false);
    arbitraryAveItem.setActionCommand("Y_SCALE_UNIT_ARBITRARY_UNITS_AVERAGE");
    arbitraryAveItem.addActionListener(this);

    celciusItem = new JCheckBoxMenuItem("Degrees Celcius");
    celciusItem.setVisible(false);
    celciusItem.setActionCommand("Y_SCALE_UNIT_CELCIUS");
    celciusItem.addActionListener(this);

    fahrenheitItem = new JCheckBoxMenuItem("Degrees Farenheit");
    fahrenheitItem.setVisible(false);
    fahrenheitItem.setActionCommand("Y_SCALE_UNIT_FARENHEIT");
    fahrenheitItem.addActionListener(this);

    relativeHumidityItem = new JCheckBoxMenuItem("Relative Humidity");
    relativeHumidityItem.setVisible(false);
    relativeHumidityItem.setActionCommand("Y_SCALE_UNIT_RELATIVE_HUMIDITY");
    relativeHumidityItem.addActionListener(this);

    // A fresh group keeps range selection separate from domain selection, so one unit can be
    // chosen on each axis.
    g = new ButtonGroup();
    g.add(countsPerSecondItem);
    g.add(millirem);
    g.add(millireThour);
    g.add(millireThoureman);
    g.add(metersItem);
    g.add(metersPerSecond);
    g.add(metersPerSecondAve);
    g.add(wheelRevolutionsPerSecond);
    g.add(arbitraryItem);
    g.add(arbitraryAveItem);
    g.add(celciusItem);
    g.add(fahrenheitItem);
    g.add(relativeHumidityItem);

    yUnitMenu = new JMenu("Unit");
    yUnitMenu.add(countsPerSecondItem);
    yUnitMenu.add(millirem);
    yUnitMenu.add(millireThour);
    yUnitMenu.add(millireThoureman);
    yUnitMenu.add(metersItem);
    yUnitMenu.add(metersPerSecond);
    yUnitMenu.add(metersPerSecondAve);
    yUnitMenu.add(wheelRevolutionsPerSecond);
    yUnitMenu.add(arbitraryItem);
    yUnitMenu.add(arbitraryAveItem);
    yUnitMenu.add(celciusItem);
    yUnitMenu.add(fahrenheitItem);
    yUnitMenu.add(relativeHumidityItem);

    // This is a plain menu item, not a checkbox, because it opens a dialog instead of holding a
    // state. It is shown only for the three loss-related chart types below.
    normalizationItem = new JMenuItem("Normalization...");
    normalizationItem.setVisible(false);
    normalizationItem.setActionCommand("SHOW_NORMALIZATION_DIALOG");
    normalizationItem.addActionListener(this);

    // Range holds the unit submenu followed by the normalization entry.
    rangeMenu = new JMenu("Range");
    rangeMenu.add(yUnitMenu);
    rangeMenu.add(normalizationItem);

    scalesMenu.add(rangeMenu);

    // Only the first matching branch runs, so if one of these classes extends another, the earlier
    // test claims the chart.
    if ((chart != null) && (chart instanceof DALEChart)) {
      if (chart instanceof DALELossChart) {
        tracesMenu.setVisible(true);

        low.setVisible(true);

        high.setVisible(true);

        difference.setVisible(true);

        wheelRevolutions.setVisible(true);

        locationItem.setVisible(true);

        stationMetersItem.setVisible(true);

        seconds.setVisible(true);

        minutes.setVisible(true);

        hours.setVisible(true);

        // Days is set hidden explicitly, so it stays off the loss chart's domain list while
        // seconds, minutes, hours and date are shown.
        days.setVisible(false);

        date.setVisible(true);

        countsPerSecondItem.setVisible(true);

        millirem.setVisible(true);

        millireThour.setVisible(true);

        millireThoureman.setVisible(true);

        normalizationItem.setVisible(true);

        // setSelected marks the defaults without firing action events, so actionPerformed does not
        // run for them and the chart is not sent these choices through it.
        low.setSelected(true);

        locationItem.setSelected(true);

        millirem.setSelected(true);

      } else if (chart instanceof DALELocationLossHistoryChart) {
        date.setVisible(true);

        countsPerSecondItem.setVisible(true);

        millirem.setVisible(true);

        millireThour.setVisible(true);

        millireThoureman.setVisible(true);

        normalizationItem.setVisible(true);

        date.setSelected(true);

        millirem.setSelected(true);

      } else if (chart instanceof DALELocationLossProjectionChart) {
        seconds.setVisible(true);

        minutes.setVisible(true);

        hours.setVisible(true);

        days.setVisible(true);

        date.setVisible(true);

        countsPerSecondItem.setVisible(true);

        millirem.setVisible(true);

        millireThour.setVisible(true);

        millireThoureman.setVisible(true);

        normalizationItem.setVisible(true);

        days.setSelected(true);

        millirem.setSelected(true);

      } else if (chart instanceof DALEPositionChart) {
        tracesMenu.setVisible(true);

        aisle.setVisible(true);

        machine.setVisible(true);

        wheelRevolutions.setVisible(true);

        locationItem.setVisible(true);

        date.setVisible(true);

        metersItem.setVisible(true);

        machine.setSelected(true);

        locationItem.setSelected(true);

        metersItem.setSelected(true);

      } else if (chart instanceof DALESpeedChart) {
        wheelRevolutions.setVisible(true);

        locationItem.setVisible(true);

        minutes.setVisible(true);

        metersPerSecond.setVisible(true);

        metersPerSecondAve.setVisible(true);

        wheelRevolutionsPerSecond.setVisible(true);

        locationItem.setSelected(true);

        metersPerSecondAve.setSelected(true);

      } else if ((chart instanceof DALELightChart) || (chart instanceof DALEAirQualityChart)) {
        wheelRevolutions.setVisible(true);

        locationItem.setVisible(true);

        arbitraryItem.setVisible(true);

        arbitraryAveItem.setVisible(true);

        locationItem.setSelected(true);

        arbitraryItem.setSelected(true);

      } else if (chart instanceof DALEMarkerChart) {
        wheelRevolutions.setVisible(true);

        locationItem.setVisible(true);

        arbitraryItem.setVisible(true);

        locationItem.setSelected(true);

      } else if ((chart instanceof DALETemperatureChart) || (chart instanceof DALEHeatIndexChart)) {
        wheelRevolutions.setVisible(true);

        locationItem.setVisible(true);

        stationMetersItem.setVisible(true);

        seconds.setVisible(true);

        minutes.setVisible(true);

        hours.setVisible(true);

        date.setVisible(true);

        celciusItem.setVisible(true);

        fahrenheitItem.setVisible(true);

        locationItem.setSelected(true);

        fahrenheitItem.setSelected(true);

      } else if (chart instanceof DALEHumidityChart) {
        wheelRevolutions.setVisible(true);

        locationItem.setVisible(true);

        stationMetersItem.setVisible(true);

        seconds.setVisible(true);

        minutes.setVisible(true);

        hours.setVisible(true);

        date.setVisible(true);

        relativeHumidityItem.setVisible(true);

        locationItem.setSelected(true);

        relativeHumidityItem.setSelected(true);
      }
    }

    // RENDERER MENU.
    item = new JCheckBoxMenuItem("Polyline");
    // Polyline is preselected, but as with the other defaults no action event fires, so
    // setRendererType is not called for it here.
    item.setSelected(true);
    item.setActionCommand("RENDERER_TYPE_POLYLINE");
    item.addActionListener(this);

    // The group makes the six renderer choices mutually exclusive; each later item is added to
    // this same group.
    g = new ButtonGroup();
    g.add(item);

    rendererMenu = new JMenu("Renderers");
    rendererMenu.add(item);

    item = new JCheckBoxMenuItem("Polyline With Markers");
    item.setActionCommand("RENDERER_TYPE_POLYLINE_WITH_MARKERS");
    item.addActionListener(this);
    g.add(item);
    rendererMenu.add(item);

    item = new JCheckBoxMenuItem("Scatter");
    item.setActionCommand("RENDERER_TYPE_SCATTER");
    item.addActionListener(this);
    g.add(item);
    rendererMenu.add(item);

    item = new JCheckBoxMenuItem("Stairs");
    item.setActionCommand("RENDERER_TYPE_STAIRS");
    item.addActionListener(this);
    g.add(item);
    rendererMenu.add(item);

    item = new JCheckBoxMenuItem("Area");
    item.setActionCommand("RENDERER_TYPE_AREA");
    item.addActionListener(this);
    g.add(item);
    rendererMenu.add(item);

    item = new JCheckBoxMenuItem("Bars");
    item.setActionCommand("RENDERER_TYPE_BARS");
    item.addActionListener(this);
    g.add(item);
    rendererMenu.add(item);

    // The Renderers menu is visible for every chart, including a null one.
    rendererMenu.setForeground(Color.GRAY);

    // Now, create the actual menu bar.
    bar = new JMenuBar() {
      private static final long serialVersionUID = 1L;
      protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = ((Graphics2D)g);
        g2d.setColor(UIManager.getDefaults().getColor("Label.background"));
        g2d.fillRect(0, 0, getWidth(), getHeight());
      }
    };
    // All four widths are 0, so this border takes no space and draws nothing.
    bar.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.LIGHT_GRAY));
    bar.add(tracesMenu);
    bar.add(scalesMenu);
    bar.add(rendererMenu);
    return(bar);
  }












  /**
   * Commands are compared case-insensitively and in sequence, and only the first match acts. Unit
   * and renderer commands pass the integer code each branch supplies; these codes do not follow
   * menu order, for example Location sends 0 while Date sends 1. Trace commands add or remove a
   * trace according to the checkbox state.
   */
  public void actionPerformed(ActionEvent e) {
    // Every branch except the normalization one calls the chart directly, so they rely on the
    // chart being non-null whenever the menus can be clicked.
    if (e.getActionCommand().equalsIgnoreCase("X_SCALE_UNIT_LOCATION"))
      chart.setXScaleUnit(0);
    else if (e.getActionCommand().equalsIgnoreCase("X_SCALE_UNIT_STATION_METERS"))
      chart.setXScaleUnit(8);
    else if (e.getActionCommand().equalsIgnoreCase("X_SCALE_UNIT_WHEEL_REVOLUTIONS"))
      chart.setXScaleUnit(6);
    else if (e.getActionCommand().equalsIgnoreCase("X_SCALE_UNIT_SECONDS"))
      chart.setXScaleUnit(2);
    else if (e.getActionCommand().equalsIgnoreCase("X_SCALE_UNIT_MINUTES"))
      chart.setXScaleUnit(3);
    else if (e.getActionCommand().equalsIgnoreCase("X_SCALE_UNIT_HOURS"))
      chart.setXScaleUnit(4);
    else if (e.getActionCommand().equalsIgnoreCase("X_SCALE_UNIT_DAYS"))
      chart.setXScaleUnit(5);
    else if (e.getActionCommand().equalsIgnoreCase("X_SCALE_UNIT_DATE"))
      chart.setXScaleUnit(1);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_COUNTS_PER_SECOND"))
      chart.setYScaleUnit(0);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_MILLI_REM_PER_HOUR"))
      chart.setYScaleUnit(6);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_METERS"))
      chart.setYScaleUnit(8);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_METERS_PER_SECOND"))
      chart.setYScaleUnit(3);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_METERS_PER_SECOND_AVERAGE"))
      chart.setYScaleUnit(9);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_WHEEL_REVOLUTIONS_PER_SECOND"))
      chart.setYScaleUnit(7);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_ARBITRARY_UNITS"))
      chart.setYScaleUnit(1);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_ARBITRARY_UNITS_AVERAGE"))
      chart.setYScaleUnit(10);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_CELCIUS"))
      chart.setYScaleUnit(12);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_FARENHEIT"))
      chart.setYScaleUnit(11);
    else if (e.getActionCommand().equalsIgnoreCase("Y_SCALE_UNIT_RELATIVE_HUMIDITY"))
      chart.setYScaleUnit(13);
    else if (e.getActionCommand().equalsIgnoreCase("RENDERER_TYPE_POLYLINE"))
      chart.setRendererType(1);
    else if (e.getActionCommand().equalsIgnoreCase("RENDERER_TYPE_POLYLINE_WITH_MARKERS"))
      chart.setRendererType(2);
    else if (e.getActionCommand().equalsIgnoreCase("RENDERER_TYPE_SCATTER"))
      chart.setRendererType(3);
    else if (e.getActionCommand().equalsIgnoreCase("RENDERER_TYPE_STAIRS"))
      chart.setRendererType(8);
    else if (e.getActionCommand().equalsIgnoreCase("RENDERER_TYPE_AREA"))
      chart.setRendererType(6);
    else if (e.getActionCommand().equalsIgnoreCase("RENDERER_TYPE_BARS"))
      chart.setRendererType(4);
    else if (e.getActionCommand().equalsIgnoreCase("TRACE_LOSS_LOW")) {
      // The event source is the clicked checkbox. Swing toggles the selection before firing the
      // action, so isSelected gives the new state: true adds the trace and false removes it. The
      // four trace branches below work the same way.
      if (((JMenuItem)e.getSource()).isSelected())
        chart.addTrace(DALEChart.TRACE_LOSS_LOW);
      else
        chart.removeTrace(DALEChart.TRACE_LOSS_LOW);
    } else if (e.getActionCommand().equalsIgnoreCase("TRACE_LOSS_HIGH")) {
      if (((JMenuItem)e.getSource()).isSelected())
        chart.addTrace(DALEChart.TRACE_LOSS_HIGH);
      else
        chart.removeTrace(DALEChart.TRACE_LOSS_HIGH);
    } else if (e.getActionCommand().equalsIgnoreCase("TRACE_LOSS_DIFFERENCE")) {
      if (((JMenuItem)e.getSource()).isSelected())
        chart.addTrace(DALEChart.TRACE_LOSS_DIFFERENCE);
      else
        chart.removeTrace(DALEChart.TRACE_LOSS_DIFFERENCE);
    } else if (e.getActionCommand().equalsIgnoreCase("TRACE_POSITION_AISLE")) {
      if (((JMenuItem)e.getSource()).isSelected())
        chart.addTrace(DALEChart.TRACE_POSITION_AISLE);
      else
        chart.removeTrace(DALEChart.TRACE_POSITION_AISLE);
    } else if (e.getActionCommand().equalsIgnoreCase("TRACE_POSITION_MACHINE")) {
      if (((JMenuItem)e.getSource()).isSelected())
        chart.addTrace(DALEChart.TRACE_POSITION_MACHINE);
      else
        chart.removeTrace(DALEChart.TRACE_POSITION_MACHINE);
    } else if (("SHOW_NORMALIZATION_DIALOG".equalsIgnoreCase(e.getActionCommand())) && (chart != null)) {
      // Only these two chart types open a dialog; for any other chart, this command does nothing.
      if (chart instanceof DALELossChart)
        ((DALELossChart)chart).showNormalizationDialog();
      else if (chart instanceof DALELocationLossHistoryChart)
        ((DALELocationLossHistoryChart)chart).showNormalizationDialog();
    }
  }
}
