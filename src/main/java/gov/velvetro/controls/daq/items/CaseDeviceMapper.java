/*
 * Loads measurement cases and the devices they sample from a case table and several scalar and
 * snapshot views, and turns them into per-usage lookup structures. initialize runs the queries,
 * numbers every distinct event specification, fills one array of parallel lists per usage,
 * resolves device indices to names and builds one scalar device object per distinct device
 * setting. createSnaps and createFTP must come after initialize and call it themselves. They reuse
 * the sorted key sets it builds to group the cases that share a device setting, then add one
 * snapshot or fast-time-plot request per group. All three methods share the usages structure, the
 * event index maps and the complains buffer, and skip work through per-usage flag arrays.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.FastTimePlotSpecificationEvent;
import gov.velvetro.controls.daq.events.SnapShotSpecificationEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.StateTransitionTrigger;
import gov.velvetro.controls.daq.snap.Trigger;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;

public class CaseDeviceMapper implements DbServer.Constants {
	
	/**
	 * Keeps the low 27 bits of the atom index, e.g. (3 << 27) | 42 gives 42; the result is never
	 * negative.
	 */
	static int extractDiFromAtomIndex(int atomIndex) {
		return atomIndex & 0x07FFFFFF;
	}
	/**
	 * Arithmetic shift that keeps the bits above bit 26, e.g. (3 << 27) | 42 gives 3; an atom
	 * index with bit 31 set yields a negative value.
	 */
	static int extractPiFromAtomIndex(int atomIndex) {
		return atomIndex >> 27;
	}
	/**
	 * Indexed by usage_no - 1; each element is an array of numberOfLists lists addressed by the
	 * constants below, or null for a usage with no case rows.
	 */
	public ArrayList<ArrayList[]> usages = null;
	/**
	 * Per zero-based usage, the order_no of the first case row read, or -1 if the usage had no
	 * rows; only ten usages fit.
	 */
	protected int[] firstCaseNo = new int[10];
	/**
	 * Slots of a usage's list array. caseName through concurrent, suppressed and arm1 through set2
	 * hold one entry per case, in case order. scNames, snapNames and ftpNames hold one inner list
	 * per case. scDevices, snapDevices and ftpDevices hold device objects for the whole usage.
	 */
	public static final int caseName     = 0;
	public static final int collMult     = 1;
	public static final int setMult      = 2;
	public static final int concurrent   = 3;
	public static final int scNames      = 4;
	public static final int scDevices    = 5;
	public static final int snapNames    = 6;
	public static final int snapDevices  = 7;
	public static final int arm1         = 8;
	public static final int arm2         = 9;
	public static final int disarm1      = 10;
	public static final int disarm2      = 11;
	public static final int end1         = 12;
	public static final int end2         = 13;
	public static final int set1         = 14;
	public static final int set2         = 15;
	public static final int ftpDevices   = 16;
	public static final int ftpNames     = 17;
	public static final int suppressed   = 18;
	/**
	 * Length of each usage's list array; it must stay one above the highest slot constant.
	 */
	public static final int numberOfLists= 19;

    public CaseDeviceMapper() {
    	this(0, false);
    }

    /**
     * Parses the fixed test snapshot and fast-time-plot specifications, then loads the given
     * usage; if a parse fails the trace is printed and that test field stays null.
     */
    public CaseDeviceMapper(int usageNo, boolean testMode) {
        try {
			testSnapShotSpecificationEvent =
				(SnapShotSpecificationEvent) DataEventFactory.stringToEvent("f,type=snp,rate=20,dur=10.0,npts=200,pref=none,smpl=p;trig=e,2,0;rearm=false,dly=null,nmhr=-1");
			testFastTimePlotSpecificationEvent = 
			    (FastTimePlotSpecificationEvent) DataEventFactory.stringToEvent("f,type=ftp,rate=15.0,dur=10.0;trig=e,2,0;rearm=false,dly=null,nmhr=-1");
		}
        catch (Exception e) {
        	e.printStackTrace();
 		}
        initialize(usageNo, testMode);
    }
    
    public static void pln(Object o){
        System.out.println(o);
    }  
    
    /**
     * Collects parse, lookup and adjustment messages from all phases; initialize clears it
     * whenever it reloads.
     */
    protected StringBuffer complains= new StringBuffer();

    protected void cAppend(Object o){
        complains.append(o);
    }  
    protected void cAppend(int n){
        complains.append(n);
    }  
    protected void cAppend(String s){
        complains.append(s);
    }  
    
    /**
     * Orders int arrays lexicographically, with a shorter array first when it is a prefix of the
     * other, e.g. {1,2} < {1,2,0} and {1,3} > {1,2,9}. The sorted key sets rely on this for their
     * range queries.
     */
    public static class IntArrayComparator implements Comparator<Object> {
    	public int compare(Object o1, Object o2) {
    		int[] ints1 = (int[])o1;
    		int[] ints2 = (int[])o2;
    		for (int i = 0; i < ints1.length && i < ints2.length; i ++)
    			if (ints1[i] < ints2[i]) 
    				return -1;
    			else if (ints1[i] > ints2[i]) 
    				return 1;
    		if (ints1.length < ints2.length)
    			return -1;
    		if (ints2.length < ints1.length)
    			return 1;
    		return 0;
    	}	
        public boolean equals(Object obj) {
        	return (obj instanceof IntArrayComparator);
        }
    }
 
    /**
     * Orders strings by compareToIgnoreCase, so keys differing only in letter case are treated as
     * one key.
     */
    public static class CaseInsensitiveComparator implements Comparator<Object> {
    	public int compare(Object o1, Object o2) {
    		return ((String)o1).compareToIgnoreCase((String)o2);
    	}	
        public boolean equals(Object obj) {
        	return (obj instanceof IntArrayComparator);
        }
    }

    protected int eventsCount= 0;
    /**
     * Maps each distinct event specification string to a sequence number; the case-insensitive
     * TreeMap set up in initialize makes strings differing only in case share a number.
     */
    protected Map<String, Integer> event2index= null;
    /**
     * Reverse of event2index, giving the original spec string for a number.
     */
    protected HashMap<Integer, String> index2event= null;
    /**
     * Holds the parsed event for each spec number.
     */
    protected HashMap<Integer, DataEvent> index2DataEvent= null;
    /**
     * Snapshot keys {usage, devIndex, propertyIndex, pretriggered, eventsIndex, arrayIndex,
     * orderNo}, sorted so that all cases for one device setting are adjacent.
     */
    protected TreeSet<int[]> usageSnapCaseNo = null;
    /**
     * The same key layout as usageSnapCaseNo, for fast-time-plot rows.
     */
    protected TreeSet<int[]> usageFTPCaseNo = null;
    
    /**
     * One flag per usage number 0 to 10, where entry 0 means every usage was loaded; a usage
     * number outside that range throws ArrayIndexOutOfBoundsException.
     */
    protected boolean[] initialized = new boolean[]{
    		false, false, false, false, false, false, false, false,
    		false, false, false
    }; 
    
    /**
     * Rebuilds all state for one usage, or for every usage when usageNo is 0. It reads cases, then
     * event specs, then scalar, snapshot and FTP rows, and last replaces the device indices
     * gathered in the per-case lists with names.
     */
    @SuppressWarnings("unchecked") public void initialize(int usageNo, boolean testMode) {
    	// Once all usages are loaded, no single usage is loaded again, and the usage loaded last
    	// is not reloaded.
    	if (initialized[0] || initialized[usageNo])
    		return;
    	
    	// Loading one usage discards what was loaded before, so only the current usage keeps its
    	// flag set.
    	Arrays.fill(initialized, false);
    	// The request flags are cleared because usages is rebuilt below and any requests created
    	// earlier are dropped with it.
    	Arrays.fill(snapsCreated, false);
    	Arrays.fill(ftpCreated, false);
    	initialized[usageNo] = true;
        complains.delete(0, complains.length());	
    	Arrays.fill(firstCaseNo, -1);
        usages = new  ArrayList<ArrayList[]>();
    	HashMap deviceNames = new HashMap();
    	event2index= new TreeMap<String, Integer>(new CaseInsensitiveComparator());
    	index2event= new HashMap<Integer, String>();
    	index2DataEvent= new HashMap<Integer, DataEvent>();
        IntArrayComparator iaComparator = new IntArrayComparator();
    	// Scalar keys {usage, devIndex, propertyIndex, length, offset, eventsIndex, orderNo}, used
    	// later to find every case that samples the same scalar setting.
    	TreeSet scalarKeys = new TreeSet(iaComparator);
    	usageSnapCaseNo = new TreeSet<int[]>(iaComparator);
    	usageFTPCaseNo = new TreeSet<int[]>(iaComparator);
    	
  	    ResultSet drs = null;
    	
    	// Column names, paired by position with the slot constants in eventsIdx; both arrays must
    	// keep the same order.
    	String[] events1= new String[] {
   		   "arm1", "arm2", "dis_arm1", "dis_arm2", "end1", "end2", "set1", "set2"
    	};
    	int[] eventsIdx= new int[] {
   		   arm1, arm2, disarm1, disarm2, end1, end2, set1, set2
    	};
    	// Maps case_no to order_no. Later rows whose case_no is absent, for example a case outside
    	// the queried usage, are skipped.
    	Map caseToSNo = new HashMap();
    	StringBuilder caseQuery = new StringBuilder("SELECT DISTINCT * FROM srdb.case_table");
    	try{
    		if (usageNo != 0)
    			caseQuery.append(" WHERE ").append("usage_no=").append(usageNo);
    		// Ordering by order_no lets firstCaseNo record the lowest order_no and appends cases
    		// to each list in that order.
    		caseQuery.append(" ORDER BY usage_no, order_no");
	        drs= DbServer.getPostgreSQLServer("srdb").executeQuery(caseQuery.toString());
	        while (drs.next()){
	        	int caseNoId = drs.getInt("case_no");
	        	int orderNo = drs.getInt("order_no");
	        	caseToSNo.put(caseNoId, orderNo);	        	
	        	boolean notSelected = drs.getInt("suppress") != 0;
	        	// usage_no is 1-based in the table; the list position is 0-based.
	        	int usageNo_1 = drs.getInt("usage_no") - 1;
	        	// Pads with nulls so that usages missing from the result set still occupy their
	        	// positions.
	        	while (usages.size() <= usageNo_1)
	        		usages.add(null);
	        	ArrayList[] lists = null;
	        	if (usages.get(usageNo_1) == null) {
	        		lists = new ArrayList[numberOfLists];
	        		for (int i = 0; i < numberOfLists; i++)
	        			lists[i] = new ArrayList();
	        		usages.set(usageNo_1, lists);
	        	}
	        	else
	        		lists = usages.get(usageNo_1);
	        	if (firstCaseNo[usageNo_1] == -1)
	        		firstCaseNo[usageNo_1] = orderNo;
	        	lists[caseName].add(drs.getString("name"));
	        	lists[collMult].add(new Boolean(drs.getInt("multiple_collections") == 1));
	        	lists[setMult].add (new Boolean(drs.getInt("multiple_sets") == 1));
	        	lists[concurrent].add(new Boolean(drs.getInt("concurrent_ok") == 1));
                // One holder for each case - we'll add device names or describe errors
	        	lists[scNames].add(new ArrayList());
                // One holder for each case - we'll add device names or describe errors
	        	lists[snapNames].add(new ArrayList());
                // One holder for each case - we'll add device names or describe errors
	        	lists[ftpNames].add(new ArrayList());
	        	lists[suppressed].add(new Boolean(notSelected));
	        	// Each case adds exactly one entry per event slot, a parsed event or null, so that
	        	// slot lists stay aligned with caseName by position.
	        	for (int i = 0; i < events1.length; i++) {
	        		String eventStr = drs.getString(events1[i]);
	            	try {
	                    // Try to translate
		                if  (!notSelected && !eventStr.trim().equals(""))
		        	        lists[eventsIdx[i]].add(DataEventFactory.stringToEvent(eventStr));
		                else // Event is suppressed or missing. Fill the placeholder.
		        	        lists[eventsIdx[i]].add(null);
	            	}
	            	catch (java.text.ParseException e) {
	            		// A failed parse still adds a null placeholder; a NULL column reaches this
	            		// catch-all through the NullPointerException from trim.
	            		lists[eventsIdx[i]].add(null);
	            		cAppend("Parse exception "); cAppend(e);
	            		cAppend(" in DataEventFactory.stringToEvent(event) for ");
	            		cAppend(eventStr); cAppend(" usage "); cAppend(usageNo_1 + 1);
	            		cAppend(" for case "); cAppend(drs.getString("name"));
	            		cAppend(" "); cAppend(events1[i]); cAppend("\r\n");
	                }
	            	catch (Exception e) {
	            		lists[eventsIdx[i]].add(null);
	            		cAppend("CaseDeviceMapper, Exception "); cAppend(e); 
	            		cAppend(" in DataEventFactory.stringToEvent(event) for ");
	            		cAppend(eventStr); cAppend(" usage "); cAppend(usageNo_1 + 1);
	            		cAppend(" for case "); cAppend(drs.getString("name"));
	            		cAppend(" "); cAppend(events1[i]); cAppend("\r\n");
	                }
	        	}
	        }
	        drs.close();
	        // Numbers every distinct scalar event spec, then every snapshot spec, from one running
	        // counter, so scalar and snapshot events share a single numbering.
	        drs = DbServer.getDbServer("adbs").executeQuery("SELECT DISTINCT data_event FROM mccusker.v_scalar" +
		        (usageNo == 0? "" : " WHERE usage_no=" + usageNo));	       
	        int i = 0;
	        Integer indexKey = null;
	        while(drs.next()){
	            String key = drs.getString(1);
	            // A spec already numbered, including one differing only in case, keeps its first
	            // number.
	            if (event2index.containsKey(key))
	            	continue;
	              event2index.put(key, indexKey = new Integer(i++));
	              index2event.put(indexKey, key);
	              // A parse failure here is caught by the outer catch, which skips all remaining
	              // queries; name resolution below still runs on what was loaded.
	              index2DataEvent.put(indexKey, DataEventFactory.stringToEvent(key));
	        }
	        drs.close();
	 
	        drs = DbServer.getDbServer("adbs").executeQuery(
		        "SELECT DISTINCT specification FROM mccusker.v_snapshot " + 
		        (usageNo == 0? "" : " WHERE usage_no=" + usageNo));
	        while(drs.next()){
	            String key = drs.getString(1);
	            if (event2index.containsKey(key)) 
	              	continue;
	              event2index.put(key, indexKey = new Integer(i++));
	              index2event.put(indexKey, key);
	              index2DataEvent.put(indexKey, DataEventFactory.stringToEvent(key));
	        }
	        drs.close();
	        
	        cAppend("Events Count "); cAppend(i); cAppend("\r\n");
	        
	        int usageNo1 = -1;
	        int caseNo = -1;
	        int devIndex = -1;
	        int points = -1;
	        int offset = -1;
	        int eventsIndex = -1;
	        int orderNo = -1;
	        ArrayList[] lists = null;
	        // Captured after case loading; rows for a usage beyond this size had no case rows and
	        // are reported instead of stored.
	        int size0 = usages.size();
	     
	        drs = DbServer.getDbServer("adbs").executeQuery(
	   		    "SELECT DISTINCT usage_no, case_no, atom_index, length, offsett, data_event FROM mccusker.v_scalar" + 
		        (usageNo == 0? "" : " WHERE usage_no=" + usageNo));
		        
		    while(drs.next()){
		    	// Drops rows whose case is not in the case table.
		    	if (!caseToSNo.containsKey(drs.getInt(2)))
		    		continue;
		        devIndex = extractDiFromAtomIndex(drs.getInt(3));
		    	if (devIndex < 0) {
		    		cAppend("Device does not exist for device key ");
		    		cAppend(drs.getInt(3)); cAppend("!\r\n");
		    		continue;
		        }
		        int usageNo_1 = drs.getInt(1) - 1;
			    if (size0 <= usageNo_1) {
			    	cAppend("Undefined usage N "); cAppend(usageNo_1); cAppend("\r\n");
			    	continue;
			    }
			    if (usages.get(usageNo_1) == null) {
				    cAppend("Non initialized usage N "); cAppend(usageNo_1); cAppend("\r\n");
				    continue;
			    }
			    lists = null;
			    try {
	                // ordinal index of the case
			    	orderNo = (Integer)caseToSNo.get(drs.getInt(2));
	                // ordinal index for data event 
		            eventsIndex = event2index.get(drs.getString(6));
		            indexKey = new Integer(devIndex);
		            // Only the keys matter here; the map's values are filled with device names in
		            // one bulk call after all queries.
		            if (!deviceNames.containsKey(indexKey)) {
		            	deviceNames.put(new Integer(devIndex), null);
		            }
		            // Layout of the scalar key documented at scalarKeys; orderNo is the last
		            // element so a range over it gathers all cases.
		            int[] ints = new int[] {
		            		usageNo_1, devIndex, extractPiFromAtomIndex(drs.getInt(3)),
		        	        points = drs.getInt(4), offset = drs.getInt(5),
		        	        eventsIndex, orderNo
		        	};
		        	// Equal keys from different rows collapse into one entry because the set
		        	// compares contents through IntArrayComparator.
		        	scalarKeys.add(ints);
		            lists = usages.get(usageNo_1);
				    ((ArrayList)lists[scNames].get(orderNo)).add(new int[] {
				        devIndex, extractPiFromAtomIndex(drs.getInt(3)),
			    	    points, offset, eventsIndex
			        });
			    }
			    catch (Exception e) {
			    	// Dumps the context of the failure and rethrows; the outer catch ends loading
			    	// at this row.
			    	pln(lists[scNames]);
			    	pln("usage " + usageNo_1 + " orderNo " + orderNo + " case " + drs.getInt(2));
			    	throw new RuntimeException(e);
			    }
	        }
	        drs.close();
	        
	        int pretrigger = -1;
	        int arrayIndex = -1;
	        int count = 0;
		    usageNo1 = -1;
	        
		    // Snapshot rows that are not fast-time-plots; unlike the scalar pass, these also
		    // require the device index to resolve to a name.
		    drs = DbServer.getDbServer("adbs").executeQuery(
			    "SELECT DISTINCT usage_no, case_no, atom_index,  pretriggered, array_index, specification FROM mccusker.v_snapshot "  + 
			    	(usageNo == 0? " WHERE is_ftp=0" : " WHERE is_ftp=0 AND usage_no=" + usageNo));
		    while(drs.next()){
				if (!caseToSNo.containsKey(drs.getInt(2)))
					continue;
			    devIndex = extractDiFromAtomIndex(drs.getInt(3));
			    if (devIndex < 0 || DeviceNameIndex.deviceIndexToName(devIndex) == null) {
			    	cAppend("Snap device does not exist for device key ");
			        cAppend(drs.getInt(3)); cAppend("!\r\n"); 
			        continue;
				}
	            int usageNo_1 = drs.getInt(1) - 1;
				if (size0 <= usageNo_1) {
			        cAppend("Undefined usage N "); cAppend(usageNo_1); cAppend("\r\n");
			    	continue;
				}
				if (usages.get(usageNo_1) == null) {
					cAppend("Non initialized usage N "); cAppend(usageNo_1); cAppend("\r\n");
					continue;
				}
	            // ordinal index of the case
	            orderNo = (Integer)caseToSNo.get(drs.getInt(2));
				// ordinal index for data event 
				eventsIndex = event2index.get(drs.getString(6));
			    indexKey = new Integer(devIndex);
			    if (!deviceNames.containsKey(indexKey)) {
			    	deviceNames.put(new Integer(devIndex), null);
			    }
			    // Snapshot key, laid out as documented at usageSnapCaseNo.
			    int[] ints = new int[] {
		    		usageNo_1, devIndex, extractPiFromAtomIndex(drs.getInt(3)),
		    		pretrigger = drs.getInt(4), eventsIndex,
			        arrayIndex = drs.getInt(5), orderNo
			    };
			    usageSnapCaseNo.add(ints);
			    // The per-case entry is {devIndex, propertyIndex, pretriggered, offset,
			    // eventsIndex, arrayIndex}; arrayIndex at position 5 is read when the name is
			    // built.
			    ArrayList[] lists1 = usages.get(usageNo_1);
			    ((ArrayList)lists1[snapNames].get(orderNo)).add(new int[] {
			        devIndex, extractPiFromAtomIndex(drs.getInt(3)),
			        pretrigger, offset, eventsIndex,  arrayIndex
			    });
		    }
		    drs.close();
			// Same pass as above for rows flagged as fast-time-plots, feeding usageFTPCaseNo and
			// ftpNames.
			drs = DbServer.getDbServer("adbs").executeQuery(
			    "SELECT DISTINCT usage_no, case_no, atom_index,  pretriggered, array_index, specification FROM mccusker.v_snapshot "  + 
			    	(usageNo == 0? " WHERE is_ftp=1" : " WHERE is_ftp=1 AND usage_no=" + usageNo));
			while(drs.next()){
			    if (!caseToSNo.containsKey(drs.getInt(2)))
			        continue;
			    devIndex = extractDiFromAtomIndex(drs.getInt(3));
			    if (devIndex < 0 || DeviceNameIndex.deviceIndexToName(devIndex) == null) {
			        cAppend("FTP device does not exist for device key ");
			        cAppend(drs.getInt(3)); cAppend("!\r\n"); 
			        continue;
				}
	            int usageNo_1 = drs.getInt(1) - 1;
				if (size0 <= usageNo_1) {
			        cAppend("Undefined usage N "); cAppend(usageNo_1); cAppend("\r\n");
			    	continue;
				}
				if (usages.get(usageNo_1) == null) {
					cAppend("Non initialized usage N "); cAppend(usageNo_1); cAppend("\r\n");
					continue;
			    }
	            // ordinal index of the case
	            orderNo = (Integer)caseToSNo.get(drs.getInt(2));
				// ordinal index for data event 
				eventsIndex = event2index.get(drs.getString(6));
			    indexKey = new Integer(devIndex);
			    if (!deviceNames.containsKey(indexKey)) {
					deviceNames.put(new Integer(devIndex), null);
			    }
			    int[] ints = new int[] {
					usageNo_1, devIndex, extractPiFromAtomIndex(drs.getInt(3)),
					pretrigger = drs.getInt(4), eventsIndex,
					arrayIndex = drs.getInt(5), orderNo
			    };
			    usageFTPCaseNo.add(ints);
			    ArrayList[] lists1 = usages.get(usageNo_1);
			    ((ArrayList)lists1[ftpNames].get(orderNo)).add(new int[] {
			        devIndex, extractPiFromAtomIndex(drs.getInt(3)),
			        pretrigger, offset, eventsIndex,  arrayIndex
			    });
			}
		    drs.close();

        } catch (java.sql.SQLException e) {
               // Whatever was read before the SQL failure stays in place, and name resolution
               // below still runs.
               pln("Query: " + caseQuery.toString());
               pln("Devices ? " + e + "\r\n");
               e.printStackTrace();
        } catch (Exception e) {
               pln("Devices ? " + e);
               e.printStackTrace();
        }
				
		// Resolves every collected device index in one call; the values of deviceNames are read
		// back as names below.
		DeviceNameIndex.getDeviceNamesFromDIMap(deviceNames);
		// Range bounds for scalarKeys: position 0 holds the usage, 1 to 5 the scalar fields, and 6
		// holds the orderNo extremes so the range covers every case.
		int[] keyLow = new int[7];
		int[] keyHigh = new int[7];
		TreeSet keySet = new TreeSet(iaComparator);
		keyLow[6] = Integer.MIN_VALUE;
		keyHigh[6] = Integer.MAX_VALUE;
		SortedSet subSet = null;
		String eventStr = null;
		SDAScalarDevice req = null;
		String devName = null;
		// For each loaded usage, the scalar, snapshot and FTP per-case entries are replaced in
		// place by device names.
		for (int i = 0; i < usages.size(); i++) {
			if (usages.get(i) == null)
				continue;
		    keyHigh[0] = i; keyLow[0] = i;
		    ArrayList[] lists = usages.get(i);
		    // Flags indexed by case order, set for each case that uses the current scalar setting.
		    boolean[] caseToSelect = new boolean[lists[caseName].size()];
		    for (int j = 0; j < lists[scNames].size(); j++) {
		        ArrayList list = (ArrayList)lists[scNames].get(j);
		        if (list == null) continue;
			    for (int k = 0; k < list.size(); k++) {
			        // {devIndex, propertyIndex, length, offset, eventsIndex}
			        int[] ints = (int[])list.get(k);
					// Copies {devIndex, propertyIndex, length, offset, eventsIndex} into key
					// positions 1 to 5.
					System.arraycopy(ints, 0, keyLow, 1, ints.length);
					devName = (String)deviceNames.get(new Integer(ints[0]));
					// After this pass scNames holds device name strings, not int arrays.
					list.set(k, devName);
					// A setting already seen in an earlier case is only renamed; its device object
					// was created at first sight with all its cases flagged.
					if (keySet.contains(keyLow)) continue;
			        int[] ints1 = new int[keyLow.length];
					System.arraycopy(keyLow, 0, ints1, 0, ints1.length);
					keySet.add(ints1);
					System.arraycopy(ints, 0, keyHigh, 1, ints.length);
					// E.g. device 42 with property 3, length 4, offset 0 and event 1 in cases 0
					// and 2 of usage 0 gives the bounds {0,42,3,4,0,1,MIN} and {0,42,3,4,0,1,MAX}.
					// The range holds both keys, so flags 0 and 2 are set.
					subSet = scalarKeys.subSet(keyLow, keyHigh);
					java.util.Arrays.fill(caseToSelect, false);
					for (Iterator it1 = subSet.iterator(); it1.hasNext();)
				        caseToSelect[((int[])it1.next())[6]] = true;
					try {
					    // Test mode swaps the stored spec for a fixed string chosen by its leading
					    // letter and, for a leading "e", by whether it contains 'h' or 's'; other
					    // prefixes pass through unchanged.
					    if (testMode) {
						    eventStr = index2event.get(new Integer(ints[4])).toLowerCase();
						    if (eventStr.startsWith("e")) {
						    	if (eventStr.indexOf('h') != -1)
							        eventStr = "e,2,h,0";
						    	else if (eventStr.indexOf('s') != -1)
							        eventStr = "e,2,s,2500";
						    	else
								    eventStr = "e,2,e,2500";
						    }
						    else if (eventStr.startsWith("s")) {
							    eventStr = "e,2,e,2000";
						    }
						    else if (eventStr.startsWith("p")) {
							    eventStr = "p,1000,false";
					        }
						    lists[scDevices].add(new SDAScalarDevice(
							    new DeviceNameIndex(devName, ints[0]), ints[1], ints[2], ints[3], 
							    caseToSelect, DataEventFactory.stringToEvent(eventStr)));
						}
						else {
					        lists[scDevices].add((req = new SDAScalarDevice(
							    new DeviceNameIndex(devName, ints[0]), ints[1], ints[2], ints[3], 
							    caseToSelect, index2DataEvent.get(new Integer(ints[4])))));
					    }
					}
					catch (java.text.ParseException e) {
	            		cAppend(e); cAppend("\r\n");
					}
					catch (Exception e) {
					    cAppend("CaseDeviceMapper, devName: "); cAppend(devName);
					    cAppend(", ints[0]: "); cAppend(ints[0]);
					    cAppend(", "); cAppend(e); cAppend("\r\n");
					    // A failed device is logged and skipped; the names already set in the list
					    // are kept.
					    continue;
					}
				}
		    }
	        // Snapshot entries become names with an array suffix; no device objects are built in
	        // this pass.
	        for (int j = 0; j < lists[snapNames].size(); j++) {
		        ArrayList list = (ArrayList)lists[snapNames].get(j);
		        if (list == null) continue;
			    for (int k = 0; k < list.size(); k++) {
			        int[] ints = (int[])list.get(k);
		            devName = (String)deviceNames.get(new Integer(ints[0]));
	            	int index = ints[5];
                    // A nonzero arrayIndex is appended, so index 3 turns name N into "N[3]"; index
                    // 0 leaves the name bare.
                    if (index != 0)
                    	devName = devName + "[" + index + "]";
					list.set(k, devName);
		        }
	        }
	        for (int j = 0; j < lists[ftpNames].size(); j++) {
		        ArrayList list = (ArrayList)lists[ftpNames].get(j);
		        if (list == null) continue;
			    for (int k = 0; k < list.size(); k++) {
			        int[] ints = (int[])list.get(k);
		            devName = (String)deviceNames.get(new Integer(ints[0]));
	            	int index = ints[5];
                    if (index != 0)
                    	devName = devName + "[" + index + "]";
					list.set(k, devName);
			    }
	        }
		}
	}
	
    /**
     * Returns the live structure, not a copy, so callers see later reloads only if they fetch it
     * again.
     */
    public ArrayList<ArrayList[]> getUsages() {
    	return usages;
    }
    
    /**
     * Replaces the stored event for every snapshot request in test mode.
     */
    protected SnapShotSpecificationEvent testSnapShotSpecificationEvent = null;

    /**
     * Builds a snapshot request whose trigger, scope and rearm come from the event numbered
     * eventsIndex, or from the test event in test mode.
     */
    public SDASnapRequest createRequest(boolean testMode, String devName, ClassCode classCode, 
    		int eventsIndex, boolean prefer, String message, boolean[] toSaveCases, int devIndex, int index){
        
    	if (index != 0)
        	devName = devName + "[" + index + "]";
    	    
	    Trigger trigger = null;
        SnapScope scope = null;
	    SnapShotSpecificationEvent  event = null;

        if (testMode)
            event = testSnapShotSpecificationEvent;
        else
            event = (SnapShotSpecificationEvent)index2DataEvent.get(new Integer(eventsIndex));
			    						
		// Needs a snapshot event at eventsIndex; a missing entry or an FTP event there throws
		// before a request is built.
		trigger = event.getTrigger();
        scope = event.getSnapScope();
    	ReArm rearm = event.getReArm();
   	
        return new SDASnapRequest(
        	devName, classCode, trigger, scope, null, rearm, toSaveCases);
    }
	
	/**
	 * Per-usage guard for createSnaps, laid out like the initialized flags and cleared by
	 * initialize.
	 */
	protected boolean[] snapsCreated = new boolean[]{
            false, false, false, false, false, false, false, false,
            false, false, false,
    }; 

    
    /**
     * Builds one snapshot request per distinct snapshot setting in the usage, then fits its rate,
     * duration and point count to the device's class limits.
     */
    public void createSnaps(int usageNo, boolean testMode){
    	
    	if (snapsCreated[0] || snapsCreated[usageNo])
    		return;
 	    // initialize runs first because a reload clears snapsCreated; setting the flag afterwards
 	    // keeps it from being lost.
 	    initialize(usageNo, testMode);
    	snapsCreated[usageNo] = true;
    	
	    String devName=null;

	    HashMap deviceNames = new HashMap();
        int i;
	    // Gathers the device indices from every snapshot key loaded, in all usages, not just the
	    // requested one.
	    for (Iterator it0 = this.usageSnapCaseNo.iterator(); it0.hasNext(); ) {
            int[] ints = (int[])it0.next();
    		deviceNames.put(new Integer(ints[1]), null);
		}
	    // No snapshot devices means nothing to build; the flag stays set, so later calls return at
	    // once.
	    if (deviceNames.size() == 0) return;
		DeviceNameIndex.getDeviceNamesFromDIMap(deviceNames);
		String[] arr = new String[deviceNames.size()];
		i = 0;
		String devName1 = null;
		// arr follows the key order of deviceNames, and the class-code list is paired back with it
		// by position.
		for (Iterator it = deviceNames.keySet().iterator(); it.hasNext(); i++){
			arr[i] = (String)deviceNames.get(it.next());
		}
		// Each returned class code is paired with the name at the same position; a name that
		// occurs twice keeps the later code.
		List list = FTPRequest.ftpNameToClassCode(arr);
		HashMap devToClass = new HashMap();
		i = 0;
        for(Iterator it = list.iterator(); it != null && it.hasNext(); ){
        	devToClass.put(arr[i++], it.next());
        }
		// Nine-element bounds; positions 6 to 8 keep their extremes, so any 7-element key with
		// matching fields 0 to 5 falls between them.
		int[] keyLow = new int[9];
		int[] keyHigh = new int[9];
		TreeSet keySet = new TreeSet(new IntArrayComparator());
		SortedSet subSet;
		SortedSet subSet1;
		for (int i0 = 0; i0 < usages.size(); i0++) {
			if (usages.get(i0) == null || (usageNo != 0 && i0 != usageNo - 1))
				continue;
			Arrays.fill(keyLow, Integer.MIN_VALUE);
			Arrays.fill(keyHigh, Integer.MAX_VALUE);
		    keyHigh[0] = i0; keyLow[0] = i0;
			ArrayList[] lists = usages.get(i0);
		    boolean[] snapCases = new boolean[lists[caseName].size()];
		    // The range of keys for usage i0 only.
		    subSet = usageSnapCaseNo.subSet(keyLow, keyHigh);
		    for (Iterator it = subSet.iterator(); it.hasNext();) {
			    int[] ints = (int[])it.next();
			    // Copies devIndex, propertyIndex, pretriggered, eventsIndex and arrayIndex into
			    // bounds positions 1 to 5.
			    System.arraycopy(ints, 1, keyLow, 1, 5);
				// Only the first key of a setting creates a request; the range below flags all of
				// its cases at once.
				if (keySet.contains(keyLow)) continue;
				int[] ints1 = new int[keyLow.length];
				System.arraycopy(keyLow, 0, ints1, 0, ints1.length);
				keySet.add(ints1);
				System.arraycopy(ints, 1, keyHigh, 1, 5);
			    subSet1 = subSet.subSet(keyLow, keyHigh);
			    java.util.Arrays.fill(snapCases, false);
				for (Iterator it1 = subSet1.iterator(); it1.hasNext();)
					snapCases[((int[])it1.next())[6]] = true;
		
		        int devIndex = ints[1];
		        ClassCode classCode = null;
		        // ints[3] == 1 turns pretriggered into the prefer flag, and ints[5] is the array
		        // index appended to the name.
		        SDASnapRequest req =  
			        createRequest(testMode,
			        (devName1 = (String)deviceNames.get(new Integer(devIndex))),
			        ((ClassCode)devToClass.get(deviceNames.get(new Integer(devIndex)))),
			         ints[4], ints[3] == 1, 
			        index2event.get(new Integer(ints[4])), snapCases, devIndex, ints[5]
			    );
		        if (req == null) continue;
	
		        StringBuffer sb = new StringBuffer();
		        boolean adjusted = false;
	            classCode = req.getClassCode();
		        Trigger trigger = req.getTrigger();
	            SnapScope scope = req.getScope();
		        devName = (String)deviceNames.get(new Integer(devIndex));
		        if (ints[5] != 0)
		            devName = devName + "[" + ints[5] + "]";

		        // Duration is converted from seconds to whole milliseconds, so 10.0 becomes 10000.
		        int rate = scope.getRate();
		        int oriRate = rate;
		        int duration = (int)(scope.getDuration() * 1000);
		        int delay = trigger.getArmDelay(); 
		        boolean immediate = trigger.isArmImmediately();
		
		        // A rate below 15, a rate above the class maximum, or a state-transition trigger
		        // makes the request go through the adjustment below.
		        if (rate < 15 || rate > classCode.maxSnapRate() || trigger instanceof StateTransitionTrigger) {
			        // Substitutes a class code that keeps the FTP and error settings but passes 23
			        // as its snap value.
			        if (rate < 15 || classCode.maxSnapRate() < 15 || trigger instanceof StateTransitionTrigger) {
				        adjusted = true;
				        sb.append("DAE snap substitution for rate " + rate + "; ");
				        classCode = new ClassCode(classCode.getFTP(), 23, classCode.getError());
			        }
			        // Rate 0 is derived from the point limit. With maxPoints 2048 and max rate
			        // 1000, duration 0 becomes rate 1000 and duration 2048, while duration 10000
			        // gives rate 204.
			        if (rate == 0) {
				        adjusted = true;
				        if (duration == 0) {
				            rate = classCode.maxSnapRate();
					        duration = classCode.getMaxPoints() * 1000 / classCode.maxSnapRate();
						    sb.append("computing max duration and rate; ");
				        }
				        else {
					        rate = classCode.getMaxPoints() * 1000/ duration;
				            sb.append("computing rate; ");
				        }
			        }
				
			        // When the rate is clipped and the arm is immediate, the delay is divided by
			        // the integer ratio, e.g. 5000 to 1000 divides the delay by 5.
			        if (rate > classCode.maxSnapRate()) {
				        adjusted = true;
				        sb.append("\r\n\tclipping rate from " + rate + " to " + classCode.maxSnapRate() + "; ");
				        int fromRate = rate;
				        rate = classCode.maxSnapRate();
						if (immediate) {
						    delay /= fromRate / rate;
						    sb.append("clipping delayMicroseconds to " + delay);
						}
			        }
		        }
		 	
		        // A zero duration is filled up to the point limit, e.g. 2048 points at rate 1000
		        // gives 2048 ms.
		        if (duration == 0) {
			        adjusted = true;
			        duration = classCode.getMaxPoints() * 1000 / rate;
			        sb.append("computing duration; ");
		        }
		
		        if (immediate) {
		            // The limit is computed with integer division first, so 2048 points at rate
		            // 1000 allow a delay up to 2000.
		            if (delay > (classCode.getMaxPoints() /rate * 1000)) {
			            adjusted = true;
		    	        sb.append("ignoring preTrigger on delay > maxPoints/rate; ");
		        		immediate = false;
		        		delay = 0;
		            }
		        }
		
		        // E.g. 10000 ms at rate 1000 is 10000 points; with maxPoints 2048 the duration is
		        // cut to 2048 ms.
		        if (duration * rate / 1000 > classCode.getMaxPoints()) {
			        adjusted = true;
		            int duration1 = classCode.getMaxPoints() * 1000 / rate;
	    	        sb.append("(duration: " + duration + " * rate: " + rate + ") / 1000 > maxPoints: " + classCode.getMaxPoints() + "; ");
			        sb.append("\r\n\tclipping duration from " + duration + " to " + duration1 + "; ");
			        duration = duration1;
		        }
		        // For class snap values below 11, the rate is recomputed to fill maxPoints and
		        // capped at the class maximum, and the duration follows. E.g. 1000 ms at rate 100
		        // with maxPoints 2048 and max rate 1000 gives rate 1000 and 2048 ms.
		        if (duration * rate / 1000 != classCode.getMaxPoints() && classCode.getSnap() < 11) {
			        adjusted = true;
		            int oStatus = duration;
		            int oRate = rate;
		  	        rate = classCode.getMaxPoints() * 1000/ duration;
					if (rate > classCode.maxSnapRate())
				    	rate = classCode.maxSnapRate();
		            duration = classCode.getMaxPoints() * 1000/ rate;
	    	        sb.append("(duration: " + oStatus + " * rate: " + oRate + ") / 1000 != maxPoints: " + classCode.getMaxPoints() + "; ");
					sb.append("new duration: " + duration + ", new rate: " + rate + "; ");
		        }
			
		        // Any adjustment rebuilds the scope and trigger from the adjusted values. A
		        // trigger that is neither a clock nor a state-transition trigger is kept as it
		        // was.
		        if (adjusted) {
	    	        double dRate = duration / 1000.0;
		            scope = new SnapScope(rate, dRate, null, false, false, 0);
					if (trigger instanceof ClockTrigger) {
		    		    ClockEvent dt = (ClockEvent)(((ClockTrigger)trigger).getArmingEvents().get(0));
		    		    trigger = new ClockTrigger(new byte[]{(byte)dt.getClockEventNumber()}, delay, immediate);
					} 
		            else if (trigger instanceof StateTransitionTrigger) {
			   	        StateEvent e1 = ((StateTransitionTrigger)trigger).getStateEvent();
		    		    // The state event gets the delay divided by 1000; the clock trigger above
		    		    // takes it undivided.
		    		    StateEvent dt = new StateEvent(e1.deviceIndex(), e1.state(), delay/ 1000, e1.flag());
		    		    trigger = new StateTransitionTrigger(dt, immediate);
            		}
		        	// The rebuilt request always has rearm set to false, whatever the stored event
		        	// said.
		        	req = new SDASnapRequest(devName, classCode, trigger, scope, null, new ReArm(false), snapCases);
		        }
					
		        // The point count is clipped to duration times rate over 1000, at least 1; e.g.
		        // 500 ms at rate 1 gives 0 and is raised to 1.
		        if (duration * rate / 1000 != classCode.getMaxPoints()) {
	    	        sb.append("(duration: " + duration + " * rate: " + rate + ") / 1000 != maxPoints: " + classCode.getMaxPoints() + "; ");
					int dPoints = duration * rate / 1000;
					if (dPoints == 0) 
				        dPoints++;
					sb.append("\r\n\tclipNumberPoints to " + dPoints + "; ");
					scope.clipNumberPoints(dPoints);
				}
				else
						scope.clipNumberPoints(classCode.getMaxPoints());
					
			    // Adjustment notes are logged once per request, prefixed with the suffixed device
			    // name.
			    if (sb.length() != 0) 
		            complains.append(devName + " " + sb.toString() + "\r\n");
				
				if (req != null) {
					lists[snapDevices].add(req);
				}
			}
		}
	}
	
	/**
	 * Replaces the stored event for every fast-time-plot request in test mode.
	 */
	protected FastTimePlotSpecificationEvent  testFastTimePlotSpecificationEvent = null;

	/**
	 * Builds a fast-time-plot request from the event numbered eventsIndex, or from the test event
	 * in test mode; that event must be a fast-time-plot event.
	 */
	public SDAFtpRequest createFTPRequest(boolean testMode, String devName1, ClassCode classCode, 
				int eventsIndex, boolean prefer, String message, boolean[] toSolveCaseArr, int devIndex, int index){   
		String devName = devName1;
		if (index != 0)
			devName = devName + "[" + index + "]";
	    Trigger trigger = null;
	    FastTimePlotSpecificationEvent event = null;

	    if (testMode)
	      	event = testFastTimePlotSpecificationEvent;
	    else
	        event = (FastTimePlotSpecificationEvent)index2DataEvent.get(new Integer(eventsIndex));

		trigger = event.getTrigger();
	    ReArm rearm = event.getReArm();
	    // The suffixed device name is first converted through ftpNameToWhatDaq.
	    return new SDAFtpRequest(
		    FTPRequest.ftpNameToWhatDaq(devName), classCode, trigger, 
		    event.getFTPScope(), null, rearm, toSolveCaseArr
	    );
	}
	
	/**
	 * Per-usage guard for createFTP, laid out like the initialized flags and cleared by
	 * initialize.
	 */
	protected boolean[] ftpCreated = new boolean[]{
            false, false, false, false, false, false, false, false,
            false, false, false,
    }; 

	
	/**
	 * Builds one fast-time-plot request per distinct setting in the usage, grouped the same way as
	 * in createSnaps but with no rate or duration fitting.
	 */
	@SuppressWarnings("unchecked") public void createFTP(int usageNo, boolean testMode){
		
		if (ftpCreated[0] || ftpCreated[usageNo])
			return;
	
	 	// As in createSnaps, initialize runs before the flag is set, because a reload clears
	 	// ftpCreated.
	 	initialize(usageNo, testMode);
		ftpCreated[usageNo] = true;
		
        SDAFtpRequest req = null;
	    String devName1;

	    HashMap deviceNames = new HashMap();
        int i;
	    for (Iterator it0 = this.usageFTPCaseNo.iterator(); it0.hasNext(); ) {
            int[] ints = (int[])it0.next();
			deviceNames.put(new Integer(ints[1]), null);
		}
	    if (deviceNames.size() == 0) return;
		DeviceNameIndex.getDeviceNamesFromDIMap(deviceNames);
		String[] arr = new String[deviceNames.size()];
		i = 0;
		for (Iterator it = deviceNames.keySet().iterator(); it.hasNext(); i++){
			arr[i] = (String)deviceNames.get(it.next());
		}
		List list = FTPRequest.ftpNameToClassCode(arr);
		HashMap devToClass = new HashMap();
		i = 0;
        for(Iterator it = list.iterator(); it != null && it.hasNext(); ){
        	devToClass.put(arr[i++], it.next());
        }
		// Seven-element bounds; position 6 keeps its extremes, so the range covers every case
		// order.
		int[] keyLow = new int[7];
		int[] keyHigh = new int[7];
		TreeSet keySet = new TreeSet(new IntArrayComparator());
		SortedSet subSet;
		SortedSet subSet1;
		for (int i0 = 0; i0 < usages.size(); i0++) {
			if (usages.get(i0) == null || (usageNo != 0 && i0 != usageNo - 1))
				continue;
			Arrays.fill(keyLow, Integer.MIN_VALUE);
			Arrays.fill(keyHigh, Integer.MAX_VALUE);
	    	keyHigh[0] = i0; keyLow[0] = i0;
			ArrayList[] lists = usages.get(i0);
		    boolean[] ftpCases = new boolean[lists[caseName].size()];
		    subSet = usageFTPCaseNo.subSet(keyLow, keyHigh);
		    for (Iterator it = subSet.iterator(); it.hasNext();) {
			    int[] ints = (int[])it.next();
			    // The same five key fields as in createSnaps identify one fast-time-plot setting.
			    System.arraycopy(ints, 1, keyLow, 1, 5);
				if (keySet.contains(keyLow)) continue;
				int[] ints1 = new int[keyLow.length];
				System.arraycopy(keyLow, 0, ints1, 0, ints1.length);
				keySet.add(ints1);
				System.arraycopy(ints, 1, keyHigh, 1, 5);
			    subSet1 = subSet.subSet(keyLow, keyHigh);
				java.util.Arrays.fill(ftpCases, false);
				for (Iterator it1 = subSet1.iterator(); it1.hasNext();)
					ftpCases[((int[])it1.next())[6]] = true;
		    
		        int devIndex = ints[1];
		        req =  
			        createFTPRequest(testMode,
			        (devName1 = (String)deviceNames.get(new Integer(devIndex))),
			        ((ClassCode)devToClass.get(deviceNames.get(new Integer(devIndex)))),
			         ints[4], ints[3] == 1, 
			        index2event.get(new Integer(ints[4])), ftpCases, devIndex, ints[5]
			    );
		        if (req == null) continue;
			    lists[ftpDevices].add(req);
			}
		}
	}

	
    /**
     * Prints each usage's requests, scalar devices and per-case events to standard output for
     * inspection.
     */
    protected void printDS(){
    	
    	if (usages == null) {
    		pln("Not initialized ...");
    		return;
    	}
        ArrayList[] lists = null;
        for (int u = 0; u < usages.size(); u++) {
        	pln("-------------------------            " + u
        		+ "                -------------------------");
        	if (usages.get(u) == null) {
        		pln("\tNot initialized ...");
        		continue;
        	}
        	lists = usages.get(u);
			pln("FTP's:");
	        for(int i= 0; i < lists[ftpDevices].size(); i++){
		        pln("\t"+lists[ftpDevices].get(i));
	        }
            pln("Snaps:");
	        for(int i= 0; i < lists[snapDevices].size(); i++){
		        pln("\t"+lists[snapDevices].get(i));
	        }
            pln("Scalars:");
	        for(int i= 0; i < lists[scDevices].size(); i++){
	    	    pln("\t"+lists[scDevices].get(i));
	        }
    	    pln("Cases:");
            for(int i= 0; i < lists[caseName].size(); i++){
	            pln("\tname:\t\t"+lists[caseName].get(i));
	            pln("\tconcurrent:\t"+lists[concurrent].get(i));
	            pln("\tm.cases:\t\t"+lists[setMult].get(i));
	            pln("\tarm1:\t\t"+lists[arm1].get(i));
	            pln("\tarm2:\t\t"+lists[arm2].get(i));
	            pln("\tdisarm1:\t"+lists[disarm1].get(i));
	            pln("\tdisarm2:\t"+lists[disarm2].get(i));
	            pln("\tset1:\t\t"+lists[set1].get(i));
	            pln("\tset2:\t\t"+lists[set2].get(i));
	            pln("\tend1:\t\t"+lists[end1].get(i));
	            pln("\tend2:\t\t"+lists[end2].get(i));
            }
        }
     }
    
    /**
     * Loads every usage outside test mode and prints the load time and collected messages. It then
     * waits on an empty dialog and exits with status 1.
     */
    public static void main(String[] args){
    	
        long ltime=System.currentTimeMillis();
        CaseDeviceMapper cdm = new CaseDeviceMapper();
		pln("initialization time -> "+(System.currentTimeMillis()-ltime));
		pln(cdm.complains.toString());
    	JOptionPane.showMessageDialog(null, "");
    	System.exit(1);
    }
}
