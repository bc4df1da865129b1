/*
 * Describes a data request as an array of device indices and turns it, by way of an
 * AcceleratorDevicesItem, into the WhatDaq list used for collection.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.Vector;

public class DeviceIndexArrayItem extends DaqDataItem implements Serializable
{
    int[] diArray;

    public int[] getIndexArray() { return diArray; }

    public DeviceIndexArrayItem( int[] diArray,
    	     	     	    boolean wantReading,
			    boolean wantSetting,
			    boolean wantBasicStatus,
			    boolean wantAnalogAlarm,
			    boolean wantDigitalAlarm,
			    boolean useDefaultLength
			    )
    {
		super(5);
		
		// The array is stored by reference, so later changes by the caller show through
		// getIndexArray and whatDaqs.
		this.diArray = diArray;
		tuneDaqDataItem(wantReading, wantSetting, wantBasicStatus, wantAnalogAlarm, wantDigitalAlarm, useDefaultLength);
    }

   public String toString()
   {
	return "DiArrayItem, "+diArray.length+" DIs ";
   }
   
   public Vector<Serializable> whatDaqs( int id, ReceiveData rd, DataSchedulerInterface dataScheduler )
   {
		// diSaveDaq builds WhatDaqs from this item. Each is rebuilt below as a device by name and
		// property index, with 0 for the last two constructor arguments where DeviceNameArrayItem
		// passes length and offset. The final list comes from the AcceleratorDevicesItem, using
		// the caller's id, receive data and scheduler.
		Vector<WhatDaq> whatDaqs = (Vector) SaveDaq.diSaveDaq( this, 0, null, null, null );

		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		AcceleratorDevice ad = null;
		for (WhatDaq wd : whatDaqs)
		{
			ad = new AcceleratorDevice( wd.getDeviceName(), wd.getPropertyIndex(),0,0);
			adi.addDevice( ad );
		}
		
		return adi.whatDaqs(id, rd, dataScheduler);
   }
   
    private static final long serialVersionUID = 1L;   
}
