/*
 * Starts the application and shows a fixed-size frame with three tabs, PreAcc, LE Linac and
 * Klystrons, each built by its panel's creatPanel. The frame also holds static settings that
 * TripPlot reads when a plot is started: the time window in minutes, the sample period in ms and
 * the DaqUser passed to data jobs. Actions registered in the frame's ActionMap change those
 * settings. A change only affects plots started afterwards, since TripPlot reads the values while
 * building its charts.
 */
package gov.velvetro.controls.fe.irm.TripDisplay;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTabbedPane;

public class TripDisplayFrame extends JControlsFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Assigned as the last step of the constructor, after the frame is shown; TripPlot passes it
	 * to JobControl.startJob.
	 */
	static DaqUser user;
	/**
	 * Plot time window in minutes, 60 unless an action changes it.
	 */
	static int timeMin = 60;
	/**
	 * Sample period in milliseconds, 3000 unless an action changes it.
	 */
	static int dataRateMs = 3000;

	public TripDisplayFrame(String[] args) {
		super();
		// When ClassBugs tracing is on, the arguments are stored and a trace is printed for this
		// class.
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0] = args;
			ClassBugs.printTrace(this.getClass(), "FTPFrame");
		}
        // Casts the event source to JCheckBoxMenuItem, so it only works when bound to such an
        // item; ClassBugs tracing follows that item's ticked state.
        AbstractAction debugAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	if (((JCheckBoxMenuItem)e.getSource()).isSelected())
            		ClassBugs.setClassBugs(true);
                else
                	ClassBugs.setClassBugs(false);
            }
        };
        // The time-window actions set 5, 60, 240, 480 or 1440 minutes.
        AbstractAction Min5Action = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
                timeMin = 5; 
            }
        };
        AbstractAction HourAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	timeMin = 60; 
            }
        };
        AbstractAction Hour4Action = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	timeMin = 240; 
            }
        };
        AbstractAction Hour8Action = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	timeMin = 480; 
            }
        };
        AbstractAction Hour24Action = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	timeMin = 1440; 
            }
        };
        // The rate actions set 3000, 1000, 200 or 66 ms; 66 ms gives about 15 samples a second.
        AbstractAction Sec3Action = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	dataRateMs = 3000; 
            }
        };        
        AbstractAction Sec1Action = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	dataRateMs = 1000; 
            }
        };
        AbstractAction Hz5Action = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	dataRateMs = 200; 
            }
        };
        AbstractAction Hz15Action = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	dataRateMs = 66; 
            }
        };
        // The actions are registered under these string keys, so renaming a key breaks anything
        // that looks the action up by that key.
        ActionMap amap = getActionMap();
        amap.put("DebugAction", debugAction);
        amap.put("Min5Action", Min5Action);
        amap.put("HourAction", HourAction);
        amap.put("Hour4Action", Hour4Action);
        amap.put("Hour8Action", Hour8Action);
        amap.put("Hour24Action", Hour24Action);
        amap.put("Sec3Action", Sec3Action);
        amap.put("Sec1Action", Sec1Action);
        amap.put("Hz5Action", Hz5Action);
        amap.put("Hz15Action", Hz15Action);
		// The tabs are added before pack so the frame is sized to them.
		addTabbedPanes(getContentPane());
		pack();
		setResizable(false);
		setVisible(true);
		user = (DaqUser)ApplicationManager.getDaqUser();
	}

	/** Main entry point */
	public static void main(String[] args) {
		// ApplicationManager is initialized before the frame is built; the constructor later asks
		// it for the DaqUser.
		ApplicationManager.init(args);
		new TripDisplayFrame(args);
	}

	/**
	 * The panels are not kept as fields; their listeners on the built components keep them
	 * reachable.
	 */
	private void addTabbedPanes(Container pane) {
		PreAccPanel preAccPanel = new PreAccPanel();
		LEPanel leLinacPanel = new LEPanel();
		KlystronPanel klystronPanel = new KlystronPanel();
		JTabbedPane tabbedPanel = new JTabbedPane();
		tabbedPanel.addTab("PreAcc", preAccPanel.creatPanel());
		tabbedPanel.addTab("LE Linac", leLinacPanel.creatPanel());
		tabbedPanel.addTab("Klystrons", klystronPanel.creatPanel());;
		pane.add(tabbedPanel);
	}
	
}
