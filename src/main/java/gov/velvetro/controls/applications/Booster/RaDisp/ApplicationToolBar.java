/*
 * Builds the bottom toolbar: a running clock label, a vertical separator and a Plot Setup button
 * wired to the frame's "PlotSetup" action. The clock runs on its own thread, started in the
 * constructor, which rewrites the label once per second.
 */
package gov.velvetro.controls.applications.Booster.RaDisp;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

public class ApplicationToolBar extends JToolBar {

	// Variables declaration - do not modify
	private static final long serialVersionUID = 1L;
	private ClockLabel clockLabel;
	private JSeparator separator;
	private JButton paramButton;
	/**
	 * Read from the static RaDisp.frame during field initialization, so the frame must already
	 * exist with its "PlotSetup" action registered; RaDisp builds the frame before this toolbar.
	 */
	private RaDispFrame parentFrame=RaDisp.frame;
	// End of variables declaration

	public ApplicationToolBar(String appName)
	{
		initComponents();
		setName("Control Panel: " + appName);
		Thread t = new Thread(clockLabel);
		t.start();
	}

	private void initComponents()
	{
		clockLabel = new ClockLabel();
		separator = new JSeparator();
		// The button takes its behavior from the frame's action; the later setText replaces the
		// action's name as the visible label.
		paramButton = new JButton(parentFrame.getActionMap().get("PlotSetup"));
		setBackground(Color.lightGray);
		add(clockLabel);
		separator.setOrientation(VERTICAL);
		add(separator);
		paramButton.setBackground(Color.lightGray);
		paramButton.setText("Plot Setup");
		paramButton.setBorder(new EtchedBorder());
		add(paramButton);
	}

	class ClockLabel extends JLabel implements Runnable
	{

		//Variables declaration - do not modify
		private static final long serialVersionUID = 1L;
		//End of variables declaration

		public ClockLabel()
		{
			super();
			setHorizontalAlignment(CENTER);
			// The start time is shown only until the first pass of run replaces it with the
			// current time.
			setText("Started:"+DateFormat.getDateTimeInstance().format(new Date()));
		}

		public void run()
		{
			try
			{
				// The loop has no exit condition; an interrupt during sleep is the only way it
				// ends.
				while(true)
				{
					setText(DateFormat.getDateTimeInstance().format(new Date()));
					Thread.sleep(1*1000);
				}
			}
			catch(InterruptedException e) {
				return;}
		}
	}

}
