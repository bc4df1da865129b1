/*
 * Holds the attributes of a node named "Snapshot" as nine strings, set through the constructors or
 * setters and checked as a group by validAttributeValues. The two attribute reporting methods
 * build parallel arrays in one fixed order and skip unset entries, so a name and its value share
 * an index, and dump relies on that pairing. The seven-argument constructor fills offset and
 * window size from the class defaults, while the no-argument one leaves every attribute null until
 * setters run.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Vector;

class Snapshot extends BasicGNode {
    private String name;
    private String clockName;
    private String clockDelay;
    private String length;
    private String offset;
    private String winSize;
    private String rate;
    private String fifo;
    private String defaultAnalysis;
    private static final String NODENAME="Snapshot";
    /**
     * Defaults used by the seven-argument constructor and returned by the getters ending in
     * Default; they are strings so they can be stored directly in the attribute fields.
     */
    private static final String defaultWinSize="10";
    private static final String defaultOffset="0";
  
    public void setName(String newName) {
        name = newName;
    }

    public void setClockName(String newClockName) {
        clockName = newClockName;
    }

    public void setClockDelay(String newClockDelay) {
        clockDelay = newClockDelay;
    }
    
    public String getClockName() {
        return clockName;
    }
    public String getName() {
        return name;
    }
    public String getClockDelay() {
        return clockDelay;
    }
    
    public String getLength() {
        return length;
    }
    public void setLength(String newLength) {
        length = newLength;
    }
    public void setOffset(String newOffset) {
        offset = newOffset;
    }
    
    public String getOffset() {
        return offset;
    }
    
    public String getOffsetDefault() {
        return defaultOffset;
    }
    
    public void setWinSize(String newWinSize) {
        winSize = newWinSize;
    }
    
    public String getWinSize() {
        return winSize;
    }
    
    public String getWinSizeDefault() {
        return defaultWinSize;
    }
    
    
    public void setRate(String newRate) {
        rate = newRate;
    }
    public String getRate() {
        return rate;
    }
    public void setFifo(String newFifo) {
        fifo = newFifo;
    }
    public String getFifo() {
        return fifo;
    }
    
    public void setDefaultAnalysis(String newDefaultAnalysis) {
        defaultAnalysis = newDefaultAnalysis;
    }
    
    public String getDefaultAnalysis() {
        return defaultAnalysis;
    }
    
    /**
     * Reports whether sval parses as a decimal int: "12" and "-3" give true, while "1.5", "", "
     * 12", a value past the int range such as "3000000000", and null all make the Integer
     * constructor throw, so they give false.
     */
    boolean intString(String sval) {
        boolean rvalue = true;
        
        try {
            Integer i = new Integer(sval);
            int j=i.intValue();
        }
        catch (Exception e) {
            rvalue = false;
        }
        return rvalue;
    }
    
    
    /**
     * Returns true only when every required attribute is present and well formed; it does not stop
     * at the first failure, so every check runs.
     */
    boolean validAttributeValues() {
        boolean rvalue = true;
        
        if (name == null || name.trim().equals("")) {
            rvalue = false;
        }
        if (clockName == null || clockName.trim().equals("")) {
            rvalue = false;
        }
        
        // The comparison is exact and case sensitive, so "TRUE" or " true" makes the snapshot
        // invalid.
        if (fifo == null || (!fifo.equals("false") && !fifo.equals("true"))) {
            rvalue = false;
        }
        if (defaultAnalysis == null ||
                (!defaultAnalysis.equals("false") && !defaultAnalysis.equals("true"))) {
            rvalue = false;
        }
        
        // now the numerics as strings
        rvalue &= intString(clockDelay);
        // The three required numerics must each parse as an int; the non-short-circuit &= keeps
        // one good value from masking a bad one, and a null left by the no-argument constructor
        // fails here.
        rvalue &= intString(length);
        rvalue &= intString(rate);
        
        // Offset and window size are optional: a null or blank value passes, and only a non-blank
        // one must be an int.
        if (offset != null && !offset.trim().equals("")) {			
            rvalue &= intString(offset);
        }
        if (winSize != null && !winSize.trim().equals("")) {
            rvalue &= intString(winSize);           
        }
        return rvalue;
    }

    public Snapshot(String name, String clockName, String clockDelay, String length, String rate,
            String fifo, String defaultAnalysis, String offset, String winSize) {
        setName(name);
        setClockName(clockName);
        setClockDelay(clockDelay);
        setLength(length);
        setRate(rate);
        setFifo(fifo);
        setOffset(offset);
        setWinSize(winSize);
        setDefaultAnalysis(defaultAnalysis);
    }

    public Snapshot(String name, String clockName, String clockDelay, String length, String rate,
            String fifo, String defaultAnalysis) {
    	
        // Example: Snapshot("s1","clk","5","100","10","true","false") ends with offset "0" and
        // winSize "10", which then pass validation as ints.
        this (name, clockName, clockDelay, length, rate, fifo, defaultAnalysis, defaultOffset, defaultWinSize);
    }

   
    /**
     * With every field null, validAttributeValues returns false and both attribute arrays are
     * empty until setters are called.
     */
    public Snapshot() {
        name = null;
        clockName = null;
        clockDelay = null;
        length = null;
        rate = null;
        fifo = null;
        offset = null;
        winSize = null;
        defaultAnalysis = null;
    }

    /**
     * Collects the labels of attributes that are non-null and not exactly empty, with offset and
     * window size last; unlike validation it does not trim, so a value of spaces is still listed.
     */
    public String[] getAttributeNames() {
        Vector<String> v = new Vector<String>();

        if (name != null && !name.equals("")) {
            v.add("Name");
        }
        if (clockName != null && !clockName.equals("")) {
            v.add("ClockName");
        }
        if (clockDelay != null && !clockDelay.equals("")) {
            v.add("ClockDelay");
        }
        if (length != null && !length.equals("")) {
            v.add("Length");
        }
        if (rate != null && !rate.equals("")) {
            v.add("Rate");
        }
        if (fifo != null && !fifo.equals("")) {
            v.add("Fifo");
        }
        if (defaultAnalysis != null && !defaultAnalysis.equals("")) {
            v.add("DefaultAnalysis");
        }		
        if (offset != null && !offset.equals("")) {
            v.add("Offset");
        }
        if (winSize != null && !winSize.equals("")) {
            v.add("WinSize");
        }
        
        String[] rvalue = new String[v.size()];
        for (int i = 0; i < v.size(); ++i)
        {
            rvalue[i] = v.get(i);
        }
        return rvalue;
    }

    /**
     * Must test the same conditions in the same order as getAttributeNames so index i of each
     * array refers to the same attribute; a snapshot lacking only clockDelay gives eight entries
     * in both.
     */
    public String[] getAttributeValues() {
        Vector<String> v = new Vector<String>();

        if (name != null && !name.equals("")) {
            v.add(name);
        }
        if (clockName != null && !clockName.equals("")) {
            v.add(clockName);
        }
        if (clockDelay != null && !clockDelay.equals("")) {
            v.add(clockDelay);
        }
        if (length != null && !length.equals("")) {
            v.add(length);
        }
        if (rate != null && !rate.equals("")) {
            v.add( rate);
        }
        if (fifo != null && !fifo.equals("")) {
            v.add(fifo);
        }
        if (defaultAnalysis != null && !defaultAnalysis.equals("")) {
            v.add( defaultAnalysis);
        }	
        if (offset != null && !offset.equals("")) {
            v.add(offset);
        }
        if (winSize != null && !winSize.equals("")) {
            v.add(winSize);
        }
        
        String[] rvalue = new String[v.size()];
        for (int i = 0; i < v.size(); ++i)
        {
            rvalue[i] = v.get(i);
        }
        return rvalue;
    }

    public void dump() {
        String[] n = getAttributeNames();
        String[] v = getAttributeValues();
        for (int i = 0 ; i < n.length; ++i) {
            System.out.println(n[i] + "=" + v[i]);
        }
    }

    public String getNodeName()
    {
        return NODENAME;
    }

    /**
     * This node carries no text value: reading returns null and setNodeValue discards its
     * argument.
     */
    public String getNodeValue()
    {
        return null;
    }

    public void setNodeValue(String v)
    {
    }
}
