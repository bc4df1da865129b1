/*
 * Callback disposition that prints each reading, setting, alarm and status delivery to the console
 * instead of keeping it. Construction only chooses the send queue size and whether all data is
 * sent, and passes both to CallbackDisposition; schedulerEnd is handed straight to the superclass.
 * The value and completion callbacks return silently for status -5104, and the value callbacks add
 * the scaling label when the item has scaling.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.SchedulerState;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;

public class MonitorChangeDisposition extends CallbackDisposition implements ReadingObjectCallback, SettingObjectCallback, Serializable, GenericCallback, SchedulerState{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Static, so setClassBugs changes it for every instance at once.
	 */
	private static transient boolean classBugs = false;
	/**
	 * Per-instance debug flag; because it is transient, it comes back false after deserialization.
	 */
	private transient boolean bugs = false;

	public MonitorChangeDisposition(){
		// Defaults are a send queue of 10 with sendAllData true.
		this(10, true);
		return;
	}
	public MonitorChangeDisposition(boolean sendAllData){
		this(10, sendAllData);
		return;
	}
	public MonitorChangeDisposition(int sendQueueSize, boolean sendAllData){
		super(sendQueueSize, sendAllData);
		return;
	}
	public void schedulerEnd(int ref){
		super.schedulerEnd(ref);
		return;
	}
	public static void setClassBugs(boolean classBugsB){ classBugs = classBugsB; }
	public static boolean isClassBugs(){ return classBugs; }

	public void setBugs(boolean myBugs){ bugs = myBugs; }
	public boolean isBugs(){ return bugs; }

	public String toString(){
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("MonitorChange, sendQueue: " + sendQueueSize());
		// Any exception from asking for the transfer queue count is swallowed, so toString still
		// returns the send queue part.
		try{
			if(genericRMI != null)
				sbuf.append(", transferQueue: " + genericRMI.numRmiTransferQueued());
		}
		catch(Exception xcept){
		}
		return sbuf.toString();
	}
	public void ping(){
		return;
	}
	public void reading(WhatDaq whatDaq, int transID, int status, Date timestamp, CollectionContext context, double data){
		// suppress spamming
		if(status != 0 && status == -5104)
			return;
		// With scaling, the value and its label are printed; if fetching the label throws, the
		// exception is printed in place of the reading line.
		if(whatDaq.getScaling() != null){
			try{
				System.out.println("MonitorChange reading " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() +
						                   ", err = 0x" + Integer.toHexString(status) + " " + data + " " + whatDaq.getScaling().getLabel());
			}
			catch(AcnetException ima){
				System.out.println("MonitorChangeDisposition.reading: " + ima);
			}
		}
		else
			System.out.println("MonitorChange reading " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() +
					                   ", err = 0x" + Integer.toHexString(status));
		// Error readings also print the item and its default length on a second line.
		if(status != 0)
			System.out.println(whatDaq + " " + whatDaq.getDefaultLength());
		return;
	}
	public void setting(WhatDaq whatDaq, int transID, int status, Date timestamp, CollectionContext context, double data){
		// suppress spamming
		if(status != 0 && status == -5104)
			return;
		if(whatDaq.getScaling() != null){
			try{
				System.out.println("MonitorChange setting " + whatDaq.getDeviceName() +
						                   ", err = 0x" + Integer.toHexString(status) + " " + data + " " + whatDaq.getScaling().getLabel());
			}
			catch(AcnetException ima){
				System.out.println("MonitorChangeDisposition.setting: " + ima);
			}
		}
		else
			System.out.println("MonitorChange setting " + whatDaq.getDeviceName() +
					                   ", err = 0x" + Integer.toHexString(status));
		return;
	}
	/**
	 * Alarm and status callbacks print only the device name, plus the data for digital alarms, and
	 * apply no status filter.
	 */
	public void analogAlarm(WhatDaq whatDaq, int transID, int status, Date timestamp, CollectionContext context, Object data){
		System.out.println("MonitorChange analogAlarm " + whatDaq.getDeviceName());
		return;
	}
	public void digitalAlarm(WhatDaq whatDaq, int transID, int status, Date timestamp, CollectionContext context, Object data){
		System.out.println("MonitorChange digitalAlarm " + whatDaq.getDeviceName() + "\r\n" + data);
		return;
	}
	public void digitalStatus(WhatDaq whatDaq, int transID, int status, Date timestamp, CollectionContext context, Object data){
		System.out.println("MonitorChange digitalStatus " + whatDaq.getDeviceName());
		return;
	}
	/**
	 * Prints only the completion status and never looks at scaling.
	 */
	public void settingComplete(WhatDaq whatDaq, int transID, int status, Date timestamp, CollectionContext context){
		// suppress spamming
		if(status != 0 && status == -5104)
			return;
		System.out.println("MonitorChange setting " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status));
		return;
	}
	/**
	 * Same handling as reading, except that the value is an object printed through its string
	 * form.
	 */
	public void readingObject(WhatDaq whatDaq, int transID, int status, Date timestamp, CollectionContext context, Object data){
		// suppress spamming
		if(status != 0 && status == -5104)
			return;
		if(whatDaq.getScaling() != null){
			try{
				System.out.println("MonitorChange readingObject " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() +
						                   ", err = 0x" + Integer.toHexString(status) + " " + data + " " + whatDaq.getScaling().getLabel());
			}
			catch(AcnetException ima){
				System.out.println("MonitorChangeDisposition.readingObject: " + ima);
			}
		}
		else
			System.out.println("MonitorChange readingObject " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() +
					                   ", err = 0x" + Integer.toHexString(status));
		if(status != 0)
			System.out.println(whatDaq + " " + whatDaq.getDefaultLength());
		return;
	}
	/**
	 * Like setting, but for object values; no extra line is printed on error.
	 */
	public void settingObject(WhatDaq whatDaq, int transID, int status, Date timestamp, CollectionContext context, Object data){
		// suppress spamming
		if(status != 0 && status == -5104)
			return;
		if(whatDaq.getScaling() != null){
			try{
				System.out.println("MonitorChange settingObject " + whatDaq.getDeviceName() +
						                   ", err = 0x" + Integer.toHexString(status) + " " + data + " " + whatDaq.getScaling().getLabel());
			}
			catch(AcnetException ima){
				System.out.println("MonitorChangeDisposition.settingObject: " + ima);
			}
		}
		else
			System.out.println("MonitorChange settingObject " + whatDaq.getDeviceName() +
					                   ", err = 0x" + Integer.toHexString(status));
		return;
	}
}
