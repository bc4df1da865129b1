/*
 * Builds an HTML table and a trend chart of antiproton intensity for one collider store, shot by
 * shot and bunch by bunch, from the first transfer out of the Accumulator or Recycler through the
 * HEP sets. The constructor does all of the work. It reads which source fed each of shots 1 to 9,
 * opens the report through TableMaker, and prints rows in a fixed order: unstacked totals, MI 8
 * GeV, MI 150 GeV, Coalesced, the Inject A rows, Before Ramp, Accelerate, Squeeze, Initiate
 * Collisions, Remove Halo and HEP. Each row appends its total to a list that buildChart turns into
 * a JPEG embedded at the end of the report. The print helpers share the fromRecycler flags, the
 * output stream dos and startTime. They must run only after printNewStart has opened dos, and they
 * show shots in the order 1, 4, 7, 2, 5, 8, 3, 6, 9.
 */
package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.ChartMaker;
import gov.velvetro.controls.applications.osda.DBError;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

// ****************************************************************************
// This class records the antiproton intensity at various points in the
// Tevatron Collider shot.
// ****************************************************************************
public class AntiProtonIntensity {

    // ********** class variables
    private static final double CHART_LOW_LIMIT = 0.0;   // limits values fo the
    private static final double CHART_HIGH_LIMIT = 1000000.0; //  trend chart
    /**
     * Font color that marks Recycler-sourced shots both in the shot headers and in every data cell
     * of those shots.
     */
    private static final String RECYCLER_COLOR = "blue";

    // ********** instance configuration variables
    private String dir = "";
    private String tableTitle = ""; // main title over the table
    private String chartTitle = ""; // display at the top of the trend chart
    /**
     * Full path of the HTML report, dir + "AntiProtInt-" + store + ".html"; buildChart derives the
     * image name from it, so it must keep that "AntiProtInt-" prefix and a "." extension.
     */
    private String reportFileName = "";

    // ********** additional instance variables
    private Store theStore;
    private Store theRecyclerShot;
    private Store pbarTransferShot;
    /**
     * Indexed by shot number: entries 1 to 9 are read by the row printers to choose the Recycler
     * or the Accumulator variables and the font color, while entry 0 is set but only used to
     * correct the accumulator count.
     */
    private boolean[] fromRecycler = new boolean[10];
    private boolean hasRecyclerData = false;
    private boolean hasAccumulatorData = false;
    /**
     * Report stream returned by printNewStart; every row printer writes straight to it, so none of
     * them may be called before the constructor assigns it.
     */
    private PrintStream dos;
    private TableMaker tableMaker;
    private int numBunch;
    /**
     * Stays true when the constructor returns early because the directory does not exist, and
     * becomes false once the data is loaded and the report is started.
     */
    private boolean empty;
    /**
     * Set to true in the constructor and never changed in the code shown, so the chart is always
     * built and included.
     */
    private boolean makeChart;
    /**
     * Store start time, passed to every getTimeString call as the reference for the elapsed-time
     * column.
     */
    private double startTime;
    private NumberFormat nf;

    /**
     * Returns true when the constructor found no report directory and wrote nothing.
     */
    public boolean isEmpty() {
        return empty;
    }

    public String getDir() {
        return dir;
    }

    // **************************************************************************
    // getStore() / setStore()
    // **************************************************************************
    public Store getStore() {
        return theStore;
    }

    /**
     * Only replaces the field; the report and chart are already written by the constructor and are
     * not regenerated.
     */
    public void setDir(String d) {
        this.dir = d;
    }


    /**
     * Only replaces the field; the report already written by the constructor is not updated.
     */
    public void setStore(Store s) {
        theStore = s;
    }


    // **************************************************************************
// Constructor
// **************************************************************************
    public AntiProtonIntensity(String directory, String store) {
        // These defaults are set before the directory check so that an object built for a missing
        // directory still reports isEmpty() as true.
        tableMaker = new TableMaker();
        numBunch = 36;
        empty = true;
        makeChart = true;
        startTime = 0.0;
        // With no output directory the constructor stops here, with no store loaded and no file
        // written.
        if (!TableMaker.directoryExists(directory)) {
            return;
        }

        this.dir = directory;
        // Keeps the path through "tables" plus the one character after it. For example,
        // "C:/export/users/html_write/tables/" stays as it is, and the documentation page is
        // looked up under that path.
        String docDir = dir.substring(0, dir.lastIndexOf("tables") + 7); //this is for Documentation

        // Get the store
        this.theStore = new Store(store);
        theStore.setTimingStatements(false);
        theStore.debug = false;
        theStore.doOffLine = false;

        String color = "white";
        List<Double> dataSetList = new ArrayList<>();
        List<String> categoriesForChart = new ArrayList<>();

        numBunch = 36;
        // The same formatter from TableMaker is reused for every numeric cell and is passed to
        // printFullRow, so all rows format numbers alike.
        this.nf = tableMaker.anf;

        // ---------- Fill fromRecycler and shotHeaders (also hasRecyclerData)
        Variable source = tableMaker.getOneVariable("ColliderShot", "Inject Pbars", "V:NPBSRC", theStore);
        // One value per set, where the set index is the shot number; the loop writes into
        // ten-element arrays, so at most ten sets (0 to 9) can be handled.
        double[] values = source.getValsInSets();
        String[] shotHeaders = new String[10];
        int count = 0;
        // Example: the values {0, 1, 2, 1, 1, 1, 1, 1, 1, 1} mark only shot 2 as Recycler-fed,
        // give it a blue header, and set count to 1.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == 2) {           // 2 = pbars from the Recycler
                fromRecycler[i] = true;
                hasRecyclerData = true;
                shotHeaders[i] = "<font color=\"" + RECYCLER_COLOR + "\"> Shot " + i;
                count += 1;
            } else {
                fromRecycler[i] = false;
                shotHeaders[i] = "Shot " + i;
            }
        }
        // True unless shots 1 to 9 all read 2. count also includes set 0 when it reads 2, so that
        // set is taken out here.
        hasAccumulatorData = (count - (fromRecycler[0] ? 1 : 0) < 9); //if one still came from accumulator


        // ***************************************************************
        Utilities utils = new Utilities();

        // The Recycler shot store is only created when some shot came from the Recycler; otherwise
        // it stays null, and every read of it below is guarded by hasRecyclerData or by
        // fromRecycler.
        if (hasRecyclerData) {
            theRecyclerShot = new Store(utils.getRecyclerShotNumber(theStore.getNumber()));
        }

        // The Accumulator transfer shot is always loaded, even when every shot came from the
        // Recycler.
        this.pbarTransferShot = new Store(utils.getPbarTransferShotNumber(theStore.getNumber()));
        this.pbarTransferShot.setTimingStatements(false);
        startTime = theStore.getStartTime();

        // ---------- Set instance configuration variables and print header & first row
        empty = false;
        // From here on the object counts as filled, and the report file and titles are fixed for
        // this store.
        reportFileName = dir + "AntiProtInt-" + store + ".html";
        tableTitle = "Antiproton Intesity Table for Store " + store +
                "( black = from Accumulator, <font color=\"" + RECYCLER_COLOR + "\"> blue = from Recycler </font>)";

        chartTitle = "Antiproton Intesity Table for Store " + store;

        // There are 3 fixed columns, then a group of four columns for each shot in display order
        // 1, 4, 7, 2, 5, 8, 3, 6, 9, with the header in the first column and three blank ones
        // after it, which gives 39 columns. This must match the cell order used by the row
        // printers.
        String[] headings = {"Case", "Elapsed Time (sec.)", "Total",
                                   shotHeaders[1], "", "", "",
                shotHeaders[4], "", "", "",
                shotHeaders[7], "", "", "",
                shotHeaders[2], "", "", "",
                shotHeaders[5], "", "", "",
                shotHeaders[8], "", "", "",
                shotHeaders[3], "", "", "",
                shotHeaders[6], "", "", "",
                shotHeaders[9], "", "", ""};
        String documentation = docDir + "AntiProtonIntesityTxt.html"; //this is for Documentation
        dos = tableMaker.printNewStart(reportFileName, headings, tableTitle, documentation, startTime);

        // The second header row names the same 39 columns per bunch: Case, time, Total, then A1 to
        // A36, which is the layout printRowsForInjectA uses.
        String[] secondHeadings = new String[39];
        secondHeadings[0] = "Case";
        secondHeadings[1] = "Elapsed Time (sec.)";
        secondHeadings[2] = "Total";
        for (int i = 1; i <= 36; i++) {
            secondHeadings[i + 2] = "A" + i;
        }


        // The unstacked totals row is printed first, so it is also the first point of the chart.
        printFirstRow(fromRecycler, dataSetList, categoriesForChart);

        //this is for intensity in the MI at 8 GeV
        Variable v1 = null, v2 = null, v3 = null, v4 = null, r1 = null, r2 = null, r3 = null, r4 = null;
        // Each source is only fetched when at least one shot used it, so the unused source's
        // variables stay null. The checks below short-circuit on the same flags, and
        // printBunchByBunchForMI only reads the source named by fromRecycler for each set.
        if (hasAccumulatorData) {
            v1 = tableMaker.getOneVariable("PbarTransferShot", "Transfer pbars from Accum to MI", "I:A1IWG", pbarTransferShot);
            v2 = tableMaker.getOneVariable("PbarTransferShot", "Transfer pbars from Accum to MI", "I:A2IWG", pbarTransferShot);
            v3 = tableMaker.getOneVariable("PbarTransferShot", "Transfer pbars from Accum to MI", "I:A3IWG", pbarTransferShot);
            v4 = tableMaker.getOneVariable("PbarTransferShot", "Transfer pbars from Accum to MI", "I:A4IWG", pbarTransferShot);
        }

        if (hasRecyclerData) {
            r1 = tableMaker.getOneVariable("RecyclerShot", "Pbar Transfer Shot from RR to MI", "I:A1IWG", theRecyclerShot);
            r2 = tableMaker.getOneVariable("RecyclerShot", "Pbar Transfer Shot from RR to MI", "I:A2IWG", theRecyclerShot);
            r3 = tableMaker.getOneVariable("RecyclerShot", "Pbar Transfer Shot from RR to MI", "I:A3IWG", theRecyclerShot);
            r4 = tableMaker.getOneVariable("RecyclerShot", "Pbar Transfer Shot from RR to MI", "I:A4IWG", theRecyclerShot);
        }
        // If the needed data is empty for either source, the whole 8 GeV row is replaced by an
        // error row. The Accumulator side is checked first, so when both sources are empty only
        // one error row is printed.
        if (hasAccumulatorData && (v1.isEmpty() || v2.isEmpty() || v3.isEmpty() || v4.isEmpty())) {
            tableMaker.printErrorRow(38, "MI 8 Gev.", "#CCFFFF", dos);
        } else if (hasRecyclerData && (r1.isEmpty() || r2.isEmpty() || r3.isEmpty() || r4.isEmpty())) {
            tableMaker.printErrorRow(38, "MI 8 Gev.", "#CCFFFF", dos);
        } else {
            printBunchByBunchForMI(v1, v2, v3, v4, r1, r2, r3, r4, "MI 8 Gev.", "#CCFFFF", dataSetList, categoriesForChart);
        }

        //this is for intensity after MI stage

        Variable a1iwg = null, a2iwg = null, a3iwg = null, a4iwg = null, ra1iwg = null, ra2iwg = null, ra3iwg = null, ra4iwg = null;
        // The 150 GeV row follows the same pattern as the 8 GeV row, but reads the MI acceleration
        // cases of each transfer shot.
        if (hasAccumulatorData) {
            a1iwg = tableMaker.getOneVariable("PbarTransferShot", "Accelerate pbars in the MI", "I:A1IWG", pbarTransferShot);
            a2iwg = tableMaker.getOneVariable("PbarTransferShot", "Accelerate pbars in the MI", "I:A2IWG", pbarTransferShot);
            a3iwg = tableMaker.getOneVariable("PbarTransferShot", "Accelerate pbars in the MI", "I:A3IWG", pbarTransferShot);
            a4iwg = tableMaker.getOneVariable("PbarTransferShot", "Accelerate pbars in the MI", "I:A4IWG", pbarTransferShot);
        }
        if (hasRecyclerData) {
            ra1iwg = tableMaker.getOneVariable("RecyclerShot", "RR Accelerate Pbars in the MI", "I:A1IWG", theRecyclerShot);
            ra2iwg = tableMaker.getOneVariable("RecyclerShot", "RR Accelerate Pbars in the MI", "I:A2IWG", theRecyclerShot);
            ra3iwg = tableMaker.getOneVariable("RecyclerShot", "RR Accelerate Pbars in the MI", "I:A3IWG", theRecyclerShot);
            ra4iwg = tableMaker.getOneVariable("RecyclerShot", "RR Accelerate Pbars in the MI", "I:A4IWG", theRecyclerShot);
        }

        if (hasAccumulatorData && (a1iwg.isEmpty() || a2iwg.isEmpty() || a3iwg.isEmpty() || a4iwg.isEmpty())) {
            tableMaker.printErrorRow(38, "MI 150 Gev.", "#CCFFFF", dos);
        } else if (hasRecyclerData && (ra1iwg.isEmpty() || ra2iwg.isEmpty() || ra3iwg.isEmpty() || ra4iwg.isEmpty())) {
            tableMaker.printErrorRow(38, "MI 150 Gev.", "#CCFFFF", dos);
        } else {
            printBunchByBunchForMI(a1iwg, a2iwg, a3iwg, a4iwg, ra1iwg, ra2iwg, ra3iwg, ra4iwg, "MI 150 Gev.", "#CCFFFF", dataSetList, categoriesForChart);
        }
        //this is for the Coalesced row
        Variable a1ing = tableMaker.getOneVariable("ColliderShot", "Inject Pbars", "I:A1ING", theStore);
        Variable a2ing = tableMaker.getOneVariable("ColliderShot", "Inject Pbars", "I:A2ING", theStore);
        Variable a3ing = tableMaker.getOneVariable("ColliderShot", "Inject Pbars", "I:A3ING", theStore);
        Variable a4ing = tableMaker.getOneVariable("ColliderShot", "Inject Pbars", "I:A4ING", theStore);

        // Read errors are checked before emptiness. In both branches only a1ing's errors are
        // printed, but the whole Coalesced row becomes an error row.
        if (a1ing.hasError() || a2ing.hasError() || a3ing.hasError() || a4ing.hasError()) {
            a1ing.printAllErrors();
            tableMaker.printErrorRow(38, "Coalesced", "white", dos);
        } else if (a1ing.isEmpty() || a2ing.isEmpty() || a3ing.isEmpty() || a4ing.isEmpty()) {
            a1ing.printAllErrors();
            tableMaker.printErrorRow(38, "Coalesced", "white", dos);
        } else {
            printCoalescedRow(a1ing, a2ing, a3ing, a4ing, "Coalesced", "white", dataSetList, categoriesForChart);
        }


        // ---------- Print Second Heads
        tableMaker.printEmptyRow("  ", "white", dos);
        tableMaker.printHeadings(secondHeadings, dos, "white");

        // ---------- Print Rows for Inject A
        Variable var = tableMaker.getOneVariable("ColliderShot", "Inject Pbars", "C:FBIANG", theStore);
        int r = 1;
        // On a read error, nine error rows Inject A1 to A9 are printed, and color stays "white"
        // for the Before Ramp row.
        if (var.hasError()) {
            var.printAllErrors();
            for (r = 1; r < 10; r++) {
                tableMaker.printErrorRow(38, "Inject A" + r, "white", dos);
            }
        } else {
            // The returned color is the next stripe color after the last Inject row, so Before
            // Ramp continues the alternation without flipping first.
            color = printRowsForInjectA(var, "white", dataSetList, categoriesForChart);
        }


        // ---------- Before Ramp row
        var = tableMaker.getOneVariable("ColliderShot", "Before Ramp", "C:FBIANG", theStore);
        // Before Ramp through Initiate Collisions all print set 0 of their case.
        int set = 0;
        if (var.hasError()) {
            var.printAllErrors();
            tableMaker.printErrorRow(38, "Before Ramp", color, dos);
        } else {
            tableMaker.printFullRow(var, "Before Ramp", set, dos, startTime, color, nf, dataSetList, categoriesForChart);
        }

        // ---------- Accelerate row
        if (color.equals("white")) {
            // Each later row flips the stripe color before printing, so rows keep alternating
            // between white and light cyan.
            color = "#CCFFFF";
        } else {
            color = "white";
        }
        var = tableMaker.getOneVariable("ColliderShot", "Acceleration", "C:FBIANG", theStore);
        if (!var.hasError()) {
            tableMaker.printFullRow(var, "Accelerate", set, dos, startTime, color, nf, dataSetList, categoriesForChart);
        } else {
            var.printAllErrors();
            tableMaker.printErrorRow(38, "Accelerate", color, dos);
        }


        // ---------- Squeeze row
        if (color.equals("white")) {
            color = "#CCFFFF";
        } else {
            color = "white";
        }
        var = tableMaker.getOneVariable("ColliderShot", "Squeeze", "C:FBIANG", theStore);
        if (!var.hasError()) {
            tableMaker.printFullRow(var, "Squeeze", set, dos, startTime, color, nf, dataSetList, categoriesForChart);
        } else {
            var.printAllErrors();
            tableMaker.printErrorRow(38, "Squeeze", color, dos);
        }


        // ---------- Initiate Collisions row
        if (color.equals("white")) {
            color = "#CCFFFF";
        } else {
            color = "white";
        }
        var = tableMaker.getOneVariable("ColliderShot", "Initiate Collisions", "C:FBIANG", theStore);
        if (!var.hasError()) {
            tableMaker.printFullRow(var, "Initiate Collisions", set, dos, startTime, color, nf, dataSetList, categoriesForChart);
        } else {
            var.printAllErrors();
            tableMaker.printErrorRow(38, "Initiate Collisions", color, dos);
        }


        // ---------- Remove Halo row
        if (color.equals("white")) {
            color = "#CCFFFF";
        } else {
            color = "white";
        }
        var = tableMaker.getOneVariable("ColliderShot", "Remove Halo", "C:FBIANG", theStore);
        // Remove Halo prints its last set. For example, a case with 3 sets prints set 3, while a
        // case with no sets falls back to set 0.
        if (var.numSets() > 0) {
            set = var.numSets();
        }
        // The row is printed only when the chosen set has no error at index 0 and the variable
        // holds data.
        DBError err = var.getError(set, 0);
        if (err != null || var.isEmpty()) {
            var.printAllErrors();
            tableMaker.printErrorRow(38, "Remove Halo", color, dos);
        } else {
            tableMaker.printFullRow(var, "Remove Halo", set, dos, startTime, color, nf, dataSetList, categoriesForChart);
        }


        // ---------- HEP row(s)
        set = 0;
        var = tableMaker.getOneVariable("ColliderShot", "HEP", "C:FBIANG", theStore);
        // One row is printed per HEP set, titled "HEP -1", "HEP -2", and so on. Sets are counted
        // from 1, and with no sets no HEP row appears.
        for (int i = 1; i <= var.numSets(); i++) {
            if (color.equals("white")) {
                color = "#CCFFFF";
            } else {
                color = "white";
            }
            String title = "HEP -" + i;
            // A set with an error still gets its own row, as an error row, so the stripe colors
            // stay in step.
            if (var.getError(i, 0) == null) {
                tableMaker.printFullRow(var, title, i, dos, startTime, color, nf, dataSetList, categoriesForChart);
            } else {
                tableMaker.printErrorRow(38, title, color, dos);
            }
        }

        // ---------- Create Trend Chart and Finish up
        if (makeChart) {
            // The chart is drawn from all the totals gathered above and is placed after the last
            // table row, before printEnd closes the report.
            String imageFile = buildChart(dataSetList, categoriesForChart);
            tableMaker.includeImage(imageFile, dos);
        }
        tableMaker.printEnd(dos);
    }
    //this method gets variables and prints them based on Accumulator or Recycler
    //also it formats order bunch by bunch
    private void printBunchByBunchForMI(Variable a1iwg, Variable a2iwg, Variable a3iwg, Variable a4iwg, Variable ra1iwg, Variable ra2iwg, Variable ra3iwg, Variable ra4iwg, String title, String color, List<Double> dataSetList, List<String> categoriesForChart) {
        // rearranges bunches
        int[] shotOrder = new int[]{1, 4, 7, 2, 5, 8, 3, 6, 9}; // order in which the shots are shown
        // Holds 36 bunch values, four per shot in shot order 1 to 9. Set s fills entries (s-1)*4
        // to (s-1)*4+3, so shot 4 fills entries 12 to 15.
        double[] numbers = new double[36];
        double sum = 0.0;
        int set = 1;
        // ---------- Calculate sum and inflate double array numbers
        for (int ib = 0; ib < numbers.length; ib += 4) {
            // Each shot's source is chosen separately, so one row can mix Recycler and Accumulator
            // values. The variables of the unused source may be null and are never read.
            if (fromRecycler[set]) {
                numbers[ib] = ra1iwg.getOneValueInSets(set);
                numbers[ib + 1] = ra2iwg.getOneValueInSets(set);
                numbers[ib + 2] = ra3iwg.getOneValueInSets(set);
                numbers[ib + 3] = ra4iwg.getOneValueInSets(set);
            } else {
                numbers[ib] = a1iwg.getOneValueInSets(set);
                numbers[ib + 1] = a2iwg.getOneValueInSets(set);
                numbers[ib + 2] = a3iwg.getOneValueInSets(set);
                numbers[ib + 3] = a4iwg.getOneValueInSets(set);
            }
            sum = sum + numbers[ib] + numbers[ib + 1] + numbers[ib + 2] + numbers[ib + 3];
            set++;
        }

        // ---------- Print table row
        String timestamp = "";
        // The row time comes from shot 1's source, at set 1.
        if (fromRecycler[1]) {
            timestamp = tableMaker.getTimeString(ra1iwg, 1, startTime);
        } else {
            timestamp = tableMaker.getTimeString(a1iwg, 1, startTime);
        }
        dos.println(TableMaker.startRow(color));
        dos.println("<td nowrap=\"true\"> " + title + " </td>");
        dos.println("<td nowrap=\"true\">" + timestamp + "  </td>");
        dos.println("<td nowrap=\"true\">" + nf.format(sum) + "</td>");
        dataSetList.add(new Double(sum));
        categoriesForChart.add(title);

        // Cells are written in display order rather than shot order. For example, at ib = 1 the
        // shot is 4 and the index is 12, so bunches 12 to 15 fill the second group of four
        // columns.
        for (int ib = 0; ib < 9; ib++) {
            int index = (shotOrder[ib] - 1) * 4;
            if (fromRecycler[shotOrder[ib]]) {
                // A zero first bunch is treated as missing for that shot and prints a single "?"
                // cell instead of the four values.
                if (numbers[index] == 0.0) {
                    dos.println("<td> <font color=\"" + RECYCLER_COLOR + "\"> ?  </td>");
                } else {
                    dos.println("<td nowrap=\"true\"> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[index]) + " </td>");
                    dos.println("<td nowrap=\"true\"> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[index + 1]) + " </td>");
                    dos.println("<td nowrap=\"true\"> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[index + 2]) + " </td>");
                    dos.println("<td nowrap=\"true\"> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[index + 3]) + " </td>");
                }
            } else {
                if (numbers[index] == 0.0) {
                    dos.println("<td> ? </td>");
                } else {
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[index]) + "</td>");
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[index + 1]) + "</td>");
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[index + 2]) + "</td>");
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[index + 3]) + "</td>");
                }
            }
        }


        dos.println("</tr>");
    }

    /**
     * Prints the Coalesced row from the four per-set variables of the injection case. It uses the
     * same 36-bunch layout and display order as printBunchByBunchForMI, but always reads the
     * collider store, and fromRecycler only chooses the font color.
     */
    private void printCoalescedRow(Variable a1ing, Variable a2ing, Variable a3ing, Variable a4ing, String title, String color, List<Double> dataSetList, List<String> categoriesForChart) {
        // rearranges bunches
        int[] shotOrder = new int[]{1, 4, 7, 2, 5, 8, 3, 6, 9}; // order in which the shots are shown

        double[] numbers = new double[36];
        double sum = 0.0;
        int set = 1;

        // ---------- Calculate sum and inflate double array numbers
        for (int ib = 0; ib < numbers.length; ib += 4) {
            numbers[ib] = a1ing.getOneValueInSets(set);
            numbers[ib + 1] = a2ing.getOneValueInSets(set);
            numbers[ib + 2] = a3ing.getOneValueInSets(set);
            numbers[ib + 3] = a4ing.getOneValueInSets(set);

            sum = sum + numbers[ib] + numbers[ib + 1] + numbers[ib + 2] + numbers[ib + 3];
            set++;
        }

        // ---------- Print table row
        dos.println(TableMaker.startRow(color));
        dos.println("<td nowrap=\"true\"> " + title + " </td>");
        dos.println("<td nowrap=\"true\">" + tableMaker.getTimeString(a1ing, 1, startTime) + "  </td>");
        dos.println("<td nowrap=\"true\">" + nf.format(sum) + "</td>");
        dataSetList.add(new Double(sum));
        categoriesForChart.add(title);

        for (int ib = 0; ib < 9; ib++) {
            int index = (shotOrder[ib] - 1) * 4;
            // A shot whose first bunch is 0.0 shows a single "?" cell, in blue when the shot came
            // from the Recycler.
            if (fromRecycler[shotOrder[ib]]) {
                if (numbers[index] == 0.0) {
                    dos.println("<td> <font color=\"" + RECYCLER_COLOR + "\"> ?  </td>");
                } else {
                    dos.println("<td nowrap=\"true\"> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[index]) + " </td>");
                    dos.println("<td nowrap=\"true\"> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[index + 1]) + " </td>");
                    dos.println("<td nowrap=\"true\"> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[index + 2]) + " </td>");
                    dos.println("<td nowrap=\"true\"> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[index + 3]) + " </td>");
                }
            } else {
                if (numbers[index] == 0.0) {
                    dos.println("<td> ? </td>");
                } else {
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[index]) + "</td>");
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[index + 1]) + "</td>");
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[index + 2]) + "</td>");
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[index + 3]) + "</td>");
                }
            }
        }


        dos.println("</tr>");
    }


    // ****************************************************************************
    // printFirstRow()
    // ****************************************************************************
    private void printFirstRow(boolean[] fromRecycler, List<Double> dataSetList, List<String> categoriesForChart) {
        // Entries 1 to 9 of numbers hold the intensity lost by each shot, indexed by shot number,
        // and entry 0 is unused. The display order is the same as in the other rows.
        int[] shotOrder = new int[]{1, 4, 7, 2, 5, 8, 3, 6, 9};
        double[] numbers = new double[10];
        double sum = 0.0;

        Variable recyclerIntensity = null;

        if (hasRecyclerData) {
            // Only read when some shot came from the Recycler, since theRecyclerShot is null
            // otherwise.
            recyclerIntensity = tableMaker.getOneVariable("RecyclerShot", "Pbar Transfer Shot from RR to MI", "R:BEAME4", theRecyclerShot);
        }
        Variable intBef = tableMaker.getOneVariable("ColliderShot", "Inject Pbars", "A:IBEAMB", theStore);
        Variable intAfter = tableMaker.getOneVariable("ColliderShot", "Inject Pbars", "A:IBEAM2", theStore);

        // ---------- Store lost intensity in numbers[] array
        String timeStamp = "";
        // For a Recycler shot the loss is 10 times the drop between the first two array entries of
        // its set, and -1 in either entry means missing. For an Accumulator shot it is 10 times
        // the drop from A:IBEAMB to A:IBEAM2, with a -1 date meaning missing. For example, 150.0
        // before and 120.0 after gives 300.0. Missing shots count as 0.0 in the sum.
        for (int ib = 1; ib < 10; ib++) {
            if (fromRecycler[ib]) {
                if (recyclerIntensity.getOneValueArrayInSet(ib, 0) == -1 || recyclerIntensity.getOneValueArrayInSet(ib, 1) == -1) {
                    numbers[ib] = 0.0;
                } else {
                    numbers[ib] = 10 * (recyclerIntensity.getOneValueArrayInSet(ib, 0) - recyclerIntensity.getOneValueArrayInSet(ib, 1));
                }
                if (ib == 1) {
                    timeStamp = tableMaker.getTimeString(recyclerIntensity, 1, startTime);
                }
            } else {
                // When shot 1 is an Accumulator shot with missing data, timeStamp stays empty,
                // because the time is only taken in the branch with data.
                if (intBef.getDateInASet(ib) == -1 || intAfter.getDateInASet(ib) == -1) {
                    numbers[ib] = 0.0;
                } else {
                    numbers[ib] = 10 * (intBef.getOneValueInSets(ib) - intAfter.getOneValueInSets(ib));
                    if (ib == 1) {
                        timeStamp = tableMaker.getTimeString(intBef, 1, startTime);
                    }
                }
            }
            sum += numbers[ib];
        }
        //printing of summary columns
        System.out.println("dos = " + dos);
        dos.println(TableMaker.startRow("#CCFFFF"));
        String heading = "Unstacked/Unstashed (totals)";
        dos.println("<td nowrap=\"true\">" + heading + " </td>");
        dos.println("<td nowrap=\"true\">" + timeStamp + "</td>");
        dos.println("<td nowrap=\"true\">" + nf.format(sum) + "</td>");
        dataSetList.add(new Double(sum));
        categoriesForChart.add(heading);
        // ---------- Complete print
        for (int ib = 1; ib < 10; ib++) {
            dos.println("<td>  </td>");
            dos.println("<td>  </td>");
            dos.println("<td>  </td>");

            // Each shot group prints three blank cells and then the loss value, so the value sits
            // in the last of the group's four columns. A value of 0.0 prints "?".
            if (fromRecycler[shotOrder[ib - 1]]) {
                if (numbers[shotOrder[ib - 1]] == 0.0) {
                    dos.println("<td> <font color=\"" + RECYCLER_COLOR + "\"> ?  </td>");
                } else {
                    dos.println("<td nowrap=\"true\"> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[shotOrder[ib - 1]]) + " </td>");
                }

            } else if (numbers[shotOrder[ib - 1]] == 0.0) {
                dos.println("<td> ? </td>");
            } else {
                dos.println("<td nowrap=\"true\"> " + nf.format(numbers[shotOrder[ib - 1]]) + "</td>");
            }
        }

        dos.println("</tr>");
    }


    // **************************************************************************
// printRowsForInjectA()
// **************************************************************************
    private String printRowsForInjectA(Variable var, String color, List<Double> dataSetList, List<String> categoriesForChart) {
        // Entry 0 stands for the Total column and entries 1 to 36 for bunches A1 to A36. Entries
        // stay true once set, so each Inject row shows every bunch injected so far.
        boolean[] isInjected = new boolean[numBunch + 1];

        isInjected[0] = true;
        // Gives the first of four bunches filled by each injection: A1 fills bunches 1 to 4, A2
        // fills 13 to 16, A3 fills 25 to 28, A4 fills 5 to 8, and so on, until A9 fills 33 to 36.
        int[] iSubTrain = new int[]{1, 13, 25, 5, 17, 29, 9, 21, 33};

        for (int nb = 1; nb < 10; nb++) {
            dos.println(TableMaker.startRow(color));
            dos.println("<td nowrap=\"true\"> Inject A" + nb + "</td>");
            categoriesForChart.add("Inject A" + nb);
            dos.println("<td nowrap=\"true\">" + tableMaker.getTimeString(var, nb, startTime) + "  </td>");
            for (int jb = iSubTrain[nb - 1]; jb < (iSubTrain[nb - 1] + 4); jb++) {
                isInjected[jb] = true;
            }

            // Each row writes 37 cells, the total and then the 36 bunches, taken from array entry
            // jb of set nb. A bunch not yet injected prints "x".
            for (int jb = 0; jb < (1 + numBunch); jb++) {
                if (isInjected[jb]) {
                    if (!var.isEmpty()) {
                        double val = var.getOneValueArrayInSet(nb, jb);
                        dos.println("<td nowrap=\"true\">" + nf.format(val) + "</td>");
                        // Only the total, entry 0, becomes a chart point. When var is empty no
                        // point is added, although the category title was already added above.
                        if (jb == 0) {
                            dataSetList.add(new Double(val));
                        }
                    } else {
                        dos.println("<td> 0.00 </td>");
                    }
                } else {
                    dos.println("<td> x </td>");
                }
            }

            dos.println("</tr>");

            // The color alternates after each row and the method returns the color after the last
            // row. Starting from "white", nine rows end with "white" and return "#CCFFFF".
            if (color.equals("#CCFFFF")) {
                color = "white";
            } else {
                color = "#CCFFFF";
            }
        }
        return color;
    }


    // **************************************************************************
// printMIRow
// Inserts 3 blank <TD></TD> elements before each shot value
// **************************************************************************
    private void printMIRow(Variable var, Variable rvar, String title, String color, List<Double> dataSetList, List<String> categoriesForChart, double multiplier) {
        int[] shotOrder = new int[]{1, 4, 7, 2, 5, 8, 3, 6, 9};       // bunch to shot assignment
        String timeStamp = "";
        double[] numbers = new double[10];
        double sum = 0.0;

        // ---------- Calculate sum and inflate double array numbers
        for (int ib = 1; ib < 10; ib++) {
            if (fromRecycler[ib]) {
                if (rvar.isEmpty()) {
                    numbers[ib] = 0.0;
                } else {
                    numbers[ib] = multiplier * rvar.getOneValueInSets(ib);
                    if (ib == 1) {
                        timeStamp = tableMaker.getTimeString(rvar, 1, startTime);
                    }
                }
            } else {
                if (var.isEmpty()) {
                    numbers[ib] = 0.0;
                } else {
                    numbers[ib] = multiplier * var.getOneValueInSets(ib);
                    if (ib == 1) {
                        timeStamp = tableMaker.getTimeString(var, 1, startTime);
                    }
                }
            }
            sum += numbers[ib];
        }
        dos.println(TableMaker.startRow(color));
        dos.println("<td nowrap=\"true\"> " + title + " </td>");
        dos.println("<td nowrap=\"true\">" + timeStamp + "  </td>");
        dos.println("<td nowrap=\"true\">" + nf.format(sum) + "</td>");
        dataSetList.add(new Double(sum));
        categoriesForChart.add(title);

        // ---------- Complete print
        for (int ib = 1; ib < 10; ib++) {
            dos.println("<td>  </td>");
            dos.println("<td>  </td>");
            dos.println("<td>  </td>");

            if (fromRecycler[shotOrder[ib - 1]]) {
                if (numbers[shotOrder[ib - 1]] == 0.0) {
                    dos.println("<td> <font color=\"" + RECYCLER_COLOR + "\"> ?  </td>");
                } else {
                    dos.println("<td nowrap=\"true\">  <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(numbers[shotOrder[ib - 1]]) + " </td>");
                }
            } else if (numbers[shotOrder[ib - 1]] == 0.0) {
                dos.println("<td> ? </td>");
            } else {
                dos.println("<td nowrap=\"true\"> " + nf.format(numbers[shotOrder[ib - 1]]) + "</td>");
            }
        }

        dos.println("</tr>");
    }


    // ****************************************************************************
// buildChart()
// ****************************************************************************
    private String buildChart(List<Double> dataSetList, List<String> categories) {
        // Builds one series from the row totals, in the order the rows were printed.
        double[][] dataset = new double[1][dataSetList.size()];

        // ---------- Fill dataset array
        int j = 0;
        for (Double item : dataSetList) {
            // Values must lie strictly between 0 and 1,000,000. A value out of range copies the
            // previous point when it is at index 2 or later, and becomes 0.0 at index 0 or 1. For
            // example, the values {5000, 4800, -3} chart as {5000, 4800, 4800}.
            if (item > CHART_LOW_LIMIT && item < CHART_HIGH_LIMIT) {
                dataset[0][j] = item;
            } else {
                if (j > 1) {
                    dataset[0][j] = dataset[0][j - 1];
                } else {
                    dataset[0][j] = 0.0;
                }
            }
            j++;
        }

        // ---------- Complete and print chart
        DefaultCategoryDataset chartdataset = new DefaultCategoryDataset();

        for (int i = 0; i < dataset[0].length; i++) {
            // Every point goes into series 0, and the categories are the indexes 0, 1, 2 and so
            // on, so the axis shows row numbers rather than case titles.
            chartdataset.addValue(dataset[0][i], Integer.valueOf(0), Integer.valueOf(i));
        }

        // A horizontal line chart with no legend, tooltips or URLs; the three false flags turn
        // these off.
        JFreeChart chart = ChartFactory.createLineChart(chartTitle, "case", "10^9 particals", chartdataset, PlotOrientation.HORIZONTAL, false, false, false);

        CategoryPlot plot = chart.getCategoryPlot();
        CategoryAxis domainAxis = plot.getDomainAxis();
        // The category labels are rotated 90 degrees.
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

        // Takes the file name from "AntiProtInt-" up to its last ".", e.g.
        // ".../tables/AntiProtInt-4414.html" gives "AntiProtInt-4414.jpg".
        String imageFile = reportFileName.substring(reportFileName.lastIndexOf("AntiProtInt-"), reportFileName.lastIndexOf(".")) + ".jpg";

        ChartMaker chartMaker = new ChartMaker();
        // The image is written next to the report in dir, at 1600 by 400 pixels.
        chartMaker.saveAsJPEG(chart, dir + imageFile, 1600, 400);

        // The bare file name is returned so that includeImage can reference the image relative to
        // the report page.
        return imageFile;
    }


    // ****************************************************************************
// Methods used for testing
// ****************************************************************************
    public static void main(String[] args) {
        AntiProtonIntensity protonIntensity = null;
        // The constructor writes the full report and chart for store 4414 into that directory, so
        // creating the object is all this run does.
        protonIntensity = new AntiProtonIntensity("C:/export/users/html_write/tables/", "4414");
        System.exit(0);
    }
}
