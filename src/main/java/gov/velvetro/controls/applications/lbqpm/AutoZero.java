/*
 * Swing window that reads accumulated per-channel frequency statistics from array devices for the
 * B0, D0 and test units, shows them, and writes recomputed bias frequencies back as array
 * settings. The Read button builds a one-shot read job for the checked units and records a unit
 * code in selectedHouse. Each device's reply arrives separately in readings, which fills the
 * static arrays and redraws through displayFreq. The Auto Zero button then uses that same code in
 * setFreq to turn per-cycle averages into bias values, start one setting job per device and stamp
 * the time in the lbqpm_resets table. Read must come before Auto Zero, because only the read path
 * sets both the code and the sums.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Implements the callback interfaces so that jobs built with this frame as their callback target
 * deliver replies to readings, settings, digitalStatus and settingComplete.
 */
public class AutoZero
    extends JControlsFrame 
    implements
        SettingArrayCallback, SettingCompleteCallback, ReadingArrayCallback, 
        DigitalStatusCallback, BasicControlDefs, DbServer.Constants {
	
        private static final long serialVersionUID = 1L;
       
	//declare arrays to hold min, max, sum and reference freq from acnet 
	private static double[] b0Min = new double[72];
	private static double[] b0Max = new double[72];
	private static double[] b0Sum = new double[72];
	private static double[] d0Min = new double[72];
	private static double[] d0Max = new double[72];
	private static double[] d0Sum = new double[72];
	private static double[] tstMin = new double[72];
	private static double[] tstMax = new double[72];
	private static double[] tstSum = new double[72];
	/**
	 * Clock arrays hold two entries each, filled from result indices 1 to 6 of the clock devices.
	 */
	private static double[] b0ClkMin = new double[2];
	private static double[] b0ClkMax = new double[2];
	private static double[] b0ClkSum = new double[2];
	private static double[] d0ClkMin = new double[2];
	private static double[] d0ClkMax = new double[2];
	private static double[] d0ClkSum = new double[2];
	private static double[] tstClkMin = new double[2];
	private static double[] tstClkMax = new double[2];
	private static double[] tstClkSum = new double[2];
	/**
	 * Bias arrays are computed by setFreq or copied in by settings, and each is written back
	 * whole. When a unit's cycle count is zero, its array keeps its earlier contents, which are
	 * zero before any data arrives.
	 */
	private static double[] b0BiasFreq = new double[72];
	private static double[] d0BiasFreq = new double[72];
	private static double[] tstBiasFreq = new double[72];
	private static double[] b0ClkBiasFreq = new double[2];
	private static double[] d0ClkBiasFreq = new double[2];
	private static double[] tstClkBiasFreq = new double[2];
	private static final Logger azLogger = Logger.getLogger("gov.velvetro.controls.applications.lbqpm");
	
	/**
	 * The default column names of JTable(72,6) and JTable(72,11) are A..F and A..K, which the
	 * constructor renames through getColumn. The 72 rows match the channel count.
	 */
	private JTable biasFreqTable = new JTable(72,6);
	private JTable bothFreqTable = new JTable(72,11);
	private JTable azTable;
	private JTable clockTable;
	/**
	 * Cycle counts come from element 0 of each reading. They are doubles because results arrive as
	 * double[], and they are used as divisors only when positive.
	 */
	private double b0NumCycles;
	private double d0NumCycles;
	private double tstNumCycles;
	private double b0NumClkCycles;
	private double d0NumClkCycles;
	private double tstNumClkCycles;
	
	/**
	 * Names with [] request the whole array, and bothVFCs reads both units at once. A reply whose
	 * name matches no branch in readings stores nothing but still triggers a redraw.
	 */
	private String[] bothVFCs = { "C:B0VTFR[]", "C:B0CKFR[]","C:D0VTFR[]", "C:D0CKFR[]",
								 "C_B0VTFR[]", "C_B0CKFR[]","C_D0VTFR[]", "C_D0CKFR[]" };
	private String [] b0VFCs = { "C:B0VTFR[]", "C:B0CKFR[]","C_B0VTFR[]", "C_B0CKFR[]" };
	private String [] d0VFCs = { "C:D0VTFR[]", "C:D0CKFR[]", "C_D0VTFR[]", "C_D0CKFR[]" };
	private String [] TstVFCs = { "Z:LBVTFR[]", "Z:LBCKFR[]", "Z_LBVTFR[]", "Z_LBCKFR[]" };
	/**
	 * Reset targets use the bare names, and initBCJob writes a single value at offset 0 to each.
	 */
	private String [] resetB0VFCs = { "C:B0VTFR", "C:B0CKFR" };
	private String [] resetD0VFCs = { "C:D0VTFR", "C:D0CKFR" };
	private String [] resetTstVFCs = { "Z:LBVTFR", "Z:LBCKFR" };
	
	//labels showing the last auto zero times
	private JLabel label = new JLabel("Last Auto Zero Times:        ");
	private JLabel b0TimeLabel;
	private JLabel d0TimeLabel;
	
	private JTextField min;
	private JTextField max;
	/**
	 * Tolerance percentages are kept as text and parsed on every call to getMin or getMax. They
	 * are static, so they outlive the window and seed the text fields when a new one is built.
	 */
	private static String minVal = "1";
	private static String maxVal = "1";
	
	//checkboxes to decide which qpm will be calibrated
	private JCheckBox b0CheckBox;
	private JCheckBox d0CheckBox;
	private JCheckBox tstCheckBox;
		
	private JSimpleControlsFrame biasFreqDisplay;
	private JPanel freq;
	private JScrollPane freqPane;
	
	private ApplicationMessageWindow messages;
	private JPanel messageBox;
	
    
    /**
     * Lookup tables built by the constructor. b0Map and d0Map send a channel index 0 to 71 to its
     * (row, column) cell in azTable, the rev maps go the other way, and displayMap holds a letter
     * string per cell. Being public static, they are shared and rebuilt by each new window.
     */
    public static Hashtable<Point, String> displayMap;
    public static Hashtable<Integer, Point> b0Map;
    public static Hashtable<Integer, Point> d0Map;
    public static Hashtable<Point, Integer> revB0Map;
    public static Hashtable<Point, Integer> revD0Map;
    /**
     * Holds the job most recently built by initSetArrayJob and is replaced on every call. Each
     * init must therefore be followed by its startJob before the next init.
     */
    private static DaqJob setJob;
    /**
     * Static, so it reports on the most recent window: true until a constructor runs and true
     * again after dispose.
     */
    private static boolean isDisposed = true;
    private static DaqUser user;
    /**
     * Unit code set by readFreq and read by setFreq, displayFreq and getB0Min/getB0Max. The codes
     * are: 0 nothing read, 1 B0, 2 D0, 3 B0 and D0, 4 test, 5 D0 and test.
     */
    private static int selectedHouse = 0;  
    
    /**
     * Returns the azero text stored for one house row (BA or DA here). On an SQLException it logs
     * and returns a single space, so the constructor still builds its labels.
     */
    private String getResetTime(String house) {
    	String resTime = " ";
		try {
            CachedResultSet times = ADBS.executeQuery("SELECT azero FROM appdb.qpmowner.lbqpm_resets WHERE house = '" + house + "'");
            // Only the first matching row is used.
            times.next();
            resTime = times.get("azero").toString();
		} catch (SQLException ex) {
            System.out.println(ex.getMessage());
            azLogger.warning(ex.getMessage());
		}
		return resTime;
    }
    
    
    
    
    
    /**
     * Writes 0 to the devices of each checked unit through a fresh initBCJob per unit. The jobs
     * start one after another, and startJob returns once each job's setup is done.
     */
    private void reSet(ActionEvent evt){
		if (b0CheckBox.isSelected()){
        	
        	startJob(initBCJob(resetB0VFCs, 0));
		}
    	
    	if (d0CheckBox.isSelected()){
            
        	 startJob(initBCJob(resetD0VFCs, 0));
    
    	}
    	
    	// The test block runs last, after any B0 or D0 reset from this click has already started.
    	// With D0 and test checked, both units are reset and only the test box stays checked.
    	if (tstCheckBox.isSelected()){
    		b0CheckBox.setSelected(false);
    		d0CheckBox.setSelected(false);
            startJob(initBCJob(resetTstVFCs, 0));
    	
    	}
    }
    
    public int getHouse(){
    	int house = selectedHouse;
    	return house;
    }
    	
    /**
     * Picks the devices from the checkbox combination and records the unit code. Column 0 of
     * azTable rows 0 to 8 is relabelled because the test unit shares that block with B0. Since the
     * B0 and test boxes clear each other on click, the reachable cases are: B0+D0 gives 3, B0
     * alone gives 1, D0 alone gives 2, and test alone gives 4. D0+test first sets 2 and then 5,
     * starting both jobs. With nothing checked, no job runs and selectedHouse keeps its old value.
     */
    private void readFreq(ActionEvent evt){
    	if (b0CheckBox.isSelected() && d0CheckBox.isSelected()){
        	startJob(initReadJob(bothVFCs));
        	azTable.setValueAt("B0 Currents & VTGs:",0,0);
     	   	azTable.setValueAt("B0 10v VFCs",1,0);
     	   	azTable.setValueAt("B0 Leads:",3,0);
     	   	azTable.setValueAt("B0 200mV VFC1",4,0);
    	   	azTable.setValueAt("B0 200mV VFC2",5,0);
    	   	azTable.setValueAt("B0 Cell Voltages:",6,0);
     	   	azTable.setValueAt("B0 100 V VFC1",7,0);
     	   	azTable.setValueAt("B0 100 V VFC2",8,0);
     	   	clockTable.setValueAt("B0 Clock Freq", 0,0);
    		selectedHouse = 3;
    	} 
    	
    	if (b0CheckBox.isSelected() && !d0CheckBox.isSelected()){
        	
        	startJob(initReadJob(b0VFCs));
        	azTable.setValueAt("B0 Currents & VTGs:",0,0);
        	azTable.setValueAt("B0 10v VFCs",1,0);
        	azTable.setValueAt("B0 Leads:",3,0);
        	azTable.setValueAt("B0 200mV VFC1",4,0);
        	azTable.setValueAt("B0 200mV VFC2",5,0);
        	azTable.setValueAt("B0 Cell Voltages:",6,0);
        	azTable.setValueAt("B0 100 V VFC1",7,0);
        	azTable.setValueAt("B0 100 V VFC2",8,0);
        	clockTable.setValueAt("B0 Clock Freq", 0,0);
    		selectedHouse = 1;
        } 	
    	
    	if (!b0CheckBox.isSelected() && d0CheckBox.isSelected()){
           
        	startJob(initReadJob(d0VFCs));
    		selectedHouse = 2;
    	}
    	
    	if (!b0CheckBox.isSelected() && !d0CheckBox.isSelected() && tstCheckBox.isSelected()){
            
        	startJob(initReadJob(TstVFCs));
        	azTable.setValueAt("Tst Currents & VTGs:",0,0);
        	azTable.setValueAt("TST 10v VFCs",1,0);
        	azTable.setValueAt("TST Leads:",3,0);
        	azTable.setValueAt("TST 200mV VFC1",4,0);
        	azTable.setValueAt("TST 200mV VFC2",5,0);
        	azTable.setValueAt("TST Cell Voltages:",6,0);
        	azTable.setValueAt("TST 100 V VFC1",7,0);
        	azTable.setValueAt("TST 100 V VFC2",8,0);
        	clockTable.setValueAt("TST Clock Freq", 0,0);
    		selectedHouse = 4;
    	}
    	// Reached after the D0-only block above has run, so both the D0 and test read jobs are
    	// started and the code ends as 5.
    	if (!b0CheckBox.isSelected() && d0CheckBox.isSelected() && tstCheckBox.isSelected()){
            
        	startJob(initReadJob(TstVFCs));
        	azTable.setValueAt("Tst Currents & VTGs:",0,0);
        	azTable.setValueAt("TST 10v VFCs",1,0);
        	azTable.setValueAt("TST Leads:",3,0);
        	azTable.setValueAt("TST 200mV VFC1",4,0);
        	azTable.setValueAt("TST 200mV VFC2",5,0);
        	azTable.setValueAt("TST Cell Voltages:",6,0);
        	azTable.setValueAt("TST 100 V VFC1",7,0);
        	azTable.setValueAt("TST 100 V VFC2",8,0);
        	clockTable.setValueAt("TST Clock Freq", 0,0);
    		selectedHouse = 5;
    	}

    }
    
    /**
     * Turns the last readings into bias values for the unit chosen by the last Read, then writes
     * them out. For each of the 72 channels, the per-cycle average sum/cycles is accepted only
     * strictly inside (7830, 8830) and then multiplied by 60; otherwise 500000 is used. Example: a
     * sum of 835000 over 100 cycles gives 8350, so the bias is 501000, while an average of 9000
     * gives 500000. Clock entries use the window (20500, 20866.7) with fallback 1250000, so an
     * average of 20700 gives 1242000.
     */
    private void setFreq(ActionEvent evt){
    	// The stored timestamp uses the default locale's short date and short time forms, so its
    	// text varies with the running locale.
    	DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT); 
		 DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT); 
		 String idate = new String(defaultDate.format(new Date()).toString() + " " +
	                shortTime.format(new Date()));
    	// Code 5 (D0 and test) recomputes and writes both units, but only the DA row and the D0
    	// label are updated.
    	if (selectedHouse == 5){
    		// With zero cycles the loop is skipped, and the previous array is written unchanged.
    		if (tstNumCycles > 0){
        		for (int i =0;i<72;i++){
        			double temp = tstSum[i]/tstNumCycles;
        			if (temp > 7830 && temp < 8830){
        				tstBiasFreq[i] = temp * 60;
        			} else {
        				tstBiasFreq[i] = 500000;
        			}
        		}
        	}
    		
    		if (tstNumClkCycles > 0){
        		for (int i =0;i<2;i++){
        			double temp = tstClkSum[i]/tstNumClkCycles;
        			if (temp > 20500 && temp < 20866.7){
        				tstClkBiasFreq[i] = temp * 60;
        			} else {
        				tstClkBiasFreq[i] = 1250000;
        			}
        		}
        	}
    		//set d0 arrays
        	if (d0NumCycles > 0){
        		for (int i =0;i<72;i++){
        			double temp = d0Sum[i]/d0NumCycles;
        			if (temp < 8830 && temp > 7830){
        				d0BiasFreq[i] = temp * 60;
        			} else {
        				d0BiasFreq[i] = 500000;
        			}
        		}
        	}
        	if (d0NumClkCycles > 0){
        		for (int i =0;i<2;i++){
        			double temp = d0ClkSum[i]/d0NumClkCycles;
        			if (temp > 20500 && temp < 20866.7){
        				d0ClkBiasFreq[i] = temp * 60;
        			} else {
        				d0ClkBiasFreq[i] = 1250000;
        			}
        		}
        	}
    
        	// Lengths 288 and 8 are the byte sizes of 72 and 2 four-byte values. Each init
        	// replaces setJob, so it is started before the next one is built.
        	initSetArrayJob("Z:LBVTFR", tstBiasFreq, 288, 0);  
  			startJob(setJob);
    		initSetArrayJob("C:D0VTFR", d0BiasFreq, 288, 0);  
  			startJob(setJob);
    		initSetArrayJob("Z:LBCKFR", tstClkBiasFreq, 8, 0);  
  			startJob(setJob);
      		initSetArrayJob("C:D0CKFR", d0ClkBiasFreq, 8, 0);  
      		startJob(setJob);
     		// The dialog appears once all four jobs have passed startJob. A failure inside
     		// startJob is only shown in the message window, so the dialog still appears.
     		JOptionPane.showMessageDialog(this, "D0 and MicroPit QPMs Auto Zeroed");
     		//record the auto zero time in the db
     		try {
				// Stores the timestamp text in the DA row, then reads it back so the label shows
				// what the database holds.
				ADBS.execute("UPDATE appdb.qpmowner.lbqpm_resets SET azero = '" + idate  + "' WHERE house = 'DA'");
			} catch (SQLException e) {
				System.out.println(e.getMessage());
				azLogger.warning(e.getMessage());
			}
			d0TimeLabel.setText("D0:  " + getResetTime("DA"));
    	}
    	
		// Code 4 (test only) writes the test devices but records no time and updates no label.
		if (selectedHouse == 4){
    		if (tstNumCycles > 0){
        		for (int i =0;i<72;i++){
        			double temp = tstSum[i]/tstNumCycles;
        			if (temp > 7830 && temp < 8830){
        				tstBiasFreq[i] = temp * 60;
        			} else {
        				tstBiasFreq[i] = 500000;
        			}
        		}
        	}
    		
    		if (tstNumClkCycles > 0){
        		for (int i =0;i<2;i++){
        			double temp = tstClkSum[i]/tstNumClkCycles;
        			if (temp > 20500 && temp < 20866.7){
        				tstClkBiasFreq[i] = temp * 60;
        			} else{
        				tstClkBiasFreq[i] = 1250000;
        			}
        			
        		}
        	}
    	
        	initSetArrayJob("Z:LBVTFR", tstBiasFreq, 288, 0);  
  			startJob(setJob);
    		initSetArrayJob("Z:LBCKFR", tstClkBiasFreq, 8, 0);  
  			startJob(setJob);
     		JOptionPane.showMessageDialog(this, "MicroPit QPM Auto Zeroed");
    	}
    	
    	// Code 1 writes only the B0 devices and stamps the BA row. Unlike the other cases, the
    	// dialog appears after the database step.
    	if (selectedHouse == 1){
    		if (b0NumCycles > 0){
        		for (int i = 0; i < 72; i++){
        			double temp = b0Sum[i]/b0NumCycles;
        			if (temp > 7830 && temp < 8830){
            			b0BiasFreq[i] = temp * 60;
            		} else { 
            			b0BiasFreq[i] = 500000;
            		}
        		}
    		}
    		if (b0NumClkCycles > 0){
      			for (int i = 0; i < 2; i++){
            		double temp = b0ClkSum[i]/b0NumClkCycles;
            		if (temp > 20500 && temp < 20866.7 ){
            			b0ClkBiasFreq[i] = temp * 60;
            				} else{
            			b0ClkBiasFreq[i] = 1250000;
            				}
            	}
         	}
    		 		
			initSetArrayJob("C:B0VTFR", b0BiasFreq, 288, 0);  
  			startJob(setJob);
    		initSetArrayJob("C:B0CKFR", b0ClkBiasFreq, 8, 0);  
  			startJob(setJob);
  			//record the auto zero time in the db
			try {
				ADBS.execute("UPDATE appdb.qpmowner.lbqpm_resets SET azero = '" + idate  + "' WHERE house = 'BA'");
			} catch (SQLException e) {
				System.out.println(e.getMessage());
				azLogger.warning(e.getMessage());
			}
			b0TimeLabel.setText("B0:  " + getResetTime("BA"));
  			
    		JOptionPane.showMessageDialog(this, "B0 QPM Auto Zeroed");
    	}
    	
   	// Code 2 mirrors code 1 for the D0 arrays and the DA row.
   	if (selectedHouse == 2){
    		if (d0NumCycles > 0){
        		for (int i = 0; i < 72; i++){
        			double temp = d0Sum[i]/d0NumCycles;
        			if (temp > 7830 && temp < 8830){
            			d0BiasFreq[i] = temp * 60;
            		} else {
            			d0BiasFreq[i] = 500000;
            		}
        		}
        	}
    		if (d0NumClkCycles > 0 ){
    			for (int i = 0; i < 2; i++){
    				double temp = d0ClkSum[i]/d0NumClkCycles;
    				if (temp > 20500 && temp < 20866.7){
    					d0ClkBiasFreq[i] = temp * 60;
    				} else {
    					d0ClkBiasFreq[i] = 1250000;
    				}
    			}
    			
    		}
    		
    		initSetArrayJob("C:D0VTFR", d0BiasFreq, 288, 0);  
  			startJob(setJob);
    		initSetArrayJob("C:D0CKFR", d0ClkBiasFreq, 8, 0);  
  			startJob(setJob);
  			//record the auto zero time in the db
  			try {
				ADBS.execute("UPDATE appdb.qpmowner.lbqpm_resets SET azero = '" + idate  + "' WHERE house = 'DA'");
			} catch (SQLException e) {
				System.out.println(e.getMessage());
				azLogger.warning(e.getMessage());
			}
			d0TimeLabel.setText("D0:  " + getResetTime("DA"));
    		JOptionPane.showMessageDialog(this, "D0 QPM Auto Zeroed");
    	}
    	
    	// Code 3 computes both units before any write, then writes the voltage arrays first and
    	// the clock arrays after. A single UPDATE stamps the DA and BA rows with the same time.
    	if (selectedHouse == 3){
    		if (b0NumCycles > 0){
        		for (int i = 0; i < 72; i++){
        			double temp = b0Sum[i]/b0NumCycles;
        			if (temp > 7830 && temp < 8830){
            			b0BiasFreq[i] = temp * 60;
            		} else{
            			b0BiasFreq[i] = 500000;
            		}
        		}
    		}
    		if (b0NumClkCycles > 0){
    			for (int i = 0; i < 2; i++){
    				double temp = b0ClkSum[i]/b0NumClkCycles;
    				if (temp > 20500 && temp < 20866.7){
    					b0ClkBiasFreq[i] = temp * 60;
    				} else{
    					b0ClkBiasFreq[i] = 1250000;
    				}
    			}
    		}
    		
   
    		if (d0NumCycles > 0){
        		for (int i =0;i<72;i++){
        			double temp = d0Sum[i]/d0NumCycles;
        			if (temp < 8830 && temp > 7830){
        				d0BiasFreq[i] = temp * 60;
        			} else {
        				d0BiasFreq[i] = 500000;
        			}
        		}
        	}
        	if (d0NumClkCycles > 0){
        		for (int i =0;i<2;i++){
        			double temp = d0ClkSum[i]/d0NumClkCycles;
        			if (temp > 20500 && temp < 20866.7){
        				d0ClkBiasFreq[i] = temp * 60;
        			} else{
        				d0ClkBiasFreq[i] = 1250000;
        			}
        		}
        	}
        	
    		initSetArrayJob("C:B0VTFR", b0BiasFreq, 288, 0);  
  			startJob(setJob);
    		initSetArrayJob("C:D0VTFR", d0BiasFreq, 288, 0);  
  			startJob(setJob);
    		initSetArrayJob("C:B0CKFR", b0ClkBiasFreq, 8, 0);  
  			startJob(setJob);
    		initSetArrayJob("C:D0CKFR", d0ClkBiasFreq, 8, 0);  
  			startJob(setJob);
  			//record the auto zero time in the db
  			try {
				ADBS.execute("UPDATE appdb.qpmowner.lbqpm_resets SET azero = '" + idate  + "' WHERE house = 'DA' or house = 'BA'");
			} catch (SQLException e) {
				System.out.println(e.getMessage());
				azLogger.warning(e.getMessage());
			}
			d0TimeLabel.setText("D0:  " + getResetTime("DA"));
			b0TimeLabel.setText("B0:  " + getResetTime("BA"));
    		JOptionPane.showMessageDialog(this, "B0 & D0 QPMs Auto Zeroed");
    	}
    	  	
    } 
    
    
    /**
     * Shows the latest readings. It builds the detail window on the first call and only re-shows
     * it afterwards. It runs after every successful reading or setting callback, so one Read can
     * redraw several times with arrays only partly updated. It first blanks the azTable header
     * rows and columns 1 to 3 of rows 4, 5, 7, 8, 13, 14, 16 and 17, none of which hold a channel.
     * It then writes each channel's average times 60 into the cell named by b0Map or d0Map.
     */
    public void displayFreq(){
    	if (biasFreqDisplay == null){  		
    	biasFreqDisplay = new JSimpleControlsFrame();
    		biasFreqDisplay.setFocusable(true); 		
    		freq = new JPanel();
    		freqPane = new JScrollPane();
    	} else {
    		biasFreqDisplay.setVisible(true);
    	}
    	// Code 3 shows the 11-column table, hence the wider pane and frame.
    	if (selectedHouse == 3){
    		freqPane.setPreferredSize(new Dimension(780,500));
    		biasFreqDisplay.setSize(790,500);
    	} else {
    		freqPane.setPreferredSize(new Dimension(600,500));
    		biasFreqDisplay.setSize(610,500);
    	}
	   	for (int i =1; i<16; i++){
	   		azTable.setValueAt(" ",0,i);
	   		azTable.setValueAt(" ",3,i);
	   		azTable.setValueAt(" ",6,i);
	   		azTable.setValueAt(" ",9,i);
	   		azTable.setValueAt(" ",12,i);
	   		azTable.setValueAt(" ",15,i);
	   	}
	   	for (int i = 1; i<4; i++){
	   		azTable.setValueAt(" ",4,i);
	   		azTable.setValueAt(" ",5,i);
	   		azTable.setValueAt(" ", 7,i);
	   		azTable.setValueAt(" ", 8,i);
	   		azTable.setValueAt(" ", 13, i);
	   		azTable.setValueAt(" ", 14, i);
	   		azTable.setValueAt(" ", 16, i);
	   		azTable.setValueAt(" ", 17, i);
	   	}
    	// Test data shares the B0 block, so its azTable cells come from b0Map. For code 5, the D0
    	// block below then writes the same biasFreqTable rows, leaving D0 values in the detail
    	// table.
    	if(selectedHouse == 4 || selectedHouse == 5){
    	   	for (int i = 0; i<72; i++){
				biasFreqTable.setValueAt(new Integer(i),i,0);
				biasFreqTable.setValueAt(new Float(tstMin[i]),i,1);
				biasFreqTable.setValueAt(new Float(tstMax[i]),i,2);
				biasFreqTable.setValueAt(new Float(tstSum[i]),i,3);
				if (tstNumCycles > 0){
					biasFreqTable.setValueAt(new Float(tstSum[i]/tstNumCycles),i,4);
					// b0Map has keys for every index from 0 to 71, so get never returns null in
					// this loop.
					Point p = b0Map.get(new Integer(i));
					int r = p.x;
					int c = p.y;
					azTable.setValueAt(new Float(tstSum[i]*60/tstNumCycles),r,c);
		   		}
		   		biasFreqTable.setValueAt(new Float(tstBiasFreq[i]),i,5);
				}
    		
    		// clockTable columns are: 1 min, 2 max, 3 average, 4 cycles, 5 bias, 6 sum. The cycle
    		// count goes only on the first row of each unit's pair.
    		for (int i = 0; i<2; i++){
				clockTable.setValueAt(new Float(tstClkMin[i]),i,1);
				clockTable.setValueAt(new Float(tstClkMax[i]),i,2);
				clockTable.setValueAt(new Float(tstClkBiasFreq[i]),i,5);
				clockTable.setValueAt(new Float(tstClkSum[i]),i,6);
		   		}
	   		clockTable.setValueAt(new Float(tstNumClkCycles),0,4);
	   		
	   		if (tstNumClkCycles > 0 ){
    			clockTable.setValueAt(new Float(tstClkSum[0]/tstNumClkCycles), 0, 3);
    			clockTable.setValueAt(new Float(tstClkSum[1]/tstNumClkCycles), 1, 3);
	   		}
			freqPane.setViewportView(biasFreqTable);
    	}
    	
    	if (selectedHouse == 1){
    		for (int i = 0; i < 72; i++){
				biasFreqTable.setValueAt(new Integer(i),i,0);
				biasFreqTable.setValueAt(new Float(b0Min[i]),i,1);
				biasFreqTable.setValueAt(new Float(b0Max[i]),i,2);
				biasFreqTable.setValueAt(new Float(b0Sum[i]),i,3);
				if (b0NumCycles > 0){
					biasFreqTable.setValueAt(new Float(b0Sum[i]/b0NumCycles),i,4);
					Point p = b0Map.get(new Integer(i));
					int r  = p.x;
					int c = p.y;
					azTable.setValueAt(new Float(b0Sum[i]*60/b0NumCycles),r,c);
		   		}
		   		biasFreqTable.setValueAt(new Float(b0BiasFreq[i]),i,5);
    		}
    		for (int i = 0; i<2; i++){
				clockTable.setValueAt(new Float(b0ClkMin[i]),i,1);
				clockTable.setValueAt(new Float(b0ClkMax[i]),i,2);
				clockTable.setValueAt(new Float(b0ClkBiasFreq[i]),i,5);
				clockTable.setValueAt(new Float(b0ClkSum[i]),i,6);
		   	}
	   		clockTable.setValueAt(new Float(b0NumClkCycles),0,4);
	   		
	   		if (b0NumClkCycles > 0 ){
    			clockTable.setValueAt(new Float(b0ClkSum[0]/b0NumClkCycles), 0, 3);
    			clockTable.setValueAt(new Float(b0ClkSum[1]/b0NumClkCycles), 1, 3);
	   		}
			freqPane.setViewportView(biasFreqTable);
    		
    		
    	}
    	// D0 clocks go to rows 2 and 3 through i+2, so they never overwrite the B0 or test rows.
    	if (selectedHouse == 2 || selectedHouse == 5){
    		for (int i = 0; i < 72; i++){
				biasFreqTable.setValueAt(new Integer(i),i,0);
				biasFreqTable.setValueAt(new Float(d0Min[i]),i,1);
				biasFreqTable.setValueAt(new Float(d0Max[i]),i,2);
				biasFreqTable.setValueAt(new Float(d0Sum[i]),i,3);
				if (d0NumCycles > 0){
					biasFreqTable.setValueAt(new Float(d0Sum[i]/d0NumCycles),i,4);
					Point p = d0Map.get(new Integer(i));
					int r = p.x;
					int c = p.y;
					azTable.setValueAt(new Float(d0Sum[i]*60/d0NumCycles),r,c);
					
		   			}
		   		biasFreqTable.setValueAt(new Float(d0BiasFreq[i]),i,5);
    		}
    		for (int i = 0; i<2; i++){
    			clockTable.setValueAt(new Float(d0ClkMin[i]),(i+2),1);
    			clockTable.setValueAt(new Float(d0ClkMax[i]),(i+2),2);
    			clockTable.setValueAt(new Float(d0ClkBiasFreq[i]),(i+2),5);
    			clockTable.setValueAt(new Float(d0ClkSum[i]),(i+2),6);
    		}
	   		clockTable.setValueAt(new Float(d0NumClkCycles),2,4);
	   		
	   		if (d0NumClkCycles > 0 ){
    			clockTable.setValueAt(new Float(d0ClkSum[0]/d0NumClkCycles), 2, 3);
    			clockTable.setValueAt(new Float(d0ClkSum[1]/d0NumClkCycles), 3, 3);
	   		}
			freqPane.setViewportView(biasFreqTable);
   		}
          
    	// Both units appear side by side: columns 1 to 5 for B0 and 6 to 10 for D0, matching the
    	// headers set in the constructor.
    	if (selectedHouse ==3){
    		for (int i = 0; i<72; i++){
				bothFreqTable.setValueAt(new Integer(i),i,0);
				bothFreqTable.setValueAt(new Float(b0Min[i]),i,1);
				bothFreqTable.setValueAt(new Float(b0Max[i]),i,2);
				bothFreqTable.setValueAt(new Float(b0Sum[i]),i,3);
				if (b0NumCycles > 0){
					bothFreqTable.setValueAt(new Float(b0Sum[i]/b0NumCycles),i,4);
					Point p = b0Map.get(new Integer(i));
					int r = p.x;
					int c = p.y;
					azTable.setValueAt(new Float(b0Sum[i]*60/b0NumCycles),r,c);
					
		   		}
		   		bothFreqTable.setValueAt(new Float(b0BiasFreq[i]),i,5);
		   		bothFreqTable.setValueAt(new Float(d0Min[i]),i,6);
				bothFreqTable.setValueAt(new Float(d0Max[i]),i,7);
				bothFreqTable.setValueAt(new Float(d0Sum[i]),i,8);
				if (d0NumCycles > 0){
					bothFreqTable.setValueAt(new Float(d0Sum[i]/d0NumCycles),i,9);
					Point p = d0Map.get(new Integer(i));
					int r = p.x;
					int c = p.y;
					azTable.setValueAt(new Float(d0Sum[i]*60/d0NumCycles),r,c);
					
		   		}
		   		bothFreqTable.setValueAt(new Float(d0BiasFreq[i]),i,10);
    		
    		}
    		for(int i = 0; i< 2; i++){
	    		clockTable.setValueAt(new Float(b0ClkMin[i]),i,1);
	    		clockTable.setValueAt(new Float(b0ClkMax[i]),i,2);
	    		clockTable.setValueAt(new Float(b0ClkBiasFreq[i]),i,5);
	    		clockTable.setValueAt(new Float(b0ClkSum[i]),i,6);
	    		clockTable.setValueAt(new Float(d0ClkMin[i]),(i+2),1);
	    		clockTable.setValueAt(new Float(d0ClkMax[i]),(i+2),2);
	    		clockTable.setValueAt(new Float(d0ClkBiasFreq[i]),(i+2),5);
	    		clockTable.setValueAt(new Float(d0ClkSum[i]),(i+2),6);
    		}
    		clockTable.setValueAt(new Float(b0NumClkCycles),0,4);
    		clockTable.setValueAt(new Float(d0NumClkCycles),2,4);
	   		
	   		if (b0NumClkCycles > 0 ){
    			clockTable.setValueAt(new Float(b0ClkSum[0]/b0NumClkCycles), 0, 3);
    			clockTable.setValueAt(new Float(b0ClkSum[1]/b0NumClkCycles), 1, 3);
	   		}
	   		if (d0NumClkCycles > 0 ){
    			clockTable.setValueAt(new Float(d0ClkSum[0]/d0NumClkCycles), 2, 3);
    			clockTable.setValueAt(new Float(d0ClkSum[1]/d0NumClkCycles), 3, 3);
	   		}

			freqPane.setViewportView(bothFreqTable);
    				
    	}
		// Each call re-adds the pane and panel and re-sets the layout. validate then lays out
		// whichever table was placed in the viewport.
		freqPane.setVisible(true);
		freq.add(freqPane);
		biasFreqDisplay.getContentPane().setLayout(new BorderLayout());
		biasFreqDisplay.getContentPane().add(freq, BorderLayout.CENTER);
		biasFreqDisplay.validate();
    }
    
    /**
     * Stores the field text as typed, without checking it. A non-integer value makes getMin or
     * getMax throw NumberFormatException when they parse it.
     */
    private void setTolerances(ActionEvent evt){
    	if (max.getText() != null){
    		maxVal = max.getText();
    	} 
    	 if (min.getText() != null){
     		minVal = min.getText();
     	}
    }
    
   /**
    * Scales a stored minimum by 60/1000, so 8350 gives 501.0. Code 4 reads the test array instead
    * of B0. The Integer is unboxed, so a null argument throws NullPointerException, and an index
    * outside 0 to 71 throws ArrayIndexOutOfBoundsException.
    */
   public static double getB0Min(Integer i){
     	int index = i;
     	if (selectedHouse != 4){
	    	return ((b0Min[index])*60)/1000;
     	} else {
     		return ((tstMin[index])*60)/1000;
     	}
    }

    public static double getB0Max(Integer i){
     	int index = i;
     	if (selectedHouse != 4){
	    	return ((b0Max[index])*60)/1000;
     	} else {
     		return ((tstMax[index])*60)/1000;
     	}
    }
    
    /**
     * Uses the same scaling as getB0Min, with no dependence on the unit code.
     */
    public static double getD0Min(Integer i){
     	int index = i;
     	return ((d0Min[index])*60)/1000;
    }

    public static double getD0Max(Integer i){
     	int index = i;
     	return ((d0Max[index])*60)/1000;
    }
   
    public static double getTstMin(Integer i){
     	int index = i;
     	return ((tstMin[index])*60)/1000;
    }

    public static double getTstMax(Integer i){
     	int index = i;
     	return ((tstMax[index])*60)/1000;
    }
    
    /**
     * Lower bound: 500000 reduced by the min tolerance percent. With minVal "1" this is 500000 -
     * 5000 = 495000.
     */
    public static float getMin(){
    	int tol = Integer.parseInt(minVal);
     	float min = 500000f - (500000f * tol)/100f; 
    	return min;
    }
    
    /**
     * Upper bound, symmetric to getMin: "1" gives 505000 and "10" gives 550000.
     */
    public static float getMax(){
    	int tol = Integer.parseInt(maxVal);
    	float max = 500000f + (500000f * tol)/100f;
    	return max;
    }

    /**
     * Each device's reply arrives here on its own. Index 0 holds the cycle count, followed by min,
     * max and sum triples. The triple starting at index j belongs to entry j/3, since (1+3k)/3 is
     * k: j=1 gives 0, j=4 gives 1 and j=214 gives 71. The bound length-2 keeps j+2 inside results,
     * and a full 72-channel reply has 217 values.
     */
    @Override
    public void readings(WhatDaq device, int element, int error, Date timestamp, 
                           CollectionContext cc, double[] results) {
    	if (error == 0){
    		if(device.getDeviceName().equals("C:B0VTFR")){
    			b0NumCycles = results[0];
    			for (int j = 1; j < results.length-2; j+=3){
    				b0Min[j/3] = results[j];

    				b0Max[j/3] = results[j+1];
    				b0Sum[j/3] = results[j+2];
    				
    			}
    		}
    		if(device.getDeviceName().equals("C:D0VTFR")){
    			d0NumCycles = results[0];
    			for (int i = 1; i < results.length-2; i+=3){
    				d0Min[i/3] = results[i];

    				d0Max[i/3] = results[i+1];
    				d0Sum[i/3] = results[i+2];
    				
    			}
    		}
    		if(device.getDeviceName().equals("Z:LBVTFR")){
    			tstNumCycles = results[0];
    			for (int i = 1; i < results.length-2; i+=3){
    				tstMin[i/3] = results[i];

    				tstMax[i/3] = results[i+1];
    				tstSum[i/3] = results[i+2];
    				
    			}
    		}
    		if(device.getDeviceName().equals("C:B0CKFR")){
    			b0NumClkCycles = results[0];
    			// Clock replies use a fixed bound: i takes only 1 and 4, filling entries 0 and 1,
    			// so the reply needs at least 7 values.
    			for (int i = 1; i < 7; i+=3){
    				b0ClkMin[i/3] = results[i];

    				b0ClkMax[i/3] = results[i+1];
    				b0ClkSum[i/3] = results[i+2];
    				
    			}
    		}
    		if(device.getDeviceName().equals("C:D0CKFR")){
    			d0NumClkCycles = results[0];
    			for (int i = 1; i < 7; i+=3){
    				d0ClkMin[i/3] = results[i];

    				d0ClkMax[i/3] = results[i+1];
    				d0ClkSum[i/3] = results[i+2];
    				
    			}
    		}
    		if(device.getDeviceName().equals("Z:LBCKFR")){
    			tstNumClkCycles = results[0];
    			for (int i = 1; i < 7; i+=3){
    				tstClkMin[i/3] = results[i];

    				tstClkMax[i/3] = results[i+1];
    				tstClkSum[i/3] = results[i+2];
    				
    			}
    		}
    	displayFreq();
    	} else {
    		messages.info(device.getDeviceName() + " error = " +
                AcnetError.getText(error), Color.red);
    		azLogger.warning(AcnetError.getText(error));
    	}
    }    

    /**
     * Reported setting values replace the bias arrays directly: the first 72 values for the
     * voltage devices or the first 2 for the clocks, chosen by device name. The display is then
     * refreshed, so results must hold at least that many values.
     */
    @Override
    public void settings(WhatDaq device, int element, int error, Date timestamp, 
            CollectionContext cc, double[] results) {
    	if (error == 0){
    		if(device.getDeviceName().equals("C:B0VTFR")){
    			for (int i = 0; i < 72; i++){
    				b0BiasFreq[i] = results[i];
    			}
    		}
    		if(device.getDeviceName().equals("C:D0VTFR")){
    			for (int i = 0; i < 72; i++){
    				d0BiasFreq[i] = results[i];
    			}
    		}
    		if(device.getDeviceName().equals("Z:LBVTFR")){
    			for (int i = 0; i < 72; i++){
    				tstBiasFreq[i] = results[i];
    			}
    		}
    		if(device.getDeviceName().equals("C:B0CKFR")){
    			for (int i = 0; i < 2; i++){
    				b0ClkBiasFreq[i] = results[i];
    			}
    		}
    		if(device.getDeviceName().equals("C:D0CKFR")){
    			for (int i = 0; i < 2; i++){
    				d0ClkBiasFreq[i] = results[i];
    			}
    		}
    		if(device.getDeviceName().equals("Z:LBCKFR")){
    			for (int i = 0; i < 2; i++){
    				tstClkBiasFreq[i] = results[i];
    			}
    		}
    		displayFreq();
    	}else {
    		messages.info(device.getDeviceName() + " error = " +
                AcnetError.getText(error), Color.red);
    		azLogger.warning(AcnetError.getText(error));
    	}
    }
    /**
     * A nonzero error is shown in the message window, and the error text is logged as a warning on
     * every call, including when the error is 0.
     */
    @Override
    public void digitalStatus(WhatDaq device, int element, int error,
                              Date timestamp, CollectionContext cc, Object bits) {
    	if(error != 0) {
    		messages.info(device.getDeviceName() + " error = " +
                AcnetError.getText(error), Color.red);
    	}
    	azLogger.warning(AcnetError.getText(error));
    }
    //Read scaler frequency QPM Accelerator Devices Job
    public DaqJob initReadJob(String[] device){
    	// Builds, but does not start, a one-shot read of every named device, with replies routed
    	// through DelegatingCallbackDisposition to this frame. When not connected it only prints a
    	// note and still builds the job.
    	if (!ApplicationManager.getDaeSupport().isConnected()){
            System.out.println("First Connect to DAE");
        }
        // The user is also kept in the static field shared with the two setting builders.
        user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser(); 
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for (int i = 0; i<device.length; i++){
        	AcceleratorDevice name = new AcceleratorDevice(device[i]);
        	item.addDevice(name);
        }
        DataSource from = new AcceleratorSource();
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();
        DaqJob readJob = new DaqJob(from, to, item, event, user, control);
        return readJob;
    }  
        
    /**
     * Starts the job and blocks until its setup is done. Any exception is shown and logged instead
     * of thrown, so callers such as setFreq go on to the next job.
     */
    public void startJob(DaqJob anyJob){
    	try {
            anyJob.start();
            anyJob.waitForSetup();
        } catch (Exception e) {
        	messages.info("Exception = " + e.getMessage(), Color.red);
            azLogger.warning(e.getMessage());
        } 
    }
    
    //Initialization of a setting job for an array device, one 4-byte element per value
    public void initSetArrayJob(String setdevice, double[] setting, int length, int offset){
    	// Builds one device item per array entry, each covering 4 bytes at offset i*4: entry 0 is
    	// bytes 0 to 3 and entry 71 starts at 284. Each item's value comes from its SettingHolder.
    	// The job is stored in setJob rather than returned. When not connected, the note also goes
    	// to the message window.
    	if (!ApplicationManager.getDaeSupport().isConnected()){
            System.out.println("First Connect to DAE");
            messages.info("First Connect to DAE", Color.blue);
        }
        user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser(); 
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for (int i = 0; i<setting.length; i++){
        	item.addDevice(new AcceleratorDevice(setdevice, 13, 4, i*4, new SettingHolder(new Double(setting[i]))));  
        }
        DataSource from = new UserSettingSource(this);
        AcceleratorDisposition to = new AcceleratorDisposition();
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();
        setJob = new DaqJob(from, to, item, event, user, control);
    }
    
    /**
     * A failed setting is reported to the console, the message window and the log. A successful
     * one produces no output.
     */
    @Override
    public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext cc){
    	if (error != 0 ){
            System.out.println(device.getNameString() + "\tError on setting = " + 
             AcnetError.getText(error));
            messages.info(device.getDeviceName() + " error = " +
                AcnetError.getText(error), Color.red);
            azLogger.warning(AcnetError.getText(error));
    	}
    }
    
    /**
     * Builds, without starting, a job that writes one value at offset 0 to every named device,
     * with the value boxed as an Integer. reSet calls it with 0.
     */
    public DaqJob initBCJob(String[] setdevice, int setting){

    	if (!ApplicationManager.getDaeSupport().isConnected()){
            System.out.println("First Connect to DAE");
            messages.info("First Connect to DAE", Color.blue);
        }
        user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser(); 
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for (int i = 0; i<setdevice.length; i++){
        	item.addDevice(new AcceleratorDevice(setdevice[i], 3, 4, 0, new SettingHolder(new Integer(setting))));  
        }
        DataSource from = new UserSettingSource(this);
        AcceleratorDisposition to = new AcceleratorDisposition();
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();
        DaqJob bcJob = new DaqJob(from, to, item, event, user, control);
        return bcJob;
    }


    /**
     * Reads the static flag, so it reflects the most recently opened or closed window rather than
     * this instance alone.
     */
    public boolean isDisposed(){
    	return isDisposed;
    }

    /**
     * Marks the window closed and drops displayMap before releasing the frame, and calls
     * Qpm.decrFC once per dispose call.
     */
    @Override
    public void dispose() {
    	isDisposed = true;
    	displayMap = null;
    	Qpm.decrFC();
    	super.dispose();
    }
    
    /**
     * Runs two database queries for the reset-time labels before any layout, and shows the window
     * only at the very end.
     */
    AutoZero(){
    	setSize(700,690);
    	isDisposed = false;
    	messageBox = new JPanel();
		messageBox.setLayout(new BorderLayout());
		messageBox.setBorder(BorderFactory.createTitledBorder(
	                        BorderFactory.createLineBorder(Color.blue),"Messages",
	        	            TitledBorder.CENTER,TitledBorder.DEFAULT_POSITION));
		messageBox.setSize(600,50);	
		messages = new ApplicationMessageWindow(5, 80);
		messages.setBackground(Color.black);
		messageBox.add(messages,BorderLayout.CENTER);
		b0TimeLabel = new JLabel("B0:  " + getResetTime("BA"));
		b0TimeLabel.setForeground(Color.blue);
		d0TimeLabel = new JLabel("D0:   " + getResetTime("DA"));
		d0TimeLabel.setForeground(Color.blue);
    	
    	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    	JPanel buttonPanel = new JPanel();
    	JPanel timePanel = new JPanel();
    	timePanel.add(label);
    	timePanel.add(b0TimeLabel);
    	timePanel.add(new JLabel("         "));
    	timePanel.add(d0TimeLabel);
    	JPanel display = new JPanel(new BorderLayout());
    	JSplitPane centerPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    	centerPane.setSize(650,304);
    	centerPane.setDividerLocation(310);
    	JScrollPane azScroll = new JScrollPane();
    	JScrollPane clkScroll = new JScrollPane();
    	JButton reset = new JButton("  Reset  ");
		JButton read= new JButton("  Read  ");
		JButton set = new JButton("  Auto Zero  ");
		JButton setTol = new JButton("  Set Tolerances  ");
		JLabel minLabel = new JLabel("Min Tol (%)");
		minLabel.setToolTipText("enter % tolerance for min below");
		JLabel maxLabel = new JLabel("Max Tol (%)");
		maxLabel.setToolTipText("enter % tolerance for max below");
		min = new JTextField(minVal.toString());
		min.setToolTipText("must be integer");
		max = new JTextField(maxVal.toString());
		max.setToolTipText("must be integer");
		min.setMaximumSize(new Dimension(50,16));
		max.setMaximumSize(new Dimension(50,16));
		Box tol = new Box(BoxLayout.Y_AXIS);
		tol.add(minLabel);
		tol.add(min);
		tol.add(maxLabel);
		tol.add(max);
		// displayMap keys are Point(row, column) cells of azTable. j takes only 1 and 10, so the
		// same pattern fills the B0 rows 1 and 2 and the D0 rows 10 and 11; the loops that follow
		// cover rows 4, 5, 7, 8 and 13, 14, 16, 17.
		displayMap = new Hashtable<Point,String>();
			for (int i = 1; i<16; i++){
	   	   				displayMap.put(new Point(0,i),"   ");
	   	   				displayMap.put(new Point(3,i),"   ");
	   	   				displayMap.put(new Point(6,i),"   ");
	   	   				displayMap.put(new Point(9,i), "   ");
	   	   				displayMap.put(new Point(12,i), "   ");
	   	   				displayMap.put(new Point(15,i), "   ");
	   	   				}
			for (int j = 1; j < 11; j+=9){
				for (int i = 0; i < 10; i++){
					displayMap.put(new Point(j,i+1), " ");
				}
					displayMap.put(new Point(j,11), " A ");
					displayMap.put(new Point(j,12), " B ");
					displayMap.put(new Point(j,13), "   ");
					displayMap.put(new Point(j,14), " A ");
					displayMap.put(new Point(j,15), " B ");
					
					displayMap.put(new Point(j+1,1), " C ");
					displayMap.put(new Point(j+1,2), " D ");
					displayMap.put(new Point(j+1,3), "   ");
					displayMap.put(new Point(j+1,4), " A ");
					displayMap.put(new Point(j+1,5), " A ");
			   		displayMap.put(new Point(j+1,6), " A ");
			   		displayMap.put(new Point(j+1,7), " B ");
			   		displayMap.put(new Point(j+1,8), " B ");
			   		displayMap.put(new Point(j+1,9), " B ");
			   		displayMap.put(new Point(j+1,10), " C ");
			   		displayMap.put(new Point(j+1,11), " C ");
			   		displayMap.put(new Point(j+1,12), " C ");
			   		displayMap.put(new Point(j+1,13), " D ");
			   		displayMap.put(new Point(j+1,14), " D ");
			   		displayMap.put(new Point(j+1,15), " D ");
			}
			for (int i= 1; i<8; i++){
				displayMap.put(new Point(4,i), "   ");
				displayMap.put(new Point(13,i), "   ");
			}
			for (int i=8; i<16; i++){
				displayMap.put(new Point(4,i), " A ");
				displayMap.put(new Point(13,i), " A ");
			}
			for (int i=1; i<4; i++){
				displayMap.put(new Point(5,i), "   ");
				displayMap.put(new Point(14,i), "   ");
			}
			for(int i=4; i<8; i++){
				displayMap.put(new Point(5,i), " B ");
				displayMap.put(new Point(14,i), " B ");
			}
			for(int i=8; i<12; i++){
				displayMap.put(new Point(5,i), " C ");
				displayMap.put(new Point(14,i), " C ");
			}
			for(int i=12; i<16; i++){
				displayMap.put(new Point(5,i), " D ");
				displayMap.put(new Point(14,i), " D ");
			}
			for (int i=1; i<6; i++){
				displayMap.put(new Point(7,i), "   ");
				displayMap.put(new Point(16,i), "   ");
			}
			for (int i=6; i<12; i++){
				displayMap.put(new Point(7,i), " A ");
				displayMap.put(new Point(16,i), " A ");
			}
			for (int i=12; i<16; i++){
				displayMap.put(new Point(7,i), " B ");
				displayMap.put(new Point(16,i), " B ");
			}
			for (int i=1; i<4; i++){
				displayMap.put(new Point(8,i), "   ");
				displayMap.put(new Point(17,i), "   ");
			}
			for (int i=4; i<8; i++){
				displayMap.put(new Point(8,i), " C ");
				displayMap.put(new Point(17,i), " C ");
			}
			for (int i=8; i<16; i++){
				displayMap.put(new Point(8,i), " D ");
				displayMap.put(new Point(17,i), " D ");
			}
			
			//store channel index as key (integer) to row & column
			b0Map = new Hashtable<Integer, Point>();
			d0Map = new Hashtable<Integer, Point>();
			// Channels 0 to 8 go to row 1, columns 7 to 15; channels 9 to 23 go to row 2, columns
			// 1 to 15; channels 24 to 71 go in blocks of 12 to rows 4, 5, 7 and 8 starting at
			// column 4. For example, channel 30 is row 4, column 10. d0Map repeats this layout
			// nine rows lower.
			for (int i = 0; i< 9; i++){
				b0Map.put((new Integer(i)), new Point(1, i+7));
			}
			for (int i = 1; i< 16; i++){
				b0Map.put((new Integer(i+8)), new Point( 2, i));
			}
			for (int i = 0; i < 12; i++ ){
				b0Map.put((new Integer(i+24)), (new Point(4, i+4)));
				b0Map.put((new Integer(i+36)), (new Point(5, i+4)));
				b0Map.put((new Integer(i+48)), (new Point(7, i+4)));
				b0Map.put((new Integer(i+60)), (new Point(8, i+4)));
			}
			for (int i = 0; i< 9;i++){
				d0Map.put((new Integer(i)), new Point(10, i+7));
			}
			for (int i = 1; i< 16; i++){
				d0Map.put((new Integer (i+8)), new Point(11, i));
			}
			for (int i = 0; i<12; i++){
				d0Map.put((new Integer(i+24)), new Point(13, i+4));
				d0Map.put((new Integer(i+36)), new Point(14,i+4));
				d0Map.put((new Integer(i+48)), new Point(16, i+4));
				d0Map.put((new Integer(i+60)), new Point(17, i+4));
			}
			
			
			
			//key will be row and col
			revB0Map = new Hashtable<Point, Integer>();
			revD0Map = new Hashtable<Point, Integer>();
			// Exact inverse of b0Map and d0Map, so each channel cell maps back to a single channel
			// index.
			for (int i = 0; i< 9; i++){
				revB0Map.put(new Point(1, i+7),(new Integer(i)));
			}
			for (int i = 1; i< 16; i++){
				revB0Map.put(new Point(2, i),(new Integer(i+8)));
			}
			for (int i = 0; i < 12; i++ ){
				revB0Map.put(new Point(4, i+4),new Integer(i+24));
				revB0Map.put(new Point(5, i+4),new Integer(i+36));
				revB0Map.put(new Point(7, i+4),new Integer(i+48));
				revB0Map.put(new Point(8, i+4),new Integer(i+60));
			}
			for (int i = 0; i< 9;i++){
				revD0Map.put(new Point(10, i+7),new Integer(i));
			}
			for (int i = 1; i< 16; i++){
				revD0Map.put(new Point(11, i),new Integer(i+8));
			}
			for (int i = 0; i<12; i++){
				revD0Map.put(new Point(13, i+4), new Integer(i+24));
				revD0Map.put(new Point(14,i+4), new Integer(i+36));
				revD0Map.put(new Point(16, i+4), new Integer(i+48));
				revD0Map.put(new Point(17, i+4), new Integer(i+60));
			}
			
		// Rows 0 and 1 hold the first unit's two clocks and rows 2 and 3 hold D0's. The column
		// names are looked up by getColumn below, so renaming a header here breaks those lookups.
		clockTable = new JTable();
		clockTable.setModel(new AutoZeroTableModel(
				new Object [][] {
						{"B0 Clock Freq","","","","","",""},
						{"             ","","","","","",""},
						{"D0 Clock Freq","","","","","",""},
						{"             ","","","","","",""},
					},
				new String [] {
						"Clocks","min","max","Avg","cycles","Bias","Sum"
					}
			));
			clockTable.getColumn("Clocks").setMinWidth(85);
			clockTable.getColumn("Sum").setMinWidth(85);
			clockTable.getColumn("Bias").setMinWidth(65);
			for(int i = 0; i< 7; i++){
				String id = clockTable.getColumnName(i);
				clockTable.getColumn(id).setCellRenderer(AutoZeroTableModel.clockLabels);
			}
		azTable = new JTable();
		azTable.setPreferredSize(new Dimension(800,304));
		azTable.setBackground(Color.lightGray);
		// The row layout matches the maps: rows 0 to 8 form the B0 block, relabelled for the test
		// unit by readFreq, and rows 9 to 17 form the D0 block. Column 0 holds the labels.
		azTable.setModel(new AutoZeroTableModel(
			new Object[][] {
				{"  B0 Currents & VTGs:","","","","","","","","","","","","","","","",},
				{"B0 10 V VFC","","","","","","","","","","","a","b","","a","b",},
				{"           ","c","d","","a","a","a","b","b","b","c","c","c","d","d","d",},
				{"  B0 Leads:","","","","","","","","","","","","","","","",},
				{"B0 200 mV VFC 1","","","","","","","","a","a","a","a","a","a","a","a",},
				{"B0 200 mV VFC 2","","","","b","b","b","b","c","c","c","c","d","d","d","d",},
				{"  B0 Cell Voltages:","","","","","","","","","","","","","","","",},
				{"B0 100 V VFC 1","","","","","","a","a","a","a","a","a","b","b","b","b",},
				{"B0 100 V VFC 2","","","","c","c","c","c","d","d","d","d","d","d","d","d",},
				{"  D0 Currents & VTGs:","","","","","","","","","","","","","","","",},
				{"D0 10 V VFC","","","","","","","","","","","a","b","","a","b",},
				{"           ","c","d","","a","a","a","b","b","b","c","c","c","d","d","d",},
				{"  D0 Leads:","","","","","","","","","","","","","","","",},
				{"D0 200 mV VFC 1","","","","","","","","a","a","a","a","a","a","a","a",},
				{"D0 200 mV VFC 2","","","","b","b","b","b","c","c","c","c","d","d","d","d",},
				{"  D0 Cell Voltages:","","","","","","","","","","","","","","","",},
				{"D0 100 V VFC 1","","","","","","a","a","a","a","a","a","b","b","b","b",},
				{"D0 100 V VFC 2","","","","c","c","c","c","d","d","d","d","d","d","d","d",},
			},
			new String []{
				"Chassis","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"
			}
		));
	
		azTable.getColumn("Chassis").setMinWidth(125);
		azTable.getColumn("Chassis").setCellRenderer(AutoZeroTableModel.labels);
		// Columns 1 to 15 hold channel values and use biasFreqRenderer.
		for (int i = 1; i < 16; i++){
			String id = azTable.getColumnName(i);
			azTable.getColumn(id).setCellRenderer(AutoZeroTableModel.biasFreqRenderer);
		}
		azTable.validate();
		// Indexes 0 and 1 place the channel grid above the clock table in the vertical split.
		centerPane.add(azScroll,0);
		centerPane.add(clkScroll,1);
		display.add(centerPane, BorderLayout.CENTER);
		azScroll.setViewportView(azTable);
		clkScroll.setViewportView(clockTable);
		
		// These header lookups rely on the default A, B, C... column names, so they depend on the
		// column counts 6 and 11 in the field declarations.
		biasFreqTable.getColumn("A").setHeaderValue("Channel");
		biasFreqTable.getColumn("B").setHeaderValue("Min");
		biasFreqTable.getColumn("C").setHeaderValue("Max");
		biasFreqTable.getColumn("D").setHeaderValue("Sum");
		biasFreqTable.getColumn("E").setHeaderValue("Avg");
		biasFreqTable.getColumn("F").setHeaderValue("BiasFreq");
		
		bothFreqTable.getColumn("D").setMinWidth(95);
		bothFreqTable.getColumn("I").setMinWidth(95);
		bothFreqTable.getColumn("A").setHeaderValue("Channel");
		bothFreqTable.getColumn("B").setHeaderValue("B0 Min");
		bothFreqTable.getColumn("C").setHeaderValue("B0 Max");
		bothFreqTable.getColumn("D").setHeaderValue("B0 Sum");
		bothFreqTable.getColumn("E").setHeaderValue("B0 Avg");
		bothFreqTable.getColumn("F").setHeaderValue("B0 BiasFreq");
		bothFreqTable.getColumn("G").setHeaderValue("D0 Min");
		bothFreqTable.getColumn("H").setHeaderValue("D0 Max");
		bothFreqTable.getColumn("I").setHeaderValue("D0 Sum");
		bothFreqTable.getColumn("J").setHeaderValue("D0 Avg");
		bothFreqTable.getColumn("K").setHeaderValue("D0 BiasFreq");
		
		
		Box checkBox = new Box(BoxLayout.Y_AXIS);
		b0CheckBox = new JCheckBox("B0QPM");
		d0CheckBox = new JCheckBox("D0QPM");
		tstCheckBox = new JCheckBox("LBQPMT");
		checkBox.add(b0CheckBox);
		checkBox.add(d0CheckBox);
		checkBox.add(tstCheckBox);
		
		buttonPanel.add(reset);
		buttonPanel.add(read);
		buttonPanel.add(set);
		buttonPanel.add(setTol);
		
		display.add(buttonPanel, BorderLayout.NORTH);
		display.add(tol,BorderLayout.EAST);
		display.add(checkBox, BorderLayout.WEST);
		display.add(messageBox, BorderLayout.SOUTH);
		// The B0 and test boxes clear each other on click, so user clicks never leave both
		// checked; D0 can combine with either.
		b0CheckBox.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent evt){
				tstCheckBox.setSelected(false);
			}
		});
		tstCheckBox.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent evt){
				b0CheckBox.setSelected(false);
			}
		});
		reset.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent evt){
				reSet(evt);
			}
		});
		read.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent evt){
				readFreq(evt);
			}
		});
		set.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent evt){
				setFreq(evt);
			}
		});
		setTol.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent evt){
				setTolerances(evt);
			}
		});
		// The window becomes visible only after every listener is attached.
		setTitle("LowBeta QPM Clock and Scaler Calibration");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(timePanel, BorderLayout.NORTH);
		getContentPane().add(display, BorderLayout.CENTER);
		setVisible(true);
    }

}
