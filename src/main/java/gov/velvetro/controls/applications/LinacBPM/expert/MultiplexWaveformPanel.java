/*
 * Shows the address register of each multiplexer control device beside a chart of each multiplexed
 * display waveform, and writes newly chosen addresses back. continueInitialization lays out one
 * RegisterBinary32 per control device and one chart per display device. It collects every request
 * name with a periodic update suffix and passes the set to setupDAQ. Incoming readings reach the
 * callback from getCallback. That callback sends "XC" names to the matching register and "WF"
 * arrays to the matching data set, keyed by the first eight characters of the name. When a
 * register fires an action, actionPerformed writes the hex address on its own thread while holding
 * the panel's lock.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import cern.jdve.Chart;
import cern.jdve.data.YXDataSet;
import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataView;
import cern.jdve.viewer.DataViewer;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;
import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedInteger;
import gov.velvetro.controls.tools.timed.TimedIntegerArray;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Class to read/write the BPM multiplexer devices and display the waveforms of 
 * the multiplexed BPM devices.
 */
public class MultiplexWaveformPanel extends AbstractExpertPanel
{
	private static final long serialVersionUID = -6609130037554930785L;
	
	// Address readouts keyed by multiplexer control device
	private final Map<String, RegisterBinary32> values = new TreeMap<String, RegisterBinary32>();
	private DataViewer dataViewer;
	/**
	 * Display device name to chart data. Entries are created in getChart, and the callback looks
	 * them up by the first eight characters of each incoming name, so keys must match that prefix.
	 */
	private Map<String, YXDataSet> allDataSets = new TreeMap<String, YXDataSet>();


	
	
	@SuppressWarnings("static-access")
	public MultiplexWaveformPanel() 
	{
		super(false);
	}

	
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		System.out.println(e.getSource() + " to be set to " + e.getActionCommand());
		
		new Thread(e.getSource() + "Setting") 
		{
			@Override
			public void run() 
			{
				// Locking on the panel makes settings go out one at a time and keeps them apart
				// from createWaveformView, which takes the same lock.
				synchronized(MultiplexWaveformPanel.this) 
				{
					try 
					{
						// The source is the controller device name string that RegisterBinary32
						// puts on its event. Colons become underscores to form the setting target,
						// e.g. "A:XC" gives "A_XC.RAW".
						String s = ((String)e.getSource()).replace(":", "_");
						String deviceName = s + ".RAW";
						// The command is the full address as hex text, e.g. "1000280" parses to
						// 16777856.
						TimedInteger ti = new TimedInteger(Integer.parseInt(e.getActionCommand(), 16));
						ReadDeviceList.enableSettings(5010, TimeUnit.MILLISECONDS);
						reader.getSettingJob().setData(deviceName, TimedNumberFactory.toProto(ti));
						pln("Sent a new setting, 0x" + e.getActionCommand().toUpperCase() + " (" + ti + "), to " + deviceName);
					} 
					catch (Exception e1) { e1.printStackTrace(); }
				}
			}
		}.start();
	}



	@Override
	protected void continueInitialization(final ControllerID controllerID) 
	{
		// Clears any earlier layout so that running initialisation again does not stack a second
		// set of components.
		removeAll();
		Box mainHorizontal = Box.createHorizontalBox();
		JPanel labels = new JPanel(new GridBagLayout());
		Set<String> deviceSet = new HashSet<String>();
		// Appended to every request name below, so all devices share the same ten-second update
		// spec.
		final String updateTimeSpec = "@P," + "10" + "S";
		
		// Now populate with the multiplexer control devices
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		// Add a label to show when the values were last updated
		Box box = Box.createHorizontalBox(); 
		box.add(Box.createRigidArea(new Dimension(30, 10)));
		box.add(new JLabel("Last update:  "));
		box.add(lastUpdated);
		labels.add(box, gbc);
		gbc.gridy++;
		
		// Each control device takes two grid rows, its register and a spacer, and its register is
		// stored under the plain device name that the callback later looks up.
		for( int i=0; i<LinacBPMDevices.MultiplexControlDevices.length; i++) 
		{
			RegisterBinary32 addressReadout = new RegisterBinary32(LinacBPMDevices.MultiplexControlDevices[i], this);
			labels.add(addressReadout, gbc);
			gbc.gridy++;
			labels.add(Box.createRigidArea(new Dimension(10, 10)), gbc);
			gbc.gridy++;
			values.put(LinacBPMDevices.MultiplexControlDevices[i], addressReadout);
			deviceSet.add( LinacBPMDevices.MultiplexControlDevices[i] + ".RAW" + updateTimeSpec );
			// Each control device is requested both as named and in its underscore form, the form
			// that settings are written to. The callback updates registers only from the colon
			// form.
			deviceSet.add(LinacBPMDevices.MultiplexControlDevices[i].replace(":", "_") + ".RAW" + updateTimeSpec);
		}
		// Allows 70 pixels of height per control device, e.g. four devices give 280.
		labels.setPreferredSize(new Dimension(280,70*LinacBPMDevices.MultiplexControlDevices.length));
		JScrollPane labelsScroller = new JScrollPane(labels);
		mainHorizontal.add(labelsScroller);
		mainHorizontal.add(Box.createRigidArea(new Dimension(1, 1)));
		
		// Now the waveforms...
		for(int i=0; i<LinacBPMDevices.MultiplexDisplayDevices.length; i++) 
		{
			deviceSet.add( LinacBPMDevices.MultiplexDisplayDevices[i] + "[:640].RAW"  + updateTimeSpec);
		}
		// Must run before the next line, because it is what assigns dataViewer.
		setupCharts();
		mainHorizontal.add(dataViewer);
		
		add(mainHorizontal);
		// Runs last, after the register map and data sets are filled, so the first callbacks find
		// their targets.
		setupDAQ(deviceSet);
	}	



	private void setupCharts() 
	{
		dataViewer = createWaveformView();
	}
	
	
	
	private DataViewer createWaveformView() 
	{
		synchronized(this) 
		{
			DataViewer dataViewer = new DataViewer();
			DVView dataVew = new DVView("Multiplex");
			for (final String device: LinacBPMDevices.MultiplexDisplayDevices) 
			{
				// All charts go into the single "Multiplex" view, one DataView per display device,
				// named after it.
				DataView dataView = new DataView(getChart(device));
				dataView.setName(device);
				dataVew.addDataView(dataView);
			}
			dataViewer.addView(dataVew);
			return dataViewer;
		}
	}
	
	
	
	private Chart getChart(final String device) 
	{
		// A data set is created only once per device; a later call reuses it, so the callback
		// keeps feeding whatever chart currently shows it.
		if(allDataSets.get(device)== null) 
		{
			allDataSets.put(device, new YXDataSet(device));
			pln("getChart() added empty array for '" + device + "'");
		}
		Chart result = new Chart();
		result.addInteractor(201);
		result.addInteractor(207);
		result.setLegendVisible(false);
		result.setDataSet(allDataSets.get(device));
		return result;
	}
	
	
	
	@Override
	protected TimedNumberCallback getCallback() 
	{
		return new TimedNumberCallback() 
		{
			@Override
			/**
			 * @see gov.velvetro.controls.service.dmq.TimedNumberCallback#dataChanged(java.lang.String, gov.velvetro.controls.tools.timed.TimedNumber)
			 */
			public void dataChanged(String name, TimedNumber value) 
			{
				//This function needs to respond to every DMQ get
				if (name != null)
				{
					// Error readings are only logged; the register or chart keeps its last value.
					if (value instanceof TimedError) 
					{
						pln(name + "\t" + value);
					} 
					else 
					{
						try 
						{
							// "XC" is tested before "WF", so a name containing both is treated as
							// a register reading.
							if (name.contains("XC")) 
							{
								// Names in the underscore form contain no colon and are dropped
								// here without a log line. A colon name whose first eight
								// characters are not a key gives null, and the resulting exception
								// is logged by the catch below.
								if (name.contains(":")) 
								{
									// Set the text String on the corresponding binary register
									values.get(name.subSequence(0, 8)).setValue(value.intValue());
								}
							}
							else if (name.contains("WF") && value instanceof TimedIntegerArray) 
							{
								TimedIntegerArray array = (TimedIntegerArray)value;
								//  points to the correct dataset
								YXDataSet yx = allDataSets.get(name.subSequence(0, 8));
								// The sample index becomes x and the sample value becomes y, e.g.
								// the array [5, 7] gives x {0, 1} and y {5, 7}. The length follows
								// the array that arrived.
								Iterator<Integer> i = array.iterator();
								int index = 0;
								double[] x = new double[array.getArraySize()];
								double[] y = new double[array.getArraySize()];
								while (i.hasNext()) 
								{
									x[index] = index;
									y[index++] = i.next().intValue();
								}	
								// Replaces the whole data set with the new arrays.
								yx.set(x, y);
							}	
							else 
							{
								// Reached, for example, by a "WF" name whose value is not an
								// integer array.
								pln("Return value of '" + value.getClass().getSimpleName() + "' for device '" + name + "' ignored");
							}
						} 
						catch (Exception e) 
						{
							pln("Error on callback for '" + name + "', val=[" + value + "]");
							e.printStackTrace();
						}
					}	
				} 
				else 
				{ 
					pln("Device is null!?"); 
				}
			}
		};
	}
	
	
	protected void pln(String s) { System.out.println(getClass().getSimpleName() + ": " + s); }
}
