/*
 * Swing monitor frame that draws a scaled beamline picture and overlays many readout panels whose
 * text and colours follow accelerator readings gathered by three DAQ jobs. The Run toolbar action
 * starts three jobs and an observer. A job on clock event 128 delivers to reading() on the frame.
 * A job on a fixed time interval delivers to UpdateTimedAcnetDevices, and a job on clock event 0
 * delivers to CheckAcnetDevicesOnSuperCycle. The observer on event 128 lets update() flash an
 * indicator. Each handler stores values by fixed position in arrays shared through the static
 * pbarGlobalHealth reference, marks arrivals and errors in BitSets, and repaints its panels once a
 * whole round of devices has reported. main must build the frame, which runs initProgram, before
 * Run is pressed, because the callbacks reach widgets and arrays through that static reference.
 */
package gov.velvetro.controls.applications.pbarglobalhealth;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import java.util.Date;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import java.awt.Point;
import java.awt.event.MouseEvent;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;


public final class PbarGlobalHealth extends JControlsFrame implements
		ReadingCallback, MouseListener, ActionListener, MouseMotionListener,
		DataEventObserver
{


	/**
	 * Flashes the event detected field green for one second.
	 */
	private final class Display80EventDetected extends TimerTask
	{
		/**
		 * Runs on the single thread of event80DisplayTimer, not on the Swing event thread.
		 * update() schedules a fresh instance for each event 128, and because this body sleeps for
		 * one second, queued flashes run one after another on that thread. A burst of events
		 * therefore gives back-to-back one-second flashes rather than overlapping ones.
		 */
		@Override
		public void run()
		{
			eventDetectedTextField.setBackground(myGreenColor);
			
			try
			{
				// Holds the timer thread for the length of the green flash; an interrupt only
				// shortens the flash because the exception is swallowed.
				Thread.sleep(1000);
			}
			catch (Exception iex)
			{
				
			}
			// Returns the lamp to its idle white so it reads as off between events.
			eventDetectedTextField.setBackground(Color.white);
			
			// Marks this one-shot task cancelled; update() always builds a new instance, so
			// nothing ever schedules this one again.
			this.cancel();
		}
	}

	
// CLASS VARIABLES


	private static Logger logger = Logger
			.getLogger("gov.velvetro.controls.applications.pbarglobalhealth");
	

	/**
	 * To set read requests
	 */
	private static DaqUser user;

	/**
	 * Handle for the event 128 job built in initGlobalHealthDataJob; stopGlobalHealthDAQJob sets
	 * it back to null, and the Stop action uses that null to skip stopping jobs that were never
	 * built.
	 */
	private DaqJob daqJob = null;

	/**
	 * Framework widgets looked up in initProgram; displaySomeStatus writes through statusbar, so
	 * every status call made before initProgram has run would fail.
	 */
	private static ControlsWidget statusbar, menubar, toolbar;

	/**
	 * Debug switch: when true, most methods also echo their progress to standard output and the
	 * message viewer. It starts false and nothing in this class assigns it.
	 */
	private static boolean classBugs = false;

	/**
	 * Set true only after the event 128 job starts without an exception, and reset by a successful
	 * stopGlobalHealthDAQJob; the Run action refuses to start another set of jobs while it is
	 * true.
	 */
	private boolean working = false;

	/**
	 * Container with no layout manager, so every child is placed by setBounds. Layer 0 holds the
	 * picture, layer 1 the titles and readout panels, and layer 2 the pop-up option panels, which
	 * therefore draw above everything else.
	 */
	private JLayeredPane layeredPane = null;

	/**
	 * Label carrying the scaled picture; its icon size also becomes the preferred size of the
	 * layered pane and so the size of the packed frame.
	 */
	private JLabel mapLabel = null;

	private JPanel buttonPanel = null;

	/**
	 * Address of the background picture, assigned in initProgram before setPanels reads it.
	 */
	private URL sourcePictureURL = null;

	private URL tuningGuide = null;
	
	/**
	 * Static handle to the frame built by main. The inner reading callbacks and the Stop action
	 * reach the shared arrays and widgets through it, so it must be assigned before any job
	 * delivers a reading.
	 */
	private static PbarGlobalHealth pbarGlobalHealth = null;
	
	/**
	 * Most recently scheduled flash task; update() replaces it on every event 128.
	 */
	private Display80EventDetected display80EventDetected = null;
	
	/**
	 * Callback object for the timed job; created in initProgram, then started by the Run action
	 * and stopped by the Stop action.
	 */
	private static UpdateTimedAcnetDevices updateTimedAcnetDevices = null;
	
	/**
	 * Callback object for the clock event 0 job, with the same lifecycle as
	 * updateTimedAcnetDevices.
	 */
	private static CheckAcnetDevicesOnSuperCycle checkAcnetDevicesOnSuperCycle = null;

// END OF CLASS VARIABLES


// CONSTANTS

		// Event 80 device indices
		private final int M_TR105B = 0;
		/**
		 * These positions start with M_TR105B at 0 and index event80DeviceNames,
		 * event80DeviceValues and the two event 80 BitSets. reading() and loadGUITextFieldsOn80
		 * use the same positions written as literal numbers, so these constants and those literals
		 * must stay in agreement.
		 */
		private final int D_TGTCHK = 1;
		private final int D_INJFLX = 2;
		private final int D_FLXBTL = 3;
		private final int A_STCKAV = 4;
		private final int A_EMT3HN = 5;
		private final int A_EMT3VN = 6;
		private final int A_STCKCT = 7;
		private final int D_R1HLFB = 8;
		private final int A_IBMINJ = 9;
		private final int A_LFTOVR = 10;
		private final int A_STMEDS = 11;
		private final int A_FRWDTH = 12;
		private final int D_BPMI10 = 13;
		private final int Z_PRDCTD = 14;
		private final int D_TGTPWR = 15;
		private final int A_R1HLFB = 16;
		private final int A_CENFRQ = 17;
		private final int D_724TOR = 18;
		/**
		 * The seven positions from 19 to 25 are the BPM devices. reading() also copies each one
		 * into a row of BPMValues: I:VP701, I:HPF11 and M:BPH105 go in rows 0 to 2, and D:BPM705
		 * to D:BPM718 go in rows 3 to 6.
		 */
		private final int D_BPM705 = 19;
		private final int D_BPM706 = 20;
		private final int D_BPM716 = 21;
		private final int D_BPM718 = 22;
		private final int I_VP701 = 23;
		private final int I_HPF11 = 24;
		private final int M_BPH105 = 25;
		private final int A_OSCCNS = 26;
		private final int G_RD2116 = 27;
		private final int G_TURN14 = 28;
		private final int I_14SUM3 = 29;	
		
		/**
		 * Positions of the two clock event 0 devices in event00DeviceNames, event00DeviceValues
		 * and event00DataReturned.
		 */
		private final int D_REG120 = 0;
		private final int D_REGAP2 = 1;
		
		/**
		 * Positions of the timed devices in timedDeviceNames and timedDeviceValues.
		 * loadTimedDevicesValues uses V_APSMOD, A_STCKRT, A_PRDCTN, A_IBEAM and A_R2DDS1 by name,
		 * but it uses A:XFRNXT as the literal 5.
		 */
		private final int A_STCKRT = 0;
		private final int A_PRDCTN = 1;
		private final int A_IBEAM  = 2;
		private final int V_APSMOD = 3;
		private final int A_R2DDS1 = 4;
		private final int A_XFRNXT = 5;
		
		/**
		 * Slots in panelReferences that are not taken by event 128 positions. setPanels stores the
		 * timed-device panels at 19 to 24 and the G:RD2116, G:TURN14, I:14SUM3 and MI EFF panels
		 * at 25 to 28. For those last device panels the panel slot and the device position differ,
		 * for example G:RD2116 is slot 25 but device 27.
		 */
		private final int A_STCKRT_PANEL = 19;
		private final int A_PRDCTN_PANEL = 20;
		private final int A_IBEAM_PANEL  = 21;
		private final int V_APSMOD_PANEL = 22;
		private final int A_R2DDS1_PANEL = 23;
		private final int A_XFRNXT_PANEL = 24;
		private final int G_RD2116_PANEL = 25;
		private final int G_TURN14_PANEL = 26;
		private final int I_14SUM3_PANEL = 27;
		private final int MI_EFF_PANEL	 = 28;
		
		/**
		 * Size of panelReferences, covering slots 0 to 28.
		 */
		private final int DISPLAYED_PANELS = 29;
		
		/**
		 * Round sizes for the three jobs. They size the value arrays and BitSets, and reading()
		 * and the two inner callbacks test for 30, 6 and 2 with literals. The name arrays from
		 * PbarGlobalHealthNames need at least these many entries, because setPanels labels panels
		 * from positions 0 to 29 and 0 to 5.
		 */
		private final int ALL_EVENT_80_JOB_DEVICES= 30;
		private final int ALL_EVENT_00_JOB_DEVICES= 2;
		private final int ALL_TIMED_JOB_DEVICES   = 6;
		
		private final int DISPLAYED_DEVICES_UPDATE_TIME = 30000;

// END OF CONSTANTS
		
		private boolean	D_REG120Error	= false;
		/**
		 * Flags for the clock event 0 devices, cleared by a good reading and by
		 * evaluateSuperCycleEventDevices.
		 */
		private boolean	D_REGAP2Error	= false;
		
		/**
		 * Per-device error flags for the timed job. The timed callback sets a flag when a reading
		 * carries a nonzero error and clears it on a good reading. loadTimedDevicesValues shows
		 * Error for a set flag and then clears it.
		 */
		private boolean	A_STCKRTError	= false;
		private boolean	A_PRDCTNError	= false;
		private boolean	A_IBEAMError	= false;
		private boolean	V_APSMODError	= false;
		private boolean	A_R2DDS1Error	= false;
		private boolean	A_XFRNXTError	= false;
		
		/**
		 * Column of BPMValues written by the current event 128 round, cycling 0, 1, 2, 3, 0;
		 * reading() advances it each time a round closes.
		 */
		private int 	monitorBPMValues = 0;
		
		/**
		 * Becomes true the first time monitorBPMValues wraps from 3 back to 0, which is after four
		 * closed rounds have filled every column. Nothing clears it, so checkBPMs runs on every
		 * round after that.
		 */
		private boolean checkLastFourBeamPasses = false;
		
		/**
		 * Rows follow the BPM order listed in checkBPMs, with I:VP701 first and D:BPM718 last.
		 * Columns are picked by monitorBPMValues, so each cell is overwritten every fourth round
		 * and a row always holds the last four passes.
		 */
		private double[][]	BPMValues	 	= new double[7][4];
		
		/**
		 * Names come from PbarGlobalHealthNames in initProgram. reading() writes values at the
		 * same positions, storing a failed reading as -1.0, or as Double.MAX_VALUE at the BPM
		 * positions.
		 */
		private String[] event80DeviceNames = null;
		private double[] event80DeviceValues = null;
		
		/**
		 * Clock event 0 device names and their latest good values, read by
		 * evaluateSuperCycleEventDevices.
		 */
		private String[] event00DeviceNames = null;
		private double[] event00DeviceValues = null;
		
		/**
		 * Timed device names and latest values; a failed reading is stored as -1.0, which the
		 * V:APSMOD display then turns into an out-of-range mode index.
		 */
		private String[] timedDeviceNames = null;
		private double[] timedDeviceValues = null;
		
		/**
		 * Counts every event 128 reading since the last closed round, including repeated devices
		 * and names that match no position. event80DataReturned counts each position only once,
		 * and comparing the two is how reading() notices missing devices.
		 */
		private int event80DeviceValuesReturnedCount = 0;
		
		/**
		 * Counts of devices accepted in the current clock event 0 round and timed round; each
		 * inner callback resets its own count to zero when its round closes.
		 */
		private int allEvent00DeviceValues = 0;
		private int allTimedDeviceValues   = 0;
		
	
	/**
	 * One panel per readout, each holding a name label, a value field and usually a unit label;
	 * setPanels creates and places all of them.
	 */
	private JPanel m_tor109Panel, d_tgtchkPanel, d_injflxPanel, d_flxbtlPanel,
			a_stckrtPanel, a_prdctnPanel, a_ibeamPanel, eventDetectedPanel,
			programRunningPanel, a_stckavPanel, v_apsmodPanel,
			a_emt3hnPanel, a_emt3vnPanel, a_stckctPanel, d_r1hlfbPanel,
			g_turn14Panel, i_14sum3Panel, miEffPanel, a_ibminjPanel,
			a_lftovrPanel,a_stmedsPanel, a_frwdthPanel, D_BPMI10Panel,
			d_prdctnPanel, d_tgtpwrPanel, a_r1hlfbPanel,a_cenfrqPanel,
			a_r2dds1Panel, d_724torPanel, g_rd2116Panel, a_xfrnxtPanel;

	/**
	 * Read-only value fields. Every refresh rewrites their text and foreground colour, and a few
	 * backgrounds turn grey while the pointer is over a panel's hot spot.
	 */
	private JTextField m_tor109TextField, d_tgtchkTextField,
			d_injflxTextField, d_flxbtlTextField, a_stckrtTextField,
			a_prdctnTextField, a_ibeamTextField,
			eventDetectedTextField, programRunningTextField, a_stckavTextField,
			v_apsmodTextField, a_emt3hnTextField, a_emt3vnTextField,
			a_stckctTextField, d_r1hlfbTextField,
			a_ibminjTextField, a_lftovrTextField, a_stmedsTextField,
			a_frwdthTextField, D_BPMI10TextField, d_prdctnTextField,
			d_tgtpwrTextField, a_r1hlfbTextField, a_cenfrqTextField,
			a_r2dds1TextField, d_724torTextField, g_rd2116TextField,
			a_xfrnxtTextField, g_turn14TextField,i_14sum3TextField,
			miEffTextField;

	/**
	 * Index-addressed panel references; the slot numbers match the constants above.
	 */
	private JPanel[] panelReferences = null;
					
	/**
	 * The fields show each formatter's output parsed back into a Double and printed with
	 * Double.toString. With 00.000, 5.25 becomes 05.250 and is shown as 5.25. With 0.##E0, 123.0
	 * becomes 1.23E2 and is shown as 123.0. With .00, 0.9312 becomes .93 and is shown as 0.93.
	 */
	private DecimalFormat acnetValueDisplay = null;
	private DecimalFormat acnetValueDisplayExp = null;
	private DecimalFormat miEffDisplay = null;
	
	/**
	 * Single background thread that runs the event-detected flashes one at a time.
	 */
	private Timer event80DisplayTimer = null;
	
	/**
	 * Clock event observed only to flash the event lamp; its number 128 matches the filter in
	 * update().
	 */
	private ClockEvent event80 = null;
	
	/**
	 * Pairs event80 with this frame as observer; the Run action starts observation, and the Stop
	 * action and finalize stop it.
	 */
	private EventDataItem eventDataItem80 = null;
	
	/**
	 * Colours for the good, warning and hot-spot states; plain Color.red marks bad readings and
	 * errors.
	 */
	private Color	myGreenColor  = new Color(0,153,9);
	private Color	myYellowColor = new Color(201,201,0);
	private Color	myGrayColor   = new Color(230,230,230);
	
	/**
	 * Name and unit labels are recoloured together with their value fields. P1, P2, AP1, AP2_F27
	 * and AP2_AP50 are the BPM house labels that checkBPMs turns green or red.
	 */
	private JLabel programRunningLabel2 = null, m_tor109Label1 = null, m_tor109Label2 = null, 
		d_tgtchkLabel1 = null, d_tgtchkLabel2 = null, a_prdctnLabel1  = null, a_prdctnLabel2 = null, 
		a_emt3hnLabel1 = null, a_emt3hnLabel2 = null, a_emt3vnLabel1  = null, a_emt3vnLabel2 = null, 
		d_flxbtlLabel1 = null, d_flxbtlLabel2 = null, d_prdctnLabel1  = null, d_prdctnLabel2 = null, 
		a_xfrnxtLabel1 = null, a_xfrnxtLabel2 = null, a_ibeambLabel1  = null, a_ibeambLabel2 = null,
		v_apsmodLabel2 = null, g_rd2116Label1 = null, g_rd2116Label2  = null, a_ibminjLabel1 = null, 
		a_ibminjLabel2 = null, a_lftovrLabel1 = null, a_lftovrLabel2  = null, d_r1hlfbLabel1 = null, 
		d_r1hlfbLabel2 = null, D_BPMI10Label1 = null, D_BPMI10Label2  = null, a_stckavLabel1 = null, 
		a_stckavLabel2 = null, d_injflxLabel1 = null, d_injflxLabel2  = null, a_stmedsLabel1 = null, 
		a_stmedsLabel2 = null, a_frwdthLabel1 = null, a_frwdthLabel2  = null, d_tgtpwrLabel1 = null, 
		d_tgtpwrLabel2 = null, a_stckctLabel1 = null, a_stckctLabel2  = null, a_r1hlfbLabel1 = null, 
		a_r1hlfbLabel2 = null, a_cenfrqLabel1 = null, a_cenfrqLabel2  = null, d_724torLabel1 = null, 
		d_724torLabel2 = null, a_stckrtLabel1 = null, a_stckrtLabel2  = null, a_r2dds1Label1 = null, 
		a_r2dds1Label2 = null, g_turn14Label1 = null, g_turn14Label2  = null, 
		i_14sum3Label1 = null, i_14sum3Label2 = null, miEffLabel = null, 
		P1 = null, P2 = null, AP1 = null, AP2_F27 = null, AP2_AP50    = null;
	
	/**
	 * Default font of the first name label, reused for every value field so values match the label
	 * text.
	 */
	private Font valueFont = null;
	
	/**
	 * Option list built on the first click of the M:TR105B hot spot and kept for later clicks.
	 */
	private JComboBox m_tor109ComboBox = null;
	
	/**
	 * Holder panel for that option list, shown on layer 2 above the readouts.
	 */
	private JPanel m_tor109ComboBoxPanel = null;
	
	
	/**
	 * Option list for the D:TGTCHK hot spot, built lazily the same way.
	 */
	private JComboBox d_tgtchkComboBox = null;
	
	private JPanel d_tgtchkComboBoxPanel = null;
	
	private Process process = null;
	
	// To monitor what devices have returned in an Event 80 return.
	private BitSet event80DataReturned      = null;
	// To select desired devices from Event 80 return in case there
	// is an acquisition error.
	private BitSet event80DataReturnedError = null;
	
	// To monitor what devices have returned in an Event 00 return.
	private BitSet event00DataReturned   = null;
	// To monitor what devices have returned in an Timed return.
	private BitSet timedDataReturned     = null;

	
	/**
	 * Overthruster Status title; evaluateSuperCycleEventDevices colours it with the result of the
	 * clock event 0 check.
	 */
	private JLabel title3 = null;
		
	/**
	 * D:REG120 and D:REGAP2 values from the previous clock event 0 comparison. They are static and
	 * start at 0.0, so the first round with two positive values counts as a rise.
	 */
	private static double D_REG120_VALUE = 0.0;
	private static double D_REGAP2_VALUE = 0.0;
	
	/**
	 * All setup happens in initProgram, which ends in a modal greeting dialog, so the constructor
	 * does not return until that dialog is closed.
	 */
	public PbarGlobalHealth()
	{
		initProgram();
	}
	
	/**
	 * Starting point for application.
	 */
	public static void main(String[] args)
	{
		// The look and feel is set before any component exists, so every widget created afterwards
		// uses the cross-platform look; a failure only prints a trace.
		try
		{
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Must be called before the frame is constructed to affect its window decorations.
		JFrame.setDefaultLookAndFeelDecorated(true);

		// The framework is initialised before construction because initProgram immediately asks
		// ApplicationManager for the DAQ user and looks up the toolbar, menu bar and status
		// widgets.
		ApplicationManager.init(args);
		
		// The static reference is assigned only after the constructor returns, which is after the
		// greeting dialog closes. The reading callbacks and the Stop action depend on it being set
		// by the time Run is used.
		pbarGlobalHealth = new PbarGlobalHealth();
	}


	/**
	 * Program initialization method.
	 *  
	 */
	private void initProgram()
	{
		// Setup order matters. The name arrays, panelReferences and the picture URL must exist
		// before setPanels uses them. setPanels must create the labels that the Run and Stop
		// actions recolour. setupEventObservers must create eventDataItem80 before those actions
		// or finalize touch it.
		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " initProgram()");
		
		// Create a number of helper objects to make control and monitoring simple

		// Daq user to access class to control and monitor ACNET devices
		user = (DaqUser) ApplicationManager.getDaqUser();
		// statusbar is a link to program status bar
		statusbar = getWidget("Status");
		// menubar is a link to program menu bar
		menubar = getWidget("MenuBar");
		// toolbar is a link to program tool bar
		toolbar = getWidget("ToolBar");
		
		// Goes to the class logger at INFO, separate from the status bar and the message viewer.
		logger.log(Level.INFO, "PbarGlobalHealth class is being created" );
		
		// a class to handle timed update acnet devices
		// see lower in this class for class definiton
		updateTimedAcnetDevices = new UpdateTimedAcnetDevices();
		// a class to check acnet devices once on every super cycle
		// see lower in this class for class definiton
		checkAcnetDevicesOnSuperCycle = new CheckAcnetDevicesOnSuperCycle();
		
		// The names array that ends up in event80DeviceNames comes from PbarGlobalHealthNames. It
		// must hold at least 30 entries, because setPanels reads positions 0 to 29 and
		// initGlobalHealthDataJob requests every name in it.
		event80DeviceNames = new String[ALL_EVENT_80_JOB_DEVICES];
		//put all guaranteed device names for the Event 80 job in the event80DeviceNames array
		//set up event80DeviceNames
		event80DeviceNames  = PbarGlobalHealthNames.getEvent80DeviceNames();
		// array for event80 readings
		event80DeviceValues = new double[ALL_EVENT_80_JOB_DEVICES];

		// The clock event 0 name list decides which devices that job requests; its callback only
		// recognises D:REG120 and D:REGAP2.
		event00DeviceNames = new String[ALL_EVENT_00_JOB_DEVICES];
		//put all guaranteed device names for the Event 00 job in the event00DeviceNames array
		//set up event00DeviceNames
		event00DeviceNames  = PbarGlobalHealthNames.getEvent00DeviceNames();
		// array for event00 readings
		event00DeviceValues = new double[ALL_EVENT_00_JOB_DEVICES];
		
		// The timed name list needs at least 6 entries because setPanels labels the timed panels
		// from positions 0 to 5, in the order of the A_STCKRT to A_XFRNXT constants.
		timedDeviceNames = new String[ALL_TIMED_JOB_DEVICES];
		//put all guaranteed device names for the timed job in the timedDeviceNames array
		//set up timedDeviceNames
		timedDeviceNames  = PbarGlobalHealthNames.getTimedDeviceNames();
		// array for timed readings
		timedDeviceValues = new double[ALL_TIMED_JOB_DEVICES];

	
		// These panel references are used to make Event 80 updates simpler.
		// See event80DataReturned and event80DataReturnedError.
		
		panelReferences = new JPanel[DISPLAYED_PANELS];
		
		
		// Arrival and error bits for the 30 event 128 positions. reading() sets them, and
		// loadGUITextFieldsOn80 and checkBPMs clear error bits once they have been shown or
		// judged.
		event80DataReturned      = new BitSet(ALL_EVENT_80_JOB_DEVICES);
		// An error bit stays set across rounds until something displays or judges it, unlike the
		// arrival bits, which are cleared when each round closes.
		event80DataReturnedError = new BitSet(ALL_EVENT_80_JOB_DEVICES);
		
		// Per-round arrival bits that let the clock event 0 callback ignore a second reading of
		// the same device within one round.
		event00DataReturned      = new BitSet(ALL_EVENT_00_JOB_DEVICES);
		
		// Owned by the frame but used only by UpdateTimedAcnetDevices, through pbarGlobalHealth,
		// to reject repeats within a timed round.
		timedDataReturned        = new BitSet(ALL_TIMED_JOB_DEVICES);

		// Instantiate multiple data value formatters.
		// "00.000" fixed-point format
		acnetValueDisplay = new DecimalFormat("00.000");
		// ".00"    for miEffTextField
		miEffDisplay = new DecimalFormat(".00");
		// Exponential format.
		acnetValueDisplayExp = new DecimalFormat("0.##E0");
		
		// Timer for the Event 80 display task.
		event80DisplayTimer = new Timer();

		// Path to beamline and rings picture.
		try
		{
			// Only the address is built here; setPanels fetches the picture through the AWT
			// toolkit.
			sourcePictureURL = new URL(
					"http://controls.example/java/applicationhelp/pbar/PbarGlobalHealth/Images/RINGS&Beamline5.JPG");
		}
		catch(Exception ex)
		{
			// A malformed address only prints a trace and setup continues.
			ex.printStackTrace();
		}
		
		// Builds, packs and shows the frame.
		setPanels();
	 
		// Registers the toolbar actions; no DAQ job starts until the Run action fires.
		setupMenuActions();
	
		// Creates the event 128 observer item but does not start observing; the Run action starts
		// it.
		setupEventObservers();
				
		// Program initialization completed
		displaySomeStatus("Time: " + timeStamper() + " Program initialization complete");
		publishMessage("Time: " + timeStamper() + " Program initialization complete");
		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " Program initialization complete");
		
		// Modal dialog, so initProgram, and with it the constructor, waits here until the operator
		// closes it.
		JOptionPane.showMessageDialog(null, " Use the Green Toolbar \"Run\" Button to start the program. ",
				" GREETINGS! ", JOptionPane.INFORMATION_MESSAGE);
		
	}
		


    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    

    


    


    

    

    


    

    


    

    


    

    


    

    


    

    


    

    


    

    


    

    


    

    


    


    

    


    

    


    

    


    

    


    

    


    

    


    

    


    

    


    

    


    

    


    


    /**
     * Builds the whole display by hand: one scaled picture on layer 0, titles and readout panels
     * on layer 1 at fixed pixel positions, then the frame is packed and shown. Each readout panel
     * goes into its panelReferences slot, gets its name from the name arrays, and gets the mouse
     * listeners it needs. Only a few panels react to clicks. Because positions are absolute,
     * moving a panel means editing its setBounds numbers.
     */
    private void setPanels() {
        layeredPane = new JLayeredPane();
        // Clicks on the bare picture reach mouseClicked too, but its source checks only match
        // readout panels, so they do nothing.
        layeredPane.addMouseListener(this);

        // Add accumulator picture to layered pane.
        //
        mapLabel = new JLabel();
        mapLabel.setBorder(BorderFactory.createRaisedBevelBorder());

        // Scale picture to fit into specific size (1000 x 600).
        //
        Image pbarImage = Toolkit.getDefaultToolkit().getImage(sourcePictureURL);
        // Scaling to 1000 by 600 fixes the coordinate space that every setBounds call below
        // assumes.
        Image scaledPbarImage = pbarImage.getScaledInstance(1000, 600, Image.SCALE_SMOOTH);

        // Create icon from image.
        //
        ImageIcon imageIcon = new ImageIcon(scaledPbarImage);
        mapLabel.setIcon(imageIcon);
        // ImageIcon waits for the scaled image to finish loading, so the width and height used
        // here are the loaded size, 1000 by 600 when the fetch works.
        mapLabel.setBounds(0, 0, imageIcon.getIconWidth(), imageIcon.getIconHeight());

        // Add icon label to pane.
        //
        layeredPane.add(mapLabel, new Integer(0));

        // Position map title label.
        //
        JLabel title1 = new JLabel(" Pbar Source Accumulator, Debuncher, AP1, AP2, & AP3 Beamline Views ");
        title1.setBounds(5, 5, 500, 30);
        // Layer 1 draws above the picture on layer 0.
        layeredPane.add(title1, new Integer(1));

        // Position BPM title label.
        //
        JLabel title2 = new JLabel(" Pbar Beamlines BPM House Status ");
        title2.setBounds(675, 250, 300, 30);
        layeredPane.add(title2, new Integer(1));

        // Kept in a field because evaluateSuperCycleEventDevices recolours it after each clock
        // event 0 round.
        title3 = new JLabel(" Overthruster Status ");
        title3.setBounds(760, 522, 200, 30);
        layeredPane.add(title3, new Integer(1));

        // BPM house labels at 25-pixel steps; they keep the default label colour until checkBPMs
        // first runs after four rounds.
        P1 = new JLabel(" P1 ");
        P1.setBounds(760, 275, 50, 30);
        layeredPane.add(P1, new Integer(1));

        P2 = new JLabel(" P2 ");
        P2.setBounds(760, 300, 50, 30);
        layeredPane.add(P2, new Integer(1));

        AP1 = new JLabel(" AP1 ");
        AP1.setBounds(760, 325, 50, 30);
        layeredPane.add(AP1, new Integer(1));

        AP2_F27 = new JLabel(" AP2 F27 ");
        AP2_F27.setBounds(760, 350, 100, 30);
        layeredPane.add(AP2_F27, new Integer(1));

        AP2_AP50 = new JLabel(" AP2 AP50 ");
        AP2_AP50.setBounds(760, 375, 100, 30);
        layeredPane.add(AP2_AP50, new Integer(1));

        // Create and place MI Tor 1/09 panel.
        //
        m_tor109Panel = new JPanel();
        // M:TR105B takes both listeners: motion for the grey hot-spot highlight and clicks for its
        // option list.
        m_tor109Panel.addMouseMotionListener(this);
        m_tor109Panel.addMouseListener(this);
        // Slot 0 matches the device position of M:TR105B.
        panelReferences[0] = m_tor109Panel;
        m_tor109Label1 = new JLabel(event80DeviceNames[0]);
        m_tor109Label2 = new JLabel("E12");
        // Captured once from the first label and reused for every value field below, so all values
        // share the label font.
        valueFont = m_tor109Label1.getFont();
        m_tor109TextField = new JTextField(4);
        // Read-only and borderless so the value reads as part of the panel text; only code ever
        // changes it.
        m_tor109TextField.setEditable(false);
        m_tor109TextField.setBackground(Color.white);
        m_tor109TextField.setBorder(BorderFactory.createEmptyBorder());
        m_tor109TextField.setFont(valueFont);
        m_tor109TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        m_tor109Panel.add(m_tor109Label1);
        m_tor109Panel.add(m_tor109TextField);
        m_tor109Panel.add(m_tor109Label2);
        m_tor109Panel.setOpaque(true);
        m_tor109Panel.setBackground(Color.white);
        m_tor109Panel.setForeground(Color.black);
        // Absolute pixel position in the 1000 by 600 picture space.
        m_tor109Panel.setBounds(650, 60, 170, 25);
        layeredPane.add(m_tor109Panel, new Integer(1));

        // Create and place TGT CHK panel.
        //
        d_tgtchkPanel = new JPanel();
        d_tgtchkPanel.addMouseMotionListener(this);
        // D:TGTCHK is the second panel with click handling; its option list comes from
        // PbarGlobalHealthNames.
        d_tgtchkPanel.addMouseListener(this);
        panelReferences[1] = d_tgtchkPanel;
        d_tgtchkLabel1 = new JLabel(event80DeviceNames[1]);
        d_tgtchkLabel2 = new JLabel("%");
        d_tgtchkTextField = new JTextField(4);
        d_tgtchkTextField.setEditable(false);
        d_tgtchkTextField.setBackground(Color.white);
        d_tgtchkTextField.setBorder(BorderFactory.createEmptyBorder());
        d_tgtchkTextField.setFont(valueFont);
        d_tgtchkTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_tgtchkPanel.add(d_tgtchkLabel1);
        d_tgtchkPanel.add(d_tgtchkTextField);
        d_tgtchkPanel.add(d_tgtchkLabel2);
        d_tgtchkPanel.setOpaque(true);
        d_tgtchkPanel.setBackground(Color.white);
        d_tgtchkPanel.setForeground(Color.black);
        d_tgtchkPanel.setBounds(649, 185, 170, 25);
        layeredPane.add(d_tgtchkPanel, new Integer(1));

        // Create and place INJ FLX panel.
        //
        d_injflxPanel = new JPanel();
        d_injflxPanel.addMouseMotionListener(this);
        // Motion listener only, and mouseMoved has no branch for this panel, so pointer movement
        // over it changes nothing.
        panelReferences[2] = d_injflxPanel;
        d_injflxLabel1 = new JLabel(event80DeviceNames[2]);
        d_injflxLabel2 = new JLabel("McG");
        d_injflxTextField = new JTextField(4);
        d_injflxTextField.setEditable(false);
        d_injflxTextField.setBackground(Color.white);
        d_injflxTextField.setBorder(BorderFactory.createEmptyBorder());
        d_injflxTextField.setFont(valueFont);
        d_injflxTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_injflxPanel.add(d_injflxLabel1);
        d_injflxPanel.add(d_injflxTextField);
        d_injflxPanel.add(d_injflxLabel2);
        d_injflxPanel.setOpaque(true);
        d_injflxPanel.setBackground(Color.white);
        d_injflxPanel.setForeground(Color.black);
        // Panels in the column near x 400 stack at 25-pixel steps: INJ FLX, FLX BTL, R1 HLFB,
        // BPMI10 and PRDCTD from y 425 to 525.
        d_injflxPanel.setBounds(400, 425, 170, 30);
        layeredPane.add(d_injflxPanel, new Integer(1));

        // Create and place FLX BTL panel.
        //
        d_flxbtlPanel = new JPanel();
        d_flxbtlPanel.addMouseMotionListener(this);
        panelReferences[3] = d_flxbtlPanel;
        d_flxbtlLabel1 = new JLabel(event80DeviceNames[3]);
        d_flxbtlLabel2 = new JLabel("uSec");
        d_flxbtlTextField = new JTextField(4);
        d_flxbtlTextField.setEditable(false);
        d_flxbtlTextField.setBackground(Color.white);
        d_flxbtlTextField.setBorder(BorderFactory.createEmptyBorder());
        d_flxbtlTextField.setFont(valueFont);
        d_flxbtlTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_flxbtlPanel.add(d_flxbtlLabel1);
        d_flxbtlPanel.add(d_flxbtlTextField);
        d_flxbtlPanel.add(d_flxbtlLabel2);
        d_flxbtlPanel.setOpaque(true);
        d_flxbtlPanel.setBackground(Color.white);
        d_flxbtlPanel.setForeground(Color.black);
        d_flxbtlPanel.setBounds(404, 450, 170, 30);
        layeredPane.add(d_flxbtlPanel, new Integer(1));

        // Create and place Stack AV panel.
        //
        a_stckavPanel = new JPanel();
        a_stckavPanel.addMouseMotionListener(this);
        panelReferences[4] = a_stckavPanel;
        a_stckavLabel1 = new JLabel(event80DeviceNames[4]);
        a_stckavLabel2 = new JLabel("Secs");
        a_stckavTextField = new JTextField(4);
        a_stckavTextField.setEditable(false);
        a_stckavTextField.setBackground(Color.white);
        a_stckavTextField.setBorder(BorderFactory.createEmptyBorder());
        a_stckavTextField.setFont(valueFont);
        a_stckavTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_stckavPanel.add(a_stckavLabel1);
        a_stckavPanel.add(a_stckavTextField);
        a_stckavPanel.add(a_stckavLabel2);
        a_stckavPanel.setOpaque(true);
        a_stckavPanel.setBackground(Color.white);
        a_stckavPanel.setForeground(Color.black);
        a_stckavPanel.setBounds(748, 450, 170, 30);
        layeredPane.add(a_stckavPanel, new Integer(1));

        a_emt3hnPanel = new JPanel();
        a_emt3hnPanel.addMouseMotionListener(this);
        // EMT3HN and EMT3VN take clicks, which only open an information dialog from their hot
        // spots.
        a_emt3hnPanel.addMouseListener(this);
        panelReferences[5] = a_emt3hnPanel;
        a_emt3hnLabel1 = new JLabel(event80DeviceNames[5]);
        a_emt3hnLabel2 = new JLabel("pimm");
        a_emt3hnTextField = new JTextField(4);
        a_emt3hnTextField.setEditable(false);
        a_emt3hnTextField.setBackground(Color.white);
        a_emt3hnTextField.setBorder(BorderFactory.createEmptyBorder());
        a_emt3hnTextField.setFont(valueFont);
        a_emt3hnTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_emt3hnPanel.add(a_emt3hnLabel1);
        a_emt3hnPanel.add(a_emt3hnTextField);
        a_emt3hnPanel.add(a_emt3hnLabel2);
        a_emt3hnPanel.setOpaque(true);
        a_emt3hnPanel.setBackground(Color.white);
        a_emt3hnPanel.setForeground(Color.black);
        // The two emittance panels sit one above the other near the top of the picture.
        a_emt3hnPanel.setBounds(350, 35, 170, 25);
        layeredPane.add(a_emt3hnPanel, new Integer(1));

        a_emt3vnPanel = new JPanel();
        a_emt3vnPanel.addMouseMotionListener(this);
        a_emt3vnPanel.addMouseListener(this);
        panelReferences[6] = a_emt3vnPanel;
        a_emt3vnLabel1 = new JLabel(event80DeviceNames[6]);
        a_emt3vnLabel2 = new JLabel("pimm");
        a_emt3vnTextField = new JTextField(4);
        a_emt3vnTextField.setEditable(false);
        a_emt3vnTextField.setBackground(Color.white);
        a_emt3vnTextField.setBorder(BorderFactory.createEmptyBorder());
        a_emt3vnTextField.setFont(valueFont);
        a_emt3vnTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_emt3vnPanel.add(a_emt3vnLabel1);
        a_emt3vnPanel.add(a_emt3vnTextField);
        a_emt3vnPanel.add(a_emt3vnLabel2);
        a_emt3vnPanel.setOpaque(true);
        a_emt3vnPanel.setBackground(Color.white);
        a_emt3vnPanel.setForeground(Color.black);
        a_emt3vnPanel.setBounds(350, 60, 170, 25);
        layeredPane.add(a_emt3vnPanel, new Integer(1));

        // Create Stack CT panel; it is not added to the layered pane.
        //
        a_stckctPanel = new JPanel();
        a_stckctPanel.addMouseMotionListener(this);
        panelReferences[7] = a_stckctPanel;
        a_stckctLabel1 = new JLabel(event80DeviceNames[7]);
        a_stckctLabel2 = new JLabel("Secs");
        a_stckctTextField = new JTextField(4);
        a_stckctTextField.setEditable(false);
        a_stckctTextField.setBackground(Color.white);
        a_stckctTextField.setBorder(BorderFactory.createEmptyBorder());
        a_stckctTextField.setFont(valueFont);
        a_stckctTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_stckctPanel.add(a_stckctLabel1);
        a_stckctPanel.add(a_stckctTextField);
        a_stckctPanel.add(a_stckctLabel2);
        a_stckctPanel.setOpaque(true);
        a_stckctPanel.setBackground(Color.white);
        a_stckctPanel.setForeground(Color.black);
        // Bounds are set as for the others, and loadGUITextFieldsOn80 still writes its value on
        // every refresh.
        a_stckctPanel.setBounds(748, 475, 170, 30);

        // Create and place R1 HLFB panel.
        //
        d_r1hlfbPanel = new JPanel();
        d_r1hlfbPanel.addMouseMotionListener(this);
        panelReferences[8] = d_r1hlfbPanel;
        d_r1hlfbLabel1 = new JLabel(event80DeviceNames[8]);
        d_r1hlfbLabel2 = new JLabel("MV");
        d_r1hlfbTextField = new JTextField(4);
        d_r1hlfbTextField.setEditable(false);
        d_r1hlfbTextField.setBackground(Color.white);
        d_r1hlfbTextField.setBorder(BorderFactory.createEmptyBorder());
        d_r1hlfbTextField.setFont(valueFont);
        d_r1hlfbTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_r1hlfbPanel.add(d_r1hlfbLabel1);
        d_r1hlfbPanel.add(d_r1hlfbTextField);
        d_r1hlfbPanel.add(d_r1hlfbLabel2);
        d_r1hlfbPanel.setOpaque(true);
        d_r1hlfbPanel.setBackground(Color.white);
        d_r1hlfbPanel.setForeground(Color.black);
        d_r1hlfbPanel.setBounds(399, 475, 170, 30);
        layeredPane.add(d_r1hlfbPanel, new Integer(1));

        // Create and place IB Min Inj panel.
        //
        a_ibminjPanel = new JPanel();
        a_ibminjPanel.addMouseMotionListener(this);
        panelReferences[9] = a_ibminjPanel;
        a_ibminjLabel1 = new JLabel(event80DeviceNames[9]);
        a_ibminjLabel2 = new JLabel("e07 ");
        a_ibminjTextField = new JTextField(4);
        a_ibminjTextField.setEditable(false);
        a_ibminjTextField.setBackground(Color.white);
        a_ibminjTextField.setBorder(BorderFactory.createEmptyBorder());
        a_ibminjTextField.setFont(valueFont);
        a_ibminjTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_ibminjPanel.add(a_ibminjLabel1);
        a_ibminjPanel.add(a_ibminjTextField);
        a_ibminjPanel.add(a_ibminjLabel2);
        a_ibminjPanel.setOpaque(true);
        a_ibminjPanel.setBackground(Color.white);
        a_ibminjPanel.setForeground(Color.black);
        // Left column of the top rows: IBMINJ, LFTOVR, STMEDS and A:R1HLFB at 25-pixel steps from
        // y 35.
        a_ibminjPanel.setBounds(10, 35, 170, 25);
        layeredPane.add(a_ibminjPanel, new Integer(1));

        a_lftovrPanel = new JPanel();
        a_lftovrPanel.addMouseMotionListener(this);
        panelReferences[10] = a_lftovrPanel;
        a_lftovrLabel1 = new JLabel(event80DeviceNames[10]);
        a_lftovrLabel2 = new JLabel("%   ");
        a_lftovrTextField = new JTextField(4);
        a_lftovrTextField.setEditable(false);
        a_lftovrTextField.setBackground(Color.white);
        a_lftovrTextField.setBorder(BorderFactory.createEmptyBorder());
        a_lftovrTextField.setFont(valueFont);
        a_lftovrTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_lftovrPanel.add(a_lftovrLabel1);
        a_lftovrPanel.add(a_lftovrTextField);
        a_lftovrPanel.add(a_lftovrLabel2);
        a_lftovrPanel.setOpaque(true);
        a_lftovrPanel.setBackground(Color.white);
        a_lftovrPanel.setForeground(Color.black);
        a_lftovrPanel.setBounds(5, 60, 170, 25);
        layeredPane.add(a_lftovrPanel, new Integer(1));

        a_stmedsPanel = new JPanel();
        a_stmedsPanel.addMouseMotionListener(this);
        panelReferences[11] = a_stmedsPanel;
        a_stmedsLabel1 = new JLabel(event80DeviceNames[11]);
        a_stmedsLabel2 = new JLabel("MeV ");
        a_stmedsTextField = new JTextField(4);
        a_stmedsTextField.setEditable(false);
        a_stmedsTextField.setBackground(Color.white);
        a_stmedsTextField.setBorder(BorderFactory.createEmptyBorder());
        a_stmedsTextField.setFont(valueFont);
        a_stmedsTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_stmedsPanel.add(a_stmedsLabel1);
        a_stmedsPanel.add(a_stmedsTextField);
        a_stmedsPanel.add(a_stmedsLabel2);
        a_stmedsPanel.setOpaque(true);
        a_stmedsPanel.setBackground(Color.white);
        a_stmedsPanel.setForeground(Color.black);
        a_stmedsPanel.setBounds(9, 85, 170, 25);
        layeredPane.add(a_stmedsPanel, new Integer(1));

        a_frwdthPanel = new JPanel();
        a_frwdthPanel.addMouseMotionListener(this);
        panelReferences[12] = a_frwdthPanel;
        a_frwdthLabel1 = new JLabel(event80DeviceNames[12]);
        a_frwdthLabel2 = new JLabel("Hz  ");
        a_frwdthTextField = new JTextField(4);
        a_frwdthTextField.setEditable(false);
        a_frwdthTextField.setBackground(Color.white);
        a_frwdthTextField.setBorder(BorderFactory.createEmptyBorder());
        a_frwdthTextField.setFont(valueFont);
        a_frwdthTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_frwdthPanel.add(a_frwdthLabel1);
        a_frwdthPanel.add(a_frwdthTextField);
        a_frwdthPanel.add(a_frwdthLabel2);
        a_frwdthPanel.setOpaque(true);
        a_frwdthPanel.setBackground(Color.white);
        a_frwdthPanel.setForeground(Color.black);
        // Middle column: FRWDTH, CENFRQ and R2DDS1 from y 35, with XFRNXT to the right of R2DDS1.
        a_frwdthPanel.setBounds(180, 35, 170, 25);
        layeredPane.add(a_frwdthPanel, new Integer(1));

        D_BPMI10Panel = new JPanel();
        D_BPMI10Panel.addMouseMotionListener(this);
        panelReferences[13] = D_BPMI10Panel;
        D_BPMI10Label1 = new JLabel(event80DeviceNames[13]);
        D_BPMI10Label2 = new JLabel("McG");
        D_BPMI10TextField = new JTextField(4);
        D_BPMI10TextField.setEditable(false);
        D_BPMI10TextField.setBackground(Color.white);
        D_BPMI10TextField.setBorder(BorderFactory.createEmptyBorder());
        D_BPMI10TextField.setFont(valueFont);
        D_BPMI10TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        D_BPMI10Panel.add(D_BPMI10Label1);
        D_BPMI10Panel.add(D_BPMI10TextField);
        D_BPMI10Panel.add(D_BPMI10Label2);
        D_BPMI10Panel.setOpaque(true);
        D_BPMI10Panel.setBackground(Color.white);
        D_BPMI10Panel.setForeground(Color.black);
        D_BPMI10Panel.setBounds(401, 500, 170, 30);
        layeredPane.add(D_BPMI10Panel, new Integer(1));

        d_prdctnPanel = new JPanel();
        d_prdctnPanel.addMouseMotionListener(this);
        panelReferences[14] = d_prdctnPanel;
        // Position 14 names Z:PRDCTD; its value and colour go to this panel.
        d_prdctnLabel1 = new JLabel(event80DeviceNames[14]);
        d_prdctnLabel2 = new JLabel("E-6");
        d_prdctnTextField = new JTextField(4);
        d_prdctnTextField.setEditable(false);
        d_prdctnTextField.setBackground(Color.white);
        d_prdctnTextField.setBorder(BorderFactory.createEmptyBorder());
        d_prdctnTextField.setFont(valueFont);
        d_prdctnTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_prdctnPanel.add(d_prdctnLabel1);
        d_prdctnPanel.add(d_prdctnTextField);
        d_prdctnPanel.add(d_prdctnLabel2);
        d_prdctnPanel.setOpaque(true);
        d_prdctnPanel.setBackground(Color.white);
        d_prdctnPanel.setForeground(Color.black);
        d_prdctnPanel.setBounds(400, 525, 170, 30);
        layeredPane.add(d_prdctnPanel, new Integer(1));

        d_tgtpwrPanel = new JPanel();
        d_tgtpwrPanel.addMouseMotionListener(this);
        panelReferences[15] = d_tgtpwrPanel;
        d_tgtpwrLabel1 = new JLabel(event80DeviceNames[15]);
        d_tgtpwrLabel2 = new JLabel("KW");
        d_tgtpwrTextField = new JTextField(4);
        d_tgtpwrTextField.setEditable(false);
        d_tgtpwrTextField.setBackground(Color.white);
        d_tgtpwrTextField.setBorder(BorderFactory.createEmptyBorder());
        d_tgtpwrTextField.setFont(valueFont);
        d_tgtpwrTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_tgtpwrPanel.add(d_tgtpwrLabel1);
        d_tgtpwrPanel.add(d_tgtpwrTextField);
        d_tgtpwrPanel.add(d_tgtpwrLabel2);
        d_tgtpwrPanel.setOpaque(true);
        d_tgtpwrPanel.setBackground(Color.white);
        d_tgtpwrPanel.setForeground(Color.black);
        d_tgtpwrPanel.setBounds(657, 210, 170, 25);
        layeredPane.add(d_tgtpwrPanel, new Integer(1));

        a_r1hlfbPanel = new JPanel();
        a_r1hlfbPanel.addMouseMotionListener(this);
        panelReferences[16] = a_r1hlfbPanel;
        a_r1hlfbLabel1 = new JLabel(event80DeviceNames[16]);
        a_r1hlfbLabel2 = new JLabel("kV");
        a_r1hlfbTextField = new JTextField(4);
        a_r1hlfbTextField.setEditable(false);
        a_r1hlfbTextField.setBackground(Color.white);
        a_r1hlfbTextField.setBorder(BorderFactory.createEmptyBorder());
        a_r1hlfbTextField.setFont(valueFont);
        a_r1hlfbTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_r1hlfbPanel.add(a_r1hlfbLabel1);
        a_r1hlfbPanel.add(a_r1hlfbTextField);
        a_r1hlfbPanel.add(a_r1hlfbLabel2);
        a_r1hlfbPanel.setOpaque(true);
        a_r1hlfbPanel.setBackground(Color.white);
        a_r1hlfbPanel.setForeground(Color.black);
        a_r1hlfbPanel.setBounds(4, 110, 170, 25);
        layeredPane.add(a_r1hlfbPanel, new Integer(1));

        // Create and place Center Freq panel.
        //
        a_cenfrqPanel = new JPanel();
        a_cenfrqPanel.addMouseMotionListener(this);
        panelReferences[17] = a_cenfrqPanel;
        a_cenfrqLabel1 = new JLabel(event80DeviceNames[17]);
        a_cenfrqLabel2 = new JLabel("Hz");
        a_cenfrqTextField = new JTextField(4);
        a_cenfrqTextField.setEditable(false);
        a_cenfrqTextField.setBackground(Color.white);
        a_cenfrqTextField.setBorder(BorderFactory.createEmptyBorder());
        a_cenfrqTextField.setFont(valueFont);
        a_cenfrqTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_cenfrqPanel.add(a_cenfrqLabel1);
        a_cenfrqPanel.add(a_cenfrqTextField);
        a_cenfrqPanel.add(a_cenfrqLabel2);
        a_cenfrqPanel.setOpaque(true);
        a_cenfrqPanel.setBackground(Color.white);
        a_cenfrqPanel.setForeground(Color.black);
        a_cenfrqPanel.setBounds(178, 60, 170, 25);
        layeredPane.add(a_cenfrqPanel, new Integer(1));

        // Create and place 724 Tor panel.
        //
        d_724torPanel = new JPanel();
        d_724torPanel.addMouseMotionListener(this);
        panelReferences[18] = d_724torPanel;
        d_724torLabel1 = new JLabel(event80DeviceNames[18]);
        d_724torLabel2 = new JLabel("E09");
        d_724torTextField = new JTextField(4);
        d_724torTextField.setEditable(false);
        d_724torTextField.setBackground(Color.white);
        d_724torTextField.setBorder(BorderFactory.createEmptyBorder());
        d_724torTextField.setFont(valueFont);
        d_724torTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        d_724torPanel.add(d_724torLabel1);
        d_724torPanel.add(d_724torTextField);
        d_724torPanel.add(d_724torLabel2);
        d_724torPanel.setOpaque(true);
        d_724torPanel.setBackground(Color.white);
        d_724torPanel.setForeground(Color.black);
        d_724torPanel.setBounds(403, 315, 170, 25);
        layeredPane.add(d_724torPanel, new Integer(1));

        g_rd2116Panel = new JPanel();
        g_rd2116Panel.addMouseMotionListener(this);
        // Slot 25 holds the G:RD2116 panel although its name and value sit at device position 27;
        // from here on panel slots and device positions differ by two.
        panelReferences[25] = g_rd2116Panel;
        g_rd2116Label1 = new JLabel(event80DeviceNames[27]);
        g_rd2116Label2 = new JLabel("mRem");
        g_rd2116TextField = new JTextField(4);
        g_rd2116TextField.setEditable(false);
        g_rd2116TextField.setBackground(Color.white);
        g_rd2116TextField.setBorder(BorderFactory.createEmptyBorder());
        g_rd2116TextField.setFont(valueFont);
        g_rd2116TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        g_rd2116Panel.add(g_rd2116Label1);
        g_rd2116Panel.add(g_rd2116TextField);
        g_rd2116Panel.add(g_rd2116Label2);
        g_rd2116Panel.setOpaque(true);
        g_rd2116Panel.setBackground(Color.white);
        g_rd2116Panel.setForeground(Color.black);
        g_rd2116Panel.setBounds(410, 340, 170, 25);
        layeredPane.add(g_rd2116Panel, new Integer(1));

        // Create and place g_turn14 panel.
        //
        g_turn14Panel = new JPanel();
        g_turn14Panel.addMouseMotionListener(this);
        // Slot 26 for the device at position 28.
        panelReferences[26] = g_turn14Panel;
        g_turn14Label1 = new JLabel(event80DeviceNames[28]);
        g_turn14Label2 = new JLabel("Turns");
        g_turn14TextField = new JTextField(4);
        g_turn14TextField.setEditable(false);
        g_turn14TextField.setBackground(Color.white);
        g_turn14TextField.setBorder(BorderFactory.createEmptyBorder());
        g_turn14TextField.setFont(valueFont);
        g_turn14TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        g_turn14Panel.add(g_turn14Label1);
        g_turn14Panel.add(g_turn14TextField);
        g_turn14Panel.add(g_turn14Label2);
        g_turn14Panel.setOpaque(true);
        g_turn14Panel.setBackground(Color.white);
        g_turn14Panel.setForeground(Color.black);
        g_turn14Panel.setBounds(805, 100, 170, 25);
        layeredPane.add(g_turn14Panel, new Integer(1));

        // Create and place i_14sum3 panel.
        //
        i_14sum3Panel = new JPanel();
        i_14sum3Panel.addMouseMotionListener(this);
        // Slot 27 for the device at position 29, which is also the divisor of MI EFF.
        panelReferences[27] = i_14sum3Panel;
        i_14sum3Label1 = new JLabel(event80DeviceNames[29]);
        i_14sum3Label2 = new JLabel("E12");
        i_14sum3TextField = new JTextField(4);
        i_14sum3TextField.setEditable(false);
        i_14sum3TextField.setBackground(Color.white);
        i_14sum3TextField.setBorder(BorderFactory.createEmptyBorder());
        i_14sum3TextField.setFont(valueFont);
        i_14sum3TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        i_14sum3Panel.add(i_14sum3Label1);
        i_14sum3Panel.add(i_14sum3TextField);
        i_14sum3Panel.add(i_14sum3Label2);
        i_14sum3Panel.setOpaque(true);
        i_14sum3Panel.setBackground(Color.white);
        i_14sum3Panel.setForeground(Color.black);
        i_14sum3Panel.setBounds(800, 125, 170, 25);
        layeredPane.add(i_14sum3Panel, new Integer(1));

        // Create and place Stack RT panel, shown in a larger bold font.
        //
        a_stckrtPanel = new JPanel();
        a_stckrtPanel.addMouseMotionListener(this);
        panelReferences[19] = a_stckrtPanel;
        // Timed-device panels take their names from timedDeviceNames positions 0 to 5, in the same
        // order as the A_STCKRT to A_XFRNXT constants.
        a_stckrtLabel1 = new JLabel(timedDeviceNames[0]);
        a_stckrtLabel2 = new JLabel("mA/h");
        Font a_stckrtFont = valueFont;
        // The bold 17-point font keeps the same face as the other values, taken by name from
        // valueFont.
        String valueFontName = a_stckrtFont.getFontName();
        a_stckrtLabel1.setFont(new Font(valueFontName, Font.BOLD, 17));
        a_stckrtLabel2.setFont(new Font(valueFontName, Font.BOLD, 17));
        a_stckrtTextField = new JTextField(4);
        a_stckrtTextField.setEditable(false);
        a_stckrtTextField.setBackground(Color.white);
        a_stckrtTextField.setBorder(BorderFactory.createEmptyBorder());
        a_stckrtTextField.setFont(new Font(valueFontName, Font.BOLD, 17));
        a_stckrtTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_stckrtPanel.add(a_stckrtLabel1);
        a_stckrtPanel.add(a_stckrtTextField);
        a_stckrtPanel.add(a_stckrtLabel2);
        a_stckrtPanel.setOpaque(true);
        a_stckrtPanel.setBackground(Color.white);
        a_stckrtPanel.setForeground(Color.black);
        // Wider and taller than the other panels to fit the larger font.
        a_stckrtPanel.setBounds(100, 315, 240, 40);
        layeredPane.add(a_stckrtPanel, new Integer(1));

        // Create and place a_prdctn panel.
        //
        a_prdctnPanel = new JPanel();
        a_prdctnPanel.addMouseMotionListener(this);
        // Click listener here only leads to an information dialog from the hot spot.
        a_prdctnPanel.addMouseListener(this);
        panelReferences[20] = a_prdctnPanel;
        a_prdctnLabel1 = new JLabel(timedDeviceNames[1]);
        a_prdctnLabel2 = new JLabel("E-6");
        a_prdctnTextField = new JTextField(4);
        a_prdctnTextField.setEditable(false);
        a_prdctnTextField.setBackground(Color.white);
        a_prdctnTextField.setBorder(BorderFactory.createEmptyBorder());
        a_prdctnTextField.setFont(valueFont);
        a_prdctnTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_prdctnPanel.add(a_prdctnLabel1);
        a_prdctnPanel.add(a_prdctnTextField);
        a_prdctnPanel.add(a_prdctnLabel2);
        a_prdctnPanel.setOpaque(true);
        a_prdctnPanel.setBackground(Color.white);
        a_prdctnPanel.setForeground(Color.black);
        a_prdctnPanel.setBounds(124, 358, 170, 25);
        layeredPane.add(a_prdctnPanel, new Integer(1));

        // Create and place IB Beam panel.
        //
        a_ibeamPanel = new JPanel();
        a_ibeamPanel.addMouseMotionListener(this);
        panelReferences[21] = a_ibeamPanel;
        a_ibeambLabel1 = new JLabel(timedDeviceNames[2]);
        a_ibeambLabel2 = new JLabel("mA");
        a_ibeamTextField = new JTextField(4);
        a_ibeamTextField.setEditable(false);
        a_ibeamTextField.setBackground(Color.white);
        a_ibeamTextField.setBorder(BorderFactory.createEmptyBorder());
        a_ibeamTextField.setFont(valueFont);
        a_ibeamTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_ibeamPanel.add(a_ibeambLabel1);
        a_ibeamPanel.add(a_ibeamTextField);
        a_ibeamPanel.add(a_ibeambLabel2);
        a_ibeamPanel.setOpaque(true);
        a_ibeamPanel.setBackground(Color.white);
        a_ibeamPanel.setForeground(Color.black);
        a_ibeamPanel.setBounds(130, 395, 170, 30);
        layeredPane.add(a_ibeamPanel, new Integer(1));

        // Create and place APS MODE panel.
        //
        v_apsmodPanel = new JPanel();
        v_apsmodPanel.addMouseMotionListener(this);
        panelReferences[22] = v_apsmodPanel;
        // The mode panel has no value field; loadTimedDevicesValues writes the mode name into
        // v_apsmodLabel2.
        JLabel v_apsmodLabel1 = new JLabel(timedDeviceNames[3] + ": ");
        v_apsmodLabel2 = new JLabel("");
        v_apsmodPanel.add(v_apsmodLabel1);
        v_apsmodPanel.add(v_apsmodLabel2);
        v_apsmodPanel.setOpaque(true);
        v_apsmodPanel.setBackground(Color.white);
        v_apsmodPanel.setForeground(Color.black);
        // Sits in the top bar next to the Program Running panel at x 500.
        v_apsmodPanel.setBounds(700, 7, 250, 25);
        layeredPane.add(v_apsmodPanel, new Integer(1));

        a_r2dds1Panel = new JPanel();
        a_r2dds1Panel.addMouseMotionListener(this);
        panelReferences[23] = a_r2dds1Panel;
        a_r2dds1Label1 = new JLabel(timedDeviceNames[4]);
        a_r2dds1Label2 = new JLabel("Hz");
        a_r2dds1TextField = new JTextField(4);
        a_r2dds1TextField.setEditable(false);
        a_r2dds1TextField.setBackground(Color.white);
        a_r2dds1TextField.setBorder(BorderFactory.createEmptyBorder());
        a_r2dds1TextField.setFont(valueFont);
        a_r2dds1TextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_r2dds1Panel.add(a_r2dds1Label1);
        a_r2dds1Panel.add(a_r2dds1TextField);
        a_r2dds1Panel.add(a_r2dds1Label2);
        a_r2dds1Panel.setOpaque(true);
        a_r2dds1Panel.setBackground(Color.white);
        a_r2dds1Panel.setForeground(Color.black);
        a_r2dds1Panel.setBounds(178, 85, 170, 25);
        layeredPane.add(a_r2dds1Panel, new Integer(1));

        // Create and place a_xfrnxt panel.
        //
        a_xfrnxtPanel = new JPanel();
        a_xfrnxtPanel.addMouseMotionListener(this);
        a_xfrnxtPanel.addMouseListener(this);
        panelReferences[24] = a_xfrnxtPanel;
        a_xfrnxtLabel1 = new JLabel(timedDeviceNames[5]);
        a_xfrnxtLabel2 = new JLabel("mA");
        a_xfrnxtTextField = new JTextField(4);
        a_xfrnxtTextField.setEditable(false);
        a_xfrnxtTextField.setBackground(Color.white);
        a_xfrnxtTextField.setBorder(BorderFactory.createEmptyBorder());
        a_xfrnxtTextField.setFont(valueFont);
        a_xfrnxtTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        a_xfrnxtPanel.add(a_xfrnxtLabel1);
        a_xfrnxtPanel.add(a_xfrnxtTextField);
        a_xfrnxtPanel.add(a_xfrnxtLabel2);
        a_xfrnxtPanel.setOpaque(true);
        a_xfrnxtPanel.setBackground(Color.white);
        a_xfrnxtPanel.setForeground(Color.black);
        a_xfrnxtPanel.setBounds(345, 85, 170, 25);
        layeredPane.add(a_xfrnxtPanel, new Integer(1));

        // Create and place Event Detected panel.
        //
        eventDetectedPanel = new JPanel();
        // 0x80 is the same clock event as the decimal 128 used in setupEventObservers and
        // update().
        JLabel eventDetectedLabel = new JLabel(" 0x80 Event Detected ");
        // Empty three-column field used only as a coloured lamp by Display80EventDetected.
        eventDetectedTextField = new JTextField(3);
        eventDetectedTextField.setEditable(false);
        eventDetectedTextField.setBackground(Color.white);
        eventDetectedPanel.add(eventDetectedLabel);
        eventDetectedPanel.add(eventDetectedTextField);
        eventDetectedPanel.setOpaque(true);
        eventDetectedPanel.setBackground(Color.white);
        eventDetectedPanel.setForeground(Color.black);
        eventDetectedPanel.setBounds(715, 420, 250, 30);
        layeredPane.add(eventDetectedPanel, new Integer(1));

        // Create Program Running panel.
        //
        programRunningPanel = new JPanel();

        JLabel programRunningLabel1 = new JLabel(" Program Running: ");
        // Starts as a red No; the Run and Stop actions switch it between No and a green Yes.
        programRunningLabel2 = new JLabel("No");

        programRunningLabel2.setForeground(Color.red);

        programRunningPanel.add(programRunningLabel1);
        programRunningPanel.add(programRunningLabel2);
        programRunningPanel.setOpaque(true);
        programRunningPanel.setBackground(Color.white);
        programRunningPanel.setForeground(Color.black);
        programRunningPanel.setBounds(500, 7, 200, 30);
        layeredPane.add(programRunningPanel, new Integer(1));

        Dimension dimension1 = new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight());
        // The preferred size equals the picture size so that pack() fits the frame to the picture;
        // the layered pane has no layout to compute one.
        layeredPane.setPreferredSize(dimension1);

        miEffPanel = new JPanel();
        miEffPanel.addMouseMotionListener(this);
        // MI EFF is calculated rather than read, so it has a panelReferences slot but no device
        // position.
        panelReferences[28] = miEffPanel;
        miEffLabel = new JLabel(" MI EFF ");
        miEffTextField = new JTextField(4);
        miEffTextField.setEditable(false);
        miEffTextField.setBackground(Color.white);
        miEffTextField.setBorder(BorderFactory.createEmptyBorder());
        miEffTextField.setFont(valueFont);
        miEffTextField.setHorizontalAlignment(JFormattedTextField.CENTER);
        miEffPanel.add(miEffLabel);
        miEffPanel.add(miEffTextField);
        miEffPanel.setOpaque(true);
        miEffPanel.setBackground(Color.white);
        miEffPanel.setForeground(Color.black);
        // Placed directly above the M:TR105B panel, the numerator of the efficiency it shows.
        miEffPanel.setBounds(650, 35, 170, 25);
        layeredPane.add(miEffPanel, new Integer(1));

        getContentPane().add(layeredPane);
        // pack() must follow the preferred-size call, and setVisible shows the frame before any
        // job can start.
        pack();
        setVisible(true);

        layeredPane.getComponentCount();
    }

    

    
    /**
     * Prepares an observer for clock event 128 with this frame as the DataEventObserver whose
     * update() is called. Observation itself starts in the Run action and stops in the Stop action
     * or finalize.
     */
    public void setupEventObservers()
    {
        displaySomeStatus("Time: " + timeStamper() + " setupEventObservers()");
        publishMessage("Time: " + timeStamper() + " setupEventObservers()");
        if (classBugs)
        {
            System.out.println("Time: " + timeStamper() + " setupEventObservers()");
        }
           
        /* Clock Event 80 */
        event80 = new ClockEvent(128);  // Define clock event #128
        eventDataItem80 = new EventDataItem(); // Create an EventDataItem container.
        eventDataItem80.add(event80, this);     // The ClockEvent and "this" DataEventObserver
    }

    
    /**
     * Called for each observed clock event; filtering on 128 keeps other events from flashing the
     * lamp. A new TimerTask is scheduled each time because a java.util.TimerTask instance can be
     * scheduled only once. The 1 ms delay hands the one-second flash to the timer thread, so this
     * callback returns at once.
     */
    @Override
    public void update(DataEvent request, DataEvent reply)
    {
        // The cast relies on the reply being a ClockEvent, which holds for the only event
        // registered in setupEventObservers.
        int eventNumber = ((ClockEvent) reply).getClockEventNumber();
        if (eventNumber == 128)
        {
            if (classBugs)
            {
                System.out.println("Time: " + timeStamper() + " Saw clock event $" +
                        Integer.toHexString(eventNumber).toUpperCase());
            }
            
            // Only the newest task is kept in display80EventDetected; older ones still run from
            // the timer queue.
            event80DisplayTimer.schedule(display80EventDetected = new Display80EventDetected(), 1);
        }
    }

    
    /**
     * This class collects certain timed pbar DAQ readings and reloads
     * them at most every 30 seconds.
     */
    private final class UpdateTimedAcnetDevices implements ReadingCallback
    {
        private DaqUser user;
        /**
         * This object's own job, separate from the frame's event 128 job; startTimedDAQJob
         * replaces it and stopTimedDAQJob nulls it.
         */
        private DaqJob daqJob = null;
        /**
         * timeOld marks the last timed display refresh and starts at construction; timeNew is the
         * clock read when a round closes.
         */
        private long timeOld = 0;
        private long timeNew = 0;
        
        /**
         * Display names indexed by the integer part of the V:APSMOD reading. A value of 7 shows
         * Stacking, which is also the only mode in which A:PRDCTN gets threshold colours, and
         * numbers without a name show as digits. Values outside 0 to 12, including the -1.0 stored
         * for a failed reading, throw in loadTimedDevicesValues and show as Error.
         */
        final String pbarModes[] = {"0", "Shutdown", "Access", "3", "4", "5", "6", "Stacking", "Reverse Protons",
                "Pbars To Tevatron", "10", "11", "Pbars To Recycler"};
        
        /**
         * Becomes true after the first closed round triggers an immediate refresh. It is never
         * reset, so later refreshes, including after Stop and Run, come only from the 30-second
         * check.
         */
        boolean firstTime = false;
        
        /**
         * Starts the 30-second clock when initProgram builds this object. If Run is pressed more
         * than 30 seconds later, the first closed round refreshes twice: once for firstTime and
         * once for the timer.
         */
        public UpdateTimedAcnetDevices()
        {
            timeOld = System.currentTimeMillis();
            if (classBugs)
            {
                System.out.println("Time: " + timeStamper() + " timeOld = " +timeOld);  
            }
        }

        /**
         * Handles every reading of the timed job. Each of the six devices is accepted once per
         * round: its bit in timedDataReturned makes a later repeat return early. A good reading
         * stores the value and clears the device's error flag, while a failed one stores -1.0 and
         * sets the flag. After six accepted readings the round closes by zeroing the count and
         * bits. The display refreshes on the first round and then whenever at least 30 seconds
         * have passed since the last refresh.
         */
        @Override
        public void reading(WhatDaq device, int element, int error, 
                Date timestamp, CollectionContext context, double reading)
        {
            // Names are matched as exact strings, so they must equal the entries
            // PbarGlobalHealthNames supplies for the timed job.
            String name     = device.getDeviceName(); 
            int index       = device.getDeviceIndex();
            if (classBugs)
            {
                System.out.println("Time: " + timeStamper() + " Device name: " + name + " Device index: " + index + " Device value = " + reading);
            }
            {
                if (name.compareTo("A:STCKRT") == 0)
                {
                    // A repeat within the round returns before counting, so the count reaches 6
                    // only once all six distinct devices have arrived.
                    if (pbarGlobalHealth.timedDataReturned.get(0))
                    {
                        return;
                    }
                    
                    // A failed reading still counts toward the round, so one failing device cannot
                    // keep the round open.
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_STCKRTError = true;
                        pbarGlobalHealth.timedDeviceValues[0] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  
                        pbarGlobalHealth.timedDataReturned.set(0);
                    }
                    else
                    {
                        // A good reading clears an error flag that had not been displayed yet, so
                        // a failure followed by a good round before the next refresh never shows
                        // as Error.
                        pbarGlobalHealth.A_STCKRTError = false;
                        pbarGlobalHealth.timedDeviceValues[0] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        pbarGlobalHealth.timedDataReturned.set(0);
                        if (classBugs)
                        {
                            System.out.println("A:STCKRT allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }
                }

                if (name.compareTo("A:PRDCTN") == 0)
                {   
                    if (pbarGlobalHealth.timedDataReturned.get(1))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_PRDCTNError = true;
                        pbarGlobalHealth.timedDeviceValues[1] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        pbarGlobalHealth.timedDataReturned.set(1);
                    }
                    else
                    {
                        pbarGlobalHealth.A_PRDCTNError = false;
                        pbarGlobalHealth.timedDeviceValues[1] = reading;            
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        pbarGlobalHealth.timedDataReturned.set(1);
                        if (classBugs)
                        {
                            System.out.println("A:PRDCTN allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }     
                }              

                if (name.compareTo("A:IBEAM") == 0)
                {  
                    if (pbarGlobalHealth.timedDataReturned.get(2))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_IBEAMError = true;
                        pbarGlobalHealth.timedDeviceValues[2] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  

                        pbarGlobalHealth.timedDataReturned.set(2);
                    }
                    else
                    {
                        pbarGlobalHealth.A_IBEAMError = false;
                        pbarGlobalHealth.timedDeviceValues[2] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 

                        pbarGlobalHealth.timedDataReturned.set(2);
                        if (classBugs)
                        {
                            System.out.println("A:IBEAM allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }
                }  
                
                // The V:APSMOD value is later cast to int to choose a mode name, so any fraction
                // is dropped.
                if (name.compareTo("V:APSMOD") == 0)
                {  
                    if (pbarGlobalHealth.timedDataReturned.get(3))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.V_APSMODError = true;
                        pbarGlobalHealth.timedDeviceValues[3] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  
                        
                        pbarGlobalHealth.timedDataReturned.set(3);
                    }
                    else
                    {
                        pbarGlobalHealth.V_APSMODError = false;
                        pbarGlobalHealth.timedDeviceValues[3] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        
                        pbarGlobalHealth.timedDataReturned.set(3);
                        if (classBugs)
                        {
                            System.out.println("V:APSMOD allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }   
                }
                
                if (name.compareTo("A:R2DDS1") == 0)
                {  
                    if (pbarGlobalHealth.timedDataReturned.get(4))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_R2DDS1Error = true;
                        pbarGlobalHealth.timedDeviceValues[4] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  
                        
                        pbarGlobalHealth.timedDataReturned.set(4);
                    }
                    else
                    {
                        pbarGlobalHealth.A_R2DDS1Error = false;
                        pbarGlobalHealth.timedDeviceValues[4] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        
                        pbarGlobalHealth.timedDataReturned.set(4);
                        if (classBugs)
                        {
                            System.out.println("A:R2DDS1 allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }   
                }
                
                // A:XFRNXT is position 5, the reference that A:IBEAM is compared against when both
                // are displayed.
                if (name.compareTo("A:XFRNXT") == 0)
                {  
                    if (pbarGlobalHealth.timedDataReturned.get(5))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_XFRNXTError = true;
                        pbarGlobalHealth.timedDeviceValues[5] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  
                        
                        pbarGlobalHealth.timedDataReturned.set(5);
                    }
                    else
                    {
                        pbarGlobalHealth.A_XFRNXTError = false;
                        pbarGlobalHealth.timedDeviceValues[5] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        
                        pbarGlobalHealth.timedDataReturned.set(5);
                        if (classBugs)
                        {
                            System.out.println("A:XFRNXT allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }   
                }
            }
            
            // Failed timed readings are reported only in debug mode; the field itself shows Error
            // at the next refresh.
            if (error != 0)
            {
                if (classBugs)
                {
                    displaySomeStatus("Time: " + timeStamper() + " ERROR reading acnet device: " + name + 
                            " with reading property in UpdateTimedAcnetDevices class!  Error = " + error);
                }
                if (classBugs)
                {
                    publishMessage("Time: " + timeStamper() + " ERROR reading acnet device: " + name + 
                            " with reading property in UpdateTimedAcnetDevices class!  Error = " + error);
                }
                if (classBugs)
                {
                    System.out.println("Time: " + timeStamper() + " ERROR reading acnet device: " + name + 
                            " with reading property in UpdateTimedAcnetDevices class!  Error = " + error);
                }
            }
            
            // Reads the frame's count directly. Since each device is accepted once, it equals 6
            // exactly when the round is complete. With five devices in, the count is 5 and nothing
            // happens. The sixth makes it 6, the count and bits are cleared, and any of the six
            // devices is accepted again.
            if (allTimedDeviceValues == 6)
            {
                if (classBugs)
                {
                    displaySomeStatus("Time: " + timeStamper() + " Returned timed DAQ values count = " + pbarGlobalHealth.allTimedDeviceValues);
                }
                if (classBugs)
                {
                    publishMessage("Time: " + timeStamper() + " Returned timed DAQ values count = " + pbarGlobalHealth.allTimedDeviceValues);
                }
                if (classBugs)
                {
                    System.out.println("Time: " + timeStamper() + " Returned timed DAQ values count = " + pbarGlobalHealth.allTimedDeviceValues);
                }
                pbarGlobalHealth.allTimedDeviceValues = 0;
                pbarGlobalHealth.timedDataReturned.clear();
                    
                // The first complete round after construction refreshes at once instead of waiting
                // for the 30-second check.
                if (!firstTime)
                {
                    loadTimedDevicesValues();
                    firstTime = true;
                    if (classBugs)
                    {
                        System.out.println("Time: " + timeStamper() + " loadTimedDevicesValues() first time = " + firstTime);
                    }
                }
            }
            
            // The count is zero just after a round closes, so the time test runs at round
            // boundaries rather than on every reading. If the last refresh was at 10000 ms, a
            // round closing at 38000 ms does nothing, while one closing at 41000 ms refreshes and
            // moves timeOld to 41000.
            if (pbarGlobalHealth.allTimedDeviceValues == 0)
            {
                timeNew = System.currentTimeMillis();    
                if (classBugs)
                {
                    System.out.println("Time: " + timeStamper() + " timeNew = " + timeNew);

                }
                if ((timeNew-timeOld)>=30000)  // Every 30 seconds update the following
                {                         

                    // The next refresh needs a further full 30 seconds measured from this moment.
                    timeOld = timeNew;
                    loadTimedDevicesValues();
                }
            }
        }
    

        
        
        // Read the current values and display them.
        private void loadTimedDevicesValues() {
            
            // Each device below is shown in its own try block, so a failure in one leaves the
            // others updating. The exception is A:PRDCTN, whose catch returns and skips the two
            // devices after it.
            displaySomeStatus("Time: " + timeStamper() + " loadTimedDevicesValues()");
            if (classBugs) {
                publishMessage("Time: " + timeStamper() + " loadTimedDevicesValues()");
            }
            if (classBugs) {
                System.out.println("Time: " + timeStamper() + " loadTimedDevicesValues()");
            }
            
            //  load pbar mode V:APSMOD and display
            try {
                // The cast truncates, so 7.9 would show Stacking. A -1.0 from a failed reading
                // indexes -1, throws, and lands in the catch, which shows Error.
                pbarGlobalHealth.v_apsmodLabel2.setText(pbarModes[(int)timedDeviceValues[V_APSMOD]]);
                pbarGlobalHealth.v_apsmodLabel2.setForeground(Color.blue);
                // The flag is checked after the normal text so that Error overrides it. Clearing
                // it means the next good refresh shows the value again.
                if(pbarGlobalHealth.V_APSMODError){
                    pbarGlobalHealth.v_apsmodLabel2.setText("Error");
                    pbarGlobalHealth.v_apsmodLabel2.setForeground(Color.red);
                    pbarGlobalHealth.V_APSMODError = false;
                }
            } catch (Exception ap) {
                // Also reached for the -1.0 of a failed V:APSMOD, because that index is out of
                // range; the flag is cleared here as well.
                ap.printStackTrace();
                pbarGlobalHealth.V_APSMODError = false;
                displaySomeStatus("Time: " + timeStamper() + " Error displaying V:APSMOD");
                publishMessage("Time: " + timeStamper() + " Error displaying V:APSMOD");
                pbarGlobalHealth.v_apsmodLabel2.setText("Error");
                pbarGlobalHealth.v_apsmodLabel2.setForeground(Color.red);
            }
            
            //  load A:STCKRT and display
            try {
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " timedDeviceValues[ A_STCKRT ] = " + timedDeviceValues[A_STCKRT]);
                }
                // Format then reparse: 3.5 becomes 03.500 and is shown as 3.5.
                pbarGlobalHealth.a_stckrtTextField.setText(new Double(pbarGlobalHealth.acnetValueDisplay.format(timedDeviceValues[A_STCKRT])).toString());
                pbarGlobalHealth.a_stckrtTextField.setForeground(Color.blue);
                pbarGlobalHealth.a_stckrtLabel1.setForeground(Color.blue);
                pbarGlobalHealth.a_stckrtLabel2.setForeground(Color.blue);
                if(pbarGlobalHealth.A_STCKRTError){
                    pbarGlobalHealth.a_stckrtTextField.setText("Error");
                    pbarGlobalHealth.a_stckrtTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_stckrtLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_stckrtLabel2.setForeground(Color.red);
                   pbarGlobalHealth.A_STCKRTError = false;
                }
            } catch (Exception st) {
                st.printStackTrace();
                pbarGlobalHealth.A_STCKRTError = false;
                displaySomeStatus("Time: " + timeStamper() + " Error displaying A:STCKRT");
                publishMessage("Time: " + timeStamper() + " Error displaying A:STCKRT");
                pbarGlobalHealth.a_stckrtTextField.setText("Error");
                pbarGlobalHealth.a_stckrtTextField.setForeground(Color.red);
                pbarGlobalHealth.a_stckrtLabel1.setForeground(Color.red);
                pbarGlobalHealth.a_stckrtLabel2.setForeground(Color.red);
            }
            
            //  load A:IBEAM and display, coloured against A:XFRNXT (index 5)
            try {
                pbarGlobalHealth.a_ibeamTextField.setText(new Double(pbarGlobalHealth.acnetValueDisplay.format(timedDeviceValues[A_IBEAM])).toString());
                // Colours compare A:IBEAM against A:XFRNXT at position 5. With A:XFRNXT at 100, 94
                // is below 95 and green, 97 lies from 95 to 100 and is yellow, and 101 is above
                // 100 and red.
                if (timedDeviceValues[A_IBEAM] < timedDeviceValues[5] - 5.0) {
                    pbarGlobalHealth.a_ibeamTextField.setForeground(myGreenColor);
                    pbarGlobalHealth.a_ibeambLabel1.setForeground(myGreenColor);
                    pbarGlobalHealth.a_ibeambLabel2.setForeground(myGreenColor);
                }
                if ((timedDeviceValues[5] - 5.0 <= timedDeviceValues[A_IBEAM]) && (timedDeviceValues[A_IBEAM] <= timedDeviceValues[5])) {
                    pbarGlobalHealth.a_ibeamTextField.setForeground(myYellowColor);
                    pbarGlobalHealth.a_ibeambLabel1.setForeground(myYellowColor);
                    pbarGlobalHealth.a_ibeambLabel2.setForeground(myYellowColor);
                }
                if (timedDeviceValues[A_IBEAM] > timedDeviceValues[5]) {
                    pbarGlobalHealth.a_ibeamTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_ibeambLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_ibeambLabel2.setForeground(Color.red);
                }
                if(pbarGlobalHealth.A_IBEAMError){
                    pbarGlobalHealth.a_ibeamTextField.setText("Error");
                    pbarGlobalHealth.a_ibeamTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_ibeambLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_ibeambLabel2.setForeground(Color.red);
                    pbarGlobalHealth.A_IBEAMError = false;
                }
            } catch (Exception ibe) {
                ibe.printStackTrace();
                pbarGlobalHealth.A_IBEAMError = false;
                displaySomeStatus("Time: " + timeStamper() + " Error displaying A:IBEAM");
                publishMessage("Time: " + timeStamper() + " Error displaying A:IBEAM");
                pbarGlobalHealth.a_ibeamTextField.setText("Error");
                pbarGlobalHealth.a_ibeamTextField.setForeground(Color.red);
                pbarGlobalHealth.a_ibeambLabel1.setForeground(Color.red);
                pbarGlobalHealth.a_ibeambLabel2.setForeground(Color.red);
            }
            
            //  load A:PRDCTN and display; coloured only in Stacking mode
            try {
                pbarGlobalHealth.a_prdctnTextField.setText(new Double(pbarGlobalHealth.acnetValueDisplay.format(timedDeviceValues[A_PRDCTN])).toString());
                // Threshold colours apply only when V:APSMOD is 7, the Stacking entry in
                // pbarModes. At least 16 is green, 14 up to 16 is yellow, and below 14 is red. In
                // any other mode the value is shown in black.
                if (timedDeviceValues[V_APSMOD] == 7.0) {
                    if (timedDeviceValues[A_PRDCTN] >= 16.0) {
                        pbarGlobalHealth.a_prdctnTextField.setForeground(myGreenColor);
                        pbarGlobalHealth.a_prdctnLabel1.setForeground(myGreenColor);
                        pbarGlobalHealth.a_prdctnLabel2.setForeground(myGreenColor);
                    }
                    if ((timedDeviceValues[A_PRDCTN]) < 16.0 && (timedDeviceValues[A_PRDCTN] >= 14.0)) {
                        pbarGlobalHealth.a_prdctnTextField.setForeground(myYellowColor);
                        pbarGlobalHealth.a_prdctnLabel1.setForeground(myYellowColor);
                        pbarGlobalHealth.a_prdctnLabel2.setForeground(myYellowColor);
                    }
                    if (timedDeviceValues[A_PRDCTN] < 14.0) {
                        pbarGlobalHealth.a_prdctnTextField.setForeground(Color.red);
                        pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.red);
                        pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.red);
                    }
                    // In Stacking mode the error is shown here and the flag cleared, so the check
                    // below does not repeat it. In other modes that later check shows it instead,
                    // after the black colouring.
                    if(pbarGlobalHealth.A_PRDCTNError){
                        pbarGlobalHealth.a_prdctnTextField.setText("Error");
                        pbarGlobalHealth.a_prdctnTextField.setForeground(Color.red);
                        pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.red);
                        pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.red);
                        pbarGlobalHealth.A_PRDCTNError = false;
                    }
                }
                if (timedDeviceValues[V_APSMOD] != 7.0) {
                    pbarGlobalHealth.a_prdctnTextField.setForeground(Color.black);
                    pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.black);
                    pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.black);
                }
                if(pbarGlobalHealth.A_PRDCTNError){
                    pbarGlobalHealth.a_prdctnTextField.setText("Error");
                    pbarGlobalHealth.a_prdctnTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.red);
                    pbarGlobalHealth.A_PRDCTNError = false;
                }
            } catch (Exception pe) {
                pe.printStackTrace();
                pbarGlobalHealth.A_PRDCTNError = false;
                displaySomeStatus("Time: " + timeStamper() + " Error displaying A:PRDCTN");
                publishMessage("Time: " + timeStamper() + " Error displaying A:PRDCTN");
                pbarGlobalHealth.a_prdctnTextField.setText("Error");
                pbarGlobalHealth.a_prdctnTextField.setForeground(Color.red);
                pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.red);
                pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.red);
                // Returning here skips the A:R2DDS1 and A:XFRNXT updates for this refresh, so they
                // keep what they showed before.
                return;
            }
            
            //  load A:R2DDS1 and display
                try {
                    // Shown in black with no thresholds; only an error changes its colour.
                    pbarGlobalHealth.a_r2dds1TextField.setText(new Double(acnetValueDisplay.format(timedDeviceValues[A_R2DDS1])).toString());
                    pbarGlobalHealth.a_r2dds1TextField.setForeground(Color.black);
                    pbarGlobalHealth.a_r2dds1Label1.setForeground(Color.black);
                    pbarGlobalHealth.a_r2dds1Label2.setForeground(Color.black);
                    if(pbarGlobalHealth.A_R2DDS1Error){
                        pbarGlobalHealth.a_r2dds1TextField.setText("Error");
                        pbarGlobalHealth.a_r2dds1TextField.setForeground(Color.red);
                        pbarGlobalHealth.a_r2dds1Label1.setForeground(Color.red);
                        pbarGlobalHealth.a_r2dds1Label2.setForeground(Color.red);
                       pbarGlobalHealth.A_R2DDS1Error = false;
                   }
                } catch (Exception r2) {
                    r2.printStackTrace();
                    pbarGlobalHealth.A_R2DDS1Error = false;
                    displaySomeStatus("Time: " + timeStamper() + " Error displaying A:R2DDS1");
                    publishMessage("Time: " + timeStamper() + " Error displaying A:R2DDS1");
                    pbarGlobalHealth.a_r2dds1TextField.setText("Error");
                    pbarGlobalHealth.a_r2dds1TextField.setForeground(Color.red);
                    pbarGlobalHealth.a_r2dds1Label1.setForeground(Color.red);
                    pbarGlobalHealth.a_r2dds1Label2.setForeground(Color.red);
                }
            
            //    load A:XFRNXT (index 5) and display, coloured against A:IBEAM
                try {
                    // Uses exactly the same three-way comparison as A:IBEAM, so the two fields
                    // always share a colour unless one of them shows Error.
                    pbarGlobalHealth.a_xfrnxtTextField.setText(new Double(pbarGlobalHealth.acnetValueDisplay.format(timedDeviceValues[5])).toString());
                    if (timedDeviceValues[A_IBEAM] < timedDeviceValues[5] - 5.0) {
                        pbarGlobalHealth.a_xfrnxtTextField.setForeground(myGreenColor);
                        pbarGlobalHealth.a_xfrnxtLabel1.setForeground(myGreenColor);
                        pbarGlobalHealth.a_xfrnxtLabel2.setForeground(myGreenColor);
                    }
                    
                    if ((timedDeviceValues[5] - 5.0 <= timedDeviceValues[A_IBEAM]) && (timedDeviceValues[A_IBEAM] <= timedDeviceValues[5])) {
                        pbarGlobalHealth.a_xfrnxtTextField.setForeground(myYellowColor);
                        pbarGlobalHealth.a_xfrnxtLabel1.setForeground(myYellowColor);
                        pbarGlobalHealth.a_xfrnxtLabel2.setForeground(myYellowColor);
                    }
                    
                    if (timedDeviceValues[A_IBEAM] > timedDeviceValues[5]) {
                        pbarGlobalHealth.a_xfrnxtTextField.setForeground(Color.red);
                        pbarGlobalHealth.a_xfrnxtLabel1.setForeground(Color.red);
                        pbarGlobalHealth.a_xfrnxtLabel2.setForeground(Color.red);
                    }
                    if(pbarGlobalHealth.A_XFRNXTError){
                        pbarGlobalHealth.a_xfrnxtTextField.setText("Error");
                        pbarGlobalHealth.a_xfrnxtTextField.setForeground(Color.red);
                        pbarGlobalHealth.a_xfrnxtLabel1.setForeground(Color.red);
                        pbarGlobalHealth.a_xfrnxtLabel2.setForeground(Color.red);
                        pbarGlobalHealth.A_XFRNXTError = false;
                    }
                } catch (Exception xf) {
                    // Any exception here, including a formatted string Double cannot parse, ends
                    // with a red Error and a cleared flag.
                    xf.printStackTrace();
                    pbarGlobalHealth.A_XFRNXTError = false;
                    displaySomeStatus("Time: " + timeStamper() + " Error displaying A:XFRNXT");
                    publishMessage("Time: " + timeStamper() + " Error displaying A:XFRNXT");
                    pbarGlobalHealth.a_xfrnxtTextField.setText("Error");
                    pbarGlobalHealth.a_xfrnxtTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_xfrnxtLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_xfrnxtLabel2.setForeground(Color.red);
                }
        }


  /**
   * Builds, but does not start, a job that reads every timed device name on a fixed interval and
   * sends each reading to this object's reading(). startTimedDAQJob calls it each time, so every
   * Run gets a fresh job.
   */
  private void initTimedDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " initTimedDAQJob()");
   publishMessage("Time: " + timeStamper() + " initTimedDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " initTimedDAQJob()");

   user = (DaqUser)ApplicationManager.getDaqUser();
   AcceleratorDevicesItem adi = new AcceleratorDevicesItem();

   // Every name in timedDeviceNames is requested; the callback only recognises the six names it
   // compares against.
   for(int i = 0; i < timedDeviceNames.length; i++){
    AcceleratorDevice ad = new AcceleratorDevice(timedDeviceNames[i]);
    adi.addDevice(ad);
   }//end for(int i = 0; i < timedDeviceNames.length; i++)

   DataSource si = new AcceleratorSource();
   // Readings go to this inner object's reading(), not to the frame's.
   DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(this);
   DaqJobControl daqJobControl = new DaqJobControl();
   // Read the timed devices every 3000 ms
   DeltaTimeEvent deltaTimeEvent = new DeltaTimeEvent(3000L);
   daqJob = new DaqJob(si, dcd, adi, deltaTimeEvent, user, daqJobControl);
  }

//end private void initTimedDAQJob()

  private void startTimedDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " startTimedDAQJob()");
   publishMessage("Time: " + timeStamper() + " startTimedDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " startTimedDAQJob()");

   // A new job is built on every start, so a stopped job is never restarted.
   initTimedDAQJob();

   try{
    daqJob.start();
    displaySomeStatus("Time: " + timeStamper() + " Job setup completed - startTimedDAQJob()");
    publishMessage("Time: " + timeStamper() + " Job setup completed - startTimedDAQJob()");
    if(classBugs){
     System.out.println("Time: " + timeStamper() + " Job setup completed - startTimedDAQJob()");
    }
   }
   catch(Exception e){
    // A start failure is only printed; the Run action carries on and still starts the remaining
    // job and the observer.
    System.out.println("Time: " + timeStamper() + "Exception starting DaqJob:" + e.getMessage());
   }
  }

//end private void startTimedDAQJob()

  private void stopTimedDAQJob(){
   // Called from the Stop action only when the frame's own job field is non-null.
   displaySomeStatus("Time: " + timeStamper() + " stopTimedDAQJob()");
   publishMessage("Time: " + timeStamper() + " stopTimedDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " stopTimedDAQJob()");

   try{
    daqJob.stop();
    daqJob.clearReferences();
    // After this the field is null, so a repeated stop throws on it and the exception is caught
    // and printed.
    daqJob = null;
    displaySomeStatus("Time: " + timeStamper() + " Job Stopped - stopTimedDAQJob()");
    publishMessage("Time: " + timeStamper() + " Job Stopped - stopTimedDAQJob()");
    if (classBugs)
     System.out.println("Time: " + timeStamper() + " Job Stopped - stopTimedDAQJob()");
   }
   catch(Exception e){
    System.out.println("Time: " + timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
   }
  }
}

    

    

    

    

    

//end class UpdateTimedAcnetDevices implements ReadingCallback


 final private class CheckAcnetDevicesOnSuperCycle implements ReadingCallback{
  /**
   * Own user and job for the clock event 0 job, separate from the frame's event 128 job.
   */
  private DaqUser user = null;
  private DaqJob daqJob = null;

  /**
   * Handles readings from the clock event 0 job. Only readings with a zero status are stored. Each
   * of D:REG120 and D:REGAP2 is taken once per round through event00DataReturned, and later
   * repeats return early. A nonzero status always puts an error line on the status bar and never
   * counts, so a round closes only after both devices have given a good reading. When both are in,
   * the round closes and evaluateSuperCycleEventDevices compares them with the previous round.
   */
  @Override
  public void reading(WhatDaq daqObj, int daqToken, int statusCodeObj, Date timeObj, 
		                  CollectionContext collectionContext, double value){
    String deviceName = daqObj.getDeviceName();
    int deviceIndex = daqObj.getDeviceIndex();
   
   if (classBugs)
	System.out.println("Time: " + timeStamper() + " Device name: " + deviceName + " Device index: " + deviceIndex + " Device value = " + value);
	
   // A status code of 0 means a good reading
   if(statusCodeObj == 0){   	   
	if(deviceName.compareTo("D:REG120") == 0 ){
    // A repeat of D:REG120 within the round returns before counting, so the round needs one good
    // reading from each device.
    if(pbarGlobalHealth.event00DataReturned.get(0)) return;
    if(statusCodeObj != 0){
     pbarGlobalHealth.D_REG120Error = true;
     pbarGlobalHealth.event00DeviceValues[0] = -1;
	 pbarGlobalHealth.allEvent00DeviceValues = pbarGlobalHealth.allEvent00DeviceValues + 1;	              
     pbarGlobalHealth.event00DataReturned.set(0);
  
     if(classBugs)
      System.out.println("D:REG120 allTimedDeviceValues = " + pbarGlobalHealth.allEvent00DeviceValues);
    }
    else{
     pbarGlobalHealth.D_REG120Error = false;
     // A good reading also clears D_REG120Error, which evaluateSuperCycleEventDevices checks.
     pbarGlobalHealth.event00DeviceValues[0] = value;
     pbarGlobalHealth.allEvent00DeviceValues = pbarGlobalHealth.allEvent00DeviceValues + 1;
     pbarGlobalHealth.event00DataReturned.set(0);
   
     if(classBugs)
      System.out.println("D:REG120 allTimedDeviceValues = " + pbarGlobalHealth.allEvent00DeviceValues);
    }//end if(statusCodeObj != 0)
   }
       
   // Same once-per-round handling as D:REG120, at position 1.
   if(deviceName.compareTo("D:REGAP2") == 0 ){
	 if(pbarGlobalHealth.event00DataReturned.get(1)) return;
     if(statusCodeObj != 0){
      pbarGlobalHealth.D_REGAP2Error = true;
      pbarGlobalHealth.event00DeviceValues[1] = -1;
      pbarGlobalHealth.allEvent00DeviceValues = pbarGlobalHealth.allEvent00DeviceValues + 1;
      pbarGlobalHealth.event00DataReturned.set(1);
   
      if(classBugs)
       System.out.println("D:REGAP2 allTimedDeviceValues = " + pbarGlobalHealth.allEvent00DeviceValues);
     }
     else{
      pbarGlobalHealth.D_REGAP2Error = false;
      pbarGlobalHealth.event00DeviceValues[1] = value;
      pbarGlobalHealth.allEvent00DeviceValues = pbarGlobalHealth.allEvent00DeviceValues + 1;
      pbarGlobalHealth.event00DataReturned.set(1);
   
      if(classBugs)
       System.out.println("D:REGAP2 allTimedDeviceValues = " + pbarGlobalHealth.allEvent00DeviceValues);
     }//end if(statusCodeObj != 0)
    }//end if(deviceName.compareTo("D:REGAP2") == 0)
	   
   }//end if(statusCodeObj == 0)
    
   if(statusCodeObj != 0){
    // Shown on the status bar whatever the debug setting; the bad reading is dropped and the round
    // waits for a good one.
    displaySomeStatus("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + statusCodeObj);
    if(classBugs) publishMessage("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + statusCodeObj); 
    if(classBugs) System.out.println("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + statusCodeObj); 
   }//end if(statusCodeObj != 0)
	
   // Both super-cycle devices have reported
   if(allEvent00DeviceValues == 2){
    if(classBugs) displaySomeStatus("Time: " + timeStamper() + " Returned event 0x00 DAQ values count = " + pbarGlobalHealth.allEvent00DeviceValues);
    if(classBugs) publishMessage("Time: " + timeStamper() + " Returned event 0x00 DAQ values count = " + pbarGlobalHealth.allEvent00DeviceValues);
    if(classBugs) System.out.println("Time: " + timeStamper() + " Returned event 0x00 DAQ values count = " + pbarGlobalHealth.allEvent00DeviceValues);
    pbarGlobalHealth.allEvent00DeviceValues = 0;
	   
    // Clearing the bits reopens the round so both devices are accepted again.
    pbarGlobalHealth.event00DataReturned.clear();
    evaluateSuperCycleEventDevices();
   }//end if(allEvent00DeviceValues == 2)
  }//end reading Method
  
  /**
   * Builds a job that reads every clock event 0 device name on clock event 0 and sends the
   * readings to this object's reading(). startSuperCycleDAQJob calls it, so each Run builds a new
   * job.
   */
  private void initSuperCycleDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " initSuperCycleDAQJob()");
   publishMessage("Time: " + timeStamper() + " initSuperCycleDAQJob()") ;
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " initSuperCycleDAQJob()");

   user = (DaqUser)ApplicationManager.getDaqUser();   
   AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
   
   for(int i = 0; i < event00DeviceNames.length; i++){
	  AcceleratorDevice ad = new AcceleratorDevice(event00DeviceNames[i]);
      adi.addDevice(ad);
   }//end for(int i = 0; i < event00DeviceNames.length; i++)

   DataSource si = new AcceleratorSource();
   // Readings go to this inner object's reading(), not to the frame's.
   DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(this);	   
   DaqJobControl daqJobControl = new DaqJobControl();
   ClockEvent clockEvent = new ClockEvent(0);
   daqJob = new DaqJob(si, dcd, adi, clockEvent, user, daqJobControl);
   
  }//end private void initSuperCycleDAQJob()
  
  private void startSuperCycleDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " startSuperCycleDAQJob()");
   publishMessage("Time: " + timeStamper() + " startSuperCycleDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " startSuperCycleDAQJob()");
   
   initSuperCycleDAQJob();  
  
   try{
    daqJob.start();
	displaySomeStatus("Time: " + timeStamper() + " Job setup completed - startSuperCycleDAQJob()");
    publishMessage("Time: " + timeStamper() + " Job setup completed - startSuperCycleDAQJob()") ;
    if(classBugs){
     System.out.println("Time: " + timeStamper() + " Job setup completed - startSuperCycleDAQJob()");
	}
   }
   catch(Exception e){
	   // As with the timed job, a start failure is only printed and the Run action continues.
	   System.out.println("Time: " + timeStamper() + "Exception starting DaqJob:" + e.getMessage());
   }	
  }//end private void startSuperCycleDAQJob()
  
  /**
   * Stops and drops the clock event 0 job; after the field is nulled, a repeated stop throws on it
   * and is caught and printed.
   */
  private void stopSuperCycleDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " stopSuperCycleDAQJob()");
   publishMessage("Time: " + timeStamper() + " stopSuperCycleDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " stopSuperCycleDAQJob()");
	

   try{
    daqJob.stop();
    daqJob.clearReferences();
	daqJob = null;
    displaySomeStatus("Time: " + timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
    publishMessage("Time: " + timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()") ;
    if (classBugs)
     System.out.println("Time: " + timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
   }
   catch(Exception e){
	   System.out.println("Time: " + timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
   }
  }//end private void stopSuperCycleDAQJob()

  /**
   * Decides the Overthruster Status colour from the pair of clock event 0 values. The title is
   * green only when A:OSCCNS, event 128 position 26, has no pending error, no error is flagged for
   * D:REG120, and both current values exceed those kept from the previous comparison. Every other
   * case is red. Whenever the comparison runs, the kept values are replaced, so each round is
   * judged against the one before it.
   */
  private void evaluateSuperCycleEventDevices(){
   displaySomeStatus("Time: " + timeStamper() + " evaluateSuperCycleEventDevices()");
   if(classBugs)
   publishMessage("Time: " + timeStamper() + " evaluateSuperCycleEventDevices()");  
   if(classBugs)
   System.out.println("Time: " + timeStamper() + " evaluateSuperCycleEventDevices()");

   if(26.0 > 0){
    if(pbarGlobalHealth.event80DataReturnedError.get(26) == false){  	   	  
  
     if(pbarGlobalHealth.D_REG120Error == false && pbarGlobalHealth.D_REG120Error == false){ 
      // Green only when both values rose since the last evaluation
      if(pbarGlobalHealth.event00DeviceValues[0] > D_REG120_VALUE && pbarGlobalHealth.event00DeviceValues[1] > D_REGAP2_VALUE){
	   // With previous values 100 and 50, current 101 and 51 gives green, while 101 and 50 gives
	   // red because D:REGAP2 did not rise. Either way the new pair becomes the reference for the
	   // next round.
	   D_REG120_VALUE = pbarGlobalHealth.event00DeviceValues[0];
       D_REGAP2_VALUE = pbarGlobalHealth.event00DeviceValues[1];
       pbarGlobalHealth.title3.setForeground(myGreenColor);
 
       displaySomeStatus("Time: " + timeStamper() + " D:REG120 = " + D_REG120_VALUE);
       if(classBugs)
        publishMessage("Time: " + timeStamper() + " D:REG120 = " +  D_REG120_VALUE);
 	   if(classBugs)
		System.out.println("Time: " + " D:REG120 = " +  D_REG120_VALUE);
        displaySomeStatus("Time: " + timeStamper() + " D:REGAP2 = " + D_REGAP2_VALUE);
       if(classBugs)
        publishMessage("Time: " + timeStamper() + " D:REGAP2 = " +  D_REGAP2_VALUE);
	  if(classBugs)
	   System.out.println("Time: " + timeStamper() + " D:REGAP2 = " +  D_REGAP2_VALUE);
      }//end if both values rose
      else{
	   // The reference moves even when there was no rise, so a value that drops and then climbs
	   // back turns green on the climb: 100 then 90 is red, and 90 then 95 is green if the other
	   // value also rose.
	   D_REG120_VALUE = pbarGlobalHealth.event00DeviceValues[0];
       D_REGAP2_VALUE = pbarGlobalHealth.event00DeviceValues[1];
       pbarGlobalHealth.title3.setForeground(Color.red);
	  
       displaySomeStatus("Time: " + timeStamper() + " D:REG120 = " + D_REG120_VALUE);
       if(classBugs)
	    publishMessage("Time: " + timeStamper() + " D:REG120 = " +  D_REG120_VALUE);
       if(classBugs)
        System.out.println("Time: " + " D:REG120 = " +  D_REG120_VALUE);
       displaySomeStatus("Time: " + timeStamper() + " D:REGAP2 = " + D_REGAP2_VALUE);
       if(classBugs)
        publishMessage("Time: " + timeStamper() + " D:REGAP2 = " +  D_REGAP2_VALUE);
       if(classBugs)
        System.out.println("Time: " + timeStamper() + " D:REGAP2 = " +  D_REGAP2_VALUE);
	  }//end else
     }//end if(D_REG120Error == false && D_REG120Error == false)
     else{
      // Pending flags are cleared and the title turns red; the stored reference values are left
      // unchanged in this branch.
      if(pbarGlobalHealth.D_REG120Error == true)
       pbarGlobalHealth.D_REG120Error = false;        
      if(pbarGlobalHealth.D_REGAP2Error == true)
       pbarGlobalHealth.D_REGAP2Error = false;
	  	  	  
	  pbarGlobalHealth.title3.setForeground(Color.red);
     }//end else
    }//end if(event80DataReturnedError.get(26) == false)
    else{
     // A pending A:OSCCNS error is consumed here. It gives one red evaluation and leaves the
     // stored values unchanged.
     pbarGlobalHealth.event80DataReturnedError.clear(26);
	 pbarGlobalHealth.title3.setForeground(Color.red);
    }
   }//end if(26.0 > 0)
  }//end evaluateSuperCycleEventDevices() 
  
 }


    /*
     * ACTION METHODS BEGIN
     * --------------------
     */

        // Method for mouseClicked()
        public void mouseClicked( MouseEvent e )
        {
            // Each branch matches the source panel, then a fixed hot spot in panel coordinates, x
            // from 16 to 70 and y from 11 to 21. Clicks elsewhere on the panel do nothing.
            if ( e.getSource() == m_tor109Panel )
            {
                Point point = e.getPoint();

                // "m_tor109" hyperlink flag is at (16, 11, 55, 10)
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    // If the combo box panel is null, create a new one
                    if ( m_tor109ComboBoxPanel == null )
                    {
                        // Built lazily on the first hot-spot click and kept in fields, so later
                        // clicks reuse the same list and its selection.
                        m_tor109ComboBoxPanel = new JPanel();
                        JLabel m_tor109ComboBoxLabel = new JLabel( "M:TR105B Options" );

                        // Add combo box of options
                        m_tor109ComboBox = new JComboBox( PbarGlobalHealthNames.getM_tor109LinkNames() );
                        // The initial selection is set before the listener is added, so building
                        // the list does not fire an action.
                        m_tor109ComboBox.setSelectedIndex(0);
                        // Later selections reach actionPerformed on this frame, which only reports
                        // the call.
                        m_tor109ComboBox.addActionListener( this );
                        m_tor109ComboBox.setBorder( BorderFactory.createRaisedBevelBorder() );
                        m_tor109ComboBox.setEnabled( true );

                        // Position the new panel
                        m_tor109ComboBoxPanel.setBounds( 650, 90, 170, 75 );

                        // Add to the combo box panel
                        m_tor109ComboBoxPanel.add( m_tor109ComboBoxLabel );
                        m_tor109ComboBoxPanel.add( m_tor109ComboBox );
                        m_tor109ComboBoxPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
                        m_tor109ComboBoxPanel.setVisible( true );

                        // Add the combo box panel to the layered pane
                        layeredPane.add( m_tor109ComboBoxPanel, new Integer( 2 ));
                    }
                    
                    // Combo box panel previously created so make visible and add to layered pane
                    else
                    {
                        m_tor109ComboBoxPanel.setVisible( true );
                        // Adding a component that is already in the pane moves it rather than
                        // duplicating it, so repeated clicks keep a single option panel on layer
                        // 2.
                        layeredPane.add( m_tor109ComboBoxPanel, new Integer( 2 ));
                    }

                    // Reset background color
                    m_tor109Panel.setBackground( Color.white );
                    // Clears the grey hot-spot highlight that mouseMoved applied.
                    m_tor109TextField.setBackground( Color.white );
                }
            }

            if ( e.getSource() == d_tgtchkPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    // If the combo box panel is null, create a new one
                    if ( d_tgtchkComboBoxPanel == null )
                    {
                        // Same lazy build as the M:TR105B list, with its own options from
                        // PbarGlobalHealthNames.
                        d_tgtchkComboBoxPanel = new JPanel();
                        JLabel d_tgtchkComboBoxLabel = new JLabel( "D:TGTCHK Options" );

                        // Add combo box of options
                        d_tgtchkComboBox = new JComboBox( PbarGlobalHealthNames.getD_tgtchkLinkNames() );
                        d_tgtchkComboBox.setSelectedIndex(0);
                        d_tgtchkComboBox.addActionListener( this );
                        d_tgtchkComboBox.setBorder( BorderFactory.createRaisedBevelBorder() );
                        d_tgtchkComboBox.setEnabled( true );

                        // Position the new panel
                        d_tgtchkComboBoxPanel.setBounds( 400, 350, 170, 75 );

                        // Add to the combo box panel
                        d_tgtchkComboBoxPanel.add( d_tgtchkComboBoxLabel );
                        d_tgtchkComboBoxPanel.add( d_tgtchkComboBox );
                        d_tgtchkComboBoxPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
                        d_tgtchkComboBoxPanel.setVisible( true );

                        // Add the combo box panel to the layered pane
                        layeredPane.add( d_tgtchkComboBoxPanel, new Integer( 2 ));
                    }
                    
                    // Combo box panel previously created so make visible and add to layered pane
                    else
                    {
                        d_tgtchkComboBoxPanel.setVisible( true );
                        layeredPane.add( d_tgtchkComboBoxPanel, new Integer( 2 ));
                    }

                    // Reset background color
                    d_tgtchkPanel.setBackground( Color.white );
                    d_tgtchkTextField.setBackground( Color.white );
                }
            }

            if ( e.getSource() == a_prdctnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    // The remaining panels with click handling only show this information dialog,
                    // which blocks until it is closed.
                    postInformationMessage( "No URL to tuning guide available yet!" ); 

                    // Reset background color
                    a_prdctnPanel.setBackground( Color.white );
                    a_prdctnTextField.setBackground( Color.white );
                }
            }

            if ( e.getSource() == a_emt3hnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    postInformationMessage( "No URL to tuning guide available yet!" ); 

                    // Reset background color
                    a_emt3hnPanel.setBackground( Color.white );
                    a_emt3hnTextField.setBackground( Color.white );
                }
            }

            if ( e.getSource() == a_emt3vnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    postInformationMessage( "No URL to tuning guide available yet!" ); 

                    // Reset background color
                    a_emt3vnPanel.setBackground( Color.white );
                    a_emt3vnTextField.setBackground( Color.white );
                }
            }

        }

 // Method mouseClicked()
            
        // Method for mousePressed()
        public void mousePressed( MouseEvent e )
        {
        }

 // Method mousePressed()
            
        // Method for mouseReleased()
        public void mouseReleased( MouseEvent e )
        {
        }

 // Method mouseReleased()
        
        // Method for mouseEntered()
        public void mouseEntered( MouseEvent e )
        {
        }

 // Method mouseEntered()
        
        // Method for mouseExited()
        public void mouseExited( MouseEvent e )
        {
        }

 // Method mouseExited()
            
        // Method for mouseDragged()
        public void mouseDragged( MouseEvent e )
        {
        }

 // Method mouseDragged()
            
        // Method for mouseMoved()
        public void mouseMoved( MouseEvent e )
        {
            // Turns a panel grey while the pointer is over its hot spot, the same rectangle
            // mouseClicked uses, and white elsewhere. Only the panels listed here react, and only
            // if they were given a motion listener in setPanels.
            if ( e.getSource() == m_tor109Panel )
            {
                Point point = e.getPoint();

                // "m_tor109" hyperlink flag is at (16, 11, 55, 10)
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    m_tor109Panel.setBackground( myGrayColor );
                    m_tor109TextField.setBackground( myGrayColor );
                }
                else
                {
                    // Color.WHITE and Color.white are the same colour, so this restores the normal
                    // background.
                    m_tor109Panel.setBackground( Color.WHITE );
                    m_tor109TextField.setBackground( Color.WHITE );
                }
            }

            if ( e.getSource() == d_tgtchkPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    d_tgtchkPanel.setBackground( myGrayColor );
                    d_tgtchkTextField.setBackground( myGrayColor );
                }
                else
                {
                    d_tgtchkPanel.setBackground( Color.WHITE );
                    d_tgtchkTextField.setBackground( Color.WHITE );
                }
            }

            if ( e.getSource() == a_prdctnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    a_prdctnPanel.setBackground( myGrayColor );
                    a_prdctnTextField.setBackground( myGrayColor );
                }
                else
                {
                    a_prdctnPanel.setBackground( Color.WHITE );
                    a_prdctnTextField.setBackground( Color.WHITE );
                }
            }

            if ( e.getSource() == a_emt3hnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    a_emt3hnPanel.setBackground( myGrayColor );
                    a_emt3hnTextField.setBackground( myGrayColor );
                }
                else
                {
                    a_emt3hnPanel.setBackground( Color.WHITE );
                    a_emt3hnTextField.setBackground( Color.WHITE );
                }
            }

            if ( e.getSource() == a_emt3vnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    a_emt3vnPanel.setBackground( myGrayColor );
                    a_emt3vnTextField.setBackground( myGrayColor );
                }
                else
                {
                    a_emt3vnPanel.setBackground( Color.WHITE );
                    a_emt3vnTextField.setBackground( Color.WHITE );
                }
            }

        }


    //one row per BPM device, one column per each of the last four beam passes
    


    //set for the event 80 job display values
    


  @Override
  public void reading(WhatDaq device, int status,
                      int info, java.util.Date timestamp,
                      CollectionContext new_value,
                      double new_status
 )
  {

    // Handles each reading of the event 128 job. info carries the status tested for failure and
    // new_status carries the reading value, matching how the other callbacks use their third and
    // sixth parameters. Every call raises event80DeviceValuesReturnedCount. A matching name stores
    // its value at a fixed position, sets its arrival bit, and sets or clears its error bit. A
    // round closes when all 30 positions arrived in exactly 30 calls, or otherwise once more than
    // 30 calls have come in.
    String deviceName = device.getDeviceName();
    int deviceIndex = device.getDeviceIndex();

    if(classBugs) System.out.println("Time: " + timeStamper() +
                                     " Device name: " + deviceName + " Device index: " + deviceIndex +
                                     " Device value = " + new_status);

    //process these readings if they correspond to event 80 devices
    this.event80DeviceValuesReturnedCount++;

    // There is no repeat guard here. A repeated device overwrites its value and counts again,
    // which pushes the call count past 30 before all bits are set.
    if(deviceName.compareTo("M:TR105B") == 0) {
      if(info !=0) {
        // A failure stores -1.0 and sets the error bit; loadGUITextFieldsOn80 then shows Error for
        // that position and clears the bit.
        this.event80DataReturnedError.set(0);
        this.event80DeviceValues[0] = -1.0;
        this.event80DataReturned.set(0);
      }
      else {
        this.event80DataReturnedError.clear(0);
        this.event80DeviceValues[0] = new_status;
        this.event80DataReturned.set(0);
        if(classBugs) System.out.println("M:TR105B returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:TGTCHK") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(1);
        this.event80DeviceValues[1] = -1.0;
        this.event80DataReturned.set(1);
      }
      else {
        this.event80DataReturnedError.clear(1);
        this.event80DeviceValues[1] = new_status;
        this.event80DataReturned.set(1);
        if(classBugs) System.out.println("D:TGTCHK returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:INJFLX") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(2);
        this.event80DeviceValues[2] = -1.0;
        this.event80DataReturned.set(2);
      }
      else {
        this.event80DataReturnedError.clear(2);
        this.event80DeviceValues[2] = new_status;
        this.event80DataReturned.set(2);
        if(classBugs) System.out.println("D:INJFLX returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:FLXBTL") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(3);
        this.event80DeviceValues[3] = -1.0;
        this.event80DataReturned.set(3);
      }
      else {
        this.event80DataReturnedError.clear(3);
        this.event80DeviceValues[3] = new_status;
        this.event80DataReturned.set(3);
        if(classBugs) System.out.println("D:FLXBTL returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:STCKAV") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(4);
        this.event80DeviceValues[4] = -1.0;
        this.event80DataReturned.set(4);
      }
      else {
        this.event80DataReturnedError.clear(4);
        this.event80DeviceValues[4] = new_status;
        this.event80DataReturned.set(4);
        if(classBugs) System.out.println("A:STCKAV returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:EMT3HN") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(5);
        this.event80DeviceValues[5] = -1.0;
        this.event80DataReturned.set(5);
      }
      else {
        this.event80DataReturnedError.clear(5);
        this.event80DeviceValues[5] = new_status;
        this.event80DataReturned.set(5);
        if(classBugs) System.out.println("A:EMT3HN returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:EMT3VN") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(6);
        this.event80DeviceValues[6] = -1.0;
        this.event80DataReturned.set(6);
      }
      else {
        this.event80DataReturnedError.clear(6);
        this.event80DeviceValues[6] = new_status;
        this.event80DataReturned.set(6);
        if(classBugs) System.out.println("A:EMT3VN returned in readings() callback method");
      }
    }

    // A:STCKCT at position 7 feeds the a_stckct fields.
    if(deviceName.compareTo("A:STCKCT") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(7);
        this.event80DeviceValues[7] = -1.0;
        this.event80DataReturned.set(7);
      }
      else {
        this.event80DataReturnedError.clear(7);
        this.event80DeviceValues[7] = new_status;
        this.event80DataReturned.set(7);
        if(classBugs) System.out.println("A:STCKCT returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:R1HLFB") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(8);
        this.event80DeviceValues[8] = -1.0;
        this.event80DataReturned.set(8);
      }
      else {
        this.event80DataReturnedError.clear(8);
        this.event80DeviceValues[8] = new_status;
        this.event80DataReturned.set(8);
        if(classBugs) System.out.println("D:R1HLFB returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:IBMINJ") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(9);
        this.event80DeviceValues[9] = -1.0;
        this.event80DataReturned.set(9);
      }
      else {
        this.event80DataReturnedError.clear(9);
        this.event80DeviceValues[9] = new_status;
        this.event80DataReturned.set(9);
        if(classBugs) System.out.println("A:IBMINJ returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:LFTOVR") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(10);
        this.event80DeviceValues[10] = -1.0;
        this.event80DataReturned.set(10);
      }
      else {
        this.event80DataReturnedError.clear(10);
        this.event80DeviceValues[10] = new_status;
        this.event80DataReturned.set(10);
        if(classBugs) System.out.println("A:LFTOVR returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:STMEDS") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(11);
        this.event80DeviceValues[11] = -1.0;
        this.event80DataReturned.set(11);
      }
      else {
        this.event80DataReturnedError.clear(11);
        this.event80DeviceValues[11] = new_status;
        this.event80DataReturned.set(11);
        if(classBugs) System.out.println("A:STMEDS returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:FRWDTH") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(12);
        this.event80DeviceValues[12] = -1.0;
        this.event80DataReturned.set(12);
      }
      else {
        this.event80DataReturnedError.clear(12);
        this.event80DeviceValues[12] = new_status;
        this.event80DataReturned.set(12);
        if(classBugs) System.out.println("A:FRWDTH returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPMI10") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(13);
        this.event80DeviceValues[13] = -1.0;
        this.event80DataReturned.set(13);
      }
      else {
        this.event80DataReturnedError.clear(13);
        this.event80DeviceValues[13] = new_status;
        this.event80DataReturned.set(13);
        if(classBugs) System.out.println("D:BPMI10 returned in readings() callback method");
      }
    }

    // Z:PRDCTD at position 14 feeds the panel named d_prdctn.
    if(deviceName.compareTo("Z:PRDCTD") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(14);
        this.event80DeviceValues[14] = -1.0;
        this.event80DataReturned.set(14);
      }
      else {
        this.event80DataReturnedError.clear(14);
        this.event80DeviceValues[14] = new_status;
        this.event80DataReturned.set(14);
        if(classBugs) System.out.println("Z:PRDCTD returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:TGTPWR") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(15);
        this.event80DeviceValues[15] = -1.0;
        this.event80DataReturned.set(15);
      }
      else {
        this.event80DataReturnedError.clear(15);
        this.event80DeviceValues[15] = new_status;
        this.event80DataReturned.set(15);
        if(classBugs) System.out.println("D:TGTPWR returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:R1HLFB") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(16);
        this.event80DeviceValues[16] = -1.0;
        this.event80DataReturned.set(16);
      }
      else {
        this.event80DataReturnedError.clear(16);
        this.event80DeviceValues[16] = new_status;
        this.event80DataReturned.set(16);
        if(classBugs) System.out.println("A:R1HLFB returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:CENFRQ") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(17);
        this.event80DeviceValues[17] = -1.0;
        this.event80DataReturned.set(17);
      }
      else {
        this.event80DataReturnedError.clear(17);
        this.event80DeviceValues[17] = new_status;
        this.event80DataReturned.set(17);
        if(classBugs) System.out.println("A:CENFRQ returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:724TOR") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(18);
        this.event80DeviceValues[18] = -1.0;
        this.event80DataReturned.set(18);
      }
      else {
        this.event80DataReturnedError.clear(18);
        this.event80DeviceValues[18] = new_status;
        this.event80DataReturned.set(18);
        if(classBugs) System.out.println("D:724TOR returned in readings() callback method");
      }
    }

    // A:OSCCNS has no panel. Its value is not displayed, and its error bit is read and consumed by
    // evaluateSuperCycleEventDevices on the clock event 0 side.
    if(deviceName.compareTo("A:OSCCNS") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(26);
        this.event80DeviceValues[26] = -1.0;
        this.event80DataReturned.set(26);
      }
      else {
        this.event80DataReturnedError.clear(26);
        this.event80DeviceValues[26] = new_status;
        this.event80DataReturned.set(26);
        if(classBugs) System.out.println("A:OSCCNS returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("G:RD2116") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(27);
        this.event80DeviceValues[27] = -1.0;
        this.event80DataReturned.set(27);
      }
      else {
        this.event80DataReturnedError.clear(27);
        this.event80DeviceValues[27] = new_status;
        this.event80DataReturned.set(27);
        if(classBugs) System.out.println("G:RD2116 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("G:TURN14") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(28);
        this.event80DeviceValues[28] = -1.0;
        this.event80DataReturned.set(28);
      }
      else {
        this.event80DataReturnedError.clear(28);
        this.event80DeviceValues[28] = new_status;
        this.event80DataReturned.set(28);
        if(classBugs) System.out.println("G:TURN14 returned in readings() callback method");
      }
    }

    // I:14SUM3 is also the divisor of the MI EFF ratio.
    if(deviceName.compareTo("I:14SUM3") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(29);
        this.event80DeviceValues[29] = -1.0;
        this.event80DataReturned.set(29);
      }
      else {
        this.event80DataReturnedError.clear(29);
        this.event80DeviceValues[29] = new_status;
        this.event80DataReturned.set(29);
        if(classBugs) System.out.println("I:14SUM3 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("I:VP701") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(23);
        // BPM readings also go into BPMValues at the current column. A failure stores
        // Double.MAX_VALUE in both arrays rather than -1.0, and the chained assignment writes the
        // same number to each.
        this.event80DeviceValues[23] = BPMValues[0][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(23);
      }
      else {
        this.event80DataReturnedError.clear(23);
        this.event80DeviceValues[23] = BPMValues[0][monitorBPMValues] = new_status;
        this.event80DataReturned.set(23);
	if(classBugs) System.out.println("I:VP701 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("I:HPF11") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(24);
        this.event80DeviceValues[24] = BPMValues[1][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(24);
      }
      else {
        this.event80DataReturnedError.clear(24);
        this.event80DeviceValues[24] = BPMValues[1][monitorBPMValues] = new_status;
        this.event80DataReturned.set(24);
	if(classBugs) System.out.println("I:HPF11 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("M:BPH105") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(25);
        this.event80DeviceValues[25] = BPMValues[2][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(25);
      }
      else {
        this.event80DataReturnedError.clear(25);
        this.event80DeviceValues[25] = BPMValues[2][monitorBPMValues] = new_status;
        this.event80DataReturned.set(25);
	if(classBugs) System.out.println("M:BPH105 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPM705") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(19);
        this.event80DeviceValues[19] = BPMValues[3][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(19);
      }
      else {
        this.event80DataReturnedError.clear(19);
        this.event80DeviceValues[19] = BPMValues[3][monitorBPMValues] = new_status;
        this.event80DataReturned.set(19);
	if(classBugs) System.out.println("D:BPM705 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPM706") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(20);
        this.event80DeviceValues[20] = BPMValues[4][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(20);
      }
      else {
        this.event80DataReturnedError.clear(20);
        this.event80DeviceValues[20] = BPMValues[4][monitorBPMValues] = new_status;
        this.event80DataReturned.set(20);
	if(classBugs) System.out.println("D:BPM706 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPM716") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(21);
        this.event80DeviceValues[21] = BPMValues[5][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(21);
      }
      else {
        this.event80DataReturnedError.clear(21);
        this.event80DeviceValues[21] = BPMValues[5][monitorBPMValues] = new_status;
        this.event80DataReturned.set(21);
	if(classBugs) System.out.println("D:BPM716 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPM718") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(22);
        this.event80DeviceValues[22] = BPMValues[6][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(22);
      }
      else {
        this.event80DataReturnedError.clear(22);
        this.event80DeviceValues[22] = BPMValues[6][monitorBPMValues] = new_status; 
        this.event80DataReturned.set(22);
	if(classBugs) System.out.println("D:BPM718 returned in readings() callback method");
      }
    }

    //check for status and bounce it to the GUI to process
    if(info != 0) {
      // Unlike the two inner callbacks, a failed event 128 reading is always reported on the
      // status bar and in the message viewer.
      displaySomeStatus("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + info);
      publishMessage("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + info);
      if(classBugs) System.out.println("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + info);
    }

    if(classBugs) System.out.println("Time: " + timeStamper() + " event80DataReturned.cardinality() = " + this.event80DataReturned.cardinality());
    if(classBugs) System.out.println("Time: " + timeStamper() + " this.event80DeviceValuesReturnedCount = " + this.event80DeviceValuesReturnedCount);
      //all 30 event 80 job devices have reported exactly once
      if(this.event80DataReturned.cardinality() == 30 &&
	 this.event80DeviceValuesReturnedCount == 30) {
	  if(classBugs) System.out.println("Time: " + timeStamper() + " this.event80DataReturned.cardinality() == ALL_EVENT_80_JOB_DEVICES in reading() callback");

        // Advances the BPM column 0 to 1 to 2 to 3 to 0. After the fourth closed round the column
        // is 3, so it wraps to 0 and checkLastFourBeamPasses is set. From then on checkBPMs
        // compares four full columns.
        if (monitorBPMValues == 3) {
	    monitorBPMValues = 0;
	    checkLastFourBeamPasses = true;
        }
        else monitorBPMValues = monitorBPMValues + 1;

        if(classBugs) System.out.println("this.monitorBPMValues = " + this.monitorBPMValues);

        //**** DISPLAY THE VALUES HERE AND START IT ALL OVER AGAIN ************************
        loadGUITextFieldsOn80();

	// Only the call count and arrival bits are reset here. Error bits stay set until the display
	// or checkBPMs clears them.
	this.event80DeviceValuesReturnedCount = 0;
	this.event80DataReturned.clear();
      } else if(this.event80DeviceValuesReturnedCount > 30 &&
		this.event80DataReturned.cardinality() <= 30
	       )   {
	// Reached when more than 30 calls came in without all 30 positions arriving, for example 31
	// calls with one device sent twice and another missing. Each missing position gets its error
	// bit so its panel shows Error, and the round closes the same way as a full one.
	if(classBugs) System.out.println("Time: " + timeStamper() + " Error condition: this.event80DeviceValuesReturnedCount > ALL_EVENT_80_JOB_DEVICES in reading() callback");
	for(int i = 0; i < 30; i++) {
	  if(this.event80DataReturned.get(i) == false) {
	    this.event80DataReturnedError.set(i);
	    // Printed whether or not debugging is on.
	    System.out.println("Error!  Device: " + PbarGlobalHealthNames.getEvent80DeviceName(i) + " value is NOT being returned to the reading() callback method");
	    if(classBugs) publishMessage("Time: " + timeStamper() + " Error!  Device: " + PbarGlobalHealthNames.getEvent80DeviceName(i) +
					 " value is NOT being returned to the reading() callback method");
	    this.displaySomeStatus("Error!  Device: " + PbarGlobalHealthNames.getEvent80DeviceName(i) + " value is NOT being returned!");
	  }
	}

        if (monitorBPMValues == 3) {
	    monitorBPMValues = 0;
	    checkLastFourBeamPasses = true;
        }
        else monitorBPMValues = monitorBPMValues + 1;

        if(classBugs) System.out.println("this.monitorBPMValues = " + this.monitorBPMValues);

        //**** DISPLAY THE VALUES HERE AND START IT ALL OVER AGAIN ************************
        loadGUITextFieldsOn80();

	this.event80DeviceValuesReturnedCount = 0;
	this.event80DataReturned.clear();
	// In this path the error bits are cleared too, after loadGUITextFieldsOn80 has shown them. The
	// next round starts with no errors carried over, including BPM errors that checkBPMs did not
	// consume.
	this.event80DataReturnedError.clear();
      }
  }

	

	

	

	

	
		
	/**
	 * Judges each of the seven BPM devices from its last four values in BPMValues and colours its
	 * house label green or red. A BPM counts as trouble if its four values are identical with a
	 * nonzero sum. It also counts as trouble if its error bit is set while M:TR105B is above 2.0,
	 * and in that case the bit is cleared. This runs from loadGUITextFieldsOn80 only once
	 * checkLastFourBeamPasses is true.
	 */
	private void checkBPMs()
	{
		displaySomeStatus("Time: " + timeStamper() + " checkBPMs()");
		if (classBugs == true)
		{
			publishMessage("Time: " + timeStamper() + " checkBPMs()");
		}
		
		if (classBugs == true)
		{
			System.out.println("Time: " + timeStamper() + " checkBPMs()");
		}
		
		// Names in the same row order as BPMValues, used only to label the debug print.
		String[] bpmNames = new String[7];
		bpmNames[0] = "I:VP701";
		bpmNames[1] = "I:HPF11";
		bpmNames[2] = "M:BPH105";
		bpmNames[3] = "D:BPM705";
		bpmNames[4] = "D:BPM706";
		bpmNames[5] = "D:BPM716";
		bpmNames[6] = "D:BPM718";
		
		boolean trouble = false;
		
		for (int i = 0; i < 7; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				if (classBugs == true)
				{
					System.out.println("Time: " + timeStamper() + " BPM Name: " + bpmNames[i] + " Value[ " + i + " ][ " + j + " ] = " + BPMValues[i][j] + " event80DeviceValues[ M_TR105B ] = " + event80DeviceValues[0]);
				}
			}
		}
		double result = 0.0;
		
		//The checks below only run when checkLastFourBeamPasses is set
		if (checkLastFourBeamPasses == true)
		{
			if (classBugs == true)
			{
				System.out.println("Time: " + timeStamper() + " checkLastFourBeamPasses == 4");
			}
			// Four readings of 2.5 sum to 10.0, and 10.0 / 4.0 equals each of them, so the BPM is
			// judged stuck and its label turns red. Readings of 2.5, 2.5, 2.5 and 2.6 fail the
			// equality and pass. All zeros sum to 0.0 and are excluded by the first test.
			result = BPMValues[0][0] + BPMValues[0][1] + BPMValues[0][2] + BPMValues[0][3];
			//This checks if the four P1 values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[0][0]) && ((result / 4.0) == BPMValues[0][1]) && ((result / 4.0) == BPMValues[0][2]) && ((result / 4.0) == BPMValues[0][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " P1 Beamline BPM ( I:VP701 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " P1 Beamline BPM ( I:VP701 ) values are the same, but not equal to 0.0");
				}
			}
			// The error test counts as trouble only when M:TR105B exceeds 2.0; with a lower value
			// the error is ignored and the bit stays set for the next check. Four stored
			// Double.MAX_VALUE failures sum to infinity, which is not equal to them, so the repeat
			// test above never catches failures.
			if (event80DataReturnedError.get(23) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " P1 Beamline BPM ( I:VP701 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " P1 Beamline BPM ( I:VP701 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					// Once cleared, later rounds judge this BPM by the repeat test alone until a
					// new error arrives.
					event80DataReturnedError.clear(23);
				}
			}
			// The colour is decided afresh for each BPM, and trouble is reset after red so that
			// the next BPM starts clean.
			if (trouble == false)
			{
				P1.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				P1.setForeground(Color.RED);
				trouble = false;
			}
			
			result = 0.0;
			
			result = BPMValues[1][0] + BPMValues[1][1] + BPMValues[1][2] + BPMValues[1][3];
			
			//This checks if the four P2 values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[1][0]) && ((result / 4.0) == BPMValues[1][1]) && ((result / 4.0) == BPMValues[1][2]) && ((result / 4.0) == BPMValues[1][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " P2 Beamline BPM ( I:HPF11 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " P2 Beamline BPM ( I:HPF11 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(24) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " P2 Beamline BPM ( I:HPF11 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " P2 Beamline BPM ( I:HPF11 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(24);
				}
			}
			if (trouble == false)
			{
				P2.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				P2.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			result = BPMValues[2][0] + BPMValues[2][1] + BPMValues[2][2] + BPMValues[2][3];
			
			//This checks if the four AP1 values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[2][0]) && ((result / 4.0) == BPMValues[2][1]) && ((result / 4.0) == BPMValues[2][2]) && ((result / 4.0) == BPMValues[2][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP1 Beamline BPM ( M:BPH105 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP1 Beamline BPM ( M:BPH105 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(25) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP1 Beamline BPM ( M:BPH105 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP1 Beamline BPM ( M:BPH105 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(25);
				}
			}
			if (trouble == false)
			{
				AP1.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP1.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			result = BPMValues[3][0] + BPMValues[3][1] + BPMValues[3][2] + BPMValues[3][3];
			
			//This checks if the four AP2 F27 horizontal values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[3][0]) && ((result / 4.0) == BPMValues[3][1]) && ((result / 4.0) == BPMValues[3][2]) && ((result / 4.0) == BPMValues[3][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP2_F27 Beamline horizontal BPM ( D:BPM705 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP2_F27 Beamline horizontal BPM ( D:BPM705 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(19) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP2_F27 Beamline horizontal BPM ( D:BPM705 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP2_F27 Beamline horizontal BPM ( D:BPM705 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(19);
				}
			}
			if (trouble == false)
			{
				AP2_F27.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP2_F27.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			result = BPMValues[4][0] + BPMValues[4][1] + BPMValues[4][2] + BPMValues[4][3];
			
			//This checks if the four AP2 F27 vertical values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[4][0]) && ((result / 4.0) == BPMValues[4][1]) && ((result / 4.0) == BPMValues[4][2]) && ((result / 4.0) == BPMValues[4][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP2_F27 Beamline vertical BPM ( D:BPM706 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP2_F27 Beamline vertical BPM ( D:BPM706 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(20) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP2_F27 Beamline vertical BPM ( D:BPM706 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP2_F27 Beamline vertical BPM ( D:BPM706 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(20);
				}
			}
			// The horizontal D:BPM705 check just above always sets AP2_F27 to green or red, and
			// both BPMs share this label. The guard keeps a horizontal red from being replaced by
			// a clean vertical result.
			if (trouble == false && !Color.RED.equals(AP2_F27.getForeground()))
			{
				AP2_F27.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP2_F27.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			result = BPMValues[5][0] + BPMValues[5][1] + BPMValues[5][2] + BPMValues[5][3];
			
			//This checks if the four AP2 AP50 horizontal values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[5][0]) && ((result / 4.0) == BPMValues[5][1]) && ((result / 4.0) == BPMValues[5][2]) && ((result / 4.0) == BPMValues[5][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP2_AP50 Beamline horizontal BPM ( D:BPM716 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP2_AP50 Beamline horizontal BPM ( D:BPM716  ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(21) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP2_AP50 Beamline horizontal BPM ( D:BPM716 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP2_AP50 Beamline horizontal BPM ( D:BPM7161 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(21);
				}
			}
			if (trouble == false)
			{
				AP2_AP50.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP2_AP50.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			result = BPMValues[6][0] + BPMValues[6][1] + BPMValues[6][2] + BPMValues[6][3];
			
			//This checks if the four AP2 AP50 vertical values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[6][0]) && ((result / 4.0) == BPMValues[6][1]) && ((result / 4.0) == BPMValues[6][2]) && ((result / 4.0) == BPMValues[6][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP2_AP50 Beamline vertical BPM ( D:BPM718 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP2_AP50 Beamline vertical BPM ( D:BPM718 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(22) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP2_AP50 Beamline vertical BPM ( D:BPM718 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP2_AP50 Beamline vertical BPM ( D:BPM718 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(22);
				}
			}
			// Same shared-label guard for AP2_AP50, so a red from D:BPM716 stands even when
			// D:BPM718 is clean.
			if (trouble == false && !Color.RED.equals(AP2_AP50.getForeground()))
			{
				AP2_AP50.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP2_AP50.setForeground(Color.RED);
				trouble = false;
			}
		}
		
	}

	

	

	

	

	

	

	

	

	

	

	

	

	

	
	//Refreshes the text fields and labels from the clock event 80 readings
	private void loadGUITextFieldsOn80()
	{	
			
		// Each device is shown in its own try block, so an exception in one leaves the rest
		// updating. Each block sets the value text and threshold colour first and checks the error
		// bit last. A failed reading therefore overrides both with a red Error, and the bit is
		// cleared once shown.
		displaySomeStatus ("Time: " + timeStamper() + " loadGUITextFields()");		
		
		if (classBugs) PbarGlobalHealth.publishMessage("Time: " + PbarGlobalHealth.timeStamper() + " loadGUITextFields()");
		if (classBugs) System.out.println("Time: " + PbarGlobalHealth.timeStamper() + " loadGUITextFields()");		
		
		// The BPM check runs first and needs four full columns, which the flag guarantees.
		if (checkLastFourBeamPasses) checkBPMs();

		//*********************************************************************************************************
		//m_tor109 textbox
		//Green from 7.0 to 8.8, yellow from 5.0 to 7.0, red otherwise
		try
		{
			//Display m_tor109 value
			m_tor109TextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[0])).toString());

			// 6.2 lies from 5.0 up to 7.0 and is yellow, 8.0 is green, and 9.1 and 4.0 are red.
			// The three tests together cover every number, so a colour is always set.
			if ((event80DeviceValues[0] > 8.8) || (event80DeviceValues[0] < 5.0))
			{
				m_tor109TextField.setForeground(Color.red);
				m_tor109Label1.setForeground(Color.red);
				m_tor109Label2.setForeground(Color.red);
			}
			
			if ((event80DeviceValues[0] >= 7.0) && (event80DeviceValues[0] <= 8.8))
			{
				m_tor109TextField.setForeground(myGreenColor);
				m_tor109Label1.setForeground(myGreenColor);
				m_tor109Label2.setForeground(myGreenColor);
			}
			
			if ((event80DeviceValues[0] < 7.0) && (event80DeviceValues[0] >= 5.0))
			{
				m_tor109TextField.setForeground(myYellowColor);
				m_tor109Label1.setForeground(myYellowColor);
				m_tor109Label2.setForeground(myYellowColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(0))
			{
				//Clear the error flag
				m_tor109TextField.setText("Error");
				m_tor109TextField.setForeground(Color.red);
				m_tor109Label1.setForeground(Color.red);
				m_tor109Label2.setForeground(Color.red);
				
				event80DataReturnedError.clear(0);
			}
		}
			
		catch (Exception m_tor109)
		{
			// Any exception in the block, such as a formatted string Double cannot parse, lands
			// here. The bit is cleared and Error shown, so the rest of the display still
			// refreshes.
			m_tor109.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(0);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying M:TR105B");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying M:TR105B");
			m_tor109TextField.setText("Error");
			m_tor109TextField.setForeground(Color.red);
			m_tor109Label1.setForeground(Color.red);	
			m_tor109Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_tgtchk textbox
		//First check to see if D:TGTCHK is above 97%.  This is "good", yellow is questionable, red is bad (<= 95%)
		try
		{
			d_tgtchkTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[1])).toString());

			// Green above 97, yellow above 95 up to 97, red at 95 or below; for example 96.0 is
			// yellow and 95.0 is red.
			if (event80DeviceValues[1] > 97)
			{
				d_tgtchkTextField.setForeground(myGreenColor);
				d_tgtchkLabel1.setForeground(myGreenColor);
				d_tgtchkLabel2.setForeground(myGreenColor);
			}
			
			if ((event80DeviceValues[1] > 95) && (event80DeviceValues[1] <= 97))
			{
				d_tgtchkTextField.setForeground(myYellowColor);
				d_tgtchkLabel1.setForeground(myYellowColor);
				d_tgtchkLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[1] <= 95)
			{
				d_tgtchkTextField.setForeground(Color.red);
				d_tgtchkLabel1.setForeground(Color.red);
				d_tgtchkLabel2.setForeground(Color.red);
			}

			//Check for errors
			if (event80DataReturnedError.get(1))
			{
				//Clear the error flag
				d_tgtchkTextField.setText("Error");
				d_tgtchkTextField.setForeground(Color.red);
				d_tgtchkLabel1.setForeground(Color.red);
				d_tgtchkLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(1);
			}
		}
			
		catch (Exception d_tgtchk)
		{
			d_tgtchk.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(1);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:TGTCHK");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:TGTCHK");
			d_tgtchkTextField.setText("Error");
			d_tgtchkTextField.setForeground(Color.red);
			d_tgtchkLabel1.setForeground(Color.red);	
			d_tgtchkLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_emt3hn textbox
		//Green below 1.7, yellow from 1.7 to 1.75, red above 1.75
		try
		{
			a_emt3hnTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[5])).toString());

			// Every value gets a colour: 1.76 is red, 1.72 yellow, 1.65 green.
			if (event80DeviceValues[5] > 1.75)
			{
				a_emt3hnTextField.setForeground(Color.red);
				a_emt3hnLabel1.setForeground(Color.red);
				a_emt3hnLabel2.setForeground(Color.red);
			}
			
			if ((event80DeviceValues[5] >= 1.7) && (event80DeviceValues[5] <= 1.75))
			{
				a_emt3hnTextField.setForeground(myYellowColor);
				a_emt3hnLabel1.setForeground(myYellowColor);
				a_emt3hnLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[5] < 1.7)
			{
				a_emt3hnTextField.setForeground(myGreenColor);
				a_emt3hnLabel1.setForeground(myGreenColor);
				a_emt3hnLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(5))
			{
				//Clear the error flag
				a_emt3hnTextField.setText("Error");
				a_emt3hnTextField.setForeground(Color.red);
				a_emt3hnLabel1.setForeground(Color.red);	
				a_emt3hnLabel2.setForeground(Color.red);
				
				event80DataReturnedError.clear(5);
			}
		}
			
		catch (Exception a_emt3hn)
		{
			a_emt3hn.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(5);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:EMT3HN");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:EMT3HN");
			a_emt3hnTextField.setText("Error");
			a_emt3hnTextField.setForeground(Color.red);
			a_emt3hnLabel1.setForeground(Color.red);	
			a_emt3hnLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_emt3vn  textbox
		//Green below 1.45, yellow from 1.45 to 1.5, red above 1.5
		try
		{
			a_emt3vnTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[6])).toString());

			// 1.47 falls in the yellow band, 1.5 itself is still yellow, and 1.51 is red.
			if (event80DeviceValues[6] > 1.5)
			{
				a_emt3vnTextField.setForeground(Color.red);
				a_emt3vnLabel1.setForeground(Color.red);
				a_emt3vnLabel2.setForeground(Color.red);
			}
			
			if ((event80DeviceValues[6] >= 1.45) && (event80DeviceValues[6] <= 1.5))
			{
				a_emt3vnTextField.setForeground(myYellowColor);
				a_emt3vnLabel1.setForeground(myYellowColor);
				a_emt3vnLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[6] < 1.45)
			{
				a_emt3vnTextField.setForeground(myGreenColor);
				a_emt3vnLabel1.setForeground(myGreenColor);
				a_emt3vnLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(6))
			{
				//Clear the error flag
				a_emt3vnTextField.setText("Error");
				a_emt3vnTextField.setForeground(Color.red);
				a_emt3vnLabel1.setForeground(Color.red);	
				a_emt3vnLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(6);
			}
		}
			
		catch (Exception a_emtevn)
		{
			a_emtevn.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(6);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:EMT3VN");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:EMT3VN");
			a_emt3vnTextField.setText("Error");
			a_emt3vnTextField.setForeground(Color.red);
			a_emt3vnLabel1.setForeground(Color.red);	
			a_emt3vnLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_stckav  textbox
		//A:STCKAV is OK below 2.25
		try
		{
			// Uses the exponent formatter, but reparsing through Double means 0.00123 shows as
			// 0.00123 rather than 1.23E-3, and 0.001234 is rounded to 0.00123 on the way.
			a_stckavTextField.setText(new Double(acnetValueDisplayExp.format(event80DeviceValues[4])).toString());

			if (event80DeviceValues[4] >= 2.25)
			{
				a_stckavTextField.setForeground(Color.red);
				a_stckavLabel1.setForeground(Color.red);
				a_stckavLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[4] < 2.25)
			{
				a_stckavTextField.setForeground(myGreenColor);
				a_stckavLabel1.setForeground(myGreenColor);
				a_stckavLabel2.setForeground(myGreenColor);
			}
						
			//Check for errors
			if (event80DataReturnedError.get(4))
			{
				//Clear the error flag
				a_stckavTextField.setText("Error");
				a_stckavTextField.setForeground(Color.red);
				a_stckavLabel1.setForeground(Color.red);	
				a_stckavLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(4);
			}
		}
			
		catch (Exception a_stckav)
		{
			a_stckav.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(4);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:STCKAV");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:STCKAV");
			a_stckavTextField.setText("Error");
			a_stckavTextField.setForeground(Color.red);
			a_stckavLabel1.setForeground(Color.red);	
			a_stckavLabel2.setForeground(Color.red);
		}
					
		//********************************************************************************************************
		//d_injflx  textbox
		//No thresholds, shown in black

		try
		{
			// No thresholds. The colour is reset to black each time so that a red from an earlier
			// error does not linger.
			d_injflxTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[2])).toString());
			d_injflxTextField.setForeground(Color.black);
			d_injflxLabel1.setForeground(Color.black);
			d_injflxLabel2.setForeground(Color.black);
				
			//Check for errors
			if (event80DataReturnedError.get(2))
			{
				//Clear the error flag
				d_injflxTextField.setText("Error");
				d_injflxTextField.setForeground(Color.red);
				d_injflxLabel1.setForeground(Color.red);	
				d_injflxLabel2.setForeground(Color.red);
							
				event80DataReturnedError.clear(2);
			}
		}
			
		catch (Exception d_injflx)
		{
			d_injflx.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(2);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:INJFLX");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:INJFLX");
			d_injflxTextField.setText("Error");
			d_injflxTextField.setForeground(Color.red);
			d_injflxLabel1.setForeground(Color.red);	
			d_injflxLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_flxbtl  textbox
		//D:FLXBTL below 1.5 is bad
		try
		{
			d_flxbtlTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[3])).toString());

			// A value of exactly 1.5 is green.
			if (event80DeviceValues[3] < 1.5)
			{
				d_flxbtlTextField.setForeground(Color.red);
				d_flxbtlLabel1.setForeground(Color.red);
				d_flxbtlLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[3] >= 1.5)
			{
				d_flxbtlTextField.setForeground(myGreenColor);
				d_flxbtlLabel1.setForeground(myGreenColor);
				d_flxbtlLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(3))
			{
				//Clear the error flag
				d_flxbtlTextField.setText("Error");
				d_flxbtlTextField.setForeground(Color.red);
				d_flxbtlLabel1.setForeground(Color.red);	
				d_flxbtlLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(3);
			}
		}
			
		catch (Exception d_flxbtl)
		{
			d_flxbtl.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(3);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:FLXBTL");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:FLXBTL");
			d_flxbtlTextField.setText("Error");
			d_flxbtlTextField.setForeground(Color.red);
			d_flxbtlLabel1.setForeground(Color.red);	
			d_flxbtlLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_ibminj textbox
		//A:IBMINJ is good above 10
		try
		{
			a_ibminjTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[9])).toString());

			// Exactly 10.0 matches neither test and keeps whatever colour the field had from the
			// previous refresh.
			if (event80DeviceValues[9] < 10.0)
			{
				a_ibminjTextField.setForeground(Color.red);
				a_ibminjLabel1.setForeground(Color.red);
				a_ibminjLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[9] > 10.0)
			{
				a_ibminjTextField.setForeground(myGreenColor);
				a_ibminjLabel1.setForeground(myGreenColor);
				a_ibminjLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(9))
			{
				//Clear the error flag
				a_ibminjTextField.setText("Error");
				a_ibminjTextField.setForeground(Color.red);
				a_ibminjLabel1.setForeground(Color.red);	
				a_ibminjLabel2.setForeground(Color.red);
				
				event80DataReturnedError.clear(9);
			}
		}
			
		catch (Exception a_ibminj)
		{
			a_ibminj.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(9);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:IBMINJ");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:IBMINJ");
			a_ibminjTextField.setText("Error");
			a_ibminjTextField.setForeground(Color.red);
			a_ibminjLabel1.setForeground(Color.red);	
			a_ibminjLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_lftovr textbox
		//Green below 7.5, yellow between 7.5 and 10, red above 10
		try
		{
			a_lftovrTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[10])).toString());

			// Above 7.5 and below 10 is yellow, above 10 red, below 7.5 green. Values of exactly
			// 7.5 or 10.0 match no test and keep their previous colour.
			if ((event80DeviceValues[10] > 7.5) && (event80DeviceValues[10] < 10.0))
			{
				a_lftovrTextField.setForeground(myYellowColor);
				a_lftovrLabel1.setForeground(myYellowColor);
				a_lftovrLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[10] > 10.0)
			{
				a_lftovrTextField.setForeground(Color.red);
				a_lftovrLabel1.setForeground(Color.red);
				a_lftovrLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[10] < 7.5)
			{
				a_lftovrTextField.setForeground(myGreenColor);
				a_lftovrLabel1.setForeground(myGreenColor);
				a_lftovrLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(10))
			{
				//Clear the error flag
				a_lftovrTextField.setText("Error");
				a_lftovrTextField.setForeground(Color.red);
				a_lftovrLabel1.setForeground(Color.red);	
				a_lftovrLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(10);
			}
		}
			
		catch (Exception a_lftovr)
		{
			a_lftovr.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(10);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:LFTOVR");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:LFTOVR");
			a_lftovrTextField.setForeground(Color.red);
			a_lftovrLabel1.setForeground(Color.red);	
			a_lftovrLabel2.setForeground(Color.red);
			a_lftovrTextField.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_stmeds  textbox
		try
		{
			a_stmedsTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[11])).toString());
			a_stmedsTextField.setForeground(Color.black);
			a_stmedsLabel1.setForeground(Color.black);
			a_stmedsLabel2.setForeground(Color.black);
						
			//Check for errors
			if (event80DataReturnedError.get(11))
			{
				//Clear the error flag
				a_stmedsTextField.setText("Error");
				a_stmedsTextField.setForeground(Color.red);
				a_stmedsLabel1.setForeground(Color.red);	
				a_stmedsLabel2.setForeground(Color.red);
				
				event80DataReturnedError.clear(11);
			}
		}
			
		catch (Exception a_stmeds)
		{
			a_stmeds.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(11);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:STMEDS");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:STMEDS");
			a_stmedsTextField.setText("Error");
			a_stmedsTextField.setForeground(Color.red);
			a_stmedsLabel1.setForeground(Color.red);	
			a_stmedsLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_frwdth textbox
		//No thresholds, shown in black
		try
		{
			a_frwdthTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[12])).toString());
		
			a_frwdthTextField.setForeground(Color.black);
			a_frwdthLabel1.setForeground(Color.black);
			a_frwdthLabel2.setForeground(Color.black);
				
			//Check for errors
			if (event80DataReturnedError.get(12))
			{
				//Clear the error flag
				a_frwdthTextField.setText("Error");
				a_frwdthTextField.setForeground(Color.red);
				a_frwdthLabel1.setForeground(Color.red);	
				a_frwdthLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(12);
			}
		}
			
		catch (Exception a_frwdth)
		{
			a_frwdth.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(12);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:FRWDTH");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:FRWDTH");
			a_frwdthTextField.setText("Error");
			a_frwdthTextField.setForeground(Color.red);
			a_frwdthLabel1.setForeground(Color.red);	
			a_frwdthLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//D_BPMI10 textbox
		//Red below 12000, yellow between 12000 and 19000, green above 19000
		try
		{
			D_BPMI10TextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[13])).toString());
		
			// 12000 and 19000 themselves match no test and keep their previous colour; 15000 is
			// yellow and 20000 green.
			if ((event80DeviceValues[13] > 12000.0) && (event80DeviceValues[13] < 19000.0))
			{
				D_BPMI10TextField.setForeground(myYellowColor);
				D_BPMI10Label1.setForeground(myYellowColor);
				D_BPMI10Label2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[13] < 12000.0)
			{
				D_BPMI10TextField.setForeground(Color.red);
				D_BPMI10Label1.setForeground(Color.red);
				D_BPMI10Label2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[13] > 19000.0)
			{
				D_BPMI10TextField.setForeground(myGreenColor);
				D_BPMI10Label1.setForeground(myGreenColor);
				D_BPMI10Label2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(13))
			{
				//Clear the error flag
				D_BPMI10TextField.setText("Error");
				D_BPMI10TextField.setForeground(Color.red);
				D_BPMI10Label1.setForeground(Color.red);	
				D_BPMI10Label2.setForeground(Color.red);
						
				event80DataReturnedError.clear(13);
			}
		}
			
		catch (Exception d_bpmi10)
		{
			d_bpmi10.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(13);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:BPMI10");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:BPMI10");
			D_BPMI10TextField.setText("Error");
			D_BPMI10TextField.setForeground(Color.red);
			D_BPMI10Label1.setForeground(Color.red);	
			D_BPMI10Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_prdctn  textbox
		try
		{
			d_prdctnTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[14])).toString());
			// The bands cover every value: 19.9 is red, 21.0 yellow, 22.0 green.
			if (event80DeviceValues[14] < 20.0)
			{
				d_prdctnTextField.setForeground(Color.red);
				d_prdctnLabel1.setForeground(Color.red);
				d_prdctnLabel2.setForeground(Color.red);
			}
			
			if ((event80DeviceValues[14] >= 20.0) && (event80DeviceValues[14] < 22.0))
			{
				d_prdctnTextField.setForeground(myYellowColor);
				d_prdctnLabel1.setForeground(myYellowColor);
				d_prdctnLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[14] >= 22.0)
			{
				d_prdctnTextField.setForeground(myGreenColor);
				d_prdctnLabel1.setForeground(myGreenColor);
				d_prdctnLabel2.setForeground(myGreenColor);
			}

			//Check for errors
			if (event80DataReturnedError.get(14))
			{
				//Clear the error flag
				d_prdctnTextField.setText("Error");
				d_prdctnTextField.setForeground(Color.red);
				d_prdctnLabel1.setForeground(Color.red);
				d_prdctnLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(14);
			}
		}

		catch (Exception d_prdctn)
		{
			d_prdctn.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(14);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying Z:PRDCTD");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying Z:PRDCTD");
			d_prdctnTextField.setText("Error");
			d_prdctnTextField.setForeground(Color.red);
			d_prdctnLabel1.setForeground(Color.red);	
			d_prdctnLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//d_tgtpwr textbox
		//No thresholds, shown in black
		try
		{
			d_tgtpwrTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[15])).toString());

			d_tgtpwrTextField.setForeground(Color.black);
			d_tgtpwrLabel1.setForeground(Color.black);
			d_tgtpwrLabel2.setForeground(Color.black);

			//Check for errors
			if (event80DataReturnedError.get(15))
			{
				//Clear the error flag
				d_tgtpwrTextField.setText("Error");
				d_tgtpwrTextField.setForeground(Color.red);
				d_tgtpwrLabel1.setForeground(Color.red);
				d_tgtpwrLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(15);
			}
		}

		catch (Exception d_tgtpwr)
		{
			d_tgtpwr.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(15);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:TGTPWR");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:TGTPWR");
			d_tgtpwrTextField.setText("Error");
			d_tgtpwrTextField.setForeground(Color.red);
			d_tgtpwrLabel1.setForeground(Color.red);	
			d_tgtpwrLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_r1hlfb textbox
		//Red below 4.9, yellow between 4.9 and 5.0, green above 5.0
		try
		{
			d_r1hlfbTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[8])).toString());
		
			// 4.9 and 5.0 match no test and keep their previous colour; 4.95 is yellow.
			if ((event80DeviceValues[8] > 4.9) && (event80DeviceValues[8] < 5.0))
			{
				d_r1hlfbTextField.setForeground(myYellowColor);
				d_r1hlfbLabel1.setForeground(myYellowColor);
				d_r1hlfbLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[8] < 4.9)
			{
				d_r1hlfbTextField.setForeground(Color.red);
				d_r1hlfbLabel1.setForeground(Color.red);
				d_r1hlfbLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[8] > 5.0)
			{
				d_r1hlfbTextField.setForeground(myGreenColor);
				d_r1hlfbLabel1.setForeground(myGreenColor);
				d_r1hlfbLabel2.setForeground(myGreenColor);
			}
			
			//Check for errors
			if (event80DataReturnedError.get(8))
			{
				//Clear the error flag
				d_r1hlfbTextField.setText("Error");
				d_r1hlfbTextField.setForeground(Color.red);
				d_r1hlfbLabel1.setForeground(Color.red);	
				d_r1hlfbLabel2.setForeground(Color.red);
							
				event80DataReturnedError.clear(8);
			}
		}
			
		catch (Exception d_r1hlfb)
		{
			d_r1hlfb.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(8);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:R1HLFB");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:R1HLFB");
			d_r1hlfbTextField.setText("Error");
			d_r1hlfbTextField.setForeground(Color.red);
			d_r1hlfbLabel1.setForeground(Color.red);	
			d_r1hlfbLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_stckct no opinion on this data

		try
		{
			a_stckctTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[7])).toString());
			a_stckctTextField.setForeground(Color.black);
			a_stckctLabel1.setForeground(Color.black);
			a_stckctLabel2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(7))
			{
				//Clear the error flag
				a_stckctTextField.setText("Error");
				a_stckctTextField.setForeground(Color.red);
				a_stckctLabel1.setForeground(Color.red);
				a_stckctLabel2.setForeground(Color.red);
				
				event80DataReturnedError.clear(7);
			}
		}

		catch (Exception a_stckct)
		{
			a_stckct.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(7);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:STCKCT");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:STCKCT");
			a_stckctTextField.setText("Error");
			a_stckctTextField.setForeground(Color.red);
			a_stckctLabel1.setForeground(Color.red);	
			a_stckctLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_r1hlfb no opinion on this data

		try
		{
			a_r1hlfbTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[16])).toString());
			a_r1hlfbTextField.setForeground(Color.black);
			a_r1hlfbLabel1.setForeground(Color.black);
			a_r1hlfbLabel2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(16))
			{
				//Clear the error flag
				a_r1hlfbTextField.setText("Error");
				a_r1hlfbTextField.setForeground(Color.red);
				a_r1hlfbLabel1.setForeground(Color.red);
				a_r1hlfbLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(16);
			}
		}

		catch (Exception a_r1hlfb)
		{
			a_r1hlfb.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(16);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:R1HLFB");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:R1HLFB");
			a_r1hlfbTextField.setText("Error");
			a_r1hlfbTextField.setForeground(Color.red);
			a_r1hlfbLabel1.setForeground(Color.red);	
			a_r1hlfbLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_cenfrq no opinion on this data

		try
		{
			// Shown unformatted through Double.toString, so 1234.5 displays as 1234.5, and very
			// large or small values switch to exponent notation such as 1.0E7.
			a_cenfrqTextField.setText(new Double(event80DeviceValues[17]).toString());
			a_cenfrqTextField.setForeground(Color.black);
			a_cenfrqLabel1.setForeground(Color.black);
			a_cenfrqLabel2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(17))
			{
				//Clear the error flag
				a_cenfrqTextField.setText("Error");
				a_cenfrqTextField.setForeground(Color.red);
				a_cenfrqLabel1.setForeground(Color.red);
				a_cenfrqLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(17);
			}
		}

		catch (Exception a_cenfrq)
		{
			a_cenfrq.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(17);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:CENFRQ");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:CENFRQ");
			a_cenfrqTextField.setText("Error");
			a_cenfrqTextField.setForeground(Color.red);
			a_cenfrqLabel1.setForeground(Color.red);	
			a_cenfrqLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_724tor no opinion

		try
		{
			d_724torTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[18])).toString());
			d_724torTextField.setForeground(Color.black);
			d_724torLabel1.setForeground(Color.black);
			d_724torLabel2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(18))
			{
				//Clear the error flag
				d_724torTextField.setText("Error");
				d_724torTextField.setForeground(Color.red);
				d_724torLabel1.setForeground(Color.red);
				d_724torLabel2.setForeground(Color.red);
												
				event80DataReturnedError.clear(18);
			}
		}

		catch (Exception d_724tor)
		{
			d_724tor.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(18);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:724TOR");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:724TOR");
			d_724torTextField.setText("Error");
			d_724torTextField.setForeground(Color.red);
			d_724torLabel1.setForeground(Color.red);	
			d_724torLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//g_rd2116textbox
		//Green below 2.75, yellow from 2.75 to 3.0, red above 3.0
		try
		{
			g_rd2116TextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[27])).toString());

			// Exactly 3.0 matches none of the three tests and keeps its previous colour; 2.8 is
			// yellow and 2.5 green.
			if (event80DeviceValues[27] > 3.0)
			{
				g_rd2116TextField.setForeground(Color.red);
				g_rd2116Label1.setForeground(Color.red);
				g_rd2116Label2.setForeground(Color.red);
			}
			
			if ((event80DeviceValues[27] >= 2.75) && (event80DeviceValues[27] < 3.0))
			{
				g_rd2116TextField.setForeground(myYellowColor);
				g_rd2116Label1.setForeground(myYellowColor);
				g_rd2116Label2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[27] < 2.75)
			{
				g_rd2116TextField.setForeground(myGreenColor);
				g_rd2116Label1.setForeground(myGreenColor);
				g_rd2116Label2.setForeground(myGreenColor);
			}
			
			//Check for errors
			if (event80DataReturnedError.get(27))
			{
				//Clear the error flag
				g_rd2116TextField.setText("Error");
				g_rd2116TextField.setForeground(Color.red);
				g_rd2116Label1.setForeground(Color.red);	
				g_rd2116Label2.setForeground(Color.red);
						
				event80DataReturnedError.clear(27);
			}
		}
			
		catch (Exception g_rd2116)
		{
			g_rd2116.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(27);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying G:RD2116");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying G:RD2116");
			g_rd2116TextField.setText("Error");
			g_rd2116TextField.setForeground(Color.red);
			g_rd2116Label1.setForeground(Color.red);	
			g_rd2116Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//g_turn14 no opinion

		try
		{
			// Unformatted like A:CENFRQ, so a whole number such as 12 shows as 12.0.
			g_turn14TextField.setText(new Double(event80DeviceValues[28]).toString());
			g_turn14TextField.setForeground(Color.black);
			g_turn14Label1.setForeground(Color.black);
			g_turn14Label2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(28))
			{
				//Clear the error flag
				g_turn14TextField.setText("Error");
				g_turn14TextField.setForeground(Color.red);
				g_turn14Label1.setForeground(Color.red);
				g_turn14Label2.setForeground(Color.red);
				
				event80DataReturnedError.clear(28);
			}
		}

		catch (Exception g_turn14)
		{
			g_turn14.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(28);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying G:TURN14");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying G:TURN14");
			g_turn14TextField.setText("Error");
			g_turn14TextField.setForeground(Color.red);
			g_turn14Label1.setForeground(Color.red);	
			g_turn14Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//i_14sum3  no opinion

		try
		{
			i_14sum3TextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[29])).toString());

			i_14sum3TextField.setForeground(Color.black);
			i_14sum3Label1.setForeground(Color.black);
			i_14sum3Label2.setForeground(Color.black);

			//Check for errors
			if (event80DataReturnedError.get(29))
			{
				//Clear the error flag
				i_14sum3TextField.setText("Error");
				i_14sum3TextField.setForeground(Color.red);
				i_14sum3Label1.setForeground(Color.red);
				i_14sum3Label2.setForeground(Color.red);	
				
				event80DataReturnedError.clear(29);
			}
		}

		catch (Exception i_14sum3)
		{
			i_14sum3.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(29);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying I:14SUM3");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying I:14SUM3");
			i_14sum3TextField.setText("Error");
			i_14sum3TextField.setForeground(Color.red);
			i_14sum3Label1.setForeground(Color.red);	
			i_14sum3Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//MI_EFF textbox
		//Green at 92% or above, yellow from 88% to 92%, red below 88%
		try
		{
			double mi_eff;
			
			// MI EFF divides M:TR105B by I:14SUM3, and a zero divisor gives 0 and so red. For
			// example, 8.0 / 8.5 = 0.941 is shown as 0.94 in green, and 7.6 / 8.5 = 0.894 is
			// yellow. A failed M:TR105B stored as -1.0 gives a negative ratio and red.
			if (event80DeviceValues[29] != 0) mi_eff = event80DeviceValues[0] / event80DeviceValues[29];
			else mi_eff = 0;
			
			//Display calculated value
			miEffTextField.setText(new Double(miEffDisplay.format(mi_eff)).toString());

			// Thresholds use the unrounded ratio, so 0.9196 shows as 0.92 but is yellow.
			if (mi_eff >= 0.92)
			{
				miEffTextField.setForeground(myGreenColor);
				miEffLabel.setForeground(myGreenColor);
			}

			if ((mi_eff < 0.92) && (mi_eff >= 0.88))
			{
				miEffTextField.setForeground(myYellowColor);
				miEffLabel.setForeground(myYellowColor);
			}
	
			if (mi_eff < 0.88)
			{
				miEffTextField.setForeground(Color.red);
				miEffLabel.setForeground(Color.red);
			}
			
			//Check to see if m_tor109 or i_14sum3 returned an error
			if (event80DataReturnedError.get(0) || event80DataReturnedError.get(29))
			{
				miEffTextField.setText("Error");
				miEffTextField.setForeground(Color.red);
				miEffLabel.setForeground(Color.red);
				
				if (event80DataReturnedError.get(0)) event80DataReturnedError.clear(0);
				if (event80DataReturnedError.get(29)) event80DataReturnedError.clear(29);

			}
		}
		catch (Exception mi_eff)
		{
			mi_eff.printStackTrace();
			
			//Clear the error flag
			if (event80DataReturnedError.get(0)) event80DataReturnedError.clear(0);
			if (event80DataReturnedError.get(29)) event80DataReturnedError.clear(29);

			displaySomeStatus("Time: " + timeStamper() + " Error displaying MI EFF");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying MI EFF");
			miEffTextField.setText("Error");
			miEffTextField.setForeground(Color.red);
			miEffLabel.setForeground(Color.red);
		}
	
	}


    


 
//-------------------------------------------------------------------------
   public void actionPerformed(ActionEvent event)
   {
      // Receives selections from the option lists built in mouseClicked. Apart from reporting the
      // call it changes no state.
      displaySomeStatus("Time: " + timeStamper() + " actionPerformed()");
      publishMessage   ("Time: " + timeStamper() + " actionPerformed()");
      if(classBugs) System.out.println("Time: " +  timeStamper() + " actionPerformed()");

      Object eventSource = event.getSource();

      if(eventSource.equals(m_tor109Panel ) && classBugs)
          System.out.println("Time: " +  timeStamper() + " m_tor109Panel");
                    
      if(eventSource.equals(d_tgtchkPanel) && classBugs)
          System.out.println("Time: " +  timeStamper() + " d_tgtchkPanel"); 
      
      if(eventSource.equals(d_injflxPanel) && classBugs)
          System.out.println("Time: " +  timeStamper() + " d_injflxPanel");       
    

     if(eventSource.equals(a_stckrtPanel) && classBugs)  
          System.out.println("Time: " +  timeStamper() + " a_stckrtPanel");

     if(eventSource.equals(a_prdctnPanel) && classBugs)
          System.out.println("Time: " +  timeStamper() + " a_prdctnPanel");
         
   }


   /**
    * Builds, without starting, the main job: every name in event80DeviceNames is read on clock
    * event 128 and the readings go to this frame's reading(). It replaces the daqJob field, and
    * the Run action's working check keeps it from being called while a job is collecting.
    */
   private void initGlobalHealthDataJob()
   {
      displaySomeStatus("Time: " +   timeStamper() + " initGlobalHealthDataJob()"     );
      publishMessage   ("Time: " +   timeStamper() + " initGlobalHealthDataJob()"     );
      if(classBugs) System.out.println("Time: " +  timeStamper() + " initGlobalHealthDataJob()");
      
      // Uses a local DaqUser; the static user field keeps what initProgram assigned.
      DaqUser                daqUser                 = (DaqUser)ApplicationManager.getDaqUser();
      AcceleratorDevicesItem acceleratorDevicesItem  = new AcceleratorDevicesItem();
      
      for (int i=0; i<event80DeviceNames.length; i++)
      {
        acceleratorDevicesItem.addDevice( new AcceleratorDevice(event80DeviceNames[i])  );
      }
      
      DataSource                  dataSource                 = new AcceleratorSource();

      DelegatingCallbackDisposition       delegatingCallbackDisposition              
                                 = new DelegatingCallbackDisposition( (ReadingCallback)this );

      DaqJobControl               daqJobControl                
                                 = new DaqJobControl();

      ClockEvent                  clockEvent
                                 = new ClockEvent( 128 , false , 1200L );

      daqJob                     = new DaqJob( dataSource ,
                                               delegatingCallbackDisposition ,
                                               acceleratorDevicesItem ,
                                               clockEvent ,
                                               daqUser,
                                               daqJobControl);

  }


  /**
   * working becomes true only if start() returns normally. On an exception it stays false, so a
   * later Run press is not refused.
   */
  private void startGlobalHealthDAQJob()
  {
      displaySomeStatus("Time: " + timeStamper() +  " startGlobalHealthDAQJob()");
      publishMessage   ("Time: " + timeStamper() +  " startGlobalHealthDAQJob()");
      if(classBugs) System.out.println("Time: " +   timeStamper() +  " startGlobalHealthDAQJob()");  
      initGlobalHealthDataJob();

      try
      {
          // From here readings begin arriving at reading() on each clock event 128.
          daqJob.start();
          working = true;
          displaySomeStatus("Time: " +   timeStamper() +  " Job setup completed - startGlobalHealthDAQJob()");
          publishMessage   ("Time: " +   timeStamper() +  " Job setup completed - startGlobalHealthDAQJob()");
          if(classBugs) System.out.println("Time: " +  timeStamper() + " Job setup completed - startGlobalHealthDAQJob()"); 
      }
      catch(Exception e)
      {
          System.out.println("Time: " +  timeStamper() + "Exception starting DaqJob:" + e.getMessage());
          working = false;
      }
  }



  /**
   * Stops the event 128 job and drops it. working is reset only on success, so an exception while
   * stopping leaves Run refusing to start.
   */
  private void stopGlobalHealthDAQJob()
  {
         displaySomeStatus("Time: " +  timeStamper() + " stopGlobalHealthDAQJob()");
         publishMessage   ("Time: " +  timeStamper() + " stopGlobalHealthDAQJob()");
         if(classBugs) System.out.println("Time: " +  timeStamper() + " stopGlobalHealthDAQJob()");
         try
         {
             daqJob.stop();
             daqJob.clearReferences();
	     daqJob = null;
             working = false;
             displaySomeStatus("Time: " +  timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
             publishMessage   ("Time: " +  timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
             if(classBugs) System.out.println("Time: " +  timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
 
          }catch(Exception e)
           {
             System.out.println("Time: " +  timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
          }
      }


      /**
       * Defines the toolbar actions and stores them in the frame's ActionMap; the Save action has
       * an empty body.
       */
      private void setupMenuActions()
      {
         // ----------- Declare Action Listeners for toolBar Icon Buttons --------------/
         AbstractAction SaveAction = new AbstractAction()
         {
            public void actionPerformed(ActionEvent e)
            {

            }
         };

	  
        // Starts the event 128 job first, because its success sets working. The timed and clock
        // event 0 jobs and the observer start regardless of that result, and the indicator turns
        // to a green Yes once all the calls return.
        AbstractAction RunAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                displaySomeStatus("Time: " +  timeStamper() + " Run toolbar button selected.");
                publishMessage   ("Time: " +  timeStamper() + " Run toolbar button selected.");
                if(classBugs) System.out.println("Time: " +  timeStamper() + " Run toolbar button selected.");
                
                // Prevents a second set of jobs from being started on top of the running ones.
                if(working)
                 {
                      postErrorMessage("Program is collecting data.  Run action aborted.");
                      return;
                }


                startGlobalHealthDAQJob();
               
                updateTimedAcnetDevices.startTimedDAQJob();
        
                checkAcnetDevicesOnSuperCycle.startSuperCycleDAQJob();

                // Begins delivering clock event 128 to update() so the lamp flashes.
                eventDataItem80.startObserving((DataSource) new AcceleratorSource(), 0L);  
                
                // Set even when a job failed to start, since start failures are only printed.
                programRunningLabel2.setText("Yes");
                programRunningLabel2.setForeground(myGreenColor);
            }
        };

        AbstractAction StopAction = new AbstractAction()
        {
          public void actionPerformed(ActionEvent e)
          {
              displaySomeStatus("Time: " +  timeStamper() + " DAQ Job Stopped");
              publishMessage   ("Time: " +  timeStamper() + " DAQ Job Stopped");
              if(classBugs) System.out.println("Time: " +  timeStamper() + " DAQ Job Stopped");


              // The frame's job field is non-null only after Run has built the job and before the
              // next Stop, so a Stop without a prior Run skips the job stops.
              if (daqJob != null)
              {
                    // Goes through the static reference, which names this same frame.
                    pbarGlobalHealth.stopGlobalHealthDAQJob();
                    updateTimedAcnetDevices.stopTimedDAQJob();
                    checkAcnetDevicesOnSuperCycle.stopSuperCycleDAQJob();
              }

              // Stopped whether or not jobs were stopped, so Stop always silences the lamp and
              // resets the indicator.
              eventDataItem80.stopObserving();   
              programRunningLabel2.setText("No");  
              programRunningLabel2.setForeground(Color.red);   
           }
        };

        ActionMap am = getActionMap();
        am.put("SaveAction" , SaveAction);
        am.put("RunAction"  , RunAction );
        am.put("StopAction" , StopAction);
    }



   
   /**
    * Builds a fresh date-time string in the default locale's default style on each call; every
    * status line and message begins with it.
    */
   public static String timeStamper()
   {
       Date date = new Date();
       return(DateFormat.getDateTimeInstance().format(date));
   }



    /**
     * Static so the inner callbacks can use it. It needs statusbar, which initProgram assigns, and
     * each call replaces the previous text.
     */
    public static void displaySomeStatus(String message)
    {
           statusbar.setText(message);
    }


   public static void publishMessage(String message)
   {
           // Sends the line to the framework message viewer, in addition to whatever the caller
           // puts on the status bar.
           MessageViewer.publish(message);
   }


   public static void postErrorMessage(String message)
   {
        // The dialog is modal, so the SEVERE log entry is written only after the operator closes
        // it.
        JOptionPane.showMessageDialog(null,message," ERROR! ",JOptionPane.ERROR_MESSAGE);
        logger.log(Level.SEVERE, message);
    }


   public static void postWarningMessage(String message)
   {
       JOptionPane.showMessageDialog (null,message," WARNING! ",JOptionPane.WARNING_MESSAGE);
   }


   /**
    * Modal information dialog, used by the click handlers for panels that have no option list.
    */
   public static void postInformationMessage(String message)
   {
       JOptionPane.showMessageDialog (null,message," MESSAGE! ",JOptionPane.INFORMATION_MESSAGE);
   }


   /**
    * Runs only if the garbage collector finalizes the frame; eventDataItem80 must exist, which
    * setupEventObservers ensures.
    */
   protected void finalize()
   {
       eventDataItem80.stopObserving();
   }


    /**
    * Returns a string representation of the object. Just typical Java boilerplate.
    * @return a string representation of the object.
    */
    public String toString() 
    {
        // Keeps Object's default form, for example
        // "gov.velvetro.controls.applications.pbarglobalhealth.PbarGlobalHealth@1b6d3586", instead of
        // the longer frame description.
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
}
