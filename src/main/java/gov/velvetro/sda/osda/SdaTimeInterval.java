/*
 * Models a time span as a node in a tree of nested intervals, where the depth of a node is the
 * number of leading non-negative logical coordinates: 0 general, 1 owner, 2 shot, 3 case, 4 set.
 * Trees are built through insertAccordingToLogic, which pushes a node down toward a parent one
 * level shallower, and fromStream feeds it one node per XML element. Queries never modify the
 * tree: getRelevant, refine and refineCollection return filtered copies, while join merges two
 * trees through updateAccordingToLogic. toXml writes the element and attribute layout that
 * fromStream reads back.
 */
package gov.velvetro.sda.osda;

import gov.velvetro.sda.db.fnal.SdaLightManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SdaTimeInterval implements Cloneable
{
    /**
     * Throws if t2 < t1, but a zero-length span is allowed. The arrays are copied into padded
     * arrays of at least 4, 2 and 2 slots, filled with -1 or "", so logic {7} becomes
     * {7,-1,-1,-1}, an owner node at level 1.
     */
    public SdaTimeInterval(long t1, long t2,
			   int [] logic, 
			   int [] unique, 
			   String [] names, 
			   boolean valid)
    {
	if (t2 < t1)
	    throw new RuntimeException("Incorrect parameters: t1 suppose to be smaller then t2! <" + t1 + ", " + t2 + ">");
	this.start = t1;
	this.stop  = t2;
	this.logicCoords  = new int[ Math.max(4, logic.length) ];
	Arrays.fill(this.logicCoords, -1);
	System.arraycopy(logic, 0, logicCoords, 0, logic.length);
	this.uniqueCoords = new int[ Math.max(2, unique.length) ];
	Arrays.fill(this.uniqueCoords, -1);
	System.arraycopy(unique, 0, uniqueCoords, 0, unique.length);
	this.names        = new String[ Math.max(2, names.length) ];
	Arrays.fill(this.names, "");
	System.arraycopy(names, 0, this.names, 0, names.length);
	this.valid        = valid;
	this.children     = new LinkedList<SdaTimeInterval>();
	this.parent       = null;
    }

    /**
     * Builds an empty level-0 root; fromStream uses it and sets its span from the general element.
     */
    private SdaTimeInterval() 
    {
	this.start = 0;
	this.stop  = 0;
	this.logicCoords  = new int[] {-1, -1, -1, -1};
	this.uniqueCoords = new int[] {-1, -1};
	this.names        = new String[]  {"", ""};
	this.valid        = true;
	this.children     = new LinkedList<SdaTimeInterval>();
	this.parent       = null;
    }
    
    /**
     * Makes a deep copy: each child is copied recursively and attached through add, so the copied
     * children point to the new parent.
     */
    public SdaTimeInterval(SdaTimeInterval toClone)
    {
	this(toClone.start, toClone.stop, 
	     toClone.logicCoords, 
	     toClone.uniqueCoords, 
	     toClone.names, 
	     toClone.valid);
	for (SdaTimeInterval child : toClone.children)
	    this.add( new SdaTimeInterval(child) );
    }

    public SdaTimeInterval clone()
    {
	return new SdaTimeInterval(this);
    }

    /**
     * Times are milliseconds since the epoch, as they are passed straight to Date.
     */
    private long                  start;
    private long                  stop;
    /**
     * Holds owner, shot, case and set in that order; -1 means unset, and the first -1 fixes the
     * logical level.
     */
    private int []                logicCoords;
    /**
     * Holds the shot index and the collection index, which the getters and the XML index
     * attributes use.
     */
    private int []                uniqueCoords;
    private String []             names;
    private boolean               valid;
    private List<SdaTimeInterval> children;
    private SdaTimeInterval       parent;
    
    public long getStart()     { return start; }
    public long getStop()      { return stop;  }
    public Date getStartDate() { return new Date(start); }
    public Date getStopDate()  { return new Date(stop);  }

    public int getOwner()         { return logicCoords[0];          }
    public String getOwnerName()  { return names[0];                }
    public int getShot()          { return logicCoords[1];          }
    public int getCase()          { return logicCoords[2];          }
    public String getCaseName()   { return names[1];                }
    public int getSet()           { return logicCoords[3];          }

    public int getShotIndex()     { return uniqueCoords[0];         }
    public int getCollectionIndex()  { return uniqueCoords[1];         }

    public boolean isValid()   { return valid; }

    public List<SdaTimeInterval> getChildren() 
    { 
	return Collections.unmodifiableList(children); 
    }    

    /**
     * Both ends are inclusive.
     */
    public final boolean includes(long time)
    {
	return getStart() <= time && time <= getStop();
    }

    public final boolean includes(SdaTimeInterval interval)
    {
	return getStart() <= interval.getStart() && interval.getStop()  <= getStop();
    }
    
    /**
     * Covers three cases: the other interval starts inside this one, ends inside it, or fully
     * encloses it. Touching ends count, so [0,10] overlaps [10,20].
     */
    public final boolean overlaps(SdaTimeInterval interval)
    {
	return this.includes( interval.getStart() )  ||
	       this.includes( interval.getStop() )   ||
	            interval.includes( this );
    }

    /**
     * Shared endpoints satisfy both methods, so [0,10] is before [10,20] and [10,20] is after
     * [0,10].
     */
    public final boolean before(SdaTimeInterval interval)
    {
	return getStop() <= interval.getStart();
    }

    public final boolean after(SdaTimeInterval interval)
    {
	return getStart() >= interval.getStop();
    }

    public final boolean insideOf(SdaTimeInterval interval)
    {
	return interval.includes(this);
    }

    /**
     * Returns null when time is outside this span; otherwise copies this node without its children
     * and adds a recursive copy of each child that contains time.
     */
    public SdaTimeInterval getRelevant(long time)
    {
	if (!includes(time)) return null;
	SdaTimeInterval rc = new SdaTimeInterval(start, stop,
						 logicCoords,
						 uniqueCoords, 
						 names,
						 valid);

	for (SdaTimeInterval child : children)
	    if (child.includes(time))
		rc.add(child.getRelevant(time));
	return rc;
    }

    /**
     * Ignores null, so the null results of refine and refineCollection can be passed straight in
     * to drop a branch.
     */
    private void add(SdaTimeInterval interval)
    {
	if (interval != null)
	{
	    children.add(interval);
	    interval.parent = this;
	}
    }
   
    /**
     * Returns a copy of this tree restricted to the intervals compatible
     * with the given logical coordinates (-1 matches anything), or null
     * if this interval itself is not compatible.
     */
    public SdaTimeInterval refine(int ... coords)
    {
	// Compares only as many positions as both arrays have, and -1 on either side matches anything.
	// Node {3,5,-1,-1} passes the filter (-1,-1,-1,1), while a set node {3,5,6,2} fails it.
	for (int i = 0; i < coords.length && i < logicCoords.length; i++)
	    if (coords[i] != -1 && logicCoords[i] != -1 && logicCoords[i] != coords[i])
		return null;

	SdaTimeInterval rc = new SdaTimeInterval(start, stop,
						 logicCoords,
						 uniqueCoords, 
						 names,
						 valid);

	// Incompatible children come back as null and are dropped by add.
	for (SdaTimeInterval child : children)
	    rc.add( child.refine(coords) );
	return rc;
    }

    /**
     * Keeps this node if it is compatible with at least one coordinate array, and finds lev, the
     * deepest level named by any array. Once this node is at or below lev, its children are copied
     * whole without filtering, so for {{3,-1,-1,-1}} an owner-3 node keeps its entire subtree.
     */
    public SdaTimeInterval refineCollection(Collection<int[]> collection)
    {
	boolean compatible = false;
	int     lev        = 0;
	for (int [] coords : collection)
	{
	    int mylev = logicalLevel(coords);
	    if (mylev > lev)
		lev = mylev;

	    // After a match, the loop only runs on to finish computing lev.
	    if (compatible) continue; // we already know the answer - the valid structure
	    
	    // in case if we don't know the answer - lets figure it out
	    compatible = true;
	    for (int i = 0; compatible && i < coords.length && i < logicCoords.length; i++)
		if (coords[i] != -1 && logicCoords[i] != -1 && logicCoords[i] != coords[i])
		    compatible = false;
	}
	
	if (!compatible) 
	    return null;

	SdaTimeInterval rc = new SdaTimeInterval(start, stop,
						 logicCoords,
						 uniqueCoords, 
						 names,
						 valid);
	
	if (lev > logicalLevel())
	    for (SdaTimeInterval child : children)
		rc.add( child.refineCollection(collection) );
	else
	    for (SdaTimeInterval child : children)
		rc.add( new SdaTimeInterval(child) );

	return rc;
    }

    /**
     * Returns true when toAdd was placed somewhere in this subtree. It is rejected when it doesn't
     * overlap, isn't deeper than this node, or sits on a different branch. A node exactly one
     * level deeper becomes a direct child; otherwise every child is offered it, and if none
     * accepts it, it is attached here and skips the missing levels.
     */
    public final boolean insertAccordingToLogic(SdaTimeInterval toAdd)
    {
	int ll      = logicalLevel();
	int otherLl = toAdd.logicalLevel();
	
	if (!overlaps(toAdd) || ll >= otherLl)
	    return false;

	if (differentBranch(toAdd)) 
	    return false;

	if ( ll == otherLl - 1)
	    add(toAdd);
	else
	{
	    boolean inserted = false;

	    for (SdaTimeInterval ti : children)
		inserted |= ti.insertAccordingToLogic(toAdd);

	    if (!inserted && ll == 0 && otherLl == 2) // no owner node yet: wrap the shot into a new owner interval
	    {
		// A shot that reaches the root with no matching owner gets a new owner node spanning the
		// root's range shrunk by 1 ms at each end. The shot is placed under that owner first, and
		// then the owner is placed under the root.
		SdaTimeInterval tmp = new SdaTimeInterval(getStart() + 1, getStop() - 1,
							  new int[] {toAdd.getOwner(), -1, -1, -1},
							  new int[] {-1, -1},
							  new String[] {toAdd.getOwnerName(), ""},
							  true);
		tmp.insertAccordingToLogic(toAdd);
		insertAccordingToLogic(tmp);
	    }
	    else if (!inserted)
		add(toAdd);
	}
	return true;
    }
    
    /**
     * Walks the coordinates from the front and stops at the first -1 on either side, treating that
     * as the same branch. {3,5,-1,-1} against {3,6,2,-1} gives true, and {3,-1,-1,-1} against
     * {3,5,2,-1} gives false.
     */
    public boolean differentBranch(SdaTimeInterval toCompare)
    {
	for (int i = 0; i < logicCoords.length; i++)
	    if (logicCoords[i] < 0 || toCompare.logicCoords[i] < 0)
		return false;
	    else if (logicCoords[i] != toCompare.logicCoords[i])
		return true;
	return false;
    }

    public int logicalLevel()
    {
	// _ll holds -1 until the first call and then caches the result.
	if (_ll >= 0) return _ll;
	return _ll = logicalLevel(logicCoords);
    }

    /**
     * Returns the index of the first negative value, or the array length if none is negative.
     * {3,5,-1,2} gives 2, so later values are ignored.
     */
    private int logicalLevel(int [] coords)
    {
	for (int i = 0; i < coords.length; i++)
	    if (coords[i] < 0)
		return i;
	return coords.length;
    }

    private int _ll = -1;

    /**
     * A set returns itself and a case returns its children as a read-only view. Shallower nodes
     * concatenate their children's leaves, so a node with no children gives an empty list.
     */
    public List<SdaTimeInterval> getLeafs()
    {
	switch( logicalLevel() )
	{
	case 4:
	    return Collections.singletonList(this);
	case 3:
	    return getChildren();
	default:
	    List<SdaTimeInterval> rc = new LinkedList<SdaTimeInterval>();
	    for (SdaTimeInterval child : children)
		rc.addAll( child.getLeafs() );
	    return rc;
	}
    }
    
    public String toString() { return toString(""); }

    /**
     * Each level of depth adds one tab of indentation before the child lines.
     */
    private String toString(String tab)
    {
	StringBuilder buff = new StringBuilder();
	buff
	    .append(tab)
	    .append("[").append( new Date(start) ).append( ", " )
	    .append(new Date(stop)).append("] : \t");
	
	switch (logicalLevel())
	{
	case 0: buff.append("General\n"); break;
	case 1: buff.append("Owner ").append(logicCoords[0]).append(" '").append(names[0]).append("'\n"); break;
	case 2: buff.append("Owner ").append(logicCoords[0]).append(" '").append(names[0])
		    .append("' Shot ").append(logicCoords[1])
	            .append(" Index ").append(uniqueCoords[0])
	            .append(" Valid (not overstored)=").append( isValid() )
	            .append("\n"); 
	            break;
	case 3: buff.append("Case ").append(logicCoords[2]).append(" '").append(names[1]).append("'\n"); break;
	case 4: buff.append("Set  ").append(logicCoords[3]).append(" Index ").append(uniqueCoords[1])
		    .append(" Valid (not overstored)=").append( isValid() )
		    .append("\n"); 
	        break; 
	}

	final String prepend = tab + "\t";
	for (SdaTimeInterval child : children) buff.append( child.toString(prepend) );

	return buff.toString();
    }

    /**
     * The index of each entry equals the logical level. toXml uses these entries as tag names, and
     * fromStream matches incoming tags against them.
     */
    private static String [] tags = new String[] {"general", "owner", "shot", "case", "set"};
    
    /**
     * Set nodes are written as self-closing elements, and every other level wraps its children's
     * XML in an opening and a closing tag.
     */
    public String toXml()
    {
	StringBuilder buff = new StringBuilder("<");
        
	buff.append( tags[logicalLevel()] ).append( " start='" ).append(start).append("' stop='").append( stop ).append( "' ");
	
	switch (logicalLevel())
	{
	case 0: buff.append(">"); break;
	case 1: buff.append(" owner='").append(logicCoords[0]).append("' name='").append(names[0]).append("'>"); 
	        break;
	case 2: buff.append("owner='").append(logicCoords[0]).append("' owner-name='").append( names[0] ).append("' ")
	            .append("shot='").append(logicCoords[1]).append("' ")
	            .append("index='").append(uniqueCoords[0]).append("' ")
	            .append("valid='").append( isValid() ).append("'>");
	            break;
	case 3: buff.append("case='").append(logicCoords[2]).append("' name='").append(names[1]).append("'>"); 
	        break;
	case 4: buff.append("set='").append(logicCoords[3]).append("' ")
	            .append("index='").append(uniqueCoords[1]).append("' ")
	            .append("valid='").append(isValid()).append("'/>"); 
	            break; 
	}

	if (logicalLevel() != 4)
	{
	    for (SdaTimeInterval child : children) buff.append( child.toXml() );
	    buff.append("</").append( tags[logicalLevel()] ).append(">");
	}
	return buff.toString();
    }
    
    /**
     * The SAX handler keeps the current owner, shot and case in its fields, so each nested element
     * builds an interval carrying the coordinates of its enclosing elements. Each interval is then
     * inserted from the root, so an element must come after its parents in document order.
     */
    public static SdaTimeInterval fromStream(InputStream stream) throws Exception
    {
	final SdaTimeInterval res = new SdaTimeInterval();
	
	DefaultHandler handler = new DefaultHandler() 
	    {
		
		StringBuilder buff = null;

		public void characters(char ch[], int start, int length)
		{ 
		    if (buff != null)
			buff.append(ch, start, length);
		}

		Stack<Integer> tagLevs = new Stack<Integer>();

		int ca = -1;
		int fa = -1;
		int fi = -1;
		int owner        = -1;
		String caseName  = null;
		String ownerName = null;

		public void startElement(
					 String namespaceURI, 
					 String sName,   // simple
					 String qName,
					 Attributes attrs
					 )
		{
		    int lev = -1;
		    // Tags are matched by substring in the order of tags, and the first match wins.
		    // Unknown tags push -1, which keeps the pops in endElement balanced.
		    for (int i = 0; i < tags.length; i++)
			if (qName.indexOf(tags[i]) >= 0)
			{
			    lev = i;
			    break;
			}
		    tagLevs.push(lev);		    
		    if (lev == -1) return;
		    
		    // Every recognised tag needs start and stop attributes; without them parseLong throws
		    // NumberFormatException and parsing stops.
		    long start     = Long.parseLong( attrs.getValue("start") );
		    long stop      = Long.parseLong( attrs.getValue("stop") );
		    
		    int se     = -1;
		    int col    = -1;
		    // A node is valid unless its valid attribute equals "false" in any letter case, so a
		    // missing attribute means valid.
		    boolean valid  = !"false".equalsIgnoreCase(attrs.getValue("valid"));
		    String caseS   = "";
		    String ownerS  = "";
		    
		    switch (lev)
		    {
		    // The general element only sets the root span and is not inserted.
		    case 0:  res.start = start; res.stop = stop; return;
		    case 1:  
		        owner     = Integer.parseInt( attrs.getValue("owner") );
		        ownerS    = attrs.getValue("name");
		        break;
		    case 2:  
		        owner     = Integer.parseInt( attrs.getValue("owner") );
		        ownerS    = attrs.getValue("owner-name");
			fa        = Integer.parseInt( attrs.getValue("shot") );
			fi        = Integer.parseInt( attrs.getValue("index") );
			break;
		    case 3:  
			ca        = Integer.parseInt( attrs.getValue("case") );
		        caseS     = attrs.getValue("name");
			break;
		    case 4:  
			se  = Integer.parseInt( attrs.getValue("set") );  
			col = Integer.parseInt( attrs.getValue("index") );
			break;
		    default: break;
		    } 

		    // A set element inside case 6, inside shot 5 of owner 3, becomes {3,5,6,set}.
		    res.insertAccordingToLogic( new SdaTimeInterval(start, stop,
							new int[]    {owner, fa, ca, se},
							new int[]    {fi, col},
							new String[] {ownerS, caseS},
							valid) );
		}

		// Clears the coordinates of the level being closed, so a following sibling does not
		// inherit them. Sets need no reset because their values are local to startElement.
		public void endElement(String uri, String localName, String qName)
		{
		    switch( tagLevs.pop() )
		    {
		    case 3: ca     = -1; caseName =  ""; break;
		    case 2: fa     = -1; fi       =  -1; break;
		    case 1: owner  = -1; ownerName = ""; break;
		    default: break; 
		    }
		}

	    };

	SAXParserFactory factory = SAXParserFactory.newInstance();
	// no external entities are resolved from the parsed input
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	factory.newSAXParser().parse(stream, handler);
	
	return res;
    }

    public static SdaTimeInterval fromUrl(String url) throws Exception
    {
	return fromUrl( new URL(url) );
    }
    
    public static SdaTimeInterval fromUrl(URL url) throws Exception
    {
	// gzip-compressed stream when the query contains "gzip="
	InputStream stream = ( url.getQuery() != null && url.getQuery().toLowerCase().indexOf("gzip=") >= 0 ) ? 
	    new GZIPInputStream( url.openStream() ) : 
	    url.openStream();
	SdaTimeInterval res = fromStream( stream );
	stream.close();
	return res;
    }

    public static SdaTimeInterval fromFile(String file) throws Exception
    {
	return fromFile( new File(file) );
    }

    public static SdaTimeInterval fromFile(File file) throws Exception
    {
	InputStream stream = new FileInputStream(file);
	SdaTimeInterval res = fromStream( stream );
	stream.close();
	return res;
    }

    public static SdaTimeInterval fromXmlString(String xmlString) throws Exception
    {
	// getBytes uses the platform default charset.
	InputStream stream = new ByteArrayInputStream( xmlString.getBytes() );
	SdaTimeInterval res = fromStream( stream );
	stream.close();
	return res;
    }

    public SdaTimeInterval getPrevious(int ... p)
    {
	// not implemented
	return null;
    }

    /**
     * Throws only when the levels differ and left is at level 0. The tree with more children is
     * copied, right on a tie, and its span is widened to cover both. The other tree's children are
     * then merged in.
     */
    public static SdaTimeInterval join(SdaTimeInterval left, SdaTimeInterval right)
    {
	if (left.logicalLevel() != right.logicalLevel() && left.logicalLevel() == 0)
	    throw new RuntimeException("cannot join 2 different time intervals ...");
	
	SdaTimeInterval s1 = null; 
	SdaTimeInterval se = null;

	SdaTimeInterval r; // result
	SdaTimeInterval toJoin;

	if ( left.children.size() > right.children.size())
	{ r = new SdaTimeInterval(left);  toJoin = right; }
	else
	{ r = new SdaTimeInterval(right); toJoin = left;  }

	if ( toJoin.getStart() < r.getStart() )
	    r.start = toJoin.getStart();

        if ( toJoin.getStop() > r.getStop() )
	    r.stop = toJoin.getStop();
	
	for (SdaTimeInterval child : toJoin.children)
	    r.updateAccordingToLogic(child);

	return r;
    }

    /**
     * toCompare must be exactly one level deeper, or this throws. A child with equal unique and
     * logic coordinates has its span widened, takes toCompare's valid flag, and has toCompare's
     * children merged in recursively. With no such child, toCompare is inserted by logic.
     */
    public void updateAccordingToLogic(SdaTimeInterval toCompare)
    {
	// check that levels different by 1
	if (logicalLevel() + 1 != toCompare.logicalLevel())
	    throw new RuntimeException("should not be here");

	boolean updated = false;
	
	for (SdaTimeInterval child : children)
	    if (Arrays.equals( child.uniqueCoords, toCompare.uniqueCoords ) &&
		Arrays.equals( child.logicCoords,  toCompare.logicCoords ))
	    {
		if ( toCompare.getStart() < child.getStart() )
		    child.start = toCompare.getStart();

		if ( toCompare.getStop() > child.getStop() )
		    child.stop = toCompare.getStop();

		child.valid = toCompare.valid;

		for (SdaTimeInterval grandChild : toCompare.children)
		    child.updateAccordingToLogic(grandChild); // call for all children

		updated = true;
		break;
	    }

	if (!updated) insertAccordingToLogic(toCompare);
    }

    /**
     * Prints a tree from SdaLightManager, its refinements to set 1 and to case 6, and the join of
     * those two refinements.
     */
    public static void main(String [] args) throws Exception
    { 
	SdaLightManager mng = SdaLightManager.getInstance();
	SdaTimeInterval i1 = mng.getSdaTimeIntervalShots(3, new int[] {5766});
	
	System.out.println(i1);
	System.out.println();

	SdaTimeInterval i2 = i1.refine(-1, -1, -1, 1);
	System.out.println(i2);
	System.out.println();

	SdaTimeInterval i3 = i1.refine(-1, -1, 6, -1);
	System.out.println(i3);
	System.out.println();

	SdaTimeInterval r = join(i2, i3);
	
	System.out.println(r);
	System.out.println();
	
	System.exit(0);
    }
}
