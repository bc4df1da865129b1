/*
 * Picks and caches one backend for fetching device data, which is either a DAE-based getter or a
 * web-based getter, and provides static helpers that place fetched values into functor arguments.
 * createInstance reads the node, user and web address from a resource bundle, keeping built-in
 * defaults for any it cannot read. It builds the DAE getter and falls back to the web getter on
 * any Throwable. putWhereItBelongs fills SparseMatrix arguments one value at a time, and
 * postprocess must run afterwards to collapse each matrix or vector into a scalar, an array or a
 * list.
 */
package gov.velvetro.controls.tools.functors;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

public abstract class SDADataGetter {
	/**
	 * Cached getter, built lazily by getInstance and set back to null by setUseJobs so the next
	 * call rebuilds it.
	 */
	static SDADataGetter instance;
	/**
	 * When true, createInstance skips the DAE getter and goes straight to the web getter.
	 */
	static boolean debugUseWeb = false;

	static
	{
		instance = null;
	}

	public SDADataGetter() {
	}
	
	public static void setUseJobs(boolean useJobs)
	{
		// The cache is reset only when the flag really changes; for example, setUseJobs(false)
		// while debugUseWeb is false sets it to true and drops the cached DAE getter.
		if ( debugUseWeb != !useJobs )
		{
			instance = null;
			debugUseWeb = !useJobs;
		}
	}
	
	public static SDADataGetter createInstance()
	{
		SDADataGetter instance = null;
		String dae = "@osda";
		String daeuser = "functor";
		String web = "http://data-server.example/SDAViewersServlets/scalarsAPI";
		try
		{
			// Keys are read in order, so if "daeuser" is missing, dae keeps the bundle value while
			// daeuser and web keep their defaults.
			ResourceBundle res = ResourceBundle.getBundle("gov.velvetro.controls.tools.functors.DataGetter");
			dae = res.getString("dae");
			daeuser = res.getString("daeuser");
			web = res.getString("web");
		}
		catch( Exception e )
		{
		}
		try
		{
			// Throwing here sends control into the same fallback path as a failed DAE
			// construction.
			if( debugUseWeb )
				throw new RuntimeException("use web instead ...");
			instance = new DAESDADataGetter(dae, daeuser);
			pln("DAE data getter!");
		}
		catch( Throwable th )
		{
			instance = new WebSDADataGetter(web);
			pln("WEB data getter!");
		}
		return instance;
	}
	
	public static SDADataGetter getInstance()
	{
		if( instance == null )
			instance = createInstance();
		return instance;
	}

	/**
	 * Returns null whenever the web getter is active.
	 */
	public static String getDAENode()
	{
		SDADataGetter getter = getInstance();
		if( getter instanceof DAESDADataGetter )
		{
			DAESDADataGetter daeg = (DAESDADataGetter)getter;
			return DAESDADataGetter.getTheDAENode();
		}
		return null;
	}
	
	public static String getDAEUserName()
	{
		SDADataGetter getter = getInstance();
		if( getter instanceof DAESDADataGetter )
		{
			DAESDADataGetter daeg = (DAESDADataGetter)getter;
			return DAESDADataGetter.getTheDAEUserName();
		}
		return null;		
	}
	
	/**
	 * True only while the DAE getter is the cached backend.
	 */
	public static boolean isInsideFirewall()
	{
		SDADataGetter getter = getInstance();
		return getter instanceof DAESDADataGetter;
	}

	/**
	 * fulfill result hash table with answer
	 */
	public abstract void putDataWhereItBelongs(LMap request, LMap result, boolean format);
	
	/**
	 * Each request key that contains the incoming key, or that is an open "last set" key the
	 * incoming key fits, leads through request.iterator to matching map keys. It then leads
	 * through result.iterator to {Functor, Integer argument index} pairs, and the value is stored
	 * at row setStart, column startIdx of that argument's matrix.
	 */
	public static void putWhereItBelongs(LMap request, LMap result, SDADataKey key, Object value)
	{
		int found = 0;
		for( SDADataKey qkey : (Set<SDADataKey>)request.keySet() )
		{
			if( key.isSubsetOf(qkey) || qkey.fitAsLast(key) )
			{
				int r1sz = 1;
				Iterator mapkeys = request.iterator(qkey);
				while( mapkeys.hasNext() )
				{
					SDADataKey mapkey = (SDADataKey)mapkeys.next();
					if( key.isSubsetOf(mapkey) || mapkey.fitAsLast(key) )
					{
						Iterator psets = result.iterator(mapkey);
						while( psets.hasNext() )
						{
							Object[] pset = (Object[])psets.next();
							Functor f = (Functor)pset[0];
							int index = (Integer)pset[1];
							// The first value for a slot whose argument still holds a functor
							// empties that functor and replaces it with a fresh SparseMatrix.
							if( ( f.getArgument(index) ) instanceof Functor )
							{
								((Functor)f.getArgument(index)).getArguments().clear();
								f.setArgument(index, new SparseMatrix());
							}
							// For a last-set key, a newer set discards the older values; for
							// example, if realLastSet is 3 and a value arrives for set 5, the
							// matrix is cleared and keeps only set 5.
							if( mapkey.isLastSet() && mapkey.getRealLastSet() < key.setStart )
								((SparseMatrix)f.getArgument(index)).clear(); 
							((SparseMatrix)f.getArgument(index)).set(key.setStart, key.startIdx, value);
						}
						if( mapkey.isLastSet() )
							mapkey.setRealLastSet(key.setStart);
					}
				}
				if( qkey.isLastSet() )
					qkey.setRealLastSet(key.setStart);
			}
		}
	}
	
	public static void pln(Object obj)
	{
		System.out.println(obj);
	}
	
	/**
	 * Works on a collection of lists of {Functor, index} pairs. A matrix holding exactly one entry
	 * becomes that object, a single row or column becomes an array, and anything larger becomes a
	 * list. Any argument that is not a matrix or vector becomes the text "No data received!".
	 */
	public static void postprocess(Collection request)
	{
		for( Iterator i = request.iterator(); i.hasNext(); )
		{
			for( Iterator j = ((List)i.next()).iterator(); j.hasNext(); )
			{
				Object[] pset = (Object[]) j.next();
				Functor f = (Functor)pset[0];
				int index = (Integer)pset[1];
				Object obj = f.getArgument(index);
				Object value;
				if( obj instanceof SparseMatrix )
				{
					SparseMatrix mtx = (SparseMatrix)obj;
					if( mtx.realSize() == 1 )
						value = mtx.getTheObject();
					else if( mtx.realSize0() == 1 || mtx.realSize1() == 1 )
						value = mtx.getTheArray();
					else
						value = mtx.asArrayList(true);
				}
				else if( obj instanceof SparseVector )
				{
					SparseVector vec = (SparseVector)obj;
					if( vec.realSize() == 1 )
						value = vec.getTheObject();
					else
						value = vec.asArrayList(true);
				}
				else
					value = "No data received!";
				f.setArgument(index, value);
			}
		}	
	}
	
	/**
	 * Calling this on a getter that does not override it throws.
	 */
	public void resolveTime(LMap request)
	{
		throw new RuntimeException("method is not implemented");
	}
	
	/**
	 * Does nothing unless a DAE getter is cached.
	 */
	public static void clearTimeHash()
	{
		if( instance != null && instance instanceof DAESDADataGetter )
			((DAESDADataGetter)instance).times.clear();
	}
}
