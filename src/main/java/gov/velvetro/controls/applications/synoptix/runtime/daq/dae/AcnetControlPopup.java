/*
 * A popup for AcnetControlButton with three status fields (connection, login and setting) and a
 * row of buttons, each asking the owner's DAQ user for a setting period. The owner's updateView
 * calls the display methods and setMaxSettingDuration, so only buttons whose duration fits are
 * enabled. When setting is enabled with a positive duration, the end time is stored in
 * settingDisableTime and a one-second Swing timer refreshes the countdown text while the popup is
 * visible. The timer's listener is attached only while the owner is displayable, through
 * displayabilityChanged.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.acquire.SettingsStateException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * A popup panel to display above an acnet control button.
 */
public class AcnetControlPopup extends JPopupMenu {
    /**
     * Durations in seconds: OFF, 10 min, 1 h, 8 h, 32 h, and Integer.MAX_VALUE for no limit. The
     * array order sets the button columns from left to right.
     */
    private static final int[] SETTING_TIMES = { 0, 10 * 60, 60 * 60, 8 * 60 * 60,
            32 * 60 * 60, Integer.MAX_VALUE };

    /**
     * 100 hours, or 360000 seconds. Of the SETTING_TIMES values only Integer.MAX_VALUE reaches it,
     * so only that button gets the infinity label.
     */
    private static final int FOREVER_THRESHOLD = 100 * 60 * 60;

    private static final Color RED = new Color(0xff6666);
    private static final Color YELLOW = new Color(0xffff66);
    private static final Color GREEN = new Color(0x66ff66);
    private static final Color BLACK = new Color(0x000000);
    private static final Color GRAY = new Color(0x666666);

    private static final Border STATUS_BORDER =
            new CompoundBorder(new LineBorder(Color.GRAY, 1),
            new EmptyBorder(2, 2, 2, 2));

    private static final Logger log =
            Logger.getLogger(AcnetControlPopup.class.getName());

    private final JPanel statusPanel = new JPanel(new GridBagLayout());
    private final JPanel settingPanel = new JPanel(new GridBagLayout());
    private final JTextField connectionStatus = new StatusField();
    private final JTextField loginStatus = new StatusField();
    private final JTextField settingStatus = new StatusField();
    /**
     * Fires every 1000 ms but has no listener at first; displayabilityChanged adds the updater.
     */
    private final Timer settingTimer = new Timer(1000, null);
    private final AcnetControlButton owner;

    private SettingStatusUpdater updater;
    /**
     * The moment setting ends. null means no end time, which updateSettingTime shows as "enabled
     * forever".
     */
    private Date settingDisableTime;

    /**
     * Allocates a new AcnetControlPopup.
     *
     * @param owner an owner component.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    AcnetControlPopup(AcnetControlButton owner) {
        // Only checked when assertions are enabled.
        assert owner != null;
        this.owner = owner;

        statusPanel.setBorder(new TitledBorder("Connection Status"));
        statusPanel.add(
                connectionStatus, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(12, 12, 6, 12), 0, 0));
        statusPanel.add(
                loginStatus, new GridBagConstraints(0, 1, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(6, 12, 6, 12), 0, 0));
        statusPanel.add(
                settingStatus, new GridBagConstraints(0, 2, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(6, 12, 12, 12), 0, 0));

        settingPanel.setBorder(new TitledBorder("Setting Control"));
        // The first and last buttons get a 12-pixel outer inset; inner gaps between buttons are 3
        // pixels on each side.
        for (int i = 0, length = SETTING_TIMES.length; i < length; i++) {
            int duration = SETTING_TIMES[i];
            Insets insets;
            if (i == 0) {
                insets = new Insets(6, 12, 6, 3);
            }
            else if (i == length - 1) {
                insets = new Insets(6, 3, 6, 12);
            }
            else {
                insets = new Insets(6, 3, 6, 3);
            }
            settingPanel.add(new SettingButton(duration),
                    new GridBagConstraints(i, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    insets, 0, 0));
        }

        setLayout(new GridBagLayout());
        add(statusPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(12, 12, 6, 12), 0, 0));
        add(settingPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(6, 12, 12, 12), 0, 0));

        adjustComponentSizes();
    }

    /**
     * Sizes every setting button to the widest and tallest preferred size found, so the row is
     * uniform. It returns at the first component that is not a SettingButton, and the panel holds
     * only those.
     */
    private void adjustComponentSizes() {
        int width = 0, height = 0;
        for (Component c: settingPanel.getComponents()) {
            if (!(c instanceof SettingButton)) {
                return;
            }
            Dimension size = c.getPreferredSize();
            width = Math.max(size.width, width);
            height = Math.max(size.height, height);
        }

        Dimension size = new Dimension(width, height);
        for (Component c: settingPanel.getComponents()) {
            if (!(c instanceof SettingButton)) {
                return;
            }
            // Runs only after the first loop has seen every button, so each one receives the final
            // maximum size.
            c.setMaximumSize(size);
            c.setPreferredSize(size);
        }
    }

    /*
     * daqUser == null
     */
    void displayConnectionUnavailable() {
        connectionStatus.setText("Connection is inactive");
        connectionStatus.setForeground(GRAY);
        connectionStatus.setBackground(null);
        connectionStatus.setOpaque(false);
    }

    void displayConnectionPending() {
        connectionStatus.setText("Connection pending");
        connectionStatus.setForeground(BLACK);
        connectionStatus.setBackground(YELLOW);
        connectionStatus.setOpaque(true);
    }

    /*
     * daqUser != null
     */
    void displayConnectionReady() {
        connectionStatus.setText("Connected");
        connectionStatus.setForeground(BLACK);
        connectionStatus.setBackground(GREEN);
        connectionStatus.setOpaque(true);
    }

    /*
     * daqUser == null
     */
    void displayUserUnavailable() {
        loginStatus.setText("");
        loginStatus.setBackground(null);
        loginStatus.setOpaque(false);
    }

    /*
     * daqUser.getUserName() == null. It's impossible to enable settings
     */
    void displayUserLoggedOff() {
        loginStatus.setText("Not logged in");
        loginStatus.setForeground(BLACK);
        loginStatus.setBackground(RED);
        loginStatus.setOpaque(true);
    }

    /*
     * daqUser.getUserName() != null
     */
    void displayUserLoggedIn(String userName) {
        loginStatus.setText(userName);
        loginStatus.setForeground(BLACK);
        loginStatus.setBackground(GREEN);
        loginStatus.setOpaque(true);
    }

    /*
     * daqUser == null
     */
    void displaySettingUnavailable() {
        settingStatus.setText("");
        settingStatus.setBackground(null);
        settingStatus.setOpaque(false);
    }

    /*
     * daqUser != null, settings are not allowed or inhibited
     */
    synchronized void displaySettingDisabled() {
        settingStatus.setText("Setting is disabled");
        settingStatus.setForeground(BLACK);
        settingStatus.setBackground(RED);
        settingStatus.setOpaque(true);
        // Clearing the end time and stopping the timer keep the countdown from overwriting the
        // "disabled" text.
        settingDisableTime = null;
        settingTimer.stop();
    }

    /*
     * daqUser != null, daqUser.getCurrentServerState().isSettingsAllowed() == true
     */
    synchronized void displaySettingEnabled(long duration) {
        settingStatus.setForeground(BLACK);
        settingStatus.setBackground(GREEN);
        settingStatus.setOpaque(true);
        // A zero or negative duration means no end time, so the text reads "enabled forever".
        // Example: a duration of 90 sets the end 90 seconds ahead, and the text reads "enabled for
        // 1:30".
        if (duration <= 0) {
            settingDisableTime = null;
            settingTimer.stop();
        }
        else {
            settingDisableTime = new Date(System.currentTimeMillis()
                    + duration * 1000);
            settingTimer.start();
        }
        // Fills in the text at once instead of waiting for the first timer tick.
        updateSettingTime();
    }

    void setMaxSettingDuration(int maxDuration) {
        for (Component c: settingPanel.getComponents()) {
            if (!(c instanceof SettingButton)) {
                return;
            }
            // A button is enabled when its duration is at most maxDuration. For example, 28800
            // enables OFF, 10m, 1h and 8h, while Integer.MIN_VALUE enables none.
            c.setEnabled(((SettingButton)c).duration <= maxDuration);
        }
    }

    private void updateSettingTime() {
        // The field is read once, so the null check and getTime below use the same Date even if a
        // synchronized display method replaces it meanwhile.
        Date settingDisableTime = this.settingDisableTime;
        if (settingDisableTime == null) {
            settingStatus.setText("Setting is enabled forever");
        }
        else {
            long duration = (settingDisableTime.getTime()
                    - System.currentTimeMillis()) / 1000;
            // Once the end time has passed, the text drops the countdown; the timer keeps firing
            // until setting is disabled or re-enabled.
            if (duration > 0) {
                settingStatus.setText(
                        "Setting is enabled for " + formatDuration((int)duration));
            }
            else {
                settingStatus.setText("Setting is enabled");
            }
        }
    }

    /**
     * Example: 3725 gives 1 hour, leaving 125, then minutes "02" and seconds "05", so "1:02:05".
     * 65 gives "1:05", because minutes are zero-padded only after an hours part.
     */
    private String formatDuration(int seconds) {
        StringBuilder builder = new StringBuilder();
        int hours = seconds / 3600;
        if (hours > 0) {
            builder.append(hours);
            builder.append(":");
            seconds -= hours * 3600;
        }
        int minutes = seconds / 60;
        if (minutes < 10 && hours > 0) {
            builder.append('0');
        }
        builder.append(minutes);
        builder.append(':');
        seconds -= minutes * 60;
        if (seconds < 10) {
            builder.append('0');
        }
        builder.append(seconds);
        return builder.toString();
    }

    /**
     * The null checks make sure the timer never holds more than one updater and drops it when the
     * owner is no longer displayable.
     */
    void displayabilityChanged(boolean displayable) {
        if (displayable) {
            if (updater == null) {
                updater = new SettingStatusUpdater();
                settingTimer.addActionListener(updater);
            }
        }
        else if (updater != null ) {
            settingTimer.removeActionListener(updater);
            updater = null;
        }
        
    }

    /**
     * A read-only, centred, bold field with the shared grey border.
     */
    private class StatusField extends JTextField {
        StatusField() {
            setBorder(STATUS_BORDER);
            setEditable(false);
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setFont(getFont().deriveFont(Font.BOLD));
        }
    }

    /**
     * Each instance is bound to one SETTING_TIMES duration, used for its label, for enabling in
     * setMaxSettingDuration and for the state it requests.
     */
    private class SettingButton extends JButton implements ActionListener {
        final int duration;

        SettingButton(int duration) {
            this.duration = duration;
            setMargin(new Insets(3, 3, 3, 3));
            setFocusPainted(false);
            setFocusable(false);

            // Labels: 0 gives "OFF", Integer.MAX_VALUE gives the infinity sign, 600 gives "10m",
            // 3600 gives "1h" and 115200 gives "32h".
            if (duration <= 0) {
                setText("OFF");
            }
            else if (duration >= FOREVER_THRESHOLD) {
                setText("\u221e");
            }
            else {
                int hours = duration / (60 * 60);
                if (hours > 0) {
                    setText(hours + "h");
                }
                else {
                    // hours is 0 on this path, so this is just duration / 60.
                    int minutes = (duration - hours * 3600) / 60;
                    setText(minutes + "m");
                }
            }

            addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The user is read from the owner at click time; a null user makes the click do
            // nothing.
            DaqUser daqUser = AcnetControlPopup.this.owner.getDaqUser();
            if (daqUser == null) {
                return;
            }

            SettingsState state;
            // Disabling passes false and 0. Integer.MAX_VALUE is passed unchanged. Other durations
            // are divided by 60, so 600 seconds becomes 10.
            if (duration <= 0) {
                state = new SettingsState(false, 0);
            }
            else if (duration == Integer.MAX_VALUE) {
                state = new SettingsState(true, Integer.MAX_VALUE);
            }
            else {
                state = new SettingsState(true, duration / 60);
            }

            try {
                daqUser.getWho().modifySettingsState(state);
            }
            catch (SettingsStateException ex) {
                // A refused change is only logged; this handler changes nothing in the popup.
                log.log(Level.WARNING, "Cannot change setting state", ex);
            }
        }
    }
    
    private class SettingStatusUpdater implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // While the popup is hidden the timer keeps ticking but the text is not updated.
            if (isVisible()) {
                updateSettingTime();
            }
        }
        
    }
}
