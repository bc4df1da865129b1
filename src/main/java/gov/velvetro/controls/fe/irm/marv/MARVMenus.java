/*
 * Builds the frame's Swing actions and registers each one in the frame's ActionMap under a string
 * key, so menu items and other components can fetch them by that key. Some actions only open a
 * page in the default browser. The rest read or change state held by the shared MARVFrame: its
 * connection, joystick, forward slider range, plot window, sound and logging flags, trigger delay
 * and controller test. Each action works on the frame as it is when the action fires, not as it
 * was when init ran.
 */
package gov.velvetro.controls.fe.irm.marv;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;

public class MARVMenus implements MARVConstants {

    /**
     * The one frame every action reads and changes; each action looks this field up when it fires,
     * not when it is built.
     */
    MARVFrame frame;

    public MARVMenus(MARVFrame f) {
	this.frame = f;
	// init must run after frame is assigned, because it ends by calling frame.getActionMap().
	init();
    }

    void init() {

	// Browser actions hand a fixed URI to Desktop.browse; a desktop without browse support, a bad
	// URI or an I/O error is printed and swallowed, so a failed click leaves the rest of the UI
	// working.
	AbstractAction HelpAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    try {
			Desktop.getDesktop().browse(new URI( "http://docs.example/JavaHelp/MARV/help/MARV/overview.html"));
		    } catch (Exception ex) {
			ex.printStackTrace();
		    }
		}
	    };
	AbstractAction StartAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent ae) {
		    frame.connect();
		}
	    };
	AbstractAction StopAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    // StartAction calls the frame's connect() method, while this action uses the frame's
		    // field of the same name to close its sockets.
		    frame.connect.closeSockets();
		}
	    };
	AbstractAction DebugAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    // The cast requires the event to come from a JCheckBoxMenuItem; any other source
		    // throws ClassCastException before the flag changes.
		    JCheckBoxMenuItem box = (JCheckBoxMenuItem) e.getSource();
		    // The global ClassBugs flag simply follows the box's tick, and PlaySound checks the
		    // same flag to echo file names.
		    if (box.isSelected())
			ClassBugs.setClassBugs(true);
		    else
			ClassBugs.setClassBugs(false);
		    System.out.println("Debug = " + ClassBugs.isClassBugs());
		}
	    };
	AbstractAction marvcameraAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    try {
			Desktop dt = Desktop.getDesktop();
			dt.browse(new URI( "http://camera-1.example"));
		    } catch (Exception ae) { 
			ae.printStackTrace();
		    }
		}
	    };
	AbstractAction marv2tunnelAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    try {
			Desktop dt = Desktop.getDesktop();
			dt.browse(new URI("http://203.0.113.10"));
		    } catch (Exception ae) { 
			ae.printStackTrace();
		    }
		}
	    };

	AbstractAction tunnelarmAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    try {
			try {
			    Desktop dt = Desktop.getDesktop();
			    dt.browse(new URI("http://203.0.113.11"));
			} catch (Exception ae) { 
			    ae.printStackTrace();
			}
		    } catch (Exception ae) { ae.printStackTrace();}
		}
	    };
	AbstractAction marv3camAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    try {
			Desktop dt = Desktop.getDesktop();
			dt.browse(new URI("http://camera-3.example"));
		    } catch (Exception ae) { 
			ae.printStackTrace();
		    }
		}
	    };
	AbstractAction cameraAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    // Only machine 1 gets the camera control window; for any other value of the static
		    // MARVFrame.machine the action does nothing, and StatusPanel uses the same test for
		    // its extra sensor rows.
		    if (MARVFrame.machine == 1)
			new CameraControlFrame(frame);
		}
	    };
	AbstractAction enableJoyAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    // Passing false to disableJoyStick turns the joystick back on.
		    frame.disableJoyStick(false);
		}
	    };
	// The four throttle actions set the forward slider's range: t100 gives -50 to 100, t75 gives
	// -50 to 75, t50 gives -40 to 50 and t25 gives -20 to 25.
	AbstractAction t100Action = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    frame.forwardSlider.setMaximum(100);
		    frame.forwardSlider.setMinimum(-50);
		}
	    };
	AbstractAction t75Action = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    frame.forwardSlider.setMaximum(75);
		    frame.forwardSlider.setMinimum(-50);
		}
	    };
	AbstractAction t50Action = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    frame.forwardSlider.setMaximum(50);
		    frame.forwardSlider.setMinimum(-40);
		}
	    };
	AbstractAction t25Action = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    frame.forwardSlider.setMaximum(25);
		    frame.forwardSlider.setMinimum(-20);
		}
	    };
	AbstractAction startAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    // Each use makes a new plot window, which its own constructor already shows at 300 by
		    // 200, and replaces the frame's reference to any earlier one.
		    frame.plot = new MARVPlot();
		    Point p = frame.getLocation();
		    Dimension d = frame.plot.getSize();
		    // The plot sits just left of the frame with tops aligned: a frame at (400, 100) and a
		    // plot 300 wide put the plot at (100, 100); a frame nearer the left edge gives a
		    // negative x.
		    frame.plot.setLocation(p.x - d.width, p.y);
		    // plotStarted is set only after frame.plot holds the new window.
		    frame.plotStarted = true;
		}
	    };
	AbstractAction scrollAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    // This uses frame.plot, so a plot must already exist, such as one made by startAction.
		    frame.plot.scrollPlot(true);
		}
	    };
	AbstractAction sndEnableAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    frame.soundEnabled = true;
		}
	    };
	AbstractAction sndDisableAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    frame.soundEnabled = false;
		}
	    };
	AbstractAction logEnableAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    frame.startLog();
		}
	    };
	AbstractAction logDisableAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    // The flag is cleared before the job is stopped, and a failure while stopping is
		    // printed but leaves the flag false.
		    frame.logging = false;
		    try {
			frame.job.stop();
		    } catch(Exception je) { 
			je.printStackTrace();
		    }
		}
	    };
	AbstractAction trigDelayAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    frame.setTrigDelay();
		}
	    };
	AbstractAction testStartAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    // Each start first stops the earlier test, then builds a new ControllerTest on the
		    // current connection.
		    if (frame.test != null)
			frame.test.stopTest();
		    frame.test = new ControllerTest(frame.connect);
		    frame.test.start();
		}
	    };
	AbstractAction testStopAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    frame.test.stopTest();
		}
	    };

	// Keys are compared as exact strings, so StartAction (connect) and startAction (open plot) are
	// different entries, and the joystick action is stored as EnableJoyAction rather than under
	// its variable's name.
	ActionMap am = frame.getActionMap();
	am.put("HelpAction", HelpAction);
	am.put("StartAction", StartAction);
	am.put("StopAction", StopAction);
	am.put("DebugAction", DebugAction);
	am.put("marvcameraAction", marvcameraAction);
	am.put("marv2tunnelAction", marv2tunnelAction);
	am.put("tunnelarmAction", tunnelarmAction);
	am.put("marv3camAction", marv3camAction);
	am.put("cameraAction", cameraAction);  
	am.put("EnableJoyAction", enableJoyAction);
	am.put("t100Action", t100Action);
	am.put("t75Action", t75Action);
	am.put("t50Action", t50Action);
	am.put("t25Action", t25Action);
	am.put("startAction", startAction);
	am.put("scrollAction", scrollAction);
	am.put("sndEnableAction", sndEnableAction);
	am.put("sndDisableAction", sndDisableAction);
	am.put("logEnableAction", logEnableAction);
	am.put("logDisableAction", logDisableAction);
	am.put("trigDelayAction", trigDelayAction);
	am.put("testStartAction", testStartAction);
	am.put("testStopAction", testStopAction);
    }
}
