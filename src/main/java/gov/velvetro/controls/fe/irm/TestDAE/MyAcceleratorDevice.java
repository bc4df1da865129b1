/*
 * An accelerator device that is also its own callback, printing each reading it receives to
 * standard output. Example1 builds one of these for each device name and adds it to the job's
 * item. Only reading does anything; the setting, alarm, status and ping callbacks ignore their
 * events.
 */
package gov.velvetro.controls.fe.irm.TestDAE;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

class MyAcceleratorDevice extends AcceleratorDevice implements GenericCallback 
{
	private static final long serialVersionUID = 1L;

	public MyAcceleratorDevice(String d, int sr, int fe, int mux) 
	{	super(d, sr, fe, mux);
	}

	public void reading(WhatDaq daq, int status, int errorLevel, Date td, CollectionContext context, double reading) 
	{
		// Exceptions from the lookups or from printing are printed here and not passed back to the
		// caller.
		try
		{
			// A zero errorLevel with a scaling prints the name, value and unit label. Anything
			// else, including a zero level with no scaling, prints the AcnetError text for that
			// level.
			if (errorLevel == 0 && daq.getScaling() != null)
			{	
				System.out.println(daq.getDeviceName()+" Reading = "+reading+" "+daq.getScaling().getLabel());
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
