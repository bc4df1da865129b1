/*
 * A Swing panel that shows an emittance scan as a contour chart, with slit position on the x axis
 * and wire position on the y axis, colored from a palette spanning 0 to 1. createChart must run
 * first: it builds the Chart with its renderer, header title and interactors, and returns it.
 * createDataSet then supplies the first data and puts the chart into the panel, and updateDataSet
 * swaps in new data and a new header title on the same chart. Both data methods drop the last wire
 * position before plotting.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.graphic.CustomPalette;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.ContourChartRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EmittancePlot extends JPanel {
   private static final long serialVersionUID = 1L;
   private Chart chart;
   /**
    * These are static, so every plot shares the arrays, and each createChart call resizes them.
    */
   private static double[] x, y;
   private static double[][] z;
   private ContourChartRenderer contourChartRenderer;
   private JPanel headerPanel;

   /**
    * BorderLayout lets the chart that createDataSet adds later fill the center of the panel.
    */
   public EmittancePlot() {
      setPreferredSize(new Dimension(750, 550));
      setLayout(new BorderLayout());
      headerPanel = new JPanel(new BorderLayout());
   }

   public Chart createChart(int xLeng, int yLeng, String title) {
      // create and set up the emittance plot
      x = new double[xLeng]; // scan steps
      // Sized one less than yLeng, matching the last wire position that createDataSet and
      // updateDataSet drop.
      y = new double[yLeng - 1];// wire positions
      z = new double[xLeng][yLeng - 1];
      // Create plot
      setChart(new Chart());
      // Initialize arrays
      for (int i = 0; i < x.length; i++) {
         x[i] = 0;
      }
      for (int i = 0; i < y.length; i++) {
         y[i] = 0;
      }
      for (int i = 0; i < x.length; i++) {
         for (int j = 0; j < y.length; j++) {
            z[i][j] = 0;
         }
      }
      // Add renderer
      CustomPalette rainbowPalette = new CustomPalette(0.0, 1.0);
      contourChartRenderer = new ContourChartRenderer(rainbowPalette);
      getChart().addRenderer(contourChartRenderer);

      headerPanel.add(new JLabel(title), BorderLayout.CENTER);
      getChart().setHeader(headerPanel);

      // Add pickup interactor
      DataPickerInteractor dataPicker = new DataPickerInteractor();
      dataPicker.setCursorCoordPainted(false);
      dataPicker.setDisplayDataSetName(false);
      getChart().addInteractor(dataPicker);

      // Add zoom interactor
      getChart().addInteractor(201);

      // Set units of chart
      getChart().getXScale().setStepUnit(null, new Double(1.0));
      getChart().getYScale().setStepUnit(null, new Double(1.0));

      // Set labels on chart
      getChart().setXScaleTitle("slit position");
      getChart().setYScaleTitle("wire position");
      getChart().setLegendTitle(title);

      return getChart();
   }

   public void createDataSet(double[] slitPosReading, double[] wirePositions,
         double[][] readings, String title) {

      double[] sPos = Arrays.copyOf(slitPosReading, slitPosReading.length);
      // Drops the last wire position; for example, 11 wire positions give 10 y values.
      double[] wirePos = Arrays
            .copyOf(wirePositions, wirePositions.length - 1);
      // Each row is replaced below by a copy of the matching readings row, so a row's length
      // follows readings[i].length rather than wirePos.length; readings needs at least one row per
      // slit position.
      double plotVals[][] = new double[sPos.length][wirePos.length];
      for (int i = 0; i < sPos.length; i++) {
         plotVals[i] = Arrays.copyOf(readings[i], readings[i].length);
      }

      // Set data set and add chart
      DefaultDataSet3D ds = new DefaultDataSet3D("Image");
      ds.set(sPos, wirePos, plotVals, true, false);
      getChart().setDataSet(ds);
      // The chart is only put into the panel here, so createDataSet must run once before anything
      // that updateDataSet sets can be seen.
      add(getChart(), BorderLayout.CENTER);
   }

   public void setChart(Chart chart) {
      this.chart = chart;
   }

   public Chart getChart() {
      return chart;
   }

   public void updateDataSet(double[] slitPosReading, double[] wirePositions,
         double[][] plotData, String title) {
      double[] sPos = Arrays.copyOf(slitPosReading, slitPosReading.length);
      double[] wirePos = Arrays
            .copyOf(wirePositions, wirePositions.length - 1);
      double plotVals[][] = new double[sPos.length][wirePos.length];
      for (int i = 0; i < sPos.length; i++) {
         plotVals[i] = Arrays.copyOf(plotData[i], plotData[i].length);
      }

      // Clearing first keeps a single title label in the header instead of adding one more on each
      // update.
      headerPanel.removeAll();
      headerPanel.add(new JLabel(title), BorderLayout.CENTER);

      // This data set takes the title as its name, while createDataSet names its set "Image".
      DefaultDataSet3D ds = new DefaultDataSet3D(title);
      ds.set(sPos, wirePos, plotVals, true, false);
      // Replaces the data set on the existing chart without adding the chart to the panel again.
      chart.setDataSet(ds);
   }
}
