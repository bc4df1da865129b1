/*
 * Builds a data-acquisition job from slash-separated request strings for the event, the item and
 * the properties, and starts it against either the accelerator or a model file. Callers can then
 * wait on the job, cancel it, or render what it has collected as an XML document. Collected values
 * live in the disposition's sorted map, keyed by String[]{device, property}. The item parsers fill
 * device2id with the devices and their ids, and addMapToRoot walks that map to group each device's
 * rows. A constructor runs startJob, which must come before any wait, getXMLData, cancelJob or
 * clear call, since those use job and disp.
 */
package gov.velvetro.controls.webapps.ReadingJob;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ModelSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataItem;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

///////////////////////////////////////////////////////////////////////////////////////////////
// This opens "jobs" and keeps track of them; they may be repetitive or one-shot.  If it's a
// repetitive job one can look at the table filled in so far.
///////////////////////////////////////////////////////////////////////////////////////////////

public class ReadingJob implements Serializable
{
    /**
     * Maps each requested device string to its id and is filled by the item parsers in startJob.
     * It is transient, so it comes back null after deserialization, as does every other transient
     * field here; subpageTitle is the only instance field that survives.
     */
    transient HashMap device2id = new HashMap();
    
    public ReadingJob(String parmADBSUser, String parmADBSPass,
		      String reposslash_event, String reposslash_item,
		      DaqUser parm_user
		      )
    {
        // The credentials must be set before startJob, because a "PP," item lookup reads ADBSUser
        // and ADBSPass.
        ADBSUser = parmADBSUser;
        ADBSPass = parmADBSPass;
        user = parm_user;
	// Passes "R" as the property list and no model file, so this job reads from an
	// AcceleratorSource.
	startJob(reposslash_event, reposslash_item, "R");
	pln("debug 1: ADBSUser=" + parmADBSUser);
    }
    
    public ReadingJob(String parmADBSUser, String parmADBSPass,
		      String reposslash_event, String reposslash_item,
		      String reposslash_props,
		      DaqUser parm_user,
		      String ModelFileName // null to not use model DB
	)
    {
        ADBSUser = parmADBSUser;
        ADBSPass = parmADBSPass;
        user = parm_user;
	startJob(reposslash_event, reposslash_item, reposslash_props, ModelFileName);
	pln("debug 2: ADBSUser=" + parmADBSUser);
    }
    
    transient DataEvent event = null;
    transient DataItem item = null;
    transient DataSource source = null;
    transient ReadingJobDisposition disp = null;
    transient DaqJob job = null;
    transient DaqUser user = null;
    transient Thread waitObject = null;
    transient int count = 0;

    static final int RR = 0;
    static final int PR = 1;
    static final int RS = 2;
    static final int PS = 3;
    static final int RStat = 4;
    static final int Readings = 5;
    static final int Settings = 6;
    static final int Status = 7;
    static final int Min = 8;
    static final int Max = 9;
    static final int AA = 10;
    static final int Tol = 11;
    static final int Nom = 12;
    static final int RMin = 13;
    static final int RMax = 14;
    static final int RTol = 15;
    static final int RNom = 16;

    static final int AMOUNT = 29;

    /**
     * A missing event counts as one-shot, and a DefaultDataEvent always counts as repetitive,
     * whatever isRepetitive would say.
     */
    public boolean isOnce() 
    {
	if (event == null)
	    return true;

	if (event instanceof DefaultDataEvent)
	    return false;

	return ! event.isRepetitive() ;
    }

    public void waitForJobEnd()
    { 
	try {
	    // A one-shot job blocks until it finishes; any other job only waits for setup and then
	    // pauses 250 ms so the first callbacks can land before the caller reads values.
	    if (isOnce() && job.stillExists())
	    {
		System.out.println("before waitForCompletion");
		job.waitForCompletion();
		System.out.println("after waitForCompletion");
	    }
	    else
	    {
		job.waitForSetup();
		Thread.currentThread().sleep(250);
	    }
	} 
	catch (Exception x) 
	{
	    x.printStackTrace();
	}
    }

    public void waitForRepetetiveComplete() 
    { 
	try 
	{
	    if (isOnce() && job.stillExists())
	    {
		System.out.println("before waitForCompletion");
		job.waitForCompletion();
		System.out.println("after waitForCompletion");
	    }
	    else
	    {
		// The wait happens only while the disposition still counts outstanding devices; the count
		// starts at the device total in startJob.
		if (disp.getCount() > 0) 
		{
		    synchronized (this) 
		    {
			// wait needs this object's monitor, hence the synchronized block. This object is the
			// one handed to disp.setWaitObject, so a notify on it can end the wait before the 2.5
			// s timeout.
			wait(2500);
		    }
		}
	    }
	} 
	catch (Exception x) 
	{
	    x.printStackTrace();
	}
    }

    public static void pln(String s)
    {
	System.out.println(s);
    }

    // Credentials handed to the PP item lookup.
    protected transient String ADBSUser = null, ADBSPass=null; 

    /**
     * Flags for which properties the output needs, parsed from the property string and shared with
     * the disposition and the item builders.
     */
    protected transient boolean [] need = null;

    public void startJob(String reposslash_event, String reposslash_item, String reposslash_props)
    {
	startJob(reposslash_event, reposslash_item, reposslash_props, (String)null);
    }

    public void startJob(String reposslash_event, String reposslash_item, String reposslash_props, String ModelFileName)
    {
	pln("startJob evt=" + reposslash_event + " itm=" + reposslash_item + " props=" + reposslash_props);

	// A null model file name selects the live accelerator; any other name reads from that model
	// file.
	this.source = ModelFileName == null ? new AcceleratorSource() : new ModelSource(ModelFileName);

	// The disposition is created before the item is parsed, because the item builders write into
	// its values map.
	disp = new ReadingJobDisposition();

	this.event = RJUtilities.parseDataEvent(reposslash_event);
	// this is the list of what properties are needed for output of collected data.
	this.need = RJUtilities.parseProperties(reposslash_props);
	// need must be set before the item is built, because the item builders take it as an argument.
	this.disp.setWhatNeeded(this.need);

	if (reposslash_item.startsWith("PP,"))
	{
	    // the last entry is the page title, the rest are devices
	    String [] svals = RJUtilities.parsePPItem(reposslash_item, ADBSUser, ADBSPass);
	    // For example, four returned strings give three devices, svals[0..2], and take svals[3] as
	    // the page title.
	    subpageTitle = svals[svals.length-1];
	    String [] devs = new String[svals.length-1];
	    System.arraycopy(svals, 0, devs, 0, devs.length);
	    
	    this.item = RJUtilities.itemFromArray(devs, this.need, this.device2id, this.disp.getValues());
	}
	else
        {
	    this.item = RJUtilities.parseItem(reposslash_item, this.need, this.device2id, this.disp.getValues());
	}


	// If any part fails to parse, job stays null; getXMLData then reports "dead_job" and cancelJob
	// skips stopping.
	if (this.item == null || this.event == null || this.disp == null)
        {
            job = null; // request could not be turned into a job
        }
        else 
        {
            disp.setWaitObject(this);
            // The cast requires the parsed item to be an AcceleratorDevicesItem, and the count
            // starts at its number of devices.
            disp.setCount(((AcceleratorDevicesItem) item).getDevices().size());
            job = new DaqJob(source, new DelegatingCallbackDisposition(disp), item, event, user, null);

            try 
            {
		job.start();
		pln("jobstarted ... ");
	    } 
	    catch (Exception x)
            {
		x.printStackTrace();
	    }

            try 
            { 
		job.waitForSetup(); 
	    } 
	    catch (Exception x) {
		x.printStackTrace();
            }
        }
    }

    public void cancelJob()
    {
	try {
	    // job is set to null only if stop and waitForCompletion do not throw; after an exception
	    // it keeps its old value.
	    if (job != null && job.stillExists())
            {
		job.stop();
		job.waitForCompletion();
	    }
	    job = null;
        }
	catch (Exception exe) 
            {
                exe.printStackTrace();
            }

	// The user's resources are released only when it has no jobs left; a null user is reported as
	// 0 jobs but nothing is released.
	if (user == null || user.jobList().size() != 0)
          {
              pln("NOT releasing resources, joblist.size() = " + (user == null ? 0 : user.jobList().size()));
          }
	else
          {
              pln("releasing resources");
              user.releaseResources();
          }
    }

    public void addMapToRoot(Element root, SortedMap sortme, boolean use_nan, boolean use_short_name, boolean small)
    {
	// An empty map leaves root with no data children.
	if (sortme.size() == 0)
	    return;

        // Copying into a TreeMap from a SortedMap keeps that map's comparator, which the String[]
        // keys need, since arrays are not Comparable.
        SortedMap sm = new TreeMap(sortme);

	// one "data" element per device
	for (Iterator iter = device2id.keySet().iterator(); iter.hasNext(); )
	{
	    String key = (String) iter.next();
	    String devid = device2id.get(key).toString();

            // Picks the entries that sort between {key, ""} and {key, "zzz..."}; with a comparator
            // ordering by device and then by property, these are this device's rows.
            SortedMap sm2 = sm.subMap(new String[] { key, "" }, new String[] { key, "zzzzzzzzzzzzzzzzzz" });

	    if (sm2.size() == 0)
		continue;

	    // there is at least one actual row.
	    Element element1 = new Element("data");

	    // The device name is taken up to the first '>', '[' or '('; for "I:IP3091[2]" that is
	    // "I:IP3091". The di, description and node lookups below use that base name, while the
	    // rows use the full key.
	    StringTokenizer st = new StringTokenizer(key, ">[(");

	    String fillInName = st.nextToken();
	    String fillInDesc = "" + sm.get(new String[] { fillInName, "di" });
	    String fillInDecs = "" + sm.get(new String[] { fillInName, "description" });
	    String fillInNode = "" + sm.get(new String[] { fillInName, "node" });

	    element1.setAttribute("device", key);
	    element1.setAttribute("id", devid);
	    element1.setAttribute("di", fillInDesc);
	    element1.setAttribute("description", fillInDecs);
	    element1.setAttribute("node", fillInNode);
            // The offset is the text between the brackets, so "I:IP3091[2]" gets offset="2". It is
            // set only when the '[' is not the first character.
            if (key.indexOf('[') > 0)
                element1.setAttribute("offset", key.substring(key.indexOf('[') + 1, key.indexOf(']')));

	    root.addContent(element1);

	    for (Iterator iter1 = sm2.keySet().iterator(); iter1.hasNext(); )
	    {
		String key1[] = (String[]) iter1.next();
		Element w = null;
                String units = null;
		
		// Property names are matched without regard to case, and each one selects the XML tag.
		// Only readings, primReadings, settings and primSettings look up units, under
		// "<prop>Units".
		if (key1[1].equalsIgnoreCase("r"))
		{
		    w = new Element("readings");
		    units = (String) sm2.get(new String[] { key, "rUnits" });
		} else if (key1[1].equalsIgnoreCase("pr"))
		{
		    w = new Element("primReadings");
		    units = (String) sm2.get(new String[] { key, "prUnits" });
		} else if (key1[1].equalsIgnoreCase("rr"))
		{
		    w = new Element("rawReadings");
		} else if (key1[1].equalsIgnoreCase("rrhex"))
		{
		    w = new Element("rawReadingsHex");
		} else if (key1[1].equalsIgnoreCase("s"))
		{
		    w = new Element("settings");
		    units = (String) sm2.get(new String[] { key, "sUnits" });
		} else if (key1[1].equalsIgnoreCase("ps"))
		{
		    w = new Element("primSettings");
		    units = (String) sm2.get(new String[] { key, "psUnits" });
		} else if (key1[1].equalsIgnoreCase("rs"))
		{
		    w = new Element("rawSettings");
		} else if (key1[1].equalsIgnoreCase("rshex"))
		{
		    w = new Element("rawSettingsHex");
		} else if (key1[1].equalsIgnoreCase("stat"))
		{
		    w = new Element("Status");
		} else if (key1[1].equalsIgnoreCase("rstat"))
		{
		    w = new Element("rawStatus");
		} else if (key1[1].equalsIgnoreCase("min"))
		{
		    w = new Element("min");
		} else if (key1[1].equalsIgnoreCase("max"))
		{
		    w = new Element("max");
		} else if (key1[1].equalsIgnoreCase("nom"))
		{
		    w = new Element("nom");
		} else if (key1[1].equalsIgnoreCase("tol"))
		{
		    w = new Element("tol");
		} else if (key1[1].equalsIgnoreCase("rmin"))
		{
		    w = new Element("rmin");
		} else if (key1[1].equalsIgnoreCase("rmax"))
		{
		    w = new Element("rmax");
		} else if (key1[1].equalsIgnoreCase("rnom"))
		{
		    w = new Element("rnom");
		} else if (key1[1].equalsIgnoreCase("rtol"))
		{
		    w = new Element("rtol");
		} else if (key1[1].equalsIgnoreCase("pmin"))
		{
		    w = new Element("pmin");
		} else if (key1[1].equalsIgnoreCase("pmax"))
		{
		    w = new Element("pmax");
		} else if (key1[1].equalsIgnoreCase("pnom"))
		{
		    w = new Element("pnom");
		} else if (key1[1].equalsIgnoreCase("ptol"))
		{
		    w = new Element("ptol");
		} else if (key1[1].equalsIgnoreCase("aa_active"))
		{
		    w = new Element("aa_active");
		} else if (key1[1].equalsIgnoreCase("aa_bad"))
		{
		    w = new Element("aa_bad");
		} else if (key1[1].equalsIgnoreCase("aa_abort"))
		{
		    w = new Element("aa_abort");
		}
		// ignore unwanted things
		else
		    continue;
		
		w.setAttribute("id", devid + "_" + key1[1]);
                if (units != null)
                    w.setAttribute("units", units);
		// The cell value is read from the full copy sm by the row's own key.
		RJUtilities.fillCell(w, sm.get(key1), use_nan, use_short_name, small);
		
		if (key1[1].equalsIgnoreCase("stat") && sm.containsKey(new String[] {key1[0], "stat_colors"}))
		    w.setAttribute("status_colors", (String) sm.get(new String[]{key1[0], "stat_colors"}));

                // raw.contains is case-sensitive, unlike the tag matching above, so only
                // lower-case raw property names pick up raw_length from the "<prop>_length" entry.
                if (raw.contains(key1[1]) && sm.containsKey(new String[] {key1[0], key1[1] + "_length"}))
		    w.setAttribute("raw_length", (String) sm.get(new String[]{key1[0], key1[1] + "_length"}));

		element1.addContent(w);
	    }
	}
        // This clears only the local copy; the disposition's own values map is untouched.
        sm.clear();
    }
    /**
     * Names the raw properties that can carry a raw_length attribute.
     */
    static Set raw = new HashSet(Arrays.asList(new String[] { "rr", "rrhex", "rs", "rshex", "rmin", "rmax", "rtol", "rnom" }));

    public Document getXMLData() 
    { 
	return getXMLData(false, false, false); 
    }

    public Document getXMLData(boolean use_nan, boolean use_short_name, boolean small)
    {
	if (disp == null)
	    return null;

	// If startJob could not build a job, this returns an empty "dead_job" document with no values.
	if (job == null)
            return new Document(new Element("dead_job")); 

	Document doc = null;
	Element root = null;
	
        try 
	{
	    // A job that has ended, or whose existence check throws, is reported with a "dead_job"
	    // root. In the first case the collected values are still added below.
	    if (job.stillExists())
		root = new Element("rjroot");
	    else
		root = new Element("dead_job");
        } catch (Exception exe) { return new Document(new Element("dead_job")); }
	
	int i = 0;
	
	addMapToRoot(root, disp.getValues(), use_nan, use_short_name, small);
        root.setAttribute("title", subpageTitle);
            
	return new Document(root);
    }
    
    /**
     * Stays "readingJob" unless a "PP," item supplies a page title.
     */
    String subpageTitle = "readingJob";

    public static void main(String [] args)
    {
        try 
	{
	    // Runs a one-shot read of a single device with all properties against the accelerator,
	    // waits for it to finish, and prints the XML.
	    ReadingJob rj = new ReadingJob("guest", "", "once", "I:IP3091", "all", new DaqUser("guest","daq-client.example"), null);
            rj.waitForJobEnd();
                
            XMLOutputter xmlo = new XMLOutputter();
            xmlo.setTextNormalize(true);
            xmlo.setIndent(4);
            xmlo.setNewlines(true);
            xmlo.output(rj.getXMLData(), System.out);
	    
        } 
	catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public void clear()
    {
        // This clears the disposition's values directly, so it needs disp to be non-null, that is,
        // startJob must have run.
        cancelJob();
        device2id.clear();
        disp.values.clear();
    }
}
