package gov.velvetro.controls.applications.LinacDeviceScan;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.awt.Color;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class LinacDeviceScan extends JControlsFrame implements DbServer.Constants {
	
	// application message window
	ApplicationMessageWindow messageWindow;
	
	// Measurement parameters
	int measurementClockEvent;
	String measurementDelayType;
	int measurementDelayOrPeriod;
	
	int readPeriod;
	
	String xDevice;
	String xDeviceSet;
	String yDevice;
	String yDeviceSet;
	
	int maxMeasurementDevices;
	/** valid measurement devices */
	String[] measurementDevice;
	/** valid only if measurementDevice element is valid string otherwise false */
	boolean[] measurementDeviceFlag;

	/** valid monitor device */
	String monitorDevice;
	/** valid only if monitorDevice is valid string otherwise false */
	boolean monitorFlag;

	boolean[] fakeData;
	String[] fakeDataEventDevice;

	// text field for measurementDelayOrPeriod
	JFormattedTextField measurementDelayOrPeriodTF;
	
	// don't change this DAQ client
	final DaqClient daqClient;
		
	// handles for Data Requests
	 // only scanPosition device periodic reading -- will call and get devices status
	 ReadingJob scanDeviceReadingJob;
	 
	 // only measurement device periodic reading
	 ReadingJob measurementReadingJob;
	
	 /**
	  * Separate instances give the periodic and event jobs their own first-error flag.
	  */
	 DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback();
	 DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback();
	 
	 // handle for Setting requests involving scanPosition device
	 SettingJob scanDeviceSettingJob;

	 
	 // latest reading of each device, keyed by device name
	 Hashtable<String, DataPoint> scanReadings= new Hashtable<String, DataPoint>();

	 // separator used to parse the device name out of a data request
	 int nameParseSeparator = '@';
// if you change this then you need to modify readings parse at DMQDeviceReadingCallback.dataChanged()

	 boolean oneDeviceScan = false;
	 
	 /** if a recursive call to prevent looping */
	 boolean doNotDoSetupPeriodic = false;
	 /** if a recursive call to prevent looping */
	 boolean doNotDoSetupEvent = false;
	 

	/**
	 * Latest value for one device; error is 0 for a good reading, and count is how many updates
	 * the key has had.
	 */
	class DataPoint
	{
		public int error;
		public double reading;
		public long count;
		
		DataPoint(int error, double reading, long count)
		{
			this.error = error;
			this.reading = reading;
			this.count = count;
		}
	}	

	/**
	 * Callback for device readings
	 *
	 */
	class DMQDeviceReadingCallback extends TimedNumberCallback
	{
		/**
		 * Cleared by the first error of any kind on this callback, so only a facility 72 error 1
		 * arriving as the first error is left out of the message window.
		 */
		boolean first = true;
	    	/**
	    	 * store the reading or error of a device 
	    	 */
	    	public 
	    	void dataChanged(final String deviceRequest, final TimedNumber data)
	    	{
	    	    	if(deviceRequest == null)
	    	    	    return;
	    	    	
	    	    	// update current reading for device
	    	    	double val = 0.0;
	    	    	int error = 0;
	    	    	int index;
	    	    	
	    	    	if(deviceRequest.trim().startsWith("FAKE"))
	    	    	{
	    	    	    // Fake reads will have no error 
	    	    	    final String key = deviceRequest.trim();
	    	    	    final double r = data.doubleValue();
	    	    	    // Fake data is not an error or with error code
	    	    	    final int e = 0;
	    	    	    long c;

	    	    	    synchronized(scanReadings)
	    	    	    {
	    	    		DataPoint dp = scanReadings.get(key);
	    	    		if(dp == null)
	    	    		    c = 0;
	    	    		else
	    	    		{
		    	    	    c = dp.count;
	    	    		    // The count runs 1, 2, ... and wraps from Long.MAX_VALUE back to 1, so
	    	    		    // a stored count is never 0 or negative.
	    	    		    if(c == Long.MAX_VALUE)
	    	    			c = 0;
	    	    		}
	    	    	    c++;

	    	    	    // Replaced by a new DataPoint rather than modified, so a DataPoint already
	    	    	    // fetched by a reader never changes.
	    	    	    scanReadings.remove(key);
        	    	    scanReadings.put(key, new DataPoint(e, r, c));

	    	    	}

	    	    	    
	    	    	    return;
	    	    	}
	    	    	
	    	    	// not for multiple measurement devices for a scan device
	    	    	index = deviceRequest.indexOf(nameParseSeparator);


	    	    	if(index < 0)
	    	    	{
	    	    	    // bad read
	    	    	    messageWindow.severe("Bad Data Request on position callback", Color.red);
	    	    	    messageWindow.severe("    " + deviceRequest, Color.red);

	    	    	    return;
	    	    	}
	    	    	
	    	    	// The key is the trimmed text before the first '@'; "M:XPOS@p,1000,f" is
	    	    	// stored under "M:XPOS".
	    	    	String readingDevice = deviceRequest.substring(0, index);
	    	    	final String key = readingDevice.trim();
	    	    	
	    	    	long c;

	    	    	if(data instanceof TimedError)
	    	    	{
	    	    	    TimedError te = (TimedError)data;
	    	    	    final int errNo = te.getErrorNumber();
	    	    	    final int facility = te.getFacilityCode();

	    			// the first facility 72 error 1 is not reported
	    	    	    if(!(first && facility == 72 && errNo == 1))
	    	    	    {
		    	    	    messageWindow.severe("Error on Reading " + readingDevice + "  " + facility +" " + errNo, Color.red);
		    	    	    messageWindow.severe("       " + te.getMessage(), Color.red);
	    	    	    }

	    	    	    first = false;
	    	    	    
	    	    	    error = AcnetError.facilityErrorToErrorCode(facility, errNo);
	    	    	    
	    	    	    synchronized(scanReadings)
	    	    	    {
	    	    		DataPoint dp = scanReadings.get(key);
	    	    		if(dp == null)
	    	    		{
	    	    		    c = 0;
	    	    		}
	    	    		else
	    	    		{
		    	    	    c = dp.count;
	    	    		    if(c == Long.MAX_VALUE)
	    	    			c = 0;
	    	    		}
	    	    		
	    	    	    c++;

	    	    		// store a new object so existing DataPoints are not modified
	    	    		
	    	    	    scanReadings.remove(key);
        	    	    // An error entry stores a reading of 0.0 together with the ACNET error
        	    	    // code, and still counts as an update.
        	    	    scanReadings.put(key, new DataPoint(error, val, c));
	    	    	    }
	    	    	    return;
	    	    	}
	    	    	
	    	    	val = data.doubleValue();
	    	    	error = 0;
	    	    	
	    	    	synchronized(scanReadings)
	    	    	{
	    	    		DataPoint dp = scanReadings.get(key);
	    	    		if(dp == null)
	    	    		    c = 0;
	    	    		else
	    	    		{
		    	    	    c = dp.count;
	    	    		    if(c == Long.MAX_VALUE)
	    	    			c = 0;
	    	    		}

	    	    	    c++;
	    	    	    
	    	    	    scanReadings.remove(key);
        	    	    scanReadings.put(key, new DataPoint(error, val, c));
	    	    		
	    	    	}

	    	    	return;
	    	    	
	    	}
	}

	/**
	 * Set up the Device Message Queue jobs for the periodic readings,
	 * the settings and the event readings.
	 *
	 */
	class SetupDMQJobs
	{
		void setupPeriodic()
		{
			// this handles a recursive call the prevent looping
			if(doNotDoSetupPeriodic)
				return;
			
			// Guards against reentry while the old job is disposed and the new one is created.
			doNotDoSetupPeriodic = true;
			
			if(scanDeviceReadingJob != null)
			{
				scanDeviceReadingJob.dispose();
			}
				// setup device reading table with scaning devicer
				String change = "@p," + readPeriod + ",f";
				Set<String> devices = new HashSet<String>();
				devices.add(xDevice + change);
				devices.add(xDeviceSet + change);

				if(!oneDeviceScan)
				{
					devices.add(yDevice + change);
					devices.add(yDeviceSet + change);
				}

				scanDeviceReadingJob = daqClient.createReadingJob(devices);
			scanDeviceReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);
			
			doNotDoSetupPeriodic = false;
		}
		
		void setupSetting()
		{
			if(scanDeviceSettingJob != null)
				scanDeviceSettingJob.dispose();
	
			// setup setting jobs for the scan position devices
			Set<String> scanDevices = new HashSet<String>();
			
			scanDevices.add(xDeviceSet);
			if(!oneDeviceScan)
			{
				scanDevices.add(yDeviceSet);
			}

			// Setting requests use the bare device names, with no '@' suffix.
			scanDeviceSettingJob = daqClient.createSettingJob(scanDevices);
		}

		//////////////////////////////////////////////////////////////////
		// Event devices
		void setupEvent()
		{
			// this handles a recursive call the prevent looping
			if(doNotDoSetupEvent)
				return;
			
			doNotDoSetupEvent = true;
			
			boolean monitorFound = false;
			
			if(measurementReadingJob != null)
			{
				measurementReadingJob.dispose();
			}
			
			Set<String> readingDevices = new HashSet<String>();
			for(int i=0; i < maxMeasurementDevices; i++)
			{
				// An empty name turns the slot off. Every element up to maxMeasurementDevices must
				// be non-null.
				if(measurementDevice[i].length() <= 0)
				{
					fakeData[i] = false;
					measurementDeviceFlag[i] = false;
					continue;
				}
				
				measurementDeviceFlag[i] = true;

				// A slot named exactly "FAKE" plus its 1-based number, for example "FAKE1" for
				// slot 0, reads fakeDataEventDevice[i] instead and is marked in fakeData.
				if(!measurementDevice[i].equals("FAKE" + (i+1)))
				{
					String change;

					// Clock events 0 to 255 give an event request; event 15 with delay 0 gives
					// "@e,f,<delay type>,0".
					if((measurementClockEvent >= 0) && (measurementClockEvent <= 255))
						change = "@e," + Integer.toHexString(measurementClockEvent) 
						 	      + ","   + measurementDelayType 
							      + ","   + measurementDelayOrPeriod;
					else
					{
						// Periodic reading is floored at 50; an entry of 20 becomes "@P,50,f".
						// Both the field and the text field are changed to 50.
						if(measurementDelayOrPeriod < 50)
						{
							measurementDelayOrPeriod = 50;
					
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}	

						change = "@P," + measurementDelayOrPeriod + ",f";
					}
					
					readingDevices.add(measurementDevice[i] + change);

					fakeData[i] = false;
		
					// monitorFlag still holds the result of the previous call here, because it is
					// only recomputed further down.
					if(monitorFlag && (measurementDevice[i].equals(monitorDevice)))
					{
						monitorFound = true;
					}
				}
				else
				{
					fakeData[i] = true;
					String change;

					if((measurementClockEvent >= 0) && (measurementClockEvent <= 255))
						change = "@e," + Integer.toHexString(measurementClockEvent) 
						 	      + ","   + measurementDelayType 
							      + ","   + measurementDelayOrPeriod;
					else
					{
						if(measurementDelayOrPeriod < 50)
						{
							measurementDelayOrPeriod = 50;
					
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}	

						change = "@P," + measurementDelayOrPeriod + ",f";
					}

					readingDevices.add(fakeDataEventDevice[i] + change);
				}
			}
			
			// With no measurement devices no job is created, even when a monitor device is set.
			if(readingDevices.size() <= 0)
			{
			    if(messageWindow != null)
				messageWindow.info("No Measurement Devices", Color.RED);
			    doNotDoSetupEvent = false;
			    return;
			}
			
			if(monitorDevice.length() <= 0)
			{
				monitorFlag = false;
				
			}
			else
			{
				monitorFlag = true;
				if(!monitorFound)
				{
					String change;

					if((measurementClockEvent >= 0) && (measurementClockEvent <= 255))
						change = "@e," + Integer.toHexString(measurementClockEvent) 
							 				      	+ "," + measurementDelayType 
							 				      	+ "," + measurementDelayOrPeriod;
					else
					{
						if(measurementDelayOrPeriod < 50)
						{
							measurementDelayOrPeriod = 50;
					
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}


						change = "@P," + measurementDelayOrPeriod + ",f";
					}


					// The monitor is added only when it is not already read as a measurement
					// device. An identical request string would also be collapsed by the set.
					readingDevices.add(monitorDevice + change);
				}
			}

			if(readingDevices.size() <= 0)
			{
			    if(messageWindow != null)
				messageWindow.info("No Measurement or MonitorDevices", Color.RED);
			    doNotDoSetupEvent = false;
			    return;
			}


			measurementReadingJob = daqClient.createReadingJob(readingDevices);
			measurementReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);
			
			doNotDoSetupEvent = false;
		}
	}

	/**
	 * 
	 * Perform part of work of DMQ in a synchronous fashion
	 */
	class SettingCommunication
	{
		public Thread thread = null;
		public boolean settingComplete = false;
		public int error = -763;
		public String dataRequest = null;
		
		SettingCommunication(String dataRequest, Thread thread)
		{
			this.dataRequest = dataRequest;
			this.thread  =thread;
		}
	}
			
	/**
	 * Callback for scan device settings
	 *
	 */
	class ScanDeviceSettingCallback extends TimedNumberCallback
	{
		SettingCommunication settingCommunication = null;
		
		ScanDeviceSettingCallback(SettingCommunication settingCommunication)
		{
			this.settingCommunication = settingCommunication;
		}
	    	/**
	    	 * report setting errors and signal completion of the setting 
	    	 */
	    	public 
	    	void dataChanged(final String sDeviceName, final TimedNumber data)
	    	{
	    	    	// Requests must match dataRequest exactly. Without a pending request, errors
	    	    	// are only reported.
	    	    	if(sDeviceName == null)
	    	    	    return;
	    	    	
	    	    	if(settingCommunication == null)
	    	    	{
	    	    	    if(data instanceof TimedError)
	        	    	{
		    	    	    TimedError te = (TimedError)data;
		    	    	    final int errNo = te.getErrorNumber();
		    	    	    final int facility = te.getFacilityCode();
		    	    
		    	    	    messageWindow.severe("Error on Set" + facility +" " + errNo, Color.red);
		    	    	    messageWindow.severe("       " + te.getMessage(), Color.red);
		    	    	} 	    	    	    
	    	    	    return;
	    	    	}
	    
	    	    	if(settingCommunication.dataRequest == null)
	    	    	{
	    	    	    if(data instanceof TimedError)
	        	    	{
		    	    	    TimedError te = (TimedError)data;
		    	    	    final int errNo = te.getErrorNumber();
		    	    	    final int facility = te.getFacilityCode();
		    	    
		    	    	    messageWindow.severe("Error on Set" + facility +" " + errNo, Color.red);
		    	    	    messageWindow.severe("       " + te.getMessage(), Color.red);
		    	    	} 	    	    	    
	    	    	    return;
	    	    	}
	    	    	    
	    	    	if(!settingCommunication.dataRequest.equals(sDeviceName))
	    	    	{
	    	    	    // not the request being waited for
	    	    	    return;
	    	    	}
	    	    	
	    	    	int error = 0;
	       	    	
	    	    	if(data instanceof TimedError)
	    	    	{
		    	    TimedError te = (TimedError)data;
		    	    final int errNo = te.getErrorNumber();
		    	    final int facility = te.getFacilityCode();
		    
		    	    messageWindow.severe("Error on Set" + facility +" " + errNo, Color.red);
		    	    messageWindow.severe("       " + te.getMessage(), Color.red);
		    	    error = AcnetError.facilityErrorToErrorCode(facility, errNo);
	    	    	}	    	    	    
	    	    	
	    	    	// Error and completion are written together under the object's lock, so a
	    	    	// waiter that locks it sees both or neither.
	    	    	synchronized(settingCommunication)
	    	    	{
	    	    	    settingCommunication.error = error;
	    	    	    settingCommunication.settingComplete = true;
	    	    	}
	    	    	
	    	    	// Wakes the waiting thread; it must check settingComplete rather than rely on
	    	    	// the interrupt alone.
	    	    	if(settingCommunication.thread != null)
	    	    	    settingCommunication.thread.interrupt();
	    	    	
	    	}
	}

	/**
	 * Pads short text with figure spaces to a fixed character count, so the label width stays
	 * steady as digits change.
	 */
	class JLabelFixedSize extends JLabel
	{
		private static final long serialVersionUID = 1L;
		StringBuffer sb;
		int size;
		
		JLabelFixedSize(int size)
		{
		    sb = new StringBuffer(size);
		    this.size = size;
		}
		
		public
		void setText(String text)
		{
			// JLabel's constructor calls setText before sb is assigned, so sb can still be null
			// here.
			if(sb == null)
			{
				super.setText(text);
			}
			else if(text.length() > size)
			{
				// Text longer than size is shown whole and unpadded.
				super.setText(text);
			}
			else
			{
				// sb is reused, and its length stays at size after the first call. With size 6,
				// "12.5" is shown followed by two figure spaces.
				sb.replace(0, text.length(), text);

				for(int i=text.length(); i < size; i++)
				{
					// pad with a figure space
					sb.replace(i, i +1, "\u2007" );
				}
				super.setText(sb.toString());
			}
		}
	}

	}
