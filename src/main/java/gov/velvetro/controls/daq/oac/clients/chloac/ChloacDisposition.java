/*
 * Stores the latest good reading of each monitored device in inputReadingTable, keyed by its
 * WhatDaq item. A status of 0 overwrites that device's entry. Any other status is logged, and for
 * three devices it also removes the entry so their last value does not linger. Debug lines print
 * to standard out only while the shared classBugs flag is on.
 */
package gov.velvetro.controls.daq.oac.clients.chloac;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class ChloacDisposition extends MonitorChangeDisposition implements Serializable
{
	private static final long serialVersionUID = 1L;
	public void reading(WhatDaq d, int bpmdr, int status, Date date, CollectionContext ctx, double r)
	{
		if ( r == 0 ) 
		{
			pt("-----------------device name = " + d.getDeviceName() + "reading=" + r);
		}
		
		if ( status == 0 )
		{		
			
			// put new reading in current readings table
			inputReadingTable.put(d, new Double(r));
		}
		else
		{
			// we had a reading error. for these devices, remove the
			// reading from the current readings table
			String instrument = d.getDeviceName();
			pt("reading error " + instrument);
			// BIG_INPUT 219 to 221 are T:F4PATM, T:BRPATM and L:CBAR. Any other failing device
			// keeps its last good value.
			if (instrument.equalsIgnoreCase(ChloacConstant.BIG_INPUT[219]) ||  
				instrument.equalsIgnoreCase(ChloacConstant.BIG_INPUT[220]) ||
				instrument.equalsIgnoreCase(ChloacConstant.BIG_INPUT[219+2]))
				{
					inputReadingTable.remove(d);				
					pt(instrument + " removed from input table...");	
				}
		}
	}
	/**
	 * Transient, so Java serialization skips it.
	 */
	transient Hashtable<WhatDaq,Double> inputReadingTable = new Hashtable<WhatDaq,Double>();
	void pt(String s)
	{if(classBugs)System.out.println(s);}
	static boolean classBugs = false;
	static public void setClassBugs(boolean f)
	{classBugs = f;}
	static public boolean isClassBugs()
	{return classBugs;}
}
