/*
 * Builds one button per node name on the frame's button panel and keeps recoloring them from
 * polled up-time values. setLabel must come first. createButtons then fills the shared names,
 * nodeInfo and periods arrays and opens the first node's server. run then loops on its own thread,
 * calling upDate about every 21 seconds while the frame is in its normal state. stop and update
 * are flags that run reads and other callers set.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class UpDateButtons implements Runnable {
// properties 

	NodePollFrame frame;
	JPanel panel;
	JButton[] buttons;
	
	static Vector<String> names; // names of buttons 
	ProjectList projectList;
	JLabel label;
	
	static NodeInfo nodeInfo[];

	boolean update = true;
	boolean stop = false;
	boolean entered;
	/**
	 * Stored upper-cased by setKeeper; when it contains "DOE", upDate also checks each node's
	 * period.
	 */
	static String keeper;
	
	Vector<String>upTimeDevices;
	Vector<String>trunkNodes;
	
	public static double[] upTimes;
	double[] periods;
	
	long startTime = 0;
	long threadID = 0;
	// delay in seconds down count for reading
	private static final int UPDATEDELAY = 20;

// constructor
	
	public UpDateButtons(NodePollFrame frame) {
		super();
		this.frame = frame;
		this.panel = frame.buttonPanel;
	}
	
//  create JButtons on panel
	 
	public void createButtons(Vector<String> names, ProjectList projectList) {
		// When ClassBugs tracing is on, the arguments are recorded and a call trace is printed;
		// the other methods follow the same pattern.
		if(ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[2];
			ClassBugs.arguments[0] = new String(names.toString());
			ClassBugs.arguments[1] = new String(projectList.getProject());
			ClassBugs.printTrace(getClass(),"createButtons");
		}
		update = true;
		this.names = names;
		this.projectList = projectList;
		
// create array of JButtons
		
		buttons = new JButton[names.size()];
		
// allocate nodeInfo to capture properties of each node
		
		nodeInfo = new NodeInfo[names.size()];
		
// allocate periods, time of polls
		
		periods  = new double[names.size()];
			
// display status
		
		label.setText("Updating Nodes");
		
// gather node numbers, hex strings from the project database
		
		Vector <String>nodeNumbers = frame.projectList.getNodeNumbers(names);
		
// allocate list of trunk nodes
		
		trunkNodes = new Vector<String>();

// create nodeInfo and populate fields for each node
		
		if(ClassBugs.isClassBugs())
			startTime = (new Date()).getTime();
		// Node numbers arrive as hex strings, so "1A" parses to 26; nodeNumbers must match names
		// index for index, and a non-hex entry throws NumberFormatException.
		for(int i=0; i < names.size(); i++) {
			String name = names.elementAt(i);
			int nodeNumber = Integer.parseInt(nodeNumbers.elementAt(i),16);
			nodeInfo[i] = new NodeInfo(nodeNumber);
			periods[i] = nodeInfo[i].period;
			panel.add(getButton(name,i));	
		}
// get the upTime devices for this project		

		upTimeDevices = this.projectList.getUpTimeDevices();
		if(ClassBugs.isClassBugs()) {
			System.out.println("createButtons start = "+startTime);
			long stopTime = (new Date()).getTime();
			System.out.println("createButtons stop  = "+(stopTime-startTime)/1000.+" sec's later");
		}	

		// Only the first node opens a server, since upDate asks nodeInfo[0] for every node's
		// up-time; names must not be empty, as this reads slot 0.
		if(nodeInfo[0] != null)
			nodeInfo[0].openServer();
		stop = false;		
	}
// create JButton
	JButton getButton(String nodeName, int indx) {
		buttons[indx] = new JButton(nodeName);
		buttons[indx].addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									frame.button_actionPerformed(e);
								}
							});			
		buttons[indx].addMouseListener(
							new MouseAdapter() {
								public void mousePressed(MouseEvent e) {
									frame.button_mouseClicked(e);
								}
								public void mouseReleased(MouseEvent e) {
									frame.button_mouseClicked(e);
								}
							});
		buttons[indx].setBorder(new BevelBorder(BevelBorder.RAISED));
		buttons[indx].setFont(new Font("sansserif", Font.PLAIN, 12));
		buttons[indx].setToolTipText(projectList.getDescription(nodeName)); 
		buttons[indx].setContentAreaFilled(true);
		return buttons[indx];
	}
// control 
	
	public void setUpdate(boolean update) {
		if(ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0] = new Boolean(update);
			ClassBugs.printTrace(getClass(),"setUpdate");
		}		
		this.update = update;
	}
	public void setThreadID(long threadID) {
		this.threadID = threadID;
	}
	public void setKeeper(String keeper) {
		this.keeper = new String(keeper.toUpperCase());
	}
	
	private void upDate() {
		String name;
		double upTime;
		
// update each button
		
		if(ClassBugs.isClassBugs()) {
			ClassBugs.printTrace(getClass(),"upDate");
			startTime = (new Date()).getTime();			
		}
		if(stop) return;
		panel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		upTimes = new double[names.size()];
		label.setText("Updating Nodes");	
		upTimes = nodeInfo[0].upTimes(projectList.getUpTimeDevices());
		try {
			for(int nodeIndx = 0; nodeIndx < names.size(); nodeIndx++) {
				// The device list is read with the button index, so it needs one entry per name;
				// an empty list leaves every button uncolored.
				if(upTimeDevices.size() == 0) return;

				name = upTimeDevices.elementAt(nodeIndx);
				if(name.length() == 0) {
					buttons[nodeIndx].setBackground(Color.blue);
					buttons[nodeIndx].setForeground(Color.cyan);				
				} else if (upTimes[nodeIndx] == -1 || upTimes[nodeIndx] == 0) {
					buttons[nodeIndx].setBackground(Color.red);
					buttons[nodeIndx].setForeground(Color.white);
				} else {
					upTime = upTimes[nodeIndx];
					int tint = (int)upTime;
					if(tint > 255) tint = 255;
					int g2,b2,i2;
					// Below 1 the button is white. From 1 on, b2 = 170 - tint, so 50 gives
					// Color(120,255,120), light green. Past 170 the excess comes off green
					// instead: 200 gives b2 = -30, hence Color(0,225,0). Because tint caps at 255,
					// green never drops below 170.
					if(upTime < 1.) {
						g2 = 255;
						b2 = 255;
					} else {
						g2 = 255;
						b2 = 170-tint;
						if(b2 < 0) {
							g2 = g2+b2;
							b2 =0;
						}
					}
					buttons[nodeIndx].setBackground(new Color(b2,g2,b2));		
					buttons[nodeIndx].setForeground(Color.black);
					// Past 365 the button turns black, and past 400 it turns grey at level
					// upTime-400, so 420 gives Color(20,20,20); above 655 the level resets to 0,
					// black.
					if(upTime > 365.) {
						if(upTime > 400.) {
							i2 = (int)upTime-400;
							if(i2 > 255 ) i2=0;
							buttons[nodeIndx].setBackground(new Color(i2,i2,i2));		
						} else
							buttons[nodeIndx].setBackground(new Color(0,0,0));	
						buttons[nodeIndx].setForeground(Color.white);					
					}
					if( keeper.indexOf("DOE") != -1) {
						if(nodeInfo[nodeIndx] != null ) {
							nodeInfo[nodeIndx].upTime();
							nodeInfo[nodeIndx].period();
							try {
								periods[nodeIndx] = nodeInfo[nodeIndx].period();
								// Yellow marks a period under 14 that does not round to 10: 12.0
								// is marked, while 9.6 rounds to 10 and is not.
								if(periods[nodeIndx] < 14. && Math.round(periods[nodeIndx]) != 10.) {
									buttons[nodeIndx].setBackground(Color.yellow);	
									buttons[nodeIndx].setForeground(Color.black);
								}
							} catch(Exception e) {
								e.printStackTrace();
							}						
						}						
					} 
					buttons[nodeIndx].repaint();							
				}
			}		
		} catch (Exception e ) {
			e.printStackTrace();
		}								
		panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		if(ClassBugs.isClassBugs()) {
			System.out.println("upDate start = "+startTime);
			long endTime = (new Date()).getTime();
			System.out.println("upDate stop  = "+(endTime-startTime)/1000.+" sec's later for threadID = "+threadID);
		}	
		if(stop) update = false;
	}
	
// stopThread
	
	public void stop() {
		if(ClassBugs.isClassBugs()) {
			System.out.println("UpDateButtons.stop() Called by:");
			ClassBugs.printTrace(getClass(),"stop");
		}
		stop = true;
	}
// setLabel
	
	public void setLabel(JLabel label) {
		this.label = label;
	}
	
// loop to update until stopped
	
	public void run() {
		if(ClassBugs.isClassBugs())
			ClassBugs.printTrace(getClass(), "run");
		stop = false;
		while(!stop) {
			if(frame.getExtendedState() == 0) upDate();		
			for(int i=UPDATEDELAY; i >= 0 ; i--) {
				if(stop) break;
				if(update)
					label.setText("Update in (sec) "+i);
				try {
					Thread.sleep(500);
					if(stop) break;
					Thread.sleep(500);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// activity drops once per pass, and at 0 the frame is iconified; later passes then
			// skip upDate because the extended state is no longer 0.
			frame.activity--;
			if(frame.activity == 0) 
				frame.setState(Frame.ICONIFIED);	
		}
		if(ClassBugs.isClassBugs())
			System.out.println("thread stopped");
		update = false;
	}
}
