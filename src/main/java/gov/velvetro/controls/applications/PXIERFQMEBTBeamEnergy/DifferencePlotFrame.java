/*
 * Builds and shows a window of residual plots: for each fit whose matching checkbox is selected,
 * one chart draws the measured y minus that fit's value at each x, with a black zero line across
 * the x range. The constructor stores the display options in frame fields and then builds a
 * PlotPanel, which stacks one titled sub-panel per selected fit. Each sub-panel holds a chart from
 * createChart, which calls initialSetup for interactors and grid and then createDifferenceDataSet
 * for the data. The fits and checkbox lists are walked by the same index, so they must be
 * parallel, with at least as many checkboxes as fits.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Replot the fits; looking at the differences.
 */
public class DifferencePlotFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    /**
     * Used once, when the panel is built, so the label under the title records when this plot was
     * made.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    boolean showPoints;
    boolean connectPoints;
    boolean grid;
    JLabel titleLabel;
    PlotPanel plotPanel;
    int preferredWidth;
    int preferredHeight;
    /**
     * Default only; the constructor always overwrites this and plotLineWidth with the caller's
     * values.
     */
    int plotMarkerSize = 3;
    int plotLineWidth = 1;
    DecimalFormat nf = new DecimalFormat("#0.####");
    /**
     * Picked by the fit's position in the full list (n % 3), not among the selected fits, so a fit
     * keeps its colour whichever others are enabled; the fourth fit (n = 3) wraps back to red.
     */
    Color[] fitColors = new Color[] {Color.red, Color.blue, new Color(0,100,0)};
    // MarkerFactory marker type ids
    int[] markerIntArray = new int[] {2, 6, 3, 5, 1, 4};
    /**
     * Selects the marker id from markerIntArray for every chart built here; at 0 it picks the
     * first entry.
     */
    int markerIndex = 0;
    
    public DifferencePlotFrame(String xaxisTitle, double xMin, double xMax, double[] xValues, double[] yValues, 
            boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid, ArrayList<BeamEnergyFit> fits, ArrayList<JCheckBox> fitEnabledArrayList) {
        // These fields must be assigned before the PlotPanel is built below, because createChart
        // and createDifferenceDataSet read them during that construction.
        this.showPoints=showPoints;
        this.connectPoints=connectPoints;
        this.plotMarkerSize=plotMarkerSize;
        this.plotLineWidth=plotLineWidth;
        this.grid=grid;
        this.preferredHeight = 700;
        this.preferredWidth = 1100;
        setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        plotPanel = new PlotPanel(xaxisTitle, xMin, xMax, xValues, yValues, fits, fitEnabledArrayList);
        getContentPane().add(plotPanel);
        setTitle("PIP2IT Movable BPM Scan Fit Derivative Plot");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
    }
    
    /**
     * Inner, not static, so its methods can read the frame's display options; it lays out the
     * title block at NORTH and a column of per-fit charts at CENTER.
     */
    class PlotPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        JPanel chartPanel;
        double xMin;
        double xMax;
        
        public PlotPanel(String xaxisTitle, double xMin, double xMax, double[] xValues, double[] yValues, ArrayList<BeamEnergyFit> fits, ArrayList<JCheckBox> fitEnabledArrayList) {
            this.xMin = xMin;
            this.xMax = xMax;
            setLayout(new BorderLayout());
            
            JPanel titlePanel = new JPanel();
            GridBagLayout gridBag = new GridBagLayout();
            titlePanel.setLayout(gridBag);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            add(titlePanel, BorderLayout.NORTH);

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            titleLabel = new JLabel("PIP2IT Movable BPM Scan Fit Difference Plots");
            Font font = titleLabel.getFont();
            // The title font is enlarged by 6 points over the label's default, e.g. 12 becomes 18.
            Font newFont = font.deriveFont((float)(font.getSize() + 6)); 
            titleLabel.setFont(newFont); 
            panel.add(titleLabel, BorderLayout.CENTER);

            gridBagConstraints.gridx = 0;            gridBagConstraints.gridy = 0; gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBag.setConstraints(panel, gridBagConstraints);
            titlePanel.add(panel);
            
            // Placed at gridy 1, directly under the title panel in the same column.
            JLabel label1 = new JLabel(simpleDateFormat.format(new Date()));
            gridBagConstraints.gridx = 0;            gridBagConstraints.gridy = 1; gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBag.setConstraints(label1, gridBagConstraints);
            titlePanel.add(label1);

            // Every row uses weighty 1, so the enabled charts share the vertical space equally.
            chartPanel = new JPanel(new GridBagLayout());
            add(chartPanel, BorderLayout.CENTER);
            GridBagConstraints chartPanelGridBagConstraints = new GridBagConstraints();
            chartPanelGridBagConstraints.fill = GridBagConstraints.BOTH;
            chartPanelGridBagConstraints.anchor = GridBagConstraints.CENTER;
            chartPanelGridBagConstraints.weightx = 1.0;
            chartPanelGridBagConstraints.gridwidth = 1; 
            chartPanelGridBagConstraints.gridx = 0; 
            chartPanelGridBagConstraints.weighty = 1; 
            chartPanelGridBagConstraints.gridy = 0; 
            
            // Counts only the enabled fits, so rows have no gaps: with fits 0 and 2 selected they
            // land in rows 0 and 1. With none selected the chart column stays empty.
            int index = 0;
            for (int n=0; n<fits.size(); n++) {
                // Checkbox n belongs to fit n; fewer checkboxes than fits makes get(n) throw.
                if (fitEnabledArrayList.get(n).isSelected()) {
                    BeamEnergyFit f = fits.get(n);
                    JPanel newChartPanel = new JPanel(new GridBagLayout());
                    GridBagConstraints newChartPanelGridBagConstraints = new GridBagConstraints();
                    newChartPanelGridBagConstraints.fill = GridBagConstraints.BOTH;
                    newChartPanelGridBagConstraints.anchor = GridBagConstraints.CENTER;
                    newChartPanelGridBagConstraints.weightx = 1.0;
                    newChartPanelGridBagConstraints.gridwidth = 1; 
                    newChartPanelGridBagConstraints.gridx = 0; 
                    // The chart is the only child of this sub-panel, so any positive weight lets
                    // it fill the bordered area.
                    newChartPanelGridBagConstraints.weighty = 100; 
                    newChartPanelGridBagConstraints.gridy = 0; 
                    Border border = BorderFactory.createLineBorder(Color.blue);
                    // The fit's description becomes the centred border title, which identifies
                    // each stacked chart.
                    newChartPanel.setBorder(BorderFactory.createTitledBorder(border, f.getFitTypeDescription(), TitledBorder.CENTER, TitledBorder.TOP));
                    chartPanelGridBagConstraints.gridy = index;
                    chartPanel.add(newChartPanel, chartPanelGridBagConstraints);
                    newChartPanel.add(createChart(xaxisTitle, xMin, xMax, xValues, yValues, f, fitColors[n % fitColors.length]), newChartPanelGridBagConstraints);
                    index++;
                }
            }
        }
        
        /**
         * The x axis is pinned to [xMin, xMax] so every residual chart shares one horizontal
         * scale, while the y axis auto-ranges to each fit's own residual spread.
         */
        public Chart createChart(String xaxisTitle, double xMin, double xMax, double[] xValues, double[] yValues, BeamEnergyFit f, Color color) {
            Chart chart = new Chart();
            initialSetup(chart);

            chart.getXScale().setTitle(xaxisTitle);
 
            chart.getXAxis().setAutoRange(false);
            chart.getXAxis().setRange(xMin, xMax);
                        
            chart.getYAxis().setAutoRange(true);
            
             createDifferenceDataSet(chart, xMin, xMax, xValues, yValues, f, color);
            return chart;
        }
        
        /**
         * Adds data picking and zoom to the chart and turns the grid on or off from the frame's
         * grid option.
         */
        public void initialSetup(Chart chart) {
            chart.addInteractor(new DataPickerInteractor());
            ZoomInteractor zoomInteractor = new ZoomInteractor();
            zoomInteractor.setAnimationStep(0);
            chart.addInteractor(zoomInteractor);

            chart.setDoubleBuffered(false);
            chart.setAutoAntiAliasing(false);
            chart.setAntiAliasingText(false);
            chart.setAntiAliasing(false);
            chart.setXScaleVisible(true);
            chart.setYScaleVisible(true);
            chart.setXGridVisible(grid);
            chart.setYGridVisible(grid);   
        }
       
        /**
         * When points are connected a polyline renderer is used and markers appear only if
         * showPoints is set; otherwise a scatter renderer always gets markers, since without them
         * nothing would be drawn.
         */
        public void createDifferenceDataSet(Chart chart, double xMin, double xMax, double[] xValues, double[] yValues, BeamEnergyFit f, Color color) {
            ScatterChartRenderer plotRenderer = null;
            
            if (connectPoints) {
                plotRenderer = new PolylineChartRenderer();
                plotRenderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), color, Color.white));
                if (showPoints) {
                    plotRenderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                    plotRenderer.setMarkerSize(plotMarkerSize);
                }
            } else {
                plotRenderer = new ScatterChartRenderer();
                plotRenderer.setStyle(0, new Style(color, Color.white));
                plotRenderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                plotRenderer.setMarkerSize(plotMarkerSize);
            }

            //  Fill in difference points
            double[] yDiffValues = new double[xValues.length];
            // Residual is the measured value minus the fit's value, e.g. y = 2.5 with a fit value
            // of 2.3 gives 0.2. yValues must be at least as long as xValues, or the loop throws.
            for (int n=0; n<xValues.length; n++) {
                yDiffValues[n] = yValues[n] - f.calculate(xValues[n]);  
             }
            
            // The data source is attached first because the data set is later added through
            // getDataSource().
            plotRenderer.setDataSource(new DefaultDataSource());
            DefaultDataSet plotDataSet = new DefaultDataSet("difference", xValues, yDiffValues);
            chart.addRenderer(plotRenderer);
            plotRenderer.getDataSource().addDataSet(plotDataSet);
            // The y scale, its labels and its title take the trace colour, so each axis matches
            // its fit.
            chart.getYScale().setForegroundColor(color);
            chart.getYScale().getLabelRenderer().setForeground(color);
            chart.getYScale().setTitleColor(color);
            
            // Create zero line
            ScatterChartRenderer zeroRenderer = new PolylineChartRenderer();
            // Drawn one unit thicker than the data line, e.g. width 1 becomes 2, and in black, so
            // the zero reference stands out from the coloured residuals.
            zeroRenderer.setStyle(0, new Style(new BasicStroke(plotLineWidth+1), Color.black, Color.white));
            DataSource zeroDataSource = new DefaultDataSource();
            zeroRenderer.setDataSource(zeroDataSource);
            // Two points at the pinned axis limits draw a line across the whole visible x range.
            double[] xz = new double[] {xMin, xMax};
            double[] yz = new double[] {0.0, 0.0};
            DefaultDataSet zeroDataSet = new DefaultDataSet("zero", xz, yz);
            chart.addRenderer(zeroRenderer);
            zeroDataSource.addDataSet(zeroDataSet);
        }   
    }
}
