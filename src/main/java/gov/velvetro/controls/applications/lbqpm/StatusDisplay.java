/*
 * Shows bit-decoded status for eight houses, labelled BA to DD, by reading eight array devices and
 * painting four tabbed tables. The DAQ job built in initJob() delivers arrays to readings(), which
 * copies them into the shared status array and clears the house's error flag. A failed single read
 * in reading() sets that flag and marks the house's Symbolic column with "E". A timer calls
 * update() each second; it turns status bits into 1/0 cells on the Current, First and Latched
 * panes, then folds those three into one symbol per cell on the Symbolic pane. DAE connection
 * changes start and stop the job, and the buttons open reset and bypass dialogs.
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
 * Frame that owns the four panes and the DAQ job, and also acts as the job's reading callback and
 * a DAE connection listener.
 */
public class StatusDisplay
	extends JControlsFrame
	implements	ReadingCallback,
				ReadingArrayCallback,
				DaeConnectionListener {
	private static final long serialVersionUID = 1L;
	
	private static final Logger sdLogger =
		Logger.getLogger("gov.velvetro.controls.applications.lbqpm");
	
	/**
	 * Dialogs opened by the button handlers at the end of the class; each stays null until its
	 * button is first clicked.
	 */
	public StatusReset resetStatus;
	public PSBypass bypassPS;
	public PSReset resetPS;
	public ContactReset resetContactor;
	public QpmReset resetQpm;
	public PSBypass bypass;
	/**
	 * The Symbolic pane holds the summary symbols; the other three hold 1/0 cells decoded from the
	 * now, first and latched words.
	 */
	private StatusPane symbolPane;
	private StatusPane currentPane;
	private StatusPane firstPane;
	private StatusPane latchedPane;
	private JTabbedPane tabs;
	/**
	 * The two letters after "C:" key revCircuitMap in readings() and reading(). The name without
	 * "[]" picks the slot in status.
	 */
	private String[] statusDevices =
						{ "C:BASTAT[]",
						  "C:BBSTAT[]",
						  "C:BCSTAT[]",
						  "C:BDSTAT[]",
						  "C:DASTAT[]",
						  "C:DBSTAT[]",
						  "C:DCSTAT[]",
						  "C:DDSTAT[]"
						};
	/**
	 * Indexed [circuit][supply][word]: circuit 0 for the B devices and 1 for the D devices, supply
	 * 0 to 3 for A to D, and word 0 to 8 for the array elements. It is static, so every
	 * StatusDisplay shares one copy and a new frame starts with the last words read.
	 */
	private static int status[][][] = new int[2][4][9];
	/**
	 * One flag per house, at index circnum*4 + powsupnum in update(). A failed single reading sets
	 * it, and the next good array clears it.
	 */
	private boolean errors[] = new boolean[8];
	private DaqJob job;
	private Timer statusDisplayTimer;
	/**
	 * Static and initially true; the constructor sets it false and dispose() sets it true again.
	 */
	private static boolean isDisposed = true;
	
	/**
	 * Array callback: on a good read it copies the array into the status slot chosen by the device
	 * name, and update() picks it up on its next tick.
	 */
	public void readings(
		WhatDaq whatDaq,
		int refId,
		int offset,
		Date timestamp,
		CollectionContext collectionContext,
		double[] readings) {

		// "C:BASTAT".substring(2, 4) gives "BA", which is looked up in revCircuitMap. update()
		// treats error index circnum*4 + powsupnum as the house shown in column index + 2, so the
		// map's values must follow the BA..DD order for flags and columns to agree.
		int house =
			((Qpm.lowbetaQpm.revCircuitMap.get(
					whatDaq.getDeviceName().substring(2, 4))).intValue());
		// Offset 0 means success here; any other value is an error code and leaves status
		// untouched.
		if (offset == 0) {
			errors[house] = false;
			// Exactly one of the eight names matches; e.g. C:DBSTAT lands in status[1][1]. Each
			// element is truncated to int, and the array must hold at most nine elements, the size
			// of the last dimension.
			if (whatDaq.getDeviceName().equals("C:BASTAT")) {
				for (int i = 0; i < readings.length; i++) {
					status[0][0][i] = (int) readings[i];
				}
			}
			if (whatDaq.getDeviceName().equals("C:BBSTAT")) {
				for (int i = 0; i < readings.length; i++) {
					status[0][1][i] = (int) readings[i];
				}
			}
			if (whatDaq.getDeviceName().equals("C:BCSTAT")) {
				for (int i = 0; i < readings.length; i++) {
					status[0][2][i] = (int) readings[i];
				}
			}
			if (whatDaq.getDeviceName().equals("C:BDSTAT")) {
				for (int i = 0; i < readings.length; i++) {
					status[0][3][i] = (int) readings[i];
				}
			}
			if (whatDaq.getDeviceName().equals("C:DASTAT")) {
				for (int i = 0; i < readings.length; i++) {
					status[1][0][i] = (int) readings[i];
				}
			}
			if (whatDaq.getDeviceName().equals("C:DBSTAT")) {
				for (int i = 0; i < readings.length; i++) {
					status[1][1][i] = (int) readings[i];
				}
			}
			if (whatDaq.getDeviceName().equals("C:DCSTAT")) {
				for (int i = 0; i < readings.length; i++) {
					status[1][2][i] = (int) readings[i];
				}
			}
			if (whatDaq.getDeviceName().equals("C:DDSTAT")) {
				for (int i = 0; i < readings.length; i++) {
					status[1][3][i] = (int) readings[i];
				}
			}
		} else {
			// The error path only logs. errors[house] is not set here, so update() keeps decoding
			// the earlier words for this house.
			System.out.println(AcnetError.getText(offset));
			sdLogger.warning(AcnetError.getText(offset));
		}
	}

	/**
	 * Single-value callback in which only the error path does anything: it flags the house and
	 * overwrites every Symbolic cell in its column with "E".
	 */
	public void reading(
		WhatDaq whatDaq,
		int refId,
		int offset,
		Date timestamp,
		CollectionContext collectionContext,
		double reading) {
		int house =
			(Qpm.lowbetaQpm.revCircuitMap.get(
					whatDaq.getDeviceName().substring(2, 4))).intValue();
		if (offset != 0) {
			try {
				System.out.println("Error from "+whatDaq.getDeviceName()+"  "+AcnetError.errorCodeToText(offset));
				// The flag is set only after errorCodeToText returns; if that throws, the catch
				// logs the message and the flag keeps its previous value.
				errors[house] = true;
			} catch (Exception e) {
				System.out.println(e.getMessage());
				sdLogger.warning(e.getMessage());
			}
			// The row counts 11, 5 and 6 match the event, status and control tables. update()
			// skips flagged houses, so the "E" stays until readings() clears the flag with a good
			// array.
			if (errors[house]) {
				for (int i = 0; i < 11; i++) {
					symbolPane.setEvent(i, house + 2, "E");
				}
				for (int i = 0; i < 5; i++) {
					symbolPane.setStatus(i, house + 2, "E");
				}
				for (int i = 0; i < 6; i++) {
					symbolPane.setControl(i, house + 2, "E");
				}
			}
		}
	}
	
	/**
	 * Builds, but does not start, a job that reads all eight status arrays; each caller passes it
	 * to LowbetaQpm.startJob.
	 */
	private DaqJob initJob() throws Exception {
		
		DaqUser daqUser = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
		// Thrown when DAE support has no user yet. Both callers catch it and log the message,
		// leaving the job field unchanged.
		if ( daqUser == null ) { throw new Exception("connection not available"); }
		
		// Devices are added in statusDevices order.
		AcceleratorDevicesItem deviceArray = new AcceleratorDevicesItem();
		for ( int i = 0; i < statusDevices.length; i++ ) {
			AcceleratorDevice name = new AcceleratorDevice(statusDevices[i]);
			deviceArray.addDevice(name);
		}
		
		DataSource ds = new AcceleratorSource();
		// This frame is the callback target, so readings() and reading() receive the data.
		DelegatingCallbackDisposition cbd = new DelegatingCallbackDisposition(this);
		DeltaTimeEvent dTEvent = new DeltaTimeEvent(1000);
		DaqJobControl jobControl = new DaqJobControl();
		
		DaqJob job=new DaqJob(	ds,
								cbd,
								deviceArray,
								dTEvent,
								daqUser,
								jobControl);
		return job;
	}
	
	/**
	 * Timer task that calls update() on the timer's own thread; it is scheduled in the
	 * constructor.
	 */
	class StatusUpdater extends TimerTask{
			public void run(){ 
				   update();
			}
	}
	
		/**
		 * Runs in two passes. The first decodes each house's nine words into the Current, First
		 * and Latched panes; the second derives the Symbolic pane from those panes. The second
		 * pass reads cells the first pass wrote, so the order matters.
		 */
		public void update() {
    	// bit masks of the event rows, in table order
    	int[] event_masks ={0x8000, 0x4000, 0x2000, 0x1000, 0x0800, 0x0200, 0x0100,
    						0x0010, 0x0004, 0x0002, 0x0001};

    	// bit masks of the status rows below the PS row
    	int[] status_masks ={0x0020, 0x0004, 0x0002, 0x0001};

    	// bit masks of the control rows below the PS row
    	int[] control_masks ={0x0800, 0x0400, 0x0000, 0x0040, 0x0010};
    	
    	// PS bit per power supply
    	int[] ps_masks ={0x020000, 0x040000, 0x080000, 0x100000};
    	
    	// trim PS permit bit for the first two power supplies
    	int[] trim_masks = {0x0200 , 0x0100};
		// The column for circuit c and supply p is c*4 + p + 2. For example, circuit 1, supply 2
		// gives 8, the DC header, because columns 0 and 1 hold the bit number and the label.
		for (int circnum = 0; circnum < 2; circnum++) {
			for (int powsupnum = 0; powsupnum < 4; powsupnum++) {
				// Flagged houses are left as they were, so their Symbolic "E" cells are not
				// overwritten below.
				if (errors[(circnum*4) + powsupnum] == false) {
					// Event row j tests event_masks[j] against word 0 for Current, word 1 for
					// First and word 2 for Latched. For example, word 0 = 0x8001 sets row 0 (bit
					// 15) and row 10 (bit 0) on Current and resets the rest.
					for (int j = 0; j < 11; j++) {
						if ((event_masks[j] & status[circnum][powsupnum][0])
							!= 0) {
							currentPane.setEvent(
								j,
								(circnum * 4) + powsupnum + 2);
						} else {
							currentPane.resetEvent(
								j,
								(circnum * 4) + powsupnum + 2);
						}
						if ((event_masks[j] & status[circnum][powsupnum][1])
							!= 0) {
							firstPane.setEvent(
								j,
								(circnum * 4) + powsupnum + 2);
						} else {
							firstPane.resetEvent(
								j,
								(circnum * 4) + powsupnum + 2);
						}		
						if ((event_masks[j] & status[circnum][powsupnum][2])
							!= 0) {
							latchedPane.setEvent(
								j,
								(circnum * 4) + powsupnum + 2);
						} else {
							latchedPane.resetEvent(
								j,
								(circnum * 4) + powsupnum + 2);
						}
						
					}
					//Special treatment for PS star, only appears in status
					if ((ps_masks[powsupnum] & status[circnum][powsupnum][3])
									!= 0) {
									// The PS bit for supply p is bit 17 + p (0x020000 is bit 17),
									// matching the "17+" row label. Status words 3, 4 and 5 feed
									// row 0 on the three panes.
									currentPane.setStatus(0,(circnum * 4) + powsupnum + 2);
								} else {
									currentPane.resetStatus(0,(circnum * 4) + powsupnum + 2);
								}
					if ((ps_masks[powsupnum] & status[circnum][powsupnum][4])
									!= 0) {
									firstPane.setStatus(0,(circnum * 4) + powsupnum + 2);
								} else {
									firstPane.resetStatus(0,(circnum * 4) + powsupnum + 2);
								}
					if ((ps_masks[powsupnum] & status[circnum][powsupnum][5])
									!= 0) {
									latchedPane.setStatus(0,(circnum * 4) + powsupnum + 2);
								} else {
									latchedPane.resetStatus(0,(circnum * 4) + powsupnum + 2);
								}
									
					// Status rows 1 to 4 test bits 5, 2, 1 and 0 of words 3, 4 and 5.
					for (int j = 0; j < 4; j++) {
						if ((status_masks[j] & status[circnum][powsupnum][3])
										!= 0) {
										currentPane.setStatus(j+1,(circnum * 4) + powsupnum + 2);
									} else {
										currentPane.resetStatus(j+1,(circnum * 4) + powsupnum + 2);
									}
						if ((status_masks[j] & status[circnum][powsupnum][4])
										!= 0) {
										firstPane.setStatus(j+1,(circnum * 4) + powsupnum + 2);
									} else {
										firstPane.resetStatus(j+1,(circnum * 4) + powsupnum + 2);
									}
						if ((status_masks[j] & status[circnum][powsupnum][5])
										!= 0) {
										latchedPane.setStatus(j+1,(circnum * 4) + powsupnum + 2);
									} else {
										latchedPane.resetStatus(j+1,(circnum * 4) + powsupnum + 2);
									}
						// The PS-on control row tests the ps_masks bit against control words 6, 7
						// and 8. It does not depend on j, so each of the four passes writes the
						// same cell.
						if ((ps_masks[powsupnum] & status[circnum][powsupnum][6])
										!= 0) {
										currentPane.setControl(0,(circnum * 4) + powsupnum + 2);
									} else {
										currentPane.resetControl(0,(circnum * 4) + powsupnum + 2);
									}
						if ((ps_masks[powsupnum] & status[circnum][powsupnum][7])
										!= 0) {
										firstPane.setControl(0,(circnum * 4) + powsupnum + 2);
									} else {
										firstPane.resetControl(0,(circnum * 4) + powsupnum + 2);
									}
						if ((ps_masks[powsupnum] & status[circnum][powsupnum][8])
										!= 0) {
										latchedPane.setControl(0,(circnum * 4) + powsupnum + 2);
									} else {
										latchedPane.resetControl(0,(circnum * 4) + powsupnum + 2);
									}
						
					}
					// Control rows 1 to 5 test bits 11, 10, none, 6 and 4 of words 6, 7 and 8. The
					// zero mask at index 2 always resets row 3, which the trim step just below
					// then rewrites.
					for (int j = 0; j < 5; j++) {
						if ((control_masks[j] & status[circnum][powsupnum][6])
										!= 0) {
										currentPane.setControl(j+1,(circnum * 4) + powsupnum + 2);
									} else {
										currentPane.resetControl(j+1,(circnum * 4) + powsupnum + 2);
									}
						if ((control_masks[j] & status[circnum][powsupnum][7])
										!= 0) {
										firstPane.setControl(j+1,(circnum * 4) + powsupnum + 2);
									} else {
										firstPane.resetControl(j+1,(circnum * 4) + powsupnum + 2);
									}
						if ((control_masks[j] & status[circnum][powsupnum][8])
										!= 0) {
										latchedPane.setControl(j+1,(circnum * 4) + powsupnum + 2);
									} else {
										latchedPane.resetControl(j+1,(circnum * 4) + powsupnum + 2);
									}
						//Special treatment of 8/9 status
						if (powsupnum<2){
							// Trim row 3: supply 0 tests bit 9 and supply 1 tests bit 8, matching
							// the "8/9" label. This must run after the zero-mask reset in the same
							// pass, or row 3 would always end up cleared.
							if ((trim_masks[powsupnum] & status[circnum][powsupnum][6])
									!= 0) {
									currentPane.setControl(3,(circnum * 4) + powsupnum + 2);
								} else {
									currentPane.resetControl(3,(circnum * 4) + powsupnum + 2);
								}
								if ((trim_masks[powsupnum] & status[circnum][powsupnum][7])
									!= 0) {
									firstPane.setControl(3,(circnum * 4) + powsupnum + 2);
								} else {
									firstPane.resetControl(3,(circnum * 4) + powsupnum + 2);
								}
								if ((trim_masks[powsupnum] & status[circnum][powsupnum][8])
									!= 0) {
									latchedPane.setControl(3,(circnum * 4) + powsupnum + 2);
								} else {
									latchedPane.resetControl(3,(circnum * 4) + powsupnum + 2);
								}
						}
						else{
							// Supplies 2 and 3 have no trim bit and show row 3 cleared.
							currentPane.resetControl(3,(circnum * 4) + powsupnum + 2);
							firstPane.resetControl(3,(circnum * 4) + powsupnum + 2);
							latchedPane.resetControl(3,(circnum * 4) + powsupnum + 2);
						}
						
					}
				}
			}
		} //summarize and put it on the symbolic screen
		// Each cell's symbol encodes (now, first, latched) from the Current, First and Latched
		// panes, as the key table lists: all set "$", now and first "%", now only "/", first and
		// latched "*", now and latched "S", latched only "+", none "-".
		for (int j=0;j<11;j++){
			for (int i=2;i<10;i++){
				// Flagged houses keep their "E" cells. The combination with only First set matches
				// none of the tests, so such a cell keeps its previous symbol.
				if (errors[i-2]==false){
					if (currentPane.getEvent(j,i)&&
						firstPane.getEvent(j,i)&&
						latchedPane.getEvent(j,i)){
						symbolPane.setEvent(j,i,"$");
					}
					if (currentPane.getEvent(j,i)&&
							firstPane.getEvent(j,i)&&
							!latchedPane.getEvent(j,i)){
							symbolPane.setEvent(j,i,"%");
					}
					if (currentPane.getEvent(j,i)&&
							!firstPane.getEvent(j,i)&&
							!latchedPane.getEvent(j,i)){
							symbolPane.setEvent(j,i,"/");
					}
					if (!currentPane.getEvent(j,i)&&
							firstPane.getEvent(j,i)&&
							latchedPane.getEvent(j,i)){
							symbolPane.setEvent(j,i,"*");
					}
					if (currentPane.getEvent(j,i)&&
							!firstPane.getEvent(j,i)&&
							latchedPane.getEvent(j,i)){
							symbolPane.setEvent(j,i,"S");
					}
					if (!currentPane.getEvent(j,i)&&
							!firstPane.getEvent(j,i)&&
							latchedPane.getEvent(j,i)){
							symbolPane.setEvent(j,i,"+");
					}
					if (!currentPane.getEvent(j,i)&&
							!firstPane.getEvent(j,i)&&
							!latchedPane.getEvent(j,i)){
							symbolPane.setEvent(j,i,"-");
					}
				}
			}
		}
				
				// The same mapping applied to the five status rows.
				for (int j=0;j<5;j++){
					for (int i=2;i<10;i++){
						if (errors[i-2]==false){
							if (currentPane.getStatus(j,i)&&
								firstPane.getStatus(j,i)&&
								latchedPane.getStatus(j,i)){
								symbolPane.setStatus(j,i,"$");
							}
							if (currentPane.getStatus(j,i)&&
									firstPane.getStatus(j,i)&&
									!latchedPane.getStatus(j,i)){
									symbolPane.setStatus(j,i,"%");
							}
							if (currentPane.getStatus(j,i)&&
									!firstPane.getStatus(j,i)&&
									!latchedPane.getStatus(j,i)){
									symbolPane.setStatus(j,i,"/");
							}
							if (!currentPane.getStatus(j,i)&&
									firstPane.getStatus(j,i)&&
									latchedPane.getStatus(j,i)){
									symbolPane.setStatus(j,i,"*");
							}
							if (currentPane.getStatus(j,i)&&
									!firstPane.getStatus(j,i)&&
									latchedPane.getStatus(j,i)){
									symbolPane.setStatus(j,i,"S");
							}
							if (!currentPane.getStatus(j,i)&&
									!firstPane.getStatus(j,i)&&
									latchedPane.getStatus(j,i)){
									symbolPane.setStatus(j,i,"+");
							}
							if (!currentPane.getStatus(j,i)&&
									!firstPane.getStatus(j,i)&&
									!latchedPane.getStatus(j,i)){
									symbolPane.setStatus(j,i,"-");
							}
						}
					}
				}
				
				// The same mapping applied to the six control rows.
				for (int j=0;j<6;j++){
					for (int i=2;i<10;i++){
						if (errors[i-2]==false){
							if (currentPane.getControl(j,i)&&
								firstPane.getControl(j,i)&&
								latchedPane.getControl(j,i)){
								symbolPane.setControl(j,i,"$");
							}
							if (currentPane.getControl(j,i)&&
									firstPane.getControl(j,i)&&
									!latchedPane.getControl(j,i)){
									symbolPane.setControl(j,i,"%");
							}
							if (currentPane.getControl(j,i)&&
									!firstPane.getControl(j,i)&&
									!latchedPane.getControl(j,i)){
									symbolPane.setControl(j,i,"/");
							}
							if (!currentPane.getControl(j,i)&&
									firstPane.getControl(j,i)&&
									latchedPane.getControl(j,i)){
									symbolPane.setControl(j,i,"*");
							}
							if (currentPane.getControl(j,i)&&
									!firstPane.getControl(j,i)&&
									latchedPane.getControl(j,i)){
									symbolPane.setControl(j,i,"S");
							}
							if (!currentPane.getControl(j,i)&&
									!firstPane.getControl(j,i)&&
									latchedPane.getControl(j,i)){
									symbolPane.setControl(j,i,"+");
							}
							if (!currentPane.getControl(j,i)&&
									!firstPane.getControl(j,i)&&
									!latchedPane.getControl(j,i)){
									symbolPane.setControl(j,i,"-");
							}
						}
					}
				}
				
			}

	/**
	 * One tab: event, status and control tables with a column per house, plus a key table, stacked
	 * vertically. House cells start as "" and then hold Integer 1/0 on the decoded panes or symbol
	 * strings on the Symbolic pane.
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
		 * Integer 1 marks a set bit, and getEvent tests for exactly that value.
		 */
		public void setEvent(int row, int column) {
			eventTable.setValueAt(new Integer(1), row, column);
		}

		/**
		 * Writes a symbol string; update() and reading() use this only on the Symbolic pane.
		 */
		public void setEvent(int row, int column, String send) {
			eventTable.setValueAt(send, row, column);
		}

		/**
		 * True only for Integer 1; Integer 0, a symbol string or the initial "" all give false.
		 */
		public boolean getEvent(int row, int column) {
			if (eventTable
				.getValueAt(row, column)
				.equals(new Integer(1))) {
				return true;
			}
			return false;
		}

		public void setStatus(int row, int column) {
			statusTable.setValueAt(new Integer(1), row, column);
		}

		public void setStatus(int row, int column, String send) {
			statusTable.setValueAt(send, row, column);
		}

		public boolean getStatus(int row, int column) {
			if (statusTable
				.getValueAt(row, column)
				.equals(new Integer(1))) {
				return true;
			}
			return false;
		}

		/**
		 * Private, but the enclosing class can still call it, as update() does.
		 */
		private void setControl(int row, int column) {
			controlTable.setValueAt(new Integer(1), row, column);
		}

		public void setControl(int row, int column, String send) {
			controlTable.setValueAt(send, row, column);
		}

		public boolean getControl(int row, int column) {
			if (controlTable
				.getValueAt(row, column)
				.equals(new Integer(1))) {
				return true;
			}
			return false;
		}

		public void resetEvent(int row, int column) {
			eventTable.setValueAt(new Integer(0), row, column);
		}

		public void resetStatus(int row, int column) {
			statusTable.setValueAt(new Integer(0), row, column);
		}

		private void resetControl(int row, int column) {
			controlTable.setValueAt(new Integer(0), row, column);
		}

		/**
		 * Builds four table models. Columns 0 and 1 hold bit numbers and labels, and columns 2 to
		 * 9 hold BA to DD in the order update() computes.
		 */
		StatusPane() {
			eventPane = new JScrollPane();
			statusPane = new JScrollPane();
			controlPane = new JScrollPane();
			keyPane = new JScrollPane();
			eventTable = new JTable();
			statusTable = new JTable();
			controlTable = new JTable();
			keyTable = new JTable();
			// Rows follow event_masks in update(): row j is the bit in the first column, from 15
			// down to 0, with bits 3, 5, 6, 7 and 10 absent.
			eventTable.setModel(
				new QpmTableModel(
					new Object[][] {
						{
							new String("15"),
							new String("Quench"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("14"),
							new String("Delta dI/dt"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("13"),
							new String("Power Lead"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("12"),
							new String("Over Current"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("11"),
							new String("Heaters"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("9"),
							new String("PS off"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("8"),
							new String("PS Bypassed"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("4"),
							new String("Volts to Grnd"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("2"),
							new String("Fast Beam Abort"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("1"),
							new String("Beam Abort"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("0"),
							new String("Buffer Stopped"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""}},
					new String[] {
						"Bit#",
						"Events",
						"BA",
						"BB",
						"BC",
						"BD",
						"DA",
						"DB",
						"DC",
						"DD" }));
			// Row 0 is the per-supply PS bit (17 plus the supply index), and rows 1 to 4 follow
			// status_masks.
			statusTable.setModel(
				new QpmTableModel(
					new Object[][] {
						{
							new String("17+"),
							new String("PS ready"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("5"),
							new String("Beam Aborted"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("2"),
							new String("UPS ready"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("1"),
							new String("DNS Frig"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("0"),
							new String("UPS Frig"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""}},
					new String[] {
						"Bit#",
						"Status",
						"BA",
						"BB",
						"BC",
						"BD",
						"DA",
						"DB",
						"DC",
						"DD" }));
			// Row 0 uses the PS bit and rows 1 to 5 follow control_masks, with row 3 filled from
			// bit 9 or bit 8.
			controlTable.setModel(
				new QpmTableModel(
					new Object[][] {
						{
							new String("17+"),
							new String("PS on"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("11"),
							new String("Reboots locked"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("10"),
							new String("CE Permit "),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("8/9"),
							new String("Trim PS permit"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("6"),
							new String("Pull Beam Abort"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""},
						{
							new String("4"),
							new String("Ramp Permit"),
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""}},
					new String[] {
						"Bit#",
						"Control",
						"BA",
						"BB",
						"BC",
						"BD",
						"DA",
						"DB",
						"DC",
						"DD"}));
			// Legend for the Symbolic pane: Now and First read Bad where that pane's cell is set,
			// and Toggled reads Yes where Latched is set.
			keyTable.setModel(
				new QpmTableModel(
					new Object[][] {
						{
							new String("-"),
							new String("Good"),
							new String("Good"),
							new String("No")},
						{
							new String("+"),
							new String("Good"),
							new String("Good"),
							new String("Yes")},
						{
							new String("*"),
							new String("Good"),
							new String("Bad"),
							new String("Yes")},
						{
							new String("/"),
							new String("Bad"),
							new String("Good"),
							new String("No")},
						{
							new String("%"),
							new String("Bad"),
							new String("Bad"),
							new String("No")},
						{
							new String("S"),
							new String("Bad"),
							new String("Good"),
							new String("Yes")},
						{
							new String("$"),
							new String("Bad"),
							new String("Bad"),
							new String("Yes")}},
					new String[] {
						"",
						"Now",
						"First",
						"Toggled"}));
			eventTable
				.getColumnModel()
				.getColumn(1)
				.setMinWidth(100);
			eventTable
				.getColumnModel()
				.getColumn(1)
				.setCellRenderer(
				QpmTableModel.statusLabelRenderer);
			eventTable
				.getColumnModel()
				.getColumn(0)
				.setCellRenderer(
				QpmTableModel.statusLabelRenderer);
			for (int i = 2; i < 10; i++) {
				eventTable
					.getColumnModel()
					.getColumn(i)
					.setCellRenderer(
					QpmTableModel.eventRenderer);
				statusTable
					.getColumnModel()
					.getColumn(i)
					.setCellRenderer(
					QpmTableModel.statusRenderer);
				controlTable
					.getColumnModel()
					.getColumn(i)
					.setCellRenderer(
					QpmTableModel.controlRenderer);
			}
			statusTable
				.getColumnModel()
				.getColumn(1)
				.setMinWidth(100);
			statusTable
				.getColumnModel()
				.getColumn(1)
				.setCellRenderer(
				QpmTableModel.statusLabelRenderer);
			statusTable
				.getColumnModel()
				.getColumn(0)
				.setCellRenderer(
				QpmTableModel.statusLabelRenderer);
			controlTable
				.getColumnModel()
				.getColumn(1)
				.setMinWidth(100);
			controlTable
				.getColumnModel()
				.getColumn(1)
				.setCellRenderer(
				QpmTableModel.statusLabelRenderer);
			controlTable
				.getColumnModel()
				.getColumn(0)
				.setCellRenderer(
				QpmTableModel.statusLabelRenderer);
			keyTable
				.getColumnModel()
				.getColumn(0)
				.setCellRenderer(
				QpmTableModel.keyRenderer);
			// Narrows the symbol column to 20 pixels.
			keyTable.getColumnModel().getColumn(0).setMaxWidth(20);
			for (int i = 1; i < 4; i++) {
				keyTable.getColumnModel().getColumn(i).setCellRenderer(
					QpmTableModel.statusLabelRenderer);
			}
			eventPane.setViewportView(eventTable);
			// Preferred heights scale with row counts: 11 rows at 195, 5 at 100 and 6 at 115.
			eventPane.setPreferredSize(new Dimension(360, 195));
			statusPane.setViewportView(statusTable);
			statusPane.setPreferredSize(new Dimension(360, 100));
			controlPane.setViewportView(controlTable);
			controlPane.setPreferredSize(new Dimension(360, 115));
			keyPane.setViewportView(keyTable);
			keyPane.setMaximumSize(new Dimension(200, 140));
			tableBox.add(eventPane);
			tableBox.add(statusPane);
			tableBox.add(controlPane);
			tableBox.add(keyPane);
			add(tableBox);
		}

	}
	
	/**
	 * Returns the static flag, so it reflects the most recent constructor or dispose() call on any
	 * instance.
	 */
	public boolean isDisposed() {
		return isDisposed;
	}
	
	/**
	 * Stops this frame's timer, DAE listener and job before the frame is released. isDisposed is
	 * static, so this also reports every other instance as disposed.
	 */
	public void dispose() {
		isDisposed = true;
		// The timer is cancelled first so no further update() is scheduled against panes of a
		// frame being released.
		statusDisplayTimer.cancel();
		ApplicationManager.getDaeSupport().removeDaeConnectionListener(this);
		LowbetaQpm.stopJob(job);
		Qpm.decrFC();
		super.dispose();
	}

	/**
	 * Builds the frame, tries to start the job, lays out the buttons and tabs, then starts the
	 * update timer and registers for DAE status changes.
	 */
	public StatusDisplay() {
		
		isDisposed = false;
			
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		setSize(500, 720);
		for (int i = 0; i < 8; i++) {
			errors[i] = false;
		}
		
		
		
		// If there is no connection yet, the job stays null. daeStatusChange() starts one once the
		// connection reaches status DAE_CONNECTED.
		try {
			job = initJob();
			LowbetaQpm.startJob(job);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			sdLogger.warning(e.getMessage());
		}

		tabs = new JTabbedPane();
		getContentPane().setLayout(new BorderLayout());
		JPanel buttons = new JPanel();
		JButton status = new JButton("  Reset Status  ");
		JButton qpm = new JButton("  Reset Qpms  ");
		JButton ps = new JButton("  Reset PS  ");
		JButton contact = new JButton("  Contactor On  ");
		JButton bypass = new JButton("  PS Bypass  ");
		buttons.add(status);
		buttons.add(qpm);
		buttons.add(ps);
		buttons.add(contact);
		buttons.add(bypass);
		qpm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				qpmReset(evt);
			}
		});
		ps.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				psReset(evt);
			}
		});
		status.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				statusReset(evt);
			}
		});
		contact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				contOn(evt);
			}
		});
		// The local JButton named bypass shadows the PSBypass field only inside this constructor;
		// turnOff() works on the field.
		bypass.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				turnOff(evt);
			}
		});
		getContentPane().add(buttons, BorderLayout.NORTH);
		// The panes must exist before the timer below starts, because update() uses all four on
		// its first tick.
		symbolPane = new StatusPane();
		currentPane = new StatusPane();
		firstPane = new StatusPane();
		latchedPane = new StatusPane();

		tabs.addTab("Symbolic", symbolPane);
		tabs.addTab("Current", currentPane);
		tabs.addTab("First", firstPane);
		tabs.addTab("Latched", latchedPane);
		tabs.setPreferredSize(new Dimension(450, 200));
		tabs.setVisible(true);
		// The first run comes after 1000 ms and then repeats every 1000 ms, since java.util.Timer
		// takes delay and period in milliseconds.
		statusDisplayTimer = new Timer();
		statusDisplayTimer.schedule(
			new StatusDisplay.StatusUpdater(),
			1000,
			1000);
		
		// Registered after the initial start attempt, so a connection that arrives later still
		// starts a job through daeStatusChange().
		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
		
		getContentPane().add(tabs, BorderLayout.CENTER);
		setTitle("QPM Status");
		setVisible(true);
	}
	/**
	 * Settings lock changes have no effect on this frame.
	 */
	public void settingsLockChange(boolean newVal) {
		
	}

	/**
	 * DAE exceptions are ignored here.
	 */
	public void daeException(Exception exception) {
		
	}

	/**
	 * A new job is built on every change to status DAE_CONNECTED. Any other status stops the job
	 * currently held in the field.
	 */
	public void daeStatusChange(short oldStatus, short newStatus) {
		// status DAE_CONNECTED: connection running
		if (newStatus == AbstractDaeSupport.DAE_CONNECTED) {
			try {
				job = initJob();
				LowbetaQpm.startJob(job);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				sdLogger.warning(e.getMessage());
			}
		} else if (newStatus != AbstractDaeSupport.DAE_CONNECTED) {
			// Stops whatever job the field holds, which is null if no start attempt has ever
			// succeeded.
			LowbetaQpm.stopJob(job);
		}
		
	}
	/**
	 * The first click only constructs the dialog; later clicks call setVisible(true) on the kept
	 * instance. The other four handlers follow the same pattern.
	 */
	public void qpmReset(ActionEvent evt) {
		if (resetQpm == null) {
			resetQpm = new QpmReset();
		} else {
			resetQpm.setVisible(true);
		}
	}
	public void psReset(ActionEvent evt) {
		if (resetPS == null) {
			resetPS = new PSReset();
		} else {
			resetPS.setVisible(true);
		}
	}
	public void statusReset(ActionEvent evt) {
		if (resetStatus == null) {
			resetStatus = new StatusReset();
		} else {
			resetStatus.setVisible(true);
		}
	}
	public void contOn(ActionEvent evt) {
		if (resetContactor == null) {
			resetContactor = new ContactReset();
		} else {
			resetContactor.setVisible(true);
		}
	}
	public void turnOff(ActionEvent evt) {
		if (bypass == null) {
			bypass = new PSBypass();
		} else {
			bypass.setVisible(true);
		}
	}
}
