/*
 * Modal dialog that lets the user connect or disconnect the DAE named in a text field, and lock or
 * time-limit-unlock its settings, all through the AbstractDaeSupport that ApplicationManager
 * supplies. The private constructor runs the whole life cycle. It builds the panels, registers as
 * a DaeConnectionListener and starts a half-second display timer. It then blocks in
 * setVisible(true) while the dialog is up, and afterwards saves window state, unregisters and
 * stops the timer. Radio-button action commands encode each choice as a number that applyChanges
 * decodes, and listener callbacks refresh the labels while the dialog is open.
 */
package gov.velvetro.controls.framework.dialogs;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.helpers.GUIPersistencyManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DaeConnectionDialog extends JDialog implements ActionListener, DaeConnectionListener {

	/**
	 * Raised just before the blocking setVisible(true) in the constructor and lowered once it
	 * returns.
	 */
	private static int INSTANCE_COUNT;
	
	/**
	 * True only while some dialog is between those two points, which in practice means while it is
	 * being shown.
	 */
	public static boolean isInstanceExists() {
		return INSTANCE_COUNT > 0;
	}
	
	/**
	 * Labels for the settings buttons, whose action commands are their index plus one; raSetStatus
	 * holds command 0, meaning no change.
	 */
	private static final String[] actionNames = { "Disable", "Enable for 10 min.",
		"Enable for 1 h.", "Enable for 8 h.", "Enable for 32 h.", "Enable forever" };
	/**
	 * Unlock durations in minutes, matched to actionNames by index as the labels show.
	 * applyChanges maps command n to actionValues[n-1], so command 3 unlocks for 60, while command
	 * 1 ("Disable") locks instead of using its 0.
	 */
	private static final int[] actionValues = { 0, 10, 60, 480, 1920, Integer.MAX_VALUE };
	/**
	 * Formats a remaining duration as a clock time: with UTC set, new Date(5400000) prints
	 * 01:30:00, which reads correctly only below 24 hours.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	static {
		TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	private static final Color TOP_LABEL_COLOR = Color.BLUE;
	
	/**
	 * The constructor shows the modal dialog and returns only after it is hidden, so dispose runs
	 * on a dialog that is already closed.
	 */
	public static void showDialog(Frame frame) {
		new DaeConnectionDialog(frame).dispose();
	}
	
	private JButton buOk = new JButton("Ok");
	private JButton buCancel = new JButton("Cancel");
	private JButton buApply = new JButton("Apply");

	private JRadioButton raConStatus = new JRadioButton("Now: UNAVAILABLE", true);
	private JRadioButton raDisconnect = new JRadioButton("Disconnect");
	private JRadioButton raConnect = new JRadioButton("Connect To");
	private JRadioButton raSetStatus = new JRadioButton("Now: UNAVAILABLE", true);
	private JTextField edDaeName = new JTextField();
	
	private ButtonGroup conGroup = new ButtonGroup();
	private ButtonGroup setGroup = new ButtonGroup();
	private JLabel timeLabel = new JLabel();

	/**
	 * Daemon timer driving DisplayTimerTask; it is cancelled and cleared when the constructor
	 * finishes.
	 */
	private Timer displayTimer;

	/**
	 * Last status drawn by checkDaeStatus; starting at Short.MIN_VALUE makes the first check
	 * redraw unless the status itself has that value.
	 */
	private short oldDaeStatus = Short.MIN_VALUE;
	/**
	 * Expected relock time, plus a flag telling DisplayTimerTask whether to count down to it; both
	 * are set by checkDaeLock, and the flag is cleared when the DAE becomes unavailable.
	 */
	private Date lockTime = null;
	private boolean showLockTime = false;
	/**
	 * True when the name comes from dae.dmq or dae.name.fixed; the field then stays disabled and
	 * applyChanges does not store dae.name.
	 */
	private boolean daeNameFixed = false;
	
	private DaeConnectionDialog(Frame parent) {
		super(parent, "DAE Connection", true);
		// Closing only hides the window, which lets the blocking setVisible(true) below return so
		// the constructor can finish its teardown.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setResizable(false);
		setFocusableWindowState(true);
		
		JPanel conPanel = new JPanel(new GridBagLayout());
		conPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Connection"));

		conGroup.add(raConStatus);
		conGroup.add(raDisconnect);
		conGroup.add(raConnect);
		raConStatus.setForeground(TOP_LABEL_COLOR);
		
		raConStatus.addActionListener(this);
		raDisconnect.addActionListener(this);
		raConnect.addActionListener(this);
		// Commands decoded in applyChanges: 0 keeps the connection as it is, 1 disconnects, 2
		// connects.
		raConStatus.setActionCommand("0");
		raDisconnect.setActionCommand("1");
		raConnect.setActionCommand("2");
		
		conPanel.add(raConStatus, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 6), 0, 0));
		conPanel.add(raDisconnect, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
		conPanel.add(raConnect, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
		conPanel.add(edDaeName, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 6), 0, 0));

		JPanel setPanel = new JPanel(new GridBagLayout());
		setPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Settings"));

		setGroup.add(raSetStatus);
		raSetStatus.setForeground(TOP_LABEL_COLOR);
		
		raSetStatus.addActionListener(this);
		// Command 0 in the settings group means no lock change; setMaxUnlockTime skips it.
		raSetStatus.setActionCommand("0");
		
		timeLabel.setForeground(TOP_LABEL_COLOR);
		setPanel.add(raSetStatus, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
		setPanel.add(timeLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 6), 0, 0));
		
		for (int i = 0; i < actionNames.length; i++) {
			AbstractButton rb = new JRadioButton(actionNames[i]);
			setGroup.add(rb);
			rb.addActionListener(this);
			// Commands 1 to 6 follow raSetStatus's command 0, so actionValues is indexed by
			// command minus one.
			int cmd = (i + 1);
			rb.setActionCommand(Integer.toString(cmd));
			setPanel.add(rb, new GridBagConstraints(0, i + 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
		}
		
		JPanel buPanel = new JPanel(new GridBagLayout());

		buOk.addActionListener(this);
		buCancel.addActionListener(this);
		buApply.addActionListener(this);
		buPanel.add(buOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		buPanel.add(buCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		buPanel.add(buApply, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Fixes a minimum width of 350 pixels for the single content column.
		Component strut = Box.createHorizontalStrut(350);
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(strut, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(conPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 11), 0, 0));
		getContentPane().add(setPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 11), 0, 0));
		getContentPane().add(buPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(17, 12, 11, 11), 0, 0));

		// Packs once so the buttons have sizes to unify, then packs again so the layout takes up
		// the unified sizes before GUIPersistencyManager.restore runs.
		pack();
		GUIPersistencyManager.unifyComponents(buPanel);
		pack();
		GUIPersistencyManager.restore(this);
		
		getRootPane().setDefaultButton(buOk);
		buOk.setDefaultCapable(true);

		// A daemon Timer cannot keep the JVM alive on its own; the task ticks every 500 ms,
		// starting at once.
		displayTimer = new Timer(true);
		displayTimer.schedule(new DisplayTimerTask(), 0, 500);
		
		// Registered before the initial checks, so status and lock changes that arrive while the
		// dialog is up refresh it.
		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
		
		INSTANCE_COUNT++;
		String daeName = "";
		// Name source, in order: dae.dmq equal to true or 1 fixes the name to DMQ; otherwise
		// dae.name.fixed fixes it when present; otherwise the editable dae.name is used, which may
		// be null.
		String dmq = ApplicationManager.getProperties().getProperty("dae.dmq");
		if(dmq != null && ("true".equalsIgnoreCase(dmq) || "1".equalsIgnoreCase(dmq))) {
			daeName = "DMQ";
			daeNameFixed = true;
			edDaeName.setEditable(false);
		} 
		else {
			daeName = ApplicationManager.getProperties().getProperty("dae.name.fixed");
			if(daeName == null) {
				daeName = ApplicationManager.getProperties().getProperty("dae.name");
				daeNameFixed = false;
			} 
			else {
				daeNameFixed = true;
			}
		}
		edDaeName.setEnabled(!daeNameFixed);
		edDaeName.setText(daeName);
		
		// Initial refresh. checkDaeStatus can override the enabled state set just above, for
		// example disabling the field when the DAE is unavailable.
		checkDaeStatus();
		checkDaeLock();
		setMaxUnlockTime();
		
		// Blocks here because the dialog is modal; the lines below run once Ok, Cancel or the
		// close box hides it.
		setVisible(true);
		GUIPersistencyManager.save(this);

		ApplicationManager.getDaeSupport().removeDaeConnectionListener(this);
		
		INSTANCE_COUNT--;
		// Any failure while stopping the timer is ignored so that teardown still completes.
		try {
			displayTimer.cancel();
			displayTimer = null;
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Ok closes only when applyChanges succeeds; Apply leaves the dialog open either way.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (buOk.equals(source)) {
			if (applyChanges())
				setVisible(false);
		}
		else if (buCancel.equals(source)) {
			setVisible(false);
		}
		else if (buApply.equals(source)) {
			applyChanges();
		}
	}

	/**
	 * Stores the typed name, then applies the settings choice before the connection choice. Any
	 * exception, including one from the DAE support calls, is shown to the user and makes the
	 * method return false, so Ok leaves the dialog open.
	 */
	private boolean applyChanges() {
		if(!daeNameFixed)
			ApplicationManager.getProperties().setProperty("dae.name", edDaeName.getText());

		AbstractDaeSupport ds = ApplicationManager.getDaeSupport();
		try {
			// Example: "Enable for 8 h." carries command 4, giving
			// unlockSettings(actionValues[3]), which is unlockSettings(480); command 1 locks and
			// command 0 does nothing.
			int val = Integer.parseInt(setGroup.getSelection().getActionCommand());
			if(val != 0) {
				if(val == 1) {
					ds.lockSettings();
				}
				else {
					ds.unlockSettings(actionValues[val-1]);
				}
			}

			// Command 0, the status button, matches no case and makes no call.
			val = Integer.parseInt(conGroup.getSelection().getActionCommand());
			switch(val) {
			case 1:
				ds.disconnect();
				break;
			case 2:
				ds.connect();
				break;
			}
			return true;
		} catch (Exception e) {
			JControlsMessageBox.showError(e);
		}
		return false;
	}

	/**
	 * Listener callbacks from the DAE support; each one re-reads state through the check methods.
	 */
	public void daeStatusChange(short oldStatus, short newStatus) {
		checkDaeStatus();
	}

	public void settingsLockChange(boolean isLocked) {
		checkDaeLock();
	}

	public void daeException(Exception e) {
		JControlsMessageBox.showError(e);
	}

	/**
	 * Redraws the connection group only when the status differs from the last one drawn, then
	 * reselects the status button, which drops any pending Connect or Disconnect choice. Only a
	 * disconnected DAE enables Connect and an editable name; a connected one enables Disconnect
	 * and re-applies the unlock limit; the transitional and unavailable states disable both.
	 */
	private void checkDaeStatus() {
		AbstractDaeSupport ds = ApplicationManager.getDaeSupport();
		short daeStatus = ds.getDaeStatus();
		if(daeStatus != oldDaeStatus) {
			switch(daeStatus) {
			case AbstractDaeSupport.DAE_UNAVAILABLE:
				raConStatus.setText("Now: UNAVAILABLE");
				raDisconnect.setEnabled(false);
				raConnect.setEnabled(false);
				edDaeName.setEnabled(false);
				// Unavailable also resets the settings line and stops the countdown display.
				raSetStatus.setText("Now: UNAVAILABLE");
				showLockTime = false;
				timeLabel.setText(null);
				break;
			case AbstractDaeSupport.DAE_CONNECTING:
				raConStatus.setText("Now: CONNECTING TO " + ds.getDaeName().toUpperCase() + "...");
				raDisconnect.setEnabled(false);
				raConnect.setEnabled(false);
				edDaeName.setEnabled(false);
				break;
			case AbstractDaeSupport.DAE_CONNECTED:
				raConStatus.setText("Now: CONNECTED TO " + ds.getDaeName().toUpperCase());
				raDisconnect.setEnabled(true);
				raConnect.setEnabled(false);
				edDaeName.setEnabled(!daeNameFixed);
				edDaeName.setEditable(false);
				// The allowed unlock length is re-read on each connect.
				setMaxUnlockTime();
				break;
			case AbstractDaeSupport.DAE_DISCONNECTING:
				raConStatus.setText("Now: DISCONNECTING...");
				raDisconnect.setEnabled(false);
				raConnect.setEnabled(false);
				edDaeName.setEnabled(false);
				break;
			case AbstractDaeSupport.DAE_DISCONNECTED:
				raConStatus.setText("Now: DISCONNECTED");
				raDisconnect.setEnabled(false);
				raConnect.setEnabled(true);
				edDaeName.setEnabled(!daeNameFixed);
				edDaeName.setEditable(true);
				break;
			}
			raConStatus.setSelected(true);
			oldDaeStatus = daeStatus;
		}
	}
	
	/**
	 * Disables each duration button whose minutes exceed getMaxUnlockTime, moving the selection to
	 * the status button if it was on one. For example, with a maximum of 480, "32 h." (1920) and
	 * "forever" are disabled while "Disable" (0) stays enabled.
	 */
	private void setMaxUnlockTime() {
		int max = ApplicationManager.getDaeSupport().getMaxUnlockTime();
		for (Enumeration e = setGroup.getElements(); e.hasMoreElements();) {
			AbstractButton rb = (AbstractButton)e.nextElement();
			// Maps command n to actionValues[n-1]; raSetStatus yields -1 and is skipped.
			int val = Integer.parseInt(rb.getActionCommand()) - 1;
			if (val < 0)
				continue; // skip value "0"
			if(actionValues[val] > max) {
				if(rb.isSelected())
					raSetStatus.setSelected(true);
				rb.setEnabled(false);
			}
			else rb.setEnabled(true);
		}
	}
		
	/**
	 * Sets the settings status from the DAE support. Unlocked shows ENABLED with a countdown to
	 * the expected lock time, or FOREVER when there is none. Locked with a positive requested
	 * duration shows REQUESTED FOR n MIN., and otherwise DISABLED. The status button is always
	 * reselected, so any pending choice is cleared.
	 */
	private void checkDaeLock() {
		AbstractDaeSupport ds = ApplicationManager.getDaeSupport();
		if(ds.isUnlocked()) {
			raSetStatus.setText("Now: ENABLED");
			lockTime = ds.getExpectedLockTime();
			showLockTime = lockTime != null;
			if(lockTime == null) timeLabel.setText("FOREVER");
		}
		else {
			showLockTime = false;
			int unlockTime = ds.getUnlockDuration();
			if(unlockTime <= 0) {
				raSetStatus.setText("Now: DISABLED");
				timeLabel.setText(null);
			}
			else {
				raSetStatus.setText("Now: REQUESTED");
				timeLabel.setText("FOR "+Integer.toString(unlockTime)+" MIN.");
			}
		}
		raSetStatus.setSelected(true);
	}
	
	/**
	 * Runs on the timer thread every 500 ms and rewrites the countdown while showLockTime is set.
	 */
	class DisplayTimerTask extends TimerTask {
		public void run() {
			if(showLockTime) {
				if(lockTime == null) {
					timeLabel.setText(" FOREVER");
				}
				else {
					// Milliseconds until relock. Only 0 to 86400000 (24 hours) is shown, because
					// the HH field would wrap beyond that; a lock time in the past or further
					// ahead blanks the label.
					long diff = lockTime.getTime() - System.currentTimeMillis();
					if(diff >= 0 && diff <= 86400000)
						timeLabel.setText("("+TIME_FORMAT.format(new Date(diff))+" REMAINING)");
					else timeLabel.setText(null);
				}
			}
		}
	}

}
