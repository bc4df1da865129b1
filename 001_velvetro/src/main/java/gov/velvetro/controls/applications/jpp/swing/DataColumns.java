package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.acquire.Control;
import gov.velvetro.controls.applications.jpp.acquire.Status;

/**
 * Column layout for the data table: each CI_ constant indexes both COL_NAMES and COL_CLASS, so
 * adding or moving a column means updating all three in step.
 */
public final class DataColumns {
	// Constants

    public static final int CI_SETTABLE = 0;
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
    
    public static final String[] COL_NAMES = { "SETTABLE", "NAME", "KNOB", "MEMO", "NODE", "DI",
    	"FREQ", "SET", "D/A", "REF", "DIGITAL CONTROL", "NOM", "TOL", "MIN", "MAX", "ALARM DISABLED",
    	"A/D", "UNITS", "STATUS" };
    
    public static final Class[] COL_CLASS = {
    	Boolean.class, String.class, String.class, String.class, String.class, Number.class,
    	String.class, Number.class, Number.class, String.class, Control.class, Number.class, Number.class,
    	Number.class, Number.class, Boolean.class, Number.class, String.class, Status.class };
	
    /**
     * The count follows COL_CLASS, so COL_NAMES must keep the same length, currently 19.
     */
    public static int getColumnCount() { return COL_CLASS.length; }
    
    /**
     * Holds constants only and cannot be instantiated.
     */
    private DataColumns() {
    	super();
    }
}
