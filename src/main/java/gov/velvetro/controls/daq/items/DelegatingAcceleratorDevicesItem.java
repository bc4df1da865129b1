/*
 * Acts as a data-acquisition item that is also its own callback for readings, settings, alarms,
 * status and array data, and forwards each of these to a user-supplied DaqDataCallback. At
 * construction an inner Delegatee checks which callback interfaces the supplied object implements
 * and stores it in the matching fields. Any interface the object lacks falls back to the Delegatee
 * itself, which prints a line to standard output. Each outer callback method except
 * settingComplete and ping goes through those fields, so the handling for each kind of data is
 * fixed once the constructor has run.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class DelegatingAcceleratorDevicesItem extends AcceleratorDevicesItem
							implements Serializable,
									GenericCallback,
									ReadingArrayCallback,
									SettingArrayCallback
{
    /**
     * Holds one target per callback interface. Each field starts as this Delegatee, so any
     * interface the user callback does not implement is served by the printing methods below.
     */
    private class Delegatee implements ReadingCallback,
    				SettingCallback,
    				AnalogAlarmCallback,
    				DigitalAlarmCallback,
    				DigitalStatusCallback,
    				ReadingArrayCallback,
    				SettingArrayCallback
    {
        public AnalogAlarmCallback   analogAlarmCallback = this;
        public DigitalAlarmCallback  digitalAlarmCallback = this;
        public DigitalStatusCallback digitalStatusCallback = this;
        public ReadingCallback       readingCallback = this;
        public SettingCallback       settingCallback = this;
        public ReadingArrayCallback  readingArrayCallback = this;
        public SettingArrayCallback  settingArrayCallback = this;

        /**
         * Replaces each default target with cb when cb implements that interface, and one object
         * can fill several fields. For example, a cb that implements only ReadingCallback and
         * ReadingArrayCallback takes those two fields, while settings, alarms and status stay
         * here. A null cb leaves every field pointing at this Delegatee.
         */
        public Delegatee( DaqDataCallback cb)
        {
            if (cb != null)
            {
                if (cb instanceof AnalogAlarmCallback)
                    this.analogAlarmCallback = (AnalogAlarmCallback)cb;
                if (cb instanceof DigitalAlarmCallback)
                    this.digitalAlarmCallback = (DigitalAlarmCallback)cb;
                if (cb instanceof DigitalStatusCallback)
                    this.digitalStatusCallback = (DigitalStatusCallback)cb;
                if (cb instanceof ReadingCallback)
                    this.readingCallback = (ReadingCallback)cb;
                if (cb instanceof SettingCallback)
                    this.settingCallback = (SettingCallback)cb;
                if (cb instanceof ReadingArrayCallback)
                    this.readingArrayCallback = (ReadingArrayCallback)cb;
                if (cb instanceof SettingArrayCallback)
                    this.settingArrayCallback = (SettingArrayCallback)cb;
            }
        }

        public void reading( WhatDaq whatDaq, int itemId, int status,
	  	     	     Date date, CollectionContext ctx, double value )
        {
            // Status -5104 returns before any output. Any other status, zero or not, is printed.
            if (status != 0) {
                if (status == -5104)
                    return; // ignore
            }
            if (whatDaq.getScaling() != null)
            {
                // getLabel can throw AcnetException, so the labelled line sits in a try. On
                // failure only the exception is printed, and the value is not.
                try {
                    System.out.println("DelegatingCallback reading " + whatDaq.getDeviceIndex()+ " " +whatDaq.getDeviceName() +
                    			", err = 0x"+Integer.toHexString(status) + " "+value +
    			 		" " + whatDaq.getScaling().getLabel());
                } catch (AcnetException e) {
                    System.out.println("DelegatingAcceleratorDevice.reading: " +e);
                }
            } else {
                System.out.println("DelegatingCallback reading " + whatDaq.getDeviceIndex()+ " " +whatDaq.getDeviceName() +
    			 ", err = 0x"+Integer.toHexString(status));
            }
            // For a nonzero status other than -5104, the WhatDaq itself and its default length are
            // printed after the main line.
            if (status != 0) {
		System.out.println(whatDaq + " " + whatDaq.getDefaultLength());
            }
        }

        public void setting( WhatDaq whatDaq, int itemId, int status,
			     Date date, CollectionContext ctx, double value )
        {
            // Uses the same -5104 early return as reading, but prints no extra line for other
            // nonzero statuses.
            if (status != 0) {
                if (status == -5104)
                    return; // ignore
            }

            if (whatDaq.getScaling() != null)
	    {
                try {
                    System.out.println("DelegatingCallback setting " +whatDaq.getDeviceName() +
    				", err = 0x"+Integer.toHexString(status) + " "+value +
    				" " + whatDaq.getScaling().getLabel());
                } catch (AcnetException e) {
                    System.out.println("DelegatingAcceleratorDevice.setting: " +e);
                }
            } else {
                System.out.println("DelegatingCallback setting " +whatDaq.getDeviceName() +
    				", err = 0x"+Integer.toHexString(status));
            }
        }

        /**
         * The three alarm and status fallbacks print only the device name; status, date and extra
         * are not shown.
         */
        public void analogAlarm( WhatDaq whatDaq, int itemId, int status,
				 Date date, CollectionContext ctx, Object extra )
        {
            System.out.println("DelegatingCallback analogAlarm " +whatDaq.getDeviceName());
        }

        public void digitalAlarm( WhatDaq whatDaq, int itemId, int status,
				 Date date, CollectionContext ctx, Object extra )
        {
            System.out.println("DelegatingCallback digitalAlarm " +whatDaq.getDeviceName());
        }

        public void digitalStatus( WhatDaq whatDaq, int itemId, int status,
				 Date date, CollectionContext ctx, Object extra )
        {
            System.out.println("DelegatingCallback digitalStatus " +whatDaq.getDeviceName());
        }
        
        // Reports each array element as a single reading with a running item id.
        public void readings(WhatDaq whatDaq, int itemId, int error,
	     	     	     Date date, CollectionContext ctx, double []value )
        { 
            // Each element goes through readingCallback, so a user callback that implements only
            // ReadingCallback receives array elements here. The -5104 filter applies per element
            // when the fallback is used. For example, itemId 10 with three values
            // reports ids 10, 11 and 12. An empty array reports nothing.
            int did = itemId;
            for (int i=0, n=value.length; i<n; i++)
                readingCallback.reading( whatDaq, did++, error, date, ctx, value[i] );
        }

        public void settings( WhatDaq whatDaq, int itemId, int error,
	     	     	     Date date, CollectionContext ctx, double []value )
        {
            // Same pattern as readings: settingCallback's setting is called, with ids counting up
            // from itemId.
            int did = itemId;
            for (int i=0, n=value.length; i<n; i++)
                settingCallback.setting( whatDaq, did++, error, date, ctx, value[i] );
        }
    }
    
    /**
     * Passes null as the device vector to the two-argument constructor.
     */
    public DelegatingAcceleratorDevicesItem( DaqDataCallback callback)
    {
        this(null, callback);
    }

    public DelegatingAcceleratorDevicesItem( Vector devices, DaqDataCallback callback )
    {
    	super(devices);
	// This must run before any callback arrives, because every forwarding method below
	// dereferences delegatee.
	delegatee = new Delegatee(callback);

    }

    public void ping() {}

    /**
     * bugs is per instance and transient. classBugs is static, so setClassBugs changes the value
     * seen by every instance.
     */
    transient boolean bugs = false;
    public static boolean classBugs = false;

    public static void setClassBugs( boolean b )
    { classBugs = b; }
    public static boolean isClassBugs()
    { return classBugs; }
    public void setBugs( boolean b )
    { bugs = b; }
    public boolean isBugs()
    { return bugs; }

    /**
     * Transient, so it is not written when the item is serialized; only the constructor assigns
     * it.
     */
    private transient Delegatee delegatee;

    /**
     * Goes to the user callback if it implements ReadingCallback, otherwise to Delegatee.reading.
     */
    public void reading( WhatDaq whatDaq, int itemId, int status,
		     Date date, CollectionContext ctx, double value )
    { delegatee.readingCallback.reading(whatDaq, itemId, status, date, ctx, value); }

    public void setting( WhatDaq whatDaq, int itemId, int status,
		     Date date, CollectionContext ctx, double value )
    { delegatee.settingCallback.setting(whatDaq, itemId, status, date, ctx, value); }

    public void analogAlarm( WhatDaq whatDaq, int itemId, int status,
		     Date date, CollectionContext ctx, Object extra )
    { delegatee.analogAlarmCallback.analogAlarm(whatDaq, itemId, status, date, ctx, extra); }

    public void digitalAlarm( WhatDaq whatDaq, int itemId, int status,
		     Date date, CollectionContext ctx, Object extra )
    { delegatee.digitalAlarmCallback.digitalAlarm(whatDaq, itemId, status, date, ctx, extra); }

    public void digitalStatus( WhatDaq whatDaq, int itemId, int status,
		     Date date, CollectionContext ctx, Object extra )
    { delegatee.digitalStatusCallback.digitalStatus(whatDaq, itemId, status, date, ctx, extra); }

    /**
     * Not delegated, so it is always handled here. Status -5104 is dropped, and any other status
     * prints the device name and the status in hex under the same "setting" prefix used for
     * settings.
     */
    public void settingComplete( WhatDaq whatDaq, int itemId, int status,
                     	 Date date, CollectionContext ctx )
    {
	if (status != 0) {
		if (status == -5104)
			return; // ignore
	}
	System.out.println("DelegatingCallback setting " +whatDaq.getDeviceName() +
				", err = 0x"+Integer.toHexString(status));
    }

    /**
     * If the user callback lacks ReadingArrayCallback, Delegatee.readings splits the array into
     * single readings through readingCallback.
     */
    public void readings( WhatDaq whatDaq, int itemId, int err,
		     Date date, CollectionContext ctx, double []value )
    { delegatee.readingArrayCallback.readings(whatDaq, itemId, err, date, ctx, value); }

    /**
     * If the user callback lacks SettingArrayCallback, Delegatee.settings passes each element to
     * settingCallback.
     */
    public void settings( WhatDaq whatDaq, int itemId, int err,
		     Date date, CollectionContext ctx, double []value )
    { delegatee.settingArrayCallback.settings(whatDaq, itemId, err, date, ctx, value); }

    private static final long serialVersionUID = 1L;  

}
