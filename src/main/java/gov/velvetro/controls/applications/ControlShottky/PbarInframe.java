/*
 * Builds an internal frame that shows the pbar fitter's state and lets the operator write fitter
 * settings to accelerator devices. Construction lays out four titled panels: general information,
 * fitter controls, and horizontal and vertical fit results. If the parent ShottkyApp's acquisition
 * is already running, construction also starts a PbarFitterDaq job, and startFitter and stopFitter
 * drive that job afterwards. Every button feeds one inner PbarAction. It either hands plotting and
 * extra frames to the parent, or checks a new value and passes it to updateConfig, which runs a
 * one-shot, blocking DAQ setting job on the device chosen by index from SET_DEVICES. setGenInfo
 * fills the read-only fields from beam and OAC state objects that it fetches lazily from the
 * parent.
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * PbarInframe gives general information and configuration of pbar signal
 **/
public class PbarInframe extends JInternalFrame
{
    /**
     * Owning application: it supplies the DAQ user, the beam and OAC state objects, and the
     * plotting and frame-showing actions, and it is registered as this frame's internal-frame
     * listener.
     */
    private ShottkyApp parent;

    /**
     * Order matters here: parent and user must be set before init, because initGUIComponent
     * registers parent as a listener and the button handler reads user. The fitter starts here
     * only when the parent reports DAQ as already started; otherwise it stays idle until
     * startFitter is called.
     */
    public PbarInframe(ShottkyApp app)
    {
        super("Pbar Confiuration Frame", 
              true, //resizable
              true, //closable
              true, //maximizable
              true);//iconifiable
        parent=app;
        // May be null at this point; the button handler and updateConfig both fetch it again from
        // the parent whenever it is still null, so a missing user here is recovered later.
        user = parent.getDaqUser();
        init();
        pt("create pbar daqstarted=" + parent.isDaqStarted());
        if(parent.isDaqStarted()) startFitter();
    }
    
    /**
     * Creates the PbarFitterDaq at most once and keeps it, so repeated calls restart the same job
     * object instead of building new ones; startJob itself runs on every call.
     */
    public void startFitter()
    {
	pt("pbar pane: startFitter");
	if(pbarFitterDaq==null)
	    pbarFitterDaq = new PbarFitterDaq(parent);
	pbarFitterDaq.startJob();
	pt("end startfitter");
    }
    
    /**
     * Does nothing when startFitter has never run, since the fitter object only exists after that;
     * the object is kept after stopping so a later startFitter reuses it.
     */
    public void stopFitter()
    {
	if(pbarFitterDaq!=null)
	    pbarFitterDaq.stopJob();
    }
    

    /**
     * Builds and shows the widgets, then prepares nf1. Because nf1 is static, all instances share
     * one formatter and each construction replaces it; setGenInfo formats through it, so it
     * depends on at least one instance having finished init.
     */
    private void init()
    {
        // initialize GUI components
        initGUIComponent();
        setVisible(true);
        // initialize fomat of numbers
        nf1=NumberFormat.getInstance();
        // With at most four fraction digits, an energy such as 980.123456 is displayed as
        // 980.1235.
        nf1.setMaximumFractionDigits(4);//four digits after decimal point
    }


    /**
     * Lays out the content pane as a two-by-two grid of titled panels: general information and
     * fitter configuration on top, horizontal and vertical fit results below. One PbarAction
     * instance serves every button and dispatches on the action command string, so each
     * setActionCommand value here must match a branch in actionPerformed.
     */
    private void initGUIComponent()
    {
        // Closing disposes of the frame rather than hiding it; the parent, added as an
        // internal-frame listener on the following lines, receives this frame's internal-frame
        // events.
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        setSize(ShottkyApp.FRAME_SIZE);
        addInternalFrameListener(parent);
        PbarAction pbAction = new PbarAction();
        
        //======== information Pane =======
        infoPane = new JPanel();
	// d is a single Dimension reused for successive groups of components: 400x400 for the outer
	// pane, then resized to 90x200 for the four sub-panels and later to 80x18 for labels, fields
	// and most buttons.
	Dimension d = new Dimension(400,400);
	infoPane.setPreferredSize(d);
        setContentPane(infoPane);
        infoPane.setLayout(new GridBagLayout());
        infoPane.setBorder(BorderFactory.createEtchedBorder(Color.gray,Color.white));
        
        generalInfoPane=new JPanel();
        fitterInfoPane=new JPanel();
        horiInfoPane=new JPanel();
        vertInfoPane=new JPanel();
        d.setSize(90,200);
        generalInfoPane.setPreferredSize(d);
        fitterInfoPane.setPreferredSize(d);
        horiInfoPane.setPreferredSize(d);
        vertInfoPane.setPreferredSize(d);
        generalInfoPane.setLayout(new GridBagLayout());
        fitterInfoPane.setLayout(new GridBagLayout());
        horiInfoPane.setLayout(new GridBagLayout());
        vertInfoPane.setLayout(new GridBagLayout());
        generalInfoPane.setBorder(new TitledBorder 
				  (BorderFactory.createEtchedBorder(Color.gray,Color.white),
				   "Tevatron Information", 
				   TitledBorder.CENTER,
				   TitledBorder.DEFAULT_POSITION, null, cGreen));
        fitterInfoPane.setBorder(new TitledBorder 
				 (BorderFactory.createEtchedBorder(Color.gray,Color.white),
				  "Fitter Configuration", 
				  TitledBorder.CENTER,
				  TitledBorder.DEFAULT_POSITION, null, cGreen));
        horiInfoPane.setBorder(new TitledBorder 
				 (BorderFactory.createEtchedBorder(Color.gray,Color.white),
				  "Pbar Horizontal", 
				  TitledBorder.CENTER,
				  TitledBorder.DEFAULT_POSITION, null, cGreen));
        vertInfoPane.setBorder(new TitledBorder 
				 (BorderFactory.createEtchedBorder(Color.gray,Color.white),
				  "Pbar Vertical", 
				  TitledBorder.CENTER,
				  TitledBorder.DEFAULT_POSITION, null, cGreen));
        //=========add panel to pane===========
        infoPane.add(generalInfoPane, new GridBagConstraints(
            0,0,
            1,5, //grid width and height
            1.0,5.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0,4,0,4),
            0,0));
        infoPane.add(fitterInfoPane, new GridBagConstraints(
            1,0,
            1,5, //grid width and height
            1.0,5.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0,4,0,4),
            0,0));	
        // The top panels span five grid rows with weight 5 and the bottom panels eight rows with
        // weight 8, so any extra height is split 5/13 to the top row and 8/13 to the bottom row;
        // both columns share width equally.
        infoPane.add(horiInfoPane, new GridBagConstraints(
            0,5,
            1,8, //grid width and height
            1.0,8.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0,4,0,4),
            0,0));
        infoPane.add(vertInfoPane, new GridBagConstraints(
            1,5,
            1,8, //grid width and height
            1.0,8.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0,4,0,4),
            0,0));	
            
        //-----------general Info label
	d.setSize(80,18);
        // Captions for the general panel's left column, right-aligned so each sits against the
        // read-only field placed in column 1 of the same row.
        l_tev = new JLabel("Tev(GeV): ",SwingConstants.RIGHT);
        l_beam = new JLabel("Beam: ",SwingConstants.RIGHT);
        l_status = new JLabel("OAC Pbar: ",SwingConstants.RIGHT);
        l_user = new JLabel("Users #: ",SwingConstants.RIGHT);
        l_cacheCount = new JLabel("Cache Count: ",SwingConstants.RIGHT);
        l_autoRange = new JLabel("Auto Range: ",SwingConstants.RIGHT);
        l_ahCal = new JLabel("Hori Calibration: ",SwingConstants.RIGHT);
        l_avCal = new JLabel("Verti Calibration: ",SwingConstants.RIGHT);
        
        l_tev.setPreferredSize (d);
        l_beam.setPreferredSize (d);
        l_status.setPreferredSize (d);
        l_user.setPreferredSize (d);
        l_cacheCount.setPreferredSize (d);
        l_autoRange.setPreferredSize (d);
        l_avCal.setPreferredSize (d);
        l_ahCal.setPreferredSize (d);
        
        //-----------------text field
        tf_tev = new JTextField();
        tf_beam = new JTextField();
        tf_status = new JTextField();
        tf_user = new JTextField();
        tf_autoRange = new JTextField();
        tf_cacheCount = new JTextField();
        tf_ahCal = new JTextField();
        tf_avCal = new JTextField();
        
        tf_tev.setPreferredSize (d);
        tf_beam.setPreferredSize (d);
        tf_status.setPreferredSize (d);
        tf_user.setPreferredSize (d);
        tf_cacheCount.setPreferredSize (d);
        tf_autoRange.setPreferredSize (d);
        tf_ahCal.setPreferredSize (d);
        tf_avCal.setPreferredSize (d);
        
        // These fields only display current readings; new values are typed into the separate v_
        // fields or picked in the combo boxes, and are compared against these texts before
        // anything is written.
        tf_tev.setEditable(false);
        tf_beam.setEditable(false);
        tf_status.setEditable(false);
        tf_user.setEditable(false);
        tf_autoRange.setEditable(false);
        tf_cacheCount.setEditable(false);
        tf_ahCal.setEditable(false);
        tf_avCal.setEditable(false);
        
        // tf_user is left out of this colouring because setUserTextField recolours it according to
        // the connection count.
        tf_tev.setForeground(cGreen);
        tf_beam.setForeground(cGreen);
        tf_status.setForeground(cGreen);
        tf_cacheCount.setForeground(cGreen);
        tf_autoRange.setForeground(cGreen);
        tf_ahCal.setForeground(cGreen);
        tf_avCal.setForeground(cGreen);
        
        tf_tev.setFont(text_font);
        tf_user.setFont(text_font);
        tf_beam.setFont(text_font);
        tf_status.setFont(text_font);
        tf_cacheCount.setFont(text_font);
        tf_autoRange.setFont(text_font);
        tf_ahCal.setFont(text_font);
        tf_avCal.setFont(text_font);
        
        // add component to general information pane
        generalInfoPane.add(l_tev, new GridBagConstraints(
            0, 0, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        generalInfoPane.add(tf_tev, new GridBagConstraints(
            1, 0, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        
        generalInfoPane.add(l_beam, new GridBagConstraints(
            0, 1, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        generalInfoPane.add(tf_beam, new GridBagConstraints(
            1, 1, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        
        generalInfoPane.add(l_status, new GridBagConstraints(
            0, 2, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        generalInfoPane.add(tf_status, new GridBagConstraints(
            1, 2, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        
        generalInfoPane.add(l_user, new GridBagConstraints(
            0, 3, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        generalInfoPane.add(tf_user, new GridBagConstraints(
            1, 3, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        
        generalInfoPane.add(l_cacheCount, new GridBagConstraints(
            0, 4, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        generalInfoPane.add(tf_cacheCount, new GridBagConstraints(
            1, 4, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));	
        
        generalInfoPane.add(l_autoRange, new GridBagConstraints(
            0, 5, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        generalInfoPane.add(tf_autoRange, new GridBagConstraints(
            1, 5, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        
        generalInfoPane.add(l_ahCal, new GridBagConstraints(
            0, 6, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        generalInfoPane.add(tf_ahCal, new GridBagConstraints(
            1, 6, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        
        generalInfoPane.add(l_avCal, new GridBagConstraints(
            0, 7, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        generalInfoPane.add(tf_avCal, new GridBagConstraints(
            1, 7, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        //----------------fitter information
        //combo box
        cb_autoRange = new JComboBox();
        // The position of each item is the value that gets sent: the autoRange handler sends the
        // selected index, so item k must stay at index k for the caption and the written value to
        // agree.
        cb_autoRange.addItem("0 -- set both off");
        cb_autoRange.addItem("1 -- set horizontal off");
        cb_autoRange.addItem("2 -- setvetical off");
        cb_autoRange.addItem("3 -- turn on horizontal");
        cb_autoRange.addItem("4 -- turn on vertical");
        cb_autoRange.addItem("5 -- set once horizontal");
        cb_autoRange.addItem("6 -- set once vertical");
        
        //text field
        v_cacheCount = new JTextField();
        v_ahCal = new JTextField();
        v_avCal = new JTextField();
	cb_status=new JComboBox();
        
        cb_autoRange.setPreferredSize (d);
        cb_autoRange.setFont (text_font);
        cb_autoRange.setForeground (cGreen);
        v_cacheCount.setPreferredSize (d);
        v_cacheCount.setFont (text_font);
        v_cacheCount.setForeground (cGreen);
        v_ahCal.setPreferredSize (d);
        v_ahCal.setForeground (cGreen);
        v_ahCal.setFont (text_font);
        v_avCal.setPreferredSize (d);
        v_avCal.setFont (text_font);
        v_avCal.setForeground (cGreen);
        cb_status.setPreferredSize(d);
	cb_status.setForeground(cGreen);
	cb_status.setMaximumRowCount(20);
	cb_status.setToolTipText(TOOL_TIP_TEXT);
	// ControlMode rows are added first and ActionPbarMode rows after them; the updateStatus
	// handler maps a selected index back to its code by relying on exactly this order, so the
	// loops must not be swapped or interleaved.
	for(int i=0;i<ProtonInpane.ControlMode.length;i++)	    
        	cb_status.addItem(ProtonInpane.ControlMode[i][0]+" ---- "+ProtonInpane.ControlMode[i][1]);
	for(int i=0;i<ActionPbarMode.length;i++)
	    	cb_status.addItem(ActionPbarMode[i][0]+" ---- "+ActionPbarMode[i][1]);
	
        //button
        bt_cacheCount = new JButton("Set CacheSize");
	bt_cacheCount.setToolTipText("update pbar cache size (T:TU7CNA)");
        bt_autoRange = new JButton("Set AutoRange");
	bt_autoRange.setToolTipText("update pbar auto range (T:TU7AUA)");
        bt_ahCal = new JButton("Set HoriCalibration");
	bt_ahCal.setToolTipText("update pbar horizontal calibration (T:TUCLAH)");
        bt_avCal = new JButton("Set VertCalibration");
	bt_avCal.setToolTipText("update pbar vertical calibration (T:TUCLAV)");
        bt_status = new JButton("Set OACStatus");
	bt_status.setToolTipText("update pbar OAC status (T:TU7ST4)");
	
        bt_bunch = new JButton("Bunch");
	bt_bunch.setToolTipText("show pbar bunch configuration frame");
	
        // The button text doubles as the debug state: actionPerformed reads it to decide which way
        // to toggle, so the exact string "Debug is Off" here and in setDebugButton must stay
        // identical.
        bt_debug = new JButton("Debug is Off");
	bt_debug.setToolTipText("Click to turn on fitter debug");
	bt_debug.setForeground(cRed);
        bt_recalibrate = new JButton("Resonance Plot");
	bt_recalibrate.setToolTipText("make and show resonnance plot");
        bt_vsa = new JButton("VSA Parameters");
	bt_vsa.setToolTipText("show VSA configuration frame");
        
        bt_status.setPreferredSize(d);
        bt_cacheCount.setPreferredSize(d);
        bt_autoRange.setPreferredSize(d);
        bt_ahCal.setPreferredSize(d);
        bt_avCal.setPreferredSize(d);
        
        bt_bunch.setPreferredSize(new Dimension(40,18)); 
        bt_debug.setPreferredSize(new Dimension(40,18));
        bt_recalibrate.setPreferredSize(d);
        bt_vsa.setPreferredSize(d);
        
        bt_bunch.addActionListener(pbAction);
        bt_debug.addActionListener(pbAction);
        bt_recalibrate.addActionListener(pbAction);
        bt_vsa.addActionListener(pbAction);
        bt_status.addActionListener(pbAction);
        bt_cacheCount.addActionListener(pbAction);
        bt_autoRange.addActionListener(pbAction);
        bt_ahCal.addActionListener(pbAction);
        bt_avCal.addActionListener(pbAction);
        
        // Each command string must match a branch in PbarAction.actionPerformed; a command that
        // matches none falls through every branch and nothing happens.
        bt_bunch.setActionCommand("bunch");
        bt_debug.setActionCommand("debug");
        bt_recalibrate.setActionCommand("recalibrate");
        bt_vsa.setActionCommand("vsa");
        bt_status.setActionCommand("updateStatus");
        bt_cacheCount.setActionCommand("cacheCount");
        bt_autoRange.setActionCommand("autoRange");
        bt_ahCal.setActionCommand("horiCali");
        bt_avCal.setActionCommand("vertiCali");
        
        //add component to fitter information pane
        fitterInfoPane.add(cb_status, new GridBagConstraints(
            0,0,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        // Each of the first five rows of the fitter panel pairs an input (a combo box or value
        // field) in column 0 with the button that writes it in column 1.
        fitterInfoPane.add(bt_status, new GridBagConstraints(
            1,0,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        
        fitterInfoPane.add(cb_autoRange, new GridBagConstraints(
            0,1,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        fitterInfoPane.add(bt_autoRange, new GridBagConstraints(
            1,1,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        
        fitterInfoPane.add(v_cacheCount, new GridBagConstraints(
            0,2,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        fitterInfoPane.add(bt_cacheCount, new GridBagConstraints(
            1,2,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        
        fitterInfoPane.add(v_ahCal, new GridBagConstraints(
            0,3,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        fitterInfoPane.add(bt_ahCal, new GridBagConstraints(
            1,3,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));        
        
        fitterInfoPane.add(v_avCal, new GridBagConstraints(
            0,4,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        fitterInfoPane.add(bt_avCal, new GridBagConstraints(
            1,4,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        fitterInfoPane.add(bt_bunch, new GridBagConstraints(
            0,5,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        fitterInfoPane.add(bt_debug, new GridBagConstraints(
            1,5,
            1,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        // The VSA and resonance-plot buttons span both columns (grid width 2), forming full-width
        // rows 6 and 7 beneath the Bunch/Debug pair.
        fitterInfoPane.add(bt_vsa, new GridBagConstraints(
            0,6,
            2,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        
        fitterInfoPane.add(bt_recalibrate, new GridBagConstraints(
            0,7,
            2,1, //grid width and height
            1.0,1.0, //weight
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(0,0,0,0),
            0,0));
        //----------------fit information
        for (int i=0; i<4; i++)
            for(int j=0;j<5;j++)
            {
                // lb_fit and tf_fit are indexed [set][quantity]: sets 0 and 2 are placed in the
                // horizontal panel and sets 1 and 3 in the vertical panel, while quantities 0 to 4
                // get the captions set in the next loop.
                lb_fit[i][j]=new JLabel("",SwingConstants.RIGHT);
                tf_fit[i][j]=new JTextField();
                lb_fit[i][j].setPreferredSize(d);
                tf_fit[i][j].setPreferredSize(d);
                tf_fit[i][j].setEditable(false);
                tf_fit[i][j].setForeground(cGreen);
                tf_fit[i][j].setFont(text_font);
            }
        
        for (int i=0;i<4;i++)
        {
            lb_fit[i][0].setText("tune: ");
            lb_fit[i][1].setText("dp/p(10^-4): ");
            lb_fit[i][2].setText("chromaticity: ");
            lb_fit[i][3].setText("emittance: ");
            lb_fit[i][4].setText("noise: ");
        }
        //hori panel
        l_ahIntencity=new JLabel("intensity: ",SwingConstants.RIGHT);
        l_ahIntencity.setPreferredSize(d);
        l_ahLength=new JLabel("length: ",SwingConstants.RIGHT);
        l_ahLength.setPreferredSize(d);
        // These centred headings sit on row 7 of each result panel, separating sets 0 and 1 above
        // from sets 2 and 3 below.
        l_ahaver = new JLabel("---- Average Value ----",SwingConstants.CENTER);
        l_ahaver.setPreferredSize(d);
        l_avaver = new JLabel("---- Average Value ----",SwingConstants.CENTER);
        l_avaver.setPreferredSize(d);
        l_avaver.setForeground(cGreen);
        l_ahaver.setForeground(cGreen);
        tf_ahIntencity=new JTextField();
        tf_ahIntencity.setPreferredSize(d);
        tf_ahIntencity.setEditable(false);
        tf_ahIntencity.setForeground(cGreen);
        tf_ahIntencity.setFont(text_font);
        tf_ahLength=new JTextField();
        tf_ahLength.setPreferredSize(d);
        tf_ahLength.setEditable(false);
        tf_ahLength.setFont(text_font);
        tf_ahLength.setForeground(cGreen);
        bt_ahPlot=new JButton("Plot");
        bt_ahPlot.setPreferredSize (d);
        bt_ahPlot.addActionListener(pbAction);
        bt_ahPlot.setActionCommand("ahPlot");
        // Sets 0 and 2 share each iteration at rows i and i+8: for i=0 the tune of set 0 goes to
        // row 0 and that of set 2 to row 8. Rows 5 to 7 hold intensity, length and the heading,
        // and row 13 stays empty, which GridBagLayout collapses.
        for(int i=0; i<5;i++)
        {
            horiInfoPane.add (lb_fit[0][i], new GridBagConstraints(
                0, i, 1,1,
                1.0,1.0,
                GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
            horiInfoPane.add (tf_fit[0][i], new GridBagConstraints(
                1, i, 1,1,
                1.0,1.0,
                GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
            horiInfoPane.add (lb_fit[2][i], new GridBagConstraints(
                0, i+8, 1,1,
                1.0,1.0,
                GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
            horiInfoPane.add (tf_fit[2][i], new GridBagConstraints(
                1, i+8, 1,1,
                1.0,1.0,
                GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        }
        horiInfoPane.add (l_ahIntencity, new GridBagConstraints(
            0, 5, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        horiInfoPane.add (tf_ahIntencity, new GridBagConstraints(
            1, 5, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        horiInfoPane.add(l_ahLength,new GridBagConstraints(
            0, 6, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        horiInfoPane.add(tf_ahLength, new GridBagConstraints(
            1, 6, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        horiInfoPane.add(l_ahaver, new GridBagConstraints(
            0, 7, 2,1,
            2.0,1.0,
            GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        // Row 14 places the Plot button below the last set-2 row, which is row 12.
        horiInfoPane.add(bt_ahPlot, new GridBagConstraints(
            0, 14, 2,1,
            1.0,1.0,
            GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        
        //vert panel
        l_avIntencity=new JLabel("intensity: ",SwingConstants.RIGHT);
        l_avIntencity.setPreferredSize(d);
        l_avLength=new JLabel("length: ",SwingConstants.RIGHT);
        l_avLength.setPreferredSize(d);
        tf_avIntencity=new JTextField();
        tf_avIntencity.setPreferredSize(d);
        tf_avIntencity.setEditable(false);
        tf_avIntencity.setForeground(cGreen);
        tf_avIntencity.setFont(text_font);
        tf_avLength=new JTextField();
        tf_avLength.setPreferredSize(d);
        tf_avLength.setEditable(false);
        tf_avLength.setForeground(cGreen);
        tf_avLength.setFont(text_font);
        bt_avPlot=new JButton("Plot");
        bt_avPlot.setPreferredSize(d);
        bt_avPlot.setActionCommand("avPlot");
        bt_avPlot.addActionListener(pbAction);
        // Mirrors the horizontal layout, using sets 1 and 3 and the vertical intensity, length and
        // Plot components.
        for(int i=0; i<5;i++)
        {
            vertInfoPane.add (lb_fit[1][i], new GridBagConstraints(
                0, i, 1,1,
                1.0,1.0,
                GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
            vertInfoPane.add (tf_fit[1][i], new GridBagConstraints(
                1, i, 1,1,
                1.0,1.0,
                GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
            vertInfoPane.add (lb_fit[3][i], new GridBagConstraints(
                0, i+8, 1,1,
                1.0,1.0,
                GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
            vertInfoPane.add (tf_fit[3][i], new GridBagConstraints(
                1, i+8, 1,1,
                1.0,1.0,
                GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        }
        vertInfoPane.add (l_avIntencity, new GridBagConstraints(
            0, 5, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        vertInfoPane.add (tf_avIntencity, new GridBagConstraints(
            1, 5, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        vertInfoPane.add(l_avLength,new GridBagConstraints(
            0, 6, 1,1,
            1.0,1.0,
            GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        vertInfoPane.add(tf_avLength, new GridBagConstraints(
            1, 6, 1,1,
            1.0,1.0,
            GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        vertInfoPane.add(l_avaver, new GridBagConstraints(
            0, 7, 2,1,
            2.0,1.0,
            GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        vertInfoPane.add(bt_avPlot, new GridBagConstraints(
            0, 14, 2,1,
            1.0,1.0,
            GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
    }
    
    /**
     * Single listener for every button in the frame, switching on the trimmed action command.
     * Before dispatching it refetches user from the parent if still null. Plot and frame commands
     * go straight to the parent; the setting commands first reject empty or unchanged input, then
     * call updateConfig with the index of the device in SET_DEVICES.
     */
    private class PbarAction extends AbstractAction
    {
        public static final long serialVersionUID = 310L;

        @Override
        public void actionPerformed(ActionEvent e)
        {
            String actionCommand=e.getActionCommand().trim();
            pt("action command = "+actionCommand);
            if(user==null){
		pt("user is null");
		user= parent.getDaqUser();
	    }
            if(actionCommand.equals("avPlot"))
            {
                // The numbers 3 here and 2 for ahPlot are passed unchanged to parent.actionPlot,
                // which decides what each one selects.
                parent.actionPlot(3);
            }
            else if(actionCommand.equals("bunch"))
            {
                parent.actionShowBunchFrame(BunchGatingInpane.PBAR_BUNCH);
            }
            else if(actionCommand.equals("vsa"))
            {
                parent.showVSAOptionPane(PbVsa.IS_PBAR);
            }
            else if(actionCommand.equals("recalibrate"))
            {
	            pt("begin show resonancePlot");
                parent.showResonanceplot();
                pt("end show resonancePlot");
                
            }
            else if(actionCommand.equals("ahPlot"))
            {
                parent.actionPlot(2);
            }
            else if(actionCommand.equals("ahBunch"))
            {
                // no action for ahBunch
            }
            else if(actionCommand.equals("updateStatus"))
            {
                // Index mapping example: if ControlMode has N rows, index N-1 is the last
                // ControlMode code and index N maps to ActionPbarMode[0], code 258.
                int i=cb_status.getSelectedIndex();
                String s;
                if(i<ProtonInpane.ControlMode.length)
                    s=ProtonInpane.ControlMode[i][0]; //T:TU7ST4 value
                else
                    s=ActionPbarMode[i-ProtonInpane.ControlMode.length][0];
                // Compared with the displayed OAC status, which setGenInfo writes as an integer
                // string, so re-selecting the current status sends nothing.
                if(s.equals(tf_status.getText().trim()))
                {
                    pt("oac status is not changed...");
                    return;
                }
                updateConfig(0, s); //T:TU7ST4
            }
            else if(actionCommand.equals("cacheCount"))
            {
                // Blank input counts as no change; otherwise the raw, untrimmed text must differ
                // from the displayed value, so "100 " and "100" are treated as different.
                String s=v_cacheCount.getText();
                if(s==null||s.trim().equals(""))
                {
                    pt("cacheCount is not changed ...");
                    return;
                }
                if(s.equals(tf_cacheCount.getText()))
                {
                    pt("cacheCount is not changed ...");
                    return;
                }
                // Index 1 selects T:TU7CNA; updateConfig parses the text with new Double, so
                // non-numeric input throws NumberFormatException before any job is created.
                updateConfig(1, s); //tu7cna
            }
            else if(actionCommand.equals("autoRange"))
            {
                // getSelectedIndex returns -1 when nothing is selected, which is rejected;
                // otherwise the index itself is the value, so choosing "3 -- turn on horizontal"
                // sends "3" to T:TU7AUA unless the display already reads "3".
                int range= cb_autoRange.getSelectedIndex();
                String s = range+"";
                if(range==-1||s.equals(tf_autoRange.getText()))
                {
                    pt("autoRange is not changed ...");
                    return;
                }
                updateConfig(2, s);//updateautorange
            }
            else if(actionCommand.equals("horiCali"))
            {
                // Same blank and unchanged checks as the cache count; a new value goes to index 3,
                // T:TUCLAH.
                String s = v_ahCal.getText();
                if(s==null||s.trim().equals(""))
                {
                    pt("hori calibration is not changed");
                    return;
                }
                if(s.equals(tf_ahCal.getText()))
                {
                    pt("hori calibration is not changed");
                    return;
                }
                updateConfig(3, s);
            }
            else if(actionCommand.equals("vertiCali"))
            {
                // Vertical counterpart of the horizontal calibration, written to index 4,
                // T:TUCLAV.
                String s = v_avCal.getText();
                if(s==null||s.trim().equals(""))
                {
                    pt("verti calibration is not changed");
                    return;
                }
                if(s.equals(tf_avCal.getText()))
                {
                    pt("verti calibration is not changed");
                    return;
                }
                updateConfig(4, s);
            }
            else if(actionCommand.equals("debug"))
            {
		// The button is relabelled before the setting is written, and updateConfig catches job
		// exceptions itself, so the label shows the requested state; "1" or "0" goes to index 5,
		// T:TUABUG.
		String s=bt_debug.getText();
		if(s.equals("Debug is Off"))
		{
			setDebugButton(true);
			updateConfig(5, "1");
		}
		else
		{
			setDebugButton(false);
			updateConfig(5, "0");
		}
            }
        }
	
    }
    /**
     * Green "Debug is On" or red "Debug is Off"; public so the button can be set to a known state
     * from outside, and its text decides the next toggle direction in actionPerformed.
     */
    public void setDebugButton(boolean isOn)
    {
	if(isOn)
	{
		bt_debug.setForeground(cGreen);
		bt_debug.setText("Debug is On");
	}
	else
	{
		bt_debug.setText("Debug is Off");
		bt_debug.setForeground(cRed);
        }
    }
    /**
     * Writes one setting and waits: it wraps the parsed value in a SettingHolder for device
     * SET_DEVICES[id] and runs a DaqJob from a user-setting source to the accelerator on a
     * one-shot immediate event. Called from the button handler, so the Swing event thread waits
     * for the whole write. id must be 0 to 5, or the array lookup throws. Exceptions from start or
     * waiting are printed and not rethrown, and the "done" line is printed either way.
     */
    private void updateConfig(int id, String value)
    {
        //updating and wait for complete
        DataEvent event = new OnceImmediateEvent();
        AcceleratorDevicesItem item= new AcceleratorDevicesItem();
        item.addDevice (new AcceleratorDevice (SET_DEVICES[id], 13, 0, 0, 
            new SettingHolder(new Double(value)) ) );
        pt("pbar set "+SET_DEVICES[id]+" value="+value);
        DataSource from = new UserSettingSource();
        DataSource to = new AcceleratorDisposition();
        DaqJobControl control = new DaqJobControl();
        if(user==null)
            user= parent.getDaqUser();
        // setJob holds only the most recent job; each call replaces the previous reference.
        setJob = new DaqJob(from,to,item,event,user,control);
        try
        {
            setJob.start();
            setJob.waitForCompletion();
        }
        catch(Exception ex){ex.printStackTrace();}
        pt("done set device "+SET_DEVICES[id]+" value="+value);
    }
    //-----------
    public static  void pt(int level, String msg){
        if(classBug){
            if(level >= bugLevel){
                System.out.println("l_"+level+" "+msg);
            }
        }
    }
    /**
     * Shorthand at level 0, so these messages are the first to disappear once bugLevel is raised
     * to 1 or more.
     */
    public static void pt(String msg){
        PbarInframe.pt(0,msg);
    }
    //-------
    public void setGenInfo()
    {
        // beamEnv and oacStateManager are fetched from the parent on first use and then kept; if
        // the parent returns null, the reads below throw NullPointerException.
        if(beamEnv == null){
	    pt("get beamEnv from parent");
            beamEnv = parent.getBeamEnvObject();
	    }
        if(oacStateManager == null){
	    pt("get oacStateManager from parent");
            oacStateManager = parent.getOACStateManagerObject();
	}
        // get energy
        tf_tev.setText(nf1.format(beamEnv.getCurrentEnergy()));
        // Formatted through the same shared nf1 as the energy, so it also shows at most four
        // fraction digits.
        tf_beam.setText(nf1.format(beamEnv.getCurrentBeam()));
        // The int result is shown as a count of connected GUIs, and setUserTextField colours it.
        setUserTextField(oacStateManager.isAGUIConnected());
        // Truncated to an int before display, so a status of 512.0 shows as "512"; the
        // updateStatus handler compares selected codes against exactly this text.
        tf_status.setText((int)(oacStateManager.getCurrentPBStatus())+"");
    }
    /**
     * Any count above one turns the field red, while zero or one stays green; for example 2 is
     * shown as "2" in red.
     */
    public void setUserTextField(int num)
    {
        tf_user.setText(num+"");
        if(num>1)
            tf_user.setForeground(cRed);
        else
            tf_user.setForeground(cGreen);
    }
    //=================
    public static boolean classBug=true;
    /**
     * Threshold for pt: messages with a lower level are dropped, and classBug just above disables
     * all pt output when false.
     */
    public static int bugLevel=0;
    /**
     * Rows of {code, description}; the code string is what the updateStatus handler writes to
     * T:TU7ST4, and these rows are listed in cb_status after the ProtonInpane.ControlMode rows.
     */
    public static String[][] ActionPbarMode={
	    {"258","loop over and measure all pbar bunches"},
	    {"262","loop over and measure every 3 pbar bunches"},
	    {"284","measure all selected pbar bunches"},
	    {"512","default mode, performs fits on both traces"},
	    {"514","performs fits on trace 2 only"}      
    };
    /**
     * HTML tooltip for cb_status listing status codes grouped by colour; it is display text only
     * and is not consulted when a code is sent.
     */
    public static String TOOL_TIP_TEXT ="<html>"
		    +"<ul>"
		    +"<li type=disc><font color=#CC0000>1   -- resume last active state</font>"
		    +"<li type=disc><font color=#CC0000>2   -- VSA server connection not available</font>"
		    +"<li type=disc><font color=#CC0000>3   -- pause after status 64 to 74</font>"
		    +"<li type=disc><font color=#CC0000>4   -- pause OAC after VSA disconnected<br></font>"
		    +"<li type=disc><font color=#808000>74  -- reset all VSA parameters</font>"
		    +"<li type=disc><font color=#808000>75  -- disconnect VSA</font>"
		    +"<li type=disc><font color=#808000>129 -- recalibrate VSA<br></font>"
		    +"<li type=disc><font color=#008080>258 -- loop over and measure all bunches</font>"
		    +"<li type=disc><font color=#008080>262 -- loop over and measure every 3 bunches</font>"
		    +"<li type=disc><font color=#008080>284 -- measure all selected pbar bunches</font>"
		    +"<li type=disc><font color=#008080>512 -- default mode, performs fits on both traces</font>"
		    +"<li type=disc><font color=#008080>514 -- performs fits on trace 2 only</font>"
		    +"</ul>"
		    +"</html>";
		
    /**
     * DAQ user for setting jobs; it can start out null and is fetched again from the parent
     * wherever it is needed.
     */
    private DaqUser user;
    private OACStateManager oacStateManager;
    public static final Logger log =
        Logger.getLogger("gov.velvetro.controls.applications.ControlShottky");
    /**
     * Shared by all instances and assigned in init; it stays null until the first frame has been
     * built.
     */
    static NumberFormat nf1;
    private BeamEnv beamEnv;
    private DaqJob setJob;
    JPanel infoPane;
    JPanel horiInfoPane;//hori information pane
    JPanel vertInfoPane;
    JPanel generalInfoPane;//general information
    JPanel fitterInfoPane;
    /**
     * Fit captions and values, indexed [set][quantity]; the placement loops in initGUIComponent
     * decide which panel and row each entry occupies.
     */
    JLabel lb_fit[][] = new JLabel[4][5];//name
    JTextField tf_fit[][] = new JTextField[4][5]; //value
    JLabel l_ahIntencity;
    JLabel l_ahLength;
    JLabel l_ahaver;
    JLabel l_avaver;
    JTextField tf_ahIntencity;
    JTextField tf_ahLength;
    JButton bt_ahPlot;
    
    JLabel l_avIntencity;
    JLabel l_avLength;
    JTextField tf_avIntencity;
    JTextField tf_avLength;
    JButton bt_avPlot;
    JLabel l_tev;
    JLabel l_beam;
    JLabel l_status;
    JLabel l_user;
    JLabel l_cacheCount;
    JLabel l_autoRange;
    JLabel l_ahCal;
    JLabel l_avCal;
    JTextField tf_tev;
    JTextField tf_beam;
    JTextField tf_status;
    JTextField tf_user;
    JTextField tf_cacheCount;
    JTextField tf_autoRange;
    JTextField tf_ahCal;
    JTextField tf_avCal;
    JButton bt_bunch;
    JButton bt_recalibrate;
    JButton bt_vsa;
    JButton bt_debug;
    JButton bt_cacheCount;
    JButton bt_autoRange;
    JButton bt_ahCal;
    JButton bt_avCal;
    JButton bt_status;
    /**
     * Editable entry fields whose text the cache-count and calibration buttons send, as opposed to
     * the read-only tf_ fields that show current values.
     */
    JTextField v_cacheCount; //value
    JTextField v_ahCal;
    JTextField v_avCal;
    JComboBox cb_status;
    JComboBox cb_autoRange;
        //for acclerator device
	public static String[] SET_DEVICES={
		"T:TU7ST4",    //0    
		"T:TU7CNA",    //1
		"T:TU7AUA",    //2
		"T:TUCLAH",    //3
		"T:TUCLAV",    //4
		"T:TUABUG",};  //5
    /**
     * Shared colours: green marks normal values and the debug-on state, red marks the debug-off
     * state and more than one connected user.
     */
    public static Color cGreen=new Color(0,128,0);       
    public static Color cRed=new Color(128,0,0);       
    /**
     * Created on the first startFitter call and kept for the frame's lifetime, so stopFitter and
     * later starts act on the same object.
     */
    private PbarFitterDaq pbarFitterDaq;
   
    /**
     * Read from the look-and-feel defaults when the class loads, so it reflects whatever look and
     * feel is installed at that moment.
     */
    public static Font text_font=  UIManager.getFont("Button.font");
    public static final long serialVersionUID = 33L;

    
}
