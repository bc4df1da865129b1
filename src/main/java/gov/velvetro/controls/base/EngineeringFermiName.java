/*
 * Represents a name in the engineering view as seven segments (view, system, type, machine,
 * location, name, optional extension) and resolves it against the adbs database. createEngineering
 * checks and builds names. getFermiAtom and lookupIndex call database functions and construct, by
 * reflection, the atom class named in the row's class column. The nested Segment caches the
 * key/string pairs of one segment table for listing and case-insensitive matching. TreeNode
 * browses names level by level through getNextSegment.
 */
package gov.velvetro.controls.base;

import gov.velvetro.controls.base.fermiatom.FermiAtom;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Object representing Fermilab Engineering Front-end convention name
 */
public class EngineeringFermiName extends FermiName
implements FermiName.Constants {
static final long serialVersionUID = -1572024202431173257L;

//System
//Type
//Machine
//Location
//Name
//Extension (Optional)

/** Return a new <tt>EngineeringFermiName</tt>. */
private EngineeringFermiName(String [] segments) {
	// Clones the array, so later changes by the caller do not reach the stored segments.
	super(segments.clone());
}

static FermiName createEngineering(String[] segments) {
	// Only the first six segments are checked for null, so the seventh (the extension) may be
	// null.
	for(int i = 0; i<segments.length && i < 6; i++)
		if(segments[i] == null)
			throw new IllegalArgumentException("Null segment not allowed");
	// Segment 0 is the view and must equal engineering in any letter case; an empty array fails
	// here with ArrayIndexOutOfBoundsException.
	if( !("engineering".equalsIgnoreCase(segments[0])) )
		throw new IllegalArgumentException("View segment not recognized");
	else if(segments.length == 6)
		return new EngineeringFermiName(segments);
	else if(segments.length == 7) {
		// A null extension is dropped, so the stored name has six segments and getExtensionName
		// returns null; a non-null extension is kept as the seventh segment.
		if(segments[6] == null) segments = new String[] {segments[0],segments[1],segments[2],segments[3],segments[4],segments[5]};
		return new EngineeringFermiName(segments);
	}
	else
		throw new IllegalArgumentException("Wrong number of segments");
}



/** Return the short name (the Name segment) */
public String getShortName() { return getName(); }

/** Return the System segment */
public String getSystemName() { return getSegments(1); }

/** Return the Type segment */
public String getTypeName() { return getSegments(2); }

/** Return the Machine segment */
public String getMachineName() { return getSegments(3); }

/** Return the Location segment */
public String getLocationName() { return getSegments(4); }

/** Return the Name segment */
public String getName() { return getSegments(5); }

/** Return the Extension segment, or null if there is none */
public String getExtensionName() {
	if(getSegmentCount() < 7) return null;
	return getSegments(6);
}

//	Access to Engineering Front-end system segment information
private static final Segment SYSTEMS_S   = Segment.SYSTEMS_S;
private static final Segment SYSTEMS_P   = Segment.SYSTEMS_P;
/** Return all Segment values for System names */
public static String[] getAllSystemName() throws SQLException { return SYSTEMS_P.getStrings(); }
/** Match a System name */
public static String matchSystemName(String name) throws SQLException {
	 // getKey matches case-insensitively and gives -1 when the name is absent; getString then
	 // returns null unless some row has key -1. The result uses the database spelling, so input
	 // FOO returns a stored Foo.
	 return SYSTEMS_P.getString(SYSTEMS_P.getKey(name));
}

//	Access to Engineering Front-end type segment information
private static final Segment TYPES_S   = Segment.TYPES_S;
private static final Segment TYPES_P   = Segment.TYPES_P;
/** Return all Segment values for Type names */
public static String[] getAllTypeName() throws SQLException { return TYPES_P.getStrings(); }
/** Match a Type name */
public static String matchTypeName(String name) throws SQLException {
	 return TYPES_P.getString(TYPES_P.getKey(name));
}

//	Access to Engineering Front-end machine segment information
private static final Segment MACHINES_S   = Segment.MACHINES_S;
private static final Segment MACHINES_P   = Segment.MACHINES_P;
/** Return all Segment values for Machine names */
public static String[] getAllMachineName() throws SQLException { return MACHINES_P.getStrings(); }
/** Match a Machine name */
public static String matchMachineName(String name) throws SQLException {
	 return MACHINES_P.getString(MACHINES_P.getKey(name));
}

//	Access to Engineering Front-end extension segment information
private static final Segment EXTENSIONS_S   = Segment.EXTENSIONS_S;
private static final Segment EXTENSIONS_P   = Segment.EXTENSIONS_P;
/** Return all Segment values for Extension names */
public static String[] getAllExtensionName() throws SQLException { return EXTENSIONS_P.getStrings(); }
/** Match an Extension name */
public static String matchExtensionName(String name) throws SQLException {
	 return EXTENSIONS_P.getString(EXTENSIONS_P.getKey(name));
}

public static String[] getNextSegment(String[] ary) throws SQLException {
		return getNextSegment(ary, false);
}

private static  String[] getNextSegment(String[] ary, boolean unique) throws SQLException {
  // Builds a call with seven positional arguments, one per segment; positions past the array's
  // length become the literal null. For {engineering, X}, the last five segment arguments are null
  // and the unique flag follows as 0 or 1.
  StringBuffer buf = new StringBuffer("SELECT * FROM accdb.efa_get_next_level (");

  buf.append(" " + (ary.length > 0  ? DbServer.PQLQuote(ary[0].toString()) : null) );
  buf.append(", " + (ary.length > 1  ? DbServer.PQLQuote(ary[1].toString()) : null) );
  buf.append(", " + (ary.length > 2  ? DbServer.PQLQuote(ary[2].toString()) : null) );
  buf.append(", " + (ary.length > 3  ? DbServer.PQLQuote(ary[3].toString()) : null) );
  buf.append(", " + (ary.length > 4  ? DbServer.PQLQuote(ary[4].toString()) : null) );
  buf.append(", " + (ary.length > 5  ? DbServer.PQLQuote(ary[5].toString()) : null) );
  buf.append(", " + (ary.length > 6  ? DbServer.PQLQuote(ary[6].toString()) : null) );
  buf.append(", " + (unique ? 1:0));

	buf.append(") ");

	String[] f = DbServer.getDbServer("adbs").executeQuery(buf.toString()).toArray(1, new String[0]);

	// Sorted case-insensitively so tree children appear in alphabetical order.
	Arrays.sort(f, String.CASE_INSENSITIVE_ORDER);

	return f;
}

@Override
public FermiAtom getFermiAtom() throws SQLException, NoSuchAtomException,  ClassNotFoundException,  NoSuchMethodException,
																			InvocationTargetException, InstantiationException, IllegalAccessException
{
	// Searches with all seven segments, including the extension, which is null for six-segment
	// names.
	StringBuffer buf = new StringBuffer("SELECT * FROM accdb.efa_search (");


	buf.append(" " + DbServer.PQLQuote(getViewName()));
	buf.append(", " + DbServer.PQLQuote(getSystemName()));
	buf.append(", " + DbServer.PQLQuote(getTypeName()));
	buf.append(", " + DbServer.PQLQuote(getMachineName()));
	buf.append(", " + DbServer.PQLQuote(getLocationName()));
	buf.append(", " + DbServer.PQLQuote(getName()));
	buf.append(", " + DbServer.PQLQuote(getExtensionName()));

	buf.append(") ");

  ResultSet rs = DbServer.getDbServer("adbs").executeQuery(buf.toString());
  // first() returning false means no row matched; when several rows match, only the first is used.
  if(!rs.first())
    throw new NoSuchAtomException(getFullName());
  else {
  	// The row's class column names the atom type, which needs a public constructor taking
  	// (EngineeringFermiName, ResultSet). It receives this name and the result set on its first
  	// row. Reflection failures come out as the declared checked exceptions.
  	return (FermiAtom) Class.forName(rs.getString("class"))
															.getConstructor(
																		new Class[] {EngineeringFermiName.class, ResultSet.class})
															.newInstance(
																		new Object[] {this,rs});
  }

}

/** Return a FermiAtom that represents the Index */
static FermiAtom lookupIndex(int index) throws SQLException, NoSuchAtomException,
																								ClassNotFoundException, NoSuchMethodException,
																								InvocationTargetException, InstantiationException, IllegalAccessException
{
    ResultSet rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM accdb.efa_lookup_index ( " + index + ")");
    if (rs.first()){
				// Rebuilds the name from the row through createEngineering, which drops a null
				// extension and rejects a row whose viewname is not engineering.
				FermiName fn =  createEngineering(new String[] {
				rs.getString("viewname"),
				rs.getString("system"),
				rs.getString("typename"),
				rs.getString("machine"),
				rs.getString("location"),
				rs.getString("name"),
				rs.getString("extension") });
		  	return (FermiAtom) Class.forName(rs.getString("class"))
																	.getConstructor(
																				new Class[] {EngineeringFermiName.class, ResultSet.class})
																	.newInstance(
																				new Object[] {fn, rs});
		}
    else
    	throw new NoSuchAtomException(String.valueOf(index));
}

/** Return a FermiName that is associated with the index */
static FermiName lookupName(int index) throws SQLException, NoSuchAtomException
{
    // Runs the same query as lookupIndex but returns only the name, without loading the atom
    // class.
    ResultSet rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM  accdb.efa_lookup_index ( " + index + ")");
    if (rs.first())
				return createEngineering(new String[] {
				rs.getString("viewname"),
				rs.getString("system"),
				rs.getString("typename"),
				rs.getString("machine"),
				rs.getString("location"),
				rs.getString("name"),
				rs.getString("extension") });
    else
    	throw new NoSuchAtomException(String.valueOf(index));
}

/**
 * Lazy cache of one segment table for one query, mapping integer keys to strings and lower-cased
 * strings back to keys.
 */
private static class Segment implements Serializable{
	private static final long serialVersionUID = -3291204410126692677L;
	interface Constants {
		Segment SYSTEMS_S       = Segment.SYSTEMS_S;
		Segment SYSTEMS_P   = Segment.SYSTEMS_P;

		Segment TYPES_S         = Segment.TYPES_S;
		Segment TYPES_P     = Segment.TYPES_P;

		Segment MACHINES_S      = Segment.MACHINES_S;
		Segment MACHINES_P  = Segment.MACHINES_P;

		Segment EXTENSIONS_S    = Segment.EXTENSIONS_S;
		Segment EXTENSIONS_P= Segment.EXTENSIONS_P;
	}

	/**
	 * The _S instances use an EXECUTE form of each procedure and the _P instances a SELECT from a
	 * function; the outer class's accessors read the _P instances.
	 */
	private static final Segment SYSTEMS_S   = new Segment("EXECUTE accdb.dbo.efa_get_systems");
	private static final Segment SYSTEMS_P   = new Segment("SELECT * FROM accdb.efa_get_systems () ");

	private static final Segment TYPES_S     = new Segment("EXECUTE accdb.dbo.efa_get_types");
	private static final Segment TYPES_P = new Segment("SELECT * FROM  accdb.efa_get_types () ");

	private static final Segment MACHINES_S  = new Segment("EXECUTE accdb.dbo.efa_get_machines");
	private static final Segment MACHINES_P = new Segment("SELECT * FROM  accdb.efa_get_machines () ");

	private static final Segment EXTENSIONS_S  = new Segment("EXECUTE accdb.dbo.efa_get_extensions");
	private static final Segment EXTENSIONS_P= new Segment("SELECT * FROM  accdb.efa_get_extensions () ");

	private final String query;

	private Segment(String query) {
		this.query = query;
	}

	/**
	 * These fields are transient, so a deserialized Segment starts uninitialized with null maps
	 * and reloads on first use.
	 */
	private transient boolean initialized = false;
	private transient Map<Integer, String> keyMap = null;
	private transient Map<String, Integer> stringMap = null;

	/**
	 * Synchronized, so concurrent first calls load the table once; later calls return at once.
	 */
	private synchronized void initialize() throws SQLException {
		if (initialized)
			return;

		try {

			keyMap = new HashMap<Integer, String>();
			stringMap = new HashMap<String, Integer>();

			ResultSet rs = DbServer.getDbServer("adbs").executeQuery(query);
			while (rs.next()) {
				// Column 2 holds the integer key and column 1 the string, and the key must arrive
				// as an Integer or the cast fails. A later duplicate key or string replaces the
				// earlier entry.
				Integer i = (Integer)rs.getObject(2);
				String s = rs.getString(1);
				keyMap.put(i,s);
				// Stored lower-cased so that getKey matches input in any letter case.
				stringMap.put(s.toUpperCase().toLowerCase(),i);
			}

			initialized = true;

		} catch (SQLException se) {
				// On failure the maps are dropped and initialized stays false, so the next call
				// runs the query again.
				keyMap = null;
				stringMap = null;

				System.out.println("Unable to read database table");
				System.out.println("Query: " + query);
				System.out.println(se);
				throw se;
		}

	
	}

	/** Return all database entries in this table (segment), sorted */
	public String [] getStrings() throws SQLException {
		initialize();

		// Returns a new array, so callers may sort or change it without touching the cache.
		String[] f = keyMap.values().toArray(new String[0]);
		Arrays.sort(f, String.CASE_INSENSITIVE_ORDER);


		return f;
	}


	public int rowCount() throws SQLException {
		initialize();
		return keyMap.size();
	}

	/** Return the String that corresponds to a given key */
	public String getString(int key) throws SQLException {
		initialize();

		return keyMap.get(new Integer(key));
	}

	/** Return the key associated with a given String, or -1 if not found */
	public int getKey(String key) throws SQLException {
		initialize();

		// Normalized the same way as the stored strings; a null key throws NullPointerException.
		Integer i = stringMap.get(key.toUpperCase().toLowerCase());
		if (i == null) {
			return -1;
		}
		return i.intValue();
	}


}

protected static class TreeNode extends FermiName.TreeNode{
	protected TreeNode(FermiName.TreeNode root) { this(root, "engineering"); }
    protected TreeNode(FermiName.TreeNode parent, String name) { super(parent, name); }

    /**
     * Loads the children once, when first needed. A failed query is printed and leaves children
     * null, so a later call tries again.
     */
    protected void expand()  {
        if (children == null) {
            try {
                Object[] o = getTreePath().getPath();
                // Drops the first path element, the tree root; for the path root, engineering, X
                // this gives {engineering, X}.
                String[] ary = new String[o.length - 1];
                for (int i = 0; i < ary.length; i++)    ary[i] = o[i + 1].toString();
                String[] names = EngineeringFermiName.getNextSegment(ary);
                children = new EngineeringFermiName.TreeNode[names.length];
                for (int i = 0; i < names.length; i++)   children[i] = new EngineeringFermiName.TreeNode(this, names[i]);
            } catch (SQLException se) {
            	se.printStackTrace();
            }
        }
    }

    /**
     * Nodes at levels below 6 are never leaves; deeper nodes are leaves only when they have no
     * children.
     */
    public boolean isLeaf() { return (getLevel() < 6) ? false : getChildCount() == 0; }

    /**
     * Inserts a new child at pos and shifts later children right, so [a, b] with pos 1 becomes [a,
     * s, b]. Children must already be loaded, and pos must lie between 0 and the old count.
     */
    public FermiName.TreeNode addChild(int pos, String s) {
        FermiName.TreeNode[] oldval = children;
        FermiName.TreeNode[] newval = new FermiName.TreeNode[oldval.length + 1];
        int j = 0;
        for (int i = 0; i < newval.length; i++)
            newval[i] = i == pos ? new EngineeringFermiName.TreeNode(this, s) : oldval[j++];
        children = newval;
        return children[pos];
    }
}

/** Times repeated name lookups and raw index queries */
public static void  main(String[]args) throws Exception {

	// Times ten name lookups, then ten bare queries for the same index, printing each time in
	// milliseconds.
	for(int i = 0; i < 10; i++){
			long ts = System.currentTimeMillis();
			lookupName(1610639971).toString();
			System.out.println(System.currentTimeMillis()-ts);
	}


	for(int i = 0; i < 10; i++){
		long ts = System.currentTimeMillis();
		DbServer.getDbServer("adbs").executeQuery ("SELECT * FROM  accdb.efa_lookup_index ( 1610639971 )");
		System.out.println(System.currentTimeMillis()-ts);
	}


}
}
