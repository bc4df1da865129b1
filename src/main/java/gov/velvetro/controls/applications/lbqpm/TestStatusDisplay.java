/*
 * Shows the status bits of four QPM rows in a frame with four tabs: a symbolic summary plus
 * current, first and latched views. A DAQ job delivers each of the eight status devices once per
 * interval to readings(), which copies the TA to TD arrays into the shared static status table. A
 * Timer thread runs update() every second; it decodes that table with bit masks into the 0/1 cells
 * of the current, first and latched panes, then turns each cell triple into one symbol in
 * symbolPane. Scalar reading errors set the errors flag and fill a column with "E", and update()
 * then writes nothing until a good array reading clears the flag. dispose() stops the timer, the
 * DAE listener and the job, and daeStatusChange() rebuilds the job on reconnect.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Frame that is its own DAQ callback target and DAE connection listener, so readings and
 * connection changes arrive on this object.
 */
public class TestStatusDisplay extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, DaeConnectionListener {
	
	private static final long serialVersionUID = 1L;
	static private final Logger tstLogger = Logger.getLogger("gov.velvetro.controls.applications.lbqpm");
	
	public StatusReset resetStatus;
	public QpmReset resetQpm;
	/**
	 * The three data panes hold Integer 1 (bit set) or 0 in columns 2 to 5, and symbolPane holds
	 * the one-character codes computed from them.
	 */
	private StatusPane symbolPane;
	private StatusPane currentPane;
	private StatusPane firstPane;
	private StatusPane latchedPane;
	private JTabbedPane tabs;

	/**
	 * All eight devices are requested, but readings() stores only the four C:T?STAT names, so the
	 * C:D?STAT arrays arrive and are dropped.
	 */
	private String[] statusDevices = {
			"C:TASTAT[]" , "C:TBSTAT[]", "C:TCSTAT[]",
			"C:TDSTAT[]", "C:DASTAT[]", "C:DBSTAT[]",
			"C:DCSTAT[]", "C:DDSTAT[]"};

	// Outer array is indexed by house, inner array is qpm status
	// 0 - current event, 1 - first event, 2 - latched events,
	// 3 - current status, 4 - first status, 5 - latched status
	// 6 - current ps control, 7 - first ps control, 8 - latched ps control
	private static int[][] status = new int[4][9];
	/**
	 * Set by any failed scalar reading and cleared only by a successful array reading; while it is
	 * true update() leaves every pane cell unchanged.
	 */
	private boolean errors = false;
	private DaqJob job;
	private Timer statusDisplayTimer;
	/**
	 * Static, so it is shared by every instance: the constructor sets it false and dispose() sets
	 * it true.
	 */
	private static boolean isDisposed = true;

	// Data source callback -- process readings here
	@Override
	public void readings (WhatDaq device, int task,
			int error, Date time, CollectionContext collectionContext,
			double[] value)
	{
		// Any array reading without an error clears the error flag, even one from a device whose
		// values are not stored.
		if (error == 0) {
			errors = false;
			// Element k goes to status[row][k], truncated to int, so an array longer than nine
			// elements would throw.
			if (device.getDeviceName().equals("C:TASTAT")) {
				for (int i = 0; i < value.length;i++) {
					status[0][i] = (int)value[i];
				}
			}

			if (device.getDeviceName().equals("C:TBSTAT")) {
				for (int i = 0; i < value.length;i++) {
					status[1][i] = (int)value[i];
				}
			}

			if (device.getDeviceName().equals("C:TCSTAT")) {
				for (int i = 0; i < value.length;i++) {
					status[2][i] = (int)value[i];
				}
			}

			if (device.getDeviceName().equals("C:TDSTAT")) {
				for (int i = 0; i < value.length;i++) {
					status[3][i] = (int)value[i];
				}
			}
		}
		else {
			// On error the status row keeps its last values, so the display keeps showing the
			// previous bits.
			System.out.println(AcnetError.getText(error));
			tstLogger.warning(AcnetError.getText(error));
		}
	}

	// Data source callback -- process readings here
	@Override
	public void reading (WhatDaq device, int task,
			int error, Date time, CollectionContext collectionContext,
			double value)
	{
		//Locate qpm
		int house = Qpm.lowbetaQpm.revCircuitMap.get(device.getDeviceName().substring(2, 4)).intValue();

		// Successful scalar readings are ignored; this callback only marks errors, using the
		// column found above (house+2, as columns 0 and 1 hold bit number and label).
		if (error != 0) {
			try {
				System.out.println("Error from " + device.getDeviceName()+"  "+AcnetError.errorCodeToText(error));
				errors = true;
				tstLogger.warning(AcnetError.getText(error));
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
				tstLogger.warning(e.getMessage());
			}

			// If the error-text lookup throws before errors is set, the flag keeps its old value
			// and the cells may not be marked.
			if (errors) {
				// 11, 5 and 6 are the row counts of the event, status and control tables, so the
				// whole symbolic column reads "E".
				for (int i = 0; i < 11; i++) {
					symbolPane.setEvent(i,house+2,"E");
				}
				for (int i = 0; i < 5; i++) {
					symbolPane.setStatus(i,house+2,"E");
				}
				for (int i = 0; i < 6; i++) {
					symbolPane.setControl(i,house+2,"E");
				}
			}
		}
	}

	/**
	 * Builds, but does not start, a job for all eight devices from the accelerator source,
	 * delivered to this frame every 1000; it throws when no DaqUser is available, and callers
	 * start it with LowbetaQpm.startJob.
	 */
	private DaqJob initJob () throws Exception
	{
		DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
		if (user == null) {
			throw new Exception("connection not available");
		}

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i=0; i<statusDevices.length; i++) {
			AcceleratorDevice name = new AcceleratorDevice(statusDevices[i]);
			item.addDevice (name);
		}

		DataSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		DeltaTimeEvent event = new DeltaTimeEvent (1000L);
		DaqJobControl control = new DaqJobControl();
		return new DaqJob (from, to, item, event, user, control);
	}

	/**
	 * Runs update() on the java.util.Timer background thread, once per timer period.
	 */
	class StatusUpdater extends TimerTask {
		@Override
		public void run() {
			update();
		}
	}

	/**
	 * Each mask picks the bit named in the matching table row: event_masks are bits
	 * 15,14,13,12,11,9,8,4,2,1,0, status_masks bits 5,2,1,0 for status rows 1 to 4, and
	 * control_masks bits 11,10,none,6,4 for control rows 1 to 5.
	 */
	public void update() {
		int[] event_masks = {0x8000, 0x4000, 0x2000, 0x1000, 0x800, 0x200, 0x100,0x10, 0x4, 0x2, 0x1};
		int[] status_masks = {0x20, 0x04, 0x02, 0x01};
		int[] control_masks = {0x800, 0x400, 0x0, 0x40, 0x10};
		// PS ready and PS on use one bit per row, bit 17+j (0x20000 << j); for example
		// status[1][3] = 0x40021 sets PS ready, Beam Aborted and UPS Frig for TB.
		int[] ps_masks = {0x20000, 0x40000, 0x80000, 0x100000};
		int[] trim_masks = {0x100, 0x200};
		// Row j of status (0 to 3) feeds table column j+2 (TA to TD); status columns 0-2, 3-5 and
		// 6-8 give the current, first and latched words for events, status and control.
		for (int j = 0; j<4; j++) {
			// While errors is set the whole decode is skipped, so the "E" marks written by
			// reading() are not overwritten.
			if (!errors) {

				//Events
				for (int k = 0; k < 11; k++) {
					if ((event_masks[k]&status[j][0]) != 0) {
						currentPane.setEvent(k,j+2);
					}
					else {
						currentPane.resetEvent(k,j+2);
					}
					if ((event_masks[k]&status[j][1]) != 0) {
						firstPane.setEvent(k,j+2);
					}
					else {
						firstPane.resetEvent(k,j+2);
					}
					if ((event_masks[k]&status[j][2]) != 0) {
						latchedPane.setEvent(k, j+2);
					}
					else {
						latchedPane.resetEvent(k,j+2);
					}
				}

				//Status

				//PS ready
				if ((ps_masks[j]&status[j][3]) != 0) {
					currentPane.setStatus(0,j+2);
				}
				else {
					currentPane.resetStatus(0,j+2);
				}
				if ((ps_masks[j]&status[j][4]) != 0) {
					firstPane.setStatus(0,j+2);
				}
				else {
					firstPane.resetStatus(0,j+2);
				}
				if ((ps_masks[j]&status[j][5]) != 0) {
					latchedPane.setStatus(0,j+2);
				}
				else {
					latchedPane.resetStatus(0,j+2);
				}
				// The PS On writes for control row 0 sit inside this four-pass loop and give the
				// same result on every pass.
				for (int ii = 0; ii<4; ii++) {
					if ((status_masks[ii]&status[j][3]) != 0) {
						currentPane.setStatus(ii+1,j+2);
					}
					else {
						currentPane.resetStatus(ii+1,j+2);
					}
					if ((status_masks[ii]&status[j][4]) != 0) {
						firstPane.setStatus(ii+1,j+2);
					}
					else {
						firstPane.resetStatus(ii+1,j+2);
					}
					if ((status_masks[ii]&status[j][5]) != 0) {
						latchedPane.setStatus(ii+1,j+2);
					}
					else {
						latchedPane.resetStatus(ii+1,j+2);
					}

					//PS On
					if ((ps_masks[j]&status[j][6]) != 0) {
						currentPane.setControl(0,j+2);
					}
					else {
						currentPane.resetControl(0, j+2);
					}
					if ((ps_masks[j]&status[j][7]) != 0) {
						firstPane.setControl(0,j+2);
					}
					else {
						firstPane.resetControl(0, j+2);
					}
					if ((ps_masks[j]&status[j][8]) != 0) {
						latchedPane.setControl(0,j+2);
					}
					else {
						latchedPane.resetControl(0, j+2);
					}

				}

				//Controls
				for (int ii = 0; ii < 5; ii++) {
					if ((control_masks[ii]&status[j][6]) != 0) {
						currentPane.setControl(ii+1,j+2);
					}
					else {
						currentPane.resetControl(ii+1, j+2);
					}
					if ((control_masks[ii]&status[j][7]) != 0) {
						firstPane.setControl(ii+1,j+2);
					}
					else {
						firstPane.resetControl(ii+1, j+2);
					}
					if ((control_masks[ii]&status[j][8]) != 0) {
						latchedPane.setControl(ii+1,j+2);
					}
					else {
						latchedPane.resetControl(ii+1, j+2);
					}

					// Only TA and TB have a trim bit (8 and 9 in trim_masks), so the TC and TD
					// columns of the trim row are always reset.
					if (j < 2) {
						if ((trim_masks[j]&status[j][6]) != 0) {
							currentPane.setControl(3,j+2);
						}
						else {
							currentPane.resetControl(3,j+2);
						}
						if ((trim_masks[j]&status[j][7]) != 0) {
							firstPane.setControl(3,j+2);
						}
						else {
							firstPane.resetControl(3,j+2);
						}
						if ((trim_masks[j]&status[j][8]) != 0) {
							latchedPane.setControl(3,j+2);
						}
						else {
							latchedPane.resetControl(3,j+2);
						}
					}
					else {
						currentPane.resetControl(3,j+2);
						firstPane.resetControl(3,j+2);
						latchedPane.resetControl(3,j+2);
					}
				}
			}
		}

		//Build symbolic tables
		for (int i = 0; i < 11; i++) {
			for (int j = 2; j < 6; j++) {
				// No branch matches current 0, first 1, latched 0, so such a cell keeps whatever
				// symbol it last held.
				if (!errors) {
					if (currentPane.getEvent(i,j) && firstPane.getEvent(i, j) && latchedPane.getEvent(i,j)) {
						symbolPane.setEvent(i, j, "$");
					}
					if (currentPane.getEvent(i,j) && firstPane.getEvent(i, j) && !latchedPane.getEvent(i,j)) {
						symbolPane.setEvent(i, j, "%");
					}
					if (currentPane.getEvent(i,j) && !firstPane.getEvent(i, j) && !latchedPane.getEvent(i,j)) {
						symbolPane.setEvent(i, j, "/");
					}
					if (!currentPane.getEvent(i,j) && firstPane.getEvent(i, j) && latchedPane.getEvent(i,j)) {
						symbolPane.setEvent(i, j, "*");
					}
					if (currentPane.getEvent(i,j) && !firstPane.getEvent(i, j) && latchedPane.getEvent(i,j)) {
						symbolPane.setEvent(i, j, "S");
					}
					if (!currentPane.getEvent(i,j) && !firstPane.getEvent(i, j) && latchedPane.getEvent(i,j)) {
						symbolPane.setEvent(i, j, "+");
					}
					if (!currentPane.getEvent(i,j) && !firstPane.getEvent(i, j) && !latchedPane.getEvent(i,j)) {
						symbolPane.setEvent(i, j, "-");
					}
				}
			}
		}

		// Same symbol rules for the five status rows.
		for (int i = 0; i < 5; i++) {
			for (int j = 2; j < 6; j++) {
				if (!errors) {
					if (currentPane.getStatus(i,j) && firstPane.getStatus(i, j) && latchedPane.getStatus(i,j)) {
						symbolPane.setStatus(i, j, "$");
					}
					if (currentPane.getStatus(i,j) && firstPane.getStatus(i, j) && !latchedPane.getStatus(i,j)) {
						symbolPane.setStatus(i, j, "%");
					}
					if (currentPane.getStatus(i,j) && !firstPane.getStatus(i, j) && !latchedPane.getStatus(i,j)) {
						symbolPane.setStatus(i, j, "/");
					}
					if (!currentPane.getStatus(i,j) && firstPane.getStatus(i, j) && latchedPane.getStatus(i,j)) {
						symbolPane.setStatus(i, j, "*");
					}
					if (currentPane.getStatus(i,j) && !firstPane.getStatus(i, j) && latchedPane.getStatus(i,j)) {
						symbolPane.setStatus(i, j, "S");
					}
					if (!currentPane.getStatus(i,j) && !firstPane.getStatus(i, j) && latchedPane.getStatus(i,j)) {
						symbolPane.setStatus(i, j, "+");
					}
					if (!currentPane.getStatus(i,j) && !firstPane.getStatus(i, j) && !latchedPane.getStatus(i,j)) {
						symbolPane.setStatus(i, j, "-");
					}
				}
			}
		}

		// Same symbol rules for the six control rows.
		for (int i = 0; i < 6; i++) {
			for (int j = 2; j < 6; j++) {
				if (!errors) {
					if (currentPane.getControl(i,j) && firstPane.getControl(i, j) && latchedPane.getControl(i,j)) {
						symbolPane.setControl(i, j, "$");
					}
					if (currentPane.getControl(i,j) && firstPane.getControl(i, j) && !latchedPane.getControl(i,j)) {
						symbolPane.setControl(i, j, "%");
					}
					if (currentPane.getControl(i,j) && !firstPane.getControl(i, j) && !latchedPane.getControl(i,j)) {
						symbolPane.setControl(i, j, "/");
					}
					if (!currentPane.getControl(i,j) && firstPane.getControl(i, j) && latchedPane.getControl(i,j)) {
						symbolPane.setControl(i, j, "*");
					}
					if (currentPane.getControl(i,j) && !firstPane.getControl(i, j) && latchedPane.getControl(i,j)) {
						symbolPane.setControl(i, j, "S");
					}
					if (!currentPane.getControl(i,j) && !firstPane.getControl(i, j) && latchedPane.getControl(i,j)) {
						symbolPane.setControl(i, j, "+");
					}
					if (!currentPane.getControl(i,j) && !firstPane.getControl(i, j) && !latchedPane.getControl(i,j)) {
						symbolPane.setControl(i, j, "-");
					}
				}
			}
		}
	}

	/**
	 * Panel of four tables stacked vertically: events (11 rows), status (5), control (6) and the
	 * symbol key (7); columns 0 and 1 are bit number and label, and columns 2 to 5 start as "" and
	 * later hold Integer 0/1 or a symbol string.
	 */
	class StatusPane extends JPanel {
		
		private static final long serialVersionUID = 1L;
		
		private JTable eventTable;
		private JTable statusTable;
		private JTable controlTable;
		private JTable keyTable;
		private JScrollPane eventPane;
		private JScrollPane statusPane;
		private JScrollPane controlPane;
		private JScrollPane keyPane;
		private Box tableBox = Box.createVerticalBox();


		/**
		 * Row and column are table indices, and update() passes columns 2 to 5 only.
		 */
		public void	setEvent(int row, int col) {
			eventTable.setValueAt(new Integer(1), row, col);
		}

		public void setEvent(int row, int col, String value) {
			eventTable.setValueAt(value, row, col);
		}

		/**
		 * True only for Integer 1, so the initial "", a 0 or a symbol string all read as false.
		 */
		public boolean	getEvent(int row, int col) {
			if (eventTable.getValueAt(row, col).equals(new Integer(1))) {
				return true;
			}
			return false;
		}

		public void	setStatus(int row, int col) {
			statusTable.setValueAt(new Integer(1), row, col);
		}

		public void setStatus(int row, int col, String value) {
			statusTable.setValueAt(value, row, col);
		}

		public boolean	getStatus(int row, int col) {
			if (statusTable.getValueAt(row, col).equals(new Integer(1))) {
				return true;
			}
			return false;
		}

		private void	setControl(int row, int col) {
			controlTable.setValueAt(new Integer(1), row, col);
		}

		public void setControl(int row, int col, String value) {
			controlTable.setValueAt(value, row, col);
		}

		public boolean	getControl(int row, int col) {
			if (controlTable.getValueAt(row, col).equals(new Integer(1))) {
				return true;
			}
			return false;
		}

		public void	resetEvent(int row, int col) {
			eventTable.setValueAt(new Integer(0), row, col);
		}

		public void	resetStatus(int row, int col) {
			statusTable.setValueAt(new Integer(0), row, col);
		}

		private void	resetControl(int row, int col) {
			controlTable.setValueAt(new Integer(0), row, col);
		}

		StatusPane () 
		{
			eventPane = new JScrollPane();
			statusPane = new JScrollPane();
			controlPane = new JScrollPane();
			keyPane = new JScrollPane();
			eventTable = new JTable();
			statusTable = new JTable ();
			controlTable = new JTable ();
			keyTable = new JTable();

			eventTable.setModel(
					new QpmTableModel(
							new Object[][] 
									{
									{"15", "Quench", "","","",""},
									{"14", "Delta dI/dt", "","","",""},
									{"13", "Power Lead", "","","",""},
									{"12", "Over Current", "","","",""},
									{"11", "Heaters", "","","",""},
									{"9", "PS off", "","","",""},
									{"8", "PS Bypassed", "","","",""},
									{"4", "Volts to Grnd", "","","",""},
									{"2", "Fast Beam Abort", "","","",""},
									{"1", "Beam Abort", "","","",""},
									{"0", "Buffer Stopped", "","","",""}
									},
									new String[] {"Bit#", "Events", "TA", "TB", "TC", "TD"}
					));

			statusTable.setModel(
					new QpmTableModel (
							new Object[][] 
									{
									{"17+", "PS ready", "","","",""},
									{"5", "Beam Aborted", "","","",""},
									{"2", "UPS ready", "","","",""},
									{"1", "DNS Frig", "","","",""},
									{"0", "UPS Frig", "","","",""}
									},
									new String[] {
											"Bit#", "Status", "TA", "TB", "TC", "TD"}
					));

			controlTable.setModel(
					new QpmTableModel (
							new Object[][] 
									{
									{"17+", "PS on", "","","",""},
									{"11", "Reboots locked", "","","",""},
									{"10", "CE Permit ", "","","",""},
									{"8/9", "Trim PS permit", "","","",""},
									{"6", "Pull Beam Abort", "","","",""},
									{"4", "Ramp Permit", "","","",""}
									},
									new String[] {
											"Bit#", "Control", "TA", "TB", "TC", "TD"}
					));

			// Key for the symbolic tab: each symbol's Now and First state and whether the latched
			// bit toggled, matching the conditions in update().
			keyTable.setModel(
					new QpmTableModel (
							new Object[][] {
									{"-","Good","Good","No"},
									{"+","Good","Good","Yes"},
									{"*","Good","Bad","Yes"},
									{"/","Bad","Good","No"},
									{"%","Bad","Bad","No"},
									{"S","Bad","Good","Yes"},
									{"$","Bad","Bad","Yes"}
							},
							new String[] {
									"","Now","First","Toggled"
							}
					));

			// Column 1 gets a minimum width of 100 so the labels stay readable, and columns 2 to 5
			// get per-table value renderers.
			eventTable.getColumnModel().getColumn(1).setMinWidth(100);
			eventTable.getColumnModel().getColumn(1).setCellRenderer(QpmTableModel.statusLabelRenderer);
			eventTable.getColumnModel().getColumn(0).setCellRenderer(QpmTableModel.statusLabelRenderer);
			for (int i = 2; i < 6; i++) {
				eventTable.getColumnModel().getColumn(i).setCellRenderer(QpmTableModel.eventRenderer);
				statusTable.getColumnModel().getColumn(i).setCellRenderer(QpmTableModel.statusRenderer);
				controlTable.getColumnModel().getColumn(i).setCellRenderer(QpmTableModel.controlRenderer);
			}
			statusTable.getColumnModel().getColumn(1).setMinWidth(100);
			statusTable.getColumnModel().getColumn(1).setCellRenderer(QpmTableModel.statusLabelRenderer);
			statusTable.getColumnModel().getColumn(0).setCellRenderer(QpmTableModel.statusLabelRenderer);
			controlTable.getColumnModel().getColumn(1).setMinWidth(100);
			controlTable.getColumnModel().getColumn(1).setCellRenderer(QpmTableModel.statusLabelRenderer);
			controlTable.getColumnModel().getColumn(0).setCellRenderer(QpmTableModel.statusLabelRenderer);
			keyTable.getColumnModel().getColumn(0).setCellRenderer(QpmTableModel.keyRenderer);
			keyTable.getColumnModel().getColumn(0).setMaxWidth(20);
			for (int i = 1; i < 4; i++) {
				keyTable.getColumnModel().getColumn(i).setCellRenderer(QpmTableModel.statusLabelRenderer);
			}


			eventPane.setViewportView(eventTable);
			// Preferred heights roughly follow row counts: 195 for 11 event rows, 100 for 5 status
			// rows, 115 for 6 control rows.
			eventPane.setPreferredSize(new Dimension (360,195));
			statusPane.setViewportView(statusTable);
			statusPane.setPreferredSize(new Dimension (360,100));
			controlPane.setViewportView(controlTable);
			controlPane.setPreferredSize(new Dimension(360,115));
			keyPane.setViewportView(keyTable);
			keyPane.setMaximumSize(new Dimension(200,140));
			tableBox.add(eventPane);
			tableBox.add(statusPane);
			tableBox.add(controlPane);
			tableBox.add(keyPane);
			add(tableBox);
		}
	}

	public boolean isDisposed() {
		return isDisposed;
	}

	@Override
	public void dispose() {
		// The timer, the DAE listener and the job are stopped before super.dispose() so no further
		// callbacks target this frame's state.
		isDisposed = true;
		statusDisplayTimer.cancel();
		ApplicationManager.getDaeSupport().removeDaeConnectionListener(this);
		LowbetaQpm.stopJob(job);
		// Qpm.decrFC is called once per dispose, paired with nothing in this class.
		Qpm.decrFC();
		super.dispose();
	}

	public void qpmReset(ActionEvent evt)
	{
		// Both buttons forward to Qpm.lowbetaQpm with the fixed argument 2.
		Qpm.lowbetaQpm.resetQpm(2);
	}

	public void statusReset(ActionEvent evt)
	{
		Qpm.lowbetaQpm.resetStatus(2);
	}

	public TestStatusDisplay() 
	{
		// Marks the frame live before the job starts, because callbacks may arrive as soon as
		// startJob returns.
		isDisposed = false;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		errors = false;
		// If the connection is unavailable the job stays null and the frame is still built;
		// daeStatusChange() later starts a job once connected.
		try {
			job = initJob();
			LowbetaQpm.startJob(job);
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			tstLogger.warning(e.getMessage());
		}

		tabs = new JTabbedPane();
		getContentPane().setLayout(new BorderLayout());
		JPanel buttons = new JPanel();
		JButton status = new JButton("  Reset Status  ");
		JButton qpm = new JButton("  Reset Qpms  ");
		buttons.add(status);
		buttons.add(qpm);
		qpm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				qpmReset(evt);
			}
		});
		status.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				statusReset(evt);
			}
		});
		getContentPane().add(buttons, BorderLayout.NORTH);
		// The panes must exist before the timer starts, because update() reads and writes all four
		// without null checks.
		symbolPane = new StatusPane ();
		currentPane = new StatusPane ();
		firstPane = new StatusPane ();
		latchedPane = new StatusPane ();
		tabs.addTab("Symbolic", symbolPane);
		tabs.addTab("Current", currentPane);
		tabs.addTab("First",firstPane);
		tabs.addTab("Latched",latchedPane);
		tabs.setPreferredSize(new Dimension(450,200));
		tabs.setVisible(true);

		statusDisplayTimer = new Timer();
		// First update after 1000 ms, then every 1000 ms on the timer thread; cancelled in
		// dispose().
		statusDisplayTimer.schedule(new StatusUpdater(),1000L,1000L);

		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);

		getContentPane().add(tabs, BorderLayout.CENTER);
		setTitle("QPM Status");
		setVisible(true);

	}

	@Override
	public void settingsLockChange(boolean newVal) {}

	@Override
	public void daeException(Exception exception) {}

	@Override
	public void daeStatusChange(short oldStatus, short newStatus) 
	{
		// Status DAE_CONNECTED: connection available, restart the job
		if (newStatus == AbstractDaeSupport.DAE_CONNECTED) {
			// Replaces the job field with a fresh job; the previous one was stopped when the
			// connection left the connected state.
			try {
				job = initJob();
				LowbetaQpm.startJob(job);
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
				tstLogger.warning(e.getMessage());
			}
		}
		else if (newStatus != AbstractDaeSupport.DAE_CONNECTED) {
			// Any other status stops the current job. A new one is built on the next status
			// DAE_CONNECTED.
			LowbetaQpm.stopJob(job);
		}
	}

}
