/*
 * Fixes the column order of the data table: each CI_ index names a column position, and the COL_
 * names alias the same positions. COL_NAMES and COL_CLASS hold the header and value class for each
 * position and are read by index. A new column therefore needs a constant and an entry in both
 * arrays at the same position.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.acquire.Control;
import gov.velvetro.controls.applications.jpp.acquire.Status;

public final class DataColumns {
	// Constants

    public static final int CI_SETTABLE = 0;
    /**
     * Indices run from 0 to 18 without gaps and must match the array positions below.
     */
    public static final int CI_NAME = 1;
    public static final int CI_SF = 2;
    public static final int CI_MEMO = 3;
    public static final int CI_NODE = 4;
    public static final int CI_DI = 5;
    public static final int CI_FREQ = 6;

    public static final int CI_SET = 7;
    public static final int CI_DA = 8;
    public static final int CI_REF = 9;
    public static final int CI_CONTROL = 10;

    public static final int CI_NOM = 11;
    public static final int CI_TOL = 12;
    public static final int CI_MIN = 13;
    public static final int CI_MAX = 14;
    public static final int CI_ALARMOFF = 15;

    public static final int CI_AD = 16;
    public static final int CI_UNIT = 17;
    public static final int CI_STATUS = 18;

    /** Names the data table model uses for the same columns. */
    public static final int COL_CHB = CI_SETTABLE;
    public static final int COL_DEVICE = CI_NAME;
    public static final int COL_SF = CI_SF;
    public static final int COL_DESCR = CI_MEMO;
    public static final int COL_NODE = CI_NODE;
    public static final int COL_DI = CI_DI;
    public static final int COL_FREQ = CI_FREQ;
    public static final int COL_DAS = CI_SET;
    public static final int COL_DA = CI_DA;
    public static final int COL_INCR = CI_REF;
    public static final int COL_CTRL = CI_CONTROL;
    public static final int COL_NOMINAL = CI_NOM;
    public static final int COL_TOLERANCE = CI_TOL;
    public static final int COL_MIN = CI_MIN;
    public static final int COL_MAX = CI_MAX;
    public static final int COL_ABP = CI_ALARMOFF;
    public static final int COL_READ = CI_AD;
    public static final int COL_UNIT = CI_UNIT;
    public static final int COL_STAT = CI_STATUS;
    
    /**
     * Header labels in CI_ order; the CI_SF column is headed "KNOB".
     */
    public static final String[] COL_NAMES = { "SETTABLE", "NAME", "KNOB", "MEMO", "NODE", "DI",
    	"FREQ", "SET", "D/A", "REF", "DIGITAL CONTROL", "NOM", "TOL", "MIN", "MAX", "ALARM DISABLED",
    	"A/D", "UNITS", "STATUS" };
    
    /**
     * Value class for each column, with the same length and order as COL_NAMES.
     */
    public static final Class[] COL_CLASS = {
    	Boolean.class, String.class, String.class, String.class, String.class, Number.class,
    	String.class, Number.class, Number.class, String.class, Control.class, Number.class, Number.class,
    	Number.class, Number.class, Boolean.class, Number.class, String.class, Status.class };
	
    /**
     * Derived from COL_CLASS, so it is 19 while both arrays hold 19 entries.
     */
    public static int getColumnCount() { return COL_CLASS.length; }
    
    /**
     * Holds only constants, so it cannot be instantiated.
     */
    private DataColumns() {
    	super();
    }
}
