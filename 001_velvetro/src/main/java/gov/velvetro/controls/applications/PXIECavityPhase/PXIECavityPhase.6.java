package gov.velvetro.controls.applications.PXIECavityPhase;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.events.ClockEvent;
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
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class PXIECavityPhase extends JControlsFrame implements DbServer.Constants {

    ApplicationMessageWindow messageWindow;  // Application window for displaying error messages
    // Configuration information
    int measurementClockEvent;
    String measurementDelayType;
    int measurementDelayOrPeriod;
    boolean measurementPeriodic;  // True if periodic data is being taken
    String scanDevice;            // Device request (including extended syntax) for devices used for beam based alignment
    String scanDeviceSet;         // The settings for the scanDevice
    String scanXDevice;           // Device request (excluding extended syntax) for devices used for x axis in contour plot
    boolean scanXDeviceFlag;
    String assocScanDevice;       // Device request (including extended syntax) for associated data for scanDevice
    String assocScanDeviceSet;    // The settings for the assocScanDevice
    boolean assocScanFlag;        // True if an associated device exists for the scan device
    String phaseOffsetDeviceSet;  // Phase offset settings (no data reading)
    boolean phaseOffsetDeviceFlag; // True if a Phase offset device exists
    String beamOnOffDevice; // Used to turn beam on and off
    String beamOnOffDeviceSet;   // Beam on Off settings (no data reading)
    boolean beamOnOffDeviceFlag; // True if a beamOnOff device exists
    int maxMeasurementDevices;
    String measurementDevice[];    // Measurement devices for beam based alignment
    boolean[] measurementDeviceFlag; // True if a measurement device exists
    String monitorDevice;        // Device used just for plotting and saving data
    boolean monitorFlag;         // True if a monitor device exists
    boolean[] fakeData;  // True if i-th measurement device is actually fake device (for testing only)
    String[] fakeDataEventDevice;  // The device to be read to gather the data for the fake device
    BeamOnOff beamOnOff = null;
    JFormattedTextField measurementDelayOrPeriodTF;
    final DaqClient daqClient; // Used for all readings and settings from servers
    ReadingJob scanDeviceReadingJob;      // Read job when monitoring the scan and associated scan device
    ReadingJob measurementReadingJob;     // Read job for the measurement devices
    SettingJob scanDeviceSettingJob;              // Job to set the scan and associated devices
    DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic; // Callback routine for the scan device readings
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
    boolean doNotDoSetupPeriodic = false;
    boolean doNotDoSetupEvent = false;

    // This class provides a combo box containing of the possible events.  The numeric
    // and text form of the event can be obtained when it is selected
    public class ClockEventJComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	public int PERIODIC_ITEM_NUMBER = 256;  // Item number of the periodic item
	private Hashtable<String,Integer> items;  // The list of items wanted
	private boolean displayPeriodic;         // True if the periodic item should be included
	private boolean includeEventName;        // True if the event name is to be included in the item name
	private boolean includeEventDescription; // True if the event description is to be included in the item name
	public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription) {
	    this.displayPeriodic = displayPeriodic;
	    this.includeEventName = includeEventName;
	    this.includeEventDescription = includeEventDescription;
	    // 256 items cover events 0x00 to 0xff. A 257th item, index 256, is the periodic entry.
	    int items_size = 256;    // Number of events plus possibility of periodic item
	    if ( this.displayPeriodic ) {
		items_size = 257;
	    }
	    items = new Hashtable<String,Integer>( items_size );
	    // Create a ComboBox and a Hastable which contains the list of items in the ComboBox.
	    // A hash table is used for quick conversion from displayed item name to event number
	    for ( int i = 0; i < items_size; i++ ) {
		String s = itemString( i );
		addItem( s );
		// Maps each displayed string back to its index, so "Periodic" maps to 256.
		items.put( s, Integer.valueOf( i ) );
	    }
	    if ( displayPeriodic ) {
		// Index 256 exists only when the periodic item was added.
		setSelectedIndex( PERIODIC_ITEM_NUMBER );
	    } else {
		setSelectedIndex( 0 );
	    }
	}

	// Given an event number, return the item name
	public String itemString( int eventNumber ) {
	    // Any number outside 0 to 255 is shown as the periodic item.
	    if ( ( eventNumber < 0 ) || ( eventNumber > 255 ) ) {
		return "Periodic";
	    }
	    String s = Integer.toHexString( eventNumber );
	    // Two hex digits, for example 5 gives "05" and 29 gives "1d".
	    if ( eventNumber < 16 ) {
		s = "0"+s;   // Pad with leading zero
	    }
	    if ( includeEventName ) {
		s = s + "   " + ClockEvent.clockEventNumberToName( eventNumber );
	    }
	    if ( includeEventDescription ) {
		s = s + "   " + ClockEvent.clockEventNumberToDescription( eventNumber );
	    }
	    return s;
	}

	// Given an item name, return the event number
	public int eventFromItem( String item ) {
	    Integer event = items.get( item );
	    if ( event == null ) {
		// -1 for a string that is not an item.
		return -1;
	    } else {
		return event.intValue();
	    }
	}

	// Given an item name, return the event name string
	public String eventStringFromItem( String item ) {
	    int eventNumber;
	    eventNumber = eventFromItem( item );
	    // Unknown strings and the periodic item both give an empty name.
	    if ( ( eventNumber < 0 ) || ( eventNumber > 255 ) ) {
		return "";
	    } else {
		return ClockEvent.clockEventNumberToName( eventNumber );
	    }
	}

	// Given an item name, return the event description string
	public String eventDescriptionFromItem( String item ) {
	    int eventNumber;
	    eventNumber = eventFromItem( item );
	    if ( ( eventNumber < 0 ) || ( eventNumber > 255 ) ) {
		return "";
	    } else {
		return ClockEvent.clockEventNumberToDescription( eventNumber );
	    }
	}
    }

    // This class contains member functions to setup for the DMQ jobs.  There should be two jobs.
    // One for getting the periodic data and associated data and being used for both data plotting and for
    // finding the minimum.  The second job should be the job over an event line.  There should be one job
    // for setting the scan and associated devices.  Note for this code, both scanDevice and assocScanDevice
    // refer to the devices being set!  Also note that the scanDevice and associated device will be both
    // read and set.
    class SetupDMQJobs {
	// Setup the periodic acquisition job
	void setupPeriodic() {
	    // Skip if a setup is already in progress
	    if ( doNotDoSetupPeriodic ) {
		return;
	    }
	    doNotDoSetupPeriodic = true;
	    // Dispose of existing job
	    if ( scanDeviceReadingJob != null ) {
		scanDeviceReadingJob.dispose();
	    }
	    // Set the frequency for readings
	    String modifierString = "";
	    if ( ( measurementClockEvent >= 0 ) && ( measurementClockEvent <= 255 ) ) {
		// Setup the event modifier
		modifierString = "@e," + Integer.toHexString( measurementClockEvent ) + ","
		    + measurementDelayType + "," + measurementDelayOrPeriod;
	    } else {
		// Periodic requests are limited to at least 50, and the text field is updated so the
		// display matches the value used.
		if ( measurementDelayOrPeriod < 50 ) {
		    measurementDelayOrPeriod = 50;
		    measurementDelayOrPeriodTF.setValue( measurementDelayOrPeriod );
		}
		modifierString = "@P," + measurementDelayOrPeriod + ",f";
	    }
	    // Setup the job
	    Set<String> deviceNames = new HashSet<String>();
	    // Both the reading and the setting property of the scan device are read. The HashSet drops
	    // identical request strings.
	    deviceNames.add( scanDevice + modifierString);
	    deviceNames.add( scanDeviceSet + modifierString);
	    if ( assocScanFlag ) {
		deviceNames.add( assocScanDevice + modifierString );
		deviceNames.add( assocScanDeviceSet + modifierString);
	    }
	    if ( phaseOffsetDeviceFlag ) {
		deviceNames.add( phaseOffsetDeviceSet + modifierString);
	    }
	    if ( beamOnOffDeviceFlag ) {
		deviceNames.add( beamOnOffDeviceSet + modifierString);
	    }
	    scanDeviceReadingJob = daqClient.createReadingJob( deviceNames );
	    scanDeviceReadingJob.addDataCallback( dmqDeviceReadingCallbackPeriodic );
	    doNotDoSetupPeriodic = false;
	}

	void setupSetting() {
	    // Dispose of existing job
	    if ( scanDeviceSettingJob != null ) {
		scanDeviceSettingJob.dispose();
	    }
	    // Setup the setting job
	    Set<String> deviceNames = new HashSet<String>();
	    // Setting requests carry no event or periodic modifier.
	    deviceNames.add( scanDeviceSet );
	    if ( assocScanFlag ) {
		deviceNames.add( assocScanDeviceSet );
	    }
	    if ( phaseOffsetDeviceFlag ) {
		deviceNames.add( phaseOffsetDeviceSet );
	    }
	    if ( beamOnOffDeviceFlag ) {
		deviceNames.add( beamOnOffDeviceSet );
	    }
	    scanDeviceSettingJob = daqClient.createSettingJob( deviceNames );
	    // beamOnOff is recreated with each new setting job because the previous job was disposed
	    // above.
	    if ( beamOnOffDeviceFlag ) {
		beamOnOff = new BeamOnOff( scanDeviceSettingJob, beamOnOffDevice, beamOnOffDeviceSet );
	    } else {
		beamOnOff = null;
	    }
	}

	void setupEvent() {
	    // Skip if a setup is already in progress
	    if ( doNotDoSetupEvent ) {
		return;
	    }
	    doNotDoSetupEvent = true;
	    int i;
	    boolean measurementAlreadyRequested = false;
	    // Dispose of existing job
	    if ( measurementReadingJob != null ) {
		measurementReadingJob.dispose();
	    }
	    Set<String> deviceNames = new HashSet<String>();
	    // Event numbers outside 0 to 255 select periodic acquisition, matching the "Periodic" item
	    // of the combo box.
	    measurementPeriodic = ( ( measurementClockEvent < 0 ) || ( measurementClockEvent > 255 ) );
	    // Set the frequency for readings
	    String modifierString = "";
	    // Setup the modifier string
	    if ( measurementPeriodic ) {
		if ( measurementDelayOrPeriod < 50 ) {
		    measurementDelayOrPeriod = 50;
		    measurementDelayOrPeriodTF.setValue( measurementDelayOrPeriod );
		}
		modifierString = "@P," + measurementDelayOrPeriod + ",f";
	    } else {
		modifierString = "@e," + Integer.toHexString( measurementClockEvent ) + ","
		    + measurementDelayType + "," + measurementDelayOrPeriod;
	    }
	    // Setup job
	    for ( i = 0; i < maxMeasurementDevices; i++ ) {
		// Every slot's measurementDeviceFlag and fakeData are rewritten on each call, so the flags
		// always match the current device names.
		if ( measurementDevice[i].length() > 0 ) {
		    measurementDeviceFlag[i] = true;
		    // A device named "FAKE1" for slot 0, "FAKE2" for slot 1 and so on (exact case) is not
		    // read itself; its slot reads fakeDataEventDevice[i] instead.
		    if ( measurementDevice[i].equals( "FAKE"+(i+1) ) ) {
			fakeData[i] = true;
			deviceNames.add( fakeDataEventDevice[i]+modifierString );
		    } else {
			fakeData[i] = false;
			deviceNames.add( measurementDevice[i]+modifierString );
			if ( monitorFlag && measurementDevice[i].equals( monitorDevice ) ) {
			    measurementAlreadyRequested = true;  // No need to request the monitor Data
			}
		    }
		} else {
		    fakeData[i] = false;
		    measurementDeviceFlag[i] = false;
		}
	    }
	    // With no measurement device, no job is created; the previous job has already been
	    // disposed, so no event data arrives until a later setup succeeds.
	    if ( deviceNames.size() <= 0 ) {
		if ( messageWindow != null ) {
		    messageWindow.info( "No Measurement Devices", Color.RED );
		}
		doNotDoSetupEvent = false;
 		return;
	    }
	    if ( monitorDevice.length() <= 0 ) {
		monitorFlag = false;
	    } else {
		monitorFlag = true;
		// The monitor device is added only when no measurement device already has the same name.
		if ( ! measurementAlreadyRequested ) {
		    deviceNames.add( monitorDevice+modifierString );
		}
	    }
	    if ( scanXDeviceFlag ) {
		boolean scanXAlreadyRequested = false;
		if ( scanXDevice.equalsIgnoreCase( scanDevice ) ) {
		    scanXAlreadyRequested = true;
		}
		if ( assocScanFlag ) {
		    if ( scanXDevice.equalsIgnoreCase( assocScanDevice ) ) {
			scanXAlreadyRequested = true;
		    }
		}
	    }
	    if ( scanXDeviceFlag ) {
		// The x axis device is added unless it is the scan device, compared without regard to
		// case; it takes the same modifier as the measurements.
		if ( ! scanXDevice.equalsIgnoreCase( scanDevice ) ) {
		    deviceNames.add( scanXDevice+modifierString );
		}
	    }
	    if ( deviceNames.size() <= 0 ) {
		if ( messageWindow != null ) {
		    messageWindow.info( "No Measurementor MonitorDevices", Color.RED );
		}
		doNotDoSetupEvent = false;
		return;
	    }
	    measurementReadingJob = daqClient.createReadingJob( deviceNames );
	    measurementReadingJob.addDataCallback( dmqDeviceReadingCallbackEvent );
	    doNotDoSetupEvent = false;
	}
    }

    // This class contains information to return a JLabel with a fixed additional
    // empty space that is always the same size even if non-space characters are added.
    class JLabelFixedSize extends JLabel {
	private static final long serialVersionUID = 1L;

	StringBuffer sb;
	int size;
	// Input the size that the string is to be increased to.
	JLabelFixedSize( int size ) {
	    sb = new StringBuffer( size );
	    this.size = size;
	}
	// Pads the text with figure spaces up to the fixed size
	@Override
	public void setText( String s ) {
	    // The JLabel constructor calls setText before sb is assigned, so sb is still null during
	    // construction and the text is passed through unpadded.
	    if ( sb == null ) {
		super.setText( s );
		return;
	    }
	    // Text longer than size is shown as given, and sb is left untouched.
	    if ( s.length() > size ) {
		super.setText( s );
		return;
	    }
	    // sb keeps its previous contents, so only the first s.length() characters are overwritten
	    // and the loop below replaces the rest with figure spaces (U+2007, the width of a digit).
	    // For example, size 6 and "12" give "12" plus four figure spaces.
	    sb.replace( 0, s.length(), s );
 	    for ( int i = s.length(); i < size; i++ ) {
		    sb.replace( i, i+1, "\u2007" );
	    }
	    super.setText( sb.toString() );
	}
    }

    class SettingCommunication {
	public Thread thread = null;
	public boolean settingComplete = false;
	/**
	 * Initial value held until a callback stores a result; reset restores it.
	 */
	public int error = -763;
	public String dataRequest = null;
	SettingCommunication( String dataRequest, Thread thread ) {
	    this.dataRequest = dataRequest;
	    this.thread = thread;
	}
	// Reset the setting communication object for another use
	void reset() {
	    error = -763;
	    settingComplete = false;
	}
    }

    class ScanDeviceSettingCallback extends TimedNumberCallback {
	SettingCommunication settingCommunication = null;
	ApplicationMessageWindow messageWindow;
	ScanDeviceSettingCallback( SettingCommunication settingCommunication ) {
	    this.settingCommunication = settingCommunication;
	    messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}

	// Used when the sending thread does not know all of the drf strings it
	// will be setting until after the object is constructed.  A dataChanged
	// call using the string request will occur only if this variable is not
	// null
	void setSettingCommunication( SettingCommunication settingCommunication ) {
	    this.settingCommunication = settingCommunication;
	}

	@Override
	public void dataChanged( String request, TimedNumber data ) {
	    int errorNumber;
	    int facilityCode;
	    if ( request == null ) {
		return;
	    }
	    // Without a communication object only errors are reported
	    if ( settingCommunication == null ) {
		if ( data instanceof TimedError ) {
		    TimedError te = (TimedError) data;
		    errorNumber = te.getErrorNumber();
		    facilityCode = te.getFacilityCode();
		    messageWindow.severe( "Error on Set" + facilityCode + " " + errorNumber, Color.red );
		    messageWindow.severe( "       " + te.getMessage(), Color.red );
		}
		return;
	    }
	    if ( settingCommunication.dataRequest == null ) {
		if ( data instanceof TimedError ) {
		    TimedError te = (TimedError) data;
		    errorNumber = te.getErrorNumber();
		    facilityCode = te.getFacilityCode();
		    messageWindow.severe( "Error on Set" + facilityCode + " " + errorNumber, Color.red );
		    messageWindow.severe( "       " + te.getMessage(), Color.red );
		}
		return;
	    }
	    // Check if the data just received is from the request for this object
	    if ( ! settingCommunication.dataRequest.equals( request ) ) {
		return;
	    }
	    errorNumber = 0;
	    if ( data instanceof TimedError ) {
		TimedError te = (TimedError) data;
		errorNumber = te.getErrorNumber();
		facilityCode = te.getFacilityCode();
		messageWindow.severe( "Error on Set" + facilityCode + " " + errorNumber, Color.red );
		messageWindow.severe( "       " + te.getMessage(), Color.red );
		// The facility and error pair is folded into one code. A zero left in errorNumber means
		// the setting succeeded.
		errorNumber = AcnetError.facilityErrorToErrorCode( facilityCode, errorNumber );
	    }
	    // Both fields are written under the object's lock so a thread reading them under the same
	    // lock sees error and settingComplete together.
	    synchronized( settingCommunication ) {
		settingCommunication.error = errorNumber;
		settingCommunication.settingComplete = true;
	    }
	    // The interrupt is the only signal sent to the thread; the result itself is carried in
	    // error and settingComplete.
	    if ( settingCommunication.thread != null ) {
		settingCommunication.thread.interrupt();
	    }
	}
    }
}
