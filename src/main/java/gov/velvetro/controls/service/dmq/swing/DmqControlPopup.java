/*
 * Popup menu that shows connection, login and setting status in three read-only fields above a row
 * of buttons that enable setting for a fixed duration or turn it off. The owning DmqControlButton
 * drives the popup through its display* methods and setMaxSettingDuration; the buttons act on the
 * owner's client. When setting is enabled with a positive duration, the popup stores an end time
 * and a one-second Swing Timer refreshes the remaining-time text. That timer only has a listener
 * while the owner is displayable, and the listener updates the text only while the popup is
 * visible.
 */
package gov.velvetro.controls.service.dmq.swing;

import gov.velvetro.controls.service.dmq.DaqClient;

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
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class DmqControlPopup extends JPopupMenu
{
    // DAQ setting durations.
    private static final int[] SETTING_TIMES = { 0, 10*60, 60*60, 8*3600, 32*3600, Integer.MAX_VALUE };

    /**
     * Durations at or above 360000 seconds are labelled with the infinity sign; of SETTING_TIMES
     * only Integer.MAX_VALUE reaches it.
     */
    private static final int FOREVER_THRESHOLD = 100*3600;
    
    // Some colors to use for status display.
    private static final Color RED = new Color(0xFF, 0x66, 0x66);
    private static final Color YELLOW = new Color(0xFF, 0xFF, 0x66);
    private static final Color GREEN = new Color(0x66, 0xFF, 0x66);
    private static final Color BLACK = new Color(0x00, 0x00, 0x00);
    private static final Color GRAY = new Color(0x66, 0x66, 0x66);
    
    // Some borders to use.
    private static final Border STATUS_BORDER = new CompoundBorder(new LineBorder(Color.GRAY, 1),
            new EmptyBorder(2, 2, 2, 2));
    
    private final JPanel statusPanel = new JPanel(new GridBagLayout());
    private final JPanel settingPanel = new JPanel(new GridBagLayout());
    
    private final JTextField connectionStatus = new StatusField();
    private final JTextField loginStatus = new StatusField();
    private final JTextField settingStatus = new StatusField();
    
    /**
     * The timer is created with no listener; displayabilityChanged attaches SettingStatusUpdater,
     * and displaySettingEnabled/displaySettingDisabled start and stop it.
     */
    private final Timer settingTimer = new Timer(1000, null);
    private final DmqControlButton owner;
    
    /**
     * Non-null exactly while the owner is displayable; the null check in displayabilityChanged
     * keeps the listener from being added twice.
     */
    private SettingStatusUpdater updater;

    /**
     * Null means no end time, which covers both "disabled" and "enabled forever".
     */
    private Date settingDisableTime;
    
    DmqControlPopup(DmqControlButton owner)
    {
        assert owner != null;
        this.owner = owner;
        
        statusPanel.setBorder(new TitledBorder("Connection Status"));
        statusPanel.add(connectionStatus, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 6, 12), 0, 0));
        statusPanel.add(loginStatus, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(6, 12, 6, 12), 0, 0));
        statusPanel.add(settingStatus, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(6, 12, 12, 12), 0, 0));
        
        settingPanel.setBorder(new TitledBorder("Setting Control"));
        // Lays the buttons in one row at column i, with 12-pixel outer insets at the two ends and
        // 3 pixels between neighbours.
        int n = SETTING_TIMES.length;
        for (int i=0; i<n; i++)
        {
            // Retrieve required setting duration.
            int duration = SETTING_TIMES[i];
            
            Insets insets;
            if (i == 0) {
                insets = new Insets(6, 12, 6, 3);
            }
            else if (i == n-1) {
                insets = new Insets(6, 3, 6, 12);
            }
            else {
                insets = new Insets(6, 3, 6, 3);
            }
            settingPanel.add(new SettingButton(duration), new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
        }
        
        setLayout(new GridBagLayout());
        add(statusPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(12, 12, 6, 12), 0, 0));
        add(settingPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(6, 12, 12, 12), 0, 0));
        
        adjustComponentSizes();
    }
    
    /**
     * Gives every setting button the largest preferred width and height found among them, so
     * labels such as "OFF", "10m" and the infinity sign get equal-sized buttons. Reaching a
     * component that is not a SettingButton ends the whole pass.
     */
    private void adjustComponentSizes()
    {
        int w = 0;
        int h = 0;
        for (Component c : settingPanel.getComponents())
        {
            if (!(c instanceof SettingButton)) {
                return;
            }
            
            Dimension d = c.getPreferredSize();
            w = Math.max(d.width, w);
            h = Math.max(d.height, h);
        }
        
        Dimension d = new Dimension(w, h);
        for (Component c : settingPanel.getComponents())
        {
            if (!(c instanceof SettingButton)) {
                return;
            }
            
            c.setMaximumSize(d);
            c.setPreferredSize(d);
        }
    }
    
    void displayConnectionUnavailable()
    {
        connectionStatus.setText("Connection is inactive");
        connectionStatus.setForeground(GRAY);
        // A null background with opacity off lets the panel show through, so the field looks blank
        // instead of coloured.
        connectionStatus.setBackground(null);
        connectionStatus.setOpaque(false);
    }
    
    void displayConnectionPending()
    {
        connectionStatus.setText("Connection pending");
        connectionStatus.setForeground(BLACK);
        connectionStatus.setBackground(YELLOW);
        connectionStatus.setOpaque(true);
    }
    
    void displayConnectionReady()
    {
        connectionStatus.setText("Connected");
        connectionStatus.setForeground(BLACK);
        connectionStatus.setBackground(GREEN);
        connectionStatus.setOpaque(true);
    }
    
    void displayUserUnavailable()
    {
        loginStatus.setText("");
        loginStatus.setBackground(null);
        loginStatus.setOpaque(false);
    }
    
    void displayUserLoggedOff()
    {
        loginStatus.setText("Not logged in");
        loginStatus.setForeground(BLACK);
        loginStatus.setBackground(RED);
        loginStatus.setOpaque(true);
    }
    
    void displayUserLoggedIn(String loggedInUser)
    {
        loginStatus.setText(loggedInUser);
        loginStatus.setForeground(BLACK);
        loginStatus.setBackground(GREEN);
        loginStatus.setOpaque(true);
    }
    
    void displaySettingUnavailable()
    {
        settingStatus.setText("");
        settingStatus.setBackground(null);
        settingStatus.setOpaque(false);
    }
    
    /**
     * Synchronized with displaySettingEnabled because both write settingDisableTime and start or
     * stop the timer.
     */
    synchronized void displaySettingDisabled()
    {
        settingStatus.setText("Setting is disabled");
        settingStatus.setForeground(BLACK);
        settingStatus.setBackground(RED);
        settingStatus.setOpaque(true);
        
        settingDisableTime = null;
        settingTimer.stop();
    }
    
    synchronized void displaySettingEnabled(long durationInSeconds)
    {
        settingStatus.setForeground(BLACK);
        settingStatus.setBackground(GREEN);
        settingStatus.setOpaque(true);

        // A duration of zero or less is shown as "enabled forever" with no countdown. For example,
        // 600 seconds sets the end time to now plus 600000 ms and starts the timer.
        if (durationInSeconds <= 0)
        {
            settingDisableTime = null;
            settingTimer.stop();
        }
        else
        {
            // durationInSeconds is a long, so multiplying by 1000 is done in long arithmetic.
            settingDisableTime = new Date(System.currentTimeMillis() + durationInSeconds * 1000);
            settingTimer.start();
        }
        
        // Sets the text right away, without waiting for the first timer tick a second later.
        updateSettingTime();
    }
    
    /**
     * Enables each button whose duration is within the limit. With 28800, OFF, 10m, 1h and 8h are
     * enabled while 32h and infinity are not; with 0 only OFF is enabled.
     */
    void setMaxSettingDuration(int duration)
    {
        for (Component c : settingPanel.getComponents())
        {
            if (!(c instanceof SettingButton)) {
                return;
            }
            
            SettingButton b = (SettingButton)c;
            c.setEnabled(b.duration <= duration);
        }
    }
    
    private class SettingButton extends JButton implements ActionListener
    {
        final int duration;
        
        SettingButton(int duration)
        {
            this.duration = duration;
            setMargin(new Insets(3, 3, 3, 3));
            setFocusPainted(false);
            setFocusable(false);
            
            if (duration <= 0) {
                setText("OFF");
            }
            else if (duration >= FOREVER_THRESHOLD) {
                setText("\u221E");
            }
            else
            {
                // Durations of an hour or more show whole hours only; for 600 seconds h is 0 and m
                // is 600/60, giving "10m", and 3600 gives "1h".
                int h = duration / 3600;
                if (h > 0) {
                    setText(h + "h");
                }
                else {
                    int m = (duration - h*3600) / 60;
                    setText(m + "m");
                }
            }
            
            addActionListener(this);
        }

        /**
         * Reads the owner's client at click time and does nothing if there is none. OFF disables
         * setting, infinity passes -1 seconds, and any other button passes its duration in
         * seconds. The status fields are not changed here; they change only through the owner's
         * display calls.
         */
        public void actionPerformed(ActionEvent event)
        {
            DaqClient client = owner.getClient();
            if (client == null) {
                return;
            }
            
            if (duration <= 0) {
                client.disableSetting();
            }
            else if (duration == Integer.MAX_VALUE) {
                client.enableSetting(-1, TimeUnit.SECONDS);
            }
            else {
                client.enableSetting((long)duration, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Called by the owner as its displayability changes, so the timer holds a listener only while
     * the owner can be shown.
     */
    void displayabilityChanged(boolean displayable)
    {
        if (displayable)
        {
            if (updater == null)
            {
                updater = new SettingStatusUpdater();
                settingTimer.addActionListener(updater);
            }
        }
        else if (updater != null)
        {
            settingTimer.removeActionListener(updater);
            updater = null;
        }
    }
    
    /**
     * Remaining seconds come from integer division of the gap in milliseconds. Once the end time
     * has passed, the text drops the countdown and reads just "Setting is enabled".
     */
    private void updateSettingTime()
    {
        Date d = settingDisableTime;
        if (d == null) {
            settingStatus.setText("Setting is enabled forever");
        }
        else
        {
            long duration = (d.getTime() - System.currentTimeMillis()) / 1000;
            if (duration > 0) {
                settingStatus.setText("Setting is enabled for " + formatDuration((int)duration));
            }
            else {
                settingStatus.setText("Setting is enabled");
            }
        }
    }
    
    /**
     * Examples: 5025 seconds gives h=1, leaving 1425, so m=23 and s=45, giving "1:23:45". 65
     * seconds gives "1:05", because minutes are zero-padded only when hours are shown. 3605
     * seconds gives "1:00:05".
     */
    private String formatDuration(int duration)
    {
        StringBuilder buf = new StringBuilder();
        int h = duration / 3600;
        if (h > 0)
        {
            buf.append(h);
            buf.append(":");
            duration -= h*3600;
        }
        int m = duration / 60;
        if (m < 10 && h > 0) {
            buf.append('0');
        }
        buf.append(m);
        buf.append(':');
        
        int s = duration - m*60;
        if (s < 10) {
            buf.append('0');
        }
        buf.append(s);
        
        return buf.toString();
    }
    
    private class StatusField extends JTextField
    {
        StatusField()
        {
            setBorder(STATUS_BORDER);
            setEditable(false);
            setOpaque(true);
            setHorizontalAlignment(JTextField.CENTER);
            setFont(getFont().deriveFont(Font.BOLD));
        }
    }
    
    private class SettingStatusUpdater implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // A hidden popup skips the update, so when it is reopened its text can be up to one
            // tick old.
            if (isVisible()) {
                updateSettingTime();
            }
        }
    }
}
