package gov.velvetro.controls.tools.publicplots;
import hep.aida.ITuple;
import java.io.File;
import java.io.FileOutputStream;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Builds emittance charts from the super tuple. superTuple, whichTable and the arrays must be
 * filled before a chart method is called.
 */
public class AEMPlots {
  /**
   * Static, so every instance reads the same tuple and the same current row.
   */
  private static ITuple superTuple = null;
  private int[]
    storeNumber, // The Super Tuple store number
    goodData,// Is this store any good, yes = 1, no = 0
    dataRow,
    rankedStores;
  /**
   * Chooses the column layout. In the pbar chart only 0 and 1 give columns; the recycler chart has
   * fixed positions for 1 and 2.
   */
  private static int whichTable = 0;

  /**This subroutine produces a Emittance graph of the Average Pbar Data & the Best stores (best 10) and 
   * saves it as a .png file with each file name passed in
   *
   * @param fileName File names AND locations of where to put the generated .png file
   * @return integer 0-success, -1 failure
   */
  public int createPbarColliderEmittanceChart(String[] fileName) {
    DefaultCategoryDataset
      pbar10Emittance = new DefaultCategoryDataset(),
      pbarEmittance = new DefaultCategoryDataset();

    String
        rowKeys[] = new String[6],
        columnKeys[] = new String[6];

    int i,
        iLoop,
        iwhere,
        colPbarHEmit[] = new int[6],
        colPbarVEmit[] = new int[6];

    rowKeys[0] = "Pbar Last 10";
    rowKeys[1] = "Pbar Best 10";
    iLoop = 0;

    // iwhere counts accepted stores and iLoop scans every entry, so the loop stops only after four
    // entries with goodData 1. goodData must hold that many 1s, or iLoop runs past the end of the
    // array. storeNumber, goodData and dataRow share the same index.
    for (iwhere = 0; iwhere < 4; iwhere++) {
      if (goodData[iLoop] == 1)
        rowKeys[iwhere + 2] = "Pbar Store " + storeNumber[iLoop];
      else
        iwhere--;
      iLoop++;
    }

    columnKeys[0] = "Core";
    columnKeys[1] = "MI 8 GeV";
    columnKeys[2] = "MI 150 GeV";
    columnKeys[3] = "TeV 150 GeV";
    columnKeys[4] = "TeV 980 GeV";
    columnKeys[5] = "TeV Low \u00ac\u00df";

    // Table 0 looks columns up by name; table 1 uses fixed positions. These six pairs must stay in
    // the same order as columnKeys, since index j ties a value to its label.
    if (whichTable == 0) {
      colPbarHEmit[0] = superTuple.findColumn("pbar_H_Acc_core_emitt_pi-mm-mrad");
      colPbarHEmit[1] = superTuple.findColumn("pbar_H_MI_emitt_8_GeV_pi-mm-mrad");
      colPbarHEmit[2] = superTuple.findColumn("pbar_H_MI_emitt_150_GeV_pi-mm-mrad");
      colPbarHEmit[3] = superTuple.findColumn("pbar_H_emitt_Tev_150,_before_ramp_pi-mm-mrad");
      colPbarHEmit[4] = superTuple.findColumn("pbar_H_emitt_Tev_980,_Flattop_pi-mm-mrad");
      colPbarHEmit[5] = superTuple.findColumn("pbar_H_emitt_Tev_Remove_Halo_pi-mm-mrad");
      colPbarVEmit[0] = superTuple.findColumn("pbar_V_Acc_core_emitt__pi-mm-mrad");
      colPbarVEmit[1] = superTuple.findColumn("pbar_V_emitt_MI_8_GeV_pi-mm-mrad");
      colPbarVEmit[2] = superTuple.findColumn("pbar_V_MI_emitt_150_GeV_pi-mm-mrad");
      colPbarVEmit[3] = superTuple.findColumn("pbar_V_emitt_Tev_150,_before_ramp_pi-mm-mrad");
      colPbarVEmit[4] = superTuple.findColumn("pbar_V_emitt_Tev_980,_Flattop_pi-mm-mrad");
      colPbarVEmit[5] = superTuple.findColumn("pbar_V_emitt_Tev_Remove_Halo_pi-mm-mrad");
    }

    else if (whichTable == 1) {
      colPbarHEmit[0] = 62;
      colPbarHEmit[1] = 63;
      colPbarHEmit[2] = 66;
      colPbarHEmit[3] = 69;
      colPbarHEmit[4] = 72;
      colPbarHEmit[5] = 75;

      colPbarVEmit[0] = 79;
      colPbarVEmit[1] = 80;
      colPbarVEmit[2] = 83;
      colPbarVEmit[3] = 86;
      colPbarVEmit[4] = 89;
      colPbarVEmit[5] = 92;
    }

    else if (whichTable == 2) {
      // This table has no pbar columns, so the method gives up before any chart or file is made.
      return -1;
    }

    // Now do the graph
    double
        pbEmits[][] = new double[6][7],
        dataEmit[] = new double[7],
        testHVal,
        testVVal;


    int
        j,
        numEmit[] = new int[7];

    for (i = 0; i < 7; i++) {
      dataEmit[i] = 0.0;
      numEmit[i] = 0;
    }

    // Setup last 10 
    iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[iLoop]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          // A store counts for a column only if both H and V are in (0, 50]. If either fails, the
          // whole pair is left out of the count. A column with no accepted pair plots as 0.0.
          if (!Double.isNaN(testHVal) && (testHVal <= 50.0) && (testHVal > 0.0)) {
            if (!Double.isNaN(testVVal) && (testVVal <= 50.0) && (testVVal > 0.0)) {
              // The per-store value is the mean of the two planes; H=3, V=5 gives 4.
              dataEmit[j] += (testHVal + testVVal) / 2;
              numEmit[j]++;
            }
          }
        }
        // The mean is recomputed after every accepted store, so after the tenth good store it
        // holds the mean of all ten. For example, H=2, V=4 gives 3; next H=4, V=6 gives 5; the
        // mean is (3+5)/2 = 4.
        for (j = 0; j < 6; j++) {
          if (numEmit[j] != 0)
            pbEmits[0][j] = dataEmit[j] / numEmit[j];
          else
            pbEmits[0][j] = 0.0;

        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // The sums and counts hold over from the last-10 pass, so they must be cleared before the
    // best-10 pass.
    for (i = 0; i < 6; i++) {
      dataEmit[i] = 0.0;
      numEmit[i] = 0;
    }

    // Setup Best 10
    iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        // rankedStores maps a position to an index into dataRow, so the best-10 rows come from the
        // ranked order, not the input order.
        superTuple.setRow(dataRow[rankedStores[iLoop]]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          if (!Double.isNaN(testHVal) && (testHVal <= 50.0) && (testHVal > 0.0)) {
            if (!Double.isNaN(testVVal) && (testVVal <= 50.0) && (testVVal > 0.0)) {
              dataEmit[j] += (testHVal + testVVal) / 2;
              numEmit[j]++;
            }
          }
        }
        for (j = 0; j < 6; j++) {
          if (numEmit[j] != 0)
            pbEmits[1][j] = dataEmit[j] / numEmit[j];
          else
            pbEmits[1][j] = 0.0;

        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // Setup last 4
    iLoop = 0;
    for (iwhere = 0; iwhere < 4; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[iLoop]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          // The single-store rows check only for NaN, not the (0, 50] range, so out-of-range
          // values are plotted as they are.
          if (!Double.isNaN(testHVal) && !Double.isNaN(testVVal)) {
            pbEmits[iwhere + 2][j] = (testHVal + testVVal) / 2;
          }
          else
            pbEmits[iwhere + 2][j] = 0.0;
        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // Graph it
    for (i = 0; i < 2; i++)
      for (j = 0; j < 6; j++)
        pbar10Emittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);
    for (i = 2; i < 6; i++)
      for (j = 0; j < 6; j++)
        pbarEmittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);

    CategoryAxis categoryAxis = new CategoryAxis(" ");
    // Rotates the category labels to vertical so the six long stage names fit under 600 pixels.
    categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

    ValueAxis valueAxis = new NumberAxis("Pbar Emittance (\u00ac\u03c0 mm mr)");

    LineAndShapeRenderer
      renderer = new LineAndShapeRenderer(true, false),
      rend2;

    // Dataset 0 (the two averages) is drawn with lines only. Dataset 1 (the four single stores) is
    // drawn with shapes only.
    CategoryPlot pbEffPlot = new CategoryPlot(pbar10Emittance, categoryAxis, valueAxis, renderer);
    rend2 = new LineAndShapeRenderer(false, true);
    pbEffPlot.setDataset(1, pbarEmittance);
    pbEffPlot.setRenderer(1, rend2);
    JFreeChart chart = new JFreeChart("Pbar Emittances", JFreeChart.DEFAULT_TITLE_FONT, pbEffPlot, true);

    try {
      // The same chart is written to every file as a 600x400 PNG. The first failure returns -1;
      // files written before it remain, and later ones are not tried.
      for (i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**This subroutine produces a Emittance graph of the Average Recycler Data & the Best stores (best 10) and 
   * saves it as a .png file with each file name passed in
   *
   * @param fileName File names AND locations of where to put the generated .png file
   * @return integer 0-success, -1 failure
   */
  public int createRecyclerColliderEmittanceChart(String[] fileName) {

    DefaultCategoryDataset
      pbar10Emittance = new DefaultCategoryDataset(),
      pbarEmittance = new DefaultCategoryDataset();

    String[] rowKeys = new String[6];
    String[] columnKeys = new String[6];

    int iLoop,
        iwhere,
        i,
        colPbarHEmit[] = new int[6],
        colPbarVEmit[] = new int[6];

    rowKeys[0] = "Recycler Last 10";
    rowKeys[1] = "Recylcer Best 10";

    iLoop = 0;
    for (iwhere = 0; iwhere < 4; iwhere++) {
      if (goodData[iLoop] == 1)
        rowKeys[iwhere + 2] = "Recycler Store " + storeNumber[iLoop];
      else
        iwhere--;
      iLoop++;
    }

    columnKeys[0] = "Recycler";
    columnKeys[1] = "MI 8 GeV";
    columnKeys[2] = "MI 150 GeV";
    columnKeys[3] = "TeV 150 GeV";
    columnKeys[4] = "TeV 980 GeV";
    columnKeys[5] = "TeV Low \u00ac\u00df";

    if (whichTable == 0) {
      colPbarHEmit[0] = -1;
      colPbarHEmit[1] = -1;
      colPbarHEmit[2] = -1;
      colPbarHEmit[3] = -1;
      colPbarHEmit[4] = -1;
      colPbarHEmit[5] = -1;

      colPbarVEmit[0] = -1;
      colPbarVEmit[1] = -1;
      colPbarVEmit[2] = -1;
      colPbarVEmit[3] = -1;
      colPbarVEmit[4] = -1;
      colPbarVEmit[5] = -1;
    }

    else if (whichTable == 1) {
      colPbarHEmit[0] = 61;
      colPbarHEmit[1] = 64;
      colPbarHEmit[2] = 67;
      colPbarHEmit[3] = 70;
      colPbarHEmit[4] = 73;
      colPbarHEmit[5] = 76;

      colPbarVEmit[0] = 78;
      colPbarVEmit[1] = 81;
      colPbarVEmit[2] = 84;
      colPbarVEmit[3] = 87;
      colPbarVEmit[4] = 90;
      colPbarVEmit[5] = 93;
    }

    else if (whichTable == 2) {
      colPbarHEmit[0] = 60;
      colPbarHEmit[1] = 62;
      colPbarHEmit[2] = 63;
      colPbarHEmit[3] = 64;
      colPbarHEmit[4] = 65;
      colPbarHEmit[5] = 66;

      colPbarVEmit[0] = 67;
      colPbarVEmit[1] = 69;
      colPbarVEmit[2] = 70;
      colPbarVEmit[3] = 71;
      colPbarVEmit[4] = 72;
      colPbarVEmit[5] = 73;
    }

    double
        pbEmits[][] = new double[6][7],
        dataEmit[] = new double[7],
        testHVal,
        testVVal;

    int
        j,
        numEmit[] = new int[7];

    for (i = 0; i < 7; i++) {
      dataEmit[i] = 0.0;
      numEmit[i] = 0;
    }

    // Setup last 10 
    iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[iLoop]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          if (!Double.isNaN(testHVal) && (testHVal <= 50.0) && (testHVal > 0.0)) {
            if (!Double.isNaN(testVVal) && (testVVal <= 50.0) && (testVVal > 0.0)) {
              dataEmit[j] += (testHVal + testVVal) / 2;
              numEmit[j]++;
            }
          }
        }
        for (j = 0; j < 6; j++) {
          if (numEmit[j] != 0)
            pbEmits[0][j] = dataEmit[j] / numEmit[j];
          else
            pbEmits[0][j] = 0.0;
        }

      }
      else
        iwhere--;
      iLoop++;
    }

    for (i = 0; i < 6; i++) {
      dataEmit[i] = 0.0;
      numEmit[i] = 0;
    }

    // Setup Best 10
    iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[rankedStores[iLoop]]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          if (!Double.isNaN(testHVal) && (testHVal <= 50.0) && (testHVal > 0.0)) {
            if (!Double.isNaN(testVVal) && (testVVal <= 50.0) && (testVVal > 0.0)) {
              dataEmit[j] += (testHVal + testVVal) / 2;
              numEmit[j]++;
            }
          }
        }
        for (j = 0; j < 6; j++) {
          if (numEmit[j] != 0)
            pbEmits[1][j] = dataEmit[j] / numEmit[j];
          else
            pbEmits[1][j] = 0.0;
        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // Setup last 4
    iLoop = 0;
    for (iwhere = 0; iwhere < 4; iwhere++) {
      if (goodData[iLoop] == 1) {
        superTuple.setRow(dataRow[iLoop]);
        for (j = 0; j < 6; j++) {
          testHVal = superTuple.getDouble(colPbarHEmit[j]);
          testVVal = superTuple.getDouble(colPbarVEmit[j]);
          if (!Double.isNaN(testHVal) && !Double.isNaN(testVVal)) {
            pbEmits[iwhere + 2][j] = (testHVal + testVVal) / 2;
          }
          else
            pbEmits[iwhere + 2][j] = 0.0;
        }
      }
      else
        iwhere--;
      iLoop++;
    }

    // Graph it
    for (i = 0; i < 2; i++)
      for (j = 0; j < 6; j++)
        pbar10Emittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);
    for (i = 2; i < 6; i++)
      for (j = 0; j < 6; j++)
        pbarEmittance.addValue(pbEmits[i][j], rowKeys[i], columnKeys[j]);

    CategoryAxis categoryAxis = new CategoryAxis(" ");
    categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

    ValueAxis valueAxis = new NumberAxis("Recycler Pbar Emittance (\u00ac\u03c0 mm mr)");

    LineAndShapeRenderer
      renderer = new LineAndShapeRenderer(true, false),
      rend2;

    CategoryPlot pbEffPlot = new CategoryPlot(pbar10Emittance, categoryAxis, valueAxis, renderer);
    rend2 = new LineAndShapeRenderer(false, true);
    pbEffPlot.setDataset(1, pbarEmittance);
    pbEffPlot.setRenderer(1, rend2);
    JFreeChart chart = new JFreeChart("Recycler Pbar Emittances", JFreeChart.DEFAULT_TITLE_FONT, pbEffPlot, true);

    try {
      for (i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }

}
