/*
 * Shows a dialog that charts PID errors over time, with one tab per sample event and one chart per
 * non-masked input device. The constructor builds every chart first and then starts a DAQ job that
 * reads the setup's correction device every 5 seconds. Each reading reaches RawDataUpdate, which
 * cuts the buffer into one slice per sample event, deserializes each slice into a correction and
 * appends six series points to the matching charts. Closing the window calls dispose, which stops
 * the job before releasing the dialog.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import cern.jdve.utils.DataRange;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts.MITUNEClientPIDErrorsDateChart;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.Correction.MITUNEPIDCorrection;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StreamCorruptedException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;

@SuppressWarnings("serial")
public class MITUNEClientPIDErrorsTimeDialog extends JDialog implements ActionListener, RawDataDispositionInterface {
	/**
	 * Supplies the sample events, non-masked input devices, id and names; RawDataUpdate reads it
	 * again on every callback to rebuild the device name and loop bounds.
	 */
	private MITUNEControlSetup controlSetup;
	/**
	 * Used only inside the constructor as an alias for the row of pidErrorsTimeChartsByEvent being
	 * built; after construction it refers to the last tab's row.
	 */
	private MITUNEClientPIDErrorsDateChart[] pidErrorsTimeCharts;
	/**
	 * Indexed as [sample event index][device index], matching the tab order and the slice order of
	 * the correction buffer read in RawDataUpdate.
	 */
	private MITUNEClientPIDErrorsDateChart[][] pidErrorsTimeChartsByEvent;
	/**
	 * Stays null if startReadingsDaqJob fails before the job is created, which is why dispose
	 * checks it.
	 */
	private DaqJob readingsDaqJob;
	private static final Logger logger = Logger.getLogger(MITUNEClientPIDErrorsTimeDialog.class.getName());
	
	/**
	 * Blocks the calling thread until the DAQ job's setup completes, and shows the dialog before
	 * returning.
	 */
	public MITUNEClientPIDErrorsTimeDialog(final JFrame parent, MITUNEControlSetup controlSetup) throws AcnetException, RemoteException {
		super(parent);
		this.controlSetup = controlSetup;
		// Sized by non-masked input device count. RawDataUpdate indexes each tab's chart array by position in
		// the correction's error arrays, so those arrays must not be longer than this.
		this.pidErrorsTimeChartsByEvent = new MITUNEClientPIDErrorsDateChart[this.controlSetup.getSampleEvents().length][this.controlSetup.getNonMaskedInputDevices().length];
		
		final JTabbedPane tabbedPanel = new JTabbedPane();
		tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPanel.setFont(new Font(this.getFont().getFamily(), Font.BOLD, this.getFont().getSize()));
		tabbedPanel.setForeground(this.getForeground());
		
		for (int tabIndex = 0; tabIndex < this.controlSetup.getSampleEvents().length; tabIndex++) {
			final SpringLayout layout = new SpringLayout();
			final JPanel panel = new JPanel(layout);
			// Each device gets a 200-pixel band. For example, 3 devices give a 600x600 panel,
			// which scrolls vertically and never horizontally.
			panel.setPreferredSize(new Dimension(600, 200 * this.controlSetup.getNonMaskedInputDevices().length));
			// Filling this alias fills pidErrorsTimeChartsByEvent[tabIndex] in place, because both
			// refer to the same array.
			this.pidErrorsTimeCharts = this.pidErrorsTimeChartsByEvent[tabIndex];
			
			for (int deviceIndex = 0; deviceIndex < this.controlSetup.getNonMaskedInputDevices().length; deviceIndex++) {
				// The initial time range runs from now to one hour (3600000 ms) later.
				this.pidErrorsTimeCharts[deviceIndex] = new MITUNEClientPIDErrorsDateChart("PID Errors", new DataRange(new Date().getTime(), new Date().getTime() + 3600000));
				panel.add(this.pidErrorsTimeCharts[deviceIndex]);
				// Chart i is pinned from y = i*200 to (i+1)*200, keeping a 5-pixel gap on the east
				// edge.
				layout.putConstraint(SpringLayout.NORTH, this.pidErrorsTimeCharts[deviceIndex], deviceIndex * 200, SpringLayout.NORTH, panel);
				layout.putConstraint(SpringLayout.SOUTH, this.pidErrorsTimeCharts[deviceIndex], (deviceIndex + 1) * 200, SpringLayout.NORTH, panel);
				layout.putConstraint(SpringLayout.EAST, this.pidErrorsTimeCharts[deviceIndex], -5, SpringLayout.EAST, panel);
				layout.putConstraint(SpringLayout.WEST, this.pidErrorsTimeCharts[deviceIndex], 0, SpringLayout.WEST, panel);
			}
			
			final JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			scrollPane.setViewportView(panel);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// Tabs are added in sample event order, so tab k shows the charts that RawDataUpdate
			// fills from slice k.
			tabbedPanel.addTab(this.controlSetup.getSampleEvents()[tabIndex].toString(), scrollPane);
		}
		
		final SpringLayout layout = new SpringLayout();
		layout.putConstraint(SpringLayout.NORTH, tabbedPanel, 5, SpringLayout.SOUTH, this);
		layout.putConstraint(SpringLayout.SOUTH, tabbedPanel, 0, SpringLayout.SOUTH, this);
		layout.putConstraint(SpringLayout.EAST, tabbedPanel, 0, SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.WEST, tabbedPanel, 0, SpringLayout.WEST, this);
		
		// The job starts before the dialog is shown. Setup failures surface as AcnetException or
		// RemoteException from this constructor.
		this.startReadingsDaqJob();
		
		this.setTitle(String.format(
				"MITUNE | %1$s | %2$s | %3$s : PID Errors Over Time",
				controlSetup.getMachineName(),
				controlSetup.getTypeName(),
				controlSetup.getName()
		));
		
		this.setContentPane(tabbedPanel);
		this.setSize(900, 850);
		this.setLocationRelativeTo(parent);
		// Closing the window therefore runs the overridden dispose, which stops the readings job.
		this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(true);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/frameIconGraphics/fermi/Fnal64.png")));
		this.setVisible(true);
	}

	@Override
	public MITUNEClient getParent() {
		// Throws ClassCastException if the dialog's parent is not a MITUNEClient.
		return (MITUNEClient) super.getParent();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

	@Override
	public void dispose() {
		// The job is stopped before super.dispose so that later callbacks stop adding points to a
		// released window; a failed stop is only logged and does not block disposal.
		if (this.readingsDaqJob != null) {
			try {
				this.readingsDaqJob.stop();
			} catch (Exception ex) {
				logger.log(Level.WARNING, "An exception occured while stopping the readings job.", ex);
			}
		}
		super.dispose();
	}
	
	/**
	 * Builds and starts a DAQ job on the device "I:MITUNE_C_" plus the setup id, for example id 7
	 * gives "I:MITUNE_C_7". It repeats on DeltaTimeEvent(5000, true), delivers results to
	 * RawDataUpdate, and blocks until setup completes.
	 */
	private void startReadingsDaqJob() throws AcnetException, RemoteException {
		// The daq user, data source, disposition and job control created here are handed to the
		// DaqJob constructor below.
		final DaqUser daqUser = (DaqUser)ApplicationManager.getDaqUser(true);
		final RawDataItem whatDataItem = new RawDataItem();
		// Registering this dialog as the disposition interface routes every reading to
		// RawDataUpdate.
		whatDataItem.setDispositionInterface(this);
		final AcceleratorSource acceleratorDataSource = new AcceleratorSource();
		final MonitorChangeDisposition monitorChangeDisposition = new MonitorChangeDisposition(false);
		final DaqJobControl daqJobControl = new DaqJobControl();
		// One 10240-byte correction buffer per possible sample event
		whatDataItem.addDevice(new AcceleratorDeviceOnEvent(
				String.format("%1$S%2$d", "I:MITUNE_C_", this.controlSetup.getId()),
				12,
				10240 * MITUNEControlSetup.SAMPLE_EVENT_COUNT_MAXIMUM.intValue(),
				0,
				new DeltaTimeEvent(5000, true)));
		// EmptyDataEvent is passed as the job's own event, while the device carries its own
		// 5-second DeltaTimeEvent.
		this.readingsDaqJob = new DaqJob(
				acceleratorDataSource,
				monitorChangeDisposition,
				whatDataItem,
				new EmptyDataEvent(),
				daqUser,
				daqJobControl);
		// The charts already exist at this point, so callbacks that arrive right after start can
		// index into pidErrorsTimeChartsByEvent.
		this.readingsDaqJob.start();
		this.readingsDaqJob.waitForSetup();
	}

	/**
	 * Readings pass four checks in order: status zero, non-empty data, a timestamp no more than
	 * 300000 ms old, and a matching device name. For example, a reading stamped 360000 ms ago
	 * fails the third check and only logs a warning.
	 */
	@Override
	public void RawDataUpdate(
	WhatDaq whatDaq,
	int refId, int status, int cycle, byte[] data, Date timeStamp, CollectionContext collectionContext, boolean isLastRefId)
	{
		final String deviceName = whatDaq.getDeviceName();
		
		if (status == 0) {
			if ((data != null) && (data.length > 0)) {
				if ((timeStamp != null) && ((new Date().getTime() - timeStamp.getTime()) <= 300000)) {
					try {								
						// The name is rebuilt with %S, which uppercases it, and is compared
						// ignoring case, so readings from other devices are dropped silently.
						if (deviceName.equalsIgnoreCase(String.format("%1$S%2$d", "I:MITUNE_C_", this.controlSetup.getId()))) {
							// A failure in any slice jumps to the catch blocks, so the remaining
							// sample events in the same buffer are skipped for this callback.
							for (int eventIndex = 0; eventIndex < this.controlSetup.getSampleEvents().length; eventIndex++) {
								// Sample event k owns bytes k*10240 to (k+1)*10240, so event 2
								// reads bytes 20480 to 30720. Slices past the end of data come
								// back zero-padded. A null result is skipped.
								final MITUNEPIDCorrection pidCorrection = MITUNEPIDCorrection.deserialize(Arrays.copyOfRange(data, eventIndex * 10240, (eventIndex + 1) * 10240));
								if (pidCorrection != null) {
									// All six series for device index i share the correction's
									// single date and go to chart i.
									for (int index = 0; index < pidCorrection.getProportionalErrors().length; index++) {
										this.pidErrorsTimeChartsByEvent[eventIndex][index].addProportionalError(pidCorrection.getDate(), pidCorrection.getProportionalErrors()[index]);
										this.pidErrorsTimeChartsByEvent[eventIndex][index].addIntegralError(pidCorrection.getDate(), pidCorrection.getIntegralErrors()[index]);
										this.pidErrorsTimeChartsByEvent[eventIndex][index].addDerivativeError(pidCorrection.getDate(), pidCorrection.getDerivativeErrors()[index]);
										this.pidErrorsTimeChartsByEvent[eventIndex][index].addProportionalAppliedError(pidCorrection.getDate(), pidCorrection.getProportionalAppliedErrors()[index]);
										this.pidErrorsTimeChartsByEvent[eventIndex][index].addIntegralAppliedError(pidCorrection.getDate(), pidCorrection.getIntegralAppliedErrors()[index]);
										this.pidErrorsTimeChartsByEvent[eventIndex][index].addDerivativeAppliedError(pidCorrection.getDate(), pidCorrection.getDerivativeAppliedErrors()[index]);
									}
								}
							}
						}
						
					} catch (StreamCorruptedException ex) {
						// This case is logged only at FINEST. Every other exception, including an
						// index past the device count, is logged at WARNING, and the callback
						// returns without rethrowing.
						logger.log(Level.FINEST, "A StreamCorruptedException occured while collecting orbit data. This often happens when the callback is successful but the data is empty.", ex);
					} catch (Exception ex) {
						logger.log(Level.WARNING, "An exception occured while collecting orbit data.", ex);
					}
				} else {
					logger.log(Level.WARNING, "Data date is over 5 minutes old!");
				}
			} else {
				logger.log(Level.SEVERE, "Data is null or zero length!");
			}
		} else if (AcnetError.getErrorNumber(status) > 0) {
			logger.log(Level.INFO, String.format("Acnet status %1$S <%2$s>.", deviceName, AcnetError.errorCodeToNumericText(status)));
		} else {
			logger.log(Level.WARNING, String.format("Acnet error %1$S <%2$s>.", deviceName, AcnetError.errorCodeToNumericText(status)));
		}
	}
}
