package gov.velvetro.controls.webapps.BossOSchedule;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public interface BOSConstants {
    /** The name of the maintainer of this application */
    public static final String KEEPER_FULL_NAME = "Alex Sample";
    /** The email address of the maintainer of this application */
    public static final String KEEPER_EMAIL_ADDRESS = "alex.sample@mail.example";
    /** The services account password reset URL */
    public static final String SERVICES_ACCOUNT_PASSWORD_RESET_URL = "http://accounts.example/xms/Services/Getting_Services/Accounts_and_Passwords/Services_Accounts";
    /** The date, day, month, and year, that the boss-o schedule originated: Monday Jan 3rd, 2011 */
    public static final String SCHEDULE_ORIGIN_DATE_STRING = "01/03/2011";
    /** Date formats (Java) */
    public final DateFormat DATE_FORMAT_FINE = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss") {
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    public final DateFormat DATE_FORMAT_NORMAL = new SimpleDateFormat("MM/dd/yyyy") {
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    /** Date formats (SQL) */
    public final DateFormat DATE_FORMAT_SQL = new SimpleDateFormat("yyyy-MM-dd") {
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    public final DateFormat DATE_FORMAT_SQL_FINE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    /** The date format for common representation of day */
    public final DateFormat DATE_FORMAT_DAY_ONLY = new SimpleDateFormat("EEEE") {
        public synchronized StringBuffer format(Date d, StringBuffer b, FieldPosition p) { return super.format(d, b, p); }
        public synchronized Date parse(String s, ParsePosition p) { return super.parse(s, p); }
    };
    /** The account name for the database containing the boss-o schedule data */
    public final String DB_ACCOUNT_NAME = "BOSSOS";
    /** The account password for the database containing the boss-o schedule data */
    public final String DB_ACCOUNT_PASSWORD = null;

    // Crew and crew chief offsets into the shift rotation, relative to Crew A
    // Crew Members
    public final int CREW_A_OFFSET = 0;
    public final int CREW_B_OFFSET = 7;
    public final int CREW_C_OFFSET = 21;
    public final int CREW_D_OFFSET = 28;
    public final int CREW_E_OFFSET = 14;
    // Crew Chiefs
    public final int CREW_CHIEF_A_OFFSET = 0;
    public final int CREW_CHIEF_B_OFFSET = 7;
    public final int CREW_CHIEF_C_OFFSET = 21;
    public final int CREW_CHIEF_D_OFFSET = 28;
    public final int CREW_CHIEF_E_OFFSET = 14;

    public final Object[][] CREWS = {{"A",0},{"B",7},{"C",21},{"D",28},{"E",14}};
    public final Object[][] CREWCHIEFS = {{"A",0},{"B",7},{"C",21},{"D",28},{"E",14}};

    // Shift assigned on each day of the rotation
    public final String[] CREW_SHIFT_INDICES = {"Owl","Owl","Off","Off","Backup","Day","Day","Day","Day","Backup","Backup","Backup","Off","Off",
            "Backup","Backup","Day","Day","Day","Off","Off","Evening","Evening","Evening","Evening","Evening","Off","Off","Off","Off","Owl","Owl",
            "Owl","Owl","Owl"};
    public final String[] CREW_CHIEF_SHIFT_INDICES = {"Off","Off","Backup","Backup","Backup","Day","Day","Day","Day","Backup","Evening","Evening",
            "Off","Off","Evening","Evening","Evening","Off","Off","Owl","Owl","Owl","Owl","Owl","Owl","Owl","Off","Off","Backup","Backup","Day",
            "Day","Day","Off","Off"};


}
