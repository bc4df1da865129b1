/*
 * Starts data acquisition jobs for the "BATCH" client from XML job files. On the first download it
 * hooks a ConsReseter on property 3 of U:O65RST and clears property 4 to two zero bytes. A user
 * setting of property 3 then asks the service for an additional download. On each download the
 * previous JobStarters are detached from their events, then every .xml file in the job directory
 * is parsed into source, destination, item and event. A new JobStarter observes each event. Each
 * time an event fires, its starter builds and starts a fresh DaqJob on a shared once-immediate
 * event. jobVector and thisClient are static, so the latest download and instance win.
 */
package gov.velvetro.controls.daq.oac.clients.batch;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.tools.JobEditor.JobSpec;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class Batch extends OpenAccessClientStub implements FileFilter
{
    static boolean classBugs = false;
    static int numReportStatistics = 0;
    static int numDownloadComplete = 0;
    static String XML_JOBFILE_SUFFIX = "xml";
    /**
     * Directory scanned for job files on every download.
     */
    static String JOBFILE_DIRECTORY = Monitor.fileDirectory("batchXMLFiles/");

    static int numInitiateDataCollection = 0;
    static int numCancelDataCollection = 0;
    static int statJobCompleted = 0;

    /**
     * Shared by every DaqJob a JobStarter starts, so each job runs once when started instead of on
     * the file's own event.
     */
    DataEvent onceEvent = new OnceImmediateEvent();
    ConsReseter resetDevice;
    /**
     * Replaced on each download; cancelAllJobsGoing detaches the previous contents first, and
     * dumpPools prints it. Null until the first download.
     */
    static Vector<JobStarter> jobVector;
    OpenAccessClientLog clientLog;
    DaqUser user = null;

    /**
     * The most recently constructed instance, used by dumpPools to list entries.
     */
    static Batch thisClient = null;

    public Batch(OpenAccessClient myClient)
    {
	super(myClient);
	thisClient = this;
	clientLog = getClientLogFile();
    }

    public static Batch getBatch()
    {
	OpenAccessClient myClient = OpenAccessHost.getClient("BATCH");
	return new Batch(myClient);
    }

    public void clientDownloadComplete(boolean additionalDownload)
    {
	numDownloadComplete++;

	// Only the first download installs the resetter, so later downloads don't add a second
	// observer.
	if (numDownloadComplete <= 1) {
	    String deviceName = "U:O65RST";
	    if(deviceName != null)
	    {
		// install some device observers.
		OpenAccessClientData myClientData =
		    getClientRepository().getClientData(deviceName, 3);
		if(myClientData!=null)
		{
		    // The resetter registers itself on the property 3 entry in its constructor.
		    resetDevice = new ConsReseter(this,myClientData);
		    myClientData = getClientRepository().getClientData(deviceName, 4);
		    if (myClientData != null) {
			// Property 4 is cleared only when the property 3 entry exists.
			myClientData.setData(false, 0, 0, new byte[2], new Date(), true);
		    }

		}
		else
		{
		    if (classBugs) System.out.println("Didn't make resetter ");
		}
	    }
	}
	
	// Only removes old starters from their events; DaqJobs already started are not stopped here.
	if (numDownloadComplete > 1) {
	    // Cancel any jobs that might be going from a previous configuration.

	    cancelAllJobsGoing();
	}
	// read XML job specs from one well-known directory.
	File batchFileDirectory = new File(JOBFILE_DIRECTORY);
	if (classBugs) System.out.println("Batch reading directory"+batchFileDirectory);
	
	// Uses accept below as the filter. listFiles returns null when the directory is missing or
	// unreadable, which becomes an empty list.
	File[] jobFiles = batchFileDirectory.listFiles(this);
	if (jobFiles == null) jobFiles = new File[0];
	
	// Sized to the file count, but files that fail to parse add no starter.
	jobVector = new Vector<JobStarter>(jobFiles.length);
 
	for (int i = 0; i < jobFiles.length; i++) {
	    // Each file has its own try, so one bad file doesn't stop the rest from loading.
	    try {
		initiateDataCollection(jobFiles[i]);
	    }
	    catch(Exception e)
	    {
		System.out.println("Batch OAC Exception processing job file.  Filename: " + jobFiles[i] + "  Exception:" + e);
	    }
	}	    
	System.out.println(this + " OAC Download complete" + numDownloadComplete);
    }

    
    /**
     * Expects the component objects in the order source, destination, DataItem, DataEvent. Wrong
     * types or fewer than four elements throw, and the download loop catches and logs that.
     */
    void initiateDataCollection(File xmlFile) {
	Object[] componentObject = null;
	int errCnt = 0;

	try {
	    // Parse failures are logged here and register nothing.
	    componentObject = new JobSpec(xmlFile).getComponentObjects();
	}
	catch (Exception e) {
	    System.out.println("Batch OAC Exception opening or reading job file.  Filename: " + xmlFile + "  Exception:" + e);
	    errCnt ++;
	}

	if (errCnt == 0 && componentObject != null) {
	    if (classBugs) {
		System.out.println("\nBATCH Job: " + xmlFile);
		for(int j = 0; j < componentObject.length; j++) {
		    System.out.println("\t" + componentObject[j]);
		}
		System.out.println("");
	    }

	    // kick start each of these.
	    DataSource dataSource = (DataSource) componentObject[1];
	
	    // An AcceleratorDisposition destination gets settings enabled before any job can write to
	    // it.
	    if (dataSource instanceof AcceleratorDisposition) {
		((AcceleratorDisposition)dataSource).enableSettings(true);
	    }
	    
	    DataEvent dataEvent = (DataEvent) componentObject[3];
	    JobStarter jobStarter = new JobStarter((DataSource) componentObject[0],
						   dataSource,
						   (DataItem) componentObject[2],
						    dataEvent);
	    
	    // Nothing starts now; the job begins when this event notifies its observers.
	    dataEvent.addObserver(jobStarter);
	    
	    jobVector.add(jobStarter); 
	}
    }

    /**
     * Keeps one job file's parts; every notification builds a new DaqJob from them.
     */
    class JobStarter implements DataEventObserver {
	DataSource source;
	DataSource dest;
	DataItem dataItem;
	DataEvent event;

	public JobStarter(DataSource s, DataSource d, 
			      DataItem item, DataEvent e)
	{
	    source = s;
	    dest = d;
	    dataItem = item;
	    event = e;
	}

	/**
	 * Only detaches from the event; a null event is skipped.
	 */
	void forget() {
	    if (event != null) {
		event.deleteObserver(this);
	    }
	}
    
	// called if the event is observable and has changed

	public void update(DataEvent data, DataEvent changedData)
	{
	    // start data collection.
	    if (classBugs) System.out.println("Batch OAC update method for event:" + data);

	    // Uses the shared once-immediate event and a new DaqJobControl, with the file's event
	    // serving only as the trigger.
	    DaqJob job =
		new DaqJob(source,
			   dest,
			   dataItem,
			   onceEvent,
				   DaqUser.get(),
				   new DaqJobControl());
	    
	    try {
		job.start();
		// Counted only if start returns without throwing.
		numInitiateDataCollection ++;
		if (classBugs) System.out.println("Batch job started " + job);	    
	    }
	    catch (Exception jsE) {
		System.out.println("Batch OAC Exception caught starting job.  Exception:" + jsE + "\n\t Job:" + this);
		jsE.printStackTrace();
	    }
	}
	public String toString() {
	    return "Batch Job info: \n" + 
		"\tSource: " + source +
		"\n\tDest: "   + dest +
		"\n\tItem:"    + dataItem +
		"\n\tEvent:"   + event;
	}
    }


    void cancelAllJobsGoing() {
	// cycle through jobs and cancel them.
	
	Enumeration jobsToCancel = jobVector.elements();
	
	while (jobsToCancel.hasMoreElements()) {
	    JobStarter thisJob = (JobStarter)jobsToCancel.nextElement();
	    try {
		// Counts every starter attempted, even if detaching it throws.
		numCancelDataCollection ++;
		thisJob.forget();
		if (classBugs) System.out.println("Batch job stopped.");
	    }
	    catch(Exception e) {
		System.out.println("Batch job" + thisJob + " Exception stopping job " + e);
		
	    }
	}
    }


    /**
     * Returns null for a null collection, otherwise each element's text followed by CRLF.
     */
    public static StringBuffer printC1(Collection<JobStarter> jobStarters)
    {
	if(jobStarters==null) return null;
	StringBuffer s = new StringBuffer();
	Iterator it = jobStarters.iterator();
        while(it.hasNext()) s.append(it.next()+"\r\n");
	return s;
    }
    public static String reportStatistics()
    {
	numReportStatistics++;
	StringBuffer s = new StringBuffer();
	s.append("\r\nBatch OAC:");
	if(numDownloadComplete!=0) s.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
	if(numInitiateDataCollection!=0) s.append("\r\n\tnumInitiateDataCollection: "+numInitiateDataCollection);
	if(numCancelDataCollection!=0) s.append("\r\n\tnumCancelDataCollection: "+numCancelDataCollection);
	// Always printed, even at zero, unlike the other counters.
	s.append("\r\n\tJobs Completed: "+statJobCompleted);
	if(numReportStatistics!=0) s.append("\r\n\tnumReportStatistics: "+numReportStatistics);
	return s.toString();
    }

/**
 * Only statistics, entries and details affect the output. With details on and no download yet,
 * printC1 returns null and StringBuffer appends "null".
 */
public static String dumpPools(boolean subscriptions, boolean clientNames, boolean cached, boolean pending,
            boolean entries, boolean statistics, boolean globals, boolean details)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("OpenAccessClient BATCH [entries][details][stats]:");
        if (statistics == true)
        {
            sb.append("\r\n"+reportStatistics());
        }
        if (entries == true && thisClient != null)
        {
            sb.append("\r\n"+thisClient.getClientRepository().listEntries(true, details, details, details));
        }

        sb.append("\r\n");

        if (details== true)
        {
            sb.append(printC1(jobVector));
        }

        return sb.toString();
    }

    public static void setClassBugs(boolean v)
    {
	classBugs =v;
    }

    public static boolean isClassBugs()
    {
	return classBugs;
    }

    /**
     * True only when the lower-cased suffix is "xml", e.g. "job.XML" passes while "xml" and "job."
     * fail.
     */
    public boolean accept(File pathName) {
	boolean ret = false;
	String suffix = getSuffix(pathName);
	if (suffix != null) {
	    ret = suffix.equals(XML_JOBFILE_SUFFIX);
	}
	return ret;
    }

    
    String getSuffix(File file) {
	String s = file.getPath();
	String suffix = null;

	int i = s.lastIndexOf('.');
	
	// The dot must follow at least one character and precede at least one, e.g. "/d/a.Xml" gives
	// "xml".
	if (i > 0 & i < s.length() - 1) {
	    suffix = s.substring(i+1).toLowerCase();
	}
	return suffix;
    }

    static public void main(String argv[])
    {
	System.out.println("Batch test ready to exit");
	// With no instance, the entries section is skipped.
	System.out.println("dumpPools: "+dumpPools(false, false, true, true,
            true, true, true, true));
    }

    /**
     * The constructor adds this object as an observer of the given entry, so constructing it is
     * enough to hook the device.
     */
    class ConsReseter implements AfterUserSettingObserver {
	OpenAccessClientStub myCaller;
      public ConsReseter(OpenAccessClientStub parm1,OpenAccessClientData parm2)
	{
          myCaller = parm1;
	  parm2.addObserver(this);
	}
        public int  afterUserSettingData(OpenAccessClientData clientDataEntry,
                                         WhatDaq whatDaq,
                                         int taskId,
                                         int dataSize,
                                         byte[] data,
                                         Date when)
	  {
           // Only a user setting of property 3 asks the client's service for an additional
           // download; other settings are ignored and 0 is always returned.
           if(whatDaq.getPropertyIndex()==3)
	    {
	      if (classBugs) System.out.println("BATCH OAC reset!");
	      myCaller.getClientDownloadSource();
	      OpenAccessClientService services =
		OpenAccessClientService.getOpenAccessClientService(myCaller.getClient());
	      services.additionalDownload(null, true);
	    }
	  return 0;
	}
    }
}
