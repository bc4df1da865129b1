/*
 * Shows power-lead resistances as two category bar charts stacked in one frame: eight series over
 * eight low-beta categories on top, and two series over twelve Bartelson categories below. The
 * constructor gives each renderer zero-filled data sets, sets colours and fixed y ranges, and
 * shows the frame. Each call to updateResistances rebuilds every series from its two input arrays,
 * swaps it in at the same index, and puts the current time and date in the header. The series and
 * category arrays set in the constructor fix how many values each update reads.
 */
package gov.velvetro.controls.applications.lbqpm;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Frame with two bar charts: eight leads across eight low-beta quad categories, and two leads
 * across twelve Bartelson quad categories.
 */
public class SummaryPlotPanel extends JSimpleControlsFrame
{
  private static final long     serialVersionUID = 1L;
  private String[]              series;
  private String[]              seriesB;
  private String[]              categories;
  private String[]              categoriesB;
  private Chart                 chart;
  private Chart                 chartB;
  /**
   * Despite the names, dataset and datasetB are renderers, and each owns the data source whose
   * sets are replaced on update.
   */
  private BarChartRenderer      dataset;
  private BarChartRenderer      datasetB;
  private JLabel                headerTitle;
  private DateFormat            defaultDate;
  private DateFormat            shortTime;
  private String                dateTime;

  /**
     * update the resistance values with the array readings
     */
  public void updateResistances(double[] resistances, double[] bartelsonQResistances)
  {
    // Builds one series per lead, reading that lead's offset inside each category's block of the
    // resistances array.
    for (int i = 0; i < 8; i++)
    {
      DefaultDataSet dsBar = new DefaultDataSet(series[i]);
      for (int j = 0; j < 8; j++)
      {
        // Categories 0 and 4 hold eight leads and the others four, so category j starts at
        // 0, 8, 12, 16, 20, 28, 32 or 36, as getLeadSummaryData lays them out.
        int start = 4 * j + (j > 0 ? 4 : 0) + (j > 4 ? 4 : 0);
        // In the eight-lead categories every lead reads its own slot. For example, lead 6 of
        // category 4 has start 20 and reads resistances[26].
        if (j == 0 || j == 4) dsBar.add((double) j, resistances[start + i]);
        else
        {
          // In the four-lead categories only leads 0 to 3 read data, and leads 4 to 7 get a zero
          // bar, so every series still has one point per category. For example, lead 2 of category
          // 3 has start 16 and reads resistances[18]. The highest index read is 36 + 3 = 39, so
          // the array must hold at least 40 values.
          if (i < 4) dsBar.add((double) j, resistances[start + i]);
          if (i >= 4) dsBar.add((double) j, 0.0);
        }
      }
      dsBar.setDataLabels(categories);
      // Replaces the data set at the index where the constructor added it, so series order must
      // match between the two methods.
      dataset.getDataSource().setDataSet(i, dsBar);
    }
    for (int h = 0; h < 2; h++)
    {
      DefaultDataSet dsBarB = new DefaultDataSet(seriesB[h]);
      // Lead values are interleaved: lead h of category k sits at h + 2k. Category 11 reads
      // indices 22 and 23, so the array must hold at least 24 values.
      for (int k = 0; k < 12; k++)
        dsBarB.add((double) k, bartelsonQResistances[h + 2 * k]);
      dsBarB.setDataLabels(categoriesB);
      datasetB.getDataSource().setDataSet(h, dsBarB);
    }
    // Time comes before the date, and both are taken from the moment of the update.
    dateTime = new String(shortTime.format(new Date()) + "   " + defaultDate.format(new Date()));
    // Replaces the header text set in the constructor, so the title shows when the chart was last
    // refreshed.
    headerTitle.setText("<html><font size=+2>PowerLead Summary Chart</font>" + "<br>" + "<center>" + dateTime + "</center></html>");
  }

  public SummaryPlotPanel(String messageTitle)
  {
    // Closing disposes only this frame.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Both formats use the default style for the default locale.
    defaultDate = DateFormat.getDateInstance();
    shortTime = DateFormat.getTimeInstance();
    dataset = new BarChartRenderer();
    dataset.setDataSource(new DefaultDataSource());
    datasetB = new BarChartRenderer();
    datasetB.setDataSource(new DefaultDataSource());
    series = new String[] { "Lead 0", "Lead 1", "lead 2", "Lead 3", "Lead 4", "Lead 5", "Lead 6", "Lead 7" };
    seriesB = new String[] { "Lead 0", "Lead 1" };
    categories = new String[] { "B0Q2", "B0Q3", "B0Q5", "B0Q6", "D0Q2", "D0Q3", "D0Q5", "D0Q6" };
    categoriesB = new String[] { "AQ7", "AQ9", "AQ0", "BQ7", "BQ9", "BQ0", "CQ7", "CQ9", "CQ0", "DQ7", "DQ9", "DQ0" };
    // Zero-filled data sets give updateResistances a slot to replace at each index.
    for (int i = 0; i < 8; i++)
    {
      DefaultDataSet ds = new DefaultDataSet(series[i]);
      for (int j = 0; j < 8; j++)
        ds.add((double) j, 0.0);
      ds.setDataLabels(categories);
      dataset.getDataSource().addDataSet(ds);
    }
    for (int h = 0; h < 2; h++)
    {
      DefaultDataSet dsB = new DefaultDataSet(seriesB[h]);
      for (int k = 0; k < 12; k++)
        dsB.add((double) k, 0.0);
      dsB.setDataLabels(categoriesB);
      datasetB.getDataSource().addDataSet(dsB);
    }
    chart = new Chart();
    chart.addRenderer(dataset);
    chart.setXGridVisible(false);
    chart.addInteractor(new DataPickerInteractor());
    chart.setLegendVisible(false);
    ZoomInteractor zoom = new ZoomInteractor(false, true);
    zoom.setOutOfRangeZoomAllowed(true);
    chart.addInteractor(zoom);
    chart.getXScale().setCategory(true);
    chart.getXScale().setTitle("LowBeta Power Leads");
    chartB = new Chart();
    chartB.addRenderer(datasetB);
    chartB.setXGridVisible(false);
    chartB.addInteractor(new DataPickerInteractor());
    chartB.setLegendVisible(false);
    ZoomInteractor zoomB = new ZoomInteractor(false, true);
    zoomB.setOutOfRangeZoomAllowed(true);
    chartB.addInteractor(zoomB);
    chartB.getXScale().setCategory(true);
    chartB.getXScale().setTitle("Bartelson Quads Power Leads");
    // Until the first update the header shows the construction time.
    dateTime = new String(shortTime.format(new Date()) + "   " + defaultDate.format(new Date()));
    headerTitle = new JLabel("<html><font size=+2>PowerLead Summary Chart<font>" + "<br>" + "<center>Chart" + dateTime
        + "</center></html>");
    JPanel panelTitle = new JPanel();
    panelTitle.setBackground(new Color(240, 240, 240));
    panelTitle.add(headerTitle);
    // The header panel goes only on the top chart, so one title serves both charts.
    chart.setHeader(panelTitle);
    chart.getArea().setBackground(new Color(240, 240, 240));
    chart.getXScale().setLabelFont(new Font("Bookman", Font.BOLD, 12));
    chartB.getArea().setBackground(new Color(240, 240, 240));
    chartB.getXScale().setLabelFont(new Font("Bookman", Font.BOLD, 12));
    // Style index equals series index, so the eight leads get distinct colours.
    dataset.setStyle(0, new Style(new Color(150, 0, 255)));
    dataset.setStyle(1, new Style(new Color(0, 0, 255)));
    dataset.setStyle(2, new Style(new Color(150, 150, 255)));
    dataset.setStyle(3, new Style(new Color(200, 200, 255)));
    dataset.setStyle(4, new Style(Color.MAGENTA));
    dataset.setStyle(5, new Style(Color.RED));
    dataset.setStyle(6, new Style(new Color(200, 50, 100)));
    dataset.setStyle(7, new Style(new Color(100, 150, 150)));
    datasetB.setStyle(0, new Style(new Color(150, 0, 255)));
    datasetB.setStyle(1, new Style(new Color(0, 0, 255)));
    // Fixed y ranges: 0 to 20 for the low-beta leads and 0 to 50 for the Bartelson leads.
    chart.getYAxis().setRange(0.0, 20.0);
    chartB.getYAxis().setRange(0.0, 50.0);
    // Two equal rows, with the low-beta chart added first and so placed on top.
    getContentPane().setLayout(new GridLayout(2, 1));
    getContentPane().add(chart);
    getContentPane().add(chartB);
    // The frame becomes visible as soon as it is constructed.
    setVisible(true);
  }
}
