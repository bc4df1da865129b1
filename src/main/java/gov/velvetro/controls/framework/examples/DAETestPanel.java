/*
 * A test panel that shows the framework's DAE name, status and settings lock, and offers four
 * buttons that act on the DAE. Each button starts a new thread for its DAE call. The panel
 * registers itself as the connection listener, and every callback goes through log(). log() moves
 * to the Swing event thread, adds a timestamped line and re-reads the labels through refresh().
 * When the framework has no DAE support, the buttons are disabled, no listener is added and
 * refresh() does nothing.
 */
package gov.velvetro.controls.framework.examples;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.helpers.DaeSupport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Diagnostic panel for the framework's DAE support: the DAE name, status and settings lock, buttons
 * to connect, disconnect, lock and unlock settings, and a log of the DAE events received.
 */
public class DAETestPanel extends JPanel implements DaeConnectionListener
{
	/**
	 * Indexed by the numeric status code. Codes outside 0..4 are shown as the bare number instead.
	 */
	private static final String[] STATUS_NAMES = { "Unavailable", "Connecting", "Connected", "Disconnecting", "Disconnected" };
	/**
	 * How long the Unlock button asks for settings to stay unlocked.
	 */
	private static final int UNLOCK_SECONDS = 60;

	private final Logger logger = Logger.getLogger("gov.velvetro.controls.framework.example");
	/**
	 * SimpleDateFormat is not thread-safe, and here it is used only inside log()'s event-thread
	 * runnable.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

	/**
	 * Null when the application has no DAE support. Every use checks for this first.
	 */
	protected final DaeSupport daeSupport = ApplicationManager.getDaeSupport();

	private final JLabel nameLabel = new JLabel();
	private final JLabel statusLabel = new JLabel();
	private final JLabel lockLabel = new JLabel();
	protected final JPanel infoPanel = new JPanel(new GridLayout(0, 2, 6, 2));
	private final JTextArea eventArea = new JTextArea(8, 40);

	public DAETestPanel()
	{
		super(new BorderLayout());

		infoPanel.setBorder(new TitledBorder("DAE"));
		infoPanel.add(new JLabel("Name:"));
		infoPanel.add(nameLabel);
		infoPanel.add(new JLabel("Status:"));
		infoPanel.add(statusLabel);
		infoPanel.add(new JLabel("Settings:"));
		infoPanel.add(lockLabel);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// A failure in any button's call goes to daeException(), which logs a warning and adds an
		// event line.
		buttons.add(button("Connect", new Runnable() { public void run() { try { daeSupport.connect(); } catch (Exception e) { daeException(e); } } }));
		buttons.add(button("Disconnect", new Runnable() { public void run() { try { daeSupport.disconnect(); } catch (Exception e) { daeException(e); } } }));
		buttons.add(button("Lock settings", new Runnable() { public void run() { try { daeSupport.lockSettings(); } catch (Exception e) { daeException(e); } } }));
		buttons.add(button("Unlock settings", new Runnable() { public void run() { try { daeSupport.unlockSettings(UNLOCK_SECONDS); } catch (Exception e) { daeException(e); } } }));

		eventArea.setEditable(false);
		JScrollPane events = new JScrollPane(eventArea);
		events.setBorder(new TitledBorder("Events"));

		JPanel top = new JPanel(new BorderLayout());
		top.add(infoPanel, BorderLayout.CENTER);
		top.add(buttons, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(events, BorderLayout.CENTER);

		if (daeSupport == null) {
			nameLabel.setText("no DAE support");
		}
		else {
			// Without this registration, no status, lock or exception events would reach the event
			// log.
			daeSupport.addDaeConnectionListener(this);
		}
		// Fills the labels once at start, because later updates come only with events.
		refresh();
	}

	private JButton button(String text, final Runnable action)
	{
		JButton b = new JButton(text);
		// Buttons stay disabled when there is no DAE support, so their actions never meet a null
		// daeSupport.
		b.setEnabled(daeSupport != null);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// DAE calls may block, so they run off the event thread.
				new Thread(action, "DAETestPanel").start();
			}
		});
		return b;
	}

	/**
	 * Shows the current DAE name, status and settings lock.
	 */
	protected void refresh()
	{
		if (daeSupport == null)
			return;
		short status = daeSupport.getDaeStatus();
		nameLabel.setText(String.valueOf(daeSupport.getDaeName()));
		// For example, status 2 shows "Connected", while 7 or -1 shows the number itself.
		statusLabel.setText(status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : String.valueOf(status));
		lockLabel.setText(daeSupport.isUnlocked() ? "unlocked" : "locked");
	}

	protected void log(final String text)
	{
		// Callbacks and button threads run off the event thread, so Swing components are touched
		// only inside invokeLater. Each line looks like "14:03:07.125  Settings locked".
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				eventArea.append(timeFormat.format(new Date()) + "  " + text + "\n");
				refresh();
			}
		});
	}

	public void daeStatusChange(short oldStatus, short newStatus)
	{
		log("Status " + name(newStatus) + " -> " + name(oldStatus));
	}

	public void settingsLockChange(boolean isLocked)
	{
		log(isLocked ? "Settings locked" : "Settings unlocked");
	}

	public void daeException(Exception exception)
	{
		logger.log(Level.WARNING, "DAE exception", exception);
		log("Exception: " + exception);
	}

	private static String name(short status)
	{
		// Codes inside the AbstractDaeSupport status range are looked up in STATUS_NAMES, and any
		// other code is printed as a number.
		return status >= AbstractDaeSupport.DAE_UNAVAILABLE && status <= AbstractDaeSupport.DAE_DISCONNECTED ? STATUS_NAMES[status] : String.valueOf(status);
	}
}
