/*
 * Reads a list of devices once through the data-acquisition framework and returns one result table
 * per device. getUpTimes loads each device into item and records its position in namesIndex, then
 * starts a DaqJob with a once-immediate event and blocks until it finishes. While it runs the
 * framework calls reading for each result, which stores a table of status, scaled value and units
 * at that device's position in vector. The fields are reused by every call, so two overlapping
 * calls on one instance would share the same vector and index.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class NodePollJob implements ReadingCallback{
	
	DaqUser				daqUser	= (DaqUser)ApplicationManager.getDaqUser();
	DataSource			from	= new AcceleratorSource();
	DelegatingCallbackDisposition	to	= new DelegatingCallbackDisposition(this);
	AcceleratorDevicesItem		item	= new AcceleratorDevicesItem();
	DataEvent 			event	= new OnceImmediateEvent ();
	DaqJobControl 			control = new DaqJobControl ();
	/**
	 * Result slots, slot i matching device i of the request; resized but not cleared at the start
	 * of each call.
	 */
	Vector<Hashtable<String,Object>>		vector	= new Vector<Hashtable<String,Object>>();
	/**
	 * Device name to request position; a name given twice keeps only its last position, so its
	 * earlier slot gets no reading.
	 */
	Hashtable<String,Integer> namesIndex = new Hashtable<String,Integer>();

	
	public Vector<Hashtable<String,Object>> getUpTimes(Vector<String> upTimeDevices) {
		/*
		 * return vector of hashtables with keys "scaled", "units", "status"
		 * the elements of the vector corespond to the elements of the upTimeDevices 
		 */
		
		vector.setSize(upTimeDevices.size());		// set size of result vector
		namesIndex.clear();
		item.clear();								// clear device list
		for (int i = 0; i < upTimeDevices.size(); i++) {
			item.addDevice(new AcceleratorDevice(upTimeDevices.elementAt(i), 12, 0, 0));
			namesIndex.put(upTimeDevices.elementAt(i),new Integer(i));		
		}
		// Ties the source, this callback, the device list, the one-shot event and the user into a
		// single job.
		DaqJob job = new DaqJob (from, to, item, event, daqUser, control);
		
	    try {
	    	job.start ();
	    	// Blocks until done, so by the return below reading has already filled the slots.
	    	job.waitForCompletion ();
	      } 
	      catch (Exception e) {
	    	e.printStackTrace();
	    	// A failure to start or to wait returns null instead of a partial vector.
	    	return null;
	      }
	    
		return vector;		
	}


	@Override
	public void reading(WhatDaq what,    		// device data is for
			    int    offset,
			    int    status,				// completion status - as in Acsys task list
			    Date   timestamp, 			// date of reading
			    CollectionContext cc,	
			    double value) {
		int index;
		Hashtable<String,Object> data;
		Integer ii = namesIndex.get(what.getDeviceName());
		if(ii == null)
			return;
		if (status != 0){
			System.out.println("error = " +AcnetError.getInstance(status));
		}
		data = new Hashtable<String,Object>();
		data.put("status",status);
		data.put("scaled",value);
		data.put("units", what.getUnitsString(""));		
		index = ii.intValue();
		vector.set(index, data);
	}

}
