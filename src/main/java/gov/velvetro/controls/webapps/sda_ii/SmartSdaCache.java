/*
 * Keeps an in-memory cache of shots, each holding cases and each case holding collections of
 * encoded device numbers, and renders that tree as XML. A subclass supplies the loading through
 * the abstract methods, and getInstance creates one shared instance and starts a background timer
 * that evicts shots, refreshes the mapping table, retries incomplete shots and rereads the
 * structure. A non-prototype collection can be stored as a difference against a prototype
 * collection: one flag bit per prototype device, plus the devices the prototype lacks. The static
 * build methods look in the owner/alias map or the index map first and call the abstract builders
 * only on a miss. The XML appenders walk shot, then case, then collection, and expand those
 * differences back into device lists.
 */
package gov.velvetro.controls.webapps.sda_ii;

import gov.velvetro.controls.tools.comparators.ComparableArrayComparator;
import gov.velvetro.controls.tools.primitiveCollections.IntArrayList;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class SmartSdaCache{
    /**
     * Integer codes added by the instance initializer below; the TreeSet keeps them sorted and
     * drops duplicates.
     */
    Set sdaVariables=new TreeSet();
    {
	sdaVariables.add(new Integer(151453));
	sdaVariables.add(new Integer(154474));
	sdaVariables.add(new Integer(163586));
	sdaVariables.add(new Integer(151454));
	sdaVariables.add(new Integer(169125));
	sdaVariables.add(new Integer(151456));
	sdaVariables.add(new Integer(154475));
	sdaVariables.add(new Integer(163588));
	sdaVariables.add(new Integer(151518));
	sdaVariables.add(new Integer(169127));

	sdaVariables.add(new Integer(151519));
	sdaVariables.add(new Integer(151521));

	sdaVariables.add(new Integer(171968));
	sdaVariables.add(new Integer(171972));
	sdaVariables.add(new Integer(171961));

	sdaVariables.add(new Integer(171975));
	sdaVariables.add(new Integer(171962));
	sdaVariables.add(new Integer(171964));

	sdaVariables.add(new Integer(27235));
	sdaVariables.add(new Integer(27236));

	sdaVariables.add(new Integer(8256));
    }

    SmartSdaCache(){}

    private static SmartSdaCache _instance=null;

    /**
     * Type codes compared against SdaCollection.type. Only SCALAR, SNAPSHOT and FTP are given
     * prototypes or XML tags below; ARRAY collections are copied as they are.
     */
    static final int SCALAR =0;
    static final int ARRAY  =1;
    static final int SNAPSHOT=2;
    static final int FTP    =3;

    static boolean canConnectDirectly(){
	return true;
    }

    /**
     * Creates the instance lazily through DBSmartSdaCache and starts its timer, so the first call
     * arms the ten-minute maintenance task. Later calls return the same object until killAll
     * clears it.
     */
    public static SmartSdaCache getInstance(){
	if(_instance==null && canConnectDirectly()){
	    _instance=DBSmartSdaCache.getDBInstance();
	    _instance.startDaemon();
	}
	return _instance;
    }

    abstract boolean updateStore(String owner, int alias, boolean details, boolean plotDetails);
    abstract boolean updateStore(int index,             boolean details, boolean plotDetails);
    abstract boolean updateStore(SdaShot store,         boolean details, boolean plotDetails);
    abstract SdaShot buildDetailedStore(String owner, int alias, String protName, boolean details, boolean plotDetails);
    abstract SdaShot buildDetailedStore(int index,               String protName, boolean details, boolean plotDetails);
    abstract void readStructure();
    abstract void updateMappingTable();
    public abstract String[] getDeviceNameAndDescriptions(int dipi);

    /**
     * Common state of shots, cases and collections. The flags steer caching and output: ideal
     * nodes are written as plain structure, prototype nodes serve as diff bases and are never
     * evicted, over marks a collection superseded by a higher index, and a node that is not
     * completed is retried by the timer.
     */
    public abstract static class SdaCacheNode{
	int alias=-1;
	int reqCounter=0;
	long start,stop=0;
	boolean ideal, prototype, over, completed;
	boolean details, plotDetails;
	long timeReadFromDB, timeLastRequested;
	{
	    start=0;
	    timeLastRequested = 0;
	    timeReadFromDB = 0;
	    plotDetails=details=false;
	    over = prototype = ideal = false;
	    completed = true;
	}

	SdaCacheNode(){}

	/**
	 * Copies every field except the request bookkeeping: reqCounter restarts at 0 and
	 * timeLastRequested keeps its initial 0. A fresh copy therefore sorts as the oldest entry in
	 * cleanMe unless a caller stamps it.
	 */
	void copyBasicFields(SdaCacheNode node){
	    alias      =node.alias      ;
	    reqCounter = 0;
	    start      =node.start      ;
	    stop       =node.stop       ;
	    timeReadFromDB = node.timeReadFromDB;
	    ideal      =node.ideal      ;
	    prototype  =node.prototype  ;
	    details    =node.details    ;
	    plotDetails=node.plotDetails;
	    over       =node.over       ;
	    completed  =node.completed  ;
	}

	public abstract String scalarTreeAsXml(boolean showOld);
	public abstract String plotTreeAsXml(boolean showOld);
    }

    public static class SdaShot extends SdaCacheNode{
	String owner;
	int index;
	char[] header;
	String comment1, comment2, comment3;
	List mappedShots = new LinkedList();
	Map cases        = new TreeMap(); // key=Integer(alias)
	Map collections  = new TreeMap(); // key=Integer(index)
	SdaShot  prototypeShot;

	SdaShot(){}

	/**
	 * Requires a non-null header, which is copied into a new array. Cases, collections, mapped
	 * shots and prototypeShot are not copied, so the caller fills them, as makeDifference does.
	 */
	void copyBasicFields(SdaCacheNode node){
	    assert node instanceof SdaShot;
	    SdaShot sh=(SdaShot)node;
	    owner  = sh.owner ;
	    index  = sh.index ;
	    comment1 = sh.comment1;
	    comment2 = sh.comment2;
	    comment3 = sh.comment3;
	    header   = new char[sh.header.length];
	    System.arraycopy(sh.header, 0, header, 0, header.length);
	    super.copyBasicFields(node);
        }

	public String toString(){
	    StringBuffer sb=new StringBuffer();
	    sb.append('\n').append(owner).append(',').append(alias).append(" file index= ").append(index).append('\n');
	    sb.append(" header=");
	    for(int i=0; i < header.length; i++) sb.append(header[i]);
	    sb.append(' ').append(comment1).append(' ').append(comment2).append(' ').append(comment3).append('\n');
	    sb.append("mapped shots={");
	    for(Iterator iter=mappedShots.iterator(); iter.hasNext();){
		SdaShot m=(SdaShot)iter.next();
		sb.append(" \"").append(m.owner).append(m.alias).append("index=").append(m.index).append('"');
	    }
	    sb.append(" }\n");
	    for(Iterator iter=cases.values().iterator(); iter.hasNext();) sb.append(iter.next().toString());
	    return sb.toString();
	}
	public String scalarTreeAsXml(boolean showOld){ return ""; }
	public String plotTreeAsXml(boolean showOld){ return ""; }

    }
    public static class SdaCase extends SdaCacheNode{
	SdaShot  shot;
	/**
	 * Keyed by {Integer alias, Integer type}. It holds one collection per key, the one with the
	 * highest ci, while collections holds every collection by ci.
	 */
	Map      sets        = new TreeMap(ComparableArrayComparator.getComparator(false)); //note type must be converted to Integer 
	Map      collections = new TreeMap(); // key=Integer(ci)
	SdaCase(){}

	void copyBasicFields(SdaCacheNode node){
	    assert node instanceof SdaCase;
	    SdaCase col=(SdaCase)node;
	    shot = col.shot ;
	    super.copyBasicFields(node);
        }

	/**
	 * Deep copy: each collection is rebuilt with copyAllFields and reinserted through setPut,
	 * which rebuilds sets and reapplies the over marking.
	 */
	void copyAllFields(SdaCacheNode node){
	    assert node instanceof SdaCase;
	    SdaCase col=(SdaCase)node;
	    copyBasicFields(node);
	    for(Iterator iter=col.collections.values().iterator(); iter.hasNext();){ // look through collections
		SdaCollection c=(SdaCollection)iter.next();
		SdaCollection r=new SdaCollection();
		r.copyAllFields(c);
		setPut(r);
	    }
	}
	/**
	 * Adds c by index and resolves clashes on the same alias and type. Example: ci 4 is stored
	 * first and ci 7 arrives, so ci 4 gets over=true and ci 7 takes the sets slot. If ci 7 was
	 * there first, the new ci 4 is marked over instead. With equal ci the newcomer replaces the
	 * slot and nothing is marked.
	 */
	void setPut(SdaCollection c){
	    Comparable[] key=null;
	    collections.put(new Integer(c.ci), c);
	    if(!sets.containsKey(key=new Comparable[]{new Integer(c.alias), new Integer(c.type)})) sets.put(key,c);
	    else {
		SdaCollection old=(SdaCollection)sets.get(key);
		if( old.ci < c.ci ){ 
		    old.over=true;
		    sets.put(key,c);
		}else if( c.ci < old.ci ){
		    c.over=true;
		}else{
		    sets.put(key,c);
		}
	    }
	}
	public String toString(){
	    StringBuffer sb=new StringBuffer();
	    sb.append("\tCase ").append(alias).append('\n');
	    for(Iterator iter=sets.values().iterator(); iter.hasNext();) sb.append(iter.next().toString());
	    sb.append("\t\tOver Collections_____________________________________________________________________\n");
	    for(Iterator iter=collections.values().iterator(); iter.hasNext();){
		SdaCollection c=(SdaCollection)iter.next();
		if(c.over) sb.append(c.toString());
	    }
	    return sb.toString();
	}
	public String scalarTreeAsXml(boolean showOld){ return ""; }
	public String plotTreeAsXml(boolean showOld){ return ""; }
    }
    public static class SdaCollection extends SdaCacheNode{
	int ca=-1;
	int ci=-1;
	int type;
	SdaShot shot = null;
	SdaCollection prototypeCollection = null;
	IntArrayList devices = null;
	BitSet        flags  = null;
	SdaCollection(){}
	/**
	 * Shares the shot reference with the source. Devices, flags and prototypeCollection are left
	 * to copyAllFields.
	 */
	void copyBasicFields(SdaCacheNode node){
	    assert node instanceof SdaCollection;
	    SdaCollection col=(SdaCollection)node;
	    ca   = col.ca ;
	    ci   = col.ci ;
	    shot = col.shot;
	    type=col.type;
	    super.copyBasicFields(node);
        }
	/**
	 * Devices are rebuilt into a new list and flags are cloned as a BitSet. prototypeCollection
	 * stays a shared reference, because diffs must keep pointing at the same prototype.
	 */
	void copyAllFields(SdaCacheNode node){
	    assert node instanceof SdaCollection;
	    SdaCollection col=(SdaCollection)node;
	    copyBasicFields(node);
	    if(col.devices != null) devices = new IntArrayList(col.devices);
	    if(col.flags   != null) flags   = (BitSet)col.flags.clone();
	    prototypeCollection=col.prototypeCollection;
	}
	/**
	 * Debug dump. The flags loop stops at BitSet.length(), the highest set bit plus one, so
	 * trailing clear bits are not printed.
	 */
	public String toString(){
	    StringBuffer sb=new StringBuffer();
	    sb.append("\t\tSet ").append(alias).append(" index=").append(ci).append(" type=").append(type).append('\n');
	    if(devices!= null){
		sb.append("\t\tDevices:\n");
		for(int i=0; i < devices.size(); i++)
		    sb.append("\t\t\tdi=").append(devices.get(i)>>8).append(" pi=").append(devices.get(i)&(0xff)).append('\n');
	    }
	    if(flags  != null){
		sb.append("\t\tDiff from prototype for Devices (FLAGS):\n");
		for(int i=0; i < flags.length(); i++)
		    sb.append("\t\t\t").append(flags.get(i)?'1':'0').append('\n');
	    }
	    return sb.toString();
	}
	public String scalarTreeAsXml(boolean showOld){ return ""; }
	public String plotTreeAsXml(boolean showOld){ return ""; }
    }
    static class SdaDevice{
	int index, property, startArrayIndex, finishArrayIndex;
	String name;
	int dataType;
	long start, stop;
	Object theData;
    }

    Map prototypes=new HashMap();
    /**
     * The comparator orders the {owner, Integer alias} arrays by content, so a freshly built key
     * array finds an existing entry.
     */
    Map stores=new TreeMap(ComparableArrayComparator.getComparator()); // key= array(owner,alias)
    /**
     * Second index over the same SdaShot objects as stores. Eviction removes a shot from both
     * maps.
     */
    Map storesByIdx=new HashMap();                        // key= Integer(file_index)
    List incompletedStores=new LinkedList();
    /**
     * Case display names keyed by {owner, Integer alias}, read when case XML is written.
     */
    Map caseNames=new TreeMap(ComparableArrayComparator.getComparator());
    SdaShot csStructure;
    SdaShot pbarStructure;
    SdaShot recStructure;
    long whenStructureWasRead=0;

   long whenMappingUpdated=0;
   Map mappingTable=new TreeMap(ComparableArrayComparator.getComparator()); // Object[] {owner, alias,    index}
                                                                            // Object[] { array    { owner, alias, index} }

   int ShotCacheSize = 256;

   /**
    * Evicts in two passes. First it drops every non-ideal, non-prototype shot not requested for 12
    * hours (43,200,000 ms). Then, while more than ShotCacheSize shots remain, it walks the list
    * from the oldest request time and removes non-ideal, non-prototype shots. Ideal and prototype
    * shots are kept in both passes.
    */
   synchronized void cleanMe(){
       ArrayList shots = new ArrayList(storesByIdx.values());
       // Sorts so the least recently requested shot comes first.
       Collections.sort(shots, new Comparator(){
           public boolean equals(Object o) { return false; }
           public int compare(Object o1, Object o2){
               SdaShot s1 = (SdaShot)o1;
               SdaShot s2 = (SdaShot)o2;
               if(s1.timeLastRequested > s2.timeLastRequested) return 1;
               if(s1.timeLastRequested < s2.timeLastRequested) return -1;
               return 0;
           }
       });
       for(int i=0; i < shots.size(); i++){
           SdaShot shot = (SdaShot)shots.get(i);
           if(!shot.ideal && !shot.prototype && shot.timeLastRequested < System.currentTimeMillis() - 12*3600*1000){ 
               storesByIdx.remove(new Integer(shot.index));
               stores.remove(new Comparable[]{shot.owner, new Integer(shot.alias)});
               pln("Removed "+shot.owner+" "+shot.alias+" - was not requested for more then 12 houres!");
           }
       }
       while(storesByIdx.size() > ShotCacheSize){
           SdaShot shot = (SdaShot)shots.remove(0);
           if(!shot.prototype && !shot.ideal){
               storesByIdx.remove(new Integer(shot.index));
               stores.remove(new Comparable[]{shot.owner, new Integer(shot.alias)});
               pln("Removed "+shot.owner+" "+shot.alias);
           }
       }
       System.gc();
   }

   Timer daemon=null;

   /**
    * Timer(true) runs on a daemon thread, so it does not keep the JVM alive. Each run cleans the
    * cache, refreshes mappings and retries shots that are incomplete and not ideal; every 12th
    * run, about every two hours, the structure is reread.
    */
   void startDaemon(){
       TimerTask t= new TimerTask(){ 
               int counter=0;
               public void run(){
                   cleanMe();
                   updateMappingTable();

                   for(Iterator iter=storesByIdx.values().iterator(); iter.hasNext();){
                       SdaShot shot = (SdaShot)iter.next();
                       if(!shot.completed && !shot.ideal) getInstance().updateStore(shot, true, true);
                   }

                   counter++;
                   if(counter==(12)){ counter=0; readStructure(); }
               } 
           };
       daemon=new Timer(true);
       daemon.schedule(t, 10*60*1000, 10*60*1000); //run timertask every 10 min (in msec), first run after 10 min
   }

    /**
     * Must follow startDaemon, because it dereferences daemon and then clears it.
     */
    void stopDaemon(){
	daemon.cancel();
	daemon=null;
    }
    /**
     * Removes non-ideal, non-prototype shots from both maps. It uses the iterator's remove so that
     * storesByIdx can change while it is being walked.
     */
    void clearMe(){
	for(Iterator iter=storesByIdx.values().iterator(); iter.hasNext();){
	    SdaShot shot = (SdaShot)iter.next();
	    if(!shot.ideal && !shot.prototype){ 
		iter.remove();
		stores.remove(new Comparable[]{shot.owner, new Integer(shot.alias)});
		pln("Removed "+shot.owner+" "+shot.alias+" - was not requested for more then 12 houres!");
	    }
	}
    }
    /**
     * Stops the timer, empties the cache and drops the singleton, so the next getInstance builds a
     * new instance and starts a new timer.
     */
    static void killAll(){
	getInstance().stopDaemon();
	getInstance().clearMe();
	_instance=null;
	System.gc();
    }

    /**
     * Convenience overloads: detailed means details and plotDetails are both true, and structure
     * means both are false.
     */
    SdaShot buildDetailedStore(String owner, int alias, String protName){ return buildDetailedStore(owner, alias, protName, true, true);}
    SdaShot buildStoreStructure(String owner, int alias, String protName){ return buildDetailedStore(owner, alias, protName, false, false);}
    SdaShot buildDetailedStore(int index, String protName){ return buildDetailedStore(index, protName, true, true);}
    SdaShot buildStoreStructure(int index,String protName){ return buildDetailedStore(index, protName, false, false);}

    /**
     * Sorts p and c in place and then fills rbs and r. Bit i of rbs is set when the prototype's
     * i-th device is also in c, and r receives the devices of c that p lacks. Example: p=[5,3,9]
     * becomes [3,5,9] and c=[9,3,7] becomes [3,7,9], giving bits 0 and 2 and r=[7]. A zero device
     * missing from p is only logged, never added.
     */
    void makeDifference(IntArrayList p, IntArrayList c, IntArrayList r, BitSet rbs){
	p.sort();
	c.sort();
	rbs.clear();
	r.clear();
	for(int i=0; i < p.size(); i++) rbs.set(i,(c.binarySearch(p.get(i)) >= 0));
	for(int i=0; i < c.size(); i++){
	    if(p.binarySearch(c.get(i)) < 0) {
		if(c.get(i)==0){ pln("Oops!"); }else
		r.add(c.get(i));
	    }
	}
	r.trimToSize();
    }

    /**
     * Builds a diff collection for cur against a prototype. If prot is not itself a prototype, its
     * prototypeCollection is used. With assertions on, prot must be a full, non-ideal, current
     * prototype of the same owner, case alias and type. Device data is diffed only when cur has
     * details and devices; ret is always linked back to the prototype.
     */
    SdaCollection makeDifference(SdaCollection prot, SdaCollection cur){
	if(!prot.prototype) prot=prot.prototypeCollection;
	assert !(prot==null || cur==null);
	assert prot.prototype && prot.details && prot.plotDetails && !(prot.ideal || prot.over);
	assert !cur.prototype && (cur.details || cur.plotDetails);
	assert prot.shot.owner==cur.shot.owner && prot.ca==cur.ca && prot.type==cur.type;
	assert prot.devices != null;

	SdaCollection ret=new SdaCollection();
	ret.copyBasicFields(cur);

	if(cur.details && cur.devices != null){
	    ret.flags   = new BitSet();
	    ret.devices = new IntArrayList();
	    
	    if(cur.flags!=null) ret.flags.or(cur.flags);
	    makeDifference(prot.devices, cur.devices, ret.devices, ret.flags);
	    ret.details=true;
	}

	ret.prototypeCollection=prot;
	return ret;
    }

    /**
     * With no prototype case the result is a deep copy of cur. Otherwise it takes the first
     * prototype collection of each of the three types from prot.sets, stopping early once all are
     * found.
     */
    SdaCase makeDifference(SdaCase prot, SdaCase cur){
	if(prot==null && cur!=null) {
	    SdaCase c=new SdaCase();
	    c.copyAllFields(cur);
	    return c;
	}
	assert !(prot==null || cur==null);
       
	SdaCase ret=new SdaCase();
	ret.copyBasicFields(cur);
	// find prototypes and apply them
	
	SdaCollection pcScalar=null;
	SdaCollection pcSnap=null;
	SdaCollection pcFtp=null;
	for(Iterator iter=prot.sets.values().iterator(); iter.hasNext() && ! (pcScalar!=null && pcSnap!=null && pcFtp!=null);){
	    SdaCollection coll=(SdaCollection)iter.next();
	    if(!coll.prototype) continue;
	    switch(coll.type){
	    default: break;
	    case SCALAR:
		pcScalar=coll;
		break;
	    case SNAPSHOT:
		pcSnap=coll;
		break;
	    case FTP:
		pcFtp=coll;
		break;
	    }
	}
	
	//take main collections from here
	for(Iterator iter1=cur.sets.values().iterator(); iter1.hasNext();){
	    // Only cur.sets is walked, so collections of cur marked over are not carried into the
	    // result. A type with no prototype is deep-copied instead of diffed.
	    SdaCollection cc=(SdaCollection)iter1.next();
	    SdaCollection pattern=null;
	    switch(cc.type){
	    default: break;
	    case SCALAR:
		pattern=pcScalar;
		break;
	    case SNAPSHOT:
		pattern=pcSnap;
		break;
	    case FTP:
		pattern=pcFtp;
		break;
	    }
	    SdaCollection rc;
	    if(pattern != null){
		rc=makeDifference(pattern, cc);
	    }else{
		rc=new SdaCollection();
		rc.copyAllFields(cc);
	    }
	    ret.setPut(rc);
	}

	return ret;
    }


    /**
     * Builds a shot whose cases are diffed against the prototype case with the same alias, or
     * copied when there is none. The prototype's request time is stamped on each use.
     */
    SdaShot makeDifference(SdaShot prot, SdaShot cur){
	assert !(prot==null || cur==null);
	assert prot.prototype && prot.details && prot.plotDetails && !(prot.ideal || prot.over);
	assert !cur.prototype && (cur.details || cur.plotDetails);
	assert prot.owner==cur.owner;
	prot.timeLastRequested = System.currentTimeMillis();
       
	SdaShot ret=new SdaShot();
	ret.copyBasicFields(cur);

	for(Iterator iter=cur.cases.values().iterator(); iter.hasNext();){
	    SdaCase cc=(SdaCase)iter.next();
	    SdaCase pc= (SdaCase)prot.cases.get(new Integer(cc.alias));
	    SdaCase rc;
	    if(pc==null){
		rc=new SdaCase();
		rc.copyAllFields(cc);
	    }else{
		rc=makeDifference(pc, cc);
	    }
	    ret.cases.put(new Integer(rc.alias),rc);
	    rc.shot=ret;
	    // The shot-level map gathers every case's collections by index, so a lookup by ci does not
	    // need to know the case.
	    ret.collections.putAll(rc.collections);
	}
	return ret;
    }

    /**
     * Turns a loaded shot into a prototype in place; ideal shots are left alone. In each case with
     * more than one collection, the first non-over collection of each type is flagged as
     * prototype, and the others of that type are replaced by diffs against it. Cases with one
     * collection keep their maps unchanged.
     */
    void squeezePrototype(SdaShot protSh){
	if(protSh.ideal) return;
		
	pln("squeezing a prototype shot");
	SdaCollection protSc;
	SdaCollection protSnap;
	SdaCollection protFtp;
	// Cleared first because it is rebuilt from the cases at the end of each iteration.
	protSh.collections.clear();
	for(Iterator iter=protSh.cases.values().iterator(); iter.hasNext();){
	    SdaCase c=(SdaCase)iter.next();
	    if(c.collections.size() > 1){
		protSc=null;
		protSnap=null;
		protFtp=null;
		
		for(Iterator colls=c.collections.values().iterator(); colls.hasNext() && !(protSc!=null && protSnap!=null && protFtp!=null);){
		    SdaCollection p=(SdaCollection)colls.next();
		    switch(p.type){
		    default:
			break;
		    case SCALAR:
			if(!p.over && protSc==null) {
			    protSc=p;
			    protSc.prototype=true;
			}
			break;
		    case SNAPSHOT:
			if(!p.over && protSnap==null) {
			    protSnap=p;
			    protSnap.prototype=true;
			}
			break;
		    case FTP:
			if(!p.over && protFtp==null) {
			    protFtp=p;
			    protFtp.prototype=true;
			}
			break;
		    }
		}

		// Fresh maps are swapped in, so setPut recomputes the sets slots and over flags for the
		// diffed collections. The loop then empties the old map through its iterator.
		Map oldColls = c.collections;
		c.sets       = new TreeMap(ComparableArrayComparator.getComparator(false));
		c.collections= new TreeMap();

		for(Iterator colls=oldColls.values().iterator(); colls.hasNext();){
		    SdaCollection p=(SdaCollection)colls.next();
		    colls.remove();
		    switch(p.type){
		    // A type other than the three handled ones stops the squeeze with an exception.
		    default: throw new RuntimeException("unknow type "+p.type);
		    case SCALAR: 
			if(p!=protSc  && protSc!=null  ) p=makeDifference(protSc , p);
			c.setPut(p); 
			break;
		    case SNAPSHOT:
			if(p!=protSnap&& protSnap!=null) p=makeDifference(protSnap, p);
			c.setPut(p);
			break;
		    case FTP:
			if(p!=protFtp && protFtp!=null ) p=makeDifference(protFtp , p);
			c.setPut(p);
			break;
		    }
		}
	    }
	    protSh.collections.putAll(c.collections);
	}
    }

   /**
    * Every public entry point runs cleanMe before touching the maps, so the size limit is enforced
    * on each request.
    */
   public static void updateStore(SdaShot store){ getInstance().cleanMe(); getInstance().updateStore(store, true, true);}
   /**
    * A cached shot is returned as stored, whatever its detail level. Only a miss builds a full
    * detailed shot.
    */
   public static SdaShot buildStore(int    index, String protName){ 
       getInstance().cleanMe(); 
       if(getInstance().storesByIdx.containsKey(new Integer(index)))
           return (SdaShot)getInstance().storesByIdx.get(new Integer(index));
       else 
           return getInstance().buildDetailedStore(index, protName); 
   }
   public static SdaShot buildStore(String owner, int alias, String protName){ 
       getInstance().cleanMe(); 
       Comparable[] key={owner, new Integer(alias)};
       if(getInstance().stores.containsKey(key))
           return (SdaShot)getInstance().stores.get(key);
       else 
           return getInstance().buildDetailedStore(owner, alias, protName); 
   }
   /**
    * The d and p flags only matter on a miss. A cached shot is returned even if it was built with
    * other flags.
    */
   public static SdaShot buildStore(String owner, int alias, String protName, boolean d, boolean p){ 
       getInstance().cleanMe(); 
       Comparable[] key={owner, new Integer(alias)};
       if(getInstance().stores.containsKey(key))
           return (SdaShot)getInstance().stores.get(key);
       else 
           return getInstance().buildDetailedStore(owner, alias, protName, d, p); 
   }
   /**
    * A cached shot is returned even if it already holds full details.
    */
   public static SdaShot buildStructure(String owner, int alias, String protName){ 
       getInstance().cleanMe(); 
       Comparable[] key={owner, new Integer(alias)};
       if(getInstance().stores.containsKey(key))
           return (SdaShot)getInstance().stores.get(key);
       else 
           return getInstance().buildStoreStructure(owner, alias, protName); 
   }
   public static void readSDAStructure(){ getInstance().readStructure(); }

   public final static int ALL      = 0;
   public final static int COLLIDER = 1;
   public final static int PBAR     = 2;
   public final static int RECYCLER = 3;

   public static String getXMLStructure(int usage, boolean scalarDevices, boolean plotDevices){
       // Rereads the structure when the last read is more than 86,400,000 ms (24 hours) old.
       // Math.abs also covers a clock set backwards.
       if(Math.abs(System.currentTimeMillis() - getInstance().whenStructureWasRead) > 86400000) readSDAStructure();
       StringBuffer sb=new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
       // Only ALL wraps the output in a sda_structure root. A single usage code yields one bare
       // shot or file element after the XML declaration.
       if(usage==ALL)      sb.append("<sda_structure name='sda structure' desc='whole tree'>\n");
       if(usage==ALL || usage==COLLIDER)appendXMLStructure(sb, getInstance().csStructure,      scalarDevices, plotDevices);
       if(usage==ALL || usage==PBAR)    appendXMLStructure(sb, getInstance().pbarStructure,    scalarDevices, plotDevices);
       if(usage==ALL || usage==RECYCLER)appendXMLStructure(sb, getInstance().recStructure,     scalarDevices, plotDevices);
       if(usage==ALL)      sb.append("</sda_structure>");
       return sb.toString();
   }

   /**
    * Ideal shots are written as a shot element listing their cases. Other shots become a file
    * element carrying index, start time and alias, followed by their own cases and then the cases
    * of any mapped shots.
    */
   public static void appendXMLStructure(StringBuffer sb, SdaShot structure, boolean scalarDevices, boolean plotDevices){
	if(structure.ideal){
	    sb.append("<shot name='").append(structure.owner).append("' desc='SDA Structure'>\n");

	    for(Iterator cases=structure.cases.values().iterator(); cases.hasNext();){
		appendXMLStructure(sb, (SdaCase)cases.next(),   scalarDevices, plotDevices, false);
	    }
	    sb.append("</shot>\n");

	}else{
	    
	    // A shot still incomplete ten minutes after it was read is refreshed before it is written.
	    if(!structure.completed && Math.abs(structure.timeReadFromDB - System.currentTimeMillis()) > 10*60*1000)
		updateStore(structure);

	    // Stamping the request time here keeps the shot at the young end of cleanMe's ordering.
	    structure.timeLastRequested = System.currentTimeMillis();
	    sb.append("<file fi='").append(structure.index).append("' time='")
		.append(structure.start);
	    sb.append("' fa='").append(structure.alias).append("' ");
	    if(!structure.completed) sb.append("notCompleted='true' ");
	    
	    // The mapping table is keyed by {owner, alias, index}. Its value is an array of {owner,
	    // alias, index} entries, and each entry's shot is loaded by index and attached once,
	    // matched on index so that repeated calls add no duplicates.
	    Comparable[] key= {structure.owner, new Integer(structure.alias), new Integer(structure.index)};
	    if(getInstance().mappingTable.containsKey(key)){
		sb.append("mapped='true' ");
		
		Object[] mapped=(Object[])getInstance().mappingTable.get(key);
		for(int i=0; i < mapped.length; i++){
		    if(mapped[i]!=null){
			Comparable[] arr=(Comparable[])mapped[i];
			boolean found=false;
			for(Iterator msh=structure.mappedShots.iterator(); msh.hasNext();){
			    SdaShot sh=(SdaShot)msh.next();
			    if(sh.index==((Integer)arr[2]).intValue()) {
				found=true;
				break;
			    }
			}
			if(!found){
			    SdaShot msh=buildStore(((Integer)arr[2]).intValue(), arr[0]+" mapped from "+structure.owner);
			    structure.mappedShots.add(msh);
			}
		    }
		}

		// For this owner the first two mapped entries become comma-joined attributes. Example:
		// entries {PbarTransferShot,5,100} and {RecyclerShot,7,200} give mapped-to='pbar,recycler'
		// mapped-fi='100,200' mapped-fa='5,7'. Any owner other than PbarTransferShot is written as
		// recycler.
		if("ColliderShot".equals(structure.owner)){
		    String mOwners="";
		    String mFis   ="";
		    String mFas   ="";
		    for(int i=0; i < 2; i++){
			if(mapped[i] != null){
			    if(i==1){ mOwners+=","; mFis+=","; mFas+=",";}
			    if("PbarTransferShot".equals(((Comparable[])mapped[i])[0]) ) mOwners += "pbar";
			    else mOwners += "recycler";
			    mFis +=((Comparable[])mapped[i])[2].toString();
			    mFas +=((Comparable[])mapped[i])[1].toString();
			}
		    }
		    sb.append("mapped-to='").append(mOwners).append("' mapped-fi='").append(mFis).append("' mapped-fa='").append(mFas).append("' ");
		}
	    }
	    sb.append(">\n"); // close file tag here
	    

	    for(Iterator cases=structure.cases.values().iterator(); cases.hasNext();){
		appendXMLStructure(sb, (SdaCase)cases.next(),   scalarDevices, plotDevices, false);
	    }

	    if(structure.mappedShots.size() != 0){
		for(Iterator msh=structure.mappedShots.iterator(); msh.hasNext();){
		    SdaShot sh=(SdaShot)msh.next();
		    for(Iterator cases=sh.cases.values().iterator(); cases.hasNext();)
			appendXMLStructure(sb, (SdaCase)cases.next(),   scalarDevices, plotDevices, true);
		}
	    }
	    sb.append("</file>\n");
	}
    }

   /**
    * When plots are requested without scalars, a case whose sets hold only SCALAR collections
    * writes nothing. Ideal cases list only the current collection per alias and type from sets,
    * while other cases list every collection, including those marked over.
    */
   static void appendXMLStructure(StringBuffer sb, SdaCase structure, boolean scalarDevices, boolean plotDevices, boolean mapped){
       if(plotDevices && !scalarDevices){ // decide if case has plots or not
	   boolean flag=false;
	   for(Iterator sets=structure.sets.values().iterator(); !flag && sets.hasNext(); ){
	       SdaCollection coll=(SdaCollection)sets.next();
	       if(coll.type!=SCALAR) flag=true;
	   }
	   if(!flag) return;
       }
 	if(structure.ideal){
 	    sb.append("<case name='").append(getInstance().caseNames.get(new Comparable[]{structure.shot.owner,new Integer(structure.alias)}));
	    sb.append("' desc='Case Alias ").append(structure.alias);
	    sb.append("'>\n");
	    
	    if(scalarDevices || plotDevices) for(Iterator sets=structure.sets.values().iterator(); sets.hasNext(); ){
		SdaCollection coll=(SdaCollection)sets.next();
		pln("coll.type="+coll.type+" scalars "+scalarDevices+" plots "+plotDevices+" devices.size "+(coll.devices==null?0:coll.devices.size())+" flags "+(coll.flags==null?0:coll.flags.size()));
		if(((coll.type==SCALAR && scalarDevices) || (coll.type != SCALAR && plotDevices)) && 
		   (coll.devices != null || coll.flags != null)) appendXMLStructure(sb, coll, scalarDevices, plotDevices);
	    }

	    sb.append("</case>\n");
	}else{
	    sb.append("<case case_name='")
		.append(getInstance().caseNames.get(new Comparable[]{structure.shot.owner,new Integer(structure.alias)}))
		.append("' ca='").append(structure.alias)
		.append("' time='").append(structure.start);
	    // Cases taken from a mapped shot carry that shot's owner, index and alias, because they
	    // appear inside another shot's file element.
	    if(mapped) sb.append("' owner='").append(structure.shot.owner)
			   .append("' fi='").append(structure.shot.index)
			   .append("' fa='").append(structure.shot.alias);
	    sb.append("'>\n");

	    // A collection is written when its type was requested and it has devices or flags. A
	    // SCALAR collection is also written when plots were not requested, even with no device
	    // data, so its set header still appears.
	    for(Iterator colls=structure.collections.values().iterator(); colls.hasNext();){
		SdaCollection coll=(SdaCollection)colls.next();
		if(((coll.type==SCALAR && scalarDevices) || (coll.type != SCALAR && plotDevices)) && 
		   (coll.devices != null || coll.flags != null)) appendXMLStructure(sb, coll, scalarDevices, plotDevices);
		else if (coll.type==SCALAR && !plotDevices) appendXMLStructure(sb, coll, scalarDevices, plotDevices);
	    }
	    sb.append("</case>\n");
	}
    }

   /**
    * Ideal collections are written as a flat device list. Other collections become a set element
    * that, when any devices are requested, first lists the prototype devices whose flag bit is set
    * and then the collection's own extra devices.
    */
   static void appendXMLStructure(StringBuffer sb, SdaCollection coll, boolean scalarDevices, boolean plotDevices){
	if(coll.ideal){
	    for(int i=0; i < coll.devices.size(); i++){
		int dipi=coll.devices.get(i);
		int di = getDi(dipi);
		int pi = getPi(dipi);
		switch(coll.type){
		case SCALAR:   sb.append("<device name='"); break;
		case SNAPSHOT: sb.append("<snap   name='"); break;
		case FTP:      sb.append("<ftp    name='"); break;
		}
		String[] strData=getInstance().getDeviceNameAndDescriptions(di);
		if(strData[0]==null) strData[0]=""+di;
		if(strData[1]==null) strData[1]="no description";
		// & is replaced first so the entities added next are not escaped again. Apostrophes and
		// double quotes both become &quot;.
		sb.append(strData[0]).append("' desc='")
		    .append(strData[1].replaceAll("&","&amp;").replaceAll("'","&quot;").replaceAll("\"","&quot;").replaceAll("<","&lt;").replaceAll(">","&gt;"))
		    .append("'/>\n");
	    }
	}else{
	    sb.append("<set time='").append(coll.start)
		.append("' sa='").append(coll.alias)
		.append("' ci='").append(coll.ci)
		.append("' ");
	    if(coll.over) sb.append("old='true' ");
	    if(scalarDevices || plotDevices){
		sb.append(">\n"); // close here
		
		SdaCollection prot=coll.prototypeCollection;
		// Flag bit i refers to position i of the prototype's device list. Devices shared with the
		// prototype are therefore named from prot.devices, and their fallback names start with f,
		// while the collection's own devices fall back to names starting with d.
		if(prot!=null && coll.flags != null && !coll.prototype) for(int i=0; i < prot.devices.size(); i++){
		    if(coll.flags.get(i)){
			int di = getDi(prot.devices.get(i));
			String[] names=getInstance().getDeviceNameAndDescriptions(di);
			switch(coll.type){
			case SCALAR:   sb.append("<device name='"); break;
			case SNAPSHOT: sb.append("<snap name='"); break;
			case FTP:      sb.append("<ftp name='"); break;
			}
			if(names[0]==null) names[0]="f, di="+di+" dipi="+prot.devices.get(i);
			if(names[1]==null) names[1]="no description";
			sb.append(names[0]).append("' desc='")
			    .append(names[1].replaceAll("&","&amp;").replaceAll("'","&quot;").replaceAll("\"","&quot;").replaceAll("<","&lt;").replaceAll(">","&gt;"))
			    .append("'/>\n");
		    }
		}
		if(coll.devices != null) for(int i=0; i < coll.devices.size(); i++){ 
		    int di = getDi(coll.devices.get(i));
		    String[] names=getInstance().getDeviceNameAndDescriptions(di);
		    switch(coll.type){
		    case SCALAR:   sb.append("<device name='"); break;
		    case SNAPSHOT: sb.append("<snap name='"); break;
		    case FTP:      sb.append("<ftp name='"); break;
		    }
		    if(names[0]==null) names[0]="d, di="+di+" dipi="+coll.devices.get(i);
		    if(names[1]==null) names[1]="no description";
		    sb.append(names[0]).append("' desc='")
   		        .append(names[1].replaceAll("&","&amp;").replaceAll("'","&quot;").replaceAll("\"","&quot;").replaceAll("<","&lt;").replaceAll(">","&gt;"))
		        .append("'/>\n");
		}
		sb.append("</set>\n");
	    }else sb.append("/>\n");
	}
    }
   
    public static void pln(Object o){ System.out.println(o);}

    static final Integer zero=   new Integer(0);
    static String[] owners=new String[]{"ColliderShot","","PbarTransferShot","RecyclerShot"};

    /**
     * Packs di into the low 24 bits and pi into the top 8. Example: di=291 and pi=2 give 33554723,
     * and getDi and getPi return 291 and 2. For pi above 127 the packed value is negative, but the
     * &0xff in getPi still recovers pi.
     */
    public static final int      dipi(int di, int pi){ return ((di&0xffffff) | ((pi<<24) & ~(0xffffff)));}
    public static final int getDi(int dipi){return dipi & 0xffffff;}
    public static final int getPi(int dipi){return (dipi>>24)&0xff;}
}
