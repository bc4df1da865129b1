/*
 * A Swing window that opens a reading job and a setting job on one DaqClient for the request the
 * user types, shows each reading in a text field and sends typed numbers back through the setting
 * job. Start takes the reading request from the field as typed and builds the setting request from
 * the same text with its second character swapped. Both jobs share one client, created on first
 * start and kept until the window is disposed. Stop disposes whichever jobs exist and clears their
 * requests, and updateView then recomputes what can be edited or clicked from which jobs are
 * non-null.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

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
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class ReadingSettingTest extends JFrame implements ActionListener {

	private static final String DEFAULT_REQUEST = "Z:CACHE";
	private static final Dimension MIN_SIZE = new Dimension(400, 100);
	private static final Logger log = Logger.getLogger(ReadingSettingTest.class.getName());

	private final JTextField requestField = new JTextField(DEFAULT_REQUEST);
	private final JTextField readingField = new JTextField();
	private final JTextField settingField = new JTextField();
	private final JButton startButton = new JButton("Start Jobs");
	private final JButton stopButton = new JButton("Stop Jobs");
	private final JButton setButton = new JButton("Set");
	/**
	 * Created once and attached to every new job, so the same listener objects serve each
	 * start/stop cycle.
	 */
	private final DataCallback readingCallback = new ReadingCallback();
	private final DataCallback settingCallback = new SettingCallback();
	private final StatusItem statusItem = new StatusItem();
	private final DmqControlButton controlButton = new DmqControlButton();

	/**
	 * Created lazily by getClient and reused across stop and start; only dispose releases it.
	 */
	private DaqClient client;
	/**
	 * Request strings of the live jobs; settingRequest is the key setData passes to the setting
	 * job, and each is cleared when its job stops.
	 */
	private String readingRequest;
	private String settingRequest;
	private ReadingJob readingJob;
	private SettingJob settingJob;

	public ReadingSettingTest() {
		
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("DMQ Reading & Setting Test");
		
		startButton.addActionListener(this);
		stopButton.addActionListener(this);
		setButton.addActionListener(this);
		
		JPanel controlPanel = new JPanel(new GridBagLayout());
		controlPanel.add(startButton, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,6),0,0));
		controlPanel.add(stopButton, new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,6,0,0),0,0));
		
		StatusBar statusBar = new StatusBar();
		statusBar.add(statusItem);
		statusBar.add(controlButton);
		
		this.getContentPane().setLayout(new GridBagLayout());
		this.getContentPane().add(new JLabel("Data Request:"),
			new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(12,12,6,6),0,0));
		this.getContentPane().add(requestField,
			new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(12,6,6,6),0,0));
		this.getContentPane().add(new JLabel("Reading:"),
			new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(6,12,6,6),0,0));
		this.getContentPane().add(readingField,
			new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(6,6,6,6),0,0));
		this.getContentPane().add(new JLabel("Setting:"),
			new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(6,12,6,6),0,0));
		this.getContentPane().add(settingField,
			new GridBagConstraints(1,2,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(6,6,6,6),0,0));
		this.getContentPane().add(setButton,
			new GridBagConstraints(2,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(6,6,6,12),0,0));
		
		// Weighty 1 sends any extra vertical space to the button row, keeping the status bar
		// pinned to the bottom.
		this.getContentPane().add(controlPanel, 
			new GridBagConstraints(0,3,3,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(17,12,12,12),0,0));
		
		this.getContentPane().add(statusBar,
			new GridBagConstraints(0,4,3,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		
		this.setMinimumSize(MIN_SIZE);
		this.pack();
		this.setLocationRelativeTo(null);
		
		// Runs before the window is shown so it opens with the request field editable and the Stop
		// and Set buttons disabled.
		updateView();
		
		this.setVisible(true);
	}
	

	@Override
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == startButton) {
			startJobs();
		} else if (src == stopButton) {
			stopJobs();
		} else if (src == setButton) {
			setData();
		}
	}

	/**
	 * Locks the frame, as stopJobs does. The two jobs are created independently: if one throws,
	 * its error goes to a dialog and the other may still start. The window can then run with only
	 * a reading or only a setting job, isRunning still reports true, and Stop cleans up whichever
	 * exists.
	 */
	private synchronized void startJobs() {
		// Keeps a repeated start from overwriting references to jobs that are already live.
		if (isRunning()) return;
		log.info("Starting jobs");
		int jobCount = 0;
		String request = requestField.getText().trim();
		try {
			readingJob = createReadingJob(request);
			++jobCount;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Cannot start reading job:\n" + ex.getMessage(), ex.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
		}
		try {
			settingJob = createSettingJob(request);
			++jobCount;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Cannot start setting job:\n" + ex.getMessage(), ex.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
		}
		// Logs 0, 1 or 2 depending on how many of the creations above succeeded.
		log.log(Level.INFO, "{0} job(s) started", jobCount);
		updateView();
	}

	private synchronized void stopJobs() {
		if (!isRunning()) return;
		log.info("Stopping jobs");
		int jobCount = 0;
		// Each job is handled on its own because a partial start can leave either reference null.
		if (readingJob != null) {
			readingJob.dispose();
			readingJob = null;
			readingRequest = null;
			++jobCount;
		}
		if (settingJob != null) {
			settingJob.dispose();
			settingJob = null;
			settingRequest = null;
			++jobCount;
		}
		log.info(jobCount + " job(s) stopped");
		updateView();
	}

	/**
	 * Hands the client to the control button only when the client is first built, not on every
	 * call.
	 */
	private DaqClient getClient() {
		if (client == null) {
			client = createClient();
			controlButton.setClient(client);
		}
		return client;
	}

	private DaqClient createClient() {
		DaqClient result = new DaqClient();
		result.setCredentialHandler(new DefaultCredentialHandler());
		return result;
	}

	/**
	 * Subscribes to the single request exactly as typed and attaches the shared readingCallback to
	 * the returned job.
	 */
	private ReadingJob createReadingJob(String request) throws Exception {
		this.readingRequest = request;
		Set<String> requestSet = Collections.singleton(this.readingRequest);
		ReadingJob result = getClient().createReadingJob(requestSet);
		result.addDataCallback(readingCallback);
		return result;
	}
	
	private SettingJob createSettingJob(String src) throws Exception {
		// Replace the reading qualifier (second character) with the setting one
		char[] cc = src.toCharArray();
		// Example: "Z:CACHE" becomes "Z_CACHE". A string of length 0 or 1, or one whose second
		// character is none of the three listed, passes through unchanged.
		if (cc.length > 1) {
			char fc = cc[1];
			if (fc == ':' || fc == ';' || fc == '?') {
				cc[1] = '_';
			}
		}
		this.settingRequest = new String(cc);
		Set<String> requestSet = Collections.singleton(this.settingRequest);
		SettingJob result = getClient().createSettingJob(requestSet);
		result.addDataCallback(settingCallback);
		return result;
	}

	private boolean isRunning() {
		return readingJob != null || settingJob != null;
	}

	/**
	 * Derives every control's state from the two job references, so it must run after any change
	 * to them.
	 */
	private void updateView() {
		boolean started = isRunning();
		requestField.setEditable(!started);
		readingField.setEditable(false);
		settingField.setEditable(started);
		// Clears stale values once both jobs are gone so a later start does not show old data.
		if (!started) {
			readingField.setText("");
			settingField.setText("");
		}
		// Depends on settingJob alone, not isRunning, so Set stays disabled when only the reading
		// job started.
		setButton.setEnabled(settingJob != null);
		startButton.setEnabled(!started);
		stopButton.setEnabled(started);
	}


	private void setData() {
		if (settingJob == null) return;
		log.info("Setting data");
		try {
			// Empty or non-numeric text throws NumberFormatException, which the catch below
			// reports in a dialog.
			double value = Double.parseDouble(settingField.getText().trim());
			// The number is wrapped in a TimedDouble and converted to a proto reply, then written
			// under the rewritten setting request.
			DAQData.Reply data = TimedNumberFactory.toProto(new TimedDouble(value));
			settingJob.setData(settingRequest, data);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Cannot set new data:\n" + ex.getMessage(), ex.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Closing the window lands here because of DISPOSE_ON_CLOSE. The shared client is released
	 * first, if one was ever created.
	 */
	@Override
	public void dispose() {
		if (client != null)
			client.dispose();
		super.dispose();
	}

	public static void main(String[] args) {
		new ReadingSettingTest();
	}
	
	private class ReadingCallback implements DataCallback {
		/**
		 * One factory per callback, reused for every incoming update.
		 */
		private final TimedNumberFactory numfac = new TimedNumberFactory();
		
		@Override
		public void dataChanged(String request, DAQData.Reply data) {
			TimedNumber tnum = numfac.toTimedNumber(data);
			// String.valueOf turns a null result into the text "null" rather than throwing.
			readingField.setText(String.valueOf(tnum));
		}
	}
	
	private class SettingCallback implements DataCallback {
		
		@Override
		public void dataChanged(String request, DAQData.Reply data) {
			// Setting replies are printed to standard output only.
			System.out.println(data);
		}
	}
	
	
	/**
	 * A horizontal strip with a top hairline that puts a thin vertical separator between the
	 * components added to it.
	 */
	public static class StatusBar extends JPanel {

		public static final int FIXED_HEIGHT = 16;
		
		private final Border border = new MatteBorder(1,0,0,0, UIManager.getColor("Separator.shadow"));
		private final Border separator = new MatteBorder(0,1,0,0, UIManager.getColor("Separator.shadow"));

		StatusBar() {
			setBorder(border);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		}

		@Override
		public Component add(Component comp) {
			Box box = Box.createVerticalBox();
			// A separator goes before every component except the first, so three items get two
			// separators.
			if (getComponentCount() != 0) {
				box.setBorder(separator);
				// Maximum width 1 keeps the separator a hairline while BoxLayout stretches the
				// other components.
				box.setMaximumSize(new Dimension(1, 999));
				super.add(box);
			}
			return super.add(comp);
		}
	}
	
	/**
	 * Maximum size is large and minimum is zero, so BoxLayout can give this label all the bar's
	 * spare width or shrink it fully.
	 */
	public class StatusItem extends JLabel  {

		StatusItem() {
			setHorizontalAlignment(JLabel.LEFT);
			setMaximumSize(new Dimension(9999, 9999));
			setMinimumSize(new Dimension(0,0));
		}

	}


}
