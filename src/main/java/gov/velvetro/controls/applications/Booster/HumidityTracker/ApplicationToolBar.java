/*
 * Builds the Humidity Tracker toolbar: a live clock label, a separator and a button that fires the
 * frame's "DisplaySetup" action. The clock label also implements Runnable, and the constructor
 * starts it on its own thread, which rewrites the text once a second until interrupted.
 */
package gov.velvetro.controls.applications.Booster.HumidityTracker;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class ApplicationToolBar extends JToolBar
{
	private static final long serialVersionUID = 1L;
	/**
	 * Read during field initialization, before the constructor body runs, so HumidityTracker.frame
	 * must already be set when a toolbar is created.
	 */
	private HumidityTrackerFrame parentFrame = HumidityTracker.frame;

	private ClockLabel clockLabel;
	private JSeparator separator;
	private JButton paramButton;

	/** Component constructor
	 */
	public ApplicationToolBar (String toolBarTitle)
	{
		initComponents();
		setName("Control Panel: " + toolBarTitle);
		(new Thread(clockLabel)).start();
	}

	private void initComponents()
	{
		clockLabel = new ClockLabel();
		separator = new JSeparator();
		paramButton = new JButton(parentFrame.getActionMap().
			get("DisplaySetup"));

		setBackground(Color.lightGray);
		add(clockLabel);

		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator);

		paramButton.setBackground(Color.lightGray);
		// Replaces whatever text the button took from the action.
		paramButton.setText("Display Setup");
		paramButton.setBorder(new EtchedBorder());
		add(paramButton);
	}

	class ClockLabel extends JLabel implements Runnable
	{
		private static final long serialVersionUID = 1L;

		public ClockLabel ()
		{
			setHorizontalAlignment(JLabel.CENTER);
			// The "Started:" stamp lasts only until the clock thread's first pass, which begins as
			// soon as the toolbar constructor starts it.
			setText("Started:" + DateFormat.getDateTimeInstance().format(new Date()));
		}

		public void run ()
		{
			try
			{
				while (true)
				{
					setText(DateFormat.getDateTimeInstance().format(new Date()));
					Thread.sleep(1000);
				}
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
