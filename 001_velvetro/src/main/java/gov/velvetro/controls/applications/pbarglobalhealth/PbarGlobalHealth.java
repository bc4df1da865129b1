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

public final class PbarGlobalHealth extends JControlsFrame implements
		ReadingCallback, MouseListener, ActionListener, MouseMotionListener,
		DataEventObserver
{


	/**
	 * Flashes the event detected field green for one second.
	 */
	private final class Display80EventDetected extends TimerTask
	{
		@Override
		public void run()
		{
			eventDetectedTextField.setBackground(myGreenColor);
			
			try
			{
				// The sleep holds the Timer's one background thread for a full second, so any
				// other task scheduled on event80DisplayTimer waits until this flash ends.
				Thread.sleep(1000);
			}
			catch (Exception iex)
			{
				
			}
			eventDetectedTextField.setBackground(Color.white);
			
			// Cancelling ends this task for good. A cancelled TimerTask cannot be scheduled again,
			// so every flash needs a new Display80EventDetected instance.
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

	private DaqJob daqJob = null;

	private static ControlsWidget statusbar, menubar, toolbar;

	/**
	 * When true, timestamped trace lines are printed to the console.
	 */
	private static boolean classBugs = false;

	private boolean working = false;

	private JLayeredPane layeredPane = null;

	private JLabel mapLabel = null;

	private JPanel buttonPanel = null;

	private URL sourcePictureURL = null;

	private URL tuningGuide = null;
	
	/**
	 * This is set by main, so it stays null when the class is constructed any other way.
	 */
	private static PbarGlobalHealth pbarGlobalHealth = null;
	
	private Display80EventDetected display80EventDetected = null;
	
	private static UpdateTimedAcnetDevices updateTimedAcnetDevices = null;
	
	private static CheckAcnetDevicesOnSuperCycle checkAcnetDevicesOnSuperCycle = null;

// END OF CLASS VARIABLES


// CONSTANTS

		// Event 80 device indices
		private final int M_TR105B = 0;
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
		 * The Event 00 and timed index sets both start again at 0. Each set indexes only its own
		 * arrays and BitSet, never the Event 80 arrays.
		 */
		private final int D_REG120 = 0;
		private final int D_REGAP2 = 1;
		
		private final int A_STCKRT = 0;
		private final int A_PRDCTN = 1;
		private final int A_IBEAM  = 2;
		private final int V_APSMOD = 3;
		private final int A_R2DDS1 = 4;
		private final int A_XFRNXT = 5;
		
		/**
		 * Panel indices are a separate numbering from device indices. G_RD2116 is device 27 but
		 * panel 25, so the two must not be swapped.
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
		 * panelReferences has this many slots, so the highest usable panel index is 28
		 * (MI_EFF_PANEL).
		 */
		private final int DISPLAYED_PANELS = 29;
		
		/**
		 * These counts must match the index constants above: Event 80 uses indices 0 to 29, Event
		 * 00 uses 0 to 1, and the timed job uses 0 to 5.
		 */
		private final int ALL_EVENT_80_JOB_DEVICES= 30;
		private final int ALL_EVENT_00_JOB_DEVICES= 2;
		private final int ALL_TIMED_JOB_DEVICES   = 6;
		
		/**
		 * The time is in milliseconds, so 30000 is 30 seconds.
		 */
		private final int DISPLAYED_DEVICES_UPDATE_TIME = 30000;

// END OF CONSTANTS
		
		private boolean	D_REG120Error	= false;
		private boolean	D_REGAP2Error	= false;
		
		private boolean	A_STCKRTError	= false;
		private boolean	A_PRDCTNError	= false;
		private boolean	A_IBEAMError	= false;
		private boolean	V_APSMODError	= false;
		private boolean	A_R2DDS1Error	= false;
		private boolean	A_XFRNXTError	= false;
		
		private int 	monitorBPMValues = 0;
		
		private boolean checkLastFourBeamPasses = false;
		
		private double[][]	BPMValues	 	= new double[7][4];
		
		private String[] event80DeviceNames = null;
		private double[] event80DeviceValues = null;
		
		private String[] event00DeviceNames = null;
		private double[] event00DeviceValues = null;
		
		private String[] timedDeviceNames = null;
		private double[] timedDeviceValues = null;
		
		private int event80DeviceValuesReturnedCount = 0;
		
		private int allEvent00DeviceValues = 0;
		private int allTimedDeviceValues   = 0;
		
	
	private JPanel m_tor109Panel, d_tgtchkPanel, d_injflxPanel, d_flxbtlPanel,
			a_stckrtPanel, a_prdctnPanel, a_ibeamPanel, eventDetectedPanel,
			programRunningPanel, a_stckavPanel, v_apsmodPanel,
			a_emt3hnPanel, a_emt3vnPanel, a_stckctPanel, d_r1hlfbPanel,
			g_turn14Panel, i_14sum3Panel, miEffPanel, a_ibminjPanel,
			a_lftovrPanel,a_stmedsPanel, a_frwdthPanel, D_BPMI10Panel,
			d_prdctnPanel, d_tgtpwrPanel, a_r1hlfbPanel,a_cenfrqPanel,
			a_r2dds1Panel, d_724torPanel, g_rd2116Panel, a_xfrnxtPanel;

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

	private JPanel[] panelReferences = null;
					
	private DecimalFormat acnetValueDisplay = null;
	private DecimalFormat acnetValueDisplayExp = null;
	private DecimalFormat miEffDisplay = null;
	
	private Timer event80DisplayTimer = null;
	
	private ClockEvent event80 = null;
	
	private EventDataItem eventDataItem80 = null;
	
	private Color	myGreenColor  = new Color(0,153,9);
	private Color	myYellowColor = new Color(201,201,0);
	private Color	myGrayColor   = new Color(230,230,230);
	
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
	
	private Font valueFont = null;
	
	private JComboBox m_tor109ComboBox = null;
	
	private JPanel m_tor109ComboBoxPanel = null;
	
	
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

	
	private JLabel title3 = null;
		
	/**
	 * These are static, so every instance of the class shares the same values.
	 */
	private static double D_REG120_VALUE = 0.0;
	private static double D_REGAP2_VALUE = 0.0;
	
	public PbarGlobalHealth()
	{
		initProgram();
	}
	
	/**
	 * Starting point for application.
	 */
	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// This only affects frames created after it is called, so it has to run before the
		// constructor builds this frame.
		JFrame.setDefaultLookAndFeelDecorated(true);

		// This must come before the constructor, because initProgram asks ApplicationManager for
		// the DaqUser.
		ApplicationManager.init(args);
		
		pbarGlobalHealth = new PbarGlobalHealth();
	}


	/**
	 * Program initialization method.
	 *  
	 */
	private void initProgram()
	{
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
		
		logger.log(Level.INFO, "PbarGlobalHealth class is being created" );
		
		// a class to handle timed update acnet devices
		// see lower in this class for class definiton
		updateTimedAcnetDevices = new UpdateTimedAcnetDevices();
		// a class to check acnet devices once on every super cycle
		// see lower in this class for class definiton
		checkAcnetDevicesOnSuperCycle = new CheckAcnetDevicesOnSuperCycle();
		
		event80DeviceNames = new String[ALL_EVENT_80_JOB_DEVICES];
		//put all guaranteed device names for the Event 80 job in the event80DeviceNames array
		//set up event80DeviceNames
		event80DeviceNames  = PbarGlobalHealthNames.getEvent80DeviceNames();
		// array for event80 readings
		event80DeviceValues = new double[ALL_EVENT_80_JOB_DEVICES];

		event00DeviceNames = new String[ALL_EVENT_00_JOB_DEVICES];
		//put all guaranteed device names for the Event 00 job in the event00DeviceNames array
		//set up event00DeviceNames
		event00DeviceNames  = PbarGlobalHealthNames.getEvent00DeviceNames();
		// array for event00 readings
		event00DeviceValues = new double[ALL_EVENT_00_JOB_DEVICES];
		
		timedDeviceNames = new String[ALL_TIMED_JOB_DEVICES];
		//put all guaranteed device names for the timed job in the timedDeviceNames array
		//set up timedDeviceNames
		timedDeviceNames  = PbarGlobalHealthNames.getTimedDeviceNames();
		// array for timed readings
		timedDeviceValues = new double[ALL_TIMED_JOB_DEVICES];

	
		// These panel references are used to make Event 80 updates simpler.
		// See event80DataReturned and event80DataReturnedError.
		
		panelReferences = new JPanel[DISPLAYED_PANELS];
		
		
		// Each bit marks that the device at that index has returned a value. The constructor size
		// is only a starting capacity, because a BitSet grows when a higher index is set.
		event80DataReturned      = new BitSet(ALL_EVENT_80_JOB_DEVICES);
		event80DataReturnedError = new BitSet(ALL_EVENT_80_JOB_DEVICES);
		
		event00DataReturned      = new BitSet(ALL_EVENT_00_JOB_DEVICES);
		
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
			// If building the URL fails, the exception is only printed and sourcePictureURL stays
			// null.
			sourcePictureURL = new URL(
					"http://controls.example/java/applicationhelp/pbar/PbarGlobalHealth/Images/RINGS&Beamline5.JPG");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		setPanels();
	 
		setupMenuActions();
	
		setupEventObservers();
				
		// Program initialization completed
		displaySomeStatus("Time: " + timeStamper() + " Program initialization complete");
		publishMessage("Time: " + timeStamper() + " Program initialization complete");
		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " Program initialization complete");
		
		// A modal dialog with no parent blocks the calling thread until it is dismissed. Because
		// this runs inside the constructor, main does not return until the user closes it.
		JOptionPane.showMessageDialog(null, " Use the Green Toolbar \"Run\" Button to start the program. ",
				" GREETINGS! ", JOptionPane.INFORMATION_MESSAGE);
		
	}
		
}
