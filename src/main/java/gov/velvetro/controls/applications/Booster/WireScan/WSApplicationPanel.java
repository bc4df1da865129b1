package gov.velvetro.controls.applications.Booster.WireScan;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Scan control panel of the main window: the scanner channel (1 to 4, as in the setup
 * parameters), the comment and data file of the next scan, the start time, a progress bar over
 * the wire positions and a status line. startWireScan builds a WireScanProcess for the chosen
 * channel, which reads these fields and reports back through the progress and status methods.
 */
public class WSApplicationPanel extends JPanel {

	private final SimpleDateFormat startFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	private final SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	private final JComboBox<String> channelBox = new JComboBox<String>(new String[] { "1", "2", "3", "4" });
	private final JTextField commentField = new JTextField(30);
	private final JTextField fileField = new JTextField(30);
	private final JLabel startTimeLabel = new JLabel(" ");
	private final JLabel statusLabel = new JLabel("Idle.");
	private final JProgressBar progressBar = new JProgressBar();

	private WireScanProcess process = null;
	private String startTime = "";

	public WSApplicationPanel() {
		JPanel fields = new JPanel(new GridLayout(4, 2, 4, 4));
		fields.add(new JLabel("Scanner channel:"));
		fields.add(channelBox);
		fields.add(new JLabel("Comment:"));
		fields.add(commentField);
		fields.add(new JLabel("Data file:"));
		fields.add(fileField);
		fields.add(new JLabel("Start time:"));
		fields.add(startTimeLabel);

		progressBar.setStringPainted(true);

		setLayout(new BorderLayout(4, 4));
		add(fields, BorderLayout.NORTH);
		add(progressBar, BorderLayout.CENTER);
		add(statusLabel, BorderLayout.SOUTH);
	}

	/**
	 * A scan already running is left alone. With no data file given, a time-stamped one is made in
	 * the application file directory (or the working directory).
	 */
	public void startWireScan() {
		if (process != null) {
			writeStatus("A wire scan is already running.");
			return;
		}
		Date now = new Date();
		startTime = startFormat.format(now);
		startTimeLabel.setText(startTime);
		if (fileField.getText().trim().length() == 0) {
			String dir = ControlsApplication.getApplicationFilePath();
			String name = "WireScan_Chan" + channelBox.getSelectedItem() + "_" + fileFormat.format(now) + ".wsd";
			fileField.setText(dir == null ? name : new File(dir, name).getPath());
		}
		writeStatus("Starting wire scan.");
		process = new WireScanProcess(channelBox.getSelectedIndex() + 1);
	}

	public void abortWireScan() {
		if (process == null) {
			writeStatus("Idle.");
			return;
		}
		writeStatus("Aborting wire scan.");
		process.stopWireScan();
		process = null;
		fileField.setText("");
	}

	public String getStartTime() {
		return startTime;
	}

	public String getComment() {
		return commentField.getText();
	}

	public String getFileName() {
		return fileField.getText().trim();
	}

	/**
	 * The wire position of the current data: the scan step the progress bar shows.
	 */
	public double getPosition() {
		return progressBar.getValue();
	}

	public void initProgressBar(final int min, final int max) {
		progressBar.setMinimum(min);
		progressBar.setMaximum(max);
		progressBar.setValue(min);
	}

	public void updateProgressBar(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setValue(value);
			}
		});
	}

	public void writeStatus(final String status) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				statusLabel.setText(status);
			}
		});
	}
}
