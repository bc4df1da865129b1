package gov.velvetro.controls.applications.pbarperformancecalculator;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

// Class to take user inputs, calculate Pbar source performance numbers and
// display the results.

public final class PbarPerformanceCalculatorCalcAndDisplay extends
                                                                    Thread implements MouseListener {
   /**
    * Values and times from the same fetch are parallel arrays, and entry i of one belongs to entry
    * i of the other.
    */
   private double loggerAIbeamValues[] = null; // Array to hold the retrieved
                                                // A:IBEAM data.

   private long loggerAIbeamTimes[] = null; // Array to hold the retrieved
                                             // A:IBEAM times.

   private double loggerStartAIbeamValues[] = null; // Array to hold the
                                                     // retrieved A:IBEAM data.

   private double loggerEndAIbeamValues[] = null; // Array to hold the retrieved
                                                   // A:IBEAM data.

   private double loggerABeam9Values[] = null; // Array to hold the retrieved
                                                   // A:BEAM9 data.

   private long loggerABeam9Times[] = null; // Array to hold the retrieved
                                                   // A:BEAM9 times.

   private long loggerVP701Times[] = null; // Array to hold the retrieved
                                                   // V:P701 times.

   private double loggerRBeam0Values[] = null; // Array to hold the retrieved
                                                // R:BEAMS data.

   private long loggerRBeam0Times[] = null; // Array to hold the retrieved
                                             // R:BEAMS times.

   private double loggerRBeam1Values[] = null; // Array to hold the retrieved
                                                // R:BEAMS data.

   private long loggerRBeam1Times[] = null; // Array to hold the retrieved
                                             // R:BEAMS times.

   private double loggerAapsmodValues[] = null; // Array to hold the retrieved
                                                 // V:APSMOD data.

   private double loggerAapsmodSetValues[] = null; // Array to hold the
                                                    // retrieved V:APSMOD data.

   private double xferAmountShot[] = null; // Array to hold the calculated
                                            // shoot amounts on a set by set
                                            // basis.

   private double xferAmountGot[] = null; // Array to hold the calculated get
                                           // amounts on a set by set basis.

   private double xferEfficiency[] = null; // Array to hold the calculated
                                            // transfer efficiency on a set by
                                            // set basis.

   private long loggerTr105BValues[] = null; // Array to hold the retrieved
                                              // M:TR105B data.

   private int i; // Dummy index variable.

   private int dataRows = -1;

   /**
    * Only the System.out traces depend on this flag; System.err output and the message window
    * entries are written whatever its value.
    */
   private boolean classBugs = true; // Set true to verbose methods calls, false
                                     // for performance.

   // Top level window components.

   private JSimpleControlsFrame resultsFrame = null; // The method's main window

   private JLayeredPane resultsLayeredPane = null; // Parent object to hold the
                                                    // window components.

   private AbstractDocument resultsDoc;

   /**
    * calcAndDisplay replaces this pane with a new one before writing any results, so nothing put
    * in this first instance is shown.
    */
   private JTextPane resultsTextPane = new JTextPane(); // Text pane to hold
                                                         // results.

   private JTable detailsTable = null; // Table to hold results.

   private AbstractTableModel model = null;

   private DefaultTableCellRenderer cellRenderer = null;

   private JPanel totalResultsTextPanel = null; // Panel to hold the total
                                                 // result text pane.

   private JPanel detailResultsTextPanel = null; // Panel to hold the detailed
                                                  // result text pane.

   int firstMode = 0; // Beginning of the selected time's Pbar source mode.

   int lastMode = 0; // Ending of the selected time's Pbar source mode.

   /**
    * "00.00" keeps at least two integer digits, so 5.3 prints as "05.30" and 123.456 as "123.46";
    * rounding is half-even.
    */
   DecimalFormat number = new DecimalFormat("00.00"); // Decimal formating.

   /**
    * 5.3 prints as "5.30" and 0.456 as "0.46".
    */
   DecimalFormat number2 = new DecimalFormat("0.00");

   /**
    * 5.3 prints as "005.30".
    */
   DecimalFormat number3 = new DecimalFormat("000.00");

   /**
    * Whole numbers only, rounded half-even: 5.5 prints as "6" and 4.5 as "4".
    */
   DecimalFormat number4 = new DecimalFormat("0");

   /**
    * 5 prints as "05".
    */
   DecimalFormat number5 = new DecimalFormat("00");

   private double sumIbeam = 0; // Ibeam sum for the time stacking.

   private double startStackSize = 0; // Yep, pbars in the stack at the time start.

   private double endStackSize = 0; // Yep, pbars in the stack at the time end.

   private double startStashSize = 0; // Yep, pbars in the Rec at the time
                                      // start.

   private double endStashSize = 0; // Yep, pbars in the Rec at the time end.

   /**
    * Last M:TR105B reading taken. Only readings above 2 count as pulses with beam and are added to
    * the proton sums.
    */
   private double pot = 0; // The per pulse protons on target.

   private double sumTr105B = 0; // Total protons on target for the time
                                  // stacking.

   private double modeSumTr105B = 0; // Total protons on target for a
                                      // particular mode.

   private double sumTime = 0; // More time stacking stuff.

   private double stackingTime = 0; // The total time spent stacking pbars.

   private double revProtTime = 0; // Time spent in reverse proton mode.

   /**
    * Held in seconds during the mode scan, so (end - start) / 3600 gives hours; a 7200 s span adds
    * 2.0 Hr.
    */
   private long startOtherModeTime = 0;

   private long endOtherModeTime = 0;

   /**
    * Seconds while walking the V:APSMOD entries; the Date built from it multiplies by 1000.
    */
   private long startStackingModeTime = 0;

   private long endStackingModeTime = 0;

   /**
    * Used with getTime() and no null check, so the constructor must receive a non-null date. A
    * stop time before it makes the total time negative.
    */
   private Date startTime = null; // Selected beginning of stacking time.

   private Date xferDate = null; // Date of transfer.

   private Date beforeXferStackTime = null;// Time before for stack size
                                           // determination.

   private Date afterXferStackTime = null; // Time after for stack size
                                           // determination.

   private Date beforeXferStashTime = null;// Time before for stash size
                                           // determination.

   private Date afterXferStashTime = null; // Time after for stash size
                                           // determination.

   private Date startTimeMinusDate = null; // (not used)

   private Date startTimePlusDate = null; // 30 seconds after the beginning of
                                          // stacking.

   private Date shotTimeDate = null; // (not really used) For shooting to the
                                     // Rec.

   private Date shotTimeMinusDate = null;// (not really used)Some time before
                                         // that shotTimeDate.

   private Date stopTime = null;// Selected end of stacking time.

   private Date stopTimePlusDate = null;// (not used)

   private Date stopTimeMinusDate = null;// 30 seconds before the end of
                                         // stacking.

   private Date startOtherModeDate = null;

   private Date endOtherModeDate = null;

   private Date startStackingModeDate = null;

   private Date endStackingModeDate = null;

   private Date beforeShotStackDate = null;// (not really used) For determining
                                           // the stacking before shoot.

   private Date afterShotStackDate = null; // (not really used) For determining
                                           // the stacking after shoot.

   private double otherDownTime = 0; // Sum of the non-stacking time.

   private double beamShot = 0; // Sum of the beam dropped per shot.

   private double sumBeamShot = 0; // Sum of the beam dropped over the time
                                   // stacking.

   private double beamGot = 0; // Per shot sum of the beam taken from the Rec.

   private double sumBeamGot = 0; // Sum of the beam taken from the Rec.

   private double timeShot = 0; // Sum of the time spent shooting.

   private double shotTime = 0; // Sum of the time spent shooting.

   private double pbarsStacked = 0; // Sum of the pbars stacked during the time
                                    // stacking.

   private double afterShotStackSize = 0; // Yep, stack size after a shot.

   private int sumPulses = 0; // Total number of beam pulses during the time
                              // stacking.

   private int sumBeamPulses = 0; // Total number of REAL beam pulses during
                                  // the time stacking.

   private int modeSumBeamPulses = 0; // Total number of REAL beam pulses during
                                      // a particular mode.

   private double fractionPulses = 0; // Fraction of up pulses.

   /**
    * Set from the number of A:BEAM9 entries, one transfer per entry.
    */
   private int xfers = 0; // Number of transfers.

   /**
    * Counts each V:APSMOD entry whose code is 12, including repeats of that code.
    */
   private int xferSets = 0; // Number of transfer sets.

   /**
    * Left at 0 when there are no transfer sets so the division is skipped; 12 transfers over 3
    * sets gives 4.00.
    */
   private double xfersPerSet = 0; // Average number of transfers per set.

   /**
    * Holds the count from the most recent A:IBEAM fetch only and is overwritten for every transfer
    * window.
    */
   private int loggerAIbeamCount = 0; // Number of entries retrieved for A:IBEAM

   private int loggerStartAIbeamCount = 0; // Number of A:IBEAM entries

   private int loggerEndAIbeamCount = 0; // retrieved for particular time slices.

   private int loggerRIbeamCount = 0; // Number of entries retrieved for R:BEAMS

   private int loggerAIbeam7Count = 0; // Number of transfers calculated using
                                       // A:IBEAM7

   private int loggerAIbeam9Count = 0; // Number of transfers calculated using
                                       // A:IBEAM9

   private int loggerRIbeam0Count = 0; // Number of transfers calculated using
                                       // R:BEAMS entry 0

   private int loggerRIbeam1Count = 0; // Number of transfers calculated using
                                       // R:BEAMS entry 1

   private int loggerVP701Count = 0; // Number of transfers calculated using
                                     // V:P701

   private int loggerAapsmodCount = 0; // Number of entries returned for
                                       // V:APSMOD

   private int loggerAapsmodSetCount = 0; // Number of entries returned for
                                          // V:APSMOD

   private int loggerTr105BCount = 0; // Number of entries retrieved for M:TR105B

   /**
    * Stays 0 unless some pbars were counted as stacked.
    */
   private double aveRate = 0; // Sum average stacking rate for the time period.

   /**
    * aveRate divided by the fraction of pulses with beam: 20 E10/Hr at 0.8 gives 25 E10/Hr.
    */
   private double corraveRate = 0; // Sum corrected average stacking rate for
                                   // the time period.

   private double aveProduction = 0; // The average production for the selected
                                     // time.

   private int itsRow = 0;

   /**
    * MyMouseAdapter sets itsRow and itsColumn to the table cell under the pointer.
    */
   private int itsColumn = 0;

   // Data logger event strings.

   private String tr105BEventString = new String("e,90,e,1000");

   /**
    * Passed only to the A:IBEAM fetch at the end of the selection. The other A:IBEAM fetches are
    * made without an event string.
    */
   private String ibeamEventString = new String("e,90,e,1000");

   private String ibeam7EventString = new String("e,91,e,2000");

   private String ibeam9EventString = new String("e,94,e,2000");

   private String rbeam0EventString = new String("e,91,e,2000");

   private String rbeam1EventString = new String("e,94,e,2000");

   private String vp701EventString = new String("e,93,e,2600");

   private JProgressBar testingProgress = null; // Progress bar style status of

   /**
    * Each createProgressBar call overwrites this reference. The frame that is showing has to be
    * disposed before the next call, or nothing can reach it afterwards.
    */
   private JSimpleControlsFrame testingProgressFrame = null;// the data

   /**
    * Every message is inserted at offset 0, so the newest message sits at the top of the window.
    */
   public AbstractDocument messageDoc = null; // The Message Window's doc

   /**
    * Indexes 0, 1 and 4 are used. Entry 0 marks data problems (shown as red), entry 1 marks mode
    * and shot notes (shown as blue), and entry 4 is normal text. The array needs at least five
    * entries.
    */
   public SimpleAttributeSet color[] = null; // Array of colors

   // Constructor
   public PbarPerformanceCalculatorCalcAndDisplay(Date startTime, Date stopTime,
                                           AbstractDocument messageDoc, SimpleAttributeSet color[]) {
      // The constructor only stores its inputs. All fetching, calculating and window building
      // happens in run() on the thread that start() creates.
      if (classBugs) {
         System.out.println("PbarCalcStats() method called " + new Date());
      }

      // The window used is from startTime to stopTime. Every later fetch and time total is taken
      // relative to these two dates.
      this.startTime = startTime; // This method grabs the start and stop times from the user
      this.stopTime = stopTime; // interface and sends them to this class

      this.messageDoc = messageDoc; // Get the window's document "styles"
      this.color = color; // Get the colors so that we can write to the doc

      if (classBugs) {
         System.out.println("PbarCalcStats class Begin time = " + startTime + " End time = " + stopTime);
      }
   }

   // run - called when the thread is started
   public void run() {
      // The whole calculation and the results window are built on this worker thread, not on the
      // Swing event thread.
      if (classBugs) {
         System.out.println("pbarCalcStats.run method called " + new Date());
      }

      // Nothing else runs after this call, so the thread ends once the results window is shown.
      calcAndDisplay();
   }

   // Method to retrieve and calculate the stacking data
   private void calcAndDisplay() {
      if (classBugs) {
         System.out.println("calcAndDisplay.run method called " + new Date());
      }

      // IbeamVar and RbeamVar are fetched again and again. Every reading is taken from the object
      // right after its own fetch and before the next fetch on the same object.
      D44Variable IbeamVar = new D44Variable();
      D44Variable Ibeam7Var = new D44Variable();/*No longer used*/
      D44Variable Rbeam1Var = new D44Variable();/*No longer used*/
      D44Variable RbeamVar = new D44Variable();
      D44Variable Rbeam2Var = new D44Variable();/*No longer used*/
      D44Variable Ibeam9Var = new D44Variable();
      D44Variable Rbeam4Var = new D44Variable();/*No longer used*/
      D44Variable Rbeam5Var = new D44Variable();/*No longer used*/
      D44Variable Rbeam6Var = new D44Variable();/*No longer used*/
      D44Variable ApsmodVar = new D44Variable();
      D44Variable ApsmodSetVar = new D44Variable();
      D44Variable Tr105BVar = new D44Variable();

      // controlFlags is shared and static, so every run resets the flags it uses. Without this, a
      // problem found in a previous calculation would color the results of this one.
      PbarPerformanceCalculator.controlFlags.set(8, true);/*Guilty until proven innocent*/
      PbarPerformanceCalculator.controlFlags.set(7, false);
      PbarPerformanceCalculator.controlFlags.set(9, false);
      PbarPerformanceCalculator.controlFlags.set(10, false);/*Set true if problem found*/
      PbarPerformanceCalculator.controlFlags.set(11, false);/*Set true if problem found*///Tr105B
      PbarPerformanceCalculator.controlFlags.set(13, false);/*Set true if problem found*///APSmod
      PbarPerformanceCalculator.controlFlags.set(12, false);
      PbarPerformanceCalculator.controlFlags.set(14, false);/*Set true if problem found*/
      PbarPerformanceCalculator.controlFlags.set(15, false);/*Set true if problem found*///Tr105B
      PbarPerformanceCalculator.controlFlags.set(17, false);/*Set true if problem found*///APSmod
      PbarPerformanceCalculator.controlFlags.set(16, false);/*Set true if problem found*///Xfers
      // Flag 18 turns on the red footnote in the results. It is set along with flags 14 and 17,
      // and whenever M:TR105B is missing.
      PbarPerformanceCalculator.controlFlags.set(18, false);// If false, there are no data issues
      PbarPerformanceCalculator.controlFlags.set(19, false);/* True if in Recycler shot mode*/
      PbarPerformanceCalculator.controlFlags.set(20, false);
      PbarPerformanceCalculator.controlFlags.set(21, false);
      PbarPerformanceCalculator.controlFlags.set(22, false);
      // Flag 23 is true between a non-stacking V:APSMOD entry and the next entry with code 7 or
      // 12. While it is set, repeated non-stacking entries are ignored.
      PbarPerformanceCalculator.controlFlags.set(23, false); // True while not in a stacking mode

      PbarPerformanceCalculator.controlFlags.set(24, false); // Set true if we missed A:IBEAM9 events
      PbarPerformanceCalculator.controlFlags.set(25, false); // Set true if we missed A:IBEAM7 events

      // Any exception thrown in this block is printed by the catch below. The code then still
      // computes and shows the results from whatever totals had been reached.
      try {
         // Create the progress bar to show the user that we are working on the
         // calculation.
         createProgressBar(0, 100, "Collecting data", true);

         // Hmm...  A:IBEAM data, can we get it?
         // First calculate 30 seconds after the beginning of stacking set beginning time

         startTimePlusDate = new Date(startTime.getTime() + 30000);

         try {
            // A BadLocationException is only reported on System.err, and the calculation goes on
            // without the message.
            messageDoc.insertString(0, "Collecting A:IBEAM data at the beginning of the user selected time.\n\n",
                                                                                                       color[4]);
         } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
         }

         if (classBugs) {
            System.out.println("Fetching A:IBEAM from " + startTime + " to " + startTimePlusDate);
         }
         try {
            // The first 30 s after startTime stand for the start of the selection. The first
            // reading in that window is taken as the starting stack.
            IbeamVar.fetchOnLineData(startTime, startTimePlusDate, "A:IBEAM", "E_864");
         } catch (Exception e) {
            System.out.println("Error is: " + IbeamVar.getError().getACNetError());
            System.err.println("Houston, we have an exception!!!");
         }
         if (IbeamVar.isEmpty()) {
            if (classBugs) {
               System.out.println(" Found no data for " + IbeamVar.getName());
            }
            PbarPerformanceCalculator.controlFlags.set(10, true);
         }

         if (PbarPerformanceCalculator.controlFlags.get(10)) { // If there is a problem...
            try {
               messageDoc.insertString(0, "Error retrieving A:IBEAM data\n\n", color[0]);
            } catch (BadLocationException ble) {
               System.err.println("Couldn't insert initial text.");
            }
            PbarPerformanceCalculator.controlFlags.set(14, true);
            PbarPerformanceCalculator.controlFlags.set(18, true);
         }

         // An empty fetch gives a starting stack of 0 instead of stopping the calculation.
         if (IbeamVar.isEmpty()) {
            startStackSize = 0;
         } else {
            startStackSize = IbeamVar.getOneValue(0);
         }

         // Hmm...  R:BEAMS data, can we get it?

         try {
            messageDoc.insertString(0, "Collecting R:BEAMS data at the beginning of the user selected time.\n\n",
                                                                                                      color[4]);
         } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
         }

         if (classBugs) {
            System.out.println("Fetching R:BEAMS from " + startTime + " to " + startTimePlusDate);
         }
         try {
            RbeamVar.fetchOnLineData(startTime, startTimePlusDate, "R:BEAMS", "E_864");
         } catch (Exception e) {
            System.out.println("Error is: " + RbeamVar.getError().getACNetError());
            System.err.println("Houston, we have an exception!!!");
         }
         if (RbeamVar.isEmpty()) {
            if (classBugs) {
               System.out.println(" Found no data for " + RbeamVar.getName());
            }
            PbarPerformanceCalculator.controlFlags.set(10, true);
         }

         if (PbarPerformanceCalculator.controlFlags.get(10)) { // If there is a problem...
            try {
               messageDoc.insertString(0, "Error retrieving R:BEAMS data\n\n", color[0]);
            } catch (BadLocationException ble) {
               System.err.println("Couldn't insert initial text.");
            }
            PbarPerformanceCalculator.controlFlags.set(14, true);
            PbarPerformanceCalculator.controlFlags.set(18, true);
         }

         if (RbeamVar.isEmpty()) {
            startStashSize = 0;
         } else {
            // First R:BEAMS reading in the 30 s after startTime, or 0 when nothing came back.
            startStashSize = RbeamVar.getOneValue(0);
         }

         // For calculating the "sum" we need the final stack.

         // To do this we need to retrieve the A:Ibeam and R:BEAMS values near the end of the user
         // selected time (30 seconds before the end time).

         // Hmm...  A:IBEAM data, can we get it?
         // First calculate 30 seconds before the end of stacking set ending time

         stopTimeMinusDate = new Date(stopTime.getTime() - 30000);

         try {
            messageDoc.insertString(0, "Collecting A:IBEAM data at the end of the user selected time.\n\n",
                                                                                                 color[4]);
         } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
         }

         if (classBugs) {
            System.out.println("Fetching A:IBEAM from " + stopTimeMinusDate + " to " + stopTime);
         }
         try {
            // Window is the last 30 s of the selection: for a stop time of 12:00:00 it runs from
            // 11:59:30 to 12:00:00.
            IbeamVar.fetchOnLineData(stopTimeMinusDate, stopTime, "A:IBEAM", "E_864",
                                                                          ibeamEventString);
         } catch (Exception e) {
            System.out.println("Error is: " + IbeamVar.getError().getACNetError());
            System.err.println("Houston, we have an exception!!!");
         }
         if (IbeamVar.isEmpty()) {
            if (classBugs) {
               System.out.println(" Found no data for " + IbeamVar.getName());
            }
            PbarPerformanceCalculator.controlFlags.set(10, true);
         }

         if (PbarPerformanceCalculator.controlFlags.get(10)) { // If there is a problem...
            try {
               messageDoc.insertString(0, "Error retrieving A:IBEAM data\n\n", color[0]);
            } catch (BadLocationException ble) {
               System.err.println("Couldn't insert initial text.");
            }
            PbarPerformanceCalculator.controlFlags.set(14, true);
            PbarPerformanceCalculator.controlFlags.set(18, true);
         }

         if (IbeamVar.isEmpty()) {
            endStackSize = 0;
         } else {
            // Last entry in the window is the reading closest to stopTime. The isEmpty check above
            // guarantees the count is at least 1.
            loggerAIbeamCount = IbeamVar.getNumberOfValues();
            endStackSize = IbeamVar.getOneValue(loggerAIbeamCount - 1);
         }

         // Hmm...  R:BEAMS data, can we get it?

         try {
            messageDoc.insertString(0, "Collecting R:BEAMS data at the end of the user selected time.\n\n",
                                                                                                    color[4]);
         } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
         }

         if (classBugs) {
            System.out.println("Fetching R:BEAMS from " + stopTimeMinusDate + " to " + stopTime);
         }
         try {
            RbeamVar.fetchOnLineData(stopTimeMinusDate, stopTime, "R:BEAMS", "E_864");
         } catch (Exception e) {
            System.out.println("Error is: " + RbeamVar.getError().getACNetError());
            System.err.println("Houston, we have an exception!!!");
         }
         if (RbeamVar.isEmpty()) {
            if (classBugs) {
               System.out.println(" Found no data for " + RbeamVar.getName());
            }
            PbarPerformanceCalculator.controlFlags.set(10, true);
         }

         if (PbarPerformanceCalculator.controlFlags.get(10)) { // If there is a problem...
            try {
               messageDoc.insertString(0, "Error retrieving R:BEAMS data\n\n", color[0]);
            } catch (BadLocationException ble) {
               System.err.println("Couldn't insert initial text.");
            }
            PbarPerformanceCalculator.controlFlags.set(14, true);
            PbarPerformanceCalculator.controlFlags.set(18, true);
         }

         if (RbeamVar.isEmpty()) {
            endStashSize = 0;
         } else {
            // Last R:BEAMS reading before stopTime; stays 0 when the fetch was empty.
            loggerRIbeamCount = RbeamVar.getNumberOfValues();
            endStashSize = RbeamVar.getOneValue(loggerRIbeamCount - 1);
         }

         // The Pbar source mode at the time start is taken from the V:APSMOD
         // entries of the requested time's first 2.5 minutes.

         Date InitialApsmodEndTime = new Date(startTime.getTime() + 150000);

         if (classBugs) {
            System.out.println("Fetching V:APSMOD from " + startTime + " to " + InitialApsmodEndTime);
         }
         // This fetch has no try of its own. An exception here jumps to the outer catch and skips
         // all of the calculation up to the results window.
         ApsmodVar.fetchOnLineData(startTime, InitialApsmodEndTime, "V:APSMOD", "E_760");
         if (ApsmodVar.isEmpty()) {
            if (classBugs) {
               System.out.println("Found no data for " + ApsmodVar.getName());
            }
            PbarPerformanceCalculator.controlFlags.set(13, true);
         }

         if (PbarPerformanceCalculator.controlFlags.get(13)) { // If there is a problem...
            try {
               messageDoc.insertString(0, "Error retrieving V:APSMOD data\n\n", color[0]);
            } catch (BadLocationException ble) {
               System.err.println("Couldn't insert initial text.");
            }
            PbarPerformanceCalculator.controlFlags.set(17, true);
            PbarPerformanceCalculator.controlFlags.set(18, true);
         }

         // Get the whole mode set

         try {
            messageDoc.insertString(0, "Collecting V:APSMOD data from " + startTime + " to " + stopTime + "\n\n",
                                                                                                  color[4]);
         } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
         }

         if (classBugs) {
            System.out.println("Fetching V_APSMOD from " + startTime + " to " + stopTime);
         }
         try {
            // These entries are the mode sequence walked later. Each entry's time is read in
            // seconds.
            ApsmodSetVar.fetchOnLineData(startTime, stopTime, "V:APSMOD", "State");
         } catch (Exception e) {
            try {
               messageDoc.insertString(0, "No V_APSMOD data from " + startTime + " to " + stopTime + "\n\n",
                                                                                               color[1]);
            } catch (BadLocationException ble) {
               System.err.println("Couldn't insert initial text.");
            }
            e.printStackTrace();
         }
         if (ApsmodSetVar.isEmpty()) {
            if (classBugs) {
               System.out.println("Found no data for " + ApsmodSetVar.getName());
            }
            PbarPerformanceCalculator.controlFlags.set(13, true);
         }

         if (PbarPerformanceCalculator.controlFlags.get(13)) { // If there is a problem...
            try {
               messageDoc.insertString(0, "Error retrieving V_APSMOD data\n\n", color[0]);
            } catch (BadLocationException ble) {
               System.err.println("Couldn't insert initial text.");
            }
            PbarPerformanceCalculator.controlFlags.set(17, true);
            PbarPerformanceCalculator.controlFlags.set(18, true);
         }

         // Now we get the A:BEAM9 data.

         try {
            messageDoc.insertString(0, "Collecting A:BEAM9 data from " + startTime + " to " + stopTime
                                                                            + "\n\n", color[4]);
         } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
         }

         if (classBugs) {
            System.out.println("Fetching A:BEAM9 from " + startTime + " to " + stopTime);
         }
         try {
            // Each A:BEAM9 entry returned is treated as one transfer in the loop below and in the
            // transfer count.
            Ibeam9Var.fetchOnLineData(startTime, stopTime, "A:BEAM9", "PbarEH", ibeam9EventString);
         } catch (Exception e) {
            System.out.println("Error is: " + Ibeam9Var.getError().getACNetError());
            System.err.println("Houston, we have an exception!!!");
         }
         if (Ibeam9Var.isEmpty()) {
            if (classBugs) {
               System.out.println(" Found no data for " + Ibeam9Var.getName());
            }
            PbarPerformanceCalculator.controlFlags.set(10, true);
         }

         // Get rid of the first progress bar
         testingProgressFrame.dispose();

         // Get another progress bar ready for displaying the performance calculations.
         createProgressBar(0, 100, "Calculating Performance Numbers", true);

         // ********************************************************************************
         // Now calculate the performance numbers...
         // ********************************************************************************

         if (!ApsmodVar.isEmpty()) {
            firstMode = (int) ApsmodVar.getOneValue(0);
         }

         // Put the A:BEAM9 times in arrays

         loggerAIbeam9Count = Ibeam9Var.getNumberOfValues();

         // Arrays are sized from this fetch. With zero entries they are empty and the transfer
         // loop does not run.
         loggerABeam9Values = new double[loggerAIbeam9Count];
         loggerABeam9Times = new long[loggerAIbeam9Count];

         loggerAIbeamTimes = new long[loggerAIbeamCount];

         for (int j = 0; j < loggerAIbeam9Count; j++) { // For each transfer...
            loggerABeam9Values[j] = Ibeam9Var.getOneValue(j);
            // Date(long) and the ±6000 and ±10000 offsets below are in milliseconds, so entry
            // 1,200,000,000 s becomes 1,200,000,000,000 ms.
            loggerABeam9Times[j] = Ibeam9Var.getTime(j) * 1000;// Event/MileHi timestamps are in seconds, we
                                                                // make them ms
         }

         // afterShotStack carries over between iterations. It is the baseline for the pbars
         // stacked before the next transfer.
         double beforeShotStack = 0, afterShotStack = startStackSize;
         long beforeShotStackTime = 0, afterShotStackTime = 0;

         double beforeShotStash = 0, afterShotStash = 0;
         long beforeShotStashTime = 0, afterShotStashTime = 0;

         // So do a loop over the A:BEAM9 times:
         // -- fetching the a:ibeam and r:beams record before and after an
         // event/transfer
         // -- calculate the number of pbars shot and got.
         // -- error checking
         for (int j = 0; j < loggerAIbeam9Count; j++) {

            // keep track of the transfer number
            int k = j + 1;

            // adjust times to use in the fetching
            xferDate = new Date(loggerABeam9Times[j] - 6000);
            // A:IBEAM is read from 6 s before to 6 s after the transfer. For a transfer at T the
            // window is T-6 s to T+6 s; xferDate is also T-6 s and only appears in the message.
            beforeXferStackTime = new Date(loggerABeam9Times[j] - 6000);
            afterXferStackTime = new Date(loggerABeam9Times[j] + 6000);

            // R:BEAMS gets a wider window of ±10 s around the transfer, so its first and last
            // readings fall before and after the beam arrives.
            beforeXferStashTime = new Date(loggerABeam9Times[j] - 10000);
            afterXferStashTime = new Date(loggerABeam9Times[j] + 10000);

            try {
               messageDoc.insertString(0, "Collecting A:IBEAM and R:BEAMS data around transfer #" + k + " of "
                     + loggerAIbeam9Count + " at time " + xferDate + ".\n\n", color[4]);
            } catch (BadLocationException ble) {
               System.err.println("Couldn't insert initial text.");
            }

            if (classBugs) {
               System.out.println("Fetching A:IBEAM from " + beforeXferStackTime + " to "
                                                                          + afterXferStackTime);
            }
            try {
               IbeamVar.fetchOnLineData(beforeXferStackTime, afterXferStackTime, "A:IBEAM", "E_864");
            } catch (Exception e) {
               System.out.println("Error is: " + IbeamVar.getError().getACNetError());
               System.err.println("Houston, we have an exception!!!");
            }
            if (IbeamVar.isEmpty()) {
               if (classBugs) {
                  System.out.println(" Found no data for " + IbeamVar.getName());
               }
               PbarPerformanceCalculator.controlFlags.set(10, true);
            }

            if (PbarPerformanceCalculator.controlFlags.get(10)) { // If there is a problem...
               try {
                  messageDoc.insertString(0, "Error retrieving A:IBEAM data\n\n", color[0]);
               } catch (BadLocationException ble) {
                  System.err.println("Couldn't insert initial text.");
               }
               PbarPerformanceCalculator.controlFlags.set(14, true);
               PbarPerformanceCalculator.controlFlags.set(18, true);
            }

            if (classBugs) {
               System.out.println("Fetching R:BEAMS from " + beforeXferStashTime + " to "
                                                                          + afterXferStashTime);
            }
            try {
               RbeamVar.fetchOnLineData(beforeXferStashTime, afterXferStashTime, "R:BEAMS", "E_864");
            } catch (Exception e) {
               System.out.println("Error is: " + RbeamVar.getError().getACNetError());
               System.err.println("Houston, we have an exception!!!");
            }
            if (RbeamVar.isEmpty()) {
               if (classBugs) {
                  System.out.println(" Found no data for " + RbeamVar.getName());
               }
               PbarPerformanceCalculator.controlFlags.set(10, true);
            }

            if (PbarPerformanceCalculator.controlFlags.get(10)) { // If there is a problem...
               try {
                  messageDoc.insertString(0, "Error retrieving R:BEAMS data\n\n", color[0]);
               } catch (BadLocationException ble) {
                  System.err.println("Couldn't insert initial text.");
               }
               PbarPerformanceCalculator.controlFlags.set(14, true);
               PbarPerformanceCalculator.controlFlags.set(18, true);
            }

            // These counts come from this transfer's fetches. The last-index reads below assume
            // both fetches returned at least one value.
            loggerAIbeamCount = IbeamVar.getNumberOfValues();
            loggerRIbeamCount = RbeamVar.getNumberOfValues();
            if (loggerAIbeamCount == 0 || loggerRIbeamCount == 0) {
               continue;
            }

            // A:IBEAM counting is messy and this is a mess
            if (j == 0) {
               // The first transfer measures from the starting stack; later ones measure from the
               // stack left after the previous transfer. With a start of 100, a pre-transfer
               // reading of 130 and a post-transfer stack of 20 followed by a reading of 45, the
               // adds are 30 and then 25.
               pbarsStacked += Math.abs(IbeamVar.getOneValue(0) - startStackSize);
            } else {
               pbarsStacked += Math.abs(IbeamVar.getOneValue(0) - afterShotStack);
            }

            // Sum up what was shot or got
            sumBeamShot += Math.abs(IbeamVar.getOneValue(0)
                  - IbeamVar.getOneValue(loggerAIbeamCount - 1));
            // Pbars shot are the drop across the A:IBEAM window: a first reading of 130 and a last
            // of 20 count 110. Math.abs makes the order of the readings irrelevant.
            beamShot += Math.abs(IbeamVar.getOneValue(0)
                  - IbeamVar.getOneValue(loggerAIbeamCount - 1));

            // Pbars received are the rise across the R:BEAMS window: 500 to 600 counts 100. With
            // the example above, the efficiency later shows 100 / 110 = 90.91%.
            sumBeamGot += Math.abs(RbeamVar.getOneValue(loggerRIbeamCount - 1)
                  - RbeamVar.getOneValue(0));
            beamGot += Math.abs(RbeamVar.getOneValue(loggerRIbeamCount - 1)
                  - RbeamVar.getOneValue(0));

            // Record what went into this counting crap
            beforeShotStack = IbeamVar.getOneValue(0);
            // The last reading in the window is the stack left after this transfer and becomes the
            // baseline for the next one.
            afterShotStack = IbeamVar.getOneValue(loggerAIbeamCount - 1);

            beforeShotStackDate = new Date(startTime.getTime());
            afterShotStackDate = new Date(stopTime.getTime());

            beforeShotStash = RbeamVar.getOneValue(loggerRIbeamCount - 1);
            afterShotStash = RbeamVar.getOneValue(0);

            // 0.0035 Hr is 12.6 s per transfer, so 40 transfers give 0.14 Hr. The same value is
            // assigned again after the loop, which also covers the case of zero transfers.
            timeShot = loggerAIbeam9Count * 0.0035;

         }

         timeShot = loggerAIbeam9Count * 0.0035;

         // Time stacking, part 1
         loggerAapsmodSetCount = ApsmodSetVar.getNumberOfValues();
         // V:APSMOD values are copied out so the scan below can read modes by index alongside
         // ApsmodSetVar.getTime(i).
         loggerAapsmodSetValues = new double[loggerAapsmodSetCount];

         // Catch the mode changes and use them to establish time periods when doing other
         // stuff and when stacking.

         for (int i = 0; i < loggerAapsmodSetCount; i++) {
            // Put the modes into another array.
            loggerAapsmodSetValues[i] = ApsmodSetVar.getOneValue(i);
         }

         // Check to see that the original mode isn't a stacking mode...

         if (firstMode == 7 || firstMode == 12) {
            // Codes 7 and 12 both count as stacking. When the selection starts in either one, the
            // stacking period begins at startTime, converted to seconds.
            startStackingModeTime = startTime.getTime() / 1000;
            startStackingModeDate = new Date(startStackingModeTime * 1000);
         }

         // Starting outside stacking opens an other-mode period at startTime. That period is
         // closed by the first code 7 or 12 entry, or by stopTime.
         if (firstMode != 7 && firstMode != 12) { // We are not stacking.

            // Stuff to tell us what the starting mode was.
            PbarPerformanceCalculator.controlFlags.set(23, true);

            startOtherModeTime = startTime.getTime() / 1000;
            startOtherModeDate = new Date(startOtherModeTime * 1000);

            // Codes 7 and 12 cannot reach this switch. Codes that are not listed add no message.
            switch (firstMode) {
               case 1:
                  try {
                     messageDoc.insertString(0, "Started in Shutdown mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 2:
                  try {
                     messageDoc.insertString(0, "Started in Access mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 3:
                  try {
                     messageDoc.insertString(0, "Started in Diagnosing failure mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 4:
                  try {
                     messageDoc.insertString(0, "Started in Repairing failure mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 5:
                  try {
                     messageDoc.insertString(0, "Started in Recovery mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 6:
                  try {
                     messageDoc.insertString(0, "Started in Standby mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 8:
                  try {
                     messageDoc.insertString(0, "Started in Reverse protons mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 9:
                  try {
                     messageDoc.insertString(0, "Started in Shutdown mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 10:
                  try {
                     messageDoc.insertString(0, "Started in Shutdown mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 11:
                  try {
                     messageDoc.insertString(0, "Started in Store mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 13:
               case 14:
                  try {
                     messageDoc.insertString(0, "Started in Studies mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
            }
         }

         // Now loop over the rest of the entries to determine the total stacking time
         // and calculate some other important stuff.

         for (int i = 0; i < loggerAapsmodSetCount; i++) {

            // After the loop this holds the last V:APSMOD entry in the selection, which decides
            // how the end of the selection is handled below. With no entries it keeps its earlier
            // value.
            lastMode = (int) loggerAapsmodSetValues[i];

            // Only the first non-stacking entry after a stacking period does anything. Flag 23
            // makes later non-stacking entries fall through until stacking resumes.
            switch (lastMode) {
               case 1: // Shutdown
               case 2: // Access
               case 3: // Diagnosing failure
               case 4: // Repairing failure
               case 5: // Recovery
               case 6: // Standby
               case 8: // Reverse protons
               case 9: // Shutdown
               case 10: // Shutdown
               case 11: // Store
               case 13: // Studies
               case 14: // Studies

                  // startOtherModeTime and endStackingModeTime both take this entry's time in
                  // seconds. The other-mode period therefore begins exactly where the stacking
                  // period ends.
                  if (!PbarPerformanceCalculator.controlFlags.get(23)) {
                     startOtherModeTime = ApsmodSetVar.getTime(i);

                     endStackingModeTime = ApsmodSetVar.getTime(i); // Start and end are in seconds
                     endStackingModeDate = new Date(endStackingModeTime * 1000);

                     PbarPerformanceCalculator.controlFlags.set(23, true);

                     // Apparently we have quit stacking and need to get the TR105B
                     // info from the last stacking mode.

                     try {
                        messageDoc.insertString(0, "Collecting M:TR105B data from " + startStackingModeDate
                                                                     + " to " + endStackingModeDate + "\n\n",
                                                                      color[4]);
                     } catch (BadLocationException ble) {
                        System.err.println("Couldn't insert initial text.");
                     }

                     if (classBugs) {
                        System.out.println("Fetching M:TR105B from " + startStackingModeDate
                                                                             + " to " + endStackingModeDate);
                     }

                     try {
                        // M:TR105B is summed only over the stacking period that just ended, so
                        // pulses during other modes do not enter the pulse and proton totals.
                        Tr105BVar.fetchOnLineData(startStackingModeDate, endStackingModeDate, "M:TR105B",
                                                                       "E_864", tr105BEventString);
                     } catch (Exception e) {
                        try {
                           messageDoc.insertString(0, "No M:TR105B data from " + startStackingModeDate
                                                                          + " to " + endStackingModeDate + "\n\n",
                                                                           color[0]);
                        } catch (BadLocationException ble) {
                           System.err.println("Couldn't insert initial text.");
                        }
                        e.printStackTrace();
                     }

                     if (Tr105BVar.isEmpty()) {
                        if (classBugs) {
                           System.out.println("Found no data for " + Tr105BVar.getName());
                        }
                        PbarPerformanceCalculator.controlFlags.set(11, true);
                        PbarPerformanceCalculator.controlFlags.set(15, true);
                        PbarPerformanceCalculator.controlFlags.set(18, true);
                        // This break leaves only the switch for this entry. Flag 23 is already
                        // set, so the scan continues with the next entry.
                        break;
                     }

                     loggerTr105BCount = Tr105BVar.getNumberOfValues();

                     for (int j = 0; j < loggerTr105BCount; j++) {
                        pot = Tr105BVar.getOneValue(j);
                        sumPulses++;
                        // Readings of 0.5, 3.0 and 4.0 give sumPulses 3, sumBeamPulses 2 and
                        // sumTr105B 7.0.
                        if (pot > 2) {
                           sumBeamPulses++;
                           modeSumBeamPulses++;
                           sumTr105B += pot;
                           modeSumTr105B += pot;
                        }
                     }
                  }
                  break;

               case 7: // Stacking

                  // We are back in stacking mode.

                  if (PbarPerformanceCalculator.controlFlags.get(23)) {

                     // The entry time is in seconds and Date needs milliseconds, hence the factor
                     // of 1000 below.
                     startStackingModeTime = ApsmodSetVar.getTime(i);

                     startStackingModeDate = new Date(startStackingModeTime * 1000);// Start and end are
                                                                                    // in seconds

                     // So what was the time spent at the other mode?
                     endOtherModeTime = ApsmodSetVar.getTime(i);
                     // Adds the length of the other-mode period in hours: from 36000 s to 43200 s
                     // adds 2.0.
                     otherDownTime += ((double) endOtherModeTime - startOtherModeTime) / 3600;

                     PbarPerformanceCalculator.controlFlags.set(23, false); // We are once again
                                                                            // stacking pbars.
                  }
                  break;

               case 12:
                  // Each entry with code 12 counts as one transfer set, and it also ends an open
                  // other-mode period like code 7 does.
                  xferSets++;

                  if (PbarPerformanceCalculator.controlFlags.get(23)) {
                     // So what was the time spent at the other mode?
                     endOtherModeTime = ApsmodSetVar.getTime(i);
                     otherDownTime += ((double) endOtherModeTime - startOtherModeTime) / 3600;

                     PbarPerformanceCalculator.controlFlags.set(23, false);
                  }
                  break;

               default:
                  break;
            } // End of switch (lastMode)
         } // End of for
         // Now we are down to the end of the user-selected stacking time.

         if (lastMode == 7 || lastMode == 12) {

            pbarsStacked += (endStackSize - afterShotStack);

            // This time the stacking is determined by the user interface.

            endStackingModeTime = stopTime.getTime();// Time is in milliseconds.

            endStackingModeDate = new Date(endStackingModeTime);

            // Get the TR105B info for the final stacking period.

            try {
               messageDoc.insertString(0, "Collecting M:TR105B data from " + startStackingModeDate + " to "
                     + endStackingModeDate + "\n\n", color[4]);
            } catch (BadLocationException ble) {
               System.err.println("Couldn't insert initial text.");
            }

            if (classBugs) {
               System.out.println("Fetching M:TR105B from " + startStackingModeDate + " to "
                                                                        + endStackingModeDate);
            }

            try {
               // Final stacking period runs from when stacking last began to stopTime. Its
               // M:TR105B pulses are added to the same totals as the earlier periods.
               Tr105BVar.fetchOnLineData(startStackingModeDate, endStackingModeDate, "M:TR105B",
                                                                             "E_864", tr105BEventString);
            } catch (Exception e) {
               try {
                  messageDoc.insertString(0, "No M:TR105B data from " + startStackingModeDate + " to "
                        + endStackingModeDate + "\n\n", color[0]);
               } catch (BadLocationException ble) {
                  System.err.println("Couldn't insert initial text.");
               }
               e.printStackTrace();
            }

            // A missing M:TR105B here sets flags 11, 15 and 18. The pulse counts then include only
            // the earlier periods, and the uptime lines are printed in red.
            if (Tr105BVar.isEmpty()) {
               if (classBugs) {
                  System.out.println("Found no data for " + Tr105BVar.getName());
               }
               PbarPerformanceCalculator.controlFlags.set(11, true);
               PbarPerformanceCalculator.controlFlags.set(15, true);
               PbarPerformanceCalculator.controlFlags.set(18, true);
            } else {

               loggerTr105BCount = Tr105BVar.getNumberOfValues();

               for (int j = 0; j < loggerTr105BCount; j++) {
                  pot = Tr105BVar.getOneValue(j);
                  sumPulses++;
                  if (pot > 2) {
                     sumBeamPulses++;
                     modeSumBeamPulses++;
                     sumTr105B += pot;
                     modeSumTr105B += pot;
                  }
               }
            }
         }
         // Ending outside stacking closes the open other-mode period at stopTime, which has to be
         // converted to seconds to match startOtherModeTime.
         if (lastMode != 7 && lastMode != 12) { // Put a label to show that we
                                                // did not end in the middle of
                                                // stacking.
            switch (lastMode) {
               case 1:
                  try {
                     messageDoc.insertString(0, "Ended in Shutdown mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 2:
                  try {
                     messageDoc.insertString(0, "Ended in Access mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 3:
                  try {
                     messageDoc.insertString(0, "Ended in Diagnosing failure mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 4:
                  try {
                     messageDoc.insertString(0, "Ended in Repairing failure mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 5:
                  try {
                     messageDoc.insertString(0, "Ended in Recovery mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 6:
                  try {
                     messageDoc.insertString(0, "Ended in Standby mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 8:
                  try {
                     messageDoc.insertString(0, "Ended in Reverse protons mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 9:
                  try {
                     messageDoc.insertString(0, "Ended in Shutdown mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 10:
                  try {
                     messageDoc.insertString(0, "Ended in Shutdown mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 11:
                  try {
                     messageDoc.insertString(0, "Ended in Store mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
               case 13:
               case 14:
                  try {
                     messageDoc.insertString(0, "Ended in Studies mode!!\n", color[1]);
                  } catch (BadLocationException ble) {
                     System.err.println("Couldn't insert initial text.");
                  }
                  break;
            } // End of switch (lastMode)

            // Add the difference between the final stack and the last A:BEAM9 value, or the
            // starting stack when there were no transfers.

            pbarsStacked += Math.abs((endStackSize - (loggerAIbeam9Count > 0
                  ? loggerABeam9Values[loggerAIbeam9Count - 1] : startStackSize)));

            // So what was the time spent at the other mode?
            endOtherModeTime = stopTime.getTime() / 1000;
            // Hours from the last non-stacking entry to stopTime: 1800 s adds 0.5.
            otherDownTime += ((double) endOtherModeTime - startOtherModeTime) / 3600;

         }
         // Reached only when no exception was thrown in the block above.
         testingProgressFrame.dispose();

      } catch (Exception e) {
         // The stack trace is printed and the method goes on to compute and show the results from
         // whatever totals it has.
         e.printStackTrace();
      }// End of try

      if (classBugs) {
         System.out.println(sumBeamPulses + " " + sumPulses + " " + sumIbeam + " " + sumTr105B);
      }

      if (classBugs) {
         System.out.println("Done calculating " + new Date());
      }

      //*******************************************

      if (classBugs) {
         System.out.println("For the time period " + startTime + " to " + stopTime);
      }
      // These traces run before the totals below are computed, so the rate, time and fraction
      // fields print their values from before this step.
      if (classBugs) {
         System.out.println("Average stacking rate was: " + aveRate);
      }
      if (classBugs) {
         System.out.println("Corrected average stacking rate was: " + corraveRate);
      }
      if (classBugs) {
         System.out.println("Pbars stacked was: " + sumIbeam);
      }
      if (classBugs) {
         System.out.println("Time stacking was: " + stackingTime / 3600);
      }
      if (classBugs) {
         System.out.println("Number of pulses: " + sumPulses);
      }
      if (classBugs) {
         System.out.println("Number of pulses with beam: " + sumBeamPulses);
      }
      if (classBugs) {
         System.out.println("Fraction of up pulses was: " + fractionPulses);
      }
      if (classBugs) {
         // sumTr105B is a double, so with no beam pulses this prints NaN or Infinity instead of
         // throwing.
         System.out.println("Average BOT : " + sumTr105B / sumBeamPulses);
      }
      if (classBugs) {
         System.out.println("Average production: " + aveProduction);
      }
      if (classBugs) {
         System.out.println("Corrected time stacking was: " + fractionPulses * (stackingTime / 3600));
      }
      // Finally, set up for the pretty print

      // Convert milliseconds to hr
      sumTime = (stopTime.getTime() - startTime.getTime()) / 3600000.0;

      // Total hours minus the time outside stacking and the shot time. A 24 Hr selection with 2 Hr
      // in other modes and 40 transfers (0.14 Hr) gives 21.86 Hr.
      stackingTime = sumTime - otherDownTime - revProtTime - timeShot;// Time spent stacking

      // 9000 beam pulses out of 10000 gives 0.9. With no pulses at all this is 0.0 / 0.0, which is
      // NaN.
      fractionPulses = ((double) sumBeamPulses) / ((double) sumPulses); // Fraction
                                                                        // of
                                                                        // up
                                                                        // time

      shotTime = timeShot + revProtTime;

      // Left at 0 when nothing was stacked. A positive count over a stacking time of 0 gives
      // Infinity.
      if (pbarsStacked > 0) {
         aveRate = pbarsStacked / stackingTime; // Calculate the average stacking rate
      }

      // NaN > 0 is false, so a run with no pulses leaves corraveRate at 0.
      if (fractionPulses > 0) {
         corraveRate = aveRate / fractionPulses;
      }

      // Pbars are in E10 and M:TR105B is in E12, so the factor 10000 gives pbars per E6 protons:
      // 100 E10 pbars over 500000 E12 protons gives 2.00.
      if (sumTr105B > 0) {
         aveProduction = (10000 * pbarsStacked) / sumTr105B;
      }

      // The transfer count is the number of A:BEAM9 entries, whatever their values.
      xfers = loggerAIbeam9Count;

      // Create a textpane for the results

      resultsTextPane = new JTextPane();
      resultsTextPane.setCaretPosition(0);
      resultsTextPane.setMargin(new Insets(5, 5, 5, 5));

      StyledDocument styledDoc = resultsTextPane.getStyledDocument();
      // Writing with insertString needs an AbstractDocument.
      if (styledDoc instanceof AbstractDocument) {
         resultsDoc = (AbstractDocument) styledDoc;
      } else {
         System.err.println("Text pane's document isn't an AbstractDocument!");
         // Ends the whole JVM, not just this calculation.
         System.exit(-1);
      }

      resultsTextPane.setFont(new java.awt.Font("Monospaced", Font.BOLD, 15));
      resultsTextPane.setEditable(false);
      resultsTextPane.setForeground(Color.black);

      // Stacking
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "Stacking\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         // Values from 0 to 99.99 print with two integer digits; larger values print all of their
         // digits.
         resultsDoc.insertString(resultsDoc.getLength(), "Pbars stacked: " + number.format(pbarsStacked)
               + " E10\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "Time stacking: " + number.format(stackingTime)
               + " Hr\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "Average stacking rate: " + number.format(aveRate)
               + " E10/Hr\n\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      // Uptime info
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "Uptime\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         // Flag 15 (M:TR105B problem) prints every line derived from pulse counts in color[0].
         if (PbarPerformanceCalculator.controlFlags.get(15)) {
            resultsDoc.insertString(resultsDoc.getLength(), "Number of pulses while in stacking mode: "
                                                               + sumPulses + "\n", color[0]);
         } else {
            resultsDoc.insertString(resultsDoc.getLength(), "Number of pulses while in stacking mode: "
                                                               + sumPulses + "\n", color[4]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(15)) {
            resultsDoc.insertString(resultsDoc.getLength(), "Number of pulses with beam: " + sumBeamPulses
                  + "\n", color[0]);
         } else {
            resultsDoc.insertString(resultsDoc.getLength(), "Number of pulses with beam: " + sumBeamPulses
                  + "\n", color[4]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(15)) {
            resultsDoc.insertString(resultsDoc.getLength(), "Fraction of up pulses was: "
                  + number.format(fractionPulses * 100) + "%\n\n", color[0]);
         } else {
            resultsDoc.insertString(resultsDoc.getLength(), "Fraction of up pulses was: "
                  + number.format(fractionPulses * 100) + "%\n\n", color[4]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "The uptime's effect on the stacking numbers\n",
                                                                                              color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(15)) {
            resultsDoc.insertString(resultsDoc.getLength(), "Corrected time stacking: "
                  + number.format(fractionPulses * stackingTime) + " Hr\n", color[0]);
         } else {
            resultsDoc.insertString(resultsDoc.getLength(), "Corrected time stacking: "
                  + number.format(fractionPulses * stackingTime) + " Hr\n", color[4]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(15)) {
            resultsDoc.insertString(resultsDoc.getLength(), "Possible average stacking rate: "
                  + number.format(corraveRate) + " E10/Hr\n", color[0]);
         } else {
            resultsDoc.insertString(resultsDoc.getLength(), "Possible average stacking rate: "
                  + number.format(corraveRate) + " E10/Hr\n", color[4]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(15)) {
            // fractionPulses is not checked here, so a value of 0 or NaN goes straight into the
            // printed number.
            resultsDoc.insertString(resultsDoc.getLength(), "Could have stacked: "
                  + number.format(pbarsStacked / fractionPulses) + " E10/Hr\n\n", color[0]);
         } else {
            resultsDoc.insertString(resultsDoc.getLength(), "Could have stacked: "
                  + number.format(pbarsStacked / fractionPulses) + " E10/Hr\n\n", color[4]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "Recycler Transfers\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "Pbars sent to the Recycler: "
               + number.format(sumBeamShot) + " E10\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(16)) {
            resultsDoc.insertString(resultsDoc.getLength(), "Number of transfers : " + xfers + "\n",
                  color[0]);
         } else {
            resultsDoc.insertString(resultsDoc.getLength(), "Number of transfers : " + xfers + "\n",
                  color[4]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "Number of transfer sets: " + xferSets + "\n",
                                                                                              color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      // Without this guard, zero transfer sets would divide by zero and give Infinity or NaN.
      if (xferSets != 0) {
         xfersPerSet = (double) xfers / (double) xferSets;
      } else {
         xfersPerSet = 0;
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(16)) {
            resultsDoc.insertString(resultsDoc.getLength(), "Average Number of transfer per set: "
                  + number2.format(xfersPerSet) + "\n", color[0]);
         } else {
            resultsDoc.insertString(resultsDoc.getLength(), "Average Number of transfer per set: "
                  + number2.format(xfersPerSet) + "\n", color[4]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(19)) {
            resultsDoc.insertString(resultsDoc.getLength(),
                  "Time taken to shoot including reverse proton tuneup: " + number.format(shotTime) + " Hr\n",
                  color[1]);
         } else {
            resultsDoc.insertString(resultsDoc.getLength(),
                  "Time taken to shoot including reverse proton tuneup: " + number.format(shotTime) + " Hr\n",
                  color[4]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         // 100 received over 110 shot prints "90.91%". Nothing shot gives NaN.
         resultsDoc.insertString(resultsDoc.getLength(), "Transfer efficiency: "
               + number.format((sumBeamGot / sumBeamShot) * 100) + "%\n\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "Other Info\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         // Same average as the trace above, printed with two decimals.
         resultsDoc.insertString(resultsDoc.getLength(),
               "Average POT : " + number2.format(sumTr105B / sumBeamPulses) + " E12\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         resultsDoc.insertString(resultsDoc.getLength(), "Average production: " + number2.format(aveProduction)
               + " pbars/E6 protons\n\n", color[4]);
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         // Each footnote is added only when its flag is set; flags 18, 19, 24 and 25 are all
         // cleared at the start of the run.
         if (PbarPerformanceCalculator.controlFlags.get(18)) {
            resultsDoc.insertString(
                  resultsDoc.getLength(),
                  "* Red indicates a problem during data retrieval.  See the message window for details.\n",
                  color[0]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(19)) {
            resultsDoc.insertString(
                  resultsDoc.getLength(),
                  "* Blue indicates that Pbar started and/or ended in Recycler shot mode.  See the message window for details.\n",
                  color[1]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(24)) {
            resultsDoc.insertString(
                  resultsDoc.getLength(),
                  "* Missed one or more A:IBEAM9 events somewhere in the middle of the user selected time span. Calculated time shot using 13 secs per transfer.\n",
                  color[1]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }
      try {
         if (PbarPerformanceCalculator.controlFlags.get(25)) {
            resultsDoc.insertString(
                  resultsDoc.getLength(),
                  "* Missed one or more A:IBEAM7 events somewhere in the middle of the user selected time span. Calculated time shot using 13 secs per transfer.\n",
                  color[1]);
         }
      } catch (BadLocationException ble) {
         System.err.println("Couldn't insert initial text.");
      }

      // Make a frame here

      resultsLayeredPane = new JLayeredPane();
      // JLayeredPane has no layout manager by default, which is why each child below is placed
      // with setBounds. All children go on layer 1.
      resultsLayeredPane.setBorder(BorderFactory.createTitledBorder("Results"));

      JLabel title1 = new JLabel("Pbar Source Operations");
      title1.setFont(new java.awt.Font("Monospaced", Font.BOLD, 18));
      title1.setBounds(180, 10, 400, 50);
      resultsLayeredPane.add(title1, new Integer(1));

      JLabel title2 = new JLabel(startTime + " to " + stopTime);
      title2.setFont(new java.awt.Font("Monospaced", Font.BOLD, 15));
      title2.setBounds(30, 30, 550, 50);
      resultsLayeredPane.add(title2, new Integer(1));

      JLabel title3 = new JLabel("Summary");
      title3.setFont(new java.awt.Font("Monospaced", Font.BOLD, 15));
      title3.setBounds(280, 70, 400, 50);
      resultsLayeredPane.add(title3, new Integer(1));

      JScrollPane totalResultsScrollPane = new JScrollPane(resultsTextPane);

      totalResultsTextPanel = new JPanel();
      totalResultsTextPanel.setLayout(new GridLayout(1, 1));
      totalResultsTextPanel.add(totalResultsScrollPane);
      totalResultsTextPanel.setBounds(5, 110, 600, 400);

      detailResultsTextPanel = new JPanel();
      detailResultsTextPanel.setLayout(new GridLayout(1, 1));
      detailResultsTextPanel.setBounds(5, 340, 600, 175);

      resultsLayeredPane.add(totalResultsTextPanel, new Integer(1));

      resultsLayeredPane.add(detailResultsTextPanel, new Integer(1));

      // The 620 by 590 size is chosen to hold the panels, which reach down to y = 515, plus the
      // titled border.
      resultsFrame = new JSimpleControlsFrame();
      resultsFrame.setSize(620, 590);
      resultsFrame.getContentPane().setLayout(new GridLayout(1, 1));
      resultsFrame.setTitle(" Results ");

      resultsFrame.getContentPane().add(resultsLayeredPane);

      resultsFrame.setEnabled(true);
      resultsFrame.setVisible(true);
      resultsFrame.setResizable(false);
      // Passing null centers the frame on the screen.
      resultsFrame.setLocationRelativeTo(null);

   }

   /**
    * These handlers are empty, so mouse events delivered to this object have no effect.
    */
   public void mouseClicked(MouseEvent e) {
   }

   public void mousePressed(MouseEvent e) {
   }

   public void mouseReleased(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   public void mouseDragged(MouseEvent e) {
   }

   public void mouseMoved(MouseEvent e) {
   }

   /**
    * Records the table cell under the pointer and repaints the table. detailsTable must be
    * assigned before this adapter receives events.
    */
   class MyMouseAdapter extends MouseMotionAdapter {
      public void mouseMoved(MouseEvent e) {
         // rowAtPoint and columnAtPoint return -1 when the pointer is outside all rows or columns.
         itsRow = detailsTable.rowAtPoint(e.getPoint());
         itsColumn = detailsTable.columnAtPoint(e.getPoint());
         
         detailsTable.repaint();
      }
   }

   // createProgressBar
   private void createProgressBar(int start, int end, String title, boolean state) {
      // start and end set the bar's range. Passing state as true makes the bar indeterminate and
      // hides the percentage text.
      testingProgress = new JProgressBar(start, end);
      testingProgress.setIndeterminate(state);
      testingProgress.setEnabled(true);
      testingProgress.setVisible(true);
      // Percentage text is painted only for a determinate bar.
      if (state == false) {
         testingProgress.setStringPainted(true);
      }

      // A new frame is made on every call and replaces the stored reference. Callers dispose the
      // old frame before calling again.
      testingProgressFrame = new JSimpleControlsFrame();
      testingProgressFrame.setSize(400, 75);
      testingProgressFrame.getContentPane().setLayout(new GridLayout(1, 1));
      testingProgressFrame.getContentPane().add(testingProgress);
      testingProgressFrame.setTitle(title);

      testingProgress.setEnabled(true);
      testingProgressFrame.setVisible(true);
      testingProgressFrame.setLocationRelativeTo(null);
   }
}
