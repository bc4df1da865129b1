/*
 * A panel with Start and Stop buttons above a scrolling text area that collects periodic node
 * status reports. Start builds an acquisition job for an AcnetNodeStatusItem on a timed event,
 * whose reports reach the static textReport through ServerReportDisposition; Stop ends that job.
 * The buttons are toggled so only one is enabled at a time.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcnetNodeStatusItem;
import gov.velvetro.controls.daq.util.AcnetException;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

class ServerReportPanel extends JPanel implements DaqJobCompletion {

	private static final long	serialVersionUID	= 1L;

	DaqJob						jobServerReport		= null;
	/**
	 * Static, so every ServerReportPanel and the ServerReportDisposition callbacks share this one
	 * text area.
	 */
	static JTextArea			textReport			= new JTextArea();

	JScrollPane					scrollPane			= null;
	JButton						startButton			= new JButton("Start");
	JButton						stopButton			= new JButton("Stop");

	int							panelWidth			= 650;
	int							panelHeight			= 400;
	Font						font				= new Font("Helvetica", Font.PLAIN, 12);

	ServerReportPanel() {
		createButtons();
		createTextPane();
		setFont(font);
		textReport.setFont(font);
	}

	/**
	 * Runs the default constructor first, which applies the Helvetica font, then replaces it with
	 * f.
	 */
	ServerReportPanel(Font f) {
		this();
		font = f;
		setFont(font);
		textReport.setFont(font);
	}

	public static void appendText(String s) {
		textReport.append(s);
		// Moving the caret to the end of the text makes the scroll pane follow the newest report.
		textReport.setCaretPosition(textReport.getText().length());
		textReport.validate();
	}

	private void createButtons() {
		JPanel buttonPane = new JPanel();

		startButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				startJob();
			}

		});
		// Disabled until startJob has created jobServerReport, so this button cannot reach stopJob
		// with a null job.
		stopButton.setEnabled(false);
		stopButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				stopJob();
			}

		});
		buttonPane.add(startButton);
		buttonPane.add(stopButton);
		add(buttonPane);
	}

	private void createTextPane() {
		scrollPane = new JScrollPane(textReport);
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(600, 300));

		add(scrollPane);
	}

	public void jobCompleted(DaqJob job, int status) {
		System.out.println("Report, job completed");
	}

	public void startJob() {
		DelegatingCallbackDisposition disp = new DelegatingCallbackDisposition(new ServerReportDisposition(), true);

		AcnetNodeStatusItem sdir1 = new AcnetNodeStatusItem(true, true, true);
		sdir1.setReportCharacteristics(true, true, true, true, true, true, true, true, true, true, true, true);
		AcnetNodeStatusItem nodesItem = sdir1;

		// report every 30 minutes
		DeltaTimeEvent reportEvent = new DeltaTimeEvent(1800000L, false);
		DaqUser daqUser = DaqUser.get();

		// This panel is handed over as the job's DaqJobCompletion, whose jobCompleted only logs.
		DaqJobControl jcl = new DaqJobControl(this, null, null, true);
		jobServerReport = new DaqJob(new AcceleratorSource(), disp, nodesItem, reportEvent, daqUser, jcl);

		if (nodesItem == null)
			System.out.println("nodesItem is null");
		if (reportEvent == null)
			System.out.println("reportEvent is null");
		if (daqUser == null)
			System.out.println("daqUser is null");
		if (jcl == null)
			System.out.println("jcl is null");
		if (jobServerReport == null)
			System.out.println("jobServerReport is null");

		// The buttons are switched before start is called; if start throws, the exception is only
		// logged.
		try {
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			jobServerReport.start();
		} catch (Exception ex) {
			System.out.println("Caught trying to start server report: " + ex);
		}
	}

	private void stopJob() {
		try {
			// The buttons are restored only after stop returns normally; on a RemoteException or
			// AcnetException the Stop button stays enabled, so stopping can be tried again.
			jobServerReport.stop();
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
		} catch (RemoteException ex) {
			System.out.println("Caught trying to stop : " + ex);
		} catch (AcnetException ax) {
			System.out.println("Caught trying to stop :" + ax);
		}
	}

	/**
	 * Applies f to the panel and to the shared text area, as the Font constructor does, but for a
	 * panel that already exists.
	 */
	public void updateFont(Font f) {
		font = f;
		setFont(font);
		textReport.setFont(font);
	}

	/**
	 * Stand-alone launcher that opens the panel in a 600 by 400 frame; no job starts until Start
	 * is pressed.
	 */
	public static void main(String[] args) {
		DaqUser du1 = new DaqUser("server report", "notifyuser");
		JFrame frame = new JFrame("Server Report");
		frame.setBounds(200, 200, 600, 400);
		ServerReportPanel serverPanel = new ServerReportPanel();
		frame.getContentPane().add(serverPanel);
		frame.setVisible(true);
	}
}
