package gov.velvetro.controls.applications.LinacDeviceScan;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimerTask;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>
 * LinacDeviceScan is a scan application for Linac devices.
 * 
 */
public class LinacDeviceScan extends JControlsFrame implements DbServer.Constants
{
	/**
	 * Colour used for good readings.
	 */
	public static final Color darkGreen = new Color(0, 100, 0);

	// Window for error and status messages.
	ApplicationMessageWindow messageWindow;

	// Displays the current time.
	JLabel timeLabel;

	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"EEE d-MMM-yyyy HH:mm:ss");

	int readPeriod;

	String xDevice, xDeviceSet, yDevice, yDeviceSet;
	double xMin, xMax, xStepSize, yMin, yMax, yStepSize;

	int maxMeasurementDevices;
	String[] measurementDevice;
	double[] measurementMin, measurementMax, measurementInitial;
	boolean[] measurementDeviceFlag;
	int numMeasurementsToAverage;

	String monitorDevice;
	double monitorMin, monitorMax;
	int monitorType;
	boolean monitorFlag;

	NumberFormat nf;

	int numEventsToWait, numEventsToWaitBetweenRows;

	// Restore the initial values at the end of a scan.
	boolean restoreInitial;

	boolean timeoutSettingAbort;

	int numSettingTimeoutRetries;

	double settingTimeoutPeriod;

	boolean autoColorRange;

	boolean extendedColorPaletteSelection;

	boolean showPoints;
	boolean connectPoints;
	int lineWidth;
	int pointSize;
	boolean autoMeasRange;
	boolean grid;
	boolean plotOverlay;
	boolean freezePlotLimits;

	boolean fakeData[];
	String fakeDataEventDevice[];

	// When set, the display updater clicks the stop button.
	boolean stopButtonDoClick = false;

	JFormattedTextField[] measurementDeviceTF;
	JFormattedTextField[] measurementMinTF;
	JFormattedTextField[] measurementMaxTF;
	JFormattedTextField[] measurementInitialTF;

	JButton startButton;
	JButton stopButton;
	JButton resumeButton;

	JLabelFixedSize xScanDataData;
	JLabelFixedSize yScanDataData;
	JLabel[] measurementScanDataLabel;
	JLabelFixedSize[] measurementScanDataData;
	JPanel[] measurementScanDataPanel;
	JLabelFixedSize xSettingScanDataData;
	JLabelFixedSize ySettingScanDataData;
	JLabelFixedSize monitorScanDataData;

	/*******************************************************************************
	 * Set up the jobs, pulse list and state for the DMQ events.
	 ********************************************************************************/
	SetupDMQJobs setupDMQJobs = new SetupDMQJobs();

	/*******************************************************************************
	 * Stores the last values read from each of the devices.
	 ********************************************************************************/
	Hashtable<String, DataPoint> scanReadings = new Hashtable<String, DataPoint>();

	DoScan doScan = null;

	boolean oneDeviceScan = false;

	class MeasurementDeviceTFPropListener implements
			PropertyChangeListener
	{
		int iiDevice;

		MeasurementDeviceTFPropListener(int ii)
		{
			iiDevice = ii;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			// The field must hold a String. The blank check below runs on the trimmed, upper-cased
			// copy.
			String value = (String) measurementDeviceTF[iiDevice].getValue(), s;

			s = value.trim().toUpperCase();

			if (s.length() <= 0)
			{
				// Blank out the device name.
				measurementDevice[iiDevice] = new String("");
			}
			else
			{
				if (s.equals("FAKE"))
				{
					// Each row gets its own fake name, e.g. row index 2 becomes "FAKE3". This
					// keeps fake devices apart as keys in scanReadings.
					measurementDevice[iiDevice] = new String("FAKE"
							+ (iiDevice + 1));
				}
				else
				{
					// Names shorter than four characters are rejected, and the field reverts to
					// the row's previous device name.
					if (s.length() < 4)
					{
						messageWindow.severe("Illegal Name", Color.RED);
						s = new String(measurementDevice[iiDevice]);
					}
					else
					{
						// Make the 2nd character a colon.
						StringBuffer newS = new StringBuffer(s);
						// The character at index 1 is replaced, not inserted, so "L_TEST" and
						// "LXTEST" both become "L:TEST". The name must already hold a placeholder
						// in that position.
						newS.setCharAt(1, ':');
						s = newS.toString();

						// A zero result from nameToDi counts as an unknown name. The previous
						// device name is then kept.
						if (nameToDi(s) != 0)
						{
							// A good name.
							measurementDevice[iiDevice] = new String(s);
						}
						else
						{
							s = new String(measurementDevice[iiDevice]);
						}
					} // name not FAKE.
				} // name not blank line
			} // name nor blank.
			if (!value.equals(s))
			{
				value = s;
			}
			// The field is written back so it shows the normalized or reverted name rather than
			// what was typed.
			measurementDeviceTF[iiDevice].setValue(value);

			measurementScanDataLabel[iiDevice]
					.setText(measurementDevice[iiDevice] + ": ");

			// A blank device name hides its row in the scan data display.
			if (measurementDevice[iiDevice].length() <= 0)
			{
				measurementScanDataPanel[iiDevice].setVisible(false);
			}
			else
			{
				measurementScanDataPanel[iiDevice].setVisible(true);
			}

			// If the scan is in progrss--StopScan
			if (doScan != null && doScan.getScanning())
			{
				// A running scan is stopped before the event jobs are rebuilt for the changed
				// device list.
				stopButton.doClick();
			}
			// Set up the DMQ event jobs again.
			setupDMQJobs.setupEvent();
		} // propertyChange()
	}

	class MeasurementMinTFPropListener implements PropertyChangeListener
	{
		int iiDevice;

		MeasurementMinTFPropListener(int ii)
		{
			iiDevice = ii;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			// The field must hold a Number, since the cast throws otherwise.
			measurementMin[iiDevice] = ((Number) measurementMinTF[iiDevice]
					.getValue()).doubleValue();

			measurementMinTF[iiDevice].setValue(measurementMinTF[iiDevice]
					.getValue());
		}
	}

	class MeasurementMaxTFPropListener implements PropertyChangeListener
	{
		int iiDevice;

		MeasurementMaxTFPropListener(int ii)
		{
			iiDevice = ii;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			measurementMax[iiDevice] = ((Number) measurementMaxTF[iiDevice]
					.getValue()).doubleValue();

			measurementMaxTF[iiDevice].setValue(measurementMaxTF[iiDevice]
					.getValue());
		}
	}

	class MeasurementInitialTFPropListener implements
			PropertyChangeListener
	{
		int iiDevice;

		MeasurementInitialTFPropListener(int ii)
		{
			iiDevice = ii;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			measurementInitial[iiDevice] = ((Number) measurementInitialTF[iiDevice]
					.getValue()).doubleValue();

			measurementInitialTF[iiDevice]
					.setValue(measurementInitialTF[iiDevice].getValue());
		}
	}

	class ScanButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			if (ae.getSource() == startButton)
			{
				// If the 2 devices are the same, don't run.
				if (xDevice.equals(yDevice) && !oneDeviceScan)
				{
					messageWindow
							.severe(
									"Scan Aborted--The Two Scan Devices are the Same",
									Color.RED);
					return;
				}

				// Any running scan is stopped before a new DoScan replaces it, so two scans never
				// run at once.
				if (doScan != null && doScan.getScanning())
				{
					doScan.stop(true);
				}

				// The scan takes the settings held in these fields at the moment Start is pressed.
				doScan = new DoScan(xDevice, xDeviceSet, xMin, xMax, xStepSize,
						readPeriod,

						yDevice, yDeviceSet, yMin, yMax, yStepSize,

						measurementDevice, measurementMin, measurementMax,
						measurementInitial, measurementDeviceFlag,

						numMeasurementsToAverage, numEventsToWait,
						numEventsToWaitBetweenRows,

						fakeData, fakeDataEventDevice, autoColorRange,
						extendedColorPaletteSelection,

						oneDeviceScan, showPoints, connectPoints, pointSize,
						lineWidth, autoMeasRange, grid, plotOverlay,
						freezePlotLimits, restoreInitial,

						monitorFlag, monitorType,
						monitorDevice, monitorMin, monitorMax,
						timeoutSettingAbort,
						numSettingTimeoutRetries,
						settingTimeoutPeriod);

				doScan.start();

				// While a scan runs, only Stop is enabled.
				startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
			}
			else if (ae.getSource() == stopButton)
			{
				// Stop with no scan ever created just resets the buttons.
				if (doScan == null)
				{
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}

				if (doScan.getScanning())
				{
					doScan.stop(true);
				}
				else
				{
					doScan.stop(false);
				}

				startButton.setEnabled(true);

				// Resume is only offered for a scan that has started.
				if (doScan.getStarted())
				{
					resumeButton.setEnabled(true);
				}
				else
				{
					resumeButton.setEnabled(false);
				}
				stopButton.setEnabled(false);
			}
			else if (ae.getSource() == resumeButton)
			{
				// Resume with no scan object does nothing.
				if (doScan == null)
				{
					return;
				}

				doScan.resume();

				startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
			}
		}
	}

	class DisplayUpdater extends TimerTask
	{
		public void run()
		{
			String valueStr;

			// Other code can ask for a stop by setting this flag. The click happens on the next
			// timer run, and the flag is then cleared.
			if (stopButtonDoClick)
			{
				stopButton.doClick();
				stopButtonDoClick = false;
			}

			// Update the time.
			timeLabel.setText(simpleDateFormat.format(new Date()));

			// Update the x device.
			DataPoint dp;
			// The table lock is held only for the lookup, not while the labels are updated.
			synchronized (scanReadings)
			{
				dp = scanReadings.get(xDevice);
			}
			// A missing reading shows "NA" in orange, and a nonzero error shows "Error" in red.
			// Otherwise the formatted reading shows in dark green.
			if (dp == null)
			{
				xScanDataData.setText("NA");
				xScanDataData.setForeground(Color.orange);
			}
			else
			{
				if (dp.error != 0)
				{
					xScanDataData.setText("Error");
					xScanDataData.setForeground(Color.red);
				}
				else
				{
					valueStr = nf.format(dp.reading);
					// One-character values are padded so they line up, e.g. "5" becomes "  5".
					if (valueStr.length() <= 1)
					{
						valueStr = "  " + valueStr;
					}
					xScanDataData.setText(valueStr);
					xScanDataData.setForeground(darkGreen);
				}
			}

			// Update the y device.
			synchronized (scanReadings)
			{
				dp = scanReadings.get(yDevice);
			}
			if (dp == null)
			{
				yScanDataData.setText("NA");
				yScanDataData.setForeground(Color.orange);
			}
			else
			{
				if (dp.error != 0)
				{
					yScanDataData.setText("Error");
					yScanDataData.setForeground(Color.red);
				}
				else
				{
					valueStr = nf.format(dp.reading);
					if (valueStr.length() <= 1)
					{
						valueStr = "  " + valueStr;
					}
					yScanDataData.setText(valueStr);
					yScanDataData.setForeground(darkGreen);
				}
			}

			// Update the measurement devices.
			for (int i = 0; i < maxMeasurementDevices; i++)
			{
				// Only flagged measurement devices are refreshed. Unflagged rows keep their last
				// text.
				if (measurementDeviceFlag[i])
				{
					synchronized (scanReadings)
					{
						dp = scanReadings.get(measurementDevice[i]);
					}
					if (dp == null)
					{
						measurementScanDataData[i].setText("NA");
						measurementScanDataData[i].setForeground(Color.orange);
					}
					else
					{
						if (dp.error != 0)
						{
							measurementScanDataData[i].setText("Error");
							measurementScanDataData[i].setForeground(Color.red);
						}
						else
						{
							valueStr = nf.format(dp.reading);
							if (valueStr.length() <= 1)
							{
								valueStr = "  " + valueStr;
							}
							measurementScanDataData[i].setText(valueStr);
							measurementScanDataData[i]
									.setForeground(darkGreen);
						}
					}
				}
			}

			// Update the x setting device.
			synchronized (scanReadings)
			{
				dp = scanReadings.get(xDeviceSet);
			}
			if (dp == null)
			{
				xSettingScanDataData.setText("NA");
				xSettingScanDataData.setForeground(Color.orange);
			}
			else
			{
				if (dp.error != 0)
				{
					xSettingScanDataData.setText("Error");
					xSettingScanDataData.setForeground(Color.red);
				}
				else
				{
					valueStr = nf.format(dp.reading);
					if (valueStr.length() <= 1)
					{
						valueStr = "  " + valueStr;
					}
					xSettingScanDataData.setText(valueStr);
					xSettingScanDataData.setForeground(darkGreen);
				}
			}

			// Update the y setting device.
			synchronized (scanReadings)
			{
				dp = scanReadings.get(yDeviceSet);
			}
			if (dp == null)
			{
				ySettingScanDataData.setText("NA");
				ySettingScanDataData.setForeground(Color.orange);
			}
			else
			{
				if (dp.error != 0)
				{
					ySettingScanDataData.setText("Error");
					ySettingScanDataData.setForeground(Color.red);
				}
				else
				{
					valueStr = nf.format(dp.reading);
					if (valueStr.length() <= 1)
					{
						valueStr = "  " + valueStr;
					}
					ySettingScanDataData.setText(valueStr);
					ySettingScanDataData.setForeground(darkGreen);
				}
			}

			// Update the monitor device.
			if (monitorFlag)
			{
				synchronized (scanReadings)
				{
					dp = scanReadings.get(monitorDevice);
				}
				if (dp == null)
				{
					monitorScanDataData.setText("NA");
					monitorScanDataData.setForeground(Color.orange);
				}
				else
				{
					if (dp.error != 0)
					{
						monitorScanDataData.setText("Error");
						monitorScanDataData.setForeground(Color.red);
					}
					else
					{
						valueStr = nf.format(dp.reading);
						if (valueStr.length() <= 1)
						{
							valueStr = "  " + valueStr;
						}
						monitorScanDataData.setText(valueStr);
						monitorScanDataData.setForeground(darkGreen);
					}
				}
			}
		}
	}

	/*******************************************************************************
	 * One device reading as stored in the scanReadings hashtable.
	 *******************************************************************************/
	class DataPoint
	{
		/** Error status of the reading; 0 means a good reading. */
		public int error;

		/** Reading of device. */
		public double reading;

		/** Reading count. */
		public long count;

		/***************************************************************************
		 * Constructor.
		 ***************************************************************************/
		DataPoint(int error, double reading, long count)
		{
			this.error = error;
			this.reading = reading;
			this.count = count;
		}
	}

	/*******************************************************************************
	 * Clock event combo box listing the 256 clock events and, optionally, a
	 * periodic item.
	 ********************************************************************************/
	public class ClockEventJComboBox extends JComboBox
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Index of the periodic entry, which follows clock events 0 to 255.
		 */
		public int PERIODIC_ITEM_NUMBER = 256;

		private Hashtable<String, Integer> items;
		private boolean displayPeriodic, includeEventName,
				includeEventDescription;

		/**************************************************************************
		 * Constructor
		 **************************************************************************/
		public ClockEventJComboBox(boolean displayPeriodic,
				boolean includeEventName, boolean includeEventDescription)
		{
			this.displayPeriodic = displayPeriodic;
			this.includeEventName = includeEventName;
			this.includeEventDescription = includeEventDescription;

			// There are 256 items, or 257 with the periodic entry.
			int numOfItems = PERIODIC_ITEM_NUMBER;
			if (this.displayPeriodic)
			{
				numOfItems++;
			}

			items = new Hashtable<String, Integer>(numOfItems);

			String item;
			for (int i = 0; i < numOfItems; i++)
			{
				item = itemString(i);
				addItem(item);

				// Maps the exact display string back to its index for eventFromItem.
				items.put(item, new Integer(i));
			}
			if (displayPeriodic)
			{
				// When the periodic entry is shown, it is the default selection.
				setSelectedIndex(PERIODIC_ITEM_NUMBER);
			}
			else
			{
				setSelectedIndex(0);
			}

		} // ClockEventsJComboBox()

		/**************************************************************************
		 * Return the full item string to display.
		 **************************************************************************/
		public String itemString(int key)
		{
			String itemStr;

			// Any key outside 0 to 255 displays as "Periodic".
			if (key < 0 || key > 255)
			{
				return ("Periodic");
			}

			// Event numbers are two-digit lowercase hex, e.g. 10 gives "0a" and 143 gives "8f".
			itemStr = Integer.toHexString(key);
			if (key < 16)
			{
				itemStr = "0" + itemStr;
			}

			if (includeEventName)
			{
				itemStr += "   " + ClockEvent.clockEventNumberToName(key);
			}

			if (includeEventDescription)
			{
				itemStr += "   "
						+ ClockEvent.clockEventNumberToDescription(key);
			}

			return (itemStr);
		}

		/**************************************************************************
		 * Return the clock event from the selected item.
		 **************************************************************************/
		public int eventFromItem(String item)
		{
			// The lookup needs the exact display text, including any name or description suffix.
			// Unknown text gives -1, and the periodic item gives 256.
			Integer i = (Integer) items.get(item);

			if (i != null)
			{
				return (i.intValue());
			}
			return (-1);
		}

		/**************************************************************************
		 * Return the clock event string from the selected item.
		 **************************************************************************/
		public String eventStringFromItem(String item)
		{
			int eventNumber = eventFromItem(item);

			// The periodic item (256) and unknown text (-1) both give an empty name.
			if (eventNumber < 0 || eventNumber > 255)
			{
				return ("");
			}
			return (ClockEvent.clockEventNumberToName(eventNumber));
		}

		/**************************************************************************
		 * Return the clock event description from the selected item.
		 **************************************************************************/
		public String eventDescriptionFromItem(String item)
		{
			int eventNumber = eventFromItem(item);

			// The periodic item (256) and unknown text (-1) both give an empty description.
			if (eventNumber < 0 || eventNumber > 255)
			{
				return ("");
			}
			return (ClockEvent.clockEventNumberToDescription(eventNumber));
		}

	} // ClockEventsJComboBox()

} // class LinacDeviceScan extends JControlsFrame implements DbServer.Constants
