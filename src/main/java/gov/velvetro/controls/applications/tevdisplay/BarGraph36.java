package gov.velvetro.controls.applications.tevdisplay;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtilities;

/**
 * Shows 36 bunch values as 12 series across 3 categories of 12 bunches each, and acts as its own
 * item label generator so it can supply the tooltips.
 */
public class BarGraph36 implements CategoryItemLabelGenerator {

  public static final int NUM_BUNCHES = 36;
  public static final int NORMAL_COLOR = 0;
  public static final int REVERSE_COLOR = 1;

  public static final Color NORMAL_BAR_COLOR = Color.blue;
  public static final Color REVERSE_BAR_COLOR = Color.green;

  protected NumberFormat numberFormat = NumberFormat.getInstance();

  // components of the bar chart
  private JFreeChart chart;
  private CategoryPlot plot;
  private ChartPanel panel;

  private NumberAxis rangeAxis;
  private boolean autoRange = true;

  private double[][] data;
  private DefaultCategoryDataset dataset;

  /**
   * Create a "BarGraph36" Constructor.
   *
   */
  public BarGraph36() {
    this(NORMAL_COLOR);
  }

  public BarGraph36(int colorScheme) {
    // The default is 12 rows of 3 zeros: one row per series key and one column per category key.
    // setData needs every one of these keys to exist.
    this(new double[][] { {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0},
        {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0},
        {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}
    }, colorScheme );
  }

  public BarGraph36(double[][] data) {
    this(data, NORMAL_COLOR);
  }

  /**
   * Create a "BarGraph36" Constructor.
   *
   */
  public BarGraph36(double[][] data, int colorScheme) {

    super();
    this.data = data;

    String[] trainCategories = { "Bunch 1-12", "Bunch 13-24", "Bunch 25-36"};
    String[] bunchSeries = {"1","2","3","4","5","6","7","8","9","10","11","12"};

    // Throws ArrayIndexOutOfBoundsException if data has no rows.
    System.out.println("data length: "+data.length+" column: "+data[0].length);

    // Rows become the series "1".."12" and columns become the three categories. So data must have
    // exactly 12 rows of 3 values each to match the key arrays.
    this.dataset = (DefaultCategoryDataset) DatasetUtilities.createCategoryDataset(bunchSeries, trainCategories, data);

    // create the chart
    // --------------------------------------------------
    this.chart = ChartFactory.createBarChart(null, null, null, this.dataset, PlotOrientation.VERTICAL, false, true, false);

    this.chart.setBackgroundPaint(Color.white);
    this.plot = this.chart.getCategoryPlot();

    // Create a renderer and configure it.
    CategoryItemRenderer renderer = plot.getRenderer();
    // Tooltips come from generateToolTip below. generateLabel returns null, so bars carry no text
    // labels.
    renderer.setItemLabelGenerator(this);
    renderer.setBaseToolTipGenerator(new CategoryToolTipGenerator() {
      public String generateToolTip(CategoryDataset dataset, int row, int column) {
        return BarGraph36.this.generateToolTip(dataset, row, column);
      }
    });

    // Set bar color
    int numSeries = this.dataset.getRowCount();

    // Every series gets the same paint, so all 36 bars look alike and only their position tells
    // them apart.
    for (int k = 0; k < numSeries; k++) {
      renderer.setSeriesPaint(k, NORMAL_BAR_COLOR);
    }

    // Customize the axis (note that the data is plotted against the Y axis)
    // --------------------------------------------------
    this.rangeAxis = (NumberAxis) plot.getRangeAxis();
    Font f = new Font("Arial", Font.BOLD, 14);
    this.rangeAxis.setTickLabelFont(f);
    this.rangeAxis.setAutoRange(this.autoRange);

    CategoryAxis domainAxis = plot.getDomainAxis();
    Font f1 = new Font("Arial", Font.BOLD, 12);
    domainAxis.setTickLabelFont(f1);
    domainAxis.setLowerMargin(0.02);
    domainAxis.setUpperMargin(0.02);
    domainAxis.setCategoryMargin(0.08);

    ((BarRenderer) renderer).setItemMargin(0.3);
    ((BarRenderer) renderer).setDrawBarOutline(false);

    // Set up self-contained panel
    this.panel = new ChartPanel(this.chart, true, false, false, false, true);

    // If color scheme is reverse, change the background colours
    if (colorScheme == REVERSE_COLOR) {

      // Overrides the white background set earlier. The loop below repaints the series that were
      // already given NORMAL_BAR_COLOR.
      this.chart.setBackgroundPaint(Color.black);

      this.plot.setBackgroundPaint(Color.black);
      this.rangeAxis.setTickLabelPaint(Color.white);
      domainAxis.setTickLabelPaint(Color.white);

      for (int k = 0; k < numSeries; k++) {
        renderer.setSeriesPaint(k, REVERSE_BAR_COLOR);
      }
    }
  } // end BarGraph36 constructor

  public void setAutoScale(boolean state) {
    this.setAutoRange(state);
  }

  /**
   * Changes only the axis. The autoRange field keeps the value it had at construction.
   */
  public void setAutoRange(boolean state) {
    this.rangeAxis.setAutoRange(state);
  }

  /**
   * Get the top of the y scale
   *
   * @return
   */
  public double getMaxScale() {
    return this.rangeAxis.getUpperBound();
  }

  /**
   * Get the bottom of the y scale
   *
   * @return
   */
  public double getMinScale() {
    return this.rangeAxis.getLowerBound();
  }

  /**
   * Set the top of the y axis (auto set must be removed)
   *
   * @param value
   */
  public void setMaxScale(double value) {
    this.rangeAxis.setUpperBound(value);
  }

  /**
   * Set the bottom of the yaxis (auto set must be removed)
   *
   * @param value
   */
  public void setMinScale(double value) {
    this.rangeAxis.setLowerBound(value);
  }

  /**
   * Update the data and paint the change
   *
   * @param readings
   *          new data to display
   */
  public synchronized void update(double[] readings) {
    // readings must hold at least 36 values in bunch order, with bunch 1 at index 0.
    setData(readings);
  }

  /**
   * Get the JPanel that holds all the separate components
   *
   * @return
   */
  public JPanel getPanel() {
    return this.panel;
  }

  /**
   * Set up and paint the data to display, put linear data in row major order
   *
   * @param rawData
   */
  private synchronized void setData(double[] rawData) {
    // Maps linear index k to series k % 12 and category k / 12. For example, k = 25 goes to series
    // "2" in "Bunch 25-36". An array shorter than 36 throws after the earlier values are already
    // set.
    for (int k = 0; k < NUM_BUNCHES; k++) {
      int x = k % 12;
      int y = k / 12;

      dataset.setValue(rawData[k], dataset.getRowKey(x), dataset.getColumnKey(y));
    }
  }

  /**
   * Generates a label for the item at (row, column) in the dataset. This method is not implemented
   * (returns null).
   *
   * @param dataset
   *          the dataset.
   * @param row
   *          the row index (zero-based).
   * @param column
   *          the column index (zero-based).
   *
   * @return The label (possibly <code>null</code>).
   */
  public String generateLabel(CategoryDataset dataset, int row, int column) {
    return null;
  }

  public String generateRowLabel(CategoryDataset dataset, int column) {
    return null;
  }

  public String generateColumnLabel(CategoryDataset dataset, int row) {
    return null;
  }

  /**
   * Generates a tool tip text item for a particular item in the plot.
   *
   * @param dataset
   *          the dataset.
   * @param row
   *          the row index (zero-based).
   * @param column
   *          the column index (zero-based).
   *
   * @return The tool tip text (empty if the item has no value).
   */
  public String generateToolTip(CategoryDataset dataset, int row, int column) {

    // An item with no value gets an empty tooltip.
    String result = "";

    Number value = dataset.getValue(row, column);

    if (value != null) {
      int n = NUM_BUNCHES / 3;
      // This reverses the mapping in setData. For example, row 1 in column 2 gives 12*2 + 1 + 1 =
      // 26, the same bunch that rawData[25] filled.
      int b = n * column + row + 1;
      result += "Bunch " + b + " = " + this.numberFormat.format(value);
    }

    return result;
  }

  /**
   * Returns a clone of this object as made by <code>Object.clone()</code>.
   *
   * @return A clone.
   *
   * @throws CloneNotSupportedException
   *           if this object cannot be cloned.
   */
  public Object clone() throws CloneNotSupportedException {
    // Object.clone copies fields shallowly, so a clone shares the chart, panel and dataset with
    // this object.
    return super.clone();
  }

  /**
   * A simple JFrame to display test data in a Bar Graph
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame("Testing New Bar Graph");
    frame.addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        System.out.println("Exiting BarGraph36");
        System.exit(0);
      }
    });

    // Each value equals its bunch number, so the tooltips can be checked by eye: the bar in series
    // "2", column "Bunch 25-36" reads 26.
    double[][] data = { {1.0, 13.0, 25.0}, {2.0, 14.0, 26.0}, {3.0, 15.0, 27.0},
        {4.0, 16.0, 28.0}, {5.0, 17.0, 29.0}, {6.0, 18.0, 30.0}, {7.0, 19.0, 31.0},
        {8.0, 20.0, 32.0}, {9.0, 21.0, 33.0}, {10.0, 22.0, 34.0}, {11.0, 23.0, 35.0},
        {12.0, 24.0, 36.0}};

    System.out.println("data length = " + data.length);

    BarGraph36 graph = new BarGraph36(data, BarGraph36.NORMAL_COLOR);

    JPanel graphPanel = graph.getPanel();
    frame.setContentPane(graphPanel);
    frame.setSize(600, 400);
    frame.setVisible(true);
  } // end main
} // end BarGraph36
