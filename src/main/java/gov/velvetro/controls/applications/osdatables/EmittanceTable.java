/*
 * Builds HTML tables and a JPEG chart of per-bunch emittance for one store. The constructor reads
 * a bit mask and, for each set bit, opens a new output stream with TableMaker.printNewStart, sets
 * the titles and calls buildEmittance. buildEmittance walks the states of an EmittanceTableStates
 * list, picks raw Emittance or corrected TeVEmittance data for each state, and hands it to a
 * buildRowFor or buildAverageRowFor method chosen by the state's algorithm letter. Those methods
 * print rows to the shared stream dos and append a mean and a mean plus or minus sigma per row to
 * lists that buildChart draws under the table. Antiproton tables first call headingsForRecycler,
 * which fills the fromRecycler flags that the Recycler row builders read.
 */
package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.ChartMaker;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaphysics.Constants;
import gov.velvetro.controls.applications.osdaphysics.Emittance;
import gov.velvetro.controls.applications.osdaphysics.EmittanceData;
import gov.velvetro.controls.applications.osdaphysics.NoSetsForVariableException;
import gov.velvetro.controls.applications.osdaphysics.NoSuchStoreException;
import gov.velvetro.controls.applications.osdaphysics.TeVEmittance;

import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/***********************************************
 *
 * <br>
 * This application looks at each bunch measured emittance in a store and builds
 * HTML tables that show each emittance data
 * <br>
 *
 * <br>
 * @see          EmittanceTableStates
 *
 *************************************************/

public class  EmittanceTable {
     /** types specify energy and plane.*/
     public static final int HORIZONTAL_PROTON   = 1;       /** Horizontal emittance on protons. */
     /**
      * The type values are distinct powers of two (1, 2, 4 up to 128), so a caller can OR them
      * into one toBuild mask; for example HORIZONTAL_ANTIPROTON | VERTICAL_ANTIPROTON |
      * AVERAGE_ANTIPROTON is 8 + 16 + 128 = 152 and makes the constructor write those three tables
      * and nothing else.
      */
     public static final int VERTICAL_PROTON     = 2;       /** Vertical emittance on protons. */
     public static final int LONGITUDINAL_PROTON  = 4;      /** Longitudinal emittance on protons */
     public static final int HORIZONTAL_ANTIPROTON = 8;     /** Horizontal emittance on antiprotons. */
     public static final int VERTICAL_ANTIPROTON   = 16;    /** Vertical emittance on antiprotons. */
     public static final int LONGITUDINAL_ANTIPROTON = 32;  /** Longitudinal emittance on antiprotons. */
     /**
      * AVERAGE_PROTON and AVERAGE_ANTIPROTON are also passed to buildEmittance as its
      * emittanceType, whereas for the plane bits the constructor passes 1025, 1026 or 1027 instead
      * of the bit value.
      */
     public static final int AVERAGE_PROTON          = 64;    /** Mean protons emittance computed from horizontal and vertical. */
     public static final int AVERAGE_ANTIPROTON      = 128 ;   /** Mean antiprotons emittance computed from data. */
     /** Upper limit for emittance to be defined as good */
     public static final int CHART_HIGH_LIMIT = 70;
     /** Lower limit for emittance to be defined as good */
     public static final int CHART_LOW_LIMIT  = 0;
     /** String sets color blue to separate data from Recycler **/
     private static final String RECYCLER_COLOR = "blue";
     /** 
      * true if no data in store  
      */
     private boolean empty = false;
     /** 
      * if true prints chart under table. 
      */
     private boolean makeChart = true; 
     /** Output table directory. */
     private String dir = "";
     /** Headings on rows. */
     private String[] headings = new String[] {"Title", "Avg.", "Var."};
     /** Store used to build tables. */
     private Store theStore;
     /** Stream. */
     private PrintStream dos;
     /** Provides number format. */
     private NumberFormat nf;
     /** Utility class for tables. */
     private TableMaker tableMaker;
     /** Store start time (unix). */
     private double startTime;
     /** Utility doa. */
     private Utilities utils;
     /** Docfile title. */
     private String tableTitle ;
     /** Chart file title. */
     private String chartTitle ;
     /** Name of file. */
     private String docFileName;
     /** Name of report file. */
     private String reportFileName;
     /** 
      * level of debugging. 
      */
     private int debug = 0;
     /** Recycler shot store. */
     private Store theRecyclerShot;
     /**
      * Store for the pbar transfer shot that belongs to theStore. buildRowForRecycler and
      * buildAverageRowForRecycler rebuild it on every call, and buildRowForLongitudinalRecycler
      * reads it without building it, so that method only works after buildRowForRecycler has set
      * it.
      */
     private Store pbarTransferShot;
     /** 
      * bunch identification, true for values from Recycler 
      */
     private boolean fromRecycler[] = new boolean [10];
     /** 
      * data collected in Recycler 
      */
     private boolean hasRecyclerData = false;
     /** 
      * data collected in Accumulator   
      */
     private boolean hasAccumulatorData = false;

     /*************************************
      *
      *  Getter and other methods
      *
      **************************************/
      /** Returns the output detination directory to which the files will be written.
      *@return                 Directory specification.
      */
     public String getDir() {
          // Holds the directory of the report file as derived by the constructor, unless setDir
          // has replaced it since.
          return dir;
     }
     /** Returns the current store object.
      *@return                 The store.
      */
     public Store getStore() {
          // Returns the store built from the constructor's store argument, or the one last passed
          // to setStore.
          return theStore;
     }
     /** Sets the output detination directory to which the files will be written.
      *@param  directory       Directory specification.
      */
     public void setDir(String directory) {
          // Only the field changes: the constructor has already written its tables, so a new value
          // reaches only later buildChart calls, which save the JPEG under dir.
          dir = directory;
     }
     /** Sets the current store obaject. The given store may not come from calls
      * to a database, rather it may be built from other system, including
      * sddsfiles.
      *@param  store           Store object.
      */
     public void setStore(Store store) {
          // headingsForRecycler and the Recycler row builders read theStore for variables and shot
          // numbers, while buildEmittance reads its own aStore argument for every other row, so
          // the two can differ after this call.
          theStore = store;
     }
     /** Returns true is this store was empty.
      *@return                 True is store did not have data.
      */
     public boolean isEmpty() {
          // True only when the constructor's C:CASE probe reported an error; the constructor then
          // returned before writing any table.
          return empty;
     }

     /** Builds the emittance tables selected by the bit mask toBuild
      * for the given store.
      *
      */
     public EmittanceTable(String aFileName, String store,
                           int toBuild) {

          /***********************
           ** but first ...
           **    set directories for use
           *************************/
          reportFileName =  aFileName;
          // dir keeps everything up to and including the last slash:
          // "/w/tables/x/EmittanceStore.html" gives "/w/tables/x/". A name with no slash gives
          // lastIndexOf -1, so dir becomes empty.
          dir = reportFileName.substring(0,aFileName.lastIndexOf("/")+1);
          // docDir is cut seven characters after the start of the last "tables" in dir, that is
          // just after "tables/": "/w/tables/x/" gives "/w/tables/". The per-type HTML files go
          // there, one level above dir in this example.
          String docDir = dir.substring(0,(dir.lastIndexOf("tables")+7));

          // Every table built by this constructor reads this one Store; the store argument is also
          // appended to every table and chart title.
          theStore = new Store(store);
          theStore.setTimingStatements(false);
          tableMaker = new TableMaker();  // to build tables
          utils = new  Utilities();  // to get to utility methods.

          String color = "white";

          // numbers are printed with at most one fraction digit
          nf = NumberFormat.getNumberInstance();
          // Only a maximum is set, so whole numbers lose their fraction: 12.0 prints as "12" and
          // 12.36 as "12.4".
          nf.setMaximumFractionDigits(1);

          // Reassigned in each block before buildEmittance, where it picks the proton or the
          // antiproton state list.
          boolean aProton = true;

          /*************************************
           ** Declare variables
           ******************************/
          Variable aTemporary;

          /*************************************
           ** Check if store is empty.
           ******************************/
          aTemporary = tableMaker.getOneVariable("ColliderShot","Inject Protons","C:CASE",theStore);

          // The probe reads C:CASE for the "Inject Protons" case of ColliderShot; an error there
          // is taken to mean the store holds no data, so empty is set and no table file is opened.
          if (aTemporary.hasError()){
               empty=true;
               return;
          }
          else{  // store is not empty!
               // Read once and passed to every printNewStart call below, so all tables from one
               // constructor carry the same start time.
               startTime = theStore.getStartTime();

              /*************************************
               ** Start building tables. One call
               ** to buildEmittance builds one table.
               *****************************************/
               if((toBuild & HORIZONTAL_PROTON) > 0){
                    /********************************************************
                     **    horizontal
                     *******************************************************/
                    tableTitle   = "Proton Horizontal Emittance for store# "
                              + store ;
                    // Proton tables reuse the table title for the chart; the antiproton blocks
                    // keep a separate chart title because their table title carries HTML font
                    // markup.
                    chartTitle   = tableTitle;
                    // Each table type has a fixed file name under docDir, so building the same
                    // type for another store overwrites the earlier file.
                    docFileName  = docDir+"EmittanceHorizontalProtonTxt.html";
                    // printNewStart returns the stream for this table and it replaces dos, which
                    // every row method writes to; buildEmittance ends the table with printEnd
                    // before the next block opens a new stream.
                    dos = tableMaker.printNewStart(reportFileName,"Bunch ",headings,
                              tableTitle,docFileName,startTime);
                    aProton     = true;
                    // 1025 is the type the horizontal blocks pass; buildEmittance treats 1025 and
                    // 1026 as transverse and 1027 as longitudinal.
                    buildEmittance(theStore,1025,aProton);
               }

               // Same pattern as the horizontal block with type 1026, writing to its own HTML
               // file.
               if((toBuild & VERTICAL_PROTON) > 0){
                    /********************************************************
                     **    vertical
                     ********************************************************/
                    tableTitle   = "Proton Vertical Emittance for store# "+ store ;
                    chartTitle   = tableTitle;
                    docFileName  = docDir+"EmittanceVerticalProtonTxt.html";
                    dos = tableMaker.printNewStart(reportFileName,"Bunch ",headings,
                              tableTitle,docFileName,startTime);
                    aProton     = true;
                    // Proton vertical table; the states come from
                    // addProtonTransverseEmittanceStates, as for the horizontal one.
                    buildEmittance(theStore,1026,aProton);
               }

               // The antiproton blocks differ from the proton ones in three ways: the bunch
               // headings come from headingsForRecycler, the table title explains the colour key,
               // and the heading array is passed to printNewStart instead of the single string
               // "Bunch ".
               if((toBuild & HORIZONTAL_ANTIPROTON) > 0){
                    /********************************************************
                     **    horizontal
                     ********************************************************/
                    aProton = false;
                    // Must run before buildEmittance: it resets fromRecycler and
                    // hasAccumulatorData from this store's V:NPBSRC values and may set
                    // hasRecyclerData, all of which the Recycler row builders read.
                    String[] bunchHeadings = headingsForRecycler();
                    // The title carries literal HTML so that the table page shows the colour key;
                    // RECYCLER_COLOR is the same colour used for the Recycler headings and cells.
                    tableTitle   = "AntiProton Horizontal Emittance for store# " + store
                              + "( black = from Accumulator, <font color=\"" + RECYCLER_COLOR +"\""
                              + "> blue = from Recycler) </font>" ;
                    // The chart title is plain text because it is drawn into the image, where HTML
                    // tags would show as characters.
                    chartTitle   = "AntiProton Horizontal Emittance for store# "
                              + store ;
                    docFileName  = docDir+"EmittanceHorizontalAntiprotonTxt.html";
                    dos = tableMaker.printNewStart(reportFileName,bunchHeadings,headings,
                              tableTitle,docFileName,startTime);
                    // Antiproton horizontal reuses type 1025; aProton false switches
                    // buildEmittance to the antiproton state lists.
                    buildEmittance(theStore,1025, aProton);
               }

               if ((toBuild & VERTICAL_ANTIPROTON) > 0) {
                    /********************************************************
                     **    vertical
                     ********************************************************/
                    aProton = false;
                    String[] bunchHeadings = headingsForRecycler();
                    tableTitle   = "AntiProton Vertical Emittance for store# " + store
                              + "( black = from Accumulator, <font color=\"" + RECYCLER_COLOR +"\""
                              + "> blue = from Recycler) </font>" ;
                    // Vertical antiproton chart title, again without the HTML colour key.
                    chartTitle   = "AntiProton Vertical Emittance for store# "+ store ;
                    docFileName  = docDir+"EmittanceVerticalAntiprotonTxt.html";
                    dos = tableMaker.printNewStart(reportFileName,bunchHeadings,headings,
                              tableTitle,docFileName,startTime);
                    // Type 1026 with aProton false fills the table from the antiproton transverse
                    // states.
                    buildEmittance(theStore,1026, aProton);
               }

               // The blocks run in a fixed order that is not the bit order: average antiproton
               // (128) is built before average proton (64), and both before the longitudinal
               // tables (4 and 32).
               if ((toBuild & AVERAGE_ANTIPROTON) > 0) {
                    /********************************************************
                     **    average
                     ********************************************************/
                    aProton = false;
                    String[] bunchHeadings = headingsForRecycler();
                    tableTitle   = "AntiProton Average Emittance for store# " + store
                     + "( black = from Accumulator, <font color=\"" + RECYCLER_COLOR +"\""
                     + "> blue = from Recycler) </font>" ;
                    // Plain chart title for the average antiproton table.
                    chartTitle   = "AntiProton Average Emittance for store# " + store ;
                    docFileName  = docDir+"EmittanceAverageAntiprotonTxt.html";
                    dos = tableMaker.printNewStart(reportFileName,bunchHeadings,headings,
                                                   tableTitle,docFileName,startTime);
                    // The bit value itself is the type here; buildEmittance sees
                    // AVERAGE_ANTIPROTON and builds rows from horizontal and vertical data
                    // together.
                    buildEmittance(theStore,AVERAGE_ANTIPROTON, aProton);
               }

               if ((toBuild & AVERAGE_PROTON) > 0) {
                    /********************************************************
                     **    average
                     ********************************************************/
                    aProton     = true;
                    // Proton average needs no Recycler headings, so the single "Bunch " heading is
                    // used as for the other proton tables.
                    tableTitle   = "Proton Average Emittance for store# "
                              + store ;
                    chartTitle   = tableTitle;
                    docFileName  = docDir+"EmittanceAverageProtonTxt.html";
                    dos = tableMaker.printNewStart(reportFileName,"Bunch ",headings,
                                                   tableTitle,docFileName,startTime);
                    // AVERAGE_PROTON selects the average branch in buildEmittance, which pairs
                    // types 1025 and 1026 for each state.
                    buildEmittance(theStore, AVERAGE_PROTON, aProton);
               }

               if( (toBuild & LONGITUDINAL_PROTON) > 0) {
                    /********************************************************
                     **    longitudinal
                     ********************************************************/
                    aProton     = true;
                    // Longitudinal proton table; buildEmittance labels its chart axis "eV * sec"
                    // instead of "pi mm mRad".
                    tableTitle   = "Proton Longitudinal Emittance for store# " + store ;
                    chartTitle   = tableTitle;
                    docFileName  = docDir+"EmittanceLongitudinalProtonTxt.html";
                    dos = tableMaker.printNewStart(reportFileName,"Bunch ",headings,
                                                   tableTitle,docFileName,startTime);
                    // Type 1027 makes buildEmittance load the proton longitudinal states.
                    buildEmittance(theStore, 1027, aProton);
               }

               if((toBuild & LONGITUDINAL_ANTIPROTON) > 0) {
                    /********************************************************
                     **    longitudinal
                     ********************************************************/
                    aProton = false;
                    // The longitudinal antiproton table also gets Recycler colouring, and its
                    // Recycler rows are built by buildRowForLongitudinalRecycler through
                    // buildRowForRecycler.
                    String[] bunchHeadings = headingsForRecycler();
                    tableTitle   = "AntiProton Longitudinal Emittance for store# " + store
                              + "( black = from Accumulator, <font color=\"" + RECYCLER_COLOR +"\""
                              + "> blue = from Recycler) </font>" ;
                    chartTitle   = "AntiProton Longitudinal Emittance for store# " + store ;
                    docFileName  = docDir+"EmittanceLongitudinalAntiprotonTxt.html";
                    dos = tableMaker.printNewStart(reportFileName,bunchHeadings,headings,
                                                   tableTitle,docFileName,startTime);
                    // Last table of the constructor; the constructor returns after this and every
                    // opened stream has been ended by buildEmittance.
                    buildEmittance(theStore,1027, aProton);
               }

          }


     } //  end of constructor
     /**
      * Returns bunch headings for antiproton tables and, as a side effect, records per entry
      * whether the pbars came from the Recycler; each entry of the source variable covers four
      * consecutive bunch headings.
      */
     private String[] headingsForRecycler(){
          // Forty slots are allocated; with values indices 1 to 9, j runs 1, 5 up to 33 and
          // headings 1 to 36 are the ones coloured.
          String[] bunchHeadings = new String[40];
          Variable source = tableMaker.getOneVariable("ColliderShot","Inject Pbars",
                                                      "V:NPBSRC",theStore);
          // One value per set of the "Inject Pbars" case; index 0 is skipped by the loop, so
          // entries line up with set numbers from 1.
          double[] values = source.getValsInSets();
          //  check which bunches came from Recycler based on values.
          // Result is s flag array.
          for(int i = 0; i < bunchHeadings.length; i++) bunchHeadings[i] = "Bunch ";
          // go bunch by bunch.
          int count = 0;
          // j is the first heading of entry i, j = 4 * (i - 1) + 1: entry 1 owns headings 1 to 4,
          // entry 3 owns headings 9 to 12.
          int j = 1;
          // Slot 0 is never a bunch entry; the row builders read fromRecycler from index 1 to 9
          // only.
          fromRecycler[0] = false;
          for (int i = 1; i < values.length; i++){
               // An exact value of 2.0 marks a Recycler entry. Example: values[3] equal to 2.0
               // sets fromRecycler[3], makes j 9 and paints headings 9 to 12 in RECYCLER_COLOR.
               if(values[i] == 2.0){
                    fromRecycler[i] = true;
                    hasRecyclerData = true;
                    bunchHeadings[j]   = "<font color=\"" + RECYCLER_COLOR + "\"> Bunch ";
                    bunchHeadings[j+1] = "<font color=\"" + RECYCLER_COLOR + "\"> Bunch ";
                    bunchHeadings[j+2] = "<font color=\"" + RECYCLER_COLOR + "\"> Bunch ";
                    bunchHeadings[j+3] = "<font color=\"" + RECYCLER_COLOR + "\"> Bunch ";
                    count++;
               }
               else fromRecycler[i] = false;
               // j advances for every entry, Recycler or not, so each entry keeps its own four
               // headings.
               j += 4;
          }
          // sets flag for having data from Accumulator
          hasAccumulatorData = (count < 9);
          // hasAccumulatorData was set just above to true unless nine entries came from the
          // Recycler; two Recycler entries give count 2, so both Recycler and Accumulator
          // variables are fetched later.
          return bunchHeadings;
     }
     /**
      * Once the state class has been set (with run specific information), this method will
      * build the table of Emittance for that state.
      * 
      * @param aStore                                                                
      *                           particular store for which table is to be built.       
      * @param emittanceType                                                         
      *                           type of emittance: derives from particle            
      *                           and plane                                       
      * @param aProton
      *                           true for protons, false for antiprotons
      */ 
     public void buildEmittance(Store aStore, int emittanceType,
                                boolean aProton) {
          // The four lists grow in step, one element per row printed by the A to F builders, and
          // feed buildChart; the Recycler row builders print rows without adding to them, so those
          // rows do not appear in the chart.
          List<Double> dataSetList   = new ArrayList<Double>();
          List<Double> minDataSet    = new ArrayList<Double>();
          List<Double> maxDataSet    = new ArrayList<Double>();
          List<String> categoriesForChart  = new ArrayList<String>();

          /**********************
           * Set up data
           **************************/
          Emittance em = null;
          // Horizontal and vertical objects are reused for the average types; they are reassigned
          // for each state and never carried between states.
          Emittance h_em = null;
          Emittance v_em = null;

          // The TeVEmittance references are used on the corrected-data path, the Emittance ones on
          // the raw path.
          TeVEmittance tem = null;
          TeVEmittance h_tem = null;
          TeVEmittance v_tem = null;

          /**********************************************
           *  Build the state list
           *
           *  and  variables
           ************************************************/
          String currentHeading = "";
          // The list starts empty for the "ColliderShot" owner; the calls below add the proton or
          // antiproton states for the plane type.
          EmittanceTableStates stateList = new EmittanceTableStates("ColliderShot");
          /*  Add the individual--atomic, as we say--emittance methods.
           ********/
          String units = "";  // label for vertical axis of
          // the chart.
          if (emittanceType == 1025 ||
                    emittanceType == 1026 ||
                    emittanceType == AVERAGE_PROTON ||
                    emittanceType == AVERAGE_ANTIPROTON) {
               // The transverse and both average types share one axis label and one state list,
               // since an average row is built from the horizontal and vertical data of the same
               // state.
               units = "pi mm mRad";
               // aProton decides which transverse states are added, so the same emittanceType
               // gives different rows for protons and antiprotons.
               if (aProton) stateList.addProtonTransverseEmittanceStates();
               else        stateList.addAntiProtonTransverseEmittanceStates();

          } else if (emittanceType == 1027) {
               // Longitudinal data is labelled in eV * sec and uses the separate longitudinal
               // state lists.
               units = "eV * sec";
               if (aProton) stateList.addProtonLongitudinalEmittanceStates();
               else         stateList.addAntiProtonLongitudinalEmittanceStates();
          }


          // Declared outside the loop so the catch blocks below can still report its case and
          // accelerator.
          EmittanceState aState =  null;

          // One pass per state; each pass prints zero or more rows and, for the A to F builders,
          // adds matching chart entries.
          for (int i = 0; i < stateList.getNumberOfStates(); i++) {

               aState = stateList.getEmittanceState(i);

               // A section row is printed only when the top heading changes: states headed X, X, Y
               // give two section rows, one before the first X and one before Y.
               if (!aState.getTopHeading().equals(currentHeading)) {
                    tableMaker.printEmptyRow(aState.getTopHeading(), "#CCFFFF", dos);
                    currentHeading = aState.getTopHeading();
               }

               // Rows read from aStore unless the state's case is owned by "PbarTransferShot", in
               // which case the data comes from aStore.getPbarTransferShot().
               Store eStore = aStore;
               //
               // If Pbar transfer from Accum. to MI
               //
               if(aState.getCase().getOwner().equals("PbarTransferShot") )
                    eStore = aStore.getPbarTransferShot();

               // Exceptions are handled per state, so one failing state turns into an error row,
               // or for NoSuchStoreException ends the loop, without losing the table end and
               // chart.
               try {
                    // The average types build each row from both horizontal (1025) and vertical
                    // (1026) data of the same state.
                    if ((emittanceType == AVERAGE_PROTON) ||
                              (emittanceType == AVERAGE_ANTIPROTON ) ) {
                         //
                         //  first checks the accelerator.
                         //  accelerator 30011 with case below 14 (except 9) uses corrected data,
                         //  otherwise raw data is used.
                         //
                         if ((aState.getAccelerator() == 30011) &&
                               (aState.getCase().ic < 14) && (aState.getCase().ic != 9)   ) {
                              //
                              //       get both horizontal and vertical corrected data
                              //
                              int[] h_Detector = aState.deriveDetector(1025);
                              // Only the first element of deriveDetector's result is used;
                              // horizontal and vertical each get their own detector from the same
                              // state.
                              h_tem = new TeVEmittance(eStore, aState, h_Detector[0], 1025);
                              // debug stays 0 in this class, so the emittance objects run at their
                              // lowest debug level.
                              h_tem.setDebug(debug);
                              int[] v_Detector = aState.deriveDetector(1026);
                              v_tem = new TeVEmittance(eStore, aState, v_Detector[0], 1026);
                              v_tem.setDebug(debug);
                              //
                              //  Build data
                              // get the right algorithm
                              //
                              h_tem.generateCorrectedData();
                              // Corrected data has to be generated on both objects before the row
                              // builders call getCorrectedData on them.
                              v_tem.generateCorrectedData();
                              //
                              if (aState.getAlgorythm().equals("A")) {
                                   // The algorithm letter selects the row shape; a letter other
                                   // than A, B, C, D or F prints no row and adds nothing to the
                                   // chart.
                                   buildAverageRowForA(aState.getHeading(), h_tem, v_tem,
                                                       dataSetList, minDataSet, maxDataSet, categoriesForChart);
                              } else if (aState.getAlgorythm().equals("B")) {
                                   buildAverageRowForB(aState.getHeading(), h_tem, v_tem,
                                                       dataSetList, minDataSet, maxDataSet, categoriesForChart);
                              } else if (aState.getAlgorythm().equals("C")) {
                                   buildAverageRowForC(aState.getHeading(), h_tem, v_tem,
                                                       dataSetList, minDataSet, maxDataSet, categoriesForChart);
                              } else if (aState.getAlgorythm().equals("D")) {
                                   buildAverageRowForD(aState.getHeading(), h_tem, v_tem,
                                                       dataSetList, minDataSet, maxDataSet, categoriesForChart);
                              } else if (aState.getAlgorythm().equals("F")) {
                                   buildAverageRowForF(aState.getHeading(), h_tem, v_tem,
                                                       dataSetList, minDataSet, maxDataSet, categoriesForChart);
                              }
                         } 
                         else {
                              //
                              //       get both horizontal and vertical -  other accellerators
                              //
                              int[] h_Detector = aState.deriveDetector(1025);
                              // Raw path for the average types: every accelerator other than
                              // 30011, and 30011 with case 9 or 14 and above.
                              h_em = new Emittance(eStore, aState, h_Detector[0], 1025);
                              h_em.setDebug(debug);
                              int[] v_Detector = aState.deriveDetector(1026);
                              v_em = new Emittance(eStore, aState, v_Detector[0], 1026);
                              v_em.setDebug(debug);
                              //
                              //  Build data
                              // get the right algorithm
                              //
                              // if data comes from Recycler: just assign the single value
                              // otherwise use the regular procedure.
                              //
                              if(aState.getAlgorythm().equals("Recycler") ) {
                                   // A "Recycler" state is only recognised on this raw path; the
                                   // Emittance objects built above are not fetched, and the row
                                   // comes from the Recycler and pbar transfer shot variables.
                                   buildAverageRowForRecycler(aState.getHeading());
                              }
                              else{  //Data is NOT from Recycler
                                   // A failed fetch is only reported on the console; the row is
                                   // still built from whatever data the object holds.
                                   if (!h_em.fetchFrontEndDataForRawEmittance()) {
                                        System.out.println("ERROR: in fetching horizontal emittance.");
                                   }
                                   if (!v_em.fetchFrontEndDataForRawEmittance()) {
                                        System.out.println("ERROR: in fetching vertical emittance.");
                                   }
                                   //
                                   if (aState.getAlgorythm().equals("A")) {
                                        // Same dispatch as the corrected branch, with raw
                                        // Emittance objects instead of TeVEmittance.
                                        buildAverageRowForA(aState.getHeading(),
                                                            h_em, v_em, dataSetList, minDataSet, maxDataSet, categoriesForChart);
                                   } else if (aState.getAlgorythm().equals("B")) {
                                        buildAverageRowForB(aState.getHeading(),
                                                            h_em, v_em, dataSetList, minDataSet, maxDataSet, categoriesForChart);
                                   } else if (aState.getAlgorythm().equals("C")) {
                                        buildAverageRowForC(aState.getHeading(),
                                                            h_em, v_em, dataSetList, minDataSet, maxDataSet, categoriesForChart);
                                   } else if (aState.getAlgorythm().equals("D")) {
                                        buildAverageRowForD(aState.getHeading(),
                                                            h_em, v_em, dataSetList, minDataSet, maxDataSet, categoriesForChart);
                                   } else if (aState.getAlgorythm().equals("F")) {
                                        buildAverageRowForF(aState.getHeading(),
                                                            h_em, v_em, dataSetList, minDataSet, maxDataSet, categoriesForChart);
                                   }
                              }
                         }
                    }  //  END OF AVERAGE SECTION
                    //  //////////////// NOT AVERAGE
                    else {
                         //
                         //   first checks the accelerator and case:
                         //   accelerator 30011 uses corrected data,
                         //   everything else uses raw data or the Recycler values.
                         //
                         int[] aDetector = aState.deriveDetector(emittanceType);
                         // Corrected transverse data needs accelerator 30011, a case below 14 and
                         // not 9; for example case 12 is corrected, while case 9 and case 15 use
                         // raw data.
                         boolean correctedTransverse =  aState.getAccelerator() == 30011 &&
                                 emittanceType != 1027 &&
                                 aState.getCase().ic != 9  &&
                                 aState.getCase().ic < 14;
                         // The longitudinal rule drops the case-below-14 limit: with accelerator
                         // 30011, case 15 is corrected for type 1027 but raw for 1025 and 1026.
                         boolean correctedLongitudinal =  aState.getAccelerator() == 30011 &&
                                 emittanceType == 1027 &&
                                 aState.getCase().ic != 9;
                         if ( correctedTransverse || correctedLongitudinal ) {
                              // The corrected object is generated right away so the row builders
                              // can read getCorrectedData.
                              tem = new TeVEmittance(eStore, aState, aDetector[0],emittanceType);
                              tem.generateCorrectedData();
                              //
                              if (aState.getAlgorythm().equals("A")) {
                                   // Each letter picks a row layout: A diagonal over sets, B every
                                   // set, C last set, D growing rows, F groups of four bunches
                                   // from mapped sets.
                                   buildRowForA(aState.getHeading(), tem, dataSetList,
                                                minDataSet, maxDataSet, categoriesForChart);
                              } else if (aState.getAlgorythm().equals("B")) {
                                   buildRowForB(aState.getHeading(), tem, dataSetList,
                                                minDataSet, maxDataSet, categoriesForChart);
                              } else if (aState.getAlgorythm().equals("C")) {
                                   buildRowForC(aState.getHeading(), tem, dataSetList,
                                                minDataSet, maxDataSet, categoriesForChart);
                              } else if (aState.getAlgorythm().equals("D")) {
                                   buildRowForD(aState.getHeading(), tem, dataSetList,
                                                minDataSet, maxDataSet, categoriesForChart);
                              } else if (aState.getAlgorythm().equals("F")) {
                                   buildRowForF(aState.getHeading(), tem, dataSetList,
                                                minDataSet, maxDataSet, categoriesForChart);
                              }

                         }  else {
                              //    ---- Load Bunch emittance  ---
                              //   build entire atomic state emittance data for regular machines
                              //
                              if (aState.getAlgorythm().equals("Recycler") ) {
                                   // The type is passed on so buildRowForRecycler can choose
                                   // horizontal, vertical or longitudinal variables.
                                   buildRowForRecycler(aState.getHeading(), emittanceType);
                              }
                              else{
                                   //
                                   //    ----- get emittance directly
                                   //
                                   em = new Emittance(eStore, aState, aDetector[0],emittanceType);
                                   // Raw Emittance objects get the debug level before fetching;
                                   // the corrected tem above is not given one.
                                   em.setDebug(debug);
                                   // As in the average path, a failed fetch only prints a message
                                   // and the row is still attempted.
                                   if (!em.fetchFrontEndDataForRawEmittance()) {
                                        System.out.println("ERROR: in fetching emittance.");
                                   }
                                   // Same letter dispatch as the corrected path, on raw data.
                                   if (aState.getAlgorythm().equals("A")) {

                                        buildRowForA(aState.getHeading(), em, dataSetList,
                                                     minDataSet, maxDataSet, categoriesForChart);
                                   } else if (aState.getAlgorythm().equals("B")) {

                                        buildRowForB(aState.getHeading(), em, dataSetList,
                                                     minDataSet, maxDataSet, categoriesForChart);
                                   } else if (aState.getAlgorythm().equals("C")) {
                                        buildRowForC(aState.getHeading(), em, dataSetList,
                                                     minDataSet, maxDataSet, categoriesForChart);
                                   } else if (aState.getAlgorythm().equals("D")) {
                                        buildRowForD(aState.getHeading(), em, dataSetList,
                                                     minDataSet, maxDataSet, categoriesForChart);

                                   } else if (aState.getAlgorythm().equals("F")) {
                                        buildRowForF(aState.getHeading(), em, dataSetList,
                                                     minDataSet, maxDataSet, categoriesForChart);

                                   }
                              }
                         } // end of build row regular.
                    } // end of not average


               }
               catch (NoSuchStoreException e) {
                    // A missing store ends the whole state loop through break, so later states get
                    // no row; the chart and printEnd after the loop still run.
                    System.out.println("In EmittanceTable: caught NoSuchStoreException");
                    e.printStackTrace();
                    System.out.println("The Case number is:"+aState.getCase().ic);
                    System.out.println("The Accellerator is:"+aState.getAccelerator());
                    break;
               }
               catch (NoSetsForVariableException e) {
                    System.out.println("In EmittanceTable: caught NoSetsForVariableException");
                    System.out.println("The Case number is:"+aState.getCase().ic);
                    System.out.println("The Accellerator is:"+aState.getAccelerator());
                    // Unlike the break above, the loop continues after printing an error row in
                    // light orange for this state's heading.
                    tableMaker.printErrorRow(38,aState.getHeading(),
                                             "#FDD5B9",dos);
               }
               catch (RuntimeException e) {
                    // Any other runtime failure of this state, such as an index past the end of a
                    // data array, also becomes an error row and the loop goes on.
                    System.out.println("In EmittanceTable: caught RuntimeException");
                    System.out.println("The Case number is:"+aState.getCase().ic);
                    System.out.println("The Accellerator is:"+aState.getAccelerator());
                    tableMaker.printErrorRow(38,aState.getHeading(),
                                             "#FDD5B9",dos);
               }
               catch (Exception e) {
                    // Checked exceptions not caught above get the same error row treatment.
                    System.out.println("General eception.");
                    System.out.println("The Case number is:"+aState.getCase().ic);
                    System.out.println("The Accellerator is:"+aState.getAccelerator());
                    tableMaker.printErrorRow(38,aState.getHeading(),
                                             "#FDD5B9",dos);
               }

          }
          /*******************************/
          /*    BUILD CHART              */
          /*******************************/
          String imageFile ;
          // makeChart is initialised true and not changed in this class, so every table gets a
          // chart image.
          if (makeChart) {
               // The chart holds one point per row added by the A to F builders, in table order.
               imageFile = buildChart(dataSetList,
                                      minDataSet, maxDataSet, categoriesForChart, units);
               tableMaker.includeImage(imageFile, dos);
          }
          // printEnd closes this table's output; nothing else is written to this dos afterwards.
          tableMaker.printEnd(dos);

     }

     /**
      * Raw wrapper: getRawData returns the sets as an array indexed by set number, which the array
      * overload reads from index 1.
      */
     private void buildRowForA(String aHeading, Emittance em, List<Double> dataSetList, List<Double> minDataSet,
                               List<Double> maxDataSet, List<String> categoriesForChart) {
          EmittanceData[] eData = em.getRawData();
          buildRowForA(aHeading, eData, dataSetList,  minDataSet,
                       maxDataSet, categoriesForChart) ;
     }
     /**
      * Corrected wrapper: same array layout taken from getCorrectedData.
      */
     private void buildRowForA(String aHeading, TeVEmittance tevem, List<Double> dataSetList, List<Double> minDataSet,
                               List<Double> maxDataSet, List<String> categoriesForChart) {
          EmittanceData[] eData = tevem.getCorrectedData();
          buildRowForA(aHeading, eData, dataSetList,  minDataSet,
                       maxDataSet, categoriesForChart) ;
     }

     /**
      * Builds one row along the diagonal: bunch i takes value i-1 of set i, so with N bunches
      * eData must hold sets 1 to N.
      */
     private void buildRowForA(String aHeading, EmittanceData[] eData, List<Double> dataSetList, List<Double> minDataSet,
                               List<Double> maxDataSet, List<String> categoriesForChart) {
          // Row layout shared by printFullRow calls: slot 0 mean, slot 1 sigma, slots 2 to N+1
          // bunch values.
          double[] myData = new double[Constants.getDefaultNumBunches()+2];
          double[] tmp = new double[Constants.getDefaultNumBunches()];
          // Example: set 5 gives its value at index 4, which lands in myData[6].
          for (int i = 1; i <= Constants.getDefaultNumBunches(); i++) {
               tmp = eData[i].getBunchEmittanceValues();
               myData[i+1] = tmp[i-1];
          }
          //
          // calculate the average and error
          //
          myData[0] = utils.averageVector(myData,2,Constants.getDefaultNumBunches()+1, true, true);
          // Both statistics read only indices 2 to N+1, so slot 0, already holding the mean when
          // sigma is computed, is not part of either.
          myData[1] = utils.sigmaVector(myData,2,Constants.getDefaultNumBunches()+1, true, true);
          //
          tableMaker.printFullRow(myData,aHeading,dos,"white",nf);
          // The chart takes the mean and a band from mean minus sigma to mean plus sigma; 30 with
          // sigma 4 gives 26 and 34.
          dataSetList.add(new Double(myData[0]));
          minDataSet.add(new Double(myData[0] - myData[1]));
          maxDataSet.add(new Double(myData[0] + myData[1]));
          categoriesForChart.add(aHeading);

     }
     //
     // build a row with the data in the Emittance object
     //--- Average horizontal and Vertical -----
     //
private void buildAverageRowForA(String aHeading, Emittance h_em,Emittance v_em, List<Double> dataSetList, List<Double> minDataSet,
                          List<Double> maxDataSet, List<String> categoriesForChart) {
    // Raw wrapper for the A average: takes horizontal and vertical set arrays from the two
    // Emittance objects.
    EmittanceData[] h_eData = h_em.getRawData();
    EmittanceData[] v_eData = v_em.getRawData();
    buildAverageRowForA(aHeading, h_eData, v_eData, dataSetList,  minDataSet,
                          maxDataSet, categoriesForChart) ;
}
/**
 * Corrected wrapper for the A average.
 */
private void buildAverageRowForA(String aHeading, TeVEmittance tevh_em, TeVEmittance tevv_em, List<Double> dataSetList, List<Double> minDataSet,
                          List<Double> maxDataSet, List<String> categoriesForChart) {
    EmittanceData[] tevh_eData = tevh_em.getCorrectedData();
    EmittanceData[] tevv_eData = tevv_em.getCorrectedData();
    buildAverageRowForA(aHeading, tevh_eData, tevv_eData, dataSetList,  minDataSet,
                          maxDataSet, categoriesForChart) ;
}

/**
 * Same diagonal as buildRowForA, but each bunch value is the mean of its horizontal and vertical
 * values.
 */
private void buildAverageRowForA(String aHeading, EmittanceData[] h_eData, EmittanceData[] v_eData, List<Double> dataSetList, List<Double> minDataSet,
                          List<Double> maxDataSet, List<String> categoriesForChart) {

   // Same slot layout: mean, sigma, then N bunch values.
   double [] myData = new double[Constants.getDefaultNumBunches()+2]; // with average and error
        double [] h_tmp = new double[Constants.getDefaultNumBunches()];  // one bunch dataset
        double [] v_tmp = new double[Constants.getDefaultNumBunches()];
        for(int i=1; i<= Constants.getDefaultNumBunches(); i++){
             h_tmp = h_eData[i].getBunchEmittanceValues();
             v_tmp = v_eData[i].getBunchEmittanceValues();
             // Example: horizontal 20 and vertical 30 for bunch i give 25 in myData[i+1].
             myData[i+1] = (h_tmp[i-1]+ v_tmp[i-1])/2.0;
        }
        //
        // calculate the average and error
        //
        myData[0] = utils.averageVector(myData,2,Constants.getDefaultNumBunches()+1, true, true);
        // Statistics again over indices 2 to N+1 only.
        myData[1] = utils.sigmaVector(myData,2,Constants.getDefaultNumBunches()+1, true, true);
         //
        tableMaker.printFullRow(myData,aHeading,dos,"white",nf);
        // The chart entries are added after printing, in the same order as the table rows.
        dataSetList.add(new Double(myData[0]));
        minDataSet.add(new Double( myData[0]-myData[1]));
        maxDataSet.add(new Double( myData[0]+myData[1]));
        categoriesForChart.add(aHeading);
}

     /*************************************************************
      *
      * develop the methods that build a row: data structure
      *  build the single rows where
      * we display all sets
      *     build a row with the data in the Emittance object
      *
      *************************************************************/

     private void buildRowForB(String aHeading,
                               Emittance em, List<Double> dataSetList,
                               List<Double> minDataSet,
                               List<Double> maxDataSet,
                               List<String> categoriesForChart) {
          // B prints one row per raw set with every bunch of that set.
          String heading = aHeading;

          EmittanceData eData;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];
          double[] tmp = new double[Constants.getDefaultNumBunches()];
          // Sets are numbered from 1; with zero sets the loop prints nothing.
          for (int set = 1; set <= em.getNumberOfRawDataSets(); set++) {
               eData = em.getRawData(set);
               tmp = eData.getBunchEmittanceValues();
               // calculate the average and error
               // they go in the first 2 slots of myData
               myData[0] = utils.averageVector(tmp,true, true);
               // Statistics over tmp directly, before its values are copied behind slots 0 and 1.
               myData[1] = utils.sigmaVector(tmp,true, true);

               // Copies every value of the set into slots 2 upward; tmp must not be longer than N.
               for (int i = 0; i < tmp.length; i++) {
                    myData[i+2] = tmp[i];
               }
               // The suffix appears only with more than one set: with three sets the rows read
               // "heading, set 1" up to "heading, set 3".
               if (em.getNumberOfRawDataSets() > 1) heading = aHeading+", set "+set;
               else heading = aHeading;
               // myData is reused across sets; each pass overwrites all its slots that tmp covers.
               tableMaker.printFullRow(myData,heading,dos,"white",nf);
               dataSetList.add(new Double(myData[0]));
               minDataSet.add(new Double( myData[0]-myData[1]));
               maxDataSet.add(new Double( myData[0]+myData[1]));
               categoriesForChart.add(heading);
          }
     }

     /**
      * Corrected version of B; the loop bound comes from getNumberOfCorrectedDataSets.
      */
     private void buildRowForB(String aHeading, TeVEmittance tevem, List<Double> dataSetList,
                               List<Double> minDataSet,
                               List<Double> maxDataSet,
                               List<String> categoriesForChart) {
          String heading = aHeading;

          EmittanceData eData;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];
          double[] tmp = new double[Constants.getDefaultNumBunches()];
          for (int set = 1; set <= tevem.getNumberOfCorrectedDataSets(); set++) {
               eData = tevem.getCorrectedData(set);
               tmp = eData.getBunchEmittanceValues();
               // calculate the average and error
               // they go in the first 2 slots of myData
               myData[0] = utils.averageVector(tmp,true, true);
               myData[1] = utils.sigmaVector(tmp,true, true);

               for (int i = 0; i < tmp.length; i++) {
                    myData[i+2] = tmp[i];
               }
               if (tevem.getNumberOfCorrectedDataSets() > 1) heading = aHeading+", set "+set;
               else heading = aHeading;
               tableMaker.printFullRow(myData,heading,dos,"white",nf);
               dataSetList.add(new Double(myData[0]));
               minDataSet.add(new Double( myData[0]-myData[1]));
               maxDataSet.add(new Double( myData[0]+myData[1]));
               categoriesForChart.add(heading);
          }
     }



     /**
      * B average: one row per set, each bunch being the horizontal and vertical mean.
      */
     private void buildAverageRowForB(String aHeading, Emittance h_em, Emittance v_em,
                               List<Double> dataSetList, List<Double> minDataSet,
                                      List<Double> maxDataSet,List<String> categoriesForChart) {
          String heading = aHeading;

          EmittanceData h_eData;
          EmittanceData v_eData;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];
          double[] h_tmp = new double[Constants.getDefaultNumBunches()];
          double[] v_tmp = new double[Constants.getDefaultNumBunches()];
          double[] tmp   = new double[Constants.getDefaultNumBunches()];

          // The set count comes from the horizontal object, so the vertical one must hold at least
          // as many sets.
          for (int set = 1; set <= h_em.getNumberOfRawDataSets(); set++) {
               h_eData = h_em.getRawData(set);
               v_eData = v_em.getRawData(set);
               h_tmp = h_eData.getBunchEmittanceValues();
               v_tmp = v_eData.getBunchEmittanceValues();
               for (int i = 0; i < h_tmp.length; i++) {
                    // Example: 18 and 22 give 20 for that bunch.
                    tmp[i] = (h_tmp[i] + v_tmp[i])/2.0;
               }
               // calculate the average and error
               // they go in the first 2 slots of myData
               myData[0] = utils.averageVector(tmp,true, true);
               // Statistics over the averaged bunch values only.
               myData[1] = utils.sigmaVector(tmp,true, true);

               for (int i = 0; i < tmp.length; i++) {
                    myData[i+2] = tmp[i];
               }
               // Suffix rule as in buildRowForB, based on the horizontal set count.
               if (h_em.getNumberOfRawDataSets() > 1) heading = aHeading+", set "+set;
               else heading = aHeading;
               tableMaker.printFullRow(myData,heading,dos,"white",nf);
               dataSetList.add(new Double(myData[0]));
               minDataSet.add(new Double( myData[0]-myData[1]));
               maxDataSet.add(new Double( myData[0]+myData[1]));
               categoriesForChart.add(heading);
          }
     }

     /**
      * Corrected version of the B average.
      */
     private void buildAverageRowForB(String aHeading,
                                      TeVEmittance tev_h_em, TeVEmittance tev_v_em,
                                      List<Double> dataSetList,
                                      List<Double> minDataSet,
                                      List<Double> maxDataSet,
                                      List<String> categoriesForChart) {
          String heading = aHeading;

          EmittanceData h_eData;
          EmittanceData v_eData;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];
          double[] h_tmp = new double[Constants.getDefaultNumBunches()];
          double[] v_tmp = new double[Constants.getDefaultNumBunches()];
          double[] tmp = new double[Constants.getDefaultNumBunches()];

          // Loop bound again taken from the horizontal corrected object.
          for (int set = 1; set <= tev_h_em.getNumberOfCorrectedDataSets(); set++) {
               h_eData = tev_h_em.getCorrectedData(set);
               v_eData = tev_v_em.getCorrectedData(set);
               h_tmp = h_eData.getBunchEmittanceValues();
               v_tmp = v_eData.getBunchEmittanceValues();
               for (int i = 0; i < h_tmp.length; i++) {
                    tmp[i] = (h_tmp[i] + v_tmp[i])/2.0;
               }
               // calculate the average and error
               // they go in the first 2 slots of myData
               myData[0] = utils.averageVector(tmp,true, true);
               myData[1] = utils.sigmaVector(tmp,true, true);

               for (int i = 0; i < tmp.length; i++) {
                    myData[i+2] = tmp[i];
               }
               if (tev_h_em.getNumberOfCorrectedDataSets() > 1) heading = aHeading+", set "+set;
               else heading = aHeading;
               tableMaker.printFullRow(myData,heading,dos,"white",nf);
               dataSetList.add(new Double(myData[0]));
               minDataSet.add(new Double( myData[0]-myData[1]));
               maxDataSet.add(new Double( myData[0]+myData[1]));
               categoriesForChart.add(heading);
          }
     }


     /*************************************************************
      *
      *  build the single rows where
      * we use just the last set
      *
      *************************************************************/

     private void buildRowForC(String aHeading, Emittance em, List<Double> dataSetList,
                               List<Double> minDataSet,
                               List<Double> maxDataSet,
                               List<String> categoriesForChart) {
          // C prints a single row from the last raw set.
          String heading = aHeading;

          EmittanceData eData;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];
          double[] tmp = new double[Constants.getDefaultNumBunches()];

          // The set count doubles as the index of the last set, since sets are numbered from 1.
          int set = em.getNumberOfRawDataSets();
          eData = em.getRawData(set);
          tmp = eData.getBunchEmittanceValues();
          // calculate the average and error
          myData[0] = utils.averageVector(tmp,true, true);
          myData[1] = utils.sigmaVector(tmp,true, true);

          for (int i = 0; i < tmp.length; i++) {
               myData[i+2] = tmp[i];
          }
          // With a single set the heading is left as given; with four sets it reads "heading, set
          // 4".
          if (set > 1) {
                    heading = aHeading+", set "+set;
          }
          else {
               heading = aHeading;
          }
          tableMaker.printFullRow(myData,heading,dos,"white",nf);
          dataSetList.add(new Double(myData[0]));
          minDataSet.add(new Double( myData[0]-myData[1]));
          maxDataSet.add(new Double( myData[0]+myData[1]));
          categoriesForChart.add(heading);
     }

     /**
      * Corrected version of C.
      */
     private void buildRowForC(String aHeading, TeVEmittance tevem, List<Double> dataSetList,
                               List<Double> minDataSet,
                               List<Double> maxDataSet,
                               List<String> categoriesForChart) {
          String heading = aHeading;

          EmittanceData eData;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];
          double[] tmp = new double[Constants.getDefaultNumBunches()];

          // Last corrected set; with zero sets this would ask for set 0.
          int set = tevem.getNumberOfCorrectedDataSets();
          eData = tevem.getCorrectedData(set);
          tmp = eData.getBunchEmittanceValues();
          // calculate the average and error
          myData[0] = utils.averageVector(tmp,true, true);
          myData[1] = utils.sigmaVector(tmp,true, true);

          for (int i = 0; i < tmp.length; i++) {
               myData[i+2] = tmp[i];
          }
          if (set > 1) {
                    heading = aHeading+", set "+set;
          }
          else {
               heading = aHeading;
          }
          tableMaker.printFullRow(myData,heading,dos,"white",nf);
          dataSetList.add(new Double(myData[0]));
          minDataSet.add(new Double( myData[0]-myData[1]));
          maxDataSet.add(new Double( myData[0]+myData[1]));
          categoriesForChart.add(heading);
     }


     /**
      * C average: last set only, horizontal and vertical averaged per bunch.
      */
     private void buildAverageRowForC(String aHeading, Emittance h_em, Emittance v_em,
                                      List<Double> dataSetList, List<Double> minDataSet,
                                      List<Double> maxDataSet,List<String> categoriesForChart) {

          String heading = aHeading;

          EmittanceData h_eData;
          EmittanceData v_eData;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];

          double[] h_tmp = new double[Constants.getDefaultNumBunches()];
          double[] v_tmp = new double[Constants.getDefaultNumBunches()];
          double[] tmp   = new double[Constants.getDefaultNumBunches()];

          // The vertical object is read at the horizontal object's last set number.
          int set = h_em.getNumberOfRawDataSets();
          h_eData = h_em.getRawData(set);
          v_eData = v_em.getRawData(set);
          h_tmp = h_eData.getBunchEmittanceValues();
          v_tmp = v_eData.getBunchEmittanceValues();
          for (int i = 0; i < h_tmp.length; i++) {
               tmp[i] = (h_tmp[i] + v_tmp[i])/2.0;
          }
          // calculate the average and error
          // they go in the first 2 slots of myData
          myData[0] = utils.averageVector(tmp,true, true);
          myData[1] = utils.sigmaVector(tmp,true, true);

          for (int i = 0; i < tmp.length; i++) {
               myData[i+2] = tmp[i];
          }
          if (h_em.getNumberOfRawDataSets() > 1) heading = aHeading+", set "+set;
          else heading = aHeading;
          tableMaker.printFullRow(myData,heading,dos,"white",nf);
          dataSetList.add(new Double(myData[0]));
          minDataSet.add(new Double( myData[0]-myData[1]));
          maxDataSet.add(new Double( myData[0]+myData[1]));
          categoriesForChart.add(heading);
     }

     /**
      * Corrected version of the C average.
      */
     private void buildAverageRowForC(String aHeading,
                                      TeVEmittance tev_h_em, TeVEmittance tev_v_em,
                                      List<Double> dataSetList, List<Double> minDataSet,
                                      List<Double> maxDataSet,List<String> categoriesForChart) {

          String heading = aHeading;

          EmittanceData h_eData;
          EmittanceData v_eData;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];

          double[] h_tmp = new double[Constants.getDefaultNumBunches()];
          double[] v_tmp = new double[Constants.getDefaultNumBunches()];
          double[] tmp   = new double[Constants.getDefaultNumBunches()];
          // Last corrected set of the horizontal object, used for both planes.
          int set = tev_h_em.getNumberOfCorrectedDataSets();
          h_eData = tev_h_em.getCorrectedData(set);
          v_eData = tev_v_em.getCorrectedData(set);
          h_tmp = h_eData.getBunchEmittanceValues();
          v_tmp = v_eData.getBunchEmittanceValues();
          for (int i = 0; i < h_tmp.length; i++) {
               tmp[i] = (h_tmp[i] + v_tmp[i])/2.0;
          }
          // calculate the average and error
          // they go in the first 2 slots of myData
          myData[0] = utils.averageVector(tmp,true, true);
          myData[1] = utils.sigmaVector(tmp,true, true);

          for (int i = 0; i < tmp.length; i++) {
               myData[i+2] = tmp[i];
          }
          if (set > 1) heading = aHeading+", set "+set;
          else heading = aHeading;
          tableMaker.printFullRow(myData,heading,dos,"white",nf);
          dataSetList.add(new Double(myData[0]));
          minDataSet.add(new Double( myData[0]-myData[1]));
          maxDataSet.add(new Double( myData[0]+myData[1]));
          categoriesForChart.add(heading);
     }

     /*************************************************************
      *
      *  build the single rows increasing size
      *
      *************************************************************/

     private void buildRowForD(String aHeading, Emittance em, List<Double> dataSetList,
                               List<Double> minDataSet,
                               List<Double> maxDataSet,
                               List<String> categoriesForChart) {
          // D prints rows of growing length: the row for set k holds the first k bunches of set k.
          String heading = aHeading;

          EmittanceData eData;
          double[] tmp;
          // One row per set, so with three sets the rows hold 1, 2 and 3 bunch values.
          for (int set = 1; set <= em.getNumberOfRawDataSets(); set++) {
               // The row array is sized per set, k values plus the two statistic slots.
               double[] myData = new double[set+2];
               eData = em.getRawData(set);
               tmp = eData.getBunchEmittanceValues();
               // Only the first set entries of the set are copied, into slots 2 to set+1.
               for (int i = 0; i < set; i++){
                    myData[i+2] = tmp[i];
               }
               // calculate the average and error
               // note how we skip the first 2 slots
               myData[0] = utils.averageVector(myData,2, set+1, true, true);
               // For set 3 the statistics cover slots 2, 3 and 4, the three copied values.
               myData[1] = utils.sigmaVector(myData,2, set+1, true, true);

               // Suffix only when the object holds more than one set.
               if (em.getNumberOfRawDataSets() > 1) {
                    heading = aHeading+", set "+set;
               }
               else {
                    heading = aHeading;
               }

               tableMaker.printFullRow(myData,heading,dos,"white",nf);
               dataSetList.add(new Double(myData[0]));
               minDataSet.add(new Double( myData[0]-myData[1]));
               maxDataSet.add(new Double( myData[0]+myData[1]));
               categoriesForChart.add(heading);
          }
     }

     /**
      * Corrected version of D.
      */
     private void buildRowForD(String aHeading, TeVEmittance tevEm, List<Double> dataSetList,
                               List<Double> minDataSet,
                               List<Double> maxDataSet,
                               List<String> categoriesForChart) {
          String heading = aHeading;

          EmittanceData eData;
          double[] tmp;
          for (int set = 1; set <= tevEm.getNumberOfCorrectedDataSets(); set++) {
               double[] myData = new double[set+2];
               eData = tevEm.getCorrectedData(set);
               tmp = eData.getBunchEmittanceValues();
               // Copies the first set values of the corrected set, as in the raw version.
               for (int i = 0; i < set; i++){
                    myData[i+2] = tmp[i];
               }
               // calculate the average and error
               // note how we skip the first 2 slots
               myData[0] = utils.averageVector(myData,2, set+1, true, true);
               myData[1] = utils.sigmaVector(myData,2, set+1, true, true);

               if (tevEm.getNumberOfCorrectedDataSets() > 1) {
                    heading = aHeading+", set "+set;
               }
               else {
                    heading = aHeading;
               }

               tableMaker.printFullRow(myData,heading,dos,"white",nf);
               dataSetList.add(new Double(myData[0]));
               minDataSet.add(new Double( myData[0]-myData[1]));
               maxDataSet.add(new Double( myData[0]+myData[1]));
               categoriesForChart.add(heading);
          }
     }

     /**
      * D average: growing rows of horizontal and vertical means.
      */
     private void buildAverageRowForD(String aHeading, Emittance h_em, Emittance v_em, List<Double> dataSetList,
                                      List<Double> minDataSet, List<Double> maxDataSet,
                                      List<String> categoriesForChart) {

          String heading = aHeading;
          // Read once and used for both the loop and the heading rule.
          int numSets = h_em.getNumberOfRawDataSets();

          EmittanceData h_eData;
          EmittanceData v_eData;
          double[] h_tmp, v_tmp;
          for (int set = 1; set <= numSets; set++) {
               double[] myData = new double[set+2];
               h_eData = h_em.getRawData(set);
               v_eData = v_em.getRawData(set);
               h_tmp = h_eData.getBunchEmittanceValues();
               v_tmp = v_eData.getBunchEmittanceValues();
               for (int i = 0; i < set; i++){
                    // Bunch i of set k is the mean of both planes, e.g. 10 and 14 give 12.
                    myData[i+2] = (h_tmp[i] + v_tmp[i])/2.0;
               }
               // calculate the average and error
               // note how we skip the first 2 slots
               myData[0] = utils.averageVector(myData,2, set+1, true, true);
               // Statistics over slots 2 to set+1.
               myData[1] = utils.sigmaVector(myData,2, set+1, true, true);

               if (numSets > 1) {
                    heading = aHeading+", set "+set;
               }
               else {
                    heading = aHeading;
               }
               //
               tableMaker.printFullRow(myData,heading,dos,"white",nf);
               dataSetList.add(new Double(myData[0]));
               minDataSet.add(new Double( myData[0]-myData[1]));
               maxDataSet.add(new Double( myData[0]+myData[1]));
               categoriesForChart.add(heading);
          }
     }
     /**
      * Corrected version of the D average.
      */
     private void buildAverageRowForD(String aHeading, TeVEmittance tev_h_em,
                                      TeVEmittance tev_v_em, List<Double> dataSetList,
                                      List<Double> minDataSet, List<Double> maxDataSet,
                                      List<String> categoriesForChart) {

          String heading = aHeading;
          int numSets = tev_h_em.getNumberOfCorrectedDataSets();

          EmittanceData h_eData;
          EmittanceData v_eData;
          double[] h_tmp,v_tmp;
          for (int set = 1; set <= numSets; set++) {
               double[] myData = new double[set+2];
               h_eData = tev_h_em.getCorrectedData(set);
               v_eData = tev_v_em.getCorrectedData(set);
               h_tmp = h_eData.getBunchEmittanceValues();
               v_tmp = v_eData.getBunchEmittanceValues();
               for (int i = 0; i < set; i++){
                    // Same per-bunch plane mean from corrected data.
                    myData[i+2] = (h_tmp[i] + v_tmp[i])/2.0;
               }
               // calculate the average and error
               // note how we skip the first 2 slots
               myData[0] = utils.averageVector(myData,2, set+1, true, true);
               myData[1] = utils.sigmaVector(myData,2, set+1, true, true);

               if (numSets > 1) {
                    heading = aHeading+", set "+set;
               }
               else {
                    heading = aHeading;
               }
               //
               tableMaker.printFullRow(myData,heading,dos,"white",nf);
               dataSetList.add(new Double(myData[0]));
               minDataSet.add(new Double( myData[0]-myData[1]));
               maxDataSet.add(new Double( myData[0]+myData[1]));
               categoriesForChart.add(heading);
          }
     }

    /**
     *  Build table for Recycler average emittance.
     *
     *  In this case, the logic for Recycler and Accumulator is applied. 
     *  Rows are printed bunch by bunch, with Recycler values  in blue if present.
     *
     * @param aHeading   string title for row
     */
    private void buildAverageRowForRecycler(String aHeading) {


        // A fresh Utilities is used here, and it hides the field utils inside this method.
        Utilities utils = new Utilities();
        Variable rHorizontal = null;
        Variable rVertical = null;
        Variable aHorizontal = null;
        Variable aVertical = null;
        
        if( hasRecyclerData) {
            // The Recycler shot store is built only when headingsForRecycler found Recycler
            // entries; otherwise the Recycler variables below stay null.
            theRecyclerShot = new Store(utils.getRecyclerShotNumber(theStore.getNumber()));
        }
        // Rebuilt on each call from theStore's number; timing output is switched off as for
        // theStore.
        pbarTransferShot = new Store(utils.getPbarTransferShotNumber(theStore.getNumber()));
        pbarTransferShot.setTimingStatements(false);
        // horizontal and vertical emittances from Accumulator and Recycler
        if( hasAccumulatorData) aHorizontal = tableMaker.getOneVariable("PbarTransferShot","Transfer pbars from Accum to MI","A:EMT3HN", pbarTransferShot);
        // Recycler values come from the "Set up" case of the Recycler shot, one horizontal and one
        // vertical value for the whole shot.
        if( hasRecyclerData) rHorizontal = tableMaker.getOneVariable("RecyclerShot", "Set up", "R:EMHANM", theRecyclerShot);
        // Accumulator values come per set from the transfer case of the pbar transfer shot.
        if( hasAccumulatorData) aVertical = tableMaker.getOneVariable("PbarTransferShot","Transfer pbars from Accum to MI","A:EMT3VN", pbarTransferShot);
        if( hasRecyclerData) rVertical = tableMaker.getOneVariable("RecyclerShot", "Set up", "R:EMVANM", theRecyclerShot);
        // Slots 1 to 9 hold one value per entry; slot 0 stays 0.0 and is part of the array handed
        // to the statistics below.
        double[] numbers = new double[10];
        double sum = 0.0;
        double recyclerValue = 0.0;
        // One Recycler value serves every Recycler entry: the mean of the horizontal and vertical
        // readings, e.g. 8 and 10 give 9.
        if( hasRecyclerData) recyclerValue = (rHorizontal.getVal() + rVertical.getVal()) / 2.0;
        // Entries 1 to 9 follow the fromRecycler flags set by headingsForRecycler.
        for( int ib = 1; ib < 10; ib++ ) {
            if( fromRecycler[ib]) {
                if( rHorizontal.isEmpty()) numbers[ib] = 0.0;
                else  numbers[ib] = recyclerValue;
            }
            else {
                // An Accumulator entry is the mean of the two planes, each scaled by 9.323825; an
                // empty variable gives 0.0.
                if( aHorizontal.isEmpty()) numbers[ib] = 0.0;
                else numbers[ib] = (9.323825*aHorizontal.getOneValueInSets(ib)
                            + 9.323825*aVertical.getOneValueInSets(ib)) / 2.0;
            }
            sum+= numbers[ib];
        }
        // Mean and sigma are taken over the whole numbers array.
        double average = utils.averageVector(numbers,true,true);
        double variance = utils.sigmaVector(numbers, true,true);
        //
        //   Now we know the bunches were filling is as follows
        //                0 1 2
        //                3 4 5
        //                6 7 8
        //
        //  so we generate the entire table in this order.
        //  Error:  0,3,6
        //          1,4,7
        //          2,5,8
        //
        int[] shotOrder = new int[]{1,4,7,2,5,8,3,6,9};
        // The row is written straight to dos instead of through printFullRow, so its cells can be
        // coloured one by one.
        dos.println(TableMaker.startRow("white"));
        dos.println("<td nowrap=\"true\">"+aHeading+" </td>");
        // The summary cells are coloured whenever the store has any Recycler entry.
        if( hasRecyclerData ) {
            dos.println("<td> <font color=\""+RECYCLER_COLOR + "\">"+nf.format(average) + "</td>");
            dos.println("<td> <font color=\""+RECYCLER_COLOR + "\">"+nf.format(variance) + "</td>");
        }
        else{
            dos.println("<td>"+nf.format(average) + "</td>");
            dos.println("<td> " + nf.format(variance) + "</td>");
        }
        // Each entry fills four columns, three empty cells and then its value, matching the four
        // headings per entry from headingsForRecycler.
        for(int ib = 1; ib < 10; ib++){
            dos.println("<td>  </td>");
            dos.println("<td>  </td>");
            dos.println("<td>  </td>");
            if( fromRecycler[ib]) {
                // An entry of exactly 0.0 prints "?" instead of a number; 0.0 is what the code
                // stores when the source variable is empty.
                if (numbers[ib] == 0.0) {
                    dos.println("<td> <font color=\"" + RECYCLER_COLOR + "\"> ?  </td>");
                }
                else {
                    // Position ib shows numbers[shotOrder[ib-1]]: position 2 shows entry 4 and
                    // position 4 shows entry 2, reading the 3x3 grid above by columns.
                    dos.println("<td nowrap=\"true\"> " + " <font color=\"" + RECYCLER_COLOR + "\">"
                                + nf.format(numbers[shotOrder[ib - 1]]) + " </td>");
                }
            }
            else{
                if (numbers[ib] == 0.0) {
                    dos.println("<td> ? </td>");
                }
                else {
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[shotOrder[ib - 1]]) + "</td>");
                }
            }
        }
        // Closes the row opened by startRow.
        dos.println("</tr>");

     }  
    /**
     *  Build table for Recycler longitudinal emittance.
     *
     *  In this case, the logic for Recycler and Accumulator is applied. 
     *  Rows are printed bunch by bunch, with Recycler values in blue if taken from Recycler.
     *
     * @param aHeading   string title for row
     */
     private void buildRowForLongitudinalRecycler(String aHeading) {


          // Four Accumulator variables, one per bunch of an entry, and one Recycler variable
          // giving four values per set.
          Variable le1 = null;
          Variable le2 = null;
          Variable le3 = null;
          Variable le4 = null;
          Variable r = null;


          // Accumulator variables are fetched only when some entry is not from the Recycler, from
          // the pbar transfer shot set by buildRowForRecycler.
          if( hasAccumulatorData) le1 = tableMaker.getOneVariable("PbarTransferShot","Transfer pbars from Accum to MI","A:LE4-1", pbarTransferShot);
          if( hasAccumulatorData) le2 = tableMaker.getOneVariable("PbarTransferShot","Transfer pbars from Accum to MI","A:LE4-2", pbarTransferShot);
          if( hasAccumulatorData) le3 = tableMaker.getOneVariable("PbarTransferShot","Transfer pbars from Accum to MI","A:LE4-3", pbarTransferShot);
          if( hasAccumulatorData) le4 = tableMaker.getOneVariable("PbarTransferShot","Transfer pbars from Accum to MI","A:LE4-4", pbarTransferShot);

          // The Recycler value comes from a different case, "Pbar Transfer Shot from RR to MI", of
          // the Recycler shot built by buildRowForRecycler.
          if( hasRecyclerData) r = tableMaker.getOneVariable("RecyclerShot", "Pbar Transfer Shot from RR to MI", "R:LNGEMT", theRecyclerShot);


          // 36 slots for nine entries of four bunches, plus one slot that is never filled and
          // stays 0.0.
          double[] numbers = new double[37];
          double sum = 0.0;
          // Any exception while reading stops the filling; slots not yet written stay 0.0 and
          // later print as "?".
          try {
               for (int set = 1; set < 10; set++) {
                    if( fromRecycler[set]) {
                         if( r.isEmpty()) {
                              numbers[4*(set-1)  ] = 0.0;
                              numbers[4*(set-1)+1] = 0.0;
                              numbers[4*(set-1)+2] = 0.0;
                              numbers[4*(set-1)+3] = 0.0;
                         }
                         else {
                              // A Recycler entry takes values 1 to 4 of its set, into slots 4 *
                              // (set - 1) to 4 * (set - 1) + 3; set 2 fills slots 4 to 7.
                              numbers[4 * (set - 1)] = r.getOneValueArrayInSet(set,1);
                              numbers[4 * (set - 1) + 1] = r.getOneValueArrayInSet(set,2);
                              numbers[4 * (set - 1) + 2] = r.getOneValueArrayInSet(set,3);
                              numbers[4 * (set - 1) + 3] = r.getOneValueArrayInSet(set,4);
                         }
                    }
                    else {
                         if (le1.isEmpty()) {
                              numbers[4 * (set - 1)] = 0.0;
                              numbers[4 * (set - 1) + 1] = 0.0;
                              numbers[4 * (set - 1) + 2] = 0.0;
                              numbers[4 * (set - 1) + 3] = 0.0;
                         }
                         else {
                              // An Accumulator entry takes one value per variable for this set,
                              // le1 into the first slot and le4 into the fourth.
                              numbers[4 * (set - 1)] = le1.getOneValueInSets(set);
                              numbers[4 * (set - 1) + 1] = le2.getOneValueInSets(set);
                              numbers[4 * (set - 1) + 2] = le3.getOneValueInSets(set);
                              numbers[4 * (set - 1) + 3] = le4.getOneValueInSets(set);
                         }
                    }
                    sum = sum + numbers[4 * (set - 1)] + numbers[4 * (set - 1) + 1]
                              + numbers[4 * (set - 1) + 2] + numbers[4 * (set - 1) + 3];
               }
          }
          catch (Exception ex) {
               // The trace is printed and the row is still written with what was filled.
               ex.printStackTrace();
          }
          // Statistics over all 37 slots.
          double average = utils.averageVector(numbers, true, true);
          double variance = utils.sigmaVector(numbers, true, true);
          //
          //   Now we know the bunches were filling is as follows
          //                0 1 2
          //                3 4 5
          //                6 7 8
          //
          //  so we generate the entire table in this order.
          //  Error:      0 1 2      12 13 14 15      24 25 26 27
          //          3 4 5          16 17 18 19          28 29 30 31
          //          6 7 8          20 21 22 23          32 33 34 35
          //
          int[] shotOrder = new int[]{0,1,2,3, 12,13,14,15, 24,25,26,27,
                                      4,5,6,7, 16,17,18,19, 28,29,30,31,
                                      8,9,10,11, 20,21,22,23, 32,33,34,35};
          // Written straight to dos so each cell can carry its own colour.
          dos.println(TableMaker.startRow("white"));
          dos.println("<td nowrap=\"true\">" + aHeading + " </td>");
          if( hasRecyclerData ) {
               dos.println("<td> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(average) + "</td>");
               dos.println("<td> <font color=\"" + RECYCLER_COLOR + "\">" + nf.format(variance) + "</td>");
          }
          else{
               dos.println("<td>" + nf.format(average) + "</td>");
               dos.println("<td> " + nf.format(variance) + "</td>");
          }
          int set = 0;
          // One cell per bunch, 36 in all, with no empty spacer cells unlike the transverse
          // Recycler rows.
          for (int ib = 0; ib < 36; ib++) {
               // The colour follows the group of four cells: ib 0 to 3 gives set 1, ib 4 gives set
               // 2.
               set = ib/4 + 1;
               if( fromRecycler[set]) {
                    // The zero test looks at the slot that is printed; an empty slot prints "?".
                    if (numbers[shotOrder[ib]] == 0.0) {
                         dos.println("<td> <font color=\"" + RECYCLER_COLOR + "\"> ?  </td>");
                    }
                    else {
                         dos.println("<td nowrap=\"true\"> " + " <font color=\"" +
                                     RECYCLER_COLOR + "\">" + nf.format(numbers[shotOrder[ib]])
                                     + " </td>");
                    }
               }
               else{
                    if (numbers[shotOrder[ib]] == 0.0) {
                         dos.println("<td> ? </td>");
                    }
                    else {
                         // The printed slot comes from shotOrder: cell 4 shows slot 12, the first
                         // value of the fourth entry.
                         dos.println("<td nowrap=\"true\"> " + nf.format(numbers[shotOrder[ib]])+ "</td>");
                    }
               }

          }
          dos.println("</tr>");
     }

    /** Determines which single value goes in each bunch.
    *
    * A bunch filled from the Recycler gets the Recycler value (shown in blue),
    * a bunch filled from the Accumulator gets the Accumulator value scaled
    * by 9.323825. The longitudinal type is handled by
    * buildRowForLongitudinalRecycler.
    *         
    * @param aHeading   string title for row
    * @param type the emittance type
    */
     private void buildRowForRecycler(String aHeading, int type) {


          // A local Utilities hides the field utils inside this method, as in
          // buildAverageRowForRecycler.
          Utilities utils = new Utilities();
          Variable accumVariable = null;
          Variable recyclerVariable = null;
          double recyclerValue = 0.0;

          // Both shot stores are rebuilt here, before the type test, so
          // buildRowForLongitudinalRecycler finds them set.
          if( hasRecyclerData) theRecyclerShot = new Store(utils.getRecyclerShotNumber(theStore.getNumber()));
          pbarTransferShot = new Store(utils.getPbarTransferShotNumber(theStore.getNumber()));
          pbarTransferShot.setTimingStatements(false);
          // The longitudinal type is handed over whole; that method prints the row itself.
          if (type == 1027) {
               buildRowForLongitudinalRecycler(aHeading);
               return;
          } 
          else if (type == 1025) {
               // Horizontal: Accumulator A:EMT3HN per set and Recycler R:EMHANM as one value.
               if( hasAccumulatorData) accumVariable = tableMaker.getOneVariable("PbarTransferShot", "Transfer pbars from Accum to MI","A:EMT3HN", pbarTransferShot);
               if( hasRecyclerData) {
                    recyclerVariable = tableMaker.getOneVariable("RecyclerShot", "Set up", "R:EMHANM", theRecyclerShot);
                    // The single Recycler reading is used for every Recycler entry below.
                    recyclerValue = recyclerVariable.getVal();
               }
          } 
          else if (type == 1026) {
               // Vertical uses the matching vertical variable names of the same cases.
               if( hasAccumulatorData) accumVariable = tableMaker.getOneVariable("PbarTransferShot", "Transfer pbars from Accum to MI","A:EMT3VN", pbarTransferShot);
               if( hasRecyclerData)  {
                    recyclerVariable = tableMaker.getOneVariable("RecyclerShot", "Set up", "R:EMVANM", theRecyclerShot);
                    recyclerValue = recyclerVariable.getVal();
               }
          }

        // Slots 1 to 9, one per entry; slot 0 stays 0.0.
        double[] numbers = new double[10];
        double sum = 0.0;
        for( int ib = 1; ib < 10; ib++ ) {
            if( fromRecycler[ib]) {
                // A Recycler entry gets the single Recycler value, or 0.0 when the variable is
                // empty.
                if( recyclerVariable.isEmpty()) numbers[ib] = 0.0;
                else numbers[ib] = recyclerValue;
            }
            else {
                // An Accumulator entry is its set's value scaled by 9.323825, e.g. 3 gives
                // 27.971475.
                if( accumVariable.isEmpty()) numbers[ib] = 0.0;
                else  numbers[ib] = 9.323825*accumVariable.getOneValueInSets(ib);
            }
            sum+= numbers[ib];
        }
        // Statistics over the whole array, slot 0 included.
        double average = utils.averageVector(numbers,true,true);
        double variance = utils.sigmaVector(numbers, true,true);
        //
        //   Now we know the bunches were filling is as follows
        //                0 1 2
        //                3 4 5
        //                6 7 8
        //
        //  so we generate the entire table in this order.
        //  Error:  0,3,6
        //          1,4,7
        //          2,5,8
        //
        int[] shotOrder = new int[]{1,4,7,2,5,8,3,6,9};
        // Same row layout as buildAverageRowForRecycler: heading, two summary cells, then four
        // cells per entry.
        dos.println(TableMaker.startRow("white"));
        dos.println("<td nowrap=\"true\">"+aHeading+" </td>");
        if( hasRecyclerData )  {
            dos.println("<td> <font color=\""+RECYCLER_COLOR + "\">"+nf.format(average) + "</td>");
            dos.println("<td> <font color=\""+RECYCLER_COLOR + "\">"+nf.format(variance) + "</td>");
        }
        else{
            dos.println("<td>"+nf.format(average) + "</td>");
            dos.println("<td> " + nf.format(variance) + "</td>");
        }
        // Three empty cells precede each value so the value sits in the last of the entry's four
        // columns.
        for(int ib = 1; ib < 10; ib++){
            dos.println("<td>  </td>");
            dos.println("<td>  </td>");
            dos.println("<td>  </td>");
            if( fromRecycler[ib]) {
                if (numbers[ib] == 0.0) {
                    dos.println("<td> <font color=\"" + RECYCLER_COLOR + "\"> ?  </td>");
                }
                else {
                    dos.println("<td nowrap=\"true\"> " + " <font color=\"" + RECYCLER_COLOR + "\">"
                                + nf.format(numbers[shotOrder[ib - 1]]) + " </td>");
                }
            }
            else{
                if (numbers[ib] == 0.0) {
                    dos.println("<td> ? </td>");
                }
                else {
                    // Position 3 shows entry 7 and position 7 shows entry 3, following shotOrder.
                    dos.println("<td nowrap=\"true\"> " + nf.format(numbers[shotOrder[ib - 1]]) + "</td>");
                }
            }
        }
        dos.println("</tr>");

     }


     /*************************************************************
      *
      *  build the single rows where
      * we display the data from shot F only one per bunch.
      *
      *     build a row with the data in the Emittance object
      *
      *************************************************************/

     private void buildRowForF(String aHeading, Emittance em, List<Double> dataSetList,
                               List<Double> minDataSet,
                               List<Double> maxDataSet,
                               List<String> categoriesForChart) {

          // map[b] is the set for bunch b: bunches 0 to 3 come from set 1, 4 to 7 from set 4, 8 to
          // 11 from set 7, and 32 to 35 from set 9.
          int[] map = {1,1,1,1, 4,4,4,4, 7,7,7,7,
                       2,2,2,2, 5,5,5,5, 8,8,8,8,
                       3,3,3,3, 6,6,6,6, 9,9,9,9};

          EmittanceData eData;
          // Same slot layout as the other full rows: mean, sigma, then bunch values.
          double[] myData = new double[Constants.getDefaultNumBunches()+2];
          double[] row = new double[Constants.getDefaultNumBunches()];
          double[] tmp;

          // Steps in groups of four bunches; with 36 bunches bunch takes 0, 4 up to 32.
          for (int bunch = 0; bunch <= Constants.getDefaultNumBunches()-4; bunch+=4) {
               int set = map[bunch];
               eData = em.getRawData(set);
               tmp  = eData.getBunchEmittanceValues();
               // Each group keeps its own bunch positions: bunch 17 is in the group at 16, map[16]
               // is 5, so it takes value 17 of set 5.
               for (int i = 0; i < 4; i++) row[bunch+i] = tmp[bunch+i];
          }
          // calculate the average and error
          myData[0] = utils.averageVector(row,true, true);
          // Statistics over the assembled row only.
          myData[1] = utils.sigmaVector(row,true, true);

          // Copies the row behind slots 0 and 1 for printing.
          for (int j = 0; j < row.length; j++) myData[j+2] = row[j];

          // One row per state, under the plain heading with no set suffix.
          tableMaker.printFullRow(myData,aHeading,dos,"white",nf);
          dataSetList.add(new Double(myData[0]));
          minDataSet.add(new Double( myData[0]-myData[1]));
          maxDataSet.add(new Double( myData[0]+myData[1]));
          categoriesForChart.add(aHeading);

     }

     private void buildRowForF(String aHeading, TeVEmittance tevEm, List<Double> dataSetList,
                               List<Double> minDataSet,
                               List<Double> maxDataSet,
                               List<String> categoriesForChart) {

          // Same bunch-group to set map as the raw version.
          int[] map = {1,1,1,1, 4,4,4,4, 7,7,7,7,
                       2,2,2,2, 5,5,5,5, 8,8,8,8,
                       3,3,3,3, 6,6,6,6, 9,9,9,9};

          EmittanceData eData;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];
          double[] row = new double[Constants.getDefaultNumBunches()];
          double[] tmp;

          // Groups of four bunches from 0 while below the bunch count.
          for (int bunch = 0; bunch < Constants.getDefaultNumBunches(); bunch+=4) {
               int set = map[bunch];
               eData = tevEm.getCorrectedData(set);
               tmp  = eData.getBunchEmittanceValues();
               // Bunch values keep their positions within the chosen corrected set.
               for (int i = 0; i < 4; i++) row[bunch+i] = tmp[bunch+i];
          }
          // calculate the average and error
          myData[0] = utils.averageVector(row,true, true);
          myData[1] = utils.sigmaVector(row,true, true);

          for (int j = 0; j < row.length; j++) myData[j+2] = row[j];

          tableMaker.printFullRow(myData,aHeading,dos,"white",nf);
          dataSetList.add(new Double(myData[0]));
          minDataSet.add(new Double( myData[0]-myData[1]));
          maxDataSet.add(new Double( myData[0]+myData[1]));
          categoriesForChart.add(aHeading);

     }

     /**
      * F average: same group map, each bunch being the mean of both planes.
      */
     private void buildAverageRowForF(String aHeading, Emittance h_em, Emittance v_em,
                                      List<Double> dataSetList, List<Double> minDataSet,
                                      List<Double> maxDataSet,List<String> categoriesForChart) {
          int[] map = {1,1,1,1, 4,4,4,4, 7,7,7,7,
                       2,2,2,2, 5,5,5,5, 8,8,8,8,
                       3,3,3,3, 6,6,6,6, 9,9,9,9};

          EmittanceData h_eData;
          EmittanceData v_eData;
          double[] h_tmp   = new double[Constants.getDefaultNumBunches()];
          double[] v_tmp   = new double[Constants.getDefaultNumBunches()];
          double[] row = new double[Constants.getDefaultNumBunches()] ;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];

          for (int bunch = 0; bunch < Constants.getDefaultNumBunches(); bunch+=4) {
               int set = map[bunch];
               h_eData = h_em.getRawData(set);
               v_eData = v_em.getRawData(set);
               h_tmp = h_eData.getBunchEmittanceValues();
               v_tmp = v_eData.getBunchEmittanceValues();
               // Example: horizontal 16 and vertical 20 at bunch 5 of set 4 give 18.
               for (int i = 0; i < 4; i++) row[bunch+i] = (h_tmp[bunch+i] + v_tmp[bunch+i])/2.0;
          }
          // calculate the average and error
          myData[0] = utils.averageVector(row,true, true);
          // Statistics over the averaged row.
          myData[1] = utils.sigmaVector(row,true, true);
          for (int j = 0; j < row.length; j++) myData[j+2] = row[j];

          tableMaker.printFullRow(myData,aHeading,dos,"white",nf);
          dataSetList.add(new Double(myData[0]));
          minDataSet.add(new Double( myData[0]-myData[1]));
          maxDataSet.add(new Double( myData[0]+myData[1]));
          categoriesForChart.add(aHeading);
     }

     /**
      * Corrected version of the F average.
      */
     private void buildAverageRowForF(String aHeading,
                                      TeVEmittance tev_h_em, TeVEmittance tev_v_em,
                                      List<Double> dataSetList,
                                      List<Double> minDataSet,
                                      List<Double> maxDataSet,
                                      List<String> categoriesForChart) {
          int[] map = {1,1,1,1, 4,4,4,4, 7,7,7,7,
                       2,2,2,2, 5,5,5,5, 8,8,8,8,
                       3,3,3,3, 6,6,6,6, 9,9,9,9};

          EmittanceData h_eData;
          EmittanceData v_eData;
          double[] h_tmp   = new double[Constants.getDefaultNumBunches()];
          double[] v_tmp   = new double[Constants.getDefaultNumBunches()];
          double[] row = new double[Constants.getDefaultNumBunches()] ;
          double[] myData = new double[Constants.getDefaultNumBunches()+2];

          for (int bunch = 0; bunch < Constants.getDefaultNumBunches(); bunch+=4) {
               int set = map[bunch];
               h_eData = tev_h_em.getCorrectedData(set);
               v_eData = tev_v_em.getCorrectedData(set);
               h_tmp = h_eData.getBunchEmittanceValues();
               v_tmp = v_eData.getBunchEmittanceValues();
               // Same plane mean taken from the corrected sets.
               for (int i = 0; i < 4; i++) row[bunch+i] = (h_tmp[bunch+i] + v_tmp[bunch+i])/2.0;
          }
          // calculate the average and error
          myData[0] = utils.averageVector(row,true, true);
          myData[1] = utils.sigmaVector(row,true, true);
          for (int j = 0; j < row.length; j++) myData[j+2] = row[j];

          tableMaker.printFullRow(myData,aHeading,dos,"white",nf);
          dataSetList.add(new Double(myData[0]));
          minDataSet.add(new Double( myData[0]-myData[1]));
          maxDataSet.add(new Double( myData[0]+myData[1]));
          categoriesForChart.add(aHeading);
     }

     /*************************************************************
      *
      *  methods to make charts
      *
      *************************************************************/

     private String buildChart( List<Double> dataSetList, List<Double> minDataSet,
                                List<Double> maxDataSet, List<String> categories, String units) {

          /****************************************
          *   select correct data to go in
          *   the chart.
          *   Built the two components
          **********************************/
          double[][] dataset = new double[1][dataSetList.size()];
          // Sized from the row count like dataset.
          double[][] minmaxdataset = new double[2][dataSetList.size()];
          // Position in dataset, advanced for every element, kept or replaced.
          int j = 0;
          Double item;

          // Walks the per-row means in table order.
          Iterator<Double> i = dataSetList.iterator();
          while (i.hasNext() ) {
               //iterate over the elements
               item = i.next();
               // Only means strictly between 0 and 70 are plotted as read; exactly 0 or 70 count
               // as out of range.
               if(item > CHART_LOW_LIMIT && item < CHART_HIGH_LIMIT ){
                    dataset[0][j]       = item.doubleValue();
               }
               else{
                    // An out-of-range mean repeats the last plotted value: means 35, 80, -2, 40
                    // plot as 35, 35, 35, 40; a first mean out of range plots as 0.
                    if( j > 0) dataset[0][j]       = dataset[0][j-1];  // use previous value
                    else dataset[0][j]    = 0.0;  // leave it 0
               }
               j++;
          }


          /****************************************************************
          *                BUILD THE CHART
          ***************************************************************/
          DefaultCategoryDataset chartdataset = new DefaultCategoryDataset();

          // Categories are the row indices 0, 1, 2 and not the row headings, all in one series
          // keyed 0.
          for(int i1 = 0; i1 < dataset[0].length; i1++)
               chartdataset.addValue(dataset[0][i1], Integer.valueOf(0), Integer.valueOf(i1));

          // Horizontal orientation puts the categories on the vertical axis and the values on the
          // horizontal one.
          JFreeChart chart = ChartFactory.createLineChart(
                                  chartTitle,     // chart title
                                  "case",       // domain axis label
                                  units,        // range axis label
                                  chartdataset,
                                  PlotOrientation.HORIZONTAL,
                                  false,        // include legend
                                  false,        // tooltips
                                  false         // urls
                             );

          // The image name runs from the first 'Emittance' to the last '.' of the report path,
          // plus '.jpg'; '/w/tables/EmittanceStore.html' gives 'EmittanceStore.jpg'.
          String imageFile = reportFileName.substring(reportFileName.indexOf("Emittance"),reportFileName.lastIndexOf("."))+".jpg";
          // A new ChartMaker per chart writes the image file.
          ChartMaker chartMaker = new ChartMaker();

          // The file is saved under dir at 1600 by 400 pixels, while only the bare name is
          // returned for the table.
          chartMaker.saveAsJPEG(chart,dir+imageFile,1600, 400);
          // The caller embeds the returned name into the table with includeImage.
          return imageFile;
     }
     /**
      * Prints a section row in the same colour buildEmittance uses for top headings.
      */
     private void buildEmptyTitleRow(String title) {
          tableMaker.printEmptyRow(title,"#CCFFFF",dos);

     }

     /**
      * Runs a fixed case through another class named Application, not through EmittanceTable.
      */
     public static void main(String[] args) {

          Application app             = new Application();
          // The output directory ends in "tables/", the shape the constructor's docDir cut
          // expects.
          app.setDir("C:/export/users/html_write/tables/");

          // Start and end are the same, so the range text is "4400 - 4400".
          int start = 4400;
          int end   = 4400;
          String specification = start + " - " + end;
          // The range is passed as text in the "start - end" form.
          app.checkStoreText(specification);
          // 8, 16 and 128 are the values of HORIZONTAL_ANTIPROTON, VERTICAL_ANTIPROTON and
          // AVERAGE_ANTIPROTON in this class.
          app.buildEmittance(8, true);
          app.buildEmittance(16, true);
          app.buildEmittance(128, true);

          // Ends the JVM even if other non-daemon threads are still running.
          System.exit(0);
     }


}
