/*
 * Builds a tabbed Swing frame that shows live values for one selected house and circuit, and sends
 * one-shot settings to devices named per house and circuit. Three periodic DAQ jobs deliver
 * results to this object's callback methods: the selected circuit's read list, a status list and a
 * lead-flow list. The callbacks hand each result to Qpm.data, and a timer-driven Updater redraws
 * the selected tab and the lead-flow label from that shared data. House 0, 1 or 2 and circuit 0..3
 * combine into the index house*4+circuit, which is used by readDevices, circuitMap and the
 * Qpm.data lookups. Each operator command calls an initSetJob overload to replace setJob, then
 * startSetJob; settingComplete reports the outcome and stores reset times in a database table.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//Lowbeta Qpm (Quad Power Monitor) Application allows the user to read and set values for both the b0 and d0 Qpms.
//Tools that can be found in this display include:
//1.reset quad power supply status word
//2.reset HFU status word 
//3.fire HFU
//4.reset Qpm
//5.set lowbeta Qpm inductances
public class LowbetaQpm extends JControlsFrame implements ReadingArrayCallback,SettingCompleteCallback,SettingArrayCallback,DigitalStatusCallback,ReadingCallback,SettingCallback,ChangeListener, BasicControlDefs, DaeConnectionListener, DbServer.Constants
{
	private static final long serialVersionUID = 1L;
	private static final Logger messageLog = Logger.getLogger(LowbetaQpm.class.getName());

/**
 *  The LowbetaQpm app has four circuit tabs. 
 */
  private JPanel[] circuitPanel=new JPanel[4];
  /**
   * Like circuitPanel, these four-slot arrays hold one entry per tab, indexed by tab number 0..3.
   * The constructor fills every slot, but Updater refreshes only the slot at selectedCircuit.
   */
  private TablePane[] voltageTable=new TablePane[4];
  private JPanel labelPanel;
  /**
   * Static so that the static startJob and stopJob can report failures. It is created in jbInit,
   * and every error path in this class writes to it, so it must exist before any job starts or any
   * callback arrives.
   */
  public static ApplicationMessageWindow messageWindow;

  /**
   * Holds the Updater instance that the constructor schedules on its display timer.
   */
  public TimerTask updater;
  /**
   * One shared panel that is moved onto whichever tab is selected, rather than one panel per tab.
   */
  private ButtonPanel buttonPanel=new ButtonPanel();
  private TablePane2[] currentTablePane=new TablePane2[4];  
  private StatusPanel[] circuitStatus=new StatusPanel[4];
  
  private JLabel houseLabel;
  private JLabel leadFlowLabel;
  private JLabel resetTimeLabel;
  /**
   * Filled once in jbInit from the 'BA' row of the reset table; it supplies the label's first
   * text.
   */
  private String resetTime;
  private JTabbedPane jTabbedPane1;
  
  /**
   * selectedHouse (0, 1 or 2, set by the action-map entries) and selectedCircuit (the tab index)
   * together pick row selectedHouse*4+selectedCircuit of readDevices for the read job.
   */
  public int selectedHouse=0;
  public int selectedCircuit=0; 
  int leadHouse=0;
  int leadCircuit=0;
  
/*****************************************************
 * DaqJob
 */
 	private DaqJob job;
 	/**
 	 * The one-shot setting job most recently built by an initSetJob overload; each overload
 	 * replaces it, and startSetJob starts whatever it holds at that moment.
 	 */
 	public DaqJob setJob;
 	private DaqJob leadJob;
 	/**
 	 * Unlike job, leadJob and statusJob do not depend on the selection; they are built once per
 	 * connection and read their fixed lists.
 	 */
 	private DaqJob statusJob;
 	/**
 	 * 24 names in three groups of eight, each group ordered B houses A..D then D houses A..D;
 	 * statusJob reads all of them on every cycle.
 	 */
 	private static String[] statusDevices={
 			"C:BASTAT[]",
 			"C:BBSTAT[]",
 			"C:BCSTAT[]",
 			"C:BDSTAT[]",
 			"C:DASTAT[]",
 			"C:DBSTAT[]",
 			"C:DCSTAT[]",
 			"C:DDSTAT[]",
 			"C:BAQPCR[]",
 			"C:BBQPCR[]",
 			"C:BCQPCR[]",
 			"C:BDQPCR[]",
 			"C:DAQPCR[]",
 			"C:DBQPCR[]",
 			"C:DCQPCR[]",
 			"C:DDQPCR[]",
 			"C_BARLC",
 			"C_BBRLC",
 			"C_BCRLC",
 			"C_BDRLC",
 			"C_DARLC",
 			"C_DBRLC",
 			"C_DCRLC",
 			"C_DDRLC"};
 	
 	/**
 	 * Twelve rows, one per index house*4+circuit (rows 0-3 for B, 4-7 for D, 8-11 for T), with
 	 * seven names per row. For example, house 1 on tab 2 gives index 6, so the "C:DC..." row
 	 * becomes the read job's item list.
 	 */
 	private static String[][] readDevices={ 
 		{"C:BAQPMV[]","C:BARVX[]","C:BASTP[]","C:BAHTRS","C_BAIND[]","C_BARVX[]","C_BACBC"},
 		{"C:BBQPMV[]","C:BBRVX[]","C:BBSTP[]","C:BBHTRS","C_BBIND[]","C_BBRVX[]","C_BBCBC"},
 		{"C:BCQPMV[]","C:BCRVX[]","C:BCSTP[]","C:BCHTRS","C_BCIND[]","C_BCRVX[]","C_BCCBC"},
 		{"C:BDQPMV[]","C:BDRVX[]","C:BDSTP[]","C:BDHTRS","C_BDIND[]","C_BDRVX[]","C_BDCBC"},
 		{"C:DAQPMV[]","C:DARVX[]","C:DASTP[]","C:DAHTRS","C_DAIND[]","C_DARVX[]","C_DACBC"},
 		{"C:DBQPMV[]","C:DBRVX[]","C:DBSTP[]","C:DBHTRS","C_DBIND[]","C_DBRVX[]","C_DBCBC"},
 		{"C:DCQPMV[]","C:DCRVX[]","C:DCSTP[]","C:DCHTRS","C_DCIND[]","C_DCRVX[]","C_DCCBC"},
 		{"C:DDQPMV[]","C:DDRVX[]","C:DDSTP[]","C:DDHTRS","C_DDIND[]","C_DDRVX[]","C_DDCBC"},
 		{"C:TAQPMV[]","C:TARVX[]","C:TASTP[]","C:TAHTRS","C_TAIND[]","C_TARVX[]","C_TACBC"},
 		{"C:TBQPMV[]","C:TBRVX[]","C:TBSTP[]","C:TBHTRS","C_TBIND[]","C_TBRVX[]","C_TBCBC"},
 		{"C:TCQPMV[]","C:TCRVX[]","C:TCSTP[]","C:TCHTRS","C_TCIND[]","C_TCRVX[]","C_TCCBC"},
 		{"C:TDQPMV[]","C:TDRVX[]","C:TDSTP[]","C:TDHTRS","C_TDIND[]","C_TDRVX[]","C_TDCBC"}
 	};
 	
 	/**
 	 * Passed as the DeltaTimeEvent argument of every read job and used as the display timer's
 	 * first delay; the timer period of 1500 is set separately in the constructor.
 	 */
 	private int updateTime=1000;
 	
 	/**
 	 * Only eight names, for houses 0 and 1, indexed house*4+circuit; getVresResetTime checks house
 	 * < 2 before indexing it.
 	 */
 	public String[] houseNames=new String[] { 
 		"BA", "BB", "BC", "BD", "DA", "DB", "DC", "DD" };
 	/**
 	 * Both maps are filled in the constructor with the same twelve pairs, so each is the inverse
 	 * of the other; settingComplete uses revCircuitMap to turn a device name back into house and
 	 * circuit.
 	 */
 	public Hashtable<Integer, String> circuitMap=new Hashtable<Integer, String>();
 	public Hashtable<String, Integer> revCircuitMap=new Hashtable<String, Integer>();
 	
 	/**
 	 * The four-name arrays below are in tab order (circuits 0..3) and feed the whole-house
 	 * overloads, which send one job covering all four devices.
 	 */
 	private static String[] b0ResetQpms={"C:BAMRT","C:BBMRT","C:BCMRT","C:BDMRT"};
 	private static String[]d0ResetQpms={"C:DAMRT","C:DBMRT","C:DCMRT","C:DDMRT"};
 	private static String[]t0ResetQpms={"C:TAMRT","C:TBMRT","C:TCMRT","C:TDMRT"};
 	
 	private static String[] b0FireHFUs={"C:BAHTRS","C:BBHTRS","C:BCHTRS","C:BDHTRS"};
 	private static String[] d0FireHFUs={"C:DAHTRS","C:DBHTRS","C:DCHTRS","C:DDHTRS"};
 	/**
 	 * Value written by both fireHFU overloads, with length 2 and offset 0.
 	 */
 	private static int fireCommand=0x6900;
 	
 	private static String[] b0Status={"C:BASTAT","C:BBSTAT","C:BCSTAT","C:BDSTAT"};
 	private static String[] d0Status={"C:DASTAT","C:DBSTAT","C:DCSTAT","C:DDSTAT"};
 	private static String[] t0Status={"C:TASTAT","C:TBSTAT","C:TCSTAT","C:TDSTAT"};
 	
 	private static String[] b0Bypass={"C:BAFLGS","C:BBFLGS","C:BCFLGS","C:BDFLGS"};
 	private static String[] d0Bypass={"C:DAFLGS","C:DBFLGS","C:DCFLGS","C:DDFLGS"};
 	
 	private static String[] b0PS={"C:B0Q2","C:B0Q3","C:B0Q5","C:B0Q6"};
 	private static String[] d0PS={"C:D0Q2","C:D0Q3","C:D0Q5","C:D0Q6"};
 	
 	private static String[] b0ResetVres={"C:BARVX","C:BBRVX","C:BCRVX","C:BDRVX"};
 	private static String[] d0ResetVres={"C:DARVX","C:DBRVX","C:DCRVX","C:DDRVX"};
 	private static String[] t0ResetVres={"C:TARVX","C:TBRVX","C:TCRVX","C:TDRVX"};
 	
 	/**
 	 * Sixteen names read by leadJob; their values reach Qpm.data through the callbacks, and
 	 * Updater then shows them through LBQpmData's flow flags.
 	 */
 	private static String[] leadFlows={
 		"T|A4TP5D", "T|A4TP6D", "T|B1TP5D", "T|B1TP6D",
 		"T|A4TP5U", "T|A4TP6U", "T|B1TP5U", "T|B1TP6U",
 		"T|C4TP5D", "T|C4TP6D", "T|D1TP5D", "T|D1TP6D",
 		"T|C4TP5U", "T|C4TP6U", "T|D1TP5U", "T|D1TP6U"
 	};
 
 	//***********************************************************************************
 	//Incoming Data
 	//***********************************************************************************
 	public void setting(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,double result) {

 		// All five data callbacks follow one rule: when error is 0, the value goes to Qpm.data
 		// keyed by the device; otherwise the error text is printed and shown in red. A single
 		// setting value goes to setQpmData, the same target as a single reading.
 		if(error==0)
 			Qpm.data.setQpmData(device,result);
 		else {
 			System.out.println(AcnetError.getText(error));
 			messageWindow.info(device.getDeviceName()+" error = "+AcnetError.getText(error), Color.red);
 		}
 	}

 	/**
 	 * Array form of a setting result; the whole array is passed to setQpmSetData.
 	 */
 	public void settings(WhatDaq device,int element,int error,Date timestamp,CollectionContext context, double[] results) {
 		if(error==0)
 			Qpm.data.setQpmSetData(device,results);
 		else {
 			System.out.println(AcnetError.getText(error));
 			messageWindow.info(device.getDeviceName()+" error = "+AcnetError.getText(error), Color.red);
 		}
 	}
 
 	/**
 	 * Array form of a reading result; the whole array is passed to setQpmReadData.
 	 */
 	public void readings(WhatDaq device,int element,int error,Date timestamp,CollectionContext context, double[] results) {
 		if(error==0)
 			  Qpm.data.setQpmReadData(device, results);
 		else {
 			System.out.println(AcnetError.getText(error));
 			messageWindow.info(device.getDeviceName()+" error = "+AcnetError.getText(error), Color.red);
 		}		
 	}

 	/**
 	 * Scalar reading; stored through setQpmData, the same method used by the scalar setting
 	 * callback.
 	 */
 	public void reading(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,double result) {
 		if(error==0)
 			Qpm.data.setQpmData(device,result);
 		else {
 			System.out.println(AcnetError.getText(error));
 			messageWindow.info(device.getDeviceName()+" error = "+AcnetError.getText(error), Color.red);
 		}
 	}
 
 	public void digitalStatus(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,Object result) {
 		if(error==0) {
 			// A result that is not a BasicStatus is dropped without any message.
 			if(result instanceof BasicStatus) {
 				BasicStatus status=(BasicStatus)result;
 				// Only the raw integer bits are stored; Qpm.data interprets them.
 				Qpm.data.setQpmStatusData(device, status.getRawInt());
 			}
 		} else {
 			System.out.println(AcnetError.getText(error));
 			messageWindow.info(device.getDeviceName()+" error = "+AcnetError.getText(error), Color.red);
 		}
 	}

 	// ***********************************************************************************
 	// Get Data
 	// ***********************************************************************************
 
 	public int getHouse() {
 		return selectedHouse;
 	}
 
 	public int getCircuit() {
 		return selectedCircuit;
 	}  

 	public double getHfuStatus(int circuit) {
 		// Mixes the selected house with the caller's circuit, so callers can query any tab of the
 		// current house.
 		int houseIndex=getHouse();
 		int circuitIndex=circuit;
 		return Qpm.data.getHfuStatus(houseIndex, circuitIndex);
 	}
 
 	public double[] getQpmData(int circuit) {
 		int houseIndex=getHouse();
 		int circuitIndex=circuit;
 		return Qpm.data.getQpmData(houseIndex, circuitIndex);
 	}
 
 	// ***********************************************************************************
 	// Sets Data
 	// ***********************************************************************************
 
 	public void setLeadHouse(int h) {
 		leadHouse=h;
 	}
 
 	public void setLeadCircuit(int q) {
 		leadCircuit=q;
 	}  
  
	//***********************************************************************************
	//FireHFU
	//***********************************************************************************
	public void fireHFU(int houseIndex , int circuitIndex){      
		int house=houseIndex;
		int circuit=circuitIndex;
		// Index 4*house+circuit picks the circuit in Qpm.data. For example, house 1 and circuit 3
		// give 7, which circuitMap names "DD".
		double current=Qpm.data.getCurrent(4*houseIndex+circuitIndex);
		double rlc=Qpm.data.getRLC(4*houseIndex+circuitIndex);
  
		// Firing is allowed only while the current magnitude is at most the RLC value. With rlc
		// 2.0, a current of -2.5 is refused with a dialog, while 2.0 or -2.0 passes.
		if(current>rlc || current<-rlc)  {
			JOptionPane.showMessageDialog(this,"Current in "+circuitMap.get(new Integer(4*houseIndex+circuitIndex))+"; HFU firing not allowed");
		} else {
			// Only houses 0 (B names) and 1 (D names) have HTRS devices here; every case uses the
			// four-argument int overload, which also warns when settings are locked.
			if( house== 0)    {
				switch(circuit) {
					case 0:
						initSetJob("C:BAHTRS",fireCommand,2,0);
						break;
					case 1:
						initSetJob("C:BBHTRS",fireCommand,2,0);
						break;
					case 2:
						initSetJob("C:BCHTRS",fireCommand,2,0);
						break;
					case 3:
						initSetJob("C:BDHTRS",fireCommand,2,0);
						break;
					default:
						break;
				}
			}  
			if( house == 1 )     {
				switch(circuit) {
					case 0:
						initSetJob("C:DAHTRS",fireCommand,2,0);
						break;
					case 1:
						initSetJob("C:DBHTRS",fireCommand,2,0);
						break;
					case 2:
						initSetJob("C:DCHTRS",fireCommand,2,0);
						break;
					case 3:
						initSetJob("C:DDHTRS",fireCommand,2,0);
						break;
					default:
						break;
				}
			}
 			// startSetJob starts the job that setJob currently holds, so it has to come after the
 			// initSetJob call above.
 			startSetJob();
		} 		
  }
  
	//***********************************************************************************
	//FireHFU
	//***********************************************************************************
 	public void fireHFU ( int houseIndex) {
 		int house=houseIndex;    
 		// Whole-house form: all four circuits of the house are checked, and if any one is over its
 		// limit, none of the house's HFUs is fired.
 		boolean powered=false;
 		StringBuffer message=new StringBuffer();
 		// Slots are indexed by 4*house+i, so house 0 fills slots 0..3 and house 1 fills slots
 		// 4..7.
 		double[] current=new double[8];
 		double[] rlc=new double[8];
        
 		for(int i=0;i<4;i++) {
 			current[4*houseIndex+i]=Qpm.data.getCurrent(4*houseIndex+i);
 			rlc[4*houseIndex+i]=Qpm.data.getRLC(4*houseIndex+i);
            
 			if(current[4*houseIndex+i]>rlc[4*houseIndex+i] || current[4*houseIndex+i]<-rlc[4*houseIndex+i])  {
 				// Builds a comma list of the names of the powered circuits; for example, circuits
 				// 0 and 2 of house 1 give "DA, DC, ".
 				message.append(houseNames[(4*houseIndex+i)]+", ");
 				powered=true;
 			}
 		}
 		if(powered)  {
 			JOptionPane.showMessageDialog(this,"Current in "+message.toString()+" HFU firing not allowed");
 		} else {
 			if( house== 0)    {
 				// All four HTRS devices go into one job, so a single start fires the whole house.
 				initSetJob(b0FireHFUs,fireCommand,2,0);
 			}  
            
 			if( house== 1)    {
 				initSetJob(d0FireHFUs,fireCommand,2,0);
 			}
 			startSetJob();
 		} 		
 	}  

	//***********************************************************************************
	//Reset status (individual circuit)
	//***********************************************************************************
 	public void resetStatus ( int houseIndex , int circuitIndex) {       
 		int house=houseIndex; 
 		int circuit=circuitIndex;   
 		// Writes 0 to the selected circuit's STAT device through the two-argument overload, which
 		// builds every device with 3, 4, 0 and an Integer value; houses 0, 1 and 2 are handled.
 		if( house == 0 ){   
 			switch(circuit) {
 				case 0:
 					initSetJob("C:BASTAT", 0x0000);
 					break;
 				case 1:
 					initSetJob("C:BBSTAT", 0x0000);
 					break;
 				case 2:
 					initSetJob("C:BCSTAT", 0x0000);
 					break;
 				case 3:
 					initSetJob("C:BDSTAT", 0x0000);
 					break;
 				default:
 					break;
 			}
 		}          
 		if(house == 1){   
 			switch(circuit) {
 				case 0:
 					initSetJob("C:DASTAT", 0x0000);
 					break;
 				case 1:
 					initSetJob("C:DBSTAT", 0x0000);
 					break;
 				case 2:
 					initSetJob("C:DCSTAT", 0x0000);
 					break;
 				case 3: 
 					initSetJob("C:DDSTAT", 0x0000);
 					break;
 				default:
 					break;
 			}
 		}

 		if(house == 2){   
 			switch(circuit) {
 				case 0:
 					initSetJob("C:TASTAT", 0x0000);
 					break;
 				case 1:
 					initSetJob("C:TBSTAT", 0x0000);
 					break;
 				case 2:
 					initSetJob("C:TCSTAT", 0x0000);
 					break;
 				case 3: 
 					initSetJob("C:TDSTAT", 0x0000);
 					break;
 				default:
 					break;
 			}
 		}
 		startSetJob();
 	}
  
 	//***********************************************************************************
	//Reset status (all on the house)
	//***********************************************************************************

	public void resetStatus ( int houseIndex ) {       
		int house=houseIndex;    
		if( house == 0 )    { 
			// Whole-house form: one job writes 0 to all four STAT devices of the house.
			initSetJob(b0Status, 0x0000);
		}
	        
		if( house == 1 )    { 
			initSetJob(d0Status, 0x0000);
		}
		if( house == 2 )    { 
			initSetJob(t0Status, 0x0000);
		}
		startSetJob();
	}
  
	//***********************************************************************************
	//Bypass PS (each supply can be different) 
	//***********************************************************************************

	public void bypassPS ( int houseIndex , int circuitIndex) {   
		int house=houseIndex; 
		int circuit=circuitIndex;        
		// Writes 0x10 with length 2 and offset 0 to the circuit's FLGS device; only houses 0 and 1
		// are handled.
		if( house == 0){   
			switch(circuit) {
				case 0:
					initSetJob("C:BAFLGS", 0x10, 2, 0);
					break;
				case 1:
					initSetJob("C:BBFLGS", 0x10, 2, 0);
					break;
				case 2:
					initSetJob("C:BCFLGS", 0x10, 2, 0);
					break;
				case 3:
					initSetJob("C:BDFLGS", 0x10, 2, 0);
					break;
				default:
					break;
			}
		}            
		if( house == 1){   
			switch(circuit) {
				case 0:
					initSetJob("C:DAFLGS", 0x10, 2, 0);
					break;
				case 1:
					initSetJob("C:DBFLGS", 0x10, 2, 0);
					break;
				case 2:
					initSetJob("C:DCFLGS", 0x10, 2, 0);
					break;
				case 3: 
					initSetJob("C:DDFLGS", 0x10, 2, 0);
					break;
				default:
					break;
			}

		}

		startSetJob();
	}
  
  
	//***********************************************************************************
	//Bypass PS (all supplies on the house)
	//***********************************************************************************
	public void bypassPS ( int houseIndex ) {       
		int house=houseIndex;    
		if( house == 0 )    { 
			// This array overload checks only the connection, so, unlike the single-device int
			// overload, it shows no settings-lock warning.
			initSetJob(b0Bypass, 0x10,2,0);
		}
	        
		if( house == 1 )    { 
			initSetJob(d0Bypass, 0x10,2,0);
		}
		startSetJob();
	}
  
	//***********************************************************************************
	//Contactor on (individual supply)
	//***********************************************************************************
	public void contactorOn ( int houseIndex , int circuitIndex) {   		 
		int house=houseIndex; 
		int circuit=circuitIndex;        
		// Writes 1 to the supply device through the two-argument overload; each house has its four
		// supplies in tab order.
		if( house == 0){   
			switch(circuit) {
				case 0:
					initSetJob("C:B0Q2", 0x1);
					break;
				case 1:
					initSetJob("C:B0Q3", 0x1);
					break;
				case 2:
					initSetJob("C:B0Q5", 0x1);
					break;
				case 3:
					initSetJob("C:B0Q6", 0x1);
					break;
				default:
					break;
			}
		}            
		if( house == 1){   
			switch(circuit) {
				case 0:
					initSetJob("C:D0Q2", 0x1);
					break;
				case 1:
					initSetJob("C:D0Q3", 0x1);
					break;
				case 2:
					initSetJob("C:D0Q5", 0x1);
					break;
				case 3: 
					initSetJob("C:D0Q6", 0x1);
					break;
				default:
					break;
			}
		}
		startSetJob();
	}  //end contactorOn
  
	//***********************************************************************************
	//Contactor on (all supplies on the house)
	//***********************************************************************************
	public void contactorOn ( int houseIndex ) {       
		int house=houseIndex;    
		if( house == 0 )    { 
			initSetJob(b0PS, 1);
		}
	        
		if( house == 1 )    { 
			initSetJob(d0PS, 1);
		}
		startSetJob();
	}

	//***********************************************************************************
	//ResetPS 
	//***********************************************************************************
	public void resetPS ( int houseIndex , int circuitIndex) {   
		int house=houseIndex; 
		int circuit=circuitIndex;        
		// Here startSetJob sits inside each case, so a house or circuit that matches no case sends
		// nothing.
		if( house == 0){   
			switch(circuit) {
				case 0:
					initSetJob("C:B0Q2", 0x0);
					startSetJob();
					break;
				case 1:
					initSetJob("C:B0Q3", 0x0);
					startSetJob();
					break;
				case 2:
					initSetJob("C:B0Q5", 0x0);
					startSetJob();
					break;
				case 3:
					initSetJob("C:B0Q6", 0x0);
					startSetJob();
					break;
				default:
					break;
			}
		}            
		if( house == 1){   
			switch(circuit) {
				case 0:
					initSetJob("C:D0Q2", 0x0);
					startSetJob();
					break;
				case 1:
					initSetJob("C:D0Q3", 0x0);
					startSetJob();
					break;
				case 2:
					initSetJob("C:D0Q5", 0x0);
					startSetJob();
					break;
				case 3: 
					initSetJob("C:D0Q6", 0x0);
					startSetJob();
					break;
				default:
					break;
			}
		}
	}   
  
	//***********************************************************************************
	//Reset PS (all supplies for the house)
	//***********************************************************************************
	public void resetPS ( int houseIndex ) {       
		int house=houseIndex;    
		if( house == 0 )    { 
			// Writes 0 to all four supplies of the house in a single job.
			initSetJob(b0PS, 0);
		}
	        
		if( house == 1 )    { 
			initSetJob(d0PS, 0);
		}
		startSetJob();
	}
  
  
	//***********************************************************************************
	//ResetQPM
	//***********************************************************************************
	public void resetQpm( int houseIndex , int circuitIndex) {       
		int house=houseIndex;    
		int circuit=circuitIndex;
  
		// Same current-versus-RLC guard as fireHFU, using the same 4*house+circuit index.
		double current=Qpm.data.getCurrent(4*houseIndex+circuitIndex);
		double rlc=Qpm.data.getRLC(4*houseIndex+circuitIndex);

		if(current>rlc || current<-rlc)  {
			JOptionPane.showMessageDialog(this,"Current in "+circuitMap.get(new Integer(4*houseIndex+circuitIndex))+"; Qpm resets not allowed");
		} else {
			// Each case builds and starts its own job, so an unmatched house or circuit starts
			// nothing; houses 0, 1 and 2 are handled.
			if( house== 0)   {   
				switch(circuit) {
					case 0:
						initSetJob("C:BAMRT", 0x0000);                  
						startSetJob();
						break;
					case 1:
						initSetJob("C:BBMRT", 0x0000);
						startSetJob();
						break;
					case 2:
						initSetJob("C:BCMRT", 0x0000);
						startSetJob();
						break;
					case 3:
						initSetJob("C:BDMRT", 0x0000);
						startSetJob();
						break;
					default:
						break;
				}
			}
	       
			if( house== 1 ) {
				switch(circuit) {
					case 0:
						initSetJob("C:DAMRT", 0x0000);
						startSetJob();
						break;
					case 1:
						initSetJob("C:DBMRT", 0x0000);
						startSetJob();
						break;
					case 2:
						initSetJob("C:DCMRT", 0x0000);
						startSetJob();
						break;
					case 3: 
						initSetJob("C:DDMRT", 0x0000);
						startSetJob();
						break;
					default:
						break;
				}
			}
			if( house== 2 ) {
				switch(circuit) {
					case 0:
						initSetJob("C:TAMRT", 0x0000);
						startSetJob();
						break;
					case 1:
						initSetJob("C:TBMRT", 0x0000);
						startSetJob();
						break;
					case 2:
						initSetJob("C:TCMRT", 0x0000);
						startSetJob();
						break;
					case 3: 
						initSetJob("C:TDMRT", 0x0000);
						startSetJob();
						break;
					default:
						break;
				}
			}
		}
	}  

	//***********************************************************************************
	//ResetVres for individual supply
	//***********************************************************************************
	public void resetVres( int houseIndex , int circuitIndex) {       
		int house=houseIndex;    
		int circuit=circuitIndex;
	        
		// Writes 0 to the circuit's RVX device; on success, settingComplete stores the completion
		// time in the reset table.
		if( house == 0 ) {
			switch(circuit) {
				case 0:
					initSetJob("C:BARVX", 0);
					startSetJob();
					break;
				case 1:
					initSetJob("C:BBRVX", 0);
					startSetJob();
					break;
				case 2:
					initSetJob("C:BCRVX", 0);
					startSetJob();
					break;
				case 3:
					initSetJob("C:BDRVX", 0);
					startSetJob();
					break;
				default:
					break;
			}
		}
	        
		if( house == 1 ) {
			switch(circuit) {
				case 0:
					initSetJob("C:DARVX", 0);
					startSetJob();
					break;
				case 1:
					initSetJob("C:DBRVX", 0);
					startSetJob();
					break;
				case 2:
					initSetJob("C:DCRVX", 0);
					startSetJob();
					break;
				case 3: 
					initSetJob("C:DDRVX", 0);
					startSetJob();
					break;
				default:
					break;
			}
		}
		if( house == 2 ) {
			switch(circuit) {
				case 0:
					initSetJob("C:TARVX", 0);
					startSetJob();
					break;
				case 1:
					initSetJob("C:TBRVX", 0);
					startSetJob();
					break;
				case 2:
					initSetJob("C:TCRVX", 0);
					startSetJob();
					break;
				case 3: 
					initSetJob("C:TDRVX", 0);
					startSetJob();
					break;
				default:
					break;
			}
		}
	}  

	//***********************************************************************************
	//ResetVres for the house
	//***********************************************************************************
	public void resetVres( int house ) {
		// Whole-house form, for houses 0, 1 and 2.
		if(house == 0 )    { 
			initSetJob(b0ResetVres, 0);
		}
		if(house == 1 )    { 
			initSetJob(d0ResetVres, 0);
		}
		if(house == 2)     { 
			initSetJob(t0ResetVres, 0);
		}
		startSetJob();
		// The label is refreshed for the selected house and circuit, not for the house parameter.
		// settingComplete refreshes it again once its database update has been made.
		resetTimeLabel.setText(getVresResetTime(selectedHouse, selectedCircuit));
	}//end resetVres
  
	//***********************************************************************************
	//ResetVres
	//***********************************************************************************
	public void resetVres( ) {
		// Each build is followed at once by its start, because the next initSetJob replaces
		// setJob; two builds followed by two starts would send only the D list, twice.
		initSetJob(b0ResetVres, 0);
		startSetJob();
		initSetJob(d0ResetVres, 0);
		startSetJob();
		resetTimeLabel.setText(getVresResetTime(selectedHouse, selectedCircuit));
	}//end resetVres
  
	//***********************************************************************************
	//ResetQPM
	//***********************************************************************************
	public void resetQpm( int houseIndex ) {       
		int house=houseIndex;    
		StringBuffer message=new StringBuffer();
		boolean powered=false;
		// Twelve slots, so houses 0, 1 and 2 can all be indexed by 4*house+i.
		double[] current=new double[12];
		double[] rlc=new double[12];
        
		for(int i=0;i<4;i++) {
			current[4*houseIndex+i]=Qpm.data.getCurrent(4*houseIndex+i);
			rlc[4*houseIndex+i]=Qpm.data.getRLC(4*houseIndex+i);
            
			if(current[4*houseIndex+i]>rlc[4*houseIndex+i] || current[4*houseIndex+i]<-rlc[4*houseIndex+i])  {
				// Names come from circuitMap, so house 2 reports names such as "TA".
				message.append(circuitMap.get(new Integer(4*houseIndex+i))+", ");
				powered=true;
			}
		}
		if(powered)  {
			JOptionPane.showMessageDialog(this,"Current in "+message.toString()+" Qpm resets not allowed");
		} else {

			if( house== 0 ) {   
				initSetJob(b0ResetQpms, 0x0000);
			}
	        
			if( house== 1 ) {   
				initSetJob(d0ResetQpms, 0x0000);
			}
	        
			if( house== 2 ) {   
				initSetJob(t0ResetQpms, 0x0000);
			}
			startSetJob();
		}  

	}  
  

	//***********************************************************************************
	//ResetQPM
	//***********************************************************************************
	public void resetQpm( ) {       
		// Same build-then-start pairing as resetVres(), for the same reason.
		initSetJob(b0ResetQpms, 0x0000);
		startSetJob();
		initSetJob(d0ResetQpms, 0x0000);
		startSetJob();
	}  
  
	//***********************************************************************************
	//SetInductance
	//***********************************************************************************
	public void setInductance(int houseIndex, int circuitIndex, int channel, String setting){
		int house=houseIndex;
		int circuit=circuitIndex;

		// This default is the device used when the house or circuit matches no case below.
		String device="C:BAIND";
		// Parses the text before any job is built, so text that is not a number throws
		// NumberFormatException out of this method and nothing is sent.
		Double value=new Double(setting);
		if(house==0) {
			switch(circuit) {
				case 0:
					device="C:BAIND";
					break;
				case 1:
					device="C:BBIND";
					break;
				case 2:
					device="C:BCIND";
					break;
				case 3:
					device="C:BDIND";
					break;
				default:
					break;
			}
		}
		if(house==1) {
			switch(circuit) {
				case 0:
					device="C:DAIND";
					break;
				case 1:
					device="C:DBIND";
					break;
				case 2:
					device="C:DCIND";
					break;
				case 3:
					device="C:DDIND";
					break;
				default:
					break;
			}
		}
		if(house==2) {
			switch(circuit) {
				case 0:
					device="C:TAIND";
					break;
				case 1:
					device="C:TBIND";
					break;
				case 2:
					device="C:TCIND";
					break;
				case 3:
					device="C:TDIND";
					break;
				default:
					break;
			}
		}
		// Each channel takes 4 bytes of the device array, so the offset is 4*channel; for example,
		// channel 2 writes at offset 8. This is the double overload, which builds the job only
		// when a DAQ user exists.
		initSetJob(device,value.doubleValue(),4,4*channel);
		startSetJob();
	}
 
 	/**
 	 * Method LowbetaQpm
 	 * The constructor 
 	 */
 	public LowbetaQpm() {

 		// The labels and the message window placed below are created in jbInit; this constructor
 		// only lays them out.
 		setSize(840,650);
 		labelPanel=new JPanel();
 		buttonPanel=new ButtonPanel();
 		jTabbedPane1=new JTabbedPane();
 		jTabbedPane1.setPreferredSize(new Dimension(450,200));
 		jTabbedPane1.addChangeListener(this);
 		JPanel messagePanel=new JPanel();

 		messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
 				.createLineBorder(Color.blue), "Messages", 2, 0));
 		messagePanel.setLayout(new BorderLayout());
 		messagePanel.add(messageWindow, BorderLayout.CENTER);
 		labelPanel.setLayout(new GridBagLayout());
    
 		// Row 0 holds the house label (column 0), the lead-flow label (column 1) and the
 		// reset-time label (column 2); row 1 holds the ApplicationPanel, spanning four columns.
 		GridBagConstraints houseConstraints=new GridBagConstraints(0,0,1,1,1.0,1.0,
 				GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0);
 		GridBagConstraints leadFlowConstraints=new GridBagConstraints(1,0,1,1,1.0,1.0,
 				GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0);
 		GridBagConstraints appButtonConstraints=new GridBagConstraints(0,1,4,1,1.0,1.0,
 				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0);
 		GridBagConstraints resetTimeConstraints=new GridBagConstraints(2,0,1,1,1.0,1.0,
 				GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0);

 		labelPanel.add(houseLabel,houseConstraints);
 		labelPanel.add(leadFlowLabel,leadFlowConstraints);
 		labelPanel.add(resetTimeLabel,resetTimeConstraints);
 		labelPanel.add(new ApplicationPanel(),appButtonConstraints);

 		// Every tab gets its own voltage table (south) and a CenterPane that combines the current
 		// table and status panel, all built with the tab's circuit index.
 		for(int i=0;i<4;i++ ) {
 			circuitPanel[i]=new JPanel();
 			voltageTable[i]=new TablePane(i);
 			circuitStatus[i]=new StatusPanel(i);
 			currentTablePane[i]=new TablePane2(i);
	      
 			circuitPanel[i].setSize(300,100);
 			circuitPanel[i].setLayout(new BorderLayout());
 			circuitPanel[i].add(voltageTable[i],BorderLayout.SOUTH);
 			circuitPanel[i].add(new CenterPane(i,currentTablePane[i],circuitStatus[i]),BorderLayout.CENTER);
 		}
  
 		// The shared button panel starts on the first tab; jTabbedPane1StateChanged moves it to
 		// whichever tab is selected.
 		circuitPanel[0].add(buttonPanel,BorderLayout.NORTH);
 		jTabbedPane1.addTab("Q2-4",circuitPanel[0]);
 		jTabbedPane1.addTab("Q3",circuitPanel[1]);
 		jTabbedPane1.addTab("Q5",circuitPanel[2]);
 		jTabbedPane1.addTab("Q6",circuitPanel[3]);

 		// Keys 0..11 follow house*4+circuit: B is 0-3, D is 4-7 and T is 8-11.
 		circuitMap.put(new Integer(0),"BA");
 		circuitMap.put(new Integer(1),"BB");
 		circuitMap.put(new Integer(2),"BC");
 		circuitMap.put(new Integer(3),"BD");
 		circuitMap.put(new Integer(4),"DA");
 		circuitMap.put(new Integer(5),"DB");
 		circuitMap.put(new Integer(6),"DC");
 		circuitMap.put(new Integer(7),"DD");
 		circuitMap.put(new Integer(8),"TA");
 		circuitMap.put(new Integer(9),"TB");
 		circuitMap.put(new Integer(10),"TC");
 		circuitMap.put(new Integer(11),"TD");

 		revCircuitMap.put("BA",new Integer(0));
 		revCircuitMap.put("BB",new Integer(1));
 		revCircuitMap.put("BC",new Integer(2));
 		revCircuitMap.put("BD",new Integer(3));
 		revCircuitMap.put("DA",new Integer(4));
 		revCircuitMap.put("DB",new Integer(5));
 		revCircuitMap.put("DC",new Integer(6));
 		revCircuitMap.put("DD",new Integer(7));
 		revCircuitMap.put("TA",new Integer(8));
 		revCircuitMap.put("TB",new Integer(9));
 		revCircuitMap.put("TC",new Integer(10));
 		revCircuitMap.put("TD",new Integer(11));

 		// Each job is built only while its field is null, the same guard that daeStatusChange
 		// uses, so neither path starts a second copy. The read job starts on row 0 (house 0,
 		// circuit 0). If initJob throws, for example because no DAQ user exists yet, the remaining
 		// jobs are skipped until a later connected status builds them.
 		try { 
 			if(job==null) {
 				job=initJob(readDevices[0]);
 				startJob(job);
 			}
 			if(statusJob==null) {
 				statusJob=initJob(statusDevices);
 				startJob(statusJob);
 			}
 			if(leadJob==null) {
 				leadJob=initJob(leadFlows);
 				startJob(leadJob);
 			}

 		} catch(Exception e) {
 			System.out.println(e);
 			messageWindow.info(e.getMessage(), Color.cyan);
 		}

 		// java.util.Timer delays are in milliseconds: the first redraw comes after updateTime
 		// (1000) and then every 1500.
 		Timer displayTimer=new Timer();
 		updater=new Updater();
 		displayTimer.schedule(updater,updateTime,1500);

 		getContentPane().add(labelPanel,BorderLayout.NORTH);
 		getContentPane().add(jTabbedPane1,BorderLayout.CENTER);
 		getContentPane().add(messagePanel,BorderLayout.SOUTH);

 	}//end constructor

	
 	public DaqJob initJob( String[] device ) throws Exception{
 		// Without a DAQ user there is nothing to run the job under, so an exception is thrown for
 		// the caller's catch block to report.
 		DaqUser user= (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
 		if(user==null)
 			throw new Exception("connection is unavailable");
 		AcceleratorDevicesItem item=new AcceleratorDevicesItem();

 		for(int i=0;i<device.length;i++)  {
 			AcceleratorDevice name=new AcceleratorDevice(device[i]);
 			item.addDevice(name);
 		}
         
 		DataSource from=new AcceleratorSource();
 		// Delegating to this object routes every result of the job into the reading, readings,
 		// digitalStatus and related callbacks above.
 		DelegatingCallbackDisposition to=new DelegatingCallbackDisposition( this );
 		DeltaTimeEvent event=new DeltaTimeEvent(updateTime);
 		DaqJobControl control=new DaqJobControl();

 		return new DaqJob(from,to,item,event,user,control);
 	}
	
 	/**
 	 * Starts the job and waits for its setup. Failures are reported in the message window and log
 	 * rather than rethrown; the method is static, so it relies on the static messageWindow.
 	 */
 	public static void startJob(DaqJob anyJob )  {
 		System.out.println("lowbetaQpm Starting job ="+anyJob.toString());
 		try {
 			anyJob.start();
 			anyJob.waitForSetup();
 		} catch(Exception e) { 
 			messageWindow.info(e.getMessage(), Color.cyan);
 			messageLog.info(e.getMessage());
 		}
 	}

 	/**
 	 * Starts whatever job setJob holds; exceptions are printed and reported, not rethrown.
 	 */
 	public void startSetJob() {
 		try {
 			setJob.start();
 			setJob.waitForSetup();
 		} catch(Exception e) { 
 			e.printStackTrace();
 			messageWindow.info(e.getMessage(), Color.cyan);
 			messageLog.info(e.getMessage());
 		}
 	} 
  
	//***********************************************************************************
	//Initialize Set Job 
	//***********************************************************************************

	public void initSetJob (String[] setdevices,int setting, int length,int offset) {
		// When not connected, nothing is built and setJob keeps its previous job.
		if(!ApplicationManager.getDaeSupport().isConnected()) {
			System.out.println("First Connect to DAE");
			return;
		}

		DaqUser user=(DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
		AcceleratorDevicesItem item=new AcceleratorDevicesItem();

		for(int i=0;i<setdevices.length;i++) {      
			// Every device gets the same value, wrapped as a Double, with 13 and the caller's
			// length and offset.
			item.addDevice(new AcceleratorDevice(setdevices[i],13,length,offset,new SettingHolder( new Double(setting) )));
		}
		// The setting source is this object and the disposition is the accelerator, so data flows
		// from here to the devices. The once-immediate event makes the job send a single time.
		DataSource from=new UserSettingSource(this);
		AcceleratorDisposition to=new AcceleratorDisposition();
		OnceImmediateEvent event=new OnceImmediateEvent();//Normal
		DaqJobControl control=new DaqJobControl();
		setJob=new DaqJob(from,to,item,event,user,control); 
	} 
  
	public void  settingComplete(WhatDaq device,int element,int error,Date timestamp,CollectionContext context) {	
		// The stored time is the short date and short time in the default locale, joined by a
		// space.
		DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
		DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
		String idate = new String(defaultDate.format(new Date()).toString() + " " + shortTime.format(new Date()));
		// House and circuit come from characters 2 and 3 of the device name, looked up in
		// revCircuitMap. For example "C:DBRVX" gives "DB", index 5, house 5/4 = 1 and circuit 5%4
		// = 1. The lookup is made only for a successful QPLX completion.
		if(error!=0) {
			messageWindow.info(device.getNameString()+"\tError on setting = "+AcnetError.getText(error),Color.red);
			messageLog.info(AcnetError.getText(error));
		} else {
			// A successful RVX completion writes that time into the table row named by characters
			// 2 and 3 of the device name; for example, "C:BCRVX" updates house 'BC'.
			if(device.getDeviceName().endsWith("RVX")) {
				try {
					ADBS.execute(
						"UPDATE appdb.opsuser.lbqpm_resets SET vres = '"+idate+"' WHERE house = '"
						+device.getDeviceName().substring(2,4)+"'");
				} catch (SQLException e) {
					System.out.println(e.getMessage());
					messageWindow.info("SQL exception on updating vres reset time in appdb.opsuser.lbqpm_resets "   +e.getMessage(),Color.red);
					messageLog.info(e.getMessage());
				}
				// The label is re-read after the update, so it shows the new time when the
				// selected circuit is the one just reset.
				resetTimeLabel.setText(getVresResetTime(selectedHouse, selectedCircuit));
			}
			if(device.getDeviceName().endsWith("QPLX")) {
				int house=Qpm.lowbetaQpm.revCircuitMap.get(device.getDeviceName().substring(2,4)).intValue()/4;
				int circuit=Qpm.lowbetaQpm.revCircuitMap.get(device.getDeviceName().substring(2,4)).intValue()%4;
				// Passes the derived house and circuit to the power-leads display so it can record
				// its reset time.
				Qpm.powerLeads.setResetTime(house, circuit);
			}
		}
	}
  
	/**
	 * Double-valued overload: it checks the connection but not the settings lock, and assigns
	 * setJob only when a DAQ user exists.
	 */
	public void initSetJob(String setdevice, double setting, int length, int offset)
  {
    if(!ApplicationManager.getDaeSupport().isConnected()) {
	  System.out.println("First Connect to DAE");
	  messageWindow.info("First Connect to DAE", Color.cyan);
      return;
    }

    DaqUser user=(DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
    AcceleratorDevicesItem item=new AcceleratorDevicesItem();
    
    item.addDevice(new AcceleratorDevice(setdevice,13,length,offset,new SettingHolder( new Double(setting) )));
    DataSource from=new UserSettingSource(this);
    AcceleratorDisposition to=new AcceleratorDisposition();
    OnceImmediateEvent event=new OnceImmediateEvent();//Normal
    DaqJobControl control=new DaqJobControl();
    if(user!=null)
	  setJob=new DaqJob(from,to,item,event,user,control); 
  }
  //************************************************************************
  //setJob
  //************************************************************************


  public void initSetJob(String setdevice, int setting, int length, int offset)
  {
    if(!ApplicationManager.getDaeSupport().isConnected()) {
	  messageWindow.info("First Connect to DAE", Color.cyan);
      return;
    }
	// A locked state only produces a warning; the job below is still built.
	if(!ApplicationManager.getDaeSupport().isUnlocked()) {
	  messageWindow.info(" !!ENABLE SETTINGS!!", Color.red);
	} 
    DaqUser user=(DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
    AcceleratorDevicesItem item=new AcceleratorDevicesItem();
    
    item.addDevice(new AcceleratorDevice(setdevice,13,length,offset,new SettingHolder( new Double(setting) )));
    DataSource from=new UserSettingSource(this);
    AcceleratorDisposition to=new AcceleratorDisposition();
    OnceImmediateEvent event=new OnceImmediateEvent();//Normal
    DaqJobControl control=new DaqJobControl();
    setJob=new DaqJob(from,to,item,event,user,control); 
  }
  

  public void initSetJob(String setdevice, int setting)
  {
    if(!ApplicationManager.getDaeSupport().isConnected()) {
	  messageWindow.info("First Connect to DAE", Color.cyan);     
      return;
    }
    DaqUser user=(DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
    AcceleratorDevicesItem item=new AcceleratorDevicesItem();
    
    // Unlike the four-argument overloads, this one always uses 3, 4, 0 and wraps the value as an
    // Integer.
    item.addDevice(new AcceleratorDevice(setdevice,3,4,0,new SettingHolder(new Integer( setting) )));
    DataSource from=new UserSettingSource(this);
    AcceleratorDisposition to=new AcceleratorDisposition();
    OnceImmediateEvent event=new OnceImmediateEvent();//Normal
    DaqJobControl control=new DaqJobControl();
    setJob=new DaqJob(from,to,item,event,user,control); 
  }
  
  public void initSetJob (String[] setdevices,int setting)
  {
    if(!ApplicationManager.getDaeSupport().isConnected()) {
	  messageWindow.info("First Connect to DAE", Color.cyan);
      return;
    }

    DaqUser user=(DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
    AcceleratorDevicesItem item=new AcceleratorDevicesItem();

    for(int i=0;i<setdevices.length;i++)
    {      
      item.addDevice(new AcceleratorDevice(setdevices[i],3,4,0,new SettingHolder( new Integer(setting) )));
    }
    DataSource from=new UserSettingSource(this);
    AcceleratorDisposition to=new AcceleratorDisposition();
    OnceImmediateEvent event=new OnceImmediateEvent();//Normal
    DaqJobControl control=new DaqJobControl();
    
    // setJob is replaced only when a DAQ user exists.
    if(user!=null)
	  setJob=new DaqJob(from,to,item,event,user,control);  
  }

  /**
   * Looks up the vres time for houseNames[house*4+circuit]; for example, house 1 and circuit 2
   * give index 6, "DC". House 2 has no row, so it returns a fixed text instead. On an
   * SQLException, the result stays " " and the error is reported.
   */
  private String getVresResetTime(int house, int circuit) {
	String vresTime = " ";
	if (house < 2) {
	  try {
		CachedResultSet times = ADBS.executeQuery("SELECT vres FROM appdb.opsuser.lbqpm_resets WHERE house = '" +
		  houseNames[(house * 4) + circuit] + "'");
		// Only the first matching row is read.
		times.next();
		vresTime = times.get("vres").toString();
	  }
	  catch (SQLException ex) {
		System.out.println(ex.getMessage());
		messageWindow.info("SQL exception on reading vres reset time from appdb.opsuser.lbqpm_resets = " +
		  ex.getMessage(),Color.red);
		messageLog.info(ex.getMessage());
	  }
	  
	}
	else {
	  vresTime = "Test System no time kept";
	}	
	return vresTime;
  }
  
/** 
 * Method jbInit
 * Instantiates UI and adds ApplicationActionMap keys
 * @throws Exception
 */
protected void jbInit() throws Exception {
	
	// The key is registered before any component is built, so that text areas created afterwards
	// can resolve it.
	UIManager.put("FermiTextAreaUI",
	"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
	getContentPane().setLayout(new BorderLayout());
	// Closing the window disposes the frame, which runs the dispose override below and stops the
	// jobs.
	setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
	// Made here, not in the constructor: jbInit runs first and its query failures report to it.
	messageWindow=new ApplicationMessageWindow(5, 80);
	messageWindow.setBackground(Color.black);
	houseLabel=new JLabel("House = B0QPM       ");
	leadFlowLabel=new JLabel("     Getting LeadFlow Status");
    CachedResultSet times = null;
    try {
	  // The first label shows row 'BA', which matches the starting selection of house 0 and
	  // circuit 0.
	  times = ADBS.executeQuery("SELECT vres FROM appdb.opsuser.lbqpm_resets WHERE house = 'BA'");
	  times.next();
	  resetTime = times.get("vres").toString();
	  }
	  catch (SQLException ex) {
		messageWindow.info(ex.getMessage(),Color.red);
		messageLog.info(ex.getMessage());
	  }
	  resetTimeLabel=new JLabel("Extrema Reset:  "+resetTime);
	  // Each of the three action keys sets the house, keeps the current tab, and rebuilds the read
	  // job from row house*4+selectedCircuit, then refreshes the reset-time label.
	  getActionMap().put("B0QPM", new AbstractAction()
	  {
	  private static final long serialVersionUID = 1L;

	  public void actionPerformed( ActionEvent e )
	  {
		houseLabel.setText("House = B0QPM       ");
		selectedHouse=0;
		// The old job is stopped before being replaced, so its callbacks no longer overwrite
		// Qpm.data with another circuit's values.
		if(job!=null) stopJob(job);
		try { job=initJob(readDevices[selectedCircuit]); }
		catch( Exception ex ) { messageWindow.info(ex.getMessage(),Color.red); messageLog.info(ex.getMessage()); }
		if(job!=null) startJob(job);
		resetTimeLabel.setText("Extrema Reset: "+getVresResetTime(selectedHouse,selectedCircuit));
	  }
	});
	getActionMap().put("D0QPM", new AbstractAction()
	{
	  private static final long serialVersionUID = 1L;

	  public void actionPerformed( ActionEvent e )
	  {
		houseLabel.setText("House = D0QPM        ");
		selectedHouse=1;
		if(job!=null) stopJob(job);
		// D house rows start at 4, so tab 1 reads row 5.
		try { job=initJob(readDevices[4+selectedCircuit]); }
		catch(Exception ex) { messageWindow.info(ex.getMessage(),Color.red); messageLog.info(ex.getMessage()); }
		if(job!=null) startJob(job);
		resetTimeLabel.setText("Extrema Reset: "+getVresResetTime(selectedHouse,selectedCircuit));
	  }
    });
	getActionMap().put("LBQPMT", new AbstractAction()
	{
	  private static final long serialVersionUID = 1L;

	  public void actionPerformed( ActionEvent e )
	  {
		houseLabel.setText("House =LBQPMT        ");
		selectedHouse=2;
		if(job!=null) stopJob(job);
		// T house rows start at 8, so tab 3 reads row 11.
		try { job=initJob(readDevices[8+selectedCircuit]); }
		catch(Exception ex) { messageWindow.info(ex.getMessage(),Color.red); messageLog.info(ex.getMessage()); }
        if(job!=null) startJob(job);
		resetTimeLabel.setText("Extrema Reset: "+getVresResetTime(selectedHouse,selectedCircuit));
	  }
	});
	// Registering makes the DAE support call daeStatusChange and daeException on this frame.
	ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
  }

/** 
 * Method: settingsLockChange
 * Required by DaeConnectonListner interface
 */
public void settingsLockChange(boolean newVal) { }

/**
 * Reports the exception in cyan and logs it; no job is changed here.
 */
public void daeException(Exception exception) {
  messageWindow.info("DAE exception = "+exception.getMessage(), Color.cyan);
  messageLog.info(exception.getMessage());
}

/** 
 * Method: DAeStatusChange
 * Required by DaeConectionListener interface
 */
public void daeStatusChange(short oldStatus, short newStatus) {
  // Only status DAE_CONNECTED builds and starts the jobs, and each one only while its field is
  // null. Every other status stops them.
  if(newStatus==AbstractDaeSupport.DAE_CONNECTED) {
	  // Rebuilds the read job for the current selection; for example, house 1 on tab 3 gives row
	  // 7.
	  int i=getHouse()*4+getCircuit();
	  try {
            if(job==null){
              job=initJob(readDevices[i]);
              startJob(job);
			}
			if(leadJob==null) {
              leadJob=initJob(leadFlows);
              startJob(leadJob);
			}
			if(statusJob==null) {
			  statusJob=initJob(statusDevices);
			  startJob(statusJob);
			}
	      }catch(Exception e) {
			  System.out.println( e.getMessage() );
	          messageWindow.info(e.getMessage(), Color.cyan);
		  }
   }else if(newStatus!=AbstractDaeSupport.DAE_CONNECTED) {
	  // The fields are cleared to null so that the next connected status rebuilds these jobs;
	  // setJob is stopped but kept, because every command builds a new one anyway.
	  if(job!=null) { stopJob(job); job=null; }
	  if(leadJob!=null) { stopJob(leadJob); leadJob=null; }
	  if(statusJob!=null) { stopJob(statusJob); statusJob=null; }
	  if(setJob!=null)stopJob(setJob);
   }
}//end daeStatusChange

/** 
 * Method: dispose
 * Stops jobs and destroys LowbetaQpm instance
 */
public void dispose()
{
	// Stops all jobs, calls Qpm.decrFC and then lets JFrame release the window.
	stopJob(setJob);
	if(leadJob!=null) stopJob(leadJob);
	if(statusJob!=null) stopJob(statusJob);
	if(job!=null) stopJob(job);   
	Qpm.decrFC();
	super.dispose();
} 
 
/** 
 * Required by ChangeListener interface
 */
public void stateChanged(ChangeEvent evt) {
	// Called whenever the selected tab changes.
	jTabbedPane1StateChanged(evt);
}

/** 
 * Method: jTabbedPane1StateChanged 
 * @param evt 
 * Calls subroutines to read information for the appropriate circuit.
 * when the user clicks a different supply tab. 
 */
private void jTabbedPane1StateChanged(ChangeEvent evt) {
	try {
		if(job!=null) stopJob(job);
		// The tab index becomes the circuit; for example, house 2 on tab 1 gives index 9, "TB".
		selectedCircuit=jTabbedPane1.getSelectedIndex();
		int i=selectedHouse*4+selectedCircuit;
            
		job=initJob(readDevices[i]);
		if(job!=null) startJob(job);
		// A Swing component has only one parent, so adding the shared button panel here removes it
		// from the tab it was on before.
		circuitPanel[selectedCircuit].add(buttonPanel,BorderLayout.NORTH); 
       
	}catch(Exception e)  {
		System.out.println(e.getMessage());
		messageWindow.info(e.getMessage(), Color.cyan);
		e.printStackTrace();
	}
	// The label is refreshed even when the job could not be rebuilt.
	resetTimeLabel.setText("Extrema Reset: "+getVresResetTime(selectedHouse,selectedCircuit));
	}//end jTabbedPane1StateChanged

	/**
	 * Method public static void stopJob(DaqJob ajob)
	 * Stops the given DaqJob 
	 * @param ajob
	 */
	public static void stopJob( DaqJob ajob ) {
		// Stops the job and waits for it to finish; failures are reported, not rethrown.
		try {
			System.out.println("lowbetaQpm Stopping job = "+ajob.toString());		
			ajob.stop();
			ajob.waitForCompletion();
		} catch (Exception e ) {
			messageWindow.info(e.getMessage(), Color.cyan);
			messageLog.info(e.getMessage());
	  	}
	}
	
	/**
	 * Class Updater extends TimerTask
	 * Updates UI
	 */
	class Updater extends TimerTask {
		
		/**
		 * The four flag checks cover each of the four high/low combinations once, so exactly one
		 * text is set: both on shows green "High", low only shows magenta, neither shows "Off",
		 * and high only shows "Low ... Off".
		 */
		public void run() {
			if(LBQpmData.isHiFlowOn(selectedHouse) && LBQpmData.isLoFlowOn(selectedHouse) ) {  
		        leadFlowLabel.setForeground(QpmTableModel.mygreen);
				leadFlowLabel.setText("    High Energy Lead Flow is On");
			}
			if(LBQpmData.isLoFlowOn(selectedHouse) && !LBQpmData.isHiFlowOn(selectedHouse) ) {  
			    leadFlowLabel.setForeground(Color.magenta);
			    leadFlowLabel.setText("    Low Energy Lead Flow is On");
			}
			if(!LBQpmData.isHiFlowOn(selectedHouse) && !LBQpmData.isLoFlowOn(selectedHouse)) {
			    leadFlowLabel.setForeground(Color.red);
			    leadFlowLabel.setText("    Lead Flows are Off");
			}
			if(LBQpmData.isHiFlowOn(selectedHouse) && !LBQpmData.isLoFlowOn(selectedHouse)) {
			    leadFlowLabel.setForeground(Color.red);
			    leadFlowLabel.setText("    Low Energy Lead Flow is Off");
			}	
            // Only the selected tab's three panes are refreshed; the voltage table also needs the
            // house to pick its row.
            currentTablePane[selectedCircuit].update(selectedCircuit); 
            circuitStatus[selectedCircuit].update(selectedCircuit);
            voltageTable[selectedCircuit].update(selectedHouse, selectedCircuit);	    
		}//end run()
	}// end class Updater
}//end LowbetaQpm Class
