/*
 * Describes a data request as a list of device names, with an optional callback for each name.
 * pushGenericCallbackIndex records this item's slot in a shared callback vector and appends the
 * per-name callbacks right after it. whatDaqs builds the WhatDaq list through an
 * AcceleratorDevicesItem and, when callbacks were pushed, stamps each WhatDaq with the slot of its
 * name's callback. pushGenericCallbackIndex has to run before whatDaqs, because hasCallbacks is
 * set only there.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class DeviceNameArrayItem extends DaqDataItem implements Serializable
{
    String[] deviceNameArray;
    
    public String[] getNameArray() { return deviceNameArray; }
    
    /**
     * Transient, so the callbacks are not serialized with the names. callbackArray[i] is paired
     * with deviceNameArray[i] by position.
     */
    transient GenericCallback[] callbackArray;

    boolean hasCallbacks = false;
    int nextCallbackIndex = 0;

    public DeviceNameArrayItem(String[] nameArray, boolean wantReading, boolean wantSetting,
    						boolean wantBasicStatus, boolean wantAnalogAlarm, boolean wantDigitalAlarm, boolean useDefaultLength )
    {
    	this(nameArray, null, wantReading, wantSetting, wantBasicStatus, wantAnalogAlarm, wantDigitalAlarm, useDefaultLength);
    }

    public DeviceNameArrayItem( String[] nameArray,
    							GenericCallback[] callbacks,
    			    			boolean wantReading,
								boolean wantSetting,
								boolean wantBasicStatus,
								boolean wantAnalogAlarm,
								boolean wantDigitalAlarm,
								boolean useDefaultLength )
    {
		super(4);
		
		this.deviceNameArray = new String[nameArray.length];

		for (int i=0; i < nameArray.length; i++) {

			// Names are upper-cased and trimmed here, so the lookups in whatDaqs match whatever
			// case or padding the caller used.
			deviceNameArray[i] = nameArray[i].toUpperCase().trim();
		}

		this.callbackArray = callbacks;

		tuneDaqDataItem(wantReading, wantSetting, wantBasicStatus, wantAnalogAlarm, wantDigitalAlarm, useDefaultLength);
    }

   public String toString()
   {
	return "DeviceNameArrayItem, "+deviceNameArray.length+" names ";
   }

    public void pushGenericCallbackIndex( Vector<Object> v )
    {
        if (this instanceof GenericCallback)
            v.addElement( this );
        // genericIndex becomes the last position in v after the optional add, so the first
        // callback lands at genericIndex+1. For example, if v holds 5 elements and this is added,
        // genericIndex is 5 and three callbacks occupy 6, 7 and 8.
        genericIndex = v.size()-1;

	// Without callbacks, hasCallbacks stays false and whatDaqs returns the device list without
	// stamping indices.
	if (callbackArray == null) return;

	hasCallbacks = true;

        for (int i=0; i < callbackArray.length; i++) 
            v.addElement(callbackArray[i]);
    }
   
   
   public Vector<Serializable> whatDaqs( int id, ReceiveData rd, DataSchedulerInterface dataScheduler )
   {
	    boolean dup = false;
	    int dups = 0;
		Vector<WhatDaq> whatDaqs = (Vector) SaveDaq.deviceNameSaveDaq( this, 0, null, null, null );

		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		AcceleratorDevice ad = null;
		for (WhatDaq wd : whatDaqs)
		{
			ad = new AcceleratorDevice( wd.getDeviceName(), wd.getPropertyIndex(), wd.getLength(), wd.getOffset() );
			adi.addDevice( ad );
		}

		Vector whatDaqDevices = adi.whatDaqs(id, rd, dataScheduler);

		if (!hasCallbacks) return whatDaqDevices;

		// callback indices follow this item's own index, one per name in order
		HashMap nameToIndex = new HashMap();
		HashMap duplicates = new HashMap();
		LinkedList zeDuplicates = null;
		int genericIndex = this.genericIndex;
		// Walks the names in array order, counting up from genericIndex so that position i+1 past
		// it matches callbackArray[i]. The first occurrence of a name owns its index, and later
		// repeats are queued in duplicates. For example, names A, B, A with genericIndex 7 give A
		// 8, B 9, and a duplicate entry 10 for A.
		for(int i=0; i < deviceNameArray.length; i++)
		{
		    String devName = deviceNameArray[i].toUpperCase().trim();
		    if (nameToIndex.containsKey(devName))
		    {
		    	dup = true;
		    	dups++;
		    	if ( ! duplicates.containsKey(devName))
		    		duplicates.put(devName, new LinkedList() );
		    	zeDuplicates = (LinkedList) duplicates.get( devName );
		    	zeDuplicates.add( new Integer(++genericIndex) );
		    }
		    else
		    {
				nameToIndex.put(devName, new Integer(++genericIndex) );
		    }
		}

		// repeated names get a cloned WhatDaq for each extra callback
		LinkedList duplicateList = new LinkedList();
		// Receive-data ids for clones start right after id plus the size of the returned list, and
		// rise by one per clone.
		int tmpId = id + whatDaqDevices.size();
		WhatDaq newWhatDaq = null;
		for(Iterator it = whatDaqDevices.iterator(); it.hasNext(); )
		{
		    WhatDaq whatDaq = (WhatDaq) it.next();
		    String devName = whatDaq.getDeviceName().toUpperCase().trim();
		    
		    whatDaq.genericIndex = (Integer) nameToIndex.get(devName);
		    whatDaq.genericId = -1;
		    // With no duplicates, zeDuplicates stays null and no clones are made. Otherwise it is
		    // re-read for each WhatDaq and is null for names seen once.
		    if (dups != 0)
		    	zeDuplicates = (LinkedList) duplicates.get( devName );
		    if (zeDuplicates != null)
		    {
		    	for ( Iterator it2 = zeDuplicates.iterator(); it2.hasNext(); )
		    	{
		    		// Each clone shares the original's receive data and scheduler, but gets its
		    		// own id and the callback index of its repeat. Its genericId is -1, the same
		    		// as the original's.
		    		newWhatDaq = (WhatDaq) whatDaq.clone();
		    		newWhatDaq.setReceiveData( whatDaq.getReceiveData() );
		    		newWhatDaq.setReceiveDataId( tmpId++ );
		    		newWhatDaq.setScheduler( whatDaq.getScheduler() );
		    		newWhatDaq.genericIndex = (Integer) it2.next();
		    		newWhatDaq.setGenericId(-1);
		    		duplicateList.add(newWhatDaq);
		    	}
		    	
		    }
		}
		// Clones go at the end of the list, after all the original WhatDaqs.
		if (dup != false)
			whatDaqDevices.addAll( duplicateList);
				
		return whatDaqDevices;
   }
   
    private static final long serialVersionUID = 1L;    
}
