/*
 * Holds the crew shift schedule's shared settings: contact and account strings, the origin date,
 * five thread-guarded date formats, and the crew offsets with the two 35-entry shift tables. CREWS
 * and CREWCHIEFS pair each crew letter with an offset taken from the constants, so the tables
 * follow any change to them.
 */
package gov.velvetro.controls.webapps.BossOSchedule;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared settings for the crew shift schedule.
 */
public interface BOSConstants 
{
	public static final String KEEPER_FULL_NAME = "Jordan Sample";
	
	public static final String KEEPER_EMAIL_ADDRESS = "keeper@mail.example";
	
	public static final String SERVICES_ACCOUNT_PASSWORD_RESET_URL = "http://computing.example/xms/Services/Getting_Services/Accounts_and_Passwords/Services_Accounts";
	
    //
    // origin date of schedule.  we go from here.
    //
    public static final String SCHEDULE_ORIGIN_DATE_STRING = "01/03/2011";

    /**
     * DATE_FORMAT_NORMAL uses the same pattern as SCHEDULE_ORIGIN_DATE_STRING, so it can parse it.
     */
    public static final DateFormat DATE_FORMAT_FINE = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss") {
        // Each format is one shared static instance, and SimpleDateFormat keeps mutable state, so
        // format and parse are synchronized on the instance. The plain format(Date) and
        // parse(String) calls also go through these two methods.
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    public static final DateFormat DATE_FORMAT_NORMAL = new SimpleDateFormat("MM/dd/yyyy") {
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    /**
     * Year first with dashes, matching the SQL date literal form, for example 2011-01-03.
     */
    public static final DateFormat DATE_FORMAT_SQL = new SimpleDateFormat("yyyy-MM-dd") {
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    /**
     * Same as DATE_FORMAT_SQL but with a 24-hour time, since HH runs from 00 to 23.
     */
    public static final DateFormat DATE_FORMAT_SQL_FINE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    /**
     * EEEE gives the full weekday name in the default locale, for example Monday for 01/03/2011. A
     * string parsed with it holds only the weekday, so the date it returns is not a real calendar
     * date.
     */
    public static final DateFormat DATE_FORMAT_DAY_ONLY = new SimpleDateFormat("EEEE") {
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    
    public static final String DB_ACCOUNT_NAME = "BOSSOS";
    public static final String DB_ACCOUNT_PASSWORD = null;
    
    /**
     * Offsets step in whole weeks, 0 to 28, so each of the five crews starts in a different week
     * of a 35-day cycle.
     */
    public static final int CREW_A_OFFSET = 0;
    public static final int CREW_B_OFFSET = 7;
    /**
     * Offsets are not in letter order. Sorted by offset, the crews run A 0, B 7, E 14, C 21, D 28.
     */
    public static final int CREW_C_OFFSET = 21;
    public static final int CREW_D_OFFSET = 28;
    public static final int CREW_E_OFFSET = 14;
    
    /**
     * Chief offsets copy the crew offsets, so changing a crew's offset moves its chief as well.
     */
    public static final int CREW_CHIEF_A_OFFSET = CREW_A_OFFSET;
    public static final int CREW_CHIEF_B_OFFSET = CREW_B_OFFSET;
    public static final int CREW_CHIEF_C_OFFSET = CREW_C_OFFSET;
    public static final int CREW_CHIEF_D_OFFSET = CREW_D_OFFSET;
    public static final int CREW_CHIEF_E_OFFSET = CREW_E_OFFSET;
    
    /**
     * "N" shares offset 0 with crew A.
     */
    public static final Object[][] CREWS = new Object[][] 
    { 
        { "A", CREW_A_OFFSET },
        { "B", CREW_B_OFFSET },
        { "C", CREW_C_OFFSET },
        { "D", CREW_D_OFFSET },
        { "E", CREW_E_OFFSET },
        { "N", 0 }
    };
    
    /**
     * Same layout as CREWS, a letter then an Integer offset, so code that reads one table can read
     * the other.
     */
    public static final Object[][] CREWCHIEFS = new Object[][] 
    { 
        { "A", CREW_CHIEF_A_OFFSET },
        { "B", CREW_CHIEF_B_OFFSET },
        { "C", CREW_CHIEF_C_OFFSET },
        { "D", CREW_CHIEF_D_OFFSET },
        { "E", CREW_CHIEF_E_OFFSET },
        { "N", 0 }
    };
    
    /**
     * Both shift tables hold 35 entries, five weeks of days. Their length must stay in step with
     * the weekly offsets above.
     */
    public static final String[] CREW_SHIFT_INDICES = new String[] 
    { 
        "Owl", "Owl", "Off", "Off", "Backup",
        "Day", "Day", "Day", "Day",
        "Backup", "Backup", "Backup", 
        "Off", "Off",
        "Backup", "Backup", 
        "Day", "Day", "Day", "Off", "Off",
        "Evening", "Evening", "Evening", "Evening", "Evening",
        "Off", "Off", "Off", "Off",
        "Owl", "Owl", "Owl", "Owl", "Owl"
    };
    
    /**
     * The chief pattern is not the crew pattern shifted by a fixed amount. For example, entry 0 is
     * Owl for crews but Off for chiefs, and entry 19 is Off for crews but Owl for chiefs.
     */
    public static final String[] CREW_CHIEF_SHIFT_INDICES = new String[] 
    { 
        "Off", "Off", "Backup", "Backup", "Backup",
        "Day", "Day", "Day", "Day",
        "Backup", "Evening", "Evening", 
        "Off", "Off", "Evening", "Evening", "Evening", 
        "Off", "Off",
        "Owl", "Owl", "Owl", "Owl", "Owl", "Owl", "Owl", 
        "Off", "Off", "Backup", "Backup", "Day", "Day", "Day", 
        "Off", "Off"
    };
}
