/*
 * Builds one HTML table of Pbar transfer figures per store number and shows a small Swing window
 * that drives a worker thread to produce those tables. A Start click in okButton_mouseClicked
 * starts a thread that waits for any earlier worker to end and then calls run(). run() first walks
 * forward from the chosen store with getNextStore up to the store for the current date, then polls
 * every 15 minutes for a newer store whose C:CASE value is 14.0. Each store goes through
 * buildPbarDataSheet, which opens the file via printSimpleStart and writes about 80 rows through
 * the shared dos stream and nf format. The flags continuous, stopButtonPressed and the thread
 * field are shared between the Swing event thread and the worker.
 */
package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * <p style="font-size:larger;">
 * Writes an HTML table of Pbar transfer data for collider stores and,
 *    in continuous mode, keeps watching for new stores to process.
 * </p>
 */

public class PbarDataSheet implements Runnable {

  /**
   * Indexed by the row number written in the first column; buildPbarDataSheet uses indices 1
   * through 80, so the array must have at least 81 entries.
   */
  private static String[] ROW_HEADINGS = PbarDataSheetHeadings.ROW_HEADINGS;

  /**
   * 60 * 1000 = 60000 ms; run() sleeps 15 * MINUTE = 900000 ms between polls.
   */
  private static final int MINUTE = 60*1000; // number of ms in a minute

  /**
   * Holds the output directory after setDir normalizes its separators; report files and log.txt
   * are both written here, and main sets it to the working directory.
   */
  private String dir = ""; // A directory for data visualization related files.
  /**
   * Rebuilt by each buildPbarDataSheet call as dir + "/pbar_<store>.html".
   */
  private String reportFileName = "";
  /**
   * Three columns: printSimpleStart writes these as the heading row and uses the count, 3, as the
   * colspan of the title row; every data row supplies row number, ROW_HEADINGS text and formatted
   * value to match.
   */
  private String[] headings = { "Row #", "Device", "Value" };
  /**
   * Replaced with a new Store for the requested number by each buildPbarDataSheet call.
   */
  private Store colliderStore;
  /**
   * Stream of the report being built; set in buildPbarDataSheet and also written by the
   * printAverageOverSets helpers, so those helpers only work while a build is in progress.
   */
  private PrintStream dos;
  private TableMaker tableMaker = new TableMaker();
  private Utilities util = new Utilities();
  private boolean empty = true;
  /**
   * Set at the start of each build to tableMaker's own anf, so every row value is formatted with
   * at most 3 fraction digits.
   */
  private NumberFormat nf;
  /**
   * Size of rowValues; the last row written is 80, so indices stay below 100.
   */
  private int nRows = 100; 
  /**
   * The transfer shot tied to colliderStore; most rows read their devices from it rather than from
   * the collider store.
   */
  private Store pbarTransferStore;

  // for ongoing data collection.
  public int startStore;
  /**
   * Last store number built; the polling loop compares the current store against it to decide
   * whether anything is new. Starts at 0, so the first poll treats the current store as new.
   */
  public int previousStore;

  // GUI stuff
  private JPanel aPanel = new JPanel();
  private JTextField storeNumber = new JTextField();
  private JLabel label = new JLabel();
  private JButton okButton = new JButton("Start");
  private JButton stopButton = new JButton("Stop");
  /**
   * Read by the worker in both loops of run() and flipped by CheckBoxListener on the event thread.
   */
  public boolean continuous = true;
  /**
   * Set by Stop and cleared by Start; only the polling loop in run() reads it.
   */
  public boolean stopButtonPressed = false;
  /**
   * Starts checked to match continuous = true.
   */
  private JCheckBox continuousCheck = new JCheckBox("continuous", continuous);
  /**
   * False, so the constructor validates the frame instead of packing it.
   */
  private boolean packFrame = false;
  /**
   * Instance created by main; the Start handler reads startStore and calls run() on this object.
   */
  private static PbarDataSheet dataSheet;
  JPanel titlePanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JPanel statusPanel = new JPanel();
  BorderLayout borderLayout = new BorderLayout();
  JLabel title = new JLabel();
  JTextArea statusText = new JTextArea();
  /**
   * Newest worker thread; run() compares it with Thread.currentThread() so an older run stops once
   * a newer one is started.
   */
  volatile Thread thread;



  // -------------------------------------------------------------------
  public boolean isEmpty() {
      return this.empty;
  }

  public String getDir() {
      return this.dir;
  }

  public Store getStore() {
      return this.colliderStore;
  }

  public void setDir(String d) {
      // Separators are normalized once here, so later string concatenations with "/" go through
      // replaceFileSeparator again.
      this.dir = TableMaker.replaceFileSeparator(d);
  }

  public void setStore(Store s) {
      this.colliderStore = s;
  }

  // -------------------------------------------------------------------
  public PbarDataSheet() {
      // Make the GUI here.
    PBDSFrame frame = new PBDSFrame();
    //Validate frames that have preset sizes
    //Pack frames that have useful preferred size info, e.g. from their layout
    if (packFrame) {
      // Packing sizes the frame from its layout's preferred sizes; validating keeps whatever size
      // is already set.
      frame.pack();
    } else {
      frame.validate();
    }

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // frameSize is read before setSize(550,300), so the centering below uses the size the frame
    // had after validate or pack.
    Dimension frameSize = frame.getSize();
    frame.setSize(550,300); // width, height
    // Clamping keeps the computed location from going negative on a screen smaller than the frame.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    // Centers by halving the leftover space; for example a 1920x1080 screen and a 400x200
    // frameSize give (760, 440).
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    try {
    // An exception while building the controls is only printed; the frame is still filled and
    // shown below.
    jbInit(frame);
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    // Added after jbInit so the panel already holds the title, controls and status rows.
    frame.getContentPane().add(aPanel);
    statusText.setText("Press 'Start' to begin.");
    frame.setTitle("Pbar Data Sheet");
    frame.setVisible(true);
  }

  // -------------------------------------------------------------------
  private void jbInit(PBDSFrame frame) throws Exception {
    // Stacks the title, control row and status area top to bottom.
    aPanel.setLayout(new BoxLayout(aPanel,BoxLayout.Y_AXIS));
    titlePanel.setLayout(new BoxLayout(titlePanel,BoxLayout.X_AXIS));
    title.setFont(new java.awt.Font("Dialog", 0, 14));
    title.setText("Pbar Data Sheet");
    titlePanel.add(title);
    label.setAlignmentY((float) 0.5);
    label.setDebugGraphicsOptions(0);
    label.setIconTextGap(4);
    label.setText("Start with store #:");
    buttonPanel.add(label);
    Date now = new Date();
    // Pre-fills the start box with the store for the current date, which the Start handler parses
    // into startStore.
    storeNumber.setText("" + util.findStoreForDate(now));
    buttonPanel.add(storeNumber);
    CheckBoxListener listener = new CheckBoxListener();
    // CheckBoxListener flips continuous on each state change of this box.
    continuousCheck.addItemListener(listener);
    buttonPanel.add(continuousCheck);
    // Start and Stop react to mouse clicks through the adapter classes, which call
    // okButton_mouseClicked and stopButton_mouseClicked.
    okButton.addMouseListener(new PbarDataSheet_okButton_mouseAdapter(this));
    buttonPanel.add(okButton);
    stopButton.addMouseListener(new PbarDataSheet_stopButton_mouseAdapter(this));
    buttonPanel.add(stopButton);
    
    // New messages are prepended to statusText throughout, so the newest line is always at the
    // top.
    statusPanel.setLayout(new BoxLayout(statusPanel,BoxLayout.Y_AXIS));
    statusPanel.add(statusText);

    aPanel.add(titlePanel);
    aPanel.add(buttonPanel);
    aPanel.add(statusPanel);
  }

  // -------------------------------------------------------------------
  private PrintStream printSimpleStart(String reportFileName) {

    // The file at this path is created or truncated by FileOutputStream, so rebuilding a store
    // overwrites its earlier report.
    File file = new File(reportFileName);
    String title = "Pbar Data";
    String headerTitle = "<html> \n <head> \n <title>" + title + "</title> \n";
    try {
          FileOutputStream fos = new FileOutputStream(file);
          PrintStream dos = new PrintStream(fos);
          dos.print(headerTitle);
          dos.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"/>");
          dos.println("<style type=\"text/css\">");
          dos.println("<!--");
          dos.println("td,p     { font-size: 8pt; }");
          dos.println("-->");
          dos.println("</style> </head>");
          dos.println("<body bgcolor=\"#FFFFFF\" text=\"#000000\">");
          // The table is left open here; buildPbarDataSheet appends rows to it and closes it with
          // tableMaker.printEnd.
          dos.println("<table cellspacing=\"1\" cellpadding=\"1\" Border=\"1\" >");
          // Title row
          dos.println("<tr>");
          int numCols = headings.length;
          // The title cell spans all heading columns, 3 with the current headings.
          dos.println("<td colspan=\"" + numCols + "\"> " + title + "</td>");
          dos.println("</tr>");
          dos.println("<tr>");
          // Column headings
          for (int i=0; i<headings.length; i++) {
            dos.println("<td nowrap=\"true\">" + headings[i] + "</td>");
          }
          dos.println("</tr>");
          // The returned stream becomes the dos field in buildPbarDataSheet; this local shadows
          // that field.
          return dos;
    } catch(IOException ioex) {
        // On failure the path is reported on stdout and in the window, and the method returns null
        // instead of a stream.
        System.out.println("Could not create HTML file: " + file.getAbsolutePath());
        statusText.setText("Could not create HTML file: " + file.getAbsolutePath() + "\n" + statusText.getText());
    }
    return null;
  }


  // ---------------- buildPbarDataSheet ------------------------------
  public void buildPbarDataSheet(int store) {

    double pbarToCollision;

    // Returns before any Store is created or any file is touched when the directory is absent; the
    // message is also put at the top of the status area.
    if (!TableMaker.directoryExists(dir)) {
        System.out.println("ERROR: Target directory: " + dir + " does not exist.");
        statusText.setText("ERROR: Target directory: " + 
              dir + " does not exist." + "\n" + statusText.getText());
        return;
    }

    // For example dir "/data" and store 5000 give "/data/pbar_5000.html".
    this.reportFileName =
          TableMaker.replaceFileSeparator(dir + "/pbar_" + store + ".html");

    this.colliderStore = new Store(store);

    // The transfer shot is taken from the collider store, so both always refer to the same store
    // number.
    this.pbarTransferStore = colliderStore.getPbarTransferShot();
    // Timing statements, debug and doOffLine are switched off on both stores before any value is
    // fetched from them.
    this.pbarTransferStore.setTimingStatements(false);
    this.pbarTransferStore.debug = false;
    this.pbarTransferStore.doOffLine = false;

    this.colliderStore.setTimingStatements(false);
    this.colliderStore.debug = false;
    this.colliderStore.doOffLine = false;


    // -------------------------------------------
    String color = "white";
    // nf is the same object as tableMaker.anf, so the 3-digit limit stays set on tableMaker's
    // format too.
    nf = this.tableMaker.anf;
    nf.setMaximumFractionDigits(3); // thereby limiting to 3 digits.
    // Must come before the first printRow, since every row below writes to dos.
    dos = printSimpleStart(this.reportFileName);

    int row;
    double total=0.0;
    // Holds each row's numeric value at its row index so later rows can reuse earlier ones, for
    // example rows 3, 4, 20, 21, 39, 40, 43, 44, 68 and 74; rows 1, 2, 73 and 78 stay 0.0.
    double[] rowValues = new double[ this.nRows ];
    double[][] arrayValues;

    Variable v;


    // Begin rows
    Case tranferPbarsFromAccumToMI = new Case("PbarTransferShot","Transfer pbars from Accum to MI");
    // Rows 1 and 2 print store names rather than numbers and store nothing in rowValues.
    row = 1; // Pbar transfer id
    String[] rowStrings = { "" + row, ROW_HEADINGS[row], this.pbarTransferStore.getName() };
    tableMaker.printRow(rowStrings, dos, color);

    row = 2; // Collider id
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], this.colliderStore.getName() };
    tableMaker.printRow(rowStrings, dos, color);

    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"A:IBEAMB");
    Variable aibeamb = this.pbarTransferStore.getValueOfVariable(v);
    // Row 3 is only set 1 of A:IBEAMB, not an average.
    rowValues[row] =   aibeamb.getOneValueInSets( 1 ); // pick item  # 1
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------------------
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"A:IBEAM2");
    Variable aibeam2 = this.pbarTransferStore.getValueOfVariable(v);
    // Row 4 is set 9 of A:IBEAM2; rows 22 and 32 later divide by rowValues[3] - rowValues[4].
    rowValues[row] =   aibeam2.getOneValueInSets( 9 ); // pick item  # 9
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------------------
    row += 1;
    total = 0.0;
    // Sets are numbered from 1 to numSets(). Row 5 is the mean of the per-set differences; for
    // example sets (300, 100) and (280, 90) give (200 + 190) / 2 = 195.
    for (int i=1; i<=aibeam2.numSets(); i++) { // loop over # of items
      total = total + aibeamb.getOneValueInSets( i ) - aibeam2.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) aibeam2.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------------------
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"A:BMFRAC");
    Variable abmfrac = this.pbarTransferStore.getValueOfVariable(v);
    total = 0.0;
    // Row 6 is the mean over sets of A:IBEAMB times A:BMFRAC, paired by set number.
    for (int i=1; i<=abmfrac.numSets(); i++) { // loop over # of items
      total += aibeamb.getOneValueInSets( i )*abmfrac.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) abmfrac.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------------------
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:TOR910");
    // Each call fetches the device, prints its mean over all sets as the next row and returns that
    // mean for rowValues.
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore );
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"M:TOR105");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore );
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TORF1S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore );
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TOR714");
    // Rows 10 and 11 show the same I:TOR714 mean, once scaled by 100 and once unscaled; rows 13/14
    // and 16/17 repeat this for I:TOR702 and I:TOR521.
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore, 100.0 ); // multiplier
    row += 1;
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);

    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TR714S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore );
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TOR702");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore, 100.0 ); // multiplier
    row += 1;
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore );
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TR702S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore );
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TOR521");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore, 100.0 ); // multiplier
    row += 1;
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore );
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TR521S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);

    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:IBEAMS");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);

    // ------------------------------------------------------
    row += 1;
    // Row 20 is the one row in this run of rows read from colliderStore under the "Inject Pbars"
    // case; rows 31 and 32 depend on it.
    Case injectPbars = new Case("ColliderShot","Inject Pbars");
    v = new Variable(injectPbars,"I:ANGSUM");
    rowValues[row] = printAverageOverSets( v, row, this.colliderStore);
    // Progress is reported in steps of 20 rows out of 80.
    statusText.setText("\t 20 rows completed, 60 to go.\n" + statusText.getText());

    // ------------------------------------------------------
    row += 1;
    Case HEP = new Case("ColliderShot","HEP");
    v = new Variable(HEP,"C:AINT14");
    rowValues[row] = printAverageOverSets( v, row, this.colliderStore);
    row += 1;
    // Row 22 takes row 21 divided by 10 as a percentage of rowValues[3] - rowValues[4]; for
    // example row 21 = 500, row 3 = 300 and row 4 = 100 give 100 * 50 / 200 = 25.
    pbarToCollision = rowValues[row-1]/10.0;
    double aibeamb_aibeam2 = rowValues[3] - rowValues[4];
    rowValues[row] =  100.0*pbarToCollision/(aibeamb_aibeam2);
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:IBEAMS");
    Variable iibeams = this.pbarTransferStore.getValueOfVariable(v);
    total = 0.0;
    // Row 23 averages per-set percentages rather than dividing two averages; each set's I:IBEAMS
    // is divided by that same set's A:IBEAMB minus A:IBEAM2.
    for (int i=1; i<=iibeams.numSets(); i++) { // loop over # of items
      total += 100.0*iibeams.getOneValueInSets( i )/(
            aibeamb.getOneValueInSets( i ) - aibeam2.getOneValueInSets( i ) );
    }
    rowValues[row] =  total/(double) iibeams.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:TOR910");
    Variable dtor91 = this.pbarTransferStore.getValueOfVariable(v);
    total = 0.0;
    // Rows 24 through 30 follow the same pattern, 100 * numerator / denominator per set and then
    // the mean, looping over the numerator's numSets() and reading the denominator at the same set
    // number.
    for (int i=1; i<=dtor91.numSets(); i++) { // loop over # of items
      total += 100.0*dtor91.getOneValueInSets( i )/(
            aibeamb.getOneValueInSets( i ) - aibeam2.getOneValueInSets( i ));
    }
    rowValues[row] =  total/(double) dtor91.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"M:TOR105");
    Variable mtor105 = this.pbarTransferStore.getValueOfVariable(v);
    // Fetches D:TOR910 again under a second name; rows 33 and 36 divide by this one.
    v = new Variable(tranferPbarsFromAccumToMI,"D:TOR910");
    Variable dtor910 = this.pbarTransferStore.getValueOfVariable(v);
    total = 0.0;
    for (int i=1; i<=mtor105.numSets(); i++) { // loop over # of items
      total += 100.0*(mtor105.getOneValueInSets( i ) / dtor910.getOneValueInSets( i ));
    }
    rowValues[row] =  total/(double) mtor105.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TORF1S");
    Variable itorf1s = this.pbarTransferStore.getValueOfVariable(v);

    total = 0.0;
    for (int i=1; i<=itorf1s.numSets(); i++) { // loop over # of items
      total += 100.0*itorf1s.getOneValueInSets( i ) / mtor105.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) mtor105.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TR714S");
    Variable itr714s = this.pbarTransferStore.getValueOfVariable(v);

    total = 0.0;
    for (int i=1; i<=itr714s.numSets(); i++) { // loop over # of items
      total += 100.0*itr714s.getOneValueInSets( i ) / itorf1s.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) itr714s.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TOR702");
    Variable itor702 = this.pbarTransferStore.getValueOfVariable(v);

    total = 0.0;
    for (int i=1; i<=itor702.numSets(); i++) { // loop over # of items
      total += 100.0*itor702.getOneValueInSets( i ) / itr714s.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) itor702.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"I:TOR521");
    Variable itor521 = this.pbarTransferStore.getValueOfVariable(v);

    total = 0.0;
    for (int i=1; i<=itor521.numSets(); i++) { // loop over # of items
      total += 100.0*itor521.getOneValueInSets( i ) / itor702.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) itor521.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------
    row += 1; // iibeams/itor521
    total = 0.0;
    for (int i=1; i<=iibeams.numSets(); i++) { // loop over # of items
      total += 100.0*iibeams.getOneValueInSets( i ) / itor521.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) iibeams.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ------------------------------------------
    row += 1; // iangsum/iibeams
    total = 0.0;
    v = new Variable(injectPbars,"I:ANGSUM");
    Variable iangsum = this.colliderStore.getValueOfVariable(v);

    double iangsum_av = 0.0;
    double iibeams_av = 0.0;

    // Row 31 is a ratio of sums, not a mean of ratios: both sums run over I:IBEAMS' set count and
    // the result is scaled by 10. For example sums 40 and 200 give 10 * 0.2 = 2.
    for (int i=1; i<=iibeams.numSets(); i++) { // loop over # of items
      // take the average over the samples:
      iangsum_av += iangsum.getOneValueInSets( i );
      iibeams_av += iibeams.getOneValueInSets( i );
    }
    rowValues[row] =  10.0*(iangsum_av/iibeams_av);
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // iangsum/(aibeamb - aibeam2)
    // Row 32 reuses row 20, the mean I:ANGSUM, as a percentage of rowValues[3] - rowValues[4]; for
    // example 50 / (300 - 100) * 100 = 25.
    rowValues[row] =  rowValues[20]/( rowValues[3] - rowValues[4])*100.0;
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // iibeams/dtor910
    total = 0.0;
    for (int i=1; i<=iibeams.numSets(); i++) { // loop over # of items
      total += 100.0*iibeams.getOneValueInSets( i )/dtor910.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) iibeams.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // iibeams/mtor105
    total = 0.0;
    for (int i=1; i<=iibeams.numSets(); i++) { // loop over # of items
      total += 100.0*iibeams.getOneValueInSets( i )/mtor105.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) iibeams.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // iibeams/itorf1s
    total = 0.0;
    for (int i=1; i<=iibeams.numSets(); i++) { // loop over # of items
      total += 100.0*iibeams.getOneValueInSets( i )/itorf1s.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) iibeams.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // itorf1s/dtor910
    total = 0.0;
    // Row 36 loops over I:IBEAMS' set count while reading I:TORF1S and D:TOR910 at each set
    // number.
    for (int i=1; i<=iibeams.numSets(); i++) { // loop over # of items
      total += 100.0*itorf1s.getOneValueInSets( i )/dtor910.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) itorf1s.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // Horizontal emit.
    v = new Variable(tranferPbarsFromAccumToMI,"X:EMITHN");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"A:EMT3HN");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    // Row 39 is the A:EMT3HN mean scaled by 9.323825; row 72 later averages it with row 43.
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore, 9.323825);
    row += 1;

    // ----------------------------------------------------------------- //
    v = new Variable(tranferPbarsFromAccumToMI,"I:WHEA02");
    Variable iwhea02 = this.pbarTransferStore.getValueOfVariable(v);
    total = 0.0;
    // I:WHEA02 holds an array per set; arrayValues is read from index 1 up, matching the 1-based
    // set numbers.
    arrayValues =  iwhea02.getValsArrayInSets();
    for (int i=1; i<=iwhea02.numSets(); i++) { // loop over # of items
        // Each set's array is reduced to one number by util.averageVector, and row 40 is the mean
        // of those per-set results over all sets.
        total += util.averageVector(arrayValues[i], true, true);
    }
    rowValues[row] =  total/(double) iwhea02.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    statusText.setText("\t 40 rows completed, 40 to go.\n" + statusText.getText());


    // ----------------------------------------------------------------- //
    row += 1; // Vertical emit.
    v = new Variable(tranferPbarsFromAccumToMI,"A:EMT3VN");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;     // ----------------------------------------------------------------- //
    v = new Variable(tranferPbarsFromAccumToMI,"X:EMITVN");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    // ----------------------------------------------------------------- //
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"A:EMT3VN");
    // Row 43 is the A:EMT3VN mean scaled by 9.323825, the vertical counterpart of row 39.
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore, 9.323825);
    row += 1;

    // ----------------------------------------------------------------- //
    v = new Variable(tranferPbarsFromAccumToMI,"I:WVEA02");
    Variable ivhea02 = this.pbarTransferStore.getValueOfVariable(v);
    total = 0.0;
    arrayValues =  ivhea02.getValsArrayInSets();
    // Row 44 reduces I:WVEA02 the same way row 40 reduces I:WHEA02, and row 76 averages rows 40
    // and 44.
    for (int i=1; i<=ivhea02.numSets(); i++) { // loop over # of items
        total += util.averageVector(arrayValues[i], true, true);
    }
    rowValues[row] =  total/(double) ivhea02.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1;
    // Rows 45 through 60 are plain means, four devices per location: horizontal and vertical, each
    // ending in M or S.
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH900M");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH900S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV900M");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV900S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);


    // ----------------------------------------------------------------- //
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH926M");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH926S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV926M");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV926S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);

    // ----------------------------------------------------------------- //
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH921M");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH921S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV921M");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV921S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);

    // ----------------------------------------------------------------- //
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH917M");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH917S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV917M");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV917S");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    statusText.setText("\t 60 rows completed, 20 to go.\n" + statusText.getText());


    // ----------------------------------------------------------------- //
    row = 60;

    // ---------------------------------------------------------------------------------- //
    row += 1;
    v = new Variable(tranferPbarsFromAccumToMI,"D:HT901");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);

    row += 1; 
    v = new Variable(tranferPbarsFromAccumToMI,"I:HT702S");
    // These four rows average one element of each set's array: element 0 for the two HT devices
    // and element 1 for the two VT devices.
    rowValues[row] = printAverageOverSetsForArrayIndex( 
          v, row, this.pbarTransferStore, 1.0, 0);

    row += 1; 
    v = new Variable(tranferPbarsFromAccumToMI,"I:HT704S");
    rowValues[row] = printAverageOverSetsForArrayIndex( 
          v, row, this.pbarTransferStore, 1.0, 0);

    row += 1; 
    v = new Variable(tranferPbarsFromAccumToMI,"I:VT701S");
    rowValues[row] = printAverageOverSetsForArrayIndex( 
          v, row, this.pbarTransferStore, 1.0, 1);

    row += 1; 
    v = new Variable(tranferPbarsFromAccumToMI,"I:VT703S");
    rowValues[row] = printAverageOverSetsForArrayIndex( 
          v, row, this.pbarTransferStore, 1.0, 1);

    // ----------------------------------------------------------------- //
    row += 1;
    // Row 66 is the A:FRWDTH mean; rows 67 to 69 reuse its values.
    v = new Variable(tranferPbarsFromAccumToMI,"A:FRWDTH");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);

    row += 1; // fraction within the momentum aperture.
    v = new Variable(tranferPbarsFromAccumToMI,"A:FRWDTH");
    Variable afrwdth = this.pbarTransferStore.getValueOfVariable(v);

    // Divided by total # of pbars
    v = new Variable(tranferPbarsFromAccumToMI,"A:IBEAMB");

    total = 0.0;
    // Row 67 is the mean over sets of A:FRWDTH divided by the same set's A:IBEAMB, without the
    // factor of 100 used in rows 23 to 36.
    for (int i=1; i<=afrwdth.numSets(); i++) { // loop over # of items
      total += afrwdth.getOneValueInSets( i ) / aibeamb.getOneValueInSets( i );
    }
    rowValues[row] =  total/(double) aibeamb.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    row += 1;
    // Row 68 takes A:FRWDTH from set 1 only, and row 69 divides that by set 1 of A:IBEAMB.
    rowValues[row] =  afrwdth.getOneValueInSets( 1 );
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    row += 1;
    rowValues[row] =  rowValues[68] / aibeamb.getOneValueInSets( 1 );
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // bunch factor.
    v = new Variable(tranferPbarsFromAccumToMI,"A:BMFRAC");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);
    row += 1; // fraction bunched.
    total = 0.0;
    v = new Variable(tranferPbarsFromAccumToMI,"A:BMFRAC");
    v = new Variable(tranferPbarsFromAccumToMI,"A:IBEAM2");
    // Row 71 is, per set, 100 * (A:IBEAMB - A:IBEAM2) / (A:BMFRAC * A:IBEAMB), averaged over
    // A:IBEAMB's set count; it reuses the variables fetched for rows 3 to 6.
    for (int i=1; i<=aibeamb.numSets(); i++) { // loop over # of items
      total += 100.0*(aibeamb.getOneValueInSets( i ) - aibeam2.getOneValueInSets( i )) /
         (abmfrac.getOneValueInSets(i) * aibeamb.getOneValueInSets( i ));
    }
    rowValues[row] =  total/(double) aibeamb.numSets(); // mean depends on # of inputs.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    row += 1;
    // Row 72 averages the two scaled emittance rows, 39 (horizontal) and 43 (vertical).
    rowValues[row] =  (rowValues[39] + rowValues[43])/2.0; 
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1;
    // Row 73 has a heading but no value cell, so its table row has only two cells.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row] };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // Mean of the horizontal and vertical sigmas at 917.
    total = 0.0;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH917S");
    Variable dsh917s = this.pbarTransferStore.getValueOfVariable(v);
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV917S");
    Variable dsv917s = this.pbarTransferStore.getValueOfVariable(v);
    // Row 74 averages each set's D:SH917S and D:SV917S, then takes the mean over D:SH917S' set
    // count.
    for (int i=1; i<=dsh917s.numSets(); i++) { // loop over # of items
      total += (dsh917s.getOneValueInSets( i ) + dsv917s.getOneValueInSets( i )) / 2.0;
    }
    rowValues[row] =  total/(double) dsh917s.numSets();
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // Geometric emittance
    total = 0.0;
    double average = 0.0;
    // Row 75 is derived from row 74 only; for example row 74 = 2 gives 6 * 4 * 9.474 / 33 ≈ 6.890.
    rowValues[row] =  6.0* (rowValues[74]*rowValues[74])*9.474/33.0;
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1;
    // Row 76 averages rows 40 and 44, the per-set array averages of I:WHEA02 and I:WVEA02.
    rowValues[row] =  (rowValues[40] + rowValues[44])/2.0;
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // Sigma of injected beam.

    total = 0.0;
    average = 0.0;
    v = new Variable(tranferPbarsFromAccumToMI,"D:SH900S");
    Variable dsh900s = this.pbarTransferStore.getValueOfVariable(v);
    v = new Variable(tranferPbarsFromAccumToMI,"D:SV900S");
    Variable dsv900s = this.pbarTransferStore.getValueOfVariable(v);
    // Row 77 averages the horizontal and vertical D:S?900S values per set, then divides the sum by
    // D:SH917S' set count.
    for (int i=1; i<=dsh900s.numSets(); i++) { // loop over # of items
      average = (dsh900s.getOneValueInSets( i ) + dsv900s.getOneValueInSets( i )) / 2.0;
      total += average;
    }
    rowValues[row] =  total/(double) dsh917s.numSets();
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format( rowValues[row]) };
    tableMaker.printRow(rowStrings, dos, color);

    row += 1;
    // Row 78, like row 73, is printed with only its number and heading.
    rowStrings = new String[] { "" + row, ROW_HEADINGS[row] };
    tableMaker.printRow(rowStrings, dos, color);

    // ----------------------------------------------------------------- //
    row += 1; // Clearing kicker current.
    v = new Variable(tranferPbarsFromAccumToMI,"A:RCBKAM");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);


    // ----------------------------------------------------------------- //
    row += 1; // Extraction kicker current.
    v = new Variable(tranferPbarsFromAccumToMI,"A:EKIKM1");
    rowValues[row] = printAverageOverSets( v, row, this.pbarTransferStore);


   // Finish the table.
    tableMaker.printEnd(dos);

  }
  
// -------------------------------------------------------------------
  private double printAverageOverSets(Variable v, int row, Store aStore) {
      // Multiplier 1.0 leaves the mean unscaled.
      return printAverageOverSets( v, row, aStore, 1.0 );
  }


// -------------------------------------------------------------------
  private double printAverageOverSetsForArrayIndex(Variable v, int row, Store aStore,
        double multiplier, int arrayIndex) {
    double value;
    double[] val = new double[2];
    // Fetches the values from aStore under the case held in v.
    Variable aVar = aStore.getValueOfVariable(v);
    double total = 0.0;
    for (int i=1; i<=aVar.numSets(); i++) { // loop over # of items
      // The multiplier is applied to each set before summing, so the returned mean is scaled too;
      // with zero sets total / 0.0 is NaN and that is what gets printed.
      total += multiplier*aVar.getOneValueArrayInSet( i, arrayIndex );
    }
    value = total/(double) aVar.numSets();
    String[] rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format(value) };
    tableMaker.printRow(rowStrings, dos, "white");
    return value;
  }

// -------------------------------------------------------------------
  private double printAverageOverSets(Variable v, int row, Store aStore, double multiplier) {
    double value;
    double[] val = new double[2];
    // Same as the array-index variant but reads one value per set.
    Variable aVar = aStore.getValueOfVariable(v);
    double total = 0.0;
    for (int i=1; i<=aVar.numSets(); i++) { // loop over # of items
      // For example multiplier 100.0 and sets 0.5 and 0.7 give (50 + 70) / 2 = 60.
      total += multiplier*aVar.getOneValueInSets( i );
    }
    value = total/(double) aVar.numSets();
    String[] rowStrings = new String[] { "" + row, ROW_HEADINGS[row], ""+ nf.format(value) };
    // Writes to the dos field, so this must only run inside buildPbarDataSheet after
    // printSimpleStart.
    tableMaker.printRow(rowStrings, dos, "white");
    return value;
  }

  // ------------------------ run --------------------------------------
  /** Implementing this method makes this class thread-like
   */
  public void run() {

        PrintStream pos = null;
        System.out.println("Starting up PbarDataSheet ");
        statusText.setText("Starting up");

        try {

        // log.txt in dir is truncated at the start of each run and receives one line per store
        // result.
        File file = new File(TableMaker.replaceFileSeparator(dir + "/log.txt"));
        pos = new PrintStream(new FileOutputStream(file));
              
        // Gather data ...............................
        Case HEP = new Case("ColliderShot", "HEP");
        // The C:CASE device under the HEP case is what decides whether a store is ready in the
        // polling loop.
        Variable caseOfHEP = new Variable(HEP,"C:CASE");
        double val;
        int store = 0;
        Store aStore = null;

        Date now = new Date();
        // Computed once, so stores that start while the catch-up loop runs are left to the polling
        // loop.
        int currentStoreNumber = util.findStoreForDate(now);

        // Process this or later store, if requested:
        if (startStore != 0) {
          // Starting one below the requested number lets the first getNextStore call land on
          // startStore itself when it has a C:CASE value.
          store = startStore-1; // gets changed in getNextStore()
          aStore = new Store(store);
          // Only the store limit, a null from getNextStore, continuous being off or a newer run
          // ends this loop. stopButtonPressed is not read here.
          while (true) {
            // Tested before fetching the next store, so the current store can still be built in
            // this loop once the previous one is below it. For example start 5000 and current 5003
            // builds 5000 to 5003 (those with C:CASE values) and then stops.
            if (store >= currentStoreNumber || thread != Thread.currentThread()) { // specified store must be in the past to act
              break;
            }
            now = new Date();
            // getNextStore only requires a non-empty C:CASE value here; the 14.0 check applies
            // only in the polling loop.
            aStore = getNextStore(aStore, currentStoreNumber); // next store with a Case value
            // General condition breaks out here:
            if (aStore == null) {
              break;
            }
            // Fill the PDS:
            store = Integer.parseInt(aStore.getName());
                System.out.println(now.toString() + " Fetchingart  data for store: " + store);
            statusText.setText(now.toString() + " Fetching data for store: " + store + "\n" + statusText.getText());
            buildPbarDataSheet(store);
            System.out.println(now.toString() + " Completed store: " + store);
            pos.println(now.toString() + " Completed store: " + store);
            statusText.setText(now.toString() + " Completed store: " + store + "\n" + statusText.getText());
            // Recording the last built store keeps the polling loop from rebuilding it on its
            // first pass.
            previousStore = store;
            // Continous mode?
            if (!continuous) {
              break;
            }
          }
          // End seeking data mode.
        }


        // Watch for new data:
        while (continuous && !stopButtonPressed && thread == Thread.currentThread()) {
                // Stop and the continuous box are read only at the top of each pass. A press
                // therefore takes effect after the current 15-minute sleep ends; a newer run's
                // interrupt ends the sleep at once.
                now = new Date();
                // A new store number is looked up from the clock on every pass.
                store = util.findStoreForDate(now);
                // Same number as the last build means nothing to do until the next pass.
                if (previousStore == store) {
                  System.out.println(now.toString() + " No new store");
                  pos.println(now.toString() + " No new store");
                  statusText.setText(now.toString() + " No new store" + "\n" + statusText.getText());
                }
                else {
                        // Check to see if this store is ready to be processed.
                        aStore = new Store(store);
                        aStore.setTimingStatements(false);
                        Variable avar = aStore.getValueOfVariable(caseOfHEP);
                        // Readiness is judged only from set 1 of C:CASE.
                        val = avar.getOneValueInSets( 1 );
                        if (val != 14.0) {
                      System.out.println(now.toString() + " Store is not ready: " + store);
                    pos.println(now.toString() + " Store is not ready: " + store);
                    statusText.setText(now.toString() + " Store is not ready: " + store + "\n" + statusText.getText());
                        }
                        // Condition is right -- collect data.
                        else {
                        System.out.println(now.toString() + " Start fetching for store: " + store);
                            statusText.setText(now.toString() + " Start fetching data for store: " + store + "\n" + statusText.getText());
                            buildPbarDataSheet(store);
                            System.out.println(now.toString() + " Completed PbarDataSheet for store: " + store);
                      pos.println(now.toString() + " Completed PbarDataSheet for store: " + store);
                      statusText.setText(now.toString() + " Completed PbarDataSheet for store: " + store  + "\n" + statusText.getText());
                      // Recording the store here stops it from being rebuilt on later passes while
                      // the clock still maps to it.
                      previousStore = store;
                    }
                }

                // sleep for 15 minutes
                try { Thread.sleep(15*MINUTE); } catch (InterruptedException woken) { }

        } // end of seek real-time loop

    }
    catch (Exception ex) {
        // Any exception ends the whole JVM with status -999 after the trace is written to log.txt
        // and stderr.
        ex.printStackTrace(pos);
        ex.printStackTrace();
        System.exit( -999);
    }
        
  }

  // ------------------------------------------------------
  private Store getNextStore(Store s, int endStore) {

        // Determine the old number to increment:
        Store next = s;

        // Keep incrementing until we find a good store or pass the present
        boolean done = false;
        // Holds each candidate's C:CASE lookup; an empty result moves on to the next number.
        Variable var;
        while (true) {
            // Increment:
            next = new Store(Integer.parseInt(next.getName()) + 1);

            // Check for failures ...............
            // Is this a store anymore?
            if (Integer.parseInt(next.getName()) <= 0) {
                // Ends the search with null for a candidate number of 0 or below.
                return null;
            }
        
            // General condition: beyond current store
            // ... return a null ... we're done.
            if (Integer.parseInt(next.getName()) > endStore) {
                // Ends the search with null once past endStore; for example s = 4999 and endStore
                // = 5001 with 5000 and 5001 both empty returns null after trying 5002.
                return null;
            }
        
            // If not beyond current store, and we have a Case value, that's a good store!
            next.setTimingStatements(false);
            // A store counts as usable as soon as its C:CASE value under HEP is non-empty.
            var = this.tableMaker.getOneVariable("ColliderShot", "HEP", "C:CASE", next);
            if (!var.isEmpty()) {
                break;
            }
        }

        // Return the good store.
        return next;
    }

  /**
   * Builds and shows the window; no worker runs until Start is clicked.
   */
  public static void main(String[] args) {

        try {
          // Any failure to apply the system look and feel is ignored and the default Swing look is
          // kept.
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {}

        dataSheet  = new PbarDataSheet();
        // Report files and log.txt go to the directory the program was started from.
        dataSheet.setDir(System.getProperty("user.dir"));

        // Maybe start in auto-continious mode?
        if (args.length < 1) {
            dataSheet.startStore = 0;
        }
        else if (args.length == 1) {
            // The Start handler later overwrites startStore from the text field, so this value is
            // replaced at the first click.
            dataSheet.startStore = Integer.parseInt(args[0]);
        }
        else {
            System.out.println("Ingoring all but the first argument, which is used as the store number.");
        }
  }

  /**
   * Toggles rather than reading the box state; each click fires one item event and both start as
   * true, so the flag follows the box.
   */
  class CheckBoxListener implements ItemListener{
    public void itemStateChanged(ItemEvent evt) {
        continuous = !continuous;
    }
  }
  
  void okButton_mouseClicked(MouseEvent e) {
        // Non-numeric text throws NumberFormatException on the event thread, and then no thread is
        // started. A click while a run is still active starts no other thread; after Stop the new
        // run wakes the stopped one, which ends at its next check, and waits for it to end.
        Thread previous = thread;
        if (previous != null && previous.isAlive() && !stopButtonPressed) {
          return;
        }
        // Reads the store number on the event thread and writes it to the shared instance before
        // the worker starts.
        dataSheet.startStore = Integer.parseInt(storeNumber.getText());
        stopButtonPressed = false;
        // previous is captured from the field before it is replaced, so the new thread waits only
        // for the run it is replacing.
        thread = new Thread(() -> {
          while (previous != null && previous.isAlive()) {
            // The interrupt cuts short the old run's 15-minute sleep; join repeats if this thread
            // is itself interrupted, so run() starts only after the older run has ended.
            previous.interrupt();
            try { previous.join(); } catch (InterruptedException newer) { }
          }
          dataSheet.run();
        });
        // thread is assigned before start(), so the new worker sees itself as the current run in
        // its loop checks.
        thread.start();
  }
  
  void stopButton_mouseClicked(MouseEvent e) {
        statusText.setText("Process Stopped, to start again select a store number and press Start\n" + statusText.getText());
        // Only stops the polling loop at its next check; a catch-up pass in progress still runs
        // until it ends or a newer Start replaces it.
        stopButtonPressed = true;
  }
  

}
