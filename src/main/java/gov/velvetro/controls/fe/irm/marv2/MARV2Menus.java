/*
 * Builds the Swing actions that drive a MARV2Frame and registers each one under a string key in
 * the frame's action map, all once from the constructor. The actions cover connecting to the
 * default or a typed address, launching camera viewers as external processes, switching between
 * motor and arm control, setting the forward slider range, opening and scrolling the plot window,
 * sound and logging, the controller test, and per-joint arm step sizes. Each action reads or
 * writes the shared frame's fields directly when it fires.
 */
package gov.velvetro.controls.fe.irm.marv2;

import gov.velvetro.controls.applications.appix.browser.helpers.WindowsHelper;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JOptionPane;

/**
 * Menu actions for MARV2, registered in the frame's action map.
 */

public class MARV2Menus {

	/**
	 * Owning frame; every action reaches it through this field, so it must be set before init
	 * runs.
	 */
	MARV2Frame frame;
	/**
	 * Default address used by driveAction; changeIPAction connects to the typed address without
	 * storing it here.
	 */
	static String ipName = "marv-link.example";
	/**
	 * URLs handed to WindowsHelper.getCommand to build the command that each camera action runs.
	 */
	static final String DRIVECAM = "http://drive-cam.example";
	static final String ARMCAM   = "http://arm-cam.example";
	
	/**
	 * Stores the frame first because init's actions and its getActionMap call both need it.
	 */
	public MARV2Menus(MARV2Frame f){
		
		frame = f;
		init();
	}
	
	void init() {
	
		
		// Sets the frame's marv2 flag and then connects to ipName.
		AbstractAction driveAction   = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				frame.marv2 = true;
				frame.connect(ipName);
			}
		};
		
		AbstractAction changeIPAction   = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				// showInputDialog returns null on Cancel, and then nothing happens; a blank entry
				// still returns an empty string and is passed to connect.
				String s = JOptionPane.showInputDialog(
			                frame,
			                "Enter new IP\nExample: 203.0.113.0",
			                "IP Change",JOptionPane.PLAIN_MESSAGE);
				if(s != null)
					frame.connect(s);
			}
		};
		
		AbstractAction marvcameraAction = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				try {
					// A new command string is built on each click and exec starts it as a separate
					// process; any failure is only printed, with nothing shown to the user.
					WindowsHelper wh = new WindowsHelper();
					String s = wh.getCommand(1,DRIVECAM);
			
					Runtime.getRuntime().exec(s);       				
				} catch(Exception ae) {
					ae.printStackTrace();
				}
			}
		};

		// Runs the same drive camera command as marvcameraAction.
		AbstractAction marv2driveAction = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				try {
					WindowsHelper wh = new WindowsHelper();
					String s = wh.getCommand(1,DRIVECAM);
			
					Runtime.getRuntime().exec(s);
				}
				catch(java.lang.Exception ae){
					ae.printStackTrace();
				}
			}
		};

		// Same launch pattern as the drive camera, but with ARMCAM.
		AbstractAction armAction   = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				try {
					try {
						WindowsHelper wh = new WindowsHelper();
						String s = wh.getCommand(1,ARMCAM);
			    
						Runtime.getRuntime().exec(s);   				
					} catch(Exception ae) {
						ae.printStackTrace();
					}
				}
				catch(java.lang.Exception ae){
					ae.printStackTrace();
				}
			}
		};
		
		// Also runs the drive camera command.
		AbstractAction marv2tunnelAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				try {
					WindowsHelper wh = new WindowsHelper();
					String s = wh.getCommand(1,DRIVECAM);
			
					Runtime.getRuntime().exec(s);
				}
				catch(java.lang.Exception ae){
					ae.printStackTrace();
				}
			}
		};
		
		// Switches to motor mode, clears arm mode, then calls the connection's setSpeed with 0 and
		// 0.0.
		AbstractAction motorAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				frame.motors = true;
				frame.arm =false;
				frame.connect.setSpeed(0, 0.0);
			}
		};
		
		// Only flips the two mode flags; nothing is sent.
		AbstractAction armControlAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				frame.motors = false;
				frame.arm = true;
			}
		};
		
		// The three throttle actions all keep the reverse limit at -50 and change only the forward
		// maximum; here the slider spans -50 to 100.
		AbstractAction t100Action  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				frame.forwardSlider.setMaximum(100);
				frame.forwardSlider.setMinimum(-50);
				
			}
		};

		AbstractAction t75Action  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				frame.forwardSlider.setMaximum(75);
				frame.forwardSlider.setMinimum(-50);
				
			}
		};
		
		AbstractAction t50Action  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				frame.forwardSlider.setMaximum(50);
				frame.forwardSlider.setMinimum(-50);
				
			}
		};
		
		AbstractAction startAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				// Each click opens a new plot window and frame.plot then refers only to the newest
				// one.
				frame.plot = new MARV2Plot();
				Point p = frame.getLocation();
				Dimension d = frame.plot.getSize();
				// Places the plot just left of the main frame: with the frame at x=400 and the
				// plot's fixed 300-pixel width, the plot sits at x=100, same y.
				frame.plot.setLocation((p.x-d.width),p.y);
				frame.plotStarted = true;
			}
		};
		
		AbstractAction scrollAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				// Expects frame.plot to have been set by startAction; no action here passes false
				// to turn scrolling off.
				frame.plot.scrollPlot(true);
			}
		};
		
		AbstractAction sndEnableAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				frame.soundEnabled = true;
				// A new PlaySound is created on every enable.
				frame.playSound =  new PlaySound();
			}
		};

		AbstractAction sndDisableAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				frame.soundEnabled = false;
			}
		};
		
		AbstractAction logEnableAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { 
				frame.startLog();
			}
		};
		
		AbstractAction logDisableAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// The flag is cleared before stopping the job, so logging stays off even if stop
				// throws; the exception is only printed.
				frame.logging = false;
				try {
					frame.job.stop();
					
				}catch(Exception je) {
					je.printStackTrace();
				}
			}
		};	
		
		AbstractAction trigDelayAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.setTrigDelay();
			}
		};	
		
		AbstractAction testStartAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// Each start first stops the earlier test, then makes a new test on the current
				// connection.
				if (frame.test != null)
					frame.test.stopTest();
				frame.test = new ControllerTest(frame.connect);
				frame.test.start();
			}
		};
		
		AbstractAction testStopAction  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// Expects a test started earlier by testStartAction.
				frame.test.stopTest();
			}
		};
		
		// RobotArm.setSpeed maps joint 1 to 5 onto body, shoulder, elbow, wrist and hand and
		// stores a static step shared by all RobotArm instances; moveArm adds or subtracts that
		// step within 0 to 255, so Fast (5) moves the body from 127 to 132.
		AbstractAction bodySlow  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(1,1);
			}
		};

		AbstractAction bodyMed  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(1,3);
			}
		};
		
		AbstractAction bodyFast  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(1,5);
			}
		};
		
		// Shoulder through hand use the same 1, 3 and 5 steps; in moveArm these joints move on
		// directions 1 and -1, while the body moves on 8 and 6.
		AbstractAction shoulderSlow  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(2,1);
			}
		};

		AbstractAction shoulderMed  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(2,3);;
			}
		};
		
		AbstractAction shoulderFast  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(2,5);
			}
		};
		
		AbstractAction elbowSlow  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(3,1);
			}
		};

		AbstractAction elbowMed  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(3,3);;
			}
		};
		
		AbstractAction elbowFast  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(3,5);
			}
		};
		
		AbstractAction wristSlow  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(4,1);
			}
		};

		AbstractAction wristMed  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(4,3);;
			}
		};
		
		AbstractAction wristFast  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(4,5);
			}
		};
		
		AbstractAction handSlow  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(5,1);
			}
		};

		AbstractAction handMed  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(5,3);;
			}
		};
		
		AbstractAction handFast  = new AbstractAction() { 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				frame.robotArm.setSpeed(5,5);
			}
		};

		// Menu items or key bindings find actions by these exact keys; putting the same key twice
		// would replace the earlier action.
		ActionMap am = frame.getActionMap();

		am.put("driveAction", driveAction);	
		am.put("changeIPAction", changeIPAction);
		am.put("marvcameraAction", marvcameraAction);
		am.put("marv2driveAction", marv2driveAction);
		am.put("armAction", armAction);
		am.put("marv2tunnelAction", marv2tunnelAction);
		am.put("motorAction", motorAction);
		am.put("armControlAction", armControlAction);
		am.put("t100Action", t100Action);
		am.put("t75Action", t75Action);
		am.put("t50Action", t50Action);
		am.put("startAction", startAction);
		am.put("scrollAction", scrollAction);
		am.put("sndEnableAction", sndEnableAction);
		am.put("sndDisableAction", sndDisableAction);
		am.put("logEnableAction", logEnableAction);
		am.put("logDisableAction", logDisableAction);
		am.put("trigDelayAction", trigDelayAction);
		am.put("testStartAction", testStartAction);
		am.put("testStopAction", testStopAction);
		
		am.put("bodySlow", bodySlow);
		am.put("bodyMed", bodyMed);
		am.put("bodyFast", bodyFast);
		am.put("shoulderSlow", shoulderSlow);
		am.put("shoulderMed", shoulderMed);
		am.put("shoulderFast", shoulderFast);
		am.put("elbowSlow", elbowSlow);
		am.put("elbowMed", elbowMed);
		am.put("elbowFast", elbowFast);
		am.put("wristSlow", wristSlow);
		am.put("wristMed", wristMed);
		am.put("wristFast", wristFast);
		am.put("handSlow", handSlow);
		am.put("handMed", handMed);
		am.put("handFast", handFast);
	}
}
