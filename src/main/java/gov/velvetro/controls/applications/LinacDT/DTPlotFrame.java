package gov.velvetro.controls.applications.LinacDT;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.CoordinateSystem;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.scale.ImageCategoryStepsDefinition;
import cern.jdve.utils.DataWindow;
import cern.jdve.utils.DoublePoint;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

/**
 * Plots downtime rows from the main table as one trace per named row of the trace setup table,
 * summed over x steps of a year, month or day, or over the entire span. Both setup tables are read
 * by fixed row and column positions.
 */
public class DTPlotFrame extends JControlsFrame {


  // The date range the user wants to plot.
  private Calendar timeRangeMin;
  private Calendar timeRangeMax = Calendar.getInstance();

  // Lookup Tables:  Use a hashmap to store lookup tables. The key is a string
  // for each hashmap entry, the hashmap value is a color or integer value.
  private HashMap plotHashMap = new HashMap();  //  Stores various plot attributes.
  private Vector<String> xStepStrings = new Vector<String>();  //  Stores dates/times or any other name for each xSpan
  private double[ ][ ] xData;
  private double[ ][ ] yData;

  // JDVE chart.
  private Chart plot;

  // Setup tables for color and transparency and description labels.
  private JTable setupTraceTable;
  private JTable setupPlotTable;

  // Format for the data labels.
  private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
  
  // Stuff for the popup menu.
  private int clickX = 0;
  private int clickY = 0;




  // Purpose: A frame that plots stored beamline down time.
  // Input:   the header text and the plot and trace setup tables.
  public DTPlotFrame (String timeString, JTable setupPlotTable, JTable setupTraceTable) {

    this.setupPlotTable = setupPlotTable;
    this.setupTraceTable = setupTraceTable;

    // Initialize settings for the frame.
    this.setSize(500,302);
    this.setDefaultCloseOperation(JControlsFrame.DISPOSE_ON_CLOSE);
    this.getContentPane().setLayout(new BorderLayout(0,0));

    // Read the user defined time ranges and get plot attributes:
    try {

      timeRangeMin = Calendar.getInstance();
      // Date and time text are joined with three spaces, the same way the toolbar and the reload
      // button join them. If parsing fails, the field keeps the current time set just above.
      timeRangeMin.setTime(LinacDT.normalDateOutFormat.parse(LinacDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim() + "   " + LinacDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim()));
      timeRangeMax = Calendar.getInstance();
      timeRangeMax.setTime(LinacDT.normalDateOutFormat.parse(LinacDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim() + "   " + LinacDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim()));

    } catch (ParseException pe) {
      pe.printStackTrace();
      LinacDT.reportError(pe, null, false);
    }

    // Strategy for building the JDVE plot:
    // 1)  Create a new plot.
    // 2)  Set plot parameters (header, area color, legend).
    // 3)  Create one renderer for each dataSet, but don't add data yet.
    // 4)  Add renderer to plot.
    // 5)  Call the parseData() function to add datapoints.

    // Create a plot.
    plot = new Chart();   

    // Plot header:
    JLabel headerLabel = new JLabel(timeString);
    headerLabel.setHorizontalAlignment(JLabel.CENTER);
    headerLabel.setOpaque(true);
    plot.setHeader(headerLabel);

    // Set default plot attributes:
    plotHashMap.put("plotColor", (Color)setupPlotTable.getValueAt(0,0));
    plot.getArea().setStyle(new Style(null, (Color)plotHashMap.get("plotColor")));

    // Renderer type:  4 = bars, 3 = points, 2 = lines.
    if (setupPlotTable.getValueAt(0,2).toString().matches("Bars"))
      plotHashMap.put("plotRenderer", new Integer(4));
    else if (setupPlotTable.getValueAt(0,2).toString().matches("Points"))
      plotHashMap.put("plotRenderer", new Integer(3));
    else if (setupPlotTable.getValueAt(0,2).toString().matches("Lines"))
      plotHashMap.put("plotRenderer", new Integer(2));

    // "Entire Span" stores null, and any unmatched text leaves the key absent, which also reads
    // back as null. Both cases are plotted as one single step.
    if (setupPlotTable.getValueAt(0,3).toString().matches("Entire Span"))
      plotHashMap.put("plotXUnit", null);
    else if (setupPlotTable.getValueAt(0,3).toString().matches("Year"))
      plotHashMap.put("plotXUnit", new Integer(Calendar.YEAR));
    else if (setupPlotTable.getValueAt(0,3).toString().matches("Month"))
      plotHashMap.put("plotXUnit", new Integer(Calendar.MONTH));
    else if (setupPlotTable.getValueAt(0,3).toString().matches("Day"))
      plotHashMap.put("plotXUnit", new Integer(Calendar.DAY_OF_MONTH));

    plot.setLegendVisible(true);

    // Create one renderer for each dataSet:
    for (int i=0; i<10; i++)
      if ((setupTraceTable.getValueAt(i,1) != null) && (setupTraceTable.getValueAt(i,1).toString().length() > 0)) {
        // Renderer type code comes from the map filled above: 4 bars, 3 points, 2 lines.
        ChartRenderer renderer = ChartRenderer.create((Integer)plotHashMap.get("plotRenderer"));
        renderer.setDataSet(new DefaultDataSet(setupTraceTable.getValueAt(i,1).toString().trim()));
        // The outline is a darker shade of the trace's fill color.
        renderer.setStyle(0, new Style(new BasicStroke(1), ((Color)setupTraceTable.getValueAt(i,0)).darker(), (Color)setupTraceTable.getValueAt(i,0)));
        plot.addRenderer(renderer);
      }

    // Setup axis parameters:
    setupXScale(plotHashMap.get("plotXUnit"));
    setupYScale();

    JMenuItem menuItem = new JMenuItem("Add Label...");
    menuItem.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        String inputString = JOptionPane.showInputDialog(plot.getArea(), "Enter label text:", "Linac DownTime:  Add Label", JOptionPane.QUESTION_MESSAGE);
        if (inputString != null) {
          CoordinateSystem coordinateSystem = plot.getCoordinateSystem();
          // Uses the pixel position saved by the last right-click, so the label lands where the
          // popup menu was opened.
          ChartAnnotation label = new ChartAnnotation(inputString, coordinateSystem.xToData(clickX, true), coordinateSystem.yToData(clickY, true), true);
          label.getLabelRenderer().setBackground(new Color(255,255,255,150));  //  Set background to semi-transparent white.
          label.getLabelRenderer().setBorder(new LineBorder(Color.BLACK, 1));  //  Set border to one pixel wide black line.
          plot.addDecoration(label);
          plot.repaintChart();
        }
      }
    });

    final JPopupMenu popUpMenu = new JPopupMenu();
    popUpMenu.add(menuItem);

    // Only the right button records the position and opens the menu.
    plot.getArea().addMouseListener( new MouseAdapter() {
      public void mouseClicked(MouseEvent me) {
        if (me.getButton() == MouseEvent.BUTTON3) {
          clickX = me.getX();
          clickY = me.getY();
          popUpMenu.show(plot.getArea(), me.getPoint().x, me.getPoint().y);
        }
      }
    });

    // Read data.
    parseData();

    this.add(plot);

  }




  /**
   * Fills each renderer's dataset with one value per x step. The value is either the row count or
   * the summed durations of table rows whose column 0 matches the trace name and whose date
   * (column 1) lies in the step. Step 0 is the blank padding step and always gets 0.
   */
  private void parseData () {

    // Parsing Strategy:  Use a 2D array.  X-values and y-values are doubles.

    // Each trace gets a renderer, so make a 2D array: number of traces by number of x steps.
    xData = new double[plot.getRenderersCount()][];
    yData = new double[plot.getRenderersCount()][];

    for (int i=0; i<plot.getRenderersCount(); i++) {
      xData[i] = new double[xStepStrings.size()];
      yData[i] = new double[xStepStrings.size()];

      // Start of the current x step.
      Calendar tempTimeRangeMin = Calendar.getInstance();
      // Every trace restarts stepping from the start of the range.
      tempTimeRangeMin.setTime(timeRangeMin.getTime());

      for (int j=0; j<xStepStrings.size(); j++) {

        // Add x-steps.
        if ((((Integer)plotHashMap.get("plotRenderer")).intValue() == 2)||(((Integer)plotHashMap.get("plotRenderer")).intValue() == 3))
          xData[i][j] = plot.getXScale().getStepsDefinition().getSteps().get(j);  // Line or point renderer.
        else if (((Integer)plotHashMap.get("plotRenderer")).intValue() == 4)
          xData[i][j] = plot.getXScale().getStepsDefinition().getSteps().get(j) - (plot.getRenderersCount() - 1) / 2.0 + i;  // Bar renderer.

        // Add y-values.
        if (j == 0)
          yData[i][j] = 0.0;  // Always set y0 as zero
        else {  // Start at the second step this if reaches here.
          double duration = 0.0;
          // Count all durations in the current x step and add to yData[i][j].
          if (plotHashMap.get("plotXUnit") != null) {
            // The step end is start plus one unit, then truncated to the unit boundary. For
            // example, a start of 15 Mar 10:30 with Month gives 15 Apr 10:30, truncated to 1 Apr
            // 00:00. Only the first step is therefore partial.
            Calendar timeRangePlus1 = Calendar.getInstance();
            timeRangePlus1.setTime(tempTimeRangeMin.getTime());
            timeRangePlus1.add(((Integer)plotHashMap.get("plotXUnit")).intValue(), 1);

            // Truncate the end of the step to the start of its year, month, or day.
            if (((Integer)plotHashMap.get("plotXUnit")).intValue() == Calendar.YEAR)
              timeRangePlus1.set(timeRangePlus1.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
            else if (((Integer)plotHashMap.get("plotXUnit")).intValue() == Calendar.MONTH)
              timeRangePlus1.set(timeRangePlus1.get(Calendar.YEAR), timeRangePlus1.get(Calendar.MONTH), 1, 0, 0, 0);
            else if (((Integer)plotHashMap.get("plotXUnit")).intValue() == Calendar.DAY_OF_MONTH)
              timeRangePlus1.set(timeRangePlus1.get(Calendar.YEAR), timeRangePlus1.get(Calendar.MONTH), timeRangePlus1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            int month = tempTimeRangeMin.get(((Integer)plotHashMap.get("plotXUnit")).intValue());

            for (int k=0; k<LinacDT.controlsFrame.table.getRowCount(); k++) {
              // Read the date values from the table:
              Calendar tableDate = Calendar.getInstance();
              tableDate.setTime((Date)LinacDT.controlsFrame.table.getValueAt(k,1));
              int currentMonth = tableDate.get(((Integer)plotHashMap.get("plotXUnit")).intValue());

              // If the date of the data lies within the current x step and
              // belongs to this trace then add it's duration, otherwise, do nothing.

              if ((tableDate.compareTo(timeRangePlus1) <= 0) && (tableDate.compareTo(tempTimeRangeMin) > 0) && LinacDT.controlsFrame.table.getValueAt(k,0).toString().equals(plot.getRenderer(i).getDataSource().getDataSet(0).getName())) {
                // Plot column 4 selects the measure: "Count" adds 1 per row, "Duration" adds the
                // Double in table column 2.
                if (setupPlotTable.getValueAt(0,4).toString().matches("Count"))
                  duration = duration + 1;
                else if (setupPlotTable.getValueAt(0,4).toString().matches("Duration"))
                  duration = duration + ((Double)LinacDT.controlsFrame.table.getValueAt(k,2)).doubleValue();
              }
            } // End for (row)
            // The next step starts exactly at this end, so steps tile with no gap or overlap.
            tempTimeRangeMin.setTime(timeRangePlus1.getTime());
          }  // End if plotXUnit != null
          else {
            // Entire span:  count all rows belonging to this trace.
            for (int k=0; k<LinacDT.controlsFrame.table.getRowCount(); k++) {
              // Entire span has no date test: every row of the trace counts.
              if (LinacDT.controlsFrame.table.getValueAt(k,0).toString().equals(plot.getRenderer(i).getDataSource().getDataSet(0).getName())) {
                if (setupPlotTable.getValueAt(0,4).toString().matches("Count"))
                  duration = duration + 1;
                else if (setupPlotTable.getValueAt(0,4).toString().matches("Duration"))
                  duration = duration + ((Double)LinacDT.controlsFrame.table.getValueAt(k,2)).doubleValue();
              }
            } // End for (row)
          }

          yData[i][j] = duration;

        }  // End else (j!=0)
      } // End for (j)

      // This is the dataset created in the constructor, named after the trace.
      DefaultDataSet defaultDataSet = (DefaultDataSet)plot.getRenderer(i).getDataSource().getDataSet(0);
      defaultDataSet.add(xData[i], yData[i]);

      // Bar width is 100/(n+1) percent of a step. With 3 renderers that is 25%, leaving one bar's
      // width free.
      if (plot.getRenderer(i) instanceof BarChartRenderer)
        ((BarChartRenderer)plot.getRenderer(i)).setWidthPercent((1.0 / (plot.getRenderersCount() + 1.0)) * 100.0);

      // Add data labels to bars.
      for (int j=0; j<yData[i].length; j++) {

          double currentY = yData[i][j];

          DataWindow labelWindow = new DataWindow(plot.getCoordinateSystem().getVisibleDataWindow(null).getXRange().getMin(), plot.getCoordinateSystem().getVisibleDataWindow(null).getXRange().getMax(), currentY, currentY);
	  // Maps the x value proportionally into the visible x range. When the visible range equals
	  // the axis range 0..L, labelX equals the x value.
	  double labelX = labelWindow.getXRange().getMin() + labelWindow.getXRange().getLength() * (xData[i][j] / plot.getXAxis().getRange().getLength());
          DoublePoint labelPoint = new DoublePoint(labelX, currentY);

          // Zero or negative values get no label.
          if (currentY > 0) {  //  Labels are only added for non-zero values.

            // Add a label to the top of the bar using a chart annotation:
  	    if ((Boolean)setupPlotTable.getValueAt(0,1)) {  // Only add labels if user wants them.
              ChartAnnotation annotation = new ChartAnnotation(decimalFormat.format(currentY));
              annotation.getLabelRenderer().setBackground(null);  //  Set background to transparent.
              annotation.getLabelRenderer().setBorder(null);  //  No border.
              annotation.getLabelRenderer().setHorizontalAlignment(JLabel.CENTER);
              annotation.getLabelRenderer().setVerticalAlignment(JLabel.BOTTOM);
              annotation.setLocation(labelPoint, true);
              plot.addDecoration(annotation);
            }

          } else {  // currentY <= 0
            // For line and point renderers only, the zero padding value at step 0 is removed from
            // the dataset. Bars keep it.
            if (((((Integer)plotHashMap.get("plotRenderer")).intValue() == 2) && (j == 0)) || ((((Integer)plotHashMap.get("plotRenderer")).intValue() == 3) && (j == 0)))
              defaultDataSet.remove(0, j);
          }

      } // End for (j)

    } // End for (i)

    // Bump up the y-axis val to accomodate some breathing room for labels.
    plot.getYAxis().setMax(plot.getYAxis().getMax() * 1.1);

  }




  // Setup the category x scale:
  private void setupXScale (Object plotXUnit) {

    plot.getXScale().setVisible(true);
    plot.getXScale().setTitleFont(new Font("Arial", Font.PLAIN, 12));
    // The title shows the raw field text; only the date parts are trimmed.
    plot.getXScale().setTitle("(" + LinacDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim() + "   " + LinacDT.controlsFrame.toolBar.timeRangeMinTextField.getText() + "     to     " + LinacDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim() + "   " + LinacDT.controlsFrame.toolBar.timeRangeMaxTextField.getText() + ")");
    plot.getXScale().setMajorTickSize(5);
    plot.getXScale().setLabelOffset(10);  // Distance between labels and the graph.
    plot.getXGrid().setVisible(false);

    // If plotXUnit is null, the entire span is shown as a single step.
    if (plotXUnit != null) {

      // Create a scale based on a year/month/day interval from the oldest to
      // newest date in the range.
      Calendar tempCalendar = Calendar.getInstance();
      tempCalendar.setTime(timeRangeMin.getTime());

      // Add x space on the left so first bar won't be drawn adjacent to the y axis.
      xStepStrings.add(" ");

      // One label per unit from the start while it is not after the end. Calendar.MONTH is
      // zero-based, so month 2 prints as "3/" followed by the last two year digits.
      while (tempCalendar.compareTo(timeRangeMax) <= 0) {
        if (((Integer)plotXUnit).intValue() == Calendar.MONTH)  // Show the month plus a '/' and last 2 digits of the year.
          xStepStrings.add(Integer.toString(tempCalendar.get(Calendar.MONTH)+1) + "/" + Integer.toString(tempCalendar.get(Calendar.YEAR)).substring(2));
        else
          xStepStrings.add(Integer.toString(tempCalendar.get(((Integer)plotXUnit).intValue())));
        // After the loop, tempCalendar is one unit past the last label, so any step appended below
        // continues the sequence.
        tempCalendar.add(((Integer)plotXUnit).intValue(), 1);
     }

     // Add one more step unless the last string already shows the max of the time range.
     if (    (xStepStrings.get(xStepStrings.size()-1).matches(Integer.toString(timeRangeMax.get(((Integer)plotXUnit).intValue())))) ||
	    ((((Integer)plotXUnit).intValue() == Calendar.MONTH) && (xStepStrings.get(xStepStrings.size()-1).matches(Integer.toString(timeRangeMax.get(((Integer)plotXUnit).intValue())+1)))) )
       ;  // Do nothing.
      else if (((Integer)plotXUnit).intValue() == Calendar.MONTH)  // Show the month plus a '/' and last 2 digits of the year.
        xStepStrings.add(Integer.toString(tempCalendar.get(Calendar.MONTH)+1) + "/" + Integer.toString(tempCalendar.get(Calendar.YEAR)).substring(2));
      else  // Otherwise, add the last string to the list.
        xStepStrings.add(Integer.toString(tempCalendar.get(((Integer)plotXUnit).intValue())));

    }
    else {  //  plotXUnit == null
      // Add a space on either side of the bar.
      xStepStrings.add(" ");
      // Entire span gives two steps: index 0 for padding and index 1 for the single total.
      xStepStrings.add(" ");
    }

    plot.getXScale().getAxis().setMin(0);
    // The axis length is steps times (renderers + 1). For example, 5 steps and 3 renderers give
    // 0..20.
    plot.getXScale().getAxis().setMax(xStepStrings.size() * (plot.getRenderersCount() + 1));
    plot.getXScale().getAxis().setVisibleMin(0);
    plot.getXScale().getAxis().setVisibleMax(xStepStrings.size() * (plot.getRenderersCount() + 1));

    // Remove some labels if there are more than 15.
    if (xStepStrings.size() > 15) {
      // Keeps every (size/15)-th label and blanks the rest. With 40 steps, modValue is 2 and odd
      // indices become blank. Only the label text changes; the step count stays the same for
      // parseData.
      int modValue = xStepStrings.size() / 15;
      for (int i=1; i<xStepStrings.size(); i++)
        if (i % modValue == 0)
  	  System.out.println(i);
        else
          xStepStrings.set(i, " ");
    }

    ImageCategoryStepsDefinition xStepsDefinition = new ImageCategoryStepsDefinition(false, xStepStrings.toArray(new String[xStepStrings.size()]));

    // Add the new step definition to the axis.
    plot.getXScale().setStepsDefinition(xStepsDefinition);

  }


  // Setup y axis parameters:
  private void setupYScale () {

    plot.getYGrid().setVisible(true);
    plot.getYScale().setTitleFont(new Font("Arial", Font.PLAIN, 12));
    // The y title is the plot column 4 text, "Count" or "Duration".
    plot.getYScale().setTitle(setupPlotTable.getValueAt(0,4).toString());
    plot.getYScale().getAxis().setAutoRange(true);
    plot.getYScale().getAxis().setAutoVisibleRange(true);
    // Auto range stays on, with the minimum pinned at 0.
    plot.getYScale().getAxis().setMin(0);
    plot.getYScale().setVisible(true);

  }


}
