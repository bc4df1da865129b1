/*
 * Opens a window of residual plots with one chart per fit whose check box is selected. Each chart
 * shows measured current minus that fit's calculated value, plotted against scraper position. The
 * frame constructor copies the display options into fields before it builds the PlotPanel, because
 * the panel's chart-building methods read showPoints, connectPoints, grid, marker size and line
 * width from the enclosing frame. PlotPanel lays out a header with the title, the creation time,
 * the file name and the file date, then stacks the charts vertically. For each chart, createChart
 * sets up the axes and calls createDifferenceDataSet, which adds the residual series and a black
 * zero line.
 */
package gov.velvetro.controls.applications.PXIEScraperScanRead;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

//
// shows difference between data and fitted function in plot
//
////////////////////////////////////////////////////////////////

public class DifferencePlotFrame extends JFrame {

  private static final long serialVersionUID = 1L;

  /**
   * Shared by the header's creation timestamp and the file date label, so both render with
   * weekday, day, short month, four-digit year and 24-hour time.
   */
  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");

  /**
   * Read by createDifferenceDataSet to choose between a line and a scatter renderer and to decide
   * whether markers are drawn.
   */
  boolean showPoints;

  boolean connectPoints;

  /**
   * Applied to both axes' grid visibility in initialSetup.
   */
  boolean grid;

  JLabel titleLabel;

  PlotPanel plotPanel;

  int preferredHeight;

  int preferredWidth;

  /**
   * These defaults are overwritten by the constructor arguments; the zero baseline is drawn one
   * unit wider than plotLineWidth.
   */
  int plotMarkerSize = 3;

  int plotLineWidth = 1;

  DecimalFormat nf;

  /**
   * Indexed by the fit's list position modulo three, so the fourth fit in the list reuses red.
   */
  Color[] fitColors = { Color.red, Color.blue, new Color(0, 100, 0) };

  // marker type codes passed to MarkerFactory
  int[] markerIntArray = { 2, 6, 3, 5, 1, 4 };

  /**
   * Selects the entry of markerIntArray that each chart built here reads.
   */
  int markerIndex = 0;

  ////////////////////////////////////////////
  // constructor
  ////////////////////////////////////////////

  public DifferencePlotFrame(String label, double xMin, double xMax, boolean xMinMaxAutoscale, double[] position, double[] current,
      boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid, ArrayList<BeamSizeFit> fits,
      ArrayList<JCheckBox> fitCheckBoxes, String file, Date fileDate) {

    nf = new DecimalFormat("#0.####");

    // show points ?
    this.showPoints = showPoints;

    // connect points with line ?
    this.connectPoints = connectPoints;

    this.plotMarkerSize = plotMarkerSize;

    this.plotLineWidth = plotLineWidth;

    // draw grid in plot ?

    this.grid = grid;

    preferredHeight = 700;

    preferredWidth = 1100;

    // A fixed preferred size of 1100 by 700; pack() then sizes the frame to it.
    setPreferredSize(new Dimension(preferredWidth, preferredHeight));

    // Must come after the option fields are set, since PlotPanel builds all charts inside its
    // constructor and reads those fields from this frame.
    plotPanel = new PlotPanel(label, xMin, xMax, xMinMaxAutoscale, position, current, fits, fitCheckBoxes, file, fileDate);
    getContentPane().add(plotPanel);

    setTitle("PIP2IT Scraper Scan Fit Derivative Plot");
    // Closing disposes only this window rather than exiting the JVM.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    // pack is called before setVisible so the window first appears at its preferred size.
    pack();
    setVisible(true);

  }

  /**
   * Holds the header and the chart grid for one frame and reads its display options from the
   * enclosing DifferencePlotFrame instance.
   */
  class PlotPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    JPanel chartPanel;

    double xMin;

    double xMax;

    boolean xMinMaxAutoscale;

    ////////////////////////////////////////////
    // constructor
    ////////////////////////////////////////////

    public PlotPanel(String label, double xMin, double xMax, boolean xMaxMinAutoscale, double[] position, double[] current,
        ArrayList<BeamSizeFit> fits, ArrayList<JCheckBox> fitCheckBoxes, String file, Date fileDate) {

      this.xMin = xMin;
      this.xMax = xMax;
      // createChart tests this stored flag rather than its own autoscale argument.
      this.xMinMaxAutoscale = xMaxMinAutoscale;

      this.setLayout(new BorderLayout());

      JPanel mainPanel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      mainPanel.setLayout(layout);
      GridBagConstraints constraints = new GridBagConstraints();

      // Header rows go NORTH and the chart grid goes CENTER, so resizing the frame enlarges only
      // the charts.
      this.add(mainPanel, BorderLayout.NORTH);

      JPanel labelPanel = new JPanel();
      labelPanel.setLayout(new BorderLayout());

      titleLabel = new JLabel("PIP2IT Scraper " + label + " Fit Difference Plots");
      Font f = titleLabel.getFont();
      // Makes the title six points larger than the default label font.
      Font ff = f.deriveFont((float) (f.getSize() + 6));
      titleLabel.setFont(ff);
      labelPanel.add(titleLabel, BorderLayout.CENTER);

      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.anchor = GridBagConstraints.CENTER;
      layout.setConstraints(labelPanel, constraints);
      mainPanel.add(labelPanel);

      // Shows when this window was built, not when the data was taken; the data's date is shown
      // separately from fileDate.
      JLabel timeStampLabel = new JLabel(simpleDateFormat.format(new Date()));

      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.gridwidth = 1;
      constraints.anchor = GridBagConstraints.CENTER;
      layout.setConstraints(timeStampLabel, constraints);
      mainPanel.add(timeStampLabel);

      JPanel upperInfoPannel = new JPanel();

      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.gridwidth = 1;
      constraints.anchor = GridBagConstraints.CENTER;
      layout.setConstraints(upperInfoPannel, constraints);
      mainPanel.add(upperInfoPannel);

      GridBagLayout upperInfoLayout = new GridBagLayout();
      upperInfoPannel.setLayout(upperInfoLayout);
      GridBagConstraints upperInfoContraints = new GridBagConstraints();

      JPanel fileNamePanel = new JPanel();
      JLabel filePromptLabel = new JLabel("File: ");
      JLabel fileNameLabel = new JLabel(file);
      fileNamePanel.add(filePromptLabel);
      fileNamePanel.add(fileNameLabel);

      upperInfoContraints.gridx = 0;
      upperInfoContraints.gridy = 0;
      upperInfoContraints.gridwidth = 1;
      upperInfoContraints.anchor = GridBagConstraints.WEST;
      // The same constraints object is reused for the file date cell, so that cell keeps these
      // insets.
      upperInfoContraints.insets = new Insets(5, 10, 5, 10);
      upperInfoLayout.setConstraints(fileNamePanel, upperInfoContraints);
      upperInfoPannel.add(fileNamePanel);

      JPanel fileDatePanel = new JPanel();
      JLabel fileDatePromptLabel = new JLabel("File Date: ");
      JLabel fileDateLabel = new JLabel(simpleDateFormat.format(fileDate));
      fileDatePanel.add(fileDatePromptLabel);
      fileDatePanel.add(fileDateLabel);

      upperInfoContraints.gridx = 1;
      upperInfoContraints.gridy = 0;
      upperInfoContraints.gridwidth = 1;
      upperInfoContraints.anchor = GridBagConstraints.WEST;
      upperInfoLayout.setConstraints(fileDatePanel, upperInfoContraints);
      upperInfoPannel.add(fileDatePanel);

      chartPanel = new JPanel(new GridBagLayout());
      this.add(chartPanel, BorderLayout.CENTER);

      GridBagConstraints chartPanelConstraints = new GridBagConstraints();
      // Each fit panel fills its cell, and every panel has weighty 1.0, so extra height is shared
      // equally among the shown panels.
      chartPanelConstraints.fill = GridBagConstraints.BOTH;
      chartPanelConstraints.anchor = GridBagConstraints.CENTER;
      chartPanelConstraints.weightx = 1.0;
      chartPanelConstraints.gridwidth = 1;
      chartPanelConstraints.gridx = 0;
      chartPanelConstraints.weighty = 1.0;
      chartPanelConstraints.gridy = 0;

      // Counts only the panels actually shown, so they occupy consecutive rows; for example, with
      // fits 0 and 2 selected they land in rows 0 and 1.
      int ipanel = 0;
      for (int i = 0; i < fits.size(); i++) {
        // Check boxes are matched to fits by index, so fitCheckBoxes needs at least as many
        // entries as fits.
        if (!fitCheckBoxes.get(i).isSelected())
          continue;
        BeamSizeFit fit = fits.get(i);

        JPanel fitPanel = new JPanel(new GridBagLayout());
        GridBagConstraints fitPanelConstraints = new GridBagConstraints();
        fitPanelConstraints.fill = GridBagConstraints.BOTH;
        fitPanelConstraints.anchor = GridBagConstraints.CENTER;
        fitPanelConstraints.weightx = 1.0;
        fitPanelConstraints.gridwidth = 1;
        fitPanelConstraints.gridx = 0;
        fitPanelConstraints.weighty = 100.0;
        fitPanelConstraints.gridy = 0;

        fitPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), fit.getFitTypeDescription(),
            TitledBorder.CENTER, TitledBorder.TOP));

        chartPanelConstraints.gridy = ipanel;
        chartPanel.add(fitPanel, chartPanelConstraints);

        // The color is picked by list index i, not ipanel, so a fit keeps the same color whichever
        // other fits are selected.
        Chart chart = createChart(label, xMin, xMax, xMaxMinAutoscale, position, current, fit, fitColors[i % fitColors.length]);
        fitPanel.add(chart, fitPanelConstraints);

        ipanel++;
      }
    }

    /////////////////////////////////////////////////////////
    // create a chart with a data set for the specified fit
    /////////////////////////////////////////////////////////

    public Chart createChart(String label, double xMin, double xMax, boolean xMinMaxAutoscale, double[] x, double[] y, BeamSizeFit fit,
        Color color) {

      // Builds one chart: initialSetup adds interactors and grid settings, then the x axis is
      // either autoscaled or pinned to the given range, while the y axis always autoscales around
      // the residuals.
      Chart chart = new Chart();

      initialSetup(chart);

      // set x axis title
      chart.getXScale().setTitle(label);

      // set x axis range and autoscaling

      if (this.xMinMaxAutoscale) {
        chart.getXAxis().setAutoRange(true);
        // In autoscale mode the local xMin and xMax are replaced by the data's extent, so the zero
        // line spans exactly the measured positions; for example, positions 2 to 40 give a
        // baseline from 2 to 40. With an empty array they stay at the infinities.
        xMax = Double.NEGATIVE_INFINITY;
        xMin = Double.POSITIVE_INFINITY;
        for (int i = 0; i < x.length; i++) {
          if (x[i] > xMax) {
            xMax = x[i];
          }
          if (x[i] < xMin) {
            xMin = x[i];
          }
        }
      } else {
        // Otherwise the caller's range fixes both the axis and the ends of the baseline.
        chart.getXAxis().setAutoRange(false);
        chart.getXAxis().setRange(xMin, xMax);
      }

      // autoscale y axis
      chart.getYAxis().setAutoRange(true);

      createDifferenceDataSet(chart, xMin, xMax, this.xMinMaxAutoscale, x, y, fit, color);

      return chart;

    }

    ////////////////////////////////////////////
    // initial setup
    ////////////////////////////////////////////

    public void initialSetup(Chart chart) {

      DataPickerInteractor interactor = new DataPickerInteractor();
      chart.addInteractor(interactor);

      // zoom interactor
      ZoomInteractor zoom = new ZoomInteractor();
      zoom.setAnimationStep(0); // switch off animation
      chart.addInteractor(zoom);

      // optimization
      // turn off double buffering
      chart.setDoubleBuffered(false);

      // turn off various anti aliasing options to speed up screen
      // refreshes

      chart.setAutoAntiAliasing(false);
      chart.setAntiAliasingText(false);
      chart.setAntiAliasing(false);

      // only display the x- and y-scales

      chart.setXScaleVisible(true);
      chart.setYScaleVisible(true);

      // switch on/off grid lines

      chart.setXGridVisible(grid);
      chart.setYGridVisible(grid);

    }

    /********************************************************
     * This method creates a data set and connects this one to a renderer. Then the renderer is added to the chart.
     ********************************************************/

    public void createDifferenceDataSet(Chart chart, double xMin, double xMax, boolean xMinMaxAutoscale, double[] x, double[] y,
        BeamSizeFit fit, Color color) {

      // PolylineChartRenderer is held in a ScatterChartRenderer variable, so the style and marker
      // calls below apply to either renderer kind.
      ScatterChartRenderer renderer = null;

      // create appropriate renderer

      if (connectPoints) {
        renderer = new PolylineChartRenderer();
        renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), color, Color.white));
        // With connected points, markers appear only if showPoints is set; the scatter branch
        // always draws markers because it has no line to show.
        if (showPoints) {
          renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
          renderer.setMarkerSize(plotMarkerSize);
        }
      } else {
        renderer = new ScatterChartRenderer();
        renderer.setStyle(0, new Style(color, Color.white));
        renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
        renderer.setMarkerSize(plotMarkerSize);
      }

      // calculate difference data set

      double[] differenceY = new double[x.length];
      for (int i = 0; i < x.length; i++) {
        // The residual is measured minus fitted; for example, a current of 0.30 where the fit
        // gives 0.28 plots as 0.02. y must be at least as long as x.
        differenceY[i] = y[i] - fit.calculate(x[i]);
      }

      // set renderer data source and add to chart

      DataSource dataSource = new DefaultDataSource();
      renderer.setDataSource(dataSource);
      DefaultDataSet data = new DefaultDataSet("difference", x, differenceY);
      chart.addRenderer(renderer);
      renderer.getDataSource().addDataSet(data);

      // color the y axis to match the difference data set

      chart.getYScale().setForegroundColor(color);
      // The y scale ticks, labels and title take the fit's color so the axis visibly belongs to
      // its residual series.
      chart.getYScale().getLabelRenderer().setForeground(color);
      chart.getYScale().setTitleColor(color);

      // create zero (baseline) data set

      ScatterChartRenderer baselineRenderer = new PolylineChartRenderer();
      // The baseline is black and one unit wider than the residual line, so it stands out beneath
      // it.
      baselineRenderer.setStyle(0, new Style(new BasicStroke(plotLineWidth + 1), Color.black, Color.white));

      DataSource dataSourceZero = new DefaultDataSource();
      baselineRenderer.setDataSource(dataSourceZero);

      double[] xZero = new double[2];
      double[] yZero = new double[2];
      // Two points at y = 0, from xMin to xMax, form a horizontal zero line; residual points near
      // it mark where the fit matches the data.
      xZero[0] = xMin;
      xZero[1] = xMax;
      yZero[0] = 0.;
      yZero[1] = 0.;
      DefaultDataSet zeroDataSet = new DefaultDataSet("zero", xZero, yZero);

      // add renderer and data set to zero data source

      chart.addRenderer(baselineRenderer);
      dataSourceZero.addDataSet(zeroDataSet);

    }

  }

} // end public class DifferencePlotFrame extends JFrame
