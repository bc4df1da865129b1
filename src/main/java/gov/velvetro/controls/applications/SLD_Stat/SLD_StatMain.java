/*
 * Displays serial link driver statistics for one front end, chosen in a combo box, in three
 * two-column Swing tables. Choosing a front end builds and starts a data acquisition job for that
 * front end's three devices. The job's callbacks write raw values into the shared Data array: an
 * array device fills slots 0 to 20 and two scalar devices fill slots 21 and 22. A timer task,
 * separate from the job, turns Data into the readingData strings every two seconds and writes them
 * into the tables while a front end is selected. Changes in DAE connection status either stop the
 * job or rebuild and restart it for the current choice.
 */
package gov.velvetro.controls.applications.SLD_Stat;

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
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The frame implements both reading callbacks so the acquisition job can deliver array and scalar
 * readings straight to it, and it also listens to the DAE connection and the combo box.
 */
public class SLD_StatMain extends  JControlsFrame implements 
ReadingArrayCallback, ReadingCallback,  DaeConnectionListener, ActionListener{

  private static final long serialVersionUID = 1L;
  /**
   * Combo box index of the chosen front end: 0 is the prompt entry, and 1 to 9 follow the order of
   * FEChoice and pick the device arrays in the switch statements.
   */
  public int selectedFE = 0;
  /**
   * Period in milliseconds shared by the display timer and the job's DeltaTimeEvent.
   */
  private long updateTime = 2000l;
  /**
   * The single active acquisition job, replaced on each new selection or reconnection; it stays
   * null until a job has been built while connected.
   */
  private DaqJob job;
  /**
   * Set to 1 when a front end is selected and back to 0 for the prompt entry; the timer task
   * writes table values only while it is 1.
   */
  private int isOnce = 0;
	 
  // Accelerator Devices arrays                               
  
  static String[] Tev1 = new String[]{"T:SLD[]",
                                "T:SLDBW",
                                 "T:SLDBWM",
		     };
    
    static String[] Tev2 = new String[]{"T:SLD[]",
                                "T:SLDBW",
                                 "T:SLDBWM",
		     };

    static String[] Booster = new String[]{"B:SLD[]",
                                "B:SLDBW",
                                 "B:SLDBWM",
		     };

    static String[] SWYD = new String[]{"S:SLD[]",
                                "S:SLDBW",
                                 "S:SLDBWM",
		     };

    static String[] PBAR = new String[]{"A:SLD[]",
                                "A:SLDBW",
                                 "A:SLDBWM",
		     };

	static String[] MI1 = new String[]{"I:SLD[]",
                                "I:SLDBW1",
                                 "I:SLDBWM",
		     };

	/**
	 * Device names must keep the suffixes the callbacks test: the array device ends in SLD, SLD2
	 * or SLD3, bandwidth in DBW, DBW1, DBW2 or DBW3, and peak in BWM, BM2 or BM3; a name matching
	 * none of these is acquired but never stored.
	 */
	static String[] MI2 = new String[]{"I:SLD2[]",
                                "I:SLDBW2",
                                 "I:SLDBM2",
		     };
	
	static String[] MI3 = new String[]{"I:SLD3[]",
                                "I:SLDBW3",
                                 "I:SLDBM3",
		     };
	static String[] NCamac = new String[]{"X:SLD[]",
                                "Z:SLDBW",
                                 "Z:SLDBWM",
		     };
    /**
     * One string per table row: 12 for the left table, then 8 and 6 for the two right tables,
     * filled by moveData in that order.
     */
    public String [] readingData = new String[26];
    /**
     * Raw values: slots 0 to 20 come from the array device, slot 21 from the bandwidth device and
     * slot 22 from the peak bandwidth device.
     */
    public double [] Data;
    


    JTable LeftTable;
    JTable UpTable;
    JTable DownTable;

    JLabel timeLabel;
    JComboBox FEComboBox;

    public static void main(String[] args) {
    	ApplicationManager.init(args);
        new SLD_StatMain();
    }
    
    public SLD_StatMain(){
    	for ( int i = 0; i<26;i++){
    		readingData[i] = null;	
    	}
    	// Every slot starts at 8.8888888, which moveData treats as no data yet and which the
    	// tables show until real readings replace it.
    	Data = new double[23];
    	for( int i = 0; i< 23;i++){
    		Data[i] = 8.8888888;
    	}
		
		// Registering here lets daeStatusChange rebuild the job after the connection returns.
		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
		
        Timer displayTimer = new Timer();
        // First run after 2000 ms, then every updateTime ms, on java.util.Timer's own background
        // thread.
        displayTimer.schedule(new Updater(), 2000, updateTime);
		
    }

  protected void jbInit() throws Exception{
		    setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE);
	        this.setTitle("Serial Link Driver Statistics Application");
	        addWindowListener(new WindowAdapter() {
	            public void windowClosing(WindowEvent e) {
	                // Exiting the JVM also ends the display timer's thread, which is not a daemon
	                // and would otherwise keep the process alive after the window is gone.
	                System.exit(0);
	            }
	        });

	        // Row order in these three tables must match the slot order moveData writes, since
	        // displayValue copies slot i, i+12 or i+20 into row i.
	        Object[][] table1Data = {
	            {"CAMAC Link Usage", ""},
	            {"CAMAC Commands Sen", ""},
	            {"Current Bandwidth(%)", ""},
	            {"Peak Bandwidth (%)", ""},
	            {"CAMAC Interrupts", ""},
	            {"TCLK Interrupts", ""},
	            {"SLD Kick Starts", ""},
	            {"Total Interrupt", ""},
	            {"No Grant Retries", ""},
	            {"Statistics Glitches", ""},
	            {"Tatal PIOR Errors", ""},
	            {"Dropped 720Hz Events", ""}};


	        Object[][] table2Data = {
	            {"Requests Made", " "},
	            {"CNAFs Executed", ""},
	            {"Error Count", ""},
	            {"Setup Errors",""},
	            {"Setup Timeout Count", ""},
	            {"Timeouts", ""},
	            {"Mem Copy Errors", ""},
	            {"CNAF Mismatch Errors",""}};

	        Object[][] table3Data = {
	            {"CNAF Per Sec", ""},
	            {"CAMAC Interrupts/sec", ""},
	            {"TCLK Interrupts/sec", ""},
	            {"TCLK Events/sec", ""},
	            {"BTR Requests/sec", ""},
	            {"BTR CNAFs/sec", ""}};


	        // Only the second column holds values; displayValue and resetTables write column 1
	        // only.
	        String[] columnNames = {
	            "Parermeters",
	            "Data Value"};


	        JPanel TopPanel = new JPanel();
	        timeLabel = new JLabel("No Data Yet");
	        JLabel spaceLabel = new JLabel(" ");
	        String[] FEChoice = { "Front End Chioce",
	                              "Tev1" ,
	                              "Tev2" ,
	                              "Booster" ,
	                              "SWYD" ,
	                              "PBAR" ,
	                              "MI1" ,
	                              "MI2" , 
	                              "MI3" , 
	                              "NCamac"};
	   
	        // Index 0 is a prompt, not a front end, and actionPerformed treats it as no selection.
	        FEComboBox = new JComboBox(FEChoice);
	        FEComboBox.setSelectedIndex(0);
	        FEComboBox.addActionListener(this); 
	        TopPanel.setLayout(new GridLayout(1,5));  // 1 row, 5 columns
	        TopPanel.add(timeLabel);
	        TopPanel.add(spaceLabel);
	        TopPanel.add(spaceLabel);
	        TopPanel.add(spaceLabel);
	        TopPanel.add(FEComboBox);

	        JPanel CenterPanel = new JPanel();

	        JPanel panelL = new JPanel();
	        panelL.setLayout( new BorderLayout());
		    panelL.setBorder(new TitledBorder(new EtchedBorder(),"SLD Statistics"));
	        LeftTable = new JTable(table1Data, columnNames);
	        JScrollPane leftScrollPane = new JScrollPane( LeftTable );
	        panelL.add(leftScrollPane, BorderLayout.CENTER);
	        JPanel panelR = new JPanel();
	        // The left half holds the statistics table; the right half stacks the BTR table over
	        // the per-second table.
	        CenterPanel.setLayout( new GridLayout(1,2));  // 1 row 2 columns
	        CenterPanel.add(panelL);
	        CenterPanel.add(panelR);

	        JPanel panelUp = new JPanel();
	        panelUp.setLayout( new BorderLayout());
	        panelUp.setBorder(new TitledBorder(new EtchedBorder(),"BTR"));
	        UpTable = new JTable(table2Data, columnNames);
	        JScrollPane UpScrollPane = new JScrollPane( UpTable );
	        panelUp.add(UpScrollPane, BorderLayout.CENTER);

	        JPanel panelDown = new JPanel();
	       panelDown.setLayout( new BorderLayout());
	        panelDown.setBorder(new TitledBorder(new EtchedBorder(),"Value Per Second"));
	        DownTable = new JTable(table3Data, columnNames);
	        JScrollPane DownScrollPane = new JScrollPane( DownTable );
	        panelDown.add(DownScrollPane, BorderLayout.CENTER);
	        panelR.setLayout( new GridLayout(2,1));  // 2 row 1 column
	        panelR.add(panelUp);
	        panelR.add(panelDown);

	        this.getContentPane().setLayout( new BorderLayout());
	        this.getContentPane().add(TopPanel, BorderLayout.NORTH);
	        this.getContentPane().add(CenterPanel, BorderLayout.CENTER);

	       this.setVisible(true);
  }

    /**
     * Runs every updateTime ms. It always refreshes the clock label but refreshes the tables only
     * while a front end is selected.
     */
    class Updater extends TimerTask {
        public void run(){
        timeLabel.setText(new java.util.Date().toString());
        if (isOnce == 1){
        	displayValue(selectedFE);
        }
    }

    }


    /**
     * Converts Data to strings through moveData, then writes slots 0-11, 12-19 and 20-25 into the
     * value column of the left, BTR and per-second tables.
     */
    public void displayValue(int page ){
    	 moveData(readingData);
		 for ( int i = 0; i< 12 ; i++){
  	    	LeftTable.setValueAt(readingData[i],i,1);
         }
    	 for ( int i = 0; i< 8 ; i++){
    	    	UpTable.setValueAt(readingData[i+12],i,1);
    	  }   	 
    	 for ( int i = 0; i< 6 ; i++){
    	    	DownTable.setValueAt(readingData[i+20],i,1);
    	 }
    	
    }

    /**
     * The prompt choice only stops table refreshes; any other index builds and starts a new job
     * first, then enables refreshes. Tables are cleared in both cases, so values reappear on the
     * next timer tick.
     */
    public void actionPerformed(ActionEvent e){
    	selectedFE = FEComboBox.getSelectedIndex();
    	if (selectedFE == 0){
    		isOnce = 0;
    	}else {
        	getFEData(selectedFE);
        	isOnce = 1;
    	}
    	resetTables();
    }
    
    /**
     * Stops the previous job first so that only one job writes into Data, then builds a job for
     * the device array that matches the combo box index.
     */
    public void getFEData (int fe){
        try{	
        	if (job != null){
            	stopJob();
            }	
        	switch(fe){
        	case 1:
        		initJob( Tev1);
        		break;
        	case 2:
        		initJob( Tev2);
        		break;
        	case 3:
        		initJob( Booster);
        		break;
        	case 4:
        		initJob( SWYD);
        		break;
        	case 5:
        		initJob( PBAR);
        		break;
        	case 6:
        		initJob( MI1);
        		break;
        	case 7:
        		initJob( MI2);
        		break;
        	case 8:
        		initJob( MI3);
        		break;
        	case 9:
        		initJob( NCamac);
        		break;
        	}
        	
        	// initJob returns without creating a job when the DAE is not connected, so job is
        	// still null here if no job has been built yet.
        	if (job != null){
	        	startJob();
	        }
	        
     
        }catch (Exception e ){
        	System.out.println(e);
        	System.out.println("exception in switch block");
        }
	   	
    }
    
    /**
     * Adds each name in devices to one item, in array order, and assembles a job from that item,
     * an accelerator data source, this frame as the callback receiver, a time event and the
     * connection's user; the job is stored but not started.
     */
    public void initJob( String[] devices) throws Exception{
    	/*  Specify acquisition job components
    	 * 
    	 */
    	// connection reference
    	if (!(ApplicationManager.getDaeSupport().isConnected())) {
    		// Without a connection it prints a message and leaves job unchanged.
    		System.out.println("First connect to the DAE");
    		return;
    	}
    	
    	DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
    	
    	// This exception reaches getFEData or daeStatusChange, and both catch it and print it.
    	if (user == null) throw new Exception("connection is unavailable");
    	
 
    	// array of data sources
    	AcceleratorDevicesItem item = new AcceleratorDevicesItem();
    	for(int i = 0; i < devices.length; ++i) {
    		AcceleratorDevice name = new AcceleratorDevice(devices[i]);
    		item.addDevice(name);
    		System.out.println(devices[i]);
    	}
    	/*Create various objects
    	 */
    	DataSource from = new AcceleratorSource();
    	DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
    	// Uses the same updateTime as the display timer, 2000 ms by default.
    	DeltaTimeEvent event = new DeltaTimeEvent(updateTime);
    	
    	// define job control (on-off switch)
    	DaqJobControl control = new DaqJobControl();
    	job = new DaqJob(from,to,item,event,user,control);
    }
    
    /**
     * Starts the job and blocks until its setup finishes; failures are printed, not rethrown.
     */
    public void 	startJob(){
        try {
      	  job.start();
      	  job.waitForSetup();
        }
        catch (Exception e ){
        	System.out.println("exception ="+e);
        }
    }

    public void stopJob(){
    	try {
      	  // Exceptions from stopping are printed by message and not rethrown.
      	  job.stop();
        }
        catch (Exception e)
        {
        	System.out.println( e.getMessage());
        }
    }

    
    @Override // implementation of ReadingArrayCallback
    public void readings(WhatDaq device, int element,
                           int error,  Date timestamp,
                           CollectionContext collectionContext,
                           double[] reading) {
        String errorSign = null;
        // On a nonzero error code the ACNET error text is printed and Data keeps its previous
        // values.
        if (error == 0){
        	// Only a device name ending in "SLD", "SLD2" or "SLD3" (the MI2 and MI3 arrays) fills
        	// the array slots. A reading from any other name leaves Data unchanged.
        	if (device.getDeviceName().endsWith("SLD") || device.getDeviceName().endsWith("SLD2")
        			|| device.getDeviceName().endsWith("SLD3"))
        	{   	     
        		// Copies exactly the first 21 elements into Data[0..20], so the array reading must
        		// hold at least 21 values; any extra elements are ignored.
        		for ( int i = 0; i< 21; i++){
        			Data[i] = reading[i];
          		}
        	}
        }else {
              errorSign = AcnetError.getText(error);
              System.out.println(errorSign);
              System.out.println("readings failed");
        }
        
    }
    
    @Override // implementation of ReadingCallback 
    public void reading(WhatDaq device, int element,
                        int error,  Date timestamp,
                        CollectionContext collectionContext,
                        double reading) {
    	String errorSign = null;
    	if (error == 0){
    		// The two tests are separate. T:SLDBW ends in DBW and goes to slot 21, while T:SLDBWM
    		// ends in BWM, not DBW, and goes only to slot 22.
    		if ((device.getDeviceName().endsWith("DBW")) || (device.getDeviceName().endsWith("DBW1"))
    		|| (device.getDeviceName().endsWith("DBW2")) || (device.getDeviceName().endsWith("DBW3"))){
        		Data[21] = reading;
    		}
    		if ((device.getDeviceName().endsWith("BWM")) || (device.getDeviceName().endsWith("BM2")) ||
    				(device.getDeviceName().endsWith("BM3"))){
        		Data[22] = reading;
    		}
    		
    	}else{
    		errorSign = AcnetError.getText(error);
            System.out.println(errorSign);
            System.out.println("reading failed");
    	}
    }
    
    /**
     * There is no bounds check; valid indices are 0 to 22.
     */
    public double getData ( int i) {
    	return (Data[i]);
    }
    
    /**
     * Maps raw slots to table rows out of index order. Left rows take slots 0, 1, 21, 22, 2, 3, 5
     * minus one, 6, 7, 8, 19 and 20. BTR rows take 9 to 15 and then 18. Per-second rows take 1, 2,
     * 3, 4, 9 and 10, each divided by one million. Slots 16 and 17 are not shown.
     */
    public int moveData( String[] dataString){
    	
    	dataString[0] = Double.toString(getData(0));
    	dataString[1] = Double.toString(getData(1));
    	dataString[2] = Double.toString(getData(21));
    	dataString[3] = Double.toString(getData(22));
    	dataString[4] = Double.toString(getData(2));
    	dataString[5] = Double.toString(getData(3));
    	// Kick starts show one less than the raw value, so a raw 4.0 displays as 3.0.
    	dataString[6] = Double.toString(getData(5)-1.0);
    	dataString[7] = Double.toString(getData(6));
    	dataString[8] = Double.toString(getData(7));
    	dataString[9] = Double.toString(getData(8));
    	dataString[10] = Double.toString(getData(19));
    	dataString[11] = Double.toString(getData(20));
    	for ( int i = 0; i<7; i++){
    		dataString[12+i] = Double.toString(getData(i+9));
    	}
    	dataString[19] = Double.toString(getData(18));
    	// Dividing by one million makes a raw 2500000.0 display as 2.5; the 8.8888888 placeholder
    	// becomes small enough that Double.toString prints it in scientific notation.
    	dataString[20] = Double.toString(getData(1)/1000000);
    	dataString[21] = Double.toString(getData(2)/1000000);
    	dataString[22] = Double.toString(getData(3)/1000000);
    	dataString[23] = Double.toString(getData(4)/1000000);
    	dataString[24] = Double.toString(getData(9)/1000000);
    	dataString[25] = Double.toString(getData(10)/1000000);
    	
    	// 8.8888888 is the placeholder value set before any data arrives
    	if (getData(0)==8.8888888){
    		return 0;
    	}else {
    	    return 1;
    	}
    	
}
    	
    /**
     * Blanks the value column of all three tables, 12, 8 and 6 rows, matching the row counts in
     * jbInit.
     */
    public void resetTables(){
    	for (int i = 0; i<12; i++){
    		LeftTable.setValueAt(""  ,i,1);
    	}
    	 for ( int i = 0; i<8; i++){
    		 UpTable.setValueAt("" ,i,1);
    	 }
    	 for (int i = 0; i< 6; i++){
    		 DownTable.setValueAt("" ,i,1);
    	 }
    }
    
     
    // implementation of DaeConnectionListener
	public void settingsLockChange(boolean newLockValue){

	}
	public void daeException(Exception e){

	}
	/**
	 * Status 2 is treated as connected, and the job is rebuilt for the current selectedFE and
	 * started; any other status stops the job.
	 */
	public void daeStatusChange(short oldStat, short newStat){
		if (newStat == 2 ) {
		try{
            // This switch mirrors the one in getFEData, so a new front end must be added to both
            // and to FEChoice; selectedFE 0 matches no case and calls no initJob.
            switch( selectedFE){
        	case 1:
        		initJob( Tev1);
        		break;
        	case 2:
        		initJob( Tev2);
        		break;
        	case 3:
        		initJob( Booster);
        		break;
        	case 4:
        		initJob( SWYD);
        		break;
        	case 5:
        		initJob( PBAR);
        		break;
        	case 6:
        		initJob( MI1);
        		break;
        	case 7:
        		initJob( MI2);
        		break;
        	case 8:
        		initJob( MI3);
        		break;
        	case 9:
        		initJob( NCamac);
        		break;
        	}
	        
        	if (job != null){
	        	startJob();
	        }
	        System.out.println("Job back");
            }catch (Exception e ){
        	System.out.println(e);
        	System.out.println("exception in Dae switch block");
        }
		}else if  (newStat != 2){
			stopJob();
			System.out.println("Dae disconnected, job stop");
		}
	
	}

}
