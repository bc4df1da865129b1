/*
 * An accelerator device that is also its own callback, passing each good reading to the TestDAE
 * window that created it. TestDAE builds one of these for each device name and adds it to the
 * job's items. Only reading does anything; the other callbacks ignore their events.
 */
package gov.velvetro.controls.fe.irm.TestDAE;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

class MyDevice extends AcceleratorDevice implements GenericCallback 
{
	private static final long serialVersionUID = 1L;
    /**
     * transient keeps the window out of this device's default serialized form. The constructor
     * sets it once.
     */
    transient TestDAE test;
	
	public MyDevice(TestDAE test, String d, int sr, int fe, int mux) 
	{	
		super(d, sr, fe, mux);
		
		this.test = test;
	}

	public void reading(WhatDaq daq, int status, int errorLevel, Date td, CollectionContext context, double reading) 
	{
		try
		{
			// A zero errorLevel with a scaling goes to upDate. Anything else, including a zero
			// level with no scaling, prints the AcnetError text for that level.
			if (errorLevel == 0 && daq.getScaling() != null)
			{	
				test.upDate(daq, reading);
			}
			else // print the error text
				System.out.println(daq.getDeviceName()+" Error = "+AcnetError.getInstance(errorLevel).getText());
		}
		catch (Exception e) { System.out.println(e); }
	}

	public void setting(WhatDaq daq, int status, int errorLevel, Date td, CollectionContext context, double setting) {
	}

	public void analogAlarm(WhatDaq daq, int status, int errorLevel, Date td, CollectionContext context, Object alarm)
		{}

	public void digitalAlarm(WhatDaq daq,int status, int errorLevel, Date td, CollectionContext context, Object alarm)
		{}

	public void digitalStatus(WhatDaq daq,int status, int errorLevel, Date td, CollectionContext context, Object state)
		{}
	
	public void settingComplete(WhatDaq daq,int status, int errorLevel, Date td, CollectionContext context) 
		{}

	public void ping()
		{}
}
