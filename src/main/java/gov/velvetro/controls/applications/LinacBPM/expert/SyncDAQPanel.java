/*
 * Shows synchronous DAQ waveforms from every BPM controller as four 640-point traces per device.
 * Selecting a controller rebuilds the panel: localSetupDevices resets the per-device arrays in
 * waveforms and starts the acquisition, then createWaveformView builds one chart per trace on top
 * of those arrays. The callback unpacks each incoming double array into the four arrays and pushes
 * them into the matching data sets in allDataSets. Chart building and data updates both lock the
 * panel, so they never interleave.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataView;
import cern.jdve.viewer.DataViewer;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class SyncDAQPanel extends AbstractExpertPanel {
	private static final long serialVersionUID = -3601195016998527757L;
	/**
	 * Shared X values 0 to 639 for every trace; the length matches the literal 640 used by
	 * setValue.
	 */
	private static final double[] sixforty = new double[640];

	static {
		for (int i = 0; i < sixforty.length; i++) {
			sixforty[i] = (double) i;
		}
	}

	private static final String[] TraceName = { "Position 1", "Position 2",
			"Magnitude", "Phase" };

	private Map<String, List<double[]>> waveforms 	 = new HashMap<String, List<double[]>>();
	private JButton refreshButton; 
	/**
	 * Per device, data sets created lazily by getChart; the callback refreshes slots 0 to 3 in
	 * place.
	 */
	private Map<String, DefaultDataSet[]> allDataSets = new HashMap<String, DefaultDataSet[]>();
	private Set<String> allDevices;

	/**
	 * Upper X-axis limit that the Limits action applies to every chart.
	 */
	protected int maximumXValue = sixforty.length;
	private DataViewer dataViewer;

	public SyncDAQPanel(boolean local) {
		super(local);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object item = ((JComboBox) e.getSource()).getSelectedItem();
		if (item instanceof ControllerID) {
			final ControllerID cid = (ControllerID) item;
			pln("Selected '" + cid + "'");
			continueInitialization(cid);
		} else
			pln("Hmm.  Got a " + item.getClass()
					+ ", but I was expecting a ControllerID");
	}

	@Override
	public String getName() {
		return "Synchronous DAQ Waveforms";
	}

	@Override
	protected void continueInitialization(final ControllerID cid) {
		removeAll();
		refreshButton = new JButton("Reacquire Waveform Data");
		refreshButton.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed( ActionEvent e ){
				// Rebuilds the zeroed arrays and restarts the acquisition; existing charts pick up
				// the new arrays on the next callback, which looks them up in waveforms each time.
				localSetupDevices( null );
			}
		});
		// Must run before createWaveformView, because getChart reads both waveforms and
		// allDevices.
		localSetupDevices( cid );
		dataViewer = createWaveformView();
		dataViewer.getToolbar().add( refreshButton);
		dataViewer.getToolbar().add(getLimitsWidget());
		rightPanel.add(dataViewer); // We always show "all"
		add(rightPanel, BorderLayout.CENTER);
	}

	// TODO: This really should be its own class.  
	private Action getLimitsWidget() {
		return new AbstractAction("Limits"){
			private static final long serialVersionUID = -3033474568644259440L;
			@Override
			public void actionPerformed(ActionEvent ae) {
				String msg = "Maximum X value to show";
				// Prompts again until a parsable number is entered or the dialog is cancelled,
				// which returns null.
				while (true) {
					String result = JOptionPane.showInputDialog(SyncDAQPanel.this, msg, Integer.valueOf(maximumXValue));
					if (result == null)
						return;
					try {
						// Parsed as a double and truncated, so "300.7" gives 300; a negative entry
						// resets the limit to 640.
						maximumXValue = (int) Double.parseDouble(result);
						if (maximumXValue < 0)
							maximumXValue = sixforty.length;
						DVView views[] = dataViewer.getViews();
						for( DVView v : views ){
							DataView[] dvs = v.getDataViews();
							for( DataView dv : dvs ){
								final Chart c = dv.getChart();
								c.getXAxis().setMax(maximumXValue);
							}
						}
						return;
						
					} catch (Exception nfe) {
						// The next prompt shows the exception text, without its java.lang. prefix.
						msg = nfe.toString().replace("java.lang.", "")
								+ "\nMax x-value:";
					}
				}
			}
		};
	}

	private DataViewer createWaveformView() {
		// Holds the panel lock so the callback cannot update data sets while charts are being
		// attached to them.
		synchronized (this) {
			final DataViewer dataViewer = new DataViewer();

			for (String dn : allDevices) {
				// Stripping the suffix makes the view name match the waveforms key.
				final String tn = cleanDeviceName(dn);
				final DVView dvView = new DVView(tn);
				for (int i = 0; i < 4; i++) {
					final DataView dv = new DataView(getChart(tn, i));
					dv.setName(tn + " " + TraceName[i]);
					dvView.addDataView(dv);
				}
				dataViewer.addView(dvView);
			}
			dataViewer.setExplorerVisible(true);
			return dataViewer;
		}
	}

	@SuppressWarnings("unused")
	private void localSetupDevices( final ControllerID cid ) {
		// Every call gives each device fresh arrays, discarding earlier data.
		double[] zeroed = new double[sixforty.length];
		allDevices = new TreeSet<String>();
		
		for (final ControllerID devID : LinacBPMDevices.BPMControllerID) {

			final List<double[]> wf = new ArrayList<double[]>();
			final String dn = devID.getMagnitudeName();
			final int numArrays = 4; 
			for (int i = 0; i < numArrays; i++) {
				wf.add(Arrays.copyOf(zeroed, zeroed.length));
				wf.add(Arrays.copyOf(zeroed, zeroed.length));
			}
			waveforms.put(dn, wf);
			// The suffixed name goes to setupDAQ; cleanDeviceName strips it again for map lookups.
			allDevices.add(devID.getMagnitudeName() + "[]@I");

			final List<double[]> all = new ArrayList<double[]>();
			for (int i = 0; i < numArrays; i++) {
				all.add(Arrays.copyOf(zeroed, zeroed.length));
				all.add(Arrays.copyOf(zeroed, zeroed.length));
			}
		}
		pln("Created a one-shot DAQ for " + allDevices.size() + " arrays");
		setupDAQ(allDevices);
	}

	protected Chart getChart(String deviceName, int traceIndex) {
		// Sized allDevices.size()*4, although only trace indexes 0 to 3 are ever stored.
		if (allDataSets.get(deviceName) == null)
			allDataSets.put(deviceName, new DefaultDataSet[allDevices.size()*4]);
		
		final Chart ch = new Chart();
		ch.addInteractor(201);
		ch.addInteractor(207);
		ch.setLegendVisible(true);
		try {
			// A missing device or index is logged with the device's waveform list, and the chart
			// is returned without data instead of failing the view.
			final double[] dd = waveforms.get(deviceName).get(traceIndex);
			allDataSets.get(deviceName)[traceIndex] = new DefaultDataSet(
					deviceName + " Trace " + TraceName[traceIndex], dd);
			ch.setDataSet(allDataSets.get(deviceName)[traceIndex]);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println( deviceName + ", args=" + traceIndex + ", WF=" + waveforms.get(deviceName));
		}
		return ch;
	}

	@Override
	protected TimedNumberCallback getCallback() {
		return new TimedNumberCallback() {
			@Override
			public void dataChanged(final String devName, final TimedNumber tn) {
				synchronized (SyncDAQPanel.this) {
					if (tn instanceof TimedDoubleArray) {
						final Iterator<Double> it = ((TimedDoubleArray) tn).iterator();
						// Starts at 4 because setValue subtracts that offset: element 0 lands in
						// array 0, slot 0, and element 700 (index 704) lands in array 1, slot 60.
						int index = 4;
						final String dn = cleanDeviceName(devName);
						while (it.hasNext()) {
							final Double d = it.next();
							setValue(dn, index++, d);
						}
						// Hands copies of the X values plus the live waveform arrays to data sets
						// 0 to 3 of this device.
						for (int i = 0; i < 4; i++) {
							try {
								final double[] data = waveforms.get(dn).get(i);
								allDataSets
										.get(dn)[i]
										.set(Arrays.copyOf(sixforty,
												sixforty.length), data);
							} catch (Exception e) {
								e.printStackTrace();
								System.err.println("device='" + dn
										+ "', waveform#=" + i
										+ (allDataSets.get(dn)!=null?"\n\t"+Arrays.toString(allDataSets.get(dn)):"allDataSets.get(dn) is null"));
							}
						}
						
					} else if (tn instanceof TimedError) {
						final TimedError te = (TimedError) tn;
						// Errors with error number 1 and facility code 72 are dropped silently;
						// all others are logged.
						if (te.getErrorNumber() != 1
								|| te.getFacilityCode() != 72)
							pln("TimedError '" + devName + "': "	+ te.toString());
					} else
						pln("Not what I expected: Got a " + tn.getClass());
				}
			}
		};
	}

	private void pln(String s) {
		System.out.println(getClass().getSimpleName() + ": " + s);
	}

	private static final String cleanDeviceName(final String devName) {
		return devName.contains("[") ? devName.substring(0,
				devName.indexOf('[')) : devName;
	}

	private void setValue(final String devName, int index, final Double d) {
		index -= 4; // Data values are counted from an offset of four
		// Values past 4*640 = 2560 give arrnum 4 or more and are ignored.
		final int arrnum = index / 640;
		if (arrnum >= 4)
			return;
		index = index % 640;
		waveforms.get(devName).get(arrnum)[index] = d;
	}
}
