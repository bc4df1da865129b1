package gov.velvetro.controls.applications.notify.tools;

import gov.velvetro.controls.applications.notify.Utilities;

import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
  Panel for the date/time display
  *
  */
public class DateTimePanel extends JPanel {
	/**
	 * The font field is static, so this assignment changes the font for every DateTimePanel.
	 */
	private static final long serialVersionUID = 1L;
	// JLabel for the date/time
	JLabel datetime = new JLabel();
	// date/time formatter
	SimpleDateFormat formatter = new SimpleDateFormat("M/d/yy HH:mm:ss");
	SleepThread sleepit = null;
	// font for display of date/time
	private static Font font = new Font("Helvetica", Font.BOLD, 12);
	// back ground color
	Color bg = Color.white;
	// foreground color
	Color fg = Color.black;

	/**
	 * Default Constructor
	 * Reads font and colors from the application settings.
	 */
	public DateTimePanel() {
		font = Utilities.appFont;
		bg = Utilities.readPanelColor("DateTimePanelBGColor");
		fg = Utilities.readPanelColor("DateTimePanelFGColor");

		// set default color
		setBackground(bg);
		setForeground(fg);
		datetime.setBackground(bg);
		datetime.setForeground(fg);

		// When plotting on channel 13 outside its own window, panel and label are both left
		// non-opaque; otherwise both paint their own background.
		if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
			if (Utilities.debug)
				System.out.println("\tSet datetime opaque");
			setOpaque(false);
			datetime.setOpaque(false);
		} else {
			setOpaque(true);
			datetime.setOpaque(true);
		}

		// Set label content to indicate nothing has yet been set
		datetime.setText("Nothing yet");
		// set font to used for date/time
		datetime.setFont(font);
		// add JLabel
		add(datetime);
	}

	/**
	 * Starts the once-a-second refresh. A second call while running returns at once. After stop()
	 * the reference is null, so a fresh thread is made.
	 */
	public void run() {
		if (sleepit != null && sleepit.isRunning) {
			if (Utilities.debug)
				System.out.println("returning because it is already running - datetimepanel sleepit thread");
			return;
		} else if (sleepit == null) {
			if (Utilities.debug)
				System.out.println(" Create a new sleepit");
			sleepit = new SleepThread();
		}
		sleepit.isRunning = true;
		try {
			// A Thread can be started only once; starting one that has already run throws, and
			// that is caught and printed here.
			sleepit.start();
		} catch (Exception e) {
			System.out.println("Caught starting sleepit: " + e);
		}
	}

	/**
	 * Clears the flag and drops the thread. The old thread ends after its current sleep, up to one
	 * second later.
	 */
	public void stop() {
		if (sleepit != null) {
			if (Utilities.debug)
				System.out.println("set sleepit running false");
			sleepit.isRunning = false;
			sleepit = null;
		}
	}

	public void updateDatetime() {
		Date d = new Date();
		// Format gives month and day without leading zeros, a two-digit year and 24-hour time.
		datetime.setText(formatter.format(d));
	}

	// Refreshes the date/time label once a second while running
	class SleepThread extends Thread {
		int ONESECOND = 1000;
		boolean isRunning = true;

		@Override
		public void run() {
			if (Utilities.debug)
				System.out.println("In sleepit datetime run");
			// The flag is checked once per pass, so stop() takes effect within about one second.
			while (isRunning) {
				if (Utilities.verbosedebug)
					System.out.println(" datetime while running");
				try {
					updateDatetime();
					sleep(ONESECOND);
				} catch (InterruptedException ie) {
					System.out.println("In SleepThread caught: " + ie);
				}
			}
		}

	}

	/**
	 * Stand-alone test: shows the panel in a small frame and starts the clock.
	 */
	public static void main(String[] args) {
		JFrame jf = new JFrame();
		jf.setBackground(Color.blue);
		DateTimePanel d1 = new DateTimePanel();
		d1.setBackground(Color.red);
		jf.getContentPane().add(d1);
		jf.setBounds(100,100,200,100);
		jf.setVisible(true);
		d1.run();
	}

}
