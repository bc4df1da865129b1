/*
 * A Swing window that starts a reading job and a paired setting job on one typed data request,
 * shows each incoming reading, and sends a typed number as a new setting. Start derives the
 * setting request from the reading request and creates both jobs on one client, which is created
 * on first use. Stop disposes both jobs. updateView keeps field editability and button states in
 * step with which jobs exist. The reading callback fills the reading field, and replies from the
 * setting job are printed. Closing the window disposes the client.
 */
package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class ReadingSettingTest extends JFrame implements ActionListener {

    /**
     * Initial text of the request field; Start uses whatever the field holds, trimmed.
     */
    private static final String DEFAULT_REQUEST = "Z:CACHE";

    private static final Dimension MIN_SIZE = new Dimension(400, 100);
    
    private static final Logger log = Logger.getLogger(ReadingSettingTest.class.getName());

    private final JTextField requestField = new JTextField(DEFAULT_REQUEST);
    private final JTextField readingField = new JTextField();
    private final JTextField settingField = new JTextField();
    private final JButton startButton = new JButton("Start Jobs");
    private final JButton stopButton = new JButton("Stop Jobs");
    private final JButton setButton = new JButton("Set");
    private final DataCallback readingCallback = new ReadingCallback();
    private final DataCallback settingCallback = new SettingCallback();
    private final StatusItem statusItem = new StatusItem();
    private final DmqControlButton controlButton = new DmqControlButton();
    /**
     * Null until getClient first creates it; both jobs then share it, and dispose checks it for
     * null.
     */
    private DaqClient client;
    /**
     * These hold the request strings the current jobs were created for; setData sends under
     * settingRequest, and stopJobs clears both.
     */
    private String readingRequest;
    private String settingRequest;
    /**
     * A non-null job means it is running; isRunning and updateView decide the UI state from these
     * two fields alone.
     */
    private ReadingJob readingJob;
    private SettingJob settingJob;

    public ReadingSettingTest() {
        super();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("DMQ Reading & Setting Test");
        startButton.addActionListener(this);
        stopButton.addActionListener(this);
        setButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(startButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
        buttonPanel.add(stopButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
        StatusBar statusBar = new StatusBar();
        statusBar.add(statusItem);
        statusBar.add(controlButton);
        // Grid rows are request, reading, and setting with its Set button in column 2, then the
        // start/stop panel and the status bar spanning all three columns; only the button row has
        // weighty 1, so it takes any extra height.
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(new JLabel("Data Request:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 6, 6), 0, 0));
        getContentPane().add(requestField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 6, 6, 6), 0, 0));
        getContentPane().add(new JLabel("Reading:"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 12, 6, 6), 0, 0));
        getContentPane().add(readingField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        getContentPane().add(new JLabel("Setting:"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 12, 6, 6), 0, 0));
        getContentPane().add(settingField, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        getContentPane().add(setButton, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 12), 0, 0));
        getContentPane().add(buttonPanel, new GridBagConstraints(0, 3, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(17, 12, 12, 12), 0, 0));
        getContentPane().add(statusBar, new GridBagConstraints(0, 4, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        setMinimumSize(MIN_SIZE);
        pack();
        setLocationRelativeTo(null);
        // Called before the window is shown, so the buttons and fields start in the stopped state.
        updateView();
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The frame listens to all three buttons, so the source is matched by identity.
        Object src = e.getSource();
        if (src == startButton) {
            startJobs();
        } else if (src == stopButton) {
            stopJobs();
        } else if (src == setButton) {
            setData();
        }
    }
    
    private synchronized void startJobs() {
        // Returns early while either job exists, so a second start never overwrites a job field
        // before that job is disposed.
        if (isRunning()) return;
        log.info("Starting jobs");
        int cnt = 0;
        String request = requestField.getText().trim();
        // The two jobs are created independently: if the reading job fails, the setting job is
        // still attempted. cnt counts only successes, so 0, 1 or 2 is logged, and if both fail the
        // view stays stopped.
        try {
            readingJob = createReadingJob(request);
            cnt++;
        } catch (Exception x) {
            JOptionPane.showMessageDialog(this, "Cannot start reading job:\n" + x.getMessage(), x.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
        }
        try {
            settingJob = createSettingJob(request);
            cnt++;
        } catch (Exception x) {
            JOptionPane.showMessageDialog(this, "Cannot start setting job:\n" + x.getMessage(), x.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
        }
        log.log(Level.INFO, "{0} job(s) started", cnt);
        updateView();
    }
    
    private synchronized void stopJobs() {
        // With no job running there is nothing to dispose.
        if (!isRunning()) return;
        log.info("Stopping jobs");
        int cnt = 0;
        // Each job is disposed and its field nulled, so isRunning turns false and a later start
        // builds fresh jobs.
        if (readingJob != null) {
            readingJob.dispose();
            readingJob = null;
            readingRequest = null;
            cnt++;
        }
        if (settingJob != null) {
            settingJob.dispose();
            settingJob = null;
            settingRequest = null;
            cnt++;
        }
        log.info(cnt + " job(s) stopped");
        updateView();
    }
    
    /**
     * The first call builds the client and hands it to the status bar's control button; every
     * later call returns that same instance.
     */
    private DaqClient getClient() {
        if (client == null) {
            client = createClient();
            controlButton.setClient(client);
        }
        return client;
    }
    
    private DaqClient createClient() {
        DaqClient c = new DaqClient();
        c.setCredentialHandler(new DefaultCredentialHandler());
        return c;
    }
    
    private ReadingJob createReadingJob(String request) throws Exception {
        readingRequest = request;
        // The singleton set makes the job cover exactly the one typed request.
        Set<String> set = Collections.singleton(readingRequest);
        ReadingJob job = getClient().createReadingJob(set);
        job.addDataCallback(readingCallback);
        return job;
    }
    
    private SettingJob createSettingJob(String request) throws Exception {
        // Derive the setting request from the reading request
        char[] cs = request.toCharArray();
        // Only the second character is checked. For example, 'Z:CACHE' has ':' at index 1 and
        // becomes 'Z_CACHE'. Requests shorter than two characters, or with any other second
        // character, are used unchanged.
        if (cs.length > 1) {
            char ch = cs[1];
            if (ch == ':' || ch == ';' || ch == '?')
                cs[1] = '_';    // replace the qualifier character
        }
        settingRequest = new String(cs);
        Set<String> set = Collections.singleton(settingRequest);
        SettingJob job = getClient().createSettingJob(set);
        job.addDataCallback(settingCallback);
        return job;
    }

    private boolean isRunning() {
        // One job alone is enough to count as running.
        return readingJob != null || settingJob != null;
    }
    
    private void updateView() {
        boolean b = isRunning();
        // The request can be edited only while stopped, the reading field is always read-only, and
        // the setting field is editable whenever any job exists.
        requestField.setEditable(!b);
        readingField.setEditable(false);
        settingField.setEditable(b);
        // Clears values left from the last run once everything is stopped.
        if (!b) {
            readingField.setText("");
            settingField.setText("");
        }
        // Set depends on the setting job specifically, so it stays disabled when only the reading
        // job started.
        setButton.setEnabled(settingJob != null);
        startButton.setEnabled(!b);
        stopButton.setEnabled(b);
    }
    
    private void setData() {
        // Does nothing when no setting job exists.
        if (settingJob == null) return;
        log.info("Setting data");
        try {
            // A blank or non-numeric field makes parseDouble throw, which ends in the error dialog
            // below, so nothing is sent.
            double val = Double.parseDouble(settingField.getText().trim());
            // The number is wrapped as a TimedDouble and converted to the reply message the
            // setting job accepts, then sent under the request that job was created for.
            DAQData.Reply data = TimedNumberFactory.toProto(new TimedDouble(val));
            settingJob.setData(settingRequest, data);
        } catch (Exception x) {
            JOptionPane.showMessageDialog(this, "Cannot set new data:\n" + x.getMessage(), x.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void dispose() {
        // A client exists only if a job was ever created. Disposing it here ties its lifetime to
        // this window, whose close operation calls dispose.
        if (client != null) client.dispose();
        super.dispose();
    }
    
    public static void main(String[] args) {
        new ReadingSettingTest();
    }
    
    private class ReadingCallback implements DataCallback {

        private final TimedNumberFactory numfac = new TimedNumberFactory();
        
        @Override
        public void dataChanged(String request, DAQData.Reply data) {
            // Converts each reply to a TimedNumber and shows its string form; String.valueOf turns
            // a null result into the text "null".
            TimedNumber tn = numfac.toTimedNumber(data);
            readingField.setText(String.valueOf(tn));
        }
    }

    private class SettingCallback implements DataCallback {
        @Override
        public void dataChanged(String request, DAQData.Reply data) {
            // Replies to the setting job are only printed to standard output.
            System.out.println(data);
        }
    }
    
    public static class StatusBar extends JPanel {
        
        public static final int FIXED_HEIGHT = 16;
        
        /**
         * The top line separates the bar from the content above, and separator draws the left-edge
         * line between items.
         */
        private final Border border = new MatteBorder(1, 0, 0, 0, UIManager.getColor("Separator.shadow"));
        private final Border separator = new MatteBorder(0, 1, 0, 0, UIManager.getColor("Separator.shadow"));

        StatusBar() {
            setBorder(border);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }

        @Override
        public Component add(Component comp) {
            Box b = Box.createVerticalBox();
            // Before each component except the first, this adds a box with only a left border and
            // a 1-pixel maximum width, drawing a thin vertical divider. super.add keeps the
            // divider itself from getting a divider.
            if (getComponentCount() != 0) {
                b.setBorder(separator);
                b.setMaximumSize(new Dimension(1, 999));
                super.add(b);
            }
            return super.add(comp);
        }
    }
    
    public class StatusItem extends JLabel {
        
        StatusItem() {
            setHorizontalAlignment(JLabel.LEFT);
            // The large maximum size lets BoxLayout stretch the label over spare width, and the
            // zero minimum lets it shrink, keeping the control button at the right end.
            setMaximumSize(new Dimension(9999, 9999));
            setMinimumSize(new Dimension(0, 0));
        }
    }
}
