/*
 * Holds one device entry from a configuration as nine string attributes, checks them against fixed
 * rules, and exposes the ones that are set as node attributes. Setters and constructors store
 * values without checking, so validAttributeValues must be called to detect bad input.
 * getAttributeNames and getAttributeValues apply the same null-or-empty test in the same order. As
 * a result, entry i of one belongs to entry i of the other, and dump relies on that pairing.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Vector;

// this is to be my node for the configuration file

class AccDevice extends BasicGNode {
    /**
     * All attributes are kept as strings. clockDelay, length, offset and winSize must parse as
     * integers to pass validation.
     */
    private String  name;
    private String  clockName;
    private String  clockDelay;
    private String  length;
    private String  offset;
    private String  winSize;
    private String  type;
    private String  fifo;
    private String  defaultAnalysis;
    
    private final static String NODENAME = "AccDevice";
    /**
     * These defaults are applied only by the seven-argument constructor; getWinSizeDefault and
     * getOffsetDefault return them.
     */
    private final static String defaultWinSize = "10";
    private final static String defaultOffset = "0";
    
    public void setName(String n) { name = n; }
    public void setClockName(String cn) { clockName = cn; }
    public void setClockDelay(String dn) { clockDelay = dn; }
    public String getClockName() { return clockName; }
    public String getName() { return name; }
    public String getClockDelay() { return clockDelay; }
    public String getLength() { return length; }
    public void setLength(String x) { length = x; }
 	public void setOffset(String x) { offset = x; }
 	public String getOffset() { return offset; }
 	public String getOffsetDefault() { return defaultOffset; }
 	public void setWinSize(String x) { winSize = x; }
 	public String getWinSize() { return winSize; }
 	public String getWinSizeDefault() { return defaultWinSize; }
 	public void setType ( String x ) { type = x; }
 	public String getType() { return type; }
 	public void setFifo ( String x ) { fifo = x; }
 	public String getFifo() { return fifo; }
 	public void setDefaultAnalysis ( String x ) { defaultAnalysis = x; }
 	public String getDefaultAnalysis() { return defaultAnalysis; }
 	
 	/**
 	 * Returns true when Integer parsing succeeds. null, " 12" with a leading space and "1.5" all
 	 * throw and give false, while "-3" gives true.
 	 */
 	boolean intString (String sval)
    { boolean rvalue = true;
      try {  new Integer(sval).intValue(); }
      catch (Exception e) { rvalue = false; }
      
      return rvalue;
    }

 	
 	
 	/**
 	 * Checks every rule instead of stopping at the first failure. fifo and defaultAnalysis must be
 	 * exactly "true" or "false", and type exactly AnalogData or ArrayData, all case-sensitive.
 	 */
 	boolean validAttributeValues()
 	{   boolean rvalue = true;
 	
 		if ((name == null) || (name.trim().equals(""))) rvalue = false;
 		if ((clockName == null) || (clockName.trim().equals("")))  rvalue = false;
 		if ((fifo == null) || ((!fifo.equals("false")) && (!fifo.equals("true"))))  rvalue = false;
 		if ( (defaultAnalysis == null) || ((!defaultAnalysis.equals("false")) && (!defaultAnalysis.equals("true")))) {
 		      rvalue = false;
 		}
 		
 		if ( (type == null) || ( (!type.equals("AnalogData")) && (!type.equals("ArrayData")) ) )
 		{
 			rvalue = false;
 		}
 		
 		// clockDelay and length are required, because a null value fails intString.
 		rvalue &= intString (clockDelay);
 		rvalue &= intString (length);
 		
 		// offset and winSize are optional: null or blank passes, but any other text must parse. "
 		// 5" fails because it is not trimmed before parsing.
 		if ((offset != null) && (!offset.trim().equals("")))
 	  	{ if (!intString(offset) )
 	  		{rvalue = false;}
 		}
 		if ((winSize != null) && (!winSize.trim().equals(""))) 
 		{ if (!intString(winSize) )
 		{rvalue = false;}
 		}
    
    	return rvalue;	
 		
 	}

 	
    /**
     * Stores the arguments as given, including nulls.
     */
    public AccDevice (String name, String clockName, String clockDelay, String length, String type, String fifo, String defaultAnalysis, String offset, String winSize)
    {
    	setName ( name );
    	setClockName ( clockName );
    	setClockDelay ( clockDelay );
        setLength ( length ); 
        setType ( type ); 
        setFifo ( fifo );
        setOffset ( offset );
        setWinSize ( winSize );
        setDefaultAnalysis ( defaultAnalysis );
    }

    public AccDevice (String name, String clockName, String clockDelay, String length, String type, String fifo, String defaultAnalysis)
    {
    	// Fills offset with "0" and winSize with "10".
    	this( name, clockName, clockDelay, length, type, fifo, defaultAnalysis, defaultOffset, defaultWinSize );
    }
    
    /**
     * Leaves every attribute null, so the object fails validAttributeValues until the setters are
     * used.
     */
    public AccDevice()
    {
    	name = null;
    	clockName = null;
    	clockDelay = null;
    	length = null;
    	type = null;
    	fifo = null;
    	offset = null;
    	winSize = null;
    	defaultAnalysis = null;
    }
    
	/**
	 * The order is Name, ClockName, ClockDelay, Length, Type, Fifo, DefaultAnalysis, Offset,
	 * WinSize. Null or empty values are skipped, but whitespace-only values are kept.
	 */
	public String [] getAttributeNames () {
		Vector v = new Vector ();
		if ( name != null && !name.equals("") )
			v.add ( "Name" );
		if ( clockName != null && !clockName.equals("") )
			v.add ( "ClockName" );
		if ( clockDelay != null && !clockDelay.equals("") )
			v.add ( "ClockDelay" );
		if ( length != null && !length.equals("") )
			v.add ( "Length" );
		if ( type != null && !type.equals("") )
			v.add ( "Type" );
		if ( fifo != null && !fifo.equals("") )
			v.add ( "Fifo" );
		if ( defaultAnalysis != null && !defaultAnalysis.equals("") )
			v.add ( "DefaultAnalysis" );
		if ( offset != null && !offset.equals("") )
			v.add ( "Offset" );
		if ( winSize != null && !winSize.equals("") )
			v.add ( "WinSize" );
		String[] rvalue = new String[v.size()];
		for ( int i = 0; i < v.size(); i++ )
			rvalue[i] = (String) v.get(i);
		return rvalue;
	}

	public String [] getAttributeValues () {
		Vector v = new Vector ();
		if ( name != null && !name.equals("") )
			v.add ( name );
		if ( clockName != null && !clockName.equals("") )
			v.add ( clockName );
		if ( clockDelay != null && !clockDelay.equals("") )
			v.add ( clockDelay );
		if ( length != null && !length.equals("") )
			v.add ( length );
		if ( type != null && !type.equals("") )
			v.add ( type );
		if ( fifo != null && !fifo.equals("") )
			v.add ( fifo );
		if ( defaultAnalysis != null && ! defaultAnalysis.equals("") )
			v.add ( defaultAnalysis );
		if ( offset != null && ! offset.equals("") )
			v.add ( offset );
		if ( winSize != null && ! winSize.equals("") )
			v.add ( winSize );
		String[] rvalue = new String[v.size()];
		for ( int i = 0; i < v.size(); i++ )
			rvalue[i] = (String) v.get(i);
		return rvalue;
	}

    // debug printout of node
    public void dump () {
        // Assumes the names and values arrays have equal length and matching order.
        String[] n = getAttributeNames();
        String[] v = getAttributeValues();
    	for ( int i = 0; i < n.length; i++ )
    		System.out.println ( n[i] + "=" + v[i] );
    }
    
    
	public String getNodeName() {
		return NODENAME;
	}
	
	/**
	 * The node carries no text value, and setNodeValue ignores its input.
	 */
	public String getNodeValue() {
		return null;
	}

	public void setNodeValue ( String v ) {
	}

}
