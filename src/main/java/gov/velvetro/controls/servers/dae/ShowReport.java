/*
 * Builds a frame where the user sets up and starts a report job on a data acquisition engine. The
 * left tabs pick the report type: node status, with three node-class filters, SaveFile or SDA. The
 * right panel holds checkboxes for the report characteristics, plus the Start, Stop and Close
 * buttons. Start puts together a DaqJob from an accelerator source, a terminal-output disposition,
 * the item for the chosen tab and an event. The event runs once right away unless Monitor Change
 * or Periodic is ticked; then it repeats every 1,800,000 ms (30 minutes). The frame registers
 * itself as the job's completion callback. It tracks one job at a time in lastJob, and
 * jobCompleted and Stop both clear it and switch the buttons back.
 */
package gov.velvetro.controls.servers.dae;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcnetNodeStatusItem;
import gov.velvetro.controls.daq.items.ReportItem;
import gov.velvetro.controls.daq.items.SDAReportItem;
import gov.velvetro.controls.daq.items.SaveFileReportItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class ShowReport extends JFrame implements DaqJobCompletion {
	private static final long serialVersionUID = 1055298142977458015L;
	/**
	 * The engine node name given to DAE.getDaqUser. It stays null when the no-argument constructor
	 * is used, as main does.
	 */
	String userNode = null;
	/**
	 * The job Stop acts on. It is null while no job is tracked, which makes Stop do nothing beyond
	 * resetting the buttons.
	 */
	DaqJob lastJob = null;

	/**
	 * Uses a null layout, so every setBounds call here sets an exact pixel position. The tabs take
	 * x 0 to 192, and the control panel starts at x 204. The component fields are set in their
	 * declarations, so they already exist when this body runs.
	 */
	public ShowReport() {
		getContentPane().setLayout(null);
		setSize(405, 305);
		setVisible(false);
		getContentPane().add(ReportsTabs);
		ReportsTabs.setBounds(0, 0, 192, 305);
		AcnetNodeStatus.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		ReportsTabs.add(AcnetNodeStatus);
		AcnetNodeStatus.setBounds(2, 27, 187, 275);
		AcnetNodeStatus.setVisible(false);
		operFE.setText("Operational Front Ends");
		operFE.setActionCommand("jcheckBox");
		operFE.setSelected(true);
		AcnetNodeStatus.add(operFE);
		testFE.setText("Test Front Ends");
		testFE.setActionCommand("jcheckBox");
		testFE.setSelected(true);
		AcnetNodeStatus.add(testFE);
		operDAE.setText("Operational Engines");
		operDAE.setActionCommand("jcheckBox");
		operDAE.setSelected(true);
		AcnetNodeStatus.add(operDAE);
		SaveFile.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		ReportsTabs.add(SaveFile);
		SaveFile.setBounds(0, 0, 187, 275);
		SaveFile.setVisible(false);
		SDA.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		ReportsTabs.add(SDA);
		SDA.setBounds(0, 0, 187, 275);
		SDA.setVisible(false);
		// Titles are set by index, so they must follow the order the panels were added in: node
		// status, SaveFile, then SDA.
		ReportsTabs.setSelectedIndex(0);
		ReportsTabs.setSelectedComponent(AcnetNodeStatus);
		ReportsTabs.setTitleAt(0, "AcnetNodeStatus");
		ReportsTabs.setTitleAt(1, "SaveFile");
		ReportsTabs.setTitleAt(2, "SDA");
		ReportsControl.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		getContentPane().add(ReportsControl);
		ReportsControl.setBounds(204, 0, 202, 305);
		doMonitorChange.setText("Monitor Change");
		doMonitorChange.setActionCommand("jcheckBox");
		doMonitorChange.setSelected(true);
		ReportsControl.add(doMonitorChange);
		andVerbose.setText("Verbose");
		andVerbose.setActionCommand("jcheckBox");
		andVerbose.setSelected(true);
		ReportsControl.add(andVerbose);
		andEntries.setText("Entries");
		// Entries is the only characteristic box left unticked by default.
		andEntries.setActionCommand("jcheckBox");
		ReportsControl.add(andEntries);
		andStats.setText("Stats");
		andStats.setActionCommand("jcheckBox");
		andStats.setSelected(true);
		ReportsControl.add(andStats);
		andEmpty.setText("Empty");
		andEmpty.setActionCommand("jcheckBox");
		andEmpty.setSelected(true);
		ReportsControl.add(andEmpty);
		andErrors.setText("Errors");
		andErrors.setActionCommand("jcheckBox");
		andErrors.setSelected(true);
		ReportsControl.add(andErrors);
		andInitial.setText("Initial");
		andInitial.setActionCommand("jcheckBox");
		andInitial.setSelected(true);
		ReportsControl.add(andInitial);
		andFinal.setText("Final");
		andFinal.setActionCommand("jcheckBox");
		andFinal.setSelected(true);
		ReportsControl.add(andFinal);
		andChange.setText("Changes");
		andChange.setActionCommand("jcheckBox");
		andChange.setSelected(true);
		ReportsControl.add(andChange);
		andAdditions.setText("Additions");
		andAdditions.setActionCommand("jcheckBox");
		andAdditions.setSelected(true);
		ReportsControl.add(andAdditions);
		andDeletes.setText("Deletes");
		andDeletes.setActionCommand("jcheckBox");
		andDeletes.setSelected(true);
		ReportsControl.add(andDeletes);
		andTrouble.setText("Trouble");
		andTrouble.setActionCommand("jcheckBox");
		andTrouble.setSelected(true);
		ReportsControl.add(andTrouble);
		andPeriodic.setText("Periodic");
		andPeriodic.setActionCommand("jcheckBox");
		andPeriodic.setSelected(true);
		ReportsControl.add(andPeriodic);
		startReport.setText("Start");
		startReport.setActionCommand("DoIt");
		ReportsControl.add(startReport);
		stopReport.setText("Stop");
		stopReport.setActionCommand("DoIt");
		// Stop starts disabled because no job exists yet. startReport and the completion paths
		// turn the two buttons on and off as a pair.
		stopReport.setEnabled(false);
		ReportsControl.add(stopReport);
		closeReport.setText("Close");
		closeReport.setActionCommand("DoIt");
		ReportsControl.add(closeReport);
		localJob.setText("Local job");
		localJob.setActionCommand("jcheckBox");
		ReportsControl.add(localJob);

		// One listener serves all three buttons and tells them apart by source, since they share
		// the action command "DoIt".
		SymAction lSymAction = new SymAction();
		closeReport.addActionListener(lSymAction);
		startReport.addActionListener(lSymAction);
		stopReport.addActionListener(lSymAction);
	}

	/**
	 * Chains to the no-argument constructor for all the widgets. It then adds the engine node,
	 * which names the window and picks the DaqUser at Start.
	 */
	public ShowReport(String userNode) {
		this();
		String title = "DAE Monitor Reports on engine: " + userNode;
		this.setTitle(title);
		this.userNode = userNode;
	}

	/**
	 * Moves the window to 50,50 each time it is shown, whatever its previous position.
	 */
	@Override
	public void setVisible(boolean b) {
		if (b) {
			setLocation(50, 50);
		}
		super.setVisible(b);
	}

	/**
	 * Runs the frame with no engine node, so userNode stays null when Start looks up the DaqUser.
	 */
	public static void main(String args[]) {
		(new ShowReport()).setVisible(true);
	}

	/**
	 * Insets are only known once the native peer exists, so the size is read before
	 * super.addNotify and grown afterwards. The content area then keeps its 405 by 305 design
	 * size. For example, insets of 30 on top and 4 on the other sides, with no menu bar, give 413
	 * by 339. The flag makes this adjustment run only once.
	 */
	@Override
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets and menu bar
		Insets insets = getInsets();
		javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
		int menuBarHeight = 0;
		if (menuBar != null)
			menuBarHeight = menuBar.getPreferredSize().height;
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height
				+ menuBarHeight);
	}

	// Used by addNotify
	boolean frameSizeAdjusted = false;

	/**
	 * Widgets are created as fields, so the constructor and the action methods share the same
	 * instances.
	 */
	javax.swing.JTabbedPane ReportsTabs = new javax.swing.JTabbedPane();
	javax.swing.JPanel AcnetNodeStatus = new javax.swing.JPanel();
	javax.swing.JCheckBox operFE = new javax.swing.JCheckBox();
	javax.swing.JCheckBox testFE = new javax.swing.JCheckBox();
	javax.swing.JCheckBox operDAE = new javax.swing.JCheckBox();
	javax.swing.JPanel SaveFile = new javax.swing.JPanel();
	javax.swing.JPanel SDA = new javax.swing.JPanel();
	javax.swing.JPanel ReportsControl = new javax.swing.JPanel();
	javax.swing.JCheckBox doMonitorChange = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andVerbose = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andEntries = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andStats = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andEmpty = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andErrors = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andInitial = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andFinal = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andChange = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andAdditions = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andDeletes = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andTrouble = new javax.swing.JCheckBox();
	javax.swing.JCheckBox andPeriodic = new javax.swing.JCheckBox();
	javax.swing.JButton startReport = new javax.swing.JButton();
	javax.swing.JButton stopReport = new javax.swing.JButton();
	javax.swing.JButton closeReport = new javax.swing.JButton();
	javax.swing.JCheckBox localJob = new javax.swing.JCheckBox();

	/**
	 * Routes a click to the method for the button that sent it. Any other source is ignored.
	 */
	class SymAction implements java.awt.event.ActionListener {
		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == ShowReport.this.startReport)
				startReport_actionPerformed(event);
			else if (object == ShowReport.this.stopReport)
				stopReport_actionPerformed(event);
			else if (object == ShowReport.this.closeReport)
				closeReport_actionPerformed(event);
		}
	}

	/**
	 * Stops any running job before hiding, so closing the window does not leave a report job
	 * running.
	 */
	void closeReport_actionPerformed(ActionEvent event) {
		stopReport_actionPerformed(event);
		setVisible(false);
	}

	/**
	 * Copies every checkbox into a local flag. Then it builds the item for the selected tab, picks
	 * the event, and starts a job owned by this frame.
	 */
	void startReport_actionPerformed(java.awt.event.ActionEvent event) {
		stopReport.setEnabled(true);
		ReportItem reportItem = null;
		DataEvent dataEvent = null;
		AcceleratorSource src = new AcceleratorSource();
		DaqEngineTerminalOutputDisposition disposition = new DaqEngineTerminalOutputDisposition(
				"DAETest", true);
		boolean entries = false;
		boolean empty = false;
		boolean initial = false;
		boolean doMonitor = false;
		boolean addition = false;
		boolean delete = false;
		boolean trouble = false;
		boolean stats = false;	
		boolean verbose = false;
		boolean errors = false;
		boolean ffinal = false;
		boolean change = false;
		boolean periodic = false;
			
		if (doMonitorChange.isSelected()) {
			doMonitor = true;
		}
		if (andVerbose.isSelected()) {
			verbose = true;
		}
		if (andEntries.isSelected()) {
			entries = true;
		}
		if (andStats.isSelected()) {
			stats = true;
		}
		if (andEmpty.isSelected()) {
			empty = true;
		}
		if (andErrors.isSelected()) {
			errors = true;
		}
		if (andInitial.isSelected()) {
			initial = true;
		}
		if (andFinal.isSelected()) {
			ffinal = true;
		}
		if (andChange.isSelected()) {
			change = true;
		}
		if (andAdditions.isSelected()) {
			addition = true;
		}
		if (andDeletes.isSelected()) {
			delete = true;
		}
		if (andTrouble.isSelected()) {
			trouble = true;
		}
		if (andPeriodic.isSelected()) {
			periodic = true;
		}
		
		// The selected tab decides the item type. Each branch uses the same event rule, so only
		// the item type and its inputs change between tabs.
		Component selectedComponent = ReportsTabs.getSelectedComponent();
		if (selectedComponent == AcnetNodeStatus) {
			boolean operationalFrontEnds = false;
			boolean testFrontEnds = false;
			boolean operationalEngines = false;
			if (operFE.isSelected()) {
				operationalFrontEnds = true;
			}
			if (testFE.isSelected()) {
				testFrontEnds = true;
			}
			if (operDAE.isSelected()) {
				operationalEngines = true;
			}

			// Only the node status item takes the three node-class filters and all twelve
			// characteristic flags.
			AcnetNodeStatusItem anst = new AcnetNodeStatusItem(operationalFrontEnds,
					testFrontEnds,
					operationalEngines);
			anst.setReportCharacteristics(verbose,
					entries,
					errors,
					stats,
					empty,
					initial,
					ffinal,
					change,
					addition,
					delete,
					trouble,
					periodic);
			reportItem = anst;
			// Both boxes off gives a single immediate run. Either box on gives a repeating event
			// every 1,800,000 ms, which is 30 minutes.
			if (!doMonitor && !periodic){
				dataEvent = new OnceImmediateEvent();
			} else {
				dataEvent = new DeltaTimeEvent(1800000L, false);
			}
		} else if (selectedComponent == SaveFile) {
				// SaveFile and SDA items take only the Initial, Final, Errors and Periodic flags.
				// The other checkboxes have no effect on these tabs.
				reportItem = new SaveFileReportItem(initial,
						ffinal,
						errors,
						periodic);
				if (!doMonitor && !periodic){
					dataEvent = new OnceImmediateEvent();
				} else {
					dataEvent = new DeltaTimeEvent(1800000L, false);
				}
		} else if (selectedComponent == SDA) {
			reportItem = new SDAReportItem(initial,
					ffinal,
					errors,
					periodic);
			if (!doMonitor && !periodic){
				dataEvent = new OnceImmediateEvent();
			} else {
				dataEvent = new DeltaTimeEvent(1800000L, false);
			}
		}
		// Looks up the DaqUser for this window's engine node, which is null if none was given.
		DaqUser usr = DAE.getDaqUser(userNode);
		// Passing this frame as the completion target is what makes jobCompleted run when the job
		// ends.
		DaqJobControl control = new DaqJobControl(this, null, null, true);
		DaqJob job = new DaqJob(src, disposition, reportItem,
				dataEvent, usr, control);
		if (localJob.isSelected()) {
			job.setLocalJob();
		}

		// Start is disabled before the attempt. If start throws, the message is only printed;
		// lastJob is still set and Start stays off until Stop or Close.
		startReport.setEnabled(false);
		try {
			job.start();
		} catch (Exception ex) {
			System.out.println("ShowReport, job.start failed "
					+ ex.getMessage());
		}
		lastJob = job;
	}

	/**
	 * Ignores the status and resets the same state as Stop: Start on, Stop off, no tracked job.
	 */
	@Override
	public void jobCompleted(DaqJob job, int status) {
		System.out.println("Report, job completed");
		stopReport.setEnabled(false);
		startReport.setEnabled(true);
		lastJob = null;
	}

	/**
	 * Does nothing to a job when none is tracked. A failure in stop is printed, but lastJob is
	 * still cleared. The buttons are reset in every case, which lets Close call this without
	 * checking.
	 */
	void stopReport_actionPerformed(java.awt.event.ActionEvent event) {
		if (lastJob != null) {
			try {
				lastJob.stop();
			} catch (Exception ex) {
				System.out.println("stopReport job.stop failed "
						+ ex.getMessage());
			}
			lastJob = null;
		}
		startReport.setEnabled(true);
		stopReport.setEnabled(false);
	}

}
