/*
 * Builds a "Settings" button that opens a settings window of letter toggle buttons plus "Invert"
 * and "All" toggles, kept in public static fields that other code can read. Closing that window
 * counts the selected letters, sets or clears a red warning in HazeAlarmsViewer.StatusText, and
 * then calls HazeAlarmsViewer.Initialize(). Each new instance reassigns the static frame and
 * toggle array, so the most recently built instance is the one whose window and buttons are used.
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
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;

public class AlarmsToolBarWidgets extends JPanel implements ActionListener,
		WindowListener {
	private char[] AlphabetArray = "abcdefghijklmnopqrstuvwxyz".toUpperCase()
			.toCharArray();

	public static JFrame AlarmsSearchFrame;
	public static JToggleButton ToggleButtonArray[];
	public static JFrame AlarmsSettingsFrame;

	public AlarmsToolBarWidgets() {

		this.setOpaque(false);
		this.setSize(10, this.getHeight());
		JButton settings = new JButton("Settings");
		settings.setToolTipText("Click for settings");
		settings.setFocusable(false);
		settings.addActionListener(this);
		settings.setActionCommand("Settings");
		settings.setFont(new Font("Arial", Font.PLAIN, 12));
		settings.setMargin(new Insets(3, 3, 3, 3));
		settings.setVisible(true);

		// The array holds 28 slots: indices 0 to 25 are the letters A to Z, 26 is Invert and 27 is
		// All. The loops in actionPerformed and windowClosing rely on this layout.
		ToggleButtonArray = new JToggleButton[AlphabetArray.length + 2];

		// Settings Frame Set Up
		AlarmsSettingsFrame = new JFrame();
		AlarmsSettingsFrame.setLocationRelativeTo(HazeAlarmsViewer
				.getFrames()[0]);
		AlarmsSettingsFrame.setTitle("Settings");
		AlarmsSettingsFrame.setLayout(new BorderLayout(10, 10));
		// Hiding rather than disposing keeps the frame and its toggles alive, so selections
		// persist between openings, and windowClosing still runs on each close.
		AlarmsSettingsFrame
				.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		AlarmsSettingsFrame.setSize(400, 400);
		AlarmsSettingsFrame.addWindowListener(this);

		// Alarm options
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10, 10));
		JLabel AlarmsRequestLabel = new JLabel(
				"   Select Alarms Prefixs to Monitor:");
		panel.add(AlarmsRequestLabel, BorderLayout.NORTH);

		JPanel PrefixPanel = new JPanel();

		// Letter toggles start selected and get no listener, so clicking one only changes its own
		// state; only Invert and All react.
		for (int i = 0; i < ToggleButtonArray.length; i++) {
			if (i == ToggleButtonArray.length - 2) {
				JToggleButton temp = new JToggleButton("Invert");
				temp.setSize(10, 10);
				temp.setMargin(new Insets(5, 5, 5, 5));
				temp.setFocusable(false);
				temp.setActionCommand("Invert");
				temp.addActionListener(this);
				ToggleButtonArray[i] = temp;
				PrefixPanel.add(temp);
			} else if (i == ToggleButtonArray.length - 1) {
				JToggleButton temp = new JToggleButton("All");
				temp.setSize(10, 10);
				temp.setMargin(new Insets(5, 5, 5, 5));
				temp.setFocusable(false);
				temp.setActionCommand("All");
				temp.addActionListener(this);
				ToggleButtonArray[i] = temp;
				PrefixPanel.add(temp);
			} else {
				JToggleButton temp = new JToggleButton(
						Character.toString(AlphabetArray[i]));
				temp.setSize(10, 10);
				temp.setMargin(new Insets(5, 5, 5, 5));
				temp.setFocusable(false);
				temp.setSelected(true);
				ToggleButtonArray[i] = temp;
				PrefixPanel.add(temp);
			}
		}

		panel.add(PrefixPanel, BorderLayout.CENTER);

		// Tab Pane
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(panel, "Alarms");
		AlarmsSettingsFrame.add(tabbedPane, BorderLayout.CENTER);

		this.add(settings);
	}

	public void actionPerformed(ActionEvent e) {
		// Dispatches on the action commands assigned in the constructor.
		if (e.getActionCommand() == "Settings") {

			AlarmsSettingsFrame.setLocationRelativeTo((HazeAlarmsViewer
					.getFrames()[0]));
			AlarmsSettingsFrame.setVisible(true);

		} else if (e.getActionCommand() == "Invert") {
			// The bound stops before the All slot, so the Invert toggle is flipped too. The click
			// has already selected it, so it ends unselected again, as do the letters that were
			// on. For example, A on and B off become A off and B on.
			for (int i = 0; i < ToggleButtonArray.length - 1; i++) {
				if (ToggleButtonArray[i].isSelected())
					ToggleButtonArray[i].setSelected(false);
				else
					ToggleButtonArray[i].setSelected(true);
			}

		} else if (e.getActionCommand() == "All") {
			// Clearing All undoes the selection the click just made, so it behaves like a push
			// button; every letter is then selected.
			ToggleButtonArray[ToggleButtonArray.length - 1].setSelected(false);
			for (int i = 0; i < ToggleButtonArray.length - 2; i++) {
				if (!ToggleButtonArray[i].isSelected())
					ToggleButtonArray[i].setSelected(true);
			}
		}
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		Boolean anySelected = false;
		// Only the 26 letter slots are counted; Invert and All are ignored.
		for (int i = 0; i < ToggleButtonArray.length - 2; i++)
			if (ToggleButtonArray[i].isSelected())
				anySelected = true;

		if (!anySelected) {
			HazeAlarmsViewer.StatusText
					.setText("<html><font color=red>No Alarm Prefixs Being Monitored</font></html>");
		} else if (anySelected
				&& HazeAlarmsViewer.StatusText.getText() == "<html><font color=red>No Alarm Prefixs Being Monitored</font></html>")
			HazeAlarmsViewer.StatusText.setText("");
		// Runs on every close, whether or not any selection changed.
		HazeAlarmsViewer.Initialize();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

}
