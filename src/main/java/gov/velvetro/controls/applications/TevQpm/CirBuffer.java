/*
 * Shows and saves the circular-buffer data of one of 24 circuits, read either live from
 * accelerator devices through blocking DAQ jobs or from rows saved in the crb2 database tables.
 * The constructor builds the panels and registers 24 circuit actions plus QPM and FILE source
 * actions in the frame's action map. A circuit action sets the static selectedHouse, reloads that
 * circuit's saved-record list and rechecks whether its buffer is spinning. Plot and Replot call
 * makePlot, which starts jobs whose results arrive in readings() or queries saved rows, fills
 * 360-slot per-signal arrays, then opens or extends a plot. Save File calls readCirBuff, which
 * reads the whole buffer into results and inserts a header row plus 360 data rows.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Implements both reading callbacks because every job built here passes this frame to
 * DelegatingCallbackDisposition, so DAQ results come back into readings() and reading() on this
 * object and land in its instance arrays. Many fields are static, so every open CirBuffer window
 * shares them and the last one constructed resets them.
 */
public class CirBuffer extends JControlsFrame implements ReadingArrayCallback, ReadingCallback, DbServer.Constants{

    private static final long serialVersionUID=1L;
    /**
     * Live per-signal devices, one per circuit, indexed by selectedHouse; the action-map keys pair
     * index 0 with A1, index 4 with B1 and so on. makePlot reads these through initJob, and
     * readings() recognises them by the CRB1 suffix.
     */
    private String[] bufEntry={"T:QACRB1","T:QBCRB1","T:QCCRB1"
            ,"T:QDCRB1","T:QECRB1","T:QFCRB1","T:QGCRB1","T:QHCRB1"
            ,"T:QICRB1","T:QJCRB1","T:QKCRB1","T:QLCRB1","T:QMCRB1"
            ,"T:QNCRB1","T:QOCRB1","T:QPCRB1","T:QQCRB1","T:QRCRB1"
            ,"T:QSCRB1","T:QTCRB1","T:QUCRB1","T:QVCRB1","T:QWCRB1"
            ,"T:QXCRB1"};
    /**
     * Whole-buffer devices, one per circuit, read only by readCirBuff; readings() tells them apart
     * by the CRB3 suffix and writes their values into results instead of the per-signal arrays.
     */
    private String[] bufEntire={"T:QACRB3","T:QBCRB3","T:QCCRB3"
            ,"T:QDCRB3","T:QECRB3","T:QFCRB3","T:QGCRB3","T:QHCRB3" 
            ,"T:QICRB3","T:QJCRB3","T:QKCRB3","T:QLCRB3","T:QMCRB3"
            ,"T:QNCRB3","T:QOCRB3","T:QPCRB3","T:QQCRB3","T:QRCRB3"
            ,"T:QSCRB3","T:QTCRB3","T:QUCRB3","T:QVCRB3","T:QWCRB3"
            ,"T:QXCRB3"};
    
    /**
     * Each per-signal array has 360 slots. Live reads write the first 300 samples into slots
     * 60..359 and the last 60 into slots 0..59, so slot order differs from arrival order; file
     * reads fill from slot 0 in row order. Any slot a later read does not reach keeps its earlier
     * value.
     */
    private Double[][] EvStCntl = new Double[3][360];                      // 3 boards = 360 longwords
    private Double[][] HtrStatus = new Double[3][360];                     // 3 boards = 360 longwords
    private Double[][] powerLeads = new Double[4][360];                    // 4 Channels = 360 longwords
    private Double[][] cellVolts = new Double[10][360];                    // 10 Channels = 360 longwords
    private Double[][] resVolts = new Double[10][360];                     // 10 channels = 360 longwords
    private Double[] current = new Double[360];                            // 1 Channel = 360 longwords
    private Double[][] relativeIdot = new Double[2][360];
    private Double[][] transductorIdot = new Double[2][360];
    private Double[][] volts_to_ground = new Double[7][360];               // 7 channels = 360 longwords
    private Double[][] scalerData = new Double[40][360];
    /**
     * Filled with 0..359 whenever Time is on either axis; no plot call shown here is passed this
     * array.
     */
    private double[] time_values = new double[360];
    private Double[] dataX = new Double[360];                                    // x vs y plots
    private Double[] dataY = new Double[360];
    /**
     * Flat save buffer of 360 rows by 85 values: readCirBuff inserts results[i*85 .. i*85+84] as
     * row i, in the column order moco, date1, date2, scdat1..40, evword, exstat, exco, hcs1..3,
     * cdv1..10, tidot1..2, ridot1..2, rv1..10, v2g1..7, lv1..4, curr. The constructor fills it
     * with each slot's own index and the window-closing handler may set it to null.
     */
    private Double results[] = new Double[30600];  // events*longwords*channels
 
    /**
     * Last result of isBufferSpinning for the selected circuit; readCirBuff refuses to save while
     * it is true, and makePlot declines to plot live data while it is true.
     */
    private boolean bufferSpinning;
    /**
     * Cleared only by readCirBuff before its job; set by startJob on an exception and by
     * readings() on a CRB3 error.
     */
    private boolean readFailed;                                    // set when reading the entire buffer fails
    /**
     * Set true after a live or file read and false when a live request meets a spinning buffer; a
     * Replot, which reads nothing, reuses whatever value the last read left.
     */
    private boolean allowPlots;
    private static ApplicationMessageWindow messages;
    /**
     * Static, so shared by every window: the axis choices of the last makePlot call and the titles
     * built for the array-versus-array plot, which stay set from one call to the next.
     */
    private static String ySource,xSource,yTitle,xTitle;
    /**
     * Static, so a newly constructed window resets the selection to 0 for every open window, and
     * getCircuit exposes it to other classes.
     */
    private static int selectedHouse;                              // current active circuit            
    private static int source;                                     // 0 = just read qpm buffer
                                                                   // 1 = read data saved to disk
    private static int plotCount;
    /**
     * One action per circuit index 0..23, built in the constructor and published in the action map
     * under keys A1..F4.
     */
    private AbstractAction[] circuitSelector=new AbstractAction[24];
    
    private static JLabel houseLabel;
    private static JLabel sourceLabel;
    private static JLabel bufferStatusLabel;
    /**
     * Empty labels that occupy chooserPanel slots 3, 5, 9, 4 and 10 while the matching spinner is
     * hidden; getChooser swaps them in and out by slot index.
     */
    private static JLabel spaceHold,spaceHoldtoo,moreSpace,scalerYSpace,scalerXSpace;
    
    private static JPanel topPanel,northPanel,chooserPanel;
    private static JButton plotNow,rePlot,saveFile;
    private static JCheckBox plotAll,newPlot,lotsOfPlots;
    public static JCheckBox fillPlot;
    /**
     * Static plot table; makePlot reads rows 0 (y), 1 (x) and 2 at columns 2 and 3 as range start
     * and end, and takes the axis names from TablePane.yaxis and TablePane.xaxis.
     */
    public static TablePane plotTable = new TablePane();
    public static JSpinner vtgChooser,cellChooser,leadChooser,scalerYChooser,scalerXChooser;
    public static  JComboBox fileChooser;
    /**
     * cells[0] holds 10 cell names and cells[1] holds 8; leads[0] holds 2 lead names and leads[1]
     * holds 4. The circuit actions choose the pair by houseType, while makePlot chooses the lead
     * list by q, which is 1 only for the circuit named A4. List position is how a spinner value is
     * turned back into an array row.
     */
    public static List[] cells = new List[2];
    public static List[] leads = new List[2];
    public static List vtg,scalerX,scalerY;
    /**
     * Static flag: true once readCirBuff has inserted every data row, false after an insert fails.
     */
    public static boolean bufferSaved = false;
    

    /**
     * One java.awt.List per circuit; updateFileChooser rebuilds one of them, and callers then copy
     * its items into fileChooser, which is what the user actually picks from.
     */
    private static List[] cb_directory = new List[24];  // current directory of saved buffers

    /**
     * Holds the quoted SQL literal for the description during readCirBuff; being static, all
     * windows share one buffer.
     */
    private static StringBuffer fileName = new StringBuffer(40);  // file description
    private String fileDescription;
    /**
     * Record number for the next save, MAX(record)+1 for the selected house; if that query throws,
     * it keeps the value from the previous save (0 in a new window).
     */
    private int newRec;                                // new record number
    /**
     * 0 when the house index is a multiple of 4 (0, 4, 8 ... 20), otherwise 1; it chooses between
     * the 10-cell and 8-cell lists.
     */
    private int houseType;                             // whether board is quad ort tri

    /**
     * Index range handed to the array-versus-array plot; makePlot sets both from plotTable and
     * clamps start to 0..359 and end to 0..360.
     */
    public int start;
    public int end;
    /**
     * grid is passed unchanged to the status plots; cell holds the array row found by the last
     * spinner match.
     */
    public int grid;
    public int cell;
    /**
     * Axis limits read from plotTable rows 0 and 1 on each makePlot call and passed unchanged to
     * every plot.
     */
    private double xStart,yStart,xEnd,yEnd;

    /**
     * Label passed to every plot: the first 19 characters of the chosen file entry after a file
     * read, or qpmSource when the last request was not a file read.
     */
    String dataSource;
    String qpmSource;
    String fileSource;

 

    /**
     * Most recent time plot, kept so the next makePlot can close it or overlay onto it; the status
     * plots and the all-taps Volts to Grnd plot are never stored here.
     */
    private BufferTimePlot circularBufferPlot;


    /**
     * Closing the window first calls Qpm.decrCBInstance; only when Qpm.decrFC() returns true does
     * it drop the results buffer and call safeClose.
     */
    class FrameWindowAdapter extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            Qpm.decrCBInstance();
            if (Qpm.decrFC()) {
                results = null;
                safeClose();
            }
        }
    }
    
    /**
     * Static, so it returns the circuit last selected in any window, which need not be this one's.
     */
    public static int getCircuit(){
        return selectedHouse;
    }

    /**
     * Reads the circuit's status array from Qpm.data and tests bit 0 of element 75: set means
     * stopped and returns false; clear returns true, labelled Spinning when the node is up and
     * NODE DOWN otherwise. Example: element 75 = 5.0 gives 5 & 1 = 1, stopped; 4.0 gives 0, so
     * true. A down node therefore also blocks saving and live plotting.
     */
    private boolean isBufferSpinning(int circuit)
    {
       double[] events;
       events = gov.velvetro.controls.applications.TevQpm.Qpm.data.getQpmData(circuit);
       if (((new Double(events[75])).intValue() & 1) == 1)
       {
           bufferStatusLabel.setText("   Buffer Stopped   ");
           bufferStatusLabel.setForeground(Color.blue);
         return false;
       }
       else if (Qpm.tevQpm.circuitStatus[circuit].nodeUp)
           {
               bufferStatusLabel.setText("   Buffer Spinning   ");
               bufferStatusLabel.setForeground(Color.red);
           }
       else
       {
           bufferStatusLabel.setText("   NODE DOWN  ");
           bufferStatusLabel.setForeground(Color.red);
       }
           return true;
    }
  
   
   /**
    * Requeries the saved headers for one circuit, newest record first, and rebuilds
    * cb_directory[house] with one line per record: number, two spaces, date, two spaces, text,
    * e.g. '12  <date>  run'. With no rows the list holds only 'no files'. It never touches
    * fileChooser. It must run after messages and cb_directory exist, since it uses both.
    */
   public static void updateFileChooser(int house)  {
     // fills cb_directory with records and creates strings with file id & dates which
     // appear in choice menu 
     try{
         CachedResultSet directory = ADBS.executeQuery("SELECT record, idate, itext FROM apvdb.dbuser.crb2_header WHERE house = '" +
                 TevQpm.circuitNames[house] + "' ORDER BY record DESC");
    
         // Clearing first makes each call replace the list rather than append to it.
         cb_directory[house].removeAll();
         StringBuffer entry = new StringBuffer();
         int fileNumber;
         String date;
         String text;
         for (int i = 0; i < directory.size(); i++)
         {
             // The cursor advances once per counted row, so columns 1..3 are read from row i.
             directory.next();
             fileNumber = directory.getInt(1);
             date = directory.getString(2);
             text = directory.getString(3);
             // The same buffer is reused, so it is emptied before each entry is built.
             entry.delete(0,entry.length());
             entry.append(fileNumber + "  ");
             entry.append(date +"  ");
             entry.append(text);
             cb_directory[house].add(entry.toString(),i);
         }
         if (directory.size() == 0)
             cb_directory[house].add("no files",0);
       }
        catch (SQLException esql) { messages.info("error reading directory " + esql.getMessage(), Color.red);}
  }
  
  
   /**
    * Builds the window and resets the static state shared with other windows: selected circuit 0,
    * source QPM, plot counter 0. The message window, labels, lists and cb_directory are created
    * before the first status check and directory query, which use them.
    */
   public CirBuffer(){
       setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
       addWindowListener(new FrameWindowAdapter());
       GridBagLayout gbl = new GridBagLayout();
       getContentPane().setLayout(gbl);

       setSize(550,510);
       // Static, so this also moves any other open window's selection back to circuit 0.
       selectedHouse = 0;                                            // default at circuit start up
       source = 0;
       
       qpmSource = "QPM";
       fileSource = "File Test";
       start =0;
       end = 359;
       cell = 0;
       grid = 6;
       plotCount = 0;
       ySource = "Event/Status/Control";
       xSource = "Time";
       spaceHold = new JLabel("");
       spaceHoldtoo = new JLabel("");
       moreSpace = new JLabel("");
       scalerYSpace = new JLabel("");
       scalerXSpace = new JLabel("");
       
       
// *      ****************messages window & bufferstatus box       
       messages = new ApplicationMessageWindow(5,80);
       // messages is static: every window, and the static updateFileChooser, report to the message
       // window created last.
       messages.setBackground(Color.black);
       JPanel messagePanel = new JPanel(new BorderLayout());
       messagePanel.setBorder(
           BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
                   "Messages",TitledBorder.CENTER,TitledBorder.DEFAULT_POSITION));

       messagePanel.add(messages,BorderLayout.CENTER);
       {
         // Every slot starts as its own index (slot 5 holds 5.0), so each holds a value before the
         // first CRB3 read replaces it.
         for(int i=0;i<30600;i++)
            results[i] = new Double(i);      
        }
       
  // *      **********house label &source label
       houseLabel = new JLabel("A1");
       sourceLabel = new JLabel("   Source:  QPM circular Buffer    ");
       bufferStatusLabel = new JLabel();
       // bufferStatusLabel has to exist before this call, which writes its text and colour.
       bufferSpinning = isBufferSpinning(0); 
  // *     *******select boxes
      
        cells[0] = new List(10);
        cells[1] = new List(8);
        leads[0] = new List(2);
        leads[1] = new List(4);
        vtg = new List(7);
               
        scalerY = new List(40);
        scalerX = new List(40);
        // List position is the cell index: makePlot maps the spinner's text back to this position,
        // e.g. '9U' is position 5 in cells[0].
        cells[0].add("1L",0);
        cells[0].add("3L",1);
        cells[0].add("5L",2);
        cells[0].add("7L",3);
        cells[0].add("9L",4);
        cells[0].add("9U",5);
        cells[0].add("7U",6);
        cells[0].add("5U",7);
        cells[0].add("3U",8);
        cells[0].add("1U",9);
        
        cells[1].add("2L",0);
        cells[1].add("4L",1);
        cells[1].add("6L",2);
        cells[1].add("8L",3);
        cells[1].add("8U",4);
        cells[1].add("6U",5);
        cells[1].add("4U",6);
        cells[1].add("2U",7);
        
        leads[0].add("Lead 0",0);
        leads[0].add("Lead 1",1);
        leads[1].add("Lead 0",0);
        leads[1].add("Lead 1",1);
        leads[1].add("Lead 2",2);
        leads[1].add("Lead 3",3);
        
        vtg.add("Tap 0",0);
        vtg.add("Tap 1",1);
        vtg.add("Tap 2",2);
        vtg.add("Tap 3",3);
        vtg.add("Tap 4",4);
        vtg.add("Tap 5",5);
        vtg.add("Tap 6",6);
        // 40 entries per list; makePlot recovers the scaler number by matching the spinner value
        // to entry i, so ' Y = scaler(7)' gives 7.
        for(int i = 0; i < 40; i++)
        {
            scalerY.add(" Y = scaler("+ i +")",i);
            scalerX.add(" X = scaler("+ i +")",i);
        }
         
       // Created before updateFileChooser, which calls removeAll on the list for the given house.
       for(int i = 0; i < 24; i++)
           cb_directory[i] = new List();
      
       updateFileChooser(selectedHouse);
       fileChooser = new JComboBox();
       fileChooser.setPreferredSize(new Dimension(400,20));  
       // fileChooser is filled from cb_directory only by the circuit and FILE actions; here it
       // gets at most the 'no files' placeholder.
       if (cb_directory[0].getItems() == null)
           fileChooser.addItem("no files");
       
      
        cellChooser = new JSpinner();
        // The spinners start with the lists for multiple-of-4 circuits; each circuit action swaps
        // in models for its houseType.
        cellChooser.setModel(new SpinnerListModel(cells[0].getItems()));
        leadChooser = new JSpinner();
        leadChooser.setModel(new SpinnerListModel(leads[0].getItems()));
        vtgChooser = new JSpinner();
        vtgChooser.setModel(new SpinnerListModel(vtg.getItems()));
        scalerYChooser = new JSpinner();
        scalerYChooser.setModel(new SpinnerListModel(scalerY.getItems()));
        scalerXChooser = new JSpinner();
        scalerXChooser.setModel(new SpinnerListModel(scalerX.getItems()));
        saveFile = new JButton("Save File"); 

  // *   now construct panels
      topPanel = new JPanel(new FlowLayout());
      topPanel.setPreferredSize(new Dimension(400,80));
      topPanel.add(houseLabel);
      topPanel.add(sourceLabel);
      topPanel.add( bufferStatusLabel);
      topPanel.add(fileChooser);
      topPanel.add(saveFile); 
    
    // *  **  plotTableControl buttons and checkboxes
      plotNow = new JButton("Plot");
      rePlot = new JButton("Replot");

      // New Grid starts checked, so the first plot opens a new window instead of overlaying; Plot
      // All starts checked, so every spinner stays hidden behind its placeholder.
      newPlot = new JCheckBox("New Grid",true);
      plotAll = new JCheckBox("Plot All");

      fillPlot = new JCheckBox("Auto Scale");
      lotsOfPlots = new JCheckBox("Many Plots");
      
      fillPlot.setSelected(true);
      plotAll.setSelected(true);
      
      // Toggling Plot All reruns getChooser, which shows or hides the spinners for the current
      // axis choices.
      plotAll.addActionListener(  
        new ActionListener()
        {
          public void actionPerformed(ActionEvent evt)
          {
              getChooser();
          }
        });
      
      // Save File runs the whole-buffer read and database save for the selected circuit.
      saveFile.addActionListener(  
        new ActionListener()
        {
          public void actionPerformed(ActionEvent evt)
          {
             readCirBuff();             // read cir  buffer into directory
          }
        }
      );
      
      
     northPanel = new JPanel();
     chooserPanel = new JPanel();
      
     
      northPanel.setBorder(new TitledBorder("Plot Control"));
     
      northPanel.setLayout(new BorderLayout());
      // chooserPanel is a 2 by 6 grid filled by index; getChooser addresses slots 3, 4, 5, 9 and
      // 10 directly, so the adds below must keep these positions.
      chooserPanel.setLayout(new GridLayout(2,6));
      northPanel.add(chooserPanel,BorderLayout.NORTH); 
      northPanel.add(plotTable,BorderLayout.CENTER);
      plotTable.setSize(new Dimension(540,30));
      northPanel.setSize(540,50);
      chooserPanel.setSize(540,30);
      messagePanel.setSize(540,50);
      northPanel.setBorder(
              BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),TevQpm.circuitNames[0],
                      TitledBorder.CENTER,TitledBorder.DEFAULT_POSITION));
      
    // *  *********now lay out the main window
       gbl.setConstraints(topPanel,new GridBagConstraints(0,0,60,5,1.0,1.0,
               GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
       // gridy RELATIVE stacks northPanel and then messagePanel below topPanel in the order they
       // are added; weighty 1.0, 2.0 and 1.5 give the plot controls the largest share of spare
       // height.
       gbl.setConstraints(northPanel,new GridBagConstraints(0,GridBagConstraints.RELATIVE,
               60,15,1.0,2.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
       gbl.setConstraints(messagePanel,new GridBagConstraints(0,GridBagConstraints.RELATIVE,60,12,1.0,1.5,
               GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
       
        
       // Slot map: 0 Plot, 1 New Grid, 2 Auto Scale, 3 cell spinner or placeholder, 4 Y scaler, 5
       // lead, 6 Replot, 7 Plot All, 8 Many Plots, 9 tap, 10 X scaler.
       chooserPanel.add(plotNow,0);
       chooserPanel.add(newPlot,1);
       chooserPanel.add(fillPlot,2);
       chooserPanel.add(spaceHold,3);
       chooserPanel.add(scalerYSpace,4);
       chooserPanel.add(spaceHoldtoo,5);
       chooserPanel.add(rePlot,6);
       chooserPanel.add(plotAll,7);
       chooserPanel.add(lotsOfPlots,8);
       chooserPanel.add(moreSpace,9);
       chooserPanel.add(scalerXSpace,10);
      
       // Added in the order the RELATIVE constraints above expect.
       getContentPane().add(topPanel);
       getContentPane().add(northPanel);
       getContentPane().add(messagePanel);
       getContentPane().validate();

      // Plot fetches fresh data before plotting; Replot passes false, skipping every read and
      // plotting the arrays as they stand.
      plotNow.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt)
          {
              makePlot(true);
          }
      });

      rePlot.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent evt){
              makePlot(false);
          }
      });
      
      
       for (int i = 0; i < 24; i++)
       {
           // Final copy of the loop index so each action captures its own circuit number.
           final int j=i;
           circuitSelector[i] = new AbstractAction(){
               private static final long serialVersionUID=1L;            
               public void actionPerformed(ActionEvent e)   {
                  selectedHouse=j;
                  // Example: j = 8 gives 8 % 4 = 0, type 0 with 10 cells and 2 leads; j = 9 gives
                  // type 1 with 8 cells and 4 leads.
                  if(j % 4 == 0)
                      houseType = 0;
                  else
                      houseType = 1;
                  // The directory is requeried and copied into the combo box so the file list
                  // matches the new circuit.
                  updateFileChooser(j);
                  fileChooser.removeAllItems();
                  for(int dirIndex = 0; dirIndex < cb_directory[selectedHouse].getItemCount(); dirIndex++)
                      fileChooser.addItem(cb_directory[selectedHouse].getItem(dirIndex).toString());
                  
                  // Recomputes the spinning state for the new circuit, which decides whether
                  // saving and live plotting are allowed.
                  bufferSpinning = isBufferSpinning(j);
                  cellChooser.setModel(new SpinnerListModel(cells[houseType].getItems()));
                  leadChooser.setModel(new SpinnerListModel(leads[houseType].getItems()));
                  houseLabel.setText(TevQpm.circuitNames[j]);
                  northPanel.setBorder(
                          BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),TevQpm.circuitNames[j],
                                  TitledBorder.CENTER,TitledBorder.DEFAULT_POSITION));  
             }  
           }; 
       }
       
       // Switching back to QPM only changes source; the combo box and dataSource keep their values
       // until the next makePlot.
       AbstractAction qpmAction = new AbstractAction(){
           private static final long serialVersionUID=1L;
           
           public void actionPerformed(ActionEvent e){
              sourceLabel.setText(" Source: QPM circular Buffer  ");
              source=0;
           }
       };
      
       // Refills the combo box for the selected circuit and labels the source with the first 3
       // characters of the newest entry, e.g. '12 ' for record 12, or 'no ' when only the 'no
       // files' placeholder exists.
       AbstractAction fileAction = new AbstractAction(){
           private static final long serialVersionUID=1L;
          
           public void actionPerformed(ActionEvent e){
              fileChooser.removeAllItems();
              for(int i = 0; i < cb_directory[selectedHouse].getItemCount(); i++)
                   fileChooser.addItem(cb_directory[selectedHouse].getItem(i).toString());
              StringBuffer file = new StringBuffer(fileChooser.getItemAt(0).toString());
              sourceLabel.setText("Source = File # " + file.substring(0,3));
              source=1;
           }
       };
            
      // These actions are reached only through these keys in the frame's action map; the key order
      // maps A1..F4 to indices 0..23, letter first.
      getActionMap().put("A1",circuitSelector[0]);
      getActionMap().put("A2",circuitSelector[1]);
      getActionMap().put("A3",circuitSelector[2]);
      getActionMap().put("A4",circuitSelector[3]);
      getActionMap().put("B1",circuitSelector[4]);
      getActionMap().put("B2",circuitSelector[5]);
      getActionMap().put("B3",circuitSelector[6]);
      getActionMap().put("B4",circuitSelector[7]);
      getActionMap().put("C1",circuitSelector[8]);
      getActionMap().put("C2",circuitSelector[9]);
      getActionMap().put("C3",circuitSelector[10]);
      getActionMap().put("C4",circuitSelector[11]);
      getActionMap().put("D1",circuitSelector[12]);
      getActionMap().put("D2",circuitSelector[13]);
      getActionMap().put("D3",circuitSelector[14]);
      getActionMap().put("D4",circuitSelector[15]);
      getActionMap().put("E1",circuitSelector[16]);
      getActionMap().put("E2",circuitSelector[17]);
      getActionMap().put("E3",circuitSelector[18]);
      getActionMap().put("E4",circuitSelector[19]);
      getActionMap().put("F1",circuitSelector[20]);
      getActionMap().put("F2",circuitSelector[21]);
      getActionMap().put("F3",circuitSelector[22]);
      getActionMap().put("F4",circuitSelector[23]);
      
      getActionMap().put("QPM",qpmAction);
      getActionMap().put("FILE",fileAction);
   }
    
    /**
     * Static; shows or hides the chooser spinners by slot index. With Plot All checked each slot
     * gets its placeholder back. Otherwise the cell and scaler slots follow the current axis
     * names, while the lead and tap slots swap on every call whenever either axis uses that
     * signal. Example: y = Power Leads with slot 5 holding its placeholder shows the lead spinner;
     * a second call with the same axis hides it again.
     */
    public static void getChooser() {
       //*swap  out space holders for chooser spinners when required
       String yName = TablePane.yaxis;
       String xName = TablePane.xaxis;
       if (plotAll.isSelected())
       {
           chooserPanel.remove(cellChooser);
           chooserPanel.add(spaceHold,3);
           chooserPanel.remove(vtgChooser);
           chooserPanel.add(moreSpace,9);
           chooserPanel.remove(leadChooser);
           chooserPanel.add(spaceHoldtoo,5);
           chooserPanel.remove(scalerYChooser);
           chooserPanel.add(scalerYSpace,4);
           chooserPanel.remove(scalerXChooser);
           chooserPanel.add(scalerXSpace,10);
       }
       else
       {
           if ((yName.equals("Power Leads")) || (xName.equals("Power Leads")))
           {
               if(chooserPanel.getComponent(5) == spaceHoldtoo)
               {
                   chooserPanel.remove(spaceHoldtoo);
                   chooserPanel.add(leadChooser,5);
               }
               else if(chooserPanel.getComponent(5) == leadChooser)
               {
                   chooserPanel.remove(leadChooser);
                   chooserPanel.add(spaceHoldtoo,5);
               }
           }
           if ((yName.equals("Volts to Grnd")) || (xName.equals("Volts to Grnd")))
           {
               if(chooserPanel.getComponent(9) == moreSpace)
               {
                   chooserPanel.remove(moreSpace);
                   chooserPanel.add(vtgChooser,9);
               }
               else if(chooserPanel.getComponent(9) == vtgChooser)
               {
                   chooserPanel.remove(vtgChooser);
                   chooserPanel.add(moreSpace,9);
               }
           }
           // Cell Volts and Res Volts share the cell spinner in slot 3, so it stays while either
           // axis uses either signal.
           if ((yName.equals("Cell Volts")) || (xName.equals("Cell Volts")) || (yName.equals("Res Volts")) || (xName.equals("Res Volts")))
           {
               if(chooserPanel.getComponent(3) == spaceHold)
               {
                   chooserPanel.remove(spaceHold);
                   chooserPanel.add(cellChooser,3);
               }
           }
           else if(chooserPanel.getComponent(3).equals(cellChooser))
           {
               chooserPanel.remove(cellChooser);
               chooserPanel.add(spaceHold,3);
           }
           // Only the y axis controls slot 4 and only the x axis controls slot 10.
           if ((yName.equals("Scalers")))
           {
               if(chooserPanel.getComponent(4) == scalerYSpace)
               {
                   chooserPanel.remove(scalerYSpace);
                   chooserPanel.add(scalerYChooser,4);
               }
           }
           else if(chooserPanel.getComponent(4).equals(scalerYChooser))
           {
                   chooserPanel.remove(scalerYChooser);
                   chooserPanel.add(scalerYSpace,4);
           }
           if ((xName.equals("Scalers")))
           {
               if(chooserPanel.getComponent(10) == scalerXSpace)
               {
                   chooserPanel.remove(scalerXSpace);
                   chooserPanel.add(scalerXChooser,10);
               }
           }
           else if(chooserPanel.getComponent(10).equals(scalerXChooser))
           {
                   chooserPanel.remove(scalerXChooser);
                   chooserPanel.add(scalerXSpace,10);
           }
       }
       // Components were removed and added after layout, so the panel is repainted and revalidated
       // to show the new arrangement.
       chooserPanel.repaint();
       chooserPanel.validate(); 
   }
    
   
   /**
    * Starts the job and waits for waitForCompletion to return, so the jobs a caller issues run one
    * after another. Any exception is printed and sets readFailed; success leaves readFailed as it
    * was, so a caller that checks it clears it first.
    */
   public void startJob(DaqJob anyJob)
   {
	   try 
               {
	    	     anyJob.start();
                     anyJob.waitForCompletion();
	       } 
               catch (Exception e) 
               {
	    	     System.out.println(e.getMessage());
	    	     readFailed = true;
	       }
	}
   /**
    * Stops a job, printing any exception instead of passing it on.
    */
   public static void stopJob(DaqJob ajob)
   {
     try{
         ajob.stop();
       }
     
     catch (Exception e) 
         {
	    	     System.out.println(e.getMessage());
	       }  
   }
  
   
   
    /**
     * Saves the selected circuit's whole buffer as a new record. It refuses while the buffer is
     * spinning; otherwise it reads 72 CRB3 devices into results, abandons the save if the read
     * failed, takes the next record number, asks for a description, inserts the header row,
     * refreshes the file list, then inserts 360 data rows. The header goes in first, so a data
     * failure leaves a header with fewer rows.
     */
    public void readCirBuff(){
     DaqUser user = (DaqUser)(ApplicationManager.getDaeSupport().getDaqUser());
     if(!bufferSpinning){
         try
          {
            System.out.println("Reading entire buffer");
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            for(int i = 0; i < 72; i++)
            {
                // Device k is requested at offset k*5 with length 1700; readings() uses that
                // offset to place it. With 1700-element arrays, device k fills results[425k ..
                // 425k+424] (offset 5k times 1700/20 = 425k), so the 72 devices cover all 30600
                // slots.
                AcceleratorDevice name = new AcceleratorDevice(bufEntire[selectedHouse],12,1700,i*5);
                item.addDevice(name);
            }  
            DataSource from = new AcceleratorSource();
            DelegatingCallbackDisposition to = new DelegatingCallbackDisposition( this);
            OnceImmediateEvent event = new OnceImmediateEvent();
            DaqJobControl control = new DaqJobControl();
            // Cleared here because startJob and readings() only ever set it; it is checked right
            // after the blocking job.
            readFailed = false;
            startJob(new DaqJob(from,to,item,event,user,control));
            if (readFailed)
                return;
           }
          catch (Exception e) {
            System.out.println(e.getMessage());
            return;
            }  
          // idate joins the default locale's short date and short time, and is written to both the
          // idate and date columns.
          DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
          DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
          String idate = (new String(defaultDate.format(new Date()).toString() + " " +
                  shortTime.format(new Date())));
          // increment record number
          try
          {
          // The next record number is the largest saved record for this house plus one.
          CachedResultSet max_record = ADBS.executeQuery("SELECT MAX(record) from apvdb.dbuser.crb2_header WHERE house = '" +
              TevQpm.circuitNames[selectedHouse] + "'");
          max_record.next();
          newRec = max_record.getInt(1) + 1;
          }
          catch (SQLException ex) {messages.info("SQL error while reading header for house = " +
              TevQpm.circuitNames[selectedHouse] + " = " + ex.getMessage(), Color.red); }
          
          // Builds a quoted SQL string literal: an opening quote, the description with each single
          // quote doubled, and a closing quote. replace(1,38,...) on a one-character buffer
          // inserts at position 1. Example: It's becomes 'It''s'. Cancelling the dialog returns
          // null and leaves the empty literal ''.
          fileName.setLength(0);
          fileName.insert(0,'\'');
          
          fileDescription = JOptionPane.showInputDialog("File Description");  // sets string for FileName box
          if (fileDescription != null){
             fileName.replace(1,38,fileDescription.replace("'", "''")); 
             }
          fileName.append('\'');
          try{
              ADBS.execute("INSERT INTO apvdb.dbuser.crb2_header (record,itext,idate,house,iqrec,irec1,numrec,iver,t4lead," +
                      "total_cycles,first_cycle,date) VALUES(" + newRec + "," + fileName.toString() + ",'"
                      + idate +"','" + TevQpm.circuitNames[selectedHouse] + "'" + "," + 60
                      + "," + 5555 + "," + 60 + "," + 16+ "," +  "'" + "4lead" + "'" + "," + 360 +
                      "," + 0 + "," + "'" + idate + "')");
          }
          catch (SQLException ex) {messages.info("SQL exception " + ex.getMessage(),
              Color.red); }
          // The directory is refreshed before the data rows are written, so the new record is
          // listed even if a row insert later fails.
          updateFileChooser(selectedHouse);
          fileChooser.removeAllItems();
          for(int i = 0; i < cb_directory[selectedHouse].getItemCount(); i++)
              fileChooser.addItem(cb_directory[selectedHouse].getItem(i).toString());
          try{
              // results.length / 85 = 360 rows; row i is cycle i and takes values i*85 .. i*85+84
              // in the column order listed. Example: cycle 2 uses results[170] .. results[254].
              // Each row is its own statement, so the first failure stops the loop and rows
              // already written stay saved.
              for (int i=0; i < (results.length / 85) ; i++){
                  ADBS.execute("INSERT INTO apvdb.dbuser.crb2 (house,record,cycle,moco"+
                          ",date1,date2,scdat1,scdat2,scdat3,scdat4,scdat5,scdat6,scdat7"+
                          ",scdat8,scdat9,scdat10,scdat11,scdat12,scdat13,scdat14,scdat15"+
                          ",scdat16,scdat17,scdat18,scdat19,scdat20,scdat21,scdat22,scdat23"+
                          ",scdat24,scdat25,scdat26,scdat27,scdat28,scdat29,scdat30,scdat31"+
                          ",scdat32,scdat33,scdat34,scdat35,scdat36,scdat37,scdat38,scdat39"+
                          ",scdat40,evword,exstat,exco,hcs1,hcs2,hcs3,cdv1,cdv2,cdv3"+
                          ",cdv4,cdv5,cdv6,cdv7,cdv8,cdv9,cdv10,tidot1,tidot2,ridot1,ridot2"+
                          ",rv1,rv2,rv3,rv4,rv5,rv6,rv7,rv8,rv9,rv10"+
                          ",v2g1,v2g2,v2g3,v2g4,v2g5,v2g6,v2g7,lv1,lv2,lv3"+
                          ",lv4,curr)" +
                          "VALUES('" + TevQpm.circuitNames[selectedHouse] + "'" + "," + newRec + "," + 
                          i + "," +
                          results[i*85] + "," + results[i*85+1] + "," + results[i*85+2] +
                          "," + results[i*85+3] + "," + results[i*85+4] + "," +  
                          results[i*85+5] + "," + results[i*85+6] + "," + results[i*85+7] + 
                          "," +  results[i*85+8] + "," + results[i*85+9] + "," + 
                          results[i*85+10] + "," + results[i*85+11] + "," +  results[i*85+12] +
                          "," + results[i*85+13] + "," + results[i*85+14] + "," + 
                          results[i*85+15] + "," + results[i*85+16] + "," +  results[i*85+17] +
                          "," + results[i*85+18] + "," + results[i*85+19] + "," + 
                          results[i*85+20] + "," + results[i*85+21] + "," +  results[i*85+22] +
                          "," + results[i*85+23] + "," + results[i*85+24] + "," + 
                          results[i*85+25] + "," + results[i*85+26] + "," +  results[i*85+27] +
                          "," + results[i*85+28] + "," + results[i*85+29] + "," + 
                          results[i*85+30] + "," + results[i*85+31] + "," + results[i*85+32]+
                          "," + results[i*85+33] + "," + results[i*85+34] + "," + 
                          results[i*85+35] + "," + results[i*85+36] + "," + results[i*85+37]+
                          "," + results[i*85+38] + "," + results[i*85+39] + "," + 
                          results[i*85+40] + "," + results[i*85+41] + "," + results[i*85+42]+
                          "," + results[i*85+43] + "," + results[i*85+44] + "," + 
                          results[i*85+45] + "," + results[i*85+46] + "," + results[i*85+47]+
                          "," + results[i*85+48] + "," + results[i*85+49] + "," + 
                          results[i*85+50] + "," + results[i*85+51] + "," + results[i*85+52]+
                          "," + results[i*85+53] + "," + results[i*85+54] + "," + 
                          results[i*85+55] + "," + results[i*85+56] + "," + results[i*85+57]+
                                                  "," + results[i*85+58] + "," + results[i*85+59] + "," +
                                                  results[i*85+60] + "," + results[i*85+61] + "," +  
                                                  results[i*85+62] + "," + results[i*85+63] +
                                                "," + results[i*85+64] + "," + results[i*85+65] + "," + 
                                                results[i*85+66] + "," + results[i*85+67] + "," +  
                                                results[i*85+68] + "," + results[i*85+69] +
                                                "," + results[i*85+70] + "," + results[i*85+71] + "," + 
                                                results[i*85+72] + "," + results[i*85+73] + "," +  
                                                results[i*85+74] + "," + results[i*85+75] +
                                                "," + results[i*85+76] + "," + results[i*85+77] + "," + 
                                                results[i*85+78] + "," + results[i*85+79] + "," +  
                                                results[i*85+80] + "," + results[i*85+81] +
                                                "," + results[i*85+82] + "," + results[i*85+83] + "," + 
                                                results[i*85+84] + ")");
                  }
              // Set only after all 360 inserts succeed; the confirmation dialog depends on it.
              bufferSaved = true;
              } // end try
          catch (SQLException ex) {System.out.println("SQL exception = " + ex.getMessage());
              bufferSaved = false;}
          if(bufferSaved) JOptionPane.showMessageDialog(this,"Buffer Saved");
         }
        else
        {
            // Reached for a down node as well as a spinning buffer, since isBufferSpinning returns
            // true for both.
            JOptionPane.showMessageDialog(this,"Buffer Spinning, Saving not allowed"); 
            
        }
      } // end readCirBuff
    
    /**
     * Plots the chosen signals for the selected circuit. With getNewData true it first fills the
     * arrays, live when source is 0 or from the chosen saved record when source is 1; then, if
     * allowPlots is set, it makes a status or time plot when the x axis is Time, or an
     * array-versus-array plot otherwise. New Grid and Many Plots decide whether a plot opens new
     * or is added to circularBufferPlot.
     */
    public  void makePlot(boolean getNewData)      // reads buffer and displays plot
   {
       // h captures the selected circuit once; live reads and plot labels use it, while the file
       // queries read selectedHouse directly.
       int h= selectedHouse;
       // Axis limits come from plotTable: row 0 is y and row 1 is x, column 2 is start and column
       // 3 is end.
       xStart = (new Double(plotTable.plotTable.getValueAt(1,2).toString())).doubleValue();
       yStart = (new Double(plotTable.plotTable.getValueAt(0,2).toString())).doubleValue();
       xEnd = (new Double (plotTable.plotTable.getValueAt(1,3).toString())).doubleValue();
       yEnd = (new Double(plotTable.plotTable.getValueAt(0,3).toString())).doubleValue();  
       ySource= TablePane.yaxis;
       xSource = TablePane.xaxis;
       if (xSource == "Time")
       {
           // Time-axis limits become array indices at 60 per unit plus 60, truncated: -1.0 gives
           // 0, 2.5 gives 150 + 60 = 210, 5.0 gives 360. The x range is also copied into row 2.
           start = (new Double(60 * ((new Double(plotTable.plotTable.getValueAt(1,2).toString())).doubleValue()))).intValue() + 60;
           end = (new Double(60 * ((new Double(plotTable.plotTable.getValueAt(1,3).toString())).doubleValue()))).intValue() + 60;
           plotTable.plotTable.setValueAt(plotTable.plotTable.getValueAt(1,2),2,2);
           plotTable.plotTable.setValueAt(plotTable.plotTable.getValueAt(1,3),2,3);
       }
       else
       {
           // Otherwise row 2 is used, truncated to an integer before scaling: 1.7 gives 60*1 + 60
           // = 120.
           start = (60 * (new Double(plotTable.plotTable.getValueAt(2,2).toString())).intValue()) + 60;
           end = (60 * (new Double(plotTable.plotTable.getValueAt(2,3).toString())).intValue()) + 60;
       }
       // Clamps start to 0..359 and end to 0..360 so the index range stays inside the 360-slot
       // arrays.
       if (start <= 0)
           start = 0;
       if (start >= 359)
           start = 359;
       if (end <= 0)
           end = 0;
       if (end >= 360)
          end = 360;
      if (getNewData){
              if (source == 0){
                    if(ySource.equals("Event/Status/Control")){  
                         try   
                         { 
                             // initJob sets each device offset to entry + 3840 for offset 0, so
                             // readings() recovers the entry by subtracting 3840; entries 3, 4 and
                             // 5 fill the three Event/Status/Control rows. Length 720 gives 360
                             // byte pairs, one per slot.
                             startJob(initJob(bufEntry[h],3,0,720));
                             startJob(initJob(bufEntry[h],4,0,720));
                             startJob(initJob(bufEntry[h],5,0,720));
                         } 
                         catch (Exception e) 
                         {
	    	            System.out.println(e.getMessage());
	                 }
                     }  
                    if(ySource.equals("Heater Status")){
                        try{
                            // Heater entry 6 uses length 2160, six bytes per sample for the three
                            // boards, which is again 360 samples.
                            startJob(initJob(bufEntry[h],6,0,2160));
                           }
                        catch (Exception e) 
                         {
	    	             System.out.println(e.getMessage());
	                  }
                     }
                    if(ySource.equals("Time")||xSource.equals("Time")){
                        for (int i=0; i<360; i++){
                            time_values[i] = new Integer(i).doubleValue();
                        }
                    }
                    if(ySource.equals("Current")||xSource.equals("Current")){
                        try{
                            // Entry 42 fills current.
                            startJob(initJob(bufEntry[h],42,0,720));
                           }
                        catch (Exception e) 
                         {
	    	             System.out.println(e.getMessage());
	                  }
                      }
                       if(ySource.equals("Cell Volts")||xSource.equals("Cell Volts")){
                           getChooser();
                            try{
                                // The five-argument initJob adds one device per entry: 10 devices
                                // for entries 7..16 fill cellVolts rows 0..9, and the Res Volts
                                // read below uses entries 21..30.
                                startJob(initJob(bufEntry[h],10,7,0,720));
                               }
                            catch (Exception e) 
                             {
	    	                System.out.println(e.getMessage());
	                   }
                       }
                       if(ySource.equals("Res Volts")||xSource.equals("Res Volts")){
                           getChooser();
                            try{
                                startJob(initJob(bufEntry[h],10,21,0,720));
                               }
                            catch (Exception e) 
                             {
	    	                System.out.println(e.getMessage());
	                   }
                       }
                       if(ySource.equals("Power Leads")||xSource.equals("Power Leads")){
                           getChooser();
                           // Both branches request the same four lead entries, 38..41.
                           if(h==3) 
                               try{
                                   startJob(initJob(bufEntry[h],4,38,0,720));
                                  }
                               catch (Exception e) 
                                {
	    	                   System.out.println(e.getMessage());
	                      }
                           else
                               try{
                                   startJob(initJob(bufEntry[h],4,38,0,720));
                            }
                               catch (Exception e) 
                                {
	    	                   System.out.println(e.getMessage());
	                      }
                       }
                       if(ySource.equals("Volts to Grnd")||xSource.equals("Volts to Grnd")){
                            try{
                                // Volts to Grnd reads entries 31..37 into its 7 rows.
                                startJob(initJob(bufEntry[h],7,31,0,720));
                               }
                            catch (Exception e) 
                             {
	    	                System.out.println(e.getMessage());
	                   }
                        }
                      if(ySource.equals("Rel Idot (L)")||xSource.equals("Rel Idot (L)")){
                          try{
                              // Entries 19 and 20 fill the two relativeIdot rows; entries 17 and
                              // 18 below fill transductorIdot.
                              startJob(initJob(bufEntry[h],19,0,720));
                          }
                            catch (Exception e) 
                             {
	    	                System.out.println(e.getMessage());
	                   }
                      }
                      if(ySource.equals("Rel Idot (U)")||xSource.equals("Rel Idot (U)")){
                          try{
                              startJob(initJob(bufEntry[h],20,0,720));
                          }
                            catch (Exception e) 
                             {
	    	                System.out.println(e.getMessage());
	                   }
                      }
                        if(ySource.equals("Trans Idot (L)")||xSource.equals("Trans Idot (L)")){
                              try{
                                  startJob(initJob(bufEntry[h],17,0,720));
                               }
                              catch (Exception e) 
                               {
	    	                  System.out.println(e.getMessage());
	                     }
                          }
                        if(ySource.equals("Trans Idot (U)")||xSource.equals("Trans Idot (U)")){
                              try{
                                  startJob(initJob(bufEntry[h],18,0,720));
                               }
                              catch (Exception e) 
                               {
	    	                  System.out.println(e.getMessage());
	                     }
                          }
                        // No live scaler read exists; only a message is shown.
                        if(ySource.equals("scalers")||xSource.equals("scalers")){
                            JOptionPane.showMessageDialog(this,"Scalers Plotted Only from File");
                        }

                        // Set even when a job failed; the arrays then keep whatever they held
                        // before.
                        allowPlots = true; 
                        }
      //******** read data from db file *******************//
                    if(source == 1){
                        StringBuffer number = new StringBuffer();
                        // The record number comes from the first 3 characters of the chosen entry
                        // with spaces dropped: '7  ...' gives 7 and '123  ...' gives 123. Every
                        // query below filters by house name and this number.
                        for(int i =0 ; i < 3; i++)
                        {
                              StringBuffer temp = new StringBuffer(fileChooser.getSelectedItem().toString().substring(i,i+1));
                              if(!temp.toString().equalsIgnoreCase(" "))
                                  number.append(temp);
                              }
                            int fileNum = (new Integer(number.toString())).intValue();

                            // The first 19 characters of the entry become the plot label.
                            dataSource = fileChooser.getSelectedItem().toString().substring(0,19);
                            sourceLabel.setText("Source = File # " + dataSource);

                            // Only this query orders by cycle. Rows fill slots from 0, and any
                            // slots left up to 360 are set to 0.
                            if(ySource.equals("Event/Status/Control")){
                                try{
                                 CachedResultSet fileReading = ADBS.executeQuery(
                                         "SELECT evword,exstat,exco from apvdb.dbuser.crb2 WHERE house = '" +
                                          TevQpm.circuitNames[selectedHouse] + "' AND record =" + fileNum + "Order by cycle");
                                 for(int i = 0; i<fileReading.getRowCount(); i++){
                                      EvStCntl[0][i] = new Double(fileReading.get(i,1).toString());
                                     EvStCntl[1][i] =  new Double(fileReading.get(i,2).toString());
                                     EvStCntl[2][i] = new Double(fileReading.get(i,3).toString());
                                     }
                                if (fileReading.getRowCount() < 360){
                                    for (int i=fileReading.getRowCount(); i<360; i++){
                                        EvStCntl[0][i] = new Double (0);
                                        EvStCntl[1][i] = new Double (0);
                                        EvStCntl[2][i] = new Double (0);
                                    }
                                }
                           }
                         catch (SQLException e) {System.out.println(e.getMessage());}
                       }
                            // Each of the three heater columns fills one row; slots past the
                            // returned row count are set to 65535.
                            if(ySource.equals("Heater Status")){
                                try{
                                 CachedResultSet fileReading = ADBS.executeQuery(
                                         "SELECT hcs1, hcs2, hcs3 from apvdb.dbuser.crb2 WHERE house = '" +
                                          TevQpm.circuitNames[selectedHouse] + "' AND record =" + fileNum);
                                 for(int j = 0; j<3; j++){
                                         for(int i = 0; i<fileReading.getRowCount(); i++){
                                             HtrStatus[j][i] = new Double(fileReading.get(i,j+1).toString());
                                         }
                                if (fileReading.getRowCount() < 360){
                                    for (int i=fileReading.getRowCount(); i<360; i++){
                                        HtrStatus[j][i] = new Double(65535);
                                    }
                                }

                                   }
                           }
                         catch (SQLException e) {System.out.println(e.getMessage());}
                       }
                            if(ySource.equals("Time")||xSource.equals("Time")){

                                for(int i=0; i<360; i++){
                                   time_values[i] = new Integer(i).doubleValue();
                                   }
                            }
                            // From here on no read pads its arrays: slots past the returned rows
                            // keep earlier values. Each raw current is divided by 5.85938, the
                            // same divisor the live path uses.
                            if(ySource.equals("Current")||xSource.equals("Current")){
                                try{
                                 CachedResultSet fileReading = ADBS.executeQuery(
                                         "SELECT curr from apvdb.dbuser.crb2 WHERE house = '" +
                                          TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                          + fileNum);
                                  for(int i = 0; i<fileReading.getRowCount(); i++)
                                         current[i] = new Double(new Double(fileReading.get(i,1).toString()).doubleValue() / 5.85938);
                                 }
                         catch (SQLException e) {System.out.println(e.getMessage());}
                            }

                               if(ySource.equals("Cell Volts")||xSource.equals("Cell Volts")){
                                   try{
                                       CachedResultSet fileReading = ADBS.executeQuery(
                                               "SELECT cdv1,cdv2,cdv3,cdv4,cdv5,cdv6,cdv7,cdv8,cdv9,cdv10 from apvdb.dbuser.crb2 WHERE house = '" +
                                                TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                                + fileNum);
                                        // Cell and resistive volts are scaled by 64/9375: raw 9375
                                        // gives 64.0 and raw 1875 gives 12.8.
                                        for(int j = 0; j<10; j++)
                                            for(int i = 0; i<fileReading.getRowCount(); i++)
                                                 cellVolts[j][i] = new Double((new Double(fileReading.get(i,j+1).toString())).doubleValue() * 64 / 9375);
                                         }
                          catch (SQLException e) {System.out.println(e.getMessage());}

                            }
                            if(ySource.equals("Res Volts")||xSource.equals("Res Volts")){
                                try{
                                    CachedResultSet fileReading = ADBS.executeQuery(
                                            "SELECT rv1,rv2,rv3,rv4,rv5,rv6,rv7,rv8,rv9,rv10 from apvdb.dbuser.crb2 WHERE house = '" +
                                             TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                             + fileNum);
                                     for(int j = 0; j<10; j++)
                                         for(int i = 0; i<fileReading.getRowCount(); i++)
                                              resVolts[j][i] = new Double((new Double(fileReading.get(i,j+1).toString())).doubleValue() * 64 / 9375);
                                      }
                       catch (SQLException e) {System.out.println(e.getMessage());}
                         }

                            if(ySource.equals("Power Leads")||xSource.equals("Power Leads")){
                                try{
                                    CachedResultSet fileReading = ADBS.executeQuery(
                                            "SELECT lv1,lv2,lv3,lv4 from apvdb.dbuser.crb2 WHERE house = '" +
                                             TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                             + fileNum);
                                     // Lead values are divided by 266366, so raw 266366 gives 1.0.
                                     for(int j = 0; j<4; j++)
                                         for(int i = 0; i<fileReading.getRowCount(); i++)
                                              powerLeads[j][i] = new Double((new Double(fileReading.get(i,j+1).toString())).doubleValue()/ 266366);
                                      }
                       catch (SQLException e) {System.out.println(e.getMessage());}
                         }
                            if (ySource.equals("Volts to Grnd")||xSource.equals("Volts to Grnd"))
                                try{
                                    CachedResultSet fileReading = ADBS.executeQuery(
                                            "SELECT v2g1,v2g2,v2g3,v2g4,v2g5,v2g6,v2g7 from apvdb.dbuser.crb2 WHERE house = '" +
                                             TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                             + fileNum);
                                     // Scaled by 32/375, so raw 750 gives 64.0; the double result
                                     // is boxed into the Double array.
                                     for(int j = 0; j<7; j++)
                                        for(int i = 0; i<fileReading.getRowCount(); i++)
                                            volts_to_ground[j][i] = (new Double(fileReading.get(i,j+1).toString())).doubleValue() * 32 / 375;

                                   }
                                 catch (SQLException e) {System.out.println(e.getMessage());}
                                               

                          if (ySource.equals("Rel Idot (L)")||xSource.equals("Rel Idot (L)"))
                                try{
                                   CachedResultSet fileReading = ADBS.executeQuery(
                                            "SELECT ridot1 from apvdb.dbuser.crb2 WHERE house = '" +
                                         TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                          + fileNum);                                   
                                   // 512/15625 equals 1/30.517578, so these values agree with the
                                   // live path's division by 30.5176 to about five significant
                                   // digits; raw 15625 gives 512.0.
                                   for(int i = 0; i<fileReading.getRowCount(); i++)
                                            relativeIdot[0][i] = ((new Double((fileReading.get(i,1).toString())).doubleValue()) * 512 / 15625);                                 
                                        }
                                 catch (SQLException e) {System.out.println(e.getMessage());}
                                                

                           if (ySource.equals("Rel Idot (U)")||xSource.equals("Rel Idot (U)"))
                                try{
                                   CachedResultSet fileReading = ADBS.executeQuery(
                                            "SELECT ridot2 from apvdb.dbuser.crb2 WHERE house = '" +
                                         TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                          + fileNum);                                   
                                   for(int i = 0; i<fileReading.getRowCount(); i++)
                                            relativeIdot[1][i] = (new Double((fileReading.get(i,1).toString())).doubleValue()) * 512 / 15625;                                 
                                        }
                                 catch (SQLException e) {System.out.println(e.getMessage());}
                             

                                  if (ySource.equals("Trans Idot (L)")||xSource.equals("Trans Idot (L)"))
                                        try{
                                           CachedResultSet fileReading = ADBS.executeQuery(
                                                    "SELECT tidot1 from apvdb.dbuser.crb2 WHERE house = '" +
                                                 TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                                  + fileNum);                                   
                                           for(int i = 0; i<fileReading.getRowCount(); i++)
                                                    transductorIdot[0][i] = (new Double((fileReading.get(i,1).toString())).doubleValue()) * 512 / 15625;                                 
                                                }
                                         catch (SQLException e) {System.out.println(e.getMessage());}
                                   

                                  if (ySource.equals("Trans Idot (U)")||xSource.equals("Trans Idot (U)"))
                                                                        try{
                                                                           CachedResultSet fileReading = ADBS.executeQuery(
                                                                                    "SELECT tidot2 from apvdb.dbuser.crb2 WHERE house = '" +
                                                                                 TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                                                                  + fileNum);                                   
                                                                           for(int i = 0; i<fileReading.getRowCount(); i++)
                                                                                    transductorIdot[1][i] = (new Double((fileReading.get(i,1).toString())).doubleValue()) * 512 / 15625;                                 
                                                                                }
                                                                         catch (SQLException e) {System.out.println(e.getMessage());}
                                                                   

                            if (ySource.equals("Scalers")||xSource.equals("Scalers"))
                                try{
                                

                                    String command = "SELECT scdat1,scdat2,scdat3,scdat4, "
                                            + "scdat5,scdat6,scdat7,scdat8,scdat9,scdat10,scdat11,scdat12,scdat13,scdat14,scdat15,scdat16,"
                                            + "scdat17, scdat18,scdat19,scdat20,scdat21,scdat22,scdat23,scdat24,scdat25,scdat26"
                                            + ",scdat27,scdat28,scdat29,scdat30,scdat31,scdat32,scdat33,scdat34,"
                                            + "scdat35,scdat36,scdat37,scdat38,scdat39, "
                                            + "scdat40 from apvdb.dbuser.crb2 WHERE house = '" +
                                                 TevQpm.circuitNames[selectedHouse] + "' AND record ="
                                                  + fileNum;
                                    CachedResultSet fileReading = ADBS.executeQuery(
                                           command);
                                  // Scalers subtract 8333 and then divide by 16666.667: raw 8333
                                  // gives 0 and raw 25000 gives about 1.0.
                                  for(int j = 0; j<40; j++)
                                        for(int i = 0; i<fileReading.getRowCount(); i++)
                                            scalerData[j][i] = new Double(((new Double(fileReading.get(i,j+1).toString())).doubleValue()
                                                    - 8333.0) / 16666.667);
                                   }
                                 catch (SQLException e) {System.out.println(e.getMessage());}


                    // Set after the file branch even when a query failed.
                    allowPlots = true;
                    } 
                                  else{
                                      dataSource=qpmSource;
                                      if(bufferSpinning)  
                                      {
                                          allowPlots = false;
                                        if(JOptionPane.showConfirmDialog(this,"Buffer Spinning, Choose File") == 0){
                                                for(int i = 0; i < cb_directory[selectedHouse].getItemCount(); i++)
                                                    fileChooser.addItem(cb_directory[selectedHouse].getItem(i).toString());
                                                StringBuffer file = new StringBuffer(fileChooser.getItemAt(0).toString());
                                                sourceLabel.setText("Source = File # " + file.substring(0,3));
                                                source = 1;
                                            }
                                       }
                                      
                                  }
                  } 
      if(allowPlots)
      {        
                                       
                     // With Many Plots off and New Grid on, the stored plot is closed before a new
                     // one opens.
                     if(!lotsOfPlots.isSelected() && circularBufferPlot != null && newPlot.isSelected()) {
                         circularBufferPlot.close();
                     }
                    
                     // Status plots always open a new window with the grid value; the boolean is
                     // true for Event/Status/Control and false for heater status.
                     if(ySource.equals("Event/Status/Control"))
                                                   new TevBufferStatusPlot(EvStCntl,grid,start,end,h,
                                                    dataSource,true);      
                    if(ySource.equals("Heater Status")){
                        new TevBufferStatusPlot(HtrStatus,grid,start,end,h,
                                                    dataSource,false);
                    } 
                    if (xSource.equals("Time")){

                       // houseType is recomputed from h so the cell list matches the plotted
                       // circuit.
                       if((h % 4) == 0)
                            houseType = 0;
                       else
                            houseType = 1;
                       if((ySource.equals("Res Volts"))){
                           if(plotAll.isSelected() == false){
                               int titleIndex = 0;
                               for(int i = 0; i <cells[houseType].getItemCount(); i++)
                              {
		        	// The spinner text is matched to its list position; on type-1 circuits cell is
		        	// that position plus one, while titleIndex stays the position. Example: a
		        	// type-1 circuit with '4L' (position 1) plots resVolts[2]; a type-0 circuit
		        	// with '9U' (position 5) plots resVolts[5].
		        	if (cellChooser.getValue().equals(cells[houseType].getItem(i)))
                                {
                                    cell = i;
                                    titleIndex = i;
                                    if(houseType != 0)
                                        cell+=1;
                                 }
                        }
                               // With New Grid off and a stored plot, the trace is added to it
                               // with the next plotCount; otherwise a new plot replaces the stored
                               // reference.
                               if(!newPlot.isSelected() && circularBufferPlot != null)
                               {
                                   plotCount++;
                                   circularBufferPlot.addPlot("Resistive Volts" , resVolts[cell],xStart,xEnd,yStart,yEnd,plotCount);
                               }
                               else
                               {
                                   circularBufferPlot=new BufferTimePlot("Resistive Volts",resVolts[cell],titleIndex,xStart,xEnd,yStart,yEnd,h,
                                                dataSource);
                               }
                                                
                                           }
                            else{
                                // Plot All passes the whole array and the row count to plot: 10
                                // for type 0, 8 for type 1.
                                int numcells = 0;
                                if(houseType == 0)
                                    numcells = 10;
                                else
                                    numcells = 8;
                                            circularBufferPlot=new BufferTimePlot("Resistive Volts",resVolts,numcells,xStart,xEnd,yStart,yEnd,h,
                                                dataSource);
                                }
                            }
                            
                            // Cell Volts follows the same matching, offset and overlay rules as
                            // Res Volts above.
                            if((ySource.equals("Cell Volts"))){
                                int titleIndex = 0;
                                if(plotAll.isSelected() == false){
                               
                    
                                    for(int i = 0; i <cells[houseType].getItemCount(); i++)
                                          {
		        	                if (cellChooser.getValue().equals(cells[houseType].getItem(i)))
                                                  {
                                                      cell = i;
                                                      titleIndex = i;
                                                      if(houseType != 0)
                                                          cell+=1;
                                                 }
                                             }
                                        if(!newPlot.isSelected() && circularBufferPlot != null)
                                        {
                                           plotCount++;
                                           circularBufferPlot.addPlot("Cell Voltage" , cellVolts[cell],xStart,xEnd,yStart,yEnd,plotCount);
                                       }
                            
                                    else
                                            circularBufferPlot = new BufferTimePlot("Cell Voltage" , cellVolts[cell],titleIndex,xStart,xEnd,yStart,yEnd,h,
                                                    dataSource);
                                                          }
                            
                                else{
                                           int numcells = 0;
                                           if(houseType == 0)
                                              numcells = 10;
                                           else
                                              numcells = 8;
                                            circularBufferPlot=new BufferTimePlot("Cell Voltage",cellVolts,numcells,xStart,xEnd,yStart,yEnd,h,
                                                dataSource);
                                       }
                                
                        }
                            
                        if((ySource.equals("Power Leads"))){
                            int q;
                            // q is 1 only for the circuit whose name is A4, choosing the 4-lead
                            // list; every other circuit uses the 2-lead list.
                            if(TevQpm.circuitNames[h].equalsIgnoreCase("A4"))
                               q = 1;
                            else q = 0;
                                    
                            if(plotAll.isSelected() == false)
                             {
                       
                           
                           for(int i = 0; i <leads[q].getItemCount(); i++)
                                 {
		        	   if (leadChooser.getValue().equals(leads[q].getItem(i)))
                                       cell = i;
                                 }
                              if(!newPlot.isSelected() && circularBufferPlot != null)
                                {
                                   plotCount++;
                                   circularBufferPlot.addPlot("Power Leads" , powerLeads[cell],xStart,xEnd,yStart,yEnd,plotCount);
                               }
                               
                              else
                                 circularBufferPlot = new BufferTimePlot("Power Leads" , powerLeads[cell],cell,xStart,xEnd,yStart,yEnd,h*4+q,
                                              dataSource);
                             }
                            
                              else{
                                int numcells = 0;
                                // Plot All uses 4 leads when selectedHouse is 3 and 2 otherwise.
                                if(selectedHouse == 3)
                                    numcells = 4;
                                else
                                    numcells = 2;
                                circularBufferPlot=new BufferTimePlot("Power Leads",powerLeads,numcells,xStart,xEnd,yStart,yEnd,h,dataSource);
                                }
                            
                            }
                        // The single-array signals share one rule: overlay when New Grid is off
                        // and a plot is stored, otherwise open a new plot, whose title is the long
                        // form (e.g. Relative Idot (L)) while overlays use the short axis name.
                        if((ySource.equals("Current"))){
                            if(!newPlot.isSelected() && circularBufferPlot != null)
                                {
                                   plotCount++;
                                   circularBufferPlot.addPlot("Current" , current,xStart,xEnd,yStart,yEnd,plotCount);
                               }
                               
                            else
                            circularBufferPlot = new BufferTimePlot("Current",current,xStart,xEnd,yStart,yEnd,h,
                                                dataSource);
                            }
                        if((ySource.equals("Rel Idot (L)"))){
                            if(!newPlot.isSelected() && circularBufferPlot != null)
                                {
                                   plotCount++;
                                   circularBufferPlot.addPlot("Rel Idot (L)" , relativeIdot[0],xStart,xEnd,yStart,yEnd,plotCount);
                               }
                               
                            else
                                circularBufferPlot = new BufferTimePlot("Relative Idot (L)",relativeIdot[0],xStart,xEnd,yStart,yEnd,h,
                                                dataSource);
                        }
                        
                        if((ySource.equals("Rel Idot (U)"))){
                            if(!newPlot.isSelected() && circularBufferPlot != null)
                                {
                                   plotCount++;
                                   circularBufferPlot.addPlot("Rel Idot (U)" , relativeIdot[1],xStart,xEnd,yStart,yEnd,plotCount);
                               }
                               
                            else
                                circularBufferPlot = new BufferTimePlot("Relative Idot (U)",relativeIdot[1],xStart,xEnd,yStart,yEnd,h,
                                                dataSource);
                        }
                        
                            
                        if((ySource.equals("Trans Idot (L)"))){
                            if(!newPlot.isSelected() && circularBufferPlot != null)
                                {
                                   plotCount++;
                                   circularBufferPlot.addPlot("Trans Idot (L)" , transductorIdot[0],xStart,xEnd,yStart,yEnd,plotCount);
                               }
                               
                            else
                                circularBufferPlot = new BufferTimePlot("Transductor Idot (L)",transductorIdot[0],xStart,xEnd,yStart,yEnd,h,
                                                dataSource);
                        }
                        
                        if((ySource.equals("Trans Idot (U)"))){
                            if(!newPlot.isSelected() && circularBufferPlot != null)
                                {
                                   plotCount++;
                                   circularBufferPlot.addPlot("Trans Idot (U)" , transductorIdot[1],xStart,xEnd,yStart,yEnd,plotCount);
                               }
                               
                            else
                                circularBufferPlot = new BufferTimePlot("Transductor Idot (U)",transductorIdot[1],xStart,xEnd,yStart,yEnd,h,
                                                dataSource);
                        }
                       
                        if((ySource.equals("Volts to Grnd"))){
                            int tap = 0;
                            // With Plot All the seven-tap plot is opened without being stored, so
                            // the next makePlot can neither close it nor overlay onto it.
                            if(plotAll.isSelected())
                                new BufferTimePlot("Volts to Ground",volts_to_ground,7,xStart,xEnd,yStart,yEnd,h,
                                                dataSource);
                            else
                                
                            {
                               // The tap number is the spinner text's position in the tap list,
                               // 0..6.
                               for(int i = 0; i <7; i++)
                              {   if(vtgChooser.getValue().equals(vtg.getItem(i)))
                                    tap = i;
                              }
                              if(!newPlot.isSelected() && circularBufferPlot != null)
                              {
                                   plotCount++;
                                   circularBufferPlot.addPlot(new String("VTG "+ tap) ,volts_to_ground[tap],
                                           xStart,xEnd,yStart,yEnd,plotCount);
                              }
                              else{
                                   circularBufferPlot = new BufferTimePlot(new String("VTG Tap " + tap),volts_to_ground[tap],tap,xStart,xEnd,yStart,yEnd,h,
                               dataSource);}
                            }
                              
                              
                            
                        }
                        
                        if((ySource.equals("Scalers"))){
                            int scalerNum = 0;
                            if(plotAll.isSelected())
                                JOptionPane.showMessageDialog(this,"Scalers Plotted One at a Time Only");
                            else
                            {
                                // Scaler time plots are refused with a message while dataSource is
                                // the QPM label.
                                if(!dataSource.equals(qpmSource))
                                {
                                 for(int i = 0; i <40; i++)
                                 { if(scalerYChooser.getValue().equals(scalerY.getItem(i)))
                                      scalerNum = i;
                                  }
                                   if(!newPlot.isSelected() && circularBufferPlot != null)
                                     {
                                       plotCount++;
                                      circularBufferPlot.addPlot(new String("Scaler Channel"+ scalerNum),
                                         scalerData[scalerNum],xStart,xEnd,yStart,yEnd,plotCount);
                                     }
                                   else{
                                   circularBufferPlot = new BufferTimePlot(new String("Scaler Channel "+ scalerNum),scalerData[scalerNum],scalerNum,xStart,xEnd,yStart,yEnd,h,
                                                    dataSource);}
                                }
                                else
                                  JOptionPane.showMessageDialog(this,"Scalers plotted from file Only");
                              }
                    }
                             
                    }
                    else{
                   
                    // Array-versus-array path: each axis name picks the array shown and the title.
                    // Current and the Idot arrays are chosen here whatever the Plot All setting.
                    if (xSource.equals("Current")){
                        dataX = current;
                        xTitle = xSource;
                    }
                    
                    if (ySource.equals("Current")){
                        dataY = current;
                        yTitle = ySource;
                    }

                    if (xSource.equals("Rel Idot (L)")){
                        dataX = relativeIdot[0];
                        xTitle = xSource;
                    }
                    if (xSource.equals("Rel Idot (U)")){
                        dataX = relativeIdot[1];
                        xTitle = xSource;
                    }
                    
                     if (ySource.equals("Rel Idot (L)")){
                        dataY = relativeIdot[0];
                        yTitle = ySource;
                         }
                    
                    if (ySource.equals("Rel Idot (U)")){
                        dataY = relativeIdot[1];
                        yTitle = ySource;
                         }  
                    if (xSource.equals("Trans Idot (L)")){
                        dataX = transductorIdot[0];
                        xTitle = xSource;
                    }
                    if (xSource.equals("Trans Idot (U)")){
                        dataX = transductorIdot[1];
                        xTitle = xSource;
                    }
                    
                     if (ySource.equals("Trans Idot (L)")){
                        dataY = transductorIdot[0];
                        yTitle = ySource;
                         }
                    
                    if (ySource.equals("Trans Idot (U)")){
                        dataY = transductorIdot[1];
                        yTitle = ySource;
                         }
                   // Multi-channel signals need Plot All off so a spinner can pick the channel;
                   // with it on, the message below is shown and xTitle is cleared, which stops the
                   // plot.
                   if(!plotAll.isSelected()){
                                                                           
                        
                        StringBuffer temp = new StringBuffer();
                        int q;
                        if(TevQpm.circuitNames[h].equalsIgnoreCase("A4"))
                                        q = 1;
                        else
                                        q = 0;
                        if(h %4 == 0)
                                        houseType = 0;
                        else
                                        houseType = 1;
                      

                       if ((xSource.equals("Res Volts"))){
                           for(int i = 0; i <cells[houseType].getItemCount(); i++)
                                 {
		        	   // cell is the spinner's position in the circuit's cell list and indexes
		        	   // resVolts directly here.
		        	   if (cellChooser.getValue().equals(cells[houseType].getItem(i)))
                                       cell = i;
                                 }
                              
                                           dataX = resVolts[cell];
                                           StringBuffer xtemp = new StringBuffer(xSource);
                                           xtemp.append(" ");
                                           xtemp.append(cells[houseType].getItem(cell).toString());
                                           xTitle = new String(xtemp); 
                                           }
                                 
                            if ((ySource.equals("Res Volts"))){
                                 for(int i = 0; i <cells[houseType].getItemCount(); i++)
                                 {
		        	   if (cellChooser.getValue().equals(cells[houseType].getItem(i)))
                                       cell = i;
                                 }
                              
                                              dataY = resVolts[cell];
                                               temp.append(ySource);
                                               temp.append(" ");
                                               temp.append(cells[houseType].getItem(cell).toString());
                                               yTitle = new String(temp);
                                               }
                                 
                            if ((xSource.equals("Cell Volts"))){
                               for(int i = 0; i <cells[houseType].getItemCount(); i++)
                              {
		        	if (cellChooser.getValue().equals(cells[houseType].getItem(i)))
                                    cell = i;
                              }
                         
                              dataX = cellVolts[cell];
                              StringBuffer xtemp = new StringBuffer(xSource);
                              xtemp.append(" ");
                              xtemp.append(cells[houseType].getItem(cell).toString());  
                              xTitle = new String(xtemp);
                                  }
                                 
                              if ((ySource.equals("Cell Volts"))){
                                  for(int i = 0; i <cells[houseType].getItemCount(); i++)
                                 {
		        	   if (cellChooser.getValue().equals(cells[houseType].getItem(i)))
                                       cell = i;
                                 }
                              
                                              dataY = cellVolts[cell];
                                               // The y title for cell volts puts the cell name
                                               // before the signal name, e.g. '7U Cell Volts'.
                                               temp.append(cells[houseType].getItem(cell).toString());
                                               temp.append(" ");
                                               temp.append(ySource);
                                               yTitle = new String(temp);
                                               }
                              if ((xSource.equals("Power Leads"))){
                                  for(int i = 0; i <leads[q].getItemCount(); i++)
                                  { if(leadChooser.getValue().equals(leads[q].getItem(i)))
                                      cell = i;
                                   } 
                                  dataX = powerLeads[cell];
                                  // Lead titles contain only the lead name with surrounding
                                  // spaces, e.g. ' Lead 1'.
                                  StringBuffer xtemp = new StringBuffer();
                                  xtemp.append(" ");
                                  xtemp.append(leads[q].getItem(cell).toString());
                                  xTitle = new String(xtemp);
                               }
                  
                            
                              if ((ySource.equals("Power Leads"))){ 
                                  for(int i = 0; i <leads[q].getItemCount(); i++)
                                  { if(leadChooser.getValue().equals(leads[q].getItem(i)))
                                      cell = i;
                                  }
                                  dataY = powerLeads[cell];
                                  temp.append(" "+leads[q].getItem(cell).toString());
                                  temp.append(" ");
                                  yTitle = new String(temp);
                               }       
                                    
                               if ((xSource.equals("Volts to Grnd"))){
                                 int tap = 0;
                                 for(int i = 0; i <7; i++)
                                 { if(vtgChooser.getValue().equals(vtg.getItem(i)))
                                               tap = i;
                                  }
                                  dataX = volts_to_ground[tap];
                                  xTitle = new String("VTG "+tap);
                               }
                              
                              if ((ySource.equals("Volts to Grnd"))){
                                  int tap = 0;
                                   for(int i = 0; i <7; i++)
                                  { if(vtgChooser.getValue().equals(vtg.getItem(i)))
                                         tap = i;
                                   }
                                  dataY = volts_to_ground[tap];
                                  yTitle = new String("VTG "+tap);
                          }
                              if ((xSource.equals("Scalers"))){
                                  int num = 0;
                                  for(int i = 0; i <40; i++)
                                  { if(scalerXChooser.getValue().equals(scalerX.getItem(i)))
                                       num = i;
                                    }
                                   dataX = scalerData[num];
                                   xTitle = new String("Scaler "+num);
                               }
                                              
                              if ((ySource.equals("Scalers"))){
                                  int num = 0;
                                  for(int i = 0; i <40; i++)
                                  { if(scalerYChooser.getValue().equals(scalerY.getItem(i)))
                                           num = i;
                                   }
                                   dataY = scalerData[num];
                                   yTitle = new String("Scaler "+num);
                               }      
                                 
                              
                       

        }
        else
        {
            JOptionPane.showMessageDialog(this,"Array vs Array plots not allowed");
            xTitle = null;
        }
                    // The XY plot needs both titles; it also receives start and end as the index
                    // range.
                    if(xTitle != null && yTitle != null)
                    {
                        circularBufferPlot = new BufferTimePlot(xTitle,yTitle,dataX,dataY,xStart,xEnd,yStart,yEnd,start,end,h,
                                                dataSource);
                    }
                    }
     }
  }
  
  
  /**
   * Single-value callback: values arriving here are only printed, never stored.
   */
  public void reading(WhatDaq device,int element,int error,Date timestamp,CollectionContext context, double reading)
  {
     System.out.println("reading = " +reading +"\t Name = "+ device.getDeviceName() +
                 "\t index = " +device.getArrayElement() + "\t length  = " + device.getLength());
  }
  /**
   * Decodes each array reading into the per-signal arrays. entry is the device offset minus 3840,
   * so the offset set by initJob selects the target array. Most values are byte pairs, low byte
   * first: a negative low byte raises the high byte by one, then low + high*256 gives the unsigned
   * word. Example: low -16, high 2 becomes -16 + 3*256 = 752, the same as 240 + 2*256. Errors are
   * printed, and a CRB3 error also sets readFailed.
   */
  public void readings(    WhatDaq device,   int element,   int error,    Date timestamp,   CollectionContext context,   double[] reading)
  {
         int entry = device.getOffset() - 3840;
         double value = 0;
         if(error == 0)
         {
             if(device.getDeviceName().endsWith("CRB1"))           //ReadRawCirBuff
             {
                 // Event/Status/Control words stay unsigned, 0..65535. Pair p goes to slot p+60
                 // when p < 300 and to p-300 otherwise: p 0 -> 60, p 299 -> 359, p 300 -> 0, p 359
                 // -> 59.
                 if(entry == 3)
                 {
                     for(int i =0; i < reading.length; i+=2)
                     {
                         if(reading[i] < 0)
                             reading[i+1]++;
                         if(i/2 < 300)
                             EvStCntl[0][60+(i/2)] = new Double(reading[i] + reading[i+1] * 256);
                         if(i/2 >= 300)
                             EvStCntl[0][(i/2) -300] = new Double(reading[i] + reading[i+1] * 256);    
                     }
                 }
                 if(entry  == 4)
                 {
                    for(int i =0; i < reading.length; i+=2)
                    {
                        if(reading[i] < 0)
                            reading[i+1]++;
                        if(i/2 < 300)
                            EvStCntl[1][(i/2)+60] = new Double(reading[i] + reading[i+1] * 256);
                        if(i/2 >= 300)
                            EvStCntl[1][(i/2) -300] = new Double(reading[i] + reading[i+1] * 256);    
                    }
                 }
                 if(entry == 5)
                 {
                    for(int i =0; i < reading.length; i+=2)
                    {
                        if(reading[i] < 0)
                            reading[i+1]++;
                        if(i/2 < 300)
                            EvStCntl[2][(i/2)+60] = new Double(reading[i] + reading[i+1] * 256);
                        if(i/2 >= 300)
                            EvStCntl[2][(i/2) -300] = new Double(reading[i] + reading[i+1] * 256);    
                    }
                 }
                 if(entry == 6)
                 {
                    // Heater readings carry three words per sample, six bytes, high byte first:
                    // the low byte sits at i+1, so a negative low byte increments reading[i].
                    // Sample p = i/6 uses the same 60-slot rotation as the pairs.
                    for(int i =0; i < reading.length; i+=6)
                    {
                        if(reading[i+1]<0)
                        {
                            reading[i]++;
                        }
                        if(reading[i+3] < 0)
                            reading[i+2]++;
                        if(reading[i+5]< 0)
                            reading[i+4]++;
                            if(i/6 < 300)
                            {
                                HtrStatus[0][60+(i/6)] = new Double((double)reading[i]*256+(double)reading[i+1]);   
                                HtrStatus[1][60+(i/6)] = new Double((double)reading[i+2]*256 + (double)reading[i+3]);
                                HtrStatus[2][60+(i/6)] = new Double((double)reading[i+4]*256 + (double)reading[i+5]);   
                            }
                            if(i/6 >= 300)
                            {
                                HtrStatus[0][(i/6) - 300] = new Double((double)reading[i]*256+(double)reading[i+1]);   
                                HtrStatus[1][(i/6) - 300] = new Double((double)reading[i+2]*256 + (double)reading[i+3]);
                                HtrStatus[2][(i/6) - 300] = new Double((double)reading[i+4]*256 + (double)reading[i+5]); 
                            }
                    }
                 }
                 if(entry >= 7 && entry < 17)
                 {
                     for(int j =0; j < reading.length; j+=2)
                     {
                         if(reading[j] < 0)
                             reading[j+1]++;
                         // Signed words: anything above 32767 has 65536 subtracted, so 65000
                         // becomes -536. Entries 7..16 map to cellVolts rows 0..9 and are scaled
                         // by 64/9375.
                         if(new Double(reading[j]+reading[j+1]*256).intValue() > 32767)
                           value = (new Double(reading[j]+reading[j+1]*256)).intValue() - 65536;
                         else
                          value = (new Double(reading[j]+reading[j+1]*256)).intValue();
                         if(j/2 < 300)
                             cellVolts[entry-7][j/2 + 60] = new Double(value * 64 / 9375);
                         if(j/2 >= 300)
                             cellVolts[entry-7][(j/2) - 300] = new Double(value * 64 / 9375);
                     }   
                 }
                 if(entry >= 17 && entry < 19)
                 {
                    for(int i =0; i < reading.length; i+=2)
                    {
                        if(reading[i] < 0)
                            reading[i+1]++;
                        if(new Double(reading[i]+reading[i+1]*256).intValue() > 32767)
                          value = (new Double(reading[i]+reading[i+1]*256)).intValue() - 65536;
                        else
                          value = (new Double(reading[i]+reading[i+1]*256)).intValue();
                        // Entries 17..18 fill transductorIdot and 19..20 fill relativeIdot, each
                        // divided by 30.5176: a word of 30518 gives about 1000.0.
                        if(i/2 < 300)
                            transductorIdot[entry-17][(i/2) + 60] = new Double(value / 30.5176);
                        if(i/2 >= 300)
                            transductorIdot[entry-17][(i/2) - 300] = new Double(value / 30.5176);
                        
                    }
                 }
                 if(entry>= 19 && entry < 21)
                 {
                     for(int i =0; i < reading.length; i+=2)
                     {
                         if(reading[i] < 0)
                             reading[i+1]++;
                         if(new Double(reading[i]+reading[i+1]*256).intValue() > 32767)
                           value = (new Double(reading[i]+reading[i+1]*256)).intValue() - 65536;
                         else
                           value = (new Double(reading[i]+reading[i+1]*256)).intValue();
                         if(i/2 < 300)
                             relativeIdot[entry-19][(i/2) + 60] = new Double(value / 30.5176);
                         if(i/2 >= 300)
                             relativeIdot[entry-19][(i/2) - 300] = new Double(value / 30.5176);
                             
                     }  
                 }
                 if(entry >= 21 && entry < 31)
                 {
                    for(int j =0; j < reading.length; j+=2)
                    {
                        if(reading[j] < 0)
                            reading[j+1]++;
                        if(new Double(reading[j]+reading[j+1]*256).intValue() > 32767)
                          value = (new Double(reading[j]+reading[j+1]*256)).intValue() - 65536;
                        else
                          value = (new Double(reading[j]+reading[j+1]*256)).intValue();
                        // Entries 21..30 map to resVolts rows 0..9 with the same 64/9375 scale.
                        if(j/2 < 300)
                            resVolts[entry-21][(j/2) + 60] = new Double(value * 64 / 9375);
                        if(j/2 >= 300) 
                            resVolts[entry-21][(j/2) - 300] = new Double(value * 64 / 9375);

                    }
                 }
                 if(entry >= 31 && entry < 38)
                 {
                    for(int j =0; j < reading.length; j+=2)
                    {
                        if(reading[j] < 0)
                            reading[j+1]++;
                        if(new Double(reading[j]+reading[j+1]*256).intValue() > 32767)
                          value = (new Double(reading[j]+reading[j+1]*256)).intValue() - 65536;
                        else
                          value = (new Double(reading[j]+reading[j+1]*256)).intValue();
                        // Entries 31..37 fill volts_to_ground rows 0..6, scaled by 32/375.
                        if(j/2 < 300)
                            volts_to_ground[entry-31][(j/2) + 60] = new Double(value * 32 / 375);
                         if(j/2 >= 300)
                             volts_to_ground[entry-31][(j/2) - 300] = new Double(value * 32 / 375);
                    }
                 }
                 if(entry >= 38 && entry < 42)
                 {
                    for(int j =0; j < reading.length; j+=2)
                    {
                        if(reading[j] < 0)
                            reading[j+1]++;
                        if(new Double(reading[j]+reading[j+1]*256).intValue() > 32767)
                          value = (new Double(reading[j]+reading[j+1]*256)).intValue() - 65536;
                        else
                          value = (new Double(reading[j]+reading[j+1]*256)).intValue();
                        // Entries 38..41 fill powerLeads rows 0..3, divided by 266336.
                        if(j/2 < 300)
                            powerLeads[entry-38][(j/2) + 60] = new Double(value / 266336);
                         if(j/2 >= 300)
                             powerLeads[entry-38][(j/2) - 300] = new Double(value / 266336);
                    }
                 }
                 if(entry == 42)
                 {
                     for(int i = 0; i < reading.length; i+=2)
                     {
                         if(reading[i] < 0)
                             reading[i+1]++;
                         double temp;
                         // Entry 42 is decoded like the other signed words but kept in doubles,
                         // then divided by 5.85938.
                         if(new Double(reading[i]+reading[i+1]*256).intValue() > 32767)
                             temp = new Double(reading[i] + 256.0*reading[i+1] - 65536.0);
                         else
                             temp = new Double(reading[i] + 256.0*reading[i+1]);
                         if(i/2 < 300)
                             current[(i/2) + 60] = new Double(temp /5.85938);
                         if(i/2 >= 300)
                             current[(i/2) - 300] = new Double(temp /5.85938);
                             
                     }
                 } 
                               
             }
              if(device.getDeviceName().endsWith("CRB3"))           //ReadRawCirBuff
             {
                  // Whole-buffer reads: the device offset is the k*5 value readCirBuff requested.
                  // Only the first half of the array is walked, two bytes per value, so 1700
                  // elements give 425 values written from index cycleNum*1700/20; words above
                  // 32767 become negative.
                  int cycleNum = device.getOffset();
                  for(int i =0; i < (reading.length / 2); i+=2)
                  {
                      double temp;
                      temp = reading[i] + reading[i+1]*256.0;
                      if(temp > 32767.0)
                          temp = temp - 65536;
                      
                      results[(i/2) + (cycleNum * reading.length / 20)] = new Double(temp);
                  }
              }
              
         }
        else
        {
             System.out.println(AcnetError.getText(error));    
             if(device.getDeviceName().endsWith("CRB3"))
                 readFailed = true;
        }
  }

   /**
    * Builds, without starting, a one-shot job for one device element with second argument 12, the
    * given length and offset entry + 3840*(offset+1). Example: entry 42, offset 0 gives 3882,
    * which readings() maps back to entry 42. It throws when no DAQ user is available; each caller
    * catches and prints that.
    */
   public synchronized  DaqJob initJob(String device,int entry,int offset,int length) throws Exception
         {
          DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
          if (user == null) 
              throw new Exception("Connection not available");
         
          AcceleratorDevicesItem item = new AcceleratorDevicesItem();
          AcceleratorDevice name = new AcceleratorDevice(device,12,length,entry+(3840*(offset+1)));
          item.addDevice(name);
          DataSource from = new AcceleratorSource();
          DelegatingCallbackDisposition to = new DelegatingCallbackDisposition( this);
          OnceImmediateEvent event = new OnceImmediateEvent();
          DaqJobControl control = new DaqJobControl();
               
          return new DaqJob(from,to,item,event,user,control);

         }

   /**
    * Same as the four-argument form but adds number devices at consecutive entries: entry 7 with
    * number 10 gives offsets 3847..3856, which readings() maps to entries 7..16.
    */
   public synchronized DaqJob initJob(String device,int number,int entry,int offset,int length) throws Exception
         {
            DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
            if (user == null) 
             throw new Exception("Connection not available");
         
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            for(int i = 0; i < number; i++)
            {
                AcceleratorDevice name = new AcceleratorDevice(device,12,length,entry+i+(3840*(offset+1)));
                item.addDevice(name);
            }
            DataSource from = new AcceleratorSource();
            DelegatingCallbackDisposition to = new DelegatingCallbackDisposition( this);
            OnceImmediateEvent event = new OnceImmediateEvent();
            DaqJobControl control = new DaqJobControl();

            return new DaqJob(from,to,item,event,user,control);

         }

   /**
    * Builds a one-shot job for the named device from the name alone, so no offset or length is set
    * here; results still come back through this frame's callbacks.
    */
   public synchronized  DaqJob initJob(String device) throws Exception
         {
          DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
          if (user == null) 
              throw new Exception("Connection not available");
         
          AcceleratorDevicesItem item = new AcceleratorDevicesItem();
          AcceleratorDevice name = new AcceleratorDevice(device);
          item.addDevice(name);
          DataSource from = new AcceleratorSource();
          DelegatingCallbackDisposition to = new DelegatingCallbackDisposition( this);
          OnceImmediateEvent event = new OnceImmediateEvent();
          DaqJobControl control = new DaqJobControl();

        
          return new DaqJob(from,to,item,event,user,control);
         }
   

   
   }
