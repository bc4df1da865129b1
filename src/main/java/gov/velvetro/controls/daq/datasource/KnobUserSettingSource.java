package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompSetDeviceItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * KnobUserSettingSource is a user setting source for knobs.
 * It keeps setting limits and mirrors the settings
 * of a limited number of settable devices.
 */
public class KnobUserSettingSource extends UserSettingSource
{
    private static final transient long serialVersionUID = 1L;

    /**
     * Shared by all instances: switching it on enables debug output for every knob source at once.
     */
    private static transient boolean classBugs = false;
    
    // for statistics
    private static transient int numKnobNoLimit = 0;
    private static transient int numKnobLimit = 0;
    private static transient int numGetCalled = 0;
    private static transient int numSetCalled = 0;
    private static transient int numJobBegin = 0;
    private static transient int numJobCancelNoSets = 0;
    private static transient int numJobCancelInvalidItem = 0;
    private static transient int numJobCancelInvalidDisposition = 0;
    private static transient int numStartBelobog = 0;
    private static transient int numSmallDisposition = 0;
    private static transient int numSmallDispositionSetting = 0;
    private static transient int numReportStatistics = 0;
    /**
     * Stays null until clearStatistics first runs; reportStatistics omits it while null.
     */
    private static transient Date lastClearedStatistics = null;

    /**
     * minimal value for setting.
     */
    private transient double lowerLimit = 0.0;

    /**
     * maximal value for setting.
     */
    private transient double upperLimit = 100.0;

	/**
	 * Link to the job this source belongs to.
	 */
	private transient DaqJob myJob = null;

	/**
	 * Link to the DataItem which is a part of job.
	 */
	private transient DataItem myItem = null;

	/**
	 * Devices which can changable
	 */
	private transient ArrayList<Serializable> mySettableDevs = null;
	
	/**
	 * Keys are looked up as trimmed, upper-cased device names, so lookups ignore case and
	 * surrounding spaces.
	 */
	private transient HashMap<String, Object> disabledKnobs = new HashMap<String, Object>();

    /**
     * Limit for knob.
     */
    private final static int numberOfKnobsLimit = 10;
    
    /**
     * Constructor with default Limits.
     */
	public KnobUserSettingSource()
	{
		// This delegates to the two-argument constructor, so one no-argument construction raises
		// both numKnobNoLimit and numKnobLimit.
		this(0.0,100.0); // test limits
		++numKnobNoLimit;
	}

    /**
     * Constructor that acceps maximal and minimal value.
     *
     * @param min    minimal value for setting.
     * @param max    maximal value for setting.
     */
	public KnobUserSettingSource(double min, double max)
	{
		++numKnobLimit;
		lowerLimit = min;
		upperLimit = max;
	}

    /**
    * Returns the min value.
    *
    * @return min value
    */
	public double getMin()
	{
		// getMin and getMax share this one counter.
		++numGetCalled;
		return lowerLimit;
	}
   
    /**
    * Returns the max value.
    *
    * @return max value
    */
	public double getMax()
	{
		++numGetCalled;
		return upperLimit;
	}

	/**
	 *  Sets care about writing the new min value for the changing values.
	 *
	 * @param  min  set the min value
	 * @return void
	 */
	public void setMin(double min)
	{
		++numSetCalled;
		lowerLimit = min;
	}

	/**
	 *  Sets care about writing the new max value for the changing values.
	 *
	 * @param  max  set the max value
	 * @return void
	 */
	public void setMax(double max)
	{
		++numSetCalled;
		upperLimit = max;
	}
	
    /**
     * Internal method that prints error messages to stdout.
     *
     * @param msg stdout message pattern
     */
   	protected void pln(String msg)
    {
   		System.out.println(msg);
    }
    
    /**
     * Internal method that prints debugging messages to stdout.
     *
     * @param msg stdout message pattern
     */
   	protected void debug(String msg)
    {
   		// Unlike pln, this prints only while classBugs is on.
   		if(classBugs) System.out.println(msg);
    }

	/**
	 * Job notification method of {@link DataSource} interface
	 * which would be called by job when it is about to begin.
	 * It collects the settable devices of the job's item and
	 * runs a one-shot job to read their current settings.
	 *
	 * @return void
	 */
	public void jobBegin(DaqJob job)
	{
		++numJobBegin;
		if (classBugs) pln("KnobUserSettingSource:jobBegin!");

		// The parent is notified before this source captures the job and its item.
		super.jobBegin(job);

		/* Let's look on the item part */
		myJob  = job;
		myItem = job.getItem();

		if( !(myItem instanceof AcceleratorDevicesItem) &&
		    !(myItem instanceof CompoundDaqItem) &&
		    !(myItem instanceof CompSetDeviceItem) )
		{
			try
			{
				++numJobCancelInvalidItem;
				job.cancel(1);
			}
			catch (java.rmi.RemoteException re)
			{
				pln("KnobUserSettingSource: Remote exc. during cancelling job " + re);
			}
			catch (AcnetException ae)
			{
				pln("KnobUserSettingSource: ACNET exc. during cancelling job " + ae);
			}
			pln("KnobUserSettingSource can work now only with AcceleratorDevicesItem and CompoundDaqItem. Job cancelled.");
		}

		// The list is rebuilt on every jobBegin, so devices collected for an earlier job are
		// dropped.
		mySettableDevs = new ArrayList<Serializable>();
		// create the list of devices (complex)
		buildListOfSettableDevs(myItem);
		
		// Collection stops at the knob limit, so the list holds at most ten entries but may be
		// empty.
		if(mySettableDevs.size() == 0)
		{
			try
			{
				++numJobCancelNoSets;
				job.cancel(1);
			}
			catch (java.rmi.RemoteException re)
			{
				pln("KnobUserSettingSource: Remote exc. during cancelling job " + re);
			}
			catch (AcnetException ae)
			{
				pln("KnobUserSettingSource: ACNET exc. during cancelling job " + ae);
			}
			pln("KnobUserSettingSource: Empty list of settable devices. Job cancelled.");
		}

		if(classBugs) // for debugging
		{
			for(int i = 0; i < mySettableDevs.size(); i++)
				pln("KnobUserSettingSource:" + mySettableDevs.get(i));
		}
			
		/*
		 Run an additional job with SmallDisposition as its disposition
		 to pick up the current settings of the settable devices.
		*/
		CompoundDaqItem allpurpose =  new CompoundDaqItem();
		// New item objects are built for the read-back job instead of reusing those of the user's
		// job.
		AcceleratorDevicesItem singleDevices = new AcceleratorDevicesItem();
		// copy the settable devices into fresh items
		for ( int i=0; i<mySettableDevs.size(); i++)
		{
			// buildListOfSettableDevs adds only AcceleratorDevice and CompSetDeviceItem entries,
			// so these two branches cover the list.
			if(mySettableDevs.get(i) instanceof AcceleratorDevice)
			{
				singleDevices.addDevice(new AcceleratorDevice
						(((AcceleratorDevice)(mySettableDevs.get(i))).getName(), 13, 0, 0));
			}
			else
			if(mySettableDevs.get(i) instanceof CompSetDeviceItem)
			{
				allpurpose.addCompoundDaqItem(new CompSetDeviceItem((CompSetDeviceItem) mySettableDevs.get(i)));
			}
		}
		
		// An empty single-device item is not attached, so a list of only compound items yields
		// only those.
		if ( singleDevices.getDevices().size() != 0) 
			allpurpose.addCompoundDaqItem(singleDevices);
	
		// form usual event
		OnceImmediateEvent current = new OnceImmediateEvent(); 
	
		// form disposition
		DataSource ds =  myJob.getDisposition();
		// The user job's disposition decides where current settings are read from: model and test
		// sources keep the client name.
		if (ds instanceof ModelDisposition)
		{
			ds = new ModelSource(((ModelDisposition)ds).getClient().getName());
		}
		else 
			if (ds instanceof AcceleratorDisposition)
		{
			ds = new AcceleratorSource();
		}
		else
			if (ds instanceof TestDisposition)
		{
			ds = new TestSource(((TestDisposition)ds).getClient().getName());
		}
		else
		{
			pln("KnobUserSettingSource: This source can be used ONLY with instances of "+
				"AcceleratorDisposition, ModelDisposition & TestDisposition");
			try
			{
				++numJobCancelInvalidDisposition;
				myJob.cancel(1);
			}
			catch (Exception e)
			{
				pln("Got " + e);
			}
		} // end of else
	
		// Being an inner class, it writes the values it receives into this instance's
		// mySettableDevs.
		SmallDisposition sd =  new SmallDisposition();
	
		try
		{
			// run a job
			DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
			// Roles are swapped here: ds, derived from the user job's disposition, is the source,
			// and sd receives the readings.
			DaqJob acceleratorJob =
				new DaqJob(ds,sd,allpurpose,current,new DaqUser("knobuser","daq-node.example"),jobControl);
	
			if (classBugs) pln("KnobUserSettingSource: before start complementary job ...");
			++numStartBelobog;
			acceleratorJob.start();
			// Blocks jobBegin until the read-back job ends, so current settings are mirrored
			// before jobBegin returns.
			acceleratorJob.waitForCompletion();
			if (classBugs) pln("KnobUserSettingSource: complementary job finished!");
		}
		catch(Exception e3)
		{
			pln("Got " + e3);
		}				
	
    	if (classBugs) pln("KnobUserSettingSource: before creating Bunch of Knobs ...");
		debug("KnobUserSettingSource:BOK created!");
	}

	/**
	 * Does nothing.
	 */
	public void processKnobChanges(Object evnt)
	{
	}

	/**
	 * Looks for the named device in the item tree and
	 * processes the settings of the item that holds it.
	 *
	 * Returns true if Device was found and its settings processed.
	 *
	 * @param devName device name to be modified.
	 * @param item - top level dataItem in the BOK.
	*/
    protected boolean processKnobChanges( String devName, DataItem item){
		// Searches depth-first and stops at the first item holding the name; names are compared
		// ignoring case.
		if(item instanceof AcceleratorDevicesItem)
		{
			Vector adevs = ((AcceleratorDevicesItem)item).getDevices();
			int i;
			for (i=0; i<adevs.size(); i++)
				if(devName.equalsIgnoreCase(((AcceleratorDevice)adevs.get(i)).getName())) break;
			// i reaches the vector size only when no name matched.
			if(i!=adevs.size()) // that device was found
			{
				try
				{
					((AcceleratorDevicesItem) item).processSettings();
				}
				catch (AcnetException e)
				{
					pln("KnobUserSettingSource: processSettings " + e);
					return false;
				}
				catch (RemoteException e)
				{
					pln("KnobUserSettingSource: processSettings " + e);
					return false;
				}
				return true;
			}
		}
		else
		if(item instanceof CompoundDaqItem)
		{
			// Returns true as soon as any child reports a match; later children are not visited.
			Vector cditems = ((CompoundDaqItem)item).getCompoundDaqItems();
			for( int i=0; i< cditems.size(); i++)
			if( processKnobChanges( devName, (DataItem)cditems.get(i)))
				return true; // finish immediately
		}
		else
		if(item instanceof CompSetDeviceItem)
		if( devName.equalsIgnoreCase(((CompSetDeviceItem)item).getName()))
		{
			((CompSetDeviceItem)item).processSettings();
			return true;
		}
		return false;
    }
    
    /**
	 * Notification method of {@link DataSource} interface
	 * which would be called by job when a setting completes.
	 * It reports a disabled knob in debug mode.
	 *
	 * @return void
     */
    public void settingComplete(WhatDaq daq,
	                            int cmnstts,
	                            int stts,
	                            Date settled,
	                            CollectionContext ctx)
    {
		String key = daq.getDeviceName().trim().toUpperCase();
		debug("KnobUserSettingSource: setting complete for " + key);
		
		if (disabledKnobs.containsKey(key))
		{
			debug("KnobUserSettingSource: knob for " + key + " enabled");
		}
        super.settingComplete(daq,cmnstts,stts,settled,ctx);
    }

	/**
	 * creates and maintains the list of settable items,
	 * up to the knob limit.
	 *
	 * Recursive function.
	 *
	 * @param item  item which settabiality should be tested
	 * @return void
	 */
	protected void buildListOfSettableDevs(DataItem item)
	{
		// The limit is checked on entry and before every add or descent, so the list never exceeds
		// numberOfKnobsLimit. Example: one item with twelve settable devices keeps the first ten.
		if(item==null) return;
		if(mySettableDevs.size()>= numberOfKnobsLimit ) return;
		if(item instanceof AcceleratorDevicesItem)
		{
			Vector adevs = ((AcceleratorDevicesItem)item).getDevices();
			AcceleratorDevice ad;
			for ( int i=0; i< adevs.size(); i++)
			{
				if(mySettableDevs.size()>= numberOfKnobsLimit ) break;
				ad = (AcceleratorDevice)adevs.get(i);
				// Only devices that report isSetting become knobs.
				if(ad.isSetting()) mySettableDevs.add(ad);
			}
		}
		else
		if(item instanceof CompoundDaqItem)
		{
			Vector cditems = ((CompoundDaqItem)item).getCompoundDaqItems();
			for( int i=0; i< cditems.size(); i++)
			{
				if(mySettableDevs.size()>= numberOfKnobsLimit ) break;
				buildListOfSettableDevs((DataItem)cditems.get(i));
			}
		}
		else
		if(item instanceof CompSetDeviceItem)
			mySettableDevs.add(item);
	}
	
	/**
	 * main function to test facility.
	 */
	public static void main(String e[])
	{
		// make CompoundDaqItem for one compound setting device
		CompoundDaqItem allpurpose = null;
		allpurpose =  new CompoundDaqItem();
		AcceleratorDevicesItem singleDevices = null;
		singleDevices = new AcceleratorDevicesItem();

		CompSetDeviceItem scsdi =
		new CompSetDeviceItem(
			"zappa=Z:ACLTST+Z:JTEST1*0.5+Z:JTEST2*0.333;something;test;;" ,             
			new String[]{
				"Z:ACLTST=1*this",
				"Z:JTEST1=2*this",
				"Z:JTEST2=3*this"
			});

		singleDevices.addDevice(new AcceleratorDevice("Z:JTEST1",13,0,0, new SettingHolder(new Double(0.0))));
		singleDevices.addDevice(new AcceleratorDevice("Z:JTEST2",13,0,0, new SettingHolder(new Double(0.0))));
		singleDevices.addDevice(new AcceleratorDevice("Z:ACLTST",13,0,0, new SettingHolder(new Double(0.0))));

		allpurpose.addCompoundDaqItem(scsdi);

		// form usual event
		KnobSettingEvent oie = new KnobSettingEvent(); 

		// form disposition
		ModelDisposition mcd = 
		new ModelDisposition("MIRROR");

		// create job control object
		DaqJobControl jobControl = new DaqJobControl(null, null, null, true);

		// Default limits 0.0 to 100.0; the MIRROR model disposition receives the settings.
		KnobUserSettingSource kus = new KnobUserSettingSource();

		DaqJob mydefJob = null;
        try
        {
        	DaqUser user = new DaqUser("knobuser","daq-node.example");
        	mydefJob = new DaqJob(kus,mcd,allpurpose,oie,user,jobControl);
        	mydefJob.start();
        	mydefJob.waitForCompletion();
        }
		catch(AcnetException xx)
		{
			System.out.println("ParameterPageDisposition main: Starting the job: "+xx);
		}
		catch(RemoteException xx)
		{
			System.out.println("ParameterPageDisposition main: Starting the job: "+xx);
		}
		System.out.println("We have to finish now");
		// Forces the JVM to end once the test job has completed or failed to start.
		System.exit(0);
	}// end of main
	
	/**
	 * Returns class bugs state.
	 *
	 * @return  class bugs state
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Switches on/off the class bugs messaging.
	 *
	 * @param cB  set true for debugging messages
	 */
	public static void setClassBugs(boolean cB) {
		classBugs = cB;
	}
	
 	/**
	 * Returns some collected statistics.
	 */
	public static String reportStatistics()
	{
		// Counted before the report is built, so the very first report already shows
		// numReportStatistics: 1.
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		
		sb.append("\r\nKnobUserSettingSource statistics:");
		// Counters still at zero are left out of the report.
		if(numKnobNoLimit != 0) sb.append("\r\n\tnumKnobNoLimit: " + numKnobNoLimit);
		if(numKnobLimit != 0) sb.append("\r\n\tnumKnobLimit: " + numKnobLimit);
		if(numGetCalled != 0) sb.append("\r\n\tnumGetCalled: " + numGetCalled);
		if(numSetCalled != 0) sb.append("\r\n\tnumSetCalled: " + numSetCalled);
		if(numJobBegin != 0) sb.append("\r\n\tnumJobBegin: " + numJobBegin);
		if(numJobCancelNoSets != 0) sb.append("\r\n\tnumJobCancelNoSets: " + numJobCancelNoSets);
		if(numJobCancelInvalidItem != 0) sb.append("\r\n\tnumJobCancelInvalidItem: " + numJobCancelInvalidItem);
		if(numJobCancelInvalidDisposition !=0) sb.append("\r\n\tnumJobCancelInvalidDisposition: " + numJobCancelInvalidDisposition);
		if(numStartBelobog != 0) sb.append("\r\n\tnumStartBelobog: " + numStartBelobog);
		if(numSmallDisposition != 0) sb.append("\r\n\tnumSmallDisposition: " + numSmallDisposition);
		if(numSmallDispositionSetting != 0) sb.append("\r\n\tnumSmallDispositionSetting: " + numSmallDispositionSetting);
		if(lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if(numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");

		return sb.toString();
	}
	
	/**
	 * Clears the collected statistics.
	 */
	public static void clearStatistics()
	{
		// numReportStatistics is not reset here, so it keeps counting reports across clears.
		lastClearedStatistics = new Date();
		
		// for statistics
		numKnobNoLimit = 0;
		numKnobLimit = 0;
		numGetCalled = 0;
		numSetCalled = 0;
		numJobBegin = 0;
		numJobCancelNoSets = 0;
		numJobCancelInvalidItem = 0;
		numJobCancelInvalidDisposition = 0;
		numStartBelobog = 0;
		numSmallDisposition = 0;
		numSmallDispositionSetting = 0;
	}

// inner classes
	public class SmallDisposition extends MonitorChangeDisposition
	{
		private static final long serialVersionUID = 1L;

		public SmallDisposition() 
		{
			++numSmallDisposition;
		}

		public void setting(WhatDaq setDaq,int setStt,int status,Date readingTime,CollectionContext collectionContext,
			double changeValue)
		{
			++numSmallDispositionSetting;
			// Only settings with status 0 are mirrored; all others are ignored.
			if (status == 0)
			{
				String devName = setDaq.getDeviceName();
				Object Device=null; // for mySettableDevs devices
 				// A device name appears only once as an AcceleratorDevice knob, but every matching
 				// compound item receives the value.
 				for (int j=0; j<mySettableDevs.size(); j++)
				{
					Device = mySettableDevs.get(j);
					if (Device instanceof AcceleratorDevice)
					{
						if(devName.equalsIgnoreCase(((AcceleratorDevice)Device).getName()))
						{
							try
							{
								((AcceleratorDevice)Device).setting(new SettingHolder(new Double(changeValue)));
								debug("AD " + devName + " setting " + changeValue);
							}
							catch(Exception e)
							{
								pln("Got " + e);
							}
							// Also reached after a logged exception, so a failed update still ends
							// the search.
							break; // stop at the first matching device
						} // end of name comparison
					}
					else
					if (Device instanceof CompSetDeviceItem)
					{
						if(devName.equalsIgnoreCase(((CompSetDeviceItem)Device).getName()))
						{
							((CompSetDeviceItem)Device).setting(changeValue);
							debug("CSDI " + devName + " setting " + changeValue);
						}
					}
				}
			} // end of success setting
		} // end of setting method
	} // end of SmallDisposition
}
