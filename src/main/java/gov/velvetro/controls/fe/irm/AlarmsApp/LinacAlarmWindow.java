/*
 * Starts a standalone alarm window: it builds and initializes a project list, opens an AlarmWindow
 * for one area type, and adds a Font Size button. The text area uses bold Courier. The window
 * width is derived from that font, and every resize snaps the width back to it.
 */
package gov.velvetro.controls.fe.irm.AlarmsApp;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LinacAlarmWindow implements ComponentListener {

	private static final long serialVersionUID = 1L;

	AlarmWindow alarmWindow;
	int textAreaWidth;

	public LinacAlarmWindow() {
		init();
	}

	public static void main(String[] args) {
		new LinacAlarmWindow();
	}

	void init() {
		ProjectList projectList = new ProjectList();
		projectList.setKeeper("Halvorsen");
		projectList.init();
		alarmWindow = new AlarmWindow(null, ProjectList.areaTypes[10], projectList);
		alarmWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// This must run before pack and the listener are set up, because resizeWindow reads the
		// textAreaWidth set here.
		setNewFont(18);
		alarmWindow.addComponentListener(this);
		final JButton button = new JButton("Font Size");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				 setFontSize();
			}
		});
		alarmWindow.panel.add(button);

		alarmWindow.pack();
		alarmWindow.setLocation(new Point(200, 300));
		alarmWindow.setColor(Color.black, Color.white);
		alarmWindow.setVisible(true);

	}

	void setFontSize() {
		Object[] fonts = {"8", "10", "12", "14", "16", "18", "24"};
		String s = (String) JOptionPane.showInputDialog(alarmWindow,
		                     "Font Size"
		                   , "Size" 
		                   , JOptionPane.INFORMATION_MESSAGE
		                   , null 
		                   , fonts
		                   , fonts[0]);
		// The dialog returns null when cancelled, which leaves the font unchanged.
		if (s == null)
			return;
		// setNewFont runs first so that resizeWindow uses the width of the new font.
		setNewFont(new Integer(s).intValue());
		resizeWindow();
	}

	void setNewFont(int size) {
		Font font = new Font("Courier", Font.BOLD, size);
		FontMetrics metrics = alarmWindow.ta.getFontMetrics(font);
		// The width is 58 times the width of "W", which holds 58 characters in a monospaced font.
		textAreaWidth = 58 * metrics.stringWidth("W");
		alarmWindow.ta.setFont(font);
	}

	void resizeWindow() {
		Dimension size = alarmWindow.getSize();
		size.width  = textAreaWidth;		
		alarmWindow.setSize(size);
	}

	public void componentHidden(ComponentEvent ev) {}
	public void componentMoved(ComponentEvent ev) {}
	/**
	 * Any resize, including one by the user, restores the width, so only the height can change.
	 */
	public void componentResized(ComponentEvent ev) {
		resizeWindow();
	}
	public void componentShown(ComponentEvent ev) {}
}
