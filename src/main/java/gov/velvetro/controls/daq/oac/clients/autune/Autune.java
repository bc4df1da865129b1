/*
 * Answers PRBSTS readings under the "AUTUNE" client with the last value set on the PRSET entry of
 * the same device name. After each download, entries whose SSDN has the value 1 above its low 16
 * bits get observers. PRSET observers store each setting's bytes and error in a per-name cache,
 * and PRBSTS observers overwrite each reading from that cache. A heartbeat thread, started by the
 * constructor, checks the cache every second and writes {1,0} to any PRSET entry whose cached
 * value is over a minute old. The cache has its own lock, clientTermination stops the thread, and
 * getAutune keeps one shared instance.
 */
package gov.velvetro.controls.daq.oac.clients.autune;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Autune extends OpenAccessClientStub implements Property.Constants
{
    static private boolean classBugs = false;
    static private int numReportStatistics = 0;
    static private int numDownloadComplete = 0;
    static private int numActivation = 0;
    static private int numTermination = 0;
    static private int numSettings = 0;
    static private int numBSTSReadings = 0;
    static private int numStale = 0;

    /**
     * Set lazily by getAutune; setClassBugs forwards terminal echo to this instance's log only
     * once it exists.
     */
    static private Autune instance = null;

    /**
     * Runs heartBeat until the stop flag is set or the thread is interrupted; clientTermination
     * interrupts and joins it.
     */
    private Thread heartBeat = new Thread(new Runnable()
    {
	public void run() {heartBeat();}
    }, "AUTUNE OAC heartBeat thread");

    public Autune()
    {
	super(OpenAccessHost.getClient("AUTUNE"));
	heartBeat.start();
    }

    static public synchronized Autune getAutune()
    {
	if (instance == null) instance = new Autune();
	return instance;
    }

    static public boolean isClassBugs()
    {
	return classBugs;
    }

    static public synchronized void setClassBugs(boolean v)
    {
	classBugs = v;
	// Changes an already open log; logs opened later pick up the flag in clientOpenLogFile.
	if (instance != null) instance.getClientLogFile().setTerminalEcho(v);
    }

    public static String reportStatistics()
    {
	// Incremented before building the text, so numReportStatistics is always listed, while other
	// counters appear only when non-zero.
	numReportStatistics++;
	StringBuffer s = new StringBuffer("\nOpenAccessClientStub Autune:");
	if(numDownloadComplete!=0) s.append("\n\tnumDownloadComplete: "+numDownloadComplete);
	if(numActivation!=0) s.append("\n\tnumActivation: "+numActivation);
	if(numTermination!=0) s.append("\n\tnumTermination: "+numTermination);
	if(numReportStatistics!=0) s.append("\n\tnumReportStatistics: "+numReportStatistics);
	if(numSettings!=0) s.append("\n\tnumSettings: "+numSettings);
	if(numBSTSReadings!=0) s.append("\n\tnumBSTSReadings: "+numBSTSReadings);
	if(numStale!=0) s.append("\n\tnumStale: "+numStale);
	return s.toString();
    }

    /**
     * Only statistics, entries and details affect the output; details is passed as all three
     * detail flags of listEntries.
     */
    public static String dumpPools(boolean s, boolean c, boolean e, boolean p,
            boolean entries, boolean statistics, boolean globals, boolean details)
    {
        StringBuffer sb = new StringBuffer("OpenAccessClient Autune[entries][details][stats]:");
        if (statistics)
        {
            sb.append("\n"+reportStatistics());
        }
        if (entries && instance != null)
        {
            sb.append("\n"+instance.getClientRepository().listEntries(true, details, details, details));
        }

        return sb.toString()+"\n";
    }

    public String clientStatistics()
    {
	return reportStatistics();
    }

    public OpenAccessClientLog clientOpenLogFile()
    {
	OpenAccessClientLog log = super.clientOpenLogFile();
	log.setTerminalEcho(classBugs);
	return log;
    }

    private synchronized void initialLog(String s)
    {
	getClientLogFile().initialReport(s);
    }

    private synchronized void updateLog(String s)
    {
	getClientLogFile().updateReport(s);
    }

    private synchronized void troubleLog(String s)
    {
	getClientLogFile().troubleReport(s);
    }

    private synchronized void finalLog(String s)
    {
	getClientLogFile().finalReport(s);
    }

    public DataSource getClientDownloadSource()
    {
	return null;
    }

    public void clientActivation()
    {
	numActivation++;
	initialLog("AUTUNE Activated");
    }

    static private String toHexString(long ssdn)
    {
	String s = "000000000000000" + Long.toHexString(ssdn);
	return s.substring(s.length()-16, s.length()).toUpperCase();
    }

    // Little-endian 8-byte value
    static private long toLong(byte[] data)
    {
        // Each byte is masked with 0xFFL so negative bytes don't sign-extend; e.g.
        // {0x2A,0,1,0,0,0,0,0} gives 0x1002A. Fewer than 8 bytes throws
        // ArrayIndexOutOfBoundsException.
        return (data[0]&0xFFL) + ((data[1]&0xFFL)<<8) +
               ((data[2]&0xFFL)<<16) + ((data[3]&0xFFL)<<24) +
               ((data[4]&0xFFL)<<32) + ((data[5]&0xFFL)<<40) +
               ((data[6]&0xFFL)<<48) + ((data[7]&0xFFL)<<56);
    }

    /**
     * Holds one setting's bytes and error code, timestamped when created.
     */
    private static class CachedSetting
    {
        public final byte[] data;
        public final int error;
        public final long timestamp;
        public CachedSetting(byte[] b, int err) { data = b; error = err; timestamp = System.currentTimeMillis(); };
    
        /**
         * Stale once more than 60000 ms have passed since construction.
         */
        public boolean isStale() {return timestamp+60000 < System.currentTimeMillis();}
    }

    /**
     * Keyed by device name. Download, setting observers, reading observers and the heartbeat all
     * use it, always while synchronized on the map itself.
     */
    private final Map<String, CachedSetting> cachedSettings = new HashMap<String, CachedSetting>();

    public void clientDownloadComplete(boolean additionalDownload)
    {
	numDownloadComplete++;

        StringBuffer msgBuffer = new StringBuffer();
	Iterator cdes = getClientRepository().getClientDataEntries();
	while(cdes.hasNext())
	{
	    OpenAccessClientData cde = (OpenAccessClientData)cdes.next();
	    // The SSDN bytes are read as a little-endian long; the hex form goes into the log line.
	    final long ssdn = toLong(cde.getDevice().getSSDN());
            final String name = cde.getDevice().getDeviceName();
	    final Property prop = Property.getProperty(cde.getDevice().getPropertyIndex());
	    msgBuffer.append("AUTUNE Handling: "+name+" "+prop+" " + toHexString(ssdn)+"\n");

	    // Keeps only SSDNs whose bits 16 to 63 equal 1, e.g. 0x1002A passes and 0x2002A is
	    // skipped. Skipped entries are still listed in the log message.
	    if ((ssdn>>>16) != 1) continue;

	    cde.clearDatabaseChange();
	    if (prop == PRSET)
	    {
		synchronized(cachedSettings)
		{
		    // Seeds the cache with two zero bytes and error 0, so a reading before any setting
		    // returns that. Each download reseeds it, and a repeated name overwrites.
		    cachedSettings.put(name, new CachedSetting(new byte[]{0,0}, 0));
		}
	        // Each setting replaces the cached value and restarts its 60 s staleness clock; the
	        // error is returned unchanged.
	        cde.addObserver(new AfterSetObserver() 
	        {
		    public int afterSettingData(OpenAccessClientData cde,
			WhatDaq setDaq,
			int error, int statusData, byte[] data, Date when)
	            {
			++numSettings;
		        synchronized(cachedSettings)
		        {
			    cachedSettings.put(name, new CachedSetting(data, error));
		        }
			return error;
	            }
		});
	    }
	    else if (prop == PRBSTS)
	    {
	        // Before a reading is returned, the cached data and error for the same name are
	        // written into the entry. With no cached value, the reading passes through untouched.
	        cde.addObserver(new BeforeReadObserver() 
	        {
		    public int beforeReturningData(DataEvent event, OpenAccessClientData cde,
			WhatDaq daq, int error, Date when)
		    {
			++numBSTSReadings;
		        CachedSetting cs = null;
		        synchronized(cachedSettings)
		        {
			    cs = cachedSettings.get(name);
		        }

		        if (cs != null)
		        {
			    cde.setData(true, cs.error, 0, cs.data, when, false);
			}
			return error;
		    }
		});
	    }
	}
        // All handled entries go into a single log update.
        updateLog(msgBuffer.toString()+"clientDownloadComplete");
    }

    private void heartBeat()
    {
	updateLog("AUTUNE OAC heartBeat thread starting");
	// Any exception, including the InterruptedException from sleep when clientTermination
	// interrupts, ends the loop.
	while(!getStop())
	{
	    try
	    {
		Thread.sleep(1000L);
		checkSettings();
	    }
	    catch(Exception e)
	    {
		break;
	    }
	}
        updateLog("AUTUNE OAC heartBeat thread stopping");
    }

    private void checkSettings()
    {
        List staleDeviceNameList = new LinkedList();
        // Stale names are collected under the lock and written afterwards, so setData runs without
        // holding the map lock.
        synchronized(cachedSettings)
        {
	    for (Map.Entry<String, CachedSetting> cs : cachedSettings.entrySet())
	    {
		if (cs.getValue().isStale())
		{
	        staleDeviceNameList.add(cs.getKey());
		}
	    }
	}

        for (Iterator sit = staleDeviceNameList.iterator(); sit.hasNext();)
        {
            // The name is looked up as a PRSET entry; if none exists, the name is skipped and not
            // counted.
            OpenAccessClientData cde = getClientRepository().getClientData((String)sit.next(), PRSET.asInt());
            if (cde != null)
            {
		numStale++;
		if (classBugs) updateLog("Stale Setting: "+cde.getDevice().getDeviceName());
		// Writes the bytes {1,0} with error 0, timestamped now.
		cde.setData(true, 0, 0, new byte[]{1,0}, new Date(), true);
	    }
        }
    }

    public void clientTermination()
    {
	numTermination++;
        // The flag is set before the interrupt so the loop can't carry on after a sleep finishes.
        // join then waits for the thread's last log line before the final report.
        setStop();
	heartBeat.interrupt();
	try
	{
	    heartBeat.join();
	}
	catch (InterruptedException e)
	{
	    // Restores the caller's interrupt status if it was interrupted while waiting.
	    Thread.currentThread().interrupt();
	}
	finalLog("AUTUNE Terminating");
    }

    /**
     * Guarded by the instance monitor through setStop and getStop, so the heartbeat thread sees
     * the change.
     */
    private boolean stop = false;
    private synchronized void setStop()
    {
	stop = true;
    }

    private synchronized boolean getStop()
    {
	return stop;
    }
}
