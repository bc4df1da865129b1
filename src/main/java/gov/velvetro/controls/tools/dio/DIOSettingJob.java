package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

/**
 * Inner working class that is used to send device settings via DaqJobs.
 */
class DIOSettingJob
{
	/**
	 * One callback per device of the last executed job, in the same order as the devices; replaced
	 * each time executeJob runs.
	 */
	private DIOCallback[] callbacks;
	

    /**
     * This constructor is used when making a single device setting with 
     * double reading value.  Only property index 13 is set; for any other
     * index nothing is sent.
     * @param user User object under which this setting is done. 
     * @param devicename device to be set
     * @param propindex  index of property #
     * @param reading  value to send.
     * @exception AcnetException Thrown if an error occurs.
     */

    DIOSettingJob ( DaqUser user, String devicename, int propindex, double reading )
    		throws AcnetException
    {
		super();

		// The object is still constructed for any other index, and nothing signals that no setting
		// was sent.
		if (propindex != 13) return;

		SettingHolder[]    settings     = new SettingHolder[1];
		settings[0] = new SettingHolder(new Double(reading));
		
		AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
		// Length and offset are both passed as 0 here, unlike the constructors that take them.
		devices.addDevice(new AcceleratorDevice(devicename,propindex,0,0));
		
		executeJob(user, devices, settings); 		
    }
    /**
     * This constructor is used when making a single device setting with 
     * an Integer reading value.
     * @param user User object under which this setting is done. 
     * @param devicename device to be set
     * @param propindex  index of property #
     * @param length  data length
     * @param offset  data offset
     * @param reading  value to send.
     * @exception AcnetException Thrown if an error occurs.
     */

    DIOSettingJob ( DaqUser user, String devicename, int propindex, int length, int offset, Integer reading )
    		throws AcnetException
    {
		super();

		SettingHolder[]    settings     = new SettingHolder[1];
		settings[0] = new SettingHolder(reading);
		
		AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
		devices.addDevice(new AcceleratorDevice(devicename,propindex,length,offset));
		
		executeJob(user, devices, settings); 		
    }
    /**
     * This constructor is used when making a single device setting with 
     * multi-double reading value.
     * @param user User object under which this setting is done. 
     * @param devicename device to be set
     * @param propindex  index of property #
     * @param length  data length
     * @param offset  data offset
     * @param reading  multi-double value to send.
     * @exception AcnetException Thrown if an error occurs.
     */

    DIOSettingJob ( DaqUser user, String devicename, int propindex, int length, int offset, double [] reading )
    		throws AcnetException
    {
		super();

		SettingHolder[]    settings     = new SettingHolder[1];
		settings[0] = new SettingHolder(reading);
		
		AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
		devices.addDevice(new AcceleratorDevice(devicename,propindex,length,offset));
		
		executeJob(user, devices, settings); 		
    }
    /**
     * This constructor is used when making a single device setting with 
     * multi-byte reading value.
     * @param user User object under which this setting is done. 
     * @param devicename device to be set
     * @param propindex  index of property #
     * @param length  data length
     * @param offset  data offset
     * @param reading  multi-byte reading value to send.
     * @exception AcnetException Thrown if an error occurs.
     */

    DIOSettingJob ( DaqUser user, String devicename, int propindex, int length, int offset, byte[] reading )
    		throws AcnetException
    {
		super();

		SettingHolder[]    settings     = new SettingHolder[1];
		settings[0] = new SettingHolder(reading);
		
		AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
		devices.addDevice(new AcceleratorDevice(devicename,propindex,length,offset));
		
		executeJob(user, devices, settings); 		
    }
     /**
     * This constructor is used when making a single device setting with 
     * multi-byte reading value, sent unscaled.  Only property index 13 is
     * set; for any other index nothing is sent.
     * @param user User object under which this setting is done. 
     * @param devicename device to be set
     * @param propindex  index of property #
     * @param reading  multi-byte reading value to send.
     * @exception AcnetException Thrown if an error occurs.
     */

    DIOSettingJob ( DaqUser user, String devicename, int propindex, byte[] reading )
    		throws AcnetException
    {
		super();

		if (propindex != 13) return;

		SettingHolder[]    settings     = new SettingHolder[1];
		settings[0] = new SettingHolder(reading);
		
		AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
		devices.addDevice(new AcceleratorDevice(devicename,propindex,0,0));
		// executeJob copies only name, property index, length and offset into a new item. It calls
		// unscaleSettings(false) on that item itself when a setting holds a byte[].
		devices.unscaleSettings(false);
		
		executeJob(user, devices, settings); 		
    }
    /**
     * This constructor is used when making a single device setting with 
     * an Integer reading value.  Only property index 3 is set; for any
     * other index nothing is sent.
     * @param user User object under which this setting is done. 
     * @param devicename device to be set
     * @param propindex  index of property #
     * @param reading  value to send
     * @exception AcnetException Thrown if an error occurs.
     */

    DIOSettingJob ( DaqUser user, String devicename, int propindex, Integer reading )
    		throws AcnetException
    {
		super();

		AcceleratorDevicesItem devices = new AcceleratorDevicesItem();

		// The device item is created before this check, so an unsupported index still allocates it
		// but sends nothing.
		if (propindex != 3) return;

		SettingHolder[]    settings     = new SettingHolder[1];
		settings[0] = new SettingHolder(reading);
		devices.addDevice(new AcceleratorDevice(devicename,propindex,0,0));		
		executeJob(user, devices, settings); 
    }
    /**
     * This constructor is used when making multiple device settings with 
     * Integer reading values, all in one job.
     * @param user User object under which this setting is done. 
     * @param devicenames  array of devices to be set
     * @param propindex  index of property #, the same for each device;
     *      only property index 3 is set
     * @param scaledData  list of values to send
     * @exception AcnetException Thrown if an error occurs.
     */

    DIOSettingJob ( DaqUser user, String[] devicenames, int propindex, Integer[] scaledData )
    		throws AcnetException
    {
		super();

		AcceleratorDevicesItem devices = new AcceleratorDevicesItem();

		// scaledData must have at least devicenames.length entries or the loop throws
		// ArrayIndexOutOfBoundsException. Entries past that count stay null and are never read.
		SettingHolder[]    settings     = new SettingHolder[scaledData.length];
		
		// The check comes after allocation, so any other index returns with nothing sent and no
		// error.
		if (propindex != 3) return;  // only property index 3 is supported
		
		for (int i = 0; i < devicenames.length; i++) {
			settings[i] = new SettingHolder(scaledData[i]);
			devices.addDevice(new AcceleratorDevice(devicenames[i],propindex,0,0));
		}
		
		executeJob(user, devices, settings); 
    }

    
    /**
     * This constructor is invoked to carry the workload of making device
       settings.
    */
    @SuppressWarnings("deprecation")
	DIOSettingJob
        (
        DaqUser user, AcceleratorDevicesItem item, Object[] scaledData
        ) throws AcnetException
    {
        super();
        
        // Settings pair with item's devices by position. item needs no more devices than
        // scaledData has entries, since executeJob reads settings[i] for every device.
        SettingHolder[]    settings     = new SettingHolder[scaledData.length];

        for(int i = 0; i < settings.length; i++) {
        	
        	// Only Double, double[] and byte[] are accepted. A null entry fails every instanceof
        	// and throws NullPointerException at getClass() instead.
        	if (scaledData[i] instanceof java.lang.Double) {
                settings[i] = new SettingHolder((Double)scaledData[i]);
            }
            else if (scaledData[i] instanceof double[]) {
                settings[i] = new SettingHolder((double[])scaledData[i]);
            }
            else if (scaledData[i] instanceof byte[]) {
                settings[i] = new SettingHolder((byte[])scaledData[i]);
            }
            else {
                throw new IllegalArgumentException(
                    "DIO.setDeviceList: Invalid scaledData object "
                    + scaledData[i].getClass());
            }
        }
        
	executeJob(user, item, settings);
    }
    /**
     * Handles the actual construction/execution of the setting job.  All
     * devices are sent in a single job and the error of each device is
     * checked afterwards.
     * @param user User object under which the settings are done
     * @param item devices to be set
     * @param settings values to send, one per device
     * @throws AcnetException if the job fails or any device reports an error
     */
    private void executeJob(DaqUser user, AcceleratorDevicesItem item,SettingHolder[]    settings) throws AcnetException {


        AcceleratorDisposition  disposition  = new AcceleratorDisposition();
        
        // This job writes values, so settings are enabled on its disposition.
        disposition.enableSettings(true);
        
        /*
         * Schedule and start the setting job.
         */
        AcceleratorDevicesItem  daq          = new AcceleratorDevicesItem();
        
        // Here we turn each DAQDevice into a DelegatingDAQDevice so that 
        // each has its own completion callback.  Also, if a SettingHolder
        // object is of type byte[] then set the DeviceItem to NOT
        // scale the data.
 
        Vector       v1     = item.getDevices();
       
        AcceleratorDevice[] devices        = new AcceleratorDevice[v1.size()];
        // Reallocated per call, so each error checked below belongs to this job only.
        callbacks             = new DIOCallback[devices.length];
       
        AcceleratorDevice          tmp;
        AcceleratorDevice          dtmp;
        
        for( int i = 0; i < devices.length; i++ ) {
            tmp = (AcceleratorDevice)v1.elementAt(i);
            devices[i]  = tmp;
            callbacks[i]    = new DIOCallback();
            // The delegating copy carries its own setting and callback, so each device's
            // completion status is recorded separately.
            dtmp = new DelegatingAcceleratorDevice
                (
                tmp.getName(), tmp.getPropertyIndex(), tmp.getDataLength(), tmp.getDataOffset(), 
                settings[i], callbacks[i]
                );
            daq.addDevice(dtmp);
            // The delegating copy replaces the original; afterwards only its name is used, for the
            // error message.
            devices[i] = dtmp;
            if (settings[i].getSetting() instanceof byte[]) {
            	// The call is on the whole item, not the single device, and repeats for every
            	// byte[] entry.
            	daq.unscaleSettings(false);
            }
        }
               
        // The job runs once, immediately, with no job control object.
        DaqJob      job     = new DaqJob
                (
                        new UserSettingSource(),
                        disposition,
                        daq,
                        new OnceImmediateEvent(),
                        user,
                        null
                );
        
        try {
            job.start();
            // Blocks until the job ends, so every callback holds its final status before the check
            // below.
            job.waitForCompletion();
        }
        catch (RemoteException e) {
            throw new AcnetException(
                    "Remote error caught by setting job: " + e.getMessage(), e);
        }
        
        // The first device with a nonzero status throws. Errors on later devices go unreported,
        // and settings on the other devices may already have been applied.
        for(int i = 0; i < devices.length; i++) {
            // 0 means success. A device whose callback never fired also reads 0, since the field
            // starts at 0.
            if ( callbacks[i].getError() != 0 ) {
		throw new AcnetException(
			"Error setting device "
			+ devices[i].getName() + ": " 
			+ AcnetError.getText(callbacks[i].getError()));
            }
        }
    }
    /**
     * Call back for setting sent to the front end.
     */
	private class DIOCallback implements SettingCompleteCallback {
		
        private int     error;
    
        
        DIOCallback () {
        }
    
		
        protected int getError () {
            return error;
        }

        
        public void settingComplete
	    (WhatDaq device, int requestId, int error, Date timestamp,
	    CollectionContext context) {
	    // Only the latest status is kept.
	    this.error = error;
        }
    }
}
