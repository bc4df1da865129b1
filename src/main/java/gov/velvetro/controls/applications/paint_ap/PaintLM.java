/*
 * Builds a Swing panel that, once constructed, reads the owning frame's configuration, sets up the
 * responder devices and two actuator setting devices, and starts a repeating readout job right
 * away. Each reading reaches a callback that stores it in `dataTable`. When the table reports
 * full, the callback sends the next pair of actuator settings on a sine/cosine sweep, records the
 * time and scrape phase, and pushes the step to the plots and the loss-monitor graph. It then
 * advances `Jpoints`. After `Npoints` steps it stops both jobs, re-enables the frame's buttons,
 * optionally differentiates integrated monitor data and marks `_data` valid. `Jpoints`, the
 * `_data` arrays and `dataTable` are state shared between the constructor and the callback, and
 * the constructor must fill them before `startReading` runs.
 */
package gov.velvetro.controls.applications.paint_ap;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Side;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  Main panel to start/stop data readout, to modify actuator's setting and 
 *   to display Loss Monitor data as a function of time and of the betatron phase
 */
public class PaintLM extends JPanel		  implements
		  DaeConnectionListener {
		  
	private static final long serialVersionUID = 1L;
	/**
	 * DAE support object that the constructor registers this panel with as a connection listener.
	 */
	private AbstractDaeSupport daeSupport = ApplicationManager.getDaeSupport();
	/**
	 * Label and text field forming the step counter; `fillMonitors` writes the current step index
	 * into the field.
	 */
	private JLabel acqPointsLabel = new JLabel("counter");
	private JTextField acqPointsField = new JTextField("0");

	
	/** data arrays and variables conveniently packaged */
	private RunningBumpData _data;	
	/** put all read data (arrives in random order) in a table     */
	public RespDataTable dataTable     ;
	
	/**
	 * One `DeviceData` per name in `dataTable`, beam current device included; `fillMonitors` fills
	 * each entry's `value[Jpoints]` at every step.
	 */
	private Vector<DeviceData> Responders;	
	/**
	 * Seconds since `startTime`, recomputed on every reading and stored in `_data.time` for each
	 * completed step.
	 */
	private double delta_T         ;
	/**
	 * Seconds between the table's `tmin` and `tmax` for a completed readout; compared with
	 * `settingDelay` to flag slow sampling.
	 */
	private double tWidth          ;
	private long t_mark           ;
	private long startTime        ;
	/**
	 * 0 selects the X lattice functions and 1 the Y ones, in `defineFunctions`, `defineFunctionsT`
	 * and `defineTunes`.
	 */
	private int _plane = 0;  // start with horizontal plane, will change if It detects its own plane on the actuator list
	
	/**
	 * Phase values at the lattice element with the largest S, set in `defineTunes`.
	 */
	private double tuneX; // temporary, to find an approximate tune
	private double tuneY; // temporary, to find an approximate tune
		
	 /**
	  * Together these give the scrape phase stored per step: `mu_scrape[n] = frac(_s1 + _s2*n)`,
	  * with both set in `defineTunes`.
	  */
	 private double _s1;                  // changes actuator phase at last data point (s(n)=s1+s2*n)
	 private double _s2;                  // changes actuator phase at last data point (s(n)=s1+s2*n)
	 /**
	  * Opened in append mode when logging; if opening fails, the user may pick a replacement
	  * through a file chooser.
	  */
	 private String logfile = "C:\\PaintAperture\\output.txt";
	/**
	 * Name of the last responder whose third character is 'I' or 'B'; used to spot beam current
	 * readings and to label `plotI`, and stays null if no name matches.
	 */
	private String ibeamName;
	
	/**
	 * Default only; the constructor replaces it with `config.Npoints` before any array is sized.
	 */
	private int Npoints     =  151;
	/**
	 * Index of the step being filled; only the callback increments it, and reaching `Npoints` ends
	 * the run.
	 */
	private int Jpoints     = 0;          // number of acquired points 
	/**
	 * Number of full sine/cosine periods the actuators trace over the `Npoints` steps.
	 */
	private int Nperiods    =  1 ;
	private int eventNum    = 4095 ;           // clock event number; values above 0xff select constant time readout
	/**
	 * Used as the readout interval or clock-event delay, and as the limit that the readout time
	 * spread is checked against.
	 */
	private long settingDelay  =  1000 ;     // in milliseconds
	private boolean startSetter =  false   ; 
	
	/**
	 * When true, monitor readings are treated as accumulating: the graph shows step-to-step
	 * increases and `DifferentiateData` runs at the end.
	 */
	public  boolean  modeIntegrate;
	 private boolean  logging_data = true ;    // to log or not
	/**
	 * Derived from `eventNum` in the constructor; only 0 or 1 is ever assigned.
	 */
	private int      triggerMode = 0; // valuses: 0 - sonstant time , 1 - Clock event

	/** file for logging - appended at each start */
	private FileWriter fWrite;
	
	/**
	 * Null whenever no readout job is running; `startReading` returns at once if it is set, and
	 * `stopAcquisition` nulls it again.
	 */
	private DaqJob readJob;  
	/**
	 * Created lazily by the callback on the first completed table, then reused for every later
	 * step.
	 */
	private DaqJob writeJob;

	/** accelerator reading device array */
	private AcceleratorDevicesItem itemRead;
	/**
	 * Holds the two actuator devices; `processSettings` sends whatever `setValues` last put on
	 * them.
	 */
	private AcceleratorDevicesItem itemWrite; 
	/**
	 * `cPanel` stacks the two plots and the monitor graph; `sPanel` holds the step counter.
	 */
	private JPanel cPanel;
	private JPanel sPanel;  // for counter
   /** panel to handle User choice   */    
    private ConfigFrame config;
    
    /**
     * Owning frame; supplies `config`, the shared `_data` object and the buttons toggled at start
     * and stop.
     */
    private PaintAp _mainFrame;
	 /**
	  * Nine timers, created and changed only when `config.modifyTimers` is set; `stopAcquisition`
	  * restores them under the same flag.
	  */
	 private LMTimer timer10CL;
	 private LMTimer timer10ST;
	 private LMTimer timer10ET;
	 private LMTimer timer30CL;
	 private LMTimer timer30ST;
	 private LMTimer timer30ET;
	 private LMTimer timer50CL;
	 private LMTimer timer50ST;
	 private LMTimer timer50ET;
		

/** plotting panels for beam current and actuator settings */
private PlotDisplay plotI,plotC;
/**
 * Bar-style view of the monitors' per-step values, fed by `fillMonitors`.
 */
private LMGraph graph;	 
/** beam current and the two actuator settings */
private SequentialTrace traceI,traceC1,traceC2; 
/** plot scale */
private double xplotIMin, yplotIMin, xplotIMax, yplotIMax;
/**
 * Axis extents computed in `initPlotC` and `initPlotI` from `Npoints` and the configuration.
 */
private double xplotCMin, yplotCMin, xplotCMax, yplotCMax;
/**
 * Formats to at most three decimals, for times in log lines and for Y axis labels.
 */
private DecimalFormat decForm3 = new DecimalFormat ("#.###");

   /**  basic constructor */

  	public PaintLM(PaintAp ap){
  		
  		// Each early return below leaves the panel empty with no readout started.
  		super(new GridBagLayout());
  		_mainFrame=ap;
  		
  		if(_mainFrame.config==null) {
  			System.out.println("No configuration!");
  			return;
  		}
  		// Requires a connected and unlocked DAE before any button state changes.
  		if (!checkAcquisition())  return;
  		_mainFrame.getWidget("Stop").setEnabled(true);
  		_mainFrame.getWidget("Run").setEnabled(false); //  as a signal configuration is definite
		_mainFrame.getWidget("Configure").setEnabled(false);
		_mainFrame.getWidget("Read").setEnabled(false); // data only from this run
		
		config = ap.config;
		// Reference time for every `delta_T`, so step times are seconds from construction.
		startTime = System.currentTimeMillis();
		dataTable = new RespDataTable(config.responders);
		
		Npoints          =  config.Npoints ;
		modeIntegrate    =  config.modeIntegrate;
		eventNum         =  config.eventNum;
		// A value in 0..255 equals its own low byte and selects clock-event readout (mode 1). The
		// default 4095 masks to 255, which differs, so it selects constant-time readout (mode 0).
		if(eventNum == (eventNum & 0x00ff)) triggerMode = 1;
		else                        		triggerMode = 0;
		// The plane is taken from the third character of the first actuator name; any other letter
		// stops construction.
		if(config.actuatorName[0].charAt(2)=='V')     _plane = 1;
		else if(config.actuatorName[0].charAt(2)=='H') _plane = 0;
		else {	System.out.println("Plane not defined from actuator "+config.actuatorName[0]);
		     	return;
		}
		
		Nperiods         =  config.Nperiods;
		Responders       = new Vector<DeviceData>          ();   
		
	    // The frame's `_data` is shared, so its per-step arrays are reallocated here at the new
	    // `Npoints`, discarding data from any earlier run.
	    _data = ap._data;
	    _data.Npoints = Npoints;
	    _data.Nmon = 0;
	    _data.Ncorr = 2;    // PaintAp can corrent only two actuator values
		_data.Ibeam  = new double[Npoints];
		_data.time   = new double[Npoints];
		_data.mu_scrape = new double[Npoints];
		settingDelay     =  config.settingDelay;
	
		System.out.println(" Start acquisition: read from configuration:");
		System.out.println("Npoints="+Npoints+", Nperiods="+Nperiods+", delay="+settingDelay);
		// Beam current devices (third character 'I' or 'B') get no lattice functions; every other
		// responder is matched against the lattice by name.
		for(int i=0; i< dataTable.size; i++)  {

		  DeviceData d = new DeviceData();
		  d.name= dataTable.names.get(i);
		  if (d.name.charAt(2) == 'I' ||d.name.charAt(2) == 'B' ) ibeamName = d.name;
		  else                                    				 defineFunctions(d);
		  d.setACNETDevice(new AcceleratorDevice(d.name,12,0));
		  d.size = Npoints;
		  d.value = new double[Npoints];
		  for(int j=0;j<Npoints;j++)  d.value[j]=0.;
		  Responders.add(d);
		  // Names with ":LM" at positions 1-3 become monitors. `LMnames` and `LMIndex` are indexed
		  // by table position `i`, so they must hold at least `dataTable.size` entries.
		  if( d.name.substring(1,4).equals(":LM") ) {
			_data.Monitors.add(d);
			_data.LMnames[i] = d.name;              //             for LMGraph
            _data.LMIndex[i] = i;
			_data.Nmon++;
		  }
		}
		
		_data.Ndev = _data.Nmon + _data.Ncorr;
	
	// two actuators are handled sequentially  
        for(int i=0;i<2;i++) {
          DeviceData d = new DeviceData();
          d.name = config.actuatorName[i];
          defineFunctionsT(d);
          d.name = d.name.replace(':','_');
          try {
				AcceleratorDevice acc = new AcceleratorDevice(d.name,null);
				d.setACNETDevice(acc);
			} catch (Exception e) {
				System.out.println("Exception at creating AC setting device "+ d.name +e.toString());
				System.exit(0);
			}				  
		  d.size = Npoints;
		  d.value = new double[Npoints];
		  _data.Trims.add(d);
		}
   		// Needs `_data.Trims` filled and `_plane` set, so it must follow both loops above.
   		defineTunes();  // depend on lattice !!!
  
   		// `createTimers` must come first, because `modifyTimers` calls methods on the timer
   		// fields.
   		if(  config.modifyTimers)  {
	   		createTimers();
	   		modifyTimers();
   		}
			
		System.out.println("tunes defined, mu_start="+_data.mu_start+ " tune="+_data._tune + 
				" Lattice size is still "+ _data.Lattice.size());
	     
	   daeSupport.addDaeConnectionListener(this);
    	System.out.println(" about to init Panel");
    	// Runs after the loops because the plots use `ibeamName` and the graph uses
    	// `_data.Monitors`.
    	initDAQPanel();  // initializes panel with plots
    	
	    // If the configured log file cannot be opened, one chosen file is tried. Cancelling the
	    // chooser disables logging, and a second failure ends the program.
	    if(logging_data) {
	    	try {
	    	      fWrite = new  FileWriter( logfile , true );
	    	} catch (Exception e) {
	    	   System.out.println(" Exception opening write file "+e.toString());
	    	   System.out.println(" Select another file ");
			   JFileChooser fChooser = new JFileChooser();
			   int returnVal = fChooser.showSaveDialog(null);
			   if (returnVal == JFileChooser.APPROVE_OPTION) {
			     	logfile =  fChooser.getSelectedFile().getAbsolutePath();;
			     	try {
			     		fWrite = new  FileWriter( logfile , true );
			     	 } catch (Exception g) {
    	      			System.out.println(" Exception opening once again write file "+g.toString());
    	      			System.exit(0);
			     	 } 
			   }
			   else {
			       System.out.println("No log file selected, logging is disabled");
			       logging_data = false;
			   }
	    	}
	    }
	    // ready to start
	    System.out.println(" about to start reading");
 	    // Called last so the callback finds every array, device and plot already in place.
 	    startReading();  //should be stopped by STOP button or automatically when done
	}

 
 // init Panel   
 
 	public void initDAQPanel() {
 			
 		// Clears earlier children so the panel can be rebuilt without stacking duplicate plots.
 		removeAll();
 		
 		initPlotC(); 
 		initPlotI();
		graph = new LMGraph(_data.Monitors);
		JPanel gp = graph.getPanel();
		
		acqPointsField.setMinimumSize(new Dimension(40, 20));
		acqPointsField.setPreferredSize(new Dimension(40, 20));
		acqPointsLabel.setMinimumSize(new Dimension(60, 20));
		acqPointsLabel.setPreferredSize(new Dimension(60, 20));
	
		cPanel = new JPanel(new GridBagLayout());
		
		// Column 0 of `cPanel` holds, top to bottom, the actuator plot, the beam current plot and
		// the monitor graph.
		cPanel.add(plotC, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		   GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 0), 0, 0));
		cPanel.add(plotI, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		   GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 0), 0, 0));
		cPanel.add(gp, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		   GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 0), 0, 0));
		
	    sPanel = new JPanel(new GridBagLayout());
	    sPanel.add(acqPointsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	       GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
	    sPanel.add(acqPointsField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		   GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
	    
	    // The plot column and the counter sit side by side in this panel's grid.
	    add(cPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
	    add(sPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
	      validate();
	      
     }

    /**
     * Of the listener callbacks only `daeException` acts, and it just prints a notice.
     */
    @Override
	public void daeStatusChange(short oldStatus, short newStatus) {	}
	
	@Override
	public void settingsLockChange(boolean locked) {		}
	
	@Override
	public void daeException(Exception e) {
		System.out.println("DaeException has been thrown");
		
	}	
   
    /**
     * Nulls each job after stopping it so `startReading` can run again. A stop failure is shown in
     * a dialog, but the button states below are still set.
     */
    public synchronized void stopAcquisition() {
      	try  {
       		if (readJob != null) {
       			readJob.stop();
       			readJob=null;  
       		}    	
     		if (writeJob != null ) {
      			writeJob.stop();
    	  		writeJob = null;	
       		}
    	} catch (Exception e) {
    		System.out.println(" Exception in stopAcquisition! ");
     		JControlsMessageBox.showError(e);
    	} 
    	
      _mainFrame.getWidget("Stop").setEnabled(false);
      _mainFrame.getWidget("Run").setEnabled(true);
      _mainFrame.getWidget("Save").setEnabled(true);
      _mainFrame.getWidget("SaveAs").setEnabled(true);
 	  _mainFrame.getWidget("Display").setEnabled(true);
 	  _mainFrame.getWidget("Configure").setEnabled(true);
 	  _mainFrame.getWidget("Read").setEnabled(true);
 	  
 	  // Restores the timers only under the same flag the constructor used to change them.
 	  if( config.modifyTimers)   restoreTimers(); 	    
    }
     
   /**  start Reading at current loaction  
    *   reading is done constantly (with settle time delay between readings)
    *   1. thread synchronization is done by setting datasource callback   
    *   2. only one running thread is allowed  
    */		    		
	synchronized private void startReading(){
	   // Guard that keeps a single readout job at a time.
	   if (readJob != null) return;
	   // Stays false until the callback finishes the last step.
	   _data.data_valid = false;
	   ReadingCallback callback;
	   try {
		   callback = new ReadingCallback() {
				public synchronized void reading(final WhatDaq daq, final int slot, final int seq,
	                     final Date timeStamp, CollectionContext arg4,double value) 
			    { 
		           // Every reading refreshes `delta_T`, so the time recorded for a step is that of
		           // the reading that completed the table.
		           t_mark      = System.currentTimeMillis();       
				   delta_T  = 0.001*(t_mark - startTime);
				   if(dataTable.curr_size == 0);
		   		  // Beam current readings are printed and logged, and stored in `Ibeam` for the
		   		  // current step. Once `Jpoints` reaches `Npoints` they return before touching
		   		  // `dataTable`.
		   		  if( daq.getDeviceName().charAt(2) == 'I' ||  daq.getDeviceName().charAt(2) == 'B' ) {
		   			String show = "time=" + decForm3.format(delta_T)+ " name "
		   	        +daq.getDeviceName()+ " read="+ value + "step="+Jpoints+"\n";
					System.out.print(show );
				   if(Jpoints >= Npoints) return;
				   else                   _data.Ibeam[Jpoints] = value;
				   if(logging_data) {
		    	         try                  { fWrite.write(show,0,show.length()); fWrite.flush();}
		    	         catch (Exception e)  { 
		    	            System.out.println(" Exception in writing to log file! "+e.toString());
		    	            System.exit(0);
		    	         }
			    	}
		   		  }
		   		  // Passes each reading's timestamp to the table, whose `tmin` and `tmax` give the
		   		  // spread checked below.
		   		  dataTable.akTime(timeStamp);
		   		  dataTable.put(daq.getDeviceName(), value);
		   		  if(dataTable.full()) {
		   		    String sample  ="figa";
		    	 	// Example: a timestamp spread of 250 ms gives `tWidth` 0.25 s, under the 1.0 s
		    	 	// limit for a `settingDelay` of 1000, so no warning is printed.
		    	 	tWidth  = 0.001*(dataTable.tmax-dataTable.tmin); 
				  	System.out.println("Readout completed, timeWidth="+ decForm3.format(tWidth)
				  			+ ", time ="+decForm3.format(delta_T)
				  			+ " sample reading="+sample );
				    if(tWidth  > 0.001*settingDelay) 
				    	System.out.println("Data sampling time "+ tWidth +" is longer than read delay time "+ 0.001*settingDelay+"!!!");
				   
				    // Cleared so the next readout cycle starts filling an empty table.
				    dataTable.reset();	    	 	
					try 
				     {
						if (writeJob == null)	 startWriting(); 
		   				// `setValues` computes the settings for the current `Jpoints`, and
		   				// `processSettings` sends them. Time, phase and monitor values are then
		   				// stored at the same index before it is incremented.
		   				setValues();  
		    			itemWrite.processSettings();
		    			System.out.println("Setting "+ Jpoints+" processed, time="+ decForm3.format(delta_T));
		    			_data.time[Jpoints] = delta_T;		    			
		    			// Example: with `_s1` 0.75 and `_s2` 0.01, step 50 gives 1.25, stored as
		    			// 0.25.
		    			_data.mu_scrape[Jpoints] = frac(_s1+_s2*Jpoints);
		    			fillMonitors();
		    			Jpoints++;
		    			// Final step: stop both jobs, optionally convert integrated data to rates,
		    			// then mark `_data` valid.
		    			if(Jpoints == Npoints) {
		    				stopAcquisition();
		    				if(modeIntegrate) DifferentiateData();  //  Differentiate data if it is integrated 
		    				System.out.println("Acquisition finished, number of points= "+ Jpoints);
		    				_data.data_valid=true;
		    			}		     			
		 			} catch (Exception e) {
		 				System.out.println(" Exception in reading! "+ e.toString());
		 				e.printStackTrace();
		 				System.exit(0);
		 			}
		   		  }
		   		}
				};

		   		// Readout list built from every responder, including the beam current device.
		   		itemRead = new AcceleratorDevicesItem();
		   		for (int i = 0; i < Responders.size(); i++) {
							AcceleratorDevice acc = Responders.elementAt(i).getACNETDevice();
							itemRead.addDevice(acc);
						}
		   		// readout on a clock event or at constant time intervals
		   		if(triggerMode == 1)     {
	   				readJob = new DaqJob(new AcceleratorSource(),         // AcceleratorSource
			                  	 	new DelegatingCallbackDisposition(callback), // CallbackDisposition
			                  	 	itemRead,                                   // WhatDaqList
                    	   			new ClockEvent(eventNum,true,settingDelay),  // when to update
                    	   			(DaqUser) ApplicationManager.getDaqUser(),null);       // common to all applications
					} else
		   		if(triggerMode == 0) {
		   			readJob = new DaqJob(new AcceleratorSource(),         // AcceleratorSource
		                    				new DelegatingCallbackDisposition(callback), // CallbackDisposition
		                    				itemRead,                                   // WhatDaqList
		                    				new DeltaTimeEvent(settingDelay),//  when to update	                    				                    	   			
		                    	   		   (DaqUser) ApplicationManager.getDaqUser(),null
		                    	   		   );       // common to all applications
		   		}
		   		System.out.println("DaqJob started");
		   		readJob.start(); 
		   		   
	    } catch (Exception e) {
	    	System.out.println(" Exception in startReading! ");
		    JControlsMessageBox.showError(e);
		    e.printStackTrace();
	    }
	    
	}
	
  /**  start writing to actuators      	*/
	public void startWriting() {
		
		// Settings must be enabled on the disposition for this job to write to the devices.
		AcceleratorDisposition disposition = new AcceleratorDisposition();
		disposition.enableSettings(true);
		
   		itemWrite  = new AcceleratorDevicesItem();
	    for (int i = 0; i < _data.Trims.size(); i++) {
			AcceleratorDevice acc = _data.Trims.elementAt(i).getACNETDevice();
			itemWrite.addDevice(acc);
		}

	   	
	   	// If the job constructor throws, `writeJob` stays null and the next completed table calls
	   	// this method again.
	   	try {
		   	writeJob = new DaqJob(
		   			new UserSettingSource(),                      // user controlled settings
                	disposition,                                // CallbackDisposition
                	itemWrite,    
                	new KnobSettingEvent(), 
                	(DaqUser) ApplicationManager.getDaqUser(),
                	null       // common to all applications
               	);       
	   	    writeJob.start();  
	    } catch (Exception e) {
	    	System.out.println("Exception in startWriting! "+e.toString() );
	    	e.printStackTrace();
	    }
	    
	}
	
	
	/**  value for the next actuator settings     */
	public void  setValues() {
						
		double x=0, y=0;	
		// Example: with `Nperiods` 1 and `Npoints` 151, step 0 gives `px` 0, so x is the initial
		// value and y is the initial value plus `dy`. The actuators trace an ellipse around their
		// initial values.
		double px  =  Nperiods * 2 * Math.PI * (double)Jpoints / (double) Npoints;
		double dx  =  config.Delta[0]             ;
		double dy  =  config.Delta[1]             ;
         
		// Step `Npoints-1` (150 for 151 points) sends the configured final values instead of a
		// sweep point.
		if(Jpoints < Npoints-1) {
		   x = config.actuatorInit[0] +  dx * Math.sin(px);
		   y = config.actuatorInit[1] +  dy * Math.cos(px);			
		}
		else {
			x = config.actuatorFinal[0] ;
			y = config.actuatorFinal[1] ;
		}	
	
		// Stored before sending, so the plot shows the requested value even if a setting call
		// fails; such a failure is only printed.
		_data.Trims.elementAt(0).value[Jpoints] = x;
		_data.Trims.elementAt(1).value[Jpoints] = y;
		AcceleratorDevice acc0 = _data.Trims.elementAt(0).getACNETDevice();
		AcceleratorDevice acc1 = _data.Trims.elementAt(1).getACNETDevice();
		try {
			acc0.setting(new SettingHolder(new Double(x)));
			acc1.setting(new SettingHolder(new Double(y)));
		} catch (Exception e) {
			System.out.println(" Exception in setValues()!  "+ e.toString());
		}
	}

	/** plot C follows actuator setting (shows only actuation voltage - 2 curves */
	
	private void initPlotC() {
	   // Five label and grid positions at 0, 1/4, 1/2, 3/4 and the full axis.
	   final double fractions[] = {  0.0000, 0.25, 0.5, 0.75,  1.0};	    	
	    xplotCMin = 0.0;
	    xplotCMax = (double)(Npoints-1);
 		// The Y range spans both actuators' initial value ± Delta. Example: 1±0.5 and 2±0.2 give a
 		// range of 0.5 to 2.2.
 		double min0 = config.actuatorInit[0]-config.Delta[0];
 		double min1 = config.actuatorInit[1]-config.Delta[1];
 		yplotCMin = (min0>min1) ? min1: min0;
 		double max0 = config.actuatorInit[0]+config.Delta[0];
 		double max1 = config.actuatorInit[1]+config.Delta[1];
 		yplotCMax = (max0>max1) ? max0: max1;

	
		plotC = new PlotDisplay();
		plotC.setMinimumSize(new Dimension(500, 144));
		plotC.setMaximumSize(new Dimension(2000, 1400));
		plotC.setPreferredSize(new Dimension(600, 200));
		traceC1 = new SequentialTrace();
		traceC2 = new SequentialTrace();
		try {
		      traceC1.setXExtrema(xplotCMin, xplotCMax);
		      traceC1.setYExtrema(yplotCMin, yplotCMax);
		      traceC1.setAllowSetMinX(false);
		      traceC1.setConnect(true);
		      
		      traceC2.setXExtrema(xplotCMin, xplotCMax);
		      traceC2.setYExtrema(yplotCMin, yplotCMax);
		      traceC2.setAllowSetMinX(false);
		      traceC2.setConnect(true);
		      
			  plotC.addTrace(traceC1);
			  plotC.addTrace(traceC2);
			  plotC.setYAxis(traceC1, Side.LEFT);
			  plotC.setNameLabel(traceC1, config.actuatorName[0]);
			  plotC.setNameLabel(traceC2, config.actuatorName[1]); 
			  plotC.setPlotBackground(new Color(250,250,250));
			  plotC.setSweep(true);
	    } catch (Exception e) {
				System.out.println(" PlotC trace definition exception "+ e.toString());
		}
		
	    // With 151 points the X labels fall at steps 0, 37.5, 75, 112.5 and 150.
	    for(int i=0; i<fractions.length; i++)  plotC.setXLabel(xplotCMin+(xplotCMax-xplotCMin)*fractions[i], fractions[i]);
	    for(int i=0; i<fractions.length; i++)  plotC.setYLabel(Side.LEFT,
	    		decForm3.format(yplotCMin+(yplotCMax-yplotCMin)*fractions[i]), fractions[i]);
	    plotC.setXGrid(fractions);
	    plotC.setYGrid(fractions);
	    plotC.installPopupMenu(plotC.getPopupMenu());
	    traceC1.setColor(Color.red);
	    traceC2.setColor(Color.blue);		
	}
		
	/** plot_I shows beam current at each acquisition step     */
	
	private void initPlotI() {
		// Y runs from zero to `config.IbeamScale`; the beam current is plotted as an absolute
		// value.
		final double fractions[] = {  0.0000, 0.3333, 0.66667,  1.0};	    	
	    xplotIMin = 0.0;
	    xplotIMax = (double)(Npoints-1);
	    yplotIMin = 0.0;
	    yplotIMax = config.IbeamScale;
		plotI = new PlotDisplay();
		plotI.setMinimumSize(new Dimension(500, 144));
		plotI.setMaximumSize(new Dimension(2000, 1400));
		plotI.setPreferredSize(new Dimension(600, 200));
		traceI = new SequentialTrace();

		try {
		      traceI.setXExtrema(xplotIMin, xplotIMax);
		      traceI.setYExtrema(yplotIMin, yplotIMax);
		      traceI.setAllowSetMinX(false);
		      traceI.setConnect(true);
			  plotI.addTrace(traceI);
			  plotI.setYAxis(traceI, Side.LEFT);
			  plotI.setYLabel(traceI, fractions);
			  plotI.setNameLabel(traceI, ibeamName);
			  plotI.setPlotBackground(new Color(250,250,250));
			  plotI.setSweep(true);
	    } catch (Exception e) {
				System.out.println(" PlotI trace definition exception "+ e.toString());
		}
	    for(int i=0; i<fractions.length; i++) plotI.setXLabel(xplotIMin+(xplotIMax-xplotIMin)*fractions[i], fractions[i]);
	    plotI.setXGrid(fractions);
	    plotI.setYGrid(fractions);
	    plotI.installPopupMenu(plotI.getPopupMenu());
	    traceI.setColor(Color.red);		
	}	
	/** for automatic rendering  monitor values from dataTable are moved to arrays, for graphical representation */	
	
		
	private void fillMonitors() {
				
		// Each responder's value for this step is taken from `dataTable` by its name.
		for(int i=0; i< Responders.size(); i++) { 
			Responders.elementAt(i).value[Jpoints] = (Double) dataTable.get(Responders.elementAt(i).name);
	    }
		// Every trace point uses the step index as X, matching the 0..Npoints-1 axes.
		double[]       pointC = new double[2];
		       pointC[0] = (double) Jpoints;
		       pointC[1] =  _data.Trims.elementAt(0).value[Jpoints];
       	traceC1.queuePoints(plotC, pointC);
       	      pointC = new double[2];
       	      pointC[0] = (double) Jpoints;
		      pointC[1] =  _data.Trims.elementAt(1).value[Jpoints];
              traceC2.queuePoints(plotC, pointC);

		      pointC = new double[2];
		      pointC[0] = (double) Jpoints;
		      pointC[1] =  Math.abs(_data.Ibeam[Jpoints]) ;
              traceI.queuePoints(plotI, pointC);

	      acqPointsField.setText(String.valueOf(Jpoints));     
	      
	      // In integrate mode a rise is shown as the increase and a drop as the raw value, and
	      // step 0 shows 0. Example: 120 then 150 gives 30; 150 then 20 gives 20.
	      double [] Nmon = new double[_data.Nmon];  
	      for(int i=0; i< _data.Nmon; i++) {   		    	 
				  if(modeIntegrate) {
					  if(Jpoints==0) Nmon[i] = 0;
					  else           Nmon[i] = (_data.Monitors.elementAt(i).value[Jpoints]
					     > _data.Monitors.elementAt(i).value[Jpoints-1]) ?
						 _data.Monitors.elementAt(i).value[Jpoints]-_data.Monitors.elementAt(i).value[Jpoints-1]
						:_data.Monitors.elementAt(i).value[Jpoints];	  
				  }
				  else  {	Nmon[i] = _data.Monitors.elementAt(i).value[Jpoints];
			 	  }
	  				
			 }
			  graph.setData(Nmon);
	}	
		
	/**   checks that DAE is connected and settings are unlocked */

	private boolean checkAcquisition() {
		// Checks the connection first, then the settings lock; either failure returns false with a
		// printed message.
		AbstractDaeSupport daeSupport = ApplicationManager.getDaeSupport();
	    if (!daeSupport.isConnected()) {
	      System.out.println("Not connected to DAE!");
	      return (false);
	      }
	    if (!daeSupport.isUnlocked()) {
	      System.out.println("DAE connection locked!");
	      return (false);
	      }
	    return (true);
	}

	/**
	 * Linear scan comparing the name with '_' turned into ':'. The last matching element wins, and
	 * no match leaves the lattice fields unchanged.
	 */
	private void defineFunctions(DeviceData d) {
		for(int i=0; i<_data.Lattice.size(); i++) {
			if(d.name.replace('_',':').equals( _data.Lattice.get(i).name))  {
				d.betaX  = _data.Lattice.get(i).betaX;
				d.betaY  = _data.Lattice.get(i).betaY;
				d.phaseX = _data.Lattice.get(i).phaseX;
				d.phaseY = _data.Lattice.get(i).phaseY;
				if(_plane == 0) { d.phase = d.phaseX;
					d.beta = d.betaX ;
				} else {  d.phase = d.phaseY;
					d.beta = d.betaY;
				}
			}
		}
	}
	
	/**
	 * Same lookup as `defineFunctions`, also printing the first 100 lattice names and any match.
	 */
	private void defineFunctionsT(DeviceData d) {
		for(int i=0; i<_data.Lattice.size(); i++) {
			if(i<100) System.out.println("i="+i+" name="+_data.Lattice.get(i).name + " d.name="+d.name);
			if( d.name.replace('_',':').equals( _data.Lattice.get(i).name))  {
				d.betaX  = _data.Lattice.get(i).betaX;
				d.betaY  = _data.Lattice.get(i).betaY;
				d.phaseX = _data.Lattice.get(i).phaseX;
				d.phaseY = _data.Lattice.get(i).phaseY;
				System.out.println("Found: i="+i+" name="+_data.Lattice.get(i).name + " d.name="+d.name);
				if(_plane == 0) { d.phase = d.phaseX;
					d.beta = d.betaX ;
				} else {  d.phase = d.phaseY;
					d.beta = d.betaY;
				}
			}
		}
	}
	
 /**  parameters of this lattice and of responders    */
	
	private void defineTunes() {
		// `ss` starts at 0, so if no element has a positive S, element 0 supplies the tunes.
		double ss=0.;
		int   iss=0;
		for(int k=0; k<_data.Lattice.size(); k++) {
			// Sets every lattice element's `phase` for the selected plane.
			_data.Lattice.get(k).phase = (_plane==0) ? 
					_data.Lattice.get(k).phaseX: _data.Lattice.get(k).phaseY;
			if(_data.Lattice.get(k).S> ss) {
				ss = _data.Lattice.get(k).S;
				iss = k;
			}
		}
		tuneX = _data.Lattice.get(iss).phaseX;
		tuneY = _data.Lattice.get(iss).phaseY;
		// The phase at the element with the largest S is taken as the tune for the selected plane.
		_data._tune = ( _plane == 0) ? tuneX : tuneY;
		
		double mu1 = _data.Trims.elementAt(0).phase;
		double mu2 = _data.Trims.elementAt(1).phase;
		double dmu  = mu2-mu1;
		_data.mu_start = (mu2>mu1) ? mu1: mu2;
		System.out.println( "tuneX="+tuneX+" tuneY="+tuneY+ ", tune="+ _data._tune + " mu1="+mu1+" mu2="+ mu2);
		
		// With `Nperiods` 1 and `Npoints` 151, `_s2` is ±0.00662; it is negative when
		// `Delta[0]*Delta[1]*dmu` is positive.
		if( config.Delta[0]*config.Delta[1]*dmu>0) 
			    _s2 = -(double)Nperiods/(double) Npoints;	
		else    _s2 = (double)Nperiods/(double) Npoints;

		// Example: `mu1` 0.1 and tune 6.7 with a positive product give `_s1` = 0.25+0.1+3.35 =
		// 3.7, so step 0 stores `frac(3.7)` = 0.7.
		if(config.Delta[1]*dmu > 0.) 
				_s1 = 0.25 +mu1 + 0.5*_data._tune ;
   		else    _s1 =-0.25 +mu1 + 0.5*_data._tune;              
  
		System.out.println("mu_start="+_data.mu_start+" s1="+_s1+"  s2="+_s2 );

	}

/** around - leave remainder less than 1	         */
	
	private double frac(double x) {
		// Adding 10 makes the int cast act as a floor for x above -10. Example: -0.3 becomes 9.7,
		// giving 0.7; 2.4 becomes 12.4, giving 0.4.
		double y = x+10.;
		return (y-(int) y);
	}
		
/**  in loss monitor-induced mode we differentiate data with respect to time             */

	private void DifferentiateData() {
	 	// Only monitors with "LM" at characters 2-3 are converted.
	 	double prevValue,currValue;
		for(int i=0; i< _data.Nmon; i++) {   
		    if(_data.Monitors.elementAt(i).name.substring(2, 4).equals("LM")) {
		    	_data.Monitors.elementAt(i).value[0] = 0.;
		    	// Runs backwards so `value[j-1]` still holds the raw reading when step j is
		    	// computed. Example: 120 at 9.0 s then 150 at 10.0 s gives 30 per second.
		    	for( int j=Npoints-1;j>1;j--) {
		    		currValue = _data.Monitors.elementAt(i).value[j];
		    		prevValue = _data.Monitors.elementAt(i).value[j-1];
		    		_data.Monitors.elementAt(i).value[j] = (currValue > prevValue) 
		    				              ?  (currValue - prevValue)/(_data.time[j]-_data.time[j-1])
		    				              :  currValue /(_data.time[j]-_data.time[j-1]);
		    	}
		    }
		}
	}
	
	
	/**
	 * Nine timers, one per device name; they are needed before `modifyTimers` or `restoreTimers`
	 * is called.
	 */
	private void createTimers() {
		 timer10CL = new LMTimer("D:LM10CL");
		 timer30CL = new LMTimer("D:LM30CL");
		 timer50CL = new LMTimer("D:LM50CL");
		 timer10ST = new LMTimer("D:LM10ST");
		 timer30ST = new LMTimer("D:LM30ST");
		 timer50ST = new LMTimer("D:LM50ST");
		 timer10ET = new LMTimer("D:LM10ET");
		 timer30ET = new LMTimer("D:LM30ET");
		 timer50ET = new LMTimer("D:LM50ET");
	}
	
 	/**
 	 * The CL and ST timers each get a delay and a one-event list. The CL and ET timers are then
 	 * switched off and the ST timers switched on.
 	 */
 	private void modifyTimers() {
 		timer10CL.setDelay(0.1);
 	    timer30CL.setDelay(0.1);
 	    timer50CL.setDelay(0.1);
 	    int events10CL[] = new int[1];
 	    events10CL[0]=128;
 	    timer10CL.setEvents( events10CL);
 	    int events30CL[] = new int[1];
 	    events30CL[0]=128;
 	    timer30CL.setEvents( events30CL);
 	    int events50CL[] = new int[1];
 	    events50CL[0]=128;
 	    timer50CL.setEvents( events50CL);
 	    
 	   timer10ST.setDelay(0.2);
	   timer30ST.setDelay(0.2);
	   timer50ST.setDelay(0.2);
	   int events10ST[] = new int[1];
 	   events10ST[0]=128;
 	   timer10ST.setEvents( events10ST);
 	   int events30ST[] = new int[1];
 	   events30ST[0]=128;
 	   timer30ST.setEvents( events30ST);
 	   int events50ST[] = new int[1];
 	   events50ST[0]=128;
 	   timer50ST.setEvents( events50ST);

       timer10CL.timerOn(false);
       timer30CL.timerOn(false);
       timer50CL.timerOn(false);

       timer10ST.timerOn(true);
       timer30ST.timerOn(true);
       timer50ST.timerOn(true);
       
       timer10ET.timerOn(false);
       timer30ET.timerOn(false);
       timer50ET.timerOn(false);       
	}
	
 	/**
 	 * Each of the nine timers is restored; this runs only when the constructor created and changed
 	 * them.
 	 */
 	private void restoreTimers() {
 		timer10CL.Restore();
 		timer30CL.Restore();
 		timer50CL.Restore();
 		timer10ST.Restore();
 		timer30ST.Restore();
 		timer50ST.Restore();
 		timer10ET.Restore();
 		timer30ET.Restore();
 		timer50ET.Restore();
 	}
	
	
}
