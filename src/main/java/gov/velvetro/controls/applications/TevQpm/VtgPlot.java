/*
 * Swing window that reads the voltage-to-ground arrays and trip limits of the ring and low beta
 * devices through DAQ jobs, shows the limits, opens real-time and circular-buffer plot windows,
 * writes new trip limits and sends reset settings. Results arrive through the callback methods,
 * which scale each device's values and file them into hashtables keyed by device name. moveData1
 * and moveDataRingCB then lay the ring tables out as 66-column arrays for the plot windows, and
 * moveDataLBQCL splits the low beta buffer tables by house. Every button action that reads data
 * first stops the one shared read job and then builds and starts its own, and a status read plus a
 * random sleep of up to a second comes before any circular-buffer plot. A timer task refreshes the
 * clock every two seconds on the Swing event thread, and once a real-time plot has been opened it
 * pushes fresh arrays to that plot too.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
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
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Implements the DAQ callback interfaces. Read jobs pass this object to
 * DelegatingCallbackDisposition, so their results come back through readings for arrays and
 * reading for scalars; settings, setting and settingComplete handle setting values and write
 * results. DbServer.Constants supplies ADBS, which the reset-time queries and updates use.
 */
public class VtgPlot extends JControlsFrame implements ReadingArrayCallback, 
ReadingCallback, SettingArrayCallback, SettingCallback, SettingCompleteCallback,
	DaeConnectionListener, BasicControlDefs, ActionListener, DbServer.Constants {

	private static final long        serialVersionUID  = 1L;
	/**
	 * Which real-time source the upper panel works on: 0 for the ring, 1 for low beta. The radio
	 * buttons set it, plot1 and setBack branch on it, and readings writes the ring trip limits
	 * into the text fields only while it is 0.
	 */
	public int selectedReal = 0;
	/**
	 * Circular-buffer counterpart of selectedReal, set by the lower radio buttons: 0 for the ring,
	 * 1 for low beta; isBuffStopped is called with it.
	 */
	public int selectedCL = 0;
	/**
	 * from is the circular-buffer entry being shown, an index into ringCL and LBQCL that the entry
	 * buttons check against 0 to 359 before plotting; to is set to 360 alongside it.
	 */
	public int from = 0, to = 0;	
	   
	/**
	 * Period in milliseconds for both the repeating DeltaTimeEvent in initJob(String[]) and the
	 * Updater timer, so the display refresh matches the read rate.
	 */
	private long                     updateTime        = 2000L;
	/**
	 * The single read job. Every initJob variant and initCLRingJob overwrites it without stopping
	 * it, so callers stop the old job first.
	 */
	private DaqJob                   job;
	/**
	 * Write job, kept apart from job so limit writes can run while a read job continues; the reset
	 * and limit overloads of initSetJob replace it only when a DAQ user exists.
	 */
	private DaqJob					 setJob; 
	
	// Readings from the readings Array
	Hashtable<String, Double>        readingsUpMaxT0;
	/**
	 * Tables with T in the name hold trip-limit values from the VTGT arrays, keyed by the name as
	 * moveData1 looks it up, the first eight characters of a tevLDevices entry. The digit is the
	 * slot on that side of the device: 0 and 1 for every device, 2 to 4 only for devices with five
	 * slots on that side.
	 */
	Hashtable<String, Double>        readingsUpMinT0;
	Hashtable<String, Double>        readingsUpMaxT1;
	Hashtable<String, Double>        readingsUpMinT1;
	Hashtable<String, Double>        readingsUpMaxT2;
	Hashtable<String, Double>        readingsUpMinT2;
	Hashtable<String, Double>        readingsUpMaxT3;
	Hashtable<String, Double>        readingsUpMinT3;
	Hashtable<String, Double>        readingsUpMaxT4;
	Hashtable<String, Double>        readingsUpMinT4;
	Hashtable<String, Double>        readingsLoMaxT0;
	Hashtable<String, Double>        readingsLoMinT0;
	Hashtable<String, Double>        readingsLoMaxT1;
	Hashtable<String, Double>        readingsLoMinT1;
	Hashtable<String, Double>        readingsLoMaxT2;
	Hashtable<String, Double>        readingsLoMinT2;
	Hashtable<String, Double>        readingsLoMaxT3;
	Hashtable<String, Double>        readingsLoMinT3;
	Hashtable<String, Double>        readingsLoMaxT4;
	Hashtable<String, Double>        readingsLoMinT4;
	/**
	 * Max, Min and Now tables hold three values per slot from each VTG array, at the positions
	 * readings assigns, keyed by the first seven characters of a tevDevices entry; the digit is
	 * the slot, as for the trip tables.
	 */
	Hashtable<String, Double>        readingsUpMax0;
	Hashtable<String, Double>        readingsUpMax1;
	Hashtable<String, Double>        readingsUpMax2;
	Hashtable<String, Double>        readingsUpMax3;
	Hashtable<String, Double>        readingsUpMax4;
	Hashtable<String, Double>        readingsUpMin0;
	Hashtable<String, Double>        readingsUpMin1;
	Hashtable<String, Double>        readingsUpMin2;
	Hashtable<String, Double>        readingsUpMin3;
	Hashtable<String, Double>        readingsUpMin4;
	Hashtable<String, Double>        readingsUpNow0;
	Hashtable<String, Double>        readingsUpNow1;
	Hashtable<String, Double>        readingsUpNow2;
	Hashtable<String, Double>        readingsUpNow3;
	Hashtable<String, Double>        readingsUpNow4;
	Hashtable<String, Double>        readingsLoMax0;
	Hashtable<String, Double>        readingsLoMax1;
	Hashtable<String, Double>        readingsLoMax2;
	Hashtable<String, Double>        readingsLoMax3;
	Hashtable<String, Double> 	     readingsLoMax4;
	Hashtable<String, Double>        readingsLoMin0;
	Hashtable<String, Double>        readingsLoMin1;
	Hashtable<String, Double>        readingsLoMin2;
	Hashtable<String, Double>        readingsLoMin3;
	Hashtable<String, Double>        readingsLoMin4;
	Hashtable<String, Double>        readingsLoNow0;
	Hashtable<String, Double>        readingsLoNow1;
	Hashtable<String, Double>        readingsLoNow2;
	Hashtable<String, Double>        readingsLoNow3;
	Hashtable<String, Double>        readingsLoNow4;
	/**
	 * Ring circular-buffer values: 2520 slots, seven tap blocks of 360 entries, so slot = 360*tap
	 * + entry. Each slot maps a CRB1 device name to its scaled Double; readings rotates the
	 * entries by 60 when storing them.
	 */
	Hashtable                        readingsRingCL[];
	/**
	 * Low beta circular-buffer values, one table per entry 0 to 359, mapping each VG1, VG2 or VG3
	 * device name to its unscaled reading.
	 */
	Hashtable                        readingsLBQCL[];
    /**
     * Set to 1 by plotRing1 after rplot exists, and no code in this class sets it back, so from
     * then on the Updater refreshes the ring plot on every tick.
     */
    private int 		     		isOnce1;
	/**
	 * Same role for plotLBQ1 and lbVTGPlot.
	 */
	private int 	         		isOnce2;
	/**
	 * Set to 1 once the T:QXVTG reading has arrived; sign2 stays 0.
	 */
	int  					         sign1;
	int  					         sign2;
	/**
	 * Last ring buffer status, from element 1 of the BCL device array; isBuffStopped treats
	 * exactly 0.0 as stopped. It starts at 1.0 and plotRing2 sets it back to 1.0, so only a fresh
	 * 0.0 reading counts as stopped.
	 */
	private double 					 statusRing;
	/**
	 * Last low beta buffer status from the scalar read in reading; bit 0 of its integer part set
	 * means stopped.
	 */
	private double 					 statusLBQ;
	/**
	 * The 24 ring VTG arrays in the column order moveData1 uses, starting at E and wrapping round
	 * to A through D; index i fixes the column through the adding steps there, and substring(0,7)
	 * strips the trailing [] to form the table key.
	 */
	static String[] tevDevices = { 
		"T:QEVTG[]", "T:QFVTG[]", "T:QGVTG[]", "T:QHVTG[]", "T:QIVTG[]",
		"T:QJVTG[]", "T:QKVTG[]", "T:QLVTG[]", "T:QMVTG[]", "T:QNVTG[]",
		"T:QOVTG[]", "T:QPVTG[]", "T:QQVTG[]", "T:QRVTG[]", "T:QSVTG[]",
		"T:QTVTG[]", "T:QUVTG[]", "T:QVVTG[]", "T:QWVTG[]", "T:QXVTG[]",
		"T:QAVTG[]", "T:QBVTG[]", "T:QCVTG[]", "T:QDVTG[]"};
					    										    
	/**
	 * Trip-limit arrays in the same order as tevDevices, so index i names the same device in both
	 * lists; keys are their first eight characters.
	 */
	static String[] tevLDevices = {
		"T:QEVTGT[]", "T:QFVTGT[]", "T:QGVTGT[]", "T:QHVTGT[]", "T:QIVTGT[]", 
		"T:QJVTGT[]", "T:QKVTGT[]", "T:QLVTGT[]", "T:QMVTGT[]", "T:QNVTGT[]",
		"T:QOVTGT[]", "T:QPVTGT[]", "T:QQVTGT[]", "T:QRVTGT[]", "T:QSVTGT[]",
		"T:QTVTGT[]", "T:QUVTGT[]", "T:QVVTGT[]", "T:QWVTGT[]", "T:QXVTGT[]",
		"T:QAVTGT[]", "T:QBVTGT[]", "T:QCVTGT[]", "T:QDVTGT[]"};
	
	/**
	 * Setting targets for the ring trip limits that setBack writes; every device gets the same low
	 * and high pair.
	 */
	static String[] devicesRingLimitS = {
		"T_QAVTGT[]", "T_QBVTGT[]", "T_QCVTGT[]", "T_QDVTGT[]",	"T_QEVTGT[]", 
		"T_QFVTGT[]", "T_QGVTGT[]", "T_QHVTGT[]", "T_QIVTGT[]",	"T_QJVTGT[]",
		"T_QKVTGT[]", "T_QLVTGT[]", "T_QMVTGT[]", "T_QNVTGT[]", "T_QOVTGT[]",
		"T_QPVTGT[]", "T_QQVTGT[]", "T_QRVTGT[]", "T_QSVTGT[]", "T_QTVTGT[]",  
		"T_QUVTGT[]", "T_QVVTGT[]", "T_QWVTGT[]", "T_QXVTGT[]"};        

	/**
	 * Read by the repeating job the constructor starts: the 24 ring trip-limit arrays, which fill
	 * the T tables and limitRead[0..1], plus one more device.
	 */
	static String[] devicesLimitR = {
		"T:QAVTGT[]", "T:QBVTGT[]", "T:QCVTGT[]", "T:QDVTGT[]",	"T:QEVTGT[]", 
		"T:QFVTGT[]", "T:QGVTGT[]", "T:QHVTGT[]", "T:QIVTGT[]","T:QJVTGT[]",  
		"T:QKVTGT[]", "T:QLVTGT[]", "T:QMVTGT[]", "T:QNVTGT[]", "T:QOVTGT[]",
		"T:QPVTGT[]", "T:QQVTGT[]", "T:QRVTGT[]", "T:QSVTGT[]", "T:QTVTGT[]", 
		"T:QUVTGT[]", "T:QVVTGT[]", "T:QWVTGT[]", "T:QXVTGT[]", "C_BAVGX"};

	/**
	 * Devices with five lower slots. readings fills LoMax2 to LoMax4 and the matching Min, Now and
	 * trip tables only for these names, and moveData1 reads those tables only through this list,
	 * so the list must name the same devices as the second VTG branch in readings.
	 */
	static String[] tevDevicesSub2 = {
		"T:QFVTG[]", "T:QJVTG[]", "T:QNVTG[]", "T:QRVTG[]", "T:QVVTG[]",
		"T:QBVTG[]"};

	/**
	 * Trip-limit names for tevDevicesSub2, in the same order.
	 */
	static String[] tevLDevicesSub2 = {
		"T:QFVTGT[]", "T:QJVTGT[]", "T:QNVTGT[]", "T:QRVTGT[]", "T:QVVTGT[]",
		"T:QBVTGT[]"};

	/**
	 * Devices with five upper slots, matching the third VTG branch in readings; moveData1 reads
	 * UpMax2 to UpMax4 and their siblings only for these.
	 */
	static String[] tevDevicesSub3 = {
		"T:QGVTG[]", "T:QKVTG[]", "T:QOVTG[]", "T:QSVTG[]", "T:QWVTG[]",
		"T:QCVTG[]"};

	/**
	 * Trip-limit names for tevDevicesSub3, in the same order.
	 */
	static String[] tevLDevicesSub3 = {
		"T:QGVTGT[]", "T:QKVTGT[]", "T:QOVTGT[]", "T:QSVTGT[]", "T:QWVTGT[]",
		"T:QCVTGT[]"};
	
	/**
	 * Low beta real-time devices: eight VTG arrays that fill row 0 of lowBetaVtg and eight VGX
	 * arrays that fill rows 1 and 2.
	 */
	static String[] rlqpmDevices = {
		"C:BAVTG[]","C:BBVTG[]","C:BCVTG[]","C:BDVTG[]",
		"C:DAVTG[]","C:DBVTG[]","C:DCVTG[]","C:DDVTG[]",
		"C:BAVGX[]","C:BBVGX[]","C:BCVGX[]","C:BDVGX[]",
		"C:DAVGX[]","C:DBVGX[]","C:DCVGX[]","C:DDVGX[]"};

	/**
	 * Ring reset targets; resetRing writes 5 to each, and settingComplete updates the reset time
	 * when the first of them completes.
	 */
	static String[] stevDevices = {
		"T_QARSTR[]", "T_QBRSTR[]", "T_QCRSTR[]", "T_QDRSTR[]", "T_QERSTR[]", 
		"T_QFRSTR[]", "T_QGRSTR[]", "T_QHRSTR[]", "T_QIRSTR[]", "T_QJRSTR[]", 
		"T_QKRSTR[]", "T_QLRSTR[]", "T_QMRSTR[]", "T_QNRSTR[]", "T_QORSTR[]", 
		"T_QPRSTR[]", "T_QQRSTR[]", "T_QRRSTR[]", "T_QSRSTR[]", "T_QTRSTR[]", 
		"T_QURSTR[]", "T_QVRSTR[]", "T_QWRSTR[]", "T_QXRSTR[]"};

	/**
	 * Low beta targets for both the limit write in setBack and the reset in resetLBQ.
	 */
	static String[] slqpmDevices = {
		"C_BAVGX[]","C_BBVGX[]","C_BCVGX[]","C_BDVGX[]",
		"C_DAVGX[]","C_DBVGX[]","C_DCVGX[]","C_DDVGX[]"};

	/**
	 * Ring buffer status device read by isBuffStopped; its array reaches readings and sets
	 * statusRing.
	 */
	static String[] CLStatusRing = {	
		"T:QACBCL[]"};

	/**
	 * Low beta buffer status device read by isBuffStopped; reading stores its scalar value in
	 * statusLBQ.
	 */
	static String[] CLStatusLBQ = {
		"C:BASTAT"};
	
	/**
	 * Ring circular-buffer devices in the same order as tevDevices; initCLRingJob reads seven taps
	 * of each, and moveDataRingCB keys on the first eight characters.
	 */
	static String[] CLtevDevices = {
		"T:QECRB1[]", "T:QFCRB1[]", "T:QGCRB1[]", "T:QHCRB1[]", "T:QICRB1[]", 
		"T:QJCRB1[]", "T:QKCRB1[]", "T:QLCRB1[]", "T:QMCRB1[]", "T:QNCRB1[]", 
		"T:QOCRB1[]", "T:QPCRB1[]", "T:QQCRB1[]", "T:QRCRB1[]", "T:QSCRB1[]", 
		"T:QTCRB1[]", "T:QUCRB1[]", "T:QVCRB1[]", "T:QWCRB1[]", "T:QXCRB1[]", 
		"T:QACRB1[]", "T:QBCRB1[]", "T:QCCRB1[]", "T:QDCRB1[]"};

	/**
	 * Circular-buffer counterparts of tevDevicesSub2 and tevDevicesSub3, which moveDataRingCB uses
	 * for the extra lower and upper slots.
	 */
	static String[] CLtevDevicesSub2 = {
		"T:QFCRB1[]", "T:QJCRB1[]", "T:QNCRB1[]", "T:QRCRB1[]", 
		"T:QVCRB1[]", "T:QBCRB1[]"};

	static String[] CLtevDevicesSub3 = {
		"T:QGCRB1[]", "T:QKCRB1[]", "T:QOCRB1[]", "T:QSCRB1[]", 
		"T:QWCRB1[]", "T:QCCRB1[]"};

	/**
	 * Low beta circular-buffer devices, three per house; index j lands in buffData[j], so j/3
	 * picks the house in the order of houses, BA through DD.
	 */
	static String[] CLlqpmDevices = {
		"C:BABVG1[]", "C:BABVG2[]", "C:BABVG3[]",	"C:BBBVG1[]",
		"C:BBBVG2[]", "C:BBBVG3[]",	"C:BCBVG1[]", "C:BCBVG2[]",
		"C:BCBVG3[]", "C:BDBVG1[]",	"C:BDBVG2[]", "C:BDBVG3[]",
		"C:DABVG1[]", "C:DABVG2[]",	"C:DABVG3[]",	"C:DBBVG1[]", 
		"C:DBBVG2[]", "C:DBBVG3[]",	"C:DCBVG1[]", "C:DCBVG2[]",
		"C:DCBVG3[]",	"C:DDBVG1[]", "C:DDBVG2[]", "C:DDBVG3[]"};

	static String[] timeCLtevDevices = {
		"T:QECBPR[]", "T:QFCBPR[]", "T:QGCBPR[]", "T:QHCBPR[]", "T:QICBPR[]",
		"T:QJCBPR[]", "T:QKCBPR[]", "T:QLCBPR[]", "T:QMCBPR[]", "T:QNCBPR[]",
		"T:QOCBPR[]", "T:QPCBPR[]", "T:QQCBPR[]", "T:QRCBPR[]", "T:QSCBPR[]",
		"T:QTCBPR[]", "T:QUCBPR[]", "T:QVCBPR[]", "T:QWCBPR[]", "T:QXCBPR[]",
		"T:QACBPR[]", "T:QBCBPR[]", "T:QCCBPR[]", "T:QDCBPR[]"};
	
	static String[] timeCLlqpmDevices = {
		"C:BACBC[]","C:BBCBC[]","C:BCCBC[]","C:BDCBC[]",
		"C:DACBC[]","C:DBCBC[]","C:DCCBC[]","C:DDCBC[]"};

	/**
	 * Real-time ring columns for the upper side: five blocks of 66 columns at offsets 0, 66, 132,
	 * 198 and 264, which moveData1 fills from the Max, Now, Min, MinT and MaxT tables in that
	 * order.
	 */
	public double[] dataRingUp; 
	/**
	 * Same layout for the lower side.
	 */
	public double[] dataRingLo;
	public double[][] lowBetaVtg = new double[5][24];  // row 0 from the VTG devices, rows 1-2 from the VGX devices
	/**
	 * Trip limits as displayed, ring values already divided by 11.71875: [0] ring low, [1] ring
	 * high, [2] low beta low, [3] low beta high.
	 */
	public double[] limitRead;
	/**
	 * Plot axis limits with the same index layout as limitRead; the constructor sets ±500 for the
	 * ring and ±50 for low beta.
	 */
	public double[] limitPlot;
	/**
	 * One CLDataRing per circular-buffer entry 0 to 359, filled by moveDataRingCB.
	 */
	CLDataRing[] ringCL;
	/**
	 * One CLDataLBQ per entry, filled by moveDataLBQCL.
	 */
	CLDataLBQ[] LBQCL;
	/**
	 * Labels for houseSelector; plotLBQ2 maps selection index 0 to 7 onto buffBA to buffDD in this
	 * order.
	 */
	String[] houses = {
		"B0Q2-4", "B0Q3", "B0Q5", "B0Q6",
		"D0Q2-4", "D0Q3", "D0Q5", "D0Q6" }; 
	
	// The plotting windows
	RingPlotCL                rplotCL;
	RingPlot                  rplot;
	LBQPlot 				  lbVTGPlot;
	LBQPlotCL 				  lbCLPlot;
	
	JLabel                    timeLabel;
	JRadioButton              choiceRing1;
	JRadioButton			  choiceRing2;
	JButton                   plotButton1;
	JButton                   plotButton2;
	JTextField                vHighLimit;
	JTextField                vLowLimit;
	JTextField                hiPlotLimit;
	JTextField                loPlotLimit;
	JButton                   setPlotLimit; 
	JComboBox                 houseSelector;
	/**
	 * Set by Set Plot Limit. The next plotRing1 or plotLBQ1 disposes its window, builds a new one
	 * with the new axes and clears the flag, so the other plot keeps its old axes until the flag
	 * is set again.
	 */
	boolean                   limitChanged = false;
	JLabel                    plotLimit;
	JButton                   setLimitButton;
	JRadioButton              choiceLBQ1;
	JRadioButton              choiceLBQ2;
	JLabel                    startTime;
	JLabel                    endTime;
	JTextField                entry;
	JTextField                plotStart;
	JButton                   minusButton;
	JButton                   plusButton;
	JLabel                    statusLabel;
	JButton                   resetTButton;
	JButton                   resetLButton;
	JLabel                    resetLabel2;
	JLabel                    resetLabel3;
	private ApplicationMessageWindow messages;
	private JPanel               messagePanel;
	
	
	/**
	 * On window closing, decrements the Qpm instance count and calls safeClose only when
	 * Qpm.decrFC() returns true.
	 */
	class FrameWindowAdapter extends WindowAdapter 
	{
		@Override
        public void windowClosing( WindowEvent e )  
		{ 
			Qpm.decrVTGInstance();
			if( Qpm.decrFC() ) 
			{ 
				safeClose(); 
			}
		}
	}
	
	//
	// VTG Constructor
	public VtgPlot()
	{
		// Builds the whole window first, then sets the initial state, allocates the tables, starts
		// the trip-limit read job, registers for DAE status changes and starts the display timer;
		// the job and timer come last, after every table they use exists.
		setSize(550,500); 
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Volt To Ground Application");
		addWindowListener(new FrameWindowAdapter());

		// application messages
		messagePanel = new JPanel(new BorderLayout());
		messagePanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue),			
				"Messages", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
		messages = new ApplicationMessageWindow(5, 80);
		messages.setBackground(Color.black);					
		messagePanel.add(messages);

		JLabel spaceLabel1= new JLabel(" ");
		JLabel spaceLabel2= new JLabel(" ");
		JLabel spaceLabel3= new JLabel(" ");
		// TopPanel
		JPanel TopPanel = new JPanel();
		timeLabel = new JLabel("No Data Yet");
		TopPanel.setLayout(new GridLayout(1,3));
		TopPanel.add(timeLabel);
		
		// CenterPanel
		JPanel CenterPanel = new JPanel();
		JPanel panelUp = new JPanel();
		plotLimit = new JLabel("Plot limits");
		// Initial texts match limitPlot[0..1], the ring defaults, since ring starts selected.
		hiPlotLimit = new JTextField("500");
		loPlotLimit = new JTextField("-500");   
		setPlotLimit = new JButton("Set Plot Limit");
		// Copies the two text fields into the axis limits of the selected real-time source.
		// Non-numeric text makes new Double throw NumberFormatException on the event thread, which
		// skips the limitChanged assignment. New axes take effect at the next START PLOT.
		setPlotLimit.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				if (choiceRing1.isSelected())
				{
					limitPlot[0] = new Double(loPlotLimit.getText());
					limitPlot[1] = new Double(hiPlotLimit.getText());
				}
				if (choiceLBQ1.isSelected())
				{
					limitPlot[2] = new Double(loPlotLimit.getText());
					limitPlot[3] = new Double(hiPlotLimit.getText());	
				}
				
				limitChanged = true;
			}
		}
		);
		JLabel VHLimit = new JLabel("VTG Trip Limit:");
		// Holds this text until the first VTGT reading writes the ring trip limit.
		vHighLimit = new JTextField("No data yet");
		vHighLimit.setForeground(Color.red);
		vLowLimit = new JTextField("No data yet");
		vLowLimit.setForeground(Color.red);
		setLimitButton = new JButton("Set Trip Limit");
		// Writes the field values as trip limits for the selected source through setBack.
		setLimitButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				setBack(selectedReal);				
			}
		}
		);
		JLabel selectDataFrom1 = new JLabel("SELECT DATA:");
		// Selected at start so it agrees with selectedReal = 0.
		choiceRing1 = new JRadioButton("ALL RING");  
		choiceRing1.setSelected(true);
		choiceLBQ1 = new JRadioButton("LBQ");
		ButtonGroup groentryButton = new ButtonGroup();
		groentryButton.add(choiceRing1);
		groentryButton.add(choiceLBQ1);
		// Switches the upper panel to the ring and shows its trip limits from limitRead[0..1] and
		// its axes from limitPlot[0..1] as plain Double.toString text, not in the one-decimal
		// format readings uses.
		choiceRing1.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				if (choiceRing1.isSelected())
				{
					selectedReal = 0;	
					upDateLimit(0);
					vHighLimit.setText(new Double( limitRead[1]).toString());
					vLowLimit.setText(new Double( limitRead[0]).toString());
					hiPlotLimit.setText(new Double( limitPlot[1]).toString());  
					loPlotLimit.setText(new Double( limitPlot[0]).toString());
				}	
			}
		}
		);	
		// Switches to low beta; limitRead[2..3] come from the settings or setting callbacks and
		// stay 0.0 until one arrives.
		choiceLBQ1.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				if (choiceLBQ1.isSelected())
				{
					selectedReal = 1;
					upDateLimit(1);
					System.out.println("updating High limit to " + limitRead[3]);
					vHighLimit.setText(new Double( limitRead[3]).toString());
					vLowLimit.setText(new Double( limitRead[2]).toString());
					hiPlotLimit.setText(new Double( limitPlot[3]).toString());
					loPlotLimit.setText(new Double( limitPlot[2]).toString());
				}	
			}
		}
		);
		
		plotButton1 = new JButton("START PLOT");			
		// Opens or refreshes the real-time plot for selectedReal.
		plotButton1.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed( ActionEvent e ) {
				plot1(selectedReal);
			}
		}
		);
		panelUp.setLayout(new GridLayout(4,4));
		panelUp.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue),			
				"Real Time Data"));
		panelUp.add(selectDataFrom1);
		panelUp.add(choiceRing1);
		panelUp.add(choiceLBQ1);
		panelUp.add(spaceLabel1);
		panelUp.add(plotLimit);
		panelUp.add(hiPlotLimit);
		panelUp.add(loPlotLimit);
		panelUp.add(setPlotLimit);
		panelUp.add(VHLimit);
		panelUp.add(vHighLimit);
		panelUp.add(vLowLimit);
		panelUp.add(setLimitButton);
		panelUp.add(plotButton1);
		panelUp.add(spaceLabel2);
		panelUp.add(spaceLabel3);

		JPanel panelLo = new JPanel();
		JLabel selectDataFrom2 = new JLabel("SELECT DATA:");
		choiceRing2 = new JRadioButton("ALL RING");  
		choiceRing2.setSelected(true);
		choiceLBQ2 = new JRadioButton("LBQ");
		choiceLBQ2.setSelected(false);
		ButtonGroup groplotStarButton = new ButtonGroup();
		groplotStarButton.add(choiceRing2);
		groplotStarButton.add(choiceLBQ2);
		
		// Choosing ring for the circular buffer runs the status check at once, which replaces the
		// running read job with the status read.
		choiceRing2.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedCL = 0;
				isBuffStopped(selectedCL);
			}
		}
		);	
		// For low beta the status check also starts the buffer read when the buffer is stopped.
		choiceLBQ2.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedCL = 1;
				isBuffStopped(selectedCL);
				}
		}
		);
		
		JLabel StartLabel = new JLabel("START TIME(sec):");
		// Fixed labels for the span the PLOT conversion below covers: -1 s maps to entry 0 and 5 s
		// to 360, one past the last entry.
		startTime = new JLabel("-1 ");
		startTime.setForeground(Color.blue);
		JLabel EndLabel = new JLabel("END TIME(sec):");
		endTime = new JLabel("5");
		endTime.setForeground(Color.blue);
		JLabel EntryLabel = new JLabel("ENTRY(0 to 359):");
		// Entry index into the 360-entry buffers; PLOT overwrites it from the seconds field.
		entry = new JTextField("0");
		minusButton = new JButton("-");
		// Steps the entry down by one and redraws without reloading. The text changes even when
		// the new value is out of range, but plot2 runs only for 0 to 359, and it needs the data
		// and plot window set up by an earlier PLOT.
		minusButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed( ActionEvent e ) 
			{
				// Integer.valueOf throws NumberFormatException for non-integer text, which ends
				// the action before anything changes.
				from = Integer.valueOf(entry.getText())-1;
				entry.setText(Integer.toString(from));
				if( from< 360 && from > -1)
				{
					to = 360;
					plot2(selectedCL,false);
				}
			}
		}
		);
		plusButton = new JButton("+");
		plusButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed( ActionEvent e ) 
			{
				// Same as the minus button one entry up; 359 becomes 360, which is shown but not
				// plotted.
				from = Integer.valueOf(entry.getText())+1;
				entry.setText(Integer.toString(from));
				if( from < 360 && from > -1)
				{
					to = 360;
					plot2(selectedCL,false);
				}
			}
		}
		);
		JLabel plotStartLabel = new JLabel("PLOT START AT(sec):");
		plotStart = new JTextField("0");
		plotButton2 = new JButton("PLOT");
		plotButton2.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Converts seconds to an entry as seconds*60 + 60, rounded by DecimalFormat's
				// default half-even mode: 1.5 gives 150, -1 gives 0, and 5 gives 360, which the
				// range check rejects. readings stores the first value of each tap at entry 60,
				// which is 0 seconds here.
				entry.setText(new DecimalFormat("#").format(new Double(plotStart.getText()).doubleValue()*60 + 60));
				from = Integer.valueOf(entry.getText());
				// newPlot true reloads the buffer data and builds a fresh plot window.
				if( from< 360 && from > -1)
				{
					to = 360;
					plot2(selectedCL,true);
				}
			}
		}
		);
		JPanel entryPane = new JPanel();
		entryPane.setLayout( new GridLayout(1,3) );
		entryPane.add(entry);
		entryPane.add(minusButton);
		entryPane.add(plusButton);
		JPanel plotStartPane = new JPanel();
		plotStartPane.setLayout( new GridLayout(1,2) );
		plotStartPane.add(plotStart);
		plotStartPane.add(plotButton2);
		statusLabel = new JLabel("   No status yet ");
		panelLo.setLayout(new GridLayout(3,4));
		panelLo.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue),			
				"Circular Buffer"));
		// The index order must follow houses, since plotLBQ2 switches on the index.
		houseSelector = new JComboBox(houses);
		houseSelector.setSize(30, 10);
		panelLo.add(selectDataFrom2);
		panelLo.add(choiceRing2);
		panelLo.add(choiceLBQ2);
		panelLo.add(houseSelector);
		panelLo.add(statusLabel);
		panelLo.add(StartLabel);
		panelLo.add(startTime);
		panelLo.add(EndLabel);
		panelLo.add(endTime);
		panelLo.add(EntryLabel);
		panelLo.add(entryPane);
		panelLo.add(plotStartLabel);
		panelLo.add(plotStartPane);
		
		CenterPanel.setLayout(new GridLayout(4,1));
		CenterPanel.add(panelUp);
		CenterPanel.add(panelLo);

		//BottomPanel
		JPanel BottomPanel = new JPanel();
		resetTButton = new JButton("Tev Vres Reset");
		// Sends the ring reset; the reset-time label changes when settingComplete sees the QARSTR
		// completion.
		resetTButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed( ActionEvent e ) 
			{	
				resetRing();
			}
		}
		);
		
		resetLButton = new JButton("LowBeta Vres Reset");
		// Sends the low beta reset and records its time at once.
		resetLButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed( ActionEvent e ) 
			{
				resetLBQ();
			}
		}
		);
		JLabel resetLabel0 = new JLabel("    LAST RESET TIME: ");
		JLabel resetLabel1 = new JLabel("    LAST RESET TIME: ");
		// Reset times come from the database when the window is built; an SQL failure leaves the
		// label empty.
		resetLabel2 = new JLabel(getTevResetTime());
		resetLabel3 = new JLabel(getLBResetTime());
		BottomPanel.setLayout(new GridLayout(2,3));
		BottomPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue),			
				"Reset Area"));
		BottomPanel.add(resetTButton);
		BottomPanel.add(resetLabel0);
		BottomPanel.add(resetLabel2);
		BottomPanel.add(resetLButton);
		BottomPanel.add(resetLabel1);
		BottomPanel.add(resetLabel3);
		CenterPanel.add(BottomPanel);
		CenterPanel.add(messagePanel);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(TopPanel, BorderLayout.NORTH);
		getContentPane().add(CenterPanel, BorderLayout.CENTER);
		
		// Shown before the tables are allocated; the read job and timer that fill and read them
		// start only at the end of the constructor.
		setVisible(true);
		isOnce1 = 0;
		isOnce2 = 0;
		sign1 = 0;
		sign2 = 0;
		// 1.0 so the ring buffer counts as spinning until a status reading of 0.0 arrives.
		statusRing = 1.0;
		// 0 has bit 0 clear, so low beta also counts as spinning until a reading arrives.
		statusLBQ = 0;

		// readingsHshTable
		readingsUpMaxT0 = new Hashtable<String, Double>();
		readingsUpMinT0 = new Hashtable<String, Double>();
		readingsUpMaxT1 = new Hashtable<String, Double>();
		readingsUpMinT1 = new Hashtable<String, Double>();
		readingsUpMaxT2 = new Hashtable<String, Double>();
		readingsUpMinT2 = new Hashtable<String, Double>();
		readingsUpMaxT3 = new Hashtable<String, Double>();
		readingsUpMinT3 = new Hashtable<String, Double>();
		readingsUpMaxT4 = new Hashtable<String, Double>();
		readingsUpMinT4 = new Hashtable<String, Double>();
		readingsLoMaxT0 = new Hashtable<String, Double>();
		readingsLoMinT0 = new Hashtable<String, Double>();
		readingsLoMaxT1 = new Hashtable<String, Double>();
		readingsLoMinT1 = new Hashtable<String, Double>();
		readingsLoMaxT2 = new Hashtable<String, Double>();
		readingsLoMinT2 = new Hashtable<String, Double>();
		readingsLoMaxT3 = new Hashtable<String, Double>();
		readingsLoMinT3 = new Hashtable<String, Double>();
		readingsLoMaxT4 = new Hashtable<String, Double>();
		readingsLoMinT4 = new Hashtable<String, Double>();
		readingsUpMax0 = new Hashtable<String, Double>();
		readingsUpMax1 = new Hashtable<String, Double>();
		readingsUpMax2 = new Hashtable<String, Double>();
		readingsUpMax3 = new Hashtable<String, Double>();
		readingsUpMax4 = new Hashtable<String, Double>();
		readingsUpMin0 = new Hashtable<String, Double>();
		readingsUpMin1 = new Hashtable<String, Double>();
		readingsUpMin2 = new Hashtable<String, Double>();
		readingsUpMin3 = new Hashtable<String, Double>();
		readingsUpMin4 = new Hashtable<String, Double>();
		readingsUpNow0 = new Hashtable<String, Double>();
		readingsUpNow1 = new Hashtable<String, Double>();
		readingsUpNow2 = new Hashtable<String, Double>();
		readingsUpNow3 = new Hashtable<String, Double>();
		readingsUpNow4 = new Hashtable<String, Double>();
		readingsLoMax0 = new Hashtable<String, Double>();
		readingsLoMax1 = new Hashtable<String, Double>();
		readingsLoMax2 = new Hashtable<String, Double>();
		readingsLoMax3 = new Hashtable<String, Double>();
		readingsLoMax4 = new Hashtable<String, Double>();
		readingsLoMin0 = new Hashtable<String, Double>();
		readingsLoMin1 = new Hashtable<String, Double>();
		readingsLoMin2 = new Hashtable<String, Double>();
		readingsLoMin3 = new Hashtable<String, Double>();
		readingsLoMin4 = new Hashtable<String, Double>();
		readingsLoNow0 = new Hashtable<String, Double>();
		readingsLoNow1 = new Hashtable<String, Double>();
		readingsLoNow2 = new Hashtable<String, Double>();
		readingsLoNow3 = new Hashtable<String, Double>();
		readingsLoNow4 = new Hashtable<String, Double>();
		// Seven tap blocks of 360 entries, matching the seven offsets initCLRingJob requests per
		// device.
		readingsRingCL = new Hashtable[2520];
		for( int i = 0; i < 2520; i++ ) 
			readingsRingCL[i] = new Hashtable();
		readingsLBQCL = new Hashtable[360];
		for( int i = 0; i < 360; i++ ) 
			readingsLBQCL[i] = new Hashtable();
		// 330 = five blocks of 66 columns; Java zero-fills new arrays, so the loop below only
		// repeats that for the first 198.
		dataRingUp = new double[330];
		dataRingLo = new double[330];
		for (int i = 0; i < 66*3; i++)
		{
			dataRingUp[i] = 0.0;
			dataRingLo[i] = 0.0;		
		}
		limitRead = new double[4];
		limitPlot = new double[4];
		// Defaults for the ring (±500) and low beta (±50) axes, in limitRead's index layout.
		limitPlot[0] = -500.0;
		limitPlot[1] = 500.0;
		limitPlot[2] = -50.0;
		limitPlot[3] = 50.0;


		// Entries are created up front so moveDataRingCB and moveDataLBQCL can write into any
		// index without null checks.
		ringCL = new CLDataRing[360];
		LBQCL = new CLDataLBQ[360]; 
		for (int i = 0; i < 360; i++)
		{
			ringCL[i] = new CLDataRing();
			LBQCL[i] = new CLDataLBQ();
		}
		
		try 
		{ 
			// Starts the repeating read of the ring trip limits; when the DAE is not connected
			// initJob creates no job and nothing starts. Failures are only printed, so the window
			// still opens.
			initJob(devicesLimitR);
			if( job != null )
				startJob();
		} 
		catch( Exception e ) 
		{ 
			System.out.println(e); 
			System.out.println("exception in plotRing block"); 
		}

		// From here daeStatusChange stops the read job whenever the DAE status becomes anything
		// other than 2.
		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
		Timer displayTimer = new Timer();
		// First run after 2 s, then every updateTime ms; java.util.Timer runs the task on its own
		// thread, which is why Updater hands its work to invokeLater.
		displayTimer.schedule(new Updater(), 2000, updateTime);
		// Sleeps up to a second on the constructing thread before returning.
		randomWait();	
	} 

	/**
	 * Queries the ring reset time for house A1 and returns element 1 of the result as text, or the
	 * empty string when the query throws SQLException.
	 */
	public String getTevResetTime()
	{
		String resetTime = "";
		try
		{
			CachedResultSet time = ADBS.executeQuery("SELECT vtg from appdb.qpmowner.qpm_resets where house ='A1'");
			resetTime = time.get(1).toString();
		}
		catch (SQLException e)
		{
			System.out.println(e.getMessage());
		}
		return resetTime;
	}
	
	/**
	 * Low beta counterpart of getTevResetTime, reading the lbqpm table for house BA.
	 */
	public String getLBResetTime()
	{
		String resetTime = "";
		try
		{
			CachedResultSet time = ADBS.executeQuery("SELECT vtg from appdb.qpmowner.lbqpm_resets where house ='BA'");
			resetTime = time.get(1).toString();
		}
		catch (SQLException e)
		{
			System.out.println(e.getMessage());
		}
		return resetTime;
	}
	
	// Refreshes the clock and any open real time plot
	class Updater extends TimerTask
	{
		@Override
        public void run()
		{
			// Runs on the Timer's thread, not the Swing event thread, so the refresh is handed to
			// the event thread.
			SwingUtilities.invokeLater(() -> {
				// The clock updates on every tick, whether or not data has arrived.
				timeLabel.setText (new Date().toString());
				if ( isOnce1 == 1 )
				{
					// Needs every VTG and VTGT key present; see moveData1. Otherwise this tick is
					// skipped.
					try
					{
						moveData1();
						// rplot is non-null here because isOnce1 is set only after plotRing1 has
						// created it.
						rplot.updateData(dataRingUp, dataRingLo); 
					}
					catch( NullPointerException e ) { System.out.println("ring data not complete yet"); }
				}
				// lbVTGPlot is non-null once isOnce2 is 1, for the same reason; the plot gets
				// whatever lowBetaVtg holds, with zeros where no reading has arrived.
				if ( isOnce2 == 1 )
					lbVTGPlot.updateData(lowBetaVtg);
			});
		}
	}


	/*
	 * Creates a repeating read job for the given devices
	 */
	public void initJob( String[] devices ) 
	throws Exception 
	{
		// When not connected it prints and returns without touching job, so the field keeps
		// whatever job it held before.
		if( !ApplicationManager.getDaeSupport().isConnected() ) 
		{
			System.out.println( "First connect to the DAE" );
			return; 
		}
		
		// A null user is turned into an exception, which every caller catches and prints.
		DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
		if( user == null ) {throw new Exception("connection is unavailable"); }

		//   item
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// One item per device, built with the one-argument AcceleratorDevice constructor and no
		// length or offset.
		for (int i=0; i<devices.length; i++) 
		{
			AcceleratorDevice name = new AcceleratorDevice( devices[i]);
			item.addDevice( name );
		}	
		//source, disposition, event, control, job
		DataSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition( this );
		// DeltaTimeEvent(updateTime) makes the read repeat every 2000 ms.
		DeltaTimeEvent event = new DeltaTimeEvent( updateTime );
		DaqJobControl control = new DaqJobControl();
		// Overwrites job; the caller must already have stopped the old one.
		job = new DaqJob( from, to, item, event, user, control );
	}

	/*
	 * Creates a one-shot read job for the given devices,
	 * length and offset
	 */
	public void initJob( String[] devices, int length, int offset
	) 
	throws Exception 
	{
		// One-shot variant with the same connection checks: each device is read once at the given
		// length and offset. isBuffStopped uses it to read 1440 elements of each low beta buffer
		// device.
		if( !ApplicationManager.getDaeSupport().isConnected() ) 
		{
			System.out.println( "First connect to the DAE" );
			return; 
		}
		
		DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
		if( user == null ) throw new Exception("connection is unavailable");

		//   item
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i=0; i<devices.length; i++) 
		{
			// 12 is passed unchanged to every one-shot read, here and in initCLRingJob.
			AcceleratorDevice name = new AcceleratorDevice(devices[i],12,length, offset);
			item.addDevice( name );
		}	
		//source, disposition, once, control, job
		DataSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition( this );
		// OnceImmediateEvent makes this a single read, unlike the repeating DeltaTimeEvent of the
		// first initJob.
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		job = new DaqJob( from, to, item, event, user, control );
	}
	
	/*
	 * Creates a one-shot read job for the ring circular buffer,
	 * seven taps per device
	 */
	public void initCLRingJob( String[] devices, int length, int offset
	) 
	throws Exception 
	{
		// Requests seven reads of every device, each at its own offset, so readings can tell the
		// taps apart by offset alone.
		if( !ApplicationManager.getDaeSupport().isConnected() ) 
		{
			System.out.println( "First connect to the DAE" );
			return; 
		}
		
		DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
		if( user == null ) throw new Exception("connection is unavailable");

		//   item
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i=0; i<devices.length; i++) 
		{
			for( int j= 0; j < 7; j++)
			{
				// Offset is 31 + j + 3840*(offset+1); with offset 0, as plotRing2 passes, taps j =
				// 0 to 6 get 3871 to 3877. readings recovers j as getOffset() - 3871, which
				// assumes offset 0.
				AcceleratorDevice name = new AcceleratorDevice(devices[i],12,length, 31+j+3840*(offset+1));
				item.addDevice( name );
			}
		}	
		//source, disposition, once, control, job
		DataSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition( this );
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		// Replaces job like the other builders.
		job = new DaqJob( from, to, item, event, user, control );
	}
	
	/*
	 * Creates a job writing one setting to every device
	 */
	public void initSetJob( String[] setdevices, int setting, int length , int offset 
	) 
	{
		// Writes one Double setting to every device at the given length and offset; resetRing uses
		// it with 5, length 2, offset 0. A missing connection is only printed, and the job is
		// built even when the user is null.
		if( !ApplicationManager.getDaeSupport().isConnected() ) 
		{	
			System.out.println("First Connect to DAE");
		}
		DaqUser	user    = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();	
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
	
		// 13 is also the argument the limit writes below use.
		for( int i = 0; i < setdevices.length; i++ )
			item.addDevice(new AcceleratorDevice( setdevices[i], 13, length , offset, new SettingHolder(new Double( setting ))));
		
		DataSource from   = new UserSettingSource();
		// The write result goes to an AcceleratorDisposition rather than to this object.
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent        event  = new OnceImmediateEvent();
		DaqJobControl             control   = new DaqJobControl();
		setJob = new DaqJob( from, to, item, event, user, control );
	}
	
	/*
	 * Creates a job for resetting
	 */
	public void initSetJob( String[] setdevices, int setting
	) 
	{
		// Reset write for low beta: each device gets an Integer setting with arguments 3, 4, 0.
		// setJob is replaced only when a DAQ user exists; otherwise the previous setJob stays.
		if( !ApplicationManager.getDaeSupport().isConnected() ) 
		{
			System.out.println("First Connect to DAE");
		}
		DaqUser	user    = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();	
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for( int i = 0; i < setdevices.length; i++ )
			item.addDevice(new AcceleratorDevice( setdevices[i], 3, 4, 0, new SettingHolder( new Integer(setting))));
		DataSource from   = new UserSettingSource();
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent        event  = new OnceImmediateEvent();
		DaqJobControl             control   = new DaqJobControl();
		if( user != null )
		{
			setJob = new DaqJob( from, to, item, event, user, control );
		}
	}
	
	/*
	 * Creates a job for writing low and high limits
	 */
	public void initSetJob( String[] setdevices, double setting1, double setting2,
	 int length , int offset 
	) 
	{
		// Limit write: every device gets eight low/high pairs. With offset 0, setting1 goes to
		// offsets 0, 4, ..., 28 and setting2 to 2, 6, ..., 30, giving 16 items per device and 384
		// for the 24 ring devices.
		if( !ApplicationManager.getDaeSupport().isConnected() ) 
		{
			System.out.println("First Connect to DAE");
		}
		DaqUser	user    = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();	
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for( int i = 0; i < setdevices.length; i++ )
			for (int j = 0; j < 8; j++)
			{
				item.addDevice(new AcceleratorDevice( setdevices[i], 13, length , offset + j*4, new SettingHolder(new Double( setting1 ))));
				item.addDevice(new AcceleratorDevice( setdevices[i], 13, length , offset + 2 + j*4, new SettingHolder(new Double( setting2 ))));
			}
		DataSource from   = new UserSettingSource();
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent        event  = new OnceImmediateEvent();
		DaqJobControl             control   = new DaqJobControl();
		// As in the reset overload, a null user leaves setJob as it was.
		if( user != null )
		{
			setJob = new DaqJob( from, to, item, event, user, control );
		}
	}

	//
	public void startJob() 
	{ 
		// Starts the shared job and waits for its setup before returning; any exception, including
		// a NullPointerException when job is null, is printed and not rethrown.
		try { job.start(); job.waitForSetup(); } 
		catch( Exception e ) { System.out.println("exception ="+e); }
	}

	//
	public void stopJob() 
	{
		// Stops the shared job; any error, including a null job, is only printed.
		try { job.stop(); } 
		catch( Exception e ) { System.out.println(e.getMessage()); }
	}

	//
	public void startJob( DaqJob j ) 
	{ 
		// Same as startJob() for a given job; the reset and limit actions pass setJob.
		try { j.start(); j.waitForSetup(); } 
		catch( Exception e ) { System.out.println("exception ="+e); }
	}

	//
	public void stopJob( DaqJob j ) 
	{
		try { j.stop(); } 
		catch( Exception e ) { System.out.println(e.getMessage()); }
	}

	/*
	 * Reads array data from the hardware devices
	 * and populates the readings tables
	 */
	@Override
	public void readings( WhatDaq device, int element, int error,
			Date timestamp, CollectionContext context, double[] results) 
			{

		// Dispatches on the device name. Each branch either files scaled values into the
		// hashtables under the trimmed device name or writes straight into arrays and status
		// fields. A nonzero error only prints the error text and leaves every table unchanged.
		String errorSign = null;
		// Scratch buffer for the scaled values; the VTG branches scale exactly 24 results into it.
		double[] Data = new double[24];
		for (int i = 0 ; i < 24; i++)
		{
			Data[i] = 0.0;
		}
		// valueRingCL and valueLBQCL are rebuilt on every call; only the matching buffer branch
		// fills one of them.
		double[] valueRingCL = new double[360];
		for (int i = 0 ; i < 360; i++)
		{
			valueRingCL[i] = 0.0;
		}
		double[] valueLBQCL = new double[360];
		for (int i = 0 ; i < 360; i++)
		{
			valueLBQCL[i] = 0.0;
		}
		if (error == 0) 
		{ 
			// Devices with two slots on each side. Results come as triples per slot: lower slot 0
			// at 0-2, lower slot 1 at 3-5, upper slot 1 at 6-8 and upper slot 0 at 9-11, each
			// triple going to the Min, Now and Max tables in that order.
			if (    device.getDeviceName().equals("T:QAVTG") ||
					device.getDeviceName().equals("T:QEVTG") ||
                    device.getDeviceName().equals("T:QIVTG") ||
                    device.getDeviceName().equals("T:QMVTG") ||
                    device.getDeviceName().equals("T:QQVTG") ||
                    device.getDeviceName().equals("T:QUVTG") ||
                    device.getDeviceName().equals("T:QDVTG") ||
                    device.getDeviceName().equals("T:QHVTG") ||
                    device.getDeviceName().equals("T:QLVTG") ||
                    device.getDeviceName().equals("T:QPVTG") ||
                    device.getDeviceName().equals("T:QTVTG") ||
                    device.getDeviceName().equals("T:QXVTG"))   
			{ 
				// Each raw value is divided by 11.71875, the same factor setBack multiplies by
				// when writing ring limits; a raw 117.1875 becomes 10.0.
				for( int i = 0; i < 24; i++)
				{
					Data[i] = results[i]/11.71875;
				}
				String key = device.getDeviceName().trim();
				// remove before put leaves the same result as put alone: one entry per device,
				// replaced on each reading.
				readingsUpMax0.remove(key);
				readingsUpMax0.put(key,	new Double( Data[11] ) );
				readingsUpMax1.remove(key);
			    readingsUpMax1.put(key,	new Double( Data[8] ) );
			    readingsUpMin0.remove(key);
				readingsUpMin0.put(key,	new Double( Data[9] ) );
				readingsUpMin1.remove(key);
				readingsUpMin1.put(key, new Double( Data[6] ) );
				readingsUpNow0.remove(key);
				readingsUpNow0.put(key,	new Double( Data[10] ) );
				readingsUpNow1.remove(key);
				readingsUpNow1.put(key,	new Double( Data[7] ) );
				readingsLoMax0.remove(key);
				readingsLoMax0.put(key,	new Double( Data[2] ) );
				readingsLoMax1.remove(key);
				readingsLoMax1.put(key,	new Double( Data[5] ) );
				readingsLoMin0.remove(key);
				readingsLoMin0.put(key,	new Double( Data[0] ) );
				readingsLoMin1.remove(key);
				readingsLoMin1.put(key,	new Double( Data[3] ) );
				readingsLoNow0.remove(key);
				readingsLoNow0.put(key,	new Double( Data[1] ) );
				readingsLoNow1.remove(key);
				readingsLoNow1.put(key,	new Double( Data[4] ) );
				if (device.getDeviceName().equals("T:QXVTG"))
					sign1 = 1;
			}
		
			else if (   device.getDeviceName().equals("T:QBVTG") ||
					    device.getDeviceName().equals("T:QFVTG") ||
			            device.getDeviceName().equals("T:QJVTG") ||
			            device.getDeviceName().equals("T:QNVTG") ||
			            device.getDeviceName().equals("T:QRVTG") ||
			            device.getDeviceName().equals("T:QVVTG"))
			{  
				// Devices with five lower slots and two upper: lower slots 0 to 4 take the triples
				// at 0, 3, 6, 9 and 12, upper slot 1 the triple at 15 and upper slot 0 the one at
				// 18, each ordered Min, Now, Max.
				for( int i = 0; i < 24; i++)
				{
					Data[i] = results[i]/11.71875;
				}
				String key = device.getDeviceName().trim();
				readingsUpMax0.remove(key);
				readingsUpMax0.put(key,	new Double( Data[20] ) );
				readingsUpMax1.remove(key);
				readingsUpMax1.put(key,	new Double( Data[17] ) );
				readingsUpMin0.remove(key);
				readingsUpMin0.put(key,	new Double( Data[18] ) );
				readingsUpMin1.remove(key);
				readingsUpMin1.put(key,	new Double( Data[15] ) );
				readingsUpNow0.remove(key);
				readingsUpNow0.put(key,	new Double( Data[19] ) );
				readingsUpNow1.remove(key);
				readingsUpNow1.put(key,	new Double( Data[16] ) );
				//
				readingsLoMax0.remove(key);
				readingsLoMax0.put(key,	new Double( Data[2] ) );
				readingsLoMax1.remove(key);
				readingsLoMax1.put(key,	new Double( Data[5] ) );
				readingsLoMax2.remove(key);
				readingsLoMax2.put(key,	new Double( Data[8] ) );
				readingsLoMax3.remove(key);
				readingsLoMax3.put(key,	new Double( Data[11] ) );
				readingsLoMax4.remove(key);
				readingsLoMax4.put(key,	new Double( Data[14] ) );
				//
				readingsLoMin0.remove(key);
				readingsLoMin0.put(key,	new Double( Data[0] ) );
				readingsLoMin1.remove(key);
				readingsLoMin1.put(key,	new Double( Data[3] ) );
				readingsLoMin2.remove(key);
				readingsLoMin2.put(key,	new Double( Data[6] ) );
				readingsLoMin3.remove(key);
				readingsLoMin3.put(key,	new Double( Data[9] ) );
				readingsLoMin4.remove(key);
				readingsLoMin4.put(key,	new Double( Data[12] ) );
				//
				readingsLoNow0.remove(key);
				readingsLoNow0.put(key,	new Double( Data[1] ) );
				readingsLoNow1.remove(key);
				readingsLoNow1.put(key,	new Double( Data[4] ) );
				readingsLoNow2.remove(key);
				readingsLoNow2.put(key,	new Double( Data[7] ) );
				readingsLoNow3.remove(key);
				readingsLoNow3.put(key,	new Double( Data[10] ) );
				readingsLoNow4.remove(key);
				readingsLoNow4.put(key,	new Double( Data[13] ) );
				}
			
			else if (   device.getDeviceName().equals("T:QCVTG") ||
					    device.getDeviceName().equals("T:QGVTG") ||
			            device.getDeviceName().equals("T:QKVTG") ||
			            device.getDeviceName().equals("T:QOVTG") ||
                        device.getDeviceName().equals("T:QSVTG") ||
				        device.getDeviceName().equals("T:QWVTG"))
            {
				// Devices with five upper slots and two lower: lower slots 0 and 1 at 0 and 3,
				// then upper slots 4 down to 0 at 6, 9, 12, 15 and 18, each triple ordered Min,
				// Now, Max.
				for( int i = 0; i < 24; i++)
				{
					Data[i] = results[i]/11.71875;
				}
				String key = device.getDeviceName().trim();
				readingsUpMax0.remove(key);
				readingsUpMax0.put(key,	new Double( Data[20] ) );
				readingsUpMax1.remove(key);
				readingsUpMax1.put(key,	new Double( Data[17] ) );
				readingsUpMax2.remove(key);
				readingsUpMax2.put(key,	new Double( Data[14] ) );
				readingsUpMax3.remove(key);
				readingsUpMax3.put(key,	new Double( Data[11] ) );
				readingsUpMax4.remove(key);
				readingsUpMax4.put(key,	new Double( Data[8] ) );
				//
				readingsUpMin0.remove(key);
				readingsUpMin0.put(key,	new Double( Data[18] ) );
				readingsUpMin1.remove(key);
				readingsUpMin1.put(key,	new Double( Data[15] ) );
				readingsUpMin2.remove(key);
				readingsUpMin2.put(key,	new Double( Data[12] ) );
				readingsUpMin3.remove(key);
				readingsUpMin3.put(key,	new Double( Data[9] ) );
				readingsUpMin4.remove(key);
				readingsUpMin4.put(key,	new Double( Data[6] ) );
				//
				readingsUpNow0.remove(key);
				readingsUpNow0.put(key,	new Double( Data[19] ) );
				readingsUpNow1.remove(key);
				readingsUpNow1.put(key,	new Double( Data[16] ) );
				readingsUpNow2.remove(key);
				readingsUpNow2.put(key,	new Double( Data[13] ) );
				readingsUpNow3.remove(key);
				readingsUpNow3.put(key,	new Double( Data[10] ) );
				readingsUpNow4.remove(key);
				readingsUpNow4.put(key,	new Double( Data[7] ) );
				//
				readingsLoMax0.remove(key);
				readingsLoMax0.put(key,	new Double( Data[2] ) );
				readingsLoMax1.remove(key);
				readingsLoMax1.put(key,	new Double( Data[5] ) );
				//
				readingsLoMin0.remove(key);
				readingsLoMin0.put(key,	new Double( Data[0] ) );
				readingsLoMin1.remove(key);
				readingsLoMin1.put(key,	new Double( Data[3] ) );
				//
				readingsLoNow0.remove(key);
				readingsLoNow0.put(key,	new Double( Data[1] ) );
				readingsLoNow1.remove(key);
				readingsLoNow1.put(key,	new Double( Data[4] ) );
				}
			else if (   device.getDeviceName().endsWith("VTG") && device.getDeviceName().startsWith("C"))
			{ 
				// Low beta VTG arrays: the first three results, unscaled, go to row 0 at columns
				// 3k to 3k+2, where k is the house's position in BA, BB, BC, BD, DA, DB, DC, DD;
				// BC, for example, fills columns 6 to 8.
				if (device.getDeviceName().contains("BA"))
					for (int i = 0; i < 3; i++)
						lowBetaVtg[0][i] = results[i];
				if (device.getDeviceName().contains("BB"))
					for (int i = 3; i < 6; i++)
						lowBetaVtg[0][i] = results[i-3];
				if (device.getDeviceName().contains("BC"))
					for (int i = 6; i < 9; i++)
						lowBetaVtg[0][i] = results[i-6];
				if (device.getDeviceName().contains("BD"))
					for (int i = 9; i < 12; i++)
						lowBetaVtg[0][i] = results[i-9];
				if (device.getDeviceName().contains("DA"))
					for (int i = 12; i < 15; i++)
						lowBetaVtg[0][i] = results[i-12];
				if (device.getDeviceName().contains("DB"))
					for (int i = 15; i < 18; i++)
						lowBetaVtg[0][i] = results[i-15];
				if (device.getDeviceName().contains("DC"))
					for (int i = 18; i < 21; i++)
						lowBetaVtg[0][i] = results[i-18];
				if (device.getDeviceName().contains("DD"))
					for (int i = 21; i < 24; i++)
						lowBetaVtg[0][i] = results[i-21];
			}	
			else if(device.getDeviceName().endsWith("BCL") && device.getDeviceName().startsWith("T")) // TEV buffer status
			{
				// Ring buffer status: element 1 of the array becomes statusRing, which
				// isBuffStopped tests after its wait.
				statusRing = results[1];
			}
			else if (   device.getDeviceName().endsWith("VGX") && device.getDeviceName().startsWith("C"))
			{
				// VGX arrays interleave two rows: even results 0, 2, 4 go to row 1 and odd results
				// 1, 3, 5 to row 2, in the house's three columns; for BB, results[2] lands in
				// lowBetaVtg[1][4] and results[3] in lowBetaVtg[2][4].
				if (device.getDeviceName().contains("BA"))
					for (int i = 0; i < 6; i = i+2)
					{
						lowBetaVtg[1][i/2] = results[i];
						lowBetaVtg[2][i/2] = results[i+1];
					}
				if (device.getDeviceName().contains("BB"))
					for (int i = 0; i < 6; i = i+2)
					{
						lowBetaVtg[1][3+i/2] = results[i];
						lowBetaVtg[2][3+i/2] = results[i+1];
					}
				if (device.getDeviceName().contains("BC"))
					for (int i = 0; i < 6; i = i+2)
					{
						lowBetaVtg[1][6+i/2] = results[i];
						lowBetaVtg[2][6+i/2] = results[i+1];
					}
				if (device.getDeviceName().contains("BD"))
					for (int i = 0; i < 6; i = i+2)
					{
						lowBetaVtg[1][9+i/2] = results[i];
						lowBetaVtg[2][9+i/2] = results[i+1];
					}
				if (device.getDeviceName().contains("DA"))
					for (int i = 0; i < 6; i = i+2)
					{
						lowBetaVtg[1][12+i/2] = results[i];   
						lowBetaVtg[2][12+i/2] = results[i+1];
					}
				if (device.getDeviceName().contains("DB"))
					for (int i = 0; i < 6; i = i+2)
					{
						lowBetaVtg[1][15+i/2] = results[i];
						lowBetaVtg[2][15+i/2] = results[i+1];
					}
				if (device.getDeviceName().contains("DC"))
					for (int i = 0; i < 6; i = i+2)
					{
						lowBetaVtg[1][18+i/2] = results[i];
						lowBetaVtg[2][18+i/2] = results[i+1];
					}
				if (device.getDeviceName().contains("DD"))
					for (int i = 0; i < 6; i = i+2)
					{
						lowBetaVtg[1][21+i/2] = results[i];
						lowBetaVtg[2][21+i/2] = results[i+1];
					}
			}	
			// trip limits for device
			else if(device.getDeviceName().endsWith("VTGT"))
			{
				//
				if (selectedReal == 0)
					vHighLimit.setText(new DecimalFormat("#.0").format(results[1]/11.71875));
				// Every VTGT array overwrites limitRead[0..1] with its own scaled elements 0 and
				// 1, so the displayed ring limit is that of whichever trip-limit device reported
				// last; raw -1171.875 and 1171.875 show as -100.0 and 100.0.
				limitRead[1] = results[1]/11.71875;
				if (selectedReal == 0)
					vLowLimit.setText(new DecimalFormat("#.0").format(results[0]/11.71875));
				limitRead[0] = results[0]/11.71875;
				// Trip arrays hold a (min, max) pair per slot, min first. For two-slot devices:
				// lower slot 0 at 0-1, lower slot 1 at 2-3, upper slot 1 at 4-5 and upper slot 0
				// at 6-7.
				if (    device.getDeviceName().startsWith("T:QA") ||
						device.getDeviceName().startsWith("T:QE") ||
						device.getDeviceName().startsWith("T:QI") ||
						device.getDeviceName().startsWith("T:QM") ||
						device.getDeviceName().startsWith("T:QQ") ||
						device.getDeviceName().startsWith("T:QU") ||
						device.getDeviceName().startsWith("T:QD") ||
						device.getDeviceName().startsWith("T:QH") ||
						device.getDeviceName().startsWith("T:QL") ||
						device.getDeviceName().startsWith("T:QP") ||
						device.getDeviceName().startsWith("T:QT") ||
						device.getDeviceName().startsWith("T:QX"))   
				{ 
					for( int i = 0; i < results.length; i++)
					{
						Data[i] = results[i]/11.71875;
					}
					String key = device.getDeviceName().trim();
					readingsUpMaxT0.remove(key);
					readingsUpMaxT0.put(key,	new Double( Data[7] ) );
					readingsUpMaxT1.remove(key);
					readingsUpMaxT1.put(key,	new Double( Data[5] ) );
					readingsUpMinT0.remove(key);
					readingsUpMinT0.put(key,	new Double( Data[6] ) );
					readingsUpMinT1.remove(key);
					readingsUpMinT1.put(key,	new Double( Data[4] ) );
					readingsLoMaxT0.remove(key);
					readingsLoMaxT0.put(key,	new Double( Data[1] ) );
					readingsLoMaxT1.remove(key);
					readingsLoMaxT1.put(key,	new Double( Data[3] ) );
					readingsLoMinT0.remove(key);
					readingsLoMinT0.put(key,	new Double( Data[0] ) );
					readingsLoMinT1.remove(key);
					readingsLoMinT1.put(key,	new Double( Data[2] ) );
				}
				else if (    device.getDeviceName().startsWith("T:QB") ||
						device.getDeviceName().startsWith("T:QF") ||
						device.getDeviceName().startsWith("T:QJ") ||
						device.getDeviceName().startsWith("T:QN") ||
						device.getDeviceName().startsWith("T:QR") ||
						device.getDeviceName().startsWith("T:QV"))   
				{
					// Five lower slots: lower slots 0 to 4 at the pairs starting 0, 2, 4, 6 and 8,
					// then upper slot 1 at 10-11 and upper slot 0 at 12-13.
					for( int i = 0; i < results.length; i++) Data[i] = results[i]/11.71875;
					String key = device.getDeviceName().trim();
					readingsUpMaxT0.remove(key);
					readingsUpMaxT0.put(key,	new Double( Data[13] ) );   
					readingsUpMaxT1.remove(key);
					readingsUpMaxT1.put(key,	new Double( Data[11] ) );
					readingsUpMinT0.remove(key);
					readingsUpMinT0.put(key,	new Double( Data[12] ) );
					readingsUpMinT1.remove(key);
					readingsUpMinT1.put(key,	new Double( Data[10] ) );
					readingsLoMaxT0.remove(key);
					readingsLoMaxT0.put(key,	new Double( Data[1] ) );
					readingsLoMaxT1.remove(key);
					readingsLoMaxT1.put(key,	new Double( Data[3] ) );
					readingsLoMaxT2.remove(key);
					readingsLoMaxT2.put(key,	new Double( Data[5] ) );
					readingsLoMaxT3.remove(key);
					readingsLoMaxT3.put(key,	new Double( Data[7] ) );
					readingsLoMaxT4.remove(key);
					readingsLoMaxT4.put(key,	new Double( Data[9] ) );
					readingsLoMinT0.remove(key);
					readingsLoMinT0.put(key,	new Double( Data[0] ) );
					readingsLoMinT1.remove(key);
					readingsLoMinT1.put(key,	new Double( Data[2] ) );
					readingsLoMinT2.remove(key);
					readingsLoMinT2.put(key,	new Double( Data[4] ) );
					readingsLoMinT3.remove(key);
					readingsLoMinT3.put(key,	new Double( Data[6] ) );
					readingsLoMinT4.remove(key);
					readingsLoMinT4.put(key,	new Double( Data[8] ) );
				}
				else if (    device.getDeviceName().startsWith("T:QC") ||
						device.getDeviceName().startsWith("T:QG") ||
						device.getDeviceName().startsWith("T:QK") ||
						device.getDeviceName().startsWith("T:QO") ||
						device.getDeviceName().startsWith("T:QS") ||
						device.getDeviceName().startsWith("T:QW"))   
				{ 
					// Five upper slots: lower slots 0 and 1 at 0-1 and 2-3, then upper slots 4
					// down to 0 at 4-5, 6-7, 8-9, 10-11 and 12-13.
					for( int i = 0; i < results.length; i++)
					{
						Data[i] = results[i]/11.71875;
					}
					String key = device.getDeviceName().trim();
					readingsUpMaxT0.remove(key);
					readingsUpMaxT0.put(key,	new Double( Data[13] ) );
					readingsUpMaxT1.remove(key);
					readingsUpMaxT1.put(key,	new Double( Data[11] ) );
					readingsUpMaxT2.remove(key);
					readingsUpMaxT2.put(key,	new Double( Data[9] ) );
					readingsUpMaxT3.remove(key);
					readingsUpMaxT3.put(key,	new Double( Data[7] ) );
					readingsUpMaxT4.remove(key);
					readingsUpMaxT4.put(key,	new Double( Data[5] ) );
					readingsUpMinT0.remove(key);
					readingsUpMinT0.put(key,	new Double( Data[12] ) );
					readingsUpMinT1.remove(key);
					readingsUpMinT1.put(key,	new Double( Data[10] ) );
					readingsUpMinT2.remove(key);
					readingsUpMinT2.put(key,	new Double( Data[8] ) );
					readingsUpMinT3.remove(key);
					readingsUpMinT3.put(key,	new Double( Data[6] ) );
					readingsUpMinT4.remove(key);
					readingsUpMinT4.put(key,	new Double( Data[4] ) );
					readingsLoMaxT0.remove(key);
					readingsLoMaxT0.put(key,	new Double( Data[1] ) );
					readingsLoMaxT1.remove(key);
					readingsLoMaxT1.put(key,	new Double( Data[3] ) );
					readingsLoMinT0.remove(key);
					readingsLoMinT0.put(key,	new Double( Data[0] ) );
					readingsLoMinT1.remove(key);
					readingsLoMinT1.put(key,	new Double( Data[2] ) );
				}
			}
			// Ring Circular Buffer
			else if ( device.getDeviceName().endsWith("CRB1"))
			{ 
				// Recovers the tap 0 to 6 from the offset initCLRingJob chose; offset 3873 gives
				// tap 2.
				int tap = device.getOffset() - 3871;
				String key = device.getDeviceName().trim();	
				// Results arrive as byte pairs, low byte first. A negative low byte adds 1 to the
				// high byte, which is 256 in the combined value, so a low byte of -1 with high 0
				// combines to 256 - 1 = 255. This changes results in place.
				for ( int j = 0; j < results.length; j = j + 2 )
				{
					if( results[j] < 0 )
						results[j+1]= results[j+1] + 1;
				}
				// combine byte pairs into signed 16-bit values
				for( int i = 0; i < device.getLength(); i = i+2)
				{
					// Combines each pair as high*256 + low and maps values above 32767 to negative
					// by subtracting 65536, giving a signed 16-bit value: high 255 and low 254
					// give 65534, stored as -2. A length of 720 yields 360 values.
					if( new Double(results[i+1]*256 + results[i]).intValue() > 32767 )
					{
						valueRingCL[i/2] = new Double(results[i+1]*256 + results[i]).intValue() - 65536;
					}
					else
						valueRingCL[i/2] = results[i+1]*256 + results[i];
				}
				// Rotates by 60 entries while storing each scaled value: value i goes to entry i +
				// 60 for i below 300 and to entry i - 300 otherwise, inside the tap's block at
				// 360*tap. For tap 2, value 0 lands in slot 780 and value 300 in slot 720.
				for( int i = 0; i < (360); i++)
				{
					if( i < 360-60 )
					{
						readingsRingCL[i+360*(tap)+60].remove(key);
						readingsRingCL[i+360*(tap)+60].put(key,	new Double( valueRingCL[i]/11.71875) );
					}
					else
					{
						readingsRingCL[i+360*(tap)-(360-60)].remove(key);
						readingsRingCL[i+360*(tap)-(360-60)].put(key,	new Double( valueRingCL[i]/11.71875) );
					}
				}
			}
			else if 
			(device.getDeviceName().endsWith("VG1")||
			device.getDeviceName().endsWith("VG2")||
			device.getDeviceName().endsWith("VG3") 
			)
			{
				// Low beta buffer arrays: the first 360 results, unscaled, each go to their own
				// entry table, so results must hold at least 360 values.
				for ( int i = 0; i < 360; i++)
				{
					valueLBQCL[i] = results[i];
					String key = device.getDeviceName().trim();	
					readingsLBQCL[i].remove(key);
					readingsLBQCL[i].put(key, new Double( valueLBQCL[i]) );
				}
			}			
		}	// error
		else 
		{ 
			// A failed read is only printed; the tables keep their previous values.
			errorSign = AcnetError.getText( error );
			System.out.println(errorSign);
			System.out.println("readings failed");
		}
	} /* readings */
	
	/*
	 * Reads the low beta buffer status
	 */
	@Override
	public void reading(WhatDaq device, int element, int error,
			Date timestamp, CollectionContext context, double value) 
			{

		// Scalar readings: only names starting with C are used, setting statusLBQ; other scalar
		// devices are ignored.
		String errorSign = null;
		if (error == 0)
		{
			if(device.getDeviceName().startsWith("C")) 
				statusLBQ = value;
		}
		else
		{
			errorSign = AcnetError.getText( error );
			System.out.println(errorSign);
			System.out.println("reading failed");
		}
	}
	
	
	/*
	 * Reads the low beta limit settings
	 */
	@Override
	public void settings(WhatDaq device, int element, int error,
			Date timestamp, CollectionContext context, double[] results) 
	{  
		// Array settings from a C device give the low beta limits, element 0 low and element 1
		// high. The text fields are not touched here; they show these values when the LBQ button
		// is pressed.
		String errorSign = null;
		if (error == 0) 
		{ 	
    		if( device.getDeviceName().startsWith("C") )
    		{
    			limitRead[2] = results[0];
    			limitRead[3] = results[1];
    		}
    	}
		else {
			errorSign = AcnetError.getText( error );
			System.out.println(errorSign);
			System.out.println("setting failed");
		}
	}


	/*
	 * Reads a single low beta limit setting; the high limit is its negative
	 */
	@Override
	public void setting(WhatDaq device, int element, int error, 
			Date timestamp, CollectionContext context, double value) 
			{
		// A single-value setting from a C device sets the low limit and mirrors it as the high: a
		// setting of -20.0 gives limits -20.0 and 20.0.
		String errorSign = null;
		if (error == 0) 
		{
    		if(device.getDeviceName().startsWith("C") )
    		{
    			limitRead[2] = value;
    			limitRead[3] = value*-1.0;
    		}
    	}
		else 
		{
			errorSign = AcnetError.getText( error );
			System.out.println(errorSign);
			System.out.println("setting failed");
		}
	}
	
	
	
	@Override
	public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext context) 
	{
		// Write completions: errors are printed. A successful write to a device whose name ends in
		// QARSTR, the first of stevDevices, stamps the current short date and time into the ring
		// reset label and the qpm_resets row for house A1; other successful writes do nothing
		// here.
		DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
		DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
		String errorMessage, date;
		if(error != 0)
		{
			errorMessage =  new String("Error setting " + device.getDeviceName() + " = " + AcnetError.getText(error));
			System.out.println(errorMessage);
		}
		else
		{
			if(device.getDeviceName().endsWith("QARSTR"))
			{
				// The same date text goes to both the label and the database, so they agree.
				date = new String(defaultDate.format(new Date()).toString()+" "+shortTime.format(new Date()).toString());
				resetLabel2.setText(date);
				try
				{
					// A database failure is only printed; the label already shows the new time.
					ADBS.execute("UPDATE appdb.qpmowner.qpm_resets SET VTG = '" + date + "' where house = 'A1'");
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		}
	}

	
	
	
	/* 
	 * Moves the ring circular buffer readings into ringCL
	 */
	public int moveDataRingCB( ) 
	{
		// Builds ringCL from readingsRingCL, one CLDataRing per entry, in the 66-column layout of
		// a single block of dataRingUp and dataRingLo. A zero value never overwrites a column, and
		// a key missing from any tap slot used here throws NullPointerException on unboxing.
		// Returns 1 when entry 0's last lower column is nonzero, else 0.
		double data = 0.0;
		int adding = 0;
		// Upper slots 0 and 1 of every device. adding starts a new group of 11 columns every four
		// devices and leaves three columns after each group's third device for the five-slot upper
		// devices: i = 2 uses columns 4 and 5, columns 6 to 8 stay free for its extra slots, and i
		// = 3 starts at 9.
		for( int i = 0; i < 24; i++ ) 
		{
			// set into correct range
			if ( i < 3 ) adding = 0;
			else if ( i < 7 && i > 2 ) adding = 3;
			else if (i <  11 && i > 6 ) adding = 6;
			else if (i < 15 && i > 10 ) adding = 9;
			else if (i < 19 && i > 14 ) adding = 12;
			else if( i < 23 && i > 18) adding = 15;
			else adding = 18;

			//
			String key = CLtevDevices[i].substring(0,8);
			for (int j = 0; j < 360; j++)
			{
				// These indexes are the two-slot devices (E, H, I, L, M, P, Q, T, U, X, A, D in
				// list order); their upper slots come from taps 3 and 2, the others' from taps 6
				// and 5.
				if (i == 0 || i == 3 || i == 4 ||i == 7 || i == 8 ||	
						i == 11 || i == 12 || i == 15 || i == 16 ||
						i == 19 || i == 20 || i == 23)		
				{
					data = ( Double )readingsRingCL[j+(360*3)].get( key );
					if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingUpCL[i*2+adding] = data;
					data =( Double )readingsRingCL[j+(360*2)].get( key );
					if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingUpCL[(i*2+1)+adding] = data;
				}		
				else
				{
					data =( Double )readingsRingCL[j+(360*6)].get( key );
					if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingUpCL[i*2+adding] = data;
					data =( Double )readingsRingCL[j+(360*5)].get( key );
					if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingUpCL[(i*2+1)+adding] = data;
				}
				
			}
			
		}
		// Lower slots 0 and 1 from taps 0 and 1 for every device; here the three-column gap
		// follows the second device of each group, where the five-slot lower devices sit: i = 1
		// uses 2 and 3, and i = 2 starts at 7.
		for( int i = 0;i < 24; i++ ) 
		{
			// set into correct range
			if ( i < 2 ) adding = 0;
			else if ( i < 6 && i > 1 ) adding = 3;
			else if (i < 10 && i > 5 ) adding = 6;
			else if (i < 14 && i > 9 ) adding = 9;
			else if (i < 18 && i > 13 ) adding = 12;
			else if( i < 22 && i > 17) adding = 15;
			else adding = 18;
			//
			String key = CLtevDevices[i].substring(0,8);
			
			//
			for (int j = 0; j <360; j++)
			{
				data =( Double )readingsRingCL[j].get( key );
				if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingLoCL[i*2+adding] = data;
				data =( Double )readingsRingCL[j+(360)].get( key );
				if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingLoCL[(i*2+1) + adding] = data;
			}
		}
		//
		for( int i = 0; i < 6; i++)
		{
			// Extra lower slots of the five-slot lower devices, from taps 2, 3 and 4 into columns
			// 4 to 6 of each 11-column group.
			String key = CLtevDevicesSub2[i].substring(0,8);
			for (int j = 0; j < 360; j++)
			{
				data =( Double )readingsRingCL[j+(360*2)].get( key );
				if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingLoCL[4+i*11] = data;
				data =( Double )readingsRingCL[j+(360*3)].get( key );
				if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingLoCL[5+i*11] = data;
				data =( Double )readingsRingCL[j+(360*4)].get( key );
				if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingLoCL[6+i*11] = data;
			}
		}
		//
		for( int i = 0; i < 6; i++)
		{
			// Extra upper slots of the five-slot upper devices, from taps 4, 3 and 2 into columns
			// 6 to 8 of each group.
			String key = CLtevDevicesSub3[i].substring(0,8);
			for (int j = 0; j < 360; j++)
			{
				data =( Double )readingsRingCL[j+(360*4)].get( key );
				if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingUpCL[6+i*11] = data;
				data =( Double )readingsRingCL[j+(360*3)].get( key );
				if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingUpCL[7+i*11] = data;
				data =( Double )readingsRingCL[j+(360*2)].get( key );
				if( Double.compare( data, 0.0) != 0 ) ringCL[j].dataRingUpCL[8+i*11] = data;
			}
		}
		// Column 65 of entry 0 is the last device's lower slot 1, so a nonzero value there is
		// taken to mean the data is loaded.
		if( ringCL[0].dataRingLoCL[65] == 0.0) return 0;
		else return 1;
	}
	
	/* 
	 * Moves the real time readings into dataRingUp and dataRingLo
	 */
	public int moveData1( ) 
	{
		
		// Builds dataRingUp and dataRingLo from the hashtables. A device's slot has the same
		// column in each of the five 66-wide blocks: Max at 0, Now at 66, Min at 132, MinT at 198
		// and MaxT at 264. Zero values are skipped so the column keeps its last value; a key
		// missing from any table throws NullPointerException, which both callers catch.
		int adding = 0;    
		// Upper slots 0 and 1 of all 24 devices; column = 2i + slot + adding, where adding grows
		// by 3 every four devices after the third, leaving room for the five-slot upper devices.
		// For i = 5 the columns are 13 and 14, and its Now values go to 79 and 80.
		for( int i = 0; i < 24; i++ )  
		{
			// set into correct range
			if ( i < 3 ) adding = 0;
			else if ( i < 7 && i > 2 ) adding = 3;
			else if (i <  11 && i > 6 ) adding = 6;
			else if (i < 15 && i > 10 ) adding = 9;
			else if (i < 19 && i > 14 ) adding = 12;
			else if( i < 23 && i > 18) adding = 15;
			else adding = 18;
			// 
			String key = tevDevices[i].substring(0,7);
			// Trip keys are eight characters and VTG keys seven, matching how readings stored
			// them.
			String tripKey = tevLDevices[i].substring(0,8);
			double data = readingsUpMax0.get( key ).doubleValue();   
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[i*2+adding] = data;  
			data = readingsUpNow0.get( key ).doubleValue(); 
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(66 + i*2)+adding] = data;
			data = readingsUpMin0.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(132 + i*2)+adding] = data;
			data = readingsUpMaxT0.get( tripKey ).doubleValue(); 
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(264 + i*2)+adding] = data;  
			data = readingsUpMinT0.get( tripKey ).doubleValue(); 
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(198 + i*2)+adding] = data;  
			//
			data = readingsUpMax1.get( key ).doubleValue();   
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(1 + i*2)+adding] = data;  
			data = readingsUpNow1.get( key ).doubleValue(); 
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(67 + i*2)+adding] = data;
			data = readingsUpMin1.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(133 + i*2)+adding] = data;
			data = readingsUpMaxT1.get( tripKey ).doubleValue(); 
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(265 + i*2)+adding] = data;
			data = readingsUpMinT1.get( tripKey ).doubleValue();  
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(199 + i*2)+adding] = data;  
			}
		// Lower slots 0 and 1; here the gap follows the second device in each group of four, for
		// the five-slot lower devices.
		for( int i = 0; i < 24; i++ )
		{
			// set into correct range
			if ( i < 2 ) adding = 0;
			else if ( i < 6 && i > 1 ) adding = 3;
			else if (i < 10 && i > 5 ) adding = 6;
			else if (i < 14 && i > 9 ) adding = 9;
			else if (i < 18 && i > 13 ) adding = 12;
			else if( i < 22 && i > 17) adding = 15;
			else adding = 18;
			//
			String key = tevDevices[i].substring(0,7);
			String tripKey = tevLDevices[i].substring(0,8);
			double data= readingsLoMax0.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[i*2+adding] = data;
			data = readingsLoNow0.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(66 + i*2)+adding] = data;
			data = readingsLoMin0.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(132 + i*2)+adding] = data;
			data = readingsLoMaxT0.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(264 + i*2)+adding] = data;
			data = readingsLoMinT0.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(198 + i*2)+adding] = data;
			//
			data = readingsLoMax1.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(1 + i*2)+adding] = data;
			data = readingsLoNow1.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(67 + i*2)+adding] = data;
			data = readingsLoMin1.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(133 + i*2)+adding] = data;
			data = readingsLoMaxT1.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(265 + i*2)+adding] = data;
			data = readingsLoMinT1.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(199 + i*2)+adding] = data;
		}
		//
		for( int i = 0; i < 6; i++ ) 
		{		 
			// Extra lower slots 2 to 4 of the five-slot lower devices, into columns 4 + 11i to 6 +
			// 11i of every block.
			String key = tevDevicesSub2[i].substring(0,7);
			String tripKey = tevLDevicesSub2[i].substring(0,8);
			//
			double data = readingsLoMax2.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[4+i*11] = data;
			data = readingsLoNow2.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(70 + i*11)] = data;
			data = readingsLoMin2.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(136 + i*11)] = data;
			data = readingsLoMaxT2.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(268 + i*11)] = data;
			data = readingsLoMinT2.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(202 + i*11)] = data;
			//
			data = readingsLoMax3.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(5 + i*11)] = data;
			data = readingsLoNow3.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(i*11 + 71)] = data;
			data = readingsLoMin3.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(i*11 + 137)] = data;
			data = readingsLoMaxT3.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(269 + i*11)] = data;
			data = readingsLoMinT3.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(203 + i*11)] = data;
			//
			data = readingsLoMax4.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(6 + i*11)] = data;
			data = readingsLoNow4.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(i*11 + 72)] = data;
			data = readingsLoMin4.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(i*11 + 138)] = data;
			data = readingsLoMaxT4.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(270 + i*11)] = data;
			data = readingsLoMinT4.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingLo[(204 + i*11)] = data;
		}
		//
		for( int i = 0;i < 6; i++ ) 
		{
			//
			String key = tevDevicesSub3[i].substring(0,7);
			// Extra upper slots 2 to 4 of the five-slot upper devices, into columns 6 + 11i to 8 +
			// 11i of every block.
			String tripKey = tevLDevicesSub3[i].substring(0,8);
			//
			double data = readingsUpMax2.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[6+i*11] = data;
			data = readingsUpNow2.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(72 + i*11)] = data;
			data = readingsUpMin2.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(138 + i*11)] = data;
			data = readingsUpMaxT2.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(270 + i*11)] = data;
			data = readingsUpMinT2.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(204 + i*11)] = data;
			//
			data = readingsUpMax3.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(7 + i*11)] = data;
			data = readingsUpNow3.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(i*11 + 73)] = data;
			data = readingsUpMin3.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(i*11 + 139)] = data;
			data = readingsUpMaxT3.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(271 + i*11)] = data;
			data = readingsUpMinT3.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(205 + i*11)] = data;
			//
			data = readingsUpMax4.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(8 + i*11)] = data;
			data = readingsUpNow4.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(i*11 + 74)] = data;
			data = readingsUpMin4.get( key ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(i*11 + 140)] = data;
			data = readingsUpMaxT4.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(272 + i*11)] = data;
			data = readingsUpMinT4.get( tripKey ).doubleValue();
			if( Double.compare( data, 0.0) != 0 ) dataRingUp[(206 + i*11)] = data;
		}
		// dataRingLo[66] is the Now value of the first device's lower slot 0; zero there is taken
		// to mean no data yet.
		if( dataRingLo[66] == 0 ) return 0;
		else return 1;
	} 
	
	//
	public int moveDataLBQCL( ) 
	{	
		// For each entry, copies each device's value into buffData[j] unless it is zero, then
		// splits buffData into the eight three-value house arrays; a device missing from an entry
		// table throws NullPointerException.
		for( int i = 0; i < 360; i++ )
		{
			for( int j = 0; j < 24; j++)
			{
				String key = CLlqpmDevices[j].substring(0,8);
				double data = ( Double )readingsLBQCL[i].get( key );
				if( Double.compare( data, 0.0) != 0 ) 
					LBQCL[i].buffData[j]=data;
			}
			for( int j = 0; j < 3; j++)
			{
				LBQCL[i].buffBA[j] = LBQCL[i].buffData[j];
				LBQCL[i].buffBB[j] = LBQCL[i].buffData[j+3];
				LBQCL[i].buffBC[j] = LBQCL[i].buffData[j+6];
				LBQCL[i].buffBD[j] = LBQCL[i].buffData[j+9];
				LBQCL[i].buffDA[j] = LBQCL[i].buffData[j+12];
				LBQCL[i].buffDB[j] = LBQCL[i].buffData[j+15];
				LBQCL[i].buffDC[j] = LBQCL[i].buffData[j+18];
				LBQCL[i].buffDD[j] = LBQCL[i].buffData[j+21];
			}
		}
		// Zero at entry 0 for both BA and DA is taken to mean no data.
		if( LBQCL[0].buffDA[0] == 0.0 && LBQCL[0].buffBA[0] == 0.0) return 0;
		else return 1;
		
	}


    //
	public void plot1(int s) 
	{ 
		// 0 selects the ring; any other value selects low beta.
		if( s == 0) plotRing1();
		else plotLBQ1();
	}

	
	//                              
	public void plotRing1( ) 
	{
		// Replaces the shared job with a repeating read of the 24 ring VTG arrays, which ends the
		// trip-limit read the constructor started.
		try 
		{ 
			if( job != null )	stopJob( );
			initJob( tevDevices);
			if( job != null )	startJob();
		} 
		catch( Exception e )   { System.out.println(e);	System.out.println("exception in plotRing block"); }

		// RingPlot gets the axis limits and the trip-limit field texts. Changed axes rebuild the
		// window; otherwise the existing one is revalidated and focused.
		if( rplot == null) rplot = new RingPlot( limitPlot[0],
				limitPlot[1], vLowLimit.getText(), vHighLimit.getText() );
		else if (  limitChanged == true )
		{
			rplot.dispose();
			rplot = new RingPlot( limitPlot[0],
					limitPlot[1], vLowLimit.getText(), vHighLimit.getText() );
			limitChanged = false;
		}
		else
		{
			rplot.validate();
			rplot.requestFocus();
		}
		// Skipped if any VTG or VTGT key has not yet arrived; see moveData1.
		isOnce1 = 1;
		try
		{
			// Draws at once only when moveData1 reports data; otherwise the Updater draws once
			// every key has arrived.
			if( moveData1() != 0 )
				rplot.updateData(dataRingUp, dataRingLo);
		}
		catch( NullPointerException e ) { System.out.println("ring data not complete yet"); }
		return;
	}
	
	//                              
	public void plotLBQ1( ) 
	{
		// Replaces the shared job with a repeating read of the low beta VTG and VGX arrays.
		try 
		{ 
			if( job != null )	stopJob( );
			initJob( rlqpmDevices );
			if( job != null )	startJob();
		} 
		catch( Exception e ) { System.out.println(e); System.out.println("exception in plotLBQ1 block"); }
		
		// With unchanged limits the existing window is kept, and in every case it is updated at
		// once with whatever lowBetaVtg holds.
		if( lbVTGPlot == null) lbVTGPlot = new LBQPlot( limitPlot[2],
				limitPlot[3], limitRead[2], limitRead[3] );
		else if (  limitChanged == true )
		{
			lbVTGPlot.dispose();
			lbVTGPlot = new LBQPlot( limitPlot[2],
					limitPlot[3], limitRead[2], limitRead[3] );
			limitChanged = false;
		}
		lbVTGPlot.updateData(lowBetaVtg);
		// From now on the Updater refreshes the low beta plot as well.
		isOnce2 = 1;
		return;

	}

	//
	public void upDateLimit(int s) 
	{ 
		// Shows the stored limits of the chosen source, formatted by Double.toString.
		if (s == 0)
		{
			vHighLimit.setText(Double.toString(limitRead[1]));
			vLowLimit.setText(Double.toString(limitRead[0]));
		}
		else
		{
			vHighLimit.setText(Double.toString(limitRead[3]));
			vLowLimit.setText(Double.toString(limitRead[2]));
		}
	}
	
	//
	public void setBack(int s) 
	{
		// Parses the fields into limitRead for the chosen source and writes them. Ring limits are
		// multiplied by 11.71875, undoing the division in readings, so 10.0 is written as
		// 117.1875; low beta limits are written as typed. The read job keeps running. Non-numeric
		// text throws NumberFormatException, which is printed before any write job is built.
		try 
		{ 
			if( s == 0)
			{
				limitRead[0] = (Double.valueOf(vLowLimit.getText())).doubleValue();					
				limitRead[1] = (Double.valueOf(vHighLimit.getText())).doubleValue();
				initSetJob( devicesRingLimitS, limitRead[0]*11.71875, limitRead[1]*11.71875, 2, 0);
			}
			else
			{
				limitRead[2] = (Double.valueOf(vLowLimit.getText())).doubleValue();					
				limitRead[3] = (Double.valueOf(vHighLimit.getText())).doubleValue();
				initSetJob( slqpmDevices, limitRead[2], limitRead[3], 2, 0);
			}
			if( setJob != null )	startJob( setJob );		
		} 
		catch( Exception e ) { System.out.println(e); System.out.println("exception in setback block"); }
	}


	//         
	public void plot2(int s, boolean newPlot) 
	{
		// 0 selects the ring; newPlot decides whether data is reloaded and the window rebuilt.
		if( s == 0 ) { plotRing2(newPlot); }
		else plotLBQ2(newPlot);
	}
	
	//            
	public void plotRing2(boolean newPlot) 
	{
		// Checks the buffer given by selectedCL; 0 means stopped.
		if( isBuffStopped( selectedCL ) == 0 )
		{
			if( newPlot )
			{
				try 
				{ 
					if( job != null )	stopJob( );
					// One-shot read of 720 elements at seven taps of every ring buffer device,
					// replacing the status job.
					initCLRingJob( CLtevDevices, 720 , 0);
					if( job != null )	startJob();
				} 
				catch( Exception e ) 
				{ 
					System.out.println(e); 
					System.out.println("exception in plotRing2 block"); 
				}
			}

			// Resets the status so the next check needs a new 0.0 reading to count as stopped.
			statusRing = 1.0;
			if( rplotCL != null && newPlot ){rplotCL.dispose();}
			if( newPlot )
			{
				// moveDataRingCB works on whatever readingsRingCL holds when this line runs; the
				// entry is drawn only if it reports data.
				rplotCL = new RingPlotCL( limitPlot[0], limitPlot[1] ); 
				
				if( moveDataRingCB() != 0 )
				{
					rplotCL.addData(from,ringCL[from].dataRingUpCL,ringCL[from].dataRingLoCL);
				}
			}
			else
			{
				// Reuses the loaded ringCL and the existing rplotCL; only the entry changes.
				rplotCL.addData(from,ringCL[from].dataRingUpCL,ringCL[from].dataRingLoCL);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Buffers Spinning, plots not allowed");
		}
	}
	
	//
	public void plotLBQ2(boolean newPlot) 
	{
		// For low beta, a stopped buffer also starts the buffer read inside isBuffStopped.
		if( isBuffStopped( selectedCL ) == 0 )
		{
			// Clears bit 0 so the next check needs a fresh stopped reading.
			statusLBQ = 0.0;
			if( lbCLPlot != null && newPlot ){ lbCLPlot.dispose(); }
			if( newPlot )
			{
				// The plot is titled with the selected house label and gets the low beta axis and
				// trip limits.
				lbCLPlot = new LBQPlotCL( houseSelector.getSelectedItem().toString(), limitPlot[2], limitPlot[3], limitRead[2], limitRead[3] ); 

				if( moveDataLBQCL() != 0 )
				{
					// The selection index follows houses: 0 is BA through 7 is DD.
					switch( houseSelector.getSelectedIndex() )
					{
						case 0:	lbCLPlot.addData( from, LBQCL[from].buffBA);
						break;
						case 1:	lbCLPlot.addData( from, LBQCL[from].buffBB);
						break;
						case 2:	lbCLPlot.addData( from, LBQCL[from].buffBC);
						break;
						case 3:	lbCLPlot.addData( from, LBQCL[from].buffBD);
						break;
						case 4:	lbCLPlot.addData( from, LBQCL[from].buffDA);
						break;
						case 5:	lbCLPlot.addData( from, LBQCL[from].buffDB);
						break;
						case 6:	lbCLPlot.addData( from, LBQCL[from].buffDC);
						break;
						case 7: lbCLPlot.addData( from, LBQCL[from].buffDD);
						break;
					}
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Buffer Spinning, Plots not allowed" );
		}
	}

	//
	public void resetRing()
	{
		// Stops the shared read job, then writes 5 to every ring reset device; the read job is not
		// restarted here.
		try 
		{ 
			if( job != null ) stopJob( );
			initSetJob( stevDevices, 5, 2, 0);
			if( setJob != null ) startJob( setJob );
		} 
		catch( Exception e ) { System.out.println(e); System.out.println("exception in resetRing block"); }
	}
	
	//
	public void resetLBQ()
	{
		// Stops the read job and writes 0 to the low beta reset devices, then stamps the time into
		// the database and the label straight away, without waiting for the write to complete.
		DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
		DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
		try 
		{ 
			if( job != null ) stopJob( );
			initSetJob( slqpmDevices, 0);
			if( setJob != null ) startJob( setJob );
		} 
		catch( Exception e ) { System.out.println(e); System.out.println("exception in resetLBQ block"); }
		String date;
		date = new String(defaultDate.format(new Date()).toString()+" "+shortTime.format(new Date()).toString());
		try
		{
			// A database failure is only printed; the label still shows the new time.
			ADBS.execute("UPDATE appdb.qpmowner.lbqpm_resets SET VTG = '" + date + "' where house = 'BA'");
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		resetLabel3.setText(date);
	}
	
	/**
	 * Sleeps a random 0 to 999 ms on the calling thread, which for button actions is the Swing
	 * event thread; isBuffStopped uses it to give the status read time to call back.
	 */
	void randomWait() 
	{
	   // Math.random() lies in [0, 1), so the cast product stays below 1000.
	   try { Thread.sleep((long)(1000*Math.random())); } 
	   catch (InterruptedException x) { System.out.println ("interrupted!"); }
	}
	
	/**
	 * One ring circular-buffer entry: 66 upper and 66 lower columns, laid out like one block of
	 * dataRingUp and dataRingLo.
	 */
	private class CLDataRing
	{
		public double[] dataRingUpCL = new double[66];
		public double[] dataRingLoCL = new double[66];
		
		CLDataRing()
		{
			for( int i = 0; i < 66; i++)
			{
			dataRingUpCL[i] = 0.0;
			dataRingLoCL[i] = 0.0;
			}
		}
	}
	
	/**
	 * One low beta buffer entry: buffData holds all 24 values in CLlqpmDevices order, and the
	 * eight house arrays hold copies of three values each.
	 */
	private class CLDataLBQ
	{
		//
		public double[] buffBA = new double[3];
		public double[] buffBB = new double[3];
		public double[] buffBC = new double[3];
		public double[] buffBD = new double[3];
		public double[] buffDA = new double[3];
		public double[] buffDB = new double[3];
		public double[] buffDC = new double[3];
		public double[] buffDD = new double[3];
		public double[] buffData = new double[24];
		
		CLDataLBQ()
		{
			
		}
	}
	
	/**
	 * Returns 0 when the selected buffer is stopped and 1 when it is spinning, and updates
	 * statusLabel. It replaces the shared job with a status read, sleeps in randomWait, then tests
	 * whatever status value is present after the sleep.
	 */
	public int isBuffStopped( int s)
	{
	
		if( s == 0 )
		{
			try 
			{ 
				if( job != null )	stopJob( );
				initJob( CLStatusRing );
				if( job != null )	startJob();
			} 
			catch( Exception e ) 
			{ 
				System.out.println(e); 
				System.out.println("exception in ringtest block"); 
			}
			randomWait();
			// Ring: exactly 0.0 means stopped.
			if( statusRing == 0.0 ) 
			{

				statusLabel.setText ("   Buffer Stopped");
				statusLabel.setForeground(Color.blue);
				return 0;
			}
			else 
			{

				statusLabel.setText ("   Buffer Spinning");
				statusLabel.setForeground(Color.red);
				return 1;
			}
		}
		else
		{
			try 
			{ 
				if( job != null )	stopJob( );
				initJob( CLStatusLBQ );
				if( job != null )	startJob();
			} 
			catch( Exception e ) 
			{ 
				System.out.println(e); 
				System.out.println("exception in plotRing2 block"); 
			}
			randomWait();
			// Low beta: bit 0 of the integer part decides; 3.0 means stopped and 2.0 spinning.
			if( ( (int)statusLBQ & 1) == 1 ) 
			{
				statusLabel.setText("   Buffer Stopped");
				statusLabel.setForeground(Color.blue);
				try 
				{ 
					if( job != null )	stopJob( );
					// A stopped low beta buffer gets a one-shot read of 1440 elements per device
					// at once, so fetching the entry data is part of the check.
					initJob( CLlqpmDevices, 1440, 0 );
					if( job != null )	startJob();
				} 
				catch( Exception e ) { System.out.println(e); System.out.println("exception in plotLBQ2 block"); }
				return 0;
			}
			else 
			{
				statusLabel.setText("   Buffer Spinning");
				statusLabel.setForeground(Color.red);
				return 1;
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	/*
     * Called when the DAE status changes.
     * The job is stopped unless the new status is 2.
     * 
     * @param oldStatus The DAE's status prior to this event
     * @param newStatus The DAE's status after this event
     */
	@Override
	public void daeStatusChange( short oldStatus, short newStatus )
	{	
		// Status 2 only prints; any other status stops the shared read job, and a null job ends in
		// a printed exception inside stopJob.
		if( newStatus == 2 )
		{
			System.out.println("Dae disconnected");
		}
		else if( newStatus != 2 )
		{
			stopJob();
			System.out.println(("Dae disconnected, job stop"));
		}
	}
	@Override
	public void daeException(Exception exception)
	{
		
	}
	@Override
	public void settingsLockChange(boolean newVal)
	{
		
	}
	
	
}
