/*
 * Hosts a Petri net monitor in a Swing frame obtained through the shared
 * FsmEmulator.serverInterface, which must be assigned before any instance is built because field
 * initializers query it. A constructor records how the job was started and calls setupDisposition,
 * which builds the desktop and internal frame and then calls a setupDisplay overload to load the
 * net from the repository or from a text file, rebuild the PanelThread's model panel and start the
 * job. In persistent mode a Timer drives run(), which turns changed device readings into messages
 * passed through messagePost to the panel. Loading from a file or the database takes two passes
 * through PetriNetComputeThread and computeActionPerformed, gated by isSecure. Log, graph, parser
 * and command windows open as Internal frames, and their layout can be saved and restored as a
 * DisplayView.
 */
package gov.velvetro.controls.applications.PetriNetDisposition;

import gov.velvetro.controls.applications.FsmBuilder.FsmLogDialog;
import gov.velvetro.controls.applications.FsmBuilder.PasswordDialog;
import gov.velvetro.controls.applications.FsmBuilder.TreeSelectionDialog;
import gov.velvetro.controls.applications.FsmDisposition.FsmCommandPanel;
import gov.velvetro.controls.applications.FsmDisposition.FsmDisposition;
import gov.velvetro.controls.applications.FsmDisposition.FsmGraphPanel;
import gov.velvetro.controls.applications.FsmDisposition.FsmOutputParserPanel;
import gov.velvetro.controls.applications.FsmDisposition.FsmSetupDialog;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.DisplayView;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmSecurity;
import gov.velvetro.controls.tools.FsmEmulator.SelectionDialog;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetComputeThread;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetModelDisplay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class PetriNetDisposition implements Runnable
{	
////////////////////////
//	Job Modes		 //
////////////////////////
  public static final int BUILDER_STARTS_JOB = 1;
  public static final int DISPOSITION_STARTS_JOB = 2;
  public static final int OAC_STARTS_JOB = 3;
  public static final int SYNOPTIC_STARTS_JOB = 4;
  public static final int DEMO_STARTS_JOB = 5;
  
  /**
   * Selects the path taken: BUILDER loads from a file and never starts a job or exits; OAC polls
   * device readings on a timer; SYNOPTIC builds no frame; DEMO loads from the repository when pnId
   * > 0, else from the file named by name. setupActionPerformed and the persistent selection can
   * change it later.
   */
  public transient int jobStartedBy = BUILDER_STARTS_JOB;
  /**
   * A nonzero nestedFsmLevel marks an embedded window: it hides extra menu widgets, gets no exit
   * listener, and makes setupJob and stopAll return early. xPosition is applied only when
   * positive.
   */
  public transient int nestedFsmLevel = 0, xPosition = 0, yPosition = 0, currentState = 0, pnId = 0;
  public transient String name = null;
  public transient PetriNetEmulator pnEmulator = null;	
  public transient PetriNetModelDisplay pnDisplay = null;
  public transient boolean isValidUser = false;
  public transient Object user = null;
  public transient AbstractAction action = null;

	/**
	 * Builds no frame; setupDisposition must be called before any display method is used.
	 */
	public PetriNetDisposition() {}
	/**
	 * Supplies an already loaded net and display, so setupDisplay skips loading; the mode stays
	 * BUILDER, so no job is started and closing the window does not exit the process.
	 */
	public PetriNetDisposition(PetriNetEmulator pnEmulator, PetriNetModelDisplay pnDisplay, boolean isValidUser)
	{
		this.pnEmulator = pnEmulator;
		this.pnDisplay = pnDisplay;
		this.isValidUser = isValidUser;
		setupDisposition();
	}
	
	/**
	 * The mode stays BUILDER, so setupDisposition takes the file-loading setupDisplay() path; pnId
	 * is kept for later repository calls.
	 */
	public PetriNetDisposition(int pnId)
	{
		this.pnId = pnId;
		setupDisposition();
	}
	
	public PetriNetDisposition(int jobStartedBy, int nestedFsmLevel)
	{
		this.jobStartedBy = jobStartedBy;
		this.nestedFsmLevel = nestedFsmLevel;
		setupDisposition();
	}
	
	/**
	 * A failed name lookup is swallowed and leaves pnId at 0, which in DEMO mode sends
	 * setupDisposition to the file path using name.
	 */
	public PetriNetDisposition(int jobStartedBy, String name)
	{
    	try
      	{ pnId = FsmEmulator.serverInterface.mapNameToIndex("PetriNet", name); }
		catch(Exception fsmeError) {}
		this.jobStartedBy = jobStartedBy;
		this.name = name;
		setupDisposition();
	}
	
	/**
	 * Always DISPOSITION mode, so setupDisposition loads the net fixed by name in the repository;
	 * the window position is used only when xPosition > 0.
	 */
	public PetriNetDisposition(int nestedFsmLevel, String name, int xPosition, int yPosition)
	{
		this.jobStartedBy = DISPOSITION_STARTS_JOB;
		this.nestedFsmLevel = nestedFsmLevel;
		this.name = name;
		this.xPosition = xPosition;
		this.yPosition = yPosition;	
		setupDisposition();
	}
	
	/**
	 * Demo job whose action is kept; pnId > 0 after the lookup selects the repository load,
	 * otherwise the net is read from the file called name.
	 */
	public PetriNetDisposition(String name, final AbstractAction action)
	{
   		try
      	{ pnId = FsmEmulator.serverInterface.mapNameToIndex("PetriNet", name); }
		catch(Exception fsmeError) {}
		this.jobStartedBy = DEMO_STARTS_JOB;
		this.name = name;
		this.action = action;
		setupDisposition();
	}

	/**
	 * The server interface is assigned first because the instance field initializers call getTypes
	 * on it during construction; init failures are ignored. The window opens in DISPOSITION mode
	 * at level 0, so closing it exits the process.
	 */
	public static void main(String args[])
	{
    	FsmEmulator.serverInterface = new FsmServerInstance();
		try
		{ FsmEmulator.serverInterface.execute("ApplicationManager:init", args); }
    	catch(Exception fsmeError)
    	{}
		
		new PetriNetDisposition(DISPOSITION_STARTS_JOB, 0);
	}
		
	/**
	 * Comes from the server's PnControlsFrame command; its content pane is replaced by pnPane,
	 * which then holds the internal frame and every Internal log window.
	 */
	public transient JFrame pnFrame = null;

	public transient JScrollPane pnScrollPane = null;

	public transient JDesktopPane pnPane = null;

	/**
	 * Holds pnScrollPane, whose viewport shows the PanelThread's panel; its size changes reach the
	 * panel through frameComponentResized.
	 */
	public transient JInternalFrame pnInternalFrame = null;
	
	/**
	 * Steps run in a fixed order: register with the server, fetch the frame, build the desktop and
	 * internal frame, trim widgets, add listeners, then load the net for the current mode.
	 */
	public void setupDisposition()
	{
		// A synoptic job gets no frame at all; it returns before the server is asked for one.
		if(jobStartedBy == SYNOPTIC_STARTS_JOB)
		{
			try
			{ setupDisplay(pnId); }
			catch(Exception fsmeError)
			{}
			return;
		}
		
  		try
		{ 
			// The server is told this object is the PetriNet disposition source and then returns
			// the frame; a failure only prints the stack trace.
			FsmEmulator.serverInterface.execute("AssignSource:PetriNet:Disposition", this);
			pnFrame = (JFrame)FsmEmulator.serverInterface.execute("PnControlsFrame", this);
		}
  		catch(Exception fsmeError)
      	{ fsmeError.printStackTrace(); }
		pnPane = new JDesktopPane(); 
		pnFrame.setContentPane(pnPane);
		
		// Resizable, maximizable and iconifiable but not closable, so it lives as long as pnFrame.
		pnInternalFrame = new JInternalFrame("Internal", true, false, true, true);
		
		// Scroll bars are off; the panel is resized to the frame through resizePanel instead of
		// scrolling.
		pnScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);	
		// Builder jobs and nested windows lose the edit, help, view and launch/stop items; a
		// failure stops the remaining calls silently, so some items may stay enabled.
		if((jobStartedBy == BUILDER_STARTS_JOB) || (nestedFsmLevel != 0))	
		try
		{
			FsmEmulator.serverInterface.execute("SetWidget:Edit:false", pnFrame);
			FsmEmulator.serverInterface.execute("SetWidget:Help:false", pnFrame);
			FsmEmulator.serverInterface.execute("SetWidget:ViewFsms:false", pnFrame);
			FsmEmulator.serverInterface.execute("SetWidget:LaunchFsm:false", pnFrame);
			FsmEmulator.serverInterface.execute("SetWidget:LaunchXmlFsm:false", pnFrame);
			FsmEmulator.serverInterface.execute("SetWidget:StopFsm:false", pnFrame);		
		}
		catch(Exception fsmeError)
		{}
		// Nested windows also lose Go and login, so they cannot start a job or log a user in.
		if(nestedFsmLevel != 0)		
		try
		{
			FsmEmulator.serverInterface.execute("SetWidget:Go:false", pnFrame);
			FsmEmulator.serverInterface.execute("SetWidget:login:false", pnFrame);		
		}
		catch(Exception fsmeError)
		{}
		pnInternalFrame.getContentPane().setLayout(new BorderLayout());
		pnInternalFrame.getContentPane().add(pnScrollPane, BorderLayout.CENTER);
		if(xPosition > 0) pnFrame.setLocation(xPosition, yPosition);
		
    	// Only top-level windows get the handler that stops the job and may exit the process.
    	if(nestedFsmLevel == 0)
    	pnFrame.addWindowListener(new WindowAdapter() 
		{ public void windowClosing(final WindowEvent event) { close(event); } });
		
		pnInternalFrame.addComponentListener(new ComponentAdapter() { public void componentResized(final ComponentEvent event) { frameComponentResized(event); } });
		
		// The frame is packed and shown before being added to the desktop; setSelected can veto
		// with an exception, which is ignored.
		pnInternalFrame.pack();
		pnInternalFrame.setVisible(true);
		pnFrame.getContentPane().add(pnInternalFrame);
		
		try
		{ pnInternalFrame.setSelected(true); }
		catch(Exception fsmeError)
		{}

    	// BUILDER and DEMO without an id read from a file; DISPOSITION loads the fixed repository
    	// net and prints failures; OAC does nothing here and loads later through the persistent
    	// selection in action.
    	if(jobStartedBy == BUILDER_STARTS_JOB)
    	try
    	{ setupDisplay(); }
    	catch(Exception fsmeError)
    	{} 
		else if(jobStartedBy == DISPOSITION_STARTS_JOB)
		{
    		try
      		{
				pnId = FsmEmulator.serverInterface.mapNameToIndex("PetriNet", "Philosopher's Dining Out");
				setupDisplay(pnId);
			}
    		catch(Exception fsmeError)
      		{ fsmeError.printStackTrace(); }
		}
		else if((jobStartedBy == DEMO_STARTS_JOB) && (pnId > 0))
		{
			try
			{ setupDisplay(pnId); }
			catch(Exception fsmeError)
			{}	
		}
		else if(jobStartedBy == DEMO_STARTS_JOB)
		{
			try
			{ setupDisplay(); }
			catch(Exception fsmeError)
			{}	
		}
	}

	/**
	 * Last known internal frame size; both stay 0 until the first resize event.
	 */
	public transient int width = 0, height = 0;

	/**
	 * Example: the first event at 800x600 only records the size; a later event at 900x600 makes
	 * isResize true, so the panel is resized to 900x600 and the frame validated and repainted.
	 * Nothing happens before a panel exists.
	 */
	public void frameComponentResized(final ComponentEvent event)
	{
		if(panelThread == null) return;
		if(panelThread.getPanel() == null) return;
		Dimension dimension = pnInternalFrame.getSize();
		boolean isResize = (width > 0) && (height > 0) && ((width != dimension.width) || (height != dimension.height)) ? true : false;
		if(isResize) panelThread.getPanel().resizePanel(dimension.width, dimension.height);
		width = dimension.width;
		height = dimension.height;
		if(isResize) pnInternalFrame.validate();
		if(isResize) pnInternalFrame.repaint();
	}

	/**
	 * Stays false until the first setupDisplay(int) finishes; it makes a later call, not the
	 * first, start the repository job.
	 */
	public transient boolean isJobStarted = false;
 
	/**
	 * Loads the net with the given repository id unless both emulator and display are already set,
	 * then rebuilds the panel and titles and starts the job for the current mode; load and start
	 * errors are rethrown.
	 */
	public void setupDisplay(int pnId) throws Exception
	{
		boolean isSynoptic = jobStartedBy == SYNOPTIC_STARTS_JOB ? true : false;
		Date date = new Date();
		if(isSynoptic) return;
		// The old panel and the scroll pane are taken out before loading; the scroll pane is added
		// back after startConcurrentThreads has put the new panel in it.
		pnScrollPane.getViewport().removeAll();
		pnInternalFrame.getContentPane().remove(pnScrollPane);
		// Both objects are replaced together when either is missing; fsmData[0] expands the
		// emulator and fsmData[1] the display, and the returned codes are not checked.
		if((pnEmulator == null) || (pnDisplay == null))
		try
		{
			pnEmulator = new PetriNetEmulator();
			pnDisplay = new PetriNetModelDisplay();
			String name = FsmEmulator.serverInterface.mapIndexToName("PetriNet", pnId);
			double fsmData[][] = (double [][])FsmEmulator.serverInterface.getFsmData("PetriNet:All:" + name);
			int dispositionCode[] = { pnEmulator.expand(fsmData[0], 0), pnDisplay.expand(fsmData[1], 0) };
		}
    	catch(Exception fsmeError) 
		{ throw fsmeError; }
		// In OAC mode the display's validity comes from security level 0 and it is given the net
		// id.
		if(jobStartedBy == OAC_STARTS_JOB)
		{
			boolean isValidUser = (fsmSecurity != null) && fsmSecurity.isValidUser(0);
			pnDisplay.setValid(isValidUser);
			pnDisplay.setId(pnId);
		}
		// Must follow loading, because the new panel is built from the current pnEmulator and
		// pnDisplay.
		startConcurrentThreads();
		pnFrame.setTitle(pnEmulator.getName() + " ( " + (date = new Date()) + " ) ");
		pnInternalFrame.setTitle(pnEmulator.getName() + " ( " + date + " ) ");
		pnInternalFrame.getContentPane().add(pnScrollPane);
		pnFrame.addWindowListener(new WindowAdapter() 
		{ public void windowClosing(final WindowEvent event) { closing(event); } });		
		pnInternalFrame.pack();
		// setMaximum can throw a veto exception, which propagates to the caller.
		pnInternalFrame.setMaximum(true);
		try
		{
			// OAC starts persistent polling; other non-builder modes start the repository job only
			// when isJobStarted is already true, so the first call just sets the flag.
			if(jobStartedBy == OAC_STARTS_JOB)
			startPersistentJob(pnId);
			else if(isJobStarted && (jobStartedBy != BUILDER_STARTS_JOB))
			startJob(pnId);
			isJobStarted = true;
		}
		catch(Exception fsmeError)
		{ throw fsmeError; }
	}
	
	/**
	 * File counterpart of setupDisplay(int): name is the path of the text file, and the display is
	 * read from a file derived from that name against the new emulator.
	 */
	public void setupDisplay() throws Exception
	{
		boolean isSynoptic = jobStartedBy == SYNOPTIC_STARTS_JOB ? true : false;
		Date date = new Date();
		if(isSynoptic) return;
		pnScrollPane.getViewport().removeAll();
		if((pnEmulator == null) || (pnDisplay == null))
		try
		{
			pnEmulator = PetriNetComputeThread.getTxtFile(new File(name));
			pnDisplay = PetriNetComputeThread.getDspFile(name, pnEmulator);
		}
    	catch(Exception fsmeError) 
		{ throw fsmeError; }
		pnFrame.setTitle(pnEmulator.getName() + " ( " + (date = new Date()) + " ) ");
		pnInternalFrame.getContentPane().remove(pnScrollPane);
		pnInternalFrame.setTitle(pnEmulator.getName() + " ( " + date + " ) ");
		startConcurrentThreads();
		pnInternalFrame.getContentPane().add(pnScrollPane);
		pnFrame.addWindowListener(new WindowAdapter() 
		{ public void windowClosing(final WindowEvent event) { closing(event); } });		
		pnInternalFrame.pack();
		pnInternalFrame.setMaximum(true);
		try
		{
			// Unlike the repository overload, any non-builder mode starts a local job right away.
			if(jobStartedBy != BUILDER_STARTS_JOB)
			startJob();
		}
		catch(Exception fsmeError)
		{ throw fsmeError; }
	}
	
/**
 * Set when a job mode other than 1 is chosen or the user accepts safe mode in isSecure; it makes
 * map reshape readings and makes startJob show the safe-mode notice.
 */
public transient boolean
	isSafeMode = false;
	
/**
 * Shows the progress indicator and clears isFirst, then has the server start the job from the
 * repository with this object before restoring the saved view; exceptions go back to setupDisplay.
 */
public void startJob(int pnId) throws Exception
{
	if(isSafeMode) JOptionPane.showMessageDialog(pnFrame, "Running In Safe Mode : Settings/DB Writes/Acnet Sends Disabled");

	try
	{
		startProgress();
		isFirst = false;
		FsmEmulator.serverInterface.execute("PetriNet:StartJob:Repository", this);
		startView();
	}
	catch(Exception fsmeError)
	{ throw fsmeError; }
}

/**
 * Same sequence as startJob(int), but the server starts the job from the locally loaded net.
 */
public void startJob() throws Exception
{
	if(isSafeMode) JOptionPane.showMessageDialog(pnFrame, "Running In Safe Mode : Settings/DB Writes/Acnet Sends Disabled");

	try
	{
		startProgress();
		isFirst = false;
		FsmEmulator.serverInterface.execute("PetriNet:StartJob:Local", this);
		startView();
	}
	catch(Exception fsmeError)
	{ throw fsmeError; }
}

///////////////////////////////
//	Thread Attributes		//
///////////////////////////////
public transient Object readDevices = null;
/**
 * setup comes from the OacSetup repository query; its entry 6 begins every reading key built in
 * run().
 */
public transient double[] persistentData = null;
public transient Task task = null;
/**
 * task is kept so stopJob can cancel the polling; the Timer itself is not stored.
 */
public transient int[] setup = null;
////////////////////////////////////
//	Monitoring Thread Attributes  //
////////////////////////////////////
protected transient HashMap readingDevices = null;

/**
 * Builds the reading map for all places and transitions, stops any earlier reading before starting
 * a new one at updateRate, then schedules run() and restores the saved view.
 */
public void startPersistentJob(int pnId) throws Exception
{
	try
	{
		setup = (int[])FsmEmulator.serverInterface.queryRepository("OacSetup", "Get");
		readingDevices = ComputeThread.getReadingMap(true, pnId, setup, pnDisplay.getNplaces(), pnDisplay.getNtransitions());
		Object[] args = { readingDevices, ""+updateRate, "false", "0" };
		FsmEmulator.serverInterface.execute("ReadDevices:Stop", readDevices);
		readDevices = FsmEmulator.serverInterface.execute("ReadDevices:Start", args);
		// Poll the readings periodically through run()
		Timer timer = new Timer();
		task = new Task(this);
		// Fixed-delay schedule: the first poll comes after 2000 ms, then each poll follows the
		// previous one by updateRate ms (500 by default).
		timer.schedule(task, 2000, updateRate);

		startView();
	}
	catch(Exception fsmeError)
	{ throw fsmeError; }
}

/**
 * Closes every log window and asks the repository for view 0 of this net; with no saved view the
 * frame grows to the internal frame's height plus 80 (600 becomes 680) and is unmaximized,
 * otherwise the view is applied. Errors are swallowed.
 */
public void startView()
{
	try
		{
			clearView();
			double[] view = (double [])FsmEmulator.serverInterface.queryRepository("getView", ""+pnEmulator.getId() + ":" + 0);
			if((view == null) || (view.length <= 0))
			{
				Dimension dimension = pnInternalFrame.getSize();
				dimension.height += 80;
				pnFrame.setSize(dimension);
				pnPane.setSize(dimension);
				pnPane.revalidate();
				pnPane.repaint();
				pnFrame.validate();
				pnFrame.repaint();	
				pnInternalFrame.setMaximum(false);
			}
			else loadView(view);
		}
		catch(Exception fsmeError)
		{}
}

/**
 * Adapter that lets the Timer call run(); it runs on the Timer's own thread, not the Swing event
 * thread.
 */
public class Task extends TimerTask
{
	public transient PetriNetDisposition disposition = null;

	public Task(PetriNetDisposition disposition) { this.disposition = disposition; }
	public void run() { disposition.run(); }
}

/**
 * Holds the last value[0] seen per slot, places first and then transitions; 0 means no change seen
 * yet.
 */
public double[] last = null;
/**
 * For each place and transition, reads its slot from the reading map, and when value[0] differs
 * from the last one, updates the entry animation and posts the reading as a message to the panel.
 */
public void run()
{
	last = last == null ? new double[pnDisplay.getNplaces()+pnDisplay.getNtransitions()] : last;
	lastState = lastState == null ? new double[pnDisplay.getNplaces()+pnDisplay.getNtransitions()] : lastState;
	for(int i = 0;i < pnDisplay.getNplaces();i++)
	{
		int index = i;
		// Example: pnId 2 and index 1 give id 258 and address 1032, so the key is setup[6] + ":" +
		// reading type + ":1032:0"; it has to match the keys getReadingMap built.
		int id = pnId+256*index;
		int address = 4*id;
		String key = setup[6]+":"+FsmEmulator.serverInterface.getTypes("Reading")[0]+":"+address+":"+0;
		Object[] object = (Object [])readingDevices.get(key);
		// Entry 1 of the map value holds the readings; map reshapes them only in safe mode.
		double value[] = map(index, (double [])object[1]);
		if(last[index] != value[0]) 
		{
			// Called before last is updated, because handleEntry treats an old last value of 0 as
			// the first change.
			handleEntry(index, value);
			last[index] = value[0];
		
			// The 16-slot message gets value[1..9] in slots 0..8 and value[9] in slot 14, the rest
			// 0; it is matched against the reading map and posted as a matrix.
			double message[] = new double [16];
			for(int j = 0;j < 9;j++) message[j] = value[j+1];
			message[14] = value[9];

			messagePost(pnDisplay, panelThread.getPanel(), ComputeThread.
				createMatrix(message, ComputeThread.getMatchedData(true, readingDevices, message)));
		}
	}
	
	for(int i = 0;i < pnDisplay.getNtransitions();i++)
	{
		// Transitions follow the places: with 3 places, transition 0 uses slot 3.
		int index = i+pnDisplay.getNplaces();
		int id = pnId+256*index;
		int address = 4*id;
		String key = setup[6]+":"+FsmEmulator.serverInterface.getTypes("Reading")[0]+":"+address+":"+0;
		Object[] object = (Object [])readingDevices.get(key);
		// The safe-mode index is getNplaces()-index-1, e.g. -1 for slot 3 with 3 places.
		double value[] = map(pnDisplay.getNplaces()-index-1, (double [])object[1]);
		if(last[index] != value[0]) 
		{
			handleEntry(index, value);
			last[index] = value[0];
		
			double message[] = new double [16];
			for(int j = 0;j < 9;j++) message[j] = value[j+1];
			message[14] = value[9];

			messagePost(pnDisplay, panelThread.getPanel(), ComputeThread.
				createMatrix(message, ComputeThread.getMatchedData(true, readingDevices, message)));
		}
	}
}

/**
 * Parameter last posted for each slot, used as the old value in update messages.
 */
public double[] lastState = null;
/**
 * Posts enter and update messages to the panel for a slot whose reading changed, pausing between
 * them.
 */
public void handleEntry(int i, double value[])
{
	// When value[1] is 1, 4 or 11 the parameter is value[4]; any other code gives -1, meaning the
	// reading carries no parameter.
	int checked = value[1] == 1 ? 4 : value[1] == 4 ? 4 : value[1] == 11 ? 4 : -1;
	// Places keep their index; later slots map to getNplaces()-i-1, e.g. 3 places and i = 4 give
	// -2.
	int place = i < pnDisplay.getNplaces() ? i : pnDisplay.getNplaces()-i-1;
	// No parameter on the first change: only an enter message is posted and lastState is left
	// alone.
	if((checked == -1) && (last[i] == 0)) 
	{
		double enter[] = { 1, place, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		messagePost(pnDisplay, panelThread.getPanel(), ComputeThread.
			createMatrix(enter, ComputeThread.getMatchedData(true, readingDevices, enter)));
		// The sleep blocks the Timer thread, so each posted step stays visible for a second and
		// the next poll is pushed back.
		try
		{ Thread.sleep(1000); }
		catch(Exception fsmeError)
		{}
		return;
	}	
	else if(checked == -1) return;
	double parameter = value[checked];
	// First change with a parameter: enter, a one-second pause, then an update from 0 to the
	// parameter.
	if(last[i] == 0)
	{
		double enter[] = { 1, place, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		double update[] = { 3, place, 0, 0, parameter, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		messagePost(pnDisplay, panelThread.getPanel(), ComputeThread.
			createMatrix(enter, ComputeThread.getMatchedData(true, readingDevices, enter)));
		try
		{ Thread.sleep(1000); }
		catch(Exception fsmeError)
		{}
		messagePost(pnDisplay, panelThread.getPanel(), ComputeThread.
			createMatrix(update, ComputeThread.getMatchedData(true, readingDevices, update)));
	}
	else
	{
		// Later changes post an update only when the parameter moved, carrying the old and new
		// values.
		if(parameter != lastState[i]) 
		{
			double update[] = { 3, place, 0, lastState[i], parameter, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

			messagePost(pnDisplay, panelThread.getPanel(), ComputeThread.
				createMatrix(update, ComputeThread.getMatchedData(true, readingDevices, update)));
			try
			{ Thread.sleep(1000); }
			catch(Exception fsmeError)
			{}
		}
	}
	// Recorded even when unchanged, so the next comparison uses the latest parameter.
	lastState[i] = parameter;
}

/**
 * Outside safe mode the input is returned as is; otherwise the index is put into slot 2 and the
 * rest move up one. Example: a length-5 input gives [in0, in1, i, in2, in3], dropping in[4].
 */
public double[] map(int i, double in[])
{
	if(!isSafeMode) return in;
	double out[] = new double [in.length];
	out[0] = in[0];
	out[1] = in[1];
	out[2] = i;
	for(int j = 2;j < in.length-1;j++) out[j+1] = in[j];
	
	return out;
}

/**
 * Window handler added by setupDisplay; it closes the current panel.
 */
public void closing(final WindowEvent event)
{
	pln("Closing");
	panelThread.getPanel().close();	
}

/**
 * Returns the trimmed lock key for the index, or "" after a message dialog when the query fails.
 */
public String verifyLock(int index)
{
	String lockKey = "";
	try
	{ lockKey = ((String)FsmEmulator.serverInterface.queryRepository("getLock", index+"")).trim(); }
	catch(Exception fsmeError)
	{ JOptionPane.showMessageDialog(pnFrame, "Lock : " + fsmeError); }
	
	return lockKey;
}

public transient PanelThread panelThread = null;
/**
 * Stops the previous panel before building a new one; PanelThread's constructor calls run()
 * directly, so isRunning is already true and the wait loop exits at once.
 */
public void startConcurrentThreads() throws Exception
{
	try
	{
		if(panelThread != null) panelThread.stopJob();
		panelThread = new PanelThread(jobStartedBy, pnEmulator, pnDisplay);
		while(!panelThread.isRunning) Thread.sleep(50);
		pnScrollPane.getViewport().removeAll();
		pnScrollPane.getViewport().add(panelThread.getPanel());
	}
	catch(Exception fsmeError)
	{ throw fsmeError; }
}

/**
 * Not a thread: it builds the model panel in its constructor and holds it so it can be closed.
 */
public class PanelThread 
{
	public transient int jobStartedBy = 0;
	public transient PetriNetEmulator pnEmulator = null;
	public transient PetriNetModelDisplay pnDisplay = null;	
	public transient PetriNetModelPanel panel = null;	

	public PanelThread(int jobStartedBy, PetriNetEmulator pnEmulator, PetriNetModelDisplay pnDisplay)
	{
		this.jobStartedBy = jobStartedBy;
		this.pnEmulator = pnEmulator;
		this.pnDisplay = pnDisplay;
		run();
	}

	protected transient boolean isRunning = false;
	public void run()
	{
		// Panel events go to the outer action(), so panel output reaches the open log, graph and
		// parser windows.
		panel = new PetriNetModelPanel(jobStartedBy, pnEmulator, pnDisplay, new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
		isRunning = true;
	}
	
	public PetriNetModelPanel getPanel() { return panel; }

	/**
	 * Closes the panel, which must already exist.
	 */
	public void stopJob()
	{
		isRunning = false;
		panel.close();
	}

	public boolean isRunning() { return isRunning; }
}

/**
 * Ends whatever is running: persistent polling, or the server job of a top-level window; graph
 * reading is stopped in every case.
 */
public void stopJob()
{
	Object job = getJob();
	// OAC jobs with active reading cancel the timer task first, so no poll runs against stopped
	// readings.
	if((jobStartedBy == OAC_STARTS_JOB) && (readDevices != null))
	try
	{
		if(task != null) task.cancel(); 
		FsmEmulator.serverInterface.execute("ReadDevices:Stop", readDevices);
	}
	catch(Exception fsmeError)
	{ fsmeError.printStackTrace(); }
	else if((job != null) && (nestedFsmLevel == 0))
	try
	{
		FsmEmulator.serverInterface.execute("StopJob", job); 
    	isStarted = false;
	}
	catch(Exception fsmeError)
	{ fsmeError.printStackTrace(); }
	// Runs after either branch so graph device reading never outlives the job.
	stopGraphing();
}
////////////////////////////////////////////////////////////////////////////////////
//	End Concurrent Threads////
////////////////////////////////////////////////////////////////////////////////////

/////////////////////////
//	Begin Accessors	   //
/////////////////////////
public transient Object dispositionJob = null;
	/**
	 * Always reports no attached job.
	 */
	public boolean isJobAttached() 
	{
		return false;
	}
	public void jobEnd() 
	{}
	/**
	 * Called with the running job object; it is passed to the panel, so panelThread must already
	 * exist, and getJob returns it so stopJob can send StopJob.
	 */
	public void jobBegin(Object dispositionJob)
	{
		this.dispositionJob = dispositionJob;
		panelThread.getPanel().setJob(dispositionJob);
	}
	public Object getJob()
	{
		return dispositionJob;
	}
	public void setStartedBy(int jobStartedBy) { this.jobStartedBy = jobStartedBy; }
	public JFrame getDialog() { return pnFrame; }
	/**
	 * Top-level windows stop their job; the process exits unless this is a builder job or a nested
	 * window.
	 */
	public void close(final WindowEvent event)
	{  
    	if(nestedFsmLevel == 0) stopJob(); 
		if((jobStartedBy != BUILDER_STARTS_JOB) && (nestedFsmLevel == 0)) System.exit(0);
	}

	/**
	 * Hides the frame, then runs close with no event, which may exit the process.
	 */
	public void exitAll() 
	{
		pnFrame.setVisible(false);
		close(null);
	}
////////////////////////////////////////////////////////////////////////////////////
//	Begin Job Setup Attributes					//
////////////////////////////////////////////////////////////////////////////////////
	public transient FsmSetupDialog setupDialog = null;

	/**
	 * Seeded from the server's types at construction: run modes from entries 0 and 1 of Mode, both
	 * update modes from entry 0 of Update; jobMode 1 is the normal, non-safe mode.
	 */
	public transient int 
     jobMode = 1, 
     plaRunMode = FsmEmulator.serverInterface.getTypes("Mode")[0],
     traRunMode = FsmEmulator.serverInterface.getTypes("Mode")[1],
     plaUpdMode = FsmEmulator.serverInterface.getTypes("Update")[0],
     traUpdMode = FsmEmulator.serverInterface.getTypes("Update")[0];
		 
	public transient String 
     serverName = "daq-node.example";

	public transient int
     eventType = 0;
						
	/**
	 * updateRate is in milliseconds and sets both the reading rate and the poll period in
	 * startPersistentJob.
	 */
	public transient long
     updateRate = 500, stateUpdate = 0;
								
////////////////////////////////////////////////////////////////////////////////////
//	Begin Setup Job	Setup Dialog				    //
////////////////////////////////////////////////////////////////////////////////////
	public void setupJob()
	{
    	// Nested windows cannot change the job setup; any open dialog is disposed first, and the
    	// dialog is seeded with the current values and reports back through setupActionPerformed.
    	if(nestedFsmLevel != 0) return;
		if(setupDialog != null)
		{ setupDialog.setVisible(false); setupDialog.dispose(); }
		try
		{ serverName = (String)FsmEmulator.serverInterface.execute("ApplicationManager:getDaqUserName:false", null); }
		catch(Exception fsmeError)
		{}
		setupDialog = new FsmSetupDialog(pnFrame, jobMode, plaRunMode, plaUpdMode, traRunMode, traUpdMode,
			serverName, eventType, (int)updateRate, (int)stateUpdate, new AbstractAction() { public void actionPerformed(final ActionEvent event) { setupActionPerformed(event); } });
		setupDialog.setLocationRelativeTo(getDialog());
		setupDialog.setVisible(true);
     }

     /**
      * Copies every setting from the dialog, then derives safe mode and the job mode from jobMode.
      */
     public void setupActionPerformed(final ActionEvent event)
     {
		jobMode = setupDialog.getJobMode();
		plaRunMode = setupDialog.getPlaRunMode();
		traRunMode = setupDialog.getTraRunMode();
		plaUpdMode = setupDialog.getPlaUpdMode();
		traUpdMode = setupDialog.getTraUpdMode();
		serverName = setupDialog.getServer();
		eventType = setupDialog.getEvent();
		updateRate = setupDialog.getRate();
		stateUpdate = setupDialog.getStateRate();

		// Examples: jobMode 3 gives safe mode and DEMO; jobMode 2 when in DEMO gives safe mode and
		// DISPOSITION; jobMode 1 when in BUILDER clears safe mode and keeps BUILDER.
		isSafeMode = jobMode != 1;
		jobStartedBy = jobMode == 3 ? DEMO_STARTS_JOB : jobStartedBy == DEMO_STARTS_JOB 
        	? DISPOSITION_STARTS_JOB : jobStartedBy;
     }
////////////////////////////////////////////////////////////////////////////////////
//	End Setup Job							//
////////////////////////////////////////////////////////////////////////////////////

    SelectionDialog selection = null;
     /**
      * Hides and forgets the current selection dialog so a new one can replace it.
      */
     public void closeSelection()
     { if(selection != null) selection.setVisible(false); selection = null; }; 
						
	/**
	 * Lists the persistent nets from the repository as parallel name and index arrays; the choice
	 * returns through action under the Select Persistent title.
	 */
	public void viewPersistent()
	{
			try
			{
					Object objects[] = (Object [])FsmEmulator.serverInterface.queryRepository("Persistent:PetriNet", "db-node.example");
					String names[] = (String [])objects[0];
					int indices[] = (int [])objects[1];
					boolean isSelected[] = new boolean [names.length];
					closeSelection();
					(selection = new SelectionDialog(1, "Select Persistent PetriNet", names, 
		                  null, indices, isSelected)).add(new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
					selection.setLocationRelativeTo(getDialog());
					selection.showDialog();
					selection.setVisible(true);
			}
			catch(Exception fsmeError)
			{ JOptionPane.showMessageDialog(getDialog(), fsmeError); }
	}
						
	/**
	 * Single listener for panels, Internal windows and selection dialogs, told apart by the event
	 * source's type and text.
	 */
	public void action(final ActionEvent event)
	{
		Object reference = event.getSource();
		// Prefixes are checked in order and the first match wins; data prefixes append to open
		// windows, and titles of closed Internal windows clear the matching field.
		if(reference instanceof String)
		{
			String reply = (String)reference;
			if(reply.startsWith("OUTPUTS:"))
			{
	    		if(outputInternal != null) outputInternal.append(reply.substring("OUTPUTS:".length()).trim());
			}
			else if(reply.startsWith("ERRORS:"))
			{
		     	if(errorInternal != null) errorInternal.append(reply.substring("ERRORS:".length()).trim());
			}
			else if(reply.startsWith("STATISTICS:"))
			{
		     	if(statInternal != null) statInternal.append(reply.substring("STATISTICS:".length()).trim());
			}
			else if(reply.startsWith("GRAPH:"))
			{
	    		// Graph data is added only while the graph is started, with the parsed names, the
	    		// current time and the parsed values.
	    		if((graphPanel != null) && graphPanel.setup.isStarted) graphPanel.setup.addSetting(parseName(reply.
                 	substring("GRAPH:".length()).trim()), System.currentTimeMillis(), parse(reply.
                    	substring("GRAPH:".length()).trim()));
			}
			else if(reply.startsWith("PARSER:"))
			{
	    		if((parserPanel != null) && parserPanel.setup.isStarted) parserPanel.addData(false, parseName(reply.
                 	substring("PARSER:".length()).trim()), parse(reply.
                    	substring("PARSER:".length()).trim()));
			}
			else if(reply.startsWith("OUTPUT LOG :"))
			{
	    		// An Internal window reports its own title when closed; the field is cleared so
	    		// later output is not appended to a disposed window.
	    		if(outputInternal != null) outputInternal = null; 
			}
			else if(reply.startsWith("ERROR LOG :"))
			{
		     	if(errorInternal != null) errorInternal = null; 
			}
			else if(reply.startsWith("STATISTICS LOG :"))
			{
		     	if(statInternal != null) statInternal = null; 
			}
			else if(reply.startsWith("OUTPUT GRAPH :"))
			{
	    		if(graphInternal != null) { graphInternal = null; graphPanel.stop(); } 
			}
			else if(reply.startsWith("OUTPUT PARSER :"))
			{
	    		if(parserInternal != null) { parserInternal = null; parserPanel.stop(); } 
			}
			else 
			{
		     	if(reply.startsWith("EXPRESSION PARSER")) if(cmdInternal != null) cmdInternal = null;
			}
		}
		else if(reference instanceof double[])
		{
	    	// Numeric arrays go straight to the parser as data while it is started.
	    	if((parserPanel != null) && parserPanel.setup.isStarted) parserPanel.addData(true, null, (double[])reference);
		}
		else if(selection.getTitle().startsWith("Select Persistent"))
		{
			jobStartedBy = OAC_STARTS_JOB;
    		int id = selection.getSelected()[0];
     		closeSelection();

    		try
			{ launchDataBaseTable(FsmEmulator.serverInterface.mapIndexToName("PetriNet", id).trim()); }
			catch(Exception fsmeError)
			{ JOptionPane.showMessageDialog(getDialog(), fsmeError); }
		}
		else if(selection.getTitle().startsWith("Select View"))
		{
		  int index = selection.getSelected()[0];
		      closeSelection();
		  try
		  {
		    loadView((double [])FsmEmulator.serverInterface.queryRepository("getView", "" + 
		      pnEmulator.getId() + ":" + index));
		  } catch(Exception fsmeError) { fsmeError.printStackTrace(); }
		}
		else if(selection.getTitle().startsWith("Delete View"))
		{
		  int index = selection.getSelected()[0];
		      closeSelection();
		  try
		  {
		    Object args[] = { "" + pnEmulator.getId(), "" + index };
		    FsmEmulator.serverInterface.writeRepository("DeleteView", args);
		  } catch(Exception fsmeError) { fsmeError.printStackTrace(); }
		}
	}
/**
 * One value per line, each the last token after ':' that parses as a number. Example: "a:1.5\nb:x"
 * gives [1.5, 0], since a line with no number keeps the starting 0.
 */
public double[] parse(String string)
{
	double out[] = {};
	try
	{
		Vector vector = new Vector();
		StringTokenizer tokenizerRow = new StringTokenizer(string, "\n");

		while(tokenizerRow.hasMoreTokens())
		{
			String next = tokenizerRow.nextToken();
			double value = 0;

			StringTokenizer tokenizer = new StringTokenizer(next, ":");
     		// A token that fails to parse keeps the value from the token before it.
     		while(tokenizer.hasMoreTokens()) try {value = Double.parseDouble(tokenizer.nextToken().trim());} catch(Exception error) {}
			vector.add(new Double(value));			
		}
		double array[] = new double [vector.size()];
		for(int i = 0;i < array.length;i++)
		array[i] = ((Double)vector.get(i)).doubleValue();
		out = array;
 	} catch(Exception error) {}
 
	return out;
}

/**
 * One trimmed entry per line, split on the same line breaks as parse, so names line up with its
 * values.
 */
public String[] parseName(String string)
{
	String out[] = {};
	try
	{
		StringTokenizer tokenizer = new StringTokenizer(string, "\n");
		int i = 0;
		out = new String [tokenizer.countTokens()];
     	while(tokenizer.hasMoreTokens())
     	{ 
        	out[i++] = tokenizer.nextToken().trim();
      	}
 	} catch(Exception error) {}

	return out;
}

	/**
	 * Opens a log dialog for the Fsm type at index 1 of the server's types.
	 */
	public void viewPns()
	{
		FsmLogDialog dialog = new FsmLogDialog(FsmEmulator.serverInterface.getTypes("Fsm")[1], true, false);
		dialog.setLocationRelativeTo(getDialog());
		dialog.setVisible(true);
	}

	public transient String pathName = "";

     public transient JFileChooser fileChooser = null;

		
	/**
	 * Runs twice: the first pass shows the file chooser and starts the reader thread; when it
	 * finishes, computeActionPerformed calls this again to install the result.
	 */
	public void launchFile()
	{
    	if(jobStartedBy == BUILDER_STARTS_JOB) return;

		Object[] create = { null, pnEmulator, pnDisplay }, objects = null;
		if(fileChooser == null) fileChooser = new JFileChooser();
		int where = getWhere();
		// With a thread pending returnVal is 0, which equals APPROVE_OPTION, so the second pass
		// skips the dialog and the check below.
		int returnVal = where == 0 ? fileChooser.showOpenDialog(pnFrame) : 0;
		File file = where == 0 && returnVal == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
		create[0] = file;

		if(returnVal != JFileChooser.APPROVE_OPTION) return;
		// Marks a file load, so isSecure and fieldActionPerformed take the file branches.
		isRepository = false;
    	try
    	{
			// The old objects are kept so they can be deleted after the new ones are installed.
			PetriNetEmulator pnTemp = pnEmulator;
			PetriNetModelDisplay pnDisplayTemp = pnDisplay;
			// Operation 8 reads the Petri net from a file
			if(where == 0) 
			{ if(startThread(8, create)) return; }

			// Second pass: status and results are read and the thread dropped, so getWhere returns
			// 0 for the next load.
			Exception status = computeThread.getStatus();
			objects = computeThread.getObjects();
			computeThread = null;
			if(status != null) throw status;
     		// Stops the old job and panel before the new net replaces them.
     		stopAll();
        	pnEmulator = (PetriNetEmulator)objects[1];
        	pnDisplay = (PetriNetModelDisplay)objects[2];
        	if(pnTemp != null) pnTemp.delete();
        	if(pnDisplayTemp != null) pnDisplayTemp.delete();

           	// When isSecure refuses, the net stays loaded but is not shown; the lock-key path may
           	// display it later.
           	if(!isSecure()) return;
				
			setupDisplay();
		} catch(Exception fsmeError) { JOptionPane.showMessageDialog(pnFrame, fsmeError); }
	}
////////////////////////////////////////////////////////////////////////
//	Launch DataBase Thread Attributes   //
////////////////////////////////////////////////////////////////////////
  public transient TreeSelectionDialog treeSelectionDialog = null;
  /**
   * Opens a tree of stored nets; the flag is true only for security level 0, and the current net
   * id is passed for preselection.
   */
  public void launchJob()
  {
    	if(jobStartedBy == BUILDER_STARTS_JOB) return;

	treeSelectionDialog = new TreeSelectionDialog(pnFrame, FsmEmulator.serverInterface.getTypes("Fsm")
		[1], fsmSecurity == null ? false : fsmSecurity.getValidLevel() == 0 ? true : false,
		1, pnEmulator == null ? 0 : pnEmulator.getId(), "me", null,
			new AbstractAction() { public void actionPerformed(final ActionEvent event) { treeActionPerformed(event); } });
	treeSelectionDialog.setLocationRelativeTo(getDialog());
	treeSelectionDialog.setVisible(true);
  }
  public transient boolean isStarted = false;
  /**
   * Only operation 1 loads the chosen net from the repository.
   */
  public void treeActionPerformed(final ActionEvent event)
  {
    	String oldName = treeSelectionDialog.getOldName(), fsmName = treeSelectionDialog.getFsmName();
    	switch(treeSelectionDialog.getOperation())
    	{
      		case 1:
              	treeSelectionDialog.setVisible(false);
         		treeSelectionDialog.dispose();
                	isRepository = true;
         		launchDataBaseTable(fsmName);
          	break;
      }
  }
  /**
   * Same two-pass scheme as launchFile, reading the net by name from the database.
   */
  public void launchDataBaseTable(String name)
  {
    	int where = getWhere();
	// Thread input is name, id, emulator and display; the result returns the id and new objects in
	// slots 1 to 3.
	Object[] create = {name, new Integer(pnId), pnEmulator, pnDisplay}, objects = null;
    	try
    	{
			PetriNetEmulator pnTemp = pnEmulator;
			PetriNetModelDisplay pnDisplayTemp = pnDisplay;

			// Operation 7 reads the Petri net from the database
			if(where == 0) 
			{ if(startThread(7, create)) return; }

			Exception status = computeThread.getStatus();
			objects = computeThread.getObjects();
			computeThread = null;
			if(status != null) throw status;
     		stopAll();
        	pnId = ((Integer)objects[1]).intValue();
        	pnEmulator = (PetriNetEmulator)objects[2];
        	pnDisplay = (PetriNetModelDisplay)objects[3];
        	if(pnTemp != null) pnTemp.delete();
        	if(pnDisplayTemp != null) pnDisplayTemp.delete();

           	// OAC jobs skip the security check so persistent monitoring starts without prompts.
           	if((jobStartedBy != OAC_STARTS_JOB) && !isSecure()) return;
				
           	setupDisplay(pnId);
    	} catch(Exception fsmeError) { JOptionPane.showMessageDialog(pnFrame, fsmeError); }
  }
  public transient PetriNetComputeThread computeThread = null;
  /**
   * Interrupts and drops any earlier compute thread so only one runs.
   */
  public void initThread() 
  {
    	if(computeThread != null) 
    	{ computeThread.interrupt(); computeThread = null; }
  }
  /**
   * Returns true whenever the thread started; a failure throws instead of returning false.
   */
  public boolean startThread(int operation, Object[] initial) throws Exception
  {
    	boolean isAttached = false;
    	try
    	{
        		AbstractAction listener = new AbstractAction() { public void actionPerformed(final ActionEvent event) { computeActionPerformed(event); } };
        		initThread();
        		computeThread = new PetriNetComputeThread(operation, listener, initial);            
        		computeThread.start();
        
        		isAttached = true;
    	}
    	catch(Exception fsmeError) { throw fsmeError; }
    	
    	return isAttached;
  }
  /**
   * 0 when no thread exists, otherwise the thread's current step.
   */
  public int getWhere() { return computeThread == null ? 0 : computeThread.getWhere(); }
  
  /**
   * Progress listener for the compute thread: updates the indicator and status text, and once the
   * thread is done calls the loader again for its second pass.
   */
  public void computeActionPerformed(final ActionEvent event)
  {
    	// Rows are operations 1 to 8, columns the step; e.g. operation 7 at step 1 shows
    	// "Expanding Structures .....".
    	String status[][] = { 
        	{ "Reading DataBase Tables .....", "Expanding Structures .....", "Configuring Structures ....." },
        	{ "Compressing Structures .....", "Verfying Function Expressions .....", "Verifying Structures .....", "Saving DataBase Tables ....." },
            	{ "Reading Files .....", "Configuring Structures ....." },
        	{ "Verfying Function Expressions .....", "Verifying Structures .....", "Saving File ....." },
            	{ "Parsing Text File .....", "Configuring Structures ....." },
        	{ "Verfying Function Expressions .....", "Verifying Structures .....", "Saving File ....." },
            	{ "Reading DataBase Tables .....", "Expanding Structures ....." },
            	{ "Reading File .....", "Expanding Structures ....." } };
            	
      	// Shown when the thread finishes.
      	String message = fsmSecurity != null && fsmSecurity.isValidUser(99) ?
        "Valid User < " + fsmSecurity.getValidUser() + " >" : "";
          Object[] objects = computeThread.getObjects();
    	int operation = computeThread.getOperation(), where = computeThread.getWhere();

    	// where is 0 when the thread starts and -1 when it is done
    	if(where == 0) startProgress();
    	else if(where == -1) endProgress();
    	
    	if(where == -1) setStatusText(message);
    	else setStatusText(status[operation-1][where]);

    	// Only a finished thread, step -1, reaches the second-pass calls.
    	if(where != -1) return;
		switch(operation)
		{
	   		case 7:
				launchDataBaseTable(((String)objects[0]));
			   		break;
			case 8:
				launchFile();
			   		break;
		}
  }
  ///////////////////////////////
//	Begin Secure Path	    //
///////////////////////////////	
	public transient PasswordDialog passwordDialog = null;
	///////////////////////
//	Set Repository	    //
///////////////////////
	public transient boolean isRepository = false;

	/**
	 * Decides whether a loaded net may be shown, taking repository and file loads separately; the
	 * password branch returns false and lets fieldActionPerformed finish the launch.
	 */
	public boolean isSecure()
	{ 
		boolean secure = false; 
		boolean checked[] = isSafe();
 		int isError = 0; 
		// 1 when the net's id maps to a non-blank name, 0 when it does not or the lookup throws.
		try { isError = !"".equals(FsmEmulator.serverInterface.mapIndexToName("PetriNet", pnEmulator.getId()).trim()) ? 1 : 0; } catch(Exception errorFsme) {} 
    		// Branch order matters: repository loads check the safety flags first, then safe mode,
    		// then whether the name lookup came back blank; file loads only check the flags and
    		// safe mode.
    		if(isRepository && checked[0]) secure = true;
    		else if(isRepository && !checked[0] && isSafeMode) secure = true;
    		else if(isRepository && (isError == 0))
    		{ 
        		// Names the first failing flag group: 1 or 2 gives the settings message, 3 or 4
        		// the database message, 5 the sends message; all passing gives variable outputs.
        		String message = 
        			checked[1] && checked[2] ?
        			(checked[3] && checked[4]) ?  
        			!checked[5] ?
        			"CAUTION : PetriNet Sends ACNET Messages : Continue?" :
        			"CAUTION : PetriNet Has Variable Outputs : Continue?" :
        			"CAUTION : PetriNet Writes DataBase Tables : Continue?" :
        			"CAUTION : PetriNet Makes Settings : Continue?";

        		int option = JOptionPane.showConfirmDialog(getDialog(), message);
        		// Yes with a level 1 user proceeds; yes without one reports a missing lock key;
        		// any other answer aborts.
        		if((option == JOptionPane.YES_OPTION) && (fsmSecurity != null) && fsmSecurity.isValidUser(1)) secure = true;
        		else if(option == JOptionPane.YES_OPTION) JOptionPane.showMessageDialog(getDialog(), " Lock Key Required : Launch Aborted ");
        		else JOptionPane.showMessageDialog(getDialog(), " PetriNet Launch : Aborted ");
    		}
    		else if(isRepository) 
    		{
        		passwordDialog = new PasswordDialog(pnFrame, 2, new AbstractAction() { public void actionPerformed(final ActionEvent event) { fieldActionPerformed(event); } });
        		passwordDialog.setLocationRelativeTo(getDialog());
        		passwordDialog.setVisible(true);
    		}
    		else if(checked[0]) secure = true;
    		else if(!checked[0] && isSafeMode) secure = true;
   		else if(!checked[0] && !isSafeMode)
   		{
    		   	if(JOptionPane.showConfirmDialog(getDialog(), "Run In Safe Mode : Settings/DB Writes/Acnet Sends Disabled?") == JOptionPane.YES_OPTION)
     	   		{ isSafeMode = true; secure = true; }
			else if((fsmSecurity != null) && fsmSecurity.isValidUser(1)) secure = true;
			else JOptionPane.showMessageDialog(getDialog(), " PetriNet Launch : Aborted ");
		}
		
		return secure; 
	}

	/**
	 * Combines per-place output checks into six flags, each true only when no place has that
	 * output type.
	 */
	public boolean[] isSafe()
	{
		// With no places every flag stays true, so the net counts as safe.
		boolean condition[] = { true, true, true, true, true, true };
		for(int i = 0; i < pnEmulator.getNplaces();i++)
		{
    			FsmEmulator fsm = getFsm(i);
    			// isClear feeds only the overall flag in slot 0.
    			boolean isClear = FsmDefinitions.findOutputType(fsm, -5.0) == 0 ? true : false;
			condition[1] = condition[1] && 
    		 		(FsmDefinitions.findOutputType(fsm, -2.0) == 0);
			condition[2] = condition[2] && 
    		 		(FsmDefinitions.findOutputType(fsm, -7.0) == 0);
			condition[3] = condition[3] && 
    		 		(FsmDefinitions.findOutputType(fsm, -3.0) == 0);
			condition[4] = condition[4] && 
    		 		(FsmDefinitions.findOutputType(fsm, -9.0) == 0);
			condition[5] = condition[5] && 
    				(FsmDefinitions.findOutputType(fsm, -8.0) == 0) &&
    				(FsmDefinitions.findOutputType(fsm, -11.0) == 0);
			
			// Index 0 holds the overall result for all places
			condition[0] = condition[0] && 
				condition[1] && 
				condition[2] &&
				condition[3] && 
    		    condition[4] && 
    		    condition[5] &&
    		    isClear;
		}

		return condition;
	}

    		/**
    		 * Returns the state machine behind place i, or a blank one when loading fails.
    		 */
    		public FsmEmulator getFsm(int i)
    		{
    			FsmEmulator fsm = new FsmEmulator();
     		try
     		{
      			int index = pnEmulator.getPlace(i).getId();
      			String fileName = pnEmulator.getPlace(i).getFileName();
      			// Id 0 means the place carries its own machine; other ids are fetched from the
      			// server and expanded.
      			boolean isPlace = index == 0;
      			double[][] fsmData = isPlace ? new double[2][0] :
        			(double [][])FsmEmulator.serverInterface.getFsmData("Fsm:All:" + index);
      			fsm = isPlace ? pnEmulator.getPlace(i).getFsm() : new FsmEmulator();
      			int dispositionCode = isPlace ? 0 : fsm.expand(fsmData[0], 0);
    		} catch(Exception fsmeError) { fsmeError.printStackTrace(); }
    		
    			return fsm;
    		}
	
	/**
	 * Handles both password dialogs: operation 2 checks the lock key and shows the net, operation
	 * 1 logs a user in.
	 */
	public void fieldActionPerformed(final ActionEvent event)
	{
		String name = passwordDialog.getName(), password = passwordDialog.getPassword();
		if(passwordDialog.getOperation() == 2)
		{
			passwordDialog.setVisible(false);
			passwordDialog.dispose();
			if(treeSelectionDialog != null) treeSelectionDialog.setVisible(false);
			if(treeSelectionDialog != null) treeSelectionDialog.dispose();
	
			try
			{
    				String lockKey = ((String)FsmEmulator.serverInterface.queryRepository("getLock", pnEmulator.getId() + "")).trim();
				// A level 1 user, or a password equal to the stored lock key, passes.
				if(!((fsmSecurity != null) && fsmSecurity.isValidUser(1) || password.equals(lockKey))) throw 
					new Exception("Invalid Lock Key Entered");
				// Uses isRepository to redo the same kind of load that isSecure refused.
				if(isRepository) setupDisplay(pnId);
				else setupDisplay();
				isStarted = false;
			}
			catch(Exception fsmeError)
			{ JOptionPane.showMessageDialog(getDialog(), fsmeError); }
		}
		else if(passwordDialog.getOperation() == 1)
		{
			// Stores the entered credentials in the security object that isValidUser created.
			fsmSecurity.setUser(name);	
			fsmSecurity.setPassword(password);	
			if(fsmSecurity.isValidUser(99))
			setStatusText("Valid User < " + fsmSecurity.getValidUser() + " >");
			else
			JOptionPane.showMessageDialog(getDialog(), "Unable To Verify User < " +
				fsmSecurity.getValidUser() + " >");
			passwordDialog.setVisible(false);
			passwordDialog.dispose();
		}
	}

  public FsmSecurity fsmSecurity = null;
  public int lastLoginEntry = 0;
  /**
   * Returns true only when the current security object already grants the level; otherwise it
   * opens a login dialog and returns false, and the login finishes later in fieldActionPerformed.
   */
  public boolean isValidUser(int level)
  {
    	boolean isVerified = false;
    	if((fsmSecurity != null) && fsmSecurity.isValidUser(level))
    	{
      		isVerified = fsmSecurity.isValidUser(level);
      		if(!isVerified) JOptionPane.showMessageDialog(getDialog(), "User Doesn't Have this Privilege");
		return isVerified;
    	}
    	// A fresh security object is created for each new login.
    	fsmSecurity = new FsmSecurity();
		passwordDialog = new PasswordDialog(pnFrame, 1, new AbstractAction() { public void actionPerformed(final ActionEvent event) { fieldActionPerformed(event); } });
		passwordDialog.setLocationRelativeTo(getDialog());
		passwordDialog.setVisible(true);
		return isVerified;
  }
		
	/**
	 * Nested windows keep their job; others stop it and close the current panel.
	 */
	public void stopAll()
	{ 
    	if(nestedFsmLevel != 0) return;
		stopJob(); 
		if((panelThread != null) && (panelThread.getPanel() != null))
		panelThread.getPanel().close();	
	}

	/**
	 * Each log window is replaced, not reused: the old one is disposed before a new one is added
	 * to the desktop.
	 */
	public transient Internal outputInternal = null;

	/**
	 * Shows the display's logged data in a sorted log window; nothing happens before a display
	 * exists.
	 */
	public void viewOutputs()
	{
		if(pnDisplay == null) return;
		String loggedData[] = pnDisplay.getLoggedData();
		if(outputInternal != null)
		{ outputInternal.setVisible(false); outputInternal.dispose(); }
		outputInternal = new Internal("OUTPUT LOG : " + pnEmulator.getName(), loggedData, 
			new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
		pnFrame.getContentPane().add(outputInternal);
	}

	public transient Internal errorInternal = null;

	public void viewErrors()
	{
		if(pnDisplay == null) return;
		String errors[] = pnDisplay.getErrors();
		if(errorInternal != null)
		{ errorInternal.setVisible(false); errorInternal.dispose(); }
		errorInternal = new Internal("ERROR LOG : " + pnEmulator.getName(), errors, 
			new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
		pnFrame.getContentPane().add(errorInternal);
	}

	public transient Internal statInternal = null;

	public void viewStatistics()
	{
		if(pnDisplay == null) return;
		String statistics[] = pnDisplay.getStatistics();
		if(statInternal != null)
		{ statInternal.setVisible(false); statInternal.dispose(); }
		statInternal = new Internal("STATISTICS LOG : " + pnEmulator.getName(), statistics, 
			new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
		pnFrame.getContentPane().add(statInternal);
	}

	public transient Internal graphInternal = null;
	public transient FsmGraphPanel graphPanel = null;
	public transient Object graphDevices = null;

	/**
	 * The graph panel is reused across openings so its setup survives; its own buttons reach
	 * global.
	 */
	public void viewGraph()
	{
		if(pnEmulator == null) return;
		if(graphInternal != null)
		{ graphInternal.setVisible(false); graphInternal.dispose(); }
		AbstractAction listener = new AbstractAction() { public void actionPerformed(final ActionEvent event) { global(event); } };
		// Created once and kept, even after its window closes.
		graphPanel = graphPanel == null ? new FsmGraphPanel(listener) : graphPanel;
		graphInternal = new Internal("OUTPUT GRAPH : " + pnEmulator.getName(), graphPanel, 
			new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
		pnFrame.getContentPane().add(graphInternal);
	}

	/**
	 * Commands from the graph and parser panels; a non-text source is ignored.
	 */
	public void global(final ActionEvent event)
	{
		Object reference = event.getSource();
		if(!(reference instanceof String)) return;
		String command = (String)reference;
		if(command.startsWith("Start")) startGraphing();
		else if(command.startsWith("Stop")) stopGraphing();
		else if(command.startsWith("ParserStart")) pnDisplay.setOutputParsed(true);
		else if(command.startsWith("ParserStop")) pnDisplay.setOutputParsed(false);
	}

	/**
	 * Restarts graph reading: the old reading is stopped, then device plots are added to the
	 * setup's own reading map.
	 */
	public void startGraphing()
	{
		try
		{ FsmEmulator.serverInterface.execute("ReadDevices:Stop", graphDevices); }
		catch(Exception fsmeError)
		{}
		pnDisplay.setOutputGraphed(graphPanel.setup.isOutput);
		HashMap devices = graphPanel.setup.reading();
		int size = graphPanel.setup.plot.size(), count = 0;
		for(int i = 0;i < size;i++)
		{
			String label = graphPanel.setup.getLabel(i);
			int device[] = (int [])graphPanel.setup.map().get(label);
			// Only plots whose device entry starts with 2 are read here; others are skipped.
			if(device[0] != 2) continue;
			int key[] = { device[1], device[2], device[3], device[4], device[5], device[6] };
			// The key uses the first three device fields plus ":0"; the entry keeps all six fields
			// and an empty Vector.
			devices.put(key[0] + ":" + key[1] + ":" + key[2] + ":" + 0, new Object[] { key, new Vector() });
			count++;
		}
		// Without such plots no new reading starts, and graphDevices keeps the stopped handle.
		if(count > 0)
		try
		{
			Object[] args = { devices, "" + graphPanel.setup.update, "true", graphPanel.setup.nPoints };
			graphDevices = FsmEmulator.serverInterface.execute("ReadDevices:Start", args);
		}
		catch(Exception fsmeError)
		{}
		graphInternal.revalidate();
		graphInternal.repaint();
	}

	/**
	 * Also called from stopJob, so graph output is switched off whenever the job ends.
	 */
	public void stopGraphing()
	{
		try
		{
			FsmEmulator.serverInterface.execute("ReadDevices:Stop", graphDevices);
			pnDisplay.setOutputGraphed(false);
		}
		catch(Exception fsmeError)
		{}
	}

	public transient Internal cmdInternal = null;
	public transient FsmCommandPanel cmdPanel = null;

	/**
	 * The command panel is reused; its window title is fixed so action can match it on close.
	 */
	public void viewCommandLine()
	{
		if(pnDisplay == null) return;
		if(cmdInternal != null)
		{ cmdInternal.setVisible(false); cmdInternal.dispose(); }
		cmdPanel = cmdPanel == null ? new FsmCommandPanel() : cmdPanel;
		cmdInternal = new Internal("EXPRESSION PARSER", cmdPanel, 
			new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
		pnFrame.getContentPane().add(cmdInternal);
	}

	public transient Internal parserInternal = null;
	public transient FsmOutputParserPanel parserPanel = null;

	/**
	 * The parser panel is reused and reaches global for start and stop.
	 */
	public void viewParser()
	{
		if(pnDisplay == null) return;
		if(parserInternal != null)
		{ parserInternal.setVisible(false); parserInternal.dispose(); }
		AbstractAction listener = new AbstractAction() { public void actionPerformed(final ActionEvent event) { global(event); } };
		parserPanel = parserPanel == null ? new FsmOutputParserPanel(listener) : parserPanel;
		parserInternal = new Internal("OUTPUT PARSER : " + pnEmulator.getName(), parserPanel, 
			new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
		pnFrame.getContentPane().add(parserInternal);
	}

	public transient DisplayView dspView = null;

	/**
	 * Disposes every open log, graph, parser and command window; graph and parser panels are
	 * stopped so reading ends with them.
	 */
	public void clearView()
	{
		if(outputInternal != null)
		{ outputInternal.setVisible(false); outputInternal.dispose(); outputInternal = null; }
		if(errorInternal != null)
		{ errorInternal.setVisible(false); errorInternal.dispose(); errorInternal = null; }
		if(statInternal != null)
		{ statInternal.setVisible(false); statInternal.dispose(); statInternal = null; }
		if(graphInternal != null)
		{ graphInternal.setVisible(false); graphInternal.dispose(); graphPanel.stop(); graphInternal = null; }
		if(cmdInternal != null)
		{ cmdInternal.setVisible(false); cmdInternal.dispose(); cmdInternal = null; }
		if(parserInternal != null)
		{ parserInternal.setVisible(false); parserInternal.dispose(); parserPanel.stop(); parserInternal = null; }
	}

	/**
	 * Level 1 users read views from the repository; everyone else picks a view file.
	 */
	public void loadView()
	{
		if((fsmSecurity != null) && fsmSecurity.isValidUser(1)) loadRepositoryView();
		else loadFileView();
	}

	/**
	 * One saved view loads at once; several open a selection whose choice returns through action.
	 */
	public void loadRepositoryView()
	{
		try
		{
			Vector vector = (Vector)FsmEmulator.serverInterface.queryRepository("GetAllViewNames", "" + pnEmulator.getId());
			if(vector.size() == 0) return;
			if(vector.size() == 1)
			{
				// Each entry holds a view name and its index as text.
				String view[] = (String [])vector.firstElement();
				loadView((double [])FsmEmulator.serverInterface.queryRepository("GetView", "" + 
					pnEmulator.getId() + ":" + view[1]));
			}
			else
			{
				String names[] = new String [vector.size()];
				int indices[] = new int [vector.size()];
				boolean isSelected[] = new boolean [names.length];
				for(int i = 0;i < names.length;i++)
				{
					String view[] = (String [])vector.get(i);
					names[i] = view[0];
					indices[i] = Integer.parseInt(view[1].trim());
				}
				closeSelection();
				(selection = new SelectionDialog(1, "Select Views", names, 
	                  null, indices, isSelected)).add(new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
				selection.setLocationRelativeTo(getDialog());
				selection.showDialog();
				selection.setVisible(true);
			}
		}
		catch(Exception fsmeError)
		{ fsmeError.printStackTrace(); }
	}

	/**
	 * A cancelled dialog gives "" and loads nothing.
	 */
	public void loadFileView()
	{
		if(fileChooser == null) fileChooser = new JFileChooser();
		String path = fileChooser.showOpenDialog(pnFrame) == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile().getPath() : "";
		if("".equals(path)) return;
		try
		{ loadView(FsmDefinitions.readFile(false, path)); }
		catch(Exception fsmeError)
		{ fsmeError.printStackTrace(); }
	}

	/**
	 * Rebuilds the layout from a compressed view: the frame size, then the main panel and each log
	 * window whose slot has a nonzero width.
	 */
	public void loadView(double view[])
	{
		dspView = new DisplayView();
		try
		{ dspView.expand(0, view); }
		catch(Exception fsmeError)
		{ fsmeError.printStackTrace(); }
		clearView();
		pnFrame.setSize(dspView.width, dspView.height);
		pnFrame.validate();
		pnFrame.getContentPane().validate();
		// Slot 0 is the main panel; a nonzero width unmaximizes it and applies its saved bounds.
		DisplayView.View panelView = (DisplayView.View)dspView.view.get(0);
		if(panelView.width != 0)
		{
			try
			{ pnInternalFrame.setMaximum(false); }
			catch(Exception fsmeError)
			{}
			setBounds(1);
		}
		// A scale other than 1 on either axis is passed to the panel with its other entries set to
		// 0.
		if((panelView.setup.xScale != 1) || (panelView.setup.yScale != 1))
		{
			double scale[] = { panelView.setup.xScale, panelView.setup.yScale, 0, 0, 0, 0, 0 };
			panelThread.getPanel().setView(scale);
		}
		// Slots 1 to 6 are output, errors, statistics, graph, command and parser.
		if(((DisplayView.View)dspView.view.get(1)).width != 0)
		{ viewOutputs(); setBounds(2); }
		if(((DisplayView.View)dspView.view.get(2)).width != 0)
		{ viewErrors(); setBounds(3); }
		// Statistics logging is turned on before the window opens so new statistics are recorded.
		if(((DisplayView.View)dspView.view.get(3)).width != 0)
		{ pnDisplay.setStatsLogged(true); viewStatistics(); setBounds(4); }
		if(((DisplayView.View)dspView.view.get(4)).width != 0)
		{
			viewGraph();
			// The saved graph setup is copied in before the graph starts so plotting uses it.
			FsmDisposition.map(((DisplayView.View)dspView.view.get(4)).setup, graphPanel.setup);
			setBounds(5);
			graphPanel.start();
		}
		if(((DisplayView.View)dspView.view.get(5)).width != 0)
		{ viewCommandLine(); setBounds(6); }
		if(((DisplayView.View)dspView.view.get(6)).width != 0)
		{
			viewParser();
			FsmDisposition.map(((DisplayView.View)dspView.view.get(6)).setup, parserPanel.setup);
			setBounds(7);
			parserPanel.start();
		}
	}

	/**
	 * Index 1 targets the main internal frame; 2 to 7 target the log windows; e.g. index 4 uses
	 * statInternal and slot 3. Closed windows are skipped.
	 */
	private void setBounds(int index)
	{
		Internal internal = (new Internal[] { null, outputInternal, errorInternal, statInternal, graphInternal, 
			cmdInternal, parserInternal, null })[index-1];
		DisplayView.View view = (DisplayView.View)dspView.view.get(index-1);
		if(index == 1) pnInternalFrame.setBounds(view.xPixel, view.yPixel, view.width, view.height);
		else if(internal != null) internal.setBounds(view.xPixel, view.yPixel, view.width, view.height);
	}

	/**
	 * Level 1 users save to the repository; everyone else to a file.
	 */
	public void saveView()
	{
		if((fsmSecurity != null) && fsmSecurity.isValidUser(1)) saveViewRepository();
		else saveViewFile();
	}

	/**
	 * Writes the current layout to the file chosen in a save dialog, path first and values after.
	 */
	public void saveViewFile()
	{
		if(fileChooser == null) fileChooser = new JFileChooser();
		// The first line holds the target path, the rest the view data
		String text = fileChooser.showSaveDialog(pnFrame) == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile().getPath() + "\n" : "";
		// A cancelled dialog gives "", so nothing is written.
		if("".equals(text)) return;
		double view[] = mapView();
		// Values go on one line, each followed by a space.
		for(int i = 0;i < view.length;i++) text = text.concat(view[i] + " ");
		try
		{ FsmDefinitions.writeFile(text); }
		catch(Exception fsmeError)
		{}
	}

	/**
	 * A blank or cancelled name saves nothing; the layout is stored under the name for this net's
	 * id.
	 */
	public void saveViewRepository()
	{
		try
		{
			String viewName = JOptionPane.showInputDialog("Enter View Name");
			if((viewName == null) || "".equals(viewName.trim())) return;
			Object args[] = { viewName, "" + pnEmulator.getId(), mapView() };
			FsmEmulator.serverInterface.writeRepository("SetView", args);
		}
		catch(Exception fsmeError)
		{ fsmeError.printStackTrace(); }
	}

	/**
	 * Builds a DisplayView from the live windows and compresses it; the inverse of loadView.
	 */
	public double[] mapView()
	{
		dspView = new DisplayView();
		dspView.width = pnFrame.getWidth();
		dspView.height = pnFrame.getHeight();
		getBounds(1);
		double scale[] = panelThread.getPanel().getView();
		if((scale[0] != 1) || (scale[1] != 1))
		{
			((DisplayView.View)dspView.view.get(0)).setup.xScale = scale[0];
			((DisplayView.View)dspView.view.get(0)).setup.yScale = scale[1];
		}
		getBounds(2);
		getBounds(3);
		getBounds(4);
		getBounds(5);
		((DisplayView.View)dspView.view.get(4)).setup.nPlots = 0;
		// nPlots is zeroed first, so a closed graph stores no plots; an open one copies its setup.
		if(graphInternal != null) FsmDisposition.map(graphPanel.setup, ((DisplayView.View)dspView.view.get(4)).setup);
		getBounds(6);
		getBounds(7);
		((DisplayView.View)dspView.view.get(6)).setup.nSearch = 0;
		if(parserInternal != null) FsmDisposition.map(parserPanel.setup, ((DisplayView.View)dspView.view.get(6)).setup);
		return dspView.compress();
	}

	/**
	 * Inverse of setBounds: copies live bounds into the slot, leaving slots of closed windows
	 * unchanged.
	 */
	private void getBounds(int index)
	{
		Internal internal = (new Internal[] { null, outputInternal, errorInternal, statInternal, graphInternal, 
			cmdInternal, parserInternal, null })[index-1];
		DisplayView.View view = (DisplayView.View)dspView.view.get(index-1);
		if(index == 1)
		{
			view.xPixel = pnInternalFrame.getX();
			view.yPixel = pnInternalFrame.getY();
			view.width = pnInternalFrame.getWidth();
			view.height = pnInternalFrame.getHeight();
		}
		else if(internal != null)
		{
			view.xPixel = internal.getX();
			view.yPixel = internal.getY();
			view.width = internal.getWidth();
			view.height = internal.getHeight();
		}
	}

	/**
	 * Only level 1 users can delete; the choice returns through action under the Delete Views
	 * title.
	 */
	public void deleteView()
	{
		if((fsmSecurity == null) || !fsmSecurity.isValidUser(1)) return;
		try
		{
			Vector vector = (Vector)FsmEmulator.serverInterface.queryRepository("GetAllViewNames", "" + pnEmulator.getId());
			if(vector.size() == 0) return;
			String names[] = new String [vector.size()];
			int indices[] = new int [vector.size()];
			boolean isSelected[] = new boolean [names.length];
			for(int i = 0;i < names.length;i++)
			{
				String view[] = (String [])vector.get(i);
				names[i] = view[0];
				indices[i] = Integer.parseInt(view[1].trim());
			}
			closeSelection();
			(selection = new SelectionDialog(1, "Delete Views", names, 
                  null, indices, isSelected)).add(new AbstractAction() { public void actionPerformed(final ActionEvent event) { action(event); } });
			selection.setLocationRelativeTo(getDialog());
			selection.showDialog();
			selection.setVisible(true);
		}
		catch(Exception fsmeError)
		{ fsmeError.printStackTrace(); }
	}

	/**
	 * Internal window showing either sorted log lines or a given panel; when closed it sends its
	 * title to the action.
	 */
	public static class Internal extends JInternalFrame implements Serializable
	{
		public transient String title = null;
		public transient String loggedData[] = null;								
		public transient JTextArea area = new JTextArea();
		public transient JPanel panel = null;
		public transient AbstractAction action = null;

		/**
		 * Log form: the lines are sorted by date and shown in a text area.
		 */
		public Internal(String title, String loggedData[], AbstractAction action)
		{
			super(title, true, true, true, true);
			this.title = title;
			this.loggedData = loggedData;
			this.action = action;
			setupLog();
		}
		/**
		 * Panel form: the panel fills the window.
		 */
		public Internal(String title, JPanel panel, AbstractAction action)
		{
			super(title, true, true, true, true);
			this.title = title;
			this.panel = panel;
			this.action = action;
			setupGraph();
		}
		/**
		 * Sorts the lines in place by their leading date, shows them, and wires the resize and
		 * close listeners.
		 */
		public void setupLog()
		{
			DateFormat dateFormat = DateFormat.getDateInstance();
			StringTokenizer tokenizer = null;
			int index[] = new int[loggedData == null ? 0 : loggedData.length];
			long duration[] = new long[loggedData == null ? 0 : loggedData.length];
			try
			{
				for(int i = 0;i < index.length;i++)
				{
					tokenizer = new StringTokenizer(loggedData[i], "|");
       				// The first "|" field is parsed as a date; the catch wraps the whole loop, so
       				// after the first failure later lines keep time 0 and sort first.
       				duration[i] = dateFormat.parse(tokenizer.nextToken()).getTime();
     				index[i] = i;
				}
			} catch(Exception fsmeError) {}
			// Sort the entries by their leading date
			for(int i = 0;i < index.length-1;i++)
			for(int j = i+1;j < index.length;j++)
     		if(duration[j] < duration[i])
			{
				String tmp = loggedData[i];
				loggedData[i] = new String(loggedData[j]);
				loggedData[j] = new String(tmp);
				long tmpTime = duration[i];
				duration[i] = duration[j];
				duration[j] = tmpTime;
			}
          	// Appended after sorting, so the text area shows them in date order.
          	for(int i = 0;(loggedData != null) && (i < loggedData.length);i++)
			area.append(loggedData[i] + "\n");
			JScrollPane scrollPane = new JScrollPane(area);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(scrollPane, BorderLayout.CENTER);
			setTitle(title);
			setSize(400, 300);
			setLocation(200, 150);
			setVisible(true);
			addComponentListener(new ComponentAdapter() { public void componentResized(ComponentEvent event) { frameComponentResized(event); } });
			// The title is the event source, which action matches by prefix to clear the field.
			addInternalFrameListener(new InternalFrameAdapter()
			{
				public void internalFrameClosed(final InternalFrameEvent event)
				{ action.actionPerformed(new ActionEvent(title, 0, null)); }
			});
			try
			{ setSelected(true); }
			catch(Exception fsmeError)
			{}
		}
		
		public void setupGraph()
		{
			getContentPane().add(panel);
			setTitle(title);
			setSize(400, 300);
			setLocation(200, 150);
			setVisible(true);
			addComponentListener(new ComponentAdapter() { public void componentResized(ComponentEvent event) { frameComponentResized(event); } });
			addInternalFrameListener(new InternalFrameAdapter()
			{
				public void internalFrameClosed(final InternalFrameEvent event)
				{ action.actionPerformed(new ActionEvent(title, 0, null)); }
			});
			try
			{ setSelected(true); }
			catch(Exception fsmeError)
			{}
		}
		
		/**
		 * Sets the preferred size to the current size so later layouts keep the size the user
		 * chose.
		 */
		public void frameComponentResized(ComponentEvent event)
		{
			JInternalFrame target = (JInternalFrame)event.getSource();
			Dimension dimension = target.getSize();
			target.setPreferredSize(new Dimension(dimension.width, dimension.height));
			target.validate();
			target.repaint();
		}
		
		public void append(String text)
		{
			area.append(text + "\n");
		}
	}

	public transient boolean isFirst = false;

	/**
	 * Parses a device string and calls the panel handler for its type in out[0]; unknown types are
	 * only printed.
	 */
	public static void reading(PetriNetModelPanel panel, String device, int severity, int level, Date date, double value)
	{
		int[] out = FsmDefinitions.parseFsmDevice(device);
		int index = out[1];
		int newLevel = out[5];
		
		switch(out[0])
		{
			case 1:
				panel.fsmEntered(index, out[1], out[2], date);
					break;
			case 2:
				panel.fsmExited(index, out[1], out[2], date);
					break;
			case 3:
				panel.fsmTransition(index, out[1], out[2], out[3], date);
					break;
			case 4:
				panel.fsmOutput(index, out[0], out[1], out[2], out[3], out[4], date, newLevel, value);
					break;
			case 5:
				panel.fsmError(index, out[1], out[3], out[4], out[5], date, level);
					break;
			case 6:
				panel.fsmPrint(index, out[1], out[2], out[3], out[4], date, newLevel, value);
					break;
			case 7:
				panel.fsmStatistics(index, out[1], out[2], out[3], out[4], date, newLevel, value);
					break;
   			case 11:
				panel.fsmOutput(index, out[0], out[1], out[2], out[3], out[4], date, newLevel, value);
					break;
			default:
				System.out.println("FsmDisposition : Receive " + device + " : " + value);
					break;
		}
	}

	/**
	 * Unpacks a header and body pair and calls the panel handler for the type in header[0];
	 * header[1] is the index, and the method always returns null.
	 */
	public static Object messagePost(PetriNetModelDisplay display, PetriNetModelPanel panel, Object dataExchange)
	{
		try
		{
     		ExpressionObject data[] = (ExpressionObject[])dataExchange;
			double header[] = data[0].compressObject();
			double body[] = data[1].compressObject();

			int out[] = new int[header.length];
     		int index = (int)header[1];

			// Every header entry is shifted up by one for the demo call, e.g. [3, 2, 0] becomes
			// [4, 3, 1].
			for(int i = 0;i < out.length;i++)
			out[i] = (int)header[i]+1;

			// Types 4 and 11 share the output handler, and 8 to 10 the setting handler; unknown
			// types fall through to the demo call only.
			switch((int)header[0])
			{
				case 1:
					panel.fsmEntered(index, (int)header[2], (int)header[3], new Date());
						break;
				case 2:
					panel.fsmExited(index, (int)header[2], (int)header[3], new Date());
						break;
				case 3:
					panel.fsmTransition(index, (int)header[2], (int)header[3], (int)header[4], new Date());
						break;
				case 4:
				case 11:
					panel.fsmOutput(index, (int)header[0], (int)header[2], (int)header[3], 
						(int)header[4], (int)header[5], new Date(), body);
						break;
				case 5:
					panel.fsmError(index, (int)header[2], (int)header[4], (int)header[5], 
						(int)header[6], new Date(), (int)header[14]);
						break;
				case 6:
					panel.fsmPrint(index, (int)header[2], (int)header[3], (int)header[4], 
						(int)header[5], new Date(), body);
						break;
				case 7:
					panel.fsmStatistics(index, header, new Date(), body);
						break;
      			case 8:
				case 9:
				case 10:
					panel.fsmSetting(index, (int)header[0], (int)header[4], (int)header[5], 
						(int)header[6], (int)header[7], new Date(), body);
						break;
      			case 13:
					panel.fsmExternal(index, (int)header[2], (int)header[3], (int)header[4], 
						(int)header[5], (int)header[6], (int)header[7], (int)header[8], 
                    	new Date(), body);
						break;
            	case 14:
					panel.fsmAction(index, (int)header[2], (int)header[3], (int)header[4], 
						new Date());
						break;
			}
			// Runs for every message type, including ones no case handles.
			panel.fsmDemoMode(index, out);
		}
		catch(Exception error) { error.printStackTrace(); }
		return null;
	}

	/**
	 * Status, progress start and progress end are server commands on pnFrame; failures are
	 * ignored.
	 */
	public void setStatusText(String text)
	{ try {FsmEmulator.serverInterface.execute("SetText:Status: " + text, pnFrame);} catch(Exception error) {} }
		
	public void startProgress()
	{ try {FsmEmulator.serverInterface.execute("SetProgress:true", pnFrame); } catch(Exception error) {} }

	public void endProgress()
	{ try {FsmEmulator.serverInterface.execute("SetProgress:false", pnFrame); } catch(Exception error) {} }

	public void pln(String out) { System.out.println(out); }
}
