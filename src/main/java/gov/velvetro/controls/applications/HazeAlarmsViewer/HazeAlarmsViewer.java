/*
 * Builds and runs a Swing alarms viewer window with two alarm tables in tabs, a machine traffic
 * chart tab, a desktop pane for internal chart and search frames, and a bottom panel of two combo
 * boxes. The constructor stores every shared component in a static field, so the static Initialize
 * method, the combo box listeners and the toolbar actions all reach the same components.
 * Initialize reloads both tables and, on each call after the first, replaces the traffic chart tab
 * using the current combo box choices. The toolbar actions stop or restart the panes' timers, or
 * open new internal frames on the desktop after opening the split pane if its desktop half is
 * collapsed. The resize listener collapses the desktop again whenever it holds no frames.
 */
package gov.velvetro.controls.applications.HazeAlarmsViewer;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * Builds on the controls framework frame, whose named toolbar widgets and action map are used
 * below, and registers itself as a listener for its own resize events.
 */
public class HazeAlarmsViewer extends JControlsFrame implements ComponentListener{
	private static final long serialVersionUID = 1L;
	/**
	 * These static fields are null until the constructor runs, so Initialize, the combo box
	 * listeners and the toolbar actions all assume one viewer has already been built.
	 */
	public static AlarmsScrollPane Alarms15CurrentScrollPane;
	public static AlarmsScrollPane Alarms15LogScrollPane;
	public static JDesktopPane AlarmsDesktop;
	static JPanel AlarmsInternalFrameIconPanel;
	public static boolean ControlReleased=false;
	public static int FRAME_LIMIT = 25;
	public static DaqUser User;
	public static ControlsWidget StatusText;
	public static JLabel AlarmsCurrentInfoLabel;
	public static JLabel AlarmsLogInfoLabel;
	public static JSplitPane AlarmsSplitPane;
	public static JPopupMenu AlarmsPopup;
	public static JMenuItem DetailsMenuItem;
	public static JMenuItem LJMenuItem;
	public static JMenuItem FTPMenuItem;
	public static JMenuItem SearchMenuItem;
	public static AlarmsPrefix AlarmsPrefix;
	public static AlarmsToolBarWidgets AlarmsToolBarWidgets;
	public static JTabbedPane AlarmsTabbedPane;
	public static JComboBox<String> select;
	public static JComboBox<Integer> select2;
	

	public HazeAlarmsViewer()
	{
		User = (DaqUser)ApplicationManager.getDaqUser();
		setLayout(new BorderLayout(0,0));

		/************** TOOL BAR WIDGETS **************************************************/
		getWidget("Reload").setEnabled(true);
		// Run starts disabled and Stop enabled because the timers start running; the Stop and Run
		// actions below swap these two flags.
		getWidget("Run").setEnabled(false);
		getWidget("Stop").setEnabled(true);
		StatusText=getWidget("StatusText");
		getWidget("StatusText").setText("");
		getWidget("LJ").setEnabled(true);
		getWidget("FTP").setEnabled(true);
		getWidget("AlarmsSearch").setEnabled(true);
		
		/************** LISTENERS ***************************************************************/
		AlarmsListen AlarmsListen = new AlarmsListen();
		
		/*************** TABLES *****************************************************************/
		Alarms15CurrentScrollPane=new AlarmsScrollPane("Current",null,null,null);
		// Both tables share one AlarmsListen instance, so mouse and key handling is identical on
		// each; the popup menu items below use the same instance's action listener.
		Alarms15CurrentScrollPane.AlarmsTable.addMouseListener(AlarmsListen.MouseListen);
		Alarms15CurrentScrollPane.AlarmsTable.addKeyListener(AlarmsListen.KeyListen);
		Alarms15LogScrollPane=new AlarmsScrollPane("Log",null,null,null);
		Alarms15LogScrollPane.AlarmsTable.addMouseListener(AlarmsListen.MouseListen);
		Alarms15LogScrollPane.AlarmsTable.addKeyListener(AlarmsListen.KeyListen);
		
		/************** LABELS ******************************************************************/
		AlarmsCurrentInfoLabel=new JLabel(" ");
		AlarmsLogInfoLabel=new JLabel(" ");
		
		
		/*************** TAB 1  & 2 ***************************************************************/
		JPanel Alarms15CurrentPanel = new JPanel();
		Alarms15CurrentPanel.setLayout(new BorderLayout(0,0));
			Alarms15CurrentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			Alarms15CurrentPanel.add(Alarms15CurrentScrollPane,BorderLayout.CENTER);
		JPanel Alarms15LogPanel = new JPanel();
		Alarms15LogPanel.setLayout(new BorderLayout(0,0));
			Alarms15LogPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			Alarms15LogPanel.add(Alarms15LogScrollPane,BorderLayout.CENTER);
			
		
		/******************** INTERNAL FRAME ICON PANEL **********************/
		AlarmsInternalFrameIconPanel = new JPanel();
		AlarmsInternalFrameIconPanel.setBorder(new LineBorder(Color.GRAY,1));
		AlarmsInternalFrameIconPanel.setPreferredSize(new Dimension(getWidth(), 100));
		
		/************** TABBED PANE **********************************************************/
		AlarmsTabbedPane = new JTabbedPane();
		AlarmsTabbedPane.setBorder(BorderFactory.createCompoundBorder		// padding at top
				(BorderFactory.createMatteBorder(0, 0, 0, 0,Color.GRAY),
				BorderFactory.createEmptyBorder(4, 0, 0, 0)));
		AlarmsTabbedPane.setFocusable(false);
		// These two tabs take indexes 0 and 1, so the traffic chart added later sits at index 2,
		// which is the index Initialize removes by number.
		AlarmsTabbedPane.addTab("15 Minute Current Alarms",Alarms15CurrentPanel);
		AlarmsTabbedPane.addTab("15 Minute Alarms Log",Alarms15LogPanel);
		
		JPanel tabPanel = new JPanel();
		tabPanel.setLayout(new BorderLayout(0,0));
		tabPanel.add(AlarmsTabbedPane,BorderLayout.CENTER);

		/************** DESKTOP PANE SETUP  ************************************/		
		AlarmsDesktop = new JDesktopPane();
		AlarmsDesktop.setPreferredSize(new Dimension(getWidth(), getHeight()));
		JPanel desktopPanel = new JPanel();
		desktopPanel.setLayout(new BorderLayout(0,0));
		desktopPanel.add(AlarmsDesktop, BorderLayout.CENTER);
		
	    /* Machine and max problems combo boxes and panel */
	    String[] machineChoiceString = { "", "B", "C", "D", "E", "F", "G", "H", "I", "J", "L", "M", "N", "P", "R", "S", "T", "Z" };
	    Integer[] maxProblemsChoiceInteger = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
	    select = new JComboBox<String>(machineChoiceString);	
	    // Changing either combo box reruns Initialize, which reloads both tables and rebuilds the
	    // chart tab from the new machine and alarm count choices.
	    select.addActionListener (new ActionListener () 
	    {
	    	public void actionPerformed(ActionEvent e) 
	    	{
	    		Initialize();
	    		
	    	}
		});	    
	    
	    select2 = new JComboBox<Integer>(maxProblemsChoiceInteger);
	    select2.addActionListener (new ActionListener () 
	    {
	    	public void actionPerformed(ActionEvent e) 
	    	{
	    		Initialize();
	    		
	    	}
		});	    	    
	    

	    JLabel selectMachineLabel = new JLabel("Select Machine: ");
	    JLabel maxProblemsLabel = new JLabel("Number of Chart Alarms: ");
	    JLabel blanksLabel = new JLabel("         ");
	    
	    JPanel machinePanel = new JPanel();
	    machinePanel.add(selectMachineLabel);
	    machinePanel.add(select);
	    machinePanel.add(blanksLabel);
	    machinePanel.add(maxProblemsLabel);
	    machinePanel.add(select2);
			add(machinePanel,BorderLayout.PAGE_END);
		
		
		/*************** Splitter PANE *************************************************************/
		AlarmsSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		AlarmsSplitPane.setOneTouchExpandable(true);
		AlarmsSplitPane.add(tabPanel);
		AlarmsSplitPane.add(desktopPanel);
		AlarmsSplitPane.setTopComponent(tabPanel);
		AlarmsSplitPane.setBottomComponent(desktopPanel);
		AlarmsSplitPane.setPreferredSize(new Dimension(750,500));
		JScrollPane iconsScrollPane = new JScrollPane(AlarmsInternalFrameIconPanel);
		iconsScrollPane.setPreferredSize(new Dimension(getWidth(), 40));
	    iconsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    iconsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	    
	    add(AlarmsSplitPane, BorderLayout.CENTER);
	    setVisible(true);
	    
	    /************** POPUP MENU ***********************************/
	    
	    AlarmsPopup = new JPopupMenu();
	    DetailsMenuItem = new JMenuItem("Get Alarm Details");
	    DetailsMenuItem.addActionListener(AlarmsListen.ActionListen);
	    LJMenuItem = new JMenuItem("Get Alarm LJ");
	    LJMenuItem.addActionListener(AlarmsListen.ActionListen);
		AlarmsPopup.add(LJMenuItem);
	    FTPMenuItem = new JMenuItem("Get Alarm FTP");
	    FTPMenuItem.addActionListener(AlarmsListen.ActionListen);
		AlarmsPopup.add(FTPMenuItem);
	    SearchMenuItem = new JMenuItem("Get Alarm Search");
	    SearchMenuItem.addActionListener(AlarmsListen.ActionListen);
		AlarmsPopup.add(SearchMenuItem);
		
		/************** CREATE MACHINE TRAFFIC TAB *************/
		
		AlarmsTabbedPane.addTab("Machine Alarms Traffic", new MachineTrafficChart());

		// Hide the desktop by moving the divider to the bottom
		AlarmsSplitPane.setDividerLocation(1.0);
		
		/***************** INITIALIZE *********************************/
		Initialize();
		
		/************** LISTENERS  ***************************************************************/
		this.addComponentListener(this);
		// Packing sizes the frame from the preferred sizes set above, including the 750 by 500
		// split pane, before the frame is shown again.
		pack();
		setVisible(true);		
		
	}

	
	/************************************************************************************
	 * Initialize: reloads the alarm tables and, after the first call, rebuilds the
	 * machine traffic tab.
	 ***********************************************************************************/
    private static Integer flag = 0;
	/**
	 * Precondition: the constructor has run, because every component used here is a static field
	 * it sets. The first call, made from the constructor, only reloads the tables, since the chart
	 * tab was just created; it then sets flag to 1, so every later call also rebuilds the chart.
	 * Example: with tab 2 selected, remove(2) shifts the selection, the new chart is appended back
	 * at index 2, and setSelectedIndex(2) restores the view.
	 */
	public static void Initialize()
	{
		/* Refresh component alarm tabs */
		Alarms15CurrentScrollPane.UpdateAlarmsTable();
		Alarms15LogScrollPane.UpdateAlarmsTable();

		/* Refresh machine alarm traffic graph, preserving selected tab */
		if(flag==1){
		Integer temporary=AlarmsTabbedPane.getSelectedIndex();
			// Stops the timer held in MachineTrafficChart's static field before the old tab is
			// removed. The static machine and max_problems values are set from the combo boxes
			// before the new chart is constructed.
			MachineTrafficChart.RefreshAlarmsTrafficTimer.stop();
				AlarmsTabbedPane.remove(2);
						MachineTrafficChart.machine = (String)select.getSelectedItem();
						MachineTrafficChart.max_problems = (Integer)select2.getSelectedItem();
						
						AlarmsTabbedPane.addTab("Machine Alarms Traffic", new MachineTrafficChart());
						AlarmsTabbedPane.setSelectedIndex(temporary);
				AlarmsTabbedPane.validate();
			AlarmsTabbedPane.repaint();
		}
			flag = 1;
	}
	
    public static void main (String[] args)
    {
		// These look-and-feel keys are set before any tabbed pane exists, because a component's UI
		// delegate reads the defaults when it is installed.
		UIManager.put("TabbedPane.tabAreaBackground",new java.awt.Color(238,238,238));
		UIManager.put("TabbedPane.lightHighlight",Color.GRAY);
		UIManager.put("TabbedPane.shadow",Color.GRAY);
		UIManager.put("TabbedPane.darkShadow",Color.GRAY);
		UIManager.put("TabbedPane.contentBorderInsets",new Insets(1,0,0,0)); // thin border outside tab areas
		UIManager.put("TabbedPane.selected",new java.awt.Color(238,238,238)); // selected tab background
		UIManager.put("TabbedPane.contentAreaColor",new java.awt.Color(238,238,238));
		// The framework is initialised before the frame is built, because the constructor asks
		// ApplicationManager for the DaqUser.
		ApplicationManager.init(args);
		new HazeAlarmsViewer();
		
		
	}
    /**
     * Registers six actions in the frame's action map under fixed string keys. Renaming a key
     * disconnects the action from anything that looks it up by that name.
     */
    protected void jbInit() throws Exception
    {


		// Reload just reruns Initialize, so besides reloading both tables it also rebuilds the
		// traffic chart tab.
		AbstractAction ReloadAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Refreshing");
					Initialize();
		
			}
		};			
		getActionMap().put("ReloadAction",ReloadAction);
		
		// Stops all three timers, the two table timers and the chart timer, then disables Stop and
		// enables Run; the Run action reverses both steps.
		AbstractAction StopAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Stop");
				Alarms15CurrentScrollPane.UpdateAlarmsTimer.stop();
				Alarms15LogScrollPane.UpdateAlarmsTimer.stop();
				MachineTrafficChart.RefreshAlarmsTrafficTimer.stop();
				HazeAlarmsViewer.this.getWidget("Run").setEnabled(true);
				HazeAlarmsViewer.this.getWidget("Stop").setEnabled(false);
				HazeAlarmsViewer.this.getWidget("StatusText").setText("Alarm Screens Stopped.");
				
		
			}
		};			
		getActionMap().put("StopAction",StopAction);

		AbstractAction RunAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Run");
				// Calling restart instead of start makes each timer begin again with its initial
				// delay, even if it had not been stopped.
				Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
				Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
				MachineTrafficChart.RefreshAlarmsTrafficTimer.restart();
				HazeAlarmsViewer.this.getWidget("Run").setEnabled(false);
				HazeAlarmsViewer.this.getWidget("Stop").setEnabled(true);
				HazeAlarmsViewer.this.getWidget("StatusText").setText("");
				
		
			}
		};			
		getActionMap().put("RunAction",RunAction);
		
		AbstractAction LJAction = new AbstractAction ()
		{
			@SuppressWarnings("unused")
			public void actionPerformed (ActionEvent e)
			{
				System.out.println("LJ");

				// Set divider to 1/2Desktop height when it is hidden
				if( AlarmsSplitPane.getDividerLocation()+25 >= AlarmsSplitPane.getMaximumDividerLocation())
				{
					System.out.println("HAV..LJ bug fix");
					System.out.println(AlarmsSplitPane.getDividerLocation() + " " + AlarmsSplitPane.getMaximumDividerLocation());

					
					// This branch runs when the divider is within 25 pixels of its maximum, which
					// the code treats as a hidden desktop. With a maximum of 460, a location of
					// 440 gives 465, so the split reopens at half height; a location of 400 gives
					// 425 and leaves the divider alone.
					AlarmsSplitPane.setDividerLocation(.5);
					// The desktop is also given a 200 pixel height at once, leaving room for the
					// internal frame added next.
					AlarmsDesktop.setSize(new Dimension(AlarmsDesktop.getPreferredSize().width,200));
					AlarmsDesktop.repaint();
					AlarmsDesktop.validate();
					
					
				}
				
				// Each press creates a new internal frame and adds it to the desktop before
				// filling it with the LJ chart, passing an array that holds one empty string.
				AlarmsInternalFrame AlarmsInternalFrame = new AlarmsInternalFrame();
				String alarmLJ[] = {""};
				AlarmsDesktop.add(AlarmsInternalFrame);
				AlarmsInternalFrame.AlarmsLJChart(alarmLJ);
				
			}
		};
		getActionMap().put ("LJ",LJAction);
		
		AbstractAction AlarmsFTPAction = new AbstractAction ()
		{
			@SuppressWarnings("unused")
			public void actionPerformed (ActionEvent e)
			{
				System.out.println("FTP");

				// Set divider to 1/2Desktop height when it is hidden
				if( AlarmsSplitPane.getDividerLocation()+25 >= AlarmsSplitPane.getMaximumDividerLocation())
				{
					System.out.println("HAV...FTP bug");
					System.out.println(AlarmsSplitPane.getDividerLocation() + " " + AlarmsSplitPane.getMaximumDividerLocation());

					
					AlarmsSplitPane.setDividerLocation(.5);
					AlarmsDesktop.setSize(new Dimension(AlarmsDesktop.getPreferredSize().width,200));
					AlarmsDesktop.repaint();
					AlarmsDesktop.validate();
					
				}
				
				AlarmsInternalFrame AlarmsInternalFrame = new AlarmsInternalFrame();				
				// Unlike the LJ action, opening an FTP frame stops both table timers but leaves
				// the Run and Stop buttons unchanged; the Run action restarts these timers.
				Alarms15CurrentScrollPane.UpdateAlarmsTimer.stop();
				Alarms15LogScrollPane.UpdateAlarmsTimer.stop();
				
				String FTPTestNumber2[] = {""};
				AlarmsDesktop.add(AlarmsInternalFrame);
				AlarmsInternalFrame.AlarmsFTPChart(FTPTestNumber2);
				
			}
		};
		getActionMap().put ("FTP",AlarmsFTPAction);
		
		AbstractAction AlarmsSearchAction = new AbstractAction ()
		{
			@SuppressWarnings("unused")
			public void actionPerformed (ActionEvent e)
			{
				System.out.println("Alarms Search");
				
				if( AlarmsSplitPane.getDividerLocation()+25 >= AlarmsSplitPane.getMaximumDividerLocation())
				{
					System.out.println("HAV..AlarmsSearch bug");
					System.out.println(AlarmsSplitPane.getDividerLocation() + " " + AlarmsSplitPane.getMaximumDividerLocation());

					
					AlarmsSplitPane.setDividerLocation(.5);
					AlarmsDesktop.setSize(new Dimension(AlarmsDesktop.getPreferredSize().width,200));
					AlarmsDesktop.repaint();
					AlarmsDesktop.validate();
					
				}
				
				AlarmsInternalFrame AlarmsInternalFrame = new AlarmsInternalFrame();
				String SearchTest[] = {""};
				AlarmsDesktop.add(AlarmsInternalFrame);
				// The search frame receives a one-element array whose element is null rather than
				// an empty string.
				AlarmsInternalFrame.AlarmsSearchScrollPane(new String[] {null});
				
			}
		};
		getActionMap().put ("AlarmsSearch",AlarmsSearchAction);

    }


	/**
	 * Empty because ComponentListener requires it; of the four component events, only resizing is
	 * acted on.
	 */
	public void componentHidden(ComponentEvent arg0) {
		
	}

	public void componentMoved(ComponentEvent arg0) {
		
	}

	public void componentResized(ComponentEvent arg0) {
		// On any resize with no internal frames on the desktop, the divider snaps back to the
		// bottom so the tabs fill the window. Once a frame is open, the divider stays wherever the
		// user placed it.
		if (AlarmsDesktop.getAllFrames().length == 0)	// no Log frames, move splitter to bottom
			AlarmsSplitPane.setDividerLocation(1.0);
	}

	public void componentShown(ComponentEvent arg0) {
		
	}

}
