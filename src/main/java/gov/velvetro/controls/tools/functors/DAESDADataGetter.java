/*
 * Fetches saved data-acquisition values for a set of SDADataKey requests, resolves functor start
 * and finish times from the srdb database, and supplies a shared DaqUser for the jobs.
 * putDataWhereItBelongs first remaps keys with a negative store to PbarTransferShot or
 * RecyclerShot aliases. collectCollections then turns each key's owner, file alias, collection
 * alias and set alias into file and collection indices, and the DAQ jobs are started in batches
 * and awaited together. The inner SDACallback files each reading into crefs and backrefs through
 * putWhereItBelongs. The alias-to-index maps and file-index sets belong to the instance and are
 * filled lazily by putDataWhereItBelongs, collectCollections and resolveTime, while the timing
 * totals, node name, user name and DaqUser are static and shared.
 */
package gov.velvetro.controls.tools.functors;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.comparators.ComparableArrayComparator;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;
import gov.velvetro.controls.tools.serbal.BestDae;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class DAESDADataGetter extends SDADataGetter
{
	/**
	 * Prints a printf-style message and adds a line break only when the format string does not
	 * already end in one.
	 */
	public static void pln(String s,Object... av)
	{
		System.out.printf(s,av);
		if(!s.endsWith("\n"))
			System.out.println();
	}

	/**
	 * Node name and user name used when getDaqUser has to build a DaqUser. Both are static, so the
	 * constructor and setUserSuffix change them for every instance.
	 */
	private static String dae = "dce05";
	private static String usr = "functor";
	/**
	 * Cached DaqUser; once it is set, later changes to dae or usr have no effect on getDaqUser.
	 */
	private static DaqUser myDU = null;

	/**
	 * Appends an underscore and the suffix on every call, so starting from the default name, calls
	 * with a and then b give functor_a_b. This only matters before a DaqUser is cached.
	 */
	public static void setUserSuffix(String s)
	{
		usr += "_" + s;
	}

	public static void setDaqUser(DaqUser du)
	{
		myDU = du;
	}

	/**
	 * Returns the cached DaqUser if there is one. Otherwise it tries the application's DaqUser,
	 * which is returned without being cached. Only if that throws does it build a DaqUser from the
	 * static node and user names and cache it.
	 */
	public static  DaqUser getDaqUser()
	{
		if(myDU != null)
			return myDU;

		try
		{
			return (DaqUser)ApplicationManager.getDaqUser(true);
		}
		catch(Throwable e)
		{}

		try
		{
			// The node names balancer and serbal ask BestDae for a node. A leading @ passes the
			// rest of the name to BestDae, and any other name is used as the node itself.
			if("balancer".equalsIgnoreCase(dae) || "serbal".equalsIgnoreCase(dae))
				myDU = new DaqUser(usr,BestDae.getName());
			else if(dae.startsWith("@"))
				myDU = new DaqUser(usr,BestDae.getName(dae.substring(1)));
			else
				myDU = new DaqUser(usr,dae);
		}
		catch(Exception ee)
		{
			// If BestDae fails, the configured name is used unchanged as the node.
			System.out.println("default dae ...");
			myDU = new DaqUser(usr,dae);
		}
		return myDU;
	}

	/**
	 * Both helpers go through getDaqUser, so the first call may create and cache the DaqUser.
	 */
	static String getTheDAENode()
	{
		return getDaqUser().getDAE();
	}

	static String getTheDAEUserName()
	{
		return getDaqUser().getName();
	}

	/**
	 * Overwrites the static node and user names shared by all instances; if a DaqUser is already
	 * cached, the new values are not used.
	 */
	DAESDADataGetter(String dae, String usr)
	{
		DAESDADataGetter.dae = dae;
		DAESDADataGetter.usr = usr;
	}

	/**
	 * Receives reading, setting and array callbacks from the DAQ jobs. It stores each value, or an
	 * error string, in crefs and backrefs under a key rebuilt from the callback's SDA context.
	 */
	private final class SDACallback implements ReadingCallback, 
							ReadingArrayCallback,
							SettingCallback,
							SettingArrayCallback,
							DigitalStatusCallback
	{
		private LMap crefs, backrefs;
		boolean extended = false;
		/**
		 * Reverse of the map from collectCollections: each file index and collection index pair
		 * maps to an owner, store, collection alias and set alias array.
		 */
		private Map fici2facasa;

		SDACallback(LMap crefs, LMap backrefs, Map fici2facasa, boolean extended)
		{
			this.crefs = crefs;
			this.backrefs = backrefs;
			this.extended = extended;
			// A TreeMap with IntArrayComparator routes lookups with freshly built int arrays
			// through the comparator instead of array identity, which a HashMap would use.
			IntArrayComparator iac = new IntArrayComparator();
			this.fici2facasa = new TreeMap(iac);
			// Swaps each key and value; if two entries share the same file and collection index
			// pair, the one iterated last wins.
			for(Iterator i = fici2facasa.entrySet().iterator();i.hasNext();)
			{
				Map.Entry me = (Map.Entry)i.next();
				this.fici2facasa.put(me.getValue(),me.getKey());
			}
		}

		/**
		 * Builds an ExtendedTimedNumber that carries the SDA file and collection aliases and
		 * indices, the element index, the device name and the common units. A context that is not
		 * an SDAContext is rejected.
		 */
		private final ExtendedTimedNumber createExtended(WhatDaq what, int idx, CollectionContext context, long time, double value)
		{
			if(context == null || !(context instanceof SDAContext))
				throw new RuntimeException("Incorrect context!");
			SDAContext sda_ctx = (SDAContext)context;
			ExtendedTimedNumber etn = new ExtendedTimedNumber(time,value);
			etn.fi = sda_ctx.getFileIndex();
			etn.fa = sda_ctx.getFileAlias();
			etn.ca = sda_ctx.getCollectionAlias();
			etn.sa = sda_ctx.getSetAlias();
			etn.ci = sda_ctx.getCollectionIndex();
			etn.idx = idx;
			// Owner and case name are set only when the case tables are loaded and the file index
			// is already in one of the per-owner file-index sets. The case name is looked up by
			// collection alias in that owner's table.
			if(SDAFUtils.csCases != null)
			{
				Integer fi = new Integer(etn.fi);
				Integer ca = new Integer(etn.ca);
				if(csfi.contains(fi))
				{
					etn.owner = "ColliderShot";
					etn.cname = (String)SDAFUtils.csCases.get(ca);
				}
				else if(ptsfi.contains(fi))
				{
					etn.owner = "PbarTransferShot";
					etn.cname = (String)SDAFUtils.pbsCases.get(ca);
				}
				else if(rsfi.contains(fi))
				{
					etn.owner = "RecyclerShot";
					etn.cname = (String)SDAFUtils.rsCases.get(ca);
				}
			}
			// Device names are interned so that repeated values share one String.
			etn.name = what.getDeviceName().intern();
			etn.setUnits(((ReadSetScaling)what.getScaling()).getCommonUnits());
			return etn;
		}
		/**
		 * Builds the data key for a callback. The owner code comes from whichever file-index set
		 * holds the context's file index: 1 for ColliderShot, 3 for PbarTransferShot, 4 for
		 * RecyclerShot and -1 if none does.
		 */
		private final SDADataKey formKey(WhatDaq what, int idx, CollectionContext context)
		{
			if(context == null || !(context instanceof SDAContext))
				throw new RuntimeException("Incorrect context!");
			SDAContext sda_ctx = (SDAContext)context;
			int owner = -1;
			int fa = sda_ctx.getFileAlias();
			int ca = sda_ctx.getCollectionAlias();
			int sa = sda_ctx.getSetAlias();
			Integer fi = new Integer(sda_ctx.getFileIndex());
			if(csfi.contains(fi))
				owner = 1;
			else if(ptsfi.contains(fi))
				owner = 3;
			else if(rsfi.contains(fi))
				owner = 4;
			// An array-element request reported with index 0 takes the requested element, so a
			// read of element 7 is keyed as index 7 rather than 0.
			if(what.getArrayElement() != 0 && idx == 0)
				idx = what.getArrayElement();
			// When the context lacks a file or collection alias, the aliases and the set alias are
			// recovered from the reverse map by file and collection index. This relies on
			// collectCollections having resolved that pair.
			if(fa == 0 || ca == 0)
			{
				int faca[] = (int[])fici2facasa.get(
						new int[]{sda_ctx.getFileIndex(),sda_ctx.getCollectionIndex()});
				fa = faca[1];
				ca = faca[2];
				sa = faca[3];
			}
			return new SDADataKey(owner,fa,ca,sa,what.getDeviceName(),what.getPropertyIndex(),idx);
		}

		/**
		 * Status 0 stores a TimedNumber, extended or plain. A nonzero status with a context stores
		 * the string Error followed by the status under the same key; without a context, only a
		 * message is printed.
		 */
		@Override
		public final void reading(WhatDaq what, int idx, int status,
			      Date timestamp, CollectionContext context, double value)
		{
			SDADataKey sdk = (context != null) ?  formKey(what,idx,context) : null; 
			if(status == 0)
			{
				TimedNumber tn = extended ?
					createExtended(what,idx,context,timestamp.getTime(),value) :
					new TimedNumber(timestamp.getTime(),value);
				putWhereItBelongs(crefs,backrefs,sdk,tn);
			}
			else if(context != null)
				putWhereItBelongs(crefs,backrefs,sdk,"Error " + status);
			else
				pln("context == null & error !!!");
		}

		/**
		 * Each array element gets its own key shifted from the request's starting index, so for a
		 * request starting at 5, element 2 is stored under start and finish index 7.
		 */
		@Override
		public final void readings(WhatDaq what, int idx, int status, Date timestamp,
			CollectionContext context, double[] values)
		{
			long t = timestamp.getTime();
			if(what.getArrayElement() != 0 && idx == 0)
				idx = what.getArrayElement();
			SDADataKey sdk_array = (context != null) ?  formKey(what,idx,context) : null; 
			// The extended template is built once with zero time and value, then copied for each
			// element with the real time, value and offset.
			ExtendedTimedNumber etn = extended ? createExtended(what,idx,context,0,0.0) : null;
			if(context != null && status == 0)
			{
				for(int i = 0; i < values.length; i++)
				{
					SDADataKey sdk = new SDADataKey(sdk_array);
					sdk.startIdx += i;
					sdk.finishIdx += i;
					// The hash is recomputed because the indices were changed after the copy was
					// made, and the key is then handed to putWhereItBelongs.
					sdk.recomputeHashCode();
					TimedNumber tn = extended ?
						new ExtendedTimedNumber(etn,t,values[i],i) :
						new TimedNumber(t,values[i]);
					putWhereItBelongs(crefs,backrefs,sdk,tn);
				}
			}
			else if(context != null)
				putWhereItBelongs(crefs,backrefs,sdk_array,"Error " + status);
			else
				pln("context == null !!!");
		}

		/**
		 * Settings are filed exactly like readings, and setting arrays exactly like reading
		 * arrays.
		 */
		@Override
		public final void setting(WhatDaq what, int idx, int status,
			      Date timestamp, CollectionContext context, double value)
		{
			reading(what,idx,status,timestamp,context,value);
		}
		@Override
		public final void settings(WhatDaq what, int idx, int status, Date timestamp,
				CollectionContext context, double[] values)
		{
			readings(what,idx,status,timestamp,context,values);
		}
		@Override
		public void digitalStatus(WhatDaq what, int idx, int status,
			Date timestamp, CollectionContext context, Object value)
		{
			System.out.println("digitalStatus not implemented yet!");
		}
	}

	/**
	 * Shot-mapping caches keyed by file alias. cs2pts, cs2rs, pts2rs and rs2pts map one owner's
	 * alias to another owner's, and the fa2fi maps give the file index for a ColliderShot,
	 * PbarTransferShot or RecyclerShot alias. They last for the life of the instance.
	 */
	private Map cs2pts = new HashMap();
	private Map cfa2cfi = new HashMap();
	private Map pfa2pfi = new HashMap();
	private Map rfa2rfi = new HashMap();

	private Map cs2rs = new HashMap();
	private Map pts2rs = new HashMap();
	private Map rs2pts = new HashMap();

	/**
	 * File indices known to belong to each owner; formKey and createExtended test a callback's
	 * file index against these sets to choose the owner. The sets are wrapped with
	 * Collections.synchronizedSet and are read by the callbacks while jobs run.
	 */
	private Set csfi = Collections.synchronizedSet(new HashSet());
	private Set ptsfi = Collections.synchronizedSet(new HashSet());
	private Set rsfi = Collections.synchronizedSet(new HashSet());

	/**
	 * Milliseconds accumulated across all instances. accPrep covers key remapping, collection
	 * lookup and postprocessing, accJob covers running and awaiting the DAQ jobs, and resetTimes
	 * sets both back to zero.
	 */
	private static long accPrep = 0;
	private static long accJob = 0;

public static void resetTimes()
{
	accPrep = 0;
	accJob = 0;
}

public static long getPrepTime()
{
	return accPrep;
}

public static long getJobsTime()
{
	return accJob;
}

/**
 * Remaps negative-store keys, resolves collections, starts DAQ jobs for each device and property
 * group, waits for all of them, then calls postprocess on the backref values. SDACallback fills
 * crefs and backrefs while the jobs run.
 */
@Override
public void putDataWhereItBelongs(LMap crefs, LMap backrefs, boolean extended)
{
long sta;
sta = System.currentTimeMillis(); 
// Keys with a negative store have to be remapped to a PbarTransferShot or RecyclerShot store
LMap pts_list = null;
// Negative-store keys are moved out of crefs first because new keys have to be built for them and
// reinserted. Removal goes through the iterator so the iteration stays valid.
for(Iterator i = crefs.entrySet().iterator();i.hasNext();)
{
	Map.Entry e = (Map.Entry)i.next();
	SDADataKey k = (SDADataKey)e.getKey();
	if(k.store >= 0)
		continue;
	if(pts_list == null)
		pts_list = new LMap();
	i.remove();
	pts_list.putList(k,(List)e.getValue());
}
if(pts_list != null)
{
	for(Iterator i = pts_list.entrySet().iterator();i.hasNext();)
	{
		Map.Entry e = (Map.Entry)i.next();
		i.remove();
		SDADataKey k = (SDADataKey)e.getKey();
		String query=null;
		ResultSet rs = null;
		Integer mcs = null, mpts = null, mrs = null, fcs = null, ocs = null, opts = null, ors = null;
		// The store encodes both the target and the source alias. A value above -1000000 means a
		// PbarTransferShot target with source alias -store; anything lower means a RecyclerShot
		// target with alias -store - 1000000. So -1234 gives PbarTransferShot from alias 1234, and
		// -1001234 gives RecyclerShot from alias 1234.
		boolean fmc = k.store > -1000000;
		SDADataKey nk;
		if(fmc)
		{
			nk = new SDADataKey("PbarTransferShot",
					    k.store,
					    k.ca,
					    k.setStart,
					    k.devname,
					    k.startIdx,
					    k.finishIdx);
			mcs = new Integer(-k.store);
		}
		else
		{
			nk = new SDADataKey("RecyclerShot",
					    k.store,
					    k.ca,
					    k.setStart,
					    k.devname,
					    k.startIdx,
					    k.finishIdx);
			mcs = new Integer(-k.store - 1000000);
		}
		nk.setFinish = k.setFinish;
		// The cached alias mappings are tried first, chosen by the source owner code and the
		// target. A miss falls through to the shot_mapping query.
		if(fmc && k.owner == 1 && cs2pts.containsKey(mcs))
		{
			mpts = (Integer)cs2pts.get(mcs);
			nk.store = mpts.intValue();
		}
		else if(fmc && k.owner == 4 && rs2pts.containsKey(mcs))
		{
			mpts = (Integer)rs2pts.get(mcs);
			nk.store = mpts.intValue();
		}
		else if(!fmc && k.owner == 1 && cs2rs.containsKey(mcs))
		{
			mrs = (Integer)cs2rs.get(mcs);
			nk.store = mrs.intValue();
		}
		else if(!fmc && k.owner == 3 && pts2rs.containsKey(mcs))
		{
			mrs = (Integer)pts2rs.get(mcs);
			nk.store = mrs.intValue();
		}
		else
		{
			try
			{
				query = "SELECT collider_file_alias, collider_file_index, pbar_file_alias, pbar_file_index, recycler_file_alias, recycler_file_index FROM srdb.shot_mapping WHERE ";
				// The alias column is chosen by the key's owner code; for any other code, no
				// condition is appended.
				switch(k.owner)
				{
					case 1:
						query += "collider_file_alias=" + mcs;
						break;
					case 4:
						query += "recycler_file_alias=" + mcs;
						break;
					case 3:
						query += "pbar_file_alias=" + mcs;
						break;
					default:
						break;
				}
				rs = DbServer.getDbServer("srdb").executeQuery(query);
				if(rs.next())
				{
					mpts = new Integer(rs.getInt(3));
					mrs = new Integer(rs.getInt(5));
					fcs = new Integer(rs.getInt(1));
					// The row's pbar or recycler alias becomes the new store, depending on the
					// target. Every nonzero alias in the row is cached with its file index and its
					// cross-mappings, so later keys from the same shot skip the query.
					nk.store = fmc ? mpts.intValue() : mrs.intValue();
					ocs = new Integer(rs.getInt(2));
					opts = new Integer(rs.getInt(4));
					ors = new Integer(rs.getInt(6));
					if(fcs.intValue() != 0)
					{
						cfa2cfi.put(fcs,ocs);
						csfi.add(ocs);
					}
					if(mpts.intValue() != 0)
					{
						pfa2pfi.put(mpts,opts);
						ptsfi.add(opts);
					}
					if(mrs.intValue() != 0)
					{
						rfa2rfi.put(mrs,ors);
						rsfi.add(ors);
					}
					if(mpts.intValue() != 0 && fcs.intValue() != 0)
						cs2pts.put(fcs,mpts);
					if(mrs.intValue() != 0 && fcs.intValue() != 0)
						cs2rs.put(fcs,mrs);
					if(mrs.intValue() != 0 && mpts.intValue() != 0)
					{
						pts2rs.put(mpts,mrs);
						rs2pts.put(mrs,mpts);
					}
				}
				else
				{
					// A missing mapping row ends the whole call with a RuntimeException that names
					// the store.
					rs.close();
					rs = null;
					throw new RuntimeException(query);
				}
				rs.close();
				rs = null;
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				pln("sdk.owner=" + k.owner + " mcs=" + mcs);
				throw new RuntimeException("Cannot find mapping from store " + mcs +
							" to PbarTransferShot/Recycler store!");
			}
			// The cache lookup is repeated now that the query has filled the maps, and it may
			// replace the store taken from the row.
			if(fmc && k.owner == 1 && cs2pts.containsKey(mcs))
			{
				mpts = (Integer)cs2pts.get(mcs);
				nk.store = mpts.intValue();
			}
			else if(fmc && k.owner == 4 && rs2pts.containsKey(mcs))
			{
				mpts = (Integer)rs2pts.get(mcs);
				nk.store = mpts.intValue();
			}
			else if(!fmc && k.owner == 1 && cs2rs.containsKey(mcs))
			{
				mrs = (Integer)cs2rs.get(mcs);
				nk.store = mrs.intValue();
			}
			else if(!fmc && k.owner == 3 && pts2rs.containsKey(mcs))
			{
				mrs = (Integer)pts2rs.get(mcs);
				nk.store = mrs.intValue();
			}
		}
		List v = (List)e.getValue();
		// Each backref key is removed before its owner and store change and is reinserted
		// afterwards, so backrefs is never searched with a key whose fields changed after
		// insertion.
		for(Iterator j = v.iterator();j.hasNext();)
		{
			SDADataKey ik = (SDADataKey)j.next();
			List sl = (List)backrefs.get(ik);
			backrefs.remove(ik);
			if(fmc)
				ik.owner = 3;
			else	
				ik.owner = 4;
			ik.store = nk.store;
			backrefs.putList(ik,sl);
		}
		crefs.putList(nk,v);
	}
}
// The remaining keys are sorted so they can be taken in ranges. collectCollections then maps each
// owner, store, collection alias and set alias to a file and collection index pair.
SortedSet keys = new TreeSet(crefs.keySet());
SortedMap cas = collectCollections(keys);
SDACallback sdaCallback =new SDACallback(crefs,backrefs,cas,extended);
List jobs = new LinkedList();

accPrep += (System.currentTimeMillis() - sta);
sta = System.currentTimeMillis(); 
// Each pass takes the lowest remaining key and the range up to a bound that keeps its owner,
// device name and property and sets all other fields to Integer.MAX_VALUE; every key in that range
// is served by the same jobs. If the lowest key does not sort below the bound, it is taken alone.
while(keys.size() > 0)
{
	SDADataKey lk = (SDADataKey)keys.first();
	SDADataKey hk = new SDADataKey(lk.owner,
			Integer.MAX_VALUE,
			Integer.MAX_VALUE,
			Integer.MAX_VALUE,
			lk.devname,
			lk.prop,
			Integer.MAX_VALUE);
	SortedSet sub = null;
	try
	{
		if(lk.compareTo(hk) < 0)
			sub = new TreeSet(keys.subSet(lk,hk));
		else
			sub = new TreeSet(Collections.singletonList(lk));
	}
	catch(Exception e)
	{
		e.printStackTrace();
		pln("Lower " + lk);
		pln("Upper " + hk);
		throw new RuntimeException(e);
	}

	ArrayList ffi = new ArrayList();
	ArrayList fci = new ArrayList();
	// One index span covers the smallest start and the largest finish index among the grouped
	// keys.
	int startIdx = Integer.MAX_VALUE, finishIdx=Integer.MIN_VALUE;
	for(Iterator i = sub.iterator();i.hasNext();)
	{
		SDADataKey k = (SDADataKey)i.next();
		keys.remove(k);
		if(k.startIdx  < startIdx)
			startIdx = k.startIdx;
		if(k.finishIdx  > finishIdx)
			finishIdx = k.finishIdx;
		// An explicit set range looks up each set alias in it. A set start of Integer.MAX_VALUE
		// takes the last set found for the collection, and any other start, such as -1, reads
		// every set found for the collection.
		if(k.setStart != -1
			&&
			k.setStart != Integer.MAX_VALUE
			&&
			k.setFinish != Integer.MAX_VALUE)
		{
			for(int j = k.setStart; j <= k.setFinish; j++)
			{
				int ffi_fci[] = (int[])cas.get(
					new int[]{k.owner,k.store,k.ca,j});
				// Sets that collectCollections could not resolve are skipped.
				if(ffi_fci != null)
				{
					ffi.add(new Integer(ffi_fci[0]));
					fci.add(new Integer(ffi_fci[1]));
				}
			}
		}
		else if(k.setStart ==  Integer.MAX_VALUE)
		{
			SortedMap subEntries = cas.subMap(
					new int[]{k.owner,k.store,k.ca,-1},
					new int[]{k.owner,k.store,k.ca,Integer.MAX_VALUE});
			if(subEntries != null && subEntries.size() > 0)
			{
				int ffi_fci[] = (int[])subEntries.get(subEntries.lastKey());
				if(ffi_fci != null)
				{
					ffi.add(new Integer(ffi_fci[0]));
					fci.add(new Integer(ffi_fci[1]));
				}
			}
		}
		else
		{
			SortedMap subEntries = cas.subMap(
					new int[]{k.owner,k.store,k.ca,-1},
					new int[]{k.owner,k.store,k.ca,Integer.MAX_VALUE});
			for(Iterator j = subEntries.values().iterator();j.hasNext();)
			{
				int[] ffi_fci = (int[])j.next();
				if(ffi_fci != null)
				{
					ffi.add(new Integer(ffi_fci[0]));
					fci.add(new Integer(ffi_fci[1]));
				}
			}
		}
	}

	try
	{
		// ffi and fci are parallel lists, sent at most 250 pairs per SavedDataEvent, so 600 pairs
		// give jobs of 250, 250 and 100.
		while(ffi.size() > 0)
		{
			int pffi[] = new int[Math.min(250,ffi.size())];
			int pfci[] = new int[Math.min(250,fci.size())];
			for(int i = 0; i < pffi.length; i++)
			{
				pffi[i] = ((Integer)ffi.remove(0)).intValue();
				pfci[i] = ((Integer)fci.remove(0)).intValue();
			}
			SavedDataEvent sde = new SavedDataEvent(pffi,pfci);
			AcceleratorDevicesItem adid = new AcceleratorDevicesItem();
			// A single index reads that element, and an open finish reads the whole array.
			// Otherwise a range name is built from the first character, a separator chosen by
			// property (12 gives a colon, 13 an underscore, any other a caret), the name after its
			// second character, and the span. So T:WHEA00 with property 12 and span 36 to 71
			// becomes T:WHEA00[36:71].
			if(finishIdx == startIdx)
				adid.addDevice(new AcceleratorDevice(lk.devname,
							lk.prop,
							startIdx));
			else if(finishIdx == Integer.MAX_VALUE)
				adid.addDevice(new AcceleratorDevice(lk.devname + "[]"));
			else
				adid.addDevice(new AcceleratorDevice(lk.devname.charAt(0) + 
							((lk.prop == 12) ? ":" :
								((lk.prop == 13) ? "_" : 
									"^")) +                
							lk.devname.substring(2) + "[" +
							startIdx + ":" + finishIdx +"]"));

			DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(sdaCallback);
			DaqJob job = new DaqJob(new SavedDataSource("ColliderShot"), 
						dcd,
						adid,
						sde,
						getDaqUser(),
						new DaqJobControl());
			// Each job is waited on only through setup before the next batch starts, so the jobs
			// run side by side and are awaited together afterwards.
			job.start();
			job.waitForSetup();
			jobs.add(job);
		}
	}
	catch(Exception e)
	{
	}
}
	// Every started job is awaited before postprocess runs, so all callbacks have filed their
	// values first. A failed wait is printed and the loop goes on.
	while(jobs.size() > 0)
	{
		DaqJob dj = (DaqJob)jobs.remove(0);
		try
		{
			dj.waitForCompletion();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
accJob += (System.currentTimeMillis() - sta);
sta = System.currentTimeMillis(); 
// Time spent in postprocess is added to accPrep, not accJob.
postprocess(backrefs.values());
accPrep += (System.currentTimeMillis() - sta);
}

/**
 * Maps each key's owner, store, collection alias and set alias to a file index and collection
 * index pair, with int array keys under IntArrayComparator. tm holds the requested set slots,
 * where -1 stands for every set and Integer.MAX_VALUE for the last set. tf holds the file index
 * for each owner and store, where Integer.MIN_VALUE means not yet resolved.
 */
private SortedMap collectCollections(Set s)
{
	IntArrayComparator iac = new IntArrayComparator();
	SortedMap tm = new TreeMap(iac);
	SortedMap tf = new TreeMap(iac);
	int in[] = null;
	// One shared placeholder array is the value for every requested slot until the slot is
	// resolved.
	int ffi_fci[] = new int[]{Integer.MIN_VALUE,Integer.MIN_VALUE};
	for(Iterator i = s.iterator();i.hasNext();)
	{
		SDADataKey k = (SDADataKey)i.next();
		if(k.setFinish != Integer.MAX_VALUE
			&&
			k.setStart != Integer.MAX_VALUE
			&&
			k.setStart != -1)
		{
			// An explicit set range is expanded into one slot per set alias, so setStart 2 and
			// setFinish 4 give slots 2, 3 and 4.
			for(int j = k.setStart; j <= k.setFinish; j++)
				tm.put(new int[]{k.owner,k.store,k.ca,j},ffi_fci);
		}
		else if(k.setFinish == Integer.MAX_VALUE
			&&
			k.setStart == Integer.MAX_VALUE)
			tm.put(new int[]{k.owner,k.store,k.ca,Integer.MAX_VALUE},ffi_fci);
		else
			tm.put(new int[]{k.owner,k.store,k.ca,-1},ffi_fci);
		tf.put(new int[]{k.owner,k.store},new Integer(Integer.MIN_VALUE));
	}
	StringBuffer query = new StringBuffer(
		"SELECT file_alias, max(file_index) FROM srdb.save_header WHERE file_alias in (");
	ResultSet rs = null;
	SortedSet subbi = new TreeSet(iac);
	// Pending owner and store pairs are handled one owner at a time. sub is a view, so removing
	// through its iterator also shrinks subbi, and the outer loop ends once every pair is handled.
	for(subbi.addAll(tf.keySet());subbi.size() > 0;)
	{
		int start[] = (int[])subbi.first();
		SortedSet sub = subbi.subSet(start,new int[]{start[0],Integer.MAX_VALUE});
		while(sub.size() > 0)
		{
			StringBuffer sb = new StringBuffer(query);
			int numf = 0;
			for(Iterator i = sub.iterator();i.hasNext() && numf < 250;)
			{
				int set[] = (int[])i.next();
				i.remove();
				// Aliases already in the owner's cache are filled from it without a query. numf is
				// lowered first so the increment below leaves it unchanged, and only queried
				// aliases count toward the 250 limit.
				if(start[0] == 1 && cfa2cfi.containsKey(set[1]))
				{
					tf.put(new int[]{start[0],set[1]},cfa2cfi.get(set[1]));
					numf--;
				}
				else if(start[0] == 3 && pfa2pfi.containsKey(set[1]))
				{
					tf.put(new int[]{start[0],set[1]},pfa2pfi.get(set[1]));
					numf--;
				}
				else if(start[0] == 4 && rfa2rfi.containsKey(set[1]))
				{
					tf.put(new int[]{start[0],set[1]},rfa2rfi.get(set[1]));
					numf--;
				}
				else
				{
					if(numf > 0)
						sb.append(',');
					sb.append(set[1]);
				}
				numf++;
			}
			// If every alias in this pass came from the cache, sub is already exhausted, and no
			// query is built.
			if(numf <= 0)
				break;
			// The owner column is matched against the owner name for the code, and the GROUP BY
			// keeps one highest file index per alias.
			sb.append(") AND owner SIMILAR TO '");
			switch(start[0])
			{
				case 1:
					sb.append("ColliderShot'");
					sb.append("  GROUP BY file_alias");
					break;
				case 3:
					sb.append("PbarTransferShot'");
					sb.append("  GROUP BY file_alias");
					break;
				case 4:
					sb.append("RecyclerShot'");
					sb.append(" GROUP BY file_alias");
					break;
				default:
					break;
			}
		
			if(numf > 0)
				try
				{
					rs = DbServer.getDbServer("srdb").executeQuery(sb.toString());
					while(rs.next())
					{
						// Each returned alias and its highest file index fill tf, the owner's
						// alias cache and the owner's file-index set.
						int fa = rs.getInt(1);
						int fi = rs.getInt(2);
						tf.put(new int[]{start[0],fa},new Integer(fi));
						switch(start[0])
						{
							case 1:
								csfi.add(new Integer(fi));
								cfa2cfi.put(new Integer(fa),
									new Integer(fi));
								break;
							case 3:
								ptsfi.add(new Integer(fi));
								pfa2pfi.put(new Integer(fa),
									new Integer(fi));
								break;
							case 4:
								rsfi.add(new Integer(fi));
								rfa2rfi.put(new Integer(fa),
									new Integer(fi));
								break;
							default:
								break;
						}
					}
					rs.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		}
	}
	// Pairs that neither the cache nor a query resolved are dropped, and the pass below then
	// removes their slots.
	for(Iterator i = tf.entrySet().iterator();i.hasNext();)
		if( ((Integer)((Map.Entry)i.next()).getValue()).intValue() == Integer.MIN_VALUE)
			i.remove();
	SortedMap ntm = new TreeMap(iac);
	// This pass resolves collection indices. New per-set slots go into ntm and are merged
	// afterwards, because tm must not gain entries while its iterator is in use.
	for(Iterator i = tm.entrySet().iterator();i.hasNext();)
	{
		try
		{
			Map.Entry e = (Map.Entry)i.next();
			in = (int[])e.getKey();
			Integer fi = (Integer)tf.get(new int[]{in[0],in[1]});
			if(fi == null)
			{
				i.remove();
				continue;
			}
			StringBuffer sb = null;
			switch(in[3])
			{
				// For every set, the placeholder slot is replaced by one slot per set alias, each
				// holding the highest collection index in that set.
				case -1:
				{
					sb=new StringBuffer("SELECT max(collection_index), set_alias FROM srdb.sda_data WHERE file_index=");
					sb.append(fi);
					sb.append(" AND collection_alias=");
					sb.append(in[2]);
					sb.append(" GROUP BY set_alias");
					try
					{
						rs = DbServer.getDbServer("srdb").executeQuery(sb.toString());
						i.remove();
						while(rs.next())
						{
							int idx = rs.getInt(1);
							int sa = rs.getInt(2);
							int[] tin = new int[]{in[0],in[1],in[2],sa};
							ntm.put(tin,new int[]{fi.intValue(),idx});
						}
						rs.close();
					}	
					catch(Exception e2)
					{
					}	
				}
				break;
				// For the last set, the placeholder slot is replaced by one slot under the largest
				// set alias.
				case Integer.MAX_VALUE:
				{
					sb=new StringBuffer("SELECT  collection_index, set_alias FROM srdb.sda_data WHERE file_index=");
					sb.append(fi);
					sb.append(" AND collection_alias=");
					sb.append(in[2]);
					sb.append(" ORDER BY set_alias DESC");
					sb.append(" LIMIT 1 ");
					try
					{
						rs = DbServer.getDbServer("srdb").executeQuery(sb.toString());
						i.remove();
						if(rs.next())
						{
							int idx = rs.getInt(1);
							int sa = rs.getInt(2);
							// the row gives the highest set alias; its index is the highest of that set, as elsewhere
							Connection con = DbServer.getDbServer("srdb").getConnection();
							try
							{
								PreparedStatement ps = con.prepareStatement("SELECT max(collection_index) FROM srdb.sda_data WHERE file_index = ? AND collection_alias = ? AND set_alias = ?");
								ps.setInt(1, fi.intValue());
								ps.setInt(2, in[2]);
								ps.setInt(3, sa);
								ResultSet mx = ps.executeQuery();
								if(mx.next()) idx = mx.getInt(1);
								mx.close();
								ps.close();
							}
							finally { con.close(); }
							int tin[] = new int[]{in[0],in[1],in[2],sa};
							ntm.put(tin,new int[]{fi.intValue(),idx});
						}
						rs.close();
					}	
					catch(Exception e2)
					{
					}	
				}
				break;
				// A single named set takes its highest collection index in place; if no row comes
				// back or the query fails, the slot is dropped.
				default:
				{
					try
					{
						sb=new StringBuffer("SELECT max(collection_index) FROM srdb.sda_data WHERE file_index=");
						sb.append(fi);
						sb.append(" AND collection_alias=");
						sb.append(in[2]);
						sb.append(" AND set_alias=");
						sb.append(in[3]);
						rs = DbServer.getDbServer("srdb").executeQuery(sb.toString());
						if(rs.next())
						{
							int idx = rs.getInt(1);
							e.setValue( new int[]{fi.intValue(),idx});
						}
						else
							i.remove();
						rs.close();
					}
					catch(Exception e2)
					{
						i.remove();
					}	
				}
				break;
			}
		}
		catch(Throwable ee)
		{
		}

	}
	// The merge puts slots resolved from -1 or Integer.MAX_VALUE under their real set aliases.
	if(ntm.size() > 0)
	{
		tm.putAll(ntm);
		ntm.clear();
	}
	tf.clear();
	s = null;
	return tm;
}

/**
 * Cache of resolved times, keyed by upper-cased functor name, owner, file alias and collection
 * alias. mone, which is -1, fills the collection slot when none is given, and the cache lasts for
 * the life of the instance.
 */
Map times = new TreeMap(new ComparableArrayComparator());
Integer mone = new Integer(-1);

/**
 * For every StartTime or FinishTime functor, resolves a Date from the owner and file alias
 * arguments and, when a third argument is given, from its collection alias. It then writes the
 * result into every argument position that functors records for that functor. With two arguments
 * the save header's start or stop time is used; with three, the earliest or latest sda_data
 * timestamp for the collection is used. Functors with other names receive the string time not
 * resolved.
 */
@Override
public void resolveTime(LMap functors)
{
	for(Iterator ic = functors.keySet().iterator(); ic.hasNext();)
	{
		Functor c = (Functor)ic.next();
		String owner = (String)c.getArgument(0);
		Integer fa = (Integer)c.getArgument(1);
		Date d = null;
		Comparable[] ta = null;

		if("FinishTime".equalsIgnoreCase(c.name()))
		{
			if(c.nArguments() == 2)
			{
				ta = new Comparable[]{c.name().toUpperCase(), owner, fa,
							mone};
				if(times.containsKey(ta))
				{
					d = (Date)times.get(ta);
				}
				else
				{
					try
					{
						// The current time is set first, so when no stop_time row is found the
						// functor gets the current time rather than the unresolved text.
						d = new Date();
						ResultSet rs = DbServer.getDbServer("srdb").executeQuery(
								"SELECT stop_time FROM srdb.save_header WHERE " +
								"owner SIMILAR TO " + DbServer.PQLQuote(owner) + 
								" AND file_alias=" + fa );
						if(rs.next())
							d = new Date(rs.getTimestamp(1).getTime());
						rs.close();
						rs = null;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				Integer fi = null;
				Integer ca = (Integer)c.getArgument(2);
				ta = new Comparable[]{c.name().toUpperCase(), owner, fa, ca};
				if(times.containsKey(ta))
				{
					d = (Date)times.get(ta);
				}
				else
				{
					// The file index comes from the owner's alias cache when present; otherwise it
					// comes from save_header and is cached on success.
					if("ColliderShot".equals(owner) && cfa2cfi.containsKey(fa))
						fi = (Integer)cfa2cfi.get(fa);
					else if(	"PbarTransferShot".equals(owner) && 
						pfa2pfi.containsKey(fa))
						fi = (Integer)pfa2pfi.get(fa);
					else if(	"RecyclerShot".equals(owner) && 
						rfa2rfi.containsKey(fa))
						fi = (Integer)rfa2rfi.get(fa);
					else
					{
						try
						{
							d = new Date();
							ResultSet rs = DbServer.getDbServer("srdb").executeQuery(
								"SELECT file_index FROM srdb.save_header WHERE " +
								"owner SIMILAR TO " + DbServer.PQLQuote(owner) + 
								" AND file_alias=" + fa );
							if(rs.next())
							{
								fi = new Integer(rs.getInt(1));
								if("ColliderShot".equals(owner))
									cfa2cfi.put(fa,fi);
								else if("PbarTransferShot".equals(owner))
									pfa2pfi.put(fa,fi);
								else if("RecyclerShot".equals(owner))
									rfa2rfi.put(fa,fi);
							}
							rs.close();
							rs = null;
						}
						catch(Exception e)
						{
							e.printStackTrace();
							continue;
						}
					}
					// Without a file index, continue skips the argument update, leaving this
					// functor's arguments as they were.
					if(fi == null)
						continue;
					try
					{
						ResultSet rs = DbServer.getDbServer("srdb").executeQuery(
							"SELECT MAX(timestamp) FROM srdb.sda_data WHERE " +
							"file_index=" + fi + " AND collection_alias=" + ca);
						if(rs.next())
							d = new Date(rs.getTimestamp(1).getTime());
						rs.close();
						rs = null;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else if("StartTime".equalsIgnoreCase(c.name()))
		{
			// No default time is set here, so a missing start_time row ends as time not resolved.
			if(c.nArguments() == 2)
			{
				ta = new Comparable[]{c.name().toUpperCase(), owner, fa,
							mone};
				if(times.containsKey(ta))
				{
					d = (Date)times.get(ta);
				}
				else
				{
					try
					{
						ResultSet rs = DbServer.getDbServer("srdb").executeQuery(
								"SELECT start_time FROM srdb.save_header WHERE " +
								"owner SIMILAR TO " + DbServer.PQLQuote(owner) + 
								" AND file_alias=" + fa );
						if(rs.next())
							d = new Date(rs.getTimestamp(1).getTime());
						rs.close();
						rs = null;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				Integer fi = null;
				Integer ca = (Integer)c.getArgument(2);
				ta = new Comparable[]{c.name().toUpperCase(), owner, fa, ca};
				if(times.containsKey(ta))
				{
					d = (Date)times.get(ta);
				}
				else
				{
					if("ColliderShot".equals(owner) && cfa2cfi.containsKey(fa))
						fi = (Integer)cfa2cfi.get(fa);
					else if(	"PbarTransferShot".equals(owner) && 
						pfa2pfi.containsKey(fa))
						fi = (Integer)pfa2pfi.get(fa);
					else if(	"RecyclerShot".equals(owner) && 
						rfa2rfi.containsKey(fa))
						fi = (Integer)rfa2rfi.get(fa);
					else
					{
						try
						{
							ResultSet rs = DbServer.getDbServer("srdb").executeQuery(
								"SELECT file_index FROM srdb.save_header WHERE " +
								"owner SIMILAR TO " + DbServer.PQLQuote(owner) + 
								" AND file_alias=" + fa );
							if(rs.next())
							{
								fi = new Integer(rs.getInt(1));
								if("ColliderShot".equals(owner))
									cfa2cfi.put(fa,fi);
								else if("PbarTransferShot".equals(owner))
									pfa2pfi.put(fa,fi);
								else if("RecyclerShot".equals(owner))
									rfa2rfi.put(fa,fi);
							}
							rs.close();
							rs = null;
						}
						catch(Exception e)
						{
							e.printStackTrace();
							continue;
						}
					}
					if(fi == null)
						continue;
					try
					{
						ResultSet rs = DbServer.getDbServer("srdb").executeQuery(
							"SELECT MIN(timestamp) FROM srdb.sda_data WHERE " +
							"file_index=" + fi + " AND collection_alias=" + ca);
						if(rs.next())
							d = new Date(rs.getTimestamp(1).getTime());
						rs.close();
						rs = null;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// Only resolved times are cached, so a failed lookup is tried again on the next call.
		if(d != null && ta != null)
			times.put(ta,d);
		Object nd = (d == null) ? (Object)"time not resolved" : (Object)d;	
		// Each entry from functors.iterator(c) is a functor and argument position pair, and the
		// time or the text time not resolved is written at that position.
		for(Iterator i = functors.iterator(c); i.hasNext();)
		{
			Object[] tt = (Object[])i.next();
			((Functor)tt[0]).setArgument(((Integer)tt[1]).intValue(),nd);
		}

	}
}

/**
 * Runs two saved-data reads of T:WHEA00 for one fixed event with its own DaqUser. Each callback
 * prints the device name, status, reading count, array element, length and offset. The second read
 * uses the range form [36:71], and the JVM exits when both reads are done.
 */
public static void main(String[] av)
{
	System.out.println("Before DaqUser created!");
	DaqUser myDU = new DaqUser("bug_parade", "daq-node.example");
	System.out.println("DaqUser created!");
	try
	{
		SavedDataEvent sde = new SavedDataEvent(20169,959);

		AcceleratorDevice chs = new AcceleratorDevice("T:WHEA00",12,0,0);
		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		adi.addDevice(chs);
		adi.setUseDefaultLength(false);
		DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(
		 new ReadingArrayCallback()
		 {
		  @Override
		  public final void readings(WhatDaq what, int status, int cycle, 
		   java.util.Date start, CollectionContext sda, double[] readings)
		  {
		   System.out.println(what.getDeviceName()+"->"+
				   status+", "+readings.length+", "+
				   what.getArrayElement()+", "+
				   what.getLength()+", "+
				   what.getOffset());
		  }
		 }
		);
		DaqJob daqJob = new DaqJob(new SavedDataSource(
					   "ColliderShot"), 
					  dcd,adi,sde,myDU,new DaqJobControl());
		daqJob.start();
		daqJob.waitForCompletion();
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	
	System.out.println("_______________________________________________________________________________________________");
	try
	{
		SavedDataEvent sde = new SavedDataEvent(20169,959);

		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		adi.addDevice(new AcceleratorDevice("T:WHEA00[36:71]"));
		DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(
		 new ReadingArrayCallback()
		 {
		  @Override
		  public final void readings(WhatDaq what, int status, int cycle, 
		   java.util.Date start, CollectionContext sda, double[] readings)
		  {
		   System.out.println(what.getDeviceName()+"->"+
				   status+", "+readings.length+", "+
				   what.getArrayElement()+", "+
				   what.getLength()+", "+
				   what.getOffset());
		  }
		 }
		);
		DaqJob daqJob = new DaqJob(new SavedDataSource(
					   "ColliderShot"), 
					  dcd,adi,sde,myDU,new DaqJobControl());
		daqJob.start();
		daqJob.waitForCompletion();
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	
	System.exit(0);
}
}
