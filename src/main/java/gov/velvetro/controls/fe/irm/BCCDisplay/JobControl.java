/*
 * Runs one data-acquisition job for the device "G:BCYCLE" and passes each good array reading to
 * the display it was built with, either a BeamPanel or a BeamOrbitsFrame. startJob builds a DaqJob
 * whose handler wraps this object in a DelegatingCallbackDisposition, so the job calls readings
 * and reading back on it. stopJob stops that job if one was started.
 */
package gov.velvetro.controls.fe.irm.BCCDisplay;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.fe.irm.BeamOrbits.BeamOrbitsFrame;

import java.util.Date;

public class JobControl implements ReadingArrayCallback {

	
	DaqUser user;
	/**
	 * Set only by startJob. A null value is how stopJob tells that no job was started.
	 */
	DaqJob job = null;
	BeamPanel panel;
	BeamOrbitsFrame frame;
	
	
	/**
	 * Each constructor sets only one of panel and frame. readings picks its target by testing
	 * panel for null, so the other field is never used.
	 */
	public JobControl(BeamPanel panel, DaqUser user){
		this.panel = panel;
		this.user = user;
	}
	public JobControl(BeamOrbitsFrame frame, DaqUser user){
		this.frame = frame;
		this.user = user;
	}
	
	public void startJob(){
		DaqJobControl daqJobControl = new DaqJobControl();
		AcceleratorSource datasource = new AcceleratorSource();
		DelegatingCallbackDisposition handler = new DelegatingCallbackDisposition(this);
		AcceleratorDevicesItem devicesToMonitor = new AcceleratorDevicesItem();
		String devicetype = "G:BCYCLE";
		
		try {
			devicesToMonitor.addDevice (new AcceleratorDevice(devicetype, 12, 4, 0));
			DeltaTimeEvent deltaTimeEvent = new DeltaTimeEvent(60);
			     job = new DaqJob (
			        datasource, 
			        handler,
			        devicesToMonitor,
			        deltaTimeEvent, 
			        user,
			        daqJobControl
			    );
			    job.start();
			    
			}catch(Exception e){
				e.printStackTrace();
				
			}
	    
		}
	public void stopJob(){
		
	    try {
	    	if(job != null){
	      		job.stop();
	    		System.out.println("job stop");
	    	}
	    } catch(Exception e) {
	      e.printStackTrace();
	      
	    }
		
		
	}
	
	/**
	 * A reading with a non-zero error is dropped without notice. While panel.test is set, live
	 * data is ignored and the panel is not updated from the job.
	 */
	public void readings(WhatDaq what, int numberReads, int error, Date dataTimeStamp,
			CollectionContext cc, double[] data) {
		if(error != 0)
			return;
		if(panel != null) {
			if(!panel.test)
				panel.beamQ(data);
		} else {
			frame.beamQ(data);		
		}
	}
	
	/**
	 * Single-value callback. It prints the hex form of rss.pdcuud applied to the value, or the
	 * error code, and never reaches the display.
	 */
	public void reading(WhatDaq daq, int timestamp, int error, Date fnalTime,
			CollectionContext cc, double valueRead) {
	    if(error==0){
	    	ReadSetScaling rss = (ReadSetScaling)daq.getScaling();
	    	try {
	    		System.out.println(Integer.toHexString(rss.pdcuud(valueRead)));
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    } else {
	        System.out.println("error = "+error);
	    }
		
	}

	
	
}
