/*
 * Shows a window that reads 360-cycle device arrays for one selected house and circuit, plots them
 * against time or against each other, and saves a stopped circular buffer as a numbered database
 * record. Live data comes from one-shot DAQ jobs that initJob builds and startJob runs to
 * completion. The DAQ hands each array to readings or settings, which match the device-name ending
 * and copy the values into shared fields such as cellVolts, current or results, so makePlot and
 * readCirBuff can read those fields once the jobs finish. Saved data comes instead from the
 * circular-buffer or archive tables, chosen by the source field (0 live, 1 saved buffer records, 2
 * archive records). The directory lists and file chooser are rebuilt whenever the house, tab or
 * source changes, and a Timer refreshes the spin/stop label every second until dispose cancels it.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerListModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CirBuffer  extends JControlsFrame
                                implements ChangeListener,ReadingCallback,ReadingArrayCallback,SettingArrayCallback,DbServer.Constants {

    private static final long serialVersionUID = 1L;  

  // Arrays of devices to read  
  private String[][] aCVs={{"C:BABCV1[]","C:BABCV2[]","C:BABCV3[]","C:BABCV4[]","C:BABCV5[]","C:BABCV6[]"},
                           {"C:DABCV1[]","C:DABCV2[]","C:DABCV3[]","C:DABCV4[]","C:DABCV5[]","C:DABCV6[]"}};
    
  /**
   * Row 0 of each of these name tables serves house 0 and row 1 serves house 1, and makePlot picks
   * the row with h. This circuit-0 lead set has 8 entries, matching the eight labels in leads[0]
   * and the eight powerLeads rows filled by the BLV1..BLV8 branches of readings.
   */
  private String[][] aLVs={{"C:BABLV1[]","C:BABLV2[]","C:BABLV3[]","C:BABLV4[]","C:BABLV5[]","C:BABLV6[]","C:BABLV7[]","C:BABLV8[]"},
                           {"C:DABLV1[]","C:DABLV2[]","C:DABLV3[]","C:DABLV4[]","C:DABLV5[]","C:DABLV6[]","C:DABLV7[]","C:DABLV8[]"}};

  /**
   * Circuit-0 Res Volts names: six per house, matching the six cell labels in cells[0]; readings
   * stores them into resVolts rows 0-5 through the BRV1..BRV6 endings.
   */
  private String[][] aRVs={{"C:BABRV1[]","C:BABRV2[]","C:BABRV3[]","C:BABRV4[]","C:BABRV5[]","C:BABRV6[]"},
                              {"C:DABRV1[]","C:DABRV2[]","C:DABRV3[]","C:DABRV4[]","C:DABRV5[]","C:DABRV6[]"}};

  /**
   * The b, c and d sets serve circuits 1, 2 and 3 (tab index q). Their lengths must agree with the
   * labels in cells[q] and leads[q], because the index picked from a spinner is used directly as a
   * row of cellVolts, resVolts or powerLeads.
   */
  private String[][] bCVs={{"C:BBBCV1[]","C:BBBCV2[]","C:BBBCV3[]","C:BBBCV4[]"},
                           {"C:DBBCV1[]","C:DBBCV2[]","C:DBBCV3[]","C:DBBCV4[]"}};
    
  private String[][] bLVs={{"C:BBBLV1[]","C:BBBLV2[]","C:BBBLV3[]","C:BBBLV4[]"},
                           {"C:DBBLV1[]","C:DBBLV2[]","C:DBBLV3[]","C:DBBLV4[]"}};    
    
  private String[][] bRVs={{"C:BBBRV1[]","C:BBBRV2[]","C:BBBRV3[]","C:BBBRV4[]"},
                           {"C:DBBRV1[]","C:DBBRV2[]","C:DBBRV3[]","C:DBBRV4[]"}};

  private String[][] cCVs={{"C:BCBCV1[]","C:BCBCV2[]","C:BCBCV3[]","C:BCBCV4[]"},
                           {"C:DCBCV1[]","C:DCBCV2[]","C:DCBCV3[]","C:DCBCV4[]"}};
 
    private String[][] cLVs={{"C:BCBLV1[]","C:BCBLV2[]","C:BCBLV3[]","C:BCBLV4[]"},
                             {"C:DCBLV1[]","C:DCBLV2[]","C:DCBLV3[]","C:DCBLV4[]"}};
        
    private String[][] cRVs={{"C:BCBRV1[]","C:BCBRV2[]","C:BCBRV3[]","C:BCBRV4[]"},
                             {"C:DCBRV1[]","C:DCBRV2[]","C:DCBRV3[]","C:DCBRV4[]"}};

    /**
     * Circuit 3 has 8 cell and 8 Res Volts devices but only 4 lead devices, matching eight labels
     * in cells[3] and four in leads[3].
     */
    private String[][] dCVs={{"C:BDBCV1[]","C:BDBCV2[]","C:BDBCV3[]","C:BDBCV4[]","C:BDBCV5[]","C:BDBCV6[]","C:BDBCV7[]","C:BDBCV8[]"},
                             {"C:DDBCV1[]","C:DDBCV2[]","C:DDBCV3[]","C:DDBCV4[]","C:DDBCV5[]","C:DDBCV6[]","C:DDBCV7[]","C:DDBCV8[]"}};     
  
    private String[][] dLVs={{"C:BDBLV1[]","C:BDBLV2[]","C:BDBLV3[]","C:BDBLV4[]"},
                             {"C:DDBLV1[]","C:DDBLV2[]","C:DDBLV3[]","C:DDBLV4[]"}};

    private String[][] dRVs={{"C:BDBRV1[]","C:BDBRV2[]","C:BDBRV3[]","C:BDBRV4[]","C:BDBRV5[]","C:BDBRV6[]","C:BDBRV7[]","C:BDBRV8[]"},
                             {"C:DDBRV1[]","C:DDBRV2[]","C:DDBRV3[]","C:DDBRV4[]","C:DDBRV5[]","C:DDBRV6[]","C:DDBRV7[]","C:DDBRV8[]"}};

    
    /**
     * Indexed by h*4+q: entries 0-3 are house 0 circuits 0-3 and entries 4-7 are house 1. For
     * example, house 1 circuit 2 gives index 6, which lines up with the 'DC' entry of hs. A job
     * over one of these fills current through the BCUR branch of readings.
     */
    private String[] currents = {"C:BABCUR[]","C:BBBCUR[]","C:BCBCUR[]","C:BDBCUR[]",
                                    "C:DABCUR[]","C:DBBCUR[]","C:DCBCUR[]","C:DDBCUR[]"};

    /**
     * Same h*4+q layout; the BCIT branch of readings copies these into calculatedIdot.
     */
    private String[] calcIdot = {"C:BABCIT[]","C:BBBCIT[]","C:BCBCIT[]","C:BDBCIT[]",
                                  "C:DABCIT[]","C:DBBCIT[]","C:DCBCIT[]","C:DDBCIT[]"};  
    
    /**
     * Same h*4+q layout; the BRIT branch of readings copies these into relativeIdot.
     */
    private String[] relIdot = {"C:BABRIT[]","C:BBBRIT[]","C:BCBRIT[]","C:BDBRIT[]",
                                  "C:DABRIT[]","C:DBBRIT[]","C:DCBRIT[]","C:DDBRIT[]"};  
    
    /**
     * The entries for circuits 2 and 3 of both houses are null, so only circuits 0 and 1 name a
     * device for Trim Current.
     */
    private String[] trimCur = {"C:BABTIT[]","C:BBBTIT[]",null,null,
                                "C:DABTIT[]","C:DBBTIT[]",null,null}; 
    
    /**
     * One row per h*4+q slot; the three taps land in rows 0-2 of volts_to_ground through the
     * BVG1..BVG3 branches of readings.
     */
    private String[][] vTGs = {  {"C:BABVG1[]","C:BABVG2[]","C:BABVG3[]"},
                                   {"C:BBBVG1[]","C:BBBVG2[]","C:BBBVG3[]"},
                                   {"C:BCBVG1[]","C:BCBVG2[]","C:BCBVG3[]"},
                                   {"C:BDBVG1[]","C:BDBVG2[]","C:BDBVG3[]"},
                                   {"C:DABVG1[]","C:DABVG2[]","C:DABVG3[]"},
                                   {"C:DBBVG1[]","C:DBBVG2[]","C:DBBVG3[]"},
                                   {"C:DCBVG1[]","C:DCBVG2[]","C:DCBVG3[]"},
                                   {"C:DDBVG1[]","C:DDBVG2[]","C:DDBVG3[]"}};
    
    /**
     * One row per slot. EVT, STS and CTL fill EvStCntl rows 0, 1 and 2 and set newResults flags 5,
     * 6 and 7.
     */
    private String[][] eSCs = {
        {"C:BABEVT[]","C:BABSTS[]","C:BABCTL[]"},
        {"C:BBBEVT[]","C:BBBSTS[]","C:BBBCTL[]"},
        {"C:BCBEVT[]","C:BCBSTS[]","C:BCBCTL[]"},
        {"C:BDBEVT[]","C:BDBSTS[]","C:BDBCTL[]"},
        {"C:DABEVT[]","C:DABSTS[]","C:DABCTL[]"},
        {"C:DBBEVT[]","C:DBBSTS[]","C:DBBCTL[]"},
        {"C:DCBEVT[]","C:DCBSTS[]","C:DCBCTL[]"},
        {"C:DDBEVT[]","C:DDBSTS[]","C:DDBCTL[]"}};

    /**
     * HST fills HtrStatus and sets newResults[8]; HCT fills HtrCntl and sets no flag.
     */
    private String[][] hSCs = { 
        {"C:BABHST[]","C:BABHCT[]"},
        {"C:BBBHST[]","C:BBBHCT[]"},
        {"C:BCBHST[]","C:BCBHCT[]"},
        {"C:BDBHST[]","C:BDBHCT[]"},
        {"C:DABHST[]","C:DABHCT[]"},
        {"C:DBBHST[]","C:DBBHCT[]"},
        {"C:DCBHST[]","C:DCBHCT[]"},
        {"C:DDBHST[]","C:DDBHCT[]"},};

    private static int cbReady=0;
    
      /**
       * Device set that readCirBuff reads in one job for slot 0. Every xxBuf has the same
       * nine-entry shape. The first four fill EvStCntl and HtrStatus, and the last five fill
       * consecutive 2664-value blocks of results. Together they set all nine newResults flags that
       * readCirBuff checks before saving.
       */
      private String[] baBuf = {"C:BABEVT[]","C:BABSTS[]","C:BABCTL[]","C:BABHST[]","C:BACBF[]","C:BACBF2[]","C:BACBF3[]","C:BACBF4[]","C:BACBF5[]"};

      private String[] bbBuf = {"C:BBBEVT[]","C:BBBSTS[]","C:BBBCTL[]","C:BBBHST[]","C:BBCBF[]","C:BBCBF2[]","C:BBCBF3[]","C:BBCBF4[]","C:BBCBF5[]"};

      private String[] bcBuf = {"C:BCBEVT[]","C:BCBSTS[]","C:BCBCTL[]","C:BCBHST[]","C:BCCBF[]","C:BCCBF2[]","C:BCCBF3[]","C:BCCBF4[]","C:BCCBF5[]"};

      private String[] bdBuf = {"C:BDBEVT[]","C:BDBSTS[]","C:BDBCTL[]","C:BDBHST[]","C:BDCBF[]","C:BDCBF2[]","C:BDCBF3[]","C:BDCBF4[]","C:BDCBF5[]"};

      private String[] daBuf = {"C:DABEVT[]","C:DABSTS[]","C:DABCTL[]","C:DABHST[]","C:DACBF[]","C:DACBF2[]","C:DACBF3[]","C:DACBF4[]","C:DACBF5[]"};

      private String[] dbBuf = {"C:DBBEVT[]","C:DBBSTS[]","C:DBBCTL[]","C:DBBHST[]","C:DBCBF[]","C:DBCBF2[]","C:DBCBF3[]","C:DBCBF4[]","C:DBCBF5[]"};
 
      private String[] dcBuf = {"C:DCBEVT[]","C:DCBSTS[]","C:DCBCTL[]","C:DCBHST[]","C:DCCBF[]","C:DCCBF2[]","C:DCCBF3[]","C:DCCBF4[]","C:DCCBF5[]"};  

      private String[] ddBuf = {"C:DDBEVT[]","C:DDBSTS[]","C:DDBCTL[]","C:DDBHST[]","C:DDCBF[]","C:DDCBF2[]","C:DDCBF3[]","C:DDCBF4[]","C:DDCBF5[]"};  
        
      /**
       * House keys already wrapped in single quotes, so they can be spliced into SQL text as
       * string literals; the index is h*4+q, e.g. 5 gives 'DB'.
       */
      private static String[] hs = {"'BA'","'BB'","'BC'","'BD'","'DA'","'DB'","'DC'","'DD'"};
      
  /**
   * Two rows by house and four columns by circuit; makePlot reads leadLimits[h][q], and the
   * settings callback stores any array whose name ends in QPLX into plxResults.
   */
  private String[][] leadLimits = {{"C_BAQPLX[]","C_BBQPLX[]","C_BCQPLX[]","C_BDQPLX[]"},
                                   {"C_DAQPLX[]","C_DBQPLX[]","C_DCQPLX[]","C_DDQPLX[]"}};
    
   /**
    * Row 0 holds event, row 1 status and row 2 control words, with one column per cycle 0-359. It
    * is filled either by readings or by a database query, and readCirBuff writes it per cycle into
    * the saved record.
    */
   private Double[][] EvStCntl = new Double[3][360]; 
   private Double[] HtrStatus = new Double[360];
   private Double[] HtrCntl = new Double[360]; 
 
   /**
    * Eight rows cover the largest lead or cell count of any circuit; circuits with fewer use only
    * the first rows.
    */
   private Double[][] powerLeads = new Double[8][360]; 
   /**
    * Lower and upper limit curves per lead, recomputed in makePlot from plxResults and current
    * just before a single-lead time plot.
    */
   private Double[][] hlLimits = new Double[8][360];
   private Double[][] llLimits = new Double[8][360];
   private Double[][] cellVolts = new Double[8][360]; 
   private Double[][] resVolts = new Double[8][360];
   private Double[] current = new Double[360];
   private Double[] relativeIdot = new Double[360];
   private Double[] calculatedIdot = new Double[360];
   private Double[] trimCurrent = new Double[360];
   private Double[][] volts_to_ground = new Double[3][360]; 
      
   /**
    * Filled with 0.0 to 359.0 whenever Time is chosen on either axis.
    */
   private double[] time_values = new double[360];
   
    /**
     * makePlot repoints these at whichever data array each axis names, so they alias the data
     * fields rather than holding copies.
     */
    private Double[] dataX = new Double[360];
    private Double[] dataY = new Double[360];
   
    // circular buffer contents: 360 cycles of 37 values each
    private Double[] results = new Double[13320];
    /**
     * Four coefficients per lead for up to eight leads, 32 values in all. For lead n, indices 4n
     * and 4n+1 give the lower limit and 4n+2 and 4n+3 the upper limit, each computed as a -
     * current*b.
     */
    private Double[] plxResults = new Double[32];
    /**
     * One flag per device of an xxBuf set: 0-4 for the CBF blocks and 5-8 for EVT, STS, CTL and
     * HST. readCirBuff clears all nine, runs the job and saves only when every flag is true again.
     */
    private boolean[] newResults = new boolean[9];
   
/**
 * determine if circular buffer is spinning or not 
 */    
  private boolean bufferSpinning;
  /**
   * Gate for the drawing half of makePlot. A Replot leaves it unchanged, so a Replot draws only if
   * the last Plot allowed it.
   */
  private boolean allowPlots;
    
  /**
   * Axis names taken from column 1 of plot-table rows 0 (y) and 1 (x); they decide which arrays
   * are read and which plot is drawn.
   */
  private static String ySource;
  private static String xSource;
  private static String yTitle;
  private static String xTitle;
      
/** 
 * Use these variables to select the house and circuit for
 * the read and plot.  source = 0 means use the QPM digital
 * interface; source = 1 means use a data set saved in the
 * circular buffer database tables; source = 2 means read a
 * saved data set from the archive tables.
 */

  private static int selectedHouse;
  /**
   * Tab index 0-3, combined with selectedHouse as house*4+circuit to pick a slot in the
   * eight-entry arrays.
   */
  private static int selectedCircuit;

  private static int source;
  /**
   * Incremented before each overlay so addPlot gets a new series index; only the constructor
   * resets it to 0.
   */
  private static int plotCount;
  
  /**
   * Static, like the other widgets here, so every CirBuffer instance shares them and the static
   * helpers getChooser and updateSourceLabel can reach them; constructing another window replaces
   * them.
   */
  private static JTabbedPane jTabbedPane1;
  /**
   * Only the tab of the selected circuit holds northPanel. The others are emptied on each house or
   * tab change, since a Swing component sits in one parent at a time.
   */
  private static JPanel[] qPanel =  new JPanel[4];

  private static JLabel houseLabel;
  private static JLabel sourceLabel;
  private static JLabel bufferStatusLabel;
  private static JLabel spaceHold;
  private static JLabel spaceHoldtoo;
  private static JPanel topPanel;
  private static JPanel northPanel;
  private static JPanel chooserPanel;
      
  private static JButton plotNow;
  private static JButton rePlot;
  private static JButton saveFile;

  private static JCheckBox plotAll;
  private static JCheckBox newPlot;

  public static ApplicationMessageWindow messageWindow;
  public static JCheckBox autoScale;

  /**
   * Row 0 describes the y axis and row 1 the x axis: column 1 is the name, column 2 the start and
   * column 3 the end. Columns 2 and 3 of row 2 hold the time window used for x-y plots.
   */
  public static TablePane  plotTable;
  public static JSpinner cellChooser;
  public static JSpinner leadChooser;
  public static JComboBox fileChooser;
  
  /**
   * Per-circuit label lists for the cell and lead spinners; a label's position is the row index
   * used in cellVolts, resVolts and powerLeads.
   */
  public static java.awt.List[] cells = new java.awt.List[4];
  public static java.awt.List[] leads = new java.awt.List[4];
  /**
   * Eight slots indexed house*4+circuit, filled by updateDirectory from the header tables with the
   * newest record first.
   */
  private static java.awt.List[] cb_directory = new java.awt.List[8];
  private static java.awt.List[] archive_directory = new java.awt.List[8];
      
  /**
   * Built by readCirBuff into a single-quoted SQL literal holding the file description.
   */
  private static StringBuffer fileName = new StringBuffer(40);
 
  /**
   * True when the last read produced data. A live read always sets it; for a saved source it is
   * set only when a query returns exactly 360 rows. A time plot is drawn only while it is true.
   */
  private static boolean newDataRead;
private String fileDescription;
    /**
     * Record number for the next save, one more than the largest saved record of the slot.
     */
    private int newRec;
    private Timer bufferDisplayTimer;
  
  /**
   * start and end are cycle indices clamped to 0-360 for the plotted window, and grid is passed to
   * BufferStatusPlot. cell is the row chosen from a spinner and keeps its old value when no label
   * matches.
   */
  public int start,end,grid,cell;
  /**
   * Axis limits parsed from columns 2 and 3 of the plot table and passed to every BufferTimePlot.
   */
  private double xStart,yStart,xEnd,yEnd;

  /**
   * dataSource is the caption passed to every plot: qpmSource for live data, otherwise File # or
   * Archive # followed by up to 20 characters of the chooser entry.
   */
  private String dataSource,qpmSource,databaseTable;
  
  /**
   * Last single-series time plot. While New Grid is unchecked, later single-series plots are added
   * to it instead of opening a new one.
   */
  private BufferTimePlot circularBufferPlot;
  private StringBuffer file;

 /**
  * Static, so it reflects the most recent window: the constructor clears it and dispose sets it.
  */
 private static boolean isDisposed=true;
 private static final Logger messageLog=Logger.getLogger(CirBuffer.class.getName());
  
  /**
   * Updates the buffer status label and returns true while the buffer is spinning.
   * Bit 0 of the event word set means the buffer is stopped.
   */  
    private boolean isBufferSpinning(final int house, final int circuit){
        // The status word comes from the shared Qpm.data for this house and circuit, and only bit
        // 0 is tested. For example, 5 (binary 101) reports stopped and 4 reports spinning,
        // whatever the other bits hold.
        final int buffStatus = Qpm.data.getEvents(house, circuit);
        if(((buffStatus & 1) == 1)){
            bufferStatusLabel.setText("Buffer Stopped");
            bufferStatusLabel.setForeground(Color.blue);
            return false;
        }else{
            bufferStatusLabel.setText("   Buffer Spinning   ");
            bufferStatusLabel.setForeground(Color.red);
            return true;
        }            
    }
  
  public static int getCircuit(){
      return selectedCircuit;
  }
  
  /**
   * Selecting the tab fires stateChanged only if the index actually changes; that handler then
   * moves the plot controls and rebuilds the directory.
   */
  public void setCircuit(int c){
    selectedCircuit= c;
    jTabbedPane1.setSelectedIndex(selectedCircuit);
  }
  
  /**
   * Only the field changes here; houseLabel, the directory and the chooser are updated by the
   * house actions.
   */
  public void setHouse(int h){
    selectedHouse= h;
  }

    /**
     * Runs on the Timer thread once a second. It refreshes only the status label; the
     * bufferSpinning field changes only when a house or tab switch, a save or a new read calls
     * isBufferSpinning.
     */
    class Updater extends TimerTask{
        public void run(){
            isBufferSpinning(selectedHouse, selectedCircuit);
        }
    }
  
  /**
   * Reloads the directory list for one slot from the header table that matches the current source:
   * saved-buffer headers for source 1, archive headers for source 2, and nothing at all for source
   * 0. Each entry is the record number, two spaces, the date, two spaces and the text, so its
   * first three characters carry the number that makePlot parses and the source label shows.
   */
  public void updateDirectory(int house, int circuit){
    
    // Clearing first keeps repeated calls from stacking duplicate entries.
    if(source == 1) cb_directory[house*4+circuit].removeAll();
    if(source == 2) archive_directory[house*4+circuit].removeAll();

    try{
    
      if(source == 1){
        // Newest record first, so item 0 is the most recent save; the house and source actions
        // show that item when they read getItemAt(0).
        CachedResultSet directory  =  ADBS.executeQuery("SELECT record, idate, itext FROM apvdb.slackey.lowbeta_cb_header WHERE house = "+hs[house*4+circuit]+" ORDER BY record DESC");
          StringBuffer entry = new StringBuffer();
        // The loop relies on size() and advances the cursor itself with next(), one row per pass.
        for(int i=0; i < directory.size(); i++){directory.next();
          int fileNumber = directory.getShort(1);
          String date= directory.getString(2);
          String text= directory.getString(3);
          
          entry.delete(0,entry.length());
          entry.append(fileNumber+"  ");
          entry.append(date+"  ");
          entry.append(text);
          
          cb_directory[house*4+circuit].add(entry.toString(),i );          
        }
        // An empty slot gets the single entry "no files", which makePlot turns into record 0 with
        // a "No Files Yet" caption.
        if(directory.size()==0) cb_directory[house*4+circuit].add("no files",0);
      }
      
      else if(source == 2){
        // Same entry layout as the source-1 branch, but read from the archive header table.
        CachedResultSet directory  =  ADBS.executeQuery("SELECT record, idate, itext FROM apvdb.slackey.lowbeta_ar_header WHERE house = "+hs[house*4+circuit]+" ORDER BY record DESC");
          StringBuffer entry = new StringBuffer();
        for(int i=0; i < directory.size(); i++){directory.next();
          int fileNumber = directory.getShort(1);
          String date= directory.getString(2);
          String text= directory.getString(3);
          
          entry.delete(0,entry.length());
          entry.append(fileNumber+"  ");
          entry.append(date+"  ");
          entry.append(text);
          
          archive_directory[house*4+circuit].add(entry.toString(),i );          
        }
        if(directory.size()==0) archive_directory[house*4+circuit].add("no files",0);
      }
      
    }
         
    catch(java.sql.SQLException e){
       // On a database error the list stays cleared, since it was emptied before the query, so a
       // refill of the chooser from it adds nothing.
       messageWindow.info("Database SQL error ="+e.getMessage(),Color.red);
    }   
  } 
  
  public boolean isDisposed() {
      return isDisposed;
  }

  /**
   * Marks the window gone, drops the results buffer, calls Qpm.decrFC and cancels the Timer so
   * Updater stops firing, then lets the frame release itself.
   */
  public void dispose() {
      isDisposed=true;
    results = null;
      Qpm.decrFC();
      bufferDisplayTimer.cancel();
    super.dispose();
  }

  /**
   * Sets dispose-on-close and a border layout and creates a fresh TablePane. Because plotTable is
   * static, this replaces the table for every open window, and getChooser and makePlot read
   * whichever table is current.
   */
  public void jbInit(){ 
    setDefaultCloseOperation(CirBuffer.DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new java.awt.BorderLayout());
    plotTable = new TablePane();
  }

    /**
     * Builds the whole window. It reads the starting house and circuit from Qpm.lowbetaQpm and
     * sets the live source with a 0-360 window. It then builds the labels, directory lists,
     * chooser, spinners and buttons, lays out the top, tab and message regions, registers the
     * house and source actions and starts the one-second status Timer.
     */
    public CirBuffer(){

      this.setSize(550,520);
      isDisposed = false;
        selectedHouse =  Qpm.lowbetaQpm.getHouse();
        selectedCircuit =  Qpm.lowbetaQpm.getCircuit();
        // Live source, so the updateDirectory call below leaves the directory lists empty until a
        // file or archive source is chosen.
        source=0;
        qpmSource="QPM";
        start=0;
        end=360;
        cell=0;
        grid=6;
        plotCount=0;
        ySource="Event/Status/Control";
        xSource="Time";
        spaceHold =  new JLabel("");
        spaceHoldtoo =  new JLabel("");            
        jTabbedPane1 = new JTabbedPane();
        
        // House 0 and 1 select the B0 and D0 label text used by the house actions; house 2 gets
        // only a label here.
        if(selectedHouse == 0) houseLabel =  new JLabel("B0QPM    ");
        if(selectedHouse == 1) houseLabel =  new JLabel("D0QPM    ");
        if(selectedHouse == 2) houseLabel =  new JLabel("TSTQPM   ");
   
        sourceLabel =  new JLabel("   Source:  QPM    ");
        sourceLabel.setForeground(Color.blue);
        bufferStatusLabel =  new JLabel("getting buffer status");
        // This first check uses house 0 circuit 0, not the selected pair; the Timer and later
        // switches query the selected one.
        bufferSpinning = isBufferSpinning(0,0);

        /** ==========================================================
         * Set up the Lists to read saved data and plot saved data.
         */ 
       
        cells[0] =  new java.awt.List(6);
        // Visible row counts per circuit: 6 cells for circuit 0, 4 for circuits 1 and 2, and 8 for
        // circuit 3. The same counts appear as numcells in makePlot.
        cells[1] =  new java.awt.List(4);
        cells[2] =  new java.awt.List(4);
        cells[3] =  new java.awt.List(8);
        
        // Circuit 0 has 8 leads and circuits 1-3 have 4, matching numcells for Power Leads in
        // makePlot.
        leads[0] =  new java.awt.List(8);
        leads[1] =  new java.awt.List(4);
        leads[2] =  new java.awt.List(4);
        leads[3] =  new java.awt.List(4);
        
        // Label order fixes the data row: for circuit 0, U1-U3 are rows 0-2 and D1-D3 are rows 3-5
        // of cellVolts and resVolts.
        cells[0].add("U1",0);
        cells[0].add("U2",1);
        cells[0].add("U3",2);
        cells[0].add("D1",3);
        cells[0].add("D2",4);
        cells[0].add("D3",5);
        
        // For circuits 1 and 2, U1, U2, D1 and D2 map to rows 0-3.
        for(int i=1; i<3; i++){
          cells[i].add("U1",0);
          cells[i].add("U2",1);
          cells[i].add("D1",2);
          cells[i].add("D2",3);
        }
        
        // For circuit 3, U1-U4 map to rows 0-3 and D1-D4 to rows 4-7.
        cells[3].add("U1",0);
        cells[3].add("U2",1);
        cells[3].add("U3",2);
        cells[3].add("U4",3);
        cells[3].add("D1",4);
        cells[3].add("D2",5);
        cells[3].add("D3",6);
        cells[3].add("D4",7);
        
        // Lead n label maps to powerLeads row n and to coefficients 4n..4n+3 of plxResults.
        leads[0].add("Lead 0",0);
        leads[0].add("Lead 1",1);
        leads[0].add("Lead 2",2);
        leads[0].add("Lead 3",3);
        leads[0].add("Lead 4",4);
        leads[0].add("Lead 5",5);
        leads[0].add("Lead 6",6);
        leads[0].add("Lead 7",7);
        
        for(int i=1; i<4; i++){
          leads[i].add("Lead 0",0);
          leads[i].add("Lead 1",1);
          leads[i].add("Lead 2",2);
          leads[i].add("Lead 3",3);
        }                                    
          
        // One list per house*4+circuit slot for each of the two saved sources.
        for(int i=0; i<8; i++){ 
          cb_directory[i] = new java.awt.List();
          archive_directory[i] = new java.awt.List();            
        }
        
        updateDirectory(selectedHouse,selectedCircuit);
        fileChooser = new JComboBox();
        fileChooser.setBackground(Color.white);
        fileChooser.setPreferredSize(new Dimension(400,20));
        
        // Any change of selection, including items the code itself adds, updates the source label;
        // the handler skips a null selection.
        fileChooser.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            updateSourceLabel();
          }
        });
        
        cellChooser =  new JSpinner();
        leadChooser =  new JSpinner(); 
        
        if(cb_directory[0].getItems()==null){
          fileChooser.addItem("no Files");
        }

        // Spinners start on circuit 0 labels; the tab-change handler and the house actions rebuild
        // them for the selected circuit.
        cellChooser.setModel(new SpinnerListModel(cells[0].getItems()));
        leadChooser.setModel(new SpinnerListModel(leads[0].getItems()));
   
        saveFile = new JButton("  Save File  ");

        JPanel messagePanel = new JPanel();
        // Five rows by eighty columns; it is public and static, and every error path here posts to
        // it.
        messageWindow = new ApplicationMessageWindow(5,80);
        messageWindow.setBackground(Color.black);
        
        messagePanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.blue),
                                                                  "Messages", TitledBorder.CENTER,TitledBorder.DEFAULT_POSITION));
        messagePanel.setLayout(new java.awt.BorderLayout());
        messagePanel.add(messageWindow, BorderLayout.CENTER);  
        topPanel = new JPanel(new FlowLayout());
        
        topPanel.setPreferredSize(new Dimension(400,100));
        topPanel.add(houseLabel);
        topPanel.add(sourceLabel);
        topPanel.add(bufferStatusLabel);  
        topPanel.add(fileChooser);  
        topPanel.add(saveFile);

        getContentPane().add(topPanel, BorderLayout.NORTH);      
        getContentPane().add(jTabbedPane1, BorderLayout.CENTER);  
        getContentPane().add(messagePanel, BorderLayout.SOUTH);       

        plotNow = new JButton("  Plot  ");
        
        rePlot  = new JButton("  Replot  ");
        
        newPlot = new JCheckBox("New Grid",true);
        
        plotAll = new JCheckBox("Plot All",true);
                         
        autoScale = new JCheckBox("Auto Scale",true);
        
        // Toggling Plot All shows or hides the cell and lead spinners through getChooser.
        plotAll.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            getChooser();
          }
        });

        // Save File reads the whole circular buffer and stores it as a new record (see
        // readCirBuff).
        saveFile.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            readCirBuff();
          }
        });

        northPanel =  new JPanel();
        chooserPanel =  new JPanel(); 

        northPanel.setBorder(new TitledBorder("Plot Control"));
        northPanel.setLayout(new BorderLayout());
        // Two rows of four slots. getChooser swaps components only at slots 3 and 7 and always
        // leaves eight components, so the other positions never shift.
        chooserPanel.setLayout(new java.awt.GridLayout(2,4));
        
        // Slot 3 holds spaceHold or cellChooser, and slot 7 holds spaceHoldtoo or leadChooser;
        // getChooser checks exactly these indices.
        chooserPanel.add(plotNow,0);
        chooserPanel.add(newPlot,1);    
        chooserPanel.add(autoScale,2);
        chooserPanel.add(spaceHold,3);
        chooserPanel.add(rePlot,4);
        chooserPanel.add(plotAll,5);
        chooserPanel.add(new JLabel(" "),6);
        chooserPanel.add(spaceHoldtoo,7);
        northPanel.add(chooserPanel, BorderLayout.NORTH);
        northPanel.add(plotTable, BorderLayout.CENTER);
         
        for(int i=0; i<4; i++) {
          qPanel[i] =  new JPanel();
          qPanel[i].setLayout(new java.awt.BorderLayout());
        } 
        
        // The plot controls are one panel that moves between tabs; it starts in the selected
        // circuit's tab.
        qPanel[selectedCircuit].add(northPanel, BorderLayout.NORTH);

        jTabbedPane1.addTab("Q2-4",qPanel[0]);      
        jTabbedPane1.addTab("Q3",qPanel[1]);      
        jTabbedPane1.addTab("Q5",qPanel[2]);      
        jTabbedPane1.addTab("Q6",qPanel[3]);

        // Tabs are added in circuit order, so the tab index equals the circuit number.
        jTabbedPane1.setSelectedIndex(selectedCircuit);
        jTabbedPane1.setPreferredSize(new Dimension(450,200));
        // The listener is added after the initial selection, so building the tabs does not trigger
        // a directory rebuild.
        jTabbedPane1.addChangeListener(this);
        
        setHouse(selectedHouse);
        // setCircuit selects the index already chosen above, so no change event fires here.
        setCircuit(selectedCircuit);
       
        plotNow.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
              // Plot reads fresh data (from devices or the chosen record) before drawing; Replot
              // draws the arrays already in memory.
              makePlot(true);
          }
        });
        
        rePlot.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
              makePlot(false);
          }
        }); 
        
        // Switches to house 0 for the current tab. It refreshes the directory and chooser for the
        // active saved source, moves the plot controls and rebuilds the spinners. It then re-reads
        // the spin status and updates the source label.
        AbstractAction bHouseAction =  new AbstractAction(){private static final long serialVersionUID = 1L;  
            public void actionPerformed(ActionEvent e){
                houseLabel.setText("B0QPM    ");
                selectedHouse = 0;
                selectedCircuit = jTabbedPane1.getSelectedIndex(); 
                updateDirectory( selectedHouse, selectedCircuit);
                fileChooser.removeAllItems();
                // The chooser is refilled only for a saved source; for source 0 it stays empty.
                if(source==1)
                    for(int j=0; j< cb_directory[selectedHouse*4+selectedCircuit].getItemCount(); j++)
                        fileChooser.addItem ( cb_directory[selectedHouse*4+selectedCircuit].getItem(j).toString() );
                if(source==2)
                    for(int j=0; j< archive_directory[selectedHouse*4+selectedCircuit].getItemCount(); j++)
                        fileChooser.addItem ( archive_directory[selectedHouse*4+selectedCircuit].getItem(j).toString() );

                // Emptying the other tabs before adding northPanel to the selected one keeps the
                // shared panel in a single place.
                for(int j=0; j<4; j++){
                  if(j != selectedCircuit ) qPanel[j].removeAll();
                  if(j == selectedCircuit ) qPanel[j].add(northPanel, BorderLayout.NORTH);
                }

                cellChooser.setModel(new SpinnerListModel(cells[selectedCircuit].getItems()));
                leadChooser.setModel(new SpinnerListModel(leads[selectedCircuit].getItems())); 
                bufferSpinning = isBufferSpinning( selectedHouse, selectedCircuit );

                switch(source){
                    case 0:
                        sourceLabel.setText("Source = QPM");
                        break;
                    case 1:
                    {
                        // Item 0 is the newest record because the directory is sorted descending.
                        // Its first three characters are the record number as listed, e.g. "42 "
                        // from "42  date  text".
                        file = new StringBuffer(fileChooser.getItemAt(0).toString());
                        sourceLabel.setText("Source = File # " + file.substring(0,3));
                        break;
                    }
                    case 2:
                    {
                        file = new StringBuffer(fileChooser.getItemAt(0).toString());
                        sourceLabel.setText("Source = Archive # " + file.substring(0,3));
                        break;
                    }
                    default:
                        break;
                }
            }
        };
     
        // Same steps as the house 0 action but for house 1, so the slot becomes 4 + circuit; here
        // the chooser is emptied before the directory query.
        AbstractAction dHouseAction =  new AbstractAction(){private static final long serialVersionUID = 1L;  
            public void actionPerformed(ActionEvent e){
                houseLabel.setText("D0QPM    ");
                selectedHouse = 1;
                selectedCircuit = jTabbedPane1.getSelectedIndex();
                fileChooser.removeAllItems();
                updateDirectory( selectedHouse, selectedCircuit);
                if(source==1)
                    for(int j=0; j< cb_directory[selectedHouse*4+selectedCircuit].getItemCount(); j++)
                        fileChooser.addItem ( cb_directory[selectedHouse*4+selectedCircuit].getItem(j).toString() );
                if(source==2) 
                    for(int j=0; j< archive_directory[selectedHouse*4+selectedCircuit].getItemCount(); j++)
                        fileChooser.addItem ( archive_directory[selectedHouse*4+selectedCircuit].getItem(j).toString() );

                for(int j=0; j<4; j++){
                  if(j != selectedCircuit ) qPanel[j].removeAll();
                  if(j == selectedCircuit ) qPanel[j].add(northPanel, BorderLayout.NORTH);
                }

                cellChooser.setModel(new SpinnerListModel(cells[selectedCircuit].getItems()));
                leadChooser.setModel(new SpinnerListModel(leads[selectedCircuit].getItems())); 
                bufferSpinning = isBufferSpinning( selectedHouse, selectedCircuit );
            
                switch(source){
                    case 0:
                        sourceLabel.setText("Source = QPM");
                        break;
                    case 1:
                    {
                        file = new StringBuffer(fileChooser.getItemAt(0).toString());
                        sourceLabel.setText("Source = File # " + file.substring(0,3));
                        break;
                    }
                    case 2:
                    {
                        file = new StringBuffer(fileChooser.getItemAt(0).toString());
                        sourceLabel.setText("Source = Archive # " + file.substring(0,3));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

      
      // Back to the live source: the chooser is emptied, and the directory lists are left as they
      // were.
      AbstractAction qpmAction =  new AbstractAction(){private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e){
              sourceLabel.setText(" Source: QPM    ");
              source=0;
              fileChooser.removeAllItems();
          }
      };
      
      // Switches to saved buffer records: reloads the directory for the current slot, lists it in
      // the chooser and labels the source with the newest record's number. After a successful
      // query, an empty slot still yields the "no files" entry at item 0.
      AbstractAction fileAction =  new AbstractAction(){private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e){
              source=1;
              fileChooser.removeAllItems();

              updateDirectory( selectedHouse, selectedCircuit);
              for(int j=0; j< cb_directory[selectedHouse*4+selectedCircuit].getItemCount(); j++){
                  fileChooser.addItem ( cb_directory[selectedHouse*4+selectedCircuit].getItem(j).toString() );                  
              } 

              file = new StringBuffer(fileChooser.getItemAt(0).toString());
              sourceLabel.setText("Source = File # " +file.substring(0,3));
          }
      };
      
      // Same as the file action but for archive records (source 2) and the archive directory
      // lists.
      AbstractAction archiveAction =  new AbstractAction(){private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent e){
              source=2;
              fileChooser.removeAllItems();

              updateDirectory( selectedHouse, selectedCircuit);                  
              for(int j=0; j< archive_directory[selectedHouse*4+selectedCircuit].getItemCount(); j++){
                  fileChooser.addItem ( archive_directory[selectedHouse*4+selectedCircuit].getItem(j).toString() );                  
              }  

              file = new StringBuffer(fileChooser.getItemAt(0).toString());
              sourceLabel.setText("Source = Archive # " + file.substring(0,3));
          }
      };
      
      // Registered by key in the frame's action map; the house and source switches run when
      // something looks them up by these keys.
      getActionMap().put("B0QPM",bHouseAction);
      getActionMap().put("D0QPM",dHouseAction);
      getActionMap().put("QPM",qpmAction);
      getActionMap().put("FILE",fileAction);
      getActionMap().put("ARCHIVE",archiveAction);
        
        /**
        * Check for buffer spin/ stop every 1 second. Then update the indicator
        * on the window.
        */
        bufferDisplayTimer = new Timer();
        // First run after one second, then every second on the Timer's own thread; dispose cancels
        // it.
        bufferDisplayTimer.schedule(new Updater(), 1000, 1000);
    }
   
  /**
   * Tab changes from the tabbed pane arrive here and are handed to the private handler.
   */
  public void stateChanged(javax.swing.event.ChangeEvent evt){
      jTabbedPane1StateChanged(evt);
  }

  /**
   * Makes the new tab the selected circuit and brings everything keyed by it up to date: the
   * controls panel, spin status, spinner labels, directory list and chooser. The house is
   * unchanged, so the slot becomes selectedHouse*4 plus the new index.
   */
  private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt){
   
    selectedCircuit = jTabbedPane1.getSelectedIndex();
    
    for(int i=0; i<4; i++){
        if(i != selectedCircuit) qPanel[i].removeAll();
        if(i == selectedCircuit ) qPanel[i].add(northPanel, BorderLayout.NORTH);
    }
    bufferSpinning = isBufferSpinning( selectedHouse, selectedCircuit );
    cellChooser.setModel(new SpinnerListModel(cells[selectedCircuit].getItems()));
    leadChooser.setModel(new SpinnerListModel(leads[selectedCircuit].getItems())); 
    updateDirectory( selectedHouse, selectedCircuit);  

       // Cleared for every source, then refilled only for a saved source, matching what the house
       // actions do.
       fileChooser.removeAllItems();
       if(source==1){  
          for(int i=0; i< cb_directory[selectedHouse*4+selectedCircuit].getItemCount(); i++){
             fileChooser.addItem ( cb_directory[selectedHouse*4+selectedCircuit].getItem(i).toString() );
          }
       }
       if(source==2){      
          for(int i=0; i< archive_directory[selectedHouse*4+selectedCircuit].getItemCount(); i++){
             fileChooser.addItem ( archive_directory[selectedHouse*4+selectedCircuit].getItem(i).toString() );
          }
       }
  }
  
  /**
   * Shows the first three characters of the chosen entry, its record number, e.g. "Source = File #
   * 42 "; the live source and an empty chooser leave the label alone.
   */
  public static void updateSourceLabel(){
      if(fileChooser.getSelectedItem() != null){
         if(source==1){
             sourceLabel.setText("Source = File # "+fileChooser.getSelectedItem().toString().substring(0,3));
             System.out.println("updating File Source Label");
         }
         if(source==2){     
             sourceLabel.setText("Source = Archive # "+fileChooser.getSelectedItem().toString().substring(0,3));
             System.out.println("updating Archive Source Label");
         }
      }
  }
 
  /**
   * Shows or hides the cell and lead spinners according to the axis names in plot-table rows 0 and
   * 1. With Plot All checked, both are hidden. Otherwise the lead spinner appears when either axis
   * is Power Leads, and the cell spinner when either axis is Cell Volts or Res Volts. Each swap
   * first checks what sits in the slot, so repeated calls never add a second copy.
   */
  public static void getChooser(){
      String yName = plotTable.plotTable.getValueAt(0,1).toString();
      String xName = plotTable.plotTable.getValueAt(1,1).toString();
      
      // Removing a chooser and adding its placeholder at the same index keeps eight components in
      // the 2x4 grid; re-adding a placeholder that is already there moves it to the same slot.
      if(plotAll.isSelected() == true){
          chooserPanel.remove(cellChooser); 
          chooserPanel.add(spaceHold,3);
          chooserPanel.remove(leadChooser);
          chooserPanel.add(spaceHoldtoo,7);
      }  
  
      else{
          
          if(yName.equals("Power Leads")  ||    
              xName.equals("Power Leads")){
              if( chooserPanel.getComponent(7) == spaceHoldtoo){
                  chooserPanel.remove(spaceHoldtoo);
                  chooserPanel.add(leadChooser,7);
              }
          } else {
              if( chooserPanel.getComponent(7) == leadChooser){
                  chooserPanel.remove(leadChooser);
                  chooserPanel.add(spaceHoldtoo,7);
              }
          }
          
          if(yName.equals("Cell Volts") ||
             xName.equals("Cell Volts") ||
             yName.equals("Res Volts") ||
             xName.equals("Res Volts")){
              
              if( chooserPanel.getComponent(3) == spaceHold){
                  chooserPanel.remove(spaceHold);
                  chooserPanel.add(cellChooser,3);  
              }
          } else {
              if( chooserPanel.getComponent(3).equals(cellChooser)){
                 chooserPanel.remove(cellChooser);
                 chooserPanel.add(spaceHold,3);
              }
          }
      }
      // Repaint and validate make the grid pick up the swapped components.
      chooserPanel.repaint();
      chooserPanel.validate();
  }
  
 /**
  * This method is used to start the Job object that was created in the initJob() method.
  * It's called by other methods in this class.
  */
  public void startJob(DaqJob anyJob){
      // Starts the job and blocks until it completes, so by the time this returns the DAQ has
      // delivered its arrays to readings or settings. A failure is only reported to the message
      // window and the log. The caller gets no exception, so its own catch sees only errors thrown
      // while building the job.
      try{
          anyJob.start();
	  anyJob.waitForCompletion();
      }catch(Exception e){
          messageWindow.info(e.getMessage(), Color.red);
          messageLog.warning(e.getMessage());  
     }
  }
  
 /**
  * This method is used to stop the Job object that was created in the initJob() method.
  */
  public void stopJob(DaqJob ajob){
      // A null job is skipped; otherwise the job is stopped and waited for, and errors are only
      // reported.
      try{
      	      if (ajob != null){
                      System.out.println("Stopping Circular Buffer job");
		      ajob.stop();
		      ajob.waitForCompletion();
              }
      }catch(Exception e){
          messageWindow.info(e.getMessage(), Color.red);
          messageLog.warning(e.getMessage());
      }
  }
 
  /**
   * Saves the circular buffer of the selected slot as a new record. It picks the slot's
   * nine-device set, refuses if the buffer is spinning and reads all nine devices in one blocking
   * job. It then takes the next record number, asks for a description and, on success, writes one
   * header row and 360 data rows. The save goes ahead only if a description was given and every
   * newResults flag came back true.
   */
  public void readCirBuff(){
  String[] bufDevices = baBuf;

    // The slot is house*4 + circuit; e.g. house 1 circuit 1 gives 5 and selects dbBuf, and any
    // other value falls back to baBuf.
    switch(selectedHouse*4 + selectedCircuit){
      case 0:
        bufDevices = baBuf;
        break;              
      case 1:
        bufDevices = bbBuf;
        break;
      case 2:
        bufDevices = bcBuf;
        break;
      case 3:
        bufDevices = bdBuf;
        break;
      case 4:
        bufDevices = daBuf;
        break;
      case 5:
        bufDevices = dbBuf;
        break;
      case 6:
        bufDevices = dcBuf;
        break;
      case 7:
        bufDevices = ddBuf;
        break;
      default:
        bufDevices = baBuf;
    }
      
    // Saving is allowed only while the current status says the buffer is stopped.
    bufferSpinning = isBufferSpinning(selectedHouse, selectedCircuit);
    if(!bufferSpinning){
    boolean newData = true;
    // Clearing the flags first means only devices delivered by this job can count as new.
    for(int i=0; i<newResults.length; i++) newResults[i] = false;
    
    messageWindow.info("reading devices ="+bufDevices[0].toString(),Color.cyan);

    // initJob errors land in this catch and mark the data stale. Errors while running the job are
    // caught inside startJob and show up only as flags left false.
    try{startJob(initJob(bufDevices));}
    catch(Exception e){
        messageWindow.info(e.getMessage(),Color.red);
        messageLog.warning(e.getMessage());
        newData = false;       
    }

    DateFormat defaultDate;
    DateFormat shortTime;
      
    defaultDate = DateFormat.getDateInstance(java.text.DateFormat.SHORT);
    shortTime = DateFormat.getTimeInstance(java.text.DateFormat.SHORT); 
    // Timestamp text for the header row: the locale's short date, a space, then the short time.
    String idate = new String(defaultDate.format(new java.util.Date()).toString()+" "+shortTime.format(new java.util.Date()));
  
    try{
      // The next record number is one past the largest existing record for this house key, e.g. a
      // maximum of 41 gives 42; if the query fails, newRec keeps its previous value.
      CachedResultSet max_record  =  ADBS.executeQuery("SELECT MAX(record) from apvdb.slackey.lowbeta_cb_header WHERE house = "+hs[selectedHouse*4 + selectedCircuit]);
      max_record.next();
      newRec = max_record.getInt(1)+1;
    }
    catch(java.sql.SQLException e){
        messageWindow.info("Database SQL error ="+e.getMessage(),Color.red);
        messageLog.warning(e.getMessage());
    }

    // fileName restarts as a lone opening quote.
    fileName.setLength(0);
    fileName.append("'");
      
    fileDescription = JOptionPane.showInputDialog("File Description");

    // Each flag is echoed to the message window, and any false flag marks the data stale, so a
    // partial read is not saved.
    for(int i=0; i<newResults.length; i++){
       messageWindow.info("newResults[i] ="+newResults[i],Color.cyan);
       if(!newResults[i]) newData=false;
    }
    
    if(fileDescription!=null){
     
      if( newData ){
        // quotes in the description are doubled for the SQL literal
        fileName.replace(1,38,fileDescription.replace("'","''"));
        fileName.append("'"); 
        // write header 
        try{
          // The header row carries the new record number, quoted description, timestamp and house
          // key. The chooser is then refilled from cb_directory, which updateDirectory reloads
          // only while source is 1.
          ADBS.execute("INSERT INTO apvdb.slackey.lowbeta_cb_header (record,itext,idate,house,iqrec) VALUES("+newRec+","+fileName.toString()+",'"+idate+"',"+hs[selectedHouse*4 + selectedCircuit]+",60)");
        }
        catch(java.sql.SQLException e){
            messageWindow.info("Database SQL error ="+e.getMessage(),Color.red);
            messageLog.warning(e.getMessage());
        }
        
        updateDirectory( selectedHouse, selectedCircuit);
        fileChooser.removeAllItems();
        
        for(int i=0; i< cb_directory[selectedHouse*4+selectedCircuit].getItemCount(); i++){
            fileChooser.addItem ( cb_directory[selectedHouse*4+selectedCircuit].getItem(i).toString() );
        }          
        
        // write data
        try{
          // 13320/37 gives 360 rows, one per cycle i. Each row takes these results offsets from
          // i*37: 0 as flags, 4 as hcontrol, 6-13 as cellv0-7, 14-21 as resv0-7, 22-24 as trimi,
          // didtcalc and didtrel, 25-27 as vtg0-2, 28 as amps and 29-36 as leadv0-7. Event,
          // status, control and hstatus come from EvStCntl and HtrStatus instead.
          for(int i=0; i<results.length/37; i++) {
  
            ADBS.execute("INSERT INTO apvdb.slackey.lowbeta_cb_data "+
                         "(house,record,cycle,flags,event,status,control,hcontrol,hstatus,"+
                         "cellv0,cellv1,cellv2,cellv3,cellv4,cellv5,cellv6,cellv7,"+
                         "resv0,resv1,resv2,resv3,resv4,resv5,resv6,resv7,"+
                         "trimi,didtcalc,didtrel,vtg0,vtg1,vtg2,amps,"+
                         "leadv0,leadv1,leadv2,leadv3,leadv4,leadv5,leadv6,leadv7)"+
                         "VALUES("+
                         hs[selectedHouse*4 + selectedCircuit]+","+newRec+","+i+","+results[i*37]+","+
                         EvStCntl[0][i]+","+EvStCntl[1][i]+","+EvStCntl[2][i]+","+results[i*37+4]+","+HtrStatus[i]+","+
                         results[i*37+6]+","+results[i*37+7]+","+results[i*37+8]+","+results[i*37+9]+","+
                         results[i*37+10]+","+results[i*37+11]+","+results[i*37+12]+","+results[i*37+13]+","+
                         results[i*37+14]+","+results[i*37+15]+","+results[i*37+16]+","+results[i*37+17]+","+
                         results[i*37+18]+","+results[i*37+19]+","+results[i*37+20]+","+results[i*37+21]+","+
                         results[i*37+22]+","+results[i*37+23]+","+results[i*37+24]+","+results[i*37+25]+","+
                         results[i*37+26]+","+results[i*37+27]+","+results[i*37+28]+","+results[i*37+29]+","+
                         results[i*37+30]+","+results[i*37+31]+","+results[i*37+32]+","+results[i*37+33]+","+
                         results[i*37+34]+","+results[i*37+35]+","+results[i*37+36]+")"
            );
          }
        }

        catch(java.sql.SQLException e){
          // A failing insert ends the loop, and rows written before it stay in the table.
          messageWindow.info("Database SQL error ="+e.getMessage(),Color.red);
        messageLog.warning(e.getMessage());
        }
          
      }
      
      else{
          // Reached when initJob failed or at least one of the nine devices did not deliver;
          // nothing is written.
          JOptionPane.showMessageDialog(this,"saving failed... try again");
          messageLog.info("saving failed...stale data");    
          messageWindow.info("didn't get all new data in time",Color.red);

      }
      
    }
    else{
        // A cancelled dialog returns null, so nothing is written and the record number drawn above
        // goes unused.
        JOptionPane.showMessageDialog(this,"Saving cancelled");
      messageWindow.info("file description is null",Color.red);  
        messageLog.info("Saving cancelled, null description");
    }
      
  }
  
  else {
    // A spinning buffer is never saved; the user gets a dialog and the log gets an info entry.
    JOptionPane.showMessageDialog(this,"Buffer Spinning, Saving not allowed");
    messageLog.info("Buffer Spinning saving not allowed");
  }
  }

  /**
   * Reads the axis names and ranges from the plot table and converts the time range to cycle
   * indices. It then optionally refreshes data, from live device jobs or queries on the chosen
   * record. Finally it draws status plots for Event/Status/Control and Heater Status, time plots
   * when x is Time and an x-y plot otherwise. getNewData is true for Plot and false for Replot,
   * which reuses the arrays, allowPlots and newDataRead left by the previous call.
   */
  public void makePlot(boolean getNewData){
    int h = selectedHouse;
    int q = selectedCircuit;

    // Parsing the table cells throws NumberFormatException if any range entry is not a number.
    xStart = new Double(plotTable.plotTable.getValueAt(1,2).toString()).doubleValue();
    yStart = new Double(plotTable.plotTable.getValueAt(0,2).toString()).doubleValue();      
    xEnd = new Double(plotTable.plotTable.getValueAt(1,3).toString()).doubleValue(); 
    yEnd = new Double(plotTable.plotTable.getValueAt(0,3).toString()).doubleValue();
  
    ySource = plotTable.plotTable.getValueAt(0,1).toString();
    xSource = plotTable.plotTable.getValueAt(1,1).toString();
      
    messageWindow.info("Ploting"+ySource+" versus "+xSource,Color.cyan);
 
    if(xSource.equalsIgnoreCase("Time")){
      // Time values map to cycle indices at 60 per unit with an offset of 60: a range of -1 to 5
      // gives start 0 and end 360, and 0.5 gives 90. The x range is then copied into row 2, so the
      // window row follows it.
      start = new Double(60.0 * new Double(plotTable.plotTable.getValueAt(1,2).toString()).doubleValue()).intValue() + 60;
      end = new Double(60.0 *  new Double(plotTable.plotTable.getValueAt(1,3).toString()).doubleValue()).intValue() + 60;
      plotTable.plotTable.setValueAt(plotTable.plotTable.getValueAt(1,2),2,2);
      plotTable.plotTable.setValueAt(plotTable.plotTable.getValueAt(1,3),2,3);
    } else {
      // For x-y plots the window comes from row 2, truncated to an integer before scaling: 2.5
      // becomes 2 and gives 180.
      start = 60 * new Double(plotTable.plotTable.getValueAt(2,2).toString()).intValue() + 60;
      end = 60 * new Double(plotTable.plotTable.getValueAt(2,3).toString()).intValue() + 60;
    }

    // Clamps both ends to the 0-360 cycle range, e.g. -2 becomes 0 and 420 becomes 360.
    if(start<=0) start=0;
    if(start>=360) start=360;
    if(end<=0) end=0;
    if(end>=360) end=360;
    
    if(getNewData){
      // The spin status is refreshed here because it decides below whether live devices may be
      // read.
      bufferSpinning = isBufferSpinning(selectedHouse, selectedCircuit);
        
      try{
          // Lead limit coefficients are read on every Plot regardless of source or axis, and the
          // settings callback fills plxResults with them.
          startJob( initJob(leadLimits[h][q]));
      } catch(Exception e){
          messageWindow.info(e.getMessage(), Color.red);
      }
        
      // Live device reads happen only for source 0 with the buffer stopped. Each block below
      // starts only the devices the chosen axes need, and each job completes before the next
      // begins.
      if( source == 0 && !bufferSpinning){

      if(ySource.equals("Event/Status/Control")){
          try{startJob(initJob(eSCs[h*4+q]));}
          catch(Exception e){
          messageWindow.info(e.getMessage(),Color.red);
          }
      }
      
      if(ySource.equals("Heater Status")){
          try{startJob(initJob(hSCs[h*4+q]));}
          catch(Exception e){
              messageWindow.info(e.getMessage(),Color.red);
          }
      }

      if(ySource.equals("Time") || xSource.equals("Time")){
          // The time axis is just the cycle index, 0 to 359.
          for(int i=0; i<360; i++) time_values[i] = new Integer(i).doubleValue();
      }
      
      if(ySource.equals("Current") || xSource.equals("Current")){
          try{startJob(initJob(currents[h*4+q]));}
          catch(Exception e){
              messageWindow.info(e.getMessage(),Color.red);
          }
      }      
      
      if(ySource.equals("Cell Volts") || xSource.equals("Cell Volts") ){
          // getChooser runs first so the cell spinner reflects the current axis choice.
          getChooser();
          // The circuit picks the a, b, c or d device set and the house picks its row; e.g. q=3
          // and h=1 read the eight DDBCV devices into cellVolts rows 0-7.
          if(q==0){
              try{startJob(initJob(aCVs[h]));}
              catch(Exception e){
                  messageWindow.info(e.getMessage(),Color.red);
              }
          }

          if(q==1){
              try{startJob(initJob(bCVs[h]));}
              catch(Exception e){
                  messageWindow.info(e.getMessage(),Color.red);
              }
          }
              
          if(q==2){
              try{startJob(initJob(cCVs[h]));}
              catch(Exception e){
                  messageWindow.info(e.getMessage(),Color.red);
              }
          }

          if(q==3){
              try{startJob(initJob(dCVs[h]));}
              catch(Exception e){
                  messageWindow.info(e.getMessage(),Color.red);
              }
          }
      }
      
	 if(ySource.equals("Res Volts")  || xSource.equals("Res Volts") ){
	     // Res Volts follows the same circuit/house selection as Cell Volts and fills resVolts
	     // through the BRV endings.
	     getChooser();  
             if(q==0){
        	         try{startJob(initJob(aRVs[h]));}
          	         catch(Exception e){
                         messageWindow.info(e.getMessage(),Color.red);
                     }
             }
             if(q==1){
                 try{startJob(initJob(bRVs[h]));}
                 catch(Exception e){
                     messageWindow.info(e.getMessage(),Color.red);
                 }
             }
                 
             if(q==2){
                 try{startJob(initJob(cRVs[h]));}
          	     catch(Exception e){
                     messageWindow.info(e.getMessage(),Color.red);
                 }
             }
             if(q==3){
                 try{startJob(initJob(dRVs[h]));}
          	     catch(Exception e){
                     messageWindow.info(e.getMessage(),Color.red);
                 }
             }        
         }
      
      if(ySource.equals("Power Leads")  || xSource.equals("Power Leads") ){
          getChooser();
          // Power Leads also reads current, which the lead limit curves need.
          try{startJob(initJob(currents[h*4+q]));}
          catch(Exception e){
              messageWindow.info(e.getMessage(),Color.red);
          }
		
          if(q==0){
              try{startJob(initJob(aLVs[h]));}
              catch(Exception e){
                  messageWindow.info(e.getMessage(),Color.red);
              }
          }
          
          if(q==1){
              try{startJob(initJob(bLVs[h]));}
              catch(Exception e){
                  messageWindow.info(e.getMessage(),Color.red);
              }
          }
          
          if(q==2){
              try{startJob(initJob(cLVs[h]));}
              catch(Exception e){
                  messageWindow.info(e.getMessage(),Color.red);
              }
          }
          if(q==3){
              try{startJob(initJob(dLVs[h]));}
              catch(Exception e){
                  messageWindow.info(e.getMessage(),Color.red);
              }
          }
      }

      // Any VTG choice reads all three taps of the slot.
      if(ySource.equals("All VTGs") || ySource.startsWith("VTG") ||
         xSource.equals("All VTGs") || xSource.startsWith("VTG") ){
          try{startJob(initJob(vTGs[h*4+q]));}
          catch(Exception e){
          messageWindow.info(e.getMessage(),Color.red);
          }
       }

      if(ySource.equals("Rel Idot") || xSource.equals("Rel Idot")){
          try{startJob(initJob(relIdot[h*4+q]));}
          catch(Exception e){
              messageWindow.info(e.getMessage(),Color.red);
          }
      }
      
      if(ySource.equals("Calc Idot") || xSource.equals("Calc Idot")){
          try{startJob(initJob(calcIdot[h*4+q]));}
          catch(Exception e){
              messageWindow.info(e.getMessage(),Color.red);
          }
      }
      
      if(ySource.equals("Trim Current") || xSource.equals("Trim Current")){
          try{startJob(initJob(trimCur[h*4+q]));}
          catch(Exception e){
              messageWindow.info(e.getMessage(),Color.red);
          }
      }
      
      // Set even when some jobs reported errors, since startJob reports failures without throwing
      // them.
      newDataRead = true;
      allowPlots = true;
    
      }

      // Saved source: the record number comes from the first three characters of the chosen entry
      // with spaces dropped, e.g. "42 " gives 42 and "7  " gives 7.
      if(source > 0) {
          StringBuffer number =  new StringBuffer();
          StringBuffer temp =  new StringBuffer();

          // An empty chooser gets a "no files" entry so the later getSelectedItem calls have an
          // item to read.
          if(fileChooser.getSelectedItem() == null){
              fileChooser.addItem("no files");
              number.append("no files");
          } else if(fileChooser.getSelectedItem().toString().equalsIgnoreCase("no files")){
              number.append("no files");
          } else {
              for(int i=0; i<3; i++){
                  temp = new StringBuffer(fileChooser.getSelectedItem().toString().substring(i,i+1));
                  if(!temp.toString().equalsIgnoreCase(" "))
                      number.append(temp);              
              } 
          }
        
          int fileNum;
        
          // "no files" maps to record 0.
          if(number.toString().equalsIgnoreCase("no files")){ 
              fileNum=0;
              dataSource =  new String("No Files Yet");
          } else
              fileNum = new Integer(number.toString()).intValue();

          // Source 1 reads saved buffer data rows and any other saved source reads archive rows;
          // the caption takes at most 20 characters of the entry.
          if(source==1){
              databaseTable =  new String("apvdb.slackey.lowbeta_cb_data");
              dataSource =  new String("File # "+fileChooser.getSelectedItem().toString().substring(0,Math.min(20,fileChooser.getSelectedItem().toString().length())));
              sourceLabel.setText( "Source = "+fileChooser.getSelectedItem().toString().substring(0,3));
          }
          else{
              databaseTable =  new String("apvdb.slackey.lowbeta_ar_data");
              dataSource =  new String("Archive # "+fileChooser.getSelectedItem().toString().substring(0,Math.min(20,fileChooser.getSelectedItem().toString().length())));
              sourceLabel.setText( "Source ="+fileChooser.getSelectedItem().toString().substring(0,3));
          }

          // Reset before the queries. Each query below sets it again only if it returns exactly
          // 360 rows, one per cycle, so any one full result is enough to allow plotting.
          if(source != 0)
              newDataRead = false;
        
          if(ySource.equals("Event/Status/Control")){
        
              try{
                  // Rows are copied in the order returned into cycles 0 onward; with fewer than
                  // 360 rows, the later cycles keep whatever the arrays held before.
                  CachedResultSet fileReading = ADBS.executeQuery("SELECT event,status,control from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
                  if(fileReading.getRowCount() == 360) 
                      newDataRead = true;

                  for(int i=0; i<fileReading.getRowCount(); i++){
                      EvStCntl[0][i] = new Double(fileReading.get(i,1).toString());
                      EvStCntl[1][i] = new Double(fileReading.get(i,2).toString());
                      EvStCntl[2][i] = new Double(fileReading.get(i,3).toString());
                  }
              }

              catch(java.sql.SQLException e){
                  JOptionPane.showMessageDialog(this,"Database SQL error ="+e.getMessage());
                  messageLog.warning(e.getMessage());
              }
          }
      
          if(ySource.equals("Heater Status")){
        
              try{
                  CachedResultSet fileReading = ADBS.executeQuery("SELECT hstatus from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
                  if(fileReading.getRowCount() == 360) 
                      newDataRead = true;
                  for(int i=0; i<fileReading.getRowCount(); i++){
                      HtrStatus[i] = new Double(fileReading.get(i,1).toString());
                  }
              }

              catch(java.sql.SQLException e){
                  messageWindow.info("Database SQL error ="+e.getMessage(),Color.red);
                  messageLog.warning(e.getMessage());
              }          
          }

          if(ySource.equals("Time") || xSource.equals("Time")){
              for(int i=0; i<360; i++) time_values[i] = new Integer(i).doubleValue();
          }
          
          // Amps are also fetched for a Power Leads y axis, since the limit curves are computed
          // from current.
          if(ySource.equals("Current") || xSource.equals("Current") 
                ||ySource.equals("Power Leads") ){
              try{
                  CachedResultSet fileReading = ADBS.executeQuery("SELECT amps from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
                  if(fileReading.getRowCount() == 360) 
                      newDataRead = true;

                  for(int i=0; i<fileReading.getRowCount(); i++){
                      current[i] = new Double(fileReading.get(i,1).toString());
                  }
              }

              catch(java.sql.SQLException e){
                  messageWindow.info("Database SQL error = "+e.getMessage(),Color.red);
                  messageLog.warning(e.getMessage());
              }
          }

          if(ySource.equals("Cell Volts") || xSource.equals("Cell Volts") ){
              try{
                  CachedResultSet fileReading = ADBS.executeQuery("SELECT cellv0,cellv1,cellv2,cellv3,cellv4,cellv5,cellv6,cellv7 from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
                  if(fileReading.getRowCount() == 360) 
                      newDataRead = true;
                
                  for(int i=0; i<fileReading.getRowCount(); i++){
                      cellVolts[0][i] = new Double(fileReading.get(i,1).toString());
                      cellVolts[1][i] = new Double(fileReading.get(i,2).toString());
                      cellVolts[2][i] = new Double(fileReading.get(i,3).toString());
                      cellVolts[3][i] = new Double(fileReading.get(i,4).toString());
                      cellVolts[4][i] = new Double(fileReading.get(i,5).toString());
                      cellVolts[5][i] = new Double(fileReading.get(i,6).toString());
                      cellVolts[6][i] = new Double(fileReading.get(i,7).toString());
                      cellVolts[7][i] = new Double(fileReading.get(i,8).toString());
                  }
              }

              catch(java.sql.SQLException e){
                  messageWindow.info("Database SQL error = "+e.getMessage(),Color.red);
                  messageLog.warning(e.getMessage());
              }
          }
	 	 
	 if(ySource.equals("Res Volts") || xSource.equals("Res Volts") ){ 
		 
	    try{
                CachedResultSet fileReading = ADBS.executeQuery("SELECT resv0,resv1,resv2,resv3,resv4,resv5,resv6,resv7 from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
               if(fileReading.getRowCount() == 360) 
                  newDataRead = true;
                
               for(int i=0; i<fileReading.getRowCount(); i++){
                  resVolts[0][i] = new Double(fileReading.get(i,1).toString());
                  resVolts[1][i] = new Double(fileReading.get(i,2).toString());
                  resVolts[2][i] = new Double(fileReading.get(i,3).toString());
                  resVolts[3][i] = new Double(fileReading.get(i,4).toString());
                  resVolts[4][i] = new Double(fileReading.get(i,5).toString());
                  resVolts[5][i] = new Double(fileReading.get(i,6).toString());
                  resVolts[6][i] = new Double(fileReading.get(i,7).toString());
                  resVolts[7][i] = new Double(fileReading.get(i,8).toString());
               }
	    }

	    catch(java.sql.SQLException e){
                messageWindow.info("Database SQL error = "+e.getMessage(),Color.red);
                messageLog.warning(e.getMessage());
            }
	 }
		 		 
	 if(ySource.equals("Power Leads") || xSource.equals("Power Leads") ){	      	  
	    try{
                // Lead columns leadv0-7 fill powerLeads rows 0-7, the same rows the BLV endings
                // fill for live data.
                CachedResultSet fileReading = ADBS.executeQuery("SELECT leadv0,leadv1,leadv2,leadv3,leadv4,leadv5,leadv6,leadv7 from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
               if(fileReading.getRowCount() == 360) 
                  newDataRead = true;
                
               for(int i=0; i<fileReading.getRowCount(); i++){
                  powerLeads[0][i] = new Double(fileReading.get(i,1).toString());
                  powerLeads[1][i] = new Double(fileReading.get(i,2).toString());
                  powerLeads[2][i] = new Double(fileReading.get(i,3).toString());
                  powerLeads[3][i] = new Double(fileReading.get(i,4).toString());
                  powerLeads[4][i] = new Double(fileReading.get(i,5).toString());
                  powerLeads[5][i] = new Double(fileReading.get(i,6).toString());
                  powerLeads[6][i] = new Double(fileReading.get(i,7).toString());
                  powerLeads[7][i] = new Double(fileReading.get(i,8).toString());
               }
	    }

	    catch(java.sql.SQLException e){
                messageWindow.info("Database SQL error = "+e.getMessage(),Color.red);
                messageLog.warning(e.getMessage());
            }
	 } 
	
	 if(ySource.equals("All VTGs") || ySource.startsWith("VTG") ||
            xSource.equals("All VTGs") || xSource.startsWith("VTG") ){	      	  
	    try{
                // All three tap columns are read for any VTG choice, matching the live read.
                CachedResultSet fileReading = ADBS.executeQuery("SELECT vtg0,vtg1,vtg2 from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
               if(fileReading.getRowCount() == 360) 
                   newDataRead = true;
                
               for(int i=0; i<fileReading.getRowCount(); i++){
                   volts_to_ground[0][i] = new Double(fileReading.get(i,1).toString());
                   volts_to_ground[1][i] = new Double(fileReading.get(i,2).toString());
                   volts_to_ground[2][i] = new Double(fileReading.get(i,3).toString());
               }
	    }

	    catch(java.sql.SQLException e){
                messageWindow.info("Database SQL error = "+e.getMessage(),Color.red);
                messageLog.warning(e.getMessage());
            }
	 }
         
          if(ySource.equals("Rel Idot") || xSource.equals("Rel Idot")){
              try{
                  CachedResultSet fileReading = ADBS.executeQuery("SELECT didtrel from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
                  if(fileReading.getRowCount() == 360) 
                      newDataRead = true;
                
                  for(int i=0; i<fileReading.getRowCount(); i++){
                      relativeIdot[i] = new Double(fileReading.get(i,1).toString());
                  }
              }

              catch(java.sql.SQLException e){
                  messageWindow.info("Database SQL error = "+e.getMessage(),Color.red);
                  messageLog.warning(e.getMessage());
              }
          }
          if(ySource.equals("Calc Idot") || xSource.equals("Calc Idot")){
              try{
                  CachedResultSet fileReading = ADBS.executeQuery("SELECT didtcalc from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
                  if(fileReading.getRowCount() == 360) 
                      newDataRead = true;
                
                  for(int i=0; i<fileReading.getRowCount(); i++){
                      calculatedIdot[i] = new Double(fileReading.get(i,1).toString());
                  }
              }

              catch(java.sql.SQLException e){
                  messageWindow.info("Database SQL error ="+e.getMessage(),Color.red);
                  messageLog.warning(e.getMessage());
              }
          }
          if(ySource.equals("Trim Current") || xSource.equals("Trim Current")){
              try{
                  CachedResultSet fileReading = ADBS.executeQuery("SELECT trimi from "+databaseTable+" WHERE house = "+hs[selectedHouse*4+selectedCircuit]+"AND record ="+fileNum);
                  if(fileReading.getRowCount() == 360) 
                      newDataRead = true;
                
                  for(int i=0; i<fileReading.getRowCount(); i++){
                      trimCurrent[i] = new Double(fileReading.get(i,1).toString());
                  }
              }

              catch(java.sql.SQLException e){
                  messageWindow.info("Database SQL error="+e.getMessage(),Color.red);
                  messageLog.warning(e.getMessage());
              }
          }
          // With no full 360-row result, plotting is refused and the user is told to try again.
          if(newDataRead)
              allowPlots=true;
          else{
              JOptionPane.showMessageDialog(this,"Reading of Database returned no data, try again");
              allowPlots=false;
          }
      }
      
      else {
          dataSource=qpmSource;
          // With the buffer spinning nothing is plotted. Answering yes switches to source 1 and
          // lists the saved records, and a later Plot then reads the chosen record.
          if(bufferSpinning){
              allowPlots=false;
              
              if(JOptionPane.showConfirmDialog(this,"Buffer Spinning, Choose File")==JOptionPane.YES_OPTION){
                  source=1;
                  updateDirectory(selectedHouse,selectedCircuit);
                  fileChooser.removeAllItems();
                  
                  for(int i=0; i< cb_directory[selectedHouse*4+selectedCircuit].getItemCount(); i++){
                      fileChooser.addItem ( cb_directory[selectedHouse*4+selectedCircuit].getItem(i).toString() );
                  }          
                  
                  file = new StringBuffer(fileChooser.getItemAt(0).toString());
                  sourceLabel.setText("Source = File # " + file.substring(0,3));         
              }
          }
          else{
              allowPlots=true;
          }
      }
    }
    
   // Drawing section; it runs on Replot too, using whatever arrays the last read left.
   if(allowPlots){
       
  if(ySource.equals("Event/Status/Control")){
    // Status plots take the three-row EvStCntl array or HtrStatus with the cycle window, grid and
    // slot, and are drawn for any x axis.
    new BufferStatusPlot(EvStCntl,grid,start,end,h*4 + q,dataSource);
  }
  
  if(ySource.equals("Heater Status")){
    new BufferStatusPlot(HtrStatus,grid,start,end,h*4 + q,dataSource);
  }

  // Time plots need newDataRead from this or an earlier Plot; otherwise the x-y branch below runs.
  if(xSource.equals("Time") && newDataRead){
    xTitle = xSource;
  
    if(ySource.equals("Res Volts")){
       // Single-cell mode finds the spinner label in cells[q] to get its row, e.g. D1 on circuit 1
       // is row 2.
       if(!plotAll.isSelected()){
         for(int i=0; i<cells[q].getItemCount(); i++){
           if(cellChooser.getValue().equals(cells[q].getItem(i)))
              cell = i;
         }
         // With New Grid unchecked and an earlier single-series plot present, the series is
         // overlaid with the next plotCount index; otherwise a new plot becomes the overlay
         // target.
         if(!newPlot.isSelected() && circularBufferPlot != null){                
           plotCount ++;
           circularBufferPlot.addPlot("Resistive Volts",resVolts[cell],xStart,xEnd,yStart,yEnd,plotCount);
         } else circularBufferPlot =  new BufferTimePlot("Resistive Volts",resVolts[cell],cell,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);
      }
       else {
           // Plot All draws every cell row of the circuit, 6, 4, 4 or 8 for circuits 0 to 3; this
           // plot does not become the overlay target.
           int numcells = 0;
           if(q == 0) numcells = 6;
           if(q == 3) numcells = 8; 
           if(q == 1 || q == 2) numcells = 4;
         new BufferTimePlot("Resistive Volts",resVolts,numcells,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);
       }    
    }
    if(ySource.equals("Cell Volts")){
       if(!plotAll.isSelected()){
         for(int i=0; i<cells[q].getItemCount(); i++){
           if(cellChooser.getValue().equals(cells[q].getItem(i)))
              cell = i;
         }
         if(!newPlot.isSelected() && circularBufferPlot != null){                
           plotCount ++;
           circularBufferPlot.addPlot("Cell Voltage",cellVolts[cell],xStart,xEnd,yStart,yEnd,plotCount);
         } else circularBufferPlot =  new BufferTimePlot("Cell Voltage",cellVolts[cell],cell,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);
       } 
       else {
           int numcells = 0;
           if(q == 0) numcells = 6;
           if(q == 3) numcells = 8; 
           if(q == 1 || q == 2) numcells = 4;
         new BufferTimePlot("Cell Voltage",cellVolts,numcells,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);
       }
    }
    if(ySource.equals("Power Leads")){
        if(!plotAll.isSelected()){
       		 for(int i=0; i<leads[q].getItemCount(); i++){
          		    if(leadChooser.getValue().equals(leads[q].getItem(i)))
              			cell = i;
      			 }

	         // Limit curves per cycle use the selected lead's coefficients: lower = plxResults[4c]
	         // - current*plxResults[4c+1] and upper = plxResults[4c+2] - current*plxResults[4c+3].
	         // For lead 2 with coefficients 10, 0.5, 20 and 0.5 and a current of 8, that gives 6
	         // and 16.
	         for(int i=0; i<current.length; i++) {
 	              llLimits[cell][i] = plxResults[cell*4]-current[i]*plxResults[cell*4+1];
 	              hlLimits[cell][i] = plxResults[cell*4+2]-current[i]*plxResults[cell*4+3];
 	         }
       	    if(!newPlot.isSelected() && circularBufferPlot != null){                
      			 plotCount ++;
		         circularBufferPlot.addPlot("Power Leads",powerLeads[cell],xStart,xEnd,yStart,yEnd,plotCount);
		       }
		       else{ 
		    	    circularBufferPlot =  new BufferTimePlot("Power Leads",powerLeads[cell],llLimits[cell],hlLimits[cell],cell,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);
		       }
       } 
       else {
           int numcells = 0;
           // Lead counts per circuit: 8 for circuit 0 and 4 for the rest.
           if(q == 0) numcells = 8;
           if(q == 1 || q == 2 || q == 3) numcells = 4;
         new BufferTimePlot("Power Leads",powerLeads,numcells,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);
       }
    }
    if(ySource.equals("Current")){
       if(!newPlot.isSelected() && circularBufferPlot != null){
         plotCount ++;
         circularBufferPlot.addPlot("Current",current,xStart,xEnd,yStart,yEnd,plotCount);
       } else circularBufferPlot =  new BufferTimePlot("Current",current,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);    
    }
    if(ySource.equals("Rel Idot")){
       if(!newPlot.isSelected() && circularBufferPlot != null){
         plotCount ++;
         circularBufferPlot.addPlot("Rel Idot",relativeIdot,xStart,xEnd,yStart,yEnd,plotCount);
       } else circularBufferPlot =  new BufferTimePlot("Relative Idot",relativeIdot,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);    
    }
    if(ySource.equals("Calc Idot")){
       if(!newPlot.isSelected() && circularBufferPlot != null){
         plotCount ++;
         circularBufferPlot.addPlot("Calc Idot",calculatedIdot,xStart,xEnd,yStart,yEnd,plotCount);
       } else circularBufferPlot =  new BufferTimePlot("Calculated Idot",calculatedIdot,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);    
    }
    if(ySource.equals("Trim Current")){
       if(!newPlot.isSelected() && circularBufferPlot != null){
         circularBufferPlot.addPlot("Trim Current",trimCurrent,xStart,xEnd,yStart,yEnd,plotCount);
       } else circularBufferPlot =  new BufferTimePlot("Trim Current",trimCurrent,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);    
    }
    if(ySource.equals("All VTGs")){
      // All three taps go into one plot, always a new one.
      new BufferTimePlot("Volts to Ground",volts_to_ground,3,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);
    }
   if(ySource.equals("VTG(0)")){
       if(!newPlot.isSelected() && circularBufferPlot != null){               
         plotCount ++;
         circularBufferPlot.addPlot("VTG Tap 0",volts_to_ground[0],xStart,xEnd,yStart,yEnd,plotCount);
       } else circularBufferPlot =  new BufferTimePlot("VTG Tap 0",volts_to_ground[0],0,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);      
    }    
    if(ySource.equals("VTG(1)")){
       if(!newPlot.isSelected() && circularBufferPlot != null){
         plotCount ++;
         circularBufferPlot.addPlot("VTG Tap 1",volts_to_ground[1],xStart,xEnd,yStart,yEnd,plotCount);
       } else circularBufferPlot =  new BufferTimePlot("VTG Tap 1",volts_to_ground[1],1,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);      
    }     
   if(ySource.equals("VTG(2)")){
       if(!newPlot.isSelected() && circularBufferPlot != null){
         plotCount ++;
         circularBufferPlot.addPlot("VTG Tap 2",volts_to_ground[2],xStart,xEnd,yStart,yEnd,plotCount);
       } else circularBufferPlot =  new BufferTimePlot("VTG Tap 2",volts_to_ground[2],2,xStart,xEnd,yStart,yEnd,h*4+q,dataSource);      
    }

  } else {
      
    // X-y mode: each axis name points dataX or dataY at the matching array and sets its title; the
    // arrays are shared, not copied.
    if(xSource.equals("Current")){ dataX = current; xTitle = xSource; }
    if(ySource.equals("Current")){ dataY = current; yTitle = ySource; }
    
    if(xSource.equals("Rel Idot")){ dataX = relativeIdot; xTitle = xSource; }
    if(ySource.equals("Rel Idot")){ dataY = relativeIdot; yTitle = ySource; }
    
    if(xSource.equals("Calc Idot")){ dataX = calculatedIdot; xTitle = xSource; }
    if(ySource.equals("Calc Idot")){ dataY = calculatedIdot; yTitle = ySource; }
    
    if(xSource.equals("Trim Current")){ dataX = trimCurrent; xTitle = xSource; }
    if(ySource.equals("Trim Current")){ dataY = trimCurrent; yTitle = ySource; }
    
    if(xSource.equals("VTG(0)")){ dataX = volts_to_ground[0]; xTitle =  new String("VTG 0"); }
    if(ySource.equals("VTG(0)")){ dataY = volts_to_ground[0]; yTitle =  new String("VTG 0"); }

    if(xSource.equals("VTG(1)")){ dataX = volts_to_ground[1]; xTitle =  new String("VTG 1"); }
    if(ySource.equals("VTG(1)")){ dataY = volts_to_ground[1]; yTitle =  new String("VTG 1"); }

    if(xSource.equals("VTG(2)")){ dataX = volts_to_ground[2]; xTitle =  new String("VTG 2"); }
    if(ySource.equals("VTG(2)")){ dataY = volts_to_ground[2]; yTitle =  new String("VTG 2"); }

    
    // Single-series x-y reduces array-valued axes to the row chosen in the cell or lead spinner.
    // With Plot All checked, an array-valued x axis or All VTGs on either axis is refused with a
    // message, and other pairs are plotted from the arrays already chosen above.
    if(!plotAll.isSelected()){
        StringBuffer temp =  new StringBuffer();
      
      if(xSource.equals("Res Volts")){
        for(int i=0; i<cells[q].getItemCount(); i++){
           if(cellChooser.getValue().equals(cells[q].getItem(i)))
              cell = i;
        }
        dataX = resVolts[cell];
        StringBuffer xtemp =  new StringBuffer(xSource);
        xtemp.append(" ");
        xtemp.append(cells[q].getItem(cell));
        xTitle =  new String(xtemp);
      }
      
      if(ySource.equals("Res Volts")){
        for(int i=0; i<cells[q].getItemCount(); i++){
           if(cellChooser.getValue().equals(cells[q].getItem(i)))
              cell = i;
        }
        dataY = resVolts[cell];
        temp.append(ySource);
        temp.append(" ");
        temp.append(cells[q].getItem(cell));
        yTitle =  new String(temp);
      }

      if(xSource.equals("Cell Volts")){
        for(int i=0; i<cells[q].getItemCount(); i++){
           if(cellChooser.getValue().equals(cells[q].getItem(i)))
              cell = i;
        }
        dataX = cellVolts[cell];
        StringBuffer xtemp =  new StringBuffer(xSource);
        xtemp.append(" ");
        xtemp.append(cells[q].getItem(cell));
        xTitle =  new String(xtemp);
      }
      
      if(ySource.equals("Cell Volts")){
        for(int i=0; i<cells[q].getItemCount(); i++){
           if(cellChooser.getValue().equals(cells[q].getItem(i)))
              cell = i;
        }
        dataY = cellVolts[cell];
        // Cell Volts y titles put the cell label first, e.g. "D1 Cell Volts", while Res Volts
        // titles put it last.
        temp.append(cells[q].getItem(cell));
        temp.append(" ");
        temp.append(ySource);
        yTitle =  new String(temp);
      }
      
      if(xSource.equals("Power Leads")){
        for(int i=0; i<leads[q].getItemCount(); i++){
           if(leadChooser.getValue().equals(leads[q].getItem(i)))
              cell = i;
        }
        // Power Leads titles carry only the lead label, e.g. " Lead 3".
        dataX = powerLeads[cell];
         StringBuffer xtemp =  new StringBuffer();
         xtemp.append(" ");
        xtemp.append(leads[q].getItem(cell));
        xTitle =  new String(xtemp);
      }
      
      if(ySource.equals("Power Leads")){
        for(int i=0; i<leads[q].getItemCount(); i++){
           if(leadChooser.getValue().equals(leads[q].getItem(i)))
              cell = i;
        }
        dataY = powerLeads[cell];
        temp.append(" "+leads[q].getItem(cell));
        temp.append(" ");
        yTitle =  new String(temp);
      }
   
      // Both arrays go to the plot with the clamped cycle window start..end and the slot index.
      new BufferTimePlot(xTitle,yTitle,dataX,dataY,xStart,xEnd,yStart,yEnd,start,end,h*4+q,dataSource);
    
    }
    else if(!xSource.equalsIgnoreCase("Time") &&
            (xSource.equalsIgnoreCase("Power Leads")||
             xSource.equalsIgnoreCase("Cell Volts")  ||
             xSource.equalsIgnoreCase("Res Volts")   ||
             xSource.equalsIgnoreCase("All VTGs")    ||
             ySource.equalsIgnoreCase("All VTGs")))
      JOptionPane.showMessageDialog(this,"Arrays vs Arrays not allowed, de-select plot all");
    else if(!xSource.equalsIgnoreCase("All VTGs") &&
            !ySource.equalsIgnoreCase("All VTGs"))
      new BufferTimePlot(xTitle,yTitle,dataX,dataY,xStart,xEnd,yStart,yEnd,start,end,h*4+q,dataSource);
  }
   }
  }

  /**
   * Callbacks invoked by DAQ for array settings and readings.
   * The device name in the WhatDaq object identifies where the data is stored.
   */ 

   public void settings(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,double[] setting){

    // Only lead-limit arrays are kept: any name ending in QPLX is copied into plxResults from
    // index 0, so lead n's four coefficients sit at 4n to 4n+3. A nonzero error is shown with its
    // ACNET text and logged.
    if(error == 0){

      if(device.getDeviceName().endsWith("QPLX")){
        for(int i=0; i<setting.length; i++){
          plxResults[i] = new Double(setting[i]);
        } 
   	} 
    } 
    else {
      messageWindow.info(device.getDeviceName()+" error = "+AcnetError.getText(error),Color.red);
      messageLog.warning(AcnetError.getText(error));
    }
  }
  
  public void readings(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,double[] reading){
  // Dispatches each array by the ending of its device name and copies it into the matching field
  // element by element from index 0; several endings also set a newResults flag that readCirBuff
  // checks. Endings are tested independently, so each must match only its own device family; e.g.
  // a name ending in CBF2 does not end in CBF.
  if(error == 0){
         if(device.getDeviceName().endsWith("BEVT")){ 
           for(int i=0; i<reading.length; i++) EvStCntl[0][i] = new Double(reading[i]);
	 newResults[5] = true;
      }  
      if(device.getDeviceName().endsWith("BSTS")){ 
           for(int i=0; i<reading.length; i++) EvStCntl[1][i] = new Double(reading[i]);
	 newResults[6] = true;
      }  
      if(device.getDeviceName().endsWith("BCTL")){ 
           for(int i=0; i<reading.length; i++) EvStCntl[2][i] = new Double(reading[i]);
	 newResults[7] = true;
      }     
      if(device.getDeviceName().endsWith("BHST")){ 
           for(int i=0; i<reading.length; i++) HtrStatus[i] = new Double(reading[i]);
	 newResults[8] = true;
      }  
      if(device.getDeviceName().endsWith("BHCT")) 
           for(int i=0; i<reading.length; i++) HtrCntl[i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BRV1")) 
           for(int i=0; i<reading.length; i++) resVolts[0][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BRV2")) 
           for(int i=0; i<reading.length; i++) resVolts[1][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BRV3")) 
          for(int i=0; i<reading.length; i++) resVolts[2][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BRV4")) 
          for(int i=0; i<reading.length; i++) resVolts[3][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BRV5")) 
          for(int i=0; i<reading.length; i++) resVolts[4][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BRV6")) 
          for(int i=0; i<reading.length; i++) resVolts[5][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BRV7")) 
          for(int i=0; i<reading.length; i++) resVolts[6][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BRV8")) 
          for(int i=0; i<reading.length; i++) resVolts[7][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCV1")) 
          for(int i=0; i<reading.length; i++) cellVolts[0][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCV2")) 
          for(int i=0; i<reading.length; i++) cellVolts[1][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCV3")) 
          for(int i=0; i<reading.length; i++) cellVolts[2][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCV4")) 
          for(int i=0; i<reading.length; i++) cellVolts[3][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCV5")) 
          for(int i=0; i<reading.length; i++) cellVolts[4][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCV6")) 
          for(int i=0; i<reading.length; i++) cellVolts[5][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCV7")) 
          for(int i=0; i<reading.length; i++) cellVolts[6][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCV8")) 
          for(int i=0; i<reading.length; i++) cellVolts[7][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BLV1")) 
          for(int i=0; i<reading.length; i++) powerLeads[0][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BLV2")) 
          for(int i=0; i<reading.length; i++) powerLeads[1][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BLV3")) 
          for(int i=0; i<reading.length; i++) powerLeads[2][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BLV4")) 
          for(int i=0; i<reading.length; i++) powerLeads[3][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BLV5")) 
          for(int i=0; i<reading.length; i++) powerLeads[4][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BLV6")) 
          for(int i=0; i<reading.length; i++) powerLeads[5][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BLV7")) 
          for(int i=0; i<reading.length; i++) powerLeads[6][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BLV8")) 
          for(int i=0; i<reading.length; i++) powerLeads[7][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BVG1")) 
          for(int i=0; i<reading.length; i++) volts_to_ground[0][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BVG2")) 
          for(int i=0; i<reading.length; i++) volts_to_ground[1][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BVG3")) 
          for(int i=0; i<reading.length; i++) volts_to_ground[2][i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCUR")) 
          for(int i=0; i<reading.length; i++) current[i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BCIT")) 
          for(int i=0; i<reading.length; i++) calculatedIdot[i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BRIT")) 
          for(int i=0; i<reading.length; i++) relativeIdot[i] = new Double(reading[i]);
      if(device.getDeviceName().endsWith("BTIT")) 
          for(int i=0; i<reading.length; i++) trimCurrent[i] = new Double(reading[i]);
      // The five CBF blocks fill results at offsets 0, 2664, 5328, 7992 and 10656, i.e. 72 cycles
      // of 37 values each (72*37 = 2664), so together they cover all 360 cycles; flags 0-4 record
      // which blocks arrived.
      if(device.getDeviceName().endsWith("CBF")){ 
          for(int i=0; i<reading.length; i++) results[i] = new Double(reading[i]);
        newResults[0] = true;
      }
      if(device.getDeviceName().endsWith("CBF2")){ 
          for(int i=0; i<reading.length; i++) results[i+2664] = new Double(reading[i]);
        newResults[1] = true;
      }
      if(device.getDeviceName().endsWith("CBF3")){ 
          for(int i=0; i<reading.length; i++) results[i+5328] = new Double(reading[i]);
        newResults[2] = true;
      }
      if(device.getDeviceName().endsWith("CBF4")){ 
          for(int i=0; i<reading.length; i++) results[i+7992] = new Double(reading[i]);
        newResults[3] = true;
      }
      if(device.getDeviceName().endsWith("CBF5")){ 
          for(int i=0; i<reading.length; i++) results[i+10656] = new Double(reading[i]);
        newResults[4] = true;
      }            
    } 
    else {
      // Any nonzero error is shown with its ACNET text and logged, and no field or flag changes,
      // so readCirBuff sees that device as missing.
      messageWindow.info(device.getDeviceName()+" error = "+AcnetError.getText(error),Color.red);
      messageLog.warning(AcnetError.getText(error));
    }
  }
  
  /**
   * Single readings are not expected here; only errors are reported.
   */ 
  public void reading(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,double result){
    // A successful scalar value is discarded after a console line; nonzero errors go to the
    // message window and the log.
    if(error == 0){
        System.out.println("shouldn't have executed this code");
    } 
    else { 
        messageWindow.info(device.getDeviceName()+" error = "+AcnetError.getText(error),Color.red);
        messageLog.warning(AcnetError.getText(error));
    }
  }
  
 /**
  * Creates a one-shot reading job for an array of device names.
  * The job is not started here.
  */
  public synchronized DaqJob initJob(String[] device)throws Exception{
    // Builds a one-shot job over all given names. It combines an AcceleratorDevicesItem with one
    // AcceleratorDevice per name, the accelerator data source, a disposition that hands results
    // back to this object's readings and settings methods, and a single immediate event. It throws
    // "Connection not available" when there is no DAQ user. Both initJob forms synchronize on this
    // window, so two threads cannot build jobs at the same time.
    DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();

    if(user == null) throw new Exception("Connection not available");

    AcceleratorDevicesItem item =  new AcceleratorDevicesItem();
    for(int i=0; i<device.length; i++){
        AcceleratorDevice name =  new AcceleratorDevice(device[i]);
        item.addDevice(name);
    }
    
    DataSource from =  new AcceleratorSource();
    DelegatingCallbackDisposition to =  new DelegatingCallbackDisposition(this);
    OnceImmediateEvent event =  new OnceImmediateEvent();
    
    DaqJobControl control =  new DaqJobControl();
    return new DaqJob(from,to,item,event,user,control);
  }
 
  /**
   * Creates a one-shot reading job for a single device name.
   * The job is not started here.
   */
  public synchronized DaqJob initJob(String device)throws Exception{
    // Single-device form of the same job, used for the lead limits and the per-slot current, Idot
    // and trim devices; results come back through the same readings and settings callbacks.
    DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();

    if(user == null) 
        throw new Exception("Connection not available");

    AcceleratorDevicesItem item =  new AcceleratorDevicesItem();
    AcceleratorDevice acceDevice =  new AcceleratorDevice(device);
    item.addDevice(acceDevice);
    
    DataSource from =  new AcceleratorSource();
    DelegatingCallbackDisposition to =  new DelegatingCallbackDisposition(this);
    OnceImmediateEvent event =  new OnceImmediateEvent();
    
    DaqJobControl control =  new DaqJobControl();
    return new DaqJob(from,to,item,event,user,control);
  }
}
