/*
 * Serves GET requests with an XML listing of saved snapshot files for four owners, whose positions
 * 0 to 3 in owners match the CS, E835, Pbar and Recycler constants. doGet turns request parameters
 * into per-owner selectors and runs them in a fixed order to get file indices. It widens those
 * lists through the shot mapping table, then takes each file from a shared cache or rebuilds it
 * from database rows as a file/case/set/device element tree. Files are linked across owners by
 * copying cases and written out as XML, gzipped on request. Static case-name tables come from
 * initializeMe, and per-servlet-path state lives in ServletContext attributes.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.CaseDeviceMapper;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.comparators.StringIgnoreCaseIntComparator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Besides the servlet itself, the class offers static lookups of case titles and multiple-set
 * flags built from the same CaseDeviceMapper, plus static parsing and XML-writing helpers.
 */
public class SDASnapTreeServlet extends HttpServlet implements DbServer.Constants {

	/**
	 * Building the static tables here means ownerCA2Name exists before the first request reaches
	 * insertRS, which reads it.
	 */
	public SDASnapTreeServlet() {
		initializeMe();
	}

	/**
	 * Set before the tables are filled, so every later call returns at once; nothing here resets
	 * it.
	 */
	static boolean initFlag = false;
	/**
	 * Fills ownerCA2Name from list 0 of each owner's entry in cdm.usages, keying each title by the
	 * pair {owner name, position}, e.g. the third CS title goes under {"ColliderShot", 2}.
	 * insertRS later looks titles up with a freshly built pair of the same form, so a lookup finds
	 * a title only if StringIgnoreCaseIntComparator ranks equal pairs as equal.
	 */
	public static void initializeMe() {
		if (initFlag)
			return;
		initFlag = true;
		cdm = new CaseDeviceMapper();
		if (ownerCA2Name == null) {
			ownerCA2Name = new TreeMap(new StringIgnoreCaseIntComparator());
			for(int ca = 0; ca < cdm.usages.get(CS)[0].size(); ca++) 
					ownerCA2Name.put(new Object[]{ "ColliderShot", new Integer(ca)   }   , cdm.usages.get(CS)[0].get(ca)   );
			for(int ca = 0; ca < cdm.usages.get(E835)[0].size(); ca++) 
					ownerCA2Name.put(new Object[]{ "E835Store"   , new Integer(ca)   }   , cdm.usages.get(E835)[0].get(ca)   );
			for(int ca = 0; ca < cdm.usages.get(Pbar)[0].size(); ca++) 
					ownerCA2Name.put(new Object[]{"PbarTransferShot", new Integer(ca)   }   , cdm.usages.get(Pbar)[0].get(ca)   );
			for(int ca = 0; ca < cdm.usages.get(Recycler)[0].size(); ca++) 
					ownerCA2Name.put(new Object[]{"RecyclerShot", new Integer(ca)   }   , cdm.usages.get(Recycler)[0].get(ca)   );
		}			
	}
		
	/**
	 * Built on first call; position i holds the title at position i of list 0 for CS, the same
	 * list that feeds ownerCA2Name, so index i is the case alias ca that insertRS looks up.
	 */
	protected static String[] colliderTitles = null;
	public static String[] colliderCaseTitles() {
		initializeMe();
		if (colliderTitles == null) {
				colliderTitles = new String[cdm.usages.get(CS)[0].size()];
				for(int i = 0 ; i < colliderTitles.length; i++)
					colliderTitles[i] = (String) cdm.usages.get(CS)[0].get(i);
		}
		return colliderTitles;
	}
	
	/**
	 * Built on first call; position i holds the Boolean at position i of list 2 for CS, unboxed,
	 * so any other type there would fail the cast.
	 */
	protected static boolean[] colliderSets = null;
	public static boolean[] colliderMultipleSets() {
		initializeMe();
		if (colliderSets == null) {
			colliderSets = new boolean[cdm.usages.get(CS)[2].size()];
			for(int i = 0 ; i < colliderSets.length; i++)
				colliderSets[i] = ((Boolean) cdm.usages.get(CS)[2].get(i)).booleanValue();		
		}
		return colliderSets;
	}

	/**
	 * Same scheme as colliderTitles, built from the E835 entry.
	 */
	protected static String[] e835Titles = null;
	public static String[] e835CaseTitles() {
		initializeMe();
		if (e835Titles == null) {
				e835Titles = new String[cdm.usages.get(E835)[0].size()];
				for(int i = 0 ; i < e835Titles.length; i++)
					e835Titles[i] = (String) cdm.usages.get(E835)[0].get(i);
		}
		return e835Titles;
	}
	
	/**
	 * Same scheme as colliderSets, built from the E835 entry.
	 */
	protected static boolean[] e835Sets = null;
	public static boolean[] e835MultipleSets() {
		initializeMe();
		if (e835Sets == null) {
			e835Sets = new boolean[cdm.usages.get(E835)[2].size()];
			for(int i = 0 ; i < e835Sets.length; i++)
				e835Sets[i] = ((Boolean) cdm.usages.get(E835)[2].get(i)).booleanValue();		
		}
		return e835Sets;
	}

	/**
	 * Same scheme as colliderTitles, built from the Pbar entry.
	 */
	protected static String[] pbarTransferTitles = null;
	public static String[] pbarTransferCaseTitles() {
		initializeMe();
		if (pbarTransferTitles == null) {
				pbarTransferTitles = new String[cdm.usages.get(Pbar)[0].size()];
				for(int i = 0 ; i < pbarTransferTitles.length; i++)
					pbarTransferTitles[i] = (String) cdm.usages.get(Pbar)[0].get(i);
		}
		return pbarTransferTitles;
	}
	
	/**
	 * Same scheme as colliderSets, built from the Pbar entry.
	 */
	protected static boolean[] pbarTransferSets = null;
	public static boolean[] pbarTransferMultipleSets() {
		initializeMe();
		if (pbarTransferSets == null) {
			pbarTransferSets = new boolean[cdm.usages.get(Pbar)[2].size()];
			for(int i = 0 ; i < pbarTransferSets.length; i++)
				pbarTransferSets[i] = ((Boolean) cdm.usages.get(Pbar)[2].get(i)).booleanValue();		
		}
		return pbarTransferSets;
	}

	/**
	 * Same scheme as colliderTitles, built from the Recycler entry.
	 */
	protected static String[] recyclerTitles = null;
	public static String[] recyclerCaseTitles() {
		initializeMe();
		if (recyclerTitles == null) {
				recyclerTitles = new String[cdm.usages.get(Recycler)[0].size()];
				for(int i = 0 ; i < recyclerTitles.length; i++)
					recyclerTitles[i] = (String) cdm.usages.get(Recycler)[0].get(i);
		}
		return recyclerTitles;
	}
	
	/**
	 * Same scheme as colliderSets, built from the Recycler entry.
	 */
	protected static boolean[] recyclerSets = null;
	public static boolean[] recyclerMultipleSets() {
		initializeMe();
		if (recyclerSets == null) {
			recyclerSets = new boolean[cdm.usages.get(Recycler)[2].size()];
			for(int i = 0 ; i < recyclerSets.length; i++)
				recyclerSets[i] = ((Boolean) cdm.usages.get(Recycler)[2].get(i)).booleanValue();		
		}
		return recyclerSets;
	}

	/**
	 * Created by initializeMe; its usages entries are indexed by the owner constants below, and
	 * this code reads list 0 of each entry as titles and list 2 as Booleans.
	 */
	public static CaseDeviceMapper cdm = null;
	/**
	 * Keys are Object[] pairs {owner name, Integer case position}; values are case titles.
	 */
	public static TreeMap ownerCA2Name = null;
			
	/**
	 * Positions in owners, fi, result and every per-owner array in doGet; they must stay 0 to 3
	 * because the loops there run i from 0 to 3.
	 */
	protected static final int CS =         0;
	protected static final int E835 =       1;
	protected static final int Pbar =       2;
	protected static final int Recycler =   3;
	
	/**
	 * Case-insensitive: "true", "on", "yes" and "y" give true; null and any other text give false,
	 * so an empty parameter counts as off.
	 */
	public static boolean readBool(String s) {
		if (s == null) 
			return false;
		return      s.equalsIgnoreCase("true")
               ||	s.equalsIgnoreCase("on")
               ||	s.equalsIgnoreCase("yes")
               ||	s.equalsIgnoreCase("y");
	}

	/**
	 * Integer.MIN_VALUE means not given throughout doGet, and both null and unparsable text
	 * produce it. "all" gives Integer.MAX_VALUE, so last=all lets lastFileIndices take every
	 * cached index.
	 */
	public static int readInt(String s) {
		if (s == null) 
			return Integer.MIN_VALUE;
		if (s.equalsIgnoreCase("all")) 
			return Integer.MAX_VALUE;
		try {
			return Integer.parseInt(s);
		}
		catch(Exception e) {
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Same rules as readInt with long bounds; used for millisecond times.
	 */
	public static long readLong(String s) {
		if (s == null) 
			return Long.MIN_VALUE;
		if (s.equalsIgnoreCase("all")) 
			return Long.MAX_VALUE;
		try {
			return Long.parseLong(s);
		}
		catch(Exception e) {
		}
		return Long.MIN_VALUE;
	}

	/**
	 * An exact value under prefix sets both bounds; otherwise prefix+"min" and prefix+"max" each
	 * set one bound. Only values above zero are taken, so zero, negatives and unparsable text
	 * leave the Integer.MIN_VALUE marker. Example: csfa=5 gives famin[CS]=famax[CS]=5, which
	 * aliasMinMax turns into file_alias=5, while csfimin=100 alone gives an open range.
	 */
	public static void arrayWorks(final HttpServletRequest req, final String prefix, final int index, final int[] min, final int[] max) {
		int l;
		if ((l = readInt(req.getParameter(prefix)))   > 0) {
			max[index] = l;
			min[index] = l;
		}
		else {
			if ((l = readInt(req.getParameter(prefix+"min"))) > 0)  
				min[index] = l;
			if ((l = readInt(req.getParameter(prefix+"max"))) > 0) 
				max[index] = l;	
		}
	}

	/**
	 * Times come from prefix+"1" and prefix+"2", e.g. cst1 and cst2 for CS; each must be above
	 * zero to be taken, and there is no single-value form.
	 */
	public static void arrayWorks(final HttpServletRequest req, final String prefix, final int index, final long[] min, final long[] max) {
		long l;
		if ((l = readLong(req.getParameter(prefix+"1"))) > 0) 
			min[index] = l;	
		if ((l = readLong(req.getParameter(prefix+"2"))) > 0) 
			max[index] = l;	
	}
	

    /**
     * True when every element equals val, and also for an empty array; doGet uses it to tell
     * whether any owner received a value.
     */
    public static boolean allEqual(final int[] arr, final int val) {
		for(int i = 0; i < arr.length; i++)
			if (arr[i] != val)
				return false;
		return true;
    }
    
    /**
     * Like the int version, but a null array also counts as all equal.
     */
    public static boolean allEqual(final long[] arr, final long val) {
    	if (arr != null) {
    		for(int i = 0; i < arr.length; i++)
    			if (arr[i] != val)
    				return false;
		}
		return true;
    }

	/**
	 * Owner names as matched against the owner column and as element names in the output;
	 * positions follow the CS, E835, Pbar and Recycler constants.
	 */
	public final static String[] owners = { "ColliderShot"   , "E835Store"   , "PbarTransferShot"   , "RecyclerShot"   }; 
	protected static String getTable() {
		return "sdauser.snap_header_blob";
	}
	
	/**
	 * Equal bounds give an exact alias match, otherwise an inclusive range; fillIt appends the
	 * matching file indices to al, highest first.
	 */
	public void aliasMinMax(final int ownerIndex, final int min, final int max, final ArrayList al, final boolean needTest) {
		StringBuffer q = getSB(ownerIndex, needTest);
		if (min != max) {
			q.append(" AND file_alias>=");
			q.append(min);
			q.append(" AND file_alias<=");
			q.append(max);
		}
		else {
			q.append(" AND file_alias="); 
			q.append(min);
		}		
		fillIt(q, al);		
	}

	/**
	 * Open-ended alias range from min upward.
	 */
	public void aliasGreaterOrEqual(final int ownerIndex, final int min, final ArrayList al, final boolean needTest) {
		StringBuffer q = getSB(ownerIndex, needTest);
		q.append(" AND file_alias>=");
		q.append(min);
		fillIt(q, al);		
	}
	
	/**
	 * Keeps fiMap[ownerIndex], a cache of file index to alias, filled incrementally: each call
	 * asks only for rows dated after fiDates[ownerIndex] and merges them into the map. The query
	 * always includes test files so the cache serves requests with and without them, and needTest
	 * is applied afterwards while picking the lastN highest indices. Both the query and the pick
	 * run while holding the lock on fiMap.
	 */
	public void lastFileIndices(final int ownerIndex, int lastN, final ArrayList al, final boolean needTest) {
		StringBuffer q = getSB(ownerIndex, true);
		// Null on the first call for an owner, so that owner's whole history is read once.
		if (fiDates[ownerIndex] != null) 
			q.append(" AND date>'").append(formatDate(fiDates[ownerIndex])).append("' ");
		q.append("ORDER BY file_index DESC");
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Date queried = null;
		synchronized(fiMap) {
			try {
				conn = BDBS.getConnection();
				stmt = conn.createStatement();
				queried = new Date();
				rs = stmt.executeQuery(q.toString());
				q.delete(0, q.length());				
				while(rs.next())			
					fiMap[ownerIndex].put(new Integer(rs.getInt(1)   )   ,   new Integer(rs.getInt(2)   )
					                                                                 );
			}
			catch(Exception e) {
				// With queried cleared, fiDates keeps its old value, so the same rows are asked
				// for again next time.
				queried = null;
				e.printStackTrace();
			}
			finally {
				if (rs != null)
					try { rs.close(); } catch(Exception e) {}
				rs = null;
				if (stmt != null)
					try { stmt.close(); } catch(Exception e) {}
				stmt = null;
				if (conn != null)
					try { conn.close(); } catch(Exception e) {}
				conn = null;				
			}
		// The next call asks only for rows newer than the moment this query began; a failed
		// query leaves the mark where it was.
		if (queried != null)
			fiDates[ownerIndex] = queried;
		// test files (alias <= 10) are skipped without using up one of the lastN slots
		for(Iterator iter = fiMap[ownerIndex].keySet().iterator(); iter.hasNext() && lastN > 0; lastN--) {
			Object o = iter.next();
			// fiMap[ownerIndex] runs highest index first and each pick is put at the front of al,
			// so al ends up ascending. Example: map 105→12, 104→7, 103→20, lastN 2, no test: 105
			// is taken, 104 (alias 7) is skipped, 103 is taken, giving al = [103, 105].
			if (((Integer) fiMap[ownerIndex].get(o)).intValue() <= 10 && !needTest)
				lastN++;
			else
				al.add(0, o);
		}
		}
	}

    /**
     * Equal bounds add min to al as given, with no query, so neither the delete filter nor the
     * test filter touches it; otherwise an inclusive index range is queried.
     */
    public void indicesMinMax(final int ownerIndex, final int min, final int max, final ArrayList al, final boolean needTest) {
		StringBuffer q = getSB(ownerIndex, needTest);
		if (min != max) {
			q.append(" AND file_index>=");
			q.append(min);
			q.append(" AND file_index<=");
			q.append(max);
			fillIt(q, al);
		}
		else
			al.add(new Integer(min));
    }
    
	/**
	 * Every index from min upward that passes getSB's filters.
	 */
	public void indicesGreaterOrEqual(final int ownerIndex, final int min, final ArrayList al, final boolean needTest) {
        StringBuffer q = getSB(ownerIndex, needTest);
		q.append(" AND file_index>=");
		q.append(min);
		fillIt(q, al);
    }

    /**
     * SimpleDateFormat keeps state while formatting and is not thread-safe, so formatDate locks
     * it; the text, in the default time zone, goes straight into the SQL date comparisons.
     */
    protected static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    protected static String formatDate(final Date d) {
    	synchronized(sdf) {
    		return sdf.format(d);
    	}
    }
	/**
	 * t1 is milliseconds since the epoch; the format has seconds resolution, so milliseconds are
	 * dropped.
	 */
	public void indicesNewerOrEqual(final int ownerIndex, final long t1, final ArrayList al, final boolean needTest) {
        StringBuffer q = getSB(ownerIndex, needTest);
		q.append(" AND date>='");
		q.append(formatDate(new Date(t1)));
		q.append("'");
		fillIt(q, al);
    }

    /**
     * Inclusive time window; a t1 later than t2 simply yields no rows.
     */
    public void indicesT1T2(final int ownerIndex, final long t1, final long t2, final ArrayList al, final boolean needTest) {
        StringBuffer q = getSB(ownerIndex, needTest);
		q.append(" AND date>='").append(formatDate(new Date(t1))).append("' AND date<='");
		q.append(formatDate(new Date(t2))).append("'");
		fillIt(q, al);
    }
    
    /**
     * Base query for all selectors: distinct file index and alias for one owner, skipping rows
     * with delete_file set. Without needTest, aliases of 10 and below are dropped, the same
     * test-file rule that lastFileIndices applies itself. Callers append further AND clauses
     * before fillIt adds the ordering.
     */
    public StringBuffer getSB(final int ownerIndex, final boolean needTest) {
        StringBuffer q = new StringBuffer("SELECT DISTINCT file_index, file_alias FROM ");
		q.append(getTable()).append(" WHERE delete_file=0 AND (owner like '").append(owners[ownerIndex]).append("') ");
		if (!needTest)
			q.append(" AND file_alias>10 ");
		return q;    
    }
    
    /**
     * Runs q and appends column 1 of each row to al, highest index first; the ordering is added
     * only if q does not already end with DESC. Any failure is swallowed and leaves al with the
     * rows read so far, possibly none, in which case doGet tries the next selector for that owner.
     */
    public void fillIt(final StringBuffer q, final ArrayList al) {
		if (!q.toString().trim().endsWith("DESC"))
			q.append("ORDER BY file_index DESC");
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = BDBS.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(q.toString());
			q.delete(0, q.length());
			while(rs.next())			
				al.add(new Integer(rs.getInt(1)   )   );
		}
		catch(Exception e) {
		}
		finally {
			if (rs != null)
				try { rs.close(); } catch(Exception e) {}
			rs = null;
			if (stmt != null)
				try { stmt.close(); } catch(Exception e) {}
			stmt = null;
			if (conn != null)
				try { conn.close(); } catch(Exception e) {}
			conn = null;				
		}
    }
    
    /**
     * Per owner, the time the last successful lastFileIndices query began; doGet swaps in the
     * array kept in the ServletContext under the servlet path, so it persists across requests.
     */
    protected Date[] fiDates = new Date[4];
    /**
     * Per owner, a map of file index to alias ordered highest index first; like fiDates, it is
     * replaced at each request by the copy kept in the ServletContext.
     */
    protected Map[] fiMap = null;
    
	/**
	 * Selectors are tried per owner in a fixed order (last count, then file alias, then file
	 * index, then time), and each runs only for owners whose list is still empty, so a selector
	 * that finds nothing lets the next one try. With no selector parameter at all, every owner
	 * gets its last 10 files.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp)  throws IOException, ServletException {
		try {
		long started = System.currentTimeMillis();
			
		    ServletContext sc = getServletContext();
		    // State is stored under the servlet path, so each mapping of this servlet keeps its
		    // own index cache.
		    if ((fiDates = (Date[]) sc.getAttribute(req.getServletPath()+"fiDates")    )    == null) {
		    	fiDates = new Date[4];
		    	sc.setAttribute(req.getServletPath()+"fiDates", fiDates);
		    }
		    if ((fiMap = (Map[]) sc.getAttribute(req.getServletPath()+"fiMap")) == null) {
		    	// Highest file index first, which lastFileIndices relies on when it takes the
		    	// newest N.
		    	fiMap = new Map[]{   new TreeMap(new InverseIntegerComparator()), 
		    	                     new TreeMap(new InverseIntegerComparator()), 
		    	                     new TreeMap(new InverseIntegerComparator()),
		    	                     new TreeMap(new InverseIntegerComparator())
		    	                 };
		    	sc.setAttribute(req.getServletPath()+"fiMap", fiMap);
		    }
			// Every per-owner array is indexed by the owner constants, and MIN_VALUE marks no
			// request for that owner.
			boolean[] test = new boolean[]{false, false, false, false};
			int[] last = new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
			int[] famin = new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
			int[] famax = new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
			int[] fimin = new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
			int[] fimax = new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
			long[] t1 = new long[] {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
			long[] t2 = new long[] {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};

			// test=on turns on test files for all four owners; otherwise each owner has its own
			// switch.
			if (readBool(req.getParameter("test")))
				test = new boolean[]{true, true, true, true};
			else {
				if (readBool(req.getParameter("cstest")))
					test[CS] = true;
				if (readBool(req.getParameter("pbartest")))
					test[Pbar] = true;
				if (readBool(req.getParameter("e835test")))
					test[E835] = true;
				if (readBool(req.getParameter("recyclertest")))
					test[Recycler] = true;
			}
			
			int l;
			// A positive last sets the count for every owner, and the per-owner counts are then
			// ignored.
			if ((l = readInt(req.getParameter("last"))) > 0) 
				last = new int[]{l, l, l, l};
			else {
				if ((l = readInt(req.getParameter("cslast")))      > 0) 
					last[CS]         = l;	
				if ((l = readInt(req.getParameter("pbarlast")))    > 0) 
					last[Pbar]       = l;	
				if ((l = readInt(req.getParameter("e835last")))    > 0) 
					last[E835]       = l;	
				if ((l = readInt(req.getParameter("recyclerlast"))) > 0) 
					last[Recycler]   = l;	
			}
			arrayWorks(req, "csfa", CS, famin, famax);
			arrayWorks(req, "e835fa", E835, famin, famax);
			arrayWorks(req, "pbarfa", Pbar, famin, famax);
			arrayWorks(req, "recyclerfa", Recycler, famin, famax);
			
			arrayWorks(req, "csfi", CS, fimin, fimax);
			arrayWorks(req, "e835fi", E835, fimin, fimax);
			arrayWorks(req, "pbarfi", Pbar, fimin, fimax);
			arrayWorks(req, "recyclerfi", Recycler, fimin, fimax);
			

			// Per-owner times: cst1/cst2, e835t1/e835t2, pbart1/pbart2, recyclert1/recyclert2.
			arrayWorks(req, "cst", CS, t1, t2);
			arrayWorks(req, "e835t", E835, t1, t2);
			arrayWorks(req, "pbart", Pbar, t1, t2);
			arrayWorks(req, "recyclert", Recycler, t1, t2);
			
			long t;
			// Global t1 and t2 replace any per-owner times and, unlike those, are taken for any
			// parsable value including zero and negatives; t1=0 queries from the epoch.
			if ((t = readLong(req.getParameter("t1"))) != Long.MIN_VALUE)
				t1 = new long[]{t, t, t, t};
			if ((t = readLong(req.getParameter("t2"))) != Long.MIN_VALUE)
				t2 = new long[]{t, t, t, t};

			
			// An array that got no value for any owner becomes null, so the checks below skip that
			// whole selector.
			if (allEqual(last, Integer.MIN_VALUE)) 
				last = null;
			if (allEqual(famin, Integer.MIN_VALUE)) 
				famin = null;
			if (allEqual(famax, Integer.MIN_VALUE)) 
				famax = null;
			if (allEqual(fimin, Integer.MIN_VALUE)) 
				fimin = null;
			if (allEqual(fimax, Integer.MIN_VALUE)) 
				fimax = null;
			if (allEqual(t1, Long.MIN_VALUE)) 
				t1 = null;
			if (allEqual(t2, Long.MIN_VALUE)) 
				t2 = null;
			
			
			// Example: a request with no parameters reaches here with all seven arrays null and
			// gets last=10 for every owner.
			if (   (last == null)  
			    && (famin == null)
				&& (famax == null)
				&& (fimin == null)
				&& (fimax == null)
				&& (t1 == null)
				&& (t2 == null)
			   )
				last = new int[]{10, 10, 10, 10};
				
			
			// One list of file indices per owner; later selectors check its size to decide whether
			// to run.
			final ArrayList[] fi = new ArrayList[]{   new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()    } ;
						
			if (   (last != null) ) {
				for(int i = 0; i < 4; i++)
					if (   (fi[i].size() == 0)
					    && (last[i] != Integer.MIN_VALUE)
					   )
						lastFileIndices(i, last[i], fi[i], test[i]); 
			}

			// An alias maximum without a minimum is ignored, since this branch needs famin.
			if (famin != null) 
				for(int i = 0; i < 4; i++) {
					if (   (fi[i].size() == 0) 
						&& (famin[i] != Integer.MIN_VALUE)
					   )
						if (   (famax != null) 
					        && (famax[i] != Integer.MIN_VALUE) 
					       )
							aliasMinMax(i, famin[i], famax[i], fi[i], test[i]);
						else
							aliasGreaterOrEqual(i, famin[i], fi[i], test[i]);
				}

			if ( (fimin != null) ) {
				for(int i = 0; i < 4; i++) {
					if (   (fi[i].size() == 0) 
						&& (fimin[i] != Integer.MIN_VALUE)
					   )
						if (   (fimax != null) 
					        && (fimax[i] != Integer.MIN_VALUE) 
					       )
							indicesMinMax(i, fimin[i], fimax[i], fi[i], test[i]);
						else
							indicesGreaterOrEqual(i, fimin[i], fi[i], test[i]);
				}
			}
			
			// A t2 without a t1 is ignored, since this branch needs t1.
			if (t1 != null) {
				for(int i = 0; i < 4; i++) {
					if (   (fi[i].size() == 0) 
						&& (t1[i] != Long.MIN_VALUE)
					   )
						if (   (t2 != null) 
					        && (t2[i] != Long.MIN_VALUE) 
					       )
							indicesT1T2(i, t1[i], t2[i], fi[i], test[i]);
						else
							indicesNewerOrEqual(i, t1[i], fi[i], test[i]);
				}
			}
			
			// Per owner, file index to file element, highest index first, which sets the output
			// order.
			TreeMap[] result = new TreeMap[] {
						new TreeMap(new InverseIntegerComparator()),
						new TreeMap(new InverseIntegerComparator()),
						new TreeMap(new InverseIntegerComparator()),
						new TreeMap(new InverseIntegerComparator())
					};
			// The shared file cache and its elements are read and changed only under this lock.
			synchronized(SDASnapTreeServlet.class) {
			// The cache maps file index to a finished file element, highest index first, and is
			// shared by every request on this servlet path.
			if (sc.getAttribute(req.getServletPath()+"file indexes") == null)
			   		sc.setAttribute(req.getServletPath()+"file indexes", new TreeMap(new InverseIntegerComparator()));
			Map fileCache = (Map) sc.getAttribute(req.getServletPath()+"file indexes");
			HashMap collider2pbar = new HashMap();
			HashMap collider2rec = new HashMap();
			HashMap pbar2rec = new HashMap();
			// Indices saved with incomplete=1 are never served from or added to the cache, so they
			// are rebuilt on each request and flagged notCompleted.
			Set notCompletedShots = getNotCompletedShots();
			long st = System.currentTimeMillis(); long stM = Runtime.getRuntime().totalMemory(); 
			// Adds partner files from the shot mapping table to the collider, pbar and recycler
			// lists before the cache lookup, so linked files are loaded too; E835 takes no part in
			// mapping.
			checkMapping(fi[CS], fi[Pbar], fi[Recycler], collider2pbar, collider2rec, pbar2rec);
			for(int i = 0; i < 4; i++) {
				Iterator iter = fi[i].iterator();
				while(iter.hasNext()) {
					Integer file = (Integer) iter.next();
					// A cached element is reused only while its shot is not incomplete; it moves
					// to result and leaves the list, so readFromDB does not fetch it again.
					if (   (fileCache.get(file) != null)
						&& (!notCompletedShots.contains(file))
					   ) {
						result[i].put(file, fileCache.get(file));
						iter.remove();
					}
				}
				st = System.currentTimeMillis(); stM = Runtime.getRuntime().totalMemory(); 
				// readFromDB consumes fi[i] in batches of up to 100 indices.
				HashMap newElements = readFromDB(i, fi[i]);
				fi[i].clear();
				for(Iterator iter1 = newElements.keySet().iterator(); iter1.hasNext(); ) {
					Object key = iter1.next();
					Element file = (Element) newElements.get(key);
					// notCompleted is set only on a freshly built element, and that element is not
					// cached.
					if (   (notCompletedShots.contains(key)) 
					   ) 
			  			file.setAttribute("notCompleted", "true"); 
					else {
						try {
							// time is the earliest row time of the file in milliseconds; 20 days
							// is 20*24*3600*1000 = 1,728,000,000 ms. If time does not parse, the
							// file is still returned but not cached.
							long when = Long.parseLong(file.getAttributeValue("time"));
							// only files younger than 20 days are cached
							if (System.currentTimeMillis()-when < 20*24*3600*1000l)
								fileCache.put(key, file);
						}
						catch(Exception exc) {
							exc.printStackTrace();
						}	
					}
				   result[i].put(key, file);
				   iter1.remove();
				}			
				// Runs after each owner so files just cached are compared with older ones; with
				// the cache's highest-index-first order, the first file met for an owner and alias
				// is the newest.
				markFilesOld(fileCache);
			}		

			// Linking runs on the combined results, so cached and new elements alike receive
			// copied cases. Cached elements are the very objects held in the cache, and their
			// mapped attribute stops cases being copied into them again on a later request.
			makeMapping(result[CS],result[Pbar], result[Recycler], collider2pbar, collider2rec, pbar2rec);
			notCompletedShots.clear();
			collider2pbar.clear();
			collider2rec.clear();						
st = System.currentTimeMillis(); stM = Runtime.getRuntime().totalMemory(); 

			resp.setContentType("text/xml");
			OutputStream os = resp.getOutputStream();
			// Any value of gzip, even an empty one, turns compression on; closing pw below also
			// finishes the gzip stream.
			if (req.getParameter("gzip") != null)
				os = new GZIPOutputStream(os);
			PrintWriter pw = new PrintWriter(os);
			pw.write("<sda>");
			for(int i = 0; i < 4; i++) {
				// An owner with no files gets no element at all; elements are written without
				// detach so cached ones stay intact for later requests.
				if (result[i].size() != 0) {
					pw.write("<");
					pw.write(owners[i]);
					pw.write("> ");
					for(Iterator iter = result[i].keySet().iterator(); iter.hasNext(); ) 
						outputElement(pw, (Element) result[i].get(iter.next()));
					result[i].clear();
					pw.write("</");
					pw.write(owners[i]);
					pw.write("> ");					
				}
			}	
			pw.write("</sda>");
			pw.close();
			}
			sc.setAttribute(req.getServletPath()+"fiDates", fiDates);
			sc.setAttribute(req.getServletPath()+"fiMap", fiMap);
		} 
		catch (ServletException e) {
			e.printStackTrace();
			throw e;
		}
	}                

	/**
	 * On a query failure the set holds whatever was read, possibly nothing, so those shots are
	 * then treated as complete and may be cached.
	 */
	protected Set getNotCompletedShots() {
		HashSet set = new HashSet();
		ResultSet rs = null;
		try {
			rs = BDBS.executeQuery("SELECT DISTINCT file_index FROM sdauser.save_header WHERE incomplete=1");
			while(rs.next())
				set.add(new Integer(rs.getInt(1)   )    );
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if (rs != null)
				try { rs.close(); } catch(Exception e) {}
			rs = null;
		}
		return set;
	}
		
    /**
     * Builds one OR query over every listed index in the three lists and reads the mapping rows
     * that name any of them. A row with a collider index records collider→pbar and
     * collider→recycler for each non-zero partner; a row without one records pbar→recycler only
     * when both are non-zero. All three indices of each row then join the lists, which end sorted
     * highest first without duplicates. Example: collider list [500] and row (500, 80, 0) give
     * collider2pbar 500→80 and add 80 to the pbar list.
     */
    protected void checkMapping(final ArrayList colliderFIs, final ArrayList pbarFIs, final ArrayList recyclerFIs, final HashMap collider2pbar, final HashMap collider2rec, final HashMap pbar2rec) {
    	// Nothing to look up; returning here also avoids sending a query that ends in a bare
    	// WHERE.
    	if (   (colliderFIs.size() == 0)
    	    && (pbarFIs.size() == 0)
    	    && (recyclerFIs.size() == 0)
    	   )
    		return;
		final StringBuffer sb = new StringBuffer("SELECT DISTINCT collider_file_index, pbar_file_index, recycler_file_index FROM sdauser.shot_mapping WHERE ");
		// Becomes true after the first term, so OR goes only between terms.
		boolean flag = false;
		for(Iterator iter = colliderFIs.iterator(); iter.hasNext(); ) {
			if (flag) 
				sb.append(" OR ");
			sb.append("collider_file_index=").append(iter.next());
			flag = true;
		}
		for(Iterator iter = pbarFIs.iterator(); iter.hasNext(); ) {
			if (flag) 
				sb.append(" OR ");
			sb.append("pbar_file_index=").append(iter.next());
			flag = true;
		}
		for(Iterator iter = recyclerFIs.iterator(); iter.hasNext(); ) {
			if (flag) 
				sb.append(" OR ");
			sb.append("recycler_file_index=").append(iter.next());
			flag = true;
		}
		// Seeded with the requested indices, so those stay in the lists even when no mapping row
		// names them.
		TreeSet csts = new TreeSet(new InverseIntegerComparator()); 
		TreeSet pbarts = new TreeSet(new InverseIntegerComparator()); 
		TreeSet recyclerts = new TreeSet(new InverseIntegerComparator()); 
		csts.addAll(colliderFIs);
		pbarts.addAll(pbarFIs);
		recyclerts.addAll(recyclerFIs);
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = BDBS.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sb.toString());
	 		sb.delete(0, sb.length());
			while(rs.next()) {
	 			Integer csfi = new Integer(rs.getInt(1));
	 			Integer pbarfi = new Integer(rs.getInt(2));
	 			Integer recfi = new Integer(rs.getInt(3));
	 			if (csfi.intValue() != 0) {
        			if (pbarfi.intValue() != 0)
        				collider2pbar.put(csfi, pbarfi);
					if (recfi.intValue() != 0)
						collider2rec.put(csfi, recfi);
	 			}
	 			else {
	 				if ((pbarfi.intValue() != 0) && (recfi.intValue() != 0)) 
	 					pbar2rec.put(pbarfi, recfi);
	 			}
     			csts.add(csfi);
				pbarts.add(pbarfi);
				recyclerts.add(recfi);
			}
		}
		catch(Exception e) {
			// sb is emptied right after executeQuery, so the query text is printed only for
			// failures before that point.
			e.printStackTrace();
			System.out.println(sb.toString());
		}
		finally {
			if (rs != null)
				try { rs.close(); } catch(Exception e) {}
			rs = null;
			if (stmt != null)
				try { stmt.close(); } catch(Exception e) {}
			stmt = null;
			if (conn != null)
				try { conn.close(); } catch(Exception e) {}
			conn = null;				
		}
 		sb.delete(0, sb.length());
		colliderFIs.clear(); 
		colliderFIs.addAll(csts);
		pbarFIs.clear(); 
		pbarFIs.addAll(pbarts);
		recyclerFIs.clear(); 
		recyclerFIs.addAll(recyclerts);
		csts.clear();
		pbarts.clear();
		recyclerts.clear();
   }

	static void pln(final Object o) {
		System.out.println(o);
	}
	
    /**
     * First pairs pbar and recycler files through pbar2rec, copying each side's cases into the
     * other and marking both mapped. It then gives each collider file copies of the cases of its
     * pbar and/or recycler partner. A pair is linked only when both elements are in the results,
     * and a pbar or collider element that already carries mapped is skipped.
     */
    protected void makeMapping(final TreeMap colliderFIs, final TreeMap pbarFIs, final TreeMap recFIs, final HashMap collider2pbar, final HashMap collider2rec, final HashMap pbar2rec) {
		for(Iterator iter = pbarFIs.keySet().iterator(); iter.hasNext(); ) {
			final Integer pbarfi = (Integer) iter.next();
			final Integer recfi = (Integer) pbar2rec.get(pbarfi);
			if (recfi == null)
				continue;	
			final Element pbarfiData = (Element) pbarFIs.get(pbarfi);
			final Element recfiData = (Element) recFIs.get(recfi);
			if (   (pbarfiData.getAttribute("mapped") != null)
			    || (recfiData == null)
			   )
			     continue;
			// mapped-to names the partner's side, mapped-fi its index and mapped-fa its alias.
			pbarfiData.setAttribute("mapped", "true");
			recfiData.setAttribute("mapped", "true");
			pbarfiData.setAttribute("mapped-to", "recycler");
			recfiData.setAttribute("mapped-to", "pbar");
			pbarfiData.setAttribute("mapped-fi", recfi.toString());
		 	recfiData.setAttribute("mapped-fi", pbarfi.toString());
			pbarfiData.setAttribute("mapped-fa", recfiData.getAttributeValue("fa"));
			recfiData.setAttribute("mapped-fa", pbarfiData.getAttributeValue("fa"));
			
			// Each copy is tagged with the owner, fi and fa of the file it came from.
			for(Iterator jter = pbarfiData.getChildren("case").iterator(); jter.hasNext(); ) {
				final Element newCase = copyEl((Element) jter.next()); 
				newCase.setAttribute("owner", owners[Pbar]);
				newCase.setAttribute("fi", pbarfiData.getAttributeValue("fi"));
				newCase.setAttribute("fa", pbarfiData.getAttributeValue("fa"));
				recfiData.addContent(newCase);		
			}
			for(Iterator jter = recfiData.getChildren("case").iterator(); jter.hasNext(); ) {
				final Element el = (Element) jter.next();
				// Skips the pbar copies added just above, so only the recycler's own cases go to
				// the pbar file.
				if (owners[Pbar].equals(el.getAttributeValue("owner")))
					continue;
				final Element newCase = copyEl(el); 
				newCase.setAttribute("owner", owners[Recycler]);
				newCase.setAttribute("fi", recfiData.getAttributeValue("fi"));
				newCase.setAttribute("fa", recfiData.getAttributeValue("fa"));
				pbarfiData.addContent(newCase);		
			}
		}
		for(Iterator iter = colliderFIs.keySet().iterator(); iter.hasNext(); ) {
			final Integer csfi = (Integer) iter.next();
			final Integer pbarfi = (Integer) collider2pbar.get(csfi);
			final Integer recfi = (Integer) collider2rec.get(csfi);
			final Element csfiData = (Element) colliderFIs.get(csfi);
			Element pbarfiData = null;
			Element recfiData = null;
			// A collider file with both partners gets the pbar cases, then the recycler cases, and
			// comma-joined mapped-fi and mapped-fa in that same order, e.g. mapped-fi="80,95".
			if ((pbarfi != null) && (recfi != null)) {
				if (csfiData.getAttribute("mapped") != null)
					continue;
				pbarfiData = (Element) pbarFIs.get(pbarfi);
				recfiData = (Element) recFIs.get(recfi);
				if ((csfiData != null) && (pbarfiData != null) && (recfiData != null)) {
					for(Iterator jter = pbarfiData.getChildren("case").iterator(); jter.hasNext(); ) {
						final Element newCase = copyEl((Element) jter.next()); 
						newCase.setAttribute("owner", owners[Pbar]);
						newCase.setAttribute("fi", pbarfiData.getAttributeValue("fi"));
						newCase.setAttribute("fa", pbarfiData.getAttributeValue("fa"));
						csfiData.addContent(newCase);									
					}
					for(Iterator jter = recfiData.getChildren("case").iterator(); jter.hasNext(); ) {
						final Element newCase = copyEl((Element) jter.next()); 
						newCase.setAttribute("owner", owners[Recycler]);
						newCase.setAttribute("fi", recfiData.getAttributeValue("fi"));
						newCase.setAttribute("fa", recfiData.getAttributeValue("fa"));
						csfiData.addContent(newCase);									
					}
					csfiData.setAttribute("mapped", "true");
					csfiData.setAttribute("mapped-to", "pbar,recycler");
					csfiData.setAttribute("mapped-fi", pbarfi.toString()+","+recfi.toString());					
					csfiData.setAttribute("mapped-fa", pbarfiData.getAttributeValue("fa")+","+recfiData.getAttributeValue("fa"));
				}
			}
			else if (pbarfi != null) {
				if (csfiData.getAttribute("mapped") != null)
					continue;
				pbarfiData = (Element) pbarFIs.get(pbarfi);
				if ((csfiData != null) && (pbarfiData != null)) {
					for(Iterator jter = pbarfiData.getChildren("case").iterator(); jter.hasNext(); ) {
						final Element newCase = copyEl((Element) jter.next()); 
						newCase.setAttribute("owner", owners[Pbar]);
						newCase.setAttribute("fi", pbarfiData.getAttributeValue("fi"));
						newCase.setAttribute("fa", pbarfiData.getAttributeValue("fa"));
						csfiData.addContent(newCase);									
					}					
					csfiData.setAttribute("mapped", "true");
					csfiData.setAttribute("mapped-to", "pbar");
					csfiData.setAttribute("mapped-fi", pbarfi.toString());					
					csfiData.setAttribute("mapped-fa", pbarfiData.getAttributeValue("fa"));
				}
			}
			else if (recfi != null) {
				if (csfiData.getAttribute("mapped") != null)
					continue;
				recfiData = (Element) recFIs.get(recfi);
				if ((csfiData != null) && (recfiData != null)) {
					for(Iterator jter = recfiData.getChildren("case").iterator(); jter.hasNext(); ) {
						final Element newCase = copyEl((Element) jter.next()); 
						newCase.setAttribute("owner", owners[Recycler]);
						newCase.setAttribute("fi", recfiData.getAttributeValue("fi"));
						newCase.setAttribute("fa", recfiData.getAttributeValue("fa"));
						csfiData.addContent(newCase);									
					}
					csfiData.setAttribute("mapped", "true");
					csfiData.setAttribute("mapped-to", "recycler");
					csfiData.setAttribute("mapped-fi", recfi.toString());					
					csfiData.setAttribute("mapped-fa", recfiData.getAttributeValue("fa"));
				}
			}
		}
    }

	/**
	 * Deep copy of name, attributes, text and child elements, so the copy can go under another
	 * parent while the original stays where it is. Text comes from getText of the element alone
	 * and is placed before all children, so any interleaving of text and children is not kept.
	 */
	protected static Element copyEl(final Element orig) {
		if (orig == null)
			return null;
		final Element el = new Element(orig.getName());
		el.setText(orig.getText());
		for(Iterator iter = orig.getAttributes().iterator(); iter.hasNext(); ) {
			final Attribute attr = (Attribute) iter.next();
			el.setAttribute(attr.getName(), attr.getValue()); 
		}
		for(Iterator iter = orig.getChildren().iterator(); iter.hasNext(); ) {
			el.addContent(copyEl((Element) iter.next()));
		}
		return el;
	}

   /**
    * Sorts Integer keys highest first: compare(3, 5) negates -1 to give 1, so 5 comes before 3. A
    * null or non-Integer argument compares equal to anything, so a TreeMap would take such keys as
    * one key.
    */
   public static class InverseIntegerComparator implements Comparator {
        
        public int compare(Object o1, Object o2) {
        	if ((o1 == null) || (o2 == null) || (!(o1 instanceof Integer)) || (!(o2 instanceof Integer)))
        		return 0;        		
            return -((Integer) o1).compareTo((Integer) o2);
        }
            
        /**
         * Any two instances count as equal, since they order keys the same way.
         */
        public boolean equals(Object obj) {
            return obj instanceof InverseIntegerComparator;
        }
    }
    
    /**
     * Writes without detaching, so the elements keep their content.
     */
    public static void outputElement(final PrintWriter pw, final Element el) {
    	outputElement(pw, el, false);
    }
    
    /**
     * Writes el as XML text by hand: attributes in their stored order, trimmed text followed by a
     * space, then children recursively, while an element with neither text nor children becomes
     * self-closing. Colval elements get a compact colval form built from their own fields. With
     * detach set, each element's children and attributes are cleared once written and the writer
     * is flushed, so that tree cannot be written again.
     */
    public static void outputElement(final PrintWriter pw, final Element el, final boolean detach) {
        if (el == null) 
            return;
		if (el instanceof Colval) {
			Colval colval = (Colval) el;
			final StringBuffer sb = new StringBuffer("<colval ts=\"");
			sb.append(Long.toString(colval.ts)).append("\"");
			// An n of -1 leaves the n attribute out.
			if (colval.n != -1)
				sb.append(" n=\"").append(Short.toString(colval.n)).append('"');					
			if (colval.getAttributeValue("color") != null)
				sb.append(" color=\"").append(colval.getAttributeValue("color")).append('"');		
			sb.append(">");
			sb.append(Double.toString(colval.value));
			sb.append("</colval>");
			pw.write(sb.toString());
			sb.delete(0, sb.length());
			colval = null;
		}
		else {
			final StringBuffer sb = new StringBuffer("<");
			sb.append(el.getName()); 
			for(Iterator iter = el.getAttributes().iterator(); iter.hasNext(); ) {
				sb.append(' ');
				final Attribute attr = (Attribute) iter.next();
				sb.append(attr.getName());
				sb.append("=\"");
				sb.append(attr.getValue());
				sb.append('"');
			}			
			// Whitespace-only text counts as none.
			String txt = el.getText().trim();
			txt = txt.length() == 0 ? null : txt;
			if ((txt == null) && (!el.hasChildren())) {
				sb.append("/>");
				pw.print(sb.toString());
				return;
			}
			else
				sb.append('>');
			if (txt != null) {
				sb.append(txt);
				sb.append(' ');
			}
			pw.print(sb.toString());
			sb.delete(0, sb.length());
			if (el.hasChildren())
				for(Iterator iter = el.getChildren().iterator(); iter.hasNext(); ) 
					outputElement(pw, (Element) iter.next(), detach);
			pw.write("</");
			pw.write(el.getName());
			pw.write(">");
			if (detach) {
				el.removeChildren();
				el.getAttributes().clear();
				pw.flush();
			}
		}
	}

	/**
	 * Consumes al: indices are removed as they go into queries of at most 100 OR terms, so al is
	 * empty on normal return. Rows are ordered by file index, case alias, set alias, then
	 * collection index, which puts sets sharing a set alias next to each other, as
	 * joinFTPAndSnapSets needs. The tree is then processed in order: ftp and snap sets joined,
	 * single sets flattened, older cases and sets marked.
	 */
	public HashMap readFromDB(final int i, final ArrayList al) throws ServletException {
		HashMap results = new HashMap();
		while(al.size() > 0) {
			try {
				StringBuffer sb = new StringBuffer("SELECT file_index, file_alias, collection_index, collection_alias, set_alias, di, pi, date, error, is_ftp from ");
				sb.append(getTable());
				sb.append(" WHERE owner like '").append(owners[i]).append("' AND (");
				// at most 100 file indices per query
				for(int j = 0; (j < 100) && (al.size() > 0); j++) {
					if (j != 0)
						sb.append(" OR ");
					// Each index leaves al here, before its query runs, so the loop always
					// advances; a batch whose query fails is logged and skipped.
					sb.append(" file_index=").append(al.remove(0));
				}
				sb.append(") ORDER BY file_index, collection_alias, set_alias, collection_index");
				Connection conn = null;
				Statement stmt = null;
				ResultSet rs = null;
				try {
					conn = BDBS.getConnection();
					stmt = conn.createStatement();
					rs = stmt.executeQuery(sb.toString());
					sb.delete(0, sb.length());
					// An exception from insertRS is caught by the inner handler below, so the rest
					// of that batch's rows are left out.
					while(rs.next())
						insertRS(owners[i], results, rs);
				}
				catch(Exception e) {
					e.printStackTrace();
					System.out.println(sb.toString());
				}
				finally {
					if (rs != null)
						try { rs.close(); } catch(Exception e) {}
					rs = null;
					if (stmt != null)
						try { stmt.close(); } catch(Exception e) {}
					stmt = null;
					if (conn != null)
						try { conn.close(); } catch(Exception e) {}
					conn = null;				
				}
			}
			catch(Exception e) {
				throw new ServletException(e);
			}		
		}
		joinFTPAndSnapSets(results);
		eliminateSingleSets(results);
		for(Iterator iter = results.values().iterator(); iter.hasNext(); ) 
			markOld((Element) iter.next());
		return results;
	}
	
	
	/**
	 * Applies the per-file join to each file element in the map.
	 */
	public void joinFTPAndSnapSets(final Map files) {
		for(Iterator iter = files.values().iterator(); iter.hasNext(); ) 
			joinFTPAndSnapSets((Element) iter.next());
	}

	/**
	 * Within each case, walks the sets from last to first and, for each set, looks back through
	 * the sets with the same set alias for the nearest one of the other ftp/snap kind. When found,
	 * that set's devices move into the later set, each tagged with the ci of the set it came from,
	 * and the emptied set is removed. Example: sets A(sa 1, snap), B(sa 1, ftp), C(sa 2, snap) end
	 * as B holding A's devices, and C.
	 */
	public void joinFTPAndSnapSets(final Element file) {
		Element _case, lastSet;
		for(Iterator iter = file.getChildren("case").iterator(); iter.hasNext(); ) {
			try {
				_case = (Element) iter.next();
				// A copy of the live child list, so detaching sets below does not shift the
				// indices used to walk it.
				final ArrayList collections = new ArrayList(_case.getChildren("set"));
				// A single set has nothing to pair with; an empty case also skips the loop, since
				// j starts at -1.
				if (collections.size() == 1)
					continue;
				// After each pass the update moves j to i, the nearest earlier set not yet
				// handled, and i to the one before it.
				for(int j = collections.size() - 1, i = j - 1; j >= 0; j = i, i = j - 1) {
					lastSet = (Element) collections.get(j);
					Element secondSet = null;
					final boolean lsIsFTP = lastSet.getAttribute("is_ftp").getBooleanValue();
					// look for a set with the same set alias but the other ftp/snap kind
					for(; i >= 0; i--) {
						secondSet = (Element) collections.get(i);
						// A set with another alias ends the search, which relies on the query's
						// set-alias ordering.
						if (!secondSet.getAttributeValue("sa").equals(lastSet.getAttributeValue("sa"))) {
							secondSet = null;
							break;
						}
						final boolean ssIsFTP = secondSet.getAttribute("is_ftp").getBooleanValue();
						if (ssIsFTP != lsIsFTP)
							break;
						secondSet = null;
					}
					if (secondSet == null) {
						// No partner: the walk resumes at i, the nearest earlier set with another
						// alias, so other same-kind sets of this alias are left as they are.
						j = i;
						continue;
					}
					{	
						j = i-1;
						secondSet.detach();
						final String ci = secondSet.getAttributeValue("ci");
						for(Iterator jter = secondSet.getChildren().iterator(); jter.hasNext(); ) {
							final Element dev = (Element) jter.next();
							dev.setAttribute("ci", ci);
							// A JDOM element can have only one parent, so each device is removed
							// from the old set before it is added to lastSet.
							jter.remove();
							lastSet.addContent(dev);
						}
						// Skips the rest of this alias, so at most one pair is joined for each run
						// of sets sharing an alias.
						for(; i >= 0; i--) {
							final Element el = (Element) collections.get(i);
							if (!el.getAttributeValue("sa").equals(lastSet.getAttributeValue("sa")))
								break;
						}
					}
				}
				collections.clear();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}    

			
	/**
	 * Adds one database row to map, keyed by file index. It creates the file, case and set
	 * elements on first sight and otherwise finds them by ca within the file and ci within the
	 * case. Each level keeps in time the earliest row time seen. Example: two rows for the same
	 * set at 2000 then 1000 leave time 1000 on file, case and set, while each device keeps its own
	 * time.
	 */
	public void insertRS(final String owner, final Map map, final ResultSet rs) throws ServletException {
		try {
			// Column positions follow the SELECT list in readFromDB: 1 file_index, 2 file_alias, 3
			// collection_index, 4 collection_alias, 5 set_alias, 6 di, 7 pi, 8 date, 9 error, 10
			// is_ftp.
			final int fa = rs.getInt(2); 
			final int ci = rs.getInt(3);
			final int ca = rs.getInt(4);
			final int sa = rs.getInt(5);
			final int pi = rs.getInt(7);
			final int error = rs.getInt(9);
			final int isFTP = rs.getInt(10);
			final Integer di = new Integer(rs.getInt(6));
			final Integer fi = new Integer(rs.getInt(1));
			final Timestamp date = rs.getTimestamp(8);
			final long time = date.getTime();
			final String caseName = (String) ownerCA2Name.get(new Object[]{owner, new Integer(ca)});
			
			// is_ftp of 1 gives an ftp element; any other value gives a snap element.
			final Element device = new Element(isFTP == 1 ? "ftp" : "snap");
			device.setAttribute("di",  di.toString());
			device.setAttribute("pi",    Integer.toString(pi));
			device.setAttribute("err",    Integer.toString(error));
			String name;
			// A device index with no name gets "di " plus the index, e.g. "di 42".
			if ((name = DeviceNameIndex.deviceIndexToName(di)) != null)
				device.setAttribute("name",  name);
			else
				device.setAttribute("name", "di "+di.toString());
			device.setAttribute("time", Long.toString(time));
			
			Element file = (Element) map.get(fi);
			if (file == null) {
				file = new Element("file");
				// Interning shares equal strings among the many elements that may stay in the file
				// cache.
				file.setAttribute("fi", fi.toString().intern());
				file.setAttribute("fa",    Integer.toString(fa).intern());
				file.setAttribute("time", Long.toString(time));
				file.setAttribute("owner", owner.intern());
			}
			else
				if (file.getAttribute("time").getLongValue() > time)
				    file.getAttribute("time").setValue(Long.toString(time));
			map.put(fi, file);
			
			Element _case = null;
			if (file.hasChildren()) {
				for(Iterator iter = file.getChildren("case").iterator(); iter.hasNext(); ) {
					_case = (Element) iter.next();
					if (_case.getAttribute("ca").getIntValue() == ca)
						break;
					_case = null;				
				}
			}
			if (_case == null) {
				_case = new Element("case");
				_case.setAttribute("ca",    Integer.toString(ca).intern());
				_case.setAttribute("time", Long.toString(time));
				// A case alias with no title in ownerCA2Name makes toString fail, which surfaces
				// as a ServletException below.
				_case.setAttribute("case_name", ownerCA2Name.get(new Object[]{owner, new Integer(ca)}).toString().intern());
				file.addContent(_case);
			}	
			else
					if (_case.getAttribute("time").getLongValue() > time) {
						_case.getAttribute("time").setValue(Long.toString(time));
					}
			Element set = null;
			if (_case.hasChildren()) {
				for(Iterator iter = _case.getChildren("set").iterator(); iter.hasNext(); ) {
					set =  (Element) iter.next();
					if (set.getAttribute("ci").getIntValue() == ci)
						break;
					set = null;
				}
			}
			if (set == null) {
				set = new Element("set");
				set.setAttribute("time", Long.toString(time));
				set.setAttribute("sa",   Integer.toString(sa).intern());
				set.setAttribute("ci",   Integer.toString(ci));
				// Taken from the row that creates the set; joinFTPAndSnapSets reads it to pair
				// sets.
				set.setAttribute("is_ftp",  isFTP == 1 ? "true"  : "false");
				_case.addContent(set);
			}
			else
				if (set.getAttribute("time").getLongValue() > time)
					set.getAttribute("time").setValue(Long.toString(time));
			set.addContent(device);
		}
		catch(Exception e1) {
			e1.printStackTrace();
			throw new ServletException(e1);
		}
	}


	/**
	 * Applies the per-file flattening to each file element in the map.
	 */
	public void eliminateSingleSets(final Map files) {
		for(Iterator iter = files.values().iterator(); iter.hasNext(); ) 
			eliminateSingleSets((Element) iter.next());
	}

	/**
	 * A case with exactly one set loses the set level: the set's attributes except time are copied
	 * onto the case, so the case keeps its own earliest time, and the set's devices become the
	 * case's children in place of the set. Cases with several sets are left as they are.
	 */
	public void eliminateSingleSets(final Element file) {
		for(Iterator iter = file.getChildren("case").iterator(); iter.hasNext(); ) {
			final Element _case = (Element) iter.next();
			if (_case.getChildren("set").size() == 1) {
				final Element set = _case.getChild("set");
				set.removeAttribute("time");
				for(Iterator attr = set.getAttributes().iterator(); attr.hasNext(); ) 
					_case.setAttribute((Attribute) ((Attribute) attr.next()).clone());
				if (set.hasChildren()) {
					// Copied out and removed from the set first, since JDOM rejects children that
					// still have a parent; setChildren then also drops the set itself.
					final List snaps = new LinkedList(set.getChildren());
					set.removeChildren();
					_case.setChildren(snaps);
				}
				else
					_case.removeChildren();
			}
		}
	}

    /**
     * Walks files in the map's order and marks old every file whose owner and alias pair was
     * already seen. With the cache's highest-index-first order, the newest file of each alias
     * stays unmarked. Example: CS files 300 and 250 both with alias 42: 300 is seen first and 250
     * gets old="true". Files already marked are skipped without being recorded.
     */
    public void markFilesOld(Map files) {
    	HashSet seen = new HashSet();
    	for(Iterator iter = files.values().iterator(); iter.hasNext(); ) {
    		final Element file = (Element) iter.next();
    		if (file.getAttributeValue("old") != null)
    			continue;
    		String key = file.getAttributeValue("owner")+file.getAttributeValue("fa");
    		if (seen.contains(key))
    			file.setAttribute("old", "true");
    		else
    			seen.add(key);
    	}
    	seen.clear();
    }
    
    /**
     * Orders case elements by ca, compared as text so "10" sorts before "9", then by time. As a
     * side effect it marks the earlier of two compared cases with the same ca as old. Cases with
     * the same ca never compare equal, so a TreeSet keeps them all; equal times give +1 and mark
     * neither.
     */
    public static class CasesComparator implements Comparator {
        
        public int compare(Object o1, Object o2) {
        	if ((o1 == null) || (o2 == null) || (!(o1 instanceof Element)) || (!(o2 instanceof Element)))
        		return 0;        		
        	Element el1 = (Element) o1;
        	Element el2 = (Element) o2;
        	if (   (!el1.getName().equals("case"))
        	    || (!el2.getName().equals("case"))
        	   )
        		return 0;
        	int i = el1.getAttributeValue("ca").compareTo(el2.getAttributeValue("ca"));
        	if (i != 0)
        		return i;
        	
        	final long time1;
        	final long time2;
        	try {
	        	time1 = el1.getAttribute("time").getLongValue();
	        	time2 = el2.getAttribute("time").getLongValue();
	        	if (time1 > time2) {
	        		if (el2.getAttribute("old") == null)
	        			el2.setAttribute("old", "true");
	        	}
	        	if (time2 > time1) {
	        		if (el1.getAttribute("old") == null)
	        			el1.setAttribute("old", "true");
				}
			}
			catch(Exception e1) {
				return 0;
			}
        	return time1 < time2  ? -1 : +1;
        }
            
        public boolean equals(Object obj) {
            return obj instanceof CasesComparator;
        }
    }
 
    /**
     * Same scheme for sets: ordered by sa as text, then ci, and when two sets share sa the one
     * with the lower ci is marked old.
     */
    public static class SetsComparator implements Comparator {
        
        public int compare(Object o1, Object o2) {
        	if ((o1 == null) || (o2 == null) || (!(o1 instanceof Element)) || (!(o2 instanceof Element)))
        		return 0;        		
        	Element el1 = (Element) o1;
        	Element el2 = (Element) o2;
        	if (   (!el1.getName().equals("set"))
        	    || (!el2.getName().equals("set"))
        	   )
        		return 0;
        	int i = el1.getAttributeValue("sa").compareTo(el2.getAttributeValue("sa"));
        	if (i != 0)
        		return i;

        	final int ci1;
        	final int ci2;
        	try {
	        	ci1 = el1.getAttribute("ci").getIntValue();
	        	ci2 = el2.getAttribute("ci").getIntValue();
				if (ci1 > ci2) {
					if (el2.getAttribute("old") == null)
						el2.setAttribute("old", "true");
				}
				if (ci2 > ci1) {
					if (el1.getAttribute("old") == null)
						el1.setAttribute("old", "true");
				}
			}
			catch(Exception e1) {
				return 0;
			}
        	return ci1 < ci2  ? -1 : +1;
        }
            
        public boolean equals(Object obj) {
            return obj instanceof SetsComparator;
        }
    }

	/**
	 * Marks older siblings by inserting a file's cases, or a case's sets, into a TreeSet whose
	 * comparator flags the older of each compared pair; the set itself is then discarded. For a
	 * file it then recurses into each case. Other elements, and ones without such children, are
	 * left alone, so a case flattened by eliminateSingleSets has no sets and is skipped.
	 */
	public void markOld(final Element el) {
		final String elName = el.getName(); 
		if (   (!elName.equalsIgnoreCase("file"))
		    && (!elName.equalsIgnoreCase("case"))
		   )
		   	return;
		if (   (elName.equalsIgnoreCase("file")) 
		    && (el.getChildren("case").size() == 0)
		   )
		   	return;
		if (   (elName.equalsIgnoreCase("case")) 
			&& (el.getChildren("set").size() == 0)
		   )
			return;
		// the comparators set the "old" attribute while the children are sorted
		final TreeSet ts = new TreeSet(elName.equalsIgnoreCase("file") ? new CasesComparator() : new SetsComparator());
		// getChildren returns all children, which at this point are only cases for a file and only
		// sets for a case.
		ts.addAll(el.getChildren());
		ts.clear();
		if (elName.equalsIgnoreCase("file")) {
			for(Iterator iter = el.getChildren("case").iterator(); iter.hasNext(); ) 
	    		markOld((Element) iter.next());
		}
	}				
}
