/*
 * Hosts a protection-system view with a control row on top and a content area below, and rebuilds
 * both whenever a view or time selection changes. View 0 shows a state machine display loaded from
 * the FSM database. When setup.launchFsm is set, that display is animated by a device reader plus
 * a timer that calls run every setup.displayRate. Any other view shows an FsmConditions panel
 * built from 32 stored values. run passes new readings through map and handleEntry, which post
 * enter and transition messages to the display. Start and Stop write a control setting after a
 * privilege check and confirmation, and close stops the reader and timer before each rebuild.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.applications.FsmDisposition.FsmDisposition;
import gov.velvetro.controls.applications.FsmDisposition.FsmDispositionPanel;
import gov.velvetro.controls.applications.PelletronModeController.Security;
import gov.velvetro.controls.applications.PelletronModeController.Settings;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.ReadDevices;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** This Class extends GenericPanel
  * Implements the Fsm Panel for the PelletronProtectionSystem application
  */

public class FsmPanel extends GenericPanel {

    private Setup setup = null;
    private Security security = null;
    /**
     * Index into the View list. 0 selects the state machine display, and 1 onward selects the
     * stored condition views. It starts at 1.
     */
    private int view = 1;
    /**
     * Selected entry shown in all three Time boxes, so each row from setup.getTimes() must have
     * more than timId entries.
     */
    private int timId = 0;

    public FsmPanel(Setup setup, Security security, AbstractAction action) {
	super();
	this.setup = setup;	
	this.security = security;
	global = action;
	setupPanel();
    }

    private void setupPanel() {
	font = new Font("SansSerif", Font.BOLD, 10);
	action =  new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
		FsmPanel.this.action(e);
	    }
	};
	// removeAll drops the old rows, so a rebuild after a selection change does not stack new
	// panels on top of old ones.
	removeAll();
	setLayout(new BorderLayout());	
	setupUpperPanel();
	setupLowerPanel();
    }

    private double[][] viewData = null;
    private void setupUpperPanel() {
	JPanel panel = new JPanel(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();

	// View data is re-read from setup on each rebuild, and setupLowerPanel indexes into this same
	// copy.
	viewData = setup.getViewData();
	String[] views = setup.getViews(viewData);
	String[][] times = setup.getTimes();
	panel.add(label(" View", 100, 20), grid(c, 0, 1, 0));
	panel.add(box("View", views[view], views, "", 200, 20), grid(c, 1, 2, 0));
	panel.add(button("Start", "Start", 100, 20), grid(c, 3, 1, 0));
	panel.add(box("Time0", times[0][timId], times[0], "", 100, 20), grid(c, 4, 1, 0));
	panel.add(label(" Updated", 100, 20), grid(c, 5, 1, 0));
	panel.add(box("Time1", times[1][timId], times[1], "", 100, 20), grid(c, 6, 1, 0));
	panel.add(button("Stop", "Stop", 100, 20), grid(c, 7, 1, 0));
	panel.add(box("Time2", times[2][timId], times[2], "", 100, 20), grid(c, 8, 1, 0));
	panel.add(button("Close", "Close", 100, 20), grid(c, 9, 1, 0));
	add(panel, "North");
    }

    private void setupLowerPanel() {

	// Stops any reader and timer left from an earlier view 0 display before the content is
	// replaced. Without this they would keep posting to a display that is no longer shown.
	close();

	try {
	    if(view == 0) {
		double[][] data = FsmDataBaseHandler.read(setup.fsmName);
		FsmEmulator fsmEmulator = new FsmEmulator();
		FsmDisplay fsmDisplay = new FsmDisplay();
		int[] size =
		{
		    fsmEmulator.expand(data[0], 0),
		    fsmDisplay.expand(data[1], 0)
		};
		fsm = new FsmDispositionPanel(true, 0, fsmDisplay, 460, 360);
		fsm.setAction(new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
			FsmPanel.this.action(e);
		    }
		});

		fsm.setJobStarted(3);
		fsm.setFsm(fsmEmulator);
		if(setup.launchFsm)
		    startPersistentJob(setup.fsmId);

		add(new JScrollPane(fsm), "Center");

	    } else {
		close();

		int[] len = { setup.getNviews(viewData[0]), setup.getNviews(viewData[1]) };
		// The views after 0 list the condition-0 entries first, then the condition-1 entries.
		// Example: with len {3, 2}, view 4 gives type 1 and vew 0, and view 2 gives type 0 and vew
		// 1.
		int type = (view <= len[0]) ? 0 : 1;
		int vew = (type == 0) ? (view - 1) : (view - len[0] - 1);
		// Each stored view is 32 values starting one past 32*vew in its row, matching
		// FsmConditions' 16 readings plus 16 limits. When that type has no stored views, the empty
		// array makes FsmConditions read live instead.
		double[] data = new double[(len[type] == 0) ? 0 : 32];
		for(int ii = 0; ii < data.length; ii++)
		    data[ii] = viewData[type][32 * vew + ii + 1];

		add(new JScrollPane(new FsmConditions(type, data)), "Center");
	    }
	} catch(Exception ex) {}
    }

    private void action(ActionEvent e) {
	Object src = e.getSource();

	if(src instanceof JButton) {
	    JButton button = (JButton) src;
	    String name = button.getName();

	    // Buttons and boxes are told apart by the name prefix given when they were built. Close
	    // only reports "Closed:.FSM" to the global action.
	    if(name.startsWith("Close"))
		global("Closed:.FSM");
	    else if(name.startsWith("Start")) {
		start();
	    } else if(name.startsWith("Stop")) {
		stop();
	    }

	} else if(src instanceof JComboBox) {
	    JComboBox box = (JComboBox) src;
	    String name = box.getName();

	    if(name.startsWith("View")) {
		// A view or time change rebuilds the whole panel. That stops any live reading and, for
		// view 0, may start a new one.
		view = box.getSelectedIndex();
		setupPanel();
	    } else if(name.startsWith("Time")) {
		timId = box.getSelectedIndex();
		setupPanel();
	    }
	}
    }

    private void start() {

	// Both start and stop require privilege 0 and a Yes answer. No, Cancel or closing the dialog
	// aborts.
	if(!security.isVerified(0)) {
	    JOptionPane.showMessageDialog(this, "User does not have this privilege");
	    return;
	}
	if(JOptionPane.showConfirmDialog(this, "Restart Fsm?") != JOptionPane.YES_OPTION)
	    return;

	try {
	    Settings settings = new Settings((DaqUser) ApplicationManager.getDaqUser(true));
	    // Restart writes 2 and stop writes 1. A nonzero status is shown in hex, and zero is logged
	    // through the global action.
	    int status = settings.control(203814, 2);

	    if(status != 0) JOptionPane.showMessageDialog(this, "Setting Failed : " + Integer.toHexString(status));
	    if(status == 0) global("Log:Fsm Restarted");
	} catch(Exception ex) {
	    JOptionPane.showMessageDialog(this, ex);
	}
    }

    private void stop() {

	if(!security.isVerified(0)) {
	    JOptionPane.showMessageDialog(this, "User does not have this privilege");
	    return;
	}
	if(JOptionPane.showConfirmDialog(this, "Stop Fsm?") != JOptionPane.YES_OPTION)
	    return;

	try {
	    Settings settings = new Settings((DaqUser) ApplicationManager.getDaqUser(true));
	    int status = settings.control(203814, 1);

	    if(status != 0) JOptionPane.showMessageDialog(this, "Setting Failed : " + Integer.toHexString(status));
	    if(status == 0) global("Log:Fsm Stopped");
	} catch(Exception ex) {
	    JOptionPane.showMessageDialog(this, ex);
	}
    }

    public void close() {

	// Works with nothing running, and errors while stopping are ignored.
	try {
	    if(readDevices != null) readDevices.stop();
	    if(task != null) task.cancel();
	} catch(Exception ex) {}
    }

    private transient FsmDispositionPanel fsm = null;
    private transient ReadDevices readDevices = null;
    private transient double[] persistentData = null;
    private transient Task task = null;
    private transient int[] set = null;
    protected transient HashMap readingDevices = null;

    /**
     * Replaces any running reader with one for this FSM id's reading map. It then schedules run on
     * a new Timer, first after 10 ms and then every setup.displayRate ms. set and readingDevices
     * are kept because run looks its readings up through them.
     */
    private void startPersistentJob(int id) throws Exception {
	try {
	    set = FsmDataBaseHandler.getOacSetup();
	    readingDevices = ComputeThread.getReadingMap(false, id, set, 0, 0);

	    if(readDevices != null) readDevices.stop();

	    readDevices = new ReadDevices((DaqUser) ApplicationManager.getDaqUser(true),
		    readingDevices, setup.displayRate);

	    readDevices.start();

	    Timer timer = new Timer();
	    task = new Task(this);
	    timer.schedule(task, 10, setup.displayRate);
	} catch(Exception ex) {
	    throw ex;
	}
    }

    /**
     * Forwards each timer tick to the panel's run, so run executes on the Timer thread, not the
     * Swing event thread.
     */
    public class Task extends TimerTask {
	private transient FsmPanel panel = null;

	public Task(FsmPanel panel) {
	    this.panel = panel;	    
	}

	public void run() {
	    panel.run();
	}
    }

    /**
     * data[0] of the last processed reading. 0 means nothing has been processed yet, which
     * handleEntry treats as the first pass.
     */
    private double last = 0;
    public void run() {
	// The key must match how ReadDevices named the entry for this FSM. Element 1 of the stored
	// Object[] holds the latest readings.
	String key = ReadDevices.getUniqueString(set[5], 12, 
		4 * setup.fsmId, 40);
	Object[] object = (Object[]) readingDevices.get(key);
	double[] data = map((double[]) object[1]);

	// Acts only when data[0] changes between ticks. handleEntry runs before last is updated
	// because it checks last == 0 to detect the first pass.
	if(last != data[0]) {

	    handleEntry(data);

	    last = data[0];
	    // Mapped entries 1-9 fill slots 0-8, entry 9 is repeated in slot 14, and the other slots
	    // stay zero.
	    double[] from = new double[16];
	    for(int ii = 0; ii < 9; ii++)
		from[ii] = data[ii + 1];
	    from[14] = data[9];
	    FsmDisposition.messagePost(null, fsm, 
		    createMatrix(from, 
			ComputeThread.getMatchedData(false, readingDevices, from)));
	}
    }

    private double lastState = 0.0;
    private void handleEntry(double[] data) {
	// Only data[1] values 1, 4 and 11 give a state to follow, and all three read it from data[4].
	// Any other value gives -1.
	int index = (data[1] == 1) ? 4 : (data[1] == 4) ? 4 : (data[1] == 11) ? 4 : -1;

	// With no state and nothing processed yet, only an enter message, whose first entry is 1, is
	// posted.
	if((index == -1) && (last == 0)) {	     
	    double[] enter = new double[] 
		{ 1, 0,	0,      0,      0,      0,      0,      0,      0,      0,      
		    0,      0,      0,      0,      0,      0 };
	    FsmDisposition.messagePost(null, fsm, 
		    createMatrix(enter, 
			ComputeThread.getMatchedData(false, readingDevices, enter)));
	    // Each sleep blocks the Timer thread for a second, which delays the next tick.
	    try { Thread.sleep(1 * 1000);} catch(Exception ex) {}
	    return;
	} else if(index == -1) return;

	double state = data[index];
	// First pass: an enter message, then after a second a transition (first entry 3) from 0 to the
	// current state. Later passes post a transition from lastState only when the state has
	// changed.
	if((last == 0)) {
	    double[] enter = new double[] 
		{ 1, 0,  0, 0, 0, 0,      0,      0,      0,      0,
		    0,      0,      0,      0,      0,      0 };

	    double[] trans = new double[] 
		{ 3, 0, 0, 0, state, 0, 0,      0,      0,      0,      
		    0,      0,      0,      0,      0,      0 };

	    FsmDisposition.messagePost(null, fsm, 
		    createMatrix(enter, 
			ComputeThread.getMatchedData(false, readingDevices, enter)));
	    try { Thread.sleep(1 * 1000);} catch(Exception ex) {}

	    FsmDisposition.messagePost(null, fsm, 
		    createMatrix(trans, 
			ComputeThread.getMatchedData(false, readingDevices, trans)));
	} else if(state != lastState) {
	    double[] trans = new double[] 
		{ 3, 0, 0, lastState, state, 0, 0,      0,      0,      0,      
		    0,      0,      0,      0,      0,      0 };

	    FsmDisposition.messagePost(null, fsm, 
		    createMatrix(trans, 
			ComputeThread.getMatchedData(false, readingDevices, trans)));
	    try { Thread.sleep(1 * 1000);} catch(Exception ex) {}
	}
	// Updated on every pass that found a state, so the next change is reported from this value.
	lastState = state;
    }

    /**
     * Example: {a, b, c, d, e} becomes {a, b, 0, c, d}, with slot 2 left at zero.
     */
    private double[] map(double[] data) {
	double[] map = new double[data.length];
	map[0] = data[0];
	map[1] = data[1]; 
	// entries from index 2 on move up one slot; the last entry is dropped
	for(int ii = 2; ii < data.length - 1; ii++)
	    map[ii + 1] = data[ii];

	return(map);
    }

    /**
     * Wraps the target vector and the matched data as two 1-by-n matrix objects for
     * FsmDisposition.messagePost. Returns null if building them throws.
     */
    public Object createMatrix(double[] to, double[] data) {
	try {
	    final int[][] dim = 
	    {
		{ 1, to.length      },
		{ 1, data.length    }
	    };

	    DefaultMatrixExpressionObject[] matrix = 
	    {
		new DefaultMatrixExpressionObject(dim[0], to),
		new DefaultMatrixExpressionObject(dim[1], data)
	    };
	    return(matrix);
	} catch(Exception ex) {}
	return(null);
    }
}
