/*
 * A button labelled Settings that opens a hidden settings frame holding one toggle button per
 * letter A to Z. The toggles and the frame are kept in public static fields, so each new instance
 * replaces them. Closing the frame calls HazeAlarmsViewer.Initialize().
 */
package gov.velvetro.controls.applications.HazeAlarmsViewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * 
 * Use for settings - prefixes of the alarms
 * JFrame that displays a number of toggle buttons with selectable letters A to Z
 * Closing the settings frame re-initializes the viewer
 *
 */

public class AlarmsPrefix extends JButton implements ActionListener, WindowListener{
	/**
	 * Holds the 26 letters A to Z, and toggle i is labelled with letter i, so letter order and
	 * toggle order match.
	 */
	private char[] AlphabetArray = "abcdefghijklmnopqrstuvwxyz".toUpperCase().toCharArray(); 
	
	//Array of alphabet letters 
	
	public static JToggleButton [] ToggleButtonArray;
	public static JFrame SelectFrame;
			
	/*
	 * 
	 * Constructor for AlarmsPrefix - initializes the button and the settings frame
	 */
	
	public AlarmsPrefix() {
		setVisible(true);
		setText("Settings");
	 	setToolTipText("Click for settings");
	 	addActionListener(this);
	 	setActionCommand("Click");
	 	setFont(new Font("Arial", Font.PLAIN, 12));
	 	
	 	ToggleButtonArray = new JToggleButton[AlphabetArray.length]; // same size as the alphabet array
	 	
	 	SelectFrame = new JFrame();
	 	// Needs at least one application frame to exist already, since getFrames()[0] fails on an
	 	// empty array.
	 	SelectFrame.setLocationRelativeTo(HazeAlarmsViewer.getFrames()[0]); 
	 	SelectFrame.setTitle("Settings");
	 	SelectFrame.setLayout(new BorderLayout(10,10));
	 	// Hiding rather than disposing keeps the frame and the toggle states for the next opening.
	 	SelectFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	 	SelectFrame.setSize(400, 150);
	 	SelectFrame.addWindowListener(this);
	 	
	 	JPanel ToggleButtonPanel = new JPanel();
	 	
	 	for (int i = 0; i < ToggleButtonArray.length; i ++) {
	 		JToggleButton ToggleButton = new JToggleButton(Character.toString(AlphabetArray[i]));		 	
	 		ToggleButton.setSize(10, 10);
	 		ToggleButton.setMargin(new Insets(5, 5, 5, 5));
	 		ToggleButton.setFocusable(false);
	 		ToggleButtonArray[i] = ToggleButton;
	 		ToggleButtonPanel.add(ToggleButton);
	 	}
	 	
	 	SelectFrame.add(new JLabel("   Select Alarms Prefixs to Monitor:"), BorderLayout.NORTH);
	 	SelectFrame.add(ToggleButtonPanel, BorderLayout.CENTER);
	}
	

	public void actionPerformed(ActionEvent Click) {
		if (Click.getActionCommand() == "Click") {
		 	// Re-centres on the first application frame each time, because the main window may
		 	// have moved since construction.
		 	SelectFrame.setLocationRelativeTo(HazeAlarmsViewer.getFrames()[0]); 
		 	SelectFrame.setVisible(true);
		}		
	}
	
	public void windowActivated(WindowEvent window) {
		
	}

	public void windowClosed(WindowEvent window) {
		
	}

	public void windowClosing(WindowEvent window) {
		// Initialize runs here and not in windowClosed, because a frame that is only hidden on
		// close never fires windowClosed.
		HazeAlarmsViewer.Initialize();
		
	}

	public void windowDeactivated(WindowEvent window) {
		
	}

	public void windowDeiconified(WindowEvent window) {
		
	}

	public void windowIconified(WindowEvent window) {
		
	}
	
	public void windowOpened(WindowEvent window) {
		
	}

	
	
	
	
}
