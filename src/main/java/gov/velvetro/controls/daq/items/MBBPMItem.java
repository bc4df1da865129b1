package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.MBIRMData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.util.Date;

/**
 * An item that collects MiniBooNE BPM data.
 * Data is returned by an MBBPMData object.
 */
public class MBBPMItem extends MBIRMItem {
    
    private static final long serialVersionUID = 1L;

    //
    // static data
    //

    /** The repetitive device short name */
    private static final String   repetitiveDevName = "E:MBBPMB";

    /** The one-shot device short name */
    private static final String   oneShotDevName = "E:MBBPMO";

    /** The repetitive device maximum buffer size */
    private static       int      repetitiveMaxSize;

    /** The one-shot device maximum buffer size */
    private static       int      oneShotMaxSize;

    static {
	// On failure with assertions disabled, both sizes stay 0. The constructor then computes (0 -
	// 4) / 128, which truncates to 0, so the pulse count becomes 0.
	try {
	    repetitiveMaxSize = ((Integer) DbServer.getDbServer("adbs").executeQuery("select b.size from accdb.device a, accdb.property b where a.di = b.di and b.pi = 12 and a.name = " + DbServer.PQLQuote(repetitiveDevName)).get(1)).intValue();
	    oneShotMaxSize    = ((Integer) DbServer.getDbServer("adbs").executeQuery("select b.size from accdb.device a, accdb.property b where a.di = b.di and b.pi = 12 and a.name = " + DbServer.PQLQuote(oneShotDevName)).get(1)).intValue();
	} catch (Exception e) {
	    assert false : "Unable to access database: " + e;
	}
    }

    //
    // public methods
    //

    /**
     * Constructs an item that can be used to acquire MiniBooNE BPM data. 
     * The data acquisition includes BPM data on all MiniBooNE BPMs. 
     * 
     * @param dataEvent the matching event for the acquisition
     * @param maxPulses the maximum number of pulses to return in a call to 
     *                  <i>getLastReading()</i>, limited by the device buffer size.
     */
    public MBBPMItem(final DataEvent dataEvent, 
		     final int       maxPulses) 
    {
	// Whole pulses that fit are (buffer size - 4) / 128. For example, a size of 1284 gives 10
	// pulses, so a maxPulses of 20 is cut to 10. The 128 passed last is the same divisor.
	super(dataEvent.isRepetitive()?repetitiveDevName:oneShotDevName, 
	      Math.min(maxPulses, ((dataEvent.isRepetitive()?repetitiveMaxSize:oneShotMaxSize) - 4) / 128),
	      128);
    }

    /** Equivalent to <tt>MBBPMItem(dataEvent, <i>Integer.MAX_VALUE</i>)</tt> */
    public MBBPMItem(final DataEvent dataEvent) 
    {
	// Integer.MAX_VALUE leaves the device buffer size as the only limit.
	this(dataEvent, Integer.MAX_VALUE);
    }
	
    /**
     * Return a MBBPMData object holding the supplied raw data.
     * 
     * @param rawData the returned data in raw form.
     * @param changed Whether the data has changed since the last call
     * @param now the (approximate) time that the data was returned.
     * 
     * @return The MBBPMData.
     */
    @Override
    protected MBIRMData buildMBIRMData(final byte[] rawData, final boolean changed, final Date now) 
    {	
	// This overload is chosen for raw data; the AcnetException overload below handles errors.
	return new MBBPMImplData(rawData, changed, this, now);
    }

    /**
     * Return a MBBPMData object holding the supplied error object.
     * 
     * @param e the AcnetException to be encapsulated.
     * @param changed Whether the data has changed since the last call
     * @param now the (approximate) time that the error object was created.
     * 
     * @return The MBBPMData.
     */
    @Override
    protected MBIRMData buildMBIRMData(final AcnetException e, final boolean changed, final Date now) 
    {	
	return new MBBPMImplError(e, changed, this, now);
    }
	
    //
    // testing method and related internal classes
    //	

    /**
     * A test method that takes the following arguments:
     * 
     * (arg 0) Execution engine IP name or address
     * (arg 1) DataEvent string, default is 'i' for immediate
     * (arg 2) 'count' or 'header' to print only summary info (optional), default is to print out all info
     */
    public static void main(String[] args) throws Exception 
    {
	// local class MyListener
	class MyListener implements FermiDataListener {
			
	    // private data
	    private final DataEvent dataEvent;
	    private final boolean   countOnly;
	    private final boolean   headerOnly;
			
	    // constructor
	    public MyListener(final DataEvent dataEvent, 
			      final boolean   countOnly,
			      final boolean   headerOnly) {
		this.dataEvent  = dataEvent;
		this.countOnly  = countOnly;
		this.headerOnly = headerOnly;
	    }
			
	    @Override
	    public void receiveFermiData(final Object source, 
					 final FermiData data) {
		if (countOnly || headerOnly) {
		    try {
			// An MBBPMImplError fails this cast, so the catch falls back to printing the whole
			// data object.
			MBIRMImplData mbData = (MBIRMImplData) data;
			System.out.print(((MBIRMItem) mbData.getDataItem()).device + ":" + mbData.getTimeStamp());
			if (!mbData.isChanged()) {
			    System.out.println("   No Change");
			} else {
			    System.out.println();
			    System.out.println(" Pulse Count: " + mbData.getPulseCt());
			    System.out.println("Pulse Length: " + mbData.getPulseLength());
			    if (headerOnly) {
				for (int i = 0; i < mbData.getPulseCt(); i++) {
				    System.out.println();
				    System.out.println("        Pulse: " + i);
				    System.out.println("         Date: " + mbData.getDate(i));
				    System.out.println("      Seconds: " + mbData.getSeconds(i));
				    System.out.println("        Nanos: " + mbData.getNanos(i));
				    System.out.println("         GPS1: " + mbData.getGPS1(i));
				    System.out.println("         GPS2: " + mbData.getGPS2(i));
				    System.out.println("Booster Event: " + Integer.toHexString(mbData.getBoosterEvent(i)));
				    System.out.println("     MI Event: " + Integer.toHexString(mbData.getMIEvent(i)));
				    System.out.println("  15 Hz count: " + mbData.getMI15HzCount(i));
				    System.out.println("     Delta 1F: " + mbData.getDelta1F(i));
				    System.out.println("     MI Pulse: " + mbData.getMIPulse(i));
				    System.out.println("     SC Pulse: " + mbData.getSCPulse(i));
				}
			    }
			}
		    } catch (Exception e) {
			System.out.println(data);
		    }
		} else {
		    System.out.println(data);
		}
		// For a one-shot event, the JVM exits after the first delivery.
		if (!dataEvent.isRepetitive()) System.exit(0);
	    }
			
	}
		
	// set DAQ context
	DaqUser           user = new DaqUser(null, args[0]);
		
	// use immediate event unless specified
	DataEvent dataEvent = DataEventFactory.stringToEvent((2 > args.length)?"i":args[1]);
	// Only a third argument of exactly "count" or "header" limits the output; anything else prints
	// the whole data object. Without a second argument, the event defaults to "i".
	boolean countOnly  = (3 > args.length)?false:"count".equals(args[2]);
	boolean headerOnly = (3 > args.length)?false:"header".equals(args[2]);
			
	// create item
	DaqDataItem item = new MBBPMItem(dataEvent);
    
	// add listener
	item.addFermiDataListener(new MyListener(dataEvent, countOnly, headerOnly));
    
	// start job
	new DaqJob(new AcceleratorSource(), new FermiDataDisposition(), item, dataEvent, user, null).start();
    }
}
