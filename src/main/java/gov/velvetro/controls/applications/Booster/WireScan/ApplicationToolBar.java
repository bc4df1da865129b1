/*
 * Toolbar that shows a live clock label and a vertical separator, followed by buttons the caller
 * appends in a light-gray etched style. Each constructor starts a background thread that refreshes
 * the clock once per second.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * Extends JToolBar
 * 
 */

public class ApplicationToolBar  extends JToolBar {

	private JControlsFrame parentFrame;
	
	private ClockLabel clockLabel;
	private JSeparator separator;

	private JButton paramButton;
	
	public ApplicationToolBar(JControlsFrame parentFrame) {
		this.parentFrame = parentFrame;
		initComponents();
		setName("Control Panel: " + parentFrame.getTitle());
		// The clock thread loops until it is interrupted, updating the label each second.
		new Thread(clockLabel).start();
	}

	public ApplicationToolBar(JControlsFrame parentFrame, String panelTitle) {
		this.parentFrame = parentFrame;
		initComponents();
		setName("Control Panel: " + panelTitle);
		new Thread(clockLabel).start();
	}
	
	public void addToolBarButton(JButton button) {
		button.setBackground(Color.lightGray);
		button.setBorder(new EtchedBorder());
		add(button);
	}

	/**
	 * Clock and separator are added here first, so buttons added later appear after them.
	 */
	private void initComponents() {

		clockLabel = new ClockLabel();
		separator = new JSeparator();
		
		setBackground(Color.lightGray);
		add(clockLabel);
		separator.setOrientation(JSeparator.VERTICAL);
		add(separator);

	}

	class ClockLabel extends JLabel implements Runnable {
		
		private static final long serialVersionUID = 1L;

		public ClockLabel() {
			setHorizontalAlignment(SwingConstants.CENTER);
			// Initial text records the construction time until the first tick replaces it.
			setText("Started:" + DateFormat.getDateTimeInstance().format(new Date()));
		}

		public void run() {
			try {
				// An interrupt during sleep prints the stack trace and ends the loop, after which
				// the clock stops updating.
				while (true) {
					setText(DateFormat.getDateTimeInstance().format(new Date()));
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}	
}
