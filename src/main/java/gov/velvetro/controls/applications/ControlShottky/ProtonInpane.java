/*
 * Builds and drives an internal frame that shows current beam and fitter readings for protons and
 * lets an operator write fitter settings back through the DAQ layer. The constructor keeps the
 * parent application, takes its DaqUser, lays out the four sub-panes, and starts the fitter job
 * straight away only if the parent reports that DAQ is already running. setGenInfo lazily fetches
 * the beam, state-manager and gating objects from the parent, then refreshes the read-only fields;
 * it must run after init, because it uses the number formats that init creates. Every button goes
 * to one ProtonAction listener, which dispatches on the action command string. Setting buttons
 * skip the write when the new value matches the displayed one, and otherwise call updateConfig,
 * which runs a one-shot job from a user setting to the accelerator and waits for it.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.oac.clients.shotpr.BeamEnv;
import gov.velvetro.controls.daq.oac.clients.shotpr.BunchGating;
import gov.velvetro.controls.daq.oac.clients.shotpr.OACStateManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Internal frame for the proton configuration; the parent listens to its frame events and receives
 * plot and sub-frame requests.
 */
public class ProtonInpane extends JInternalFrame
{
	/**
	 * Source of the DaqUser and of the beam, state and gating objects, and target of the plot,
	 * bunch, resonance and VSA requests.
	 */
	private ShottkyApp parent;
	/**
	 * The user is fetched before init so the listener has one from the start. When DAQ is not yet
	 * running, startFitter has to be called later from outside, or the fitter never starts.
	 */
	public ProtonInpane(ShottkyApp parent)
	{
		super ("Proton Configuration Frame", true, true, true, true);
		this.parent = parent;
		user = parent.getDaqUser();
		init();
		pt("create proton isDaqStarted="+parent.isDaqStarted());
		if ( parent.isDaqStarted() )  startFitter();
	}

	/**
	 * Creates the ProtonFitterDaq on the first call and reuses it afterwards, so repeated calls
	 * run startJob again on the same object rather than making a second one.
	 */
	public void startFitter()
	{
		if (protonFitDaq  ==  null)
		{
			protonFitDaq = new ProtonFitterDaq(parent);
		}
		protonFitDaq.startJob();
	}
	/**
	 * Does nothing when startFitter was never called, because no fitter object exists then.
	 */
	public void stopFitter()
	{
		if (protonFitDaq !=  null)
		{
			protonFitDaq.stopJob();
		}
	}
	/**
	 * Builds the GUI first, then the two formats. Each keeps at most four fraction digits; for
	 * example 1.234567 is shown as "1.2346" and 980.0 as "980". The formats are static, so each
	 * new frame replaces the instances that all frames share.
	 */
	private void init() 
	{
		initGUIComponent();
		this.setVisible(true);
		energyFormat  =  NumberFormat.getInstance();
		energyFormat.setMaximumFractionDigits(4);
		fitFormat  =  NumberFormat.getInstance();
		fitFormat.setMaximumFractionDigits(4);
	}
  
	/**
	 * Wires the layout. The one Dimension d1 is resized between groups (400x400, then 90x200, then
	 * 80x18) before it is applied, so each group gets the size that is current when its
	 * setPreferredSize runs.
	 */
	private void initGUIComponent() 
	{
		this.addInternalFrameListener(parent);
		this.setDefaultCloseOperation (JInternalFrame.DISPOSE_ON_CLOSE);
		this.setSize (ShottkyApp.FRAME_SIZE);
		Dimension d1 = new Dimension(400,400);
		ProtonAction protonAction = new ProtonAction();
		infoMainPane  =  new JPanel();
		infoMainPane.setPreferredSize(d1);
		this.setContentPane(infoMainPane);
		infoMainPane.setLayout(new GridBagLayout());
		infoMainPane.setBorder(BorderFactory.createEtchedBorder());
		generalInfoPane = new JPanel();
		fitterPane = new JPanel();
		horiInfoPane = new JPanel();
		vertInfoPane = new JPanel();
		// Preferred size for the four sub-panes, set after the main pane has already taken
		// 400x400.
		d1.setSize(90,200);
		generalInfoPane.setPreferredSize(d1);
		fitterPane.setPreferredSize(d1);
		horiInfoPane.setPreferredSize(d1);
		vertInfoPane.setPreferredSize(d1);
		generalInfoPane.setLayout(new GridBagLayout());
		fitterPane.setLayout(new GridBagLayout());
		horiInfoPane.setLayout(new GridBagLayout());
		vertInfoPane.setLayout(new GridBagLayout());
		generalInfoPane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.gray,Color.white),
																							 "Tevatron Information",TitledBorder.CENTER,TitledBorder.DEFAULT_JUSTIFICATION,null,cGreen));
		fitterPane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.gray,Color.white),
																							"Proton OAC Configuration",TitledBorder.CENTER,TitledBorder.DEFAULT_JUSTIFICATION,null,cGreen));
		horiInfoPane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.gray,Color.white),
																						 "Proton Horizontal",TitledBorder.CENTER,TitledBorder.DEFAULT_JUSTIFICATION,null,cGreen));
		vertInfoPane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.gray,Color.white),
																						"Proton Vertical",TitledBorder.CENTER,TitledBorder.DEFAULT_JUSTIFICATION,null,cGreen));
		// add panels into main panels;
		infoMainPane.add(generalInfoPane,new GridBagConstraints(0,0,1,5,1.0,5.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,4,0,4),0,0));
		// The upper two panes each span five grid rows with weighty 5, and the lower two span
		// eight rows with weighty 8, so spare height is shared 5:8 between the top and bottom
		// rows.
		infoMainPane.add(fitterPane,new GridBagConstraints(1,0,1,5,1.0,5.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,4,0,4),0,0));
		// The lower panes start at gridy 5 because the upper ones fill rows 0 to 4.
		infoMainPane.add(horiInfoPane,new GridBagConstraints(0,5,1,8,1.0,8.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,4,0,4),0,0));
		infoMainPane.add(vertInfoPane,new GridBagConstraints(1,5,1,8,1.0,8.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,4,0,4),0,0));
		// label fields dimensions
		d1.setSize(80,18);
		// general info pane
		l_tev       = new JLabel("Tev(GeV): ",JLabel.RIGHT);
		// Each caption is right-aligned so it sits against its field in the next column.
		l_beam      = new JLabel("Beam: ",JLabel.RIGHT);
		l_status    = new JLabel("OAC Proton: ",JLabel.RIGHT);
		l_user    = new JLabel("Users #: ",JLabel.RIGHT);
		l_cacheCount = new JLabel("Cache Size: ",JLabel.RIGHT);
		l_autoRange = new JLabel("Auto Range: ",JLabel.RIGHT);
		l_phCal   = new JLabel("Hori Calibration: ",JLabel.RIGHT);
		l_pvCal   = new JLabel("Verti Calibration: ",JLabel.RIGHT);
		l_tev.setPreferredSize(d1);
		l_beam.setPreferredSize(d1);
		l_status.setPreferredSize(d1);
		l_user.setPreferredSize(d1);
		l_cacheCount.setPreferredSize(d1);
		l_autoRange.setPreferredSize(d1);
		l_phCal.setPreferredSize(d1);
		l_pvCal.setPreferredSize(d1);

		// Proton text fields
		tf_tev       = new JTextField();
		tf_beam      = new JTextField();
		tf_status    = new JTextField();
		tf_user    = new JTextField();
		tf_autoRange = new JTextField();
		tf_cacheCount= new JTextField();
		tf_phCal   = new JTextField();
		tf_pvCal   = new JTextField();
		tf_tev.setPreferredSize(d1);
		tf_beam.setPreferredSize(d1);
		tf_status.setPreferredSize(d1);
		tf_user.setPreferredSize(d1);
		tf_cacheCount.setPreferredSize(d1);
		tf_autoRange.setPreferredSize(d1);
		tf_phCal.setPreferredSize(d1);
		tf_pvCal.setPreferredSize(d1);
		tf_tev.setEditable(false);
		tf_beam.setEditable(false);
		tf_status.setEditable(false);
		tf_user.setEditable(false);
		tf_cacheCount.setEditable(false);
		tf_autoRange.setEditable(false);
		tf_phCal.setEditable(false);
		tf_pvCal.setEditable(false);
		// tf_user is left out on purpose, because setUserTextField chooses its colour from the
		// user count.
		tf_tev.setForeground(cGreen);
		tf_beam.setForeground(cGreen);
		tf_status.setForeground(cGreen);
		tf_cacheCount.setForeground(cGreen);
		tf_autoRange.setForeground(cGreen);
		tf_phCal.setForeground(cGreen);
		tf_pvCal.setForeground(cGreen);
		tf_tev.setFont(text_font);
		tf_user.setFont(text_font);
		tf_status.setFont(text_font);
		tf_cacheCount.setFont(text_font);
		tf_autoRange.setFont(text_font);
		tf_phCal.setFont(text_font);
		tf_pvCal.setFont(text_font);
		tf_beam.setFont(text_font);

		// general information pane components
		generalInfoPane.add(l_tev,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(tf_tev,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(l_beam,new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(tf_beam,new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(l_status,new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(tf_status,new GridBagConstraints(1,2,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(l_user,new GridBagConstraints(0,3,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(tf_user,new GridBagConstraints(1,3,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

		generalInfoPane.add(l_cacheCount,new GridBagConstraints(0,4,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(tf_cacheCount,new GridBagConstraints(1,4,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

		generalInfoPane.add(l_autoRange,new GridBagConstraints(0,5,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(tf_autoRange,new GridBagConstraints(1,5,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

		generalInfoPane.add(l_phCal,new GridBagConstraints(0,6,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(tf_phCal,new GridBagConstraints(1,6,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(l_pvCal,new GridBagConstraints(0,7,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		generalInfoPane.add(tf_pvCal,new GridBagConstraints(1,7,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		// fitter configuration pane
		v_cacheCount = new JTextField();
		// The item index is the value that is sent. The autoRange branch calls updateConfig with
		// the index as a string, so "5 -- set once horizontal" writes "5". Reordering these items
		// changes what is written.
		cb_autoRange = new JComboBox();
		cb_autoRange.addItem("0 -- set off both");
		cb_autoRange.addItem("1 -- set off horizontal");
		cb_autoRange.addItem("2 -- set off vertical");
		cb_autoRange.addItem("3 -- turn On horizontal");
		cb_autoRange.addItem("4 -- turn On vertical");
		cb_autoRange.addItem("5 -- set once horizontal");
		cb_autoRange.addItem("6 -- set once vertical");
		v_phCal = new JTextField();
		v_pvCal = new JTextField();
		// Filled below from ControlMode and then ActionMode, so an index below ControlMode.length
		// (7) maps to ControlMode and a higher one maps to ActionMode[index-7]; for example index
		// 9 gives "283".
		cb_status = new JComboBox();
		bt_cacheCount = new JButton("Set CacheSize");
		bt_cacheCount.setToolTipText("Update cache size parameter (T:TU7CNP)");
		bt_autoRange = new JButton("Set AutoRange");
		bt_autoRange.setToolTipText("Update auto-range parameter (T:TU7AUP)");
		bt_phCal = new JButton("Set HoriCalibration");
		bt_phCal.setToolTipText("Update proton horizontal calibration variable (T:TUCLPH)");
		bt_pvCal = new JButton("Set VertCalibration ");
		bt_pvCal.setToolTipText("update proton vertical calibration variable (T:TUCLPV)");
		bt_status = new JButton("Set OACStatus");
		bt_status.setToolTipText("update oac status (T:TU7ST1)");
		bt_bunch =new JButton("Bunch");
		bt_bunch.setToolTipText("show bunch configuration frame");
		// The button text is the debug state itself: actionPerformed tests for exactly "Debug is
		// Off" to decide which way to toggle, so this string, the check and setDebugButton must
		// stay identical.
		bt_debug = new JButton("Debug is Off");
		bt_debug.setToolTipText("Click to turn on/off fitter debuger");
		bt_debug.setForeground(cRed);
		bt_recalibrate = new JButton("Resonance Plot");
		bt_recalibrate.setToolTipText("make and show resonnance plot");
		bt_vsa = new JButton("VSA Parameters");
		bt_vsa.setToolTipText("show VSA configuration frame");
		v_cacheCount.setPreferredSize(d1);
		v_cacheCount.setForeground(cGreen);
		v_cacheCount.setFont(text_font);
		cb_autoRange.setPreferredSize(d1);
		cb_autoRange.setFont(text_font);
		cb_autoRange.setForeground(cGreen);
		v_phCal.setPreferredSize(d1);
		v_phCal.setForeground(cGreen);
		v_phCal.setFont(text_font);
		v_pvCal.setPreferredSize(d1);
		v_pvCal.setForeground(cGreen);
		v_pvCal.setFont(text_font);
		cb_status.setPreferredSize(d1);
		cb_status.setMaximumRowCount(20);
		bt_status.setPreferredSize(d1);
		bt_autoRange.setPreferredSize(d1);
		bt_cacheCount.setPreferredSize(d1);
		bt_phCal.setPreferredSize(d1);
		bt_pvCal.setPreferredSize(d1);
		// The bunch and debug buttons share fitter row 5, so they get a narrower preferred width
		// than the other buttons.
		bt_bunch.setPreferredSize(new Dimension(40,18));
		bt_debug.setPreferredSize(new Dimension(40,18));
		bt_recalibrate.setPreferredSize(d1);
		bt_vsa.setPreferredSize(d1);
		v_cacheCount.setForeground(cGreen);
		cb_autoRange.setForeground(cGreen);
		v_phCal.setForeground(cGreen);
		v_pvCal.setForeground(cGreen);
		cb_status.setForeground(cGreen);
		cb_status.setToolTipText(TOOL_TIP_TEXT);
		// One ProtonAction serves every button. Each action command set below must match a string
		// tested in actionPerformed, or the press does nothing.
		bt_bunch.addActionListener(protonAction);
		bt_debug.addActionListener(protonAction);
		bt_recalibrate.addActionListener(protonAction);
		bt_vsa.addActionListener(protonAction);
		bt_autoRange.addActionListener(protonAction);
		bt_cacheCount.addActionListener(protonAction);
		bt_phCal.addActionListener(protonAction);
		bt_pvCal.addActionListener(protonAction);
		bt_status.addActionListener(protonAction);
		bt_bunch.setActionCommand("bunch");
		bt_debug.setActionCommand("debug");
		bt_recalibrate.setActionCommand("recalibrate");
		bt_vsa.setActionCommand("vsa");
		bt_cacheCount.setActionCommand("cacheCount");
		bt_autoRange.setActionCommand("autoRange");
		bt_phCal.setActionCommand("horiCali");
		bt_pvCal.setActionCommand("vertiCali");
		bt_status.setActionCommand("updateStatus");
		// The order here fixes the index mapping that the updateStatus branch relies on: all
		// ControlMode entries come first, then all ActionMode entries.
		for (int i=0; i<ControlMode.length; i++)
			{cb_status.addItem(ControlMode[i][0]+" ---- "+ControlMode[i][1]);}
		for (int i=0; i<ActionMode.length; i++)
			{cb_status.addItem(ActionMode[i][0]+" ---- "+ActionMode[i][1]);}
		// Rows 0 to 4 of the fitter pane pair an input with its set button, row 5 holds bunch and
		// debug, and rows 6 and 7 each span both columns.
		fitterPane.add(cb_status,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(bt_status,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(cb_autoRange,new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(bt_autoRange,new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(v_cacheCount,new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(bt_cacheCount,new GridBagConstraints(1,2,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(v_phCal,new GridBagConstraints(0,3,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		fitterPane.add(bt_phCal,new GridBagConstraints(1,3,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(v_pvCal,new GridBagConstraints(0,4,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		fitterPane.add(bt_pvCal,new GridBagConstraints(1,4,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(bt_bunch,new GridBagConstraints(0,5,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(bt_debug,new GridBagConstraints(1,5,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(bt_vsa,new GridBagConstraints(0,6,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		fitterPane.add(bt_recalibrate,new GridBagConstraints(0,7,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		// Proton fitter results panes
		// 0: hori 1: verti 2: hori average 3: verti average
	
		for (int i=0; i<4; i++)
			{for (int j=0; j<5; j++)
			{
				// Every one of the four result rows gets the same five captions, which are set
				// after the inner loop so that all five labels of row i already exist.
				lb_fit[i][j] = new JLabel("",JLabel.RIGHT);
				lb_fit[i][j].setPreferredSize(d1);
				tf_fit[i][j] = new JTextField();
				tf_fit[i][j].setEditable(false);
				tf_fit[i][j].setForeground(cGreen);
				tf_fit[i][j].setFont(text_font);
				tf_fit[i][j].setPreferredSize(d1);
			}
		 lb_fit[i][0].setText("tune: ");
		 lb_fit[i][1].setText("dp/p(10^-4): ");
		 lb_fit[i][2].setText("chromaticity: ");
		 lb_fit[i][3].setText("emittance: ");
		 lb_fit[i][4].setText("noise: ");
		}
		// horizontal
		l_phIntencity  = new JLabel("intensity: ",JLabel.RIGHT);
		l_phLength   = new JLabel("length: ",JLabel.RIGHT);
		l_phaver = new JLabel("----Average Value----",JLabel.CENTER);
		l_pvaver = new JLabel("----Average Value----",JLabel.CENTER);
		l_phaver.setForeground(cGreen);
		l_pvaver.setForeground(cGreen);
	
    l_phIntencity.setPreferredSize(d1);
    l_phLength.setPreferredSize(d1);
    l_phaver.setPreferredSize(d1);
    l_pvaver.setPreferredSize(d1);
  
		tf_phIntencity = new JTextField();
		tf_phIntencity.setPreferredSize(d1);
		tf_phIntencity.setEditable(false);
		tf_phIntencity.setFont(text_font);
		tf_phLength  = new JTextField();
		tf_phLength.setPreferredSize(d1);
		tf_phLength.setEditable(false);
		tf_phLength.setFont(text_font);
    tf_phIntencity.setForeground(cGreen);
    tf_phLength.setForeground(cGreen);
		// The "phPlot" command asks the parent to plot trace 0.
		bt_phPlot = new JButton("Plot");
    bt_phPlot.setPreferredSize(d1);
    bt_phPlot.addActionListener(protonAction);
    bt_phPlot.setActionCommand("phPlot");

		// Proton horizontal information
		for (int i=0; i<5; i++)
		{
			// East anchors match the right-aligned labels and west anchors the left-aligned fields.
			horiInfoPane.add(lb_fit[0][i],new GridBagConstraints(0,i,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
			horiInfoPane.add(tf_fit[0][i],new GridBagConstraints(1,i,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
			horiInfoPane.add(lb_fit[2][i],new GridBagConstraints(0,i+8,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
			horiInfoPane.add(tf_fit[2][i],new GridBagConstraints(1,i+8,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		}
		horiInfoPane.add(l_phIntencity,new GridBagConstraints(0,5,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		horiInfoPane.add(tf_phIntencity,new GridBagConstraints(1,5,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		horiInfoPane.add(l_phLength,new GridBagConstraints(0,6,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		horiInfoPane.add(tf_phLength,new GridBagConstraints(1,6,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
    // The header spans both columns.
    horiInfoPane.add(l_phaver,new GridBagConstraints(0,7,2,1,2.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
    horiInfoPane.add(bt_phPlot,new GridBagConstraints(0,14,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

		// vertical
		l_pvIntencity  = new JLabel("intensity: ",JLabel.RIGHT);
		l_pvLength   = new JLabel("length: ",JLabel.RIGHT);
    l_pvIntencity.setPreferredSize(d1);
    l_pvLength.setPreferredSize(d1);
		tf_pvIntencity = new JTextField();
		tf_pvIntencity.setPreferredSize(d1);
		tf_pvIntencity.setEditable(false);
		tf_pvLength  = new JTextField();
		tf_pvLength.setPreferredSize(d1);
		tf_pvLength.setEditable(false);
    tf_pvIntencity.setForeground(cGreen);
		tf_pvLength.setForeground(cGreen);
		tf_pvIntencity.setFont(text_font);
		tf_pvLength.setFont(text_font);
    // The "pvPlot" command asks the parent to plot trace 1.
    bt_pvPlot = new JButton("Plot");
    bt_pvPlot.setPreferredSize(d1);
    bt_pvPlot.addActionListener(protonAction);
    bt_pvPlot.setActionCommand("pvPlot");
		// Proton verticle info.
		for (int i=0; i<5; i++)
			{vertInfoPane.add(lb_fit[1][i],new GridBagConstraints(0,i,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
			 vertInfoPane.add(tf_fit[1][i],new GridBagConstraints(1,i,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
			 vertInfoPane.add(lb_fit[3][i],new GridBagConstraints(0,i+8,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
			 vertInfoPane.add(tf_fit[3][i],new GridBagConstraints(1,i+8,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
			}
		vertInfoPane.add(l_pvIntencity,new GridBagConstraints(0,5,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		vertInfoPane.add(tf_pvIntencity,new GridBagConstraints(1,5,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		vertInfoPane.add(l_pvLength,new GridBagConstraints(0,6,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		vertInfoPane.add(tf_pvLength,new GridBagConstraints(1,6,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		vertInfoPane.add(l_pvaver,new GridBagConstraints(0,7,2,1,2.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		vertInfoPane.add(bt_pvPlot ,new GridBagConstraints(0,14,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
	}
	 /**
	  * Prints only while classBug is true and level is at least bugLevel. With the defaults true
	  * and 0, pt("x") prints "l_0 x", and a negative level prints nothing.
	  */
	 public static void pt(int level,String msg)
	{ if ( (classBug)  && (level >= bugLevel))  {System.out.println("l_"+level+" "+msg);}
	}
	public static void pt(String msg)
	{ pt(0,msg);
	}

	/**
	 * Each helper object is fetched from the parent once and then cached, so the parent must
	 * return non-null objects here. currentStatus1 is stored before setIntensityLength runs,
	 * because that method chooses its branch from it.
	 */
	public void setGenInfo()
	{
		if (beamEnv  ==  null) {beamEnv = parent.getBeamEnvObject();}
		if (oacStateManager  ==  null) {oacStateManager = parent.getOACStateManagerObject();}
		if (theBunchGating  ==  null) {theBunchGating = parent.getBunchGatingObject();}
		// Energy and beam go through energyFormat, which is null until init has run.
		tf_tev.setText(energyFormat.format(beamEnv.getCurrentEnergy()));
		tf_beam.setText(energyFormat.format(beamEnv.getCurrentBeam()));
		currentStatus1  =(int) oacStateManager.getCurrentStatus();
		tf_status.setText(currentStatus1+"");
		// The state manager's connected count is passed on as an int so the field can be coloured
		// by it.
		setUserTextField(oacStateManager.isAGUIConnected());
		setIntensityLength();
	}
	/**
	 * More than one user turns the count red; 0 or 1 stays green. For example, 2 is red and 1 is
	 * green.
	 */
	public void setUserTextField(int num)
	{tf_user.setText(num+"");
	 if (num > 1) {tf_user.setForeground(cRed);}
	 else {tf_user.setForeground(cGreen);}
	}
	/**
	 * When the status is 512 or higher, the value at bunch index 0 divided by 36 is used for both
	 * planes. Otherwise each plane averages the bunches whose gate is set, over indices 1 to 36,
	 * so both gate arrays need at least 37 entries.
	 */
	private void setIntensityLength()
	{
		double h_inten = 0.0; double h_len = 0.0;
		double v_inten = 0.0; double v_len = 0.0;
		if (currentStatus1 >= 512)
		{
			// For example, a value of 72 at index 0 gives 2.0.
			h_inten = beamEnv.getCurrentProtonBunchIntensity(0)/36.0;
			h_len   = beamEnv.getCurrentProtonBunchLength(0)/36.0;
			v_inten = h_inten;
			v_len = h_len;
		}
		else
		{
			boolean[] vb = theBunchGating.getVerticalProtonGates();
			boolean[] hb = theBunchGating.getHorizontalProtonGates();
			int hnb = 0; int vnb = 0;
			// Index 0 is skipped, so only bunch slots 1 to 36 are summed.
			for (int i=1; i<37; i++)
			{
			 if (hb[i]) { h_inten += beamEnv.getCurrentProtonBunchIntensity(i); h_len += beamEnv.getCurrentProtonBunchLength(i); hnb++;}
			 if (vb[i]) { v_inten += beamEnv.getCurrentProtonBunchIntensity(i); v_len += beamEnv.getCurrentProtonBunchLength(i); vnb++;}
			}
			 // Dividing only when at least one bunch is gated leaves 0.0 when none is, rather than
			 // dividing by zero. For example, gated intensities of 10 and 20 average to 15.
			 if (hnb > 0) { h_inten /= (double) hnb; h_len /=(double) hnb;}
			 if (vnb > 0) { v_inten /= (double) vnb; v_len /=(double) vnb;}
			 tf_phIntencity.setText(fitFormat.format(h_inten));
			 tf_phLength.setText(fitFormat.format(h_len));
			 tf_pvIntencity.setText(fitFormat.format(v_inten));
			 tf_pvLength.setText(fitFormat.format(v_len));
		}
	}
  /**
   * Dispatches button presses by action command. Setting branches return early when nothing
   * changed; otherwise they call updateConfig inside the listener and return only after it
   * finishes.
   */
  private class ProtonAction extends AbstractAction
  {
    /**
     * Version id for the serializable action.
     */
    public static final long serialVersionUID = 55L;
	@Override
	public void actionPerformed(ActionEvent event)
	{
	    // Trimmed so that padding in a command still matches the tested strings.
	    String actionCommand = event.getActionCommand().trim();
	    String s = null;
		pt("action command = "+actionCommand);
		// Fetches the user again if it is still null, so that updateConfig has one.
		if (user  ==  null) {user = parent.getDaqUser();}
		if (actionCommand.equals("phPlot"))
		{ parent.actionPlot(0);
      pt("end show phPlot action");
		}
		else if (actionCommand.equals("pvPlot"))
		{
		   parent.actionPlot(1);
		}
		else if (actionCommand.equals("bunch"))
		{
			parent.actionShowBunchFrame(BunchGatingInpane.PROTON_BUNCH);
		}
		else if (actionCommand.equals("recalibrate"))
		{
			pt("begin show plot...");
			parent.showResonanceplot();
			pt("end show plot");
		}
		else if (actionCommand.equals("vsa"))
		{
			parent.showVSAOptionPane(PbVsa.IS_PROTON);
		}
	    else if (actionCommand.equals("updateStatus"))
	    {
		   // Maps the combo index back to its code string, as laid out when the list was filled.
		   // The write is skipped when the code equals the status text currently shown.
		   int i = cb_status.getSelectedIndex();
		   if (i < ControlMode.length) {s = ControlMode[i][0];}
		   else {s = ActionMode[i-ControlMode.length][0];}
	       if (s.equals(tf_status.getText().trim()))
		   {
				pt("new status is same as old one...");
				return;
		   }
			// Status uses SET_DEVICES index 0.
			updateConfig(0,s);
	    }
	    else if (actionCommand.equals("cacheCount"))
	    {
		     // Blank input, or input identical to the displayed cache size, sends nothing. Text
		     // that does not parse as a number makes new Double in updateConfig throw
		     // NumberFormatException before any job is built, and it is not caught there.
		     s = v_cacheCount.getText();
		   if ( (s == null) || s.trim().equals("") || (s.equals(tf_cacheCount.getText())) )
		   {
				pt("new cacheCount not changed...");
				return;
			 }
	     updateConfig(1, s);
		}
	    else if (actionCommand.equals("autoRange"))
	    {
		     // -1 means no item is selected. Any other index is sent as the value, as set up where
		     // the combo box is filled.
		     int range = cb_autoRange.getSelectedIndex();
		     s = range+"";
		     if ( (range == -1) || (s.equals(tf_autoRange.getText())))
		  	 {
					pt("new autoRange is not changed");
					return;
		  	 }
		  	 updateConfig(2,s);
	    }
	    else if (actionCommand.equals("horiCali"))
	    {
		     // The same blank and unchanged checks as the cache size apply; the value goes to
		     // index 3.
		     s = v_phCal.getText();
		     if ((s == null) || (s.trim().equals("")) || (s.equals(tf_phCal.getText()))) 
		     {
				pt("hori Calibration is not change..");
				return;
		     }
		     updateConfig(3,s);
	    }
	    else if (actionCommand.equals("vertiCali"))
	    {
		    // The same checks again, sending the value to index 4.
		    s = v_pvCal.getText();
		    if ( (s == null) || (s.trim().equals("")) || (s.equals(tf_pvCal.getText())) )
	 	    {
				pt("verti calibration is not change...");
				return;
	 	    }
	 	    updateConfig(4,s);
	    }
	    else if (actionCommand.equals("debug"))
	    {
		    pt("action debug");
			// Toggles by reading the button label. The label is changed first, then "1" or "0" is
			// written to index 5.
			s = bt_debug.getText();
			if (s.equals("Debug is Off"))
			{
				setDebugButton(true);
				updateConfig(5,"1");
			}
			else {setDebugButton(false);
			 updateConfig(5,"0");
			}
		}
	}
   }

   /**
    * id selects the device from SET_DEVICES: 0 status, 1 cache size, 2 auto range, 3 horizontal
    * calibration, 4 vertical calibration, 5 debug. The value must parse as a Double. Any exception
    * from start or waitForCompletion is printed and swallowed, so callers get no sign that the
    * write failed.
    */
   private void updateConfig(int id, String value)
   {
	// A one-shot immediate event, so the job writes once and then ends.
	DataEvent event = new OnceImmediateEvent();
	AcceleratorDevicesItem item = new AcceleratorDevicesItem();
	item.addDevice(new AcceleratorDevice(SET_DEVICES[id],13,0,0,new SettingHolder(new Double(value))));
	pt("set "+SET_DEVICES[id]+" value="+value);
	// Data flows from the user setting source to the accelerator disposition, which is the
	// direction of a write.
	DataSource from = new UserSettingSource();
	DataSource to = new AcceleratorDisposition();
	DaqJobControl control = new DaqJobControl();
    if (user == null) {pt("user is null"); user = parent.getDaqUser();}
	// setJob is replaced on every call and keeps only the most recent job.
	setJob = new DaqJob(from,to,item,event,user,control);
	try
	{ setJob.start();
	  // Waiting here makes the write synchronous for the caller.
	  setJob.waitForCompletion();
	}
	catch (Exception ex) {ex.printStackTrace();}
	pt("done set device "+SET_DEVICES[id]+" value="+value);
   }
   /**
    * Sets the label and the colour together; the label is what actionPerformed reads as the debug
    * state.
    */
   public void setDebugButton (boolean isOn)
   {
	if (isOn) {bt_debug.setText("Debug is On"); bt_debug.setForeground(cGreen);}
	else {bt_debug.setText("Debug is Off"); bt_debug.setForeground(cRed);}
	}
    /**
     * Together with bugLevel, this gates all pt output.
     */
    private static boolean  classBug = true ;
    private static int bugLevel = 0 ;
	/**
	 * Column 0 is the status code written to index 0 of SET_DEVICES, and column 1 is its
	 * description in the combo box. These entries take combo indices 0 to 6.
	 */
	public static String [][] ControlMode = {{"1","resume last active state"},
				{"2","VSA server connection not available"},
				{"3","pause after status 64 to 74"},
				{"4","pause OAC after VSA disconnected"},
				{"74","reset all VSA parameters"},
				{"75","disconnect VSA"},
				{"129","recalibrate VSA"}};

	/**
	 * Codes 512 and 513 reach the threshold in setIntensityLength; 257, 261 and 283 fall below it.
	 */
	public static String [][] ActionMode = {{"257","loop over all proton bunches and measure"},
				{"261","loop over every 3 bunches and measure"},
				{"283","measure all selected proton bunches"},
				{"512","default mode, performs fits on both traces"},
				{"513","performs fits on trace 1 only"}};
    /**
     * HTML tooltip for the status combo box. It repeats the two arrays by hand, so editing an
     * array does not update it.
     */
    public static String TOOL_TIP_TEXT =
	"<html>" +
    "<ul>" +
	"<li type=disc><font color=#CC0000>1   -- resume last active state</font>" +
	"<li type=disc><font color=#CC0000>2   -- VSA server connection not available</font>" +
	"<li type=disc><font color=#CC0000>3   -- pause after status 64 to 74</font>" +
	"<li type=disc><font color=#CC0000>4   -- pause OAC after VSA disconnected</font>" +
	"<br>" +
	"<li type=disc><font color=#808000>74  -- reset all VSA parameters</font>" +
	"<li type=disc><font color=#808000>75  -- disconnect VSA</font>" +
	"<li type=disc><font color=#808000>129 -- recalibrate VSA</font>" +
	"<br>" +
	"<li type=disc><font color=#008080>257 -- loop over and measure all bunches</font>" +
	"<li type=disc><font color=#008080>261 -- loop over and measure every 3 proton bunches</font>" +
	"<li type=disc><font color=#008080>283 -- measure all selected proton bunches</font>" +
	"<li type=disc><font color=#008080>512 -- default mode, performs fits on both traces</font>" +
	"<li type=disc><font color=#008080>513 -- performs fits on trace 1 only</font>" +
	"</ul>" +
	"</html>";
	public static final Logger log  =
	Logger.getLogger ("gov.velvetro.controls.applications.ControlShottky");
	/**
	 * Taken from the parent in the constructor and fetched again on demand if null.
	 */
	private DaqUser user;
	private OACStateManager oacStateManager;
	private BeamEnv beamEnv;
	/**
	 * The last status read in setGenInfo; it chooses the branch in setIntensityLength.
	 */
	private int currentStatus1;
	/**
	 * These static formats are shared by every frame and are replaced by each init call.
	 */
	private static NumberFormat energyFormat;
	private static NumberFormat fitFormat;
	private BunchGating theBunchGating;
	JPanel infoMainPane;
	JPanel horiInfoPane;
	JPanel vertInfoPane;
	JPanel generalInfoPane;
	JPanel fitterPane;
	/**
	 * Indexed [result row][quantity]: the row is one of the four result rows and the quantity is
	 * one of tune, dp/p, chromaticity, emittance and noise, in that order.
	 */
	JTextField [][] tf_fit = new JTextField[4][5];
	JLabel [][] lb_fit = new JLabel[4][5];
	JLabel l_phIntencity;
	JLabel l_phLength;
	JLabel l_phaver;
	JLabel l_pvaver;
	JTextField tf_phIntencity;
	JTextField tf_phLength;
	JButton bt_phPlot;
	JLabel l_pvIntencity;
	JLabel l_pvLength;
	JTextField tf_pvIntencity;
	JTextField tf_pvLength;
	JButton bt_pvPlot;
	JLabel l_tev;
	JLabel l_beam;
	JLabel l_status;
	JLabel l_user;
	JLabel l_cacheCount;
	JLabel l_autoRange;
	JLabel l_phCal;
	JLabel l_pvCal;
	JTextField tf_tev;
	JTextField tf_beam;
	JTextField tf_status;
	JTextField tf_user;
	JTextField tf_cacheCount;
	JTextField tf_autoRange;
	JTextField tf_phCal;
	JTextField tf_pvCal;
	JTextField v_cacheCount;
	JTextField v_phCal;
	JTextField v_pvCal;
	JButton bt_vsa;
	JButton bt_bunch;
	JButton bt_recalibrate;
	JButton bt_debug;
	JButton bt_cacheCount;
	JButton bt_autoRange;
	JButton bt_phCal;
	JButton bt_pvCal;
	JButton bt_status;
	JComboBox cb_status;
    JComboBox cb_autoRange;
	/**
	 * The most recent write job, overwritten by each updateConfig call.
	 */
	private DaqJob setJob;
	/**
	 * The position of each device is the id argument of updateConfig, so this order must match the
	 * ids used in actionPerformed. The button tooltips name the same devices.
	 */
	public static String [] SET_DEVICES = {"T:TU7ST1","T:TU7CNP","T:TU7AUP","T:TUCLPH","T:TUCLPV","T:TUPBUG"};
	/**
	 * Green marks normal values and red marks warnings: the debug-off state and more than one
	 * user.
	 */
	public static Color cGreen = new Color(0,128,0);
	public static Color cRed   = new Color(128,0,0);
	/**
	 * Stays null until startFitter is first called; stopFitter checks for that.
	 */
	private ProtonFitterDaq protonFitDaq;
  /**
   * Read once when the class is initialised, so a look and feel installed later does not change
   * this font.
   */
  public static Font text_font = UIManager.getFont("Button.font");;
  public static  final long serialVersionUID = 44L;
}
