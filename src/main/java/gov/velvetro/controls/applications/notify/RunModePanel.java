/*
 * Abstract base for the notify panels, which must handle display mode changes, font changes and
 * teardown; frameWidth and frameHeight are static, so every panel shares them.
 */
package gov.velvetro.controls.applications.notify;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public abstract class RunModePanel extends JPanel {

	public static int	frameWidth		= 685;
	public static int	frameHeight		= 350;
	MainApplet			parentApplet	= null;

	public RunModePanel() {
		super();
	}

	public RunModePanel(MainApplet parent) {
		super();
		parentApplet = parent;
	}

	public abstract void changeDisplay(int displayMode);

	public abstract void destroy();

	public void paint(Graphics g) {
		super.paint((Graphics2D) g);
	}

	public abstract void updateFont(Font font);
}
