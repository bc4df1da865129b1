/*
 * Subscribes to a list of accelerator devices through a DAQ job and forwards each reading to the
 * front end. setDevices builds or replaces the job and startJob starts it, so setDevices must come
 * first. The job delivers readings back to this object through the delegating disposition. Each
 * reading is packed as a big-endian float into one shared 12-byte buffer.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.Vector;

class GetACNETData implements ReadingCallback {
	
	DaqUser user;
	DataSource from = new AcceleratorSource();
	DelegatingCallbackDisposition to; 
	ClockEvent event = new ClockEvent(12, true, (long) 0, true);
	DaqJobControl control = new DaqJobControl();
	DaqJob job;
	PCFrontEnd fe;
	
	byte[] buffer = new byte[12];

	int cnt = 0;
	
	public GetACNETData(PCFrontEnd fe) {
		
		this.fe = fe;
		
        user = new DaqUser("ReadingTry", "demo01");
        to = new DelegatingCallbackDisposition(this);
	}
	
	public void setDevices(Vector<String> devs) {
		
		AcceleratorDevicesItem items = new AcceleratorDevicesItem();
		for(int i = 0; i < devs.size(); i++)
		{
			items.addDevice( new AcceleratorDevice(devs.elementAt(i)) );
		}
		// An existing job is stopped before it is replaced; the new job is only built here and
		// runs after startJob.
		if (job == null) {
			job = new DaqJob(from, to, items, event, user, control);
		}
		else if (job != null) {
	        try {
				job.stop();
								System.out.println("job stop");
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
			job = new DaqJob(from, to, items, event, user, control);
		}
	}
	
	public void startJob() {
        try {
			job.start();
								System.out.println("job start");
        }
        catch (Exception e) {
            e.printStackTrace();
        }		
	}
	
	void disconnect(){
        try {
			if (job.stillExists()){
				job.stop();
								System.out.println("job stop");
			}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	 public void reading(WhatDaq what, int status, int user_status, Date dw, 
			 			CollectionContext c, double value) {
		
		 // check daq status
		 if (user_status != 0)  System.out.println(AcnetError.getText(user_status));

		 // Float bits go into buffer bytes 4-7, most significant first: 1.0 gives 0x3F800000,
		 // stored as 3F 80 00 00. Java reduces int shift counts mod 32, so 1<<32 is 1 and the
		 // first mask is 0xFF000001; the >>24 and the byte cast still leave only the top byte.
		 int bits = Float.floatToIntBits( (float) value );
         byte highByte = (byte)(    ( bits & ((1<<32)-(1<<24)) ) >> 24 );
         byte middleByte = (byte)(  ( bits & ((1<<24)-(1<<16)) ) >> 16 );
         byte lowByte = (byte)(     ( bits & ((1<<16)-(1<<8))  ) >>  8 );
         byte moreByte = (byte)(    bits & ((1<<8)-1) ); 
         buffer[4] = highByte; 
         buffer[5] = middleByte;
         buffer[6] = lowByte;
         buffer[7] = moreByte;

		 fe.sendReading(buffer);
         cnt++;
         // Every 13th reading also sends an alarm flag of 0 and resets the counter.
         if (cnt == 13 ) {
	         fe.sendAlarmFlg(0);
	         cnt = 0;
         }
     }

	
} // end GetACNETData
